/*
 * Reports each non-waived subclass of uvm_pkg::uvm_env in which more than one register block
 * instance is created by assignment. runCheck first resolves the uvm_reg_block and uvm_env classes
 * into fields that the visitor reads, and stops with a macro hit if either is missing. For each
 * environment subclass it runs a fresh RegModelInstantiationVisitor over the class's hierarchical
 * identifiers and reads its count afterwards. The visitor counts assignments whose single
 * right-hand value is a constructor or uvm_object_registry create call, and whose left side, when
 * it is a field, has a type derived from uvm_reg_block.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.25")
@CheckID("R.1268")
@CheckName("R.1268")
@CheckTitle("There should be a single top-level register block that instantiates the register blocks associated with the child environments")
@CheckDescription("In each environment class there must be only one uvm_reg_block object instantiated.\n\n"
		+ "Examples:\n\n"
		+ "class env_class extends uvm_env; // not allowed\n"
		+ "  reg_block_class regmodel1;\n"
		+ "  reg_block_class regmodel2;\n\n"
		+ "  function build();\n"
		+ "    regmodel1 = new();           // allowed\n"
		+ "    regmodel2 = reg_model_class::type_id::create(\"test\", null, \"name_test\");  // allowed\n"
		+ "  endfunction\n"
		+ "endclass\n\n"
		+ "Check supports pre-waiving.")

@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.REGISTER_BLOCK, RuleLabel.ENVIRONMENT, RuleLabel.RAL,
		RuleLabel.VERIFICATION })
public class Check_R_1268 extends OVMComplianceCheck {

	// Compared with RfFunction.getFullName, so it uses the dot form between class and method.
	private static final String CREATE_METHOD_NAME = "uvm_pkg::uvm_object_registry.create";
	private static final String ENV_BASE_CLASS = "uvm_pkg::uvm_env";
	private static final String REG_BLOCK_BASE_CLASS = "uvm_pkg::uvm_reg_block";

	// Resolved in runCheck and used there only to collect the environment subclasses.
	private RfClass envClass;

	// Read by RegModelInstantiationVisitor, so runCheck must set it before any visitor runs.
	private RfClass regBlockClass;

	public Check_R_1268(OVMProject amqProject, OVMComplianceCategory category) {
		super(amqProject, category);
	}

	@Override
	public void runCheck() {
		// uvm_reg_block is resolved first, so when both classes are missing only this one is
		// reported.
		regBlockClass = project.getRfProject().getClass(REG_BLOCK_BASE_CLASS, true);
		if (regBlockClass == null) {
			// Reported through addMacroHit with a null VlogMacroInfo; the check then ends without
			// examining any environment.
			addMacroHit((VlogMacroInfo) null, "Class '" + REG_BLOCK_BASE_CLASS + "' not found!");
			return;
		}

		envClass = project.getRfProject().getClass(ENV_BASE_CLASS, true);
		if (envClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class '" + ENV_BASE_CLASS + "' not found!");
			return;
		}

		Set<RfClass> specs = project.getAllXVMSubClasses(envClass);

		// An empty set ends the check with no hits.
		if (specs.isEmpty()) {
			return;
		}

		for (RfClass env : specs) {
			if (env == null) {
				continue;
			}

			// skip waived rules
			if (project.getProjectWaivers().isPathWaived(env.getDeclaration().getParserPath(), this)) {
				continue;
			}

			// A new visitor per environment restarts count at zero, so instances in one
			// environment never add to another's total.
			RegModelInstantiationVisitor visitor = new RegModelInstantiationVisitor();
			env.visitHidObject(null, visitor);

			// Example from the description: regmodel1 = new() and regmodel2 = ...::create(...)
			// bring count to 1 and then 2, so env_class is reported once.
			if (visitor.getCount() > 1) {
				addHit(env, "Environment class '" + ((RfNamedElement) env).getName()
						+ "' has more than one reg model instantiated!");
			}
		}
	}

	private class RegModelInstantiationVisitor extends HidOperatorVisitor {

		private int count = 0;

		public RegModelInstantiationVisitor() {
			super(null, false);
		}

		@Override
		public boolean visit(HidOperator o) {
			// Only assignment operators can count; any other operator is passed over.
			if (!o.isAssignment()) {
				return true;
			}

			checkTimeout();

			// check if the LH side assigns uvm_reg_block base class
			IHidObject rhs = o.getLHValue();
			ListContainer lhs = o.getRHValues();

			// for the HID on LH side of the assignment operator, check if it is of type uvm_reg_block
			// class
			if (!(rhs instanceof RfHid)) {
				return true;
			}

			IRfNamedElement rent = ((RfHid) rhs).getElement();

			// The uvm_reg_block type test applies only when the left side is a field; a left-hand
			// HID resolving to anything else goes straight to the right-hand checks.
			if (rent instanceof RfField) {
				RfClass rc = LintUtils.getClassOfField((RfField) rent);

				if (rc == null) {
					return true;
				}

				if (!(LintUtils.hasAncestor(rc, regBlockClass))) {
					return true;
				}
			}

			// for RHS of the assignment, check if its only value is a constructor or registry.create call
			if (!(lhs != null && lhs.size() == 1)) {
				return true;
			}

			if (!(lhs.get(0) instanceof RfHidAccessArgs)) {
				return true;
			}

			// The parent HID of this access-with-arguments node is what must resolve to the called
			// function.
			Hid parent = ((RfHidAccessArgs) lhs.get(0)).getParentHid();

			if (!(parent instanceof RfHid)) {
				return true;
			}

			if (!(((RfHid) parent).getElement() instanceof RfFunction)) {
				return true;
			}

			RfFunction fun = (RfFunction) ((RfHid) parent).getElement();

			// Any constructor counts, not only one of uvm_reg_block; the type limit comes solely
			// from the left-hand field test above.
			if (!(fun.isConstructor() || CREATE_METHOD_NAME.equals(fun.getFullName()))) {
				return true;
			}

			count++;
			// Returning false once count reaches 2 is enough, since runCheck only tests whether
			// count is above 1.
			if (count > 1) {
				return false;
			} else {
				return true;
			}
		}

		public int getCount() {
			return count;
		}
	}
}
