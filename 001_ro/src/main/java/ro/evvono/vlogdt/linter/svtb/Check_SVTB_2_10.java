package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("SVTB.2.10")
@CheckName("SVTB.2.10")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.COMMENT})

@CheckTitle("File Header")
@CheckDescription("Header must be used in every file.\n" +
		"This rule fails if all of the reference header files and the <headerValue> contain at least one line that " +
		"is not found in the checked file.\n" +
		"Both the reference header and the header lines are trimmed and case is ignored when <patternMatch> is false.\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_2_10 extends AbstractHeaderCheck {

	public Check_SVTB_2_10(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	protected void checkHeaders(Map<String, String[]> headerValue, Map<String, Pattern[]> headerPattern) throws IOException {

		boolean match = false;

		int failedLine = 0;
		String failedReason = "Invalid header!";

		String line;
		for (ParserPath fileParserPath : project.getAllFilesInOrder()) {

			checkTimeout();

			if (project.getProjectWaivers().isPathWaived(fileParserPath, this)) {
				continue;
			}

			File file = new File(fileParserPath.path);
			if (!file.canRead()) {
				addHit(fileParserPath, 1, "Failed reading file '" + fileParserPath + "'!", null);
				continue;
			}

			// These are reset for each file, so a failure detail from an earlier file is never
			// reported for this one.
			match = false;
			failedLine = 0;
			failedReason = "Invalid header!";

			// compare the file against each reference header
			for (String headerFilePath : headerFilePaths) {
				// A header with no lines matches any file, because the loop below never runs.
				boolean headerMatches = true;

				try (BufferedReader checkFileReader = new BufferedReader(new FileReader(file))) {
					int lastFailedLineNr = 0;
					int headerLineCounter = 0;

					// lineNr indexes the reference header, not the file; with skipMismatchedLines
					// the two drift apart as unmatched file lines are consumed.
					for (int lineNr = 0; lineNr < headerValue.get(headerFilePath).length; lineNr++) {
						line = checkFileReader.readLine();

						// if null line is read this means this file's header is shorter than the one it's compared with
						if (line == null) {
							headerMatches = false;
							failedReason = "Invalid header! Expecting header line " + (lineNr + 1) + " :'" + headerValue.get(headerFilePath)[lineNr] + "'.";
							failedLine = lastFailedLineNr + 1;
							break;
						}

						headerLineCounter++;

						if (patternMatch == true) {
							// When no pattern array is stored for this header, every line is
							// accepted in this mode.
							if (headerPattern.get(headerFilePath) != null
									&& headerPattern.get(headerFilePath)[lineNr].matcher(line).matches() == false) {
								if (!skipMismatchedLines) {
									failedReason = "Invalid header! Expecting '" + headerValue.get(headerFilePath)[lineNr] + "'.";
									// Without skipping, the reference index and the file index are
									// equal, so this is also the file line.
									failedLine = lineNr + 1;
									headerMatches = false;
									break;
								}

								// skip line: decrement the reference header index and do not update lastFailedLineNr
								lineNr--;
								continue;
							}
						} else {
							// The file line is lowercased, each match of whitespacePattern becomes
							// a single space, and the result is trimmed before an exact comparison
							// with the stored reference line.
							if (!DVTStringUtil.replaceAll2(whitespacePattern, (CharSequence) line.toLowerCase(), " ").
									trim().equals(headerValue.get(headerFilePath)[lineNr])) {
								if (!skipMismatchedLines) {
									failedReason = "Invalid header! Expecting '" + headerValue.get(headerFilePath)[lineNr] + "'.";
									failedLine = lineNr + 1;
									headerMatches = false;
									break;
								}

								// skip line: decrement the reference header index and do not update lastFailedLineNr
								lineNr--;
								continue;
							}
						}

						lastFailedLineNr = headerLineCounter;
					}
				}

				if (headerMatches == true) {
					match = true;
				}
			}

			if (match == false) {
				if (headerValue.size() == 1) {
					addHit(fileParserPath, failedLine, failedReason, null);
				} else {
					addHit(fileParserPath, 1, "Invalid header! None of the specified headers matches.", null);
				}
			}
		}
	}
}
