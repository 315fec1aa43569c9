/*
 * Base for lint checks that every class registers itself with a utils macro. onProjectLoaded asks
 * the project to track the class and abstract utils macros, and subclasses then call checkMacros
 * with the accepted macro names. For each class it chooses the accepted set by whether the class
 * has port-list parameters, optionally accepts the begin/end macro form, falls back to the plain
 * utils macros through checkUtilsMacroInClass, and reports non-virtual classes where nothing
 * matched.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.MacroCallInfo;
import ro.evvono.vlogdt.parser.MacroCallItem;

public abstract class AbstractUtilsBeginEndMacroCheck extends AbstractUtilsMacroCheck {

	/**
	 * Filled from the check's configuration; while false, only the single-macro form counts.
	 */
	@CheckParameter(name = "allowBeginEndMacros", description = "Allows the use of `xvm_component_utils_begin(my_component) or `xvm_component_param_utils_begin(my_component#(my_params)) for items with registered fields.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	protected boolean pAllowBeginEndMacrosValue;

	public AbstractUtilsBeginEndMacroCheck(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void onProjectLoaded(RfProject aRfProject) {
		// The set merges the three macro lists and drops names that appear in more than one.
		final HashSet<String> relevantMacros = new HashSet<String>();
		relevantMacros.addAll(Arrays.asList(XVMMacros.OVM_CLASS_MACROS));
		relevantMacros.addAll(Arrays.asList(XVMMacros.UVM_CLASS_MACROS));
		relevantMacros.addAll(Arrays.asList(XVMMacros.UVM_ABSTRACT_MACROS));
		aRfProject.lintTrackMacrosByNames("class", relevantMacros);
	}

	protected void checkMacros(Map<String, RfClass> classes, Set<String> requestedNoParamMacro,
			Set<String> requestedParamMacro, Set<String> beginNoParamMacro, String endNoParamMacro,
			Set<String> beginParamMacro, boolean allowTypedefs, boolean allowNonParamMacroForParamClasses) {
		// A null or empty map means nothing to check and no hits.
		if (classes == null || classes.isEmpty()) {
			return;
		}

		for (RfClass classs : classes.values()) {
			checkTimeout();

			boolean hasParams = false;
			// Fresh copies per class, so the clear() calls below never touch the caller's sets or
			// affect the next class.
			Set<String> requesteMacros = new HashSet<String>();
			requesteMacros.addAll(requestedNoParamMacro);

			Set<String> beginMacros = new HashSet<String>();
			beginMacros.addAll(beginNoParamMacro);

			String endMacro = endNoParamMacro;

			// For a parameterized class with allowNonParamMacroForParamClasses false, only the
			// param variants are accepted; when true, both kinds are.
			if (classs.hasPortListParameters()) {
				if (allowNonParamMacroForParamClasses == false) {
					// - do not allow normal macros
					beginMacros.clear();
					requesteMacros.clear();
				}

				// add the new macros
				beginMacros.addAll(beginParamMacro);
				requesteMacros.addAll(requestedParamMacro);

				hasParams = true;
			}

			MacroCallInfo macroInfo = classs.getMacroCallInfo();

			boolean anyHit = false;

			// A class with no macro call info keeps anyHit false, so it is reported unless it is
			// virtual.
			if (macroInfo != null) {
				if (pAllowBeginEndMacrosValue) {
					// - check the begin and end macros
					if (!anyHit && !beginMacros.isEmpty() && endMacro != null) {
						// The begin form is considered only when the end macro is called in the
						// class at least once.
						List<MacroCallItem> endItems = macroInfo.getItems(endMacro);
						if (endItems != null && !endItems.isEmpty()) {
							anyHit = checkUtilsMacroInClass(classs, hasParams, beginMacros, true, allowTypedefs,
									allowNonParamMacroForParamClasses);
						}
					}
				}
				// The plain utils macros are tried when the begin/end form is off or did not
				// match.
				if (!anyHit) {
					anyHit = checkUtilsMacroInClass(classs, hasParams, requesteMacros, false, allowTypedefs,
							allowNonParamMacroForParamClasses);
				}
			}

			
			// Names containing "abstract" are removed only from the message text; matching above
			// still accepted them.
			Set<String> nonAbstractUtilsMacros = requesteMacros.stream().filter(x -> !x.contains("abstract"))
					.collect(Collectors.toSet());
			Set<String> nonAbstractBeginMacros = beginMacros.stream().filter(x -> !x.contains("abstract"))
					.collect(Collectors.toSet());

			// Virtual classes are never reported, since they may register through abstract macros
			// or not at all.
			if (!anyHit && !classs.hasVirtualQualifier()) {
				// The longer message lists both accepted forms, e.g. "Macros A or B and END were
				// not found".
				if (!beginMacros.isEmpty() && endMacro != null && pAllowBeginEndMacrosValue) {
					addHit(classs, "Macros " + DVTStringUtil.join(nonAbstractUtilsMacros, ",") + " or "
							+ DVTStringUtil.join(nonAbstractBeginMacros, ",") + " and " + endMacro + " were not found");
				} else {
					addHit(classs, "Macro " + DVTStringUtil.join(nonAbstractUtilsMacros, ",") + " was not found");
				}
			}
		}
	}

}
