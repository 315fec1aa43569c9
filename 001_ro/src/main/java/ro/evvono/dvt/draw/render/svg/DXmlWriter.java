package ro.evvono.dvt.draw.render.svg;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node (an SVG document fragment) as XML text.
 */
final class DXmlWriter {

	private DXmlWriter() {
	}

	/**
	 * @param escaped
	 *            if set, characters outside ASCII are written as character references
	 */
	static void write(Node node, Writer writer, boolean escaped) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Only the fragment's markup is written, without an XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			if (escaped) {
				// With ASCII output encoding, the transformer writes other characters as character
				// references.
				transformer.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
			}
			transformer.transform(new DOMSource(node), new StreamResult(writer));
		} catch (TransformerException e) {
			// Wrapped so that callers handle a single checked exception.
			throw new IOException(e);
		}
	}
}
