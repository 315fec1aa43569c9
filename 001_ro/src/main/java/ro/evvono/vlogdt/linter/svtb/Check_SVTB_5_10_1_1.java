/*
 * Reports issues of kind 15 that the parser collects per path, each with one fixed message.
 * onProjectLoaded asks the project to track that kind. onElement returns the collected map of path
 * to issue list, and messageFor gives the text, as hooks of AbstractSVTBSimpleIssues. The
 * inherited maxHitsPerFile parameter is hidden for this check.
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
@CheckID("SVTB.5.10.1.1")
@CheckName("SVTB.5.10.1.1")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.PARAMETER, RuleLabel.PORT})
@CheckTitle("Do not use parameter keywords in parameter port declaration")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
@CheckDescription("In a parameter port #(...) the use of the parameter keyword is implicit. Therefore the use of the parameter, specparam, and localparam keywords is forbidden. This simplifies code parsing by tools.\n\nNot Allowed:\n" +
        "   module module_name#(parameter p=5) ();\n" +
        "   class class_name#(parameter f=3, parameter type t=bit);\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_5_10_1_1 extends AbstractSVTBSimpleIssues {
    public Check_SVTB_5_10_1_1(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
    }

    // The same kind number, 15, is used here and in onElement. Changing only one of them would
    // track one kind and report another.
    @Override
    public void onProjectLoaded(RfProject project) {
        project.lintTrackP2LInfo(15);
    }


    // The message ignores the issue's contents, so every hit of this check reads the same.
    @Override
    protected String messageFor(SVTBIssues issues) {
        return "Parameter keyword found!";
    }

    // Returns the project's issues of kind 15, grouped by parser path.
    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(15);
    }
}
