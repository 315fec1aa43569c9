package ro.evvono.dvt.ui.editor.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

class CommentRulesTest {

	/**
	 * One shared token, so assertSame shows the rule returned the token it was built with and not
	 * a copy.
	 */
	private static final IToken TOKEN = new Token("style");

	/** Scans a string; the column is the number of characters read. */
	private static final class StringScanner implements ICharacterScanner {
		private final String text;
		int pos;

		StringScanner(String text) {
			this.text = text;
		}

		@Override
		public char[][] getLegalLineDelimiters() {
			return new char[][] { { '\n' } };
		}

		@Override
		public int getColumn() {
			return pos;
		}

		@Override
		public int read() {
			return pos < text.length() ? text.charAt(pos++) : eof();
		}

		private int eof() {
			// Reading past the end still moves on, as the document scanners do, so that unread
			// after EOF stays balanced.
			pos++;
			return EOF;
		}

		@Override
		public void unread() {
			pos--;
		}
	}

	@Test
	void hyperlinkRuleTakesTheLinkUpToWhitespace() {
		StringScanner scanner = new StringScanner("https://x.org/a b");
		assertSame(TOKEN, new CommentHtmlHyperlinkRule(TOKEN, true).evaluate(scanner));
		assertEquals(15, scanner.pos);
	}

	@Test
	void disabledHyperlinkRuleReadsNothing() {
		StringScanner scanner = new StringScanner("https://x.org");
		assertSame(Token.UNDEFINED, new CommentHtmlHyperlinkRule(TOKEN, false).evaluate(scanner));
		// A disabled rule returns UNDEFINED without reading, so the position stays 0.
		assertEquals(0, scanner.pos);
	}

	@Test
	void javadocRuleLeavesUnknownTagsToThePragmaRules() {
		StringScanner scanner = new StringScanner("@formatter:off");
		assertSame(Token.UNDEFINED, new JavadocTagsRule(TOKEN, true).evaluate(scanner));
		assertEquals(0, scanner.pos);

		scanner = new StringScanner("@param x");
		assertSame(TOKEN, new JavadocTagsRule(TOKEN, true).evaluate(scanner));
		// "@param" is 6 characters; the space after the tag is not taken.
		assertEquals(6, scanner.pos);
	}

	@Test
	void unclosedInlineLinkIsGivenBack() {
		StringScanner scanner = new StringScanner("{@link foo\nbar");
		assertSame(Token.UNDEFINED, new InspectViewHyperlinkRule(TOKEN, true).evaluate(scanner));
		// A line break before the closing brace makes the rule unread everything, so the position
		// returns to 0.
		assertEquals(0, scanner.pos);

		scanner = new StringScanner("{@link foo} x");
		assertSame(TOKEN, new InspectViewHyperlinkRule(TOKEN, true).evaluate(scanner));
		// "{@link foo}" is 11 characters, closing brace included.
		assertEquals(11, scanner.pos);
	}
}
