/*
 * Scans every assertion or expect statement in the project and reports each variable passed to a
 * property instance whose resolved type is the time or realtime scalar type. For each statement it
 * unwraps a property-spec operator to reach the property call and keeps only calls whose
 * associated type is a property or sequence. It then flattens each actual argument into hids and
 * resolves each hid's declared type. Statements in waived files are skipped before any other work,
 * and checkTimeout runs once per remaining statement.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.16")
@CheckID("R.1229")
@CheckName("R.1229")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.INSTANTIATION, RuleLabel.PROPERTY, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not instantiate properties with variables of type time and realtime")
@CheckDescription("Instantiating properties with arguments of time and realtime types is not allowed because it may lead to unexpected behaviour. Time and realtime types do not retain any timeunit information.\n"
		+ "\n"
		+ "Example:\n"
		+ "time t_var;\n"
		+ "realtime rt_var;\n"
		+ "int i_var;\n"
		+ "assert property (clk_enable_P1(t_var));      // not allowed\n"
		+ "assert property (clk_enable_P1(rt_var));     // not allowed\n"
		+ "assert property (clk_enable_P1(i_var));      // allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1229 extends OVMComplianceCheck {

	public Check_R_1229(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement asrtexpect : project.getAllAssertsExpects()) {
			if (isWaived(asrtexpect.getFile().getParserPath())) {
				continue;
			}

			// The cast expects every element returned by getAllAssertsExpects to be an
			// RfAssertExpect; any other element type would throw ClassCastException here.
			RfAssertExpect ae = (RfAssertExpect) asrtexpect;
			checkTimeout();

			// get the assert property expression
			IHidObject assertExpr = ae.getExpression();
			// Only one wrapping level is removed. A unary property-spec keeps its operand on the
			// left-hand side, and any other property-spec keeps it as the first right-hand value.
			// A deeper wrapping leaves a non-call object, which the next test skips.
			assertExpr = assertExpr instanceof RfHidOperator && ((RfHidOperator) assertExpr).isPropertySpec()
					? (((RfHidOperator) assertExpr).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR
							? ((RfHidOperator) assertExpr).getLHValue()
							: ((RfHidOperator) assertExpr).getFirstRHValue())
					: assertExpr;
			// Only an access with an argument list can instantiate a property, so plain
			// identifiers and other expressions are ignored.
			if (!(assertExpr instanceof RfHidAccessArgs)) {
				continue;
			}
			RfHidAccessArgs hidAccessArgs = (RfHidAccessArgs) assertExpr;
			IRfNamedElement associatedType = hidAccessArgs.getAssociatedType();
			// Calls to anything other than a property or sequence, such as functions, are left
			// alone here.
			if (!(associatedType instanceof RfPropertySequence)) {
				continue;
			}

			// get the actual arguments to the property instance
			List<IHidObject> argumentValues = hidAccessArgs.getArgumentValues();
			// A property instantiated with no actual arguments has nothing to check.
			if ((argumentValues == null) || argumentValues.isEmpty()) {
				continue;
			}

			for (IHidObject hidObj : argumentValues) {
				// Implicit items are dropped from the flattened set, so only hids that can resolve
				// to a declared element are examined.
				Set<IHid> flattenToHids = HidUtils.flattenToHids(hidObj, HidFlatteningOption.IMPLICITS_EXCLUDED);
				for (IHid hid : flattenToHids) {
					// An access node is replaced by its parent hid, so the element looked up is
					// the one the access is applied to.
					if (hid instanceof RfHidAccess) {
						hid = ((RfHidAccess) hid).getParentHid();
					}

					if (!(hid instanceof RfHid)) {
						continue;
					}
					IRfNamedElement element = ((RfHid) hid).getElement();
					// Only elements that carry an associated type can be resolved to a type; any
					// other element is skipped.
					if (!(element instanceof IRfAssociatedTypeElement)) {
						continue;
					}

					// For example, an argument declared as "time t_var" resolves here to a scalar
					// type named time.
					RfNamedElement typeOfField = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) element);

					// flag arguments of type time or realtime
					boolean flagged = false;
					// The time name is matched only on a bit-vector scalar type, and the realtime
					// name only on a predefined scalar type. If both instanceof tests pass, at
					// most one name can still match.
					if (typeOfField instanceof RfBitVectorScalarType) {
						String name = typeOfField.getName();
						if ("time".equals(name)) {
							flagged = true;
						}
					}

					if (typeOfField instanceof RfPredefinedScalarType) {
						String name = typeOfField.getName();
						if ("realtime".equals(name)) {
							flagged = true;
						}
					}

					if (!flagged) {
						continue;
					}

					// The type name goes into the message, as in "Illegal realtime argument used
					// for property instantiation: 'rt_var'!". Every hit is attached to the whole
					// statement, so two flagged variables give two hits on the same statement.
					addHit(asrtexpect, "Illegal " + (typeOfField.getName())
							+ " argument used for property instantiation: '" + HidUtils.toNiceString(hid) + "'!");
				}
			}
		}
	}

	// Delegates to the project waivers, keyed on this check and the statement's file path.
	private boolean isWaived(ParserPath file) {
		return this.project.getProjectWaivers().isPathWaived(file, this);
	}
}
