/*
 * Runs the path rule on texts it cannot match and checks that each evaluation returns an undefined
 * token with the scanner back at offset 0.
 */
package ro.evvono.edt.base.ui.editor.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * A path that does not match leaves the scanner where the rule started, so other rules see the
 * same characters.
 */
class EHDLPathRuleTest {

	/**
	 * The range covers the whole document from offset 0, which is the offset each rewind must
	 * reach.
	 */
	private static DVTBaseScanner scanner(String text) {
		DVTBaseScanner scanner = new DVTBaseScanner();
		Document document = new Document(text);
		scanner.setRange(document, 0, document.getLength());
		return scanner;
	}

	@Test
	void unterminatedPathAtEndOfDocumentRewindsToTheQuote() {
		// A quote opens a path that the end of the document cuts short.
		DVTBaseScanner scanner = scanner("'top.a");
		assertTrue(new EHDLPathRule(new Token("path")).evaluate(scanner).isUndefined());
		assertEquals(0, scanner.getOffset());
	}

	@Test
	void failedResumeRewindsToTheStart() {
		DVTBaseScanner scanner = scanner("top a");
		// The true argument evaluates in resume mode, which must also rewind when "top a" is not a
		// path.
		assertTrue(new EHDLPathRule(new Token("path")).evaluate(scanner, true).isUndefined());
		assertEquals(0, scanner.getOffset());
	}
}
