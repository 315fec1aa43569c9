package ro.evvono.edt.base.model.indexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.etools.eparser.IIdentifierIndexer;

public abstract class IdentifierIndexerEBase extends AbstractIdentifierIndexer implements IIdentifierIndexer {
	private static final Pattern	IDENTIFIER_PATTERN	= Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

	@Override
	public void index(String text, int line, int col, int type, boolean codeArea) {
		try {
			if (!codeArea) {
				Matcher m = IDENTIFIER_PATTERN.matcher(text);
				int lastTokenEnd = 0;
				while (m.find()) {
					String ident = m.group();
					// Advance line and column over the text skipped since the last match, so each
					// identifier is recorded at its own position; a CR LF pair counts as one line
					// break.
					for (int i = lastTokenEnd; i < m.start(); i++) {
						char ch = text.charAt(i);
						if (ch == '\n' || (ch == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
							line++;
							col = 1;
						} else {
							col++;
						}
					}
					lastTokenEnd = m.end();
					recordIdentifier(ident, line, col);
					// Move the column past the identifier so the next gap scan starts from its
					// end.
					col += ident.length();
				}
			} else if (type == 293 || type == 130 || type == 131 || type == 132 || type == 266 || type == 265
					|| type == 234 || type == 235 || type == 173 || type == 172 || type == 134 || type == 135) {
				// only these token types are indexed inside code areas
				recordIdentifier(text, line, col);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void indexWithFlags(String text, int line, int col, int type, boolean codeArea,
			boolean interestingIdentifier, boolean definition, boolean importDef) {
	}
}
