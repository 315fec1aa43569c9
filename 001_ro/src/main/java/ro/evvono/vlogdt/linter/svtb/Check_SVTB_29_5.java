/*
 * Reports each program block declaration with one fixed message. onProjectLoaded asks the
 * reflection project to track issue kind 123, and onElement reads the issues of that same kind
 * from the project, grouped by parser path. messageFor ignores the issue and returns the same text
 * for each one, and the per-file hit limit parameter is hidden from users.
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

@CheckVersion("3.4")
@CheckID("SVTB.29.5")
@CheckName("SVTB.29.5")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.PROGRAM})
@CheckTitle("Banned program blocks")
@CheckDescription("Do not use program blocks.\n\n" +
        "Examples:\n" +
        "program my_program; // not allowed\n" +
        "\t...\n" +
        "endprogram\n\n" +
        "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_29_5 extends AbstractSVTBSimpleIssues {

    public Check_SVTB_29_5(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void onProjectLoaded(RfProject rfProject) {
        // Must stay equal to the kind passed to getSVTBIssuesWithKind, so that the issues tracked
        // are the ones read back in onElement.
        rfProject.lintTrackP2LInfo(123);
    }

    @Override
    protected String messageFor(SVTBIssues issue) {
        return "Not allowed program declaration!";
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(123);
    }
}
