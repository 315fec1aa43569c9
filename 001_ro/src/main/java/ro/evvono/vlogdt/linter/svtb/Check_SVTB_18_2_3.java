/*
 * Reports each macro that has a definition layer with parameters, skipping macros whose file is
 * waived. runCheck walks every project macro and scans its macro zone layers in order. It reports
 * at the file and line of the first layer with parameters, naming the macro.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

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
@CheckID("SVTB.18.2.3")
@CheckName("SVTB.18.2.3")
@CheckLabel(labels = { RuleLabel.MACRO, RuleLabel.PARAMETER })
@CheckTitle("Do not define parameterized macros")
@CheckDescription("Creating parameterized macros (macros with arguments) is not required for general use.\n"
		+ "Parameterized macros are not typechecked when they are used and generate difficult to debug compile errors when bad arguments are passed.\n"
		+ "Macros are expanded before any checking occurs - this results in strange line numbers and debugging messages from the tools.\n\n"
		+ "Examples:\n\n" + "`define macro_with_args(args) $display(args);  // not allowed\n"
		+ "`define simple_macro $display(\"test\");  // allowed\n\n" + "Check supports pre-waiving.")

public class Check_SVTB_18_2_3 extends OVMComplianceCheck {

	public Check_SVTB_18_2_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (final VlogMacroInfo m : project.getAllMacros()) {
			
			// The timeout is checked once per macro, before the waiver test.
			checkTimeout();
			
			if (isFileIgnored(m.getFile())) {
				continue;
			}

			List<VlogMacroInfo> layers = m.getMacroZoneLayers();
			
			// Macros with no layer list are skipped rather than reported.
			if (layers == null) {
				continue;
			}
			
			for (VlogMacroInfo layer : layers) {
				// The break limits each macro to one hit, at its first parameterized layer, even
				// when several layers have parameters.
				if (layer.hasParams()) {
					// The hit goes to the layer's own file and line, which can differ from the
					// file of m used for the waiver test.
					addHit(layer.getFileInstance().getParserPath(), layer.getLine(),
							"Macro '" + m.getName() + "' has parameters", null); 
					break;
				}
			}
		}

	}

	private boolean isFileIgnored(RfFileDef file) {
		// A macro without a file is not waived and is still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
