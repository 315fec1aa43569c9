/*
 * Looks for a "PACKAGE_README.TXT" file in the project's root directory through the base-class
 * findFile. It first confirms that the root exists and is a directory, and adds no hits of its
 * own.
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
 * CheckPKVR rule implementation
 */
@CheckVersion("3.1")
@CheckID("PKVR")
@CheckName("PKVR")
@CheckLabel(labels = { RuleLabel.PACKAGE, RuleLabel.FILE })
@CheckTitle("Valid README File")
@CheckDescription("Verify that there is a legal PACKAGE_README.txt file at the top level of the package.")
public class CheckPKVR extends AbstractFileCheck {

	public CheckPKVR(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		File dir = OVMUtils.getProjectDirectory(project.getProject());
		// A null, missing or non-directory root ends the check before any lookup is made.
		if((null == dir) || !dir.exists() || !dir.isDirectory())
			return;
		// Unlike the directory lookups in the PKVD check, the third argument here is false.
		findFile("PACKAGE_README.TXT", dir, false, false);
	}

}
