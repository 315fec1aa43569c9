/*
 * Reports net alias statements whose right-hand side uses a hierarchical identifier, as in alias i
 * = foo.goo. A single AssignmentVisitor is run over every hid operator in the project. Operators
 * marked as aliases are checked against the waiver for the current parser path. Then each
 * right-hand identifier reached through a parent access of kind 0 that has a parent hid is
 * reported at that path.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.2")
@CheckID("R.1312")
@CheckName("R.1312")
@CheckLabel(labels = { RuleLabel.ASSIGNMENT })
@CheckTitle("Do not use hierarchical identifiers in net alias statements")
@CheckDescription("This check flags the usage of hierarchical identifiers in net alias statements.\n\n" + "Example:\n"
		+ "\n" + "alias i = foo.goo;    // not allowed\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1312 extends OVMComplianceCheck {

	private class AssignmentVisitor implements IHidVisitor {
		/**
		 * Holds the value last given to setParserPath; checkHierarchicalAlias reads it both for
		 * the waiver test and as the hit location.
		 */
		private ParserPath path;

		public boolean checkHierarchicalAlias(RfHidOperator operator) {
			// Non-alias operators return before the timeout and waiver checks.
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_ALIAS))
				return true;
			checkTimeout();
			if(isExcludedPath(path))
				return true;
			for (IHidObject obj : operator.getRHValues()) {
				if (obj instanceof RfHidAccess)
					obj = ((RfHidAccess) obj).getParentHid();
				if (!(obj instanceof RfHid))
					continue;
				RfHid hid = (RfHid) obj;
				HidAccess hidAccess = hid.getParentAccess();
				// An identifier with no parent access, such as a plain name, is never flagged;
				// neither is one whose access kind is not 0.
				if (hidAccess == null || hidAccess.getAccessKind() != 0)
					continue;
				// For alias i = foo.goo, goo's parent access has foo as its parent hid, so a hit
				// quoting the hid path is raised.
				if (hidAccess.getParentHid() != null) {
					addHits(path, hid, "Avoid hierarchical access '" + LintUtils.getHidPath(hid) + "'!");
				}
			}
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject e) {
			return checkHierarchicalAlias((RfHidOperator) e);
		}
	}

	public Check_R_1312(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The project object is both the receiver and the first argument of the visit.
		project.getRfProject().visitHidObject(project.getRfProject(), new AssignmentVisitor());
	}

	private boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
