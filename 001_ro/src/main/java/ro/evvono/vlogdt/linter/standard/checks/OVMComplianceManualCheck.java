/*
 * A check that never runs any analysis: runCheck and clearHits do nothing, and its status is
 * whatever was last given to setStatus2, starting at ERROR. hasParameterField answers true for any
 * field name.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.core.Messages;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;

@CheckVersion("3.1")
@CheckID("MANUAL")
@CheckName("Manual Check Name")
@CheckTitle("Manual Check Title")
@CheckDescription("Manual Check Description")
public class OVMComplianceManualCheck extends OVMComplianceCheck {
	
	private CheckStatus status = CheckStatus.ERROR;
	
	public OVMComplianceManualCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/**
	 * Name, title and description come from the caller's texts after Messages.substitute fills in
	 * the project's library kind prefixes, so each text is adapted to the project it belongs to.
	 */
	public OVMComplianceManualCheck(String id, String descShort, String descLong, OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Substitute the project's methodology names into the texts
		String vlmID = Messages.substitute(id, project.getLibraryKindPrefixes());
		String vlmTitle = Messages.substitute(descShort, project.getLibraryKindPrefixes());
		String vlmDesc = Messages.substitute(descLong, project.getLibraryKindPrefixes());
		setName(vlmID);
		setTitle(vlmTitle);
		setDescription(vlmDesc);
	}
	
	@Override
	public void clearHits() {
		// Manual checks don't have hits
	}
	
	@Override
	public CheckStatus getStatus() {
		return status;
	}
	
	/**
	 * This is the only way to change the status that getStatus returns; nothing in this class
	 * calls it.
	 */
	public void setStatus2(CheckStatus s) {
		status = s;
	}
	
	@Override
	public void runCheck() {
		// Manual checks don't do anything
	}
	
	@Override
	public boolean hasParameterField(String field) {
		return true;
	}
}
