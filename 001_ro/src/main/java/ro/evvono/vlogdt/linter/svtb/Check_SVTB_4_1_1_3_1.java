/*
 * Reports literals that use the 's' signed marker, based on issues of kind 2 collected during
 * parsing. onProjectLoaded asks the project to track that kind, onElement returns the recorded
 * issues per file, and messageFor supplies the same text for each issue. These overrides fill in
 * hooks of AbstractSVTBSimpleIssues.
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
@CheckID("SVTB.4.1.1.3.1")
@CheckName("SVTB.4.1.1.3.1")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE })
@CheckTitle("Do not use 's' for signed values")
@CheckDescription("Setting signed values with a +/- sign is much easier to understand and reduces "
        + "the chance of an error.\n" + "\n" + "Examples:\n" + "byte x = 8'sd232; // not allowed\n"
        + "byte y = -8'd232; // allowed\n\n"
        + "\nCheck supports pre-waiving.")

@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_4_1_1_3_1 extends AbstractSVTBSimpleIssues {

    public Check_SVTB_4_1_1_3_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void onProjectLoaded(RfProject rfProject) {
        // Uses the same kind number, 2, as onElement; changing one without the other makes them
        // refer to different issue kinds.
        rfProject.lintTrackP2LInfo(2);
    }

    @Override
    protected String messageFor(SVTBIssues issue) {
        return "'s' used for signed values";
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(2);
    }
}
