/*
 * Reports clocking blocks that have no name, using issues recorded under kind 17. onProjectLoaded
 * asks the loaded project to track that kind, and onElement reads back issues of the same kind
 * grouped by parser path, so the two numbers must stay equal. The grouped map goes to the
 * AbstractSVTBSimpleIssues base. The per-file hit limit parameter is hidden.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.20.1.2")
@CheckName("SVTB.20.1.2")
@CheckLabel(labels = {RuleLabel.INTERFACE, RuleLabel.CLOCKING_BLOCK, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.DESIGN})
@CheckTitle("All clocking blocks must be named")
@CheckDescription("A clocking block without a name is not allowed.\n\n" +
                "Check supports pre-waiving.")
@CheckParameterOverride(name="maxHitsPerFile", isVisible = false)
public class Check_SVTB_20_1_2 extends AbstractSVTBSimpleIssues {
    public Check_SVTB_20_1_2(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // The issue argument is ignored, so every unnamed clocking block gets the same text.
    @Override
    protected String messageFor(SVTBIssues issue) {
        return "Clocking block not named";
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(17);
    }

    // Without this tracking call, onElement would be asking for a kind the project was never told
    // to track.
    @Override
    public void onProjectLoaded(RfProject project) {
        project.lintTrackP2LInfo(17);
    }
}
