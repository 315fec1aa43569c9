/*
 * Reports tasks declared inside sequence item classes. runCheck gathers the project's sequence
 * item classes and passes them, with "task" as the only illegal nature, to the inherited
 * checkDeclaredElements. The other overrides supply the message, an empty per-class check and the
 * rule for skipping elements.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * XVM.3.5 - Tasks shall not be declared in sequence items
 */
@CheckVersion("18.1.32")
@CheckID("XVM.3.5")
@CheckName("XVM.3.5")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.TASK, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("Do not declare tasks in sequence items")
@CheckDescription("Do not declare tasks sequence items.\n\n"
		+ "Check supports pre-waiving.")
public class Check_3_5 extends AbstractDeclaredClassElementsCheck {

	public Check_3_5(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	@Override
	public String describeElement(RfNamedElement element, RfNamedElement parentDeclaredClass) {
		// For a task drive in class my_item the text is: Task 'drive' declared inside sequence
		// item class 'my_item'!
		return "Task '" + element.getName() + "' declared inside sequence item class '" + parentDeclaredClass.getName() + "'!";
	}

	@Override
	public void checkClass(RfClass rfClass) {
		// no per-class check
	}

	@Override
	public boolean shouldSkipElement(RfNamedElement element, RfNamedElement parentDeclaredClass) {
		// Returns true whenever parentDeclaredClass is an RfClass other than the element itself.
		// It returns false for a null parent, a parent that is not an RfClass, or a parent equal
		// to the element.
		if ((parentDeclaredClass instanceof RfClass) && !parentDeclaredClass.equals(element)) {
			return true;
		}
		return false;
	}

	@Override
	public void runCheck() {
		// A null or empty map means no sequence items, so nothing is reported.
		Map<String, RfClass> sequenceItemClasses = project.sequenceItemClasses;
		if ((sequenceItemClasses == null) || sequenceItemClasses.isEmpty()) {
			return;
		}
		// The set keeps one copy of a class object even if it appears under several map keys.
		Set<RfClass> declaredClasses = new HashSet<>();
		declaredClasses.addAll(sequenceItemClasses.values());
		// Only elements of nature "task" are treated as illegal, so functions declared in sequence
		// items are not reported.
		HashSet<String> illegalSubclassNatures = new HashSet<>();
		illegalSubclassNatures.add("task");
		checkDeclaredElements(declaredClasses, null, illegalSubclassNatures);
	}
}
