/*
 * Reports macros whose names contain anything but uppercase letters, digits and underscores.
 * runCheck checks each project macro outside waived files against the pattern. For a failing name,
 * it searches the macro's zone layers for the first replacement layer that is not an undef, and
 * reports at that layer's file and line. A macro gets at most one hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("3.1")
@CheckID("SVTB.27.7.1")
@CheckName("SVTB.27.7.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.MACRO })
@CheckTitle("Uppercase macros")
@CheckDescription("All macros (`defines) must include capital letters, numbers, and underscores only.\n\nExamples:\n`define simple_macro 1 // not allowed\n`define number_macro_2 2 // not allowed\n`define MY_MACRO 3 // allowed\n`define MY_VALUE_123 123 // allowed\n\nCheck supports pre-waiving.")
public class Check_SVTB_27_7_1 extends OVMComplianceCheck {

	public Check_SVTB_27_7_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// The anchors force the whole name to match: "MY_VALUE_123" passes and "simple_macro" fails.
	// Because of the star, an empty name also passes.
	private static final Pattern upperCaseNamePattern = Pattern.compile("^[A-Z_0-9]*$");

	@Override
	public void runCheck() {
		List<VlogMacroInfo> macros = project.getAllMacros();
		iterateMacros: for (VlogMacroInfo macro : macros) {
			checkTimeout();
			
			if (isFileWaived(macro.getFile())) {
				continue;
			}

			String macroName = macro.getName();
			Matcher m = upperCaseNamePattern.matcher(macroName);
			if (!m.matches()) {
				// retrieve the stack of nested macros
				List<VlogMacroInfo> levels = macro.getMacroZoneLayers();
				if (levels == null)
					continue;

				/*
				 * search only defs (replacement levels) for the macro name
				 */
				for (VlogMacroInfo lvl : levels) {
					// Undef layers and non-replacement layers are skipped. If none qualifies, the
					// macro is silently not reported.
					if (lvl.isUndef() || !lvl.isReplacementMacro()) {
						continue;
					}

					addHit(lvl.getFileInstance().getParserPath(), 
							lvl.getLine(), "'`" + macroName + "' macro should be capitalized!", null);

					// Jumping to the outer loop ensures only the first qualifying layer is
					// reported for this macro.
					continue iterateMacros;
				}
			}
		}

	}

	private boolean isFileWaived(RfFileDef fi) {
		// A macro with no file is treated as not waived, so it is still checked.
		if (fi == null)
			return false;

		ParserPath p = fi.getParserPath();
		return project.getProjectWaivers().isPathWaived(p, this);
	}
}
