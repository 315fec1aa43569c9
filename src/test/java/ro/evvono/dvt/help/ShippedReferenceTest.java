package ro.evvono.dvt.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ShippedReferenceTest {

	/**
	 * Fails with the resource name when the toc is not on the class path, so the parser is never
	 * handed a null stream.
	 */
	private static Book parse(String toc) {
		InputStream in = ShippedReferenceTest.class.getClassLoader().getResourceAsStream(toc);
		assertNotNull(in, toc);
		return new TocXmlParser().scan(new InputSource(in));
	}

	/** The default versions: OVM 2.0.1 (its pages in html/ovm20) and VMM 1.1. */
	@Test
	void theShippedReferencesParseIntoBooksWhosePagesAreShipped() {
		for (String toc : new String[] { "tocs/ovm201/toc.xml", "tocs/vmm11/toc.xml" }) {
			Book book = parse(toc);
			assertEquals(1, book.getTopics().size(), toc);
			for (TocEntry topic : book.getTopics()) {
				// Each topic's href is looked up as a class-path resource, so it must be a path
				// from the class-path root to a shipped page.
				assertNotNull(getClass().getClassLoader().getResource(topic.getHref()), topic.getHref());
			}
		}
	}
}
