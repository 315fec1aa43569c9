/*
 * Flags 'wait fork' statements that are not wrapped in a protective fork-begin-end-join. As in
 * Check_SVTB_8_4_10, the class supplies only two hooks to
 * AbstractProtectiveForkForMethodCallsCheck. isViolation chooses the hierarchical operators to
 * consider, and getViolationMessage supplies the text of each hit. Everything else, including how
 * enclosing blocks are examined, comes from that base.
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <b>Example 1:</b>
 * <pre>
 * module test;
 * 	task t1();
 * 		fork
 * 		join_none
 * 		wait fork;	// not allowed
 * 	endtask
 * 
 * 	task t2();
 * 		fork
 * 			fork
 * 			join_any
 * 			wait fork;	// not allowed
 * 		join_none
 * 	endtask
 * 
 * 	task t3();
 * 		fork
 * 			begin
 * 				fork
 * 				join_any
 * 				wait fork;	// allowed
 * 			end
 * 		join_none
 * 	endtask
 * endmodule
 * </pre>
 */
@CheckVersion("20.1.7")
@CheckID("SVTB.8.4.11")
@CheckName("SVTB.8.4.11")
@CheckLabel(labels={RuleLabel.PROCESS, RuleLabel.WAIT, RuleLabel.FORK, RuleLabel.FUNCTIONAL})
@CheckTitle("Do not use wait fork if it is not enclosed by a protective fork-join block")
@CheckDescription("Do not use wait fork if it is not enclosed by a protective fork-join block(fork begin ... end join).\n"
		+ "Wait fork statement blocks process execution flow until all child subprocesses have completed their execution,"
		+ " this can be sometimes unexpected.\n\n"
		+ "Examples:\n\n"
		+ "module test;\n"
		+ "\ttask t1();\n"
		+ "\t\tfork\n"
		+ "\t\tjoin_none\n"
		+ "\t\twait fork; // not allowed\n"
		+ "\tendtask\n\n"
		+ "\ttask t2();\n"
		+ "\t\tfork\n"
		+ "\t\t\tfork\n"
		+ "\t\t\tjoin_any\n"
		+ "\t\t\twait fork; // not allowed\n"
		+ "\t\tjoin_none\n"
		+ "\tendtask\n\n"
		+ "\ttask t3();\n"
		+ "\t\tfork\n"
		+ "\t\t\tbegin\n"
		+ "\t\t\t\tfork\n"
		+ "\t\t\t\tjoin_any\n"
		+ "\t\t\t\twait fork; // allowed\n"
		+ "\t\t\tend\n"
		+ "\t\tjoin_none\n"
		+ "\tendtask\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_8_4_11 extends AbstractProtectiveForkForMethodCallsCheck {

	public Check_SVTB_8_4_11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected boolean isViolation(RfHidOperator operator) {
		// Any wait statement is selected regardless of context. The description permits one inside
		// fork begin ... end join, so whether it is enclosed is decided outside this method, and
		// true here only makes it a candidate.
		return operator.isWaitStatement();
	}
	@Override
	protected String getViolationMessage() {
		// A single fixed message is used for every hit, whatever the statement's position.
		return "'wait fork' used without enclosing protective fork-join block!";
	}
}
