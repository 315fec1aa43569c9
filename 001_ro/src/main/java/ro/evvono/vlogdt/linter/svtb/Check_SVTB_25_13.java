package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Defines the SVTB.25.13 rule.
 * 
 */
@CheckVersion("19.1.50")
@CheckID("SVTB.25.13")
@CheckName("SVTB.25.13")
@CheckLabel(labels = RuleLabel.COMMENT)
@CheckTitle("Do not use multiline comments")
@CheckDescription("Do not use multiline comments so that the files can be easily parsed using regular expressions.\n"
		+ "\n" + "Examples:\n" + "/* multiline comment */ // not allowed\n"
		+ "// single line comment // allowed\n" + "\n" + "" + "Check supports pre-waiving.")
public class Check_SVTB_25_13 extends OVMComplianceCheck {

	@CheckParameter(defaultValue = "true", description = "Allow multiline comments caused by linter pragma waivers.", name = "allowPragmaWaivers", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowPragmaWaivers;

	/**
	 * Used with find(), and the leading \s* also accepts zero spaces, so the marker matches
	 * anywhere in the collected text.
	 */
	private static final Pattern waiverPattern = Pattern.compile("\\s*@DVT_LINTER_WAIVER");

	/**
	 * Creates Check_SVTB_25_13 associated with the Lint rule SVTB.25.13
	 * 
	 * @param project Project reference
	 * @param category Category reference
	 */
	public Check_SVTB_25_13(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Reassigned for each file and closed in the finally block of that iteration.
		BufferedReader in = null;

		for (ParserPath path : project.getAllFilesInOrder()) {
			if (path.path.indexOf("__vlog__") != -1) { // Skip special files
				continue;
			}

			checkTimeout();
			// Waived files are skipped before they are opened.
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			try {
				in = new BufferedReader(new FileReader(path.path));

				CommentStatus commentStatus = CommentStatus.NO_COMMENT;
				StringStatus stringStatus = StringStatus.NO_STRING;

				int charCode;
				char c;
				int lineCode = 1;

				int charPos = 0;
				// An empty file is skipped; the continue still passes through finally, which
				// closes the reader.
				if ((charCode = in.read()) == -1) {
					continue;
				}
				c = (char) charCode;
				charPos++;

				// The first character is handled before the loop so that every loop iteration has
				// a previous character in cp.
				if (c == '\n') {
					lineCode++;
					charPos = 0;
				}

				// A leading \r followed by \n is consumed here as one break.
				if (c == '\r') {
					char cp = c;
					if ((charCode = in.read()) == -1) {
						continue;
					}
					c = (char) charCode;

					if (c == '\n') {
						lineCode++;
						charPos = 0;
					}
				}

				// charPos holds the 1-based column of c: it is 0 right after a break and is
				// incremented before each character is processed.
				while ((charCode = in.read()) != -1) {
					char cp = c;
					c = (char) charCode;

					charPos++;

					// \r always counts as a new line, and \n counts only when it does not follow
					// \r, so \r\n adds one line while still resetting the column.
					if ((c == '\r') || ((c == '\n') && (cp != '\r'))) {
						lineCode++;
						charPos = 0;
					} else if ((c == '\n') && (cp == '\r')) {
						charPos = 0;
					}

					switch (stringStatus) {
					case NO_STRING:
						// A quote starts a string only in code; quotes inside comments are
						// ignored.
						if ((commentStatus != CommentStatus.NO_COMMENT) | (c != '"')) {
							break;
						}
						stringStatus = StringStatus.IN_STRING;
						break;
					case IN_STRING:
						// A quote preceded by a backslash is escaped and keeps the string open.
						if ((cp != '\\') & (c == '"')) {
							stringStatus = StringStatus.NO_STRING;
						}
						break;
					}

					if (stringStatus != StringStatus.NO_STRING) {
						continue;
					}

					switch (commentStatus) {
					case NO_COMMENT:
						if ((cp == '/') & (c == '*')) {
							int multilineCommentStartCharPos = charPos;

							boolean c_new_line = (c == '\r') || ((c == '\n') && (cp != '\r'));
							boolean c_star_slash = (cp == '*') & (c == '/');

							if (allowPragmaWaivers) {
								StringBuilder commentText = new StringBuilder();
								commentText.append(cp);
								commentText.append(c);

								while (!c_new_line & !c_star_slash) {
									if ((charCode = in.read()) == -1) {
										break;
									}
									cp = c;
									c = (char) charCode;
									commentText.append(c);
									charPos++;

									c_new_line = (c == '\r') || ((c == '\n') && (cp != '\r'));
									c_star_slash = (cp == '*') & (c == '/');
								}

								// A waiver comment is neither reported nor entered as
								// MULTILINE_COMMENT.
								if (containsWaiver(commentText)) {
									if (c_new_line) {
										lineCode++;
										charPos = 0;
									}
									continue;
								}
							}

							if (!c_star_slash) {
								commentStatus = CommentStatus.MULTILINE_COMMENT;
							}

							addHit(path, lineCode,
									"Multiline comment found at line offset " + (multilineCommentStartCharPos - 1) + "!", null);

							if (c_new_line) {
								lineCode++;
								charPos = 0;
							}
						}
						if ((cp == '/') & (c == '/')) {
							commentStatus = CommentStatus.SINGLE_LINE_COMMENT;
						}
						break;
					case MULTILINE_COMMENT:
						if ((cp == '*') & (c == '/')) {
							commentStatus = CommentStatus.NO_COMMENT;
						}
						break;
					case SINGLE_LINE_COMMENT:
						// Uses the same line-break test as the counter above, so \r\n ends the
						// comment at the \r.
						if ((c == '\r') || ((c == '\n') && (cp != '\r'))) {
							commentStatus = CommentStatus.NO_COMMENT;
						}
					}
				}
			} catch (IOException ex) {
				// A read failure is reported and logged, and the loop moves on to the next file.
				project.notifyCheckException(this, ex);
				DVTLogger.INSTANCE.logError(ex);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						project.notifyCheckException(this, e);
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
	}

	/**
	 * Returns whether the marker occurs anywhere in the collected comment text.
	 */
	private static boolean containsWaiver(StringBuilder commentText) {
		String s = commentText.toString();
		Matcher m = waiverPattern.matcher(s);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * IN_STRING lasts from an opening quote to the next unescaped quote.
	 */
	enum StringStatus {
		NO_STRING, IN_STRING
	}

	enum CommentStatus {
		NO_COMMENT, MULTILINE_COMMENT, SINGLE_LINE_COMMENT
	}
}
