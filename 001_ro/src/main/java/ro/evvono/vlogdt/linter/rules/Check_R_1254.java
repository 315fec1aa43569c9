/*
 * Reports agents that declare no sequence item type, or more than one distinct sequence item type.
 * For each non-waived subclass of the agent class, runCheck sorts the agent's local fields by the
 * base class their type extends. Sequence item types are collected, while driver, monitor and
 * sequencer field types are remembered. If fewer than two item types were found,
 * collectSequenceItems adds the item types found in the fields of those components. Types are
 * gathered in a set, so the count is of distinct classes rather than of fields.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

@CheckVersion("24.1.2")
@CheckID("R.1254")
@CheckName("R.1254")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.SEQUENCE_ITEM, RuleLabel.AGENT, RuleLabel.COMPONENT,
		RuleLabel.FIELD, RuleLabel.VERIFICATION })
@CheckTitle("Declare one sequence item for each agent")
@CheckDescription(
		"Declaring multiple sequence items of different type inside an agent is not recommended, a single one should " +
		"used to increase the clarity of the code.\n" +
		"The rule will search for the sequence items in the agent's fields "
				+ "and in its components (monitor, driver and sequencer), if present.\n\n"
				+ "Examples:\n" + "\n" + "class my_agent extends xvm_agent; // allowed\n" + "  my_seqence_item item;\n"
				+ "endclass\n" + "\n" + "class my_agent2 extends xvm_agent; // not allowed\n"
				+ "  my_seqence_item item1;\n" + "  my_seqence_item2 item2;\n" + "endclass\n" + "\n"
				+ "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1254 extends OVMComplianceCheck {

	public Check_R_1254(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// All five base classes are needed to classify fields; if any one is missing, the check
		// does nothing.
		if (project.sequenceItemClass == null || project.agentClass == null || project.driverClass == null
				|| project.monitorClass == null || project.sequencerClass == null) {
			return;
		}

		Set<RfClass> agents = project.getAllXVMSubClasses(project.agentClass);

		for (RfClass agent : agents) {

			if (project.getProjectWaivers().isPathWaived(agent.getDeclaration().getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			// Only fields declared in the agent itself are read, not inherited ones.
			List<RfField> agentFields = agent.getLocalFields();

			Set<RfClass> seqItems = new HashSet<RfClass>();
			// If several fields share a role, the last one seen is kept.
			RfClass driver = null, monitor = null, sequencer = null;

			if (agentFields != null && !agentFields.isEmpty()) {

				for (RfField field : agentFields) {

					// Skips entries that are not fields.
					if (!field.isField()) {
						continue;
					}

					RfClass fieldType = LintUtils.getClassOfField(field);
					if (fieldType == null) {
						continue;
					}

					// The else-if chain gives each type a single role, tested in this order, so a
					// type extending the sequence item class is never taken as a component.
					if (LintUtils.hasAncestor(fieldType, project.sequenceItemClass)) {
						seqItems.add(fieldType);
					} else if (LintUtils.hasAncestor(fieldType, project.driverClass)) {
						driver = fieldType;
					} else if (LintUtils.hasAncestor(fieldType, project.monitorClass)) {
						monitor = fieldType;
					} else if (LintUtils.hasAncestor(fieldType, project.sequencerClass)) {
						sequencer = fieldType;
					}
				}

				// Two distinct types already produce a hit, so searching the components could not
				// change the outcome; with zero or one, the components may supply the missing type
				// or a second one.
				if (seqItems.size() < 2) {
					collectSequenceItems(seqItems, monitor);
					collectSequenceItems(seqItems, driver);
					collectSequenceItems(seqItems, sequencer);
				}

				// Example: item1 and item2 both of type my_item give a set of size 1 and no hit;
				// my_item plus my_item2 give size 2 and the "Multiple" hit.
				if (seqItems.isEmpty()) {
					String msg = "No sequence item declared inside '" + agent.getName()
							+ "' agent or its agent fields!";
					addHit(agent, msg);
				} else if (seqItems.size() > 1) {
					String msg = "Multiple sequence items declared inside '" + agent.getName()
							+ "' agent or its agent fields!";
					addHit(agent, msg);
				}

			} else {
				// An agent with no local fields has no component fields to search either, so it is
				// reported directly.
				String msg = "No sequence item declared inside '" + agent.getName()
						+ "' agent or its agent fields!";
				addHit(agent, msg);
			}
		}
	}

	// Adds to the shared set, without clearing it, the type of each field of compClass that
	// extends the sequence item class; a null compClass means the agent had no field for that
	// component.
	private void collectSequenceItems(final Set<RfClass> seqItems, RfClass compClass) {

		if (compClass == null) {
			return;
		}

		List<RfField> compFields = compClass.getFieldsWithPrefix("", 2, 2,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC);

		if (compFields != null && !compFields.isEmpty()) {

			for (RfField field : compFields) {

				RfClass type = LintUtils.getClassOfField(field);
				if (type == null) {
					continue;
				}

				if (LintUtils.hasAncestor(type, project.sequenceItemClass)) {
					seqItems.add(type);
				}
			}
		}
	}
}
