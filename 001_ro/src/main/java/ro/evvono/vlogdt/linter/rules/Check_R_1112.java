/*
 * Reports get_next_item calls on a sequencer that no later item_done in the same function answers.
 * runCheck first runs LocalVisitor over every hid access in the project. The visitor records each
 * qualifying call in one of two nested maps, keyed by enclosing function, then the sequencer
 * field, then the argument hid, and holding a set of occurrences. runCheck then copies both maps
 * into the check's fields and compares them level by level. A missing function, field or argument
 * in the item_done map reports every get_next_item under it. Where both exist, source offsets
 * decide.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.50")
@CheckID("R.1112")
@CheckName("R.1112")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Always call item_done after get_next_item")
@CheckDescription("Always call item_done() after get_next_item() to prevent a possible simulation hang.\n" +
		"Both calls must be in the same method scope.\n\n" +
		"Examples:\n" +
		"task run_phase(uvm_phase phase);\n" +
		"  uvm_sequencer my_seq;\n" +
		"  uvm_sequence_item my_item;\n" +
		"  my_seq.get_next_item(my_item);  // not allowed\n" +
		"endtask : run_phase\n\n" +
		"task run_phase(uvm_phase phase);\n" +
		"  uvm_sequencer my_seq;\n" +
		"  uvm_sequence_item my_item;\n" +
		"  my_seq.get_next_item(my_item);  // allowed\n" +
		"  my_seq.item_done(my_item);\n" +
		"endtask : run_phase\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1112 extends OVMComplianceCheck {

	// Collects both kinds of calls during the traversal. It reads enclosingElement, which the
	// traversal must set through setHolder before visiting that holder's accesses.
	protected class LocalVisitor extends RfHidAccessVisitor {
		private RfNamedElement enclosingElement;

		/**
		 * Keyed function to sequencer field to argument hid to occurrences. The key is always an
		 * RfFunction, found as the closest enclosing function of the call.
		 */
		private final Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> nextItemCalls;

		private final Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> itemDoneCalls;

		public LocalVisitor() {
			super();
			nextItemCalls = new HashMap<>();
			itemDoneCalls = new HashMap<>();
		}

		/**
		 * Returns true on every path and records nothing unless all filters pass. It skips code in
		 * predefined elements, elements with no file, OVM library files, waived files and OVM
		 * types. The access must be typed as a sequencer class and hold exactly one hid. That hid
		 * must be a get_next_item or item_done call on a field. The call must have exactly one
		 * argument, an operator with a single right-hand hid or implicit value.
		 */
		public boolean checkAccess(final RfHidAccess hidAccess) {
			if (enclosingElement.isPredefined()) {
				return true;
			}

			final RfFileDef file = enclosingElement.getFile();
			if (file == null) {
				return true;
			}

			if (project.isOVMFile(file.getName())) {
				return true;
			}

			if (isFileExcluded(file)) {
				return true;
			}

			// Library membership is judged on the closest type container, so a method nested in an
			// OVM class is skipped as well.
			final RfNamedElement elem = enclosingElement.getClosestTypeContainer();

			if (project.isOVMElement(elem)) {
				return true;
			}

			checkTimeout();
			final IRfNamedElement clazz = hidAccess.getAssociatedType();

			if (!(clazz instanceof RfClass)) {
				return true;
			}

			if (!project.isSequencerOrTheOVMSequencer((RfClass) clazz)) {
				return true;
			}
			final ListContainer objList = hidAccess.getHids();

			// The three tests together mean exactly one hid; any other count is ignored.
			if (objList == null || objList.isEmpty() || objList.size() != 1) {
				return true;
			}

			if (!(objList.get(0) instanceof RfHid)) {
				return true;
			}
			final RfHid hid = (RfHid) objList.get(0);
			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (!hid.getName().equals("get_next_item") && !hid.getName().equals("item_done")) {
				return true;
			}

			final Hid parentHid = hid.getParentHid();
			// Only calls made through a field, such as seq_item_port.get_next_item(req), are
			// tracked; calls on locals or parameters are not.
			if (!(parentHid.getElement() instanceof RfField)) {
				return true;
			}

			final RfField field = (RfField) parentHid.getElement();

			final HidOccurrence occurrence = hid.getOccurrence();

			if (hid.getOccurrence() == null) {
				return true;
			}

			if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
				return true;
			}

			final List arglist = ((RfHidAccessArgs) hid.getFirstAccess()).getArgumentValues();
			if (arglist == null || arglist.isEmpty() || arglist.size() != 1) {
				return true;
			}

			if (!(arglist.get(0) instanceof RfHidOperator)) {
				return true;
			}

			final RfHidOperator operator = (RfHidOperator) arglist.get(0);

			final ListContainer items = operator.getRHValues();
			if (items == null || items.isEmpty() || items.size() != 1) {
				return true;
			}

			// This right-hand value becomes the third-level key, so a get_next_item and an
			// item_done pair up only when their argument keys are equal map keys.
			if (!(items.get(0) instanceof RfHid) && !(items.get(0) instanceof RfHidImplicit)) {
				return true;
			}

			final IHid argumentName = (IHid) items.get(0);
			final IRfNamedElement closestFunctionScope = enclosingElement.getEnclosingScope(RfFunction.class);
			if (!(closestFunctionScope instanceof RfFunction)) {
				return true;
			}

			final RfFunction currentFunction = (RfFunction) closestFunctionScope;
			// The nested maps are created lazily. Each call adds its occurrence to the set at
			// function, field and argument, and a second identical occurrence is absorbed by the
			// set.
			if (hid.getName().equals("get_next_item")) {
				if (!nextItemCalls.containsKey(currentFunction)) {
					nextItemCalls.put(currentFunction, new HashMap<>());
				}
				if (!nextItemCalls.get(currentFunction).containsKey(field)) {
					nextItemCalls.get(currentFunction).put(field, new HashMap<>());
				}
				if (!nextItemCalls.get(currentFunction).get(field).containsKey(argumentName)) {
					nextItemCalls.get(currentFunction).get(field).put(argumentName, new HashSet<>());
				}
				nextItemCalls.get(currentFunction).get(field).get(argumentName).add(occurrence);
			} else if (hid.getName().equals("item_done")) {
				if (!itemDoneCalls.containsKey(currentFunction)) {
					itemDoneCalls.put(currentFunction, new HashMap<>());
				}
				if (!itemDoneCalls.get(currentFunction).containsKey(field)) {
					itemDoneCalls.get(currentFunction).put(field, new HashMap<>());
				}
				if (!itemDoneCalls.get(currentFunction).get(field).containsKey(argumentName)) {
					itemDoneCalls.get(currentFunction).get(field).put(argumentName, new HashSet<>());
				}
				itemDoneCalls.get(currentFunction).get(field).get(argumentName).add(occurrence);
			}

			return true;
		}

		@Override
		public void setHolder(final IHidHolder holder) {
			enclosingElement = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		public Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> getNextItemCalls() {
			return nextItemCalls;
		}

		public Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> getItemDoneCalls() {
			return itemDoneCalls;
		}

		@Override
		public boolean visit(final RfHidAccess o) {
			return checkAccess(o);
		}
	}

	// Set by runCheck to the visitor's maps; the report methods read these fields.
	private Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> nextItemCalls;

	private Map<RfNamedElement, Map<RfField, Map<IHid, Set<HidOccurrence>>>> itemDoneCalls;

	// MessageFormat turns each doubled quote into one literal quote. Field seqr in method
	// drv.run_phase gives: get_next_item called on sequencer:'seqr' is not followed by an
	// item_done call in method:'drv.run_phase'!
	private static final String UNFINISHED_MESSAGE =
			"get_next_item called on sequencer:''{0}'' is not followed by an item_done"
					+ " call in method:''{1}''!";

	public Check_R_1112(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		nextItemCalls = new HashMap<>();
		itemDoneCalls = new HashMap<>();
	}

	// Only get_next_item entries drive the comparison; item_done calls with no get_next_item never
	// cause a hit.
	@Override
	public void runCheck() {
		final LocalVisitor visitor = new LocalVisitor();
		project.getRfProject().visitHidObject(null, visitor);

		// get all the item_done and get_next_item calls from within the traversal
		nextItemCalls = visitor.getNextItemCalls();
		itemDoneCalls = visitor.getItemDoneCalls();

		for (final RfNamedElement it : nextItemCalls.keySet()) {
			checkTimeout();
			if (!itemDoneCalls.containsKey(it)) {
				reportUnfinishedForElement(it);
				continue;
			}

			for (final RfField field : nextItemCalls.get(it).keySet()) {
				if (!itemDoneCalls.get(it).containsKey(field)) {
					reportUnfinishedForField(it, field);
					continue;
				}

				for (final IHid arg : nextItemCalls.get(it).get(field).keySet()) {
					if (!itemDoneCalls.get(it).get(field).containsKey(arg)) {
						reportUnfinishedForHid(it, field, arg);
						continue;
					}

					// Function, field and argument all have item_done entries, so the decision
					// goes down to the individual call offsets.
					reportUnfinishedForArgument(field, arg, it);
				}
			}
		}
	}

	// A get_next_item occurrence counts as finished when any item_done for the same function,
	// field and argument has a greater offset. A get_next_item at offset 100 with item_done only
	// at 80 is reported, and one at 150 clears it. No item_done is used up, so a single late
	// item_done clears every earlier get_next_item.
	private void reportUnfinishedForArgument(final RfField field, final IHid arg, final RfNamedElement it) {
		for (final HidOccurrence occurrence : nextItemCalls.get(it).get(field).get(arg)) {
			boolean finished = false;

			for (final HidOccurrence itemDone : itemDoneCalls.get(it).get(field).get(arg)) {
				if (itemDone.getOffset() > occurrence.getOffset()) {
					finished = true;
					break;
				}
			}

			if (!finished) {
				// Hits go to the parser path of the function's declaration at the get_next_item
				// occurrence.
				addHit(it.getDeclaration().getParserPath(), occurrence,
						MessageFormat.format(UNFINISHED_MESSAGE, field.getFullName(), ((it)).getFullName()));
			}
		}
	}

	// The function has no item_done at all, so every get_next_item under every field and argument
	// is reported.
	private void reportUnfinishedForElement(final RfNamedElement it) {
		final Map<RfField, Map<IHid, Set<HidOccurrence>>> map = nextItemCalls.get(it);
		for (final RfField field : map.keySet()) {
			final Map<IHid, Set<HidOccurrence>> submap = map.get(field);
			for (final IHid arg : submap.keySet()) {
				for (final HidOccurrence occurrence : submap.get(arg)) {
					addHit(it.getDeclaration().getParserPath(), occurrence,
							MessageFormat.format(UNFINISHED_MESSAGE, field.getFullName(), ((it)).getFullName()));
				}
			}
		}
	}

	// This field has no item_done in the function, so each of its get_next_item calls is reported
	// regardless of argument.
	private void reportUnfinishedForField(final RfNamedElement it, final RfField field) {
		final Map<IHid, Set<HidOccurrence>> submap = nextItemCalls.get(it).get(field);
		for (final IHid arg : submap.keySet()) {
			for (final HidOccurrence occurrence : submap.get(arg)) {
				addHit(it.getDeclaration().getParserPath(), occurrence,
						MessageFormat.format(UNFINISHED_MESSAGE, field.getFullName(), ((it)).getFullName()));
			}
		}
	}

	// The argument never appears in an item_done on this field, so each get_next_item occurrence
	// with it is reported.
	private void reportUnfinishedForHid(final RfNamedElement it, final RfField field, final IHid arg) {
		for (final HidOccurrence occurrence : nextItemCalls.get(it).get(field).get(arg)) {
			addHit(it.getDeclaration().getParserPath(), occurrence,
					MessageFormat.format(UNFINISHED_MESSAGE, field.getFullName(), ((it)).getFullName()));
		}
	}

	// A null file counts as not excluded. Otherwise the project waivers decide whether this file's
	// path is waived for this check.
	private boolean isFileExcluded(final RfFileDef file) {
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	// runCheck shares the visitor's maps, so clearing here also empties them and releases the
	// recorded occurrences between runs.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		nextItemCalls.clear();
		itemDoneCalls.clear();
	}
}
