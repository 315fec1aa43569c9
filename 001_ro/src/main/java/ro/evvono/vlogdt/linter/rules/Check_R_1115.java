/*
 * Flags drop_objection calls in a method that have no matching raise_objection. reportObjections
 * receives the raise and drop records of a single method, along with its parser path. Each drop is
 * paired with the first raise in list order that isPairedCall accepts. A matched raise is removed
 * so it cannot pair with another drop. A drop with no match becomes a hit at its call site.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("21.1.51")
@CheckID(value = "R.1115")
@CheckName(value = "R.1115")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.OBJECTION, RuleLabel.VERIFICATION})
@CheckTitle("Dropped objections must be raised")
@CheckDescription("This rule flags methods that drop an objection which is not raised.\n"
		+ "\n" + "Example:\n" + "task run_phase(uvm_phase phase);\n" + "  phase.raise_objection(this);\n"
		+ "  begin\n" + "    my_sequence seq;\n" + "    seq = my_sequence::type_id::create(\"seq\");\n"
		+ "    seq.start(sequencer);\n" + "  end\n"
		+ "  phase.drop_objection(this);  // allowed\n" + "endtask\n" + "\n" + "task run_phase(uvm_phase phase);\n"
		+ "  begin\n" + "    my_sequence seq;\n" + "    seq = my_sequence::type_id::create(\"seq\");\n"
		+ "    seq.start(sequencer);\n" + "  end\n"
		+ "  phase.drop_objection(this);  // not allowed\n" + "endtask")
public class Check_R_1115 extends AbstractRaiseAndDropObjectionCheck {

	public Check_R_1115(OVMProject parent, OVMComplianceCategory element) {
		super(parent, element);
	}

	@Override
	void reportObjections(List<ObjectionInfo> raisedObjInfos, List<ObjectionInfo> droppedObjInfos,
			ParserPath parserPath, RfFunction func) {
		// Drops are handled in list order, not by source offset. With two drops and one matching
		// raise, the first drop uses up the raise and the second one is reported.
		for (ObjectionInfo dropObjInfo : droppedObjInfos) {
			RfHid callSiteOfDrop = dropObjInfo.getCallSite();
			RfHid objHidOfDrop = dropObjInfo.getObjHid();
			ObjectionInfo matchingRaiseObjInfo = null;
			for (ObjectionInfo raisedObjInfo : raisedObjInfos) {
				RfHid callSiteOfRaise = raisedObjInfo.getCallSite();
				RfHid objHidOfRaise = raisedObjInfo.getObjHid();
				if (isPairedCall(callSiteOfRaise, objHidOfRaise, callSiteOfDrop, objHidOfDrop)) {
					matchingRaiseObjInfo = raisedObjInfo;
					break;
				}
			}
			// The message names the object hid and the method, for example: Dropped objection was
			// not raised for object: 'this' in method: 'run_phase'!
			if (matchingRaiseObjInfo == null) {
				addHit(parserPath, callSiteOfDrop.getOccurrence(),
						"Dropped objection was not raised for object: '" + objHidOfDrop.getName()
								+ "' in method: '" + func.getName() + "'!");
			} else {
				// This removal changes the caller's raisedObjInfos list in place, so after the
				// call the list holds only raises that were never paired.
				raisedObjInfos.remove(matchingRaiseObjInfo);
			}
		}
	}
}
