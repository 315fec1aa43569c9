/*
 * Stands for the rule against functions calling tasks outside a fork/join_none block. The class
 * adds no traversal of its own. It only hands AbstractFunctionCallingTasksCheck its configured set
 * of task names through reportTimeouts.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("SVTB.12.2.6.1")
@CheckName("SVTB.12.2.6.1")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.TASK, RuleLabel.FORK })
@CheckTitle("Functions should not call tasks directly, except inside a fork/join_none block")
@CheckDescription("The task call might be treated as an implicit fork/join_none, but not according to the SystemVerilog standard."
		+ "\n" + "Explicit enclosing in a fork/join_none block is required when calling a task from a function.")
public class Check_SVTB_12_2_6_1 extends AbstractFunctionCallingTasksCheck {
	
	// Optional comma-separated list defaulting to constraint_mode; nothing in this class assigns
	// the field, so its value is whatever the @CheckParameter handling stores there.
	@CheckParameter(name="allowedTasks", description="Comma separated list of allowed tasks.", defaultValue="constraint_mode",
			required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.CSL_STRING)
	private HashSet<String> allowedTasks;
	
	public Check_SVTB_12_2_6_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected HashSet<String> reportTimeouts() {
		// The field itself is returned, not a copy, so changes made through the result affect this
		// check's own set.
		return allowedTasks;
	}
}
