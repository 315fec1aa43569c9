/*
 * Reports lines that hold more than one statement. When the project loads, it is asked to track
 * issues of kind 114. reportTimeouts later reads those issues per file, pairs each one with the
 * next issue kept, and sorts same-line pairs into two lists after applying the macro, keyword and
 * allowSameLine rules. runCheck turns both lists into hits under one per-file hit limit, taking
 * the text from issueMessage or reparseIssueMessage. Those methods read the document through the
 * manager that runCheck opens before reporting and deactivates afterwards.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_4_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * <p>Title: Put only one statement per line.</p>
 *
 * <p>Write only one statement per line. For example:   <br/><br/>
 * x = 0;  <br/>
 * y = 1;  <br/><br/>
 * See allowedKeywords parameter for details.</p>
 *
 * */
@CheckVersion("3.1")
@CheckID("SVTB.1.4.1")
@CheckName("SVTB.1.4.1")
@CheckLabel(labels = { RuleLabel.STYLING })
@CheckTitle("One statement per line")
@CheckDescription("Write only one statement per line.\n\n" + 
		"Examples:\n\n" + 
		"   myint = 5; mybit = 1'b1; myfoo = 3.5; // NOT ALLOWED\n\n" + 
		"   if (foo) begin // allowed\n" + 
		"   ...\n" + 
		"   else if(moo) // allowed exception\n\n" + 
		"   if (foo) bar = 1; // allowed IFF allowSameLine\n\n" + 
		"   while(foo) bar = 1; // allowed IFF allowSameLine\n\n" + 
		"   do bar = 1; while(foo); // allowed IFF allowSameLine\n\n" + 
		"   fork foo(); join // allowed IFF allowSameLine\n\n" + 
		"   assert (A == B) else $fatal; // allowed IFF allowSameLine\n\n" + 
		"Check supports pre-waiving.\n" + 
		"Check supports auto-correcting.")
@CheckParametersOverrides({
	// Hides maxHitsPerFile from configuration, makes ALLOWED_KEYWORDS the default for
	// allowedKeywords, and shows skipSectionsWithFormatterDisabled.
	@CheckParameterOverride(name="maxHitsPerFile", isVisible=false),
	@CheckParameterOverride(name="allowedKeywords",
			defaultValue=Check_SVTB_1_4_1.ALLOWED_KEYWORDS),
	@CheckParameterOverride(name="skipSectionsWithFormatterDisabled",
			isVisible=true)})
@CheckAutofix(Autofix_SVTB_1_4_1.class)
public class Check_SVTB_1_4_1 extends AbstractSingleStatementCheck {

	// Every entry is in KNOWN_KEYWORDS, so the default passes validateParameters; "wait" is
	// accepted there but is not in the default.
	static final String ALLOWED_KEYWORDS =
			"if, for, foreach, forever, while, repeat, do, fork, assert, else";

	// When one of these is the first statement and the second issue has a carry of 1,
	// reportTimeouts skips the pair.
	private static final Set<String> SPECIAL_TOKENS =
			new HashSet<String>(Arrays.asList("@", "#", "##"));

	// validateParameters rejects any configured allowed keyword not in this set.
	private Set<String> KNOWN_KEYWORDS = new HashSet<String>(Arrays
			.asList("if", "for", "foreach", "forever", "while", "repeat",
					"do", "fork", "assert", "else", "wait"));

	// Macro issues are removed from pairing only when this and skipMacrosSameLine are both true.
	@CheckParameter(name = "skipMacros", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue ="true",
			description = "Don't check inside macros.")
	private boolean skipMacros;

	// When false, any same-line pair with reparse info on at least one side goes through the macro
	// branch of reportTimeouts. That branch skips the pair only when both sides share a macro
	// name.
	@CheckParameter(name = "skipMacrosSameLine", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue ="true",
			description = "Don't flag macros on same line.")
	private boolean skipMacrosSameLine;

	// When true, a first statement from allowedKeywords is reported only as a next-line-not-blank
	// hit. A second statement that is a join keyword, or "while" with a carry of 1, is not
	// reported.
	@CheckParameter(name = "allowSameLine", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue ="false",
			description = "Allow <allowedKeywords> exceptions.")
	private boolean allowSameLine;

	public Check_SVTB_1_4_1(OVMProject aProject, OVMComplianceCategory aCategory) {
		super(aProject, aCategory);
	}

	@Override
	public void validateParameters() {
		// Every unknown keyword adds its own configuration error; the loop does not stop at the
		// first.
		super.validateParameters();
		for (String keyword : allowedKeywords) {
			if (!KNOWN_KEYWORDS.contains(keyword)) {
				this.addConfigError("Keyword '" + keyword + "' specified for "
						+ "`allowedKeywords` is not allowed!", true);
			}
		}
	}

	@Override
	public void onProjectLoaded(RfProject aProject) {
		// Uses the same issue kind, 114, that reportTimeouts reads through getSVTBIssuesWithKind.
		aProject.lintTrackP2LInfo(114);
	}

	@Override
	public void runCheck() {
		// Both message methods fetch documents through documentManager, so it is created before
		// any hit is built.
		documentManager = createDocumentManager();

		for (Map.Entry<ParserPath, DVTPair<List<DVTPair<SVTBIssues, SVTBIssues>>, List<DVTPair<SVTBIssues, SVTBIssues>>>> timeout : reportTimeouts().entrySet()) {
			
			// One counter spans both lists of a file, so hits from the first list count toward the
			// limit for the second, and each loop stops once isHitLimitReached holds.
			int hitsPerFile = 0;			
			ParserPath path = timeout.getKey();
			List<DVTPair<SVTBIssues, SVTBIssues>> timeoutIssuesFirst = timeout.getValue().getKey();
			if (timeoutIssuesFirst != null) {
				for (DVTPair<SVTBIssues, SVTBIssues> firstAndPrevIssue : timeoutIssuesFirst) {
					Object hit = null;
					// Each pair's key is the later issue and its value the earlier one; autofix
					// support here depends on the later issue's reparse info.
					hit = addHit(path, firstAndPrevIssue.getKey().getLine(),
							issueMessage(firstAndPrevIssue.getKey(), path),
							firstAndPrevIssue.getKey().getReparseInfo(),
							supportsAutofix(firstAndPrevIssue.getKey().getReparseInfo()),
							createAdditionalInfo(firstAndPrevIssue.getKey(), firstAndPrevIssue.getValue()),
							isHitLimitExceeded(hitsPerFile));
					if (hit != null) {
						hitsPerFile++;
					}
					if (isHitLimitReached(hitsPerFile)) {
						break;
					}
				}
			}
			List<DVTPair<SVTBIssues, SVTBIssues>> timeoutIssuesSecond = timeout.getValue().getValue();
			if (timeoutIssuesSecond != null) {
				for (DVTPair<SVTBIssues, SVTBIssues> firstAndPrevIssue : timeoutIssuesSecond) {
					Object hit = null;
					// Pairs from the macro branch always claim autofix support and take their text
					// from reparseIssueMessage.
					hit = addHit(path, firstAndPrevIssue.getKey().getLine(),
							reparseIssueMessage(firstAndPrevIssue.getKey(), path),
							firstAndPrevIssue.getKey().getReparseInfo(),
							true,
							createAdditionalInfo(firstAndPrevIssue.getKey(), firstAndPrevIssue.getValue()),
							isHitLimitExceeded(hitsPerFile));
					if (hit != null) {
						hitsPerFile++;
					}
					if (isHitLimitReached(hitsPerFile)) {
						break;
					}
				}
			}
		}

		// Deactivated only after every file's hits have been added.
		documentManager.deactivate();
	}

	@Override
	protected String issueMessage(SVTBIssues aIssue, ParserPath aParserPath) {
		// The issue's info is the current statement, and the messageForHit set by reportTimeouts
		// is the previous one.
		String currentStatement = aIssue.getInfo();
		String previousStatement = aIssue.getMessageForHit();
		IDocument document = documentManager.getDocument(aParserPath, getEclipseProject());

		if (aIssue != null && previousStatement != null
				&& currentStatement != null) {

			// reportTimeouts may store this next-line text in messageForHit; it then becomes the
			// whole message.
			if (previousStatement.equals("Next line should be empty or contain only whitespaces!")) {
				return "Next line should be empty or contain only whitespaces!";
			}
			
			// Example: previous text P, current text C and column 7 from getColumn give "More than
			// one statement per line found at line offset 7: 'P - C'!".
			return "More than one statement per line found at line offset "
					+ getColumn(document, aIssue) + ": "
					+ "'" + previousStatement + " - " + currentStatement + "'!";
		}

		// Used when either text is missing.
		return "More than one statement per line!";
	}

	protected String reparseIssueMessage(SVTBIssues aIssue, ParserPath aParserPath) {
		String currentStatement = null;		
		if (aIssue.getReparseInfo() != null && aIssue.getReparseInfo().getReparseStack() != null) {
			// For macro issues, the current statement is named by the macro name of the first
			// reparse stack element instead of the issue's info.
			currentStatement = aIssue.getReparseInfo().getReparseStack()[0].getReparseMacroName();
		} else {
			currentStatement = aIssue.getInfo();
		}

		String previousStatement = aIssue.getMessageForHit();
		IDocument document = documentManager.getDocument(aParserPath, getEclipseProject());

		if (aIssue != null && previousStatement != null
				&& currentStatement != null) {
			
			if (previousStatement.equals("Next line should be empty or contain only whitespaces!")) {
				return "Next line should be empty or contain only whitespaces!";
			}
			
			return "More than one statement per line found at line offset "
					+ getColumn(document, aIssue) + ": "
					+ "'" + previousStatement + " - " + currentStatement + "'!";
		}

		return "More than one statement per line!";
	}

	/**
	 * Get all the files with more than one statement per line and return.
	 *
	 * @return a Map of ( ParserPath, ( List of (DVTPair with (SVTBIssues current issue, SVTBIssues previous issue)) ) OR ( List of (DVTPair with (SVTBIssues current issue, SVTBIssues previous issue)) ) )
	 * */
	protected Map<ParserPath, DVTPair<List<DVTPair<SVTBIssues, SVTBIssues>>, List<DVTPair<SVTBIssues, SVTBIssues>>>> reportTimeouts() {
		Map<ParserPath, DVTPair<List<DVTPair<SVTBIssues, SVTBIssues>>, List<DVTPair<SVTBIssues, SVTBIssues>>>> mapOfIssues = new HashMap<ParserPath, DVTPair<List<DVTPair<SVTBIssues, SVTBIssues>>, List<DVTPair<SVTBIssues, SVTBIssues>>>>();
		// A null or empty result yields an empty map, so runCheck reports nothing.
		Map<ParserPath, List<SVTBIssues>> issues =
				project.getSVTBIssuesWithKind(114);

		if (issues == null || issues.isEmpty()) {
			return mapOfIssues;
		}

		for (ParserPath p : issues.keySet()) {

			// Files without a file definition in the model, waived files and files without issues
			// are all skipped.
			Object fileDef = project.getRfProject().getFileDefUsingParserPath(p);
			if (fileDef == null) {
				continue;
			}

			if (project.getProjectWaivers().isPathWaived(p, this)) {
				continue;
			}

			List<SVTBIssues> issuesForPath = issues.get(p);
			if (issuesForPath == null || issuesForPath.isEmpty()) {
				continue;
			}

			checkTimeout();

			// The first list feeds runCheck's first loop and the second list its second loop; each
			// pair is stored as (later issue, earlier issue).
			List<DVTPair<SVTBIssues, SVTBIssues>> mapForAlwaysTimeout = new ArrayList<DVTPair<SVTBIssues, SVTBIssues>>();
			List<DVTPair<SVTBIssues, SVTBIssues>> mapForEqualTimeout = new ArrayList<DVTPair<SVTBIssues, SVTBIssues>>();

			int listSize = issuesForPath.size();

			// The bound is listSize - 1 because each first issue needs a later partner.
			for (int first = 0; first < listSize - 1; first++) {
				SVTBIssues firstIssue = issuesForPath.get(first);
				// With both skip flags set, a macro issue takes part in no pair.
				if (skipMacros && skipMacrosSameLine && hasReparseInfo(firstIssue)) {
					continue;
				}

				SVTBIssues secondIssue = null;
				// Finds the next kept issue after first; setting first to second - 1 makes the
				// outer increment resume at that issue, so pairs are consecutive. Example: issue 1
				// is skipped, so 0 pairs with 2, and the next pass starts at 2.
				for (int second = first + 1; second < listSize; second++) {
					SVTBIssues nextSecondIssue = issuesForPath.get(second);
					if (skipMacros && skipMacrosSameLine && hasReparseInfo(nextSecondIssue)) {
						continue;
					}
					secondIssue = nextSecondIssue;
					first = second - 1;
					break;
				}

				if (secondIssue == null) {
					continue;
				}

				if (!isSameLine(firstIssue, secondIssue)) {
					continue;
				}

				String currentLineFirstStatement = firstIssue.getInfo();
				String currentLineSecondStatement = secondIssue.getInfo();
				ReparseInfo reparseInfoFirst = firstIssue.getReparseInfo();
				ReparseInfo reparseInfoSecond = secondIssue.getReparseInfo();

				// If skipMacrosSameLine is not set (false) report issues inside the macro
				if (!skipMacrosSameLine && ((reparseInfoFirst != null && reparseInfoSecond != null)
						|| (reparseInfoFirst != null && reparseInfoSecond == null)
						|| (reparseInfoFirst == null && reparseInfoSecond != null))) {

					ReparseInfo.ReparseElement[] firstReparseStack = null;
					if (reparseInfoFirst != null) {
						firstReparseStack = reparseInfoFirst.getReparseStack();
					}
					String firstReparseMacroName = null;
					if (firstReparseStack != null) {
						firstReparseMacroName = firstReparseStack[0].getReparseMacroName();
					}

					ReparseInfo.ReparseElement[] secondReparseStack = null;
					if (reparseInfoSecond != null) {
						secondReparseStack = reparseInfoSecond.getReparseStack();
					}

					String secondReparseMacroName = null;
					if (secondReparseStack != null) {
						secondReparseMacroName = secondReparseStack[0].getReparseMacroName();
					}


					// both statements come from the same macro
					if (firstReparseMacroName != null && secondReparseMacroName != null
							&& firstReparseMacroName.equals(secondReparseMacroName)) {
						continue;
					}

					// The previous-statement text in the message is the first side's macro name
					// when it has one, otherwise its info.
					if (firstReparseMacroName != null) {
						secondIssue.setMessageForHit(firstReparseMacroName);
					} else {
						secondIssue.setMessageForHit(currentLineFirstStatement);
					}

					// A first statement from allowedKeywords is excused only when it is not from a
					// macro; every other macro pair goes to the second list.
					if (allowSameLine && isAllowedKeyword(currentLineFirstStatement) && reparseInfoFirst == null) {
						if (checkNextLineEmpty
								&& !isLineBlank(p, firstIssue.getLine() + 1)) {
							secondIssue.setMessageForHit("Next line should be empty or contain only whitespaces!");
							mapForAlwaysTimeout.add(new DVTPair<SVTBIssues, SVTBIssues>(secondIssue, firstIssue));
						}
					} else {
						mapForEqualTimeout.add(new DVTPair<SVTBIssues, SVTBIssues>(secondIssue, firstIssue));
					}
					continue;
				}

				// skip all statements in macro and handle according to config parameters
				if (skipMacros) {
					if ((reparseInfoFirst != null) || (reparseInfoSecond != null)) {
						continue;
					}
				}

				if (SPECIAL_TOKENS.contains(currentLineFirstStatement) && 1 == secondIssue.getCarry()) {
					continue;
				}

				// ignore cases like "repeat" "@" and "do" "@"
				if (("repeat".equals(currentLineFirstStatement) && "@".equals(currentLineSecondStatement))
						|| ("do".equals(currentLineFirstStatement) && "@".equals(currentLineSecondStatement))) {
					continue;
				}

				// A second statement "begin" is allowed, as in "if (foo) begin".
				if ("begin".equals(currentLineSecondStatement)) {
					continue;
				}

				// "else" followed by "if" on one line is allowed.
				if ("else".equals(currentLineFirstStatement) && "if".equals(currentLineSecondStatement)) {
					continue;
				}
				
				if (allowSameLine) {
					// allow statement such a while () perform; on the same line if configured according with the rule
					if (isWhileWithCarry(secondIssue, currentLineSecondStatement)
							|| isJoinKeyword(currentLineSecondStatement)) {
						continue;
					}
				}

				// An allowed first keyword is not reported as two statements; at most it produces
				// the next-line hit. Any other first statement is reported, with its text as the
				// previous statement.
				if (allowSameLine && isAllowedKeyword(currentLineFirstStatement)) {
					if (checkNextLineEmpty
							&& !isLineBlank(p, firstIssue.getLine() + 1)) {
						secondIssue.setMessageForHit("Next line should be empty or contain only whitespaces!");
						mapForAlwaysTimeout.add(new DVTPair<SVTBIssues, SVTBIssues>(secondIssue, firstIssue));
					}
				} else {
					secondIssue.setMessageForHit(currentLineFirstStatement);
					mapForAlwaysTimeout.add(new DVTPair<SVTBIssues, SVTBIssues>(secondIssue, firstIssue));
				}
			}

			// Every file that reaches here gets an entry, even when both lists are empty.
			mapOfIssues.put(p, new DVTPair<List<DVTPair<SVTBIssues,SVTBIssues>>,List<DVTPair<SVTBIssues,SVTBIssues>>>(mapForAlwaysTimeout, mapForEqualTimeout));
		}

		return mapOfIssues;
	}

	/**
	 * Create additional info
	 *
	 * @param aFirstIssue of type SVTBIssues
	 * @param aSecondIssue of type SVTBIssues
	 * @return instance of <code>VerissimoAutofixAdditionalInfo</code>.
	 */
	protected VerissimoAutofixAdditionalInfo createAdditionalInfo(final SVTBIssues aFirstIssue,
			final SVTBIssues aSecondIssue) {
		// runCheck passes the later issue first and the earlier issue second.
		return new VerissimoAutofixAdditionalInfo(aFirstIssue, aSecondIssue);
	}

	/**
	 * @return documentManager instance
	 */
	private DocumentManager createDocumentManager() {
		DocumentManager documentManager = new DocumentManager();
		try {
			// An IllegalStateException from activate is ignored, and the manager is returned
			// either way.
			documentManager.activate();
		} catch (IllegalStateException e) {
			// do nothing
		}
		return documentManager;
	}

	/**
	 * @param aToken
	 * @return true if current string is join
	 */
	private boolean isJoinKeyword(String aToken) {
		if ("join".equals(aToken)
				|| "join_none".equals(aToken)
				|| "join_any".equals(aToken)) {
			return true;
		}
		return false;
	}


	/**
	 * @param aIssue
	 * @param aToken
	 * @return true if the token is "while" and the issue has a carry of 1
	 */
	private boolean isWhileWithCarry(SVTBIssues aIssue, String aToken) {
		// Only a carry of exactly 1 counts.
		if ("while".equals(aToken)
				&& 1 == aIssue.getCarry()) {
			return true;
		}
		return false;
	}

	/**
	 * @param aToken
	 * @return true if the keyword is in the allowed set of keywords
	 */
	private boolean isAllowedKeyword(String aToken) {
		// The token must match an entry of the inherited allowedKeywords as given.
		return allowedKeywords.contains(aToken);
	}

	/**
	 * @param aFirstIssue
	 * @param aSecondIssue
	 * @return true if two tokens are on the same line
	 */
	private boolean isSameLine(SVTBIssues aFirstIssue, SVTBIssues aSecondIssue) {
		if (aFirstIssue.getLine() == aSecondIssue.getLine()) {
			return true;
		}
		return false;
	}

	/**
	 * @param aIssue
	 * @return true if the current issue has a Reparse Info
	 */
	private boolean hasReparseInfo(SVTBIssues aIssue) {
		if (aIssue.getReparseInfo() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected String messageFor(SVTBIssues aParserIssue) {
		// runCheck takes its messages from issueMessage and reparseIssueMessage, not from here.
		return null;
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// reportTimeouts reads its issues straight from the project rather than through this
		// method.
		return null;
	}
}
