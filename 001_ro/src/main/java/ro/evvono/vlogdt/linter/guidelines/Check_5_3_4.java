/*
 * Reports analysis-export fields whose names lack the configured suffix, which defaults to
 * "_analysis_export". checkClasses walks every port of the project and drops ports in waived files
 * and ports whose type has no resolvable class. It hands the inherited checkName only those whose
 * type name ends in "_analysis_export". The type name is kept in currentTypeName for the message
 * that suggestName builds.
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
@CheckID( "XVM.5.3.4" )
@CheckName( "XVM.5.3.4" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.ANALYSIS_PORT, RuleLabel.STYLING, RuleLabel.FIELD, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of TLM Analysis Exports" )
@CheckDescription( "All analysis export instances must end with the '_analysis_export' suffix.\n" + "\n"
		+ "Examples for default suffix = '_analysis_export':\n" + "uvm_analysis_export my_analysis_export; // allowed\n"
		+ "uvm_analysis_export my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_Names.class )
@CheckParameterOverride( name = "suffix", defaultValue = "_analysis_export", isVisible = true )
public class Check_5_3_4 extends AbstractNameCheck {

	// Rewritten for each port before checkName runs; suggestName quotes it, so it reflects the
	// port checked last.
	private String currentTypeName;

	public Check_5_3_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void checkClasses() {
		for (RfNamedElement namedElement : project.getAllPorts()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// Ports declared in a waived file are skipped before type lookup.
				if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
					continue;
				}
			}
			// Assumes getAllPorts yields only RfField elements; any other kind throws
			// ClassCastException.
			RfField currentField = (RfField) namedElement;
			RfClass elementTypeRfClass = LintUtils.getClassOfField(currentField);
			if (elementTypeRfClass == null) {
				continue;
			}
			checkTimeout();
			currentTypeName = elementTypeRfClass.getName();
			// Example: uvm_analysis_export is checked here, and XVM.5.3.2 skips the same type, so
			// such a port is judged only by this suffix; uvm_analysis_port is not checked.
			if (currentTypeName.endsWith("_analysis_export")) {
				checkName(namedElement);
			} else {
				continue;
			}
		}

	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// Quotes the stored type name, so the text is right only while currentTypeName still holds
		// this element's type.
		return "Port '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map; ports come straight from project.getAllPorts().
		return null;
	}
}
