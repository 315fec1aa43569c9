package ro.evvono.pssdt.ui.editor.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

class PSSExpansionRuleTest {

	private final IToken stringToken = new Token("string");

	/**
	 * The scanner has no rules of its own. It covers the whole document, so its column starts at
	 * 0.
	 */
	private static RuleBasedScanner scannerOn(String text) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		Document document = new Document(text);
		scanner.setRange(document, 0, document.getLength());
		return scanner;
	}

	@Test
	void tripleQuotedTemplateIsStringUpToTheExpansion() {
		// The template is """x = {{ a }};""".
		String text = "\"\"\"x = {{ a }};\"\"\"";
		RuleBasedScanner scanner = scannerOn(text);
		assertSame(stringToken, new PSSExpansionRule(stringToken).evaluate(scanner));
		// the string part ends right after the "{{" that opens the expansion
		assertEquals(text.indexOf("{{") + 2, scanner.getColumn());
	}

	@Test
	void plainStringIsLeftToOtherRules() {
		RuleBasedScanner scanner = scannerOn("\"abc\"");
		// The rule gives back what it read, leaving the column at 0 for the other rules.
		assertTrue(new PSSExpansionRule(stringToken).evaluate(scanner).isUndefined());
		assertEquals(0, scanner.getColumn());
	}
}
