/*
 * Reports DOS line endings by asking the project for character-level issues of one fixed kind and
 * turning each issue into a hit with a fixed message. The class supplies only the issue source,
 * the message and a project-loaded hook. File iteration, waivers and hit limits come from the base
 * class, and corrections come from the autofix class named in the annotation.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_5;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.1.1.5")
@CheckName("SVTB.1.1.5")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("DOS line endings are not allowed")
@CheckDescription("DOS line endings confuse and can cause cross platform problems when multiline macros are used in the code.\n" +
    "\n" +
    "Check supports pre-waiving.\n" +
    "Check supports auto-correcting.")
@CheckParametersOverrides({
    // With a default of one hit per file, a file full of DOS line endings is reported once rather
    // than once per line.
    @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
    @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
@CheckAutofix(Autofix_SVTB_1_1_5.class)
public class Check_SVTB_1_1_5 extends AbstractSVTBSimpleIssues {

  public Check_SVTB_1_1_5(OVMProject ovmproject, OVMComplianceCategory ovmcategory) {
    super(ovmproject, ovmcategory);
  }

  @Override
  public void onProjectLoaded(RfProject rfProject) {
    // Registers kind 27 with the loaded project. It is the same literal that onElement queries, so
    // changing one without the other leaves the two out of step.
    rfProject.lintTrackP2LInfo(27);
  }

  @Override
  protected String messageFor(SVTBIssues issue) {
    return "DOS line ending found!";
  }

  @Override
  protected Map<ParserPath, List<SVTBIssues>> onElement() {
    return project.getSVTBCharIssuesWithKind(SVTBCharParser.Config.DEFAULT, 27, this);
  }
}
