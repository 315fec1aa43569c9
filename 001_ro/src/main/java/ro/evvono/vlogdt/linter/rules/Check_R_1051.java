/*
 * Reports functions in non-XVM classes derived from uvm_component whose names are pre_ or post_
 * variants of the reset, configure, main and shutdown phases. runCheck resolves
 * uvm_pkg::uvm_component once and stores it in a field. If the class is absent, nothing is
 * checked. Otherwise each non-XVM class goes through checkClass, which skips waived files and
 * non-descendants, and then reportPhaseOverrides matches its local function names against a fixed
 * name set.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("21.1.51")
@CheckID("R.1051")
@CheckName("R.1051")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Do not override the predefined pre- and post- phase methods")
@CheckDescription("This check flags the overrides of the pre- and post- phase methods from XVM\n"
		+ "The predefined run-time phases with the pre_ and post_ prefixes have informal descriptions that are extremely similar to the other predefined phases.\n"
		+ "To avoid making unwarranted assumptions about the meaning of these phases it is best to confine "
		+ "yourself to overriding the reset, configure, main, and shutdown phases and to add user-defined phases in other cases.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1051 extends OVMComplianceCheck {
	// Resolved in runCheck and read by checkClass, so checkClass is only meaningful after runCheck
	// has set it for the current project.
	private RfClass uvmComponent;
	// Exactly eight names. Unprefixed phases such as main_phase are not in the set and are never
	// reported.
	private static final Set<String> prePostPhaseMethods = new HashSet<>();

	static {
		prePostPhaseMethods.add("pre_reset_phase");
		prePostPhaseMethods.add("post_reset_phase");
		prePostPhaseMethods.add("pre_configure_phase");
		prePostPhaseMethods.add("post_configure_phase");
		prePostPhaseMethods.add("pre_main_phase");
		prePostPhaseMethods.add("post_main_phase");
		prePostPhaseMethods.add("pre_shutdown_phase");
		prePostPhaseMethods.add("post_shutdown_phase");
	}

	public Check_R_1051(OVMProject pc, OVMComplianceCategory category) {
		super(pc, category);
	}

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();

		uvmComponent = project.getClass("uvm_pkg::uvm_component", true);
		if (uvmComponent == null)
			return;

		for (RfNamedElement rn : this.project.getAllNonXVMClasses()) {
			// The cast assumes that getAllNonXVMClasses yields only RfClass instances.
			RfClass rc = (RfClass) rn;
			checkClass(rc);
		}
	}

	private void checkClass(RfClass rc) {
		if (rc == null) {
			return;
		}

		checkTimeout();

		RfFileDef rfFileDef = rc.getFile();
		if (rfFileDef == null) {
			return;
		}

		// Waivers are looked up by the path of the file defining the class, so a waiver applies to
		// every function in that class.
		if (project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this)) {
			return;
		}

		// Classes that do not have uvm_component as an ancestor are skipped, whatever their
		// functions are named.
		if (!LintUtils.hasAncestor(rc, uvmComponent)) {
			return;
		}

		// Only functions declared directly in the class are examined, not inherited ones.
		reportPhaseOverrides(rc.getLocalMembers(RfFunction.class), rc);
	}

	private void reportPhaseOverrides(Collection<RfFunction> localMembers, RfClass rc) {
		if (localMembers == null || localMembers.isEmpty()) {
			return;
		}

		for (RfFunction f : localMembers) {
			// Null entries and predefined functions are skipped, so the library's own phase
			// methods add no hits.
			if (f == null || f.isPredefined()) {
				continue;
			}

			String fName = f.getName();

			// Exact name match. A class "my_drv" derived from uvm_component that declares
			// pre_main_phase gets "Phase method 'pre_main_phase' is overridden in the 'my_drv'
			// class!", while its main_phase gets nothing.
			if (prePostPhaseMethods.contains(fName)) {
				// The hit is attached to the function element itself rather than to a path and
				// occurrence.
				addHit(f, "Phase method '" + fName + "' is overridden in the '" + rc.getName() + "' class!");
			}
		}
	}
}
