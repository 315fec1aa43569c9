/*
 * Flags getter methods whose returned value names a different field than the one implied by the
 * method name. checkFunction stores the method and the expected field name in instance fields,
 * then walks the method's expression tree with LocalHidOperatorVisitor, which reads both fields,
 * so they must be set before the walk starts. The visitor handles two forms: a return statement,
 * and an assignment to the function's implicit result variable. In each form only the first
 * right-hand value is compared, and only when it is an RfHid; any other name produces a hit at the
 * operator's occurrence.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.40")
@CheckID("R.1052")
@CheckName("R.1052")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.FIELD })
@CheckTitle("Getters should refer the expected fields")
@CheckDescription("This check flags all getters where the corresponding field is not returned.\n"
		+ "The name of the corresponding field is determined by removing the <prefix> from the method name.\n\n"
		+ "Not allowed:\n" + "function int get_y (); // field 'y' is not used in the return value\n"
		+ "\treturn this.x; // or return x; or get_y = this.x\n" + "endfunction\n\n" + "Allowed:\n"
		+ "function int get_y ();\n" + "\treturn this.y; // or return y; or get_y = this.y\n" + "endfunction\n\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "prefix", defaultValue = "get_")

public class Check_R_1052 extends AbstractMethodsCheck {

	// Non-static inner class so it can read checkedMethod and expectedField of the enclosing check
	// and report through addHit; every branch returns true, so the walk never stops early.
	public class LocalHidOperatorVisitor implements IHidVisitor {

		/**
		 * Set by setParserPath and handed to addHit so each hit is tied to the path being visited.
		 */
		ParserPath path;

		@Override
		public void setParserPath(ParserPath path) {

			this.path = path;
		};

		public boolean checkOperator(RfHidOperator operator) {
			if (operator == null) {
				// unexpected case
				return true;
			}

			if (operator.isHidden()) {
				// we are in the hidden expression and only the results will be taken from this expressions
				return true;
			}
			IHidObject lhValue = null;
			if (operator.isAssignment()) {
				{
					lhValue = operator.getLHValue();
					if (lhValue == null) {
						return true;
					}
					if (!(lhValue instanceof RfHid)) {
						return true;
					}
					RfHid hid = ((RfHid) lhValue);
					// Only assignments to the implicit result variable count, e.g. get_y = this.x;
					// assignments to any other target are ignored.
					if (!(hid.getElement() instanceof RfResultImplicitVariable)) {
						return true;
					}

					// The target must carry the checked method's own name, so an assignment to
					// another function's result is skipped.
					if (!checkedMethod.getName().equals(hid.getName())) {
						return true;
					}

					ListContainer rhValues = operator.getRHValues();
					if (rhValues == null || rhValues.isEmpty()) {
						return true;

					}

					// get the first right value
					IHidObject object = (IHidObject) rhValues.get(0);
					if (object == null) {
						return true;
					}
					if (!(object instanceof RfHid)) {
						return true;

					}

					RfHid hidObject = (RfHid) object;
					String name = hidObject.getName();
					// A match with the stripped name means the getter is correct; otherwise the
					// name actually used is reported.
					if (expectedField.equals(name)) {
						return true;
					}
					addHit(path, operator.getOccurrence(), "Method " + ((RfNamedElement) checkedMethod).getName() + "() accesses field '" + name
							+ "' instead of '" + expectedField+"'!");
				}

			}
			else if (operator.isReturnStatement()) {
				// Same comparison as the assignment branch, applied to the returned expression,
				// e.g. return x inside get_y reports 'x' instead of 'y'.
				ListContainer rhValues = operator.getRHValues();
				if (rhValues == null || rhValues.isEmpty()) {
					return true;

				}

				// get the first right value
				IHidObject object = (IHidObject) rhValues.get(0);
				if (object == null) {
					return true;
				}
				if (!(object instanceof RfHid)) {
					return true;

				}

				RfHid hidObject = (RfHid) object;
				String name = hidObject.getName();
				if (expectedField.equals(name)) {
					return true;
				}
				addHit(path, operator.getOccurrence(), "Method " + ((RfNamedElement) checkedMethod).getName() + "() accesses field '" + name
						+ "' instead of '" + expectedField+"'!");

			}
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {

			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			RfHidOperator operator = (RfHidOperator) object;
			return checkOperator(operator);
		}

	}

	public Check_R_1052(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	private String expectedField;

	private RfFunction checkedMethod;

	@Override
	protected void checkFunction(RfFunction method, ParserPath parsePath) {
		if (method == null || parsePath == null) {
			return;
		}
		// Both fields are overwritten for each method. The expected field is the method name minus
		// as many leading characters as prefix has, without comparing those characters; with the
		// default "get_" (four characters), get_y gives y.
		checkedMethod = method;

		// get the name of the expected field, by removing the prefix
		expectedField = checkedMethod.getName().substring(prefix.length());

		// A fresh visitor is created for each method; its path field stays null until
		// setParserPath is called on it.
		method.visitHidObject(null, new LocalHidOperatorVisitor());

	}
}
