/*
 * Reports comment lines that begin with a configured task tag but do not fully match a configured
 * regular expression. runCheck asks the project for per-file comment issues of the kind also
 * registered in onProjectLoaded, and splits each issue's text into lines. A line is a candidate
 * when its first word starts with one of the upper-cased task tags. Each candidate line is matched
 * in full, indentation included, against the pattern through one reused Matcher. Each mismatch is
 * reported at the issue's start line plus the line's index within the issue.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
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
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Defines the SVTB.25.12 rule.
 * 
 */
@CheckVersion("18.1.35")
@CheckID("SVTB.25.12")
@CheckName("SVTB.25.12")
@CheckLabel(labels = RuleLabel.COMMENT)
@CheckTitle("Task tags comment pattern")
@CheckDescription("All comment lines starting with the specified <taskTags> (case insensitive) must be matched by <taskTagCommentPattern>.\n"

		+ "In case of single line comments, the pattern will be applied on the full commnent line starting with //, for example: '// TODO: ...'\n"

		+ "In case of multiline comments, the pattern will be applied as follows:\n"
		+ " - for the 1st line, it will be applied starting with /*, for example: '/* TODO: ...'\n"
		+ " - for the next lines, it will be applied on the full line starting with the first character on that line, for example: '        * TODO: ...'\n"
		+ " - for the last line, it will be applied on the full line ending with */, for example: '        * TODO: ... */'\n"
		+ "\n" + "" + "Examples with taskTagCommentPattern='// TODO:\\s+\\w+':\n" + "// TODO: mod_1 // allowed\n"
		+ "// TODO1: mod_2 // not allowed\n" + "/* todo: prm1 */ // not allowed\n" + "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_25_12 extends OVMComplianceCheck {

	/**
	 * Reported for every mismatching line, whichever tag selected it.
	 */
	private static final String mismatchMessage = "The task tag comment line does not match the specified pattern!";

	/**
	 * \R matches any line break and treats \r\n as one unit, so CRLF text yields no extra empty
	 * lines that would shift lineNr.
	 */
	private static final String lineBreakRegex = "\\R";

	/**
	 * Splitting on single non-word characters leaves empty strings for leading punctuation such as
	 * // or *, which firstNonBlank skips; underscores and digits stay inside words.
	 */
	private static final String nonWordRegex = "\\W";

	/**
	 * Built once per run on empty input and reset to each candidate line, so the pattern is not
	 * re-applied through a new Matcher each time; it is only valid after runCheck has created it.
	 */
	private Matcher matcher;

	/**
	 * Case is ignored by upper-casing both the tags (in runCheck) and each line's first word.
	 */
	@CheckParameter(defaultValue = "todo", description = "Comma separated list of task tags (case insensitive). Comment lines starting with these task tags will be checked using the <taskTagCommentPattern>.", name = "taskTags", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> taskTags;

	@CheckParameter(defaultValue = "^//\\sTODO:.*$", description = "Regular expression that validates the comment lines containing <taskTags>.", name = "taskTagCommentPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX)
	private Pattern taskTagPattern;

	/**
	 * Creates Check_SVTB_25_12 associated with the Lint rule SVTB.25.12
	 * 
	 * @param project Project reference
	 * @param category Category reference
	 */
	public Check_SVTB_25_12(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// Passes the same value that runCheck later hands to getSVTBCharIssuesWithKind.
		project.lintTrackP2LInfo(136);
	}

	@Override
	public void runCheck() {
		// Without tags or a pattern there is nothing to check, so it returns before the project is
		// queried.
		if (taskTags == null || taskTags.isEmpty() || taskTagPattern == null) {
			return;
		}

		matcher = taskTagPattern.matcher("");

		// Done before the loop so startsWithTaskTag compares upper case with upper case; the field
		// keeps the upper-cased copy afterwards.
		taskTags = toUpperCaseSet(taskTags);

		Map<ParserPath, List<SVTBIssues>> issueMap = project.getSVTBCharIssuesWithKind(SVTBCharParser.Config.DEFAULT, 136, this);
		if ((issueMap == null) || issueMap.isEmpty()) {
			return;
		}

		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : issueMap.entrySet()) {
			ParserPath path = entry.getKey();
			List<SVTBIssues> issues = entry.getValue();
			if ((issues == null) || issues.isEmpty()) {
				continue;
			}

			// Called once per file that has issues, not once per line.
			checkTimeout();

			for (SVTBIssues issue : issues) {
				String info = issue.getInfo();
				if (info == null) {
					continue;
				}

				// An issue's info may span several lines of a multiline comment; a line's position
				// in this array gives its offset from issue.getLine().
				String[] lines = info.split(lineBreakRegex);
				if ((lines == null) || (lines.length == 0)) {
					continue;
				}

				int lineNr = 0;
				for (String line : lines) {
					lineNr++;
					String trimmedLine = line.trim();
					if (trimmedLine.isEmpty()) {
						continue;
					}

					String[] words = trimmedLine.split(nonWordRegex);
					if ((words == null) || (words.length == 0)) {
						continue;
					}

					String firstWord = firstNonBlank(words);
					if (firstWord == null) {
						continue;
					}

					String trimmedFirstWordUpper = firstWord.toUpperCase();
					if (startsWithTaskTag(trimmedFirstWordUpper)) {
						// The untrimmed line is matched, so indentation is part of what the
						// pattern must accept, and matches() requires the whole line to match.
						matcher.reset(line);
						if (!matcher.matches()) {
							int offsetLine = issue.getLine() + lineNr - 1;
							addHit(path, offsetLine, mismatchMessage, issue.getReparseInfo());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a new set rather than changing the given one; a null input gives null.
	 */
	private  HashSet<String> toUpperCaseSet(HashSet<String> set) {
		if (set == null) {
			return null;
		}

		HashSet<String> out = new HashSet<>();
		for (String item : set) {
			out.add(item.toUpperCase());
		}

		return out;
	}

	/**
	 * Returns on the first tag that prefixes the word.
	 */
	private boolean startsWithTaskTag(String trimmedFirstWordUpper) {
		for (String taskTag : taskTags) {
			if (trimmedFirstWordUpper.startsWith(taskTag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first element that is not empty after trimming, or null if all elements are
	 * blank.
	 */
	private String firstNonBlank(String[] arr) {
		if ((arr == null) || (arr.length == 0)) {
			return null;
		}

		for (int i = 0; i < arr.length; i++) {
			if (!arr[i].trim().isEmpty()) {
				return arr[i];
			}
		}

		return null;
	}

}
