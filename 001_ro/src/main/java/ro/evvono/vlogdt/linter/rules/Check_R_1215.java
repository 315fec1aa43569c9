/*
 * Flags the five conditional compilation directive keywords inside string literals. runCheck hands
 * the compiled keyword patterns to two inherited scans: checkStringLiterals, and checkLiterals
 * limited to the STRING zone. The two report overrides then turn the matches those scans deliver
 * into hits that share one message.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractBannedIdentifierCheck;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

@CheckVersion("23.1.11")
@CheckID("R.1215")
@CheckName("R.1215")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.CONDITIONAL_DIRECTIVE })
@CheckTitle("Do not use conditional compilation directives in string literals")
@CheckDescription(//
		"Do not use `ifdef, `ifndef, `else, `elsif, `endif in string literals.\n" + //
				"Without proper code highlighting it can be difficult to understand what is conditionaly compiled and what is printed.\n" + //
				"This rule also checks inactive code.\n\n" + //
				"Examples:\n" + //
				"\n" + //
				"string testString = \"test `ifdef\"; // not allowed\n" + //
				"\n" + //
				"`ifdef AAA\n" + //
				"	$display(\" `endif\n" + //
				"\"); // not allowed\n" + //
				"`endif\n" + //
				"\n" +
				"Check supports pre-waiving."
)

public class Check_R_1215 extends AbstractBannedIdentifierCheck {
	
	private static final String message = "String literal {0} contains a conditional compilation directive!";
	private static final HashSet<Pattern> stringPatterns;
	private static final HashSet<Pattern> codePatterns;
	// Source of both pattern sets below, so a keyword added here is searched by both scans.
	private static final HashSet<String> directiveKeywords = new HashSet<>();	
	
	static {
		directiveKeywords.add("`ifdef");
		directiveKeywords.add("`ifndef");
		directiveKeywords.add("`else");
		directiveKeywords.add("`elsif");
		directiveKeywords.add("`endif");
		stringPatterns = new HashSet<>();
		codePatterns = new HashSet<>();
		// Backticks and letters carry no regex meaning, so each pattern matches its keyword
		// literally and anywhere in the text, e.g. `else also matches inside `elsewhere.
		for (String directive : directiveKeywords) {
			stringPatterns.add(Pattern.compile(directive));
			codePatterns.add(Pattern.compile(directive));
		}		
	}
	
	public Check_R_1215(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		checkStringLiterals(codePatterns, false);
		checkLiterals(stringPatterns, false, SVTBWhitespaceParser.ZoneType.STRING);
	}
	
	// Hits on this path are placed by line number. The message shows the matched pattern rather
	// than the literal's text, e.g. "String literal `ifdef contains a conditional compilation
	// directive!".
	@Override
	protected void reportInactiveMatch(ParserPath path, int line, String token, Pattern pattern) {
		addHit(path, line, MessageFormat.format(message, pattern), null);
	}
	
	// Places the hit at the operator's occurrence and passes true as the last addHit argument,
	// where reportInactiveMatch passes null.
	@Override
	protected void reportStringMatch(ParserPath path, HidOperator actualOp, String token, Pattern pattern) {
		addHit(path, actualOp.getOccurrence(), MessageFormat.format(message, pattern), true);
	}
	
}
