/*
 * Checks that each class registers itself with a utils macro placed inside its body, and that a
 * begin-style macro is closed by the end macro. checkMacroUtilsBeginEnd takes the preprocessor
 * macro references of the class's file and keeps those that start strictly within the class
 * offsets. It walks them in order: the first one isBeginMacro accepts is checked for
 * virtual/abstract agreement and for its first argument, and the scan stops at the end macro.
 * Which macro families count depends on whether the class has parameters, on allowBeginEndMacros
 * and on the overridable isClassAllowedToUseNonParams. Problems are reported through addHit.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Abstract class for checks of the utils registration macros
 */
public abstract class AbstractUtilsMacroCheck extends AbstractNamePatternParametersCheck {

	/**
	 * When false, begin variants are not accepted as registration, so a class that uses only them
	 * gets the "not found" hit.
	 */
	@CheckParameter(
			name = "allowBeginEndMacros",
			description = "Allows the use of `xvm_*_utils_begin(my_class) or `xvm_*_param_utils_begin(my_class#(my_params)) for items with registered fields.",
			type = CheckParameterType.BOOLEAN, 
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	protected boolean pAllowBeginEndMacrosValue;

	/**
	 * Each set holds accepted registration macro names, matched exactly; libUtilsEnd is the single
	 * closing macro name.
	 */
	public record Macros(Set<String> libUtils, Set<String> libUtilsBegin, Set<String> libParamUtils, Set<String> libParamUtilsBegin, String libUtilsEnd) {}


	protected AbstractUtilsMacroCheck(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	protected void checkMacroUtilsBeginEnd(Map<String, RfClass> classes, boolean checkVirtualClasses, Macros macros, boolean allowTypedefs) {
		if (classes == null || classes.isEmpty()) {
			return;
		}

		for (RfClass classs : classes.values()) {

			// Virtual classes are skipped unless the caller asks for them, and checkTimeout runs
			// only for classes that are actually checked.
			if (!checkVirtualClasses && classs.hasVirtualQualifier()) {
				continue;
			}
			checkTimeout();

			// Macro references are indexed by file path; the result is null when the file has
			// none, which leads straight to the "not found" hit.
			List<RfMacroRefInfo> macroCallsInFile = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile().get(classs.getDeclaration().getParserPath());

			boolean foundBeginMacro = false;
			boolean foundEndMacro = false;

			if (macroCallsInFile != null) {
				List<RfMacroRefInfo> classMacroRefs = new ArrayList<>();

				for (RfMacroRefInfo macroRef : macroCallsInFile) {
					// inside class...
					if (macroRef.getStartOffset() > classs.getStartOffset() && macroRef.getStartOffset() < classs.getEndOffset()) {
						classMacroRefs.add(macroRef);
					}
				}

				Set<String> validTypeDefs = new HashSet<>();
				if (allowTypedefs) {
					// Typedef names are handed to the first-argument check; without allowTypedefs
					// the set stays empty.
					validTypeDefs = LintUtils.collectSpecializedTypedefNames(classs);
				}

				// Only a parameterised class with param macros configured needs '#' parameters in
				// the first argument and selects the param macro families in isBeginMacro.
				boolean checkSharpInFirstMacroArgument = classs.hasPortListParameters() && macros.libParamUtils != null;

				for (RfMacroRefInfo currentMacro : classMacroRefs) {
					if(!foundBeginMacro && isBeginMacro(currentMacro.getFullMacroName(), macros, checkSharpInFirstMacroArgument, classs)) {
						foundBeginMacro = true;
						// A name without "begin" is a one-line registration, so no end macro is
						// expected and both flags are set at once.
						if (!currentMacro.getFullMacroName().contains("begin")) {
							foundEndMacro = true; // no end macro needed
						}

						// foundBeginMacro is already set, so a wrongly chosen macro gives this hit
						// instead of a "not found" hit; continue skips the argument check.
						if (classs.hasVirtualQualifier() && !currentMacro.getFullMacroName().contains("abstract")) {
							addHit(classs, "Class " + classs.getName() + " is virtual, so " + currentMacro.getFullMacroName() + " is not allowed!");
							continue;
						}

						if (!classs.hasVirtualQualifier() && currentMacro.getFullMacroName().contains("abstract")) {
							addHit(currentMacro.getParserPath(), currentMacro.getLine(), 
								"Abstract macro " + currentMacro.getFullMacroName() + " was used in a non-virtual class!", null);
							continue;
						}

						String info = null;
						// Non-param macros in a class allowed to use them are checked without the
						// '#' requirement. A non-null result is the error text.
						if(!currentMacro.getFullMacroName().contains("param") && isClassAllowedToUseNonParams(classs)) {
							info = project.isFirstMacroArgumentTheClass(currentMacro, classs, false, validTypeDefs);
						}
						else{
							info = project.isFirstMacroArgumentTheClass(currentMacro, classs, checkSharpInFirstMacroArgument, validTypeDefs);
						}
						if(info != null) {
							addHit(currentMacro.getParserPath(), currentMacro.getLine(), 
								"Incorrect first argument of macro '" + currentMacro.getFullMacroName() + "'! " + info, null);
							continue;
						}
					}

					// The begin macro also reaches this test when it passes all checks. An end
					// macro met before any begin macro stops the scan too, leaving foundBeginMacro
					// false.
					if (macros.libUtilsEnd.equals(currentMacro.getFullMacroName())) {
						foundEndMacro = true;
						break;
					}
				}
			}

			if (!foundBeginMacro) {
				addHit(classs, "Factory registration macro for class '" + classs.getFullName() + "' was not found!");
				continue;
			}

			if (!foundEndMacro) {
				addHit(classs, "Macro " + macros.libUtilsEnd + " was not found!");
			}
		}
	}

	/**
	 * Returning false means a parameterised class must use the param macro families; subclasses
	 * can override this.
	 */
	protected boolean isClassAllowedToUseNonParams(RfClass classs) {
		return false;
	}

	private boolean isBeginMacro(String macroName, Macros macros, boolean isParamClass, RfClass classs) {

		// allow users to mix non-param and param `_utils_begin macros
		boolean isClassAllowedToUseNonParams = isClassAllowedToUseNonParams(classs);
		// For a parameterised class, plain macros count only when the hook allows it; the param
		// families are still tried below.
		if (!isParamClass || isClassAllowedToUseNonParams) {
			if (macros.libUtils.contains(macroName)) {
				return true;
			}

			if (pAllowBeginEndMacrosValue && macros.libUtilsBegin.contains(macroName)) {
				return true;
			}
		}

		// libParamUtils is non-null here because the caller sets isParamClass only when it is.
		if (isParamClass) {
			if (macros.libParamUtils.contains(macroName)) {
				return true;
			}

			if (pAllowBeginEndMacrosValue && macros.libParamUtilsBegin.contains(macroName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the project has uvm_component_abstract_utils defined!
	 */
	protected boolean hasAbstractMacrosDefined() {
		// substring(1) drops the leading backtick, so the prefix searched is the bare macro name;
		// any match counts as defined.
		List<RfNamedElement> abstractMacro = project.getRfProject().getMacrosWithPrefix("`uvm_component_abstract_utils".substring(1), 1);
		if (abstractMacro != null && !abstractMacro.isEmpty()) {
			return true;
		}
		return false;
	}
}
