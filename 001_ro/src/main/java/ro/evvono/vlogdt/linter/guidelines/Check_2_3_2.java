/*
 * Configures the shared base-class rule for monitors. It names the element kind, picks the monitor
 * classes matched by the monitorClassNamePattern parameter, and supplies the base class they must
 * extend. The baseClass parameter defaults to xvm_pkg::xvm_monitor; when it is set to an empty
 * string, the project's own monitorClass is used instead.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * Check for Monitor Base Class XVM.2.3.2
 *
 */
//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.2.3.2")
@CheckName("XVM.2.3.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.MONITOR,  RuleLabel.VERIFICATION })
@CheckTitle("Monitor Base Class")
@CheckDescription("A monitor must extend the xvm_monitor base class.\n" + "\n"
    + "Check supports pre-waiving.")
@CheckParametersOverrides({
    @CheckParameterOverride(name="baseClass", defaultValue="xvm_pkg::xvm_monitor"),
    @CheckParameterOverride(name="monitorClassNamePattern", isVisible=true)
})
//@formatter:on
public class Check_2_3_2 extends AbstractBaseClassCheck {

  public Check_2_3_2(final OVMProject project, final OVMComplianceCategory parent) {
    super(project, parent);
  }

  @Override
  protected String onElement() {
    return "monitor";
  }

  @Override
  protected Collection<RfClass> getComponentClasses() {
    // Only the values of the name-to-class map are passed on, so the keys play no part in the
    // rule.
    return getClassesByParam("monitorClassNamePattern").values();
  }

  @Override
  protected RfClass reportTimeouts() {
    // A non-empty baseClass, such as the default xvm_pkg::xvm_monitor, is looked up by its scoped
    // name in the reflection project. Only an empty value falls back to project.monitorClass.
    if (!baseClass.isEmpty()) {
      return project.getRfProject().getClass(baseClass, true);
    } else {
      return project.monitorClass;
    }
  }

}
