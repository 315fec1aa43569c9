/*
 * Reports each non-virtual agent in an unwaived file that has no field whose class is an agent, a
 * driver, or a parent type used only by agents. A first pass gathers the getParentInterfaces lists
 * of all non-XVM classes. It splits them by whether the owning class is an agent and removes any
 * parent also used by a non-agent, leaving parentsUsedByAgents. A second pass then scans each
 * agent's fields against these three tests and adds one hit per agent that matches none of them.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

@CheckVersion ("3.1")
@CheckID("ARAA")
@CheckName("ARAD")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.AGENT, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle ("Agent Has Driver")
@CheckDescription ("Verify that all agents have a driver field. A driver is a class that inherits from xvm_driver.\n"
    + "Exception 1: Agents that contain other agents are not required to have a driver field.\n"
    + "Exception 2: Virtual agents are skipped.\n\n"
    + "Related checks: ARAI, ARMI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n\n"
    + "Implementation details:\n"
    + "For each agent (skips virtual agents):\n"
    + "1) Checks that agent has at least a driver or agent field (including inheritance)\n\n"
    + "Check supports pre-waiving.")
public class CheckARAA extends OVMComplianceCheck {

  public CheckARAA(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // Example: if type P is a parent only of agents A1 and A2, a field typed P counts as holding
    // an agent; if a monitor also extends P, it does not.
    Set<RfClass> parentsUsedByAgents = new HashSet<>();
    Set<RfClass> parentsUsedByOtherClasses = new HashSet<>();
    // collect the parents of agent classes and of the other classes
    for(RfNamedElement element : project.getAllNonXVMClasses()) {
      if(!(element instanceof RfClass)) {
        continue;
      }
      RfClass klass = (RfClass) element;
      // Classes with a null parent list add nothing to either set.
      List<RfClass> extendedClasses = klass.getParentInterfaces();
      if(extendedClasses == null) {
        continue;
      }
      if(project.isAgent(klass)) {
        parentsUsedByAgents.addAll(extendedClasses);
      } else {
        parentsUsedByOtherClasses.addAll(extendedClasses);
      }
    }
    // remove the parents common with other classes
    parentsUsedByAgents.removeAll(parentsUsedByOtherClasses);

    // now check the agents
    for(RfClass agentClass : project.agentClasses.values()) {
      // Virtual agents are skipped before the timeout check, so they cost nothing.
      if(agentClass.hasVirtualQualifier()) {
        // skip virtual agents
        continue;
      }
      checkTimeout();
      
      if (isFileExcluded(agentClass.getFile()))
        continue;

      // get all fields
      List<RfField> fields = agentClass.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      boolean found = false;
      if (fields != null && !fields.isEmpty()) {
        for (RfField field : fields) {
          // get the field class type
          RfClass fieldClass = LintUtils.getClassOfField(field);
          if(fieldClass == null) {
            continue;
          }
          // check if the field class is a driver or agent
          if(project.isAgent(fieldClass) || project.isDriver(fieldClass)) {
            found = true;
            break;
          }
          // check if the field class is a parent used only by agents
          if(parentsUsedByAgents.contains(fieldClass)) {
            found = true;
            break;
          }
        }
      }
      // One hit per agent, whatever the number of fields scanned.
      if(!found) {
        addHit(agentClass, "'" + agentClass.getName() + "' doesn't contain other agents or drivers!");
      }

    }
  }
  
 
  // A class with no file is never waived; otherwise the project waivers decide by parser path.
  private boolean isFileExcluded(RfFileDef file) {
    if (file == null)
      return false;
    return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }

}
