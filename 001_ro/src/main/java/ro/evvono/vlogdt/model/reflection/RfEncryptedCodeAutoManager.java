/*
 * Infers declarations for identifiers that resolve into scopes listed by
 * RfProject.getNamedElementsWithEncryptedCode, then adds those inferred fields, parameters,
 * functions, arguments and constraints to the model. Collection comes first:
 * collectAssignmentOperator, collectEqualityOperator, collectHidOperatorWrapper and
 * tryAddHidWrapper record AutoDefineAPIWrapper entries on an EncryptedCodeAutoFilter when an
 * operand is unresolved or is a constructor without a declaration. defineAutoApiForProject reads
 * only wrappers already recorded on the filter. It creates or looks up each member, infers its
 * type from the return, condition, assignment or argument it appears in, re-resolves accesses, and
 * reports each definition to the build console or the filter's counters.
 */
package ro.evvono.vlogdt.model.reflection;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.AutoDefineAPIWrapper;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.parser.DVTCustomToken;

/**
 * All members are static. The only state kept between calls is the two token maps; each
 * defineAutoApiForProject run keeps its working state (the set of auto-defined names and one
 * ConfigInfo) in locals passed down the call chain.
 */
public class RfEncryptedCodeAutoManager {

	/**
	 * Name of the access that, when applied to an array-typed field, makes resolveHidMember give
	 * that field a single wildcard dimension.
	 */
	private static final String EXISTS_KEYWORD = "exists";

	/**
	 * Reason texts stored on auto-defined elements; the one chosen depends on whether the element
	 * is a call argument, a parameter (named inside a constant or covergroup expression), a plain
	 * field or a function.
	 */
	private static final String AUTO_DEFINED_ARGUMENT_REASON = "Auto defined function argument";

	private static final String AUTO_DEFINED_FIELD_REASON = "Auto defined field";

	private static final String AUTO_DEFINED_PARAMETER_REASON = "Auto defined parameter";

	private static final String AUTO_DEFINED_FUNCTION_REASON = "Auto defined function";

	/**
	 * Prefix for positional argument names: the first positionally connected argument becomes
	 * param1, the next processed one param2.
	 */
	private static final String PARAM_PREFIX = "param";

	public static final String PARAMS_KEYWORD = "params";

	public static final String AUTO_MACRO_NAME = "__dvt_encrypted_code_auto_macro__";

	/**
	 * The quotes are part of the constant, so it equals the text of a quoted string token as
	 * lexed, not the bare word.
	 */
	public static final String DPI_C_SPEC = "\"DPI-C\"";

	public static final String AUTO_CLOSED_REASON = "Auto-closed";

	/**
	 * Member name that, when reached from an unresolved identifier through an access of kind 0,
	 * makes createAutoDefinedMember create a constraint instead of a field.
	 */
	private static final String CONSTRAINT_MODE_NAME = "constraint_mode";

	// opening token type -> matching closing token type
	private static Map<Integer, Integer> END_TOKEN_TYPES = new HashMap<>();
	static {
		// Several opening types share one closing type (47, 48 and 49 all map to 76), so the map
		// cannot be inverted to recover the opener.
		END_TOKEN_TYPES.put(52, 77);
		END_TOKEN_TYPES.put(164, 86);
		END_TOKEN_TYPES.put(108, 81);
		END_TOKEN_TYPES.put(149, 85);
		END_TOKEN_TYPES.put(223, 93);
		END_TOKEN_TYPES.put(37, 75);
		END_TOKEN_TYPES.put(173, 89);
		END_TOKEN_TYPES.put(203, 91);
		END_TOKEN_TYPES.put(47, 76);
		END_TOKEN_TYPES.put(133, 84);
		END_TOKEN_TYPES.put(20, 21);
		END_TOKEN_TYPES.put(55, 79);
		END_TOKEN_TYPES.put(170, 87);
		END_TOKEN_TYPES.put(48, 76);
		END_TOKEN_TYPES.put(49, 76);
		END_TOKEN_TYPES.put(61, 83);
	}

	/**
	 * The live static map is returned, so a caller that modifies it changes it for every later
	 * caller.
	 */
	public static Map<Integer, Integer> getEndTokenTypes() {
		return END_TOKEN_TYPES;
	}

	// closing token type -> keyword text
	private static Map<Integer, String> END_KEYWORDS = new HashMap<>();
	static {
		// Every closing type that appears as a value in END_TOKEN_TYPES has an entry here, so
		// chaining a lookup through both maps yields keyword text for each opener.
		END_KEYWORDS.put(77, "endclass");
		END_KEYWORDS.put(86, "endpackage");
		END_KEYWORDS.put(81, "endfunction");
		END_KEYWORDS.put(85, "endmodule");
		END_KEYWORDS.put(93, "endtask");
		END_KEYWORDS.put(75, "end");
		END_KEYWORDS.put(89, "endproperty");
		END_KEYWORDS.put(91, "endsequence");
		END_KEYWORDS.put(76, "endcase");
		END_KEYWORDS.put(84, "endinterface");
		END_KEYWORDS.put(21, "endchecker");
		END_KEYWORDS.put(79, "endconfig");
		END_KEYWORDS.put(87, "endprimitive");
		END_KEYWORDS.put(83, "endgroup");
	}

	public static Map<Integer, String> getEndKeywords() {
		return END_KEYWORDS;
	}

	/**
	 * Accepts a token by its exact text, the quoted string including its quotes, or by either of
	 * two token types; null gives false.
	 */
	public static boolean isDpiCToken(DVTCustomToken token) {
		if (token == null) {
			return false;
		}

		if (DPI_C_SPEC.equals(token.getText())
				|| token.getType() == 58
				|| token.getType() == 108) {
			return true;
		}

		return false;
	}

	/**
	 * Only type 52 qualifies, the opener that END_TOKEN_TYPES pairs with 77, whose keyword is
	 * endclass; null gives false.
	 */
	public static boolean isClassKeywordToken(DVTCustomToken token) {
		if (token == null) {
			return false;
		}

		if (token.getType() == 52) {
			return true;
		}

		return false;
	}

	/**
	 * Matches six token types; 108 is also accepted by isDpiCToken, so one token can satisfy both
	 * predicates. Null gives false.
	 */
	public static boolean isDeclarationToken(DVTCustomToken token) {
		if (token == null) {
			return false;
		}

		if (token.getType() == 108
				|| token.getType() == 223
				|| token.getType() == 249
				|| token.getType() == 174
				|| token.getType() == 141
				|| token.getType() == 213) {
			return true;
		}

		return false;
	}

	/**
	 * Works in three stages: a first pass creates or retypes members for each wrapper, a second
	 * pass re-resolves select accesses against the elements the first pass attached, and a last
	 * stage re-resolves all hid operators and hids of each scope touched. Any exception ends the
	 * run but is only logged, so members created before it stay in the model.
	 */
	public static void defineAutoApiForProject(RfProject rfProject,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		try {
			// Names of every member auto-defined during this run, of any kind.
			// resolveFunctionArguments uses it to decide whether an unresolved argument hid is
			// worth resolving again, because a member of that name may now exist.
			Set<String> functionsNames = new HashSet<>();

			IProject project = rfProject.getProject();
			// Without an Eclipse project or a mixed-language parent there is nothing to build the
			// elaboration manager from, so the run ends silently.
			if (project == null) {
				return;
			}

			RfMixedLangProject mixedLangProjectParent = rfProject
					.getMixedLangProjectParent();
			if (mixedLangProjectParent == null) {
				return;
			}

			EnumSet elaborationControls = BuildConfigManager
					.getElaborationControls(project);
			// The elaboration manager feeds the width-check context and the type resolvers of the
			// second pass; the EVAL debug zone is kept only when the project's debug zones include
			// it.
			ELManagerConfiguration config = ELManagerConfiguration
					.forProjectWithOverrides(
							project,
							1,
							(byte) 1,
							DVTPlugin.getInstance().getLsPreferenceStore()
									.getBoolean("semantic.show.alias.name"),
							1, 1, false, elaborationControls);
			EnumSet<ElaborationDebugZone> debugZones = BuildConfigManager
					.getDebugZones(project).contains(
							ElaborationDebugZone.EVAL) ? EnumSet
					.of(ElaborationDebugZone.EVAL) : EnumSet
					.noneOf(ElaborationDebugZone.class);

			ELManager elManager = new ELManager(mixedLangProjectParent,
					IELMemory.ELMemoryType.STANDARD, ELBuildPhase.ELABORATION_MAIN,
					config, mixedLangProjectParent.getNonElabConstantsManager(),
					debugZones);

			// One ConfigInfo, with force-rebuild and unused tracking on, is shared by every
			// resolve call below, so those settings apply to all of them.
			ConfigInfo configInfo = new ConfigInfo(false, rfProject, null, true,
					null, null);
			ELWidthCheckContext widthCheckContext = ELWidthCheckContext
					.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE,
							java.util.Collections.emptyList(), elManager);
			configInfo.setWidthCheckContext(widthCheckContext);
			configInfo.setUnusedTracking(true);
			configInfo.setForceRebuild(true);

			// first pass

			Set<AutoDefineAPIWrapper> wrappers = new LinkedHashSet<>();
			// The LinkedHashSet drops wrappers that compare equal while keeping operator wrappers
			// ahead of hid wrappers; Collections.sort is stable, so wrappers that compare as equal
			// in compareTo keep that order after sorting.
			wrappers.addAll(encryptedCodeAutoFilter.getHidOperatorWrappers());
			wrappers.addAll(encryptedCodeAutoFilter.getHidWrappers());

			List<AutoDefineAPIWrapper> filteredWrappers = new ArrayList<>();
			filteredWrappers.addAll(wrappers);

			Collections.sort(filteredWrappers);

			Set<RfNamedElement> namedElements = new HashSet<>();

			// A wrapper is skipped unless its scope and its scope-to-define are both
			// RfNamedElement and it carries a hid and an object.
			for (AutoDefineAPIWrapper wrapper : filteredWrappers) {
				IRfNamedElement scope = wrapper.getScope();
				if (!(scope instanceof RfNamedElement)) {
					continue;
				}

				Hid hid = wrapper.getHid();
				if (hid == null) {
					continue;
				}

				Object object = wrapper.getObject();
				if (object == null
						|| !(wrapper.getScopeToDefine() instanceof RfNamedElement)) {
					continue;
				}

				RfNamedElement scopeElement = (RfNamedElement) wrapper
						.getScopeToDefine();

				// Operator wrappers get their type from the statement around the hid; any other
				// object is handled as a plain member reference.
				if (object instanceof HidOperator) {
					resolveOperatorTargets(
							functionsNames, configInfo, (RfNamedElement) scope,
							hid, (RfHidOperator) object, scopeElement,
							encryptedCodeAutoFilter);
				} else {
					resolveHidMember(functionsNames, configInfo,
							(RfNamedElement) scope, hid, scopeElement,
							encryptedCodeAutoFilter);
				}

				// Each processed scope is remembered once in a set, so the last stage re-resolves
				// it a single time however many wrappers it had.
				if (scope instanceof RfNamedElement) {
					namedElements.add((RfNamedElement) scope);
				}
			}

			// second pass
			for (AutoDefineAPIWrapper wrapper : filteredWrappers) {
				// Runs only after the first pass has created every member, so a select access can
				// find the element now attached to its parent hid.
				IRfNamedElement scope = wrapper.getScope();
				if (scope == null) {
					continue;
				}

				IRfDefElement declaration = scope.getDeclaration();
				if (declaration == null) {
					continue;
				}

				Hid hid = wrapper.getHid();
				if (hid == null) {
					continue;
				}

				Object object = wrapper.getObject();
				if (object == null) {
					continue;
				}

				// For operator wrappers only a left-hand access is re-resolved, and the loop then
				// moves on without looking at the hid's own accesses.
				if (object instanceof HidOperator) {
					HidOperator hidOperator = (HidOperator) object;
					if (hidOperator.getLHValue() instanceof RfHidAccess) {
						RfHidAccess hidAccess = (RfHidAccess) hidOperator
								.getLHValue();

						Hid parentHid = hidAccess.getParentHid();

						if (parentHid != null && parentHid.getElement() != null) {
							hidAccess.resolve(configInfo,
									new Object2ObjectOpenHashMap<>(),
									scope, parentHid.getElement(),
									declaration.getParserPath(),
									RfTypesResolver.forValues(scope,
											null, null,
											elManager,
											6),
									null, (byte) 3, false, false, true);
						}
					}
					continue;
				}

				ListContainer<HidAccess> hidAccesses = hid.getAccesses();
				if (hidAccesses == null || hidAccesses.isEmpty()) {
					continue;
				}

				// Only select accesses whose parent hid is bound are redone; an unbound parent
				// gives resolve no element to search in.
				for (HidAccess hidAccess : hidAccesses) {
					if (!(hidAccess instanceof RfHidAccess)
							|| !hidAccess.isSelect()) {
						continue;
					}

					RfHidAccess rfHidAccess = (RfHidAccess) hidAccess;

					Hid parentHid = rfHidAccess.getParentHid();
					if (parentHid == null || parentHid.getElement() == null) {
						continue;
					}

					rfHidAccess.resolve(configInfo,
							new Object2ObjectOpenHashMap<>(),
							scope, parentHid.getElement(),
							declaration.getParserPath(),
							RfTypesResolver.forValues(scope,
									null, null, elManager,
									6),
							null, (byte) 3, false, false, true);
				}

			}

			// For each scope, hid operators are re-resolved before plain hids.
			for (RfNamedElement namedElement : namedElements) {
				namedElement.resolveHidOperators(configInfo, true,
						(byte) 3, null);
				namedElement.resolveHids(configInfo, null,
						(byte) 3, true, false, false);
			}

		} catch (Exception e) {
			// Failures are logged and swallowed; the caller gets no signal that the run stopped
			// early.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Looks up the hid's name in contextElement, creates an auto-defined member when the lookup
	 * does not yield an RfAssociatedType, binds the hid to the result and then walks its accesses.
	 * Argument lists type the function's formal arguments and an exists access reshapes an array
	 * field. Only newly created members are reported here.
	 */
	private static void resolveHidMember(Set<String> functionsNames,
			ConfigInfo configInfo, RfNamedElement rfNamedElement, Hid hid,
			RfNamedElement contextElement,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		boolean wasDefined = false;
		IRfNamedElement lookupElement = null;

		// Constructor calls are looked up with getLocalMember restricted to RfFunction; every
		// other name goes through the general getMember search.
		if (hid.isPotentialMethodCall() && isConstructorCall(hid)) {
			lookupElement = contextElement.getLocalMember(RfFunction.class,
					hid.getName(), true);
		} else {
			lookupElement = contextElement.getMember(hid.getName(), null, null,
					true, true, true, false, false);
		}

		// Anything that is not an RfAssociatedType, null included, counts as missing and is
		// replaced by a new member added to contextElement.
		if (!(lookupElement instanceof RfAssociatedType)) {
			lookupElement = createAutoDefinedMember(functionsNames, hid,
					contextElement, rfNamedElement);
			wasDefined = true;
		}

		hid.setElement(lookupElement);

		if (wasDefined) {
			reportAutoDefinition(configInfo.getProject(), rfNamedElement,
					hid.getName(), hid.getOccurrence().getLine(),
					contextElement, wasDefined, lookupElement,
					encryptedCodeAutoFilter);
		}

		ListContainer<HidAccess> hidAccesses = hid.getAccesses();
		if (hidAccesses == null || hidAccesses.isEmpty()) {
			return;
		}

		// An argument access is used only when the element is a function; on a field, each access
		// is checked for the exists form instead.
		for (HidAccess hidAccess : hidAccesses) {
			if (hidAccess instanceof RfHidAccessArgs
					&& lookupElement instanceof RfFunction) {
				resolveFunctionArguments(functionsNames, configInfo,
						rfNamedElement,
						(RfFunction) lookupElement,
						(RfHidAccessArgs) hidAccess, encryptedCodeAutoFilter);
			} else if (lookupElement instanceof RfField) {
				Hid firstHid = hidAccess.getFirstHid();
				DataType dataType = ((RfField) lookupElement).getDataType();

				// Only an array-typed field whose access starts with a hid named exists changes;
				// for example a field with one $ dimension used as f.exists(k) is re-initialised
				// on a copy of its type with a single * dimension replacing all its unpacked
				// dimensions.
				if (firstHid == null
						|| !EXISTS_KEYWORD.equals(firstHid.getName())
						|| dataType == null || !dataType.isArray()) {
					continue;
				}

				// an array queried with exists() becomes an associative array
				DataType initialDataType = ((RfField) lookupElement)
						.getDataType().copy();
				initialDataType
						.setUnpackedDimension(Arrays
								.asList(new IndexType[] { createWildcardIndex() }));
				((RfField) lookupElement).init(initialDataType);
			}
		}
	}

	/**
	 * Builds the single wildcard unpacked dimension, with an implicit * value as its range object.
	 */
	private static IndexTypeWithOffsets createWildcardIndex() {
		IndexTypeWithOffsets unpackedType = new IndexTypeWithOffsets(
				"*", 0, 3);
		unpackedType.setRangeObject(RfHidImplicit.makeImplicit("*", 462));
		return unpackedType;
	}

	/**
	 * Creates the member that an untyped use implies: a function for a potential method call, a
	 * constraint when the name is followed by constraint_mode, otherwise a logic field with one $
	 * dimension per index select. Every created name goes into functionsNames and the member is
	 * added to contextElement, which becomes its enclosing scope.
	 */
	private static IRfNamedElement createAutoDefinedMember(
			Set<String> functionsNames, Hid hid,
			RfNamedElement contextElement, RfNamedElement scopeElement) {
		String fieldName = hid.getName();

		DataType dataType = new DataType("logic");

		// A name used inside a constant or covergroup expression is created with 128 instead of 1
		// and the parameter reason text.
		boolean isParameter = hid
				.hasQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION)
				|| hid.hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION);
		// Flag bit 0x8000 is added only when the hid's parent access has kind 2 and the name is
		// not a parameter.
		int memberFlags = 1;
		boolean isConstant = (hid.getParentAccess() != null && hid
				.getParentAccess().getAccessKind() == 2);
		if (isConstant && !isParameter) {
			memberFlags |= 0x8000;
		}

		if (hid.isPotentialMethodCall()) {
			// The return type comes from resolveAutoDefinedType and is logic unless that method
			// finds a caller type; a constructor call passes 2 instead of 0.
			RfAutodefinedFunction function = new RfAutodefinedFunction(
					fieldName,
					resolveAutoDefinedType(hid, dataType,
							scopeElement, contextElement), null,
					isConstructorCall(hid) ? 2 : 0,
					AUTO_DEFINED_FUNCTION_REASON,
					memberFlags);
			functionsNames.add(fieldName);
			function.setEnclosingScope(contextElement);
			contextElement.addMember(function);

			return function;
		}

		ListContainer<HidAccess> hidAccesses = hid.getAccesses();
		List<IndexType> prefixArray = new ArrayList<>();

		if (hidAccesses != null && !hidAccesses.isEmpty()) {
			HidAccess firstHidAccess = hidAccesses.get(0);
			// Each index select in the first select access adds one $ unpacked dimension while
			// range and part selects add none; two index selects give two dimensions, a lone range
			// select gives a plain logic field.
			if (firstHidAccess.isSelect()) {
				List<IHidObject> selects = firstHidAccess.getSelects();

				for (int i = 0; i < selects.size(); i++) {
					IHidObject select = selects.get(i);
					if (select instanceof RfHidOperator
							&& ((RfHidOperator) select).isRangeOrPartSelect()) {
						continue;
					}

					IndexType unpackedType = createDollarIndex();
					prefixArray.add(unpackedType);
				}
			} else if (firstHidAccess.getAccessKind() == 0) {
				ListContainer<Hid> accessHids = firstHidAccess.getHids();
				if (accessHids != null && !accessHids.isEmpty()) {
					Hid firstAccessHid = accessHids.get(0);
					if (firstAccessHid != null
							&& CONSTRAINT_MODE_NAME
									.equals(firstAccessHid.getName())) {
						// auto defined constraint
						RfAutoDefinedConstraint autoDefinedConstraint = new RfAutoDefinedConstraint(
								fieldName, false, 0);

						functionsNames.add(fieldName);

						autoDefinedConstraint.setEnclosingScope(contextElement);
						contextElement.addMember(autoDefinedConstraint);

						return autoDefinedConstraint;
					}
				}
			}
		}

		if (!prefixArray.isEmpty()) {
			dataType.setUnpackedDimension(prefixArray);
		}

		RfAutodefinedField autodefinedField = new RfAutodefinedField(fieldName,
				dataType.copy(),
				isParameter ? 128 : 1,
				memberFlags, null,
				isParameter ? AUTO_DEFINED_PARAMETER_REASON
						: AUTO_DEFINED_FIELD_REASON);
		functionsNames.add(fieldName);

		autodefinedField.setEnclosingScope(contextElement);
		contextElement.addMember(autodefinedField);

		return autodefinedField;
	}

	/**
	 * Returns the raw type of the calling function when the hid's parent is bound to an
	 * RfSuperImplicitVariable, the third argument is an RfFunction named like the hid, and that
	 * function's class has the fourth argument as parent; otherwise the default comes back
	 * unchanged. For example, a super call to f made from f in class B, whose parent is the class
	 * passed, gives the new f B's f type.
	 */
	private static DataType resolveAutoDefinedType(Hid hid,
			DataType defaultDataType, RfNamedElement contextElement,
			RfNamedElement scopeElement) {
		DataType dataType = defaultDataType;

		Hid parentHid = hid.getParentHid();
		if (parentHid == null) {
			return dataType;
		}

		if (!(parentHid.getElement() instanceof RfSuperImplicitVariable)) {
			return dataType;
		}

		if (scopeElement instanceof RfClass
				&& contextElement instanceof RfFunction) {
			RfClass definedInClass = (RfClass) scopeElement;

			RfFunction contextFunction = (RfFunction) contextElement;

			if (!contextFunction.getName().equals(hid.getName())) {
				return dataType;
			}

			IRfScopeElement enclosingScope = contextFunction.getEnclosingScope();
			if (!(enclosingScope instanceof RfClass)) {
				return dataType;
			}

			RfClass enclosingClass = (RfClass) enclosingScope;

			if (enclosingClass == null || enclosingClass.getParent() == null) {
				return dataType;
			}

			if (enclosingClass.getParent().equals(definedInClass)) {
				dataType = contextFunction.getRawDataType();
			}
		}

		return dataType;
	}

	/**
	 * A hid counts as a constructor call either by the name new on a potential method call or
	 * because it is already bound to a constructor function, so a hid bound earlier keeps being
	 * treated as one.
	 */
	private static boolean isConstructorCall(Hid hid) {
		if ("new".equals(hid.getName())
				&& hid.isPotentialMethodCall()) {
			return true;
		}
		IRfNamedElement element = hid.getElement();
		if (element instanceof RfFunction) {
			RfFunction function = (RfFunction) element;
			if (function.isConstructor()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True means the element still needs an auto-defined declaration: null, i.e. an unresolved
	 * hid, or a constructor without declaration whose enclosing scope is a class. Any other
	 * element, a declared constructor included, gives false.
	 */
	public static boolean isMissingConstructor(IRfNamedElement element) {
		if (element == null) {
			return true;
		}

		if (element instanceof RfFunction) {
			RfFunction function = (RfFunction) element;
			if (function.isConstructor() && function.getDeclaration() == null) {
				if (function.getEnclosingScope() instanceof RfClass) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * In debug mode every call, new or update, prints one console line and no counter changes.
	 * Otherwise only new definitions are counted, by the first matching kind in the order
	 * function, field, argument, constraint; updates outside debug mode leave no trace.
	 */
	private static void reportAutoDefinition(IProject project,
			IRfNamedElement rfNamedElement, String elementName, int line,
			IRfNamedElement contextElement, boolean wasDefined,
			IRfNamedElement lookupElement,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		if (project == null) {
			return;
		}

		// The path falls back to N/A when the element has no file adapter.
		String path = "N/A";

		if (rfNamedElement != null && rfNamedElement.getFileAdapter() != null) {
			IRfDefElement declaration = rfNamedElement.getDeclaration();
			path = declaration.getParserPath().path;
		}

		// Newlines become spaces so each report stays on one console line; functions get a
		// resolver-based signature instead of the plain one.
		String typeFullName = lookupElement.getSignature().replace("\n", " ");
		if (lookupElement instanceof RfFunction) {
			RfFunction function = (RfFunction) lookupElement;
			typeFullName = function
					.getSignature(
							RfTypesResolver.forProject(function,
									lookupElement.getRfProject(),
									14),
							false).replace("\n", " ");
		}

		if (encryptedCodeAutoFilter.isDebug()) {
			StringBuilder message = new StringBuilder(
					"Encrypted code auto-api: ");
			message.append(wasDefined ? "" : "(update) ");
			message.append(typeFullName);
			message.append("\n\t in file ");
			message.append(path);
			message.append(" at line ");
			message.append(line);

			DVTBuildConsoleRegistry.getConsole(project).println(message.toString());
		} else if (wasDefined) {
			if (lookupElement instanceof RfFunction) {
				encryptedCodeAutoFilter.incrementFunctions();
			} else if (lookupElement instanceof RfField
					&& ((RfField) lookupElement).isField()) {
				encryptedCodeAutoFilter.incrementFields();
			} else if (lookupElement instanceof RfField
					&& ((RfField) lookupElement).isArgument()) {
				encryptedCodeAutoFilter.incrementArguments();
			} else if (lookupElement instanceof RfConstraint) {
				encryptedCodeAutoFilter.incrementConstraints();
			}
		}
	}

	/**
	 * For each argument connection of a call, infers a formal argument on rfFunction: the name
	 * from the connection, the type and default value from the connection's first right-hand
	 * value. A missing argument is created, an existing one may be retyped, and each processed
	 * connection then has its association computed by SEvaluator.
	 */
	private static void resolveFunctionArguments(Set<String> functionsNames,
			ConfigInfo configInfo, IRfNamedElement contextElement,
			RfFunction rfFunction, RfHidAccessArgs hid,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		List<IHidObject> argumentValues = hid.getArgumentValues();

		// idx advances only at the end of a processed connection, so connections skipped by the
		// two checks below take no param number; with three positional values where the second is
		// skipped, the names are param1 and param2.
		int idx = 1;

		if (argumentValues == null || argumentValues.isEmpty()) {
			return;
		}

		for (IHidObject value : argumentValues) {
			if (!(value instanceof RfHidOperator)) {
				continue;
			}

			RfHidOperator hidOperator = (RfHidOperator) value;
			if (!(hidOperator.getLHValue() instanceof IHid)) {
				continue;
			}

			// Each argument operator needs at least one right-hand value. An argument-list value
			// is replaced by its parent hid, so a call passed as an argument is typed like its
			// callee.
			IHidObject rightHid = hidOperator.getRHValues().get(0);
			DataType dataType = null;
			IRfNamedElement associatedType = null;
			String defaultValue = "";

			if (rightHid instanceof RfHidAccessArgs) {
				rightHid = ((RfHidAccessArgs) rightHid).getParentHid();
			}

			// A literal supplies both its guessed type and a default value equal to its own text;
			// a hid bound to a typed element supplies a copy of that type, its associated type and
			// the default value null.
			if (rightHid instanceof RfHidImplicit) {
				String typeName = ((RfHidImplicit) rightHid)
						.guessTypeName(true);
				dataType = new DataType(typeName);
				defaultValue = ((RfHidImplicit) rightHid).getName();
			} else if (rightHid instanceof RfHid) {
				IRfNamedElement element = ((RfHid) rightHid).getElement();

				// An unbound hid is resolved again only if its name was auto-defined earlier in
				// this run, searching the parent access's associated type when there is a parent
				// access and the calling context otherwise; a parent access without associated
				// type leaves it unbound.
				if (element == null) {
					String wrapperKey = ((RfHid) rightHid).getName();
					if (functionsNames.contains(wrapperKey)) {
						IRfNamedElement enclosingScope = contextElement;
						RfHidAccess parentAccess = (RfHidAccess) ((RfHid) rightHid)
								.getParentAccess();
						if (parentAccess != null) {
							enclosingScope = parentAccess.getAssociatedType();
						}
						if (enclosingScope != null) {
							((RfHid) rightHid).resolve(
									configInfo,
									new Object2ObjectOpenHashMap<>(),
									contextElement, enclosingScope, null,
									RfTypesResolver.forConfig(enclosingScope,
											configInfo,
											6),
									null, (byte) 3, false, false);

							element = ((RfHid) rightHid).getElement();
						}
					}
				}

				if (element instanceof RfAssociatedType
						&& ((RfAssociatedType) element).getDataType() != null) {
					dataType = ((RfAssociatedType) element).getDataType()
							.copy();
					associatedType = ((RfAssociatedType) element)
							.getAssociatedType();
					defaultValue = "null";
				}
			}

			// [unknown] is the fallback type when neither a literal nor a typed element describes
			// the value.
			if (dataType == null) {
				dataType = new DataType("[unknown]");
			}

			IRfNamedElement member = null;

			boolean addToPredefined = false;
			String argumentName = "";
			// Positional connections are named param1, param2 and so on; named connections use the
			// name that MethodCallUtils extracts from the connection.
			if (PortConnectionUtils.isOrderedConnected(hidOperator)) {
				argumentName = PARAM_PREFIX + idx;
			} else {
				argumentName = MethodCallUtils
						.getMethodArgumentName(hidOperator);
			}

			if (rfFunction != null) {
				member = rfFunction.getMember(argumentName, null, null, true,
						true, true, false, false);

				// Only an RfPredefinedField counts as an existing argument; anything else is
				// replaced by a new argument created with 2 and 1, added to the function and
				// marked for reporting as new.
				if (!(member instanceof RfPredefinedField)) {
					member = new RfAutodefinedField(argumentName,
							dataType, 2,
							1,
							null,
							AUTO_DEFINED_ARGUMENT_REASON);
					functionsNames.add(argumentName);
					rfFunction.addMember((RfPredefinedField) member);

					((RfPredefinedField) member)
							.setEnclosingScope(rfFunction);
					addToPredefined = true;
				}

				// With class types on both sides: a strict subclass argument takes the value's
				// type, unrelated classes fall back to their common ancestor when one exists, and
				// if the value's class equals or derives from the argument's class nothing changes
				// and nothing is reported. When either side is not a class the argument takes the
				// value's type.
				boolean addComplet = false;
				IRfNamedElement associatedType2 = ((RfField) member)
						.getAssociatedType();
				if (associatedType2 instanceof RfClass) {
					RfClass owningClass = (RfClass) associatedType2;
					if (associatedType instanceof RfClass) {
						RfClass resolvedClass = (RfClass) associatedType;
						if (!owningClass.equals(resolvedClass)
								&& owningClass.isSubClass(resolvedClass)) {
							// owningClass extends resolvedClass: widen the
							// argument to the value's type
							((RfField) member).init(dataType);
							addComplet = true;
						} else if (!resolvedClass.equals(owningClass)
								&& !resolvedClass.isSubClass(owningClass)) {
							// try to find a common class
							RfClass resolveCommonParent = VlogRfReferencesUtils.findCommonGenericAncestor(
											(RfClass) associatedType2,
											(RfClass) associatedType);
							if (resolveCommonParent != null) {
								((RfField) member).init(new DataType(
										resolveCommonParent.getName()));
								addComplet = true;
							}
						}
					} else {
						addComplet = true;
						((RfField) member).init(dataType);
					}
				} else {
					addComplet = true;
					((RfField) member).init(dataType);
				}

				// The default value stays empty only when the value was neither a literal nor a
				// typed hid, and then the initial value is left as it was.
				if (!defaultValue.isEmpty()) {
					((RfField) member).setInitialValue(defaultValue);
				}

				if (addToPredefined || addComplet) {
					reportAutoDefinition(configInfo.getProject(),
							contextElement, argumentName, hid.getOccurrence()
									.getLine(), rfFunction, addToPredefined,
							member, encryptedCodeAutoFilter);
				}

				// The association is computed for every processed connection, including those
				// whose argument kept its type.
				SEvaluator.INSTANCE.calculateAssociation(hidOperator, member,
						contextElement, configInfo, contextElement
								.getDeclaration().getParserPath(),
						null,
						false,
						configInfo.isIrunRnmTech());
			}

			idx++;
		}
	}

	private static void resolveOperatorTargets(
			Set<String> functionsNames, ConfigInfo configInfo,
			RfNamedElement rfNamedElement, Hid hid, HidOperator hidOperator,
			RfNamedElement contextElement,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {

		// Types a hid from the statement it sits in: a return gives it the nearest enclosing
		// function's return type, a condition on the hid itself gives logic, a self-assignment of
		// an unbound name gives logic. Returns with an enclosing function and matching conditions
		// stop there; all other cases, assignments included, continue below.
		if (hidOperator.isReturnStatement()) {

			// the returned value takes the type of the enclosing function
			while (rfNamedElement != null) {
				// The walk climbs enclosing scopes to the nearest function; if none is found the
				// code falls through to the generic handling below.
				if (rfNamedElement instanceof RfFunction) {
					RfFunction function = (RfFunction) rfNamedElement;

					DataType dataType = function.getDataType();
					resolveHidType(functionsNames, configInfo, hid,
							contextElement, rfNamedElement,
							function.getResolvedType(true), dataType, false,
							encryptedCodeAutoFilter);
					return;
				}
				rfNamedElement = rfNamedElement.getEnclosingScope();
			}

		} else if (hidOperator.isIfCondition()) {

			IHidObject lhValue = hidOperator.getLHValue();
			// A call used as condition is compared through its parent hid, so a condition on h and
			// one on a call of h both type h as logic.
			if (lhValue instanceof RfHidAccessArgs) {
				lhValue = ((RfHidAccessArgs) lhValue).getParentHid();
			}

			if (hid.equals(lhValue)) {
				resolveHidType(functionsNames, configInfo, hid, contextElement,
						rfNamedElement, null,
						new DataType("logic"),
						false, encryptedCodeAutoFilter);
				return;
			}
		} else if (hidOperator.isAssignment()) {

			IHidObject lhValue = hidOperator.getLHValue();
			if (lhValue instanceof RfHid && lhValue == hid) {
				// The labeled block lets break skip the rest of the check when the right side is
				// not a plain hid; the check needs the left hid to be accessed through the context
				// scope and the right hid to carry the same name and be unbound.
				selfAssignment: if (((Hid) lhValue).getParentAccess() != null
						&& ((Hid) lhValue).getParentAccess()
								.getAssociatedType() == contextElement) {
					IHidObject firstRHValue = hidOperator.getFirstRHValue();
					if (!(firstRHValue instanceof RfHid)) {
						break selfAssignment;
					}

					RfHid rfHid = (RfHid) firstRHValue;
					if (rfHid.getName().equals(((Hid) lhValue).getName())
							&& rfHid.getElement() == null) {

						resolveHidType(
								functionsNames,
								configInfo,
								hid,
								contextElement,
								rfNamedElement,
								null,
								new DataType("logic"),
								false, encryptedCodeAutoFilter);
					}
				}
			}

		}

		// The left side is typed from the right side first, then right-hand occurrences of the hid
		// are typed from the left side. In a = b with only b unknown, the first call does nothing
		// and the second gives b the type of a.
		IHidObject lhValue = hidOperator.getLHValue();
		resolveRhsOperand(functionsNames, configInfo, rfNamedElement, hid,
				hidOperator, contextElement, lhValue, encryptedCodeAutoFilter);

		AssocDataTypeWrapper assocDataTypeWrapper = wrapAssociatedType(
				rfNamedElement, lhValue);
		if (assocDataTypeWrapper == null) {
			return;
		}

		resolveWrappedOperands(functionsNames, configInfo, rfNamedElement, hid,
				hidOperator, contextElement, assocDataTypeWrapper,
				encryptedCodeAutoFilter);
	}

	/**
	 * Pairs the associated type of a left-hand value with its data type so resolveWrappedOperands
	 * can carry both down, into nested concatenations too; either part may be null.
	 */
	static class AssocDataTypeWrapper {
		IRfNamedElement associatedType;
		DataType dataType;

		public AssocDataTypeWrapper(IRfNamedElement associatedType,
				DataType dataType) {
			this.associatedType = associatedType;
			this.dataType = dataType;
		}

		public DataType getDataType2() {
			return dataType;
		}

		public IRfNamedElement getAssociatedType3() {
			return associatedType;
		}
	}

	/**
	 * Derives the type pair from a bound hid's element, from the field an identifier literal
	 * resolves to, or from an access, building a DataType from the associated type's name when the
	 * access's own type is not a DataType. Any other value, or an access with neither type,
	 * returns null and the caller stops.
	 */
	private static AssocDataTypeWrapper wrapAssociatedType(
			IRfNamedElement rfNamedElement, IHidObject lhValue) {
		if (HidUtils.isHid(lhValue)) {
			if (((RfHid) lhValue).getElement() instanceof RfAssociatedType) {
				RfAssociatedType relement = (RfAssociatedType) ((RfHid) lhValue)
						.getElement();
				return new AssocDataTypeWrapper(relement.getAssociatedType(),
						relement.getDataType());
			}
		} else if (HidUtils.isHidImplicit(lhValue)) {
			HidImplicit lhHidImplicit = (HidImplicit) lhValue;
			if (lhHidImplicit.isID()) {
				RfField field = STransformer.resolveImplicit(
						lhHidImplicit.getName(), rfNamedElement);
				return new AssocDataTypeWrapper(field.getAssociatedType(),
						field.getDataType());
			}
		} else if (HidUtils.isHidAccess(lhValue)) {
			RfHidAccess access = (RfHidAccess) lhValue;
			IRfNamedElement associatedType3 = access.getAssociatedType();
			IDataType dataType2 = access.getDataType();
			if (dataType2 instanceof DataType) {
				return new AssocDataTypeWrapper(associatedType3,
						(DataType) dataType2);
			} else if (associatedType3 != null) {
				return new AssocDataTypeWrapper(associatedType3, new DataType(
						associatedType3.getName()));
			}
		}

		return null;
	}

	/**
	 * Types each right-hand occurrence of hid from the left-hand pair: an access on the hid gets
	 * one $ dimension per select, the bare hid takes the type directly, and a concatenation is
	 * searched recursively with the same pair, so in lhs = {x, h} the h is typed from lhs.
	 */
	private static void resolveWrappedOperands(Set<String> functionsNames,
			ConfigInfo configInfo, RfNamedElement rfNamedElement, Hid hid,
			HidOperator hidOperator, RfNamedElement contextElement,
			AssocDataTypeWrapper assocDataTypeWrapper,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		ListContainer<IHidObject> rhValues = hidOperator.getRHValues();

		if (rhValues == null || rhValues.isEmpty()) {
			return;
		}

		DataType associatedDataType = assocDataTypeWrapper.getDataType2();
		IRfNamedElement associatedType = assocDataTypeWrapper
				.getAssociatedType3();

		// A scalar left-hand type makes resolveHidAccessType drop range and part selects from the
		// dimension count, so h[3:0] on the right of a scalar assignment keeps h scalar.
		boolean assocIsScalar = associatedType instanceof RfPredefinedScalarType;

		for (IHidObject rhValue : rhValues) {

			if (rhValue instanceof RfHidAccess
					&& hid.equals(((RfHidAccess) rhValue).getParentHid())) {

				resolveHidAccessType(functionsNames, configInfo, hid,
						(RfHidAccess) rhValue, contextElement, rfNamedElement,
						associatedType, associatedDataType, false,
						assocIsScalar, encryptedCodeAutoFilter);

			} else if (rhValue instanceof RfHid && rhValue.equals(hid)) {

				resolveHidType(functionsNames, configInfo, hid, contextElement,
						rfNamedElement, associatedType, associatedDataType,
						false, encryptedCodeAutoFilter);
			} else if (rhValue instanceof RfHidOperator
					&& ((RfHidOperator) rhValue).isVLOGConcatenation(true)) {
				resolveWrappedOperands(functionsNames, configInfo,
						rfNamedElement, hid, (RfHidOperator) rhValue,
						contextElement, assocDataTypeWrapper,
						encryptedCodeAutoFilter);
			}
		}
	}

	/**
	 * Binds hid to an existing or new member and sets its type from the given pair.
	 * simpleAssignments is true when hid is the assignment target typed from the right side, false
	 * when the type flows into hid from a target or a return type; that direction decides which
	 * subclass relation allows retyping a class-typed member.
	 */
	private static void resolveHidType(Set<String> functionsNames,
			ConfigInfo configInfo, Hid hid, RfNamedElement contextElement,
			RfNamedElement rfNamedElement, IRfNamedElement associatedType,
			DataType associatedDataType, boolean simpleAssignments,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {

		// A null data type leaves the hid unbound and unchanged.
		if (associatedDataType == null) {
			return;
		}

		boolean addToPredefined = false;
		IRfNamedElement member = null;

		if (hid.isPotentialMethodCall() && isConstructorCall(hid)) {
			member = contextElement.getLocalMember(RfFunction.class,
					hid.getName(), true);
		} else {
			member = contextElement.getMember(hid.getName(), null, null, true,
					true, false, false, false);
		}

		// A new member is created with one copy of the type and initialised with another copy
		// below, so it never shares the caller's DataType.
		if (!(member instanceof RfAssociatedType)) {
			member = createAutoDefinedMemberOfType(functionsNames, hid,
					contextElement, associatedDataType.copy());
			addToPredefined = true;
		}

		hid.setElement(member);

		IRfNamedElement associatedType2 = ((RfAssociatedType) member)
				.getAssociatedType();

		boolean addComplet = false;
		DataType associatedDataType2 = associatedDataType.copy();
		// With class types on both sides, a non-simple flow retypes when the given class derives
		// from the member's, a simple one when the member's class derives from the given one;
		// otherwise unrelated classes in a simple flow fall back to their common ancestor, and in
		// the remaining cases the member keeps its type and nothing is reported. Non-class types
		// always overwrite.
		if (associatedType instanceof RfClass) {
			RfClass resolvedClass = (RfClass) associatedType;

			if (associatedType2 instanceof RfClass) {
				RfClass owningClass = (RfClass) associatedType2;

				if (!simpleAssignments && resolvedClass.isSubClass(owningClass)
						|| simpleAssignments
						&& owningClass.isSubClass(resolvedClass)) {
					((RfAssociatedType) member).init(associatedDataType2);
					addComplet = true;
				} else {
					// try to find a common class
					if (simpleAssignments
							&& !resolvedClass.equals(owningClass)
							&& !resolvedClass.isSubClass(owningClass)) {
						RfClass resolveCommonParent = VlogRfReferencesUtils.findCommonGenericAncestor(
								(RfClass) associatedType2,
								(RfClass) associatedType);
						if (resolveCommonParent != null) {
							((RfAssociatedType) member).init(new DataType(
									resolveCommonParent.getName()));
							addComplet = true;
						}
					}
				}
			} else {
				((RfAssociatedType) member).init(associatedDataType2);
				addComplet = true;
			}
		} else {
			((RfAssociatedType) member).init(associatedDataType2);
			addComplet = true;
		}

		if (addToPredefined || addComplet) {
			reportAutoDefinition(configInfo.getProject(), rfNamedElement,
					hid.getName(), hid.getOccurrence().getLine(),
					contextElement, addToPredefined, member,
					encryptedCodeAutoFilter);
		}

		// Constructors stop here, so their argument lists type no arguments; other functions
		// reached through a method call type their arguments from every argument-list access.
		RfFunction function = member instanceof RfFunction ? (RfFunction) member
				: null;
		if (function != null && function.isConstructor()) {
			return;
		}

		if (function != null && hid.isPotentialMethodCall()) {
			ListContainer<HidAccess> hidAccesses = hid.getAccesses();
			if (hidAccesses == null || hidAccesses.isEmpty()) {
				return;
			}

			for (HidAccess hidAccess : hidAccesses) {

				if (!(hidAccess instanceof RfHidAccessArgs)) {
					continue;
				}

				resolveFunctionArguments(functionsNames, configInfo,
						rfNamedElement, function,
						(RfHidAccessArgs) hidAccess, encryptedCodeAutoFilter);
			}
		}

	}

	/**
	 * Like resolveHidType, but hid is reached through the select access rhValue, so the member
	 * gets the given type with one $ dimension per select. matchSimpleAssociations drops range and
	 * part selects from that count: h[i] = 5 makes h a one-dimension array of the literal's
	 * guessed type, h[3:0] = 5 leaves h with the plain type.
	 */
	private static void resolveHidAccessType(Set<String> functionsNames,
			ConfigInfo configInfo, Hid hid, RfHidAccess rhValue,
			RfNamedElement contextElement, IRfNamedElement rfNamedElement,
			IRfNamedElement associatedType, DataType associatedDataType,
			boolean simpleAssignments, boolean matchSimpleAssociations,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter) {

		if (associatedDataType == null) {
			return;
		}

		boolean addToPredefined = false;
		IRfNamedElement member;

		List<IndexType> prefixArray = new ArrayList<>();
		if (rhValue.isSelect()) {
			List<IHidObject> selects = rhValue.getSelects();

			for (int i = 0; i < selects.size(); i++) {
				IHidObject lenghtOrIndex = selects.get(i);

				if (lenghtOrIndex instanceof RfHidOperator
						&& ((RfHidOperator) lenghtOrIndex)
								.isRangeOrPartSelect() && matchSimpleAssociations) {
					continue;
				}

				IndexType unpackedType = createDollarIndex();
				prefixArray.add(unpackedType);
			}
		}

		// The new dimensions replace any unpacked dimensions of the incoming type on a copy,
		// leaving the caller's DataType untouched.
		DataType copy = associatedDataType.copy();
		if (!prefixArray.isEmpty()) {
			copy.setUnpackedDimension(prefixArray);
		}

		if (hid.isPotentialMethodCall() && isConstructorCall(hid)) {
			member = contextElement.getLocalMember(RfFunction.class,
					hid.getName(), true);
		} else {
			member = contextElement.getMember(hid.getName(), null, null, true,
					true, true, false, false);
		}

		if (!(member instanceof RfAssociatedType)) {
			addToPredefined = true;
			member = createAutoDefinedMemberOfType(functionsNames, hid,
					contextElement, copy.copy());
		}

		hid.setElement(member);

		RfFunction function = member instanceof RfFunction ? (RfFunction) member
				: null;
		IRfNamedElement associatedType2 = ((RfAssociatedType) member)
				.getAssociatedType();

		boolean addComplet = false;

		if (associatedType instanceof RfClass) {
			RfClass resolvedClass = (RfClass) associatedType;

			if (associatedType2 instanceof RfClass) {
				RfClass owningClass = (RfClass) associatedType2;

				// Since && binds tighter than ||, the equality test guards only the non-simple
				// alternative; with simpleAssignments the member is retyped whenever its class
				// derives from the given class.
				if (!resolvedClass.equals(owningClass)
						&& (!simpleAssignments && resolvedClass
								.isSubClass(owningClass))
						|| (simpleAssignments && owningClass
								.isSubClass(resolvedClass))) {
					((RfAssociatedType) member).init(copy);
					addComplet = true;
				} else {
					// try to find a common class
					if (simpleAssignments
							&& !resolvedClass.equals(owningClass)
							&& !resolvedClass.isSubClass(owningClass)) {
						RfClass resolveCommonParent = VlogRfReferencesUtils.findCommonGenericAncestor(
								(RfClass) associatedType2,
								(RfClass) associatedType);
						if (resolveCommonParent != null) {
							((RfAssociatedType) member).init(new DataType(
									resolveCommonParent.getName()));
							addComplet = true;
						}
					}
				}
			} else {
				((RfAssociatedType) member).init(copy);
				addComplet = true;
			}
		} else {
			((RfAssociatedType) member).init(copy);
			addComplet = true;
		}

		if (addToPredefined || addComplet) {
			reportAutoDefinition(configInfo.getProject(), rfNamedElement,
					hid.getName(), hid.getOccurrence().getLine(),
					contextElement, addToPredefined, member,
					encryptedCodeAutoFilter);
		}

		// A function member types its arguments only when rhValue is itself an argument-list
		// access; constructors are not excluded here.
		if (function != null && rhValue instanceof RfHidAccessArgs) {
			resolveFunctionArguments(functionsNames, configInfo,
					rfNamedElement, function, (RfHidAccessArgs) rhValue,
					encryptedCodeAutoFilter);
		}
	}

	/**
	 * Builds one $ unpacked dimension, the shape given to each index select on an untyped name,
	 * with an implicit $ value as its range object.
	 */
	private static IndexTypeWithOffsets createDollarIndex() {
		IndexTypeWithOffsets unpackedType = new IndexTypeWithOffsets(
				"$", 0, 3);
		unpackedType.setRangeObject(RfHidImplicit.makeImplicit(
				"$", 533));
		return unpackedType;
	}

	/**
	 * Types the hid when it is the assignment target: the first right-hand value alone supplies
	 * the type pair, and simpleAssociations is set for literals and for values whose associated
	 * type is a predefined scalar. With no right-hand values the hid, or the parent hid of an
	 * access, is handled as a plain member reference by resolveHidMember.
	 */
	private static void resolveRhsOperand(Set<String> functionsNames,
			ConfigInfo configInfo, RfNamedElement rfNamedElement, Hid hid,
			HidOperator hidOperator, RfNamedElement contextElement,
			IHidObject lhValue, EncryptedCodeAutoFilter encryptedCodeAutoFilter) {
		ListContainer<IHidObject> rhValues = hidOperator.getRHValues();

		if (rhValues != null && !rhValues.isEmpty()) {
			IHidObject value = rhValues.get(0);
			IRfNamedElement associatedType = null;
			DataType associatedDataType = null;
			boolean simpleAssociations = false;

			if (value instanceof RfHid
					&& ((RfHid) value).getElement() instanceof RfAssociatedType) {
				associatedType = ((RfAssociatedType) ((RfHid) value)
						.getElement()).getAssociatedType();
				associatedDataType = ((RfAssociatedType) ((RfHid) value)
						.getElement()).getDataType();
				simpleAssociations = (associatedType instanceof RfPredefinedScalarType);
			} else if (value instanceof RfHidImplicit) {
				String typeName = ((RfHidImplicit) value)
						.guessTypeName(true);
				associatedDataType = new DataType(typeName);
				simpleAssociations = true;
			} else if (value instanceof RfHidAccess) {
				// A non-null access data type is expected to be a DataType instance.
				IDataType dataType = ((RfHidAccess) value).getDataType();
				if (dataType != null) {
					associatedDataType = (DataType) dataType;
					associatedType = ((RfHidAccess) value).getAssociatedType();
				}

				simpleAssociations = (associatedType instanceof RfPredefinedScalarType);
			}

			if (lhValue instanceof RfHidAccess
					&& ((RfHidAccess) lhValue).getParentHid().equals(hid)) {
				resolveHidAccessType(functionsNames, configInfo, hid,
						(RfHidAccess) lhValue, contextElement, rfNamedElement,
						associatedType, associatedDataType, true,
						simpleAssociations, encryptedCodeAutoFilter);
			} else if (lhValue instanceof RfHid && lhValue.equals(hid)) {

				resolveHidType(functionsNames, configInfo, hid, contextElement,
						rfNamedElement, associatedType, associatedDataType,
						true, encryptedCodeAutoFilter);
			}
		} else {
			if (lhValue instanceof RfHidAccess) {
				lhValue = ((RfHidAccess) lhValue).getParentHid();
			}

			if (hid != null && hid.equals(lhValue)) {
				resolveHidMember(functionsNames, configInfo, rfNamedElement,
						hid, contextElement, encryptedCodeAutoFilter);
			}
		}
	}

	/**
	 * Follows the same flag and parameter rules as createAutoDefinedMember but takes the type from
	 * the caller, with no constraint or select-dimension handling; dataType is stored as given, so
	 * callers pass a copy.
	 */
	private static IRfNamedElement createAutoDefinedMemberOfType(
			Set<String> functionsNames, Hid hid,
			RfNamedElement contextElement, DataType dataType) {
		String fieldName = hid.getName();

		HidAccess parentAccess = hid.getParentAccess();
		int memberFlags = 1;
		boolean isConstant = (parentAccess != null && parentAccess
				.getAccessKind() == 2);

		boolean isParameter = hid
				.hasQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION)
				|| hid.hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION);

		if (isConstant && !isParameter) {
			memberFlags |= 0x8000;
		}
		if (hid.isPotentialMethodCall()) {
			RfAutodefinedFunction function = new RfAutodefinedFunction(
					fieldName,
					dataType,
					null,
					isConstructorCall(hid) ? 2 : 0,
					AUTO_DEFINED_FUNCTION_REASON,
					memberFlags);

			functionsNames.add(fieldName);

			function.setEnclosingScope(contextElement);
			contextElement.addMember(function);

			return function;
		}

		RfAutodefinedField autodefinedField = new RfAutodefinedField(fieldName,
				dataType, isParameter ? 128 : 1, memberFlags,
				null,
				isParameter ? AUTO_DEFINED_PARAMETER_REASON
						: AUTO_DEFINED_FIELD_REASON);
		functionsNames.add(fieldName);

		autodefinedField.setEnclosingScope(contextElement);
		contextElement.addMember(autodefinedField);

		return autodefinedField;
	}

	/**
	 * Collects only assignments, return statements and operators marked as argument values; any
	 * exception is logged and the operator is skipped.
	 */
	public static void collectAssignmentOperator(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement) {
		try {
			// The flag covers assignments and argument values as well as returns.
			boolean isReturnStatement = hidOperator.isAssignment()
					|| hidOperator.isReturnStatement()
					|| hidOperator
							.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
			if (!isReturnStatement) {
				return;
			}

			collectOperands(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collects only equality operators; any exception is logged and the operator is skipped.
	 */
	public static void collectEqualityOperator(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement) {
		try {
			if (!hidOperator.isEquality()) {
				return;
			}

			collectOperands(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Only operators inside a declaration whose parser path the filter enables are collected; the
	 * left value is examined first, then each right value.
	 */
	private static void collectOperands(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement) {
		IRfDefElement declaration = rfNamedElement.getDeclaration();
		if (declaration == null) {
			return;
		}

		if (!encryptedCodeAutoFilter.hasEncryptedCodeAutoPath(declaration
				.getParserPath())) {
			return;
		}

		IHidObject lhValue = hidOperator.getLHValue();
		collectOperand(encryptedCodeAutoFilter, hidOperator, rfNamedElement,
				lhValue);

		ListContainer<IHidObject> rhValues = hidOperator.getRHValues();

		if (rhValues == null || rhValues.isEmpty()) {
			return;
		}

		for (IHidObject rhValue : rhValues) {
			collectOperand(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, rhValue);
		}
	}

	/**
	 * Accesses and hids are recorded; inside a coverpoint expression a nested operator's left and
	 * right operands are examined recursively, and a concatenation elsewhere has its right values
	 * examined. The coverpoint test comes first, so within a coverpoint expression a concatenation
	 * goes through that branch. Other operands are ignored.
	 */
	private static void collectOperand(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement,
			IHidObject rhValue) {
		if (rhValue instanceof RfHidAccess) {
			collectHidAccess(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, (RfHidAccess) rhValue);
		} else if (rhValue instanceof RfHid) {
			collectHid(encryptedCodeAutoFilter, hidOperator, rfNamedElement,
					(RfHid) rhValue);
		} else if (hidOperator instanceof RfHidOperator
				&& ((RfHidOperator) hidOperator).isCoverpointExpression()) {
			if (rhValue instanceof RfHidOperator) {
				IHidObject lhValue2 = ((RfHidOperator) rhValue).getLHValue();
				if (lhValue2 != null) {
					collectOperand(encryptedCodeAutoFilter, hidOperator,
							rfNamedElement, lhValue2);
				}

				ListContainer<IHidObject> rhValues2 = ((RfHidOperator) rhValue)
						.getRHValues();
				if (rhValues2 != null && !rhValues2.isEmpty()) {
					for (IHidObject rhValue2 : rhValues2) {
						collectOperand(encryptedCodeAutoFilter, hidOperator,
								rfNamedElement, rhValue2);
					}
				}
			}
		} else if (rhValue instanceof RfHidOperator
				&& ((RfHidOperator) rhValue)
						.isVLOGConcatenation(true)) {
			ListContainer<IHidObject> rhValues = ((RfHidOperator) rhValue)
					.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return;
			}

			for (IHidObject rhValue2 : rhValues) {
				collectOperand(encryptedCodeAutoFilter, hidOperator,
						rfNamedElement, rhValue2);
			}
		}
	}

	/**
	 * A hid bound to anything but a missing constructor is skipped. A hid reached through an
	 * access is checked against the access's associated type with isFirstHid true; a bare hid
	 * against the closest type container of its context with isFirstHid false.
	 */
	private static void collectHid(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement, RfHid rfHid) {
		IRfNamedElement element = rfHid.getElement();
		if (!isMissingConstructor(element)) {
			return;
		}

		HidAccess parentAccess = rfHid.getParentAccess();
		if (parentAccess != null) {
			IRfNamedElement associatedType = parentAccess.getAssociatedType();
			addWrapperForScope(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, rfHid, associatedType, true);
		} else if (rfNamedElement instanceof RfNamedElement) {
			addWrapperForScope(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, rfHid,
					((RfNamedElement) rfNamedElement).getClosestTypeContainer(),
					false);
		}
	}

	/**
	 * Same as collectHid but applied to the parent hid of the access, so for h[i] it is h that
	 * gets recorded; the access must have a parent hid.
	 */
	private static void collectHidAccess(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement rfNamedElement,
			RfHidAccess rfHid) {
		Hid parentHid = rfHid.getParentHid();

		IRfNamedElement element = parentHid.getElement();
		if (!isMissingConstructor(element)) {
			return;
		}

		HidAccess parentAccess = parentHid.getParentAccess();
		if (parentAccess != null) {
			IRfNamedElement associatedType = parentAccess.getAssociatedType();
			addWrapperForScope(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, parentHid, associatedType, true);
		} else if (rfNamedElement instanceof RfNamedElement) {
			addWrapperForScope(encryptedCodeAutoFilter, hidOperator,
					rfNamedElement, parentHid,
					((RfNamedElement) rfNamedElement).getClosestTypeContainer(),
					false);
		}
	}

	/**
	 * Records an operator wrapper for the set member an unresolved hid belongs to, trying the
	 * container after alias unwrapping, then its nearest generic ancestor class in the set, then,
	 * only when isFirstHid is false, the nearest set scope enclosing the container and every set
	 * package wildcard-imported along the context's scope chain. A direct match returns at once;
	 * the import search records one wrapper per matching package.
	 */
	private static void addWrapperForScope(
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			HidOperator hidOperator, IRfNamedElement contextScope, Hid hid,
			IRfNamedElement closestTypeContainer, boolean isFirstHid) {

		if (closestTypeContainer == null) {
			return;
		}

		if (!(closestTypeContainer.getRfProject() instanceof RfProject)) {
			return;
		}

		RfProject rfProject = (RfProject) closestTypeContainer.getRfProject();

		Set<RfNamedElement> namedElementsWithEncryptedCode = rfProject
				.getNamedElementsWithEncryptedCode();

		IRfNamedElement typedefNamedElement = resolveAliasedType(closestTypeContainer);

		// A container that resolves to a type parameter records nothing.
		if (typedefNamedElement instanceof RfField
				&& ((RfField) typedefNamedElement).isTypeParameter()) {
			return;
		}

		if (namedElementsWithEncryptedCode.contains(typedefNamedElement)) {
			int fileIndex = rfProject.getFileIndex(contextScope
					.getDeclaration().getParserPath());
			encryptedCodeAutoFilter.addHidOperatorWrapper(new AutoDefineAPIWrapper(
					hid, fileIndex, contextScope, hidOperator,
					typedefNamedElement));
			return;
		}

		// Constructor calls are recorded only when their own container is in the set; ancestor,
		// enclosing and imported scopes are not searched for them.
		if (isConstructorCall(hid)) {
			return;
		}

		if (typedefNamedElement instanceof RfClass) {
			// parent class might be encryptedCode
			RfClass originTypeClass = ((RfClass) typedefNamedElement)
					.getParent();
			// The walk maps each parent to its generic class, checks that class, and visits its
			// parent next, recording at most one ancestor.
			while (originTypeClass != null) {
				RfClass gClass = originTypeClass.getGenericClass();
				if (namedElementsWithEncryptedCode.contains(gClass)) {
					int fileIndex = rfProject.getFileIndex(contextScope
							.getDeclaration().getParserPath());
					encryptedCodeAutoFilter.addHidOperatorWrapper(new AutoDefineAPIWrapper(
							hid, fileIndex, contextScope, hidOperator,
							(RfNamedElement) gClass));
					break;
				}
				originTypeClass = gClass.getParent();
			}

		}

		if (isFirstHid) {
			return;
		}

		IRfScopeElement enclosingScope = typedefNamedElement
				.getEnclosingScope();
		while (enclosingScope instanceof RfNamedElement) {
			if (namedElementsWithEncryptedCode.contains(enclosingScope)) {
				int fileIndex = rfProject.getFileIndex(contextScope
						.getDeclaration().getParserPath());
				encryptedCodeAutoFilter
						.addHidOperatorWrapper(new AutoDefineAPIWrapper(hid,
								fileIndex, contextScope, hidOperator,
								(RfNamedElement) enclosingScope));
				break;
			}
			enclosingScope = enclosingScope.getEnclosingScope();
		}

		// Every scope of the context chain is searched even after a match, so one hid can yield
		// several package wrappers.
		IRfNamedElement localContext = contextScope;
		while (localContext instanceof RfNamedElement) {
			List<ImportInfo> wildcardImports = ((RfNamedElement) localContext)
					.getWildcardImports();
			if (wildcardImports == null || wildcardImports.isEmpty()) {
				localContext = ((RfNamedElement) localContext)
						.getEnclosingScope();
				continue;
			}

			for (ImportInfo importInfo : wildcardImports) {
				if (!(importInfo.getPackage() instanceof RfPackage)) {
					continue;
				}

				RfPackage package1 = (RfPackage) importInfo.getPackage();
				if (namedElementsWithEncryptedCode.contains(package1)) {
					int fileIndex = rfProject.getFileIndex(contextScope
							.getDeclaration().getParserPath());
					encryptedCodeAutoFilter
							.addHidOperatorWrapper(new AutoDefineAPIWrapper(
									hid, fileIndex, contextScope, hidOperator,
									package1));
				}

			}

			localContext = ((RfNamedElement) localContext).getEnclosingScope();
		}
	}

	/**
	 * Unwraps list types repeatedly through their resolved types, then at most one alias through
	 * its translated type; a list resolving to an alias yields the alias's target, while an alias
	 * of an alias yields the inner alias. Null comes back as null.
	 */
	private static IRfNamedElement resolveAliasedType(
			IRfNamedElement rfNamedElement) {
		while (rfNamedElement instanceof RfListType) {
			IRfNamedElement typeElement = ((RfListType) rfNamedElement)
					.getResolvedType(true);
			rfNamedElement = typeElement;
		}

		if (rfNamedElement instanceof RfTypeAlias) {
			RfTypeAlias typeAlias = (RfTypeAlias) rfNamedElement;
			return typeAlias.getTranslatedType();
		}

		return rfNamedElement;
	}

	/**
	 * Records a hid wrapper when resolvedMember's declaration path is enabled and start's closest
	 * type container, after generic-class and alias unwrapping, or a related scope is in the set.
	 * It returns false whenever a wrapper is recorded and otherwise, exceptions included, passes
	 * result through. The path check uses encryptedCodeAutoFilter2 while wrappers go to
	 * encryptedCodeAutoFilter.
	 */
	public static boolean tryAddHidWrapper(RfHid rfHid,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter, boolean result,
			IRfNamedElement resolvedMember, IRfNamedElement start,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter2) {
		try {
			if (resolvedMember == null) {
				return result;
			}

			IRfDefElement declaration = resolvedMember.getDeclaration();
			if (declaration == null) {
				return result;
			}

			ParserPath parserPath = declaration.getParserPath();
			if (!encryptedCodeAutoFilter2.hasEncryptedCodeAutoPath(parserPath)) {
				return result;
			}

			if (!(start instanceof RfNamedElement)) {
				return result;
			}

			RfNamedElement contextScope = ((RfNamedElement) start)
					.getClosestTypeContainer();

			if (contextScope instanceof RfClass) {
				contextScope = ((RfClass) contextScope).getGenericClass();
			}

			IRfNamedElement typedefNamedElement = resolveAliasedType(contextScope);
			if (typedefNamedElement instanceof RfNamedElement) {
				contextScope = (RfNamedElement) typedefNamedElement;
			}

			IRfSingleLangProject rfProject1 = resolvedMember.getRfProject();
			if (!(rfProject1 instanceof RfProject)) {
				return result;
			}

			if (contextScope instanceof RfField
					&& ((RfField) contextScope).isTypeParameter()) {
				return result;
			}

			RfProject rfProject = (RfProject) rfProject1;

			Set<RfNamedElement> namedElementsWithEncryptedCode = rfProject
					.getNamedElementsWithEncryptedCode();

			// Every successful match returns immediately, so at most one wrapper is recorded per
			// call, unlike addWrapperForScope.
			if (namedElementsWithEncryptedCode.contains(contextScope)) {
				int fileIndex = rfProject.getFileIndex(parserPath);
				encryptedCodeAutoFilter.addHidWrapper(new AutoDefineAPIWrapper(
						rfHid, fileIndex, resolvedMember, contextScope,
						contextScope));
				return false;
			}

			if (isConstructorCall(rfHid)) {
				return result;
			}

			if (contextScope instanceof RfClass) {
				// parent class might be encryptedCode
				RfClass originTypeClass = ((RfClass) contextScope).getParent();
				while (originTypeClass != null) {
					RfClass gClass = originTypeClass.getGenericClass();
					if (namedElementsWithEncryptedCode.contains(gClass)) {
						int fileIndex = rfProject.getFileIndex(parserPath);
						encryptedCodeAutoFilter
								.addHidWrapper(new AutoDefineAPIWrapper(rfHid,
										fileIndex, resolvedMember, gClass,
										gClass));
						return false;
					}
					originTypeClass = gClass.getParent();
				}

			}

			// Hids reached through an access stop after the ancestor search; only bare hids go on
			// to enclosing scopes and imports.
			if (rfHid.getParentAccess() != null) {
				return result;
			}

			IRfScopeElement enclosingScope = contextScope.getEnclosingScope();
			while (enclosingScope instanceof RfNamedElement) {
				if (namedElementsWithEncryptedCode.contains(enclosingScope)) {
					int fileIndex = rfProject.getFileIndex(parserPath);
					encryptedCodeAutoFilter
							.addHidWrapper(new AutoDefineAPIWrapper(rfHid,
									fileIndex, resolvedMember,
									(RfNamedElement) enclosingScope,
									(RfNamedElement) enclosingScope));
					return false;
				}
				enclosingScope = enclosingScope.getEnclosingScope();
			}

			// Imports are searched along resolvedMember's scope chain, not start's.
			IRfNamedElement localContext = resolvedMember;
			while (localContext instanceof RfNamedElement) {
				List<ImportInfo> wildcardImports = ((RfNamedElement) localContext)
						.getWildcardImports();
				if (wildcardImports == null || wildcardImports.isEmpty()) {
					localContext = ((RfNamedElement) localContext)
							.getEnclosingScope();
					continue;
				}

				for (ImportInfo importInfo : wildcardImports) {
					if (!(importInfo.getPackage() instanceof RfPackage)) {
						continue;
					}

					RfPackage package1 = (RfPackage) importInfo.getPackage();
					if (namedElementsWithEncryptedCode.contains(package1)) {
						int fileIndex = rfProject.getFileIndex(parserPath);
						encryptedCodeAutoFilter
								.addHidWrapper(new AutoDefineAPIWrapper(rfHid,
										fileIndex, resolvedMember, package1,
										package1));
						return false;
					}

				}

				localContext = ((RfNamedElement) localContext)
						.getEnclosingScope();
			}

			return result;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	/**
	 * Records an operator wrapper for a hid still unbound after lookup, in an enabled path,
	 * reached through an access whose associated type relates to the set. The type's generic class
	 * and alias are checked first; only for classes are its generic ancestors and then the set
	 * packages imported along currentNamedElement's chain searched. Enclosing scopes are never
	 * searched and a bare hid is never recorded.
	 */
	public static void collectHidOperatorWrapper(Hid hid,
			HidOperator hidOperator,
			EncryptedCodeAutoFilter encryptedCodeAutoFilter,
			IRfNamedElement currentNamedElement, ParserPath parserPath) {

		try {
			IRfNamedElement scope = hid.getElement();
			if (scope != null) {
				return;
			}

			if (!encryptedCodeAutoFilter
					.hasEncryptedCodeAutoPath(parserPath)) {
				return;
			}

			HidAccess parentAccess = hid.getParentAccess();
			if (parentAccess == null) {
				return;
			}

			IRfNamedElement closestTypeContainer = parentAccess
					.getAssociatedType();
			if (closestTypeContainer == null) {
				return;
			}

			if (!(closestTypeContainer.getRfProject() instanceof RfProject)) {
				return;
			}

			RfProject rfProject = (RfProject) closestTypeContainer
					.getRfProject();

			if (closestTypeContainer instanceof RfClass) {
				closestTypeContainer = ((RfClass) closestTypeContainer)
						.getGenericClass();
			}

			IRfNamedElement typedefNamedElement = resolveAliasedType(closestTypeContainer);

			if (typedefNamedElement instanceof RfField
					&& ((RfField) typedefNamedElement).isTypeParameter()) {
				return;
			}

			Set<RfNamedElement> namedElementsWithEncryptedCode = rfProject
					.getNamedElementsWithEncryptedCode();

			if (namedElementsWithEncryptedCode.contains(typedefNamedElement)) {
				int fileIndex = rfProject.getFileIndex(parserPath);
				encryptedCodeAutoFilter.addHidOperatorWrapper(new AutoDefineAPIWrapper(
						hid, fileIndex, currentNamedElement, hidOperator,
						typedefNamedElement));
				return;
			}

			// Non-class types that are not themselves in the set stop here, before the ancestor
			// and import searches.
			if (!(typedefNamedElement instanceof RfClass)) {
				return;
			}

			// parent class might be encryptedCode
			RfClass originTypeClass = ((RfClass) typedefNamedElement)
					.getParent();
			while (originTypeClass != null) {
				RfClass gClass = originTypeClass.getGenericClass();
				if (namedElementsWithEncryptedCode.contains(gClass)) {
					int fileIndex = rfProject.getFileIndex(parserPath);
					encryptedCodeAutoFilter
							.addHidOperatorWrapper(new AutoDefineAPIWrapper(
									hid, fileIndex, currentNamedElement,
									hidOperator, (RfNamedElement) gClass));
					break;
				}
				originTypeClass = gClass.getParent();
			}

			IRfNamedElement localContext = currentNamedElement;
			while (localContext instanceof RfNamedElement) {
				List<ImportInfo> wildcardImports = ((RfNamedElement) localContext)
						.getWildcardImports();
				if (wildcardImports == null || wildcardImports.isEmpty()) {
					localContext = ((RfNamedElement) localContext)
							.getEnclosingScope();
					continue;
				}

				for (ImportInfo importInfo : wildcardImports) {
					if (!(importInfo.getPackage() instanceof RfPackage)) {
						continue;
					}

					RfPackage package1 = (RfPackage) importInfo.getPackage();
					if (namedElementsWithEncryptedCode.contains(package1)) {
						int fileIndex = rfProject.getFileIndex(parserPath);
						// For imported packages the package fills the position that the other
						// wrappers here give to hidOperator, and every matching package is
						// recorded.
						encryptedCodeAutoFilter
								.addHidOperatorWrapper(new AutoDefineAPIWrapper(
										hid, fileIndex, currentNamedElement,
										package1, package1));
					}

				}

				localContext = ((RfNamedElement) localContext)
						.getEnclosingScope();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * True only when element is a class, the project's filter exists and is enabled, and
	 * contextScope's enclosing package is in the set; the element's own location is not examined.
	 * Exceptions are logged and give false.
	 */
	public static boolean isInEncryptedCodePackage(IRfNamedElement element,
			RfProject rfProject, IRfNamedElement contextScope) {
		try {
			if (!(element instanceof RfClass)) {
				return false;
			}

			EncryptedCodeAutoFilter encryptedCodeAutoFilter = rfProject
					.getEncryptedCodeAutoFilter();

			if (encryptedCodeAutoFilter == null
					|| !encryptedCodeAutoFilter.hasEnabledEncryptedCodeAuto()) {
				return false;
			}

			if (!(contextScope instanceof RfNamedElement)) {
				return false;
			}

			RfPackage enclosingPackage = ((RfNamedElement) contextScope)
					.getEnclosingPackage();
			if (enclosingPackage == null) {
				return false;
			}

			if (rfProject.getNamedElementsWithEncryptedCode().contains(
					enclosingPackage)) {
				return true;
			}

			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}
}
