/*
 * Configures the shared report-macro check from AbstractXVMMacroCheck to flag the error macro
 * inside constructors and build, connect and end_of_elaboration phase functions. Each override
 * answers one question for the base class: onElement names the macro to look for, getFunctionsOf
 * gathers the functions whose bodies are examined, and buildFailureMessage formats the text for a
 * hit. onElement picks the macro by the project's library kind. The class keeps no state of its
 * own beyond what the base constructor stores.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Any errors issued before start_of_simulation phase (in constructor or during build, connect or end_of_elaboration phases)
 * must stop the simulation. Avoid using `xvm_error, use `xvm_fatal instead.
 */
@CheckVersion(value="17.1.4")
@CheckID(value="XVM.5.1.4")
@CheckName(value="XVM.5.1.4")
@CheckLabel(labels={RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION, RuleLabel.PHASE})
@CheckTitle(value="Do not use `xvm_error before start_of_simulation_phase")
@CheckDescription(value="Any errors issued before start_of_simulation phase (in constructor or during build, connect or end_of_elaboration phases) must stop the simulation. Avoid using `xvm_error, use `xvm_fatal instead.\n\nCheck supports pre-waiving.")
public class Check_5_1_4 extends AbstractXVMMacroCheck {

	public Check_5_1_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Library kind 1 selects the OVM spelling and every other value falls back to the UVM macro,
	// so the returned name always carries its leading backtick.
	@Override
	protected String onElement() {
		// Methodology version 1 stands for OVM
		boolean isOVM=project.getLibraryKind()==1;
		return isOVM?"`ovm_error":"`uvm_error";
	}

	// Builds a fresh list on every call. Constructors come first, followed by the build, connect
	// and end_of_elaboration phase functions in that order, and SHOW_PRIVATE includes private
	// members.
	@Override
	protected List<RfFunction> getFunctionsOf(RfNamedElement element) {
		List<RfFunction> functions=new ArrayList<>();
		functions.addAll(element.getConstructorsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		functions.addAll(element.getFunctionsWithPrefix("build_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		functions.addAll(element.getFunctionsWithPrefix("connect_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		functions.addAll(element.getFunctionsWithPrefix("end_of_elaboration_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
		return functions;
	}

	// Prefixes the reparse macro name with a backtick and quotes the function's full name with
	// trailing parentheses. For uvm_error in a function named env.build_phase with a null or empty
	// stack, the result is "`uvm_error is used before start_of_simulation phase in
	// 'env.build_phase()'!". A non-empty stack appends " Call stack:" followed by the stack text.
	@Override
	protected String buildFailureMessage(ReparseInfo.ReparseElement reparseElement, RfFunction function, String stack) {
		String elementFullName=((RfNamedElement) function).getFullName();
		return "`"+reparseElement.getReparseMacroName()+" is used before start_of_simulation phase in '"+elementFullName+"()'!"+
			(stack==null||stack.isEmpty()?"":" Call stack:"+stack);
	}
}
