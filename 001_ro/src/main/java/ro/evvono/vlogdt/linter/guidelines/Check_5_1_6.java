/*
 * Configures the shared report-macro check from AbstractXVMMacroCheck to flag the fatal macro
 * inside build_phase functions. onElement picks the OVM or UVM fatal macro by library kind,
 * getFunctionsOf returns only build_phase functions, and buildFailureMessage formats each hit. The
 * structure matches the start_of_simulation error check, with a different macro, function scope
 * and message.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * The parameter override hides allowCallsFromNonComponents and fixes its default to false for this
 * check.
 */
@CheckVersion(value = "19.1.25")
@CheckID(value = "XVM.5.1.6")
@CheckName(value = "XVM.5.1.6")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.BUILD_PHASE, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not use `xvm_fatal during build phase")
@CheckDescription(value = "Do not use `xvm_fatal during build phase, use instead `xvm_error because it automatically causes a fatal error before entering run phase.\nUsing `xvm_error allows phases after the build phase to continue. Any further build errors, would be hidden had `xvm_fatal been used.\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "allowCallsFromNonComponents", defaultValue = "false", isVisible = false)
public class Check_5_1_6 extends AbstractXVMMacroCheck {

	public Check_5_1_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Library kind 1 chooses the OVM fatal macro and any other kind chooses the UVM one, both with
	// a leading backtick.
	@Override
	protected String onElement() {
		// Methodology version 1 stands for OVM
		boolean isOVM = project.getLibraryKind() == 1;
		return isOVM ? "`ovm_fatal" : "`uvm_fatal";
	}

	// Returns a new list per call holding only build_phase functions, private ones included;
	// constructors and later phases are not gathered.
	@Override
	protected List<RfFunction> getFunctionsOf(RfNamedElement element) {
		List<RfFunction> functions = new ArrayList<>();
		functions.addAll(element.getFunctionsWithPrefix("build_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		return functions;
	}

	// For uvm_fatal in a function named env.build_phase with a null or empty stack, the result is
	// "`uvm_fatal is used during build phase in 'env.build_phase()'!". A non-empty stack appends "
	// Call stack:" and the stack text.
	@Override
	protected String buildFailureMessage(ReparseInfo.ReparseElement reparseElement, RfFunction function, String stack) {
		String elementFullName = ((RfNamedElement) function).getFullName();
		return "`" + reparseElement.getReparseMacroName() + " is used during build phase in '" + elementFullName + "()'!"
				+ (stack == null || stack.isEmpty() ? "" : " Call stack:" + stack);
	}
}
