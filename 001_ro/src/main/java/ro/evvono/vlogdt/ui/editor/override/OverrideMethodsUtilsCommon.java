/*
 * Collects the functions, tasks and constructors that an SV class could override, groups them by
 * the class that declares them, and turns a chosen list into inserted signatures.
 * groupFunctionsByClass leaves out members the class already defines locally. Of the predefined
 * non-constructor methods it keeps only pre_randomize and post_randomize. hasMatchingFunction
 * reuses that grouping through OverrideMethodsUtils.INSTANCE to test a filter text.
 * insertSignatures sorts the chosen functions with compareElements, which puts constructors first,
 * and hands them to VlogOveriddenElementInserter through a VlogMethodsInsertConfigurationProvider.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogMethodsInsertConfigurationProvider;

public interface OverrideMethodsUtilsCommon extends OverrideUtils<RfFunction> {

	/**
	 * Groups the predefined methods and the user-defined methods by classes
	 */
	default Map<RfClass, List<RfFunction>> groupFunctionsByClass(RfClass clazz) {
		// A LinkedHashMap keeps each class at the position where its first function was met, so
		// callers see a stable grouping; a null class gives an empty map.
		Map<RfClass, List<RfFunction>> mapClasses = new LinkedHashMap<>();
		if (clazz == null) {
			return mapClasses;
		}
		// Local members are excluded from overriding, except a predefined local function for which
		// hasNoDefs(false) returns true.
		Set<RfFunction> userMethodsAndConstructors = new HashSet<>();
		List<RfFunction> existingFunctions = clazz.getLocalMembers(RfFunction.class);
		if (existingFunctions != null && !existingFunctions.isEmpty()) {
			for (RfFunction f : existingFunctions) {
				if (f instanceof RfPredefinedFunction) {
					RfPredefinedFunction predefinedFunction = (RfPredefinedFunction) f;
					if (!predefinedFunction.hasNoDefs(false)) {
						userMethodsAndConstructors.add(f);
					}
				} else {
					userMethodsAndConstructors.add(f);
				}
			}
		}
		// The list from getFunctions is extended in place with tasks and constructors, so it must
		// be mutable.
		List<RfFunction> functions = getFunctions(clazz);
		functions.addAll(getTasks(clazz));
		functions.addAll(getConstructors(clazz));
		for (RfFunction function : functions) {
			if (function == null) {
				continue;
			}
			// Predefined non-constructor methods are skipped unless named pre_randomize or
			// post_randomize; for those, the predefined base found by RfBatchUtils replaces the
			// function, so the exclusion check and the grouping key both use the base.
			if (function.isPredefined() && !function.isConstructor()) {
				if (!"pre_randomize".equals(function.getName()) && !"post_randomize".equals(function.getName())) {
					continue;
				}
				RfFunction functionBase = RfBatchUtils.findPredefinedBaseFunction(function, true);
				if (functionBase != null) {
					function = functionBase;
				}
			}

			if (userMethodsAndConstructors.contains(function)) {
				continue;
			}
			// The cast requires the enclosing scope to be an RfClass; any other scope type throws
			// ClassCastException.
			RfClass scope = (RfClass) function.getEnclosingScope();
			List<RfFunction> methods = mapClasses.get(scope);
			if (methods == null) {
				methods = new ArrayList<>();
				mapClasses.put(scope, methods);
			}
			methods.add(function);
		}

		return mapClasses;
	}

	/**
	 * Returns true as soon as any grouped function name matches the matcher built from text; the
	 * labeled break leaves both loops at once, and an empty grouping returns false without
	 * building a matcher.
	 */
	static boolean hasMatchingFunction(RfClass depClass, String text) {
		boolean result = false;
		Map<RfClass, List<RfFunction>> mapFunctions = OverrideMethodsUtils.INSTANCE.groupFunctionsByClass(depClass);
		if (mapFunctions.isEmpty()) {
			return false;
		}
		StringMatcher matcher = ViewsUtils.createMatcher(text, true, true);

		Collection<List<RfFunction>> values = mapFunctions.values();
		label:
		for (List<RfFunction> value : values) {
			for (RfFunction function : value) {
				if (ViewsUtils.matches(matcher, function.getName())) {
					result = true;
					break label;
				}
			}
		}
		return result;
	}

	/**
	 * Gets the constructors of the class
	 */
	default List<RfFunction> getConstructors(RfClass depClass) {
		List<RfFunction> constructors = new ArrayList<>();
		// The first lookup passes 1 and the second passes 2; when the first finds nothing, the
		// second is never tried, so the list is empty.
		RfFunction construct = depClass.getConstructorWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PROTECTED);
		if (construct == null) {
			return constructors;
		}
		constructors.add(construct);
		RfFunction construct1 = depClass.getConstructorWithPrefix("", 2, 2,
				IRfNamedElement.AccessModifier.SHOW_PROTECTED);
		// The second constructor is added only when it is non-null and a different object from the
		// first, so the list never holds more than two entries or a repeated one.
		if (construct1 == null || construct1 == construct) {
			return constructors;
		}
		constructors.add(construct1);
		return constructors;
	}

	/**
	 * Gets the functions of the class
	 */
	default List<RfFunction> getFunctions(RfClass depClass) {
		return depClass.getFunctionsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
	}

	/**
	 * Gets the tasks of class
	 */
	default List<RfFunction> getTasks(RfClass depClass) {
		return depClass.getTasksWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
	}

	/**
	 * Returns null when functions is null, when the editor is not a DVTEditor, or when the path
	 * does not resolve to an RfClass; the caller's list is sorted in place even in the last case.
	 */
	default InsertSignaturesInfo insertSignatures(RfElementPathInProject editorElementPath, ITextEditor editor,
												  int offset, List<RfFunction> functions, List<RfClass> classesHierarchy, boolean declarationOnly,
												  int indentOffset) {
		if (functions == null) {
			return null;
		}
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		Collections.sort(functions, (function1, function2) -> {
			return compareElements(classesHierarchy, function1, function2);
		});
		IRfNamedElement element = editorElementPath.toNamedElement();
		if (!(element instanceof RfClass)) {
			return null;
		}
		VlogMethodsInsertConfigurationProvider provider = new VlogMethodsInsertConfigurationProvider(
				(RfClass) element, functions, (DVTEditor) editor, indentOffset, offset, declarationOnly);
		return VlogOveriddenElementInserter.getInstance().insertSignatures(provider);
	}

	/**
	 * A constructor on the left always sorts first, even when f2 is also a constructor; pairs
	 * without a constructor fall back to the hierarchy ordering of OverrideUtilsCommon.
	 */
	default int compareElements(List<RfClass> classesHierarchy, RfFunction f1, RfFunction f2) {
		if (f1.isConstructor()) {
			return -1;
		}
		if (f2.isConstructor()) {
			return 1;
		}
		return OverrideUtils.super.compareElements(classesHierarchy, f1, f2);
	}

}
