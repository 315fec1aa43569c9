/*
 * Runs the inherited analysis port check over the project's monitor classes, passing the label
 * "monitor". When the project has no monitors, it returns before that check is reached.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;

@CheckDate("2013-05-30")
@CheckID("XVM.2.3.3")
@CheckName("XVM.2.3.3")
@CheckTitle("Analysis Port must be Included")
@CheckDescription("A monitor must include an analysis port. The analysis port shall be written with the transaction (sequence_item) that is formed by monitoring the interface.\n" +
"Example:\n" +
"task foo_monitor::run();\n" +
"  an_item item;\n" +
"  forever begin\n" +
"    item = new();\n" +
"    monitor_interface(item);\n" +
"    analysis_port.write(item);\n" +
"  end\n" +
"endtask: run")
public class Check_2_3_3 extends AbstractAnalysisPortCheck {

	public Check_2_3_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// An empty monitor map ends the check at once, so a project without monitors gets no hits
		// and no passes from this rule.
		if(project.fMonitors.isEmpty()){
			return;
		}

		checkAnalysisPortInClasses(project.fMonitors.values(), "monitor");
	}

}
