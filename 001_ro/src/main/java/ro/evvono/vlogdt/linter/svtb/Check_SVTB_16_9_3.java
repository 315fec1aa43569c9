/*
 * Reports covergroups that are not sampled through a sample() call anywhere in the project and are
 * not triggered by an @ event control on an event field. runCheck first walks the whole project
 * with SampleCallsVisitor to gather the original declarations of covergroups reached by a sample
 * access. For each remaining covergroup in a non-waived file, it walks that covergroup's own hids
 * with EventsVisitor, restricted to the clocking-event qualifiers. A covergroup is reported when
 * no @ over an event field is found; an @ whose operand names only non-event fields does not
 * count.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("20.1.3")
@CheckID("SVTB.16.9.3")
@CheckName("SVTB.16.9.3")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.EVENT, RuleLabel.VERIFICATION })
@CheckTitle("Sample covergroups using sample() or @event")
@CheckDescription("Covergroups must not specify a signal, sample() or @event must be used instead. "
		+ "Calling sample() or triggering the @event allows values to be sampled when and only when transactions arrive at the coverage collection component.\n\n"
		+ "Examples:\n" + "class A;\n" + "\tevent event1;\n\n" 
		+ "\tcovergroup class_covergroup_with_event @event1; // allowed\n" + "\t\toption.at_least = 0;\n"
		+ "\tendgroup\n\n" + "\tcovergroup class_covergroup_without_event; // not allowed\n"
		+ "\t\toption.at_least = 0;\n" + "\tendgroup\n\n" + "endclass\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_16_9_3 extends OVMComplianceCheck {
	public Check_SVTB_16_9_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Collects the covergroup declarations on which a sample access is made; runCheck uses one
	// instance, and its set grows as the walk proceeds.
	private class SampleCallsVisitor implements IHidVisitor<IHidObject> {
		private Set<RfNamedElement> sampledCovergroups;

		public SampleCallsVisitor() {
			sampledCovergroups = new HashSet<>();
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// Only RfHid objects are considered; the rest are passed over, and returning true
			// keeps the walk going.
			if (!(obj instanceof RfHid)) {
				return true;
			}

			Hid hid = (Hid) obj;

			// A sample call is matched as a hid named sample whose parent access resolves to a
			// covergroup type, as in cg_inst.sample().
			HidAccess access = hid.getParentAccess();
			if (access != null) {
				IRfNamedElement type = access.getAssociatedType();
				if (type instanceof RfCovergroup) {
					RfCovergroup cg = (RfCovergroup) type;
					if (cg == (RfCovergroup) type) {
						if ("sample".equals(hid.getName())) {

							// The original declaration is stored, so it matches the entries of
							// getAllCovergroups in runCheck().
							sampledCovergroups.add(cg.getOriginal());
						}
					}
				}
			}

			return true;
		}

		public Set<RfNamedElement> getSampledCovergroups() {
			return sampledCovergroups;
		}
	}

	@Override
	public void runCheck() {
		RfCovergroup[] cgs = project.getRfProject().getAllCovergroups();
		// With no covergroups there is nothing to report, so the project-wide walk is skipped.
		if (cgs == null || cgs.length == 0) {
			return;
		}

		SampleCallsVisitor sampleVisitor = new SampleCallsVisitor();
		// The sample walk covers the whole project, including waived files, so a sample() call in
		// a waived file still exempts the covergroup.
		project.getRfProject().visitHidObject(null, sampleVisitor);

		Set<RfNamedElement> sampledCovergroups = sampleVisitor.getSampledCovergroups();

		for (RfNamedElement cg : cgs) {
			// Sampled covergroups are exempted before the waiver test; the match relies on the
			// array holding the same original declarations the visitor stored.
			if (sampledCovergroups != null && sampledCovergroups.contains(cg)) {
				continue;
			}

			if (isFileIgnored(cg.getFile())) {
				continue;
			}

			// A fresh visitor is made for each covergroup, because eventFound is never reset once
			// it is set.
			EventsVisitor clockingEventsVisitor = new EventsVisitor(
					RfAssertExpect.CLOCKING_EVENT_QUALIFIERS);
			cg.visitHidObject(null, clockingEventsVisitor);

			if (!clockingEventsVisitor.hasEventFound()) {
				addHit(cg, "'" + cg.getName() + "' is not sampled using sample() or @event!");
			}

		}

	}

	// Looks for an @ operator whose operand, flattened to its hids without implicit ones, contains
	// an element that is an event field; eventFound is set at the first match and stays true.
	private static class EventsVisitor extends HidOperatorVisitor {
		private boolean eventFound;

		public EventsVisitor(HidOperatorQualifier[] qualifiers) {
			super(qualifiers, false);

			this.eventFound = false;
		}

		@Override
		public boolean visit(HidOperator obj) {

			// Operators other than @ are skipped, and returning true keeps the walk descending.
			if (!"@".equals(obj.getOperatorText())) {
				return true;
			}

			IHidObject uObj = obj.getLHValue();

			// Only operands that are a hid or a hid operator are flattened; anything else is
			// passed over.
			if (!(uObj instanceof RfHidOperator) && !(uObj instanceof RfHid)) {
				return true;
			}

			Set<IHid> flattened = HidUtils.flattenToHids(uObj,
					EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

			if (flattened == null) {
				return true;
			}

			for (IHid f : flattened) {

				if (!(f instanceof RfHid)) {
					continue;
				}

				RfHid fHid = (RfHid) f;
				IRfNamedElement el = fHid.getElement();

				// For example, with covergroup class_covergroup_with_event @event1 where event1 is
				// a class event, the @ operand flattens to the hid event1, whose element is an
				// RfField with isEvent true, so eventFound becomes true and the covergroup is not
				// reported.
				if (el instanceof RfField && ((RfField) el).isEvent()) {
					eventFound = true;
					// The walk is not stopped here, but later operators cannot clear a result
					// already set.
					return true;
				}
			}

			return true;
		}

		public boolean hasEventFound() {
			return eventFound;
		}
	}

	private boolean isFileIgnored(RfFileDef file) {
		// A covergroup without a file is never waived and is still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
