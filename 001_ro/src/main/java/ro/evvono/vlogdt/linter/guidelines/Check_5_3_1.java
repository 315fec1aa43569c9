/*
 * Checks that TLM port fields carry a name suffix. It walks every port in the project and skips
 * those in waived files or with no class returned for the field. The rest go to the inherited name
 * check when that class name marks a plain port. The class name is kept in a field so the message
 * builder can name it.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_Names;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID(value = "XVM.5.3.1")
@CheckName("XVM.5.3.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.FIELD, RuleLabel.TLM_PORT, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Naming of TLM Ports")
@CheckDescription("All port instances must end with the '_port' suffix.\n" + "\n"
    + "Examples for default suffix = '_port':\n" + "uvm_master_port my_port; // allowed\n"
    + "uvm_master_port my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
    + "Check supports pre-waiving.")
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_port", isVisible = true)
public class Check_5_3_1 extends AbstractNameCheck {
	// This field is set for each port in checkClasses and read by suggestName, so the message
	// names the right type only when it is built during that port's checkName call.
	private String clazzName;

	public Check_5_3_1(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void checkClasses() {
		for (RfNamedElement port : project.getAllPorts()) {
			final RfFileDef portFile = port.getFile();
			// A port with no file cannot be looked up in the waivers, so it is still checked.
			if (portFile != null && project.getProjectWaivers().isPathWaived(portFile.getParserPath(), this)) {
				continue;
			}
			// The cast requires every element from getAllPorts to be an RfField; any other element
			// would throw ClassCastException here.
			RfClass clazz = LintUtils.getClassOfField((RfField) port);
			if (clazz == null) {
				continue;
			}
			checkTimeout();
			clazzName = clazz.getName();
			// Only plain port classes are checked; for example, "uvm_master_port" passes, while
			// "uvm_blocking_put_port" and "uvm_analysis_port" are skipped.
			if (clazzName.endsWith("_port") && !clazzName.endsWith("_analysis_port") && !clazzName.endsWith("_get_port") && !clazzName.endsWith("_put_port")) {
				checkName(port);
			}
		}
	}

	@Override
	protected String suggestName(RfNamedElement component, String suffixes) {
		// For port "my_field" of type "uvm_master_port" with suffixes "_port", this yields "Port
		// 'my_field' of type 'uvm_master_port' must have one of the following suffixes: _port!".
		return new StringBuilder().append("Port '").append(component.getName()).append("' of type '").append(clazzName).append("' must have one of the following suffixes: ")
				.append(suffixes).append("!").toString();
	}

	@Override
	protected Map<String, RfClass> onElement() {
		return null;
	}
}
