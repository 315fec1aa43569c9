/*
 * Flags item_done calls that have no earlier get_next_item call on the same sequencer field and
 * hid inside the same method. runCheck runs a LocalVisitor over the project's hid objects and
 * takes two maps from it, both keyed by method, then field, then hid, down to sets of call
 * occurrences. It walks the item_done map one level at a time. When a method, field or hid has no
 * entry in the get_next_item map, every item_done call below that level is reported. Otherwise
 * each item_done occurrence is checked against the get_next_item offsets. clearHits empties both
 * maps along with the inherited hits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("21.1.50")
@CheckID(value = "R.1113")
@CheckName(value = "R.1113")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Always call get_next_item before item_done")
@CheckDescription("Method item_done() must be called only with corresponding get_next_item() call.\n"
		+ "Both calls must be in the same method scope.\n" + "\n" + "Examples:\n" + "task run_phase(uvm_phase phase);\n"
		+ "  uvm_sequencer my_seq;\n" + "  uvm_sequence_item my_item;\n" + "  my_seq.item_done(my_item);  // not allowed\n"
		+ "endtask : run_phase\n" + "\n" + "task run_phase(uvm_phase phase);\n" + "  uvm_sequencer my_seq;\n"
		+ "  uvm_sequence_item my_item;\n" + "  my_seq.get_next_item(my_item);\n"
		+ "  my_seq.item_done(my_item);  // allowed\n" + "endtask : run_phase\n" + "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1113 extends Check_R_1112 {

	/** next item calls */
	private Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> nextItemCalls = new HashMap<>();
	/** item done calls */
	private Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> itemDoneCalls = new HashMap<>();

	// MessageFormat turns doubled single quotes into one literal quote; {0} takes the field name
	// and {1} the method name. For field seqr in run_phase this gives: item_done called on
	// sequencer:'seqr' does not have a corresponding get_next_item call in method:'run_phase'!
	private static final String MESSAGE_PATTERN = "item_done called on sequencer:''{0}'' does not have a corresponding get_next_item call in method:''{1}''!";

	public Check_R_1113(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		final LocalVisitor visitor = new LocalVisitor();
		// The maps are read only after this call returns, so the visit has to be complete before
		// any matching starts.
		project.getRfProject().visitHidObject(null, visitor);

		// The visitor's maps replace the fields for this run. clearHits empties them afterwards.
		nextItemCalls = visitor.getNextItemCalls();
		itemDoneCalls = visitor.getItemDoneCalls();

		// The item_done map drives the loop, so a method that has only get_next_item calls never
		// produces a hit.
		for (RfNamedElement func : itemDoneCalls.keySet()) {
			checkTimeout();
			if (!nextItemCalls.containsKey(func)) { // no get_next_item call in this method
				reportUnfinishedForElement(func); // report all item_done calls from this method
				continue;
			}
			// At this point the method has at least one get_next_item entry, so the lookup into
			// nextItemCalls.get(func) cannot return null.
			for (RfField field : itemDoneCalls.get(func).keySet()) {
				if (!nextItemCalls.get(func).containsKey(field)) {// no get_next_item call on this field in this method
					reportUnfinishedForField(func, field);// report all item_done calls from that field in this method
					continue;
				}
				for (IHid hid : itemDoneCalls.get(func).get(field).keySet()) {
					if (!nextItemCalls.get(func).get(field).containsKey(hid)) {// no get_next_item call on this sequencer hid
						reportUnfinishedForHid(func, field, hid);
						continue;
					}
					// The three guards above make sure the get_next_item set exists for this
					// method, field and hid before hasItemDoneAfter reads it.
					for (HidOccurrence occ : itemDoneCalls.get(func).get(field).get(hid)) {
						if (!hasItemDoneAfter(func, field, hid, occ)) {
							addHit(func.getDeclaration().getParserPath(), occ,
									MessageFormat.format(MESSAGE_PATTERN, field.getName(), func.getName()));
						}
					}
				}
			}
		}
	}

	/** Tells whether a get_next_item call precedes the given item_done occurrence. */
	private boolean hasItemDoneAfter(RfNamedElement func, RfField field, IHid hid, HidOccurrence occ) {
		// Any single earlier get_next_item is enough, and one call can satisfy several item_done
		// calls. For example, get_next_item at offset 120 clears item_done calls at 200 and 300,
		// while a get_next_item only at 250 leaves the item_done at 200 flagged.
		for (HidOccurrence occNext : nextItemCalls.get(func).get(field).get(hid)) {
			// The comparison is strict, so two occurrences at the same offset do not count as a
			// match.
			if (occNext.getOffset() < occ.getOffset()) {
				return true;
			}
		}
		return false;
	}

	// Used when the method has no get_next_item call at all. Every item_done in it is reported,
	// whatever its field or hid.
	private void reportUnfinishedForElement(RfNamedElement func) {
		final Map<RfField, Map<IHid, Set<HidOccurrence>>> itemMap = itemDoneCalls.get(func);
		for (RfField field : itemMap.keySet()) {
			Map<IHid, Set<HidOccurrence>> ihidMap = itemMap.get(field);
			for (IHid ihid : ihidMap.keySet()) {
				for (HidOccurrence occ : ihidMap.get(ihid)) {
					addHit(func.getDeclaration().getParserPath(), occ,
							MessageFormat.format(MESSAGE_PATTERN, field.getName(), func.getName()));
				}
			}
		}
	}

	// Used when the method has get_next_item calls, but none on this field.
	private void reportUnfinishedForField(RfNamedElement func, RfField field) {
		final Map<IHid, Set<HidOccurrence>> ihidMap = itemDoneCalls.get(func).get(field);
		for (IHid ihid : ihidMap.keySet()) {
			for (HidOccurrence occ : ihidMap.get(ihid)) {
				addHit(func.getDeclaration().getParserPath(), occ,
						MessageFormat.format(MESSAGE_PATTERN, field.getName(), func.getName()));
			}
		}
	}

	private void reportUnfinishedForHid(RfNamedElement func, RfField field, IHid ihid) {
		for (HidOccurrence occ : itemDoneCalls.get(func).get(field).get(ihid)) {
			addHit(func.getDeclaration().getParserPath(), occ,
					MessageFormat.format(MESSAGE_PATTERN, field.getName(), func.getName()));
		}
	}

	@Override
	public void clearHits() {
		// The inherited hits are cleared first, and then the maps that this run took from the
		// visitor.
		super.clearHits();
		nextItemCalls.clear();
		itemDoneCalls.clear();
	}
}
