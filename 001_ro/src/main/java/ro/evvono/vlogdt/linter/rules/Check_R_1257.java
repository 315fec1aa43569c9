/*
 * Flags reads and writes of sequence item fields inside the run-phase method of driver and monitor
 * classes. runCheck merges all driver and monitor subclasses, skips those whose file is waived,
 * and looks up each class's run-phase method by the project's run-phase name. It then walks that
 * method's hierarchical identifiers with a new LocalHidVisitor. The visitor keeps the parser path
 * given to setParserPath and reports hits against it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("23.2.26")
@CheckID("R.1257")
@CheckName("R.1257")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.MONITOR, RuleLabel.TASK, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("In the driver and monitor create a separate task for transaction read and write")
@CheckDescription("This rule checks that there are no sequence item access operations in the run phase of the driver/monitor.\n"
		+ "The run phase in the driver and monitor shall deal with transactions get/set, reset handling or pipeline protocol handling.\n"
		+ "Detailed transaction collection shall be handled by a separate virtual task which can be easily overridden.\n\n"
		+ "Examples:\n\n" + 
				 "class my_monitor extends uvm_monitor;\n" +
				 "\tvirtual task run_phase(uvm_phase phase);\n" +
				 "\t\tseq_item.x = VALUE;\t\t\t\t\t\t// not allowed\n" +
				 "\t\tseq_item.foo();\t\t\t\t\t\t\t// not allowed\n" + 
				 "      collect_transfers();\n" +
				 "\tendtask\n\n"+

				 "\tvirtual task collect_transfers();\n" +
				 "\t\tseq_item.x = VALUE;\t\t\t\t\t\t// allowed\n" +
				 "\t\tseq_item.foo();\t\t\t\t\t\t\t// allowed\n" + 
				 "\tendtask\n" + 
				 "endclass\n\n"+
				 "Check supports pre-waiving.")
public class Check_R_1257 extends OVMComplianceCheck {

	
	// Receives only RfHid objects, as declared by getType, and reports each one that resolves to a
	// field declared in a sequence item class.
	private final class LocalHidVisitor implements IHidVisitor{
		/**
		 * Starts out null; addHits receives whatever value setParserPath last stored.
		 */
		private ParserPath parserPath;

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}
		
		/**
		 * The test uses the class that declares the field, not the type of the variable it is
		 * accessed through; for seq_item.x, a hit occurs when x is declared in the sequence item
		 * class or a subclass of it. It always returns true, so the walk continues after a hit.
		 */
		public boolean checkSequenceItemAccess(RfHid hid) {
			if (!(hid.getElement() instanceof RfField))
				return true;

			RfField f = (RfField) hid.getElement();
			RfClass fieldDeclaringClass = LintUtils.getClassOfField(f);
			if (fieldDeclaringClass == null) {
				return true;
			}

			if (LintUtils.inheritsFromOrSame(fieldDeclaringClass, project.sequenceItemClass)) {
				addHits(parserPath, hid, "Forbidden access to the '" + HidUtils.toNiceString(hid)
						+ "' sequence item in the run phase of a driver or a monitor!");
			}

			return true;
		}
		
		@Override
		public Class<RfHid> getType() {
			// visit casts its argument to RfHid, relying on this type filter.
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkSequenceItemAccess((RfHid)hid);
		}
	};

	public Check_R_1257(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// Monitor subclasses are added into the set returned for drivers, so a class found through
		// both bases is visited only once.
		Set<RfClass> drivers = project.getAllXVMSubClasses(project.driverClass);
		drivers.addAll(project.getAllXVMSubClasses(project.monitorClass));

		for (RfClass driver : drivers) {
			checkTimeout();
			if (isIgnoredFile(driver.getFile()))
				continue;

			RfFunction runPhase = findRunPhase(driver);
			if(runPhase == null)
				continue;
			
			// A new visitor is created for each run phase, so the stored parser path is not shared
			// between classes.
			runPhase.visitHidObject(project.getRfProject(), new LocalHidVisitor());
		}
	}

	// Looks up a member of type RfFunction by the project's run-phase name with getLocalMember;
	// returns null when the class has none, and the caller then skips that class.
	private RfFunction findRunPhase(RfClass rc) {
		String name = project.getRunPhaseMethodName();
		RfFunction function = rc.getLocalMember(RfFunction.class, name, false);
		if (function == null)
			return null;

		return function;
	}

	// A class with no file is treated as not waived, so it is still checked.
	private boolean isIgnoredFile(RfFileDef fileDef) {
		if (fileDef == null)
			return false;

		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

}
