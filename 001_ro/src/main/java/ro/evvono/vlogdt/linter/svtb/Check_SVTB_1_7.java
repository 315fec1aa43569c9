/*
 * Reports tokens from the configured verticalAlignmentTokens set that do not line up with the same
 * token on the previous line. For each project file that is not skipped, runCheck reads the text
 * one character at a time. It tracks comment and string state so that tokens inside comments or
 * strings are ignored, and it splits the text into whitespace-separated words. For each line it
 * records the columns of every matching token and the running counts of tabs and other characters.
 * At each line break these become the previous line's data, and the next line is compared against
 * them.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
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

@CheckVersion("19.1.48")
@CheckID("SVTB.1.7")
@CheckName("SVTB.1.7")
@CheckTitle("Use specified tokens for vertical alignment")
@CheckDescription("All tokens specified in 'verticalAlignmentTokens' on consecutive lines should be vertically aligned.\n" + "\n" + "Examples when verticalAlignmentTokens is '=' :\nc = a + b + a;\nc = 125; // allowed\n  c = a + b;  // not allowed\n    c = a + b;  // not allowed\n" + "\n" + "Check supports pre-waiving.")
@CheckLabel(labels = RuleLabel.STYLING)
public class Check_SVTB_1_7 extends OVMComplianceCheck {
	/**
	 * A comma separated list of tokens that will be checked.
	 */
	@CheckParameter(name = "verticalAlignmentTokens", defaultValue = "", type = CheckParameterType.CSL_STRING, description = "Comma separated list of tokens that will be checked.", required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> verticalAlignmentTokens;

	/**
	 * Used for individual character parsing by
	 * {@link #runCheck()}.
	 */
	private enum StringStatus {
		NO_STRING, IN_STRING
	}

	/**
	 * Used for individual character parsing by
	 * {@link #runCheck()}.
	 */
	private enum CommentStatus {
		NO_COMMENT, SINGLE_LINE_COMMENT, MULTILINE_COMMENT
	}

	/**
	 * Check constructor.
	 * 
	 * @param project  The Verissimo project.
	 * @param category The category this check belongs to.
	 */
	public Check_SVTB_1_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With no tokens configured there is nothing to compare, so the method returns before any
		// file is read.
		if (verticalAlignmentTokens.isEmpty()) {
			return;
		}

		BufferedReader bufferedReader = null;

		List<ParserPath> parserPaths = project.getAllFilesInOrder();
		if (parserPaths == null || parserPaths.isEmpty()) {
			return;
		}

		for (ParserPath path : parserPaths) {
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			try {
				// Paths containing "__vlog__" are skipped, and so are paths for which the project
				// model returns no file definition.
				if (path.path.indexOf("__vlog__") != -1) {
					continue;
				}

				if (project.getRfProject().getFileDefUsingParserPath(path) == null) {
					continue;
				}

				checkTimeout();

				bufferedReader = new BufferedReader(new FileReader(path.path));

				// The first character is read before the loop so that it can serve as
				// previousChar. It is never counted in charCount or tabCount, because the loop
				// appends counts only for currentChar.
				int currentChar = bufferedReader.read();
				int line = 1;

				CommentStatus commentStatus = CommentStatus.NO_COMMENT;
				StringStatus stringStatus = StringStatus.NO_STRING;

				List<Integer> previousCharCount = new ArrayList<Integer>();
				List<Integer> previousTabCount = new ArrayList<Integer>();
				List<Integer> charCount = new ArrayList<Integer>();
				List<Integer> tabCount = new ArrayList<Integer>();

				Map<String, List<Integer>> previousTokenMap = new HashMap<String, List<Integer>>();
				Map<String, List<Integer>> tokenMap = new HashMap<String, List<Integer>>();
				StringBuilder token = new StringBuilder();

				int column = 1;
				char previousChar = (char) currentChar;

				// Both lists start with a 0 at index 0. After n characters of a line have been
				// read in the loop, index n holds the tabs and the other characters counted so far
				// on that line.
				charCount.add(0);
				tabCount.add(0);

				if (previousChar == '\n') {
					line++;
				}
				while ((currentChar = bufferedReader.read()) != -1) {
					if (stringStatus == StringStatus.NO_STRING) {
						switch (commentStatus) {
						case NO_COMMENT:
							if (previousChar == '/' && (char) currentChar == '*') {
								commentStatus = CommentStatus.MULTILINE_COMMENT;
							}
							if (previousChar == '/' && (char) currentChar == '/') {
								commentStatus = CommentStatus.SINGLE_LINE_COMMENT;
							}
							break;
						case SINGLE_LINE_COMMENT:
							if (currentChar == '\n' || currentChar == '\r') {
								commentStatus = CommentStatus.NO_COMMENT;
							}
							break;
						case MULTILINE_COMMENT:
							if (previousChar == '*' && (char) currentChar == '/') {
								commentStatus = CommentStatus.NO_COMMENT;
							}
						default:
							break;
						}
					}

					// String state toggles when previousChar is a double quote, one character
					// late, and only outside comments, so quotes inside comments are ignored.
					if (commentStatus == CommentStatus.NO_COMMENT) {
						switch (stringStatus) {
						case NO_STRING:
							if (previousChar == '"') {
								stringStatus = StringStatus.IN_STRING;
							}
							break;
						case IN_STRING:
							if (previousChar == '"') {
								stringStatus = StringStatus.NO_STRING;
							}
						}
					}

					int latestTabCount = tabCount.get(tabCount.size() - 1);
					int latestCharCount = charCount.get(charCount.size() - 1);

					// Tabs and other characters are counted apart. Two tokens can then sit at the
					// same raw position and still be told apart when one line reaches it through a
					// tab and the other through spaces.
					if ((char) currentChar == '\t') {
						tabCount.add(latestTabCount + 1);
						charCount.add(latestCharCount);
					} else {
						tabCount.add(latestTabCount);
						charCount.add(latestCharCount + 1);
					}

					// Tokens are whitespace-separated words. When previousChar is whitespace, the
					// collected word is checked; otherwise previousChar is appended to the word.
					// In "c = a" the word "=" is matched, but in "c=a" the only word is "c=a", so
					// no "=" token is seen.
					if (Character.isWhitespace(previousChar)) {
						String tokenStr = token.toString();
						token = new StringBuilder();

						if (verticalAlignmentTokens.contains(tokenStr) && commentStatus == CommentStatus.NO_COMMENT
								&& stringStatus == StringStatus.NO_STRING) {
							tokenMap.putIfAbsent(tokenStr, new ArrayList<Integer>());
							// column is the position of the character that follows the whitespace
							// ending the token. For "c = a" at the start of a line, column is 5
							// when "=" is matched, so index column - 1 = 4 is the space after the
							// token.
							tokenMap.get(tokenStr).add(column);

							List<Integer> previousTokenList = previousTokenMap.get(tokenStr);
							// A token at a column where the previous line also had it is still
							// reported when the tab and character counts up to that point differ,
							// for example when one line is indented with a tab and the other with
							// a space.
							if (previousTokenList != null && previousTokenList.contains(column)) {
								int tabCountCurrent = tabCount.get(column - 1);
								int tabCountPrevious = previousTabCount.get(column - 1);
								int charCountCurrent = charCount.get(column - 1);
								int charCountPrevious = previousCharCount.get(column - 1);

								if (tabCountCurrent != tabCountPrevious || charCountCurrent != charCountPrevious) {
									addHit(path, line, "Token " + tokenStr
											+ " is not aligned with the corresponding token on the previous line!", null);
								}
							} else if (previousTokenList != null
									&& previousTokenMap.get(tokenStr).size() == tokenMap.get(tokenStr).size()) {
								addHit(path, line,
										"Token " + tokenStr + " is not aligned with the corresponding token on the previous line!", null);
							}
						}
					} else {
						token.append(previousChar);
					}

					column++;

					// A line ends at "\r", or at a "\n" not preceded by "\r", so a "\r\n" pair
					// counts as one break. The "\n" of that pair is then counted as the first
					// character of the next line.
					if ((currentChar == '\n' && previousChar != '\r') || currentChar == '\r') {
						// Copies are needed because the current structures are cleared just below;
						// without them the previous line's data would be emptied as well.
						previousCharCount = new ArrayList<Integer>(charCount);
						previousTabCount = new ArrayList<Integer>(tabCount);
						previousTokenMap = new HashMap<String, List<Integer>>(tokenMap);

						charCount.clear();
						tabCount.clear();
						tabCount.add(0);
						charCount.add(0);
						tokenMap.clear();
						column = 1;
						line++;
					}

					// the character just read is the previous one in the next iteration
					previousChar = (char) currentChar;
				}
			} catch (IOException e) {
				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						project.notifyCheckException(this, e);
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
	}
}
