/*
 * Reports event fields that are waited on with an @ event control. runCheck builds an anonymous
 * HidOperatorVisitor restricted to event-control operators and passes it to visitHidObject on the
 * project model. visitHit unwraps a repeat, skips waived paths, then hands the controlled
 * expression to checkHid or to the recursive checkHidOperator. Every event field found anywhere in
 * that expression produces its own hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.OptimizedUtils;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.30")
@CheckID("SVTB.13.2.1")
@CheckName("SVTB.13.2.1")
@CheckLabel(labels = { RuleLabel.INTERPROCESS_COMMUNICATION, RuleLabel.EVENT_CONTROL, RuleLabel.WAIT })
@CheckTitle("Use wait event.triggered instead of @event")
@CheckDescription("Using @ to wait for an event can lead to deadlock or race conditions because "
		+ "the event's triggered state persists throughout the time step until simulation time advances. "
		+ "Avoid this by using wait triggered.\n" + "Examples\n" + "module test_module;\n" + "\tevent clk_ev;\n"
		+ "\n" + "\talways @(clk_ev) begin // not allowed\n" + "\t\t$display(\"ClockEvent\");\n" + "\tend\n"
		+ "endmodule\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_13_2_1 extends OVMComplianceCheck {
	public Check_SVTB_13_2_1(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		HidOperatorVisitor visitor = new HidOperatorVisitor(
				new HidOperatorQualifier[] { HidOperatorQualifier.IS_EVENT_CONTROL }, false) {
			@Override
			public boolean visitHit(HidOperator hidOperator, IRfNamedElement hidParent) {
				IHidObject value = hidOperator.getLHValue();
				// For @(repeat ...) forms the event expression is the first right-hand value of
				// the repeat operator, so the check looks there rather than at the operator
				// itself.
				if (HidUtils.isOperator(value) && ((IHidOperator) value).isRepeat()) {// @(repeat)
					value = ((IHidOperator) value).getFirstRHValue();
				}
				// Only hids and hid operators can name an event; null or any other value, such as
				// a literal, is skipped, and visitHit returns true on every path.
				if (value == null || (value instanceof RfHid) == false && (value instanceof RfHidOperator) == false) {
					return true;
				}

				checkTimeout();

				// The waiver test comes after the shape checks and after checkTimeout, so waived
				// code still counts toward the timeout.
				if (isWaived(parserPath)) {
					return true;
				}

				if (value instanceof RfHid) {
					checkHid((RfHid) value);
				} else if (value instanceof RfHidOperator) {
					checkHidOperator((RfHidOperator) value);
				}
				return true;
			}

			private void checkHid(RfHid rfHid) {
				IRfNamedElement element = rfHid.getElement();
				// Only fields declared as events are reported; @(sig) on a non-event field
				// resolves to a field whose isEvent is false and passes.
				if (element instanceof RfField && ((RfField) element).isEvent()) {

					addHits(parserPath, rfHid,
							"@ is used to wait for event '" + ((RfNamedElement) element).getName() + "'!");
				}
			}

			// Collects the left-hand value and all right-hand values and recurses into nested
			// operators, so in @(ev_a or ev_b) both events are found and each gets its own hit.
			private void checkHidOperator(RfHidOperator hidOperator) {
				List<IHidObject> hids = new ArrayList<>();
				IHidObject lhValue = hidOperator.getLHValue();
				if (lhValue != null) {
					hids.add(lhValue);
				}
				// A null or empty list of right-hand values adds nothing, leaving only the
				// left-hand value to examine.
				List<IHidObject> rhValues = OptimizedUtils.listContainerToList(hidOperator.getRHValues(), false);
				if (rhValues != null && !rhValues.isEmpty()) {
					hids.addAll(rhValues);
				}

				for (IHidObject value : hids) {
					if (value instanceof RfHid) {
						checkHid((RfHid) value);
					} else if (value instanceof RfHidOperator) {
						checkHidOperator((RfHidOperator) value);
					}
				}

			}
		};
		// Starts the traversal over the project model; hits are recorded while the visitor runs,
		// not returned.
		project.getRfProject().visitHidObject(null, visitor);
	}

	// Waivers are looked up by parser path and by this check, so a waiver recorded for another
	// check does not suppress this one.
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
