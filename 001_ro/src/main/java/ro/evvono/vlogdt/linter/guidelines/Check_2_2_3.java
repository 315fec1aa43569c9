/*
 * Runs the inherited analysis-port check over the project's driver classes, using the word
 * "driver" for them. Finding the port fields and reporting are done by AbstractAnalysisPortCheck;
 * this class only chooses which classes are examined.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("XVM.2.2.3")
@CheckName("XVM.2.2.3")
@CheckTitle("Driver Has Analysis Port")
@CheckDescription
(
        "At least one analysis port must be provided in the driver class into which the sequence "
        + "item should be placed with each item operation.\n"
        + "This allows analysis components to connect directly to the driver in case a monitor is "
        + "unable to fully reconstruct the item.\n"
        + "Example:\n"
        + "...\n"
        + "task run();\n"
        + "  forever begin\n"
        + "    seq_item_port.get_next_item(item);\n"
        + "    request_analysis_port.write(item);\n"
        + "    ...\n"
        + "  end\n"
        + "endtask: run"
)
@CheckLabel(labels =
        {
          RuleLabel.ARCHITECTURE,
          RuleLabel.DRIVER,
          RuleLabel.ANALYSIS_PORT,
          RuleLabel.VERIFICATION
        })

public class Check_2_2_3 extends AbstractAnalysisPortCheck {

  // Only passes its arguments to the superclass, which holds the project and the category.
  public Check_2_2_3(OVMProject runningProject, OVMComplianceCategory category) {
    super(runningProject, category);
  }

  @Override
  public void runCheck()
  {
    // With no driver classes the check ends before calling the base routine, so nothing is
    // reported.
    if(project.driverClasses.isEmpty())
    {
      return;
    }
    // Only the map's values are passed, together with "driver" as the word for the kind of class.
    checkAnalysisPortInClasses(project.driverClasses.values(), "driver");
  }
}
