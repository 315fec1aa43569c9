/*
 * Reports each non-virtual agent class in a non-waived file that has no field whose class is an
 * agent, a sequencer, or one of a set of collected parent interfaces. runCheck works in two
 * passes. The first pass scans all non-XVM classes to keep the parent interfaces listed by agents
 * but by no non-agent class. The second pass walks the agent map, checks each agent's fields and
 * stops at the first field that qualifies. hasSequencer and missingSequencerMessage both switch on
 * allowAllSequencers, so the accepted kind and the reported text always agree.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * The class extends OVMComplianceCheck directly and does its own field scan rather than using the
 * shared instantiation routine.
 */
@CheckVersion("3.1")
@CheckID("ARSAb")
@CheckName("ARAS")
@CheckLabel(labels = {
		RuleLabel.ARCHITECTURE,
		RuleLabel.AGENT,
		RuleLabel.SEQUENCER,
		RuleLabel.FIELD,
		RuleLabel.VERIFICATION
		})
@CheckTitle("Agent Has Driver Sequencer")
@CheckDescription("Verify that all agents have a driver sequencer. "
		+ "A sequencer is a class that inherits from xvm_sequencer.\n"
		+ "Driver sequencers are sequencers that either:\n"
		+ "1) are connected to drivers by connect or connect_if methods or\n"
		+ "2) extend another driver sequencer or extend xvm_sequencer giving it a type parameter\n"
		+ "\n"
		+ "The check has the following exceptions:\n"
		+ "Exception 1: Active agents that contain other agents are not required to have a sequencer field.\n"
		+ "Exception 2: Virtual agents are skipped.\n"
		+ "\n"
		+ "Related checks: ARAD, ARAI, ARMI, ARDI, ARSI, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n"
		+ "\n"
		+ "Implementation details:\n"
		+ "For each agent (skips virtual agents):\n"
		+ "1) Checks that agent has at least a driver sequencer or agent field (including inheritance)\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class CheckARSAb extends OVMComplianceCheck{

	// Optional and true by default, in which case any sequencer, including the base sequencer
	// class, counts; false narrows this to driver sequencers.
	@CheckParameter(
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN, 
			name = "allowAllSequencers",
			description = "When true, agents can have any sequencer(including xvm_sequencer), not just driver sequencers.", 
			defaultValue = "true")
	private boolean allowAllSequencers;
	
	// Passes the project and category to the base check, which provides the project field.
	public CheckARSAb(OVMProject parent, OVMComplianceCategory category) {
		super(parent, category);
	}

	// Both sets are raw and are rebuilt on every run, so no state carries over between runs.
	@Override
	public void runCheck() {
		// collect the parent interfaces implemented by agents but by no other class
		Set classesWithSuperInterfaces = new HashSet<>();
		// This set gathers parent interfaces named by non-agent classes; any entry here is later
		// removed from the agent set.
		Set superInterfaces = new HashSet<>();
		for (RfNamedElement item : project.getAllNonXVMClasses())
		{
			// Elements that are not RfClass instances contribute to neither set.
			if (!(item instanceof RfClass))
				continue;
			
			RfClass rfInterface = (RfClass) item;
			// A null list adds nothing; a class only ever adds its parents, never itself.
			List tempSuperInterfaces = rfInterface.getParentInterfaces();
			if (tempSuperInterfaces != null) {
				// Whether the class is an agent decides which set its parent interfaces go into.
				if (project.isAgent(rfInterface))
					classesWithSuperInterfaces.addAll(tempSuperInterfaces);
				else
					superInterfaces.addAll(tempSuperInterfaces);
			}
		}
		
		// Set difference. For example, if agent A lists I1 and I2 and non-agent C lists I2, only
		// I1 remains, so only a field of type I1 counts for this route.
		classesWithSuperInterfaces.removeAll(superInterfaces);

		// Only classes in the agent map are examined here; the first pass already used every
		// class.
		for (RfClass rfClass : project.agentClasses.values()) {
			// Virtual agents are skipped before the timeout and waiver checks, so they are never
			// reported.
			if(rfClass.hasVirtualQualifier())
				continue;

			// Called once for each non-virtual agent, between field scans.
			checkTimeout();

			// Agents in waived files are skipped; a class with no file is still checked, because
			// isFileExcluded returns false for null.
			if (isFileExcluded(rfClass.getFile())) {
				continue;
			}

			// The flag is reset for each agent, so one agent's fields never satisfy another agent.
			boolean foundAgent = false;
			// The annotation silences the unchecked conversion from the raw list returned by
			// getFieldsWithPrefix to List<RfField>.
			@SuppressWarnings("unchecked")
			List<RfField> fields =
				rfClass.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			// A null or empty field list leaves foundAgent false, so the agent is reported.
			if (fields != null && !fields.isEmpty()) {
				for(RfField field : fields) {
					// retrieve field class
					RfClass fieldClass = LintUtils.getClassOfField(field);
					// A field whose class cannot be resolved is ignored rather than counted as a
					// match.
					if (fieldClass == null)
						continue;
					// Any one of the three kinds satisfies the rule; the loop breaks at the first
					// match, so later fields are not inspected.
					if(project.isAgent(fieldClass) || hasSequencer(fieldClass) || classesWithSuperInterfaces.contains(fieldClass)) {
						foundAgent = true;
						break;
					}
				}
			}

			// At most one hit is added per agent, whatever its field count.
			if (!foundAgent)
				addHit(rfClass, missingSequencerMessage(rfClass.getName()));
		}
	}

	// The parameter selects between the project's broad sequencer test and its driver-sequencer
	// test.
	private boolean hasSequencer(RfClass fieldClass) {
		return allowAllSequencers ? project.isSequencerOrTheOVMSequencer(fieldClass) 
				: project.isDriverSequencer(fieldClass);
	}

	// For example, class "my_agent" with the default setting produces "'my_agent' doesn't contain
	// a sequencer!".
	private String missingSequencerMessage(String className) {
		String suffix = allowAllSequencers ? "' doesn't contain a sequencer!" : "' doesn't contain a driver sequencer!";
		return  "'" + className + suffix;
	}

	// Waiver lookup uses the file's parser path and this check instance, so waivers are per check.
	private boolean isFileExcluded(RfFileDef rfFileDef) {
		if(rfFileDef == null)
			return false;
		return project.getProjectWaivers().isPathWaived(
				rfFileDef.getParserPath(), this);
	}

	// Returns true unconditionally; its use is up to the base framework.
	@Override
	public boolean shouldPrintWarningMessage() {
		return true;
	}
}
