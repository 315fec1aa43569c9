/*
 * Reports TLM export fields whose names lack the configured suffix, which defaults to "_export".
 * checkClasses walks every port the project lists and skips ports in waived files or whose type
 * has no resolvable class. It passes the rest to the inherited checkName only when the type name
 * ends in "_export" but not in "_analysis_export", "_get_export" or "_put_export". The current
 * port's type name is kept in currentTypeName so that suggestName can quote it.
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
@CheckID( "XVM.5.3.2" )
@CheckName( "XVM.5.3.2" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.FIELD, RuleLabel.TLM_PORT, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of TLM Exports" )
@CheckDescription( "All export instances must end with the '_export' suffix.\n" + "\n"
		+ "Examples for default suffix = '_export':\n" + "uvm_master_export my_export; // allowed\n"
		+ "uvm_master_export my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_Names.class )
@CheckParameterOverride( name = "suffix", defaultValue = "_export", isVisible = true )
public class Check_5_3_2 extends AbstractNameCheck {

	// Holds the type name of the port being checked and is overwritten on each loop pass;
	// suggestName reads it, so it matches only the element last assigned.
	private String currentTypeName;

	public Check_5_3_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void checkClasses() {
		for (RfNamedElement namedElement : project.getAllPorts()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// A waived file drops every port declared in it before any type lookup or timeout
				// check.
				if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
					continue;
				}
			}
			// The cast assumes every entry from getAllPorts is a field; any other element kind
			// would throw ClassCastException here.
			RfField currentField = (RfField) namedElement;
			RfClass elementTypeRfClass = LintUtils.getClassOfField(currentField);
			if (elementTypeRfClass == null) {
				continue;
			}
			checkTimeout();
			currentTypeName = elementTypeRfClass.getName();
			// Example: uvm_master_export reaches checkName, while uvm_analysis_export,
			// uvm_blocking_get_export and uvm_put_export are skipped below, since XVM.5.3.4 and
			// XVM.5.3.5 check those kinds.
			if (currentTypeName.endsWith("_export")) {
				if (currentTypeName.endsWith("_analysis_export")) {
					// should be done in another rule;
					continue;
				} else if (currentTypeName.endsWith("_get_export")) {
					// should be done in another rule;
					continue;
				} else if (currentTypeName.endsWith("_put_export")) {
					// should be done in another rule;
					continue;
				}
				checkName(namedElement);
			} else {
				continue;
			}
		}

	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// Builds the report text from the element name, the stored type name and whatever suffix
		// text the caller passes.
		return "Port '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map is given; ports come straight from project.getAllPorts().
		return null;
	}
}
