/*
 * Reports each root class, meaning a class with no parent, that has at least one child class but
 * carries neither the virtual qualifier nor interface-class status. runCheck walks every project
 * class once, calls checkTimeout for each, and adds at most one hit per class.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("16.1.30")
@CheckID("SVTB.7.30")
@CheckName("SVTB.7.30")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.VERIFICATION })
@CheckTitle("Base classes must be declared virtual")
@CheckDescription("Any class that has other classes extending from it and is not extending another class must be a considered a base class and declared virtual\n\nExamples:\n\nclass grand_parent1; endclass // not allowed\nclass parent1 extends grand_parent1; endclass\nclass child1 extends parent1; endclass\n\nvirtual class grand_parent2; endclass // allowed\nclass parent2 extends grand_parent2; endclass\nclass child2 extends parent2; endclass")
@CheckReapplyDisable
public class Check_SVTB_7_30 extends OVMComplianceCheck {

	/**
	 * Traverse through all the classes
	 * For all the classes without parent that have children, check that they
	 * have the virtual qualifier
	 */
	public Check_SVTB_7_30(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Example: for grand_parent1 <- parent1 <- child1, only grand_parent1 passes both filters
		// below, and it is reported unless declared virtual.
		for (RfClass rc : project.getAllClasses()) {
			
			checkTimeout();
			
			// Only roots count as base classes, so a class that extends another is never reported,
			// even if it has children.
			if (rc.getParent() != null)
				continue;

			Collection<RfClass> childLclasses = rc.getChildren();
			// A null or empty child collection marks a standalone class rather than a base, so no
			// hit is added.
			if (childLclasses == null || childLclasses.isEmpty())
				continue;
			// If parent class is null and it has children classes,
			// Check that it is declared as virtual, else report
			if (!rc.hasVirtualQualifier() && !rc.isInterfaceClass())
				addHit(rc, "Base class '" + ((RfNamedElement) rc).getName() + "' must be declared virtual!");
		}
	}

}
