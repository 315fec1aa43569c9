/*
 * Reports sequences used inside the clocking events of clocked assertions and properties. runCheck
 * fixes six kinds, derives assert and property type sets and calls the inherited
 * checkClockedAssertions. The reportClockingEvents override flattens each clocking event operator
 * into identifiers and reports every one whose element is an RfPropertySequence marked as a
 * sequence. Named properties and plain signals in a clocking event pass.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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

@CheckVersion("18.1.11")
@CheckID("SVTB.14.10.16")
@CheckName("SVTB.14.10.16")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.SEQUENCE, RuleLabel.EVENT_CONTROL })
@CheckTitle("Do not use sequences in clocking events of a property")
@CheckDescription("Do not use sequences in clocking events of a property.\n"
		+ "\n"
		+ "Example:\n"
		+ "module top;\n"
		+ "\twire a = 1, b = 1;\n"
		+ "\treg clk = 0;\n"
		+ "\tsequence test_sequence_1;\n"
		+ "\t\t@(posedge clk)  a ##2 b;\n"
		+ "\tendsequence\n"
		+ "\n"
		+ "\tassert_1_1: assert property ( @a  (a || b) ); // allowed\n"
		+ "\tassert_1_2: assert property ( @test_sequence_1  (a || b) ); // not allowed\n"
		+ "endmodel")
public class Check_SVTB_14_10_16 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_16(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Same fixed kinds as SVTB.14.10.15 in a different order, which the HashSet makes
		// irrelevant.
		Set<String> kinds = new HashSet<String>(
				Arrays.asList("concurrent_assert", "concurrent_assume", "concurrent_cover_property", "expect",
						"property", "restrict"));
		Set assertTypes = toAssertTypes(kinds);
		Set propertyTypes = toPropertyTypes(kinds);
		checkClockedAssertions(project, assertTypes, propertyTypes);
	}

	// A single static set shared by every call. IGNORE_IMPLICITS is the only option passed to
	// flattenToHids.
	private static final Set<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS);

	@Override
	public void reportClockingEvents(List<IHidOperator> clockingEvents, RfNamedElement parent) {
		// A null list is skipped without reporting.
		if (clockingEvents == null) {
			return;
		}
		for (IHidOperator clockingEvent : clockingEvents) {
			// Flattening takes the place of the manual tree walk in SVTB.14.10.15. Each value it
			// yields is examined on its own.
			for (IHid event : HidUtils.flattenToHids(clockingEvent, flatteningOptions)) {
				if (!(event instanceof RfHid)) {
					continue;
				}
				IRfNamedElement namedElement = ((RfHid) event).getElement();
				// Only references resolving to an RfPropertySequence go on; plain signals and
				// other elements are skipped.
				if (!(namedElement instanceof RfPropertySequence)) {
					continue;
				}
				RfPropertySequence property = (RfPropertySequence) namedElement;
				// A named property resolves to the same type but fails isSequence, so it passes
				// this check.
				if (property.isSequence()) {
					// One hit per matching identifier, with no de-duplication across occurrences.
					reportHit(parent, "Sequence '" + HidUtils.toNiceString(event)
							+ "' used in clocking event of a property!");
				}
			}
		}
	}
}
