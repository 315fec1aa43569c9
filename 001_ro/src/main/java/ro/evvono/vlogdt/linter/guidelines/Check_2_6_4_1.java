/*
 * Checks that each agent class holds a field whose type resolves to a class matched by the
 * configurationObjectClassNamePattern parameter. Each matching field gets a pass report. An agent
 * with no such field gets one failure hit on the agent class. The check stops early, with no hits,
 * when there are no agents or when the pattern matches no class.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckDate("2013-05-30")
@CheckID("XVM.2.6.4.1")
@CheckName("XVM.2.6.4.1")
@CheckTitle("Agent must have corresponding Configuration Object")
@CheckDescription("Every agent must have a configuration object that includes all of the configuration parameters for the agent.")
@CheckParameterOverride(name="configurationObjectClassNamePattern", isVisible=true)
public class Check_2_6_4_1 extends AbstractNamePatternParametersCheck{

	public Check_2_6_4_1(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		Collection<RfClass> agents = project.fAgents.values();

		if(agents.isEmpty()){
			return; // nothing to check
		}

		// If the pattern matches no class, no agent is judged, so no agent gets a "not found" hit.
		if(getClassesByParam("configurationObjectClassNamePattern").isEmpty()){
			return; // no patterns to check
		}

		for(RfClass agent : agents){

			if(agent == null){
				// shouldn't be the case
				continue;
			}

			checkTimeout();
			// This flag is reset for each agent. Any matching field sets it, so an agent with two
			// matching fields gets two pass reports and no failure.
			boolean configObjFound = false;

			// find field
			List<RfField> fields = agent.getLocalFields();
			if(fields == null || fields.isEmpty()){
				// do nothing
			}else{
				for(RfField field : fields){
					RfNamedElement assocType = LintUtils.resolveAssociatedElement(field);
					// Fields whose type does not resolve to a class, such as built-in or
					// unresolved types, are skipped and cannot satisfy the rule.
					if(assocType == null || !(assocType instanceof RfClass)){
						continue;
					}

					// The matched classes are looked up again for each field and compared with
					// equals. There is no break, so the same field can be reported more than once
					// only if the map holds equal classes.
					for(RfClass configObj : getClassesByParam("configurationObjectClassNamePattern").values()){
						if(assocType.equals(configObj)){
							reportHit(field, "Configuration object field was found in agent '" + agent.getName() + "'");
							configObjFound = true;
						}
					}
				}
			}
			// Only an agent with no matching local field reaches this point.
			if(!configObjFound){
				addHit(agent, "Configuration object field was not found in agent '" + agent.getName() + "'");
			}
		}
	}
}
