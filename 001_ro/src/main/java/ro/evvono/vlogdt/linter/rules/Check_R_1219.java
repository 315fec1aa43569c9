/*
 * Flags fields of component and sequence classes whose type is a configured configuration-object
 * class but whose name is neither m_config nor of the form m_*_config. runCheck collects every
 * subclass of the project's component and sequence base classes, skips those in waived files, and
 * passes each one to checkClassFields, which tests every local field with isConfigurationObject
 * and reports a badly named one. Nothing is checked when the configurationObjectClassNamePattern
 * parameter matches no class or when either base class is unknown.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion(value = "23.1.12")

@CheckID (value = "R.1219")
@CheckName(value = "R.1219")
@CheckLabel (labels = {RuleLabel.NAME, RuleLabel.FIELD, RuleLabel.STYLING, RuleLabel.UVM_SEQUENCE, RuleLabel.COMPONENT, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION})

@CheckTitle (value = "Use the name m_config as the field name of the configuration object in the sequence or component in which it is declared")

@CheckDescription (value ="You should use the name m_config as the instance name of the configuration object in the component or sequence in which it’s been declared.\n"+
"If there are multiple configuration object instances, you can use m_*_config as their field name.\n\n" +
"Check supports pre-waiving.")

@CheckParameterOverride(name = "configurationObjectClassNamePattern", isVisible = true)
public class Check_R_1219 extends AbstractNamePatternParametersCheck {
	// Exact name that is always accepted; it is tested before the m_ prefix and _config suffix
	// form.
	private static final String CONFIG_FIELD_NAME = "m_config";
	private static final String FIELD_PREFIX = "m_";
	private static final String FIELD_SUFFIX = "_config";
	
	public Check_R_1219 (OVMProject project, OVMComplianceCategory category) {
		super (project, category);
	}

	@Override
	public void runCheck() {
		// Get the params
		if (getClassesByParam("configurationObjectClassNamePattern").isEmpty()) {
			// With no class matched by the pattern, no field can qualify, so the walk over
			// subclasses is skipped.
			return;
		}

		// Both subclass sets are built from these two base classes, so a project missing either
		// one is not checked at all.
		if (project.componentClass == null || project.sequenceClass == null) {
			return;
		}

		Set componentSpecializations = project.getAllXVMSubClasses(project.componentClass);
		Set sequenceSpecializations = project.getAllXVMSubClasses(project.sequenceClass);

		Iterator it = componentSpecializations.iterator();
		while (it.hasNext()) {
			checkTimeout();
			RfClass component = (RfClass) it.next();
			if (isExcludedFile(component.getFile())) {
				continue;
			}

			checkClassFields(component);
		}

		it = sequenceSpecializations.iterator();
		while (it.hasNext()) {
			checkTimeout();
			RfClass sequence = (RfClass) it.next();
			if (isExcludedFile(sequence.getFile())) {
				continue;
			}

			checkClassFields(sequence);
		}
	}

	private void checkClassFields(RfClass classElem) {
		// getLocalFields may return null as well as an empty list; both mean there is nothing to
		// check.
		List fields = classElem.getLocalFields();
		if (fields == null || fields.isEmpty()) {
			return;
		}

		Iterator it = fields.iterator();
		while (it.hasNext()) {
			RfField field = (RfField) it.next();
			if (isConfigurationObject(field)) {
				String name = field.getName();
				// Example: m_config passes here; m_axi_config fails this test but starts with m_
				// and ends with _config, so it passes the next one; cfg or m_cfg fail both tests
				// and get a hit.
				if (!name.equals(CONFIG_FIELD_NAME)) {
					if (!name.startsWith(FIELD_PREFIX) || !name.endsWith(FIELD_SUFFIX)) {
						addHit(field, "You should use the name m_config or m_*_config as the field name for the configuration object!");
					}
				}
			}
		}
	}

	boolean isConfigurationObject (RfField f) {
		// The field's declared type is resolved to a model element, and the field counts only when
		// that element is a class whose full name is a key in the map built from
		// configurationObjectClassNamePattern; an unresolved type gives false.
		RfNamedElement resolvedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) f);
		if (resolvedElement != null && resolvedElement instanceof RfClass
				&& getClassesByParam("configurationObjectClassNamePattern").containsKey(resolvedElement.getFullName())) {
			return true;
		}
		return false;
	}
	
	private boolean isExcludedFile (RfFileDef rfFileDef) {
		// A class with no file has no path to match against waivers, so it is treated as not
		// excluded and is still checked.
		if (rfFileDef == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
	
}
