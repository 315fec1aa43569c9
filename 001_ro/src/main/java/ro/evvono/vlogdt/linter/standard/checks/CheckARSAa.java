/*
 * Applies the instantiation rule to sequencer classes. The list of sequencers comes from one of
 * two sources, chosen by allowVirtualSequencersWithDefaultParameters. When it is true, the code
 * scans all non-XVM classes, filtered through LintUtils.isInheritedUnspecialized against the
 * project's sequencer and sequence item classes. When it is false, the code uses the values of
 * project.getDriverSequencers(). The agent scope is always allowed and is the only one built with
 * a true flag. The env scope is added with false only when allowInstantiationInEnv is set. The
 * check also overrides shouldPrintWarningMessage to return true.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Two base-class parameters are adjusted: allowBaseClassInstantiation gets a sequencer-specific
 * description, and allowInstantiationByActiveFieldChecking is made visible to users.
 */
@CheckVersion("3.1")
@CheckID("ARSAa")
@CheckName("ARSI")
@CheckLabel(labels = {
	RuleLabel.ARCHITECTURE, 
	RuleLabel.SEQUENCER,
	RuleLabel.AGENT,
	RuleLabel.FACTORY_CREATE,
	RuleLabel.ENVIRONMENT,
	RuleLabel.BUILD_PHASE,
	RuleLabel.VERIFICATION
})
@CheckTitle("Driver Sequencer Instantiation")
@CheckDescription("Verify that all sequencers are properly instantiated in agents (or envs iff allowInstantiationInEnv is set).\n"
		+ "Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase. "
		+ "See the example in rule XVM51.\n"
		+ "\n"
		+ "Related checks: ARAD, ARAI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n"
		+ "\n"
		+ "Implementation details:\n"
		+ "For each driver sequencer (skips virtual driver sequencers, "
		+ "virtual as in virtual class, do not confuse with virtual sequencers):\n"
		+ "1) Checks that there is at least one create() call for the sequencer. The create() call is \"sequencer type\"::type_id::create().\n"
		+ "2) Checks that the create() call:\n"
		+ " - is inside an env or agent\n"
		+ " - is inside build phase\n"
		+ " - is assigned to a field\n"
		+ " - is guarded by an \"if(get_is_active())\" or \"if(get_is_active() == XVM_ACTIVE)\" "
		+ "or \"if(XVM_ACTIVE == get_is_active())\" or \"if(<expr of active_passive_enum type>)\n"
		+ "\n"
		+ "Unlike XVM28, this rule checks that each driver sequencer is properly instantiated. "
		+ "You should use both of them to be on the safe side, even if there is some redundancy.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParametersOverrides({
	@CheckParameterOverride(
			name="allowBaseClassInstantiation", 
			description="When true, it passes if a parent sequencer is properly instantiated."), 
	@CheckParameterOverride(
			name="allowInstantiationByActiveFieldChecking", 
			description="When true, a sequencer can be intstantiated if it is guarded by conditional code that checks if"
					+ " a field is of type xvm_active_passive_enum",
			isVisible=true)
})
@CheckReapplyDisable
public class CheckARSAa extends AbstractProperlyInstantiationCheck {

	// Optional boolean that defaults to false, so by default only agents are an allowed scope for
	// sequencer instances.
	@CheckParameter(
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN, 
			name = "allowInstantiationInEnv",
			description = "When true, a sequencer can be instantiated in an env. Is active is not checked.", 
			defaultValue = "false")
	private boolean allowInstantiationInEnv;
	
	// Defaults to true, so the class-scanning branch in runCheck is the one taken unless a user
	// turns this off.
	@CheckParameter(
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN, 
			name = "allowVirtualSequencersWithDefaultParameters",
			description = "When true, virtual sequencers will be considered as sequencers with default parameters. "
					+ "All non-virtual sequencers are considered driver sequencers.", 
			defaultValue = "true")
	private boolean allowVirtualSequencersWithDefaultParameters;
	
	/**
	 * Constructor
	 */
	public CheckARSAa(OVMProject parent, OVMComplianceCategory category) {
		// Delegates to the base check, which supplies the project field used by runCheck.
		super(parent, category);
	}

	// Returns true unconditionally; how that flag is used is decided by the base framework.
	@Override
	public boolean shouldPrintWarningMessage() {
		return true;
	}

	@Override
	public void runCheck() {
		// Declared as a Collection so it can hold either the list built below or the values view
		// of the driver sequencer map.
		Collection<RfClass> sequenceItemClasses;
		if (allowVirtualSequencersWithDefaultParameters) {
			// A fresh list is built on each run, so classes are never added to the project's own
			// maps.
			sequenceItemClasses = new NullProtectedList<RfClass>();
			// getAllNonXVMClasses yields named elements, not only classes, which is why each
			// element is type-tested before the cast.
			for(RfNamedElement element : project.getAllNonXVMClasses()) {
				// The && short-circuits, so the cast to RfClass happens only after instanceof
				// succeeds. A class is kept only when isInheritedUnspecialized holds for it
				// against both the sequencer and the sequence item base classes.
				if (element instanceof RfClass && 
						LintUtils.isInheritedUnspecialized((RfClass)element, project.sequencerClass, project.sequenceItemClass))
					sequenceItemClasses.add((RfClass)element);
			}
		}
		else
			sequenceItemClasses = project.getDriverSequencers().values();
		
		// if the project has no sequencers stop right now
		if(sequenceItemClasses.isEmpty())
			return;
		
		// Insertion order is kept, so the agent scope always comes first and the optional env
		// scope second.
		Set<ClassesHoldingInstances> scopesToCheck = new LinkedHashSet<ClassesHoldingInstances>();
		// The true flag here differs from the false used for every other scope in these checks;
		// its meaning is defined by ClassesHoldingInstances.
		scopesToCheck.add(new ClassesHoldingInstances(project.agentClasses, "an agent", true));
		// With the default false only one scope is passed; with true, envs are also accepted, with
		// the false flag.
		if (allowInstantiationInEnv)
			scopesToCheck.add(new ClassesHoldingInstances(project.environmentClasses, "an env", false));
		
		// the check itself is implemented in common code
		checkProperlyInstantiation(sequenceItemClasses, "Sequencer", scopesToCheck, project.sequencerClass);
	}
}
