/*
 * Implements onStartCall of AbstractLayeredSequenceCheck by finding the first argument bound to
 * the formal named sequencer among the calls in the given hid. That value is handed to the
 * inherited checkSequencerArgument, together with a Pair from resolveArgumentPair. The Pair is
 * non-null only when the value is itself an argument of the function enclosing the call. Once one
 * sequencer argument has been checked, the method returns.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * XVM.3.4.3 - m_sequencer or p_sequencer shall be passed to the start method
 */
@CheckVersion("20.1.27")
@CheckID("XVM.3.4.3")
@CheckName("XVM.3.4.3")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION})
@CheckTitle("Sequence start method arguments")
@CheckDescription("The first argument of the sequence start method must be one of the following:\n" + 
		" - 'm_sequencer' field\n" + 
		" - 'get_sequencer()' method call\n" + 
		" - using the 'p_sequencer'(declared using the xvm_declare_p_sequencer) typed sequencer to access a member\n\n" + 
		"Check supports pre-waiving.")
public class Check_3_4_3 extends AbstractLayeredSequenceCheck {

	public Check_3_4_3(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	@Override
	public void onStartCall(Hid constraintBlockHid, RfHid startMethodHid, ParserPath filePath, IRfNamedElement startedSequence,
			RfClass sequenceClass) {
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(constraintBlockHid);
		for (MethodCall methodCall : methodCalls) {
			Map<IRfFieldElement, IHidObject> argumentValuesMapRaw = methodCall.argumentValuesMapRaw;
			for (Map.Entry<IRfFieldElement, IHidObject> pair : argumentValuesMapRaw.entrySet()) {
				IRfFieldElement argFieldEle = pair.getKey();
				String argName = argFieldEle.getName();
				// Only the sequencer formal matters here; parent_sequence and any other arguments
				// are ignored.
				if (!"sequencer".equals(argName)) {
					continue;
				}

				IHidObject sequencerArgument = pair.getValue();
				// The call's offset locates the enclosing scope, so a sequencer received as an
				// argument of that function can be tied to it.
				Pair parentCallAndArgument = resolveArgumentPair(filePath, methodCall.getOccurrence().getOffset(), sequencerArgument);
				checkSequencerArgument(sequencerArgument, sequenceClass, parentCallAndArgument, filePath, startMethodHid, false);
				// Returning here means that, if the hid holds several calls with a sequencer
				// argument, only the first one is checked.
				return;
			}
		}
	}

	// Inside a task run_child(my_sequencer s) that calls seq.start(s), this gives Pair(run_child,
	// s). It returns null if the file is not found, no scope lies at the offset, the scope is not
	// a function, the function has no arguments, the value is not an RfHid, or the value's element
	// is not one of the function's arguments.
	public Pair resolveArgumentPair(ParserPath parserScopePath, int offset, IHidObject argumentHid) {
		RfFileDef file = project.getRfProject().getFileDefUsingParserPath(parserScopePath);
		if (file == null) {
			return null;
		}
		RfDefElement rfDef = file.getScope(offset, true);
		if (rfDef == null) {
			return null;
		}
		RfNamedElement parent = rfDef.getNamedElement();
		if ((parent == null) || !(parent instanceof RfFunction)) {
			return null;
		}
		RfFunction function = (RfFunction) parent;
		List<?> arguments = function.getArguments();
		if ((arguments == null) || arguments.isEmpty()) {
			return null;
		}
		if (!(argumentHid instanceof RfHid)) {
			return null;
		}
		RfHid hidArgument = (RfHid) argumentHid;
		IRfNamedElement element = hidArgument.getElement();
		// Membership uses the arguments list's contains, so the hid must resolve to the very
		// argument element of this function.
		if (!arguments.contains(element)) {
			return null;
		}
		return new Pair(parent, element);
	}
}
