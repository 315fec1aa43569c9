/*
 * Checks that project driver classes are instantiated inside agents and, when
 * allowEnvInstantiation is set, also inside environments. It builds an ordered set of
 * holding-class groups and hands it, with the driver classes, the label "Driver" and the project's
 * driverClass, to the inherited checkProperlyInstantiation. The annotations reword two inherited
 * parameters, and the second one is also made visible.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.LinkedHashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion ("3.1")
@CheckID("ARBF")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.AGENT, RuleLabel.DRIVER, 
    RuleLabel.FACTORY_CREATE, RuleLabel.VERIFICATION, RuleLabel.ENVIRONMENT,
    RuleLabel.BUILD_PHASE})
@CheckName("ARDI")
@CheckTitle ("Driver Instantiation")
@CheckDescription ("Verify that all drivers are properly instantiated in agents (or envs iff allowInstantiationInEnv is set).\n"
    + "Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase. See the example in rule XVM51.\n\n"
    + "Related checks: ARAD, ARAI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n\n"
    + "Implementation details:\n"
    + "For each driver (skips virtual drivers):\n"
    + "1) Checks that there is at least one create() call for the driver. The create() call is \"driver type\"::type_id::create().\n"
    + "2) Checks that the create() call:\n"
    + " - is inside an env or agent\n"
    + " - is inside build phase\n"
    + " - is assigned to a field\n"
    + " - is guarded by an \"if(get_is_active())\" or \"if(get_is_active() == XVM_ACTIVE)\" or \"if(XVM_ACTIVE == get_is_active())\" or"
    + " \"if(<expr of active_passive_enum type>)\n\n"
    + "Unlike XVM28, this rule checks that each driver is properly instantiated. You should use both of them to be on the safe side, even if there is some redundancy.\n\n"
    + "Check supports pre-waiving.")
@CheckParametersOverrides ({
  // These overrides change only the description text of inherited parameters; isVisible=true on
  // the second also exposes it.
  @CheckParameterOverride(name="allowBaseClassInstantiation", description = "When true, it passes if a parent driver is properly instantiated."),
  @CheckParameterOverride(name="allowInstantiationByActiveFieldChecking",
      description = "When true, a driver can be instantiated if it is guarded by conditional code that checks if a field is of type xvm_active_passive_enum", isVisible=true),
})
@CheckReapplyDisable
public class CheckARBF extends AbstractProperlyInstantiationCheck {
  
  // When true, environments become a second holding group. That group is built with false as its
  // third argument, whereas the agent group gets true.
  @CheckParameter (name = "allowInstantiationInEnv",
  type = CheckParameterType.BOOLEAN, 
  required = CheckParameterRequired.OPTIONAL, 
  defaultValue = "false",
  description = "When true, a driver can be instantiated in an env. Is active is not checked.")
  private boolean allowEnvInstantiation;

  public CheckARBF(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {

    // With no drivers, nothing is examined and no hits are added.
    if(project.driverClasses.isEmpty()) {
      return;
    }

    // LinkedHashSet keeps the groups in insertion order: agents first, then environments when
    // enabled.
    Set<ClassesHoldingInstances> holdingClasses = new LinkedHashSet<>();
    // The agent group is always present, and its text "an agent" is the phrasing passed along for
    // this kind of holder.
    holdingClasses.add(new ClassesHoldingInstances(project.agentClasses, "an agent", true));

    if(allowEnvInstantiation) {
      holdingClasses.add(new ClassesHoldingInstances(project.environmentClasses, "an env", false));
    }

    // Both the collected driver classes and the project's driverClass field are passed, so the
    // inherited logic receives the full driver set alongside that single class.
    checkProperlyInstantiation(project.driverClasses.values(), "Driver", holdingClasses, project.driverClass);
  }

}
