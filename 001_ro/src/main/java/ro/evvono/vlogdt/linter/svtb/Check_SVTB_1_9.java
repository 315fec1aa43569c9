/*
 * Reports each imported, unwaived file whose last character is not a line feed. runCheck reads
 * every file to the end and counts line feeds to place the hit. It also notes whether a "\r\n"
 * pair occurs, and the autofix receives that flag through the hit's additional info.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_9;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * This check parses each file and verifies that it ends with a newline.
 */
@CheckVersion("20.1.26")
@CheckID("SVTB.1.9")
@CheckName("SVTB.1.9")
@CheckTitle(value = "Source files should end with a blank line")
@CheckDescription("This rule checks that source files are ended with a blank line\n" + "\n" + "Check supports pre-waiving.\n" + "Check supports auto-correcting.")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.FILE })
@CheckAutofix(Autofix_SVTB_1_9.class)
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
public class Check_SVTB_1_9 extends AbstractFormattingDisabledCheck {

	// The message of the reported hit
	private static final String NO_NEWLINE_MESSAGE = "No newline found at end of file. Source files should end with a blank line!";

	/**
	 * Check constructor.
	 * 
	 * @param project  the Verissimo project
	 * @param category the category the check will be placed in.
	 * 
	 */
	public Check_SVTB_1_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		HashSet<ParserPath> allPaths = project.getAllImportedFiles();
		BufferedReader bufferedReader = null;
		char previousChar = 0;
		int line = 1;

		for (ParserPath path : allPaths) {
			line = 1;
			checkTimeout();
			if (path == null || project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			try {
				// The flag is set when a "\r\n" pair occurs anywhere in the file, not only at its
				// end.
				Boolean hasTrailingCR = false;
				bufferedReader = new BufferedReader(new FileReader(path.path));
				int c;
				while ((c = bufferedReader.read()) != -1) {
					// Lines are counted by "\n" alone. After the loop, line is one more than the
					// number of line feeds, which is the file's last line.
					if ((char) c == '\n') {
						line++;
					}
					if ((char) c == '\n' && previousChar == '\r') {
						hasTrailingCR = true;
					}
					previousChar = (char) c;
				}
				// A file ending in a lone "\r" is reported too. For "a\nb" the last character is
				// 'b' and line is 2, so the hit lands on the last line.
				if (previousChar != '\n') {
					addHit(path, line, NO_NEWLINE_MESSAGE, null, new VerissimoAutofixAdditionalInfo(hasTrailingCR));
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
