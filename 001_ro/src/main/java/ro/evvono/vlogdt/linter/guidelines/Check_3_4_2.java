/*
 * Implements onStartCall of AbstractLayeredSequenceCheck to check the arguments of each method
 * call found in the given hid. A call with fewer than two bound arguments is reported as not
 * passing 'this'. The value bound to the formal named sequencer must be either an access whose
 * resolved type is sequenceClass or inherits from it, or a field for which isSequenceField holds.
 * The value bound to parent_sequence must resolve to the implicit this variable or to nothing.
 * Each failed rule adds hits at the start call.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

/**
 * XVM.3.4.2 - Start must reference this sequence 
 */
@CheckVersion("3.1")
@CheckID("XVM.3.4.2")
@CheckName("XVM.3.4.2")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Start must reference this sequence")
@CheckDescription("When a layered sequence starts a lower (child) sequence, it must include the ''this'' handle of the sequencer along with the handle of the sequencer that will run the child sequence.\n" + 
		"The start method call on a child sequence looks like this:\n   my_child_seq_h.start( m_sequencer, this);\n\n" + 
		"Example:\n task body();\n    qrst_basic_seq rst_basic_seq_h;\n    ...\n    "
		+ "rst_basic_seq_h = qrst_basic_seq::type_id::create(\"rst_basic_seq_h\");\n    ...\n   "
		+ "// apply reset - start child reset sequence\n   rst_basic_seq_h.start( m_sequencer, this);\n   ...\n endtask : body\n\n"+ 
		"Check supports pre-waiving.")
public class Check_3_4_2 extends AbstractLayeredSequenceCheck {

	public Check_3_4_2(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	@Override
	public void onStartCall(Hid constraintBlockHid, RfHid startMethodHid, ParserPath filePath, IRfNamedElement startedSequence, RfClass sequenceClass) {
		// The hid may hold more than one call; each is checked on its own.
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(constraintBlockHid	);
		for (MethodCall methodCall : methodCalls) {
			Map<IRfFieldElement, IHidObject> argumentValuesMapRaw = methodCall.argumentValuesMapRaw;
			// Counts the formals that have a value in argumentValuesMapRaw. For start(m_sequencer)
			// there is one entry, so the hit is made and the argument checks below are skipped for
			// that call.
			if (argumentValuesMapRaw.keySet().size() < 2) {
				addHits(filePath, startMethodHid, "Start call on child sequence '" + startedSequence.getName() + "' doesn't pass 'this' as a second argument!");
				continue;
			}
			for (Map.Entry<IRfFieldElement, IHidObject> pair : argumentValuesMapRaw.entrySet()) {
				IRfFieldElement argument = pair.getKey();
				if ("sequencer".equals(argument.getName())) {
					IHidObject sequencerValue = pair.getValue();
					// An access value is judged by its type. An associated type is first resolved
					// through LintUtils, so a typedef or similar alias still reaches the class.
					if (sequencerValue instanceof RfHidAccess) {
						IRfNamedElement associatedType = ((RfHidAccess) sequencerValue).getAssociatedType();
						if (associatedType instanceof RfAssociatedType) {
							associatedType = LintUtils.resolveAssociatedElement((RfAssociatedType) associatedType);
						}
						// Accepted when the type is the given sequenceClass or one of its
						// subclasses.
						if ((associatedType instanceof RfClass) &&
								LintUtils.inheritsFromOrSame((RfClass) associatedType, sequenceClass)) {
							continue;
						}
					} else {
						// Any other value must resolve to a field that the inherited
						// isSequenceField accepts for this class.
						IRfNamedElement resolvedElement = HidUtils.getResolvedElement(sequencerValue);
						if ((resolvedElement instanceof RfField) && isSequenceField((RfField) resolvedElement, sequenceClass)) {
							continue;
						}
					}
					// Reached only when neither branch above accepted the value; continue then
					// moves on to the next argument.
					addHits(filePath, startMethodHid, "Start call on child sequence '" + startedSequence.getName() + "' doesn't pass a sequencer as the first argument!");
					continue;
				}
				if ("parent_sequence".equals(argument.getName())) {
					IHidObject parentArgumentValue = pair.getValue();
					IRfNamedElement resolvedElement = HidUtils.getResolvedElement(parentArgumentValue);
					// A value that cannot be resolved is let through, so only values that resolve
					// to some element other than this are reported.
					if (resolvedElement == null || resolvedElement instanceof RfThisImplicitVariable) {
						continue;
					}
					// For example, passing a field of the class as parent_sequence resolves to
					// that field and lands here.
					addHits(filePath, startMethodHid, "Start call on child sequence '" + startedSequence.getName() + "' doesn't pass 'this' as a second argument!");
				}
			}
		}
	}

}
