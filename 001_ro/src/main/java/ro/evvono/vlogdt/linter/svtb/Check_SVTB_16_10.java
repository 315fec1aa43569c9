/*
 * Reports every anonymous coverpoint or cross in the project's covergroups. runCheck skips
 * covergroups whose file is waived for this check and fetches the coverpoints of the rest, crosses
 * included as RfCovercross. It then adds one hit per anonymous item, naming it by its runtime
 * type.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("16.1.29")
@CheckID("SVTB.16.10")
@CheckName("SVTB.16.10")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERPOINT, RuleLabel.VERIFICATION })
@CheckTitle("Do not use anonymous coverpoints/covercrosses")
@CheckDescription("Do not use anonymous coverpoints/covercrosses\n\nExamples:\ncoverpoint cp1; // not allowed\nnamed_cp : coverpoint cp2; // allowed\n\ncross c1; // not allowed\nnamed_cr cross c2; // allowed\n\nCheck supports pre-waiving.")
public class Check_SVTB_16_10 extends OVMComplianceCheck {

	public Check_SVTB_16_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		Collection<RfNamedElement> covergroups = project.getAllCovergroups();
		for (RfNamedElement rfCovergroup : covergroups) {

			// skip pre-waived covergroups
			if (isFileWaived(rfCovergroup.getFile())) continue;

			// get the covercrosses/coverpoints
			List<RfCoverpoint> anonymousCoverpoints = rfCovergroup.getCoverpointsWithPrefix("", 2, 1);
			// A covergroup with nothing returned is skipped before checkTimeout, so the timeout is
			// polled only for groups that have items.
			if ((anonymousCoverpoints == null) || anonymousCoverpoints.isEmpty()) continue;
			checkTimeout();

			// create a hit for each anonymous coverpoint
			for (RfCoverpoint rfCoverpoint : anonymousCoverpoints) {
				// Each item is tested here, so a named one such as named_cp : coverpoint cp2
				// produces no hit.
				if (!rfCoverpoint.isAnonymous()) continue;
				// For example, an anonymous cross c1 gives "Anonymous covercross used!".
				addHit(rfCoverpoint, "Anonymous " + (rfCoverpoint instanceof RfCovercross ? "covercross" : "coverpoint") + " used!");
			}
		}

	}

	/**
	 * Is the file waived or not
	 * 
	 * @param file the element getFile().
	 * @return true if the file is waived from this check
	 */
	private boolean isFileWaived(RfFileDef file) {
		// An element without a file is never treated as waived, so its covergroup is still
		// checked.
		if (file == null) return false;
		// Waivers are matched on the file's path, so waiving a file silences every covergroup in
		// it.
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
