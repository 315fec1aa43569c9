/*
 * Reports uses of package export, based on issues recorded under kind 29. onProjectLoaded asks the
 * project to track kind 29, and onElement reads back issues of that same kind grouped by parser
 * path, so both numbers must match. messageFor ignores the issue and returns one fixed text, and
 * the per-file hit limit is hidden.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.21.2.1")
@CheckName("SVTB.21.2.1")
@CheckLabel(labels = {RuleLabel.PACKAGE})
@CheckTitle("Forbidden: Package export")
@CheckDescription("Package export is not allowed.\n\n" +
                "Examples:\n\n" +
                "package my_pkg;\n\tfunction void foo();\n\t" +
                "endfunction\n" +
                "endpackage\n\n" +
                "import my_pkg::foo; // allowed\n" +
                "export my_pkg::foo; // not allowed\n\n" +
                "Check supports pre-waiving.")
@CheckReapplyDisable
@CheckParameterOverride(name="maxHitsPerFile", isVisible = false)
public class Check_SVTB_21_2_1 extends AbstractSVTBSimpleIssues {
    public Check_SVTB_21_2_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // The text is the same for every export found; nothing from the issue is used.
    @Override
    protected String messageFor(SVTBIssues issue) {
        return "Package export is used";
    }

    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(29);
    }

    // Must request the same kind that onElement reads, or there would be no tracked issues to
    // report.
    @Override
    public void onProjectLoaded(RfProject project) {
        project.lintTrackP2LInfo(29);
    }
}
