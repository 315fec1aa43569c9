/*
 * Receives each include directive's quoted argument and line from the base class. It strips the
 * quotes and splits the path into non-blank components. If any component is exactly "." or "..",
 * it reports one hit on that line. The match is on whole components only, so names such as "..x"
 * or "a.sv" are not flagged.
 */
package ro.evvono.vlogdt.linter.rules;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

@CheckVersion(value = "25.1.10")
@CheckID("R.1068")
@CheckName("R.1068")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.INCLUDE })
@CheckTitle("Do not use '.' and '..' in include statements")
@CheckDescription("Using relative path references such as the current directory reference (\".\") or the parent directory reference "
				+ "(\"..\") in include statement is not allowed.\n"
				+ "For clarity, it's recommended to include the parent folder in the compilation using an +incdir or use the explicit "
				+ "relative path to another parent incdir.\n"
				+ "\n"
				+ "Not allowed:\n"
				+ "`include \"../example.sv\"\n"
				+ "\n"
				+ "Allowed:\n"
				+ "`include \"incdir/example.sv\"\n"
				+ "\nCheck supports pre-waiving.")
public class Check_R_1068 extends AbstractPathIncludeCheck {

	private static final String CURRENT_DIR = ".";
	private static final String PARENT_DIR = "..";

	public Check_R_1068(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void handleInclude(String dstr, ParserPath path, int line) {
		// Assumes exactly one quote character at each end. For example, "\"../a.sv\"" becomes
		// "../a.sv". An argument shorter than two characters would make substring throw.
		String includePath = dstr.substring(1, dstr.length() - 1);	// cut ""

		// Splits on '/' and on File.separator, so a path written with either separator is split
		// into components.
		List<String> components = isQuoted(includePath);

		for (String component : components) {
			// For "../a.sv" the components are ".." and "a.sv", so the first one matches. "a/./b"
			// matches on its middle component.
			if (CURRENT_DIR.equals(component) || PARENT_DIR.equals(component)) {
				addHit(path, line, "Using relative path reference inside the '" + includePath
						+ "' path is not allowed, use the explicit path to the incdir instead!",
						null);
				// Stopping at the first match keeps it to at most one hit per include, even when a
				// path such as "../../a.sv" contains several relative parts.
				return;
			}
		}
	}

	// Returns the non-blank path components of text; it does not look at quotes.
	private List<String> isQuoted(String text) {
		List<String> hasQuotes = new ArrayList<>();

		// Turning the platform separator into '/' first lets a single split on "/" handle both
		// forms; where the separator already is '/', the replace changes nothing.
		String[] splittedStrings = DVTStringUtil.splitLiteral("/", text.replace(File.separatorChar, '/'));

		for (String string : splittedStrings) {
			// Dropping blank pieces means "a//b" or a leading "/" yields no empty components.
			// Non-blank pieces keep their surrounding spaces, so " .. " does not equal "..".
			if (string.trim().isEmpty() == false) {
				hasQuotes.add(string);
			}
		}
		return hasQuotes;
	}
}
