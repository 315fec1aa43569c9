/*
 * Reports each covergroup of a non-waived monitor class that is not constructed inside that
 * class's new constructor. runCheck takes the first constructor found under the name new. It lets
 * CovergroupInstantiationVisitor walk that constructor's hid tree and collect the covergroups
 * whose constructor appears on the right of an assignment. It then tests every covergroup of the
 * class against that set. A fresh visitor is made for each class, so the set never mixes two
 * monitors.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Monitor covergroups should be instantiated in new method.
 */
@CheckVersion("3.1")
@CheckID("XVM22b")
@CheckName("XVM22b")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.COVERGROUP, RuleLabel.CLASS_INSTANTIATION,
		RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION })
@CheckTitle("Monitor's Covergroups Instantiation")
@CheckDescription("The monitor covergroups must be constructed in the new() method.\n\nCheck supports pre-waiving.")
public class CheckOVM22b extends OVMComplianceCheck {

	public CheckOVM22b(OVMProject orm, OVMComplianceCategory category) {
		super(orm, category);
	}

	@Override
	public void runCheck() {

		if (project.monitorClasses.isEmpty())
			return;

		for (RfClass monClass : project.monitorClasses.values()) {

			checkTimeout();
			if (isWaived(monClass.getFile()))
				continue;

			// Only the first constructor in the list is used. A null or empty list leaves newFunc
			// null, which later turns every covergroup into a hit.
			List<RfFunction> newsList = monClass.getConstructorsWithPrefix("new", 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			RfFunction newFunc = null;
			if (newsList != null && !newsList.isEmpty()) {
				newFunc = newsList.get(0);
			}

			// The visitor is created even when there is no constructor; its set then simply stays
			// empty.
			CovergroupInstantiationVisitor assignmentsVisitor = new CovergroupInstantiationVisitor();
			if (newFunc != null)
				newFunc.visitHidObject(null, assignmentsVisitor);

			// A null covergroup list skips the class without any hit, so a monitor with no
			// covergroups passes.
			List<RfCovergroup> covergroupsList = monClass.getCovergroupsWithPrefix("", 2, 1);
			if (covergroupsList == null)
				continue;

			for (RfCovergroup covergroup : covergroupsList) {
				// Without a constructor, every covergroup is reported; otherwise a covergroup
				// passes only if the visitor recorded it. Example: with covergroups cg_a and cg_b
				// and only cg_a constructed in new, there is one hit, for cg_b.
				if (newFunc == null || !assignmentsVisitor.constructedCovergroups.contains(covergroup)) {
					addHit(covergroup, "Covergroup " + covergroup.getName()
							+ " is not constructed in the new() method");
				}
			}
		}
	}

	private boolean isWaived(RfFileDef file) {

		if (file == null)
			return false;

		return (project.getProjectWaivers().isPathWaived(file.getParserPath(), this));
	}

	// Gathers, during one walk of a constructor body, the covergroups whose constructor is called
	// on the right-hand side of an assignment.
	private static class CovergroupInstantiationVisitor extends HidOperatorVisitor {

		/**
		 * Filled only by visit and read directly by runCheck through the enclosing class, after
		 * the walk has finished.
		 */
		private Set<RfCovergroup> constructedCovergroups = new HashSet<RfCovergroup>();

		public CovergroupInstantiationVisitor() {
			super(null, false);
		}

		@Override
		public boolean visit(HidOperator obj) {
			if (obj instanceof RfHidOperator) {
				RfHidOperator hidOperator = (RfHidOperator) obj;
				if (hidOperator.isAssignment()) {
					Set<HidFlatteningOption> options = new HashSet<HidFlatteningOption>(Arrays
							.asList(HidFlatteningOption.IGNORE_IMPLICITS));
					// Only the right-hand side is examined, so a covergroup is recorded by the
					// constructor it calls, not by the variable it is assigned to.
					Collection<? extends IHid> rhHids = hidOperator.getRHHids(options);
					for (IHid hid : rhHids) {
						if (hid instanceof RfHid) {
							RfHid rfHid = (RfHid) hid;
							IRfNamedElement referredElement = rfHid.getElement();
							// The covergroup is taken from the enclosing scope of a predefined
							// constructor. Referred elements of any other kind, and constructors
							// enclosed by anything but a covergroup, add nothing.
							if (referredElement instanceof RfPredefinedFunction) {
								RfPredefinedFunction function = (RfPredefinedFunction) referredElement;
								if (function.isConstructor()) {
									RfNamedElement parent = function.getEnclosingScope();
									if (parent instanceof RfCovergroup) {
										constructedCovergroups.add((RfCovergroup) parent);
									}
								}
							}
						}
					}
				}
			}
			// Returning true for every operator lets the walk go on, so assignments anywhere in
			// the body are seen, not only the first.
			return true;
		}
	}
}
