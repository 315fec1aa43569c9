/*
 * Reports issues the parser records for one issue kind, handing them grouped by file to
 * AbstractSVTBSimpleIssues with one fixed message. onProjectLoaded turns on tracking of that kind,
 * onElement returns the tracked issues, and messageFor supplies the same text for each of them.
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

/**
 * The maxHitsPerFile parameter is declared invisible for this check.
 */
@CheckVersion("3.1")
@CheckID("SVTB.8.4.4")
@CheckName("SVTB.8.4.4")
@CheckTitle("Name all forks")
@CheckDescription(
        "It allows more controlled termination of threaded processes.\n\n" +
        "Example:\n" +
        "fork: myfork\n" +
        "...\n" +
        "join_any: myfork\n" +
        "disable myfork;\n\n" +
        "Check supports pre-waiving."
        )
@CheckLabel(labels = { RuleLabel.PROCESS, RuleLabel.NAME, RuleLabel.FORK, RuleLabel.STYLING })
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_8_4_4 extends AbstractSVTBSimpleIssues {

    /**
     * <p>
     * Constructor for Check_SVTB_8_4_4.
     * </p>
     *
     * @param ovmProject
     * 		a {@link OVMProject} object.
     * @param complianceCategory
     * 		a {@link OVMComplianceCategory} object.
     */
    public Check_SVTB_8_4_4(OVMProject ovmProject, OVMComplianceCategory complianceCategory) {
        super(ovmProject, complianceCategory);
    }

    @Override
    public void onProjectLoaded(RfProject rfProject) {
        // Uses the same kind number as onElement, so the issues tracked here are the ones read
        // there.
        rfProject.lintTrackP2LInfo(36);
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        // Issues are grouped by parser path and are of the kind enabled in onProjectLoaded.
        return project.getSVTBIssuesWithKind(36);
    }

    @Override
    protected String messageFor(SVTBIssues svtbIssues) {
        return "Thread not named!";
    }
}
