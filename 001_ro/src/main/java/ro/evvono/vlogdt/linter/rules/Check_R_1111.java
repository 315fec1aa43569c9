/*
 * Reports raise_objection calls that have no matching drop_objection in the same method. The
 * inherited AbstractRaiseAndDropObjectionCheck collects the raises and drops of one function and
 * hands both lists to reportObjections. Each raise is then paired against the drops still left.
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
@CheckID("R.1111")
@CheckName("R.1111")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.OBJECTION, RuleLabel.VERIFICATION })
@CheckTitle("Raised objections must be dropped")
@CheckDescription("This rule flags methods that raise an objection and do not drop it.\n\n" +
		"Example:\n" + "task run_phase(uvm_phase phase);\n" +
		" // We raise objection to keep the test from completing\n" +
		" phase.raise_objection(this);\n" +
		" begin\n" +
		" my_sequence seq;\n" +
		" seq = my_sequence::type_id::create(\"seq\");\n" +
		" seq.start(sequencer);\n" +
		" end\n" +
		" // We drop the objection to allow the test to complete. Without this, the test hangs\n" +
		" // phase.drop_objection(this);\n" +
		" endtask")
public class Check_R_1111 extends AbstractRaiseAndDropObjectionCheck {

	public Check_R_1111(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Matching goes in raise order. Each raise takes the first remaining drop that isPairedCall
	// accepts and removes it, so one drop answers at most one raise. With two raises and a single
	// drop on the same object, the second raise is reported. This method also shrinks the caller's
	// storedDrops list.
	@Override
	void reportObjections(List<ObjectionInfo> storedRaises,
			List<ObjectionInfo> storedDrops,
			ParserPath path, RfFunction function) {

		for (final ObjectionInfo raiseInfo : storedRaises) {
			final RfHid raiseCallSite = raiseInfo.getCallSite();
			final RfHid raiseObj = raiseInfo.getObjHid();
			boolean dropFound = false;

			ObjectionInfo matchedDrop = null;
			for (final ObjectionInfo dropInfo : storedDrops) {
				final RfHid dropCallSite = dropInfo.getCallSite();
				final RfHid dropObj = dropInfo.getObjHid();

				if (isPairedCall(raiseCallSite, raiseObj, dropCallSite, dropObj)) {
					dropFound = true;
					matchedDrop = dropInfo;
					break;
				}
			}

			if (!dropFound) {
				final StringBuilder errorMessage = new StringBuilder();
				errorMessage.append("Raised objection was not dropped for object: '");
				errorMessage.append(raiseObj.getName());
				errorMessage.append("' in method: '").append(function.getFullName()).append("'!");

				// The hit is placed at the raise call site, and the message names the objection
				// object and the method's full name.
				addHit(path, raiseCallSite.getOccurrence(), errorMessage.toString());
			} else {
				storedDrops.remove(matchedDrop);
			}
		}
	}
}
