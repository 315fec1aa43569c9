package ro.evvono.pssdt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

/**
 * Formats a PSS file through the content formatter of the viewer configuration that the PSS
 * reflection contributor hands out, over the whole document.
 */
class PSSReflectionContributorFormatTest {

	@Test
	void indentsTheBodyOfAComponent() {
		// The two body lines start at column 0 and at three spaces; both must end at four spaces,
		// with the braces and the final newline left as they were.
		String source = String.join("\n",
				"component pss_top {",
				"rand int x;",
				"   int y;",
				"}",
				"");
		IDocument document = new Document(source);
		DVTSourceViewerConfiguration configuration = new PSSReflectionContributor().getSourceViewerConfiguration();
		// The document gets the configuration's setup before the formatter runs; the region spans
		// it whole, from offset 0 to its length.
		configuration.configureDocument(document);
		IContentFormatter formatter = configuration.getContentFormatter2();
		formatter.format(document, new Region(0, document.getLength()));
		assertEquals(String.join("\n",
				"component pss_top {",
				"    rand int x;",
				"    int y;",
				"}",
				""), document.get());
	}
}
