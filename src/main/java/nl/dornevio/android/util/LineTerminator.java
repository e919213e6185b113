/*
 * Constants for the three common line endings and a helper that appends one to a buffer unless the
 * buffer already ends with it.
 */
package nl.dornevio.android.util;

public final class LineTerminator
{
    public static final String UNIX = "\n";
    public static final String WINDOWS = "\r\n";
    public static final String MAC = "\r";
    
    /**
     * Returns true only when the terminator was appended. An empty buffer, or a buffer shorter
     * than two chars for a two-char terminator, gets nothing and false, as do terminators of any
     * other length. Example: "abc\r" with WINDOWS compares "c\r" against "\r\n", finds a
     * difference and becomes "abc\r\r\n".
     */
    public static boolean ensureLineTerminator(StringBuilder buffer, String lineTerminator)
    {
        boolean result = true;
        int len = lineTerminator.length();
        if (len == 1)
        {
            if (buffer.length() >= 1 && buffer.charAt(buffer.length() - 1) != lineTerminator.charAt(0))
            {
                buffer.append(lineTerminator);
            }
            else
            {
                result = false;
            }
        }
        else if (len == 2)
        {
            int bufLen = buffer.length();
            if (bufLen >= 2 && (buffer.charAt(bufLen - 2) != lineTerminator.charAt(0) || buffer.charAt(bufLen - 1) != lineTerminator.charAt(1)))
            {
                buffer.append(lineTerminator);
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
}
