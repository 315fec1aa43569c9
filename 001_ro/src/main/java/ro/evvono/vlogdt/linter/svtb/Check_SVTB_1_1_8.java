/*
 * Reports trailing whitespace by asking the project for character-level issues of one fixed kind
 * and emitting one fixed message per issue. The class supplies only the issue source, the message
 * text and a project-loaded hook. File iteration, waivers and hit limits come from the base class,
 * and corrections come from the autofix class named in the annotation.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_8;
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

@CheckVersion("17.1.26")
@CheckID("SVTB.1.1.8")
@CheckName("SVTB.1.1.8")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("Trailing whitespaces are not allowed")
@CheckDescription("Trailing whitespaces are not allowed.\n" +
    "\n" +
    "Check supports pre-waiving.\n" +
    "Check supports auto-correcting")
@CheckParametersOverrides({
    // With a default of one hit per file, a file with trailing whitespace on many lines is
    // reported once.
    @CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
    @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
@CheckAutofix(Autofix_SVTB_1_1_8.class)
public class Check_SVTB_1_1_8 extends AbstractSVTBSimpleIssues {

  public Check_SVTB_1_1_8(OVMProject ovmproject, OVMComplianceCategory ovmcategory) {
    super(ovmproject, ovmcategory);
  }

  //simple issue extractor implementation

  @Override
  public void onProjectLoaded(RfProject rfProject) {
    // Kind 134 here must match the literal in onElement; registering one kind and querying another
    // would leave them out of step.
    rfProject.lintTrackP2LInfo(134);
  }

  @Override
  protected String messageFor(SVTBIssues issue) {
    return "Trailing whitespaces found!";
  }

  @Override
  protected Map<ParserPath, List<SVTBIssues>> onElement() {
    // Config.DEFAULT is passed because this rule has no user parameter to feed into the character
    // parser.
    return project.getSVTBCharIssuesWithKind(SVTBCharParser.Config.DEFAULT, 134, this);
  }

}
