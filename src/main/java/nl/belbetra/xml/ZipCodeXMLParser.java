/*
 * Builds one ZipCode from the four attributes of each zipCode element and keeps them in document
 * order for getZipCodes.
 */
package nl.belbetra.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the postcode areas asset: each zipCode element holds a range of four-digit postcodes
 * with the latitude and longitude of the area.
 */
public class ZipCodeXMLParser extends ResponseHandler {

	private static final String ELEMENT_ZIP_CODE = "zipCode";

	private final ArrayList<ZipCode> zipCodes = new ArrayList<ZipCode>();

	public static class ZipCode {
		public int from;
		public int to;
		public double latitude;
		public double longitude;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts)
	throws SAXException {
		if (localName.equalsIgnoreCase(ELEMENT_ZIP_CODE)) {
			ZipCode code = new ZipCode();
			// A missing or non-numeric attribute throws NumberFormatException, which
			// parseInputStream catches and turns into FALSE; zip codes read before it stay in the
			// list.
			code.from = Integer.parseInt(atts.getValue("from"));
			code.to = Integer.parseInt(atts.getValue("to"));
			code.latitude = Double.parseDouble(atts.getValue("latitude"));
			code.longitude = Double.parseDouble(atts.getValue("longitude"));
			zipCodes.add(code);
		}
		super.startElement(uri, localName, name, atts);
	}

	public ArrayList<ZipCode> getZipCodes() {
		return zipCodes;
	}
}
