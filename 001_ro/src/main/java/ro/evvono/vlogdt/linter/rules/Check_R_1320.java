package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils.PathType;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("24.1.11")

@CheckID(value = "R.1320")

@CheckName("R.1320")

@CheckLabel(labels = { RuleLabel.FUNCTIONAL, RuleLabel.RAL, RuleLabel.REGISTER, RuleLabel.VERIFICATION })

@CheckTitle("Do not perform backdoor access right after register access via frontdoor")

@CheckDescription("Accessing a register via backdoor right after accessing via frontdoor without waiting for a time unit can lead to unexpected behavior.\nImplementation notes: a backdoor access is considered if the path is specifically set to 'UVM_BACKDOOR', likewise for the frontdoor access.\nIf a path is not specified, then the register access will not be considered.\nThe only exception to this rule is the '"
		+ "uvm_reg::predict()'"
		+ " method, which performs a frontdoor access without explicitly specifying a path.\n\nExample:\n\nreg.write(status, rdata);\nreg.read(status, rdata, UVM_BACKDOOR);  // NOT ALLOWED\n\nreg.write(status, rdata);\n#1;\nreg.read(status, rdata, UVM_BACKDOOR);  // ALLOWED\n\n"
		+ "Check supports pre-waiving.")

public class Check_R_1320 extends OVMComplianceCheck {
	/**
	 * Visitor used to gather all the register accesses that have the type
	 * defined as reg model and which contain an explicit path (uvm_backdoor or
	 * uvm_frontdoor). These accesses are gathered based on their parent hid
	 * access.
	 * Example: a call to 'reg.read()' will have a parent access object with
	 * multiple children: each with a specific access (frontdoor - uvm_frontdoor
	 * or backdoor - uvm_backdoor)
	 *
	 */
	private final class LocalReadWriteVisitor implements IHidVisitor {

		/**
		 * Map of register accesses with their explicit paths.
		 */
		private final Map<HidAccess, List<DVTPair<PathType, RfHid>>> accessesByParent = new HashMap<>();

		/**
		 * Each checked function gets a fresh visitor, so the map never mixes accesses from
		 * different functions.
		 */
		public LocalReadWriteVisitor() {
		}

		/**
		 * Collect the RfHid element if it is a register access with an explicit
		 * path (frontdoor or backdoor)
		 * 
		 * @param hid - RfHid access to check
		 * @return - always true, so the visit continues
		 */
		public boolean collectAccess(final RfHid hid) {
			// make sure the element is a method call
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			// verify that the RfHid access is part of the accepted access
			// methods ('read', 'write', etc.)
			else if (!accessMethodNames.contains(hid.getName())) {
				return true;
			}

			final HidAccess parentAccess = hid.getParentAccess();
			if (parentAccess == null) {
				return true;
			}
			final IRfNamedElement associatedType = parentAccess.getAssociatedType();
			// verify that the associated type is an actual class
			if (!(associatedType instanceof RfClass)) {
				return true;
			}
			// make sure that the associated class is a register
			if (!LintUtils.hasAncestor((RfClass) associatedType, registerClass)) {
				return true;
			}

			// get the intended path of the access ('uvm_frontdoor' or
			// 'uvm_backdoor')
			final PathType type = LintUtils.getPathType(hid, hid.getName());
			// Accesses with no explicit frontdoor or backdoor path are not collected, as the check
			// description states.
			if (type == PathType.DEFAULT) {
				return true;
			}

			// store the occurrence in the map
			accessesByParent.putIfAbsent(parentAccess, new ArrayList<>());
			accessesByParent.get(parentAccess).add(new DVTPair<>(type, hid));

			return true;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		/**
		 * Get the map with all the register accesses that have an explicit path
		 * 
		 * @return - map of accesses by parent
		 */
		public Map<HidAccess, List<DVTPair<PathType, RfHid>>> getAccesses() {
			return accessesByParent;
		}

		@Override
		public boolean visit(final IHidObject object) {
			return collectAccess((RfHid) object);
		}
	}

	// Register method names treated as register accesses; any other method on a register class is
	// ignored.
	private final Set<String> accessMethodNames = new HashSet<String>(
			Arrays.asList(new String[] { "read", "write", "mirror", "update", "predict" }));

	private RfClass registerClass;

	public Check_R_1320(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The register class name is built from the methodology prefix; if it is not found the
		// check reports nothing.
		this.registerClass = project.getRfProject()
				.getClass(OVMUtils.addPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.addPrefix(project.getLibraryKind(), "_reg"), true);
		if (this.registerClass == null) {
			return;
		}

		final NullProtectedList<RfNamedElement> list = new NullProtectedList<>();
		list.addAll(project.getAllFunctions());
		list.addAll(project.getAllTasks());

		// Functions and tasks are both checked; checkFunction drops anything that is not an
		// RfFunction.
		list.forEach(element -> checkFunction(element));
	}

	/**
	 * Visitor used to gather the offsets of task calls and timing controls in
	 * order to identify whether time passes between accesses
	 */
	private final class LocalTimeConsumingVisitor implements IHidVisitor<IHidObject> {

		/**
		 * List of time consuming elements
		 */
		private final List<Integer> timingOffsets = new ArrayList<>();

		public LocalTimeConsumingVisitor() {
		}

		/**
		 * Checks if the access is a task type access
		 * 
		 * @param object - object to check
		 * @return - true if the object is a task type access, false otherwise
		 */
		private boolean isTaskAccess(final IHidObject object) {
			if (!(object instanceof RfHidAccess)) {
				return false;
			}
			if (!(((RfHidAccess) object).getParentHid() instanceof RfHid)) {
				return false;
			}
			final RfHid parentHid = (RfHid) ((RfHidAccess) object).getParentHid();
			if (!(parentHid.getElement() instanceof RfFunction)) {
				return false;
			}
			return ((RfFunction) parentHid.getElement()).isTask();
		}

		/**
		 * Verify if the object is a time consuming element of any type
		 * 
		 * @param object - object to check
		 * @return - true if time consuming, false otherwise
		 */
		private final boolean isTimingControl(final IHidObject object) {
			if (!(object instanceof RfHidOperator)) {
				return false;
			}
			final RfHidOperator operator = (RfHidOperator) object;
			if (!operator.isVlogEventControl() && !operator.isWaitEventControl()
					&& !operator.isVlogDelayControlStatement() && !operator.isPoundPound()) {
				return false;
			}

			return true;
		}

		@Override
		public boolean visit(final IHidObject object) {
			if (isTaskAccess(object)) {
				// Task calls count as time consuming, since a task may block; their offset is
				// taken from the call occurrence.
				timingOffsets.add(((RfHidAccess) object).getOccurrence().getOffset());
			}
			if (isTimingControl(object)) {
				timingOffsets.add(((RfHidOperator) object).getOffset());
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/**
		 * Get the list of time consuming elements
		 * 
		 * @return the timingOffsets
		 */
		public List<Integer> getTimingOffsets() {
			return timingOffsets;
		}
	}

	/**
	 * Checks if any register is accessed via frontdoor and right after that,
	 * without a time consuming element in between, the register is accessed
	 * via backdoor
	 * 
	 * @param element - function to check
	 */
	private void checkFunction(final RfNamedElement element) {
		if (!(element instanceof RfFunction)) {
			return;
		}

		// Called before the waiver test, so waived functions still reach it.
		checkTimeout();

		// verify waived elements
		if (isWaived(element.getDeclaration())) {
			return;
		}

		// collect the elements to check for accesses and time consuming
		// elements
		final LocalReadWriteVisitor visitor = new LocalReadWriteVisitor();
		final LocalTimeConsumingVisitor timingVisitor = new LocalTimeConsumingVisitor();
		element.visitHidObject(null, visitor);
		element.visitHidObject(null, timingVisitor);

		final Map<HidAccess, List<DVTPair<PathType, RfHid>>> m = visitor.getAccesses();
		final List<Integer> lst = timingVisitor.getTimingOffsets();
		// Sorted so the index j below can only move forward while scanning accesses in order.
		Collections.sort(lst);

		// loop through all the register accesses and check if the last
		// frontdoor access is followed by a backdoor access in the function
		for (final Entry<HidAccess, List<DVTPair<PathType, RfHid>>> e : m.entrySet()) {
			// i scans accesses, j scans timing offsets and k is the index of the latest frontdoor
			// access; k stays -1 until one is found.
			Integer i = Integer.valueOf(0), j = Integer.valueOf(0), k = Integer.valueOf(-1);
			final List<DVTPair<PathType, RfHid>> accessList = e.getValue();

			// find first frontdoor occurrence
			while (i < accessList.size()) {
				if (accessList.get(i).getKey() == PathType.FRONTDOOR) {
					k = i;
					i++;
					break;
				}
				i++;
			}

			// Every access after the first frontdoor is either a newer frontdoor, which updates k,
			// or a backdoor checked against the latest k.
			while (i < accessList.size()) {
				// find the next frontdoor access
				if (accessList.get(i).getKey() == PathType.FRONTDOOR) {
					k = i;
					i++;
					continue;
				}

				// find the first time consuming element that follows the last
				// frontdoor access
				while (j < lst.size() && lst.get(j) <= accessList.get((int) k).getValue().getOffset()) {
					j++;
				}

				// A timing element strictly between the frontdoor and this backdoor means time
				// passed, so no hit is raised.
				if (j < lst.size() && lst.get(j) < accessList.get(i).getValue().getOffset()) {
					i++;
					continue;
				}

				addHit(element.getFile().getParserPath(), accessList.get(i).getValue().getOccurrence(),
						"'" + accessList.get(i).getValue().getName() + "'" + " backdoor access performed on "
								+ HidUtils.toNiceString(e.getKey().getParentHid()) + " right after the " + "'"
								+ accessList.get((int) k).getValue().getName() + "'"
								+ " frontdoor access on line: " + accessList.get((int) k).getValue().getLine()
								+ "!");
				i++;
			}

		}
	}

	// A missing declaration is treated as not waived.
	private boolean isWaived(final RfDefElement element) {
		if (element == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(element.getParserPath(), this);
	}
}
