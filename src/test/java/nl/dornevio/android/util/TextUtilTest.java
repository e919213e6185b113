/*
 * Checks string and XML helpers: reading a stream to its end and passing a read error on to the
 * caller, XmlBuilder output for a processing instruction and for indentation, and XmlUtil decoding
 * next to a bare ampersand.
 */
package nl.dornevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void streamIsReadToItsEndAndReadErrorsReachTheCaller() throws Exception {
		// SequenceInputStream serves the two arrays one after the other, so a read that stopped at
		// the end of the first part would give only Hoog.
		InputStream parts = new SequenceInputStream(new ByteArrayInputStream("Hoog".getBytes()), new ByteArrayInputStream("vliet".getBytes()));
		assertEquals("Hoogvliet", StringUtil.InputStreamToString(parts));
		try {
			StringUtil.InputStreamToString(new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("leesfout");
				}
			});
			fail("read error not reported");
		} catch (IOException e) {
			assertEquals("leesfout", e.getMessage());
		}
	}

	@Test
	public void processingInstructionFollowsTheFinishedStartTag() {
		XmlBuilder xml = new XmlBuilder();
		xml.setXmlFragment(true);
		xml.pretty(false).openTag("lijst", "id", 1).addProcessingInstruction("pi", "a='b'").closeTag();
		assertEquals("<lijst id='1'><?pi a='b'?></lijst>", xml.toString());
	}

	@Test
	public void bareAmpersandLeavesTheNextEntityDecoded() {
		assertEquals("kaas & brood < 5", XmlUtil.unescapeXmlData("kaas & brood &lt; 5"));
	}

	@Test
	public void indentationFollowsTheSetLevel() {
		XmlBuilder code = new XmlBuilder();
		code.pretty(false).setIndentLevel(2);
		code.addIndentation().outdent().addIndentation();
		// The six spaces come from two indentations together, one written at level 2 and one after
		// outdent.
		assertEquals("      ", code.toString());
	}
}
