/*
 * Supplies the per-block test for the AbstractCaseCheck base: a block for which isCasex is true
 * gets one hit, attached to that block, with a fixed message.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

@CheckVersion("16.1.29")
@CheckID("SVTB.10.14")
@CheckName("SVTB.10.14")
@CheckLabel(labels = { RuleLabel.OPERATOR })
@CheckTitle("Do not use casex statements")
@CheckDescription("Do not use casex statements.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "function void foo()\n"
		+ "  int a;\n"
		+ "  casex (c) // not allowed\n"
		+ "    1: $display(\"1\");\n"
		+ "    2: $display(\"2\");\n"
		+ "    3: $display(\"3\");\n"
		+ "    default: $display(\"default\");\n"
		+ "  endcase\n"
		+ "endfunction\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_10_14 extends AbstractCaseCheck {

	public Check_SVTB_10_14(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void checkBlock(final RfActionBlock caseStatement) {
		// Only this condition produces a hit; blocks for which isCasex is false pass silently.
		if (caseStatement.isCasex()) {
			addHit(caseStatement, "casex statement used!");
		}
	}

}
