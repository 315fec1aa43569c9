/*
 * Flags constraint ranges whose constant lower bound is larger than the upper bound.
 * onProjectLoaded asks the project model to track issues of kind 113. onElement later collects
 * those issues per file, keeps only the inverted ranges found by isInvertedRange and returns them
 * keyed by parser path. messageFor gives every one of them the same text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.15.3.3.1")
@CheckName("SVTB.15.3.3.1")
@CheckTitle("Constraint ranges must be [low:high]")
@CheckDescription("A range with first value larger than second is empty (LRM 11.4.13).\n" +
    "\n" +
    "Implementation Notes:\n" +
    "Linter only checks constant ranges. It doesn't evaluate expressions.\n" +
    "\n" +
    "Examples:\n" +
    "constraint c1 { a inside {[100 : 10]};  // not allowed\n" +
    "constraint c2 { a inside {[10 : 100]}; // allowed\n" +
    "\n" +
    "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.RANGE, RuleLabel.VERIFICATION})
public class Check_SVTB_15_3_3_1 extends AbstractSVTBSimpleIssues {

  public Check_SVTB_15_3_3_1(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void onProjectLoaded(RfProject rfProject) {
    // This call and the lookup in onElement use the same kind number, 113, which pairs the
    // tracking with the retrieval.
    rfProject.lintTrackP2LInfo(113);
  }

  @Override
  protected String messageFor(SVTBIssues issue) {
    return "Wrong [high:low] range in constraint!";
  }

  @Override
  protected Map<ParserPath, List<SVTBIssues>> onElement() {

    Map<ParserPath, List<SVTBIssues>> ret = new HashMap<ParserPath, List<SVTBIssues>>();

    // Fetch all tracked issues of this kind, per file.
    Map<ParserPath, List<SVTBIssues>> info = project.getSVTBIssuesWithKind(113);

    for (ParserPath p : info.keySet()) {

      // ignore waived files
      if (project.getProjectWaivers().isPathWaived(p, this)) {
        continue;
      }

      RfFileDef file = project.getRfProject().getFileDefUsingParserPath(p);
      // Paths with no file definition in the model are dropped, along with their issues.
      if (file == null) {
        continue;
      }

      List<SVTBIssues> issues = info.get(p);
      if (issues == null || issues.isEmpty()) {
        continue;
      }

      checkTimeout();

      // A file that has tracked issues but no inverted range still gets an entry, holding an empty
      // list.
      List<SVTBIssues> inverted = new ArrayList<SVTBIssues>();

      for (SVTBIssues i : issues) {
        if (isInvertedRange(i.getInfo(), i.getAdditionalInfo())) {
          inverted.add(i);
        }
      }

      ret.put(p, inverted);
    }

    return ret;
  }

  // getInfo is passed as the lower bound and getAdditionalInfo as the upper. Only plain decimal
  // integers in int range are compared; anything Integer.parseInt rejects, such as a sized or hex
  // literal or an expression, gives false. Examples: "100","10" gives true, while "10","100" and
  // "5","5" give false.
  protected boolean isInvertedRange(String lower, String higher) {
    if ((lower == null) || (higher == null)) {
      return false;
    }

    try {
      int l = Integer.parseInt(lower);
      int h = Integer.parseInt(higher);

      if (l > h) {
        return true;
      } else {
        return false;
      }

    } catch (NumberFormatException e) {
      return false;
    }

  }
}
