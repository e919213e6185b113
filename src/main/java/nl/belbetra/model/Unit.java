/*
 * Describes a measurement unit loaded from XML attributes, with conversion settings toward a
 * grocery unit, and rescales recipe quantities. The fields carry @Column annotations for the data
 * layer, and the XML constructor fills every one of them through XmlAttrUtil. roundQuantity scales
 * an amount by persons per serving, then rounds it according to the unit code.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;
import nl.dornevio.android.util.XmlAttrUtil;

import org.xml.sax.Attributes;

public class Unit {

	private static final String ATTR_ID = "id";
	private static final String ATTR_CODE = "code";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_NAME_PLURAL = "namep";
	private static final String ATTR_ALLOW_SELECTION = "selectable";
	private static final String ATTR_TO_UNIT = "toUnit";
	private static final String ATTR_FACTOR = "factor";
	private static final String ATTR_COND_LIMIT1 = "condLimit1";
	private static final String ATTR_COND_UNIT1 = "condUnit1";
	private static final String ATTR_COND_FACTOR1 = "condFactor1";
	private static final String ATTR_COND_LIMIT2 = "condLimit2";
	private static final String ATTR_COND_UNIT2 = "condUnit2";
	private static final String ATTR_COND_FACTOR2 = "condFactor2";
	private static final String ATTR_LANGUAGE_CODE = "lc";

	/**
	 * Quantities in the small metric codes are rounded to a multiple of this value and never drop
	 * below it.
	 */
	private static final int MIN_METRIC_QTY = 25;

	@Column(autoNumber = false)
	public Long id;

	@Column(nullable = false)
	public String code;

	@Column(nullable = false)
	public String name;

	@Column(nullable = false)
	public String namePlural;

	@Column(nullable = false)
	public Long allowSelection;

	@Column
	public String convertToGroceryUnit;

	@Column
	public Double conversionFactor;

	@Column
	public Double conditionalConversionLimit1;

	@Column
	public String conditionalConversionUnit1;

	@Column
	public Double conditionalConversionFactor1;

	@Column
	public Double conditionalConversionLimit2;

	@Column
	public String conditionalConversionUnit2;

	@Column
	public Double conditionalConversionFactor2;

	@Column(nullable = false)
	public String languageCode;
	
	public Unit() {
	}

	/**
	 * Numeric and flag attributes are read with a second argument: 0 for the id and limits, 1 for
	 * the factors and true for selectable. String attributes take none.
	 */
	public Unit(Attributes attrs) {
		XmlAttrUtil attrUtil = new XmlAttrUtil(attrs);

		this.id = attrUtil.parseLong(ATTR_ID, 0l);
		this.code = attrUtil.parseString(ATTR_CODE);
		this.name = attrUtil.parseString(ATTR_NAME);
		this.namePlural = attrUtil.parseString(ATTR_NAME_PLURAL);
		this.allowSelection = attrUtil.parseBoolean(ATTR_ALLOW_SELECTION, true);
		this.convertToGroceryUnit = attrUtil.parseString(ATTR_TO_UNIT);
		this.conversionFactor = attrUtil.parseDouble(ATTR_FACTOR, 1d);
		this.conditionalConversionLimit1 = attrUtil.parseDouble(ATTR_COND_LIMIT1, 0d);
		this.conditionalConversionUnit1 = attrUtil.parseString(ATTR_COND_UNIT1);
		this.conditionalConversionFactor1 = attrUtil.parseDouble(ATTR_COND_FACTOR1, 1d);
		this.conditionalConversionLimit2 = attrUtil.parseDouble(ATTR_COND_LIMIT2, 0d);
		this.conditionalConversionUnit2 = attrUtil.parseString(ATTR_COND_UNIT2);
		this.conditionalConversionFactor2 = attrUtil.parseDouble(ATTR_COND_FACTOR2, 1d);
		
		this.languageCode = attrUtil.parseString(ATTR_LANGUAGE_CODE);
	}

	/**
	 * Scales the quantity by numOfPersons / numOfServing, done in double, so a numOfServing of 0
	 * gives an infinite factor, or NaN when numOfPersons is also 0. Example for "G": 110 with 2
	 * persons and 4 servings gives 55, then max(25, 55) is 55, 55 / 25 = 2.2 rounds to 2, and the
	 * result is 50.
	 */
	public double roundQuantity(double quantity, final long numOfPersons, final long numOfServing) {
		final double factor = (double) numOfPersons / numOfServing;

		quantity = factor * quantity;

		// Codes are compared case-sensitively, so "g" falls into the last branch; that branch
		// rounds to a whole number with a minimum of 1, so 0.3 becomes 1.
		if (code.compareTo("G") == 0 || code.compareTo("CL") == 0 
				|| code.compareTo("ML") == 0 || code.compareTo("CM") == 0) {
			quantity = Math.max(MIN_METRIC_QTY, quantity);
			quantity = Math.round(quantity / MIN_METRIC_QTY) * MIN_METRIC_QTY;
		} else if (code.compareTo("KG") == 0 || code.compareTo("DL") == 0 
				|| code.compareTo("L") == 0 || code.compareTo("DM") == 0 || code.compareTo("M") == 0) {
			// do not round
		} else{
			quantity = Math.round(quantity);
			quantity = Math.max(1, quantity);
		}

		return quantity;
	}

}
