/*
 * Checks that the project's root directory holds "docs", "examples" and "sv" entries, looking each
 * one up with the base-class findFile. runCheck adds no hits itself, so any reporting is left to
 * findFile.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.io.File;

import ro.evvono.vlogdt.linter.AbstractFileCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.OVMUtils;

/**
 * CheckPKVD rule implementation
 */
@CheckVersion("3.1")
@CheckID("PKVD")
@CheckName("PKVD")
@CheckLabel(labels = { RuleLabel.PACKAGE, RuleLabel.FILE })
@CheckTitle("Valid Directory Structure")
@CheckDescription("Verify that the package's directory is structured correctly (i.e. contains the example and docs directories and the source directory sv/e/sc)")
public class CheckPKVD extends AbstractFileCheck {
	public CheckPKVD(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {
		File dir = OVMUtils.getProjectDirectory(project.getProject());
		// Without an existing root directory there is nothing to search, so the check ends before
		// any lookup.
		if((null == dir) || !dir.exists() || !dir.isDirectory())
			return;

		// Each name is looked up on its own, so a missing "docs" does not stop the lookups for
		// "examples" and "sv". All three pass true as the third argument, where the README check
		// passes false.
		findFile("docs", dir, true, false);
		findFile("examples", dir, true, false);
		findFile("sv", dir, true, false);
	}

}
