/*
 * For each non-waived monitor class, reports each covergroup that holds a local coverpoint,
 * together with its first coverpoint. If none of the class's covergroups has a coverpoint, it
 * reports one hit on the class instead. runCheck walks project.monitorClasses, checks the timeout
 * per class and skips classes whose file isWaived accepts. Hits are raised both for what is found
 * and for what is missing.
 */
package ro.evvono.vlogdt.linter.standard.checks;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * A monitor should contain at least one covergroup with at least one coverpoint.
 */
@CheckVersion("3.1")
@CheckID("XVM22a")
@CheckName("XVM22a")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.COVERGROUP, RuleLabel.CLASS,
		RuleLabel.COVERPOINT, RuleLabel.VERIFICATION })
@CheckTitle("Monitor Has Covergroups")
@CheckDescription("The monitor class should at least include one covergroup and one coverpoint statement.\n\nCheck supports pre-waiving.")
public class CheckOVM22a extends OVMComplianceCheck {

	public CheckOVM22a(OVMProject orm, OVMComplianceCategory category) {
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

			boolean coverpointFound = false;
			// A null result is handled like an empty list and ends in the class-level hit below.
			List<RfCovergroup> covergroupsList = monClass.getCovergroupsWithPrefix("", 2, 2);
			if (covergroupsList != null) {
				for (RfCovergroup covergroup : covergroupsList) {
					// Only coverpoints declared directly in the covergroup count, not members
					// reached through other scopes.
					Collection<RfCoverpoint> coverpoints = covergroup.getLocalMembers(RfCoverpoint.class);
					if (coverpoints != null && !coverpoints.isEmpty()) {
						// Only the first coverpoint in the collection's iteration order is
						// reported. A covergroup with three coverpoints therefore yields two hits:
						// one for the covergroup and one for a single coverpoint.
						RfCoverpoint coverpoint = coverpoints.iterator().next();
						addHit(covergroup, "Covergroup '" + covergroup.getName() + "' found in monitor '"
								+ monClass.getName() + "'");
						addHit(coverpoint, "Coverpoint '" + coverpoint.getName() + "' found in monitor '"
								+ monClass.getName() + "'");
						// The loop does not stop at the first match, so each qualifying covergroup
						// in the monitor gets its own pair of hits.
						coverpointFound = true;
					}
				}
			}

			// Example: a monitor with two covergroups that both have no coverpoints gets exactly
			// one hit here and none for the covergroups.
			if (!coverpointFound) {
				addHit(monClass, "No covergroup with at least one coverpoint found in '" + monClass.getName()
						+ "'");
			}

		}
	}

	// Same waiver rule as the other checks: a null file means not waived, otherwise the parser
	// path is looked up in the project waivers.
	private boolean isWaived(RfFileDef file) {

		if (file == null)
			return false;

		return (project.getProjectWaivers().isPathWaived(file.getParserPath(), this));
	}
}
