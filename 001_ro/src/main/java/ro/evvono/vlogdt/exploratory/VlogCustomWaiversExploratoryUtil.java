package ro.evvono.vlogdt.exploratory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfComputedStruct;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.ui.editor.VlogScopeBreadcrumbUtils;

/**
 * Maps waiver scope keywords to reflection classes and tests a named element against a scope
 * waiver's type and name pattern.
 */
public class VlogCustomWaiversExploratoryUtil {

	/** Package scope. */
	private static final String PACKAGE = "package";
	/** Class scope. */
	private static final String CLASS = "class";
	/** Module scope. */
	private static final String MODULE = "module";
	/** Interface scope. */
	private static final String INTERFACE = "interface";
	/** Program scope. */
	private static final String PROGRAM = "program";
	/** Struct scope. */
	private static final String STRUCT = "struct";
	/** Checker scope. */
	private static final String CHECKER = "checker";
	/** Generate block scope. */
	private static final String GENERATE = "generate";
	/** Configuration scope. */
	private static final String CONFIG = "config";
	/** Function/task scope. */
	private static final String FUNCTION = "function";
	/** Covergroup scope. */
	private static final String COVERGROUP = "covergroup";

	/**
	 * Map that holds the association between every scope type and the RfElements associated with the scope
	 */
	public static final Map<String, List<Class<? extends IRfNamedElement>>> SCOPE_TYPES = new HashMap<>();

	static {
		SCOPE_TYPES.put(PACKAGE, Arrays.asList(RfPackage.class));
		SCOPE_TYPES.put(CLASS, Arrays.asList(RfClass.class));
		SCOPE_TYPES.put(MODULE, Arrays.asList(RfModule.class));
		SCOPE_TYPES.put(INTERFACE, Arrays.asList(RfInterface.class));
		SCOPE_TYPES.put(PROGRAM, Arrays.asList(RfProgram.class));
		// Both struct classes share the "struct" key, so a waiver of type "struct" matches either.
		SCOPE_TYPES.put(STRUCT, Arrays.asList(RfStruct.class, RfComputedStruct.class));
		SCOPE_TYPES.put(CHECKER, Arrays.asList(RfChecker.class));
		SCOPE_TYPES.put(GENERATE, Arrays.asList(RfGenerateBlock.class));
		SCOPE_TYPES.put(CONFIG, Arrays.asList(RfConfiguration.class));
		SCOPE_TYPES.put(FUNCTION, Arrays.asList(RfFunction.class));
		SCOPE_TYPES.put(COVERGROUP, Arrays.asList(RfCovergroup.class));
	}

	/**
	 * Computes the current scope using a text editor and an offset in file.
	 *
	 * @param dvtEditor
	 * 				the editor
	 * @param offsetInFile
	 * 				the offset in file
	 * @return the scope
	 */
	public static IRfBreadcrumbElement getScopeForBreadcrumb(ITextEditor dvtEditor,
			int offsetInFile) {
		// The final true argument is passed through unchanged to the breadcrumb lookup.
		IRfBreadcrumbElement element = VlogScopeBreadcrumbUtils.getInstance().findElementAt(dvtEditor,
				offsetInFile, true);
		return element;
	}

	/**
	 * Computes the scope ancestors using a scope.
	 *
	 * @param scope
	 * 				the scope
	 * @return the ancestors list.
	 */
	public static List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scope) {
		List<IRfNamedElement> ancestors = new ArrayList<>();
		while (scope != null) {
			// A definition element is swapped for the element it defines, so tests and the list
			// see that element, not its wrapper.
			if (scope instanceof RfDefElement) {
				scope = ((RfDefElement) scope).getNamedElement();
			}
			// Only these kinds enter the ancestor list; RfComputedStruct and RfCovergroup are
			// absent here though SCOPE_TYPES lists them. Action blocks count only when initial,
			// final or always.
			if (scope instanceof RfPackage || scope instanceof RfClass || scope instanceof RfModule
					|| scope instanceof RfInterface || scope instanceof RfProgram || scope instanceof RfStruct
					|| scope instanceof RfChecker || scope instanceof RfGenerateBlock
					|| scope instanceof RfConfiguration || scope instanceof RfFunction
					|| (scope instanceof RfActionBlock && ((RfActionBlock) scope).isInitial())
					|| (scope instanceof RfActionBlock && ((RfActionBlock) scope).isFinal())
					|| (scope instanceof RfActionBlock && ((RfActionBlock) scope).isAlways())
					|| scope instanceof RfTypeAlias) {
				ancestors.add(((IRfNamedElement) scope));
			}
			// The walk stops when the enclosing scope is null or not a breadcrumb element. The
			// list runs innermost first, outermost last.
			scope = (IRfBreadcrumbElement) getEnclosingScope(scope);
		}
		return ancestors;
	}

	/**
	 * Safe version of {@code scope.getEnclosingScope()}.
	 *
	 * @param scope
	 *            any RF element
	 * @return scope enclosing given scope, if it is a breadcrumb element; otherwise null
	 */
	private static IRfScopeElement getEnclosingScope(IRfBreadcrumbElement scope) {
		IRfScopeElement enclosingScope = scope.getEnclosingScope();

		// A non-breadcrumb parent is returned as null, which ends the walk in
		// computeScopeAncestors and keeps the cast there from failing.
		if (!(enclosingScope instanceof IRfBreadcrumbElement)) {
			return null;
		}
		return enclosingScope;
	}
	/**
	 * Helper method used to test if the element provided can be matched by a string that contains the element type and
	 * the element name
	 *
	 * @param waiverType
	 *            - string that holds the type that the object will be matched against
	 * @param waiverTypeName
	 *            - string that holds the name (or name pattern) that the object will be matched against (only elements
	 *            that comply with that pattern will be matched)
	 * @param elementToMatch
	 *            the element that will be matched against the provided arguments
	 * @return true if the element matches the provided arguments
	 */
	public static boolean testScopeWaiverMatch(String waiverType, String waiverTypeName,
			IRfNamedElement elementToMatch) {
		// The name is matched first; a mismatch returns false before any type check, and no type
		// check can undo a failed name match.
		StringMatcher matcher = new StringMatcher(waiverTypeName, false, false);
		boolean matchName = matcher.match(elementToMatch.getName());
		if (!matchName) {
			return false;
		}
		// An alias is judged by the type it stands for, but its own name was already matched
		// above, so a waiver names the alias, not the target.
		if (elementToMatch instanceof RfTypeAlias) {
			elementToMatch = ((RfTypeAlias) elementToMatch).getAssociatedType();
		}
		// An alias with no associated type never matches, even for "*".
		if (elementToMatch == null) {
			return false;
		}
		// Lookup is by exact runtime class via List.contains, not instanceof, so a subclass of a
		// listed class does not match its key.
		if (SCOPE_TYPES.containsKey(waiverType)) {
			return SCOPE_TYPES.get(waiverType).contains(elementToMatch.getClass());
		}
		if (waiverType.equals("union")) {
			if (elementToMatch instanceof RfStruct && ((RfStruct) elementToMatch).isUnion()) {
				return true;
			} else {
				return false;
			}
		}
		if (waiverType.equals("enum")) {
			if (elementToMatch instanceof RfStruct && ((RfStruct) elementToMatch).isEnum()) {
				return true;
			} else {
				return false;
			}
		}
		if (waiverType.equals("task")) {
			if (elementToMatch instanceof RfFunction && ((RfFunction) elementToMatch).isTask()) {
				return true;
			} else {
				return false;
			}
		}
		if (waiverType.equals("initial-block")) {
			if (elementToMatch instanceof RfActionBlock && ((RfActionBlock) elementToMatch).isInitial()) {
				return true;
			} else {
				return false;
			}
		}
		if (waiverType.equals("final-block")) {
			if (elementToMatch instanceof RfActionBlock && ((RfActionBlock) elementToMatch).isFinal()) {
				return true;
			} else {
				return false;
			}
		}
		if (waiverType.equals("always-block")) {
			if (elementToMatch instanceof RfActionBlock && ((RfActionBlock) elementToMatch).isAlways()) {
				return true;
			} else {
				return false;
			}
		}

		// "*" is checked only after every named type, so it accepts any element whose name
		// matched; an unknown type string returns false.
		if (waiverType.equals("*")) {
			return true;
		}
		return false;
	}

}
