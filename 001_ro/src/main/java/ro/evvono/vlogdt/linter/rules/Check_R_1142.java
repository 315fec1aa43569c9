package ro.evvono.vlogdt.linter.rules;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <check label="R.1142" check=="R.1142" title="Assertions should not have a
 *        true branch" labels="ASSERTION FUNCTIONAL VERIFICATION">
 * <description>
 * Some simulators may have optimizations that users are not aware of which
 * will not run the true branch of an assertion.
 * Also, assertions can be disabled altogether, which may lead to unexpected
 * behaviour.
 *
 * Check supports pre-waiving.
 * </description>
 *
 * </check>
 */

@CheckVersion("22.1.12")
@CheckID("R.1142")
@CheckName("R.1142")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.FUNCTIONAL, RuleLabel.VERIFICATION })
@CheckTitle("Assertions should not have a true branch")
@CheckDescription(""
  + "Some simulators may have optimizations that users are not aware of which will not run the true branch of an assertion.\n"
  + "Also, assertions can be disabled altogether, which may lead to unexpected behaviour.\n"
  + "\n"
  + "Check supports pre-waiving.")
public class Check_R_1142 extends OVMComplianceCheck {

  // constructor
  public Check_R_1142(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  // Detects a pass action written as a plain statement rather than as an explicit action block:
  // any statement whose enclosing scopes reach the assertion without passing through an else
  // block.
  private static class AssertVisitor implements IHidVisitor<IHidObject> {
    private boolean found;
    private RfNamedElement scope;
    private RfAssertExpect expect;

    public AssertVisitor(RfAssertExpect expect) {
      this.expect = expect;
    }

    /**
     * Only hids and operators that form whole statements are considered; all other objects let the
     * visit continue.
     */
    @Override
    public boolean visit(IHidObject hidObject) {
      // get the parent of the hid, continue if is a statement
      if (hidObject instanceof RfHid) {
        if (!((RfHid) hidObject).hasOccurrence(HidQualifier.HID_IS_STATEMENT))
          return true;
      } else if (hidObject instanceof RfHidOperator) {
        if (!((RfHidOperator) hidObject).hasOccurrence(HidOperatorQualifier.IS_STATEMENT))
          return true;
      } else
        return true;

      // traverse upwards to find the assert expect current scope
      while (scope != null && !expect.equals(scope)) {
        if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isElse())
          return true;

        scope = scope.getEnclosingScope();
      }

      // Reaching the top without meeting the assertion means the statement lies outside it.
      if (scope == null)
        return true;

      found = true;
      // Returning false stops the visit after the first offending statement.
      return false;
    }

    @Override
    public void setHolder(IHidHolder holder) {
      this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }

    public boolean isFound() {
      return found;
    }

  }

  @Override
  public void runCheck() {
    for (RfNamedElement assertLike : project.getAllAssertsExpects()) {
      if (isFileExcluded(assertLike.getFile()))
        continue;

      // The cast assumes every element returned here is an assertion or expect.
      RfAssertExpect assertExp = (RfAssertExpect) assertLike;

      checkTimeout();

      // An assertion with no local action blocks has no true branch block, so the visitor runs
      // whenever no action block is a true branch.
      List<RfActionBlock> actionBlocks = assertExp.getLocalMembers(RfActionBlock.class);
      if (actionBlocks == null)
        actionBlocks = Collections.emptyList();

      boolean hasTrueBranch = false;
      // Each non-else action block reports its own hit, so two true branches give two hits.
      for (RfActionBlock ab : actionBlocks) {
        if (!ab.isElse()) {
          hasTrueBranch = true;

          addHit(assertExp,
                           "Assertion " + (assertExp.isAnonymous() ? "" : "'" + assertExp.getName() + "' ") + "should not have a true branch!");
        }
      }

      if (!hasTrueBranch) {
        AssertVisitor avv = new AssertVisitor(assertExp);
        assertExp.visitHidObject(null, avv);

        if (avv.isFound()) {
          addHit(assertExp,
                           "Assertion " + (assertExp.isAnonymous() ? "" : "'" + assertExp.getName() + "' ") + "should not have a true branch!");
        }
      }
    }
  }

  /**
   * Checks if a file was excluded
   */
  private boolean isFileExcluded(RfFileDef FileDef) {
    // An element with no file is treated as not waived.
    if (FileDef == null)
      return false;

    return project.getProjectWaivers().isPathWaived(FileDef.getParserPath(), this);
  }

}
