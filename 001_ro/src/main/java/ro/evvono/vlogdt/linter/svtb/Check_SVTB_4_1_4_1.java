/*
 * Reports delays written as plain numbers without a time unit, based on issues of kind 11 that the
 * project is asked to track when it loads. onElement filters those issues file by file. It skips
 * waived paths, paths with no file definition in the project model and empty lists, and it drops
 * issues whose carry value is 1. The resulting map is returned through the
 * AbstractSVTBSimpleIssues hook that onElement overrides.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.4.1.4.1")
@CheckName("SVTB.4.1.4.1")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.DELAY, RuleLabel.DIRECTIVE, RuleLabel.TIMESCALE })
@CheckTitle("Specify time units for all delays with literal values")
@CheckDescription(value = "Do not rely on the `timescale to define the delay's time unit.\n\n"
        + "Examples:\n"
        + "#1step // allowed\n"
        + "#0     // allowed\n"
        + "#5     // not allowed\n"
        + "\nCheck supports pre-waiving.")

@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_4_1_4_1 extends AbstractSVTBSimpleIssues {

    /** The regex that would check if the timeliteral is zero or 1step */
    public static final Pattern TIME_LITERAL_PATTERN = Pattern.compile("0|1step");

    public Check_SVTB_4_1_4_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void onProjectLoaded(RfProject rfProject) {
        // Same kind number, 11, as onElement reads; the two must change together.
        rfProject.lintTrackP2LInfo(11);
    }

    @Override
    protected String messageFor(SVTBIssues issue) {
        return "Time literal without unit!";
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        Map<ParserPath, List<SVTBIssues>> hits = new HashMap<>();
        Map<ParserPath, List<SVTBIssues>> issuesOfKindAll = project.getSVTBIssuesWithKind(11);
        for (ParserPath pp : issuesOfKindAll.keySet()) {
            if (project.getProjectWaivers().isPathWaived(pp, this)) {
                continue;
            }

            if (project.getRfProject().getFileDefUsingParserPath(pp) == null) {
                continue;
            }

            List<SVTBIssues> issues = issuesOfKindAll.get(pp);
            if (issues == null || issues.isEmpty()) {
                continue;
            }

            // Checked once per file, after the cheaper filters have passed.
            checkTimeout();
            List<SVTBIssues> issuesOfKindProject = new ArrayList<>();
            for (SVTBIssues i : issues) {
                // Issues with carry 1 are left out. A file whose issues all have carry 1 still
                // gets an entry, with an empty list.
                if (i.getCarry() != 1) {
                    issuesOfKindProject.add(i);
                }
            }
            hits.put(pp, issuesOfKindProject);
        }
        return hits;
    }

    /**
     *
     * @param time the literal to check
     * @return <code>true</code> if the time param is a valid time literal
     */
    protected boolean isTimeLiteral(String time) {
        // Accepts exactly "0" or "1step", since matches() needs the whole string, or anything
        // LintUtils.isTimeLiteral accepts. For example, "0" and "1step" pass, "5" passes only if
        // LintUtils accepts it, and null fails.
        if (time == null) {
            return false;
        }
        if (!TIME_LITERAL_PATTERN.matcher(time).matches() && !LintUtils.isTimeLiteral(time)) {
            return false;
        }
        return true;
    }
}
