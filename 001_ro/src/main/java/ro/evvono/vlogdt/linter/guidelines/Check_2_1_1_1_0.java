/*
 * Reports classes derived from a configured base class that lack the factory registration macros.
 * runCheck validates the parameters, adding a hit with no macro location and stopping at the first
 * bad one. It then resolves the base class and walks its descendants depth first. checkChildren
 * maps each child to its generic class and consults the shared visited set, and checkClass filters
 * the class, tests its macros and calls checkChildren again for the next level. Every parameter
 * field is passed down as an argument, except checkParameterizedArguments, which checkClass reads
 * from the field directly.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * All classes that inherit from 'baseClass' must use the factory registration macros
 * - either 'factoryRegistrationMacro' or 'factoryRegistrationMacroBegin' and
 * 'factoryRegistrationMacroEnd'.<br>Virtual classes are skipped, as they shouldn't be
 * registered to the factory.
 */
@CheckID("XVM.2.1.1.1.0")
@CheckName("XVM.2.1.1.1.0")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.CLASS, RuleLabel.VERIFICATION })
@CheckTitle("Use the factory registration macros")
@CheckReapplyDisable
@CheckVersion("3.1.2")
@CheckDescription("All classes that inherit from 'baseClass' must use the factory registration macros " +
		"- either 'factoryRegistrationMacro' or 'factoryRegistrationMacroBegin' and 'factoryRegistrationMacroEnd'." +
		"\nVirtual classes are skipped, as they shouldn''t be registered to the factory.")
public class Check_2_1_1_1_0 extends AbstractFactoryMacroCheck {

	// Full name of the root class; runCheck looks it up by this name, and a null or empty value
	// stops the run with a hit.
	@CheckParameter(name = "baseClass", type = CheckParameterType.STRING, description = "Check only classes that inherit from 'baseClass'.", required = CheckParameterRequired.MANDATORY, defaultValue = "")
	private String baseClassName;

	// Selects which half of the hierarchy is tested: false tests only classes without parameters,
	// true only classes with them; the other half is still traversed so its descendants are
	// reached.
	@CheckParameter(name = "checkParameterizedClasses", type = CheckParameterType.BOOLEAN, description = "Check non parameterized classes, if false. Check parameterized classes, if true.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean checkParameterizedClasses;

	// Entries are compared with each class's full name; a matching class is neither tested nor
	// descended into, so its whole subtree is left out.
	@CheckParameter(name = "skipBaseClasses", type = CheckParameterType.CSL_STRING, description = "Comma separated list to filter inheritance subtrees out of the 'baseClass' inheritance tree.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> skipBaseClasses;

	// When set, this single macro is tried first and satisfies the rule on its own; the begin/end
	// pair is then only a fallback.
	@CheckParameter(name = "factoryRegistrationMacro", type = CheckParameterType.STRING, description = "If not specified, the existence of this macro is not checked. "
			+ "At least this or 'factoryRegistrationMacroBegin' must be specified.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private String factoryRegistrationMacro;

	@CheckParameter(name = "factoryRegistrationMacroBegin", type = CheckParameterType.STRING, description = "If not specified, the existence of this macro is not checked. "
			+ "At least this or 'factoryRegistrationMacro' must be specified.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private String factoryRegistrationMacroBegin;

	// Tested only after the begin macro has passed, so a class missing both gets a single hit
	// naming the begin macro.
	@CheckParameter(name = "factoryRegistrationMacroEnd", type = CheckParameterType.STRING, description = "The existence of this macro is checked only if the 'factoryRegistrationMacroBegin' macro exists. "
			+ "Must be specified if 'factoryRegistrationMacroBegin' is specified.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private String factoryRegistrationMacroEnd;

	// Matched against the name of a class's enclosing package; a matching class is not tested, but
	// its descendants are still visited and tested on their own merits.
	@CheckParameter(name = "skipPackages", type = CheckParameterType.CSL_STRING, description = "Comma separated list to filter inheritance subtrees inside certain packages.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<String> skipPackages;

	// Forwarded unchanged as the last argument of every checkFactoryMacro call made by checkClass.
	@CheckParameter(name = "checkParameterizedArguments", type = CheckParameterType.BOOLEAN, description = "When true, the rule checks the parameter arguments of the parameterized class used as macro argument.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean checkParameterizedArguments;

	// Kept only so an old setting can be detected; runCheck adds a hit when a user value exists
	// and otherwise ignores the field.
	@CheckParameter(name = "allowMacrosCalledInOtherMacros", type = CheckParameterType.BOOLEAN, description = "When true, the factory registration macros can be called in other macros in the class. "
			+ "For example, to enforce the usage of `xvm_object_utils macro instead of `xvm_sequence_utils for sequences, this parameter should be set to false "
			+ "because the `xvm_sequence_utils macro definition contains the `xvm_object_utils macro call.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true", isVisible = false)
	@Deprecated
	private boolean allowMacrosCalledInOtherMacros;

	public Check_2_1_1_1_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// take in account that one of the required parameters, factoryRegistrationMacro or factoryRegistrationMacroBegin, must be explicitly specified!
		if (factoryRegistrationMacro == null && factoryRegistrationMacroBegin == null) {
			// The hit carries no macro location, so it reports a configuration problem rather than
			// a source line; returning avoids a walk in which no class could pass.
			addMacroHit((VlogMacroInfo) null, "At least on of the rule parameters, 'factoryRegistrationMacro' or 'factoryRegistrationMacroBegin', must be specified!");
			return;
		}
		// A begin macro without an end macro would leave the pair check incomplete, so the
		// combination is rejected before any class is examined.
		if (factoryRegistrationMacroBegin != null) {
			if (factoryRegistrationMacroEnd == null) {
				addMacroHit((VlogMacroInfo) null, "Rule parameter 'factoryRegistrationMacroEnd' must be specified, if 'factoryRegistrationMacroBegin' is specified!");
				return;
			}
		}
		// check the existence of mandatory parameter baseClass
		if (baseClassName == null || baseClassName.isEmpty()) {
			addMacroHit((VlogMacroInfo) null, "Mandatory parameter 'baseClass' must be specified and cannot be empty!");
			return;
		}
		// The deprecated parameter is detected through its user value; a non-null result adds a
		// notice hit, but unlike the other parameter checks the run carries on.
		final Object allowMacrosCalledInOtherMacrosUserValue = getUserValue(CheckParameterType.BOOLEAN, "true", "allowMacrosCalledInOtherMacros");
		if (allowMacrosCalledInOtherMacrosUserValue != null) {
			addMacroHit((VlogMacroInfo) null, "Check parameter 'allowMacrosCalledInOtherMacros' is obsolete!");
		}
		// retrieve base class
		final RfClass baseClass = project.getRfProject().getClass(baseClassName, true);
		// A null lookup result leaves nothing to traverse, so a hit names the missing class and
		// the run ends.
		if (baseClass == null) {
			addMacroHit((VlogMacroInfo) null, "Class specified by parameter 'baseClass': '" + baseClassName + "' was not found!");
			return;
		}
		// check recursively descendants of base class
		Set<RfClass> visited = new HashSet<>();
		// Only descendants are tested: the base class is put into the visited set, and its
		// children, not the base class itself, start the walk.
		visited.add(baseClass);
		checkChildren(baseClass.getChildren(), checkParameterizedClasses, factoryRegistrationMacro, factoryRegistrationMacroBegin,
				factoryRegistrationMacroEnd, skipBaseClasses, skipPackages, visited);
	}

	/**
	 * Recursively travels all the specialized classes and checks if the factory
	 * registration macro exists.
	 *
	 * @param directDescendants collection of direct descendants
	 */
	void checkChildren(Collection<RfClass> directDescendants, boolean checkParameterized,
			String factoryRegistrationMacro, String factoryRegistrationMacroBegin, String factoryRegistrationMacroEnd, HashSet<String> skipBaseClasses, HashSet<String> skipPackages,
			Set<RfClass> visitedClasses) {
		// A class without children ends this branch of the recursion.
		if (directDescendants == null)
			return;
		for (final RfClass child : directDescendants) {
			// Specializations collapse to their generic class, so two specializations of one
			// parameterized class lead to a single test and at most one hit.
			final RfClass genericClass = child.getGenericClass();
			// Marking a class before testing it means a class reached again through another
			// inheritance path is skipped, which keeps the recursion finite and avoids duplicate
			// hits.
			if (visitedClasses.contains(genericClass))
				continue;
			visitedClasses.add(genericClass);
			checkClass(genericClass, checkParameterized, factoryRegistrationMacro, factoryRegistrationMacroBegin, factoryRegistrationMacroEnd, skipBaseClasses, skipPackages, visitedClasses);
		}
	}

	/**
	 * Checks a given class for the factory registration macro and recursively travels the child classes.
	 *
	 * @param currentClass the specialized class
	 */
	void checkClass(RfClass currentClass, boolean checkParameterized, String factoryRegistrationMacro, String factoryRegistrationMacroBegin, String factoryRegistrationMacroEnd,
			HashSet<String> skipBaseClasses, HashSet<String> skipPackages, Set<RfClass> visitedClasses) {
		// The timeout test runs once for each class in the walk, before any filtering.
		checkTimeout();
		if (currentClass == null)
			return;
		// filter class hierarchy out of 'baseClass' inheritance tree
		if (skipBaseClasses != null && skipBaseClasses.contains(currentClass.getFullName()))
			return;
		// skip virtual classes
		if (currentClass.hasVirtualQualifier()) {
			// Virtual classes are not required to register, but their non-virtual descendants are,
			// so the walk continues below them.
			checkChildren(currentClass.getChildren(), checkParameterized, factoryRegistrationMacro, factoryRegistrationMacroBegin, factoryRegistrationMacroEnd, skipBaseClasses, skipPackages,
					visitedClasses);
			return;
		}
		// skip the class if it is in a package from the list
		if (currentClass.getEnclosingScope() != null && currentClass.getEnclosingScope() instanceof RfPackage &&
				skipPackages.contains(currentClass.getEnclosingScope().getName())) {
			// Only a class whose enclosing scope is a package can match here; a class in any other
			// scope goes on to the remaining filters.
			checkChildren(currentClass.getChildren(), checkParameterized, factoryRegistrationMacro, factoryRegistrationMacroBegin, factoryRegistrationMacroEnd, skipBaseClasses, skipPackages,
					visitedClasses);
			return;
		}
		// check only the parameterized or non-parameterized classes, according to the checkParameterized argument value
		if (checkParameterized && !currentClass.hasPortListParameters() || !checkParameterized && currentClass.hasPortListParameters()) {
			// The condition acts as an exclusive or: with checkParameterized false, a class with
			// parameters is skipped; with true, a class without them is skipped; either way its
			// children are still visited.
			checkChildren(currentClass.getChildren(), checkParameterized, factoryRegistrationMacro, factoryRegistrationMacroBegin, factoryRegistrationMacroEnd, skipBaseClasses, skipPackages,
					visitedClasses);
			return;
		}
		// if no factoryRegistrationMacro specified, factoryRegistrationMacroBegin must be present inside the class,
		// while the factoryRegistrationMacroEnd must be provided
		if (factoryRegistrationMacro == null) {
			// With no single macro configured, the begin macro is mandatory and the end macro is
			// looked for only once the begin macro has passed, so at most one hit is added per
			// class.
			if (factoryRegistrationMacroBegin != null) {
				if (!checkFactoryMacro(currentClass, factoryRegistrationMacroBegin, true, checkParameterizedArguments))
					addHit(currentClass, "Expected macro '" + factoryRegistrationMacroBegin + "' not found or incorrect use!");
				else if (factoryRegistrationMacroEnd != null && !checkFactoryMacro(currentClass, factoryRegistrationMacroEnd, false, checkParameterizedArguments))
					addHit(currentClass, "Expected macro '" + factoryRegistrationMacroEnd + "' not found!");
			}
		} else {
			// factoryRegistrationMacro is specified, so factoryRegistrationMacroBegin or factoryRegistrationMacro must be already present
			// and factoryRegistrationMacroEnd too, if factoryRegistrationMacroBegin exists
			if (!checkFactoryMacro(currentClass, factoryRegistrationMacro, true, checkParameterizedArguments)) {
				// Reached only when the single macro failed. Example: with all three macros
				// configured and a class containing only the begin macro, the begin test passes
				// and the end test adds the 'not found' hit; a class containing neither macro gets
				// the combined hit.
				if (factoryRegistrationMacroBegin == null)
					addHit(currentClass, "Expected macro '" + factoryRegistrationMacro + "' not found or incorrect use!");
				else if (!checkFactoryMacro(currentClass, factoryRegistrationMacroBegin, true, checkParameterizedArguments))
					addHit(currentClass, "Expected macros '" + factoryRegistrationMacro + "' or '" + factoryRegistrationMacroBegin + "'" + " and '"
							+ factoryRegistrationMacroEnd + "' were not found or incorrect use!");
				else if (factoryRegistrationMacroEnd != null
						&& !checkFactoryMacro(currentClass, factoryRegistrationMacroEnd, false, checkParameterizedArguments))
					addHit(currentClass, "Expected macro '" + factoryRegistrationMacroEnd + "' not found!");
			}
		}
		// check recursively all children
		checkChildren(currentClass.getChildren(), checkParameterized, factoryRegistrationMacro, factoryRegistrationMacroBegin, factoryRegistrationMacroEnd, skipBaseClasses, skipPackages,
				visitedClasses);
	}
}
