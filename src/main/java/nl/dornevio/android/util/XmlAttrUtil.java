package nl.dornevio.android.util;

import org.xml.sax.Attributes;

/**
 * Typed lookups over SAX attributes; an absent attribute reads as null.
 */
public class XmlAttrUtil
{
	private Attributes attributes;
	
	public XmlAttrUtil(Attributes attributes)
	{
		this.attributes = attributes;
	}
	
	/**
	 * Get the string attribute.
	 * @param attrname
	 */
	public String parseString(String attrname)
	{
		return attributes.getValue(attrname);
	}
	
	/**
	 * Get the string attribute with a default if no value specified.
	 * @param attrname
	 * @param defval
	 */
	public String parseString(String attrname, String defval)
	{
		String val = attributes.getValue(attrname);
		if(val == null)
			val = defval;
		return val;
	}
	
	/**
	 * Get the long value associated with an attribute.
	 * @param attrname
	 */
	public Long parseLong(String attrname)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				// Long.valueOf rejects decimals such as "1.5" and surrounding spaces. A parse
				// failure is logged and yields null.
				return Long.valueOf(val);
			} catch(Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Get the long value associated with an attribute. Specifies a default
	 * for if the attribute doesn't exist or can't be parsed.
	 * @param attrname
	 * @param defaultval
	 */
	public Long parseLong(String attrname, Long defaultval)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				// The default is kept when the attribute is absent or cannot be parsed.
				defaultval = Long.valueOf(val);
			} catch(Exception e) {
				e.printStackTrace();
			}
		return defaultval;
	}
	
	/**
	 * Get the boolean value associated with the attribute, as 1 or 0.
	 * @param attrname
	 */
	public Long parseBoolean(String attrname)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				// Boolean.valueOf gives true only for "true" in any case, so every other value
				// maps to 0 rather than failing.
				return Boolean.valueOf(val) ? 1L : 0L;
			} catch(Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Get the boolean value associated with the attribute, as 1 or 0, with a default boolean value.
	 * @param attrname
	 * @param def
	 */
	public Long parseBoolean(String attrname, Boolean def)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				return Boolean.valueOf(val) ? 1L : 0L;
			} catch(Exception e) {
				e.printStackTrace();
			}
		// The default applies only when the attribute is absent; a present value is always
		// converted.
		return def == true ? 1L : 0L;
	}
	
	/**
	 * Get the double value associated with the attribute.
	 * @param attrname
	 * @return Double that could be null if the attribute did not
	 * exist or caused an error.
	 */
	public Double parseDouble(String attrname)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				// A parse failure is logged and yields null, the same result as an absent
				// attribute.
				return Double.valueOf(val);
			} catch(Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Get the double value associated with the attribute
	 * with a default value for the attribute.
	 * @param attrname
	 * @param defaultval
	 * @return The parsed Double, or the default if the attribute did not
	 * exist or caused an error.
	 */
	public Double parseDouble(String attrname, Double defaultval)
	{
		String val = attributes.getValue(attrname);
		if(val != null)
			try {
				defaultval = Double.valueOf(val);
			} catch(Exception e) {
				e.printStackTrace();
			}
		return defaultval;
	}
}
