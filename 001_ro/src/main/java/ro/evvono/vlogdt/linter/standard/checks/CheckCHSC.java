/*
 * Reports whether the project holds scoreboard classes, using the project's precomputed
 * scoreboardClasses map. Every class found produces a "present" hit. Finding none produces one
 * project-level "missing" hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;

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
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * This class implements "Scoreboard Support" (CHSC) check
 */
@CheckVersion("3.1")
@CheckID("CHSC")
@CheckName("CHSC")
@CheckLabel(labels = {RuleLabel.CHECKING, RuleLabel.SCOREBOARD, RuleLabel.PACKAGE, RuleLabel.VERIFICATION})
@CheckTitle("Scoreboard Support")
@CheckDescription("Verify that the package contains a class that inherits from xvm_scoreboard.")
public class CheckCHSC extends OVMComplianceCheck {
    public CheckCHSC(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        // check if there is a Scoreboard class
        boolean hasScoreboard = false;
        // A null map is handled the same as an empty one: the flag stays false and the missing hit
        // follows.
        if (project.scoreboardClasses != null) {
            Collection<RfClass> allScoreboards = project.scoreboardClasses.values();
            for (RfClass sb : allScoreboards) {
                // Each scoreboard gets its own informational hit, so several scoreboards produce
                // several hits.
                addHit(sb, "Scoreboard present");
                hasScoreboard = true;
            }
        }
        if (!hasScoreboard) {
            // if there is no scoreboard in project, report it
            addMacroHit((VlogMacroInfo) null, "Scoreboard is missing");
        }
    }
}
