/*
 * Walks every module in the project and iterates its members through ModuleMembersIterator, which
 * is given a set holding "instance". For each field whose resolved type the subclass accepts in
 * appliesTo, it checks the field name against namePattern after replacing $type_name with that
 * type's name. A field is skipped if its name is null, the pattern ends up empty, the name is
 * listed in nameExceptions, or the name matches the pattern. Any other field goes to the
 * subclass's reportViolation together with the module name.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.ModuleMembersIterator;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Abstract class from which checks can extend if they want to check if test
 * bench class instances follow specific naming rules
 */
public abstract class AbstractInstanceNamingCheck extends OVMComplianceCheck {

	/**
	 * Literal token replaced in namePattern by the resolved field type's name; e.g. "m_$type_name"
	 * for a field of type foo becomes the regex "m_foo".
	 */
	protected final String typeNamePlaceholder = "$type_name";

	/**
	 * The whole member name must match, because matches() is used rather than find(); the empty
	 * default disables reporting altogether.
	 */
	@CheckParameter(name = "namePattern", description = "The member name pattern. Alternatively, the '$type_name' can be used as placeholder for the instance type name.", type = CheckParameterType.STRING, required = CheckParameterRequired.MANDATORY, defaultValue = "")
	protected String namePattern;

	/**
	 * Exact names that are never reported, looked up with HashSet.contains and so compared
	 * case-sensitively.
	 */
	@CheckParameter(name = "nameExceptions", description = "Comma separated list of legal name exceptions.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	protected HashSet<String> nameExceptions;

	protected AbstractInstanceNamingCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Its only entry, "instance", is passed to the iterator along with each module.
		HashSet<String> extendedClasses = new HashSet<>();
		extendedClasses.add("instance");

		for (RfNamedElement module : project.getAllModules()) {
			checkTimeout();
			// Elements that are not RfModule are skipped; the instanceof test is already false for
			// null.
			if (module == null || !(module instanceof RfModule)) {
				continue;
			}
			ModuleMembersIterator iterator = new ModuleMembersIterator((RfModule) module, extendedClasses, true, null,
					null);
			while (iterator.hasNext()) {
				RfNamedElement member = iterator.nextMember();
				if (member == null || !(member instanceof RfField)) {
					continue;
				}

				RfField field = (RfField) member;
				// The field's declared type is resolved first, and unresolved types are skipped
				// before appliesTo is consulted.
				RfNamedElement fieldClassType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
				if (fieldClassType == null || !appliesTo(fieldClassType)) {
					continue;
				}

				String instanceTypeName = fieldClassType.getName();
				// The regex is rebuilt for each field because the substitution depends on that
				// field's type name; Pattern.compile throws PatternSyntaxException if the
				// substituted text is not a valid regex.
				Pattern patternRegex = Pattern.compile(namePattern.replace(typeNamePlaceholder, instanceTypeName));
				String instanceName = member.getName();

				// These tests run in order, and any one of them skips the field: a null name, an
				// empty pattern, a listed exception, then a full match.
				if (instanceName == null || patternRegex.pattern().isEmpty() || nameExceptions.contains(instanceName)
						|| patternRegex.matcher(instanceName).matches()) {
					continue;
				}

				reportViolation(member, module.getName(), instanceName);
			}
		}
	}

	/**
	 * Method to check if the field's type is the type to check
	 * 
	 * @param fieldClassType
	 * @return true if the field's type needs to be checked or false if not
	 */
	protected abstract boolean appliesTo(RfNamedElement fieldClassType);

	/**
	 * Violation reporting method
	 * 
	 * @param member
	 * @param moduleName
	 * @param instanceName
	 */
	protected abstract void reportViolation(RfNamedElement member, String moduleName, String instanceName);
}
