/*
 * Holds a category with id, code, name and language code. It is built either empty or from SAX XML
 * attributes read through XmlAttrUtil, with the attribute names kept as constants.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.dornevio.android.util.XmlAttrUtil;

import org.xml.sax.Attributes;

public class Category {
	private static final String ATTR_ID = "id";
	private static final String ATTR_CODE = "code";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_LANGUAGE_CODE = "lc";
	
	/* Attributes */

	@Column(autoNumber = false)
	public Long id;

	@Column(nullable = false)
	public String code;

	@Column(nullable = false)
	public String name;

	@Column(nullable = false)
	public String languageCode;
	
	/* Constructors */

	/**
	 * Default constructor
	 */
	public Category() {
	}

	/**
	 * Constructor based on XML attributes
	 * 
	 * @param attributes
	 *            the attributes
	 */
	public Category(Attributes attributes) {
		XmlAttrUtil util = new XmlAttrUtil(attributes);
		// 0L is given to parseLong as the default for id, while the three string attributes are
		// read with no default.
		this.id = util.parseLong(ATTR_ID, 0L);
		this.code = util.parseString(ATTR_CODE);
		this.name = util.parseString(ATTR_NAME);
		this.languageCode = util.parseString(ATTR_LANGUAGE_CODE);
	}
}
