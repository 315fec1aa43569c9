/*
 * Reports TLM FIFO fields, other than analysis FIFOs, whose names lack the configured suffix,
 * which defaults to "_fifo_h". checkClasses walks every FIFO field of the project and skips those
 * in waived files or with no resolvable type class. It sends those whose type name ends in "_fifo"
 * but not "_analysis_fifo" to the inherited checkName. currentTypeName keeps the type for the
 * message that suggestName builds.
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
@CheckID( "XVM.5.4.1" )
@CheckName( "XVM.5.4.1" )
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.TLM_PORT, RuleLabel.STYLING, RuleLabel.FIELD, RuleLabel.VERIFICATION } )
@CheckTitle( "Naming of TLM FIFOs" )
@CheckDescription( "All TLM fifo instances must end with the '_fifo_h' suffix.\n" + "\n"
		+ "Examples for default suffix = '_fifo_h':\n" + "uvm_tlm_fifo my_fifo_h; // allowed\n"
		+ "uvm_tlm_fifo my_field; // not allowed\n" + "\n" + "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving." )
@CheckAutofix( Autofix_XVM_Names.class )
@CheckParameterOverride( name = "suffix", defaultValue = "_fifo_h", isVisible = true )
public class Check_5_4_1 extends AbstractNameCheck {

	// Type name of the FIFO being checked; it is overwritten on each pass and quoted by
	// suggestName.
	private String currentTypeName;

	public Check_5_4_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void checkClasses() {
		// FIFO fields are taken from getAllFifos, not getAllPorts.
		for (RfNamedElement namedElement : project.getAllFifos()) {
			// to allow file pre-waiving
			RfFileDef file = namedElement.getFile();
			if (file != null) {
				// A waived file skips all its FIFOs before any type lookup.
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
			// Example: uvm_tlm_fifo passes, while uvm_tlm_analysis_fifo also ends in "_fifo" but
			// is excluded by the second test and left to XVM.5.4.2; a type ending in "_fifo_base"
			// fails the first test.
			if (currentTypeName.endsWith("_fifo") && !currentTypeName.endsWith("_analysis_fifo")) {
				checkName(namedElement);
			} else {
				continue;
			}
		}
	}

	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		// Same form as the port messages but starting with "FIFO", e.g. "FIFO 'my_field' of type
		// 'uvm_tlm_fifo' must have one of the following suffixes: _fifo_h!".
		return "FIFO '" + element.getName() + "' of type '" + currentTypeName
				+ "' must have one of the following suffixes: " + suffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// No element map is supplied; fields come straight from project.getAllFifos().
		return null;
	}
}
