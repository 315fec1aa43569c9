/*
 * Flags time literals used as values: as the single right-hand side of an assignment, or as a
 * method call argument. runCheck makes two full passes over the project's hids, first with an
 * operator visitor for assignments and then with a visitor over hids that resolve to functions.
 * Both visitors go through the shared isWaived and checkTimeout before reporting. A value counts
 * as a time literal when it is an implicit hid whose name LintUtils.isTimeLiteral accepts, such as
 * 100ns.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckID("R.1232")
@CheckName("R.1232")
@CheckVersion("23.1.19")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT, RuleLabel.LITERAL_VALUE, RuleLabel.FUNCTIONAL })
@CheckTitle("Do not assign time literals to variables")
@CheckDescription("Assigning a time literal to a variable is not allowed because it may lead to unexpected behaviour. Calling a method with a time literal as a method argument value is flagged as well.\n"
		+ "\n"
		+ "Example:\n"
		+ "int t = 100ns; // not allowed\n"
		+ "foo(100ns); // not allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1232 extends OVMComplianceCheck {

	public Check_R_1232(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {

		// The assignment pass runs first, so its hits are added before those of the method-call
		// pass.
		project.getRfProject().visitHidObject(null, new OperatorVisior());
		project.getRfProject().visitHidObject(null, new MethodCallVisitor());
	}

	private class MethodCallVisitor extends RfHidVisitor {

		@Override
		public boolean visit(IHidObject object) {
			return checkMethodCall((RfHid) object);
		}

		public boolean checkMethodCall(RfHid hid) {

			// Only hids that resolve to a function are treated as calls.
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			if (isWaived(parserPath)) {
				return true;
			}
			checkTimeout();

			// One hid can yield several MethodCall entries, and each is checked. A null or empty
			// list means there is nothing to inspect.
			List<MethodCall> hidMethodCalls = MethodCallUtils.getMethodCalls(hid);
			if (hidMethodCalls == null || hidMethodCalls.isEmpty()) {
				return true;
			}

			for (MethodCall methodCall : hidMethodCalls) {
				// The map pairs each formal argument with its actual value, so a call with no
				// argument values is skipped.
				if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
					continue;
				}

				for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) {

					// Each implicit item in the flattened value is tested on its own, so every
					// time literal found adds a separate hit.
					Set<IHid> flattenToHids = HidUtils.flattenToHids(entry.getValue(),
							EnumSet.of(HidFlatteningOption.IGNORE_HIDS));

					for (IHid argumentHid : flattenToHids) {
						if (!(argumentHid instanceof RfHidImplicit)) {
							continue;
						}

						if (!LintUtils.isTimeLiteral(argumentHid.getName())) {
							continue;
						}

						// For foo(100ns) with formal d, the message reads "Time literal '100ns'
						// was assigned to argument 'd' of method 'foo'!". The hit is placed at the
						// call's occurrence.
						addHit(parserPath, hid.getOccurrence(), "Time literal '" + argumentHid.getName()
								+ "' was assigned to argument '" + entry.getKey().getName() + "' of method '"
								+ methodCall.getMethodName() + "'!");
					}
				}
			}

			return true;
		}
	}

	private class OperatorVisior implements IHidVisitor {

		/**
		 * The walker sets this through setParserPath, and checkAssignment uses it for the waiver
		 * lookup and the hit location.
		 */
		ParserPath visitedPath;

		@Override
		public void setParserPath(ParserPath parserPath) {
			visitedPath = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkAssignment((RfHidOperator) object);
		}

		public boolean checkAssignment(RfHidOperator operator) {

			// Only assignment operators are checked; all other operators pass through.
			if (!operator.isAssignment()) {
				return true;
			}

			if (isWaived(visitedPath)) {
				return true;
			}
			checkTimeout();

			IHidObject lhValue = operator.getLHValue();
			ListContainer rhValues = operator.getRHValues();
			// Exactly one right-hand value is required, so operators with none or with several are
			// skipped.
			if (rhValues == null || rhValues.size() != 1) {
				return true;
			}

			IHidObject rhValue = (IHidObject) rhValues.get(0);
			// Only a bare literal directly on the right counts. An expression such as 2 * 100ns is
			// an operator node, not an RfHidImplicit, so it is skipped.
			if (!(rhValue instanceof RfHidImplicit)) {
				return true;
			}

			if (!LintUtils.isTimeLiteral(((RfHidImplicit) rhValue).getName())) {
				return true;
			}

			// The variable name comes from an RfHid or an RfHidImplicit. Otherwise String.valueOf
			// is used, which prints "null" when the left-hand value is missing.
			addHit(visitedPath, operator.getOccurrence(),
					"Time literal '" + ((RfHidImplicit) rhValue).getName() + "' was assigned to variable '"
							+ ((lhValue instanceof RfHid) ? ((RfHid) lhValue).getName()
									: (lhValue instanceof RfHidImplicit) ? ((RfHidImplicit) lhValue).getName()
											: String.valueOf(lhValue))
							+ "'!");
			return true;
		}
	}

	// Shared by both visitors; it delegates to the project waivers for this check and the given
	// path.
	public boolean isWaived(ParserPath file) {
		return this.project.getProjectWaivers().isPathWaived(file, this);
	}
}
