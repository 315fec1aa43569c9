/*
 * Flags files that open with two nested include guards. For each unwaived imported file, the
 * whitespace parser's tokens are copied from its offset map into a list, taking the map's value
 * order as file order, and scanned from the front. The first code token must be `ifndef, a later
 * code token `define with the same following token, then a second such pair, and the last two code
 * tokens must both be `endif. Only when all of these hold is one hit added, at the second
 * `ifndef's line. Any failed step moves straight on to the next file.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

@CheckVersion("22.1.30")
@CheckID("R.1171")
@CheckName("R.1171")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.INCLUDE_GUARD})
@CheckTitle("Do not use multiple include guards")
@CheckDescription("This check flags multiple `ifndef file guards in the same file.\n\n" + "Not allowed:\n"
		+ "`ifndef __GICA\n" + "`define __GICA\n" + "`ifndef GICA_1\n" + "`define GICA_1\n" + "...\n" + "`endif\n"
		+ "`endif\n" + "\nCheck supports pre-waiving.")
public class Check_R_1171 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// Directives are matched by exact token text, so each must appear as a whole token.
	private static final String ifndefDirective = "`ifndef";
	private static final String defineDirective = "`define";
	private static final String endifDirective = "`endif";

	public Check_R_1171(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (ParserPath filePath : project.getAllImportedFiles()) {
			if (isExcludedPath(filePath)) {
				continue;
			}
			checkTimeout();
			Map<Integer, LiteralToken> tokensByOffset = getWhitespaceParser().getTokensByOffset(filePath);
			if (tokensByOffset == null) {
				continue;
			}
			List<LiteralToken> tokens = new LinkedList<LiteralToken>(tokensByOffset.values());
			int indexCursor = 0;
			// For a file with no tokens this is -1, and nextCodeIndex then returns 0, which the
			// next test treats as out of range.
			int lastTokenIndex = tokens.size() - 1;
			indexCursor = nextCodeIndex(tokens, indexCursor, lastTokenIndex);
			if (indexCursor > lastTokenIndex) {
				continue;
			}
			LiteralToken token = tokens.get(indexCursor);
			if (!token.getText().equals(ifndefDirective)) {
				continue;
			}
			LiteralToken ifndefLabel = token;
			// Moving two positions skips the `ifndef and the token straight after it before
			// looking for the next code token.
			indexCursor = nextCodeIndex(tokens, indexCursor + 2, lastTokenIndex);
			if (indexCursor > lastTokenIndex) {
				continue;
			}
			token = tokens.get(indexCursor);
			// Names are compared through getNextToken from each directive: '`ifndef __GICA' with
			// '`define __GICA' passes, while a different `define name makes the file be skipped
			// unflagged.
			if (!(token.getText().equals(defineDirective)
					&& (getWhitespaceParser().getNextToken(ifndefLabel, filePath).getText())
					.equals(getWhitespaceParser().getNextToken(token, filePath).getText()))) {
				continue;
			}
			indexCursor = nextCodeIndex(tokens, indexCursor + 2, lastTokenIndex);
			if (indexCursor > lastTokenIndex) {
				continue;
			}
			token = tokens.get(indexCursor);
			if (!token.getText().equals(ifndefDirective)) {
				continue;
			}
			ifndefLabel = token;
			indexCursor = nextCodeIndex(tokens, indexCursor + 2, lastTokenIndex);
			if (indexCursor > lastTokenIndex) {
				continue;
			}
			token = tokens.get(indexCursor);
			if (!(token.getText().equals(defineDirective)
					&& (getWhitespaceParser().getNextToken(ifndefLabel, filePath).getText())
					.equals(getWhitespaceParser().getNextToken(token, filePath).getText()))) {
				continue;
			}
			// The tail is checked backwards from the last token; trailing non-code tokens are
			// skipped, and the two code tokens found last must both be `endif.
			indexCursor = previousCodeIndex(tokens, lastTokenIndex);
			if (indexCursor >= 0 && tokens.get(indexCursor).getText().equals(endifDirective)) {
				indexCursor = previousCodeIndex(tokens, indexCursor - 1);
				if (indexCursor >= 0 && tokens.get(indexCursor).getText().equals(endifDirective)) {
					// if we get here, double inclusion guard hit!
					addHit(filePath, ifndefLabel.getLine(),
							"Multiple `ifndef file guards not allowed!", null);
				}
			}
		}

	}

	// Returns -1 when no code token lies at or before cursor, which callers test with >= 0.
	private int previousCodeIndex(List<LiteralToken> tokens, int cursor) {
		while ((cursor >= 0) && tokens.get(cursor).getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
			cursor--;
		}
		return cursor;
	}

	// Returns upperBound + 1 when no code token lies in range, which callers test with >
	// lastTokenIndex.
	private int nextCodeIndex(List<LiteralToken> tokens, int cursor, int upperBound) {
		while ((cursor <= upperBound) && tokens.get(cursor).getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
			cursor++;
		}
		return cursor;
	}

	// A null path counts as excluded, so the file is skipped without asking the waivers.
	public boolean isExcludedPath(ParserPath path) {
		if (path == null) {
			return true;
		} else {
			return project.getProjectWaivers().isPathWaived(path, this);
		}
	}

}
