/*
 * Reports each subclass of the project's test class that has no end_of_elaboration_phase method,
 * or whose method never calls uvm_root's print_topology. When checkForVerbosityLevelGuard is set,
 * it also reports a call that is not inside an action block whose condition names the
 * max-verbosity method or field. runCheck looks the phase method up on each class and walks its
 * HIDs with LocalHidVisitor. The visitor's found and guardMissing flags decide whether no hit, or
 * one of three messages, is reported.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check that the test class calls the print function in end_of_elaboration_phase for easy debugging.
 * 
 */
@CheckVersion("24.1.19")
@CheckID("R.1336")
@CheckName("R.1336")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.TEST, RuleLabel.VERIFICATION, RuleLabel.PHASE })
@CheckTitle("Topology should be printed in 'end_of_elaboration_phase' in tests")
@CheckDescription("" + 
		"This check flags test classes that do not call the 'print_topology' method in 'end_of_elaboration_phase'.\n" + 
		"The topology is a useful debug information to see the test is working as expected.\n" + 
		"\n" + 
		"Examples:\n" + 
		"\n" + 
		"class my_test_1 extends uvm_test;\t\t\t\t\t\t\t// not allowed\n" + 
		"\n" +
		"\tvirtual function void end_of_elaboration_phase(uvm_phase phase);\n" + 
		"\t\t// implementation\n" +
		"\tendfunction\n" + 
		"\n" + 
		"endclass\n" + 
		"\n" + 
		"class my_test_2 extends uvm_test;\t\t\t\t\t\t\t// allowed\n" + 
		"\n" +
		"\tvirtual function void end_of_elaboration_phase(uvm_phase phase);\n" + 
		"\t\tuvm_top.print_topology();\n" +
		"\tendfunction\n" + 
		"\n" + 
		"endclass\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_R_1336 extends OVMComplianceCheck {
	// In MessageFormat a doubled single quote prints one literal quote, so {0} still gets
	// replaced; the output reads like test 'my_test_1'.
	private static final String MSG_MUST_CALL = "Method ''end_of_elaboration_phase'' of test ''{0}'' must call ''print_topology''!";
	private static final String MSG_MUST_EXIST = "Method ''end_of_elaboration_phase'' of test ''{0}'' must exist and call ''print_topology''!";
	private static final String MSG_MUST_CHECK_VERBOSITY = "Method ''end_of_elaboration_phase'' of test ''{0}'' must check the max verbosity level before calling ''print_topology''!";
	// These are compared exactly with the full names of fields and functions found in guard
	// conditions.
	private static final String MAX_VERBOSITY_FIELD = "uvm_pkg::uvm_report_handler.m_max_verbosity_level";
	private static final String MAX_VERBOSITY_METHOD = "uvm_pkg::uvm_report_object.get_report_max_verbosity_level";

	@CheckParameter(description = "When true the rule will also check that the print call is guarded by a check of the verbosity level. The existence of the get_report_max_verbosity_level method call or m_max_verbosity_level in the if expression is checked.", 
			name = "checkForVerbosityLevelGuard", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL)
	protected boolean checkVerbosityGuard;

	private class LocalHidVisitor extends RfHidVisitor {
		/**
		 * found is set by the first accepted call. guardMissing becomes true when a matching call
		 * without a guard is seen and is reset only by a guarded one.
		 */
		private boolean found;
		private boolean guardMissing;

		@Override
		public boolean visit(IHidObject h) {
			return checkPrintCall((RfHid)h);
		}

		public boolean checkPrintCall(RfHid rfHid) {
			if (found)
				return false;
			// Only a method call that resolves to a function named print_topology, declared in
			// uvm_pkg::uvm_root, counts; a method of the same name declared elsewhere is ignored.
			if (!rfHid.isMethodCall(false))
				return true;
			if (!(rfHid.getElement() instanceof RfFunction))
				return true;
			RfFunction func = (RfFunction)rfHid.getElement();
			if (!func.getName().equals("print_topology"))
				return true;
			if (!func.getEnclosingScope().getFullName().equals("uvm_pkg::uvm_root"))
				return true;
			// found base method
			IRfScopeElement scope = ((HidHolder)holder).getScope();
			if (scope == null)
				return true;
			if (!checkVerbosityGuard) {
				found = true;
				return false;
			}
			// verbosity checking is needed
			RfActionBlock block = scope.getEnclosingScope(RfActionBlock.class);
			while (block != null) {
				// check inside condition of blocks to see if we have a condition with get_report_max_verbosity_level or m_max_verbosity_level variable symbol
				for (IHid hid: HidUtils.flattenToUniqueHids(block.getConditionalBlockExpression(), HidFlatteningOption.IMPLICITS_SELECTS_AND_ARGS_EXCLUDED)) {
					if (!(hid instanceof RfHid))
						continue;
					IRfNamedElement elem = hid.getElement();
					String fullName;
					// fullName stays null unless the element is a field or a function; only those
					// two kinds can match the guard names.
					if (elem instanceof RfField)
						fullName = ((RfField)elem).getFullName();
					else
						fullName = null;
					if (elem instanceof RfFunction)
						fullName = ((RfFunction)elem).getFullName();
					if (fullName != null)
						if (fullName.equals(MAX_VERBOSITY_METHOD)
							|| fullName.equals(MAX_VERBOSITY_FIELD)) {
							found = true;
							guardMissing = false;
							return false;
						}
				}
				// This moves to the next action block that encloses the current one, and the loop
				// ends when there is none.
				block = block.getEnclosingScope().getEnclosingScope(RfActionBlock.class);
			}
			// No block on the chain named the verbosity method or field. Returning true keeps the
			// walk going, so a later guarded call can still set found.
			guardMissing = true;
			return true;
		}
	}

	public Check_R_1336(OVMProject project, OVMComplianceCategory categ) {
		super(project, categ);
	}

	@Override
	public void runCheck() {
		// Without a known test class there are no subclasses to look up, so no hits are produced.
		if (project.testClass == null)
			return;
		// go through all test classes
		for (RfNamedElement t: project.getAllXVMSubClasses(project.testClass)) {
			if (!(t instanceof RfClass))
				continue;
			RfFileDef file = t.getFile();
			if (file == null)
				continue;
			if (isWaived(file.getParserPath()))
				continue;
			checkTimeout();
			// look for function end_of_elaboration_phase, must be present
			RfFunction func = t.getFunctionWithPrefix("end_of_elaboration_phase", 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (func == null) {
				addHit(t, MessageFormat.format(MSG_MUST_EXIST, t.getName()));
				continue;
			}
			LocalHidVisitor v = new LocalHidVisitor();
			func.visitHidObject(null, v);
			if (v.found)
				continue;
			else {
				// The verbosity message is used only when guard mode is on and an unguarded
				// matching call was seen. For example, with guard mode on, a bare
				// uvm_top.print_topology() gives MSG_MUST_CHECK_VERBOSITY, while no matching call
				// at all leaves guardMissing false and gives MSG_MUST_CALL.
				if (!(checkVerbosityGuard && v.guardMissing))
					addHit(t, MessageFormat.format(MSG_MUST_CALL, t.getName()));
				else
					addHit(t, MessageFormat.format(MSG_MUST_CHECK_VERBOSITY, t.getName()));
			}
		}
	}

	public boolean isWaived(ParserPath parserPath) {
		// A null parser path is treated as waived, so that class is skipped instead of being
		// reported.
		if (parserPath == null)
			return true;
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
