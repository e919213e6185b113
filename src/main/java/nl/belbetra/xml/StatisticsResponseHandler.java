/*
 * Reads the success flag from the statistics element of the upload answer and ignores every other
 * element.
 */
package nl.belbetra.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for the upload statistics response, e.g. {@code <statistics success="true"/>}
 */
public class StatisticsResponseHandler extends ResponseHandler {

	// constants
	private static final String ELEMENT_STATISTICS = "statistics";
	private static final String ELEMENT_STATISTICS_ATTR_SUCCESS = "success";

	/** true when the server stored the uploaded statistics */
	public boolean success = false;

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts)
	throws SAXException {

		if(localName.equalsIgnoreCase(ELEMENT_STATISTICS)){
			// Boolean.valueOf is true only for "true" in any letter case, and a missing attribute
			// gives null and so false; with several statistics elements, the last one wins.
			success = Boolean.valueOf(atts.getValue(ELEMENT_STATISTICS_ATTR_SUCCESS));
		}

		super.startElement(uri, localName, name, atts);
	}
}
