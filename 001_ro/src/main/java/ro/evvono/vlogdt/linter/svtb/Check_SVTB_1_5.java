/*
 * Filters the parser's single-statement hits into per-file issue lists for the begin/end rule and
 * builds their messages. onProjectLoaded asks the project to track kinds 38, 114 and 129, and
 * onElement reads those same kinds back. For each file, onElement drops waived paths and any hit
 * excused by the boolean parameters, by the same-line keyword lines or by macro origin.
 * issueMessage then turns a kept hit into text. It uses the next-line message set during
 * filtering, or else the hit's info or outermost macro name plus its column.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_5;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * <p>
 * Source class for check SVTB_1_5
 */
@CheckVersion("3.1")
@CheckID("SVTB.1.5")
@CheckName("SVTB.1.5")
@CheckTitle("Use begin / end block for 'single statements'")
@CheckDescription("A 'single statement' may cause confusion, especially if the indentation is wrong.\n" + "Also, subsequent statements added later require a begin / end block and a less experienced coder may not know this.\n"
		+ "\n" + "Examples:\n" + "   while (true)\n" + "      statement; // NOT ALLOWED - statement is inside the while loop\n" + "   next_statement; // next_statement is outside the while loop! Confusing without proper indent!\n" + "\n"
		+ "   if (cond1)\n" + "      statement; // NOT ALLOWED\n" + "      if (cond2)\n" + "         statement; // NOT ALLOWED\n"
		+ "   else // !!! Applies to the cond2 if statement, although it looks like else cond1! Confusing with improper indent!\n" + "      statement; // NOT ALLOWED\n" + "\n" + "   if (foo) bar = 1; // allowed IFF allowSameLine\n" + "\n"
		+ "   if (foo)\n" + "        bar = 1; // NOT ALLOWED, even if allowSameLine\n" + "\n" + "   if (x==y) return; // allowed IFF allowSameLine\n" + "\n" + "   if (a==b)\n" + "      return 0; // NOT ALLOWED\n"
		+ "   else\n" + "      return 1; // NOT ALLOWED\n" + "\n" + "   fork: my_fork\n" + "      statement1; // allowed IFF allowForkedSingleStatements\n"
		+ "      statement1; // allowed IFF allowForkedSingleStatements\n" + "   join: my_fork\n" + "\n" + "   if(foo)\n" + "      `xvm_info(...) // allowed IFF skipXVMMacros\n"
		+ "\n" + "   if(foo)\n" + "      ...\n" + "   else if(boo) // allowed exception\n" + "\n" + "   case(a)\n" + "      0:\n"
		+ "           x = 4; // NOT ALLOWED even if allowCaseItemSingleStatements\n" + "      1: x = 5; // allowed IFF allowCaseItemSingleStatements\n" + "   endcase\n" + "\n"
		+ "Check supports pre-waiving.\n" + "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_1_5.class)
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.BEGIN_END })
@CheckParametersOverrides(value = {
		@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
public class Check_SVTB_1_5 extends AbstractSingleStatementCheck {

	// When true, a hit with carry bit 1 set is dropped, or kept only for the next-line message, if
	// allowedKeywords is empty or its line holds an allowed keyword. Plain hits on such keyword
	// lines are also dropped.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", name = "allowSameLine", description = "Allow single statements placed on the same line with the enclosing construct.")
	private boolean allowSameLine;

	// When true, onElement drops every hit whose carry has bit 4 set.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", name = "allowForkedSingleStatements", description = "Allow single statements in fork/join.")
	private boolean allowForkedSingleStatements;

	// When true, onElement drops hits whose carry has both bits 1 and 8 set (mask 9). For example
	// carry 9 or 13 is dropped, but carry 8 or 1 is kept.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", name = "allowCaseItemSingleStatements", description = "Allow single case item statements in case statement.")
	private boolean allowCaseItemSingleStatements;

	// Applies only to hits with reparse info whose macro name does not start with the library
	// prefix. True drops them and false keeps them.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true", name = "skipMacros", description = "If true, single statements of macros are allowed.")
	private boolean skipMacros;

	// When false, macro hits with carry bit 2 set are kept, even when their macro name carries the
	// library prefix.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "true", name = "skipXVMMacros", description = "If true, single statements of XVM macros are allowed.")
	private boolean skipXVMMacros;

	
	public Check_SVTB_1_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// These kind numbers must match the ones read in onElement, or the maps fetched there will
		// not hold the tracked hits.
		project.lintTrackP2LInfo(38);
		project.lintTrackP2LInfo(114);
		project.lintTrackP2LInfo(129);
	}

	@Override
	protected String issueMessage(SVTBIssues issue, ParserPath filePath) {
		String info = issue.getMessageForHit();

		// Matches the onElement branch that sets this message. The text is returned as is, without
		// a column, only while both allowSameLine and checkNextLineEmpty are on.
		if (issue != null && info != null && info.equals("Next line should be empty or contain only whitespaces!") && allowSameLine && checkNextLineEmpty) {
			return "Next line should be empty or contain only whitespaces!";
		}

		IDocument doc = documentManager.getDocument(filePath, getEclipseProject());
		// A hit without info gets the generic message, with no statement text and no column.
		if (issue == null || issue.getInfo() == null) {
			return "Statement must be enclosed in a begin/end block!";
		}
		// If carry bit 2 is set and the reparse stack is not empty, the message names the
		// outermost macro (stack index 0) prefixed by a backtick. Every other case quotes the
		// hit's info text.
		if ((2 & issue.getCarry()) != 0) {
			ReparseInfo reparseInfo = issue.getReparseInfo();
			if (reparseInfo != null && reparseInfo.getReparseStackSize() > 0) {
				ReparseInfo.ReparseElement firstReparseElement = reparseInfo.getReparseStack()[0];
				return "Statement '`" + firstReparseElement.getReparseMacroName() + "...' must be enclosed in a begin/end block at line offset " + getColumn(doc, issue) + "!";
			} else {
				return "Statement '" + issue.getInfo() + "..." + "' must be enclosed in a begin/end block at line offset " + getColumn(doc, issue) + "!";
			}
		} else {
			return "Statement '" + issue.getInfo() + "..." + "' must be enclosed in a begin/end block at line offset " + getColumn(doc, issue) + "!";
		}
	}
	
	// Builds the reported hits per file from kind 38. Kind 114 supplies the allowed-keyword lines
	// and kind 129 marks macro lines to suppress. A file is missing from the result only if it is
	// null, waived or has a null list.
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {

		@SuppressWarnings("unchecked")
		Map<ParserPath, List<SVTBIssues>> lintTrack = project.getSVTBIssuesWithKind(38);
		@SuppressWarnings("unchecked")
		Map<ParserPath, List<SVTBIssues>> lintTrackElements = project.getSVTBIssuesWithKind(129);
		@SuppressWarnings("unchecked")
		Map<ParserPath, List<SVTBIssues>> lintTrackOnlyForTypes = project.getSVTBIssuesWithKind(114);

		Map<ParserPath, List<SVTBIssues>> result = new HashMap<>();

		// With no kind-38 map there is nothing to filter, so an empty map is returned and no hits
		// are reported.
		if (lintTrack == null) {
			return result;
		}

		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : lintTrack.entrySet()) {
			ParserPath file = entry.getKey();
			
			// skip files excluded for this check
			if (file == null || project.getProjectWaivers().isPathWaived(file, this)) {
				continue;
			}

			List<SVTBIssues> listIssues = entry.getValue();
			if (listIssues == null) {
				continue;
			}

			// Called once for each file that will be processed, so a long run can stop between
			// files.
			checkTimeout();

			List<SVTBIssues> newList = new ArrayList<>();
			// Stays empty unless allowSameLine is on and the file has kind-114 hits. In that case
			// it holds the lines where an allowed keyword was tracked.
			Set<Integer> forbiddenLines = new HashSet<>();

			List<SVTBIssues> elementsList = lintTrackElements.get(file);
			List<SVTBIssues> onlyForTypesList = lintTrackOnlyForTypes.get(file);

			if (allowSameLine && onlyForTypesList != null) {
				forbiddenLines = collectLinesWithInfo(onlyForTypesList);
			}

			for (SVTBIssues issue : listIssues) {
				int issueLine = issue.getLine();
				// Example: carry 1 with an empty allowedKeywords excuses the hit on any line. A
				// non-empty allowedKeywords excuses it only on a line found in forbiddenLines. If
				// checkNextLineEmpty is on and line+1 is not blank, the hit is kept and its
				// message replaced.
				if (allowSameLine && (1 & issue.getCarry()) != 0 && (allowedKeywords.isEmpty() || forbiddenLines.contains(issueLine))) {
					if (checkNextLineEmpty && !isLineBlank(file, issue.getLine() + 1)) {
						newList.add(issue);
						issue.setMessageForHit("Next line should be empty or contain only whitespaces!");
					}
					continue;
				}
				if ((
						allowForkedSingleStatements && (4
						& issue.getCarry()) != 0)
						|| (allowCaseItemSingleStatements && (9
						& issue.getCarry()) == 9)
				) {
					continue;
				}

				// The prefix is prepended to an empty string, so xvmText is the library prefix
				// alone. It separates library macros from other macros.
				if (issue.getReparseInfo() != null) {
					String xvmText = OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(),
							"");

					ReparseInfo reparseInfo = issue.getReparseInfo();
					ReparseInfo.ReparseElement[] reparseStack = reparseInfo.getReparseStack();
					String reparseMacroName = reparseInfo.getLastReparseMacroName();

					// If any kind-129 hit with reparse info sits on the same line, this macro hit
					// is suppressed entirely.
					boolean hadError = false;
					if (elementsList != null) {
						for (SVTBIssues elementIssue : elementsList) {
							if (elementIssue.getLine() == issue.getLine() && elementIssue.getReparseInfo() != null) {
								hadError = true;
								break;
							}
						}
					}
					if (!hadError) {
						// The outermost macro name replaces the last one whenever the stack is not
						// empty.
						if (reparseStack.length != 0) {
							reparseMacroName = reparseStack[0].getReparseMacroName();
						}
						// Non-prefixed macros are skipped or kept according to skipMacros. Both
						// prefixed and kept non-prefixed hits then reach the skipXVMMacros test
						// below.
						if (!reparseMacroName.startsWith(xvmText)) {
							if (skipMacros) {
								continue;
							} else {
								newList.add(issue);
							}
						}
						if (!skipXVMMacros && (2 & issue.getCarry()) != 0) {
							newList.add(issue);
						}
					}
				} else if (!allowSameLine || !forbiddenLines.contains(issueLine)) {
					newList.add(issue);
				}
			}

			// Stored even when empty, so every processed file appears in the result.
			result.put(file, newList);
		}

		return result;

	}

	// Returns the lines of hits whose info is one of allowedKeywords. A hit with null info is
	// ignored, and repeated lines collapse into one entry.
	private Set<Integer> collectLinesWithInfo(List<SVTBIssues> listIssues) {
		Set<Integer> lines = new HashSet<>();
		for (SVTBIssues issue : listIssues) {
			int issueLine = issue.getLine();
			String info = issue.getInfo();
			if (info == null || !allowedKeywords.contains(info)) {
				continue;
			}
			lines.add(issueLine);
		}
		return lines;
	}

	// Returns null for every hit; this class builds its text in issueMessage.
	@Override
	protected String messageFor(SVTBIssues issue) {
		return null;
	}

	/**
	 * Overriden from {@link AbstractSingleStatementCheck}
	 */
	@Override
	protected boolean supportsAutofix(ReparseInfo reparseInfo) {
		return true; // All the warnings support auto-fixing!
	}

}
