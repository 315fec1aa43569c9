/*
 * Reports case and casex action blocks, both with advice to use casez instead. checkBlock is the
 * hook through which AbstractCaseCheck hands over each action block.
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
@CheckID("R.1412")
@CheckName("R.1412")
@CheckLabel(labels = { RuleLabel.OPERATOR })
@CheckTitle("Only use casez")
@CheckDescription("Do not use case or casex statements, use casez instead.\n"
		+ "\n" + "Examples:\n" + "\n"
		+ "casex (c) // not allowed\n"
		+ "    1: $display(\"1\");\n"
		+ "    2: $display(\"2\");\n"
		+ "    3: $display(\"3\");\n"
		+ "    default: $display(\"default\");\n"
		+ "endcase\n"
		+ "\n"
		+ "case (c) // not allowed\n"
		+ "    1: $display(\"1\");\n"
		+ "    2: $display(\"2\");\n"
		+ "    3: $display(\"3\");\n"
		+ "    default: $display(\"default\");\n"
		+ "endcase\n"
		+ "\n"
		+ "casez (c) // allowed\n"
		+ "    1: $display(\"1\");\n"
		+ "    2: $display(\"2\");\n"
		+ "    3: $display(\"3\");\n"
		+ "    default: $display(\"default\");\n"
		+ "endcase\n"
		+ "\n"
		+ "Check supports pre-waiving." + "")
public class Check_R_1412 extends AbstractCaseCheck {

    // Only passes the project and category to AbstractCaseCheck; the check keeps no parameters or
    // state of its own.
    public Check_R_1412(OVMProject project, OVMComplianceCategory category) {    	
        super (project, category);
    }

	@Override
	protected void checkBlock(RfActionBlock block) {
		// casex is tested first and the method returns after its hit, so a block yields at most
		// one hit.
		if (block.isCasex()) {
			addHit(block, "Banned usage of casex statement, use casez instead!");
			return;
		}

		// A plain case gets the same advice; a block for which both tests are false, as a casez
		// block is expected to be, gets no hit.
		if (block.isSimpleCase()) {
			addHit(block, "Banned usage of case statement, use casez instead!");
			return;
		}
		
	}

}
