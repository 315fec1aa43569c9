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
 * 27.5.4 DO NOT USE O or l/I as a prefix_ or _suffix
 *
 */
@CheckVersion("3.1")
@CheckID("SVTB.27.5.4")
@CheckName("SVTB.27.5.4")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Do not use O or l/I as a prefix_ or _suffix")
@CheckDescription("Do not use capital o (O), lowercase L (l), or capital I (I) alone as prefix or suffix.\n"
                  + "Different fonts make zero (0) and capital o (O) look the same.\n"
                  + "Different fonts make one (1) look like lower case L (l) and/or capital i (I).\n"
                  + "This rule applies to the names of everything: classes, variables, interfaces, modules, "
                  + "ports, parameters, etc.\n"
                  + "This only applies to using the specific character case when used alone as the prefix or suffix.\n\n"
                  + "Examples:\n"
                  + "class a;\n"
                  + "\tint l_a; // not allowed\n"
                  + "\tint O_b; // not allowed\n"
                  + "\tint c; // allowed\n"
                  + "endclass\n\n"
                  + "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_27_5_4 extends AbstractSVTBSimpleIssues {

  public Check_SVTB_27_5_4(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void onProjectLoaded(RfProject p) {
    // The kind number must stay equal to the one read in onElement, since both refer to this
    // check's issues.
    p.lintTrackP2LInfo(9);
  }

  @Override
  protected String messageFor(SVTBIssues issue) {
    // Every issue gets the same text, whatever its details.
    return "0/O or l/I used as a prefix or suffix";
  }

  @Override
  protected Map<ParserPath, List<SVTBIssues>> onElement() {
    // Issues come grouped by the parser path of the file they were found in.
    return project.getSVTBIssuesWithKind(9);
  }
}
