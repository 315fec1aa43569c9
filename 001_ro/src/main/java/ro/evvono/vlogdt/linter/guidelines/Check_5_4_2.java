/*
 * Reports TLM analysis FIFO fields whose names lack the configured suffix, which defaults to
 * "_analysis_fifo_h". checkClasses walks every FIFO field of the project and skips ones in waived
 * files or whose type class cannot be resolved. It calls the inherited checkName for those whose
 * type name ends in "_analysis_fifo". The type name is held in currentTypeName so suggestName can
 * quote it.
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
@CheckID( "XVM.5.4.2" )
@CheckName( "XVM.5.4.2" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.ANALYSIS_PORT, RuleLabel.FIELD, RuleLabel.STYLING, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of TLM Analysis FIFOs" )
@CheckDescription( "All TLM analysis fifo instances must end with the '_analysis_fifo_h' suffix.\n" + "\n"
		+ "Examples for default suffix = '_analysis_fifo_h':\n"
		+ "uvm_tlm_analysis_fifo my_analysis_fifo_h; // allowed\n"
		+ "uvm_tlm_analysis_fifo my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_Names.class )
@CheckParameterOverride( name = "suffix", defaultValue = "_analysis_fifo_h", isVisible = true )
public class Check_5_4_2 extends AbstractNameCheck {

	// Rewritten on each loop pass before checkName; suggestName reads it for the message.
	private String currentTypeName;

	public Check_5_4_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void checkClasses() {
		// FIFO fields are taken from getAllFifos, the same source XVM.5.4.1 uses.
		for (RfNamedElement namedElement : project.getAllFifos()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// A waived file drops its FIFOs before type lookup and the timeout check.
				if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
					continue;
				}
			}
			// Assumes getAllFifos yields only RfField elements; any other kind throws
			// ClassCastException.
			RfField currentField = (RfField) namedElement;
			RfClass elementTypeRfClass = LintUtils.getClassOfField(currentField);
			if (elementTypeRfClass == null) {
				continue;
			}
			checkTimeout();
			currentTypeName = elementTypeRfClass.getName();
			// Example: uvm_tlm_analysis_fifo is checked here, while uvm_tlm_fifo does not end in
			// "_analysis_fifo" and is left to XVM.5.4.1, so the two checks never test the same
			// type.
			if (currentTypeName.endsWith("_analysis_fifo")) {
				checkName(namedElement);
			} else {
				continue;
			}
		}
	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// Quotes the stored type name, so it matches only the FIFO whose type was assigned last.
		return "FIFO '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map is supplied; fields come straight from project.getAllFifos().
		return null;
	}
}
