/*
 * Supplies the transaction recording method names, and a call filter, to
 * AbstractMandatoryMethodsDriverRunPhase. The constructor turns each required name into a fully
 * qualified name on the methodology's component class. isMandatoryCall accepts a call only when
 * the called function's full name is in that qualified set.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("16.1.31")
@CheckID("XVM15c")
@CheckName("XVM15c")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory accept_tr(), start_tr() and end_tr() calls in Driver Run Phase")
@CheckDescription("Inside the run phase method of a driver accept_tr(), start_tr and end_tr() should be called.\n\n"
                  + "Exception: Virtual drivers are not checked.\n\n"
                  + "Check supports pre-waiving.")
public class CheckOVM15c extends AbstractMandatoryMethodsDriverRunPhase {

	// onElement returns these unqualified names; qualifiedMethodNames holds the same names with
	// the package and class in front.
	private Set<String> requiredMethodNames = new HashSet<>(Arrays.asList( "accept_tr", "begin_tr", "end_tr" ));
	// Filled once in the constructor and only read afterwards.
	private Set<String> qualifiedMethodNames = new HashSet<>();

	public CheckOVM15c(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// For any methodology version other than 1 or 2 the qualified set stays empty, so
		// isMandatoryCall never matches.
		for (String methodName : requiredMethodNames) {
			if (project.getLibraryKind() == 1) {
				// Example: with library kind 1, end_tr becomes ovm_pkg::ovm_component.end_tr.
				qualifiedMethodNames.add("ovm_pkg::ovm_component." + methodName);
			} else if (project.getLibraryKind() == 2) {
				qualifiedMethodNames.add("uvm_pkg::uvm_component." + methodName);
			}
		}
		
	}

	@Override
	protected Set<String> onElement() {
		return requiredMethodNames;
	}
	
	@Override
	protected boolean isMandatoryCall(RfHid hid) {
		IRfNamedElement element = hid.getElement();
		RfFunction function;
		// Elements that are not RfFunction instances never match.
		if(element instanceof RfFunction) {
			function = (RfFunction) element;
			// The full name must equal a qualified name exactly, so a same-named function declared
			// in another class or package does not match.
			String fqn = function.getFullName();
			return qualifiedMethodNames.contains(fqn);
		}
		return false;
	}
	
}
