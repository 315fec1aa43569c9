/*
 * Reports hierarchical references that go more than maxDepth levels deep when the top of the
 * reference chain is a module instance. runCheck hands a fresh inner visitor to the project's hid
 * walk. The walker passes each file to setParserPath and each RfHid to visit. The visitor keeps
 * the last path in currentPath and uses it for both the waiver lookup and the hit location. Depth
 * is the count of the reference plus all of its parent links.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("22.1.32")
@CheckID("R.1174")
@CheckName("R.1174")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.XMR, RuleLabel.DESIGN })
@CheckTitle("Do not use cross module references deep into the design")
@CheckDescription("The rule checks that no cross module references go deeper than <maxLevelCrossReferences> levels."
		+ "\nA maximum level is provided in order to prevent probing into the design too deep, which hinders the reusability of modules."
		+ "\n\nExamples:\n" + "if maxLevelCrossReferences = 3\n" + "path.to.dut.foo   // not allowed\n"
		+ "path.to.other_dut // allowed\n" + "`define PATH_TO_DUT path.to.dut\n" + "`PATH_TO_DUT.foo  // not allowed"
		+ "\n\nCheck supports pre-waiving.")
public class Check_R_1174 extends OVMComplianceCheck {

	// With the default of 3, a reference whose chain has four Hids (itself plus three parents) has
	// depth 4 > 3 and is flagged. The value is unboxed to int when passed on, so it must be set
	// before references are inspected.
	@CheckParameter(name = "maxLevelCrossReferences", description = "Integer value representing the maximum depth of cross module references", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "3")
	protected Integer maxDepth;

	public Check_R_1174(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor());
	}

	private boolean isWaived(ParserPath file) {
		return project.getProjectWaivers().isPathWaived(file, this);
	}

	private final class LocalHidVisitor implements IHidVisitor {

		/**
		 * Holds the path from the most recent setParserPath call; every later check and hit uses
		 * it until the next call.
		 */
		private ParserPath currentPath;

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// The walker hands over objects of the type named by getType, so the argument is cast
			// to RfHid.
			return inspectHid((RfHid) obj);
		}

		@Override
		public void setParserPath(ParserPath path) {
			currentPath = path;
		}

		private void reportDepthExceeded(RfHid hid, int maxDepth) {
			addHits(currentPath, hid,
					"Exceeded maximum depth limit of " + maxDepth + " for XMR: " + HidUtils.toNiceString(hid) + "!");
		}

		/**
		 * Starts at the reference itself and follows getParentHid until null, counting each link.
		 * A chain a.b.c therefore has depth 3 and passes when maxDepth is 3.
		 */
		private boolean exceedsDepth(RfHid hid, int maxDepth) {
			int depth = 0;
			Hid current = hid;
			while (current != null) {
				depth++;
				current = current.getParentHid();
			}

			if (depth > maxDepth) {
				return true;
			} else
				return false;
		}

		// True when the root of the hierarchical reference is an instance
		private boolean isInstancePath(RfHid hid) {
			if (hid == null)
				return false;
			// A reference with no parent access or no parent Hid is a plain name, not a
			// hierarchical path, and is never depth-checked.
			if (hid.getParentAccess() == null || hid.getParentHid() == null) {
				return false;
			}
			Hid current = hid.getParentHid();
			// Climbs to the topmost Hid in the chain; its resolved element decides whether the
			// path starts at an instance.
			while (current.getParentHid() != null) {
				current = current.getParentHid();
			}

			IRfNamedElement hidObj = current.getElement();
			if (hidObj instanceof RfInstanceHolder || hidObj instanceof RfInstance) {
				return true;
			} else
				return false;
		}

		public boolean inspectHid(RfHid hid) {
			if (isWaived(currentPath))
				return true;
			// References that carry accesses are skipped without any depth check.
			if (hid.getAccesses() != null) {
				return true;
			}
			if (!isInstancePath(hid)) {
				return true;
			}
			if (exceedsDepth(hid, maxDepth)) {
				reportDepthExceeded(hid, maxDepth);
			}
			// Returns true in every case, so one reference never stops the traversal.
			return true;
		}

	}

}
