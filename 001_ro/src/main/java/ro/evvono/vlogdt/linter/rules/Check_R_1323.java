/*
 * Flags every call to a method declared directly in uvm_pkg::uvm_phase that is made within a UVM
 * sequence subclass. runCheck resolves the phase and sequence base classes by name, and reports a
 * hit with no location and stops if either is missing. It then visits each subclass from
 * getAllXVMSubClasses with a new anonymous visitor. The visitor skips non-calls and waived files,
 * and reports each call whose target function is enclosed by the phase class itself.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("24.1.11")
@CheckID("R.1323")
@CheckName("R.1323")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE,
		RuleLabel.PHASE,
		RuleLabel.VERIFICATION
})
@CheckTitle("Sequences must not have any phase statements in them")
@CheckDescription("Sequences must execute identically regardless of the phase in which they are first started in order to preserve their intent and reusability.\n"
		+ "This rule bans the use of any uvm_phase methods inside sequence classes.\n"
		+ "\nExample:\n"
		+ "class sequence_class extends uvm_sequence;\n"
		+ "\n"
		+ "  function foo();\n"
		+ "    uvm_phase phase_object = get_starting_phase();\n"
		+ "    phase_object.jump(uvm_pre_reset_phase::get());     // not allowed\n"
		+ "  endtask\n"
		+ "\n"
		+ "endclass\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1323 extends OVMComplianceCheck {

	// UVM builtin classes
	private static final String phaseClassName = "uvm_pkg::uvm_phase";
	private static final String sequenceClassName = "uvm_pkg::uvm_sequence";

	public Check_R_1323(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// get the phase class
		RfClass phaseClass = project.getRfProject().getClass(phaseClassName, true);

		// Without uvm_phase no call could match, so a single hit with a null macro replaces the
		// whole scan.
		if (phaseClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + phaseClassName + "' not found!");
			return;
		}

		// find the sequence base class
		RfClass sequenceBase = project.getRfProject().getClass(sequenceClassName, true);
		if (sequenceBase == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + sequenceClassName + "' not found!");
			return;
		}
		// find all the specialized sequence classes
		Set<RfClass> sequenceClasses = project.getAllXVMSubClasses(sequenceBase);
		// A visitor is built per class so that each hit message can name the sequence class being
		// visited.
		for (final RfClass sequenceClass : sequenceClasses) {
			// visit the classes
			RfHidVisitor visitor = new RfHidVisitor() {
				public boolean checkPhaseMethodCall(RfHid h) {
					if (!h.isMethodCall(false)) {
						return true;
					}
					// parserPath is visitor state, so waiving is decided for the file of each hid
					// rather than once per sequence class.
					if (isFileExcluded(parserPath)) {
						return true;
					}
					// Runs only after the cheap filters, so it is reached only for method calls in
					// unwaived files.
					checkTimeout();

					IRfNamedElement element = h.getElement();
					if (!(element instanceof RfFunction)) {
						return true;
					}

					IRfScopeElement enclosingElement = element.getEnclosingScope();
					// Only an enclosing scope equal to uvm_phase matches. A method declared in a
					// subclass of uvm_phase is enclosed by that subclass and is not reported.
					if ((enclosingElement == null) || !(enclosingElement instanceof RfClass)
							|| !enclosingElement.equals(phaseClass)) {
						return true;
					}

					// report the error
					addHits(parserPath,
							h,
							"Method '"
									+ LintUtils.getElementName(h)
									+ "' should not be used inside sequence class '"
									+ sequenceClass.getName()
									+ "'!");
					// Returns true so that every offending call in the class is reported, not just
					// the first.
					return true;
				};

				@Override
				public boolean visit(IHidObject obj) {
					return checkPhaseMethodCall((RfHid) obj);
				}
			};
			sequenceClass.visitHidObject(null, visitor);
		}

	}

	// Delegates to the project waivers, passing this check.
	private boolean isFileExcluded(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
