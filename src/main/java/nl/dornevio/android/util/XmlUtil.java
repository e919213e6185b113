/*
 * Converts text to and from XML escaped form for the five predefined entities quot, amp, lt, gt
 * and apos. XmlBuilder uses escapeXmlData for text and attribute values.
 */
package nl.dornevio.android.util;

public class XmlUtil {

  public static String escapeXmlData(String value) {
    return escapeXmlData(value, false);
  }
  
  /**
   * Null input yields "". With onlyLtGt only '<' and '>' are replaced. Example: "a<b & 'c'"
   * becomes "a&lt;b &amp; &apos;c&apos;". The buffer starts at twice the length, since each
   * replacement grows the text.
   */
  public static String escapeXmlData(String value, boolean onlyLtGt) {
    if(value != null) {
      String str = value;
      int n = str.length();
      StringBuilder sb = new StringBuilder(n << 1);
      for (int i = 0; i < n; i++) {
        char ch = str.charAt(i);
        switch(ch) {
          case '"':
            if(onlyLtGt) {
              sb.append(ch);
            } else {
              sb.append("&quot;");
            }
            break;
          case '&':
            if(onlyLtGt) {
              sb.append(ch);
            } else {
              sb.append("&amp;");
            }
            break;
          case '\'':
            if(onlyLtGt) {
              sb.append(ch);
            } else {
              sb.append("&apos;");
            }
            break;
          case '<':
            sb.append("&lt;");
            break;
          case '>':
            sb.append("&gt;");
            break;
          default:
            sb.append(ch);
            break;
        }
      }
      if(sb.length() != n) {
        // Only create new string when escaping occurred
        str = sb.toString();
      }
      return str;
    }
    return "";
  }
  
  /**
   * Returns null for null input and the same string when it has no '&'. Each "&name;" is decoded
   * in a single pass, so "&amp;lt;" becomes "&lt;", not "<". Unknown entities such as "&#65;" are
   * copied unchanged.
   */
  public static Object unescapeXmlData(String value) {
    if(value != null) {
      int amp = value.indexOf('&');
      if(amp != -1) {
        StringBuilder sb = new StringBuilder(value.length());
        int start = 0;
        while(true) {
          sb.append(value.substring(start, amp));
          int semicolon = value.indexOf(';', amp + 1);
          // An '&' with no ';' after it, or with another '&' before that ';', is kept literally,
          // e.g. "a &lt; b & c" becomes "a < b & c" and "a & b &lt; c" becomes "a & b < c".
          if(semicolon == -1 || value.lastIndexOf('&', semicolon) != amp) {
            sb.append("&");
            int last = amp;
            start = last + 1;
            amp = value.indexOf('&', last + 1);
            if(amp != -1) {
              continue;
            }
            sb.append(value.substring(last + 1));
          } else {
            String code = value.substring(amp + 1, semicolon);
            if(code.equals("quot")) {
              sb.append('"');
            } else if(code.equals("amp")) {
              sb.append('&');
            } else if(code.equals("lt")) {
              sb.append('<');
            } else if(code.equals("gt")) {
              sb.append('>');
            } else if(code.equals("apos")) {
              sb.append('\'');
            } else {
              // Unknown entity: keep it as is
              sb.append('&').append(code).append(';');
            }
            // Scanning resumes after the semicolon; when no further '&' exists, the rest of the
            // input is copied and the loop ends.
            start = semicolon + 1;
            amp = value.indexOf('&', start);
            if(amp != -1) {
              continue;
            }
            sb.append(value.substring(start));
          }
          break;
        }
        value = sb.toString();
      }
    }
    return value;
  }

}
