package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_8;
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

@CheckVersion("20.1.1")
@CheckID("SVTB.1.8")
@CheckName("SVTB.1.8")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.FILE })
@CheckTitle("Files must contain only printable characters")
@CheckDescription("Files should contain only printable characters to ensure maximum portability. Line feed (LF) is allowed as line ending.\n\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_1_8.class)
@CheckParametersOverrides({ @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "-1"),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true) })
public class Check_SVTB_1_8 extends AbstractMaxHitsPerFileCheck {

	/**
	 * Unicode characters, given as hex values, that are allowed besides the printable ones.
	 */
	@CheckParameter(name = "allowedCharacters", defaultValue = "", type = CheckParameterType.CSL_STRING, description = "Comma separated list with hex value(e.g. 0x20AC) of Unicode characters.", required = CheckParameterRequired.OPTIONAL)
	private Set<String> allowedCharacters;
	private Set<Integer> allowedCodes;

	/**
	 * Check constructor.
	 * 
	 * @param project  The Verissimo project.
	 * @param category The category the check belongs to.
	 */
	public Check_SVTB_1_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Converts each "0x..." entry into a code point. A bad entry logs a config error and adds code
	// point 0, so NULL then counts as allowed.
	@Override
	public void initParameters() {
		super.initParameters();
		allowedCodes = new HashSet<Integer>();
		for (String cs : allowedCharacters) {
			if (!cs.startsWith("0x")) {
				addConfigError("'" + cs + "' is not a valid hex value!", true);
			}
			int codePoint = 0;
			try {
				codePoint = Integer.parseInt(cs.substring(2), 16);
			} catch (Exception e) {
				addConfigError("'" + cs + "' is not a valid hex value!", true);
			}
			allowedCodes.add(codePoint);
		}
	}

	@Override
	public void runCheck() {

		BufferedReader bufferedReader = null;
		List<ParserPath> paths = project.getAllFilesInOrder();

		// A path listed more than once in the include order is scanned only once.
		Set<ParserPath> visitedPaths = new HashSet<ParserPath>();

		boolean hasAllowed = allowedCharacters != null && !allowedCharacters.isEmpty();
	
		for (ParserPath path : paths) {
			if (visitedPaths.contains(path)) {
				continue;
			}
			visitedPaths.add(path);
			
			if (path.path.indexOf("__vlog__") != -1 || isSkippedPath(path)) {
				continue;
			}

			checkTimeout();

			int hitCount = 0;

			try {
				bufferedReader = new BufferedReader(new FileReader(path.path));

				// current read Char
				int c;
				// the line; Read on 1-st line
				int line = 1;
				// the column; Read on 0-th column
				int column = 0;

				// Reading stops early once the per-file hit limit is reached; with the default
				// maxHitsPerFile of -1, isHitLimitReached governs whether there is any limit.
				while ((c = bufferedReader.read()) != -1 && !isHitLimitReached(hitCount)) {
					column++;
					// The column restarts at 0 after "\n", so the next character is at column 1
					// and the "\n" itself is at column 0.
					if (c == 0x0a) {
						line++;
						column = 0;
					}
					// Only 0x20 to 0x7E and "\n" pass without configuration, so "\r", tab and
					// non-ASCII characters are reported unless allowed.
					if (!isLineFeed(c) && !isPrintable(c)) {
						if (!(hasAllowed && allowedCodes.contains(c))){
							String message = describeCharacter(column, c);
							// hitCount rises only when a hit is actually created.
							if (addHit(path, line, message, null, false, 
									new VerissimoAutofixAdditionalInfo(line, column), isHitLimitExceeded(hitCount)) != null) {
								hitCount++;
							}
						}
					}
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

	/**
	 * Is a parser path to be skipped for parsing.
	 * 
	 * @param parserPath The path in question.
	 * @return True if the path is not to be parsed, false otherwise.
	 */
	public boolean isSkippedPath(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	/**
	 * Provide a printout of the offending character and its location.
	 * 
	 * @param columnNumber The character's column offset.
	 * @param current      the integer representation of the character.
	 * @return The output string with the information.
	 */
	private String describeCharacter(int columnNumber, int current) {
		if (current == 0) {
			return "NULL character found at offset " + columnNumber + "!";
		}
		return "Character '" + (char) current + "' " + "(" + current + ")" + "  found at line offset " + columnNumber + "!";
	}

	/*
	 * Is char printable?
	 * 
	 * @param c The character to check as an integer.
	 * @return True if printable. False otherwise.
	 */
	private boolean isPrintable(int c) {
		// Printable means printable ASCII: space (0x20) up to but not including DEL (0x7F).
		if (c >= 0x20 && c < 0x7f) {
			return true;
		}
		return false;
	}

	/*
	 * Is the character a line feed? (line break character)
	 * 
	 * @param c A character as an integer.
	 * @return True if it is a UNIX style line feed "\n".
	 */
	private boolean isLineFeed(int c) {
		if (c == 0x0a) {
			return true;
		}
		return false;
	}

}
