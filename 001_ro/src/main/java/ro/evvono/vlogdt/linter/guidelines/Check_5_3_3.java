/*
 * Reports analysis-port fields whose names lack the configured suffix, which defaults to
 * "_analysis_port". checkClasses goes through every port of the project and skips those in waived
 * files or with no resolvable type class. It calls the inherited checkName only for ports whose
 * type name ends in "_analysis_port". currentTypeName holds that type name so suggestName can
 * quote it in the message.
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

@CheckVersion( "3.1" )
@CheckID( "XVM.5.3.3" )
@CheckName( "XVM.5.3.3" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.ANALYSIS_PORT, RuleLabel.STYLING, RuleLabel.FIELD, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of TLM Analysis Ports" )
@CheckDescription( "All analysis port instances must end with the '_analysis_port' suffix.\n" + "\n"
		+ "Examples for default suffix = '_analysis_port':\n" + "uvm_analysis_port my_analysis_port; // allowed\n"
		+ "uvm_analysis_port my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_Names.class )
@CheckParameterOverride( name = "suffix", defaultValue = "_analysis_port", isVisible = true )
public class Check_5_3_3 extends AbstractNameCheck {

	// Overwritten on each loop pass with the current port's type name; suggestName reads it, so it
	// tracks the last port whose type was resolved.
	private String currentTypeName;

	public Check_5_3_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void checkClasses() {
		for (RfNamedElement namedElement : project.getAllPorts()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// Ports in a waived file are skipped before their type is looked up.
				if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
					continue;
				}
			}
			// Assumes every element from getAllPorts is an RfField; another kind would throw
			// ClassCastException.
			RfField currentField = (RfField) namedElement;
			RfClass elementTypeRfClass = LintUtils.getClassOfField(currentField);
			if (elementTypeRfClass == null) {
				continue;
			}
			checkTimeout();
			currentTypeName = elementTypeRfClass.getName();
			// Example: a field of type uvm_analysis_port is checked, while uvm_analysis_export or
			// uvm_get_port falls through to continue and is left to the other checks.
			if (currentTypeName.endsWith("_analysis_port")) {
				checkName(namedElement);
			} else {
				continue;
			}
		}

	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// For element my_field of type uvm_analysis_port and suffix "_analysis_port", this gives
		// "Port 'my_field' of type 'uvm_analysis_port' must have one of the following suffixes:
		// _analysis_port!".
		return "Port '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map is returned; ports come directly from project.getAllPorts().
		return null;
	}
}
