/*
 * Reports multi-line comments that sit inside a statement. At project load the check asks for
 * issue kind 114 to be tracked, and runCheck reads that same kind back per file. For each issue it
 * finds the token at the issue offset and skips block keywords. It then walks forward token by
 * token while isInsideStatement says the statement is still open, adding a hit whenever the step
 * lands on a multi-line comment. The start token's text picks the terminator for the whole walk:
 * ")" or ";" for text containing '@', ")" for control headers and assertions, and ";" otherwise.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("22.1.30")
@CheckID("R.1173")
@CheckName("R.1173")
@CheckLabel(labels = { RuleLabel.COMMENT, RuleLabel.STYLING, RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Do not add multi-line comments inside of a statement")
@CheckDescription("Do not use multi-line comments between code in a statement. Comments like these are unnecessary and add complexity."
		+ "\n\nExample:\n" + "int a = b + /*comment*/ c; // not allowed\n" + "// Comment\n"
		+ "int a = b + c; // allowed" + "\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_R_1173 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// Matches any token text that contains an '@' anywhere.
	private static final Pattern attributePattern = Pattern.compile(".*@.*");
	// The optional "(.*)" tail lets a keyword glued to its parenthesis match too, so both "if" and
	// "if(a" are control headers.
	private static final Pattern ifPattern = Pattern.compile("if(\\(.*)?");
	private static final Pattern forPattern = Pattern.compile("for(\\(.*)?");
	private static final Pattern whilePattern = Pattern.compile("while(\\(.*)?");
	private static final Pattern foreachPattern = Pattern.compile("foreach(\\(.*)?");
	private static final Pattern repeatPattern = Pattern.compile("repeat(\\(.*)?");
	private static final Pattern forkPattern = Pattern.compile("fork");
	private static final Pattern joinPattern = Pattern.compile("join");
	private static final Pattern joinNonePattern = Pattern.compile("join_none");
	private static final Pattern joinAnyPattern = Pattern.compile("join_any");
	private static final Pattern beginPattern = Pattern.compile("begin");
	private static final Pattern elsePattern = Pattern.compile("else");
	private static final Pattern doPattern = Pattern.compile("do");
	private static final Pattern alwaysPattern = Pattern.compile("always");
	private static final Pattern foreverPattern = Pattern.compile("forever");
	// Matches either a label, a colon and one of the four assertion keywords, such as
	// "chk:assert", or the keyword with an optional leading ':' and optional "(" tail, such as
	// "assert(x".
	private static final Pattern assertionPattern = Pattern.compile(
			"([a-zA-Z_$][a-zA-Z0-9_$]*:(assert|assume|cover|restrict))|(:?(assert|assume|cover|restrict))(\\(.*)?");

	// Each of these is compared with matches(), so only a token whose whole text equals the
	// keyword counts; "forkx" is not a block keyword.
	List<Pattern> blockKeywords = new ArrayList<>(Arrays.asList(forkPattern, joinPattern, joinNonePattern, joinAnyPattern,
			beginPattern, elsePattern, doPattern, alwaysPattern, foreverPattern));

	List<Pattern> controlHeaderPatterns = new ArrayList<>(
			Arrays.asList(ifPattern, forPattern, whilePattern, foreachPattern, repeatPattern, assertionPattern));

	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// The kind number tracked here must equal the one read in runCheck, or
		// getSVTBIssuesWithKind returns nothing for this check.
		rfProject.lintTrackP2LInfo(114);
	}
	
	public Check_R_1173(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<ParserPath, List<SVTBIssues>> info = project.getSVTBIssuesWithKind(114);

		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : info.entrySet()) {
			ParserPath file = entry.getKey();

			if (project.getProjectWaivers().isPathWaived(file, this)) {
				continue;
			}

			checkTimeout();

			for (SVTBIssues issue : entry.getValue()) {
				// Issues that carry reparse information are left out of the walk.
				if (issue.getReparseInfo() != null) {
					continue;
				}
				
				// A null result means no token covers the issue offset, and that issue is skipped.
				LiteralToken token = getWhitespaceParser().getTokenContaining(issue.getOffset(), file);

				if (token == null) {
					continue;
				}

				if (isBlockKeyword(token)) {
					continue;
				}

				// Walk forward until the statement terminator is reached
				LiteralToken startToken = token;
				// The condition is checked before each step, so the start token itself is tested
				// first. If it already holds its terminator, for example a plain-statement token
				// "x;", nothing is walked. For a start token "if", the walk continues until a code
				// token containing ")".
				while (isInsideStatement(token, startToken)) {
					token = getWhitespaceParser().getNextToken(token, file);

					// Running off the end of the token stream ends the walk without a hit.
					if (token == null) {
						break;
					}

					// lacksTerminator returns false for multi-line comment tokens, so the walk
					// stops right after this hit and each issue yields at most one hit.
					if (token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT)) {
						addHit(file, token.getLine(), "Multi-line comment used inside statement!", null);
					}
				}
			}
		}
	}

	// Uses full-string matching, so the patterns must describe the whole token text, not a
	// substring.
	private boolean matchesAny(String s, List<Pattern> patterns) {
		return patterns.stream().anyMatch(p -> p.matcher(s).matches());
	}

	// Only code tokens can be block keywords; a comment or string whose text is "begin" is not.
	private boolean isBlockKeyword(LiteralToken token) {
		if (token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
			if (matchesAny(token.getText(), blockKeywords)) {
				return true;
			}
		}
		return false;
	}

	// The terminator set depends only on the start token, while the current token is the one
	// tested against it.
	private boolean isInsideStatement(LiteralToken token, LiteralToken startToken) {
		if (attributePattern.matcher(startToken.getText()).matches()) {
			return lacksTerminator(token, Arrays.asList(")", ";"));
		}
		else if (matchesAny(startToken.getText(), controlHeaderPatterns)) {
			return lacksTerminator(token, Arrays.asList(")"));
		}
		return lacksTerminator(token, Arrays.asList(";"));
	}

	// String and single-line comment tokens never end the walk. A code token ends it if its text
	// contains any terminator as a substring, so "a);" ends a walk expecting ")". A token of any
	// other zone also ends it.
	private boolean lacksTerminator(LiteralToken token, List<String> terminators) {
		if (token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.STRING)
				|| token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT)) {
			return true;
		}
		else if (token.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
			if (terminators.stream().anyMatch(s -> token.getText().contains(s))) {
				return false;
			}
			return true;
		}
		return false;
	}

	// Asks the project's waiver registry; runCheck makes the same lookup directly.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
