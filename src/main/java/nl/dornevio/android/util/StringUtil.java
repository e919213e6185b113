package nl.dornevio.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is a suite of utility methods relating to string manipulation.
 */
public class StringUtil {

  /**
   * Filter a string to check if it actually contains any text.
   *
   * @param text
   * @return the text, trimming away any spaces at the start and the end, or null if the string was empty.
   */
  public static String getText(String text) {
    if (text != null) {
      text = text.trim();
      if (text.length() == 0) {
        text = null;
      }
    }
    return text;
  }

  /**
   * Replace parameters in a string. Valid parameters are of the form $xxx where xxx is a name.
   *
   * @param text The text to replace.
   * @param parameters A map that maps parameter names to values. If a parameter has no value, it is replaced as an empty
   *                   string. If the value is not a String, the toString method is invoked.
   * @return The text with the parameters substituted.
   */
  public static String replaceParameters(String text, Map<String, Object> parameters) {
    // Scans left to right: "$$" emits one literal "$", and "$" starts a name made of letters,
    // digits and '_'. For example, "Hi $name!" with name=Bob gives "Hi Bob!", and "Cost $$5" gives
    // "Cost $5".
    int Length = text.length();
    int I = text.indexOf('$', 0);
    if (I != -1) {
      StringBuilder S = new StringBuilder();
      int Last = 0;
      do {
        if (I > Last) {
          S.append(text.substring(Last, I));
        }
        if ((I + 1 < Length) && (text.charAt(I + 1) == '$')) {
          S.append("$");
          Last = I + 2;
        }
        else {
          int J;
          for (J = I + 1; J < Length; ++J) {
            char C = text.charAt(J);
            if (!(Character.isLetterOrDigit(C) || (C == '_'))) {
              break;
            }
          }
          String Name = text.substring(I + 1, J);

          // A name missing from the map, or a null map, drops the placeholder entirely rather than
          // leaving "$name" in the text.
          Object VO = null;
          if (parameters != null) {
            VO = parameters.get(Name);
          }

          if (VO != null) {
            S.append(VO.toString());
          }
          // Resume at the first character after the name, so the text that ended the name is
          // copied unchanged.
          Last = J;
        }
        I = text.indexOf('$', Last);
      }
      while (I != -1);
      if (Last > 0) {
        S.append(text.substring(Last));
      }
      text = S.toString();
    }
    return text;
  }

  /**
   * Replace parameters in a string. Parameters are of the form $n where n is an integer index to a value from the array
   * of objects.
   *
   * @param text The text to replace.
   * @param parameters An array containing objects.
   * @return The text with the parameters substituted.
   */
  public static String replaceParameters(String text, Object[] parameters) {
    // Same scan as the map version, but names are digits only and 1-based: "$1" takes
    // parameters[0].
    int Length = text.length();
    int I = text.indexOf('$', 0);
    if (I != -1) {
      StringBuilder S = new StringBuilder();
      int Last = 0;
      do {
        if (I > Last) {
          S.append(text.substring(Last, I));
        }
        if ((I + 1 < Length) && (text.charAt(I + 1) == '$')) {
          S.append("$");
          Last = I + 2;
        }
        else {
          int J;
          for (J = I + 1; J < Length; ++J) {
            char C = text.charAt(J);
            if (!(Character.isDigit(C))) {
              break;
            }
          }
          try {
            // A "$" with no digits after it fails to parse here and is reported as an invalid
            // index.
            int Index = Integer.parseInt(text.substring(I + 1, J));
            Object VO = null;
            if (parameters != null) {
              // "$0" or an index past the end raises IndexOutOfBoundsException, which is turned
              // into a RuntimeException below. A null array silently drops every placeholder.
              VO = parameters[Index - 1];
            }

            if (VO != null) {
              S.append(VO.toString());
            }
          }
          catch (NumberFormatException NFE) {
            throw new RuntimeException(
                "[StringUtil.replaceParameters] Invalid value index '" + text.substring(I + 1, J) + "' specified in string to be replaced.");
          }
          catch (IndexOutOfBoundsException E) {
            throw new RuntimeException("[StringUtil.replaceParameters] Value index " + text.substring(I + 1, J) + " out of range in string to be replaced.");
          }
          Last = J;
        }
        I = text.indexOf('$', Last);
      }
      while (I != -1);
      if (Last > 0) {
        S.append(text.substring(Last));
      }
      text = S.toString();
    }
    return text;
  }

  /**
   * Replace parameters in a string. Parameters are of the form $n where n is an integer index to a value from the
   * specified list of objects.
   *
   * @param text The text to replace.
   * @param parameters An list containing the values to be replaced.
   * @return The text with the parameters substituted.
   */
  public static String replaceParameters(String text, List<?> parameters) {
    // The cast picks the array overload, since a bare null would match several overloads.
    if (parameters == null) {
      return replaceParameters(text, (Object[]) null);
    }
    return replaceParameters(text, parameters.toArray());
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries. The wrapped lines can be prefixed/suffixed using the specified options. The lines are separated by the
   * specified line terminator.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @param firstLinePrefix A prefix to be put on the first line, or null.
   * @param nextLinePrefix A prefix to be put on subsequent lines.
   * @param continuationSuffix A suffix to be put after each wrapped line, or null.
   * @param endSuffix A suffix to be put at the end of the formatted text, or null.
   * @param lineTerminator The line terminator.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth, String firstLinePrefix, String nextLinePrefix, String continuationSuffix, String endSuffix,
      String lineTerminator) {
    // nextLinePrefix is always read here, so it must not be null even when the other prefixes and
    // suffixes may be.
    StringBuilder result = new StringBuilder(text.length() + 10 + nextLinePrefix.length() * 10);
    if (firstLinePrefix != null) {
      result.append(firstLinePrefix);
    }
    // Splits on whitespace, so existing line breaks and runs of spaces in the input collapse into
    // single spaces.
    StringTokenizer st = new StringTokenizer(text);
    int lineNumber = 0;
    int columnNumber = 0;
    while (st.hasMoreTokens()) {
      String word = st.nextToken();
      // The width counts the separating space, and lines stay strictly shorter than maxLineWidth;
      // prefixes and suffixes are not counted. With a width of 10, "aaaa bbbb" (9 characters)
      // fits, and a following "c" wraps. A word of maxLineWidth-1 or more characters always starts
      // a new line, even when the current line is empty.
      if ((word.length() + columnNumber + 1) >= maxLineWidth) {
        /**
         * Word can't fit in this line, wrap the line.
         */
        if (continuationSuffix != null) {
          result.append(continuationSuffix);
        }
        result.append(lineTerminator);
        lineNumber++;
        columnNumber = 0;
      }
      if (columnNumber == 0) {
        // lineNumber only tells the first line apart, because the first line gets firstLinePrefix
        // before the loop instead.
        if (lineNumber > 0) {
          /**
           * If this is not the first line, add a prefix to the line.
           */
          result.append(nextLinePrefix);
        }
      }
      else {
        /**
         * If this is not the first word on the line, add a separator.
         */
        result.append(" ");
        columnNumber++;
      }
      result.append(word);
      columnNumber += word.length();
    }
    if (endSuffix != null) {
      result.append(endSuffix);
    }
    return result.toString();
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries. The wrapped lines can be prefixed/suffixed using the specified options. The lines are separated by the
   * default line terminator for the current environment.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @param firstLinePrefix A prefix to be put on the first line, or null.
   * @param nextLinePrefix A prefix to be put on subsequent lines.
   * @param continuationSuffix A suffix to be put after each wrapped line, or null.
   * @param endSuffix A suffix to be put at the end of the formatted text, or null.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth, String firstLinePrefix, String nextLinePrefix, String continuationSuffix, String endSuffix) {
    return formatText(text, maxLineWidth, firstLinePrefix, nextLinePrefix, continuationSuffix, endSuffix, System.getProperty("line.separator"));
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries. The wrapped lines can be prefixed using the specified options. The lines are separated by the default
   * line terminator for the current environment.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @param firstLinePrefix A prefix to be put on the first line, or null.
   * @param nextLinePrefix A prefix to be put on subsequent lines.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth, String firstLinePrefix, String nextLinePrefix) {
    // Empty strings, not nulls, so nothing is appended after wrapped lines or at the end.
    return formatText(text, maxLineWidth, firstLinePrefix, nextLinePrefix, "", "");
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries. The wrapped lines can be prefixed using the specified options.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @param firstLinePrefix A prefix to be put on the first line, or null.
   * @param nextLinePrefix A prefix to be put on subsequent lines.
   * @param lineTerminator The line terminator.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth, String firstLinePrefix, String nextLinePrefix, String lineTerminator) {
    return formatText(text, maxLineWidth, firstLinePrefix, nextLinePrefix, "", "", lineTerminator);
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth) {
    return formatText(text, maxLineWidth, "", "", "", "");
  }

  /**
   * Format a block of text to insert line breaks. This method wraps text onto multiple lines, breaking lines on word
   * boundaries.
   *
   * @param text The text to format.
   * @param maxLineWidth The maximum line width.
   * @param lineTerminator The line terminator.
   * @return The specified text formatted with line breaks.
   */
  public static String formatText(String text, int maxLineWidth, String lineTerminator) {
    return formatText(text, maxLineWidth, "", "", "", "", lineTerminator);
  }

  /**
   * Change the first character of a word to upper case, if it is a letter. The rest of the word is left unchanged.
   *
   * @param word The word to capitalise.
   * @return The capitalised word.
   */
  public static String capWord(String word) {
    // word must hold at least one character, since charAt(0) throws on an empty string.
    return new StringBuilder(String.valueOf(Character.toUpperCase(word.charAt(0)))).append(word.substring(1)).toString();
  }

  /**
   * Pad an integer with zeros.
   *
   * @param I The integer.
   * @param W The minimum width.
   * @return String Representation of the integer.
   */
  public static String padInteger(int I, int W) {
    // Numbers already at least W digits wide come back unchanged. padInteger(7, 3) gives "007".
    String S = Integer.toString(I);
    int D = W - S.length();
    if (D > 0) {
      for (int i = 0; i < D; i++) {
        S = "0" + S;
      }
    }
    return S;
  }

  /**
   * Pad a string to a specified width. Padding character can be specified and a pre-pad, post-pad or pad both sides may
   * be selected.
   *
   * @param S The string.
   * @param W The width.
   * @param P The padding character.
   * @param A 0=Pad both sides, negative=pad right, positive=pad left.
   * @return The padded string.
   */
  public static String padString(String S, int W, char P, int A) {
    // Strings already at or over W are returned as is and never truncated.
    if (S.length() < W) {
      String PS = "";
      String PE = "";
      int PC = (W - S.length());
      if (A != 0) {
        char[] PAD = new char[PC];
        for (int i = 0; i < PC; i++) {
          PAD[i] = P;
        }
        if (A < 0) {
          PE = new String(PAD);
        }
        else {
          PS = new String(PAD);
        }
      }
      else {
        // When padding both sides, an odd remainder goes to the right. For "abc" with W=8, 5 pad
        // characters are needed: 2 on the left and 3 on the right.
        int SC = PC / 2;
        if (SC > 0) {
          char[] PAD = new char[SC];
          for (int i = 0; i < SC; i++) {
            PAD[i] = P;
          }
          PS = new String(PAD);
        }
        PC -= SC;
        if (PC > 0) {
          char[] PAD = new char[PC];
          for (int i = 0; i < PC; i++) {
            PAD[i] = P;
          }
          PE = new String(PAD);
        }
      }
      S = new StringBuilder(PS).append(S).append(PE).toString();
    }
    return S;
  }

  /**
   * Attempt to convert a string or number to int.
   *
   * @param value A String or Number object, or null.
   * @param defaultValue The value to use if conversion is not possible.
   * @return The integer value, or the default.
   */
  public static int parseInt(Object value, int defaultValue) {
    if (value != null) {
      // Any other type, or an unparsable string (including one with surrounding spaces), leaves
      // defaultValue in place.
      if (value instanceof String) {
        String S = (String) value;
        try {
          defaultValue = Integer.parseInt(S, 10);
        }
        catch (Exception e) {
        }
      }
      else if (value instanceof Number) {
        Number N = (Number) value;
        // intValue truncates fractions, so 3.9 gives 3.
        defaultValue = N.intValue();
      }
    }
    return defaultValue;
  }

  /**
   * Return an ISO standard Date representation for a Date object.
   *
   * @param D The Date object.
   * @return The formatted date as 'yyyy-MM-dd'.
   */
  public static String dateToIso(Date D) {
    // A fresh formatter per call, because SimpleDateFormat holds mutable state. Formatting uses
    // the default time zone.
    SimpleDateFormat SDF = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    SDF.applyPattern("yyyy-MM-dd");
    return SDF.format(D);
  }

  /**
   * Return an ISO standard Time representation for a Date object.
   *
   * @param D The Date object.
   * @return The formatted time as 'HH:mm:ss'.
   */
  public static String timeToIso(Date D) {
    SimpleDateFormat SDF = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    SDF.applyPattern("HH:mm:ss");
    return SDF.format(D);
  }

  /**
   * Return an ISO standard Date/Time representation for a Date object.
   *
   * @param D The Date object.
   * @return The formatted date/time as 'yyyy-MM-ddTHH:mm:ss'.
   */
  public static String dateTimeToIso(Date D) {
    SimpleDateFormat SDF = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    SDF.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
    return SDF.format(D);
  }

  /**
   * Parse a date from a string having a specific format.
   *
   * @param DS The date string.
   * @param FT The format. See Javadocs for SimpleDateFormat.
   * @return The parsed date or null if there was an error.
   * @see java.text.SimpleDateFormat
   */
  public static Calendar parseDate(String DS, String FT) {
    // Null or empty input gives null without trying to parse.
    Calendar Cal = null;
    if ((DS != null) && (DS.length() != 0)) {
      SimpleDateFormat SDF = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
      // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over into
      // the next year instead of failing.
      SDF.applyPattern(FT);
      try {
        Date Dt = SDF.parse(DS);
        Cal = Calendar.getInstance();
        Cal.setTime(Dt);
      }
      catch (Exception e) {
        Cal = null;
      }
    }
    return Cal;
  }

  /**
   * Parse an ISO date from a string.
   *
   * @param DS The date string of the form 'yyyy-MM-dd'.
   * @return The parsed date or null if there was an error.
   */
  public static Calendar isoToDate(String DS) {
    return parseDate(DS, "yyyy-MM-dd");
  }

  /**
   * Parse an ISO time from a string.
   *
   * @param DS The time string of the form 'HH:mm:ss'.
   * @return The parsed date or null if there was an error.
   */
  public static Calendar isoToTime(String DS) {
    // With no date fields in the pattern, the date part is left at 1970-01-01.
    return parseDate(DS, "HH:mm:ss");
  }

  /**
   * Parse an ISO date/time from a string.
   *
   * @param DS The date string of the form 'yyyy-MM-ddTHH:mm:ss'.
   * @return The parsed date or null if there was an error.
   */
  public static Calendar isoToDateTime(String DS) {
    return parseDate(DS, "yyyy-MM-dd'T'HH:mm:ss");
  }

  /**
   * Truncate a string to a maximum length with optional ellipsis.
   * 
   * @param text The text to truncate.
   * @param maxLength The maximum length of the string.
   * @param useEllipsis True to use an ellipsis at the end of the string.
   * @return The truncated string or null if text was null.
   */
  public static String truncate(String text, int maxLength, boolean useEllipsis) {
    String returnValue = null;
    if (text != null) {
      int length = text.length();
      if (length > maxLength) {
        if (useEllipsis) {
          // The ellipsis counts toward maxLength: 15 characters with maxLength 10 give 7
          // characters plus "...". With maxLength below 3, only "..." is returned, which is longer
          // than maxLength.
          returnValue = String.format("%s...", text.substring(0, Math.max(0, maxLength - 3)));
        }
        else {
          returnValue = text.substring(0, maxLength);
        }
      }
      else {
        returnValue = text;
      }
    }
    return returnValue;
  }
  
  /**
   * Reads the stream to its end, closes it and decodes the bytes with the default charset.
   */
  public static String InputStreamToString(final InputStream is) throws IOException {
	  ByteArrayOutputStream s = new ByteArrayOutputStream();
	  try {
		  // Reads until end of stream; the stream is closed afterwards, also when a read fails,
		  // so callers must not reuse it.
		  byte[] buffer = new byte[4096];
		  for (int count; (count = is.read(buffer)) != -1; ) {
			  s.write(buffer, 0, count);
		  }
  	  }
      finally {
		  is.close();
	  }
	  return s.toString();
  }
}
