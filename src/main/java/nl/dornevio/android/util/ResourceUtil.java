package nl.dornevio.android.util;

/**
 * Static helpers; readStream ignores its id and returns a fixed string.
 */
public class ResourceUtil {

	/**
	 * Placeholder for reading a raw resource; always returns a fixed test string.
	 * 
	 * @param raw_id The raw resource id (not used).
	 * @return The string "Test".
	 */
	public static String readStream(int raw_id) {
		return "Test";
	}
}
