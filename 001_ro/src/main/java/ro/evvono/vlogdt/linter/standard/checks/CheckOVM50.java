/*
 * Checks each monitor class for calls to begin_tr and end_tr. For every monitor whose file is not
 * waived, runCheck asks LintUtils.collectHids for a list of Boolean results of isFunctionNamed,
 * once per method name, and treats any TRUE as a found call. It then raises at most one hit per
 * monitor, naming whichever of the two calls is missing.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 *
 * Note: Check supports pre-waiving.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM50")
@CheckName("XVM50")
@CheckTitle("Monitor must call begin_tr, end_tr")
@CheckDescription("In every monitor check the usage of begin_tr, end_tr.\n\nCheck supports pre-waiving.")
@CheckLabel(labels = { RuleLabel.MONITOR, RuleLabel.METHOD, RuleLabel.VERIFICATION })
public class CheckOVM50 extends OVMComplianceCheck {

	public CheckOVM50(OVMProject par, OVMComplianceCategory category) {
		super(par, category);
	}

	@Override
	public void runCheck() {

		// Check if it makes sense
		if (project.monitorClasses.isEmpty()) {
			// With no monitor classes there is nothing to scan and no hit is raised.
			return;
		}

		// run for each monitor class
		for (RfClass rc : project.monitorClasses.values()) {
			// Called before the waiver test, so it runs for waived monitors too.
			checkTimeout();

			// Ignore if the file is waived
			if (isFileWaived(rc.getFile())) {
				continue;
			}
			// Reset for each monitor so that a result from one class never carries over to the
			// next.
			Boolean beginFound = false;
			Boolean endFound = false;

			// Check for begin_tr usage in monitor
			final List<Boolean> beginTr = LintUtils.collectHids(rc, para -> isFunctionNamed(para.getHid(), "begin_tr"), this);
			// Stops at the first TRUE. An empty list leaves the flag false, which is then reported
			// as a missing call.
			for (Boolean f : beginTr) {
				if (f.equals(Boolean.TRUE)) {
					beginFound = true;
					break;
				}
			}

			// Check for end_tr usage in monitor
			final List<Boolean> endTr = LintUtils.collectHids(rc, para -> isFunctionNamed(para.getHid(), "end_tr"), this);
			for (Boolean f : endTr) {
				if (f.equals(Boolean.TRUE)) {
					endFound = true;
					break;
				}
			}

			// If begin_tr or end_tr were not found, create elements hits
			if (beginFound == false && endFound == false) {
				// Example: a monitor that calls begin_tr but not end_tr has beginFound true and
				// endFound false, so it reaches the third branch; when both calls are found, no
				// hit is raised.
				addHit(rc, "Monitor '" + rc.getName() + "' does not call begin_tr() and end_tr() methods!");
			} else if (beginFound == false) {
				addHit(rc, "Monitor '" + rc.getName() + "' does not call begin_tr() method!");
			} else if (endFound == false) {
				addHit(rc, "Monitor '" + rc.getName() + "' does not call end_tr() method!");
			}
		}
	}

	/**
	 *
	 * Returns true if the element of the hid is a function with the given name, otherwise false
	 *
	 */
	private boolean isFunctionNamed(RfHid hid, String name) {
		// A hid whose element is null or is not a function fails the instanceof test and returns
		// false. Names are compared with equals, so matching is exact and case-sensitive.
		final IRfNamedElement element = hid.getElement();
		if (element instanceof RfFunction) {
			final RfFunction function = (RfFunction) element;
			if (!function.getName().equals(name)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean isFileWaived(RfFileDef file) {
		// A class without a file is never treated as waived.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
