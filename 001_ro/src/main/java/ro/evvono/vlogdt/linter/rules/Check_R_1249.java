/*
 * Checks that, in each monitor's run phase, every sequence item passed to an analysis port write
 * is not assigned again after its last write. For each monitor, checkMonitor clears the shared
 * fieldLines map and runs LocalAccessesVisitor, which records write lines per item field and sets
 * hasWrite. It then runs LocalAssignmentsVisitor, which raises each field's recorded
 * last-assignment line. The order matters, because assignments are tracked only for fields already
 * registered by a write. A hit is raised at the last assignment of any item whose recorded write
 * line is earlier, or at the run phase line when no write was seen.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessVisitor;

@CheckVersion("23.2.26")
@CheckID("R.1249")
@CheckName("R.1249")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.MONITOR, RuleLabel.RUN_PHASE, RuleLabel.SEQUENCE_ITEM,
		RuleLabel.VERIFICATION })
@CheckTitle("A monitor must make sure the collected sequence item is sent after each transaction is captured")
@CheckDescription("In the run phase of the monitor there must be an analysis_port.write(seq_item) called after the "
		+ "sequence item assignments.\n" + "\n" + "Examples:\n" + "\n" + "class monitor extends uvm_monitor;\n"
		+ "  virtual add_if vif;\n" + "  uvm_analysis_port #(mem_seq_item) item_collect_port;\n"
		+ "  mem_seq_item mon_item;\n" + "  `uvm_component_utils(monitor)\n" + "\n"
		+ "  task run_phase (uvm_phase phase);\n" + "    forever begin\n" + "      if(vif.monitor_cb.wr_en) begin\n"
		+ "        mon_item.wr_en = vif.monitor_cb.wr_en;\n" + "      end\n"
		+ "      item_collect_port.write(mon_item);\n" + "    end\n" + "  endtask\n" + "\n" + "endclass\n" + "\n"
		+ "Not allowed:\n" + "class monitor extends uvm_monitor;\n" + "  virtual add_if vif;\n"
		+ "  uvm_analysis_port #(mem_seq_item) item_collect_port;\n" + "  mem_seq_item mon_item;\n"
		+ "  `uvm_component_utils(monitor)\n" + "\n" + "  task run_phase (uvm_phase phase);\n" + "    forever begin\n"
		+ "      item_collect_port.write(mon_item);\n" + "      if(vif.monitor_cb.wr_en) begin\n"
		+ "        mon_item.wr_en = vif.monitor_cb.wr_en;\n" + "      end\n" + "    end\n" + "  endtask\n" + "\n"
		+ "endclass\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1249 extends OVMComplianceCheck {

	public Check_R_1249(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Both sets are replaced in runCheck by the project's subclass sets for the monitor class and
	// the sequence item class.
	Set<RfClass> monitors = new LinkedHashSet<RfClass>();
	Set<RfClass> itemClasses = new HashSet<RfClass>();
	// Line of the current run phase declaration, used as the hit location when no write is found.
	int writeLine;
	// Reset by every LocalAccessesVisitor constructor. It is set as soon as any write on an
	// analysis port is seen, even if that write's argument cannot be resolved.
	boolean hasWrite;

	// maps collected sequence item fields to a pair made of the line of the last
	// write and the line of the last assignment
	Map<RfField, DVTPair<Integer, Integer>> fieldLines = new LinkedHashMap<RfField, DVTPair<Integer, Integer>>();

	@Override
	public void runCheck() {
		monitors = project.getAllXVMSubClasses(project.monitorClass);
		itemClasses = project.getAllXVMSubClasses(project.sequenceItemClass);
		if (monitors.isEmpty() || itemClasses.isEmpty())
			return;
		for (RfClass monitor : monitors) {
			checkMonitor(monitor);
		}
	}

	private void checkMonitor(RfClass monitor) {
		checkTimeout();
		if (isWaived(monitor.getFile()))
			return;
		String runPhaseName = project.getRunPhaseMethodName();
		// Only a run phase declared in the monitor itself is checked. Monitors without such a
		// member are skipped.
		RfFunction runPhase = monitor.getLocalMember(RfFunction.class, runPhaseName, false);
		if (runPhase == null)
			return;
		writeLine = runPhase.getLine();
		// fieldLines is shared across monitors, so it must be emptied before each run phase is
		// visited.
		fieldLines.clear();
		// Accesses are visited first so that writes register the item fields. The assignment pass
		// below only updates fields that are already present.
		runPhase.visitHidObject(project.getRfProject(), new LocalAccessesVisitor());
		runPhase.visitHidObject(project.getRfProject(), new LocalAssignmentsVisitor());
		if (hasWrite) {
			Entry<RfField, DVTPair<Integer, Integer>> entry;
			for (Iterator<Entry<RfField, DVTPair<Integer, Integer>>> it = fieldLines.entrySet().iterator(); it
					.hasNext();) {
				entry = it.next();
				RfField item = entry.getKey();
				DVTPair<Integer, Integer> linePair = entry.getValue();
				Integer lastAssign = linePair.getValue();
				if (linePair.getKey() < lastAssign) {
					addHit(monitor.getFile().getParserPath(), lastAssign,
							"The sequence item '" + item.getNamedElement().getName()
							+ "' has not been sent after the last assignment!", null);
				}
			}
		} else {
			// No write was found at all, so the hit is placed on the run phase declaration line.
			addHit(monitor.getFile().getParserPath(), writeLine,
					"No collected sequence item has been sent in the run phase of the component '"
							+ monitor.getNamedElement().getName() + "'!", null);
		}
	}

	// Raises the last-assignment line of a tracked item field for each assignment whose left side
	// is either that field or a member of it.
	protected class LocalAssignmentsVisitor extends HidOperatorVisitor {

		public LocalAssignmentsVisitor() {
			super(null, false);
		}

		@Override
		public boolean visit(HidOperator hidOp) {
			if (!hidOp.isAssignment())
				return true;
			// get the left hand value
			IHidObject lhv = hidOp.getLHValue();
			if (!(lhv instanceof RfHid))
				return true;
			RfHid rfHid = (RfHid) lhv;
			HidAccess access = rfHid.getParentAccess();
			// No parent access means the left side names the field directly. Otherwise the left
			// side is a member, and the field is found through the access's parent HID.
			if (access == null) {
				// we have a naming element (field)
				IRfNamedElement element = rfHid.getElement();
				if (!(element instanceof RfField))
					return true;
				RfField field = (RfField) element;
				IRfNamedElement assocElem = field.getAssociatedType();
				if (itemClasses.contains(assocElem)) {
					DVTPair<Integer, Integer> linePair = fieldLines.get(field);
					// Item fields never passed to a write are ignored, so assignments alone never
					// cause a hit.
					if (linePair == null)
						// not a collected item
						return true;
					if (rfHid.getLine() > linePair.getValue()) {
						linePair.setValue(rfHid.getLine());
					}
				}
			} else {
				// the parent access should contain the field
				Hid parentAccess = access.getParentHid();
				if (!(parentAccess instanceof RfHid))
					return true;
				IRfNamedElement element = parentAccess.getElement();
				if (!(element instanceof RfField))
					return true;
				RfField field = (RfField) element;
				IRfNamedElement assocElem = field.getAssociatedType();
				if (itemClasses.contains(assocElem)) {
					DVTPair<Integer, Integer> linePair = fieldLines.get(field);
					if (linePair == null)
						// not a collected item
						return true;
					// The line used is that of the assigned member HID, not that of the parent
					// field reference.
					if (rfHid.getLine() > linePair.getValue()) {
						linePair.setValue(rfHid.getLine());
					}
				}
			}
			return true;
		}
	}

	// Finds analysis port write calls and setter calls on item objects. Its constructor clears
	// hasWrite, so each monitor starts without a write.
	protected class LocalAccessesVisitor extends RfHidAccessVisitor {
		public LocalAccessesVisitor() {
			hasWrite = false;
		}

		public boolean checkAccess(RfHidAccess item) {
			IRfNamedElement type = item.getAssociatedType();
			if (type == null)
				return true;
			// The port is recognized by name only: the access type's name is compared with the
			// name of the project's analysis port class.
			if (matchesPortName(type)) {
				// we have a uvm_analysis_port
				Hid method = item.getFirstHid();
				if (method.getName().equals("write")) {
					// we have a write
					hasWrite = true;
					List<MethodCall> calls = MethodCallUtils.getMethodCalls(method);
					if (calls == null || calls.isEmpty())
						return true;
					// Only the first method call returned for the write is inspected.
					MethodCall call = calls.get(0);
					if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty())
						return true;
					// we have some call and arguments
					// init the latest write line to the current write
					IRfNamedElement name;
					IHidObject ihid;
					Set<Map.Entry<IRfFieldElement, IHidObject>> entries = call.argumentValuesMapRaw.entrySet();
					for (Iterator<Entry<IRfFieldElement, IHidObject>> it = entries.iterator(); it.hasNext();) {
						Entry<IRfFieldElement, IHidObject> entry = it.next();
						name = entry.getKey();

						if (!(name instanceof RfField))
							continue;
						RfField field = (RfField) name;
						// Only the formal argument named t matters. If its actual value does not
						// resolve directly to a field, processing of this access ends.
						if (!field.getName().equals("t"))
							continue;
						ihid = entry.getValue();
						if (!(ihid instanceof RfHid))
							return true;
						IRfNamedElement elem = ((RfHid) ihid).getElement();
						if (!(elem instanceof RfField))
							return true;
						RfField item_ref = (RfField) elem;
						DVTPair<Integer, Integer> linePair = fieldLines.get(item_ref);
						if (linePair == null) {
							linePair = new DVTPair<Integer, Integer>(method.getLine(), method.getLine() - 1);
							fieldLines.put(item_ref, linePair);
						}
						// A further write of the same field overwrites the key with the line of
						// whichever write was visited last.
						linePair.setKey(method.getLine());
					}
				}
			} else if (itemClasses.contains(type)) {
				// we have a sequence item
				Hid field = item.getFirstHid();
				if (field == null)
					return true;
				// A member whose name starts with set is treated as a setter on the item, which
				// counts as an assignment at the item reference's line.
				if (field.getName().startsWith("set")) {
					Hid parent = item.getParentHid();
					if (!(parent instanceof RfHid))
						return true;
					IRfNamedElement e = parent.getElement();
					if (!(e instanceof RfField))
						return true;
					RfField f = (RfField) e;
					DVTPair<Integer, Integer> linePair = fieldLines.get(f);
					// Only fields already registered by a write visited earlier in this same pass
					// are updated.
					if (linePair != null) {
						if (parent.getLine() > linePair.getValue()) {
							linePair.setValue(parent.getLine());
						}
					}
				}
			}
			return true;
		}

		// checks if an element is the analysis port
		private boolean matchesPortName(IRfNamedElement element) {
			return project.fOvmAnalysisPort.getName().equals(element.getName());
		}

		@Override
		public boolean visit(RfHidAccess item) {
			return checkAccess(item);
		}
	}

	private boolean isWaived(RfFileDef file) {
		if (file == null)
			return false;
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
