/*
 * Flags case statements that carry neither the unique nor the priority qualifier. It uses the same
 * AbstractCaseCheck hook as R.1412, with a different test on each action block.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractCaseCheck;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

@CheckVersion("26.1.1")
@CheckID("R.1413")
@CheckName("R.1413")
@CheckLabel(labels = { RuleLabel.OPERATOR })
@CheckTitle("Case statements must have priority or unique")
@CheckDescription("Case statements without the priority or unique qualifiers might cause ambiguity for overlapping cases or values not matching any case.\n" + 
		"\n" +
		"Examples:\n" +
		"\n" +
		"case (c) // not allowed\n" +
		"  [...]\n" +
		"endcase\n" +
		"\n" +
		"unique case (c) // allowed\n" +
		"  [...]\n" +
		"endcase\n" +
		"\n" +
		"priority case (c) // allowed\n" +
		"  [...]\n" +
		"endcase\n" +
		"\n" +
		"Check supports pre-waiving." +
		"")
public class Check_R_1413 extends AbstractCaseCheck {
    
	public Check_R_1413(OVMProject project, OVMComplianceCategory category) {    	
        super (project, category);
    }

	@Override
	protected void checkBlock(RfActionBlock block) {
		// Blocks that are not case statements fall outside this rule and end here.
		if (!block.isCase()) {
			return;
		}
		
		// Either qualifier is enough, so unique case and priority case both pass.
		if (block.isUnique() || block.isPriority()) {
			return;
		}

		// Reached only for an unqualified case, such as case (c) ... endcase, and adds one hit on
		// the block.
		addHit(block, "Case statement without unique or priority!");
		
	}
	
}
