/*
 * Requires classes matched by the driver name pattern to extend the driver base class.
 * AbstractBaseClassCheck does the comparison and the reporting, and this class supplies the
 * element word "driver", the candidate classes and the expected base class.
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

@CheckVersion("3.1")
@CheckID("XVM.2.2.2")
@CheckName("XVM.2.2.2")
@CheckTitle("Driver Base Class")
@CheckDescription
  (
          "A driver must extend the xvm_driver base class.\n\n"
          + "Check supports pre-waiving."
  )
@CheckLabel(labels =
        {
          RuleLabel.BASE_CLASS,
          RuleLabel.DRIVER,
          RuleLabel.VERIFICATION
        })
@CheckParametersOverrides
(
  {
    // The baseClass parameter defaults to the library driver class, and the name-pattern parameter
    // is made visible so users can choose which classes count as drivers.
    @CheckParameterOverride(
            name = "baseClass",
            defaultValue = "xvm_pkg::xvm_driver"
    ),
    @CheckParameterOverride(
            name = "driverClassNamePattern",
            isVisible = true
    )
  }
)
public class Check_2_2_2 extends AbstractBaseClassCheck
{

  public Check_2_2_2(OVMProject runningProject, OVMComplianceCategory category)
  {
    super(runningProject, category);
  }

  @Override
  protected String onElement()
  {
    return "driver";
  }

  @Override
  protected Collection<RfClass> getComponentClasses()
  {
    // Candidates come from the classes that match the driverClassNamePattern parameter, not from
    // the project's own driver classification.
    return getClassesByParam("driverClassNamePattern").values();
  }

  @Override
  protected RfClass reportTimeouts()
  {
    // A non-empty baseClass parameter is looked up by name and may resolve to null; an empty one
    // falls back to the project's own driver class.
    if(baseClass.isEmpty() == false)
    {
      return project.getRfProject().getClass(baseClass, true);
    }
    return project.driverClass;
  }
}
