package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;

public abstract class AbstractFactoryRegistrationMacros extends AbstractUtilsMacroCheck {

	@CheckParameter(
			name = "allowNonParamUtilsForBaseClasses",
			defaultValue = "",
			description = "Comma separated list of base classes for whose children it is allowed to use `xvm_component_utils "
			+ "instead of `xvm_component_param_utils.",
			type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL
	)
	protected Set<String> baseClassNames;

	protected AbstractFactoryRegistrationMacros(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	protected Set<RfClass> nonParamUtilsClasses = new HashSet<>();

	@Override
	public void runCheck() {

		Map<String, RfClass> foundBaseClasses = findRegisteredClasses();

		if (foundBaseClasses.isEmpty()) {
			return;
		}
		// Methodology 1 selects the parameterizable macro set.
		boolean isParameterizable = project.getLibraryKind() == 1;
		Macros aMacro = getMacros(isParameterizable);

		// An empty parameter leaves nonParamUtilsClasses empty, so no class may use them.
		if (baseClassNames != null && !baseClassNames.isEmpty()) {

			/**
			 * Collect the registered classes that extend one of the configured base classes
			 */
			for (Map.Entry<String, RfClass> entry : foundBaseClasses.entrySet()) {

				checkTimeout();

				RfClass topClass = entry.getValue();

				// Walks up the parent chain; a configured base class that is itself registered
				// also matches.
				while (topClass != null) {
					if (baseClassNames.contains(topClass.getFullName())) {
						nonParamUtilsClasses.add(entry.getValue());
						break;
					}
					topClass = topClass.getParent();
				}
			}
		}

		// Must run after the collection loop because isClassAllowedToUseNonParams reads nonParamUtilsClasses.
		checkMacroUtilsBeginEnd(foundBaseClasses, hasAbstractMacrosDefined(), aMacro, true);
	}


	/**
	 * Classes extending one of the configured base classes may use the non-param macros.
	 *
	 * @param rfClass
	 * @return
	 */
	@Override
	protected boolean isClassAllowedToUseNonParams(RfClass rfClass) {
		return nonParamUtilsClasses.contains(rfClass);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		// Cleared so classes from an earlier run do not keep that allowance.
		nonParamUtilsClasses.clear();
	}

	/**
	 * Obtain the registered classes for this check.
	 *
	 * @return
	 */
	protected abstract Map<String, RfClass> findRegisteredClasses();

	/**
	 * Obtain the string macro for this check.
	 *
	 * @param isParametrized
	 * @return
	 */
	protected abstract Macros getMacros(boolean isParametrized);
}
