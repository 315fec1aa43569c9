/*
 * Reports each raise_objection or drop_objection call found inside a loop action block. runCheck
 * goes over every action block in the project, skips waived and non-loop ones, and runs a new
 * RaiseObjectionsVisitor over each remaining block. The visitor adds hits directly, using the
 * parser path the traversal hands it through setParserPath.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.23")
@CheckID("R.1246")
@CheckName("R.1246")
@CheckLabel(labels = {RuleLabel.OBJECTION, RuleLabel.LOOP, RuleLabel.PERFORMANCE, RuleLabel.VERIFICATION })
@CheckTitle("Do not raise or drop objection in loops")
@CheckDescription(
		"Simulation execution speed is dominated by the instructions executed by the inner loops." +
		"\n" +
		"Removing objections from loops altogether will improve the simulation speed." +
		"\n\n" +
		"Example:" +
		"\n\n" +
		"class my_test extends uvm_test;\n" +
		"\ttask run_phase(uvm_phase phase);\n" +
		"\t\tuvm_report_object obj;\n" +
		"\t\tphase.raise_objection(obj); \t\t\t// allowed\n" +
		"\t\tphase.drop_objection(obj);\n" +
		"\tendtask\n" +
		"endclass\n" +
		"\n" +
		"class my_test extends uvm_test;\n" +
		"\ttask run_phase(uvm_phase phase);\n" +
		"\t\tuvm_report_object obj;\n" +
		"\t\twhile (1) begin\n" +
		"\t\t\tphase.raise_objection(obj);\t\t\t// not allowed\n" +
		"\t\t\tphase.drop_objection(obj);\n" +
		"\t\tend\n" +
		"\tendtask\n" +
		"endclass\n" +
		"\n" +
		"Check supports pre-waiving."
)

public class Check_R_1246 extends OVMComplianceCheck {

	// Non-static so it can call the check's addHit; parserPath is inherited from RfHidVisitor and
	// must be set before checkHid reports anything.
	private class RaiseObjectionsVisitor extends RfHidVisitor {

		/**
		 * Only method calls that resolve to a non-predefined RfFunction named raise_objection or
		 * drop_objection are reported, at the call's occurrence. Both names get the same "raised"
		 * message, with the actual name quoted. After a hit it returns false; all other paths
		 * return true.
		 */
		public boolean checkHid(RfHid hid) {
			if (!hid.isMethodCall(false))
				return true;
			IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction))
				return true;
			if (element.isPredefined())
				return true;
			RfFunction func = (RfFunction) element;
			if (func.getName().equals("raise_objection") || func.getName().equals("drop_objection")) {
				addHit(parserPath, hid.getOccurrence(), "'" + func.getName() + "' objection was raised inside a loop!");
				return false;
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHid((RfHid) obj);
		}

		@Override
		public void setParserPath(ParserPath parser) {
			parserPath = parser;
		}
	}

	public Check_R_1246(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfActionBlock actionBlock : project.getRfProject().getAllActionBlocks()) {
			checkTimeout();
			if (project.getProjectWaivers().isPathWaived(actionBlock.getDeclaration().getParserPath(), this))
				continue;
			// The waiver test comes first, then the loop test; only blocks for which isLoop holds
			// are visited, so a straight-line raise/drop pair in run_phase is not reported.
			if (!actionBlock.isLoop())
				continue;

			// A new visitor per block; besides the parser path it keeps no state of its own.
			RaiseObjectionsVisitor visitor = new RaiseObjectionsVisitor();
			actionBlock.visitHidObject(project.getRfProject(), visitor);
		}
	}

}
