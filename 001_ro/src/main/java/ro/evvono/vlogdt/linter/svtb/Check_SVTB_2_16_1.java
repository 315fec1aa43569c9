package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;

/**
 * Reports `ifdef, `ifndef and `endif directives, except an `ifndef on the first code line paired
 * with an `endif on the last.
 */
@CheckVersion("20.1.41")
@CheckID("SVTB.2.16.1")
@CheckName("SVTB.2.16.1")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.CONDITIONAL_DIRECTIVE })
@CheckTitle("Banned `ifdef and `ifndef")
@CheckDescription("Do not use `ifdef and `ifndef compiler directives.\n"
	+ "\n" + "The only exception is when using compile guards.\n"
	+ "\n" + "Allowed:\n" + "`ifdef FILE_NAME_DEFINE\n" + " ... // code here\n"
	+ "`endif // FILE_NAME_DEFINE\n\n" + "Not allowed:\n" + " ... // code here\n"
	+ "`ifdef EXAMPLE\n" + " ... // code here\n" + "`endif\n" + " ... // code here")
public class Check_SVTB_2_16_1 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	@CheckParameter(name = "allowedMacroNames", description = "Comma separated list of allowed macro names.", //
		required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	private Set<String> allowedMacroNames;

	@CheckParameter(name = "checkNestedMacros", description = "When true, check nested macros inside inactive blocks of code.", //
		required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	private boolean checkNestedMacros;

	@CheckParameter(name = "allowedMacroPatterns", description = "Comma separated list of allowed macro name patterns.", //
		required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_REGEX)
	private HashSet<Pattern> allowedMacroPatterns;

	/**
	 * Constants
	 */

	protected static final int NO_LINE = -1;
	// Directive names are stored without the leading backtick, as returned by findDirective.
	private static String ifdefDirective = "ifdef";
	private static String ifndefDirective = "ifndef";
	private static String endifDirective = "endif";

	private Set<String> ifDirectiveNames;
	// Filled by findDirective through collectNestedMacros, so it is only valid after the
	// directives of a file have been looked up.
	private Map<ParserPath, List<MacroInfo>> nestedMacros;

	public Check_SVTB_2_16_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		ifDirectiveNames = new HashSet<>();
		ifDirectiveNames.add(ifdefDirective);
		ifDirectiveNames.add(ifndefDirective);

		nestedMacros = new HashMap<>();
	}

	@Override
	public void runCheck() {
		// collect the conditional directives of each compiled file
		Map<ParserPath, CollectedMacros> prematureInactiveMacros = collectMacros(collectStartLines(),
			collectEndLines());

		// create hits for all collected macros
		reportMacros(prematureInactiveMacros);
	}

	/**
	 * Create one hit for each misplaced macro.
	 *
	 * @param collectedMacrosPerFile
	 */
	private void reportMacros(Map<ParserPath, CollectedMacros> collectedMacrosPerFile) {
		// create one hit for each collected macro

		for (Map.Entry<ParserPath, CollectedMacros> entry : collectedMacrosPerFile.entrySet()) {

			ParserPath path = entry.getKey();
			CollectedMacros macros = entry.getValue();

			for (MacroInfo info : macros.getMacros()) {
				addHit(path, info.getLine(), "`" + info.getDirective() + " found at offset "
					+ info.getColumn() + " on line!", null);
			}

		}
	}

	/**
	 *
	 * @param startLines
	 * @param endLines
	 * @return the macros collected for each compiled file
	 */
	private Map<ParserPath, CollectedMacros> collectMacros(Map<ParserPath, Integer> startLines,
		Map<ParserPath, Integer> endLines) {

		// return value
		Map<ParserPath, CollectedMacros> macrosPerFile = new HashMap<>();

		// get compiled and parsed files
		List<ParserPath> pathsToCheck = project.getAllFilesInOrder();

		// check general `ifdefs in all compiled files
		for (ParserPath path : pathsToCheck) {
			// process entire project
			checkTimeout();

			// Files that are compiled but have no preprocessing info are skipped without an entry.
			CodePreprocFileInfo info = project.getRfProject().getPreprocessingTable()
				.getCodePreprocFileInfos().get(path);

			if (info == null) {
				continue;
			}

			// An entry is made before the start and end lookups, so a file with missing line data
			// is still reported with no hits.
			macrosPerFile.putIfAbsent(path, new CollectedMacros());

			// first, get the `ifndef line of the file
			Integer annexLine = startLines.get(path);
			if (annexLine == null) {
				continue; // should not happen
			}
			// also get the `endif line of the file
			Integer endifLine = endLines.get(path);
			if (endifLine == null) {
				continue; // should not happen
			}

			// just make sure we have some line info for this file
			TreeSet<Integer> lines = info.getLines();
			if (lines == null) {
				continue;
			}
			// go through each line and check for macros
			for (Integer lineError : lines) {

				CodePreprocLineInfo li = info.getInfo(lineError);
				// get the conditional directive alone
				String directive = findDirective(path, li);

				if (!isConditionalDirective(directive)) {
					continue;
				}

				boolean isSpecialMacro = false;

				// Only an `ifndef on the first code line is taken as the opening guard; an `ifdef
				// there is reported like any other.
				if (lineError.equals(annexLine) && directive.equals(ifndefDirective)) {
					// found `ifndef at beginning of file
					macrosPerFile.get(path).setStartMacro(li.getLine(), li.getColumn(), directive);
					isSpecialMacro = true;
				}
				if (lineError.equals(endifLine) && directive.equals(endifDirective)) {
					macrosPerFile.get(path).setEndMacro(li.getLine(), li.getColumn(), directive);
					isSpecialMacro = true;
				}

				// Runs for every directive line of the file; the nested macros collected so far
				// are taken out of the map, so each is added once.
				if (checkNestedMacros) {
					// report nested macros here
					List<MacroInfo> macros = nestedMacros.remove(path);
					if (macros != null) {
						for (MacroInfo nestedMacro : macros) {
							macrosPerFile.get(path).addMacro(nestedMacro.getLine(),
								nestedMacro.getColumn(), nestedMacro.getDirective());
						}
					}
				}

				// A plain `endif is never reported on its own; only the opening directives are.
				if (!isSpecialMacro && !directive.equals(endifDirective)) {
					// any other lines with conditional directives are macros to be reported
					macrosPerFile.get(path).addMacro(li.getLine(), li.getColumn(), directive);
				}

			} // endfor

		} // endfor

		return macrosPerFile;

	} // end collectMacros()

	private boolean isConditionalDirective(String directive) {
		if (directive == null) {
			return false;
		}

		if (ifDirectiveNames.contains(directive) || directive.equals(endifDirective)) {
			return true;
		}

		return false;
	}

	/**
	 *
	 * @return a map containing the `ifndef line number for each file
	 */
	private Map<ParserPath, Integer> collectStartLines() {

		// return all files
		HashSet<ParserPath> pathsToCheck = project.getAllImportedFiles();

		// Returning null here makes collectMacros throw on its lookup, so pathsToCheck must not be
		// null.
		if (pathsToCheck == null) {
			return null; // empty project?
		}

		// all first `ifndef lines, if any
		Map<ParserPath, Integer> ifndefLines = new HashMap<>();

		for (ParserPath path : pathsToCheck) {
			Integer ifndefLineNumber = getWhitespaceParser().getFirstCodeLine(path);
			ifndefLines.put(path, ifndefLineNumber);
		}

		return ifndefLines;
	}

	/**
	 *
	 * @return a map containing the `endif line number for each file
	 */
	private Map<ParserPath, Integer> collectEndLines() {

		// return all files
		HashSet<ParserPath> pathsToCheck = project.getAllImportedFiles();

		if (pathsToCheck == null) {
			return null; // empty project?
		}

		// all endif lines, if any
		Map<ParserPath, Integer> endifLines = new HashMap<>();

		for (ParserPath path : pathsToCheck) {
			Integer endifLineNumber = getWhitespaceParser().getLastCodeLine(path);
			endifLines.put(path, endifLineNumber);
		}

		return endifLines;
	}

	/**
	 * These objects save information about each macro in a file.
	 *
	 */
	static class MacroInfo {
		private int line;
		private int column;
		private String directive;

		/**
		 * Save line number, column and directive info
		 *
		 * @param ln
		 * @param column
		 * @param directive
		 */
		public MacroInfo(int ln, int column, String directive) {
			this.line = ln;
			this.column = column;
			this.directive = directive;
		}

		public int getLine() {
			return line;
		}

		public Integer getColumn() {
			return column;
		}

		public String getDirective() {
			return directive;
		}
	}

	static class CollectedMacros {

		private MacroInfo startMacro;

		private MacroInfo endMacro;

		private List<MacroInfo> macros;

		public CollectedMacros() {
			// initial init
			macros = new ArrayList<>();
		}

		public List<MacroInfo> getMacros() {
			// When there is no closing `endif, the opening `ifndef is reported as an ordinary
			// directive.
			if (startMacro == null || endMacro == null) {
				// something's wrong with our file
				if (endMacro == null) {
					// no `endif
					if (startMacro != null) {
						// add `ifndef to list
						macros.add(startMacro);
					}
				}
				return macros;
			}

			// do not include the `ifndef / `endif macros in the list

			return macros;
		}

		public void setStartMacro(int line, int column, String directive) {
			this.startMacro = new MacroInfo(line, column, directive);
		}

		public void setEndMacro(int line, int column, String directive) {
			this.endMacro = new MacroInfo(line, column, directive);
		}

		public void addMacro(int line, int column, String directive) {
			macros.add(new MacroInfo(line, column, directive));
		}

		public int getStartLine() {
			if (startMacro == null) {
				return NO_LINE;
			}
			return startMacro.getLine();
		}

		public int getEndLine() {
			if (endMacro == null) {
				return NO_LINE;
			}
			return endMacro.getLine();
		}

	}

	/**
	 * Look for the conditional directive on the given line.
	 *
	 * @param path
	 * @param li
	 * @return the directive name without the leading `, or null if none is found or the macro is
	 *         allowed
	 */
	public String findDirective(ParserPath path, CodePreprocLineInfo li) {

		int lineNumber = li.getLine();
		int column = li.getColumn();
		int lineInfoType = li.getType();

		// search tokens on current line
		List<LiteralToken> litTokens = getWhitespaceParser().getTokensOnLine(path, lineNumber);

		// check for the wanted macros only
		for (LiteralToken tk : litTokens) {

			if (tk.getLine() != lineNumber) {
				// if line is not correct, skip
				continue;
			}
			// The parentheses join the column number and the token text into one string before
			// taking its length, so this compares against the string's length.
			if (column >= (tk.getColumn() + tk.getText()).length()) {
				if (tk.isBlockEnd()) {
					return endifDirective;
				}
			}
			// works with 0-based lines and columns
			if (tk.getColumn() == column - 1) {

				// remove the ` from the directive string
				String directive = tk.getText().substring(1);
				if (directive.equals(ifdefDirective) || directive.equals(ifndefDirective)) {
					// A directive with no following token throws here, as getNextToken's result is
					// used without a null check.
					String macroName = getWhitespaceParser().getNextToken(tk, path).getText();
					if (allowedMacroNames.contains(macroName)
						|| matchesAllowedPattern(getWhitespaceParser().getNextToken(tk, path).getText())) {
						return null; // these are the only allowed `ifdefs
					}
				}
				if (!isConditionalDirective(directive)) {
					// macro is not conditional
					continue;
				}

				// Line info type 1 marks the lines whose following directives are collected as
				// nested.
				if (checkNestedMacros && lineInfoType == 1) {
					// this `ifXXXX is only relevant if checkNestedMacros is enabled
					collectNestedMacros(path, tk);
				}

				return directive;
			} // endif
		} // endfor

		return null;
	}

	/**
	 * Save the conditional directives that follow the given token, up to its closing `endif, for
	 * later reporting.
	 *
	 * @param path
	 * @param tk
	 */
	public void collectNestedMacros(ParserPath path, LiteralToken tk) {
		LiteralToken candidate = getWhitespaceParser().getNextToken(tk, path);
		int nestedIfCount = 0;
		// search the next macro until we find an `endif
		while (candidate != null
			&& ((!candidate.getText().equals("`" + endifDirective)) || nestedIfCount > 0)) {

			// all tokens should be parsed, otherwise cannot be a nested macro
			LiteralToken nextMacroToken = getWhitespaceParser().getNextToken(candidate, path);
			// Stops at the last token, so a directive that is the final token of the file is never
			// counted.
			if (nextMacroToken == null) {
				// ignore this part
				break;
			}

			String candidateDirective = candidate.getText().substring(1);
			if (candidateDirective.equals(endifDirective)) {
				nestedIfCount -= 1;
			} else if (isConditionalDirective(candidateDirective) && !nextMacroToken.getText().isEmpty()) {
				// we found another `ifdef/`ifndef
				nestedIfCount += 1;

				this.nestedMacros.putIfAbsent(path, new LinkedList<>());
				// we use a list of MacroInfo(s) to keep track of the natural order of the macros
				this.nestedMacros.get(path).add( // parser coordinates
					new MacroInfo(candidate.getLine(), candidate.getColumn() + 1, candidateDirective));

			}
			// advance forward
			candidate = nextMacroToken;
		}// endwhile
	}// end collectNestedMacros()

	private boolean matchesAllowedPattern(String macroName) {
		for (Pattern pattern : allowedMacroPatterns) {
			if (pattern.matcher(macroName).matches()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Nested macros are cached per path between files and must be dropped between runs or they
		// would be reported again.
		nestedMacros.clear();
	}

}
