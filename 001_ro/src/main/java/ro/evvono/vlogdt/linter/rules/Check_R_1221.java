/*
 * Reports every task whose enclosing scopes include a module, interface or program. runCheck loops
 * over all tasks of the project, skips those whose file path is waived, and adds a hit for each
 * task that getEnclosingScope places inside one of those three design element kinds.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;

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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;

@CheckVersion(value = "23.1.12")

@CheckID (value = "R.1221")
@CheckName (value = "R.1221")
@CheckLabel (labels = {RuleLabel.METHOD, RuleLabel.TASK, RuleLabel.MODULE, RuleLabel.INTERFACE, RuleLabel.PROGRAM, RuleLabel.DESIGN})
@CheckTitle (value = "Do not declare tasks")
@CheckDescription (value = "This check verifies that there are no tasks declared in "
		+ "design elements such as modules, interfaces, programs.\n\n"
		+ "module m;\n"
		+ "  task c() // NOT ALLOWED\n"
		+ "  endtask\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1221 extends OVMComplianceCheck {

	public Check_R_1221 (OVMProject project, OVMComplianceCategory category) {
	  super (project, category);
	}

	@Override
	public void runCheck() {
		// The set holds element classes, not instances; getEnclosingScope uses it to look for an
		// enclosing scope of any of these three kinds.
		HashSet mandatoryParents = new HashSet<>(Arrays.asList (new Class[] {RfModule.class, RfInterface.class, RfProgram.class})); 
		
		for (RfNamedElement task : project.getAllTasks()) {
			if (project.getProjectWaivers().isPathWaived(task.getFile().getParserPath(), this)) {
				continue;
			}
			
			checkTimeout();
			// A task for which this lookup gives null, such as one outside every module, interface
			// and program, is not reported.
			if (task.getEnclosingScope(mandatoryParents) != null) {
				addHit(task, "Task '" + task.getName() + "' declared!");
			}
		}
	}
	
	
}
