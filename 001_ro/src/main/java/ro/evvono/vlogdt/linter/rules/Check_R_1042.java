/*
 * Flags `include directives whose argument contains a '/' and suggests a bare file name plus a
 * +incdir entry. handleInclude overrides a hook of AbstractPathIncludeCheck that receives the
 * argument text, the file and the line. It finds the last '/' with isQuoted and, when there is
 * one, builds the message from the text before and after it. The argument is assumed to start and
 * end with a one-character delimiter, since the first and last characters are cut off.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("21.1.40")
@CheckID("R.1042")
@CheckName("R.1042")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.INCLUDE })
@CheckTitle("Do not include files using their paths")
@CheckDescription(
		"All includes should never be referencing paths within the include quotes."
				+ "\nMust be formatted as include \"example.sv\" and the +incdir for the directory must be in the filelist definition for compilation."
				+ "\nEnforcing this rules ensures an easier to maintain code base especially when files are moved in different folders."
				+ "\n"
				+ "\nAllowed:"
				+ "\n`include \"example.sv\" (in .sv file)"
				+ "\n+incdir+path/to/file (in build file)"
				+ "\n"
				+ "\nNot allowed:"
				+ "\n'include \"path/to/file/example.sv\" (in .sv file)"
				+ "\n"
				+ "\nCheck supports pre-waiving."
)
public class Check_R_1042 extends AbstractPathIncludeCheck {
	public Check_R_1042(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);
	}

	@Override
	protected void handleInclude(String includeInfo, ParserPath path, int line) {
		// Example: for "a/b/x.sv" (quotes included, length 10) the last '/' is at 4, giving file
		// x.sv, the replacement `include "x.sv" and +incdir+a/b.
		int lastIndex = isQuoted(includeInfo);
		// -1 means no '/', so a plain file name is never reported.
		if ( lastIndex < 0 || lastIndex >= includeInfo.length()) {
			return;
		}
		addHit(path, line, "'"
						+ includeInfo.substring(lastIndex + 1, includeInfo.length() - 1)
						+ "' referenced by path, change to '`include "
						+ includeInfo.charAt(0)
						+ includeInfo.substring(lastIndex + 1, includeInfo.length())
						+ "' and add '+incdir+"
						+ includeInfo.substring(1, lastIndex)
						+ "' in the build file.", null);
	}

	/**
	 * Finds the last path separator of the include info.
	 *
	 * @param includeInfo the text of the include directive argument
	 * @return the index of the last '/', or -1 if there is none
	 */
	private int isQuoted(String includeInfo) {
		// Scanning backwards makes the first match the last separator; only '/' counts, not a
		// backslash.
		int lastSeparatorIndex = includeInfo.length() - 1;
		while (lastSeparatorIndex >= 0) {
			if ( '/' == includeInfo.charAt(lastSeparatorIndex) ) {
				return lastSeparatorIndex;
			}
			--lastSeparatorIndex;
		}
		return lastSeparatorIndex;
	}
}
