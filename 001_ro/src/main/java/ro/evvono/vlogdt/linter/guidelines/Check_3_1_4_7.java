/*
 * Walks every class derived, directly or indirectly, from the methodology's sequence base class.
 * It reports each public task whose isParentVirtual is false. runCheck finds the base class by
 * name and starts a depth-first recursion at each of its direct children. visitSubclasses checks
 * one class and recurses into its children, and checkPublicTasks emits the hits. One visited set
 * is shared across the whole recursion, so a class reached along several paths is checked only
 * once.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Check rule XVM.3.1.4.7
 */
@CheckVersion("20.1.8")
@CheckID("XVM.3.1.4.7")
@CheckName("XVM.3.1.4.7")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.TASK, RuleLabel.VERIFICATION} )
@CheckTitle( "Sequence tasks must be protected or local" )
@CheckDescription ("In all sequences (extensions of uvm_sequence) tasks must be protected or local.\n" +
		"Users should not call tasks on sequences to move simulation time forward.")
public class Check_3_1_4_7 extends OVMComplianceCheck {

	public Check_3_1_4_7(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// The class name is built from the methodology prefix, so a prefix p yields
		// p_pkg::p_sequence; if that class is not found, the check stops without reporting
		// anything.
		String pkg = OVMUtils.getMethodologyPrefix(project.getLibraryKind(), "");
		RfClass seqClass = project.getRfProject().getClass(pkg + "_pkg::" + pkg + "_sequence", true);
		if (seqClass == null)
			return;

		Collection<RfClass> directSubclasses = seqClass.getChildren();
		if (directSubclasses == null)
			return;

		// The base sequence class itself is never added to the set or checked; only its
		// descendants are.
		Set<RfClass> visited = new HashSet<>();
		for (RfClass subClass : directSubclasses) {
			if (visited.contains(subClass))
				continue;
			visited.add(subClass);
			visitSubclasses(subClass, visited);
		}
	}

	public void visitSubclasses(RfClass rfClass, Set<RfClass> visited) {

		// checkTimeout is called once per visited class, before that class's tasks are examined.
		checkTimeout();
		Collection<RfClass> directSubclasses = rfClass.getChildren();
		// Tasks are checked before the children test, so a leaf class with no subclasses is still
		// checked.
		checkPublicTasks(rfClass);

		if (directSubclasses == null || directSubclasses.isEmpty()) {
			return;
		}

		// Marking a child visited before recursing keeps a class that is reachable by two routes
		// from being checked twice.
		for (RfClass subClass : directSubclasses) {
			if (visited.contains(subClass))
				continue;
			visited.add(subClass);
			visitSubclasses(subClass, visited);
		}
	}

	public void checkPublicTasks(RfClass klass) {

		for (RfFunction function : klass.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC)) {
			// Tasks with isParentVirtual true produce no hit; every other public task gets one
			// message naming the task and its class.
			if (!function.isParentVirtual()) {
				addHit(function, "Sequence task " + function.getName() +
						" in " + klass.getName() + " must be protected or local!");
			}
		}
	}
}
