/*
 * Checks, for each non-virtual driver class, whether it has its own run phase method. The name
 * comes from project.getRunPhaseMethodName(), and tasks are searched only when no function
 * matches. A match found only in a methodology library class counts as missing, so an inherited
 * library default does not satisfy the check. Found and missing methods both go through addHit,
 * with different messages.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

@CheckVersion("3.1")
@CheckID("XVM15a")
@CheckName("XVM15a")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory Driver Run Phase")
@CheckDescription("Inside a driver the run phase method must exist.")
public class CheckOVM15a extends OVMComplianceCheck {
  
  public CheckOVM15a(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    if (project.driverClasses.isEmpty()) {
      return;
    }
    for (RfClass rc : project.driverClasses.values()) {
      // Virtual drivers are reported as skipped and bypass both the timeout check and the method
      // search.
      if(rc.hasVirtualQualifier()) {
        addHit(rc, "'" + rc.getName() + "' is virtual, skipped");
        continue;
      }
      checkTimeout();
      // The 1 and 2 arguments are passed through unchanged; SHOW_PRIVATE lets private methods
      // count as matches.
      List<RfFunction> functionsWithPrefix = rc.getFunctionsWithPrefix(project.getRunPhaseMethodName(), 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      if (functionsWithPrefix == null || functionsWithPrefix.isEmpty()) {
        functionsWithPrefix = rc.getTasksWithPrefix(project.getRunPhaseMethodName(), 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      }
      // Only the first match is examined; if its enclosing scope is a library element, such as a
      // base component class, the method is treated as not found.
      if (functionsWithPrefix == null || functionsWithPrefix.isEmpty() || project.isOVMElement(functionsWithPrefix.get(0).getEnclosingScope())) {
        addHit(rc, project.getRunPhaseMethodName() + "() method was not found in driver '" + rc.getName() + "'");
      } else {
        // For a found method the hit is placed on the method itself rather than on the driver
        // class.
        addHit(functionsWithPrefix.get(0), project.getRunPhaseMethodName() + "() method was found in driver '" + rc.getName() + "'");
      }
    }
  }

}
