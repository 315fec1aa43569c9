package ro.evvono.vlogdt.linter.utils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.IOVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.NamedElementAndString;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssertExpectDef;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfAssociativeArray;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDynamicArray;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.parser.EncryptedPragmaInfo;
import ro.evvono.vlogdt.model.reflection.RfPropertySequenceDef;
import ro.evvono.vlogdt.model.reflection.RfQueue;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.MacroCallInfo;
import ro.evvono.vlogdt.parser.MacroCallItem;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

public class LintUtils {

	public static final String IFDEF = "ifdef";
	public static final String IFNDEF = "ifndef";
	public static final String ELSE = "else";
	public static final String ENDIF = "endif";
	public static final String ELSIF = "elsif";

	public static final Set<String> CONDITIONAL_DIRECTIVES = new HashSet<>(
			Arrays.asList(IFDEF, IFNDEF, ELSE, ELSIF, ENDIF));

	/**
	 * the SystemVerilog (IEEE 1800-2023) keywords: the built-in keyword list without the words that
	 * {@link ro.evvono.vlogdt.parser.VlogUtil#getKeywordsFor} gives as no keywords of that syntax
	 */
	public static final Set<String> KEYWORDS = keywordsOf(
			ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2023);

	private static Set<String> keywordsOf(ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax syntax) {
		Set<String> keywords = new HashSet<>(Arrays.asList(ro.evvono.vlogdt.ui.preferences.PrefConst.systemKeywordList.split(";")));
		keywords.removeAll(ro.evvono.vlogdt.parser.VlogUtil.getKeywordsFor(syntax, true, false, false));
		return keywords;
	}

	// Prefixes used by getScopedName for elements declared in arrays, enums and scalars
	public static final String FIXED_SIZE_ARRAY_PREFIX = "[fixed_size_array]";
	public static final String DYNAMIC_ARRAY_PREFIX = "[dynamic_array]";
	public static final String ASSOCIATIVE_ARRAY_PREFIX = "[associative_array]";
	public static final String QUEUE_PREFIX = "[queue]";
	public static final String ENUM_PREFIX = "[enum]";
	public static final String SCALAR_PREFIX = "[scalar]";

	public static enum PathType {
		BACKDOOR, FRONTDOOR, DEFAULT
	}

	/** Holds the innermost data type and element found by unwrapping list types and typedefs. */
	public static class FullTypeData {
		private DataType type;
		private IRfNamedElement element;

		public FullTypeData(DataType type, IRfNamedElement element) {
			this.type = type;
			this.element = element;
		}

		public DataType getType() {
			return type;
		}

		public void setType(DataType type) {
			this.type = type;
		}
		public IRfNamedElement getElement() {
			return element;
		}
		public void setElement(IRfNamedElement element) {
			this.element = element;
		}
	}

	/**
	 * Format a dot-leader with elapsed time in milliseconds: " .......... 11 ms".
	 *
	 * @param elapsedMs elapsed time in milliseconds
	 * @param indent    number of columns already used before the dot-leader
	 * @param columnEnd whether to append a trailing newline
	 * @return the formatted elapsed-time string
	 */
	public static String formatElapsed(long elapsedMs, int indent, boolean columnEnd) {
		// The dot leader fills a 72-column line: columns left after the indent, minus the digits
		// of the time, with at least 3 dots. For example, indent 40 and 11 ms give 32 - 2 = 30, so
		// the loop below writes 31 dots.
		int columnSize = 72 - indent;
		int dotsNumber = Math.max(columnSize - Long.toString(elapsedMs).length(), 3);
		int i;
		StringBuilder elapsedMessage = new StringBuilder();
		elapsedMessage.append(' ');
		// The loop runs from 0 to dotsNumber inclusive, so one more dot than dotsNumber is
		// written.
		for (i = 0; i <= dotsNumber; i++) {
			elapsedMessage.append('.');
		}

		elapsedMessage.append(' ').append(elapsedMs).append(" ms");

		if (columnEnd) {
			elapsedMessage.append("\n");
		}
		return elapsedMessage.toString();
	}

	public static String replaceSystemVariables(IProject projectForResolvingVars, String value,
			DVTUtilsCommon.ReplaceSysvarsPolicy resolvePolicy) {
		// Variables are resolved from the project's build configuration, and the value from the
		// last invocation takes priority.
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(value, resolvePolicy, (variableName) -> {
			return BuildConfigManager.getEnvVarByPolicy(projectForResolvingVars, variableName,
					BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
		});
	}

	/** Returns true if the given string starts with any of the given prefixes. */
	public static boolean startsWithAny(String str, Set<String> prefixes) {
		// Null or empty inputs mean there is nothing to match, so the result is false and no
		// exception is thrown.
		if (str == null || prefixes == null || prefixes.isEmpty()) {
			return false;
		}
		for (String prefix : prefixes) {
			if (str.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Check if the element was generated through macro expansion whose name starts with
	 * one of the given prefixes.
	 * Walks the full reparse stack for transient macro calls. */
	public static boolean hasReparseMacroPrefix(RfNamedElement element, Set<String> macroPrefixes) {
		// Any null or empty input gives false, so callers do not need to guard their sets.
		if (element == null || macroPrefixes == null || macroPrefixes.isEmpty()) {
			return false;
		}

		if (element.getDeclaration() == null) {
			return false;
		}

		// Only the declaration carries reparse info, so an element without a declaration counts as
		// not macro-generated.
		ReparseInfo reparseInfo = element.getDeclaration().getReparseInfo();
		if (reparseInfo == null || reparseInfo.getReparseStackSize() == 0) {
			return false;
		}

		// Every level of the reparse stack is checked, so a prefix matched by any enclosing macro
		// expansion counts, not only the innermost one.
		for (ReparseInfo.ReparseElement reparseElement : reparseInfo.getReparseStack()) {
			VlogMacroInfo vMacroInfo = reparseElement.getTransientReparseMacroInfo();
			if (vMacroInfo != null) {
				if (startsWithAny(vMacroInfo.getName(), macroPrefixes)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The name of the macro whose expansion produced the element (the last one on its reparse
	 * stack), or null when the element was not produced by a macro.
	 */
	public static String getMacroName(RfNamedElement element) {
		if (element == null || element.getDeclaration() == null) {
			return null;
		}
		ReparseInfo reparseInfo = element.getDeclaration().getReparseInfo();
		return reparseInfo == null ? null : reparseInfo.getLastReparseMacroName();
	}

	/**
	 * The dynamicallyCreated flag of addHit for a hit at an occurrence with the given reparse info:
	 * under methodology version 2 a hit inside a macro expansion is kept even when the expansion
	 * comes from a library file.
	 */
	public static boolean isInReparseContext(boolean methodology2, ro.evvono.dvt.model.reflection.IReparseInfo reparseInfo) {
		return methodology2 && reparseInfo != null && reparseInfo.getLastReparseMacroName() != null;
	}

	/** Check if the element was generated through macro expansion whose name is exactly
	 *  one of the given macroNames.
	 * Walks the full reparse stack. */
	public static boolean hasReparseMacroName(RfNamedElement element, Set<String> macroNames) {
		if (element == null || macroNames == null || macroNames.isEmpty()) {
			return false;
		}

		if (element.getDeclaration() == null) {
			return false;
		}

		ReparseInfo reparseInfo = element.getDeclaration().getReparseInfo();
		if (reparseInfo == null || reparseInfo.getReparseStackSize() == 0) {
			return false;
		}

		// The same stack walk as hasReparseMacroName's sibling, but names must match exactly
		// instead of by prefix.
		for (ReparseInfo.ReparseElement reparseElement : reparseInfo.getReparseStack()) {
			VlogMacroInfo vMacroInfo = reparseElement.getTransientReparseMacroInfo();
			if (vMacroInfo != null) {
				for (String name : macroNames) {
					// The name comes from the macro info and is compared to each set entry; a null
					// entry in the set does not throw because equals is called on the macro name.
					if (vMacroInfo.getName().equals(name)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/** Check if the occurrence was generated through macro expansion whose name starts
	 * with one of the given prefixes.
	 * Used for {@link HidOccurrence} context. */
	public static boolean occurrenceHasMacroPrefix(HidOccurrence occurrence, Set<String> macroPrefixes) {
		if (occurrence == null || macroPrefixes == null || macroPrefixes.isEmpty()) {
			return false;
		}

		// Occurrences carry their own reparse info, so no declaration lookup is needed here.
		ReparseInfo reparseInfo = occurrence.getReparseInfo(ReparseInfo.class);
		if (reparseInfo == null || reparseInfo.getReparseStackSize() == 0) {
			return false;
		}

		for (ReparseInfo.ReparseElement reparseElement : reparseInfo.getReparseStack()) {
			VlogMacroInfo vMacroInfo = reparseElement.getTransientReparseMacroInfo();
			if (vMacroInfo != null) {
				if (startsWithAny(vMacroInfo.getName(), macroPrefixes)) {
					return true;
				}
			}
		}

		return false;
	}

	/** Check if the element's enclosing package name starts with one of the given
	 * prefixes. */
	public static boolean enclosingPackageMatches(RfNamedElement element, Set<String> packageNamePrefixes) {
		if (element == null || packageNamePrefixes == null || packageNamePrefixes.isEmpty()) {
			return false;
		}

		RfPackage enclosingPackage = element.getEnclosingPackage();
		if (enclosingPackage == null) {
			return false;
		}

		// Only the directly enclosing package is checked; packages further out are not examined.
		if (startsWithAny(enclosingPackage.getName(), packageNamePrefixes)) {
			return true;
		}

		return false;
	}

	/** Check if the element is a member of a class in its enclosing class hierarchy whose
	 * full name starts with one of the given prefixes.
	 * Useful when classes do not have an enclosing package */
	public static boolean classHierarchyMatches(RfNamedElement element,
			Set<String> classNamePrefixes) {
		if (element == null || classNamePrefixes == null || classNamePrefixes.isEmpty()) {
			return false;
		}

		// The walk starts at the element's enclosing class and climbs through parent classes.
		RfClass loopingClass = element.getEnclosingScope(RfClass.class);

		while (loopingClass != null) {
			DVTLinkedHashMap members = loopingClass.getLocalMembers(true);
			if (members != null) {
				// A class matches only if it declares a local member with the element's name, so
				// classes above the one that declares the member can still match when they also
				// declare the name.
				if (members.containsKey(element.getName())) {
					if (startsWithAny(loopingClass.getFullName(), classNamePrefixes)) {
						return true;
					}
				}
			}
			// getParent moves to the base class; the loop ends when a class has no parent.
			loopingClass = loopingClass.getParent();
		}
		return false;
	}

	/**
	 * Returns true if the element is inside a conditional block, or if it is inside a function
	 * all of whose calls (found in the given functions) are themselves conditionally called.
	 */
	public static boolean isConditionallyCalled(RfNamedElement element, List<RfFunction> allFunctions) {
		return isConditionallyCalled(element, allFunctions, new HashSet<>());
	}

	private static boolean isConditionallyCalled(RfNamedElement element, List<RfFunction> allFunctions,
			Set<RfNamedElement> visited) {
		// The scope chain is walked upward until a conditional action block or an enclosing
		// function settles the answer.
		RfNamedElement scope = element.getEnclosingScope();
		while (scope != null) {
			if (scope instanceof RfActionBlock) {
				if (((RfActionBlock) scope).isConditional()) {
					return true;
				}
			}
			// The first enclosing function ends the scope walk: the answer then depends only on
			// how that function is called.
			if (scope instanceof RfFunction) {
				if (allFunctions == null) {
					return false;
				}
				else {
					// Calls to the function are gathered from every function in the list by
					// matching its name as a prefix.
					NullProtectedList<RfFunctionCall> invocators = new NullProtectedList<>();
					for (RfFunction method : allFunctions) {
						invocators.addAll(method.getFunctionCallsWithPrefix(scope.getName(), 1));
					}

					// A function that is never called is treated as not conditionally called.
					if (invocators.isEmpty()) {
						return false;
					}

					// Every call must itself be conditional; one unconditional call makes the
					// whole result false.
					if (!visited.add(scope)) {
						return false;
					}
					boolean isConditional = true;
					for (RfFunctionCall fCall : invocators) {
						if (fCall == null) {
							continue;
						}

						// Functions already on the current path count as not conditionally
						// called, so mutual recursion ends.
						isConditional &= isConditionallyCalled(fCall, allFunctions, visited);

					}
					visited.remove(scope);
					return isConditional;
				}
			}
			scope = scope.getEnclosingScope();
		}

		return false;
	}

	/**
	 * Unpack typedef information until no other is found
	 */
	public static RfNamedElement resolveTypeAlias(IRfNamedElement element) {
		if (element == null) {
			return null;
		}
		IRfNamedElement modElement = element;
		// Aliases are followed through their translated type until a non-alias remains; an alias
		// chain that loops back on itself would never end.
		while ((modElement instanceof RfTypeAlias)) {
			modElement = ((RfTypeAlias) modElement).getTranslatedType();
		}

		// A result that is not an RfNamedElement, including null, gives null.
		return modElement instanceof RfNamedElement ? (RfNamedElement) modElement : null;
	}

	/**
	 * Unwraps list types and typedefs starting from the element's associated type and returns the
	 * innermost named element, or null.
	 */
	public static RfNamedElement resolveAssociatedElement(IRfAssociatedTypeElement element) {
		if (element == null) {
			return null;
		}
		return unwrapListsAndAliases(element.getAssociatedType());
	}

	/** Unwraps list types and typedefs of the type and returns the innermost named element, or null. */
	private static RfNamedElement unwrapListsAndAliases(IRfNamedElement modElement) {
		// Each pass can unwrap one list level and then one alias level, so mixed chains such as
		// list of alias of list are followed to the end.
		while (modElement instanceof RfListType || modElement instanceof RfTypeAlias) {
			if (modElement instanceof RfListType) {
				modElement = ((RfListType) modElement).getAssociatedType();
			}
			if (modElement instanceof RfTypeAlias) {
				modElement = ((RfTypeAlias) modElement).getAssociatedType();
			}
		}

		return modElement instanceof RfNamedElement ? (RfNamedElement) modElement : null;
	}

	/**
	 * Like {@link #resolveAssociatedElement(IRfAssociatedTypeElement)}, but the element's own type
	 * is resolved through the given resolver, so parameterized types take the values of its
	 * context.
	 */
	public static RfNamedElement resolveAssociatedType(IRfAssociatedTypeElement element, RfTypesResolver typesResolver) {
		if (element == null) {
			return null;
		}
		return unwrapListsAndAliases((element instanceof RfAssociatedType)
				? ((RfAssociatedType) element).getAssociatedType(typesResolver)
				: element.getAssociatedType());
	}

	/** Unwraps list types and typedefs of the element, returning the innermost data type and element. */
	public static FullTypeData fullTypeData(RfAssociatedType element) {
		if (element == null) {
			return null;
		}
		IRfNamedElement modElement = element.getAssociatedType();
		DataType type = element.getDataType();
		// The data type is replaced at each unwrap, so the result pairs the innermost element with
		// the data type of the last wrapper removed.
		while (modElement != null && (modElement instanceof RfListType || modElement instanceof RfTypeAlias)) {
			if (modElement instanceof RfListType) {
				type = ((RfListType)modElement).getDataType();
				modElement = ((RfListType) modElement).getAssociatedType();
			}
			if (modElement instanceof RfTypeAlias) {
				type = ((RfTypeAlias)modElement).getDataType();
				modElement = ((RfTypeAlias) modElement).getAssociatedType();
			}
		}

		// When no wrapper is found, the result pairs the element's own data type with its
		// associated type, which may be null.
		return		new FullTypeData(type, modElement);
	}

	/**
	 * Unpack all field types.
	 * The functions can unpack type information until:
	 * - Enumerations (their element type is returned)
	 * - Structures (the common member type is returned, or null if members differ).
	 */
	public static IRfNamedElement resolveFieldElement(RfField element) {
		// The first step removes list and typedef wrappers before structs and enums are examined.
		IRfNamedElement modElement = resolveAssociatedElement(element);
		if (modElement instanceof RfStruct) {
			// For an enum, the answer is the enum's element type.
			if (((RfStruct) modElement).isEnum()) {
				modElement = ((RfStruct) modElement).getEnumBaseType();
			}
			else {
				// For a struct or union, the answer is the member type only when every field
				// resolves to the same element.
				Collection<RfField> values = ((RfStruct) modElement).getLocalMembers(RfField.class);
				if (values != null && !values.isEmpty()) {
					RfNamedElement elem = null;
					for (RfField memberValue : values) {
						// The first member fixes the reference type. A null first resolution
						// leaves elem null, so the next member becomes the reference instead.
						if (elem == null) {
							elem = resolveAssociatedElement(memberValue);
						}
						else {
							// Any member whose type differs from the reference makes the result
							// null.
							if (!elem.equals(resolveAssociatedElement(memberValue))) {
								return null;
							}
						}
					}
					// If every member resolved to null, modElement becomes null.
					modElement = elem;
				}
			}
		}
		return modElement;
	}

	/**
	 * Get signed attribute from datatype
	 *
	 * @param dType the data type
	 * @return true if the type is signed and the sign is not the unspecified value
	 */
	public static boolean isSignedType(DataType dType) {
		// Sign value 2 is excluded even when isSigned is true, so such types are treated as
		// unsigned.
		if (dType.isSigned() && dType.getSign() != 2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the literal is a plain number or its text contains an 's' or 'S'.
	 */
	public static boolean isNumericLiteral(RfHidImplicit literal) {
		// A plain number counts first; otherwise any 's' or 'S' in the text marks it, such as in
		// 8'sd5.
		if (LintUtils.isPlainNumber(literal)) {
			return true;
		}
		if (literal.getName().indexOf('s') >= 0 || literal.getName().indexOf('S') >= 0) {
			return true;
		}
		return false;
	}

	public static boolean isPlainNumber(RfHidImplicit literal) {
		// if it has a ' after the first character
		if (literal.getName().indexOf('\'') > 0) {
			return false;
		}
		return true;
	}

	public static boolean isVirtualInterfaceField(RfField field) {
		if (field == null) {
			return false;
		}

		// is this a virtual interface type?
		DataType dt = field.getDataType();
		// The field's own data type is checked first, because it may be a virtual interface
		// without any typedef.
		if (dt != null) {
			if (dt.isVirtualInterface()) {
				return true;
			}
		}

		// otherwise get the typedef type
		IRfNamedElement associatedType = field.getAssociatedType();

		// A field whose associated type is an interface is counted as well.
		if (associatedType instanceof RfInterface) {
			return true;
		}

		// unwrap typedef
		while (associatedType != null && associatedType instanceof RfTypeAlias) {
			RfTypeAlias typeAlias = (RfTypeAlias) associatedType;
			dt = typeAlias.getDataType();
			if (dt != null) {
				if (dt.isVirtualInterface()) {
					return true;
				}
			}
			associatedType = typeAlias.getAssociatedType();
		}

		return false;
	}

	public static RfClass getClassOfField(RfField field) {
		RfNamedElement entityElem = resolveAssociatedElement(field);

		// A field whose type resolves to something other than a class gives null.
		if (entityElem != null && entityElem instanceof RfClass) {
			return (RfClass) entityElem;
		}
		return null;
	}

	/**
	 * Like {@link #getClassOfField(RfField)}, with the field's type resolved through the given
	 * resolver, so parameterized types take the values of its context.
	 */
	public static RfClass resolveFieldClass(RfField field, RfTypesResolver typesResolver) {
		RfNamedElement entityElem = resolveAssociatedType(field, typesResolver);
		if (entityElem instanceof RfClass) {
			return (RfClass) entityElem;
		}
		return null;
	}

	public static RfClass getClassOfFunction(RfFunction field) {
		RfNamedElement entityElem = resolveAssociatedElement(field);

		// Functions resolve the same way as fields, so this gives the class of the function's
		// return type.
		if (entityElem != null && entityElem instanceof RfClass) {
			return (RfClass) entityElem;
		}
		return null;
	}

	public static String getTypeNameWithParams(RfAssociatedType field) {
		if (field == null) {
			return null;
		}
		DataType fieldDT = field.getDataType();
		if (fieldDT == null) {
			return null;
		}
		// The result is the type name including its parameter assignments.
		return fieldDT.getTypeNameWithParamAssignments();
	}

	/**
	 * The class itself is never compared; only strict ancestors count. A null rc throws.
	 */
	public static boolean hasAncestor(RfClass rc, RfClass ancestor) {
		if (ancestor == null) {
			return false;
		}

		RfClass pointer = rc;

		while (true) {
			if (pointer.getParent() == null) {
				return false;
			}
			pointer = pointer.getParent();

			// Ancestors are matched by full name, not by identity, so a separate class with the
			// same full name also matches.
			if (pointer.getFullName().equals(ancestor.getFullName())) {
				return true;
			}
		}
	}

	/**
	 * Like hasAncestor, but the ancestor's full name is looked up in the map keys; rc itself is
	 * skipped.
	 */
	public static boolean hasAncestorInMap(RfClass rc, HashMap<String, RfClass> searchMap) {
		if (rc == null || searchMap == null) {
			return false;
		}

		RfClass pointer = rc;

		while (true) {
			if (pointer.getParent() == null) {
				return false;
			}

			pointer = pointer.getParent();

			if (searchMap.containsKey(pointer.getFullName())) {
				return true;
			}
		}
	}

	/**
	 * Checks whether the class itself or one of its ancestors is in the map.
	 * 
	 * Note: This function uses {@link RfClass#getFullName()} for matches
	 */
	public static boolean isOrHasAncestorInMap(RfClass rc, HashMap<String, RfClass> searchMap) {
		if (rc == null || searchMap == null) {
			return false;
		}

		RfClass pointer = rc;

		// Unlike hasAncestorInMap, the starting class is tested before its parents.
		while (pointer != null) {
			if (searchMap.containsKey(pointer.getFullName())) {
				return true;
			}

			pointer = pointer.getParent();
		}
		return false;
	}

	/**
	 * Return a scoped element name that includes highlights for arrays.
	 */
	public static String getScopedName(RfNamedElement element) {
		// The prefix shows what kind of container holds the element, so elements of arrays, enums
		// and scalars get names distinct from plain members.
		String fullName = element.getFullName();
		RfNamedElement enclosingScope = element.getEnclosingScope();
		// The specific array kinds are tested before RfListType; keep this order if they are
		// subclasses of it, or they would all get the fixed-size prefix.
		if (enclosingScope instanceof RfDynamicArray) {
			return new StringBuilder(DYNAMIC_ARRAY_PREFIX + ".").append(fullName).toString();
		}
		else if (enclosingScope instanceof RfAssociativeArray) {
			return new StringBuilder(ASSOCIATIVE_ARRAY_PREFIX + ".").append(fullName).toString();
		}
		else if (enclosingScope instanceof RfQueue) {
			return new StringBuilder(QUEUE_PREFIX + ".").append(fullName).toString();
		}
		else if (enclosingScope instanceof RfListType) {
			return new StringBuilder(FIXED_SIZE_ARRAY_PREFIX + ".").append(fullName).toString();
		}
		else if (enclosingScope instanceof RfStruct && enclosingScope.getName() != null && enclosingScope.getName().startsWith("enum")) {
			return new StringBuilder(ENUM_PREFIX + ".").append(fullName).toString();
		}
		else if (enclosingScope instanceof RfScalarType) {
			// Scalar-held elements also include the scalar's name, giving for example
			// "[scalar].bit.x".
			return new StringBuilder(SCALAR_PREFIX + ".").append(enclosingScope.getName()).append(".").append(fullName).toString();
		}
		else {
			return fullName;
		}
	}

	/**
	 * Find the class that is used as index for the current associative array
	 * 
	 * @return The matching class or null if it is not found
	 */
	public static RfClass getAssociativeIndexClass(RfField rfElement) {
		if (rfElement == null) {
			return null;
		}
		if (!rfElement.isAssociativeArray()) {
			return null;
		}
		RfNamedElement parent = rfElement.getEnclosingScope();
		if (parent == null) {
			return null;
		}

		// The enclosing scope's declaration provides the context for resolving the class name.
		RfDefElement parserElement = parent.getDeclaration();
		if (parserElement == null) {
			return null;
		}
		DataType dType = rfElement.getDataType();
		if (dType == null) {
			return null;
		}
		List<DataType> indexTypes = dType.getIndexTypes();
		if (indexTypes == null) {
			return null;
		}
		for (DataType innerType : indexTypes) {
			if (innerType == null) {
				continue;
			}
			// Each index type is rendered as a type name, with "logic" used as the default, and
			// then looked up as a class.
			String txtType = innerType.getTypeName("logic", null);
			RfClass outtype = parserElement.getClassWithPrefix(txtType, 1, 3);
			if (outtype != null) {
				// The first index type that names a class wins; later ones are not examined.
				return outtype;
			}
		}

		return null;
	}

	/**
	 * Return a {@link List} containing all non-reparsed macro calls available in the input
	 * {@link MacroCallInfo} whose name is in the input {@link Set}.
	 * 
	 * @param rfTag {@link MacroCallInfo} to consider
	 * @param matchedElements {@link Set} containing names to match on
	 * @return {@link List} containing macro calls
	 */
	public static List<MacroCallItem> getMacroItemsIn(MacroCallInfo rfTag, Set<String> matchedElements) {
		// Keeps only items whose names are in the set, without the tracked-by-tag addition.
		return filterMacroItems(rfTag, matchedElements, true, false);
	}

	/**
	 * Return a {@link List} containing all non-reparsed macro calls available in the input
	 * {@link MacroCallInfo} whose name is in the input {@link Set}.
	 * If parseFaultIds is true, macro calls tracked by tag are also added.
	 * 
	 * @param rfTag {@link MacroCallInfo} to consider
	 * @param matchedElements {@link Set} containing names to match on
	 * @return {@link List} containing macro calls
	 */
	public static List<MacroCallItem> getMacroItemsIn(MacroCallInfo rfTag, Set<String> matchedElements,
			boolean parseFaultIds) {
		return filterMacroItems(rfTag, matchedElements, true, parseFaultIds);
	}

	/**
	 * Return a {@link List} containing all non-reparsed macro calls available in the input
	 * {@link MacroCallInfo} whose name is not in the input {@link Set}.
	 * 
	 * @param rfTag {@link MacroCallInfo} to consider
	 * @param matchedElements {@link Set} containing names to match on
	 * @return {@link List} containing macro calls
	 */
	public static List<MacroCallItem> getMacroItemsNotIn(MacroCallInfo rfTag, Set<String> matchedElements) {
		// Keeps only items whose names are not in the set.
		return filterMacroItems(rfTag, matchedElements, false, false);
	}

	/**
	 * Return a {@link List} containing all non-reparsed macro calls available in the input
	 * {@link MacroCallInfo}, whose name is in the input {@link Set} when allowMatches is true,
	 * and not in it when allowMatches is false.
	 * If alwaysProvidedIfInAnyFaultIds is true, macro calls tracked by tag are also added.
	 * 
	 * @param info {@link MacroCallInfo} to consider
	 * @param matchedElements {@link Set} containing names to match on
	 * @param allowMatches flag to establish how name matching is interpreted
	 * @param alwaysProvidedIfInAnyFaultIds whether tracked macro calls are also added
	 * @return {@link List} containing macro calls
	 */
	private static List<MacroCallItem> filterMacroItems(MacroCallInfo info, Set<String> matchedElements,
			boolean allowMatches, boolean alwaysProvidedIfInAnyFaultIds) {
		// A null info or set gives null, not an empty list, so callers must handle null.
		if (info == null || matchedElements == null) {
			return null;
		}

		List<MacroCallItem> items = info.getItems();
		if (items == null) {
			return null;
		}

		List<MacroCallItem> outItems = new ArrayList<MacroCallItem>();
		for (MacroCallItem item : items) {
			if (item == null) {
				continue;
			}

			// Items from inside macro expansions are skipped, so only calls written directly in
			// the source are returned. getReparseInfo is assumed to be non-null.
			if (item.getReparseInfo().getReparseStackSize() > 0) {
				continue;
			}

			// The name test picks items in the set when allowMatches is true, and items outside it
			// when false.
			if (matchedElements.contains(item.getName())) {
				if (allowMatches) {
					outItems.add(item);
					continue;
				}
			}
			else {
				if (!allowMatches) {
					outItems.add(item);
					continue;
				}
			}

			// Items rejected by the name test are still kept when tag tracking is requested and
			// their tracked-by-tag value is 2.
			if (alwaysProvidedIfInAnyFaultIds) {
				if (item.fLintTrackedByTag == 2) {
					outItems.add(item);
					continue;
				}
			}
		}

		return outItems;
	}

	/**
	 * Collects all function calls reachable from the given function, using
	 * the given name prefix and find mode. Uses cycle detection to safely
	 * handle circular dependencies.
	 * 
	 * @param function the function to collect calls from
	 * @param prefix the prefix to filter calls
	 * @param findMode the find mode
	 * @return list of function calls
	 */
	public static List<RfFunctionCall> collectCalls(RfFunction function, String prefix, int findMode) {
		// The visited set starts empty and holds the current call path during the recursion.
		return collectCallsRecursive(function, prefix, findMode, new LinkedHashSet<>());
	}

	private static List<RfFunctionCall> collectCallsRecursive(RfFunction function, String prefix, int findMode,
			LinkedHashSet<RfFunction> visitedFunctions) {
		// Null-protected lists are used so that null lists returned by the model can be added
		// without checks.
		List<RfFunctionCall> output = new NullProtectedList<>();

		List<RfFunctionCall> firstLevelCalls = new NullProtectedList<>();
		if (function == null) {
			return output;
		}

		// The function is marked as on the current path before recursing, so direct or indirect
		// recursion stops here.
		visitedFunctions.add(function);

		// The direct calls with prefix "" and mode 2 are always gathered, because they drive the
		// descent into called functions.
		List<RfFunctionCall> directCalls = function.getFunctionCallsWithPrefix("", 2);

		// For the "" prefix in mode 2, the direct calls are the requested set, so the lookup is
		// not repeated.
		if (findMode == 2 && "".equals(prefix)) {
			output.addAll(directCalls);
		}
		else {
			output.addAll(function.getFunctionCallsWithPrefix(prefix, findMode));
		}

		firstLevelCalls.addAll(directCalls);
		for (RfFunctionCall fCall : firstLevelCalls) {
			RfFunction called = fCall.getFunction();
			// Callees already on the current path are skipped, which breaks cycles.
			if (called != null && !visitedFunctions.contains(called)) {
				output.addAll(collectCallsRecursive(called, prefix, findMode, visitedFunctions));
			}
		}

		// The function is removed again after its subtree is done, so it is skipped only on its
		// own path. A function reached by several paths is visited, and its calls collected, once
		// per path, so the output can repeat calls.
		visitedFunctions.remove(function);
		return output;
	}

	/**
	 * Returns true if the target function, or a same-named declaration of it in the parent classes
	 * up to its nearest virtual declaration, is called directly or indirectly from the caller.
	 */
	public static boolean reachesFunction(RfProject project, RfFunction caller, RfFunction target) {
		List<RfHid> output = new ArrayList<RfHid>();
		Set<String> finished = new HashSet<String>();

		List<RfFunction> callList = new ArrayList<>();
		final Set<String> targetNames = new HashSet<>();
		// Target matching uses full names, so any function with a listed full name counts as
		// reached.
		targetNames.add(target.getFullName());

		// check if we are overwriting a virtual function
		// add it's whole class hierarchy
		RfFunction rootVirtual = LintUtils.getNearestVirtual(target);
		if (rootVirtual != null) {
			RfClass parentClass = target.getEnclosingScope(RfClass.class);
			if (parentClass != null) {
				RfClass currentClass = parentClass.getParent();
				while (currentClass != null) {
					// if there is a local method with the same name
					RfFunction localFunction = currentClass.getLocalMember(RfFunction.class, target.getName(), false);
					if (localFunction != null) {
						targetNames.add(localFunction.getFullName());
					}
					// The climb stops at the root virtual declaration. If that class is never
					// found, the loop continues until the top of the hierarchy.
					if (localFunction == rootVirtual) {
						break;
					}
					else {
						currentClass = currentClass.getParent();
					}
				}

			}

		}

		callList.add(caller);

		 // callList works as a breadth-first queue that grows while the loop runs; reading the
		 // size on every pass lets it pick up functions added by the visitor.
		 for (int i = 0; i < callList.size(); i ++) {
			 RfFunction next = callList.get(i);
			 // Functions are marked as done by full name so each one is scanned once. A function
			 // can still be queued twice if it is found again before its turn.
			 finished.add(next.getFullName());

			 next.visitHidObject(project, new RfHidVisitor() {
				 @Override
				 public boolean visit(IHidObject hid) {
					 return visitHid((RfHid) hid);
				 }

				 public boolean visitHid(RfHid hid) {
					 // Once a match is found, the visitor stops descending for the rest of the
					 // traversal.
					 if (!output.isEmpty()) {
						 return false;
					 }

					 IRfNamedElement elem = hid.getElement();

					 if (elem instanceof RfFunction) {
						 if (targetNames.contains(((RfFunction) elem).getFullName())) {
							 output.add(hid);
							 return false;
						 }

						 // Any called function not yet scanned is queued, so calls are followed
						 // transitively.
						 if (!finished.contains(((RfFunction) elem).getFullName())) {
							 callList.add((RfFunction) elem);
						 }
					 }

					 return true;
				 }
			 });
		 }
		 return !output.isEmpty();
	}

	/**
	 * Creates a {@link LintExpr} using the project's {@link LintExprFactory}.
	 * Returns null if no factory is registered or parameters are invalid.
	 */
	public static LintExpr createLintExpr(RfProject project, String exprString,
			ParserPath parserPath, int startLine, int startOffset, int endOffset, ReparseInfo reparseInfo) {
		// A null project or expression gives null before the factory is looked up.
		if (project == null || exprString == null) {
			return null;
		}
		LintExprFactory factory = project.getLintExprFactory();
		if (factory == null) {
			return null;
		}
		return factory.createLintExpr(exprString, parserPath, startLine, startOffset, endOffset, reparseInfo);
	}

	/**
	 * Resolves a hierarchical identifier path (e.g. "block.reg.field" or "uvm_pkg::uvm_factory")
	 * to a {@link RfWNamedElementAndScope}. If {@code findTypeAliases} is true, expressions
	 * are pre-processed to extract the identifier path.
	 *
	 * @param project         the project
	 * @param scope           the scope to start resolution from
	 * @param line            position used for the resolution
	 * @param exprString      access expression
	 * @param findTypeAliases true to extract identifier path from complex expressions
	 * @return the matched named element and scope, or null
	 */
	public static RfWNamedElementAndScope resolveNamedElementAndScope(RfProject project, IRfScope scope, int line,
			String exprString, boolean findTypeAliases) {
		if (project == null || scope == null || exprString == null) {
			return null;
		}
		String toMatch = exprString;
		if (findTypeAliases) {
			// Extraction may reject the expression and return null, which is handled just below.
			toMatch = extractIdentifierPath(exprString);
		}
		if (toMatch == null) {
			return null;
		}
		// Wrapping parentheses are removed before the lookup, so "(a.b)" resolves like "a.b".
		return project.getWNamedElementAndScope(project, scope, line, stripParens(toMatch), findTypeAliases, null, RfTypesResolver.forProject(scope, project, 6), true);
	}

	/**
	 * Resolves an expression string to a {@link RfNamedElement} using the project's {@link LintExprFactory}.
	 * Simpler than {@link #createLintExpr} — uses the scope and line directly.
	 */
	public static RfNamedElement resolveExprElement(RfProject project, IRfScope scope, int line, String exprString) {
		// Unlike createLintExpr, a null project is not checked here and throws.
		LintExprFactory factory = project.getLintExprFactory();
		if (factory == null) {
			return null;
		}

		LintExpr lintExpr = factory.createLintExpr(exprString, scope, line);
		if (lintExpr == null) {
			return null;
		}
		return lintExpr.getElement();
	}

	public static RfNamedElement resolveCoverpointElement(RfProject project, RfCoverpoint rfCoverpoint, IRfScope scope,
			int line) {
		if (rfCoverpoint == null) {
			return null;
		}

		String exprStr = rfCoverpoint.getCoverpointExpr();
		// When no coverpoint expression is set, the coverpoint's own name is resolved instead.
		if (exprStr == null || exprStr.isEmpty()){
			exprStr = rfCoverpoint.getName();
		}

		if (exprStr == null || exprStr.isEmpty()) {
			return null;
		}

		LintExprFactory factory = project.getLintExprFactory();
		if (factory == null) {
			return null;
		}

		LintExpr lintExpr = factory.createLintExpr(exprStr, scope, line);
		if (lintExpr == null) {
			return null;
		}
		return lintExpr.getElement();
	}

	/**
	 * Resolves a type expression string in the context of the given element.
	 *
	 * @param contextPack      the element giving the resolution context
	 * @param typeString       the type expression string
	 * @param partOfExpression true if the typeString is part of a larger expression.
	 * @return the associated type element, or null if unresolvable
	 */
	public static RfNamedElement resolveTypeElement(RfNamedElement contextPack, String typeString, boolean partOfExpression) {
		if (contextPack == null || typeString == null) {
			return null;
		}

		// The type string is wrapped in a temporary associated-type element, so it resolves in the
		// context element's scope.
		RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(new DataType(typeString), contextPack);
		IRfNamedElement associated = wrapper.getAssociatedType();
		if (!partOfExpression) {
			return associated instanceof RfNamedElement ? (RfNamedElement) associated : null;
		}
		//if the string is part of an expression and the returned type is a type alias,
		//the return type should be the type alias's translated type
		if (associated instanceof RfTypeAlias) {
			associated = ((RfTypeAlias) associated).getTranslatedType();
		}
		return associated instanceof RfNamedElement ? (RfNamedElement) associated : null;

	}

	/**
	 * Returns the part of the call name before the last '.', or the name of the closest
	 * type container when the name has no '.'.
	 */
	public static String getCallQualifier(RfFunctionCall call) {
		// The qualifier is everything before the last dot, for example "env.agt" for
		// "env.agt.run".
		int sep = call.getName().lastIndexOf('.');
		if (sep == -1) {
			// An unqualified call is considered to be made on its closest type container, and an
			// empty string is returned when there is none.
			RfNamedElement entityId = call.getClosestTypeContainer();
			if (entityId != null) {
				return entityId.getName();
			}
			return "";
		}

		return call.getName().substring(0, sep);
	}

	/**
	 * Find the element that this function is called on or in.
	 */
	public static NamedElementAndString getCallQualifiedElement(RfFunctionCall call) {
		String callName = getCallQualifier(call);
		if (callName == null) {
			return null;
		}
		// Trailing brackets are split off, so "arr[2]" resolves as "arr" and keeps "[2]" in the
		// result.
		String[] responses = NamedElementAndString.splitTrailingBrackets(callName);
		String callEntityName = responses[0];
		String anythingInBrackets = responses[1];
		// The call's start offset is passed as the line argument of resolveExprElement.
		RfNamedElement namedElement = resolveExprElement(call.getRfProject(), call.getEnclosingScope(), call.getStartOffset(), callEntityName);
		return new NamedElementAndString(namedElement, anythingInBrackets);
	}

	/**
	 * Resolves an expression in a function-call context (using the call's file and declaration).
	 * Unlike {@link #resolveExprElement} which uses arbitrary scope/line, this is specifically
	 * for resolving variable/object names at a function call site.
	 *
	 * @param call     the function call containing the expression
	 * @param overrideName optional override expression (null to use call.getName())
	 * @return the resolved named element, or null
	 */
	public static RfNamedElement resolveCallElement(RfFunctionCall call, String overrideName) {
		if (call == null) {
			return null;
		}
		String exprStr = overrideName != null ? overrideName : call.getName();

		RfFileDef fileDef = call.getFile();
		RfDefElement defElement = call.getDeclaration();
		if (fileDef == null || defElement == null) {
			return null;
		}

		// The expression is resolved at the call's declaration position, so macro reparse context
		// applies.
		LintExpr lintExpr = LintUtils.createLintExpr(call.getRfProject(), exprStr, fileDef.getParserPath(), defElement.getStartLine(),
				defElement.getStartOffset(), defElement.getEndOffset(), defElement.getReparseInfo());
		if (lintExpr == null) {
			return null;
		}

		IRfNamedElement elem = lintExpr.getElement();
		// Translate typedefs/aliases to their concrete types
		if (elem != null && elem instanceof RfTypeAlias) {
			elem = ((RfTypeAlias) elem).getTranslatedType();
		}

		return elem instanceof RfNamedElement ? (RfNamedElement) elem : null;
	}

	/**
	 * Check if an argument expression evaluates to a string.
	 *
	 * @param project
	 *            the current project
	 * @param parserPath
	 *            the file of the arguments token
	 * @param line
	 *            the line of the arguments token
	 * @param startOffset
	 *            the start offset of the arguments token
	 * @param reparseInfo
	 *            the reparse info from the tag (if this is a macro call)
	 * @param fileScope
	 *            the scope of the arguments
	 * @param arguments
	 *            the argument text
	 * @param isUnrolledFaultId
	 *            if true, only the resolved type of the expression is checked
	 * @return
	 *            whether it evaluates to a string or not
	 */
	public static boolean isStringArgument(RfProject project, ParserPath parserPath, int line, int startOffset,
			ReparseInfo reparseInfo, IRfScope fileScope, String arguments, boolean isUnrolledFaultId) {

		if (arguments == null) {
			return false;
		}

		// The quick textual checks below are skipped for unrolled fault ids, which rely only on
		// the resolved type.
		if (!isUnrolledFaultId) {
			// A quoted literal is accepted from its text alone, even when the quotes at each end
			// belong to different literals.
			if (arguments.startsWith("\"") && arguments.endsWith("\"")) {
				return true;
			}
		}

		if (!isUnrolledFaultId) {
			if (arguments.startsWith("string'")) {
				return true;
			}
		}

		if (!isUnrolledFaultId) {
			// Pair and brace-list forms count as strings only when every part is itself a string.
			if (isPairArgument(project, arguments, fileScope, line, startOffset, parserPath, reparseInfo)) {
				return true;
			}

			if (isBraceListArgument(project, arguments, fileScope, line, startOffset, parserPath, reparseInfo)) {
				return true;
			}
		}

		// The start offset is passed as both the start and the end offset.
		LintExpr expr = LintUtils.createLintExpr(project, arguments, parserPath, line, startOffset, startOffset, reparseInfo);
		if (expr != null) {
			RfNamedElement elem = expr.getElement();
			// Only the predefined scalar named "string" counts; a typedef of string does not pass
			// this check.
			if (elem instanceof RfPredefinedScalar) {
				if ("string".equals(elem.getName())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Delegates to {@link NamedElementAndString#splitTrailingBrackets(String)}.
	 */
	public static String[] splitTrailingBrackets(String name) {
		return NamedElementAndString.splitTrailingBrackets(name);
	}

	/**
	 * Check if the arguments is a pair: value1, value2.
	 */
	private static boolean isPairArgument(RfProject project, String arguments, IRfScope fileScope, int line,
			int startOffset, ParserPath parserPath, ReparseInfo reparseInfo) {
		// The split also treats ':' as a separator, so "a:b" counts as a pair as well.
		String[] items = splitTopLevel(arguments);
		if (items.length != 2) {
			return false;
		}

		// The recursive calls pass false for isUnrolledFaultId, so the textual checks apply to
		// each part.
		if (!isStringArgument(project, parserPath, line, startOffset, reparseInfo, fileScope, items[0], false)) {
			return false;
		}
		if (!isStringArgument(project, parserPath, line, startOffset, reparseInfo, fileScope, items[1], false)) {
			return false;
		}

		return true;
	}

	/**
	 * Check if the arguments is a list of strings: {"string 0", "string 1", ..., "string n"}
	 */
	private static boolean isBraceListArgument(RfProject project, String arguments, IRfScope fileScope, int line,
			int startOffset, ParserPath parserPath, ReparseInfo reparseInfo) {
		if (arguments.startsWith("{") && arguments.endsWith("}")) {
			// The outer braces are removed and the contents split. An empty list "{}" gives one
			// empty item, not zero items, so it is checked as a string argument and fails.
			arguments = arguments.substring(1, arguments.length() - 1);
			String[] items = splitTopLevel(arguments);
			if (items.length == 0) {
				return true;
			}
			for (int i = 0; i < items.length; i++) {
				// Items are trimmed because the split keeps spaces after commas.
				String item = items[i].trim();
				if (!isStringArgument(project, parserPath, line, startOffset, reparseInfo, fileScope, item, false)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Splits the string on top-level ',' and ':' separators, ignoring those inside string
	 * literals and brackets. A top-level '?' discards the text collected so far.
	 */
	private static String[] splitTopLevel(String str) {
		// Separators count only at depth 0 of parentheses, brackets and braces, and outside string
		// literals.
		int parenthesisDepth = 0;
		int bracketDepth = 0;
		int curlyDepth = 0;
		boolean insideString = false;
		List<String> results = new ArrayList<String>();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			// first check the escaped strings
			if (insideString) {
				builder.append(c);
				if (c == '"') {
					// A quote preceded by a backslash is treated as escaped. An escaped backslash
					// right before a quote is not recognized.
					if (i == 0 || '\\' != (str.charAt(i - 1))) {
						insideString = !insideString;
					}
				}
				continue;
			}

			switch (c) {
			case ',':
			case ':':
				if (curlyDepth == 0 && parenthesisDepth == 0 && bracketDepth == 0 && !insideString) {
					results.add(builder.toString());
					builder.delete(0, builder.length());
				}
				else {
					builder.append(c);
				}
				break;
			case '?':
				if (curlyDepth == 0 && parenthesisDepth == 0 && bracketDepth == 0 && !insideString) {
					// A top-level '?' drops the text before it, so for "c ? x : y" the parts are "
					// x " and " y".
					builder.delete(0, builder.length());
				}
				else {
					builder.append(c);
				}
				break;
			case '(':
				parenthesisDepth++;
				builder.append(c);
				break;
			case ')':
				parenthesisDepth--;
				builder.append(c);
				break;
			case '[':
				bracketDepth++;
				builder.append(c);
				break;
			case ']':
				bracketDepth--;
				builder.append(c);
				break;
			case '{':
				curlyDepth++;
				builder.append(c);
				break;
			case '}':
				curlyDepth--;
				builder.append(c);
				break;
			case '"':
				if (i == 0 || '\\' != (str.charAt(i - 1))) {
					insideString = !insideString;
				}
				builder.append(c);
				break;
			default:
				builder.append(c);
				break;
			}
		}

		// A trailing comma adds no empty final item, but "a," still yields "a" from the comma
		// before it.
		if (!str.endsWith(",")) {
			results.add(builder.toString());
		}

		return results.toArray(new String[results.size()]);
	}

	public static String stripTrailingCallArgs(String callName) {
		if (callName == null) {
			return callName;
		}
		// The input is trimmed first, so trailing spaces do not hide a closing parenthesis.
		String str = callName.trim();
		if (!str.endsWith(")")) {
			return str;
		}

		int parentheses = 0;
		int i;
		// The scan runs backwards and counts nesting, stopping at the '(' that matches the final
		// ')'. For example "f(a(b))" gives "f".
		for (i = str.length() - 1; i >= 0; i--) {
			if (str.charAt(i) == '(') {
				parentheses--;
				if (parentheses == 0) {
					break;
				}
			}
			else if (str.charAt(i) == ')') {
				parentheses++;
			}
		}
		// Unbalanced text, where no matching '(' is found, is returned trimmed but unchanged.
		if (i != -1) {
			return str.substring(0,  i);
		}

		return str;
	}

	public static String extractIdentifierPath(String expression) {
		StringBuilder sb = new StringBuilder();
		int parentheses = 0;
		boolean open = false;
		for (int i = 0; i < expression.length(); i++) {
			char c = expression.charAt(i);
			// Quoted text is copied unchanged until an unescaped closing quote.
			if (open) {
				sb.append(c);
				if ('"' == c) {
					if (i == 0 || '\\' != (expression.charAt(i - 1))) {
						open = !open;
					}
				}
				continue;
			}

			switch (c) {
			case '"':
				open = !open;
				sb.append(c);
				break;
			case '\'':
				// An apostrophe ends the path: text from a cast or a sized literal onward is
				// dropped.
				return sb.toString();
			case '(':
			case '[':
			case '{':
				parentheses++;
				sb.append(c);
				break;
			case ')':
			case ']':
			case '}':
				// A closing bracket without a matching opener makes the whole expression invalid,
				// and null is returned.
				if (parentheses > 0) {
					parentheses--;
					sb.append(c);
				} else {
					return null; // error
				}
				break;
			default:
				// Inside brackets any character is kept; outside, only identifier characters, '.',
				// ':' and whitespace are allowed.
				if (open || parentheses > 0) {
					sb.append(c);
				} else {
					if ('.' == c || ':' == c || '_' == c || '$' == c || '#' == c || Character.isLetter(c)
							|| Character.isDigit(c) || Character.isWhitespace(c)) {
						sb.append(c);
					}
					else {
						// Any other top-level character, such as an operator, rejects the
						// expression.
						return null; // error
					}
				}
			}

		}
		return sb.toString();
	}

	public static String stripParens(String date) {
		if (date == null) {
			return null;
		}
		date = date.trim();
		// Every balanced-looking outer pair is removed, which also strips "(a)+(b)" to "a)+(b".
		while (date.startsWith("(") && date.endsWith(")")) {
			date = date.substring(1, date.length() - 1).trim();
		}
		return date;
	}

	public static final Set<String> REAL_TYPES = new HashSet<>();
	public static final Set<String> INTEGRAL_TYPES = new HashSet<>();
	/**
	 * These are the four-state integral names checked by isFourStateType.
	 */
	private static final Set<String> LOGIC_TYPES = new HashSet<>();
	/**
	 * These are the two-state integral names checked by isTwoStateType.
	 */
	private static final Set<String> TWO_STATE_TYPES = new HashSet<>();

	static {
		REAL_TYPES.add("real");
		REAL_TYPES.add("realtime");
		REAL_TYPES.add("shortreal");

		INTEGRAL_TYPES.add("bit");
		INTEGRAL_TYPES.add("shortint");
		INTEGRAL_TYPES.add("int");
		INTEGRAL_TYPES.add("longint");
		INTEGRAL_TYPES.add("logic");
		INTEGRAL_TYPES.add("reg");
		INTEGRAL_TYPES.add("integer");
		INTEGRAL_TYPES.add("time");
		INTEGRAL_TYPES.add("byte");

		LOGIC_TYPES.add("logic");
		LOGIC_TYPES.add("reg");
		LOGIC_TYPES.add("integer");
		LOGIC_TYPES.add("time");

		TWO_STATE_TYPES.add("bit");
		TWO_STATE_TYPES.add("byte");
		TWO_STATE_TYPES.add("shortint");
		TWO_STATE_TYPES.add("int");
		TWO_STATE_TYPES.add("longint");
	}

	/**
	 * Checks if the given element is built on the logic, reg, integer or time types.
	 * Handles scalar types, type aliases, packed arrays, packed structs/unions and enums.
	 *
	 * @param element the named element to check
	 * @param includeTime whether the time type is accepted
	 * @return true if the element is such a type
	 */
	public static boolean isFourStateType(IRfNamedElement element, boolean includeTime) {
		// Only logic, reg, integer and time are accepted at the scalar level. Two-state types such
		// as int or bit give false.
		if (element instanceof RfScalarType) {
			if (!includeTime && "time".equals(element.getName())) {
				return false;
			}
			if (LOGIC_TYPES.contains(element.getName())) {
				return true;
			}
		}

		if (element instanceof RfTypeAlias) {
			IRfNamedElement modElement = ((RfTypeAlias) element).getTranslatedType();
			if (modElement instanceof RfNamedElement && isFourStateType(modElement, includeTime)) {
				return true;
			}
			return false;
		}

		if (element instanceof RfListType) {
			// A list type counts only when it has packed dimensions; unpacked arrays give false.
			if (((RfListType) element).getPackedDimension() == null || ((RfListType) element).getPackedDimension().isEmpty()) {
				return false;
			}
			IRfNamedElement modElement = ((RfListType) element).getAssociatedType();
			if (modElement instanceof RfNamedElement && isFourStateType(modElement, includeTime)) {
				return true;
			}
			return false;
		}

		if (element instanceof RfStruct) {
			if ((((RfStruct) element).isStruct() || ((RfStruct) element).isUnion()) && ((RfStruct) element).isPacked()) {
				// A packed struct or union counts when any one of its fields is of such a type.
				for (RfField field : ((RfStruct) element).getLocalMembers(RfField.class)) {
					if (isFourStateType(field.getAssociatedType(), includeTime)) {
						return true;
					}
				}
			}
			else if (((RfStruct) element).isEnum()) {
				Collection<RfField> enumItems = ((RfStruct) element).getEnumValues(false);
				if (enumItems != null && !enumItems.isEmpty()) {
					// Only the first enum item's associated type is checked, on the basis that all
					// items share one base type.
					IRfNamedElement item = enumItems.iterator().next();
					if (item instanceof IRfAssociatedTypeElement) {
						return isFourStateType(((IRfAssociatedTypeElement) item).getAssociatedType(), includeTime);
					}
				}
			}

		}
		return false;
	}

	/**
	 * Checks if the given element is built only on the bit, byte, shortint, int or longint types.
	 * Handles scalar types, type aliases, packed arrays, packed structs/unions (every field must
	 * be two-state) and enums (by the type of their first item).
	 *
	 * @param element the named element to check
	 * @return true if the element is such a type
	 */
	public static boolean isTwoStateType(IRfNamedElement element) {
		if (element instanceof RfScalarType) {
			return TWO_STATE_TYPES.contains(element.getName());
		}

		if (element instanceof RfTypeAlias) {
			return isTwoStateType(((RfTypeAlias) element).getTranslatedType());
		}

		if (element instanceof RfListType) {
			// As for four-state types, only packed arrays count.
			if (((RfListType) element).getPackedDimension() == null || ((RfListType) element).getPackedDimension().isEmpty()) {
				return false;
			}
			return isTwoStateType(((RfListType) element).getAssociatedType());
		}

		if (element instanceof RfStruct) {
			if ((((RfStruct) element).isStruct() || ((RfStruct) element).isUnion()) && ((RfStruct) element).isPacked()) {
				Collection<RfField> fields = ((RfStruct) element).getLocalMembers(RfField.class);
				if (fields == null || fields.isEmpty()) {
					return false;
				}
				for (RfField field : fields) {
					if (!isTwoStateType(field.getAssociatedType())) {
						return false;
					}
				}
				return true;
			}
			else if (((RfStruct) element).isEnum()) {
				Collection<RfField> enumItems = ((RfStruct) element).getEnumValues(false);
				if (enumItems != null && !enumItems.isEmpty()) {
					IRfNamedElement item = enumItems.iterator().next();
					if (item instanceof IRfAssociatedTypeElement) {
						return isTwoStateType(((IRfAssociatedTypeElement) item).getAssociatedType());
					}
				}
			}
		}
		return false;
	}

	/** Time literal pattern: [_0-9]+(\.[_0-9]+)?[munpf]?s */
	/** a "since" date of a ruleset include: yyyy-MM-dd */
	public static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	/** a "since" version of a ruleset include: MM.M.m */
	public static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+\\.\\d+");

	public static final Pattern DELAY_PATTERN = Pattern.compile("[_0-9]+(\\.[_0-9]+)?[munpf]?s");

	/** Decimal integer literal pattern: [_0-9]+(\'[sS]?[dD][_0-9xXzZ]*)? */
	public static final Pattern DECIMAL_PATTERN = Pattern.compile("[_0-9]+('[sS]?[dD][_0-9xXzZ]*)?");

	/** Octal integer literal pattern */
	public static final Pattern OCTAL_PATTERN = Pattern.compile("[_0-9]*('([sS])?o|'([sS])?O)[xXzZ\\?0-7][xXzZ_\\?0-7]*");

	/** Hexadecimal integer literal pattern */
	public static final Pattern HEX_PATTERN = Pattern
			.compile("[_0-9]*('([sS])?h|'([sS])?H)[xXzZaAbBcCdDeEfF\\?0-9][xXzZ_aAbBcCdDeEfF\\?0-9]*");

	/** Binary integer literal pattern */
	public static final Pattern BINARY_PATTERN = Pattern.compile("[_0-9]*('([sS])?b|'([sS])?B)[01xXzZ\\?][01xXzZ_\\?]*");

	/** Real literal pattern: [0-9][_0-9]*\.[_0-9]* */
	public static final Pattern REAL_PATTERN = Pattern.compile("[0-9][_0-9]*\\.[_0-9]*");

	/**
	 * Returns true if the string is a valid time literal (e.g., "10.5ms", "3s").
	 */
	public static boolean isTimeLiteral(String src) {
		if (src == null) {
			return false;
		}
		return DELAY_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the string is any valid integer literal (decimal, octal, hex, or binary).
	 */
	public static boolean isIntegerLiteral(String src) {
		// Null is safe here because each check below returns false for null.
		if (isDecimalLiteral(src) || isOctalLiteral(src) || isHexLiteral(src) || isBinaryLiteral(src)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the string is a valid decimal integer literal (e.g., "42", "8'd10").
	 */
	public static boolean isDecimalLiteral(String src) {
		if (src == null) {
			return false;
		}
		return DECIMAL_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the string is a valid octal integer literal (e.g., "8'o377").
	 */
	public static boolean isOctalLiteral(String src) {
		if (src == null) {
			return false;
		}
		return OCTAL_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the string is a valid hexadecimal integer literal (e.g., "8'hFF").
	 */
	public static boolean isHexLiteral(String src) {
		if (src == null) {
			return false;
		}
		return HEX_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the string is a valid binary integer literal (e.g., "8'b1010").
	 */
	public static boolean isBinaryLiteral(String src) {
		if (src == null) {
			return false;
		}
		return LintUtils.BINARY_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the string is a valid real (floating-point) literal (e.g., "3.14").
	 */
	public static boolean isRealLiteral(String src) {
		if (src == null) {
			return false;
		}
		return REAL_PATTERN.matcher(src).matches();
	}

	/**
	 * Returns true if the text is a string literal: at least two characters, opening and closing
	 * with a double quote.
	 */
	public static boolean isQuoted(String str) {
		return str != null && str.length() >= 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"';
	}

	/**
	 * Returns true if the string consists only of whitespace and/or double-quoted string literals.
	 * Handles escaped quotes within string literals.
	 */
	public static boolean isBlankOrString(String str) {
		boolean open = false;
		// A null argument throws.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (open) {
				if (c == '"') {
					// A quote right after a backslash does not close the string, so escaped quotes
					// stay inside it.
					if (i == 0 || '\\' != (str.charAt(i - 1))) {
						open = false;
					}
				}
			}
			else if (c == '"') {
				open = true;
			}
			else if (!Character.isWhitespace(c)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true if the given scope is enclosed within a conditional action block.
	 */
	public static boolean isInConditionalBlock(IRfScope element) {
		// Like isConditionallyCalled, but the scope walk never looks at function call sites.
		IRfScopeElement current = element;
		while (current != null) {
			if (current instanceof RfActionBlock) {
				if (((RfActionBlock) current).isConditional()) {
					return true;
				}
			}
			current = current.getEnclosingScope();
		}
		return false;
	}

	/**
	 * Maps an operator symbol to its operator code.
	 *
	 * @param operator the operator string (e.g., "+", "&&")
	 * @return the operator code, or -1 if unrecognized
	 */
	public static int getOperatorCode(String operator) {
		// Operators are matched after trimming. Both "^~" and "~^" map to the same code, and
		// unknown text gives -1.
		if (operator != null) {
			String op = operator.trim();
			if ("**".equals(op)) {
				return 505;
			}
			if ("*".equals(op)) {
				return 461;
			}
			if ("/".equals(op)) {
				return 462;
			}
			if ("%".equals(op)) {
				return 463;
			}
			if ("+".equals(op)) {
				return 464;
			}
			if ("-".equals(op)) {
				return 466;
			}
			if (">>".equals(op)) {
				return 468;
			}
			if ("<<".equals(op)) {
				return 469;
			}
			if (">>>".equals(op)) {
				return 506;
			}
			if ("<<<".equals(op)) {
				return 507;
			}
			if (">".equals(op)) {
				return 486;
			}
			if ("<".equals(op)) {
				return 485;
			}
			if (">=".equals(op)) {
				return 488;
			}
			if ("<=".equals(op)) {
				return 487;
			}
			if ("inside".equals(op)) {
				return 128;
			}
			if ("==".equals(op)) {
				return 481;
			}
			if ("!=".equals(op)) {
				return 482;
			}
			if ("===".equals(op)) {
				return 483;
			}
			if ("!==".equals(op)) {
				return 484;
			}
			if ("==?".equals(op)) {
				return 501;
			}
			if ("!=?".equals(op)) {
				return 503;
			}
			if ("&".equals(op)) {
				return 470;
			}
			if ("^".equals(op)) {
				return 474;
			}
			if ("^~".equals(op)) {
				return 475;
			}
			if ("~^".equals(op)) {
				return 475;
			}
			if ("|".equals(op)) {
				return 472;
			}
			if ("&&".equals(op)) {
				return 479;
			}
			if ("||".equals(op)) {
				return 480;
			}
			if ("?".equals(op)) {
				return 498;
			}
			if ("->".equals(op)) {
				return 534;
			}
			if ("<->".equals(op)) {
				return 535;
			}
		}

		return -1;
	}

	/**
	 * Returns the reparse stack size for the element, or 0 if no reparse info exists.
	 */
	public static int getReparseStackSize(RfNamedElement name) {
		int reparseSize = 0;
		// A null declaration throws; only missing reparse info gives 0.
		if (name.getDeclaration().getReparseInfo() == null) {
			return reparseSize;
		}
		reparseSize = name.getDeclaration().getReparseInfo().getReparseStackSize();
		return reparseSize;
	}

	/**
	 * Formats a macro call item as "MACRONAME(arg1, arg2, ...)".
	 */
	public static String formatMacroCall(MacroCallItem mci) {
		if (mci == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// Null parameters give empty parentheses, for example "NAME()".
		sb.append(mci.getName() + "(");
		String[] parameters = mci.getMacroParameters();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(parameters[i]);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Get the file name from a path
	 */
	public static String getFileName(String filePath) {
		if (filePath == null) {
			return "";
		}
		File file = new File(filePath);
		String fileName = file.getName();
		return fileName == null ? "" : fileName;
	}

	/**
	 * Get the path of filePath relative to filePath2
	 */
	public static String relativePath(String filePath, String filePath2) {
		// Only the first path is checked for null; a null base path throws.
		if (filePath == null) {
			return "";
		}
		Path absolute = Paths.get(filePath);
		Path base = Paths.get(filePath2);

		// relativize requires both paths to be of the same kind, both absolute or both relative,
		// or it throws.
		Path relative = base.relativize(absolute);

		return relative == null ? "" : relative.normalize().toString();
	}

	// ---------------------------------------------------------------------------
	// Scope descriptions — human-readable names for scope chain elements
	// ---------------------------------------------------------------------------

	/**
	 * Returns the first enclosing class, module, program, interface or package at a given position.
	 *
	 * @param context     the project
	 * @param parserPath  the file
	 * @param startOffset the position
	 */
	public static RfNamedElement getEnclosingElementAt(RfProject context, ParserPath parserPath, int startOffset) {
		RfFileDef file = context.getFileDefUsingParserPath(parserPath);
		if (file == null)
			return null;
		// The innermost declaration at the offset is taken, and the method then climbs to a
		// class-like scope.
		RfDefElement defElement = file.getScope(startOffset, true);
		if (defElement == null)
			return null;
		RfNamedElement namedElement = defElement.getNamedElement();

		//Get first parent class, module, program, interface or package
		while (namedElement != null) {
			if (isClassLikeScope(namedElement))
				return namedElement;
			namedElement = namedElement.getEnclosingScope();
		}

		return null;
	}

	/**
	 * Returns the first enclosing class, module, program, interface or package at the position of the given function call.
	 */
	public static RfNamedElement getElementAtCallStart(RfFunctionCall fCall) {
		// Every link in the chain is checked, so a partial model gives null instead of throwing.
		if (fCall == null || fCall.getRfProject() == null || fCall.getFile() == null || fCall.getDeclaration() == null) {
			return null;
		}
		return getEnclosingElementAt(fCall.getRfProject(), fCall.getFile().getParserPath(), fCall.getDeclaration().getStartOffset());
	}

	/**
	 * Returns the first class, module, program, interface or package enclosing the scope the call is made from
	 */
	public static RfNamedElement getCalledFromClassScope(RfFunctionCall call) {
		RfNamedElement calledScope = call.getCalledFromScope();
		while (calledScope != null) {
			if (isClassLikeScope(calledScope))
				return calledScope;
			calledScope = calledScope.getEnclosingScope();
		}
		// This is null whenever the loop runs out without finding a class-like scope.
		return calledScope;
	}

	/**
	 * The type a method call is made on: for item.print() the type of item (typedefs and lists
	 * unwrapped; for a call prefix such as get_obj().print() its return type), for a call without
	 * prefix the class enclosing the calling scope, or else the class declaring the function.
	 * Null when none of these resolves.
	 */
	public static RfNamedElement getReceiverType(RfHid hid, RfNamedElement scope, RfFunction function) {
		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess != null && parentAccess.getParentHid() != null) {
			IRfNamedElement prefix = parentAccess.getParentHid().getElement();
			if (prefix instanceof IRfAssociatedTypeElement) {
				return resolveAssociatedElement((IRfAssociatedTypeElement) prefix);
			}
			return prefix instanceof RfNamedElement ? (RfNamedElement) prefix : null;
		}
		for (RfNamedElement s = scope; s != null; s = s.getEnclosingScope()) {
			if (s instanceof RfClass) {
				return s;
			}
		}
		return function != null && function.getEnclosingScope() instanceof RfClass ? function.getEnclosingScope() : null;
	}

	/**
	 * The method (function or task) whose body holds the call in the given file, or, when the
	 * call stands outside any method, the innermost named scope there; null when the file is
	 * not in the called function's project.
	 */
	public static RfNamedElement getEnclosingMethod(ParserPath parserPath, RfFunction function, RfHid hid) {
		RfProject project = function.getRfProject();
		RfFileDef file = project == null ? null : project.getFileDefUsingParserPath(parserPath);
		RfDefElement defElement = file == null || hid.getOccurrence() == null ? null : file.getScope(hid.getOccurrence().getOffset(), true);
		RfNamedElement innermost = defElement == null ? null : defElement.getNamedElement();
		for (RfNamedElement s = innermost; s != null; s = s.getEnclosingScope()) {
			if (s instanceof RfFunction) {
				return s;
			}
		}
		return innermost;
	}

	/** True when the hid points to no element, so no target can be derived from it. */
	public static boolean isUnresolvableTarget(RfHid hid) {
		return hid == null || hid.getElement() == null;
	}

	/** The text on one line: every run of white space (line breaks included) becomes one blank. */
	public static String formatText(String text) {
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}

	private static boolean isClassLikeScope(RfNamedElement namedElement) {
		return (namedElement instanceof RfClass ||
				namedElement instanceof RfModule ||
				namedElement instanceof RfProgram ||
				namedElement instanceof RfInterface ||
				namedElement instanceof RfPackage
		);
	}

	/**
	 * Does the data type have multiple index types
	 */
	private static boolean hasMultipleIndexTypes(List<IndexType> packedDimensions) {
		if (packedDimensions != null && packedDimensions.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Does the data type have a $ index type
	 */
	private static boolean hasDollarIndexType(List<IndexType> packedDimensions) {
		if (packedDimensions == null || packedDimensions.isEmpty()) {
			return false;
		}
		for (IndexType type : packedDimensions) {
			// DataType entries are index types, not dimension ranges, so they are skipped by the
			// dimension tests.
			if (type instanceof DataType) {
				continue;
			}

			// A dimension starting with '$' marks a queue, such as [$] or [$:10].
			if (type.getType().startsWith("$")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does the data type have an empty index type []
	 */
	private static boolean hasEmptyIndexType(List<IndexType> packedDimensions) {
		if (packedDimensions == null || packedDimensions.isEmpty()) {
			return false;
		}
		for (IndexType type : packedDimensions) {
			if (type instanceof DataType) {
				continue;
			}

			// An empty dimension text marks a dynamic array [].
			if (type.getType() == null || type.getType().isEmpty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if a dimension is indexed by * or if an index data type is not a type parameter
	 * of its scope.
	 */
	private static boolean hasUnresolvedIndexTypes(RfAssociatedType element, List<IndexType> packedDimension, List<DataType> indexTypes) {
		if (packedDimension == null) {
			return false;
		}
		for (IndexType type : packedDimension) {
			if (type instanceof DataType) {
				continue;
			}

			// A [*] dimension is always unresolved.
			if ("*".equals(type.getType())) {
				return true;
			}
		}

		if (indexTypes != null) {
			for (DataType indexType : indexTypes) {
				// Each index type is looked up in its package or class scope, or in the enclosing
				// scope when that is missing.
				RfNamedElement enclosingScope = element.getPackageOrClassScope(indexType);
				RfNamedElement scope;
				if (enclosingScope != null) {
					scope = enclosingScope;
				}
				else {
					scope = element.getEnclosingScope();
				}

				// An index type that is not a parameter of that scope counts as unresolved.
				if (!scope.hasParameterWithPrefix(indexType.getType(), 128, 1, 3)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Is this data type an associative array.
	 */
	public static boolean isAssociativeArrayType(RfAssociatedType element) {		
		DataType type = element.getDataType();
		if (type == null) {
			return false;
		}
		// The element's own type is checked first, then each typedef or list wrapper in turn.
		if (element.isAssociativeArray()) {
			return true;
		}

		IRfNamedElement modElement = element.getAssociatedType();
		while (modElement instanceof RfTypeAlias || modElement instanceof RfListType) {
			// The cast assumes every alias and list type is an RfAssociatedType.
			RfAssociatedType associatedType = (RfAssociatedType) modElement;
			if (associatedType.isAssociativeArray()) {
				return true;
			}

			if (modElement instanceof RfListType) {
				modElement = ((RfListType)modElement).getAssociatedType();
			}
			if (modElement != null && modElement instanceof RfTypeAlias) {
				modElement = ((RfTypeAlias)modElement).getTranslatedType();
			}
		}

		return false;
	}

	/**
	 * Checks whether the unpacked dimensions, accumulated through typedefs, contain an empty [] index.
	 * @param checkDynamicArray if true, more than one unpacked dimension is also required
	 */
	public static boolean isUnpackedArrayType(RfAssociatedType element, boolean checkDynamicArray) {
		DataType type = element.getDataType();
		if (type == null) {
			return false;
		}
		List<IndexType> unpackedDimension = type.getUnpackedDimension();
		if (hasEmptyIndexType(unpackedDimension)) {
			if (!checkDynamicArray || hasMultipleIndexTypes(unpackedDimension)) {
				return true;
			}
		}

		IRfNamedElement modElement = element.getAssociatedType();
		while (modElement instanceof RfTypeAlias || modElement instanceof RfListType) {
			if (modElement instanceof RfListType) {
				modElement = ((RfListType)modElement).getAssociatedType();
			}
			if (modElement != null && modElement instanceof RfTypeAlias) {
				RfTypeAlias associatedType = (RfTypeAlias) modElement;
				IRfNamedElement translatedType = associatedType.getTranslatedType();

				DataType aliasTypeInfo = associatedType.getTranslatedAccumulatingDataType();
				// Dimensions gather through the alias chain, so a typedef with one dimension used
				// with another still counts as multi-dimensional.
				unpackedDimension = DataTypeDimensions.concatIndexes(unpackedDimension, aliasTypeInfo.getUnpackedDimension());
				modElement = translatedType;
			}

			if (hasEmptyIndexType(unpackedDimension)) {
				if (!checkDynamicArray || hasMultipleIndexTypes(unpackedDimension)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks whether the unpacked dimensions, accumulated through typedefs, contain a $ index
	 * and more than one dimension.
	 */
	public static boolean hasUnpackedArrayType(RfAssociatedType element) {
		DataType type = element.getDataType();
		if (type == null) {
			return false;
		}
		List<IndexType> unpackedDimension = type.getUnpackedDimension();
		// A queue dimension counts only together with another unpacked dimension.
		if (hasDollarIndexType(unpackedDimension)) {
			if (hasMultipleIndexTypes(unpackedDimension)) {
				return true;
			}
		}

		IRfNamedElement modElement = element.getAssociatedType();
		while (modElement instanceof RfTypeAlias || modElement instanceof RfListType) {
			if (modElement instanceof RfListType) {
				modElement = ((RfListType)modElement).getAssociatedType();
			}
			if (modElement != null && modElement instanceof RfTypeAlias) {
				RfTypeAlias associatedType = (RfTypeAlias) modElement;
				IRfNamedElement translatedType = associatedType.getTranslatedType();

				DataType aliasTypeInfo = associatedType.getTranslatedAccumulatingDataType();
				unpackedDimension = DataTypeDimensions.concatIndexes(unpackedDimension, aliasTypeInfo.getUnpackedDimension());
				modElement = translatedType;
			}

			if (hasDollarIndexType(unpackedDimension)) {
				if (hasMultipleIndexTypes(unpackedDimension)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Is this data type in an UNPACKED array with multiple dimensions and unresolved index types
	 */
	public static boolean hasIndexedArrayType(RfAssociatedType element) {
		DataType type = element.getDataType();
		if (type == null) {
			return false;
		}
		List<IndexType> unpackedDimension = type.getUnpackedDimension();
		List<DataType> indexTypes = type.getIndexTypes();
		// The element's own dimensions are checked first, then those gathered through aliases.
		if (hasMultipleIndexTypes(unpackedDimension)) {
			if (hasUnresolvedIndexTypes(element, unpackedDimension, indexTypes)) {
				return true;
			}
		}

		IRfNamedElement modElement = element.getAssociatedType();
		List<DataType> allIndexTypes = new ArrayList<>();
		if (indexTypes != null) {
			allIndexTypes.addAll(indexTypes);
		}

		while (modElement instanceof RfTypeAlias || modElement instanceof RfListType) {

			if (modElement instanceof RfListType) {
				modElement = ((RfListType)modElement).getAssociatedType();
			}
			if (modElement != null && modElement instanceof RfTypeAlias) {
				RfTypeAlias associatedType = (RfTypeAlias) modElement;
				IRfNamedElement translatedType = associatedType.getTranslatedType();

				DataType aliasTypeInfo = associatedType.getTranslatedAccumulatingDataType();
				unpackedDimension = DataTypeDimensions.concatIndexes(unpackedDimension, aliasTypeInfo.getUnpackedDimension());

				List<DataType> aliasIndexTypes = aliasTypeInfo.getIndexTypes();
				if (aliasIndexTypes != null) {
					// Index types from the aliases are added up, so unresolved index types at any
					// level are found.
					allIndexTypes.addAll(aliasIndexTypes);
				}

				modElement = translatedType;
			}

			if (hasMultipleIndexTypes(unpackedDimension)) {
				if (hasUnresolvedIndexTypes(element, unpackedDimension, allIndexTypes)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the function itself if it is declared virtual, otherwise its parent virtual declaration.
	 */
	public static RfFunction getVirtualBase(RfFunction function) {
		if (function == null) {
			return null;
		}

		if (function.hasVirtualQualifier()) {
			return function;
		}

		// The false argument here is passed to getParentVirtual; getNearestVirtual passes true.
		return function.getParentVirtual(false);
	}

	public static RfFunction getNearestVirtual(RfFunction function) {
		if (function == null) {
			return null;
		}

		RfFunction lastVirtual = null;
		if (function.hasVirtualQualifier()) {
			lastVirtual = function;
		}

		// A parent virtual, when found, takes priority over the function itself.
		RfFunction parentVirtual = function.getParentVirtual(true);
		if (parentVirtual != null) {
			lastVirtual = parentVirtual;
		}

		return lastVirtual;
	}

	/**
	 * Returns the same-named function declared in the most distant ancestor class of the
	 * function's enclosing class, or the function itself if no ancestor declares one.
	 */
	public static RfFunction getParentOverride(RfFunction function) {
		if (function == null) {
			return null;
		}

		RfFunction lastOverride = function;
		RfNamedElement scope = function.getEnclosingScope();
		if (scope == null || !(scope instanceof RfClass)) {
			return lastOverride;
		}

		RfClass current = ((RfClass) scope).getParent();
		// The whole hierarchy is walked, so the last match is the most distant ancestor.
		// Signatures are not compared, unlike getMatchingParentFunction.
		while (current != null) {
			RfFunction shadow = current.getLocalMember(RfFunction.class,
					function.getName(), false);
			if (shadow != null) {
				lastOverride = shadow;
			}
			current = current.getParent();
		}

		return lastOverride;
	}

	/**
	 * Returns a human-readable kind label for the given named element
	 * (e.g. "task", "function", "variable", "class", "typedef").
	 *
	 * @param elem the element to describe
	 * @return a short kind label, or empty string if the element kind is unknown
	 */
	public static String describeElementKind(RfNamedElement elem) {
		RfNamedElement enclosingScope = elem.getEnclosingScope();
		String prefix = "";

		// The "global " prefix applies only to the function, typedef, class and struct labels
		// below, not to fields.
		if (enclosingScope instanceof RfLibrary) {
			prefix = "global ";
		}
		if (elem instanceof RfField) {
			RfField field = (RfField) elem;
			if (field instanceof RfPort) {
				RfPort port = (RfPort) elem;
				if (port.isInput()) {
					return "input port";
				}
				if (port.isOutput()) {
					return "output port";
				}
				if (port.isInout()) {
					return "inout port";
				}
				if (port.isRef()) {
					return "ref port";
				}
				if (port.isInterfacePort()) {
					return "interface port";
				}
				if (port.isModportPort()) {
					return "modport port";
				}
				return "port";
			} else {
				// Order matters here: a variable is labelled "variable" before the instance,
				// parameter or scope-based labels are tried.
				if (field.isVariable()) {
					return "variable";
				}
				if (field instanceof RfInstance)
					return "instance";
				if (field.isLocalParameter()) {
					return "localparam";
				}
				if (field.isSpecParam()) {
					return "specparam";
				}
				if (field.isAliasParam()) {
					return "aliasparam";
				}
				if (field.isDynamicParam()) {
					return "dynamicparam";
				}
				if (field.isTypeParameter()) {
					return "type parameter";
				}
				if (field.isParameter()) {
					return "parameter";
				}
				if (field.isArgument()) {
					return "argument";
				}
				if (field.isEvent()) {
					return "event";
				}
				if (field.isEnumElement()) {
					return "enum item";
				}
				if (field instanceof RfCovercross)
					return "covercross";
				if (field instanceof RfCoverpoint)
					return "coverpoint";
				// Fields not classified by their own flags are labelled by the scope that holds
				// them.
				if (enclosingScope instanceof RfClass)
					return "field";
				if (enclosingScope instanceof RfModule) {
					return "module signal";
				}
				if (enclosingScope instanceof RfInterface) {
					return "interface signal";
				}
				if (enclosingScope instanceof RfPackage) {
					return "package variable";
				}
				if (enclosingScope instanceof RfLibrary) {
					return "global variable";
				}
				if (enclosingScope instanceof RfStruct) {
					if (((RfStruct) enclosingScope).isUnion()) {
						return "union member";
					}
					return "struct member";
				}
				return "field";
			}
		}
		if (elem instanceof RfFunction) {
			if (((RfFunction) elem).isTask()) {
				return prefix + "task";
			} else {
				return prefix + "function";
			}
		}
		if (elem instanceof RfTypeAlias) {
			return prefix + "typedef";
		}
		if (elem instanceof RfClass) {
			return prefix + "class";
		}
		if (elem instanceof RfStruct) {
			RfStruct struct = (RfStruct) elem;
			if (struct.isUnion()) {
				return prefix + "union";
			} else if (struct.isEnum()) {
				return prefix + "enum";
			} else {
				return prefix + "struct";
			}
		}
		if (elem instanceof RfModule) {
			return "module";
		}
		if (elem instanceof RfInterface) {
			return "interface";
		}
		if (elem instanceof RfModport) {
			return "modport";
		}
		if (elem instanceof RfClockingBlock) {
			return "clocking block";
		}
		if (elem instanceof RfCovergroup) {
			return "covergroup";
		}
		if (elem instanceof RfConstraint) {
			return "constraint";
		}
		if (elem instanceof RfAssertExpect) {
			RfAssertExpect asexp = (RfAssertExpect) elem;
			if (asexp.isAssert()) {
				return "assert";
			}
			if (asexp.isAssume()) {
				return "assume";
			}
			if (asexp.isExpect()) {
				return "expect";
			}
			if (asexp.isCover()) {
				return "cover";
			}
			if (asexp.isRestrict()) {
				return "restrict";
			}
		}
		if (elem instanceof RfPackage) {
			return "package";
		}
		if (elem instanceof RfGenerateBlock) {
			return "generate block";
		}
		if (elem instanceof RfActionBlock) {
			return "action block";
		}

		if (elem instanceof RfPrimitive) {
			return "primitive";
		}

		if (elem instanceof RfProgram) {
			return "program";
		}
		if (elem instanceof RfChecker) {
			return "checker";
		}
		if (elem instanceof RfConfiguration) {
			return "configuration";
		}
		if (elem instanceof VlogMacroInfo) {
			return "macro";
		}

		return "";
	}

	/**
	 * Resolves a position to the innermost scope element and returns a
	 * human-readable chain of enclosing scopes (e.g. "task 'foo' module 'bar'").
	 *
	 * @param context    the project
	 * @param parserPath the file path
	 * @param offset     the offset in the file
	 * @return a human-readable scope description, or empty string if no scope can
	 *         be resolved
	 */
	public static String describeScopeAt(RfProject context, ParserPath parserPath, int offset) {
		if (context == null || parserPath == null) {
			return "";
		}
		RfFileDef file = context.getFileDefUsingParserPath(parserPath);
		if (file == null) {
			return "";
		}
		RfDefElement defElement = file.getScope(offset, true);
		if (defElement == null) {
			return "";
		}
		return describeScopeChain(defElement);
	}

	public static String describeScopeChain(RfDefElement defElement) {
		RfNamedElement namedElement = defElement.getNamedElement();
		if (namedElement == null) {
			return "";
		}

		DVTStringBuilder sb = new DVTStringBuilder();
		boolean wasBlock = false;
		while (namedElement != null) {
			boolean isBlock = namedElement instanceof RfActionBlock
					|| namedElement instanceof RfGenerateBlock;

			// consecutive blocks are described only once
			if (!wasBlock || !isBlock) {
				// A run of nested unnamed blocks is printed once as "block".
				String el = describeElement(namedElement);
				// Separators go only between non-empty parts, so elements without a description
				// leave no extra spaces.
				if (sb.getCharCount() != 0 && el.length() != 0) {
					sb.append(" ");
				}
				sb.append(el);
			}
			wasBlock = isBlock;
			namedElement = namedElement.getEnclosingScope();
		}
		return sb.toString();
	}

	/**
	 * Returns a human-readable description of a single scope element (e.g. "task 'foo'"
	 * or "block").
	 */
	public static String describeElement(RfNamedElement elem) {
		if (elem == null) {
			return "";
		}

		if (elem instanceof RfLibrary) {
			return "library '" + elem.getName() + "'";
		}
		if (elem instanceof RfChecker) {
			return "checker '" + elem.getName() + "'";
		}
		if (elem instanceof RfPackage) {
			return "package '" + elem.getName() + "'";
		}
		if (elem instanceof RfModule) {
			return "module '" + elem.getName() + "'";
		}
		if (elem instanceof RfInterface) {
			return "interface '" + elem.getName() + "'";
		}
		if (elem instanceof RfClass) {
			return "class '" + elem.getName() + "'";
		}
		if (elem instanceof RfTypeAlias) {
			return "typedef '" + elem.getName() + "'";
		}
		if (elem instanceof RfCovergroup) {
			return "covergroup '" + elem.getName() + "'";
		}
		if (elem instanceof RfPrimitive) {
			return "primitive '" + elem.getName() + "'";
		}
		if (elem instanceof RfProgram) {
			return "program '" + elem.getName() + "'";
		}
		if (elem instanceof RfConstraint) {
			return "constraint '" + elem.getName() + "'";
		}
		if (elem instanceof RfStruct) {
			RfStruct struct = (RfStruct) elem;
			if (struct.isUnion()) {
				return "union";
			}
			if (struct.isEnum()) {
				return "enum";
			}
			return "struct";
		}
		if (elem instanceof RfFunction) {
			if (((RfFunction) elem).isTask()) {
				return "task '" + elem.getName() + "'";
			} else {
				return "function '" + elem.getName() + "'";
			}
		}
		if (elem instanceof RfActionBlock) {
			return "block";
		}
		if (elem instanceof RfGenerateBlock) {
			return "block";
		}

		return "";
	}

	/**
	 * Return a string representation of the call function included parameters.
	 * "name(arg1, arg2)".
	 */
	public static String formatCallSignature(RfFunctionCall fCall) {
		StringBuilder sb = new StringBuilder(fCall.getName());
		sb.append("(");
		List<String> arguments = fCall.getArguments();
		if (arguments != null) {
			for (int i = 0; i < arguments.size(); i++) {
				if (i != 0) {
					sb.append(", ");
				}
				sb.append(arguments.get(i));
			}
		}
		sb.append(")");
		return sb.toString();
	}

	// ---------------------------------------------------------------------------
	// HID path utilities
	// ---------------------------------------------------------------------------

	/**
	 * Returns the path of a HID, e.g. "top.mod.sub", built from its chain of parent
	 * accesses joined by '.', ':' or "::".
	 *
	 * @param hid the HID to convert to a path string
	 * @return the path, or empty string if the HID is null
	 */
	public static String getHidPath(Hid hid) {
		StringBuilder sb = new StringBuilder();
		appendHidPath(hid, sb);
		return sb.toString();
	}

	private static void appendHidPath(Hid hid, StringBuilder sb) {
		if (hid == null) {
			return;
		}

		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess != null) {
			Hid parentHid = parentAccess.getParentHid();
			if (parentHid != null) {
				// Access kind 0 joins with '.', kind 1 with ':', and kind 2 with "::". Any other
				// kind drops the parent part.
				switch (parentAccess.getAccessKind()) {
				case 0:
					appendHidPath(parentHid, sb);
					sb.append('.');
					break;
				case 1:
					appendHidPath(parentHid, sb);
					sb.append(':');
					break;
				case 2:
					appendHidPath(parentHid, sb);
					sb.append(':');
					sb.append(':');
					break;
				default:
					break;
				}
			}
		}

		sb.append(hid.getName());
	}

	/**
	 * Collects the names of the typedefs of the class that specialize it only by passing
	 * through the class's own port parameters, in declaration order.
	 */
	public static Set<String> collectSpecializedTypedefNames(RfClass clazz) {
		Set<String> typedefNames = new HashSet<>();
		RfNamedElement[] typedefs = clazz.getAllTypedefs(true);
		// usedGenericParameters starts as the list of port parameters, and each matching parameter
		// assignment removes its name.
		List<RfField> typeParameters = clazz.getParametersWithPrefix("", 384, 2, 1);
		List<String> usedGenericParameters = new ArrayList<>();

		for (RfField field : typeParameters) {
			if (!field.isInParameterPortList()) {
				continue;
			}
			usedGenericParameters.add(field.getName());
		}

		for (RfNamedElement currentElement : typedefs) {
			if (!(currentElement instanceof RfTypeAlias)) {
				continue;
			}

			RfTypeAlias currentTypedef = (RfTypeAlias) currentElement;
			IRfNamedElement genericClass = currentTypedef.getTranslatedType();
			// A typedef is a candidate only if it translates to the class itself or to a
			// specialization of it.
			if (genericClass == null || (!genericClass.equals(clazz) && (!(genericClass instanceof RfClass) || !((RfClass) genericClass).getGenericClass().equals(clazz)))) {
				continue;
			}

			DataType translatedData = currentTypedef.getTranslatedDataType();
			if (translatedData == null) {
				continue;
			}

			RfHidHolder hidContainer = translatedData.getParamValuesHolder();

			// without parameter values only a class without port parameters is matched
			if (hidContainer == null && !usedGenericParameters.isEmpty()) {
				continue;
			}

			final boolean[] parameterMatch = new boolean[1];
			if (hidContainer != null) {
				// The visitor sets parameterMatch when an assignment is not a plain pass-through
				// of a class parameter, and that stops the visit.
				hidContainer.visitHidObject(null, new IHidVisitor() {

					@Override
					public boolean visit(IHidObject elem) {
						return visitOperator((IHidOperator) elem);
					}

					@Override
					public Class<IHidOperator> getType() {
						return IHidOperator.class;
					}

					public boolean visitOperator(IHidOperator op) {
						if (!(op instanceof RfHidOperator)) {
							return true;
						}

						// The cast is to HidOperator; the check above ensures it is an
						// RfHidOperator.
						HidOperator rfOp = (HidOperator) op;
						IHidObject object = rfOp.getLHValue();
						if (object instanceof RfHid) {
							IRfNamedElement namedObject = ((RfHid) object).getElement();
							if (namedObject == null) {
								return true;
							}

							IRfScopeElement enclosingScope = namedObject.getEnclosingScope();
							if (enclosingScope == null || !(enclosingScope instanceof RfClass)) {
								return true;
							}

							if (!enclosingScope.equals(clazz) && !((RfClass) enclosingScope).getGenericClass().equals(clazz)) {
								return true;
							}

							// A left side that is not a port parameter counts as a mismatch.
							if (!usedGenericParameters.contains(namedObject.getName())) {
								parameterMatch[0] = true;
								return false;
							}

							ListContainer<IHidObject> rhValues = rfOp.getRHValues();
							if (rhValues == null || rhValues.isEmpty()) {
								// An assignment without a right side stops the visit without
								// marking a mismatch.
								return false;
							}

							object = rhValues.get(0);
							if (object instanceof RfHid) {
								namedObject = ((RfHid) object).getElement();
								if (namedObject == null) {
									return true;
								}

								enclosingScope = namedObject.getEnclosingScope();
								if (enclosingScope == null || !(enclosingScope instanceof RfClass)) {
									return true;
								}

								if (!enclosingScope.equals(clazz) && !((RfClass) enclosingScope).getGenericClass().equals(clazz)) {
									return true;
								}

								if (!usedGenericParameters.contains(namedObject.getName())) {
									parameterMatch[0] = true;
									return false;
								}
								// Each port parameter passed through is crossed off, so a typedef
								// matches only when all of them are passed.
								usedGenericParameters.remove(namedObject.getName());
								return true;
							}
							else {
								parameterMatch[0] = true;
								return false;
							}
						}
						else {
							parameterMatch[0] = true;
							return false;
						}
					}

				});
			}

			// every assignment passed a class parameter through
			if (!parameterMatch[0]) {

				// The typedef is recorded only when no port parameter is left uncrossed.
				if (usedGenericParameters.isEmpty()) {
					typedefNames.add(currentElement.getName());
				}

				// The list is refilled after a clean visit. After a mismatch it is not reset, so
				// the names removed while visiting that typedef stay missing for later typedefs.
				usedGenericParameters.clear();
				for (RfField field : typeParameters) {
					if (!field.isInParameterPortList()) {
						continue;
					}
					usedGenericParameters.add(field.getName());
				}
			}
		}

		return typedefNames;
	}

	/**
	 * Find the same-named function in the most distant parent class whose signature is
	 * compatible with the given method, or the method itself if there is none
	 */
	public static RfFunction getMatchingParentFunction(RfFunction checkFunction) {
		if (checkFunction == null) {
			return null;
		}

		// start with  ourselves
		RfFunction lastOverride = checkFunction;
		RfNamedElement scope = checkFunction.getEnclosingScope();
		if (scope == null || !(scope instanceof RfClass)) {
			return lastOverride;
		}

		RfClass thisClass = ((RfClass) scope);
		// get all parents
		RfClass current = thisClass.getParent();
		while (current != null) {
			RfFunction shadow = current.getLocalMember(RfFunction.class, checkFunction.getName(), false);
			// Only parents with a compatible signature count, and the last one found is the most
			// distant.
			if (shadow != null && isSignatureCompatible(shadow, checkFunction, thisClass)) {
				lastOverride = shadow;
			}
			current = current.getParent();
		}

		return lastOverride;
	}

	/**
	 * Check signature compatibility between two function definitions.
	 *
	 * @param parentFunction the function from the parent class (potential override)
	 * @param childFunction  the function from the derived class
	 * @param childClass     the class used as type evaluation context
	 * @return true if both are tasks or both functions, and the return types and arguments are compatible
	 */
	public static boolean isSignatureCompatible(RfFunction parentFunction, RfFunction childFunction,
			RfClass childClass) {
		RfDefElement childDefEl = childFunction.getDeclaration();
		if (childDefEl == null) {
			return false;
		}

		RfFileDef fileDef = childDefEl.getDefFile();
		if (fileDef == null) {
			return false;
		}
		ParserPath parserPath = fileDef.getParserPath();

		RfDefElement parentDefEl = parentFunction.getDeclaration();
		if (parentDefEl == null) {
			return false;
		}

		boolean childIsTask = childFunction.isTask();
		boolean parentIsTask = parentFunction.isTask();

		// a task cannot override a function
		if (childIsTask && !parentIsTask) {
			// Tasks and functions never override each other, so any mix is incompatible.
			return false;
		}

		// a function cannot override a task
		if (!childIsTask && parentIsTask) {
			return false;
		}

		// return type check
		if (!isReturnTypeCompatible(parentFunction, childFunction, childClass)) {
			return false;
		}

		// argument count and type check
		if (!areArgumentsCompatible(parentDefEl, childDefEl, parentFunction, childFunction, childClass)) {
			return false;
		}

		return true;
	}

	/**
	 * Check if return types are compatible between two function declarations.
	 */
	private static boolean isReturnTypeCompatible(RfFunction parentFunction, RfFunction childFunction,
			RfClass childClass) {
		String quickSpecificNameMatch = parentFunction.implicitSpecificTypeName();
		// Both return types are evaluated with the parent's implicit type name, so implicit
		// returns compare the same way.
		DataType parentReturnType = ((RfFunctionDef) parentFunction.getDeclaration()).getTypeInfoOrImplicit(
				quickSpecificNameMatch, parentFunction);
		DataType childReturnType = ((RfFunctionDef) childFunction.getDeclaration()).getTypeInfoOrImplicit(
				quickSpecificNameMatch, childFunction);
		if (childReturnType != null && parentReturnType != null &&
				!childReturnType.equalsDataTypeTypeName(parentReturnType)) {
			// Void against a non-void return, with type names that differ, is always incompatible.
			if ("void".equals(childReturnType.getType()) || "void".equals(parentReturnType.getType())) {
				return false;
			}
			return isTypeCompatible(parentReturnType, childReturnType, parentFunction, childFunction, false, childClass);
		}

		return true;
	}

	/**
	 * Check if arguments are compatible between two function declarations.
	 * Parameters must have the:
	 * <ul>
	 * <li> same count
	 * <li> compatible types
	 * <li> same name
	 * <li> same direction
	 * <li> either both or neither an initial value
	 * </ul>
	 */
	private static boolean areArgumentsCompatible(RfDefElement parentDefEl, RfDefElement childDefEl,
			RfFunction parentFunction, RfFunction childFunction, RfClass childClass) {
		if (parentFunction == null || childFunction == null) {
			return false;
		}

		List<ArgInfo> parentArgInfos = ((RfFunctionDef) parentDefEl).getArgumentInfos();
		List<ArgInfo> childArgInfos = ((RfFunctionDef) childDefEl).getArgumentInfos();

		if (parentArgInfos == null && childArgInfos == null) {
			return true;
		}
		if (childArgInfos == null && parentArgInfos != null) {
			return false;
		}
		if (parentArgInfos == null && childArgInfos != null) {
			return false;
		}

		// Arguments are compared by position, so the counts must be equal.
		if (parentArgInfos.size() != childArgInfos.size()) {
			return false;
		}

		for (int ix = 0; ix < parentArgInfos.size(); ix++) {
			ArgInfo parentArgInfo = parentArgInfos.get(ix);
			ArgInfo childArgInfo = childArgInfos.get(ix);

			// Null argument entries or types are skipped, not treated as mismatches.
			if (parentArgInfo == null || childArgInfo == null) {
				continue;
			}

			String parentName = parentArgInfo.getName();
			String childName = childArgInfo.getName();
			DataType parentType = parentArgInfo.getDataType();
			DataType childType = childArgInfo.getDataType();
			if (parentType == null || childType == null) {
				continue;
			}

			if (!isTypeCompatible(parentType, childType, parentFunction, childFunction, true, childClass)) {
				return false;
			}

			// A null parent name throws.
			if (!parentName.equals(childName)) {
				return false;
			}

			if (parentType.getDirection() != childType.getDirection()) {
				return false;
			}

			String parentInitialVal = parentArgInfo.getInitialValue();
			String childInitialVal = childArgInfo.getInitialValue();

			// Both arguments must have a default value, or neither; the values themselves are not
			// compared.
			if (parentInitialVal != null && childInitialVal == null) {
				return false;
			}

			if (parentInitialVal == null && childInitialVal != null) {
				return false;
			}
		}

		return true;
	}

	private static boolean isTypeCompatible(DataType parentType, DataType childType, RfFunction parentFunction,
			RfFunction childFunction, boolean isArgument, RfClass childClass) {

		RfProject workspace = childClass.getRfProject();
		// Temporary fields carrying each type are set in their functions' scopes, so the evaluator
		// resolves types where they were declared.
		ConfigInfo checkOptions = new ConfigInfo(false, workspace, null, false, workspace.getToolCompat());
		RfField parentField = new RfPredefinedField("", parentType, 1, 0, null, null);
		parentField.setEnclosingScope(parentFunction);
		RfField childField = new RfPredefinedField("", childType, 1, 0, null, null);
		childField.setEnclosingScope(childFunction);

		return !SDataUtils.isIllegalDataType(SEvaluator.INSTANCE.checkTypeCompatibility(parentField, childField,
				isArgument, true, childClass, checkOptions));
	}

	/**
	 * Returns true if childClas, or one of its ancestors, is parentClass or has parentClass as generic class.
	 */
	public static boolean inheritsFromOrSame(RfClass childClas, RfClass parentClass) {
		if (childClas == null || parentClass == null) {
			return false;
		}

		RfClass cls = childClas;
		// getGenericClass is assumed to be non-null for every class on the path.
		while (!cls.equals(parentClass) && !cls.getGenericClass().equals(parentClass)) {
			cls = cls.getParent();
			if (cls == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if {@code cls} or one of its ancestors, or their generic classes, is in the provided set.
	 *
	 * @param cls class to check
	 * @param ancestors set of classes to check against
	 * @return true if a match is found
	 */
	public static boolean hasAncestorIn(RfClass cls, Set<RfClass> ancestors) {
		if(cls == null || ancestors == null ) {
			return false;
		}
		RfClass current = cls;
		while (current != null) {
			if (ancestors.contains(current)) {
				return true;
			}
			// A specialization is matched through its generic class as well.
			if (ancestors.contains(current.getGenericClass())) {
				return true;
			}
			current = current.getParent();
		}
		return false;
	}

	/**
	 * Filter out issues located inside property/sequence declarations and issues located at
	 * an operator of an assertion expression.
	 *
	 * @param project the project
	 * @param issues issues by file
	 * @return A filtered map
	 */
	public static Map<ParserPath, List<SVTBIssues>> filterIssuesOnDirectiveScopes(RfProject project,
			Map<ParserPath, List<SVTBIssues>> issues) {
		Map<ParserPath, List<SVTBIssues>> newList = new HashMap<>();

		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : issues.entrySet()) {
			ParserPath path = entry.getKey();
			RfFileDef file = project.getFileDefUsingParserPath(path);
			if (file == null) {
				continue;
			}

			List<SVTBIssues> filteredList = new ArrayList<>();
			List<SVTBIssues> directiveIssues = entry.getValue();
			for (SVTBIssues directiveIssue : directiveIssues) {
				RfDefElement defEl = file.getScope(directiveIssue.getOffset(), true);
				// Issues inside property or sequence declarations are always dropped.
				if (defEl instanceof RfPropertySequenceDef) {
					continue;
				}
				if (defEl instanceof RfAssertExpectDef) {
					RfNamedElement namedEl = defEl.getNamedElement();
					if (namedEl instanceof RfAssertExpect) {
						RfAssertExpect assExp = (RfAssertExpect) namedEl;
						IHidObject expression = assExp.getExpression();
						boolean contains = false;
						if (expression instanceof IHidOperator) {
							Set<IHidOperator> flattenToOperators = HidUtils.flattenToOperators((IHidOperator) expression);
							for (IHidOperator operator : flattenToOperators) {
								// Issues are dropped when they sit at exactly the offset of one of
								// the assertion's operators.
								if (operator.getOccurrence().getOffset() == directiveIssue.getOffset()) {
									contains = true;
									break;
								}
							}
						}
						if (contains) {
							continue;
						}
					}
				}
				filteredList.add(directiveIssue);
			}
			// Files left with no issues are removed from the result.
			if (!filteredList.isEmpty()) {
				newList.put(path, filteredList);
			}
		}
		return newList;
	}

	/**
	 * Is this a call to one of the given uvm_pkg/uvm_component methods, or a set/get call
	 * of uvm_config_db
	 */
	public static boolean isUvmComponentOrConfigCall(RfHid hid, List<String> validConfigNames,
			List<String> validComponentNames, boolean setEnabled, boolean getEnabled) {
		HidAccess access = hid.getParentAccess();
		IRfNamedElement variable = null;
		if (access != null) {
			// Associated types are unwrapped, so a variable of a typedef type resolves to its
			// class.
			if (access.getAssociatedType() instanceof RfAssociatedType) {
				variable = LintUtils.resolveAssociatedElement((RfAssociatedType) access.getAssociatedType());
			}
			else {
				variable = access.getAssociatedType();
			}
		}

		// the name of the variable
		IRfNamedElement hidVar = hid.getElement();

		if (hidVar == null) {
			return false;
		}

		String name = hidVar.getName();
		if (name == null) {
			return false;
		}

		// A name in validConfigNames is checked when setEnabled is set, and a name in
		// validComponentNames when getEnabled is set.
		if ((validConfigNames.contains(name) && setEnabled) || (validComponentNames.contains(name) && getEnabled)) {
			// without a direct parent variable, the enclosing scope provides the type
			if (variable == null) {
				variable = (IRfNamedElement) hidVar.getEnclosingScope();
			}

			// Package matching compares the type name with "uvm_pkg".
			if (variable instanceof RfPackage && "uvm_pkg".equals(((RfPackage) variable).getTypeName())) {
				return true;
			}

			if (variable instanceof RfClass && ((RfClass) variable).isSubClass("uvm_component", true)) {
				return true;
			}

		}
		// check if we had set/get
		else if (("set".equals(hidVar.getName()) && setEnabled) || ("get".equals(hidVar.getName()) && getEnabled)) {
			// only check for "uvm_config_db"
			if (variable instanceof RfClass && ("uvm_config_db".equals(variable.getName()) || ((RfClass) variable).isSubClass("uvm_config_db", true))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return the name of the element
	 */
	public static String getElementName(IHid hidVar) {
		RfNamedElement element = (RfNamedElement) hidVar.getElement();
		// Unresolved system tasks share a single marker element, so the hid's own text is used for
		// them instead.
		if (element == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
			return hidVar.getName();
		}
		return element.getName();
	}

	/**
	 * Return the full name of the element
	 */
	public static String getElementFullName(IHid hidVar) {
		RfNamedElement element = (RfNamedElement) hidVar.getElement();
		if (element == RfHid.SYSTEM_TASK_UNRESOLVED_HID) {
			return hidVar.getName();
		}
		return element.getFullName();
	}

	/**
	 * Guarded null accessor.
	 * The function checks if the pointer was created using a creator call and then
	 * verifies that, inside a static function of a class, the pointer was checked against null
	 * by the enclosing if block.
	 * @param hidZero hid that is compared against null
	 * @param hidNonZero hid of the creating call
	 * @param scope the scope of the creating call
	 * @param checkCreatorCall is a create allowed
	 * @param checkNewCall is a new allowed
	 */
	public static boolean isGuardedNullCheck(RfHid hidZero, RfHid hidNonZero, IRfNamedElement scope, boolean checkCreatorCall,
			boolean checkNewCall) {

		boolean isCreate = false;
		if (checkCreatorCall) {
			isCreate = LintUtils.isUvmCreateCall(hidNonZero);
		}

		if (checkNewCall && !isCreate) {
			isCreate = LintUtils.isNewCall(hidNonZero);
		}

		// when no call check is requested any call is accepted
		if ((checkCreatorCall || checkNewCall) && !isCreate) {
			return false;
		}

		// get current class
		RfClass rfClass = null;
		if (scope instanceof RfClass) {
			rfClass = (RfClass) scope;
		}
		else {
			rfClass = scope.getEnclosingScope(RfClass.class);
		}

		if (rfClass == null) {
			return false;
		}

		RfFunction rfFunction = null;
		if (scope instanceof RfFunction) {
			rfFunction = (RfFunction) scope;
		}
		else {
			rfFunction = scope.getEnclosingScope(RfFunction.class);
		}

		if (rfFunction == null) {
			return false;
		}

		// if not in a static scope we are not checking
		if (!rfFunction.isObjectStatic()) {
			return false;
		}

		RfActionBlock bl = null;
		if (scope instanceof RfActionBlock) {
			bl = (RfActionBlock) scope;
		}
		else {
			bl = scope.getEnclosingScope(RfActionBlock.class);
		}

		if (bl == null) {
			return false;
		}

		if (!bl.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.IF)) {
			return false;
		}

		IHidObject conditionalBlockExpression = bl.getConditionalBlockExpression();
		if (conditionalBlockExpression == null) {
			return false;
		}

		if (!(conditionalBlockExpression instanceof RfHidOperator)) {
			return false;
		}
		RfHidOperator rfOp = (RfHidOperator) conditionalBlockExpression;

		if (!rfOp.isEquality()) {
			return false;
		}

		// Both "x == null" and "null == x" are recognized, comparing by element name.
		if (rfOp.getLHValue() instanceof RfHid) {
			RfHid lhHid = (RfHid) rfOp.getLHValue();
			if (lhHid == null || lhHid.getElement() == null || !lhHid.getElement().getName().equals(hidZero.getElement().getName())) {
				return false;
			}
			ListContainer<IHidObject> rhValues = rfOp.getRHValues();

			if (rhValues == null || rhValues.isEmpty() || rhValues.size() > 1) {
				return false;
			}

			IHidObject rhValue = rhValues.get(0);

			// The right side is compared by its text, so it must print as "null".
			if (!rhValue.toString().equals("null")) {
				return false;
			}
		}
		else if (rfOp.getLHValue() instanceof RfHidImplicit) {
			if (((RfHidImplicit) rfOp.getLHValue()).getName().equals("null")) {
				ListContainer<IHidObject> rhValues = rfOp.getRHValues();
				if (rhValues == null || rhValues.isEmpty() || rhValues.size() > 1) {
					return false;
				}

				if (!(rhValues.get(0) instanceof RfHid)) {
					return false;
				}

				RfHid rhHid = (RfHid) rhValues.get(0);

				if (rhHid == null || rhHid.getElement() == null || !rhHid.getElement().getName().equals(hidZero.getElement().getName())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Is this a create() call of a class made through type_id, e.g. T::type_id::create
	 */
	public static boolean isUvmCreateCall(RfHid hid) {
		IRfNamedElement element = hid.getElement();
		if (!(element instanceof RfFunction)) {
			return false;
		}

		if (!element.getName().equals("create")) {
			return false;
		}

		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope == null || !(enclosingScope instanceof RfClass)) {
			return false;
		}

		Hid pHz = hid.getParentHid();
		// The create call's parent must be named type_id and itself have a parent, as in
		// T::type_id::create.
		if (!(pHz instanceof RfHid) || !((RfHid) pHz).getName().equals("type_id")) {
			return false;
		}

		if (!(pHz.getParentHid() instanceof RfHid)) {
			return false;
		}
		return true;
	}

	/** Is this a call of a clone() method, which builds a new object instead of changing one */
	public static boolean isCloneCall(RfHid hid) {
		IRfNamedElement element = hid.getElement();
		return element instanceof RfFunction && element.getName().equals("clone");
	}

	/** Is this a new call given an argument, as a copy constructor is (new with the object to copy) */
	public static boolean isCopyConstructorCall(RfHid hid) {
		return isNewCall(hid) && hid.hasAccessArg();
	}

	/** Is this a call of a static method, made without a receiver object */
	public static boolean isStaticMethodCall(RfHid hid) {
		IRfNamedElement element = hid.getElement();
		return element instanceof RfFunction && ((RfFunction) element).isObjectStatic();
	}

	/**
	 * Is this new call
	 */
	public static boolean isNewCall(RfHid hid) {
		IRfNamedElement element = hid.getElement();
		if (!(element instanceof RfFunction)) {
			return false;
		}

		if (!element.getName().equals("new")) {
			return false;
		}

		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope == null || !(enclosingScope instanceof RfClass)) {
			return false;
		}

		return true;
	}

	/**
	 * Check if two operators have matching operands.
	 * @param thisRfOp
	 * @param thatRfOp
	 * @param checkEquivalenceMap operator pairs for which swapped operands also match
	 * @param opsWithDependence operators whose operand order matters
	 * @param isCommutative if true, the operands may also match in swapped order
	 */
	public static boolean operatorsMatch(RfHidOperator thisRfOp, RfHidOperator thatRfOp,
			Set<DVTPair<String, String>> checkEquivalenceMap, Set<String> opsWithDependence, boolean isCommutative) {

		boolean matchFound = false;
		boolean fullMatch = false;

		String opStringThis = thisRfOp.getOperatorText();
		String opStringThat = thatRfOp.getOperatorText();

		if (opStringThis == null || opStringThat == null) {
			return false;
		}

		DVTPair<String, String> ps = new DVTPair<>(opStringThis, opStringThat);
		
		IHidObject lhs1 = thisRfOp.getLHValue();
		IHidObject lhs2 = thatRfOp.getLHValue();
		
		ListContainer<IHidObject> rhs1 = thisRfOp.getRHValues();
		ListContainer<IHidObject> rhs2 = thatRfOp.getRHValues();

		// Operators without right-hand values never match.
		if (rhs1 != null && rhs2 != null) {

			// both or neither must be concatenations
			if ((thisRfOp.isVLOGConcatenation(true) && !thatRfOp.isVLOGConcatenation(true))
					|| (!thisRfOp.isVLOGConcatenation(true) && thatRfOp.isVLOGConcatenation(true))) {
				return false;
			}

			// check the match of the {} operator
			if (thisRfOp.isVLOGConcatenation(true)) {

				if (rhs1.size() != rhs2.size()) {
					return false;
				}
				for (int i = 0; i < rhs1.size(); i++) {
					if (!isMatchingObject(rhs1.get(i), rhs2.get(i), checkEquivalenceMap, opsWithDependence)) {
						return false;
					}
				}
				return true;
			}

			// Only the first right operand is compared, so operators with more operands are
			// compared on their first two only.
			IHidObject rhs11 = rhs1.get(0);
			IHidObject rhs22 = rhs2.get(0);

			if (isMatchingObject(lhs1, lhs2, checkEquivalenceMap, opsWithDependence)) {
				matchFound = true;
				if (isMatchingObject(rhs11, rhs22, checkEquivalenceMap, opsWithDependence)) {
					// the operators must match if we have them in the correct order.
					if (!opStringThis.equals(opStringThat)) {
						return false;
					}
					fullMatch = true;
				}
			}
			else if (isCommutative && isMatchingObject(lhs1, rhs22, checkEquivalenceMap, opsWithDependence)) {
				matchFound = true;
				if (isMatchingObject(rhs11, lhs2, checkEquivalenceMap, opsWithDependence)) {
					fullMatch = true;
				}
			}
			else if (checkEquivalenceMap != null && checkEquivalenceMap.contains(ps) && isMatchingObject(lhs1, rhs22, checkEquivalenceMap, opsWithDependence)) {
				matchFound = true;
				if (isMatchingObject(rhs11, lhs2, checkEquivalenceMap, opsWithDependence)) {
					fullMatch = true;
				}

			}
			if (fullMatch && matchFound) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if two hid objects are equivalent, allowing swapped operands for order-independent
	 * operators and for mirrored comparisons (e.g. a < b and b > a).
	 */
	public static boolean isEquivalentObject(IHidObject firstObject, IHidObject secondObject) {

		// Operators whose operand order matters; the rest are treated as commutative.
		final String[] badOperators = {"-", "/", "%", "**", "<", "<=", ">", ">=", "&", "|", "^", "^~", "~^", ">>",
				"<<", ">>>", "<<<", "->"};

		final Set<String> opsWithDependence = new HashSet<>(Arrays.asList(badOperators));
		final Set<DVTPair<String, String>> checkEquivalenceMap = new HashSet<>(Arrays.asList(
				new DVTPair<>("<", ">"),
				new DVTPair<>(">", "<"),
				new DVTPair<>("<=", ">="),
				new DVTPair<>(">=", "<=")
				) );

		return isMatchingObject(firstObject, secondObject, checkEquivalenceMap, opsWithDependence);
	}

	/**
	 * Check if two hid objects have the same parts.
	 * 
	 * @param thisObject
	 * @param thatObject
	 * @return true if the are identical
	 *                  false otherwise
	 */
	public static boolean isMatchingObject(IHidObject thisObject, IHidObject thatObject, Set<DVTPair<String, String>> checkEquivalenceMap, Set<String> opsWithDependence) {

		// The two objects must be of the same hid kind before their contents are compared.
		if ((thisObject instanceof RfHidImplicit) && !(thatObject instanceof RfHidImplicit) ||
				(!(thisObject instanceof RfHidImplicit) && thatObject instanceof RfHidImplicit)) {
			return false;
		}

		if (thisObject instanceof RfHid && !(thatObject instanceof RfHid) ||
				(!(thisObject instanceof RfHid) && (thatObject instanceof RfHid))) {
			return false;
		}

		if ((thisObject instanceof RfHidOperator) && !(thatObject instanceof RfHidOperator) ||
				(!(thisObject instanceof RfHidOperator) && (thatObject instanceof RfHidOperator))) {
			return false;
		}

		if ((thisObject instanceof RfHidAccessArgs) && !(thatObject instanceof RfHidAccessArgs) ||
				(!(thisObject instanceof RfHidAccessArgs) && (thatObject instanceof RfHidAccessArgs))) {
			return false;
		}

		if ((thisObject instanceof RfHidAccess) && !(thatObject instanceof RfHidAccess) ||
				(!(thisObject instanceof RfHidAccess) && (thatObject instanceof RfHidAccess))) {
			return false;
		}

		if (thisObject instanceof RfHidImplicit) {
			if (((RfHidImplicit) thisObject).getName() == null) {
				return false;
			}
			// Implicit values such as literals match by their exact text.
			return ((RfHidImplicit) thisObject).getName().equals(((RfHidImplicit) thatObject).getName());
		}
		else if (thisObject instanceof RfHid) {
			if (((RfHid) thisObject).getElement() == null
					|| !((RfHid) thisObject).getElement().equals(((RfHid) thatObject).getElement())) {
				return false;
			}

			// check the accesses of the 2 Hids
			return hidAccessesMatch((RfHid) thisObject, (RfHid) thatObject, checkEquivalenceMap, opsWithDependence);
		}
		else if (thisObject instanceof RfHidAccessArgs) {

			Hid pHz1 = ((RfHidAccessArgs) thisObject).getParentHid();
			Hid pHz2 = ((RfHidAccessArgs) thatObject).getParentHid();

			if (pHz1 == null || pHz2 == null) {
				return false;
			}

			IRfNamedElement element = pHz1.getElement();
			if (element == null) {
				return false;
			}
			if (!element.equals(pHz2.getElement())) {
				return false;
			}

			if (pHz1.isMethodCall(false) && pHz2.isMethodCall(false)) {
				List<MethodCall> mc1 = MethodCallUtils.getMethodCalls(pHz1);
				List<MethodCall> mc2 = MethodCallUtils.getMethodCalls(pHz2);

				// Method calls are compared only when each side has exactly one call; the
				// arguments are then matched by key.
				if (mc1.size() != 1 || mc2.size() != 1) {
					return false;
				}

				Map<?, ?> args1 = mc1.get(0).argumentValuesMapRaw;
				Map<?, ?> args2 = mc2.get(0).argumentValuesMapRaw;

				if (args1 == null || args2 == null) {
					return false;
				}

				if (args1.size() != args2.size()) {
					return false;
				}

				for (Map.Entry<?, ?> entry : args1.entrySet()) {
					IHidObject arg1 = (IHidObject) entry.getValue();
					IHidObject arg2 = (IHidObject) args2.get(entry.getKey());
					if (arg2 == null) {
						return false;
					}

					if (!isMatchingObject(arg1, arg2, checkEquivalenceMap, opsWithDependence)) {
						return false;
					}
				}
				return hidAccessesMatch(pHz1, pHz2, checkEquivalenceMap, opsWithDependence);

			}
			else {
				return false;
			}

		}
		else if (thisObject instanceof RfHidAccess) {
			Hid pHz1 = ((RfHidAccess) thisObject).getParentHid();
			Hid pHz2 = ((RfHidAccess) thatObject).getParentHid();

			if (pHz1 == null || pHz2 == null || pHz1.getElement() == null || !pHz1.getElement().equals(pHz2.getElement())) {
				return false;
			}

			if (!selectsMatch(((RfHidAccess) thisObject).getSelects(), ((RfHidAccess) thatObject).getSelects())) {
				return false;
			}

			return hidAccessesMatch(pHz1, pHz2, checkEquivalenceMap, opsWithDependence);
		}

		else if (thisObject instanceof RfHidOperator) {
			String op1 = ((RfHidOperator) thisObject).getOperatorText();
			String op2 = ((RfHidOperator) thatObject).getOperatorText();
			// Commutativity holds only when neither operator text is in the order-dependent set; a
			// null set turns it off.
			boolean isCommutative =
					opsWithDependence != null && !opsWithDependence.contains(op1) && !opsWithDependence.contains(op2);
			return operatorsMatch((RfHidOperator) thisObject, (RfHidOperator) thatObject, checkEquivalenceMap, opsWithDependence, isCommutative);

		}
		return false;
	}

	private static boolean hidAccessesMatch(Hid pThis, Hid pThat, Set<DVTPair<String, String>> checkEquivalenceMap, Set<String> opsWithDependence) {

		HidAccess hzaThis = pThis.getParentAccess();
		HidAccess hzaThat = pThat.getParentAccess();

		boolean result = true;

		// The access chains are walked upward together, and they must end at the same depth.
		while (hzaThis != null && hzaThat != null) {
			pThis = hzaThis.getParentHid();
			pThat = hzaThat.getParentHid();

			if (pThis == null || pThat == null || pThis.getElement() == null || !pThis.getElement().equals(pThat.getElement())) {
				result = false;
				break;
			}

			if (!selectsMatch(hzaThis.getSelects(), hzaThat.getSelects())) {
				result = false;
				break;
			}

			if ((hzaThis instanceof RfHidAccessArgs) && (hzaThat instanceof RfHidAccessArgs)) {
				if (pThis.isMethodCall(false) && pThat.isMethodCall(false)) {
					List<MethodCall> mc1 = MethodCallUtils.getMethodCalls(pThis);
					List<MethodCall> mc2 = MethodCallUtils.getMethodCalls(pThat);

					if (mc1.size() != 1 || mc2.size() != 1) {
						return false;
					}

					Map<?, ?> args1 = mc1.get(0).argumentValuesMapRaw;
					Map<?, ?> args2 = mc2.get(0).argumentValuesMapRaw;

					if (args1 == null || args2 == null) {
						return false;
					}

					if (args1.size() != args2.size()) {
						return false;
					}

					for (Map.Entry<?, ?> entry : args1.entrySet()) {
						IHidObject arg1 = (IHidObject) entry.getValue();
						IHidObject arg2 = (IHidObject) args2.get(entry.getKey());
						if (arg2 == null) {
							return false;
						}
						if (!isMatchingObject(arg1, arg2, checkEquivalenceMap, opsWithDependence)) {
							return false;
						}
					}
				}
				else {
					return false;
				}

			}
			hzaThis = pThis.getParentAccess();
			hzaThat = pThat.getParentAccess();

		}
		if (hzaThis == null && hzaThat == null) {
			return result;
		}
		return false;

	}

	private static boolean selectsMatch(List<IHidObject> selectsThis, List<IHidObject> selectsThat) {
		if (selectsThis == null && selectsThat == null) {
			return true;
		}

		if (selectsThis == null || selectsThat == null) {
			return false;
		}

		if (selectsThis.size() != selectsThat.size()) {
			return false;
		}

		for (int i = 0; i < selectsThis.size(); i++) {
			// Selects are compared with equals, not with isMatchingObject.
			if (!selectsThis.get(i).equals(selectsThat.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Find the modules named by the top level property of the build configuration invocations
	 */
	public static Set<RfNamedElement> findModulesByProperty(OVMProject oProject) {
		Set<RfNamedElement> result = new HashSet<>();
		List<Invocation> invocations = BuildConfigManager.getInvocations(oProject.getProject());

		if (invocations != null && !invocations.isEmpty()) {
			for (Invocation invocation : invocations) {
				List<BuildConfigProperty> listProperties = invocation.getProperties();
				if (listProperties != null) {
					for (BuildConfigProperty cProperty : listProperties) {
						// Property kind 15 is taken to name a top-level module.
						if (cProperty.getKind() == BuildConfigProperty.ELAB_TOP) {
							// then check for the module in the item list
							NullProtectedList<RfNamedElement> collectionOfModules = oProject.getAllModules();
							if (collectionOfModules == null) {
								continue;
							}
							// check the list of modules to get the correct index
							List<Object> moduleNames = Arrays.asList(collectionOfModules.stream()
									.map(module -> module.getName())
									.toArray());

							// The first module with the matching name is used.
							int moduleIndex = moduleNames.indexOf(cProperty.getValue());
							if (moduleIndex < 0) {
								continue;
							}
							result.add(collectionOfModules.get(moduleIndex));
						}
					}
				}
			}
		}

		return result;
	}

	public static Set<RfNamedElement> findRunTestClasses(OVMProject oProject){
		// find the modules that contain calls to run_test
		String functionName = OVMUtils.qualifyName(oProject.getLibraryKind(), "_pkg::run_test");
		HashSet<RfNamedElement> result = new HashSet<>();
		for (final RfNamedElement module : oProject.getAllModules()) {
			module.visitHidObject(oProject.getRfProject(), new RfHidVisitor() {
				@Override
				public boolean visit(IHidObject hid) {
					return visitHid((RfHid) hid);
				}

				public boolean visitHid(RfHid hid) {
					if (hid == null) {
						return true;
					}
					IRfNamedElement element = hid.getElement();

					if (!(element instanceof RfFunction)) {
						return true;
					}

					RfFunction function = (RfFunction) element;
					if (functionName.equals(function.getFullName())) {
						result.add(module);
						// One run_test call is enough, so the rest of the module is skipped.
						return false;
					}
					return true;
				}
			});
		}

		return result;
	}

	/**
	 * Starting from rc and walking up its parents while they inherit from fBase's class, find the
	 * first member function named as fBase. Calls through super or through an access are ignored.
	 * @param fBase the called function
	 * @param fCall the call hid
	 * @param rc the class to start from
	 */
	public static RfFunction findInheritedFunction(RfFunction fBase, RfHid fCall, RfClass rc) {
		if (rc == null) {
			return null;
		}

		// Calls through super, or through any access, are not resolved virtually.
		if (isSuperAccess(fCall)) {
			return null;
		}

		if (fCall.getParentAccess() != null) {
			return null;
		}

		RfClass targetClass = fBase.getEnclosingScope(RfClass.class);
		if (targetClass == null) {
			return null;
		}
		RfFunction nextTarget = null;

		while (true) {

			// The climb stops once the class no longer inherits from the base function's class.
			if (!LintUtils.inheritsFromOrSame(rc, targetClass)) {
				break;
			}

			for (RfNamedElement elm : rc.getMembers()) {
				if (!(elm instanceof RfFunction)) {
					continue;
				}
				RfFunction func = (RfFunction) elm;
				// Members are matched by name only; the first same-named function in the class is
				// returned.
				if (func.getName().equals(fBase.getName())) {
					nextTarget = func;
					break;
				}
			}
			if (nextTarget != null) {
				return nextTarget;
			}
			rc = rc.getParent();
		}
		return nextTarget;
	}

	/**
	 * Are we using more select indexes than the declared dimensions
	 * @return
	 * 	true if there are too many indexes
	 */
	public static boolean hasUnusedSelectDimension(Hid hid, Set<String> inDataTypes) {
		HidAccess access = hid.getFirstAccess();
		if (access == null || (!access.isBitSelect() && !access.isRangeSelect())) {
			return false;
		}

		if (access.getSelects() == null) {
			return false;
		}

		// Each declared dimension cancels one select, and any selects left over mean too many
		// indexes.
		int totalSize = access.getSelects().size();
		IRfNamedElement element = hid.getElement();
		if (element == null || !(element instanceof RfField)) {
			return false;
		}
		IRfNamedElement dataTypeElement = ((RfField) element).getAssociatedType();
		// check base dataType selects
		if (dataTypeElement instanceof RfListType) {
			DataType dType = ((RfListType) dataTypeElement).getDataType();
			if (dType.getUnpackedDimension() != null) {
				totalSize -= dType.getUnpackedDimension().size();
			}
			if (dType.getPackedDimension() != null) {
				totalSize -= dType.getPackedDimension().size();
			}

			dataTypeElement = ((RfListType) dataTypeElement).getAssociatedType();
		}
		while (dataTypeElement instanceof RfListType || dataTypeElement instanceof RfTypeAlias) {
			DataType dType = null;
			if (dataTypeElement instanceof RfListType) {
				// List types after the first are skipped without counting dimensions; only aliases
				// add theirs.
				dataTypeElement = ((RfListType) dataTypeElement).getAssociatedType();
				continue;
			}
			if (dataTypeElement instanceof RfTypeAlias) {
				dType = ((RfTypeAlias) dataTypeElement).getDataType();
				dataTypeElement = ((RfTypeAlias) dataTypeElement).getAssociatedType();
				if (dType == null) {
					continue;
				}
				if (dType.getUnpackedDimension() != null) {
					totalSize -= dType.getUnpackedDimension().size();
				}
				if (dType.getPackedDimension() != null) {
					totalSize -= dType.getPackedDimension().size();
				}
			}
		}

		// check by data type
		if (dataTypeElement == null || inDataTypes != null && !inDataTypes.contains(dataTypeElement.getName())) {
			return false;
		}

		if (totalSize > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Check if the input function call is made through a parent whose name starts with "super"
	 */
	public static boolean isSuperAccess(RfHid fCall) {
		HidAccess parentAccess = fCall.getParentAccess();
		if (parentAccess == null) {
			return false;
		}

		Hid parent = parentAccess.getParentHid();
		if (parent == null) {
			return false;
		}

		// Any parent whose name starts with "super" counts.
		if (!parent.getName().startsWith("super")) {
			return false;
		}
		return true;
	}

	/**
	 * Find the parameters of the class, module, interface or program named by the data type
	 */
	public static List<RfField>  findTypeParameters(DataType dType, RfNamedElement context) {
		// A type with a package or class qualifier is resolved in that scope.
		RfNamedElement package_or_class_scope = context.getPackageOrClassScope(dType);
		if (package_or_class_scope != null) {
			context = package_or_class_scope;
		}
		String txtType = dType.getType();
		if (txtType == null) {
			return null;
		}

		// find the class
		RfNamedElement baseClass = context.getClassWithPrefix(txtType, 1, 3);
		// maybe is a module
		if (baseClass == null) {
			baseClass = context.getModuleWithPrefix(txtType, 1, 3);
		}
		if (baseClass == null) {
			baseClass = context.getInterfaceWithPrefix(txtType, 1, 3);
		}

		if (baseClass == null) {
			baseClass = context.getProgramWithPrefix(txtType, 1, 3);
		}

		if (baseClass == null) {
			return null;
		}

		// for a class, follow the inner classes
		if ((baseClass instanceof RfClass) && dType.getInnerClassesInfo() != null && !dType.getInnerClassesInfo().isEmpty()) {
			for (DataType innerType : dType.getInnerClassesInfo()) {
				if (innerType == null) {
					continue;
				}
				// Inner classes are followed step by step, for example A::B, and any missing link
				// gives null.
				baseClass = baseClass.getClassWithPrefix(innerType.getType(), 1, 3);
				if (baseClass == null) {
					return null;
				}
			}

		}

		return baseClass.getParametersWithPrefix("", 384, 2, 1);
	}

	/**
	 * Finds the first parent class that is a specialization of parentClass and returns true if
	 * all its parameter values are type parameters equal to allowedTypeParameter.
	 * Example:
	 * class Y extends X#(Z)
	 * isParentSpecializedWithout(Y, X, Z) -> true
	 * isParentSpecializedWithout(Y, X, Y) -> false
	 */
	public static boolean isParentSpecializedWithout(RfClass specializedClass, RfClass parentClass, RfClass allowedTypeParameter) {
		RfClass current = specializedClass.getParent();
		while (current != null) {
			if (current instanceof RfSpecializedClass && parentClass.equals(((RfSpecializedClass) current).getGenericClass())) {
				break;
			}
			current = current.getParent();
		}
		if (!(current instanceof RfSpecializedClass)) {
			return false;
		}
		RfSpecializedClass rfSClass = (RfSpecializedClass) current;
		Map<?, ?> parameterValues = rfSClass.getLocalElabConstantValues();
		// A specialization without parameter values counts as true.
		if (parameterValues.isEmpty()) {
			return true;
		}
		for (Map.Entry<?, ?> entry : parameterValues.entrySet()) {
			Object value = entry.getValue();
			if (!(value instanceof ELParamValues.ParamValueType)) {
				return false;
			}
			ELParamValues.ParamValueType tpValue = (ELParamValues.ParamValueType) value;
			IRfNamedElement assocEl = tpValue.getNamedElement();
			// Every parameter value must be a type parameter bound to exactly the allowed class.
			if (!(assocEl instanceof RfClass) || !((RfClass) assocEl).equals(allowedTypeParameter)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isSpecializedWithout(RfClass specializedClass, RfClass parentClass, RfClass allowedTypeParameter) {
		return isParentSpecializedWithout(specializedClass, parentClass, allowedTypeParameter);
	}

	public static boolean isInheritedUnspecialized(RfClass potentiallyUnspecializedChildClass, RfClass parentClass,
			RfClass allowedTypeParameter) {
		if (LintUtils.inheritsFromOrSame(potentiallyUnspecializedChildClass, parentClass)) {
			if (!LintUtils.isSpecializedWithout(potentiallyUnspecializedChildClass, parentClass, allowedTypeParameter)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine whether the call uses a backdoor or frontdoor path, from its "path" argument
	 * @param hid the call
	 * @param methodName the called method name
	 */
	public static PathType getPathType(RfHid hid, String methodName) {
		ListContainer<HidAccess> accessList = hid.getAccesses();
		for(HidAccess access : accessList) {
			if(!(access instanceof RfHidAccessArgs)) {
				continue;
			}
			List<IHidObject> argumentValues = ((RfHidAccessArgs) access).getArgumentValues();
			if(argumentValues == null || argumentValues.isEmpty()) {
				continue;
			}

			for(IHidObject argument : argumentValues) {
				if(!(argument instanceof RfHidOperator)) {
					continue;
				}
				IHidObject lhValue = ((RfHidOperator) argument).getLHValue();
				// A call argument of the form path=... sets the path kind, as in a named argument.
				if(!(lhValue instanceof RfHid) || ((RfHid)lhValue).getElement() == null || !(((RfHid)lhValue).getElement().getName().equals("path"))) {
					continue;
				}
				// Only the first right value is read.
				IHidObject hidValue = ((RfHidOperator) argument).getRHValues().get(0);
				if(!(hidValue instanceof RfHid)) {
					continue;
				}

				if ( ((RfHid)hidValue).getName().equals("UVM_BACKDOOR")) {
					return PathType.BACKDOOR;
				}
				else if( ((RfHid)hidValue).getName().equals("UVM_FRONTDOOR")) {
					return PathType.FRONTDOOR;
				}
			}
		}
		// default value for predict
		if(methodName.equals("predict")) {
			return PathType.FRONTDOOR;
		}
		return PathType.DEFAULT;
	}

	/**
	 * Collect START-END ranges for directives in the given parser paths.
	 */
	public static Map<ParserPath, List<DirectiveInfo>> collectDirectivesByPath(List<ParserPath> parserPaths,
			VlogPreprocessingInfo preprocessingTags, SVTBWhitespaceParser parser) {
		if (preprocessingTags == null || parserPaths == null || parser == null) return null;
		Map<ParserPath, CodePreprocFileInfo> codePreprocFileInfos = preprocessingTags.getCodePreprocFileInfos();
		if (codePreprocFileInfos == null) return null;
		Map<ParserPath, List<DirectiveInfo>> directives = new HashMap<>();
		for (ParserPath parserPath : parserPaths) {
			List<DirectiveInfo> rangeDetectedTags = new ArrayList<DirectiveInfo>();
			CodePreprocFileInfo codePreproc = codePreprocFileInfos.get(parserPath);
			if (codePreproc == null) continue;
			TreeSet<Integer> lineInfos = codePreproc.getLines();
			if (lineInfos == null) continue;
			// A stack pairs each else or endif with the nearest open ifdef or ifndef.
			Deque<DirectiveInfo> diTree = new ArrayDeque<>();
			for (Integer line : lineInfos) {
				CodePreprocLineInfo lineInfo = codePreproc.getInfo(line);
				if (lineInfo == null) continue;

				DirectiveInfo cRangeTag = toDirectiveInfo(parser, parserPath, lineInfo, true);
				if (cRangeTag == null) continue;

				// elsif is not handled here, so an elsif line adds no range.
				if (cRangeTag.getDirective().equals(IFDEF) || cRangeTag.getDirective().equals(IFNDEF))
					diTree.push(cRangeTag);
				else if (cRangeTag.getDirective().equals(ELSE)) {
					if (diTree.isEmpty()) continue;
					// An else closes the ifdef range and opens a new range with the same argument
					// and the opposite active flag.
					DirectiveInfo beforeEltTag = diTree.pop();
					beforeEltTag.setEndLine(cRangeTag.getStartLine());
					rangeDetectedTags.add(beforeEltTag);
					cRangeTag.setArgument(beforeEltTag.getArgument());
					cRangeTag.setActive(!beforeEltTag.isActive());
					diTree.push(cRangeTag);
				}
				else if (cRangeTag.getDirective().equals(ENDIF) && !diTree.isEmpty()) {
					DirectiveInfo topTag = diTree.pop();
					topTag.setEndLine(cRangeTag.getStartLine());
					rangeDetectedTags.add(topTag);
				}
			}
			if (!rangeDetectedTags.isEmpty()) {
				directives.put(parserPath, rangeDetectedTags);
			}
		}

		return directives;
	}

	/**
	 * Checks the directive ranges of the file that contain the given line.
	 *
	 * @param directiveTags directive ranges by file
	 * @param parserPath    file of the line
	 * @param lineNo        the line
	 * @param ifdefs        directive arguments to match; when empty, any directive is considered
	 * @param inactive      first selection flag applied to the directive's active state
	 * @param active        second selection flag applied to the directive's active state
	 */
	public static boolean isActiveDirectiveAt(
			Map<ParserPath, List<DirectiveInfo>> directiveTags,
			ParserPath parserPath, int lineNo, Set<String> ifdefs, boolean inactive, boolean active) {
		List<DirectiveInfo> allTagsInFile = directiveTags.get(parserPath);
		if (allTagsInFile == null || allTagsInFile.isEmpty()) return false;
		List<DirectiveInfo> rangeDetectedTagsInFile = new ArrayList<>();
		for (DirectiveInfo cRangeTags : allTagsInFile)
			if (cRangeTags.getStartLine() <= lineNo && cRangeTags.getEndLine() >= lineNo)
				rangeDetectedTagsInFile.add(cRangeTags);
		if (rangeDetectedTagsInFile.isEmpty()) return false;

		// An empty ifdefs set means any directive. The line then qualifies unless a range that
		// matches the selected flags contains it, and when both flags are set the result is true
		// at once.
		if (ifdefs.isEmpty()) { // any
			if (inactive && active) return true;
			for (DirectiveInfo tag : rangeDetectedTagsInFile)
				if ((active && tag.isActive()) || (inactive && !tag.isActive())) return false;
			return true;
		}
		// any
		for (DirectiveInfo tag : rangeDetectedTagsInFile)
			if (ifdefs.contains(tag.getArgument()) && ((active && !tag.isActive()) || (inactive && tag.isActive())))
				return true;
		return false;
	}

	public static DirectiveInfo toDirectiveInfo(SVTBWhitespaceParser parser, ParserPath parserPath, CodePreprocLineInfo codePreprocLineInfo,
			boolean argumentRequired) {
		int lineNo = codePreprocLineInfo.getLine();
		List<LiteralToken> tokens = parser.getTokensOnLine(parserPath, lineNo);
		if (tokens == null) return null;
		for (LiteralToken token : tokens) {
			if (token.getLine() != lineNo) continue;
			String value = token.getText();
			for (String handledDirective : CONDITIONAL_DIRECTIVES) {
				// contains matches inside longer text, and set order decides which directive is
				// reported first when several appear.
				if (!value.contains(handledDirective)) continue;
				String argument = null;
				// The argument is taken from the next code token only for ifdef and ifndef.
				if (argumentRequired && (value.contains(IFDEF) || value.contains(IFNDEF))) {
					LiteralToken nextCodeToken = parser.getNextCodeToken(token, parserPath);
					argument = nextCodeToken == null ? null : nextCodeToken.getText();
				}
				return new DirectiveInfo(parserPath, handledDirective, argument, token,
						codePreprocLineInfo.getType() == 1, handledDirective.equals(IFDEF) );
			}
		}
		return null;
	}

	public static final class DirectiveInfo {
		private ParserPath path;
		private String directive;
		private String argument;
		private LiteralToken token;
		private int endLine;
		private int endOffset = -1;
		private boolean flag;
		private boolean active;

		public DirectiveInfo(ParserPath path, String directive, String argument, LiteralToken token, boolean isIf, boolean active) {
			this.path = path;
			this.directive = directive;
			this.argument = argument;
			this.token = token;
			// An end line of -1 marks a range not yet closed.
			this.endLine = -1;
			this.flag = isIf;
			this.active = active;
		}

		public void setArgument(String argument) {
			this.argument = argument;
		}

		public void setEndLine(int endLine) {
			this.endLine = endLine;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public ParserPath getPath() {
			return path;
		}

		public String getDirective() {
			return directive;
		}

		public String getArgument() {
			return argument;
		}

		public LiteralToken getToken() {
			return token;
		}

		public int getStartLine() {
			return token.getStartLine();
		}

		public int getEndLine() {
			return endLine;
		}

		public boolean isFlag() {
			return flag;
		}

		public boolean isActive() {
			return active;
		}

		/** Where the group this directive opens ends (the offset of the directive closing it); -1 while open. */
		public int getEndOffset() {
			return endOffset;
		}

		public void setEndOffset(int endOffset) {
			this.endOffset = endOffset;
		}

		/** The offset just after the directive's token, where the text the directive governs begins. */
		public int getContentStartOffset() {
			return token.getOffset() + token.getLength();
		}

		/** True once the group is closed and holds text between its directive and the closing one. */
		public boolean hasContent() {
			return endOffset > getContentStartOffset();
		}
	}

	/**
	 * All the hids found in the container and, through its members, in everything it holds, in
	 * visit order. The project may be null.
	 */
	public static List<RfHid> findHidOccurrences(RfNamedElement container, RfProject project) {
		final List<RfHid> hids = new ArrayList<>();
		container.visitHidObject(project, new RfHidVisitor() {
			@Override
			public boolean visit(IHidObject object) {
				if (object instanceof RfHid) {
					hids.add((RfHid) object);
				}
				return true;
			}
		});
		return hids;
	}

	/**
	 * The method-call hids found in the container and, through its members, in everything it
	 * holds, in visit order.
	 */
	public static List<RfHid> getAllFunctionCallHidsFromContainer(RfNamedElement container, RfProject project) {
		List<RfHid> calls = findHidOccurrences(container, project);
		calls.removeIf(hid -> !hid.isMethodCall(false));
		return calls;
	}

	/**
	 * Hands every HID met in the element's body (for a project: in all its elements) to the action,
	 * with the file and the scope it was met in; the check's timeout test runs before each one.
	 */
	public static void forEachHid(IRfNamedElement container, Consumer<HidVisitorContext> action, IOVMComplianceCheck check) {
		container.visitHidObject(check.getProject().getRfProject(), hidVisitor(action, check));
	}

	/**
	 * What the action gives for each HID of the element's body, in visit order (null answers
	 * included).
	 */
	public static <T> List<T> collectHids(IRfNamedElement container, Function<HidVisitorContext, T> action, IOVMComplianceCheck check) {
		List<T> results = new ArrayList<>();
		forEachHid(container, context -> results.add(action.apply(context)), check);
		return results;
	}

	private static RfHidVisitor hidVisitor(Consumer<HidVisitorContext> action, IOVMComplianceCheck check) {
		return new RfHidVisitor() {
			private RfNamedElement scope;

			@Override
			public void setScope(IRfNamedElement scopeElement) {
				if (scopeElement instanceof RfNamedElement) {
					scope = (RfNamedElement) scopeElement;
				}
			}

			@Override
			public boolean visit(IHidObject object) {
				check.checkTimeout();
				action.accept(new HidVisitorContext((RfHid) object, parserPath, scope));
				return true;
			}
		};
	}

	/**
	 * The path with "." and ".." steps and doubled separators removed; text that is no path is
	 * returned as it is.
	 */
	public static String normalizePath(String path) {
		if (path == null || path.isEmpty()) {
			return path;
		}
		try {
			return java.nio.file.Paths.get(path).normalize().toString();
		} catch (java.nio.file.InvalidPathException e) {
			return path;
		}
	}

	/**
	 * The cache a check relies on, told by the interface it implements: the whitespace parser,
	 * the identifiers (copy-paste) parser or the execution flow graphs; null for none.
	 */
	public static IOVMComplianceCheck.CacheType getCacheType(IOVMComplianceCheck check) {
		if (check instanceof IWhitespaceParserCheck) {
			return IOVMComplianceCheck.CacheType.WS_PARSER;
		}
		if (check instanceof IWhitespaceParserIdentifiersCheck) {
			return IOVMComplianceCheck.CacheType.WS_PARSER_COPY_PASTE;
		}
		if (check instanceof IExecutionFlowGraphCheck) {
			return IOVMComplianceCheck.CacheType.EXECUTION_FLOW_GRAPH;
		}
		return null;
	}

	/**
	 * One HID met by a visitor, with the file and the scope it was met in.
	 */
	public static class HidVisitorContext {

		private final RfHid hid;
		private final ParserPath parserPath;
		private final RfNamedElement element;

		public HidVisitorContext(RfHid hid, ParserPath parserPath, RfNamedElement element) {
			this.hid = hid;
			this.parserPath = parserPath;
			this.element = element;
		}

		public RfHid getHid() {
			return hid;
		}

		public ParserPath getParserPath() {
			return parserPath;
		}

		public RfNamedElement getElement() {
			return element;
		}
	}

	/**
	 * Visits the HIDs of an element and hands each occurrence that comes from a macro expansion
	 * to {@link #visitMacroCall}. {@link #onStep} runs for each HID visited; files for which
	 * {@link #isSkippedPath} answers true are not visited.
	 */
	public static abstract class MacroCallHidVisitor implements IHidVisitor<IHidObject> {

		/** with true, occurrences of a HID already seen are visited again */
		protected boolean visitAllOccurrences;

		/** with true, HIDs that are method calls made by a macro are visited too */
		protected boolean visitMacroCalls;

		/** the element whose HIDs are visited */
		protected RfNamedElement currentElement;

		protected ParserPath currentPath;

		private final Set<HidOccurrence> visited = new HashSet<>();

		@Override
		public void setParserPath(ParserPath path) {
			currentPath = path;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			if (scope instanceof RfNamedElement) {
				currentElement = (RfNamedElement) scope;
			}
		}

		@Override
		public boolean visitParserPath(ParserPath path) {
			return path == null || !isSkippedPath(path);
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			onStep();
			if (!(hidObject instanceof Hid)) {
				return true;
			}
			if (!visitMacroCalls && hidObject instanceof RfHid && ((RfHid) hidObject).isMethodCall(false)) {
				return true;
			}
			HidOccurrence occurrence = ((Hid) hidObject).getOccurrence();
			if (occurrence == null || !(occurrence.getReparseInfo() instanceof ReparseInfo)) {
				return true;
			}
			if (!visitAllOccurrences && !visited.add(occurrence)) {
				return true;
			}
			if (currentPath != null && isSkippedPath(currentPath)) {
				return true;
			}
			return visitMacroCall((ReparseInfo) occurrence.getReparseInfo(), occurrence);
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/** called once for each HID visited */
		protected void onStep() {
		}

		/** true leaves the file out */
		protected boolean isSkippedPath(ParserPath path) {
			return false;
		}

		/** an occurrence made by a macro expansion; false stops the visit */
		protected boolean visitMacroCall(ReparseInfo reparseInfo, HidOccurrence occurrence) {
			return true;
		}
	}

	/**
	 * Visits the definition elements of a declaration and hands each one made by a macro
	 * expansion, with its reparse info and named element, to {@link #visitMacroCall}. Hooks as in
	 * {@link MacroCallHidVisitor}.
	 */
	public static abstract class MacroCallDefVisitor implements IRfDefElementVisitor {

		@Override
		public boolean preVisit(RfDefElement defElement) throws Exception {
			return defElement.getParserPath() == null || !isSkippedPath(defElement.getParserPath());
		}

		@Override
		public void visit(RfDefElement defElement) throws Exception {
			onStep();
			ReparseInfo reparseInfo = defElement.getReparseInfo();
			if (reparseInfo != null) {
				visitMacroCall(defElement, reparseInfo, defElement.getNamedElement());
			}
		}

		@Override
		public void postVisit(RfDefElement defElement) throws Exception {
		}

		/** called once for each definition element visited */
		protected void onStep() {
		}

		/** true leaves the file out */
		protected boolean isSkippedPath(ParserPath path) {
			return false;
		}

		/** a definition element made by a macro expansion */
		protected void visitMacroCall(RfDefElement defElement, ReparseInfo reparseInfo, RfNamedElement element) {
		}
	}

	/**
	 * Hover text of a linter waiver pragma, written as
	 * {@code @DVT_LINTER_WAIVER[_START|_END] "name" ["description"] STATUS rule, rule}: the waiver's name,
	 * description and status, and each rule with its title where the project's linter knows the rule.
	 * Empty when the text is no waiver pragma.
	 */
	public static String getPragmaTooltip(String pragma, RfProject rfProject) {
		java.util.regex.Matcher m = Pattern.compile("(@DVT_LINTER_WAIVER(?:_START|_END)?)\\s+\"([^\"]*)\"(?:\\s+\"([^\"]*)\")?\\s*(\\w+)?\\s*(.*)", Pattern.DOTALL)
				.matcher(pragma == null ? "" : pragma.trim());
		if (!m.matches()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("**").append(m.group(1)).append("** `").append(m.group(2)).append('`');
		if (m.group(3) != null && !m.group(3).isEmpty()) {
			sb.append("\n\n").append(m.group(3));
		}
		if (m.group(4) != null) {
			sb.append("\n\nStatus: ").append(m.group(4).toUpperCase());
		}
		OVMProject ovmProject = rfProject != null ? rfProject.getOvmProject() : null;
		for (String rule : m.group(5).split("[,\\s]+")) {
			if (rule.isEmpty()) {
				continue;
			}
			sb.append("\n\n- ").append(rule);
			var check = ovmProject != null ? ovmProject.getCheck(rule) : null;
			if (check != null && check.getTitle() != null) {
				sb.append(": ").append(check.getTitle());
			}
		}
		return sb.toString();
	}

	/**
	 * Pre-waives the files whose code comes from a precompiled database: their source is not
	 * analysed, so no check reports on them.
	 */
	public static void createPrewaiverForPrecompiledCode(OVMProject project) {
		Set<ParserPath> paths = new LinkedHashSet<>();
		for (ParserPath path : project.getAllImportedFiles()) {
			if (PrecompiledDBUtils.isPrecompiled(project.getProject(), path)) {
				paths.add(path);
			}
		}
		addPrewaiverForFiles(project, "Precompiled code", paths);
	}

	/**
	 * Pre-waives the files that hold encrypted (`protect) sections, whose code cannot be analysed.
	 */
	public static void createPrewaiverForEncryptedCode(OVMProject project) {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}
		Map<ParserPath, Set<EncryptedPragmaInfo>> encryptedFiles = rfProject.getPreprocessingTable().getEncrypedPragmaFileInfos();
		if (encryptedFiles == null) {
			return;
		}
		addPrewaiverForFiles(project, "Encrypted code", encryptedFiles.keySet());
	}

	/**
	 * Adds to the project waivers one pre waiver, with no rule names, matching the given files.
	 */
	private static void addPrewaiverForFiles(OVMProject project, String name, Set<ParserPath> paths) {
		if (paths.isEmpty()) {
			return;
		}
		PreWaiver waiver = new PreWaiver();
		waiver.setName(name);
		waiver.setPathSyntax("simple");
		for (ParserPath path : paths) {
			waiver.addPath(path.path);
		}
		project.getProjectWaivers().addPreWaiver(waiver);
	}
}
