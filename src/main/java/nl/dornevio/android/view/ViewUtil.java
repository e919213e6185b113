/*
 * Keeps one static attribute namespace string, preset to a default, that any caller can read or
 * replace for the whole process.
 */
package nl.dornevio.android.view;

public class ViewUtil {

    private static String attributeNamespace = "http://schemas.android.com/apk/res/nl.dornevio.android";
    
    public static void setAttributeNamespace(String pAttributeNamespace) {
        attributeNamespace = pAttributeNamespace;
    }

    public static String getAttributeNamespace() {
        return attributeNamespace;
    }
}
