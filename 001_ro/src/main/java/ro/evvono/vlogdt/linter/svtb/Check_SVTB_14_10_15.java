/*
 * Reports clocking event expressions without an edge in clocked assertions and properties.
 * runCheck fixes six kinds, derives assert and property type sets and calls the inherited
 * checkClockedAssertions. The reportClockingEvents override takes a list of clocking event
 * operators and their parent element, and sends each operator's left value to
 * checkEventExpression. That method walks or, comma and iff nodes recursively and calls reportHit
 * for each leaf that is neither an edge event nor a reference to a property or sequence.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.11")
@CheckID("SVTB.14.10.15")
@CheckName("SVTB.14.10.15")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.EVENT_CONTROL, RuleLabel.EDGE })
@CheckTitle("Edge must be specified for all clocking event expressions of a property")
@CheckDescription("Edge must be specified for all clocking event expressions of a property.\n"
		+ "Example:\n"
		+ "assert property (@(clk) (...) ); // not allowed\n"
		+ "assert property (@(posedge clk) (...) ); // allowed")
public class Check_SVTB_14_10_15 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_15(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Fixed kinds rather than a parameter. The list leaves out sequence,
		// concurrent_cover_sequence and every immediate kind.
		Set<String> kinds = new HashSet<String>(
				Arrays.asList("concurrent_assert", "concurrent_assume", "concurrent_cover_property", "expect",
						"restrict",
						"property"));
		Set assertTypes = toAssertTypes(kinds);
		Set propertyTypes = toPropertyTypes(kinds);
		checkClockedAssertions(project, assertTypes, propertyTypes);
	}

	@Override
	public void reportClockingEvents(List<IHidOperator> clockingEvents, RfNamedElement parent) {
		if (clockingEvents == null) {
			return;
		}
		for (IHidOperator clockingEvent : clockingEvents) {
			IHidObject eventExpression = clockingEvent.getLHValue();
			// At this top level, a left value that is neither an RfHidOperator nor an RfHid is
			// skipped silently. The same kind of object nested under or, comma or iff instead
			// reaches the final reportHit in checkEventExpression.
			if (!(eventExpression instanceof RfHidOperator) && !(eventExpression instanceof RfHid)) {
				continue;
			}
			checkEventExpression(eventExpression, parent);
		}
	}

	// Recursion mirrors the event tree: or and comma nodes visit every right value, and iff keeps
	// only its left value. An or node over two plain RfHid leaves therefore gives two hits, while
	// an iff node is judged only by its left side.
	private void checkEventExpression(IHidObject eventExpression, RfNamedElement parent) {
		if (eventExpression == null) {
			return;
		}
		if (eventExpression instanceof RfHidOperator) {
			RfHidOperator eventOperator = (RfHidOperator) eventExpression;
			if (eventOperator.isEventControlOR() || eventOperator.isComma()) {
				for (IHidObject tempEvent : eventOperator.getRHValues()) {
					checkEventExpression(tempEvent, parent);
				}
			} else if (eventOperator.isAnyEdgeEvent()) {
				return;
			} else if (eventOperator.isIffExpression()) {
				checkEventExpression(eventOperator.getLHValue(), parent);
			} else {
				reportHit(parent, "Clocking event expression '" + HidUtils.toNiceString(eventExpression)
						+ "' doesn't have the edge specified!");
			}
			// Every operator branch stops here, so only non-operator values reach the checks
			// below.
			return;
		} else if (eventExpression instanceof RfHid) {
			RfHid eventAssignment = (RfHid) eventExpression;
			// A reference that resolves to a property or sequence declaration is not reported.
			if (eventAssignment.getElement() instanceof RfPropertySequence) {
				// Called a property inside a property
				return;
			}
		}
		// Reached by any other RfHid and by a non-null value of some other type.
		reportHit(parent, "Clocking event expression '" + HidUtils.toNiceString(eventExpression)
				+ "' doesn't have the edge specified!");
	}

}
