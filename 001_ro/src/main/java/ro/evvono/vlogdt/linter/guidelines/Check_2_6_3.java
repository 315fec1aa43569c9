/*
 * Checks that each agent class holds exactly one driver, one monitor and one sequencer field, plus
 * at most one configuration object field, and no other fields. For each agent, runCheck resets
 * foundRoles, walks the agent's fields and resolves each field's class. The first field that fits
 * a role and matches the role's name pattern fills that role. Everything else goes through
 * collectField into a list of extra fields. getMissingComponents reads foundRoles, so it must run
 * after the field walk for the same agent. The final hit message depends on which roles are
 * missing, which extra fields remain and whether allowAdditionalFields is set.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

@CheckID("XVM.2.6.3")
@CheckName("XVM.2.6.3")
@CheckVersion("18.1.37")
@CheckTitle("Agents should contain a monitor, driver, sequencer and configuration object")
@CheckDescription("All agents should have only the following class member variables:\n"
		+ " - [mandatory] uvm_driver derived member\n"
		+ " - [mandatory] uvm_monitor derived member\n"
		+ " - [mandatory] uvm_sequencer derived member\n"
		+ " - [optional] uvm_object derived configuration member matching <configurationObjectNamePattern>\n\n"
		+ "Check supports pre-waiving.")
@CheckLabel(labels={RuleLabel.ARCHITECTURE,RuleLabel.MONITOR,RuleLabel.DRIVER,RuleLabel.SEQUENCER,RuleLabel.CONFIG_OBJECT,RuleLabel.FIELD,RuleLabel.VERIFICATION})
@CheckParameterOverride(name = "configurationObjectClassNamePattern", isVisible = true)
public class Check_2_6_3 extends AbstractNamePatternParametersCheck {

	// An empty pattern, the default, lets a field of any name fill the role. A non-empty pattern
	// must match the whole field name. The same rule holds for the driver, monitor and sequencer
	// patterns.
	@CheckParameter(name = "configurationObjectNamePattern", description = "The configuration object field name pattern."
			, type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Pattern configurationObjectNamePattern;

	@CheckParameter(name = "driverNamePattern", description = "Driver field name pattern."
			, type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Pattern driverNamePattern;

	@CheckParameter(name = "monitorNamePattern", description = "Monitor field name pattern."
			, type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Pattern monitorNamePattern;

	@CheckParameter(name = "sequencerNamePattern", description = "Sequencer field name pattern."
			, type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Pattern sequencerNamePattern;

	// When true, sequencer fields are recognised with isSequencerOrTheOVMSequencer instead of
	// isSequencer.
	@CheckParameter(name = "allowXVMSequencer"
			, description = "When true, fields of type xvm_sequencer are allowed."
			, type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean allowXVMSequencer;

	// When true, the fields are read through getFieldsWithPrefix instead of getFields, and
	// collectField then reports only fields declared directly in the agent.
	@CheckParameter(name = "allowInheritedFields"
			, description = "When true, inherited class fields are allowed. Inherited class fields cannot be reported as additional fields."
			, type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean allowInheritedFields;
	
	// When true, extra fields on their own produce no hit, and a hit for missing roles leaves them
	// out of the message.
	@CheckParameter(name = "allowAditionalFields"
			, description = "When true, additional class fields are allowed."
			, type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean allowAdditionalFields;

	// Holds the names from the parameter. runCheck resolves them to classes before any agent is
	// checked.
	@CheckParameter(name = "allowFieldTypeBaseClasses"
			, description = "Comma separated list of base classes full names. Fields of type that inherit from these base classes will be allowed"
			, type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Set<String> allowFieldTypeBaseClasses;

	// Holds per-agent state, keyed "driver", "monitor", "sequencer" and "object". It is cleared
	// for each agent, so values never carry over from one agent to the next.
	private final Map<String, Boolean> foundRoles = new HashMap<>();

	public Check_2_6_3(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {
		
		Set<RfClass> allowFieldTypeBaseClasses = new HashSet<>();
		for(String fullName : this.allowFieldTypeBaseClasses) {
			RfClass cls = project.getRfProject().getClass(fullName, true);
			// The first name that does not resolve records a config error and stops the loop. For
			// example, "a,missing,c" keeps only a, and later names are never resolved.
			if (cls == null) {
				this.addConfigError("Base class: " + fullName + " specified for 'allowFieldTypeBaseClasses' does not exist!", false);
				break;
			}
			allowFieldTypeBaseClasses.add(cls);
		}
		
		Collection<RfClass> agentClasses = project.agentClasses.values();

		if (agentClasses == null || agentClasses.isEmpty()) {
			return;
		}
		for (RfClass agentClass : agentClasses) {

			// All four roles start as false. Only "object" is optional, because
			// getMissingComponents skips it.
			foundRoles.clear();
			foundRoles.put("driver", false);
			foundRoles.put("monitor", false);
			foundRoles.put("sequencer", false);
			foundRoles.put("object", false);
			if (isExcludedFile(agentClass.getFile())) {
				continue;
			}
			List<RfField> usedMembers = null;
			
			if (!allowInheritedFields) {
				usedMembers = agentClass.getFields();
			} else {
				usedMembers = agentClass.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			// With no fields, every role is still false, so the message names the driver, monitor
			// and sequencer as missing.
			if (usedMembers == null || usedMembers.isEmpty()) {
				addHit(agentClass,
						"Agent '" + ((RfNamedElement) agentClass).getName() + "' is missing the " + this.getMissingComponents() + " or the existing members do not match the corresponding pattern!");
				continue;
			}
			checkTimeout();
			List<RfField> additionalFields = new ArrayList<>();
			for (RfField andf : usedMembers) {
				// Fields whose type does not resolve to a class, such as plain data types, fall to
				// the final else branch and count as extra fields.
				Object type = LintUtils.resolveAssociatedType((IRfAssociatedTypeElement) andf, RfTypesResolver.forProject(agentClass,
						project.getRfProject(), 6));

				if (type instanceof RfClass) {
					RfClass clazz = LintUtils.resolveFieldClass(andf,RfTypesResolver.forProject(agentClass,
							project.getRfProject(), 6));
					// A class type whose field class cannot be resolved is treated as an extra
					// field.
					if(clazz == null) {
						collectField(additionalFields, andf, agentClass);				
					} else if (project.isMonitor(clazz)) {
						// A second field of a role that is already filled counts as an extra
						// field. For example, with empty patterns, monitors m1 and m2 leave m1 in
						// the role and m2 as an extra field.
						if (foundRoles.get("monitor")) {
							collectField(additionalFields, andf, agentClass);
						} else {
							if (!this.monitorNamePattern.pattern().isEmpty()) {
								// matches() needs the whole name to match. With the pattern
								// "mon_.*", a field named "monitor" becomes an extra field and the
								// monitor role stays unfilled.
								if (this.monitorNamePattern.matcher(andf.getName()).matches()) {
									foundRoles.put("monitor", true);
								} else {
									collectField(additionalFields, andf, agentClass);
								}
							} else {
								foundRoles.put("monitor", true);
							}
						}
					} else if (project.isDriver(clazz)) {
						if (foundRoles.get("driver")) {
							collectField(additionalFields, andf, agentClass);
						} else {
							if (!this.driverNamePattern.pattern().isEmpty()) {
								if (this.driverNamePattern.matcher(andf.getName()).matches()) {
									foundRoles.put("driver", true);
								} else {
									collectField(additionalFields, andf, agentClass);
								}
							} else {
								foundRoles.put("driver", true);
							}
						}
					} else if ((allowXVMSequencer ? project.isSequencerOrTheOVMSequencer(clazz) : project.isSequencer(clazz))) {
						if (foundRoles.get("sequencer")) {
							collectField(additionalFields, andf, agentClass);
						} else {
							if (!this.sequencerNamePattern.pattern().isEmpty()) {
								if (this.sequencerNamePattern.matcher(andf.getName()).matches()) {
									foundRoles.put("sequencer", true);
								} else {
									collectField(additionalFields, andf, agentClass);									
								}
							} else {
								foundRoles.put("sequencer", true);
							}
						}
					} else if (getClassesByParam("configurationObjectClassNamePattern").containsKey(clazz.getFullName())) {
						if (foundRoles.get("object")) {
							additionalFields.add(andf);
						} else {
							if (!this.configurationObjectNamePattern.pattern().isEmpty()) {
								if (this.configurationObjectNamePattern.matcher(andf.getName()).matches()) {
									foundRoles.put("object", true);
								} else {
									collectField(additionalFields, andf, agentClass);	
								}
							} else {
								foundRoles.put("object", true);
							}
						}
					} else if (!LintUtils.hasAncestorIn(clazz, allowFieldTypeBaseClasses)){
						collectField(additionalFields, andf, agentClass);
					}
				} else {
					collectField(additionalFields, andf, agentClass);	
				}
			}
			
			// The message is built only when a role is missing or an extra field remains. For
			// example, a missing driver plus extra field x, with allowAdditionalFields false,
			// takes the second branch. No missing role plus x with allowAdditionalFields true
			// matches no branch, so nothing is reported.
			if (!foundRoles.get("driver") || !foundRoles.get("monitor") || !foundRoles.get("sequencer") || !additionalFields.isEmpty()) {
				String missingComponents = this.getMissingComponents();
				if (!missingComponents.isEmpty() && (allowAdditionalFields || additionalFields.isEmpty())) {
					addHit(agentClass,
						"Agent '" + ((RfNamedElement) agentClass).getName() + "' is missing the " + missingComponents + " or the existing members do not match the corresponding pattern!");
				} else if (!allowAdditionalFields && !missingComponents.isEmpty() && !additionalFields.isEmpty()) {
					addHit(agentClass,
							"Agent '" + ((RfNamedElement) agentClass).getName() + "' is missing the " + missingComponents + " or the existing members do not match the corresponding pattern"
							+ " and has the additional members " + joinFieldNames(additionalFields) + "!");
				} else if (!allowAdditionalFields && missingComponents.isEmpty() && !additionalFields.isEmpty()) {
					addHit(agentClass,
							"Agent '" + ((RfNamedElement) agentClass).getName() + "' has the additional members " + joinFieldNames(additionalFields) + "!");
				}
			}
		}
	}
    
	private void collectField(List<RfField> additionalFields, RfField andf, RfClass agentClass) {
		// Fields whose declaration's reparse info is reported by isReparseStackInOVMFile are never
		// counted as extra fields.
		if (andf.getDeclaration() != null 
				&& andf.getDeclaration().getReparseInfo() != null
				&& project.isReparseStackInOVMFile(andf.getDeclaration().getReparseInfo())) {
			return;
		}
		if (!allowInheritedFields) {
			additionalFields.add(andf);
		} else if (agentClass.equals(andf.getEnclosingScope())) {
			additionalFields.add(andf);
		}
	}

	// Returns null for a null or empty list. runCheck only calls it after checking that the list
	// is non-empty.
	private String joinFieldNames(List<RfField> additionalFields) {
		if (additionalFields==null || additionalFields.isEmpty()) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (RfField varDef : additionalFields) {
			result.append("'").append(varDef.getName()).append("', ");
		}
		// Removes the trailing ", ", so fields a and b give "'a', 'b'".
		result.replace(result.length() - 2, result.length(), "");
		return result.toString();
	}

	// Lists the unfilled mandatory roles from foundRoles, in HashMap iteration order. For example,
	// driver and sequencer unfilled give "'driver', 'sequencer'". All roles filled gives "".
	private String getMissingComponents() {
		StringBuilder missingComponents = new StringBuilder();
		for (Map.Entry<String, Boolean> member : foundRoles.entrySet()) {
			if (member.getKey().equals("object")) {
				continue;
			}
			if (!member.getValue()) {
				missingComponents.append("'").append(member.getKey()).append("', ");
			}
		}
		if (missingComponents.length() != 0) {
			// The length guard keeps the trailing-separator removal from running on an empty
			// builder.
			missingComponents.replace(missingComponents.length() - 2, missingComponents.length(), "");
		}
		return missingComponents.toString();
	}
	
	private boolean isExcludedFile(RfFileDef file) {
		// A class with no file is never excluded. Otherwise the project waivers decide from the
		// file's parser path.
		if (file == null) return false;
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
