package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Check class implementing checks for rule 2.8.6.4.2
 */
@CheckDate("2013-05-30")
@CheckID("XVM.2.8.6.4.2")
@CheckName("XVM.2.8.6.4.2")
@CheckTitle("Root sequence created with sequencer get_full_name()")
@CheckDescription("Because sequences automatically create a full_name using sequencer " +
"they are started on, it makes sense to use this same path for factory overrides. " +
"In order to enable this, create must be called with an explicit context of the sequencer.\n" +
"See Also Appendix\n" +
"Example:\n" +
"my_test_seq_h = test_seq::type_id::create(\"my_test_seq_h\",m_sequencer_h.get_full_name());\n" +
"my_test_seq_h.start(m_sequencer_h);\n" +
"Note: The linter checks that the third argument of a sequence create is " +
"get_full_name() called on a sequencer.")
public class Check_2_8_6_4_2 extends OVMComplianceCheck {

	public Check_2_8_6_4_2(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		// Create calls are examined only when the project has sequences, since only sequence
		// creates are checked.
		if(project.fSequences == null || project.fSequences.isEmpty()){
			// no sequences found - nothing to check for
			return;
		}

		// go through all create calls existing in the project
		for(RfFunctionCall createCall : project.getAllCreateCalls()){
			checkTimeout();
			String createdTypeString = XVMLintUtils.getCreatedTypeSubString(createCall);
			if(createdTypeString == null){
				addHit(createCall, "Error parsing create call: '" + createCall + "'");
				continue;
			}

			// get field (aka variable) from create call
			RfNamedElement createdType = createCall.getLeftValue();

			// Calls whose result goes to something other than a field are skipped without a hit.
			if(createdType == null || !(createdType instanceof RfField) || createCall.getEnclosingScope() == null){
				// couldn't resolve type for the create
				continue;
			}
			// now parse the string and find out the created type
			createdType = LintUtils.getAssociatedFinalType((RfAssociatedType)createdType,
					RfTypesResolver.forProject(createCall.getEnclosingScope(), createCall.getEnclosingScope().getRfProject(), 6));

			if(createdType == null || createdType instanceof RfAssociatedType.RfUnresolvedTypeInfo){
				// couldn't resolve type for the create
				addHit(createCall, "Unknown type was created: '" + createdTypeString + "'");
				continue;
			}

			// Sequences are keyed by full name, so the resolved type is matched through its full
			// name.
			if(project.fSequences.containsKey(createdType.getFullName())){
				// the created type is a sequence - check if third argument uses sequencer get_full_name
				checkThirdArgument(createCall);
			}
		}
	}

	/**
	 * Reports whether a sequence create made outside a sequence passes a sequencer's get_full_name
	 * as the third argument.
	 */
	private void checkThirdArgument(RfFunctionCall createCall) {
		// check third argument
		RfNamedElement container = createCall.getClosestTypeContainer();

		if(container == null || !(container instanceof RfClass)){
			return;
		}
		// Creates inside a sequence are not checked at all, so no hit is reported either way.
		if(project.fSequences.containsKey(container.getFullName())){
			// the create call is inside a sequence - nothing to check
			return;
		}else{
			// get the third argument of the create call
			String secondArg = createCall.getArgumentValue(2);
			// A bare get_full_name refers to the enclosing class, so it passes only when that
			// class is a known sequencer.
			if(secondArg != null && (secondArg.equals("get_full_name") || secondArg.equals("get_full_name()"))){
				if(project.fSequencers.containsKey(container.getFullName())){
					// the third argument is a call to get_full_name and it's called from a known sequencer - the check passes
					reportHit(createCall, "Sequence create call in a sequencer uses get_full_name() as the third argument");
				}else{
					// get_full_name is called, but the container is not a known sequencer
					addHit(createCall, "Sequence create call doesn't use sequencer 'get_full_name()' as the third argument");
				}
			}else if(secondArg != null && (secondArg.endsWith(".get_full_name") || secondArg.endsWith(".get_full_name()"))){
				// For "m_sequencer_h.get_full_name()" the caller name is "m_sequencer_h";
				// lastIndexOf keeps any dotted path before it, such as "env.seqr".
				String callerName = secondArg.substring(0, secondArg.lastIndexOf(".get_full_name"));

				RfNamedElement caller = LintUtils.resolveExprElement(project.getRfProject(), createCall.getEnclosingScope(), createCall.getStartOffset(), callerName);

				// Only a field can be followed to a type; any other kind of caller fails.
				if(caller == null || !(caller instanceof RfField)){
					addHit(createCall, "Sequence create call doesn't use sequencer 'get_full_name()' as the third argument - caller unknown");
					return;
				}

				IRfNamedElement callerType = ((RfField) caller).getAssociatedType();

				// One alias level is resolved, so a typedef of a sequencer class still counts.
				if(callerType instanceof RfTypeAlias){
					callerType = ((RfTypeAlias)callerType).getTranslatedType();
				}

				if(callerType == null || !(callerType instanceof RfClass) || !project.fSequencers.containsKey(((RfClass)callerType).getFullName())){
					addHit(createCall, "Sequence create call doesn't use sequencer 'get_full_name()' as the third argument - caller type unknown");
					return;
				}

				reportHit(createCall, "Sequence create call uses sequencer 'get_full_name()' as the third argument");
			}else{
				addHit(createCall, "Sequence create call doesn't use sequencer 'get_full_name()' as the third argument");
				return;
			}
		}

	}

}
