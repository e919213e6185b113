/*
 * Runs a namespace-aware SAX parse of a response stream, with the handler itself as content
 * handler, and records any failure in hasError. Subclasses override startElement to collect data,
 * and each response is parsed by one call to parseInputStream.
 */
package nl.belbetra.xml;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import nl.dornevio.android.util.LogUtil;

/**
 * Base of the SAX handlers for the server's responses. The handlers dispatch on localName, so
 * the parser is namespace-aware.
 */
public class ResponseHandler extends DefaultHandler {

	private static final String TAG = "ResponseHandler";

	/** set when the response could not be parsed */
	protected boolean hasError = false;

	/**
	 * Parses the stream with this handler.
	 * @return FALSE for a null stream or any parse failure, TRUE otherwise
	 */
	public Boolean parseInputStream(InputStream stream) {
		if (stream == null) {
			// A null stream counts as a failure, and no parser is started.
			hasError = true;
			return Boolean.FALSE;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(stream, this);
		} catch (Exception e) {
			// hasError is never reset, so a handler that failed once keeps returning FALSE.
			hasError = true;
			LogUtil.log(Log.ERROR, TAG, "Could not parse the response", e);
		}
		return Boolean.valueOf(!hasError);
	}

	public boolean hasError() {
		return hasError;
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		hasError = true;
		// The base error() does nothing, so parsing goes on after a recoverable error, but the
		// result is still FALSE.
		super.error(e);
	}
}
