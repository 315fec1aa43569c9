/*
 * Flags files whose line count exceeds the user's maxNofLines limit. The limit goes into the
 * character parser's configuration, so the parser decides which files produce an issue. messageFor
 * then turns the issue's line value into the reported count. The base class handles iteration over
 * files, waivers and hits.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("16.1.17")
@CheckID("SVTB.1.1.7")
@CheckName("SVTB.1.1.7")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.FILE, RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Max number of lines per file")
@CheckDescription("A file should not exceed 'maxNofLines'.\n" +
    "\n" +
    "Check supports pre-waiving."
)
@CheckParameterOverride( name="maxHitsPerFile", isVisible=false)
public class Check_SVTB_1_1_7 extends AbstractSVTBSimpleIssues {
  /**********************************************************************************************************
   * Configurable parameters by the user.
   **********************************************************************************************************/
  @CheckParameter(defaultValue = "400", description = "Maximum number of lines per file.",
      name = "maxNofLines", required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.INTEGER)
  protected int maxNofLines;

  public Check_SVTB_1_1_7(OVMProject ovmproject, OVMComplianceCategory ovmcategory) {
    super(ovmproject, ovmcategory);
  }

  //simple issue extractor implementation

  @Override
  public void onProjectLoaded(RfProject project) {
    // Inside this method the parameter named project shadows the inherited project field, so this
    // call goes to the RfProject being loaded. 501 is the same kind that onElement queries, so the
    // two literals must change together.
    project.lintTrackP2LInfo(501);
  }

  @Override
  protected String messageFor(SVTBIssues issue) {
    return new StringBuilder("File has ").append(issue.getLine()).append(" lines. ")
        .append("It exceeds max ").append(maxNofLines).append(" lines!").toString();
  }

  @Override
  protected Map<ParserPath, List<SVTBIssues>> onElement() {
    // Unlike the checks that pass Config.DEFAULT, this builds a fresh Config from maxNofLines on
    // each call, so the parser receives the limit currently configured.
    return project.getSVTBCharIssuesWithKind(
        new SVTBCharParser.Config(maxNofLines),
        501, this);
  }

}
