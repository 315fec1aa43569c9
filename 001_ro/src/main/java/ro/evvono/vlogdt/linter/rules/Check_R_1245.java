/*
 * Flags scoreboard classes that neither override check_phase nor call raise_objection or
 * drop_objection. runCheck walks every subclass of the project's scoreboard class, skips waived
 * ones and those with a check_phase function, and runs a fresh ObjectionsVisitor over the rest.
 * The visitor only sets a flag; runCheck reads it after the traversal and adds the hit on the
 * class itself.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.23")
@CheckID("R.1245")
@CheckName("R.1245")
@CheckLabel(labels = {RuleLabel.OBJECTION, RuleLabel.SCOREBOARD, RuleLabel.VERIFICATION })
@CheckTitle("Raise and drop objections in the scoreboard")
@CheckDescription(
		"Raise/Drop objection must be called in the scoreboard or, must override 'check_phase' method" +
		"\n" +
		"In order to shut down the simulation, it is important to know that all transactions are consumed and " +
		"there is no transaction in flight to the DUT." +
		"\n\n" +
		"Example:" +
		"\n\n" +
		"class my_cls1 extends uvm_scoreboard;\t\t\t// allowed\n" +
		"\ttask run_phase(uvm_phase phase);\n" +
		"\t\tuvm_report_object obj;\n" +
		"\t\tphase.raise_objection(obj);\n" +
		"\t\tphase.drop_objection(obj);\n" +
		"\tendtask\n" +
		"endclass\n" +
		"\n" +
		"class my_cls2 extends uvm_scoreboard;\t\t\t// allowed\n" +
		"\tvirtual function check_phase();\n" +
		"\t\t$display(\"end\");\n" +
		"\tendtask\n" +
		"endclass\n" +
		"\n" +
		"class my_cls4 extends uvm_scoreboard;\t\t\t// not allowed\n" +
		"\ttask run_phase(uvm_phase phase);\n" +
		"\t\t$display(\"run phase\");\n" +
		"\tendtask\n" +
		"endclass\n" +
		"\n" +
		"Check supports pre-waiving."
)

public class Check_R_1245 extends OVMComplianceCheck {
	RfClass firstClass;
	RfClass secondClass;

	// Static, so it has no access to the check; it reports only through objectionFound, which
	// starts false and is never reset, hence a new instance per class.
	private static class ObjectionsVisitor extends RfHidVisitor {

		private boolean objectionFound = false;

		public ObjectionsVisitor() {
		}

		public boolean isObjectionFound() {
			return objectionFound;
		}

		/**
		 * A call to either method is enough, so a class that only raises, or only drops, still
		 * passes. Only method calls whose resolved element is a non-predefined RfFunction are
		 * compared by name. On a match it returns false, unlike every other path, which returns
		 * true.
		 */
		public boolean checkHid(RfHid hid) {
			if (!hid.isMethodCall(false))
				return true;
			IRfNamedElement el = hid.getElement();
			if (!(el instanceof RfFunction))
				return true;
			if (el.isPredefined())
				return true;
			RfFunction func = (RfFunction) el;
			if (func.getName().equals("raise_objection") || func.getName().equals("drop_objection")) {
				objectionFound = true;
				return false;
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHid((RfHid) obj);
		}
	}

	public Check_R_1245(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project.scoreboardClass == null)
			return;
		
		for (RfClass clazz : project.getAllXVMSubClasses(project.scoreboardClass)) {
			checkTimeout();
			if (project.getProjectWaivers().isPathWaived(clazz.getDeclaration().getParserPath(), this))
				continue;
			// A function that getFunctionsWithPrefix finds for the "check_phase" prefix exempts
			// the class before its body is visited, so overriding it is enough even with no
			// objection calls.
			if (!clazz.getFunctionsWithPrefix("check_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE).isEmpty())
				continue;
				
			ObjectionsVisitor visitor = new ObjectionsVisitor();
			clazz.visitHidObject(project.getRfProject(), visitor);
			// Example: a subclass whose run_phase only calls $display has no matching call, so the
			// flag stays false and the class is reported with its name in the message.
			if (!visitor.isObjectionFound()) {
				addHit(clazz, "'" + clazz.getName()
										+ "' scoreboard class does not raise/drop objections or override the '"
										+ "check_phase"
										+ "' method!");
			}
		}
	}

}
