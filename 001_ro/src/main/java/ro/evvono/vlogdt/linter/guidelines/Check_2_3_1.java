/*
 * Enforces a name suffix on monitor classes through AbstractNameCheck, which does the matching,
 * the reporting and the autofix wiring; this class provides the monitor map and the message text.
 * The suffix parameter defaults to "_monitor" and is shown to users, and Autofix_XVM_Names is
 * registered to correct violations.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_Names;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("XVM.2.3.1")
@CheckName("XVM.2.3.1")
@CheckTitle("Monitor Class Name")
@CheckDescription
(
        "A monitor class name must end with the '_monitor' suffix.\n\n"
        + "Examples for default suffix = '_monitor':\n"
        + "class my_monitor extends uvm_monitor; endclass // allowed\n"
        + "class my_class extends uvm_monitor; endclass // not allowed\n\n"
        + "Check supports auto-correcting.\n"
        + "Check supports pre-waiving."
)
@CheckLabel(labels =
        {
          RuleLabel.NAME,
          RuleLabel.MONITOR,
          RuleLabel.CLASS,
          RuleLabel.STYLING,
          RuleLabel.VERIFICATION
        })
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride
(
name = "suffix",
defaultValue = "_monitor",
isVisible = true
)
public class Check_2_3_1 extends AbstractNameCheck
{

  public Check_2_3_1(OVMProject runningProject, OVMComplianceCategory category)
  {
    super(runningProject, category);
  }

  // The suffix argument is inserted exactly as given. Example: a monitor named my_class with
  // suffix _monitor gives "Monitor 'my_class' must have one of the following suffixes: _monitor!".
  @Override
  protected String suggestName(RfNamedElement element, String suffix)
  {
    return "Monitor '" + element.getName() + "' must have one of the following suffixes: " + suffix + "!";
  }

  @Override
  protected Map<String, RfClass> onElement()
  {
    // The project's monitor map is returned as it is, so the candidates are the classes the
    // project already classifies as monitors.
    return project.monitorClasses;
  }

}
