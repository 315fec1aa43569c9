/*
 * Feeds the numeric rule 1.5x and then 1.x. Each time it expects an undefined token and the
 * scanner offset back at 0.
 */
package ro.evvono.edt.base.ui.editor.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * A number with a decimal point that runs into an identifier is no number, and the rule gives back
 * every character it read.
 */
class ENumericRuleTest {

	/**
	 * The assertTrue fails first if the rule did match, so the returned offset always comes from a
	 * failed match.
	 */
	private static int offsetAfterFailedMatch(String text) {
		DVTBaseScanner scanner = new DVTBaseScanner();
		Document document = new Document(text);
		scanner.setRange(document, 0, document.getLength());
		assertTrue(new ENumericRule(new Token("number")).evaluate(scanner).isUndefined());
		return scanner.getOffset();
	}

	@Test
	void fractionFollowedByLetterRewinds() {
		assertEquals(0, offsetAfterFailedMatch("1.5x"));
	}

	@Test
	void pointFollowedByLetterRewinds() {
		// Here the letter follows the point directly, with no fraction digits.
		assertEquals(0, offsetAfterFailedMatch("1.x"));
	}
}
