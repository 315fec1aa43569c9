/*
 * Static helpers for design elaboration: resolving element paths against an ELManager or
 * IELMemory, choosing designs and library lists from configurations, classifying parameter values
 * and field kinds, evaluating HID expressions, and parsing Verilog-style number literals into
 * VlogBitVector values. Most methods keep no state. The stateful piece is HidEvaluationGuardian,
 * made by createHidEvaluationGuardian, which holds the manager's skip settings and a step counter
 * that evaluateHidObject resets before each evaluation. Evaluation runs from evaluateGenerateBlock
 * or evaluateHidValue into evaluateHidObject, which turns evaluation exceptions into null, EMPTY
 * or DEFAULT results. The isEmptyScope and isUnknownParamValue family then classifies those
 * results. parseVlogBitVector builds on parseNumberLiteral, which returns the width and the X/Z
 * masks through array out-parameters.
 */
package ro.evvono.dvt.elaboration;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElabLiblist;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueExpression;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.elaboration.model.IELParamValue.BBoxEvaluationException;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XQueueValues;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTErrorConfiguration;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.ConstructorCallInConstantFunctionException;
import ro.evvono.dvt.model.reflection.semantic.extension.DisabledMethodEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.SkipLongExpressionEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Implements ELConstants so that the sentinel elements used below (defaultInstance,
 * undefinedInstance, falseInstance, recurrenceTypeElement, unresolvedTypeElement) can be referred
 * to without qualification.
 */
public final class ELUtils implements ELConstants {

	/**
	 * Cannot be instantiated; every member is static or a nested type.
	 */
	private ELUtils() {
	}

	//
	// Path
	//

	/** Similar to {@link ElementPath#join(ElementPath,String)}, but takes any object and joins its {@code toString()}. */
	public static ElementPath joinPathWith(ElementPath path, Object name) {
		// name must not be null, because toString() is called on it directly and a null name
		// throws NullPointerException.
		return ElementPath.join(path, name.toString());
	}

	/** Shortcut for {@link ElementPath#upperPathOf(ElementPath)}. */
	public static ElementPath upperPath(ElementPath path) {
		return ElementPath.upperPathOf(path);
	}

	/** Return the upper path of a given path, skipping block paths. */
	public static ElementPath upperPathNotInMemory(ElementPath path, IELMemory memory) {
		// A null or empty path, or a missing memory, is returned unchanged rather than as its
		// parent, so in those cases callers get the input back.
		if (path == null || path.isEmpty() || memory == null) {
			return path;
		}

		ElementPath upperPath = ElementPath.upperPathOf(path);

		// Climbs while the ancestor is a block in memory. For a.g1.g2.x with g1 and g2 blocks,
		// a.g1.g2 and a.g1 are skipped and a is returned. If every ancestor is a block, the result
		// is whatever upperPathOf gives at the top.
		while (upperPath != null && !upperPath.isEmpty()) {
			if (!memory.isBlockAt(upperPath)) {
				break;
			}

			upperPath = ElementPath.upperPathOf(upperPath);
		}

		return upperPath;
	}

	public static ElementPath swapLastTwoSegments(ElementPath childPath) {
		// Example: with last segment "3" and the segment before it "mem", the new last segment is
		// "mem3". String.valueOf turns a missing previous segment into the text "null".
		String index = childPath.lastSegment();
		String name = childPath.prevLastSegment();

		// the last two segments are merged into a single one: name followed by index
		index = new StringBuilder(String.valueOf(name)).append(index).toString();

		// Both merged segments are removed before the combined one is appended, so the result is
		// one segment shorter than the input.
		ElementPath parent = childPath.removeLastSegment().removeLastSegment();
		return ElementPath.create(parent, index);
	}

	public static ELInstance resolveInstance(ElementPath path, @NotNull ElementPath lookupPath, @NotNull ELManager mgr, boolean lookupScopes) {
		// The lookup function is chosen once and used for every lookup below: getInstanceOrLookup
		// when lookupScopes is set, otherwise findInstance only.
		Function<ElementPath, ELInstance> lookup = lookupScopes ? mgr::getInstanceOrLookup : mgr::findInstance;

		// A rooted lookup path ignores path entirely: the first segment is stripped and the rest
		// is looked up as is.
		if (lookupPath.hasRootPrefix()) {
			return lookup.apply(lookupPath.removeFirstSegment());
		}

		ElementPath fixedPath = null;
		String firstLookupSegment = null;

		// Tries path joined with lookupPath at each ancestor of path, innermost first. Example:
		// path top.a.b with lookupPath x.y tries top.a.b.x.y. If the instance at top.a.b is itself
		// named x, top.a.b.y is tried next. The same steps then repeat at top.a, at top, and once
		// with a null path.
		while (true) {
			ELInstance instance = lookup.apply(ElementPath.join(path, lookupPath));
			if (instance != null) {
				return instance;
			}

			if (path == null) {
				break;
			}

			// Computed lazily and only once, and only after the first direct lookup has failed.
			if (firstLookupSegment == null) {
				firstLookupSegment = ElementPath.firstPathOf(lookupPath).getSegmentName();
			}

			ELInstance pathInst = lookup.apply(path);
			// Covers a lookup path whose first segment names the instance at path itself. That
			// segment is then dropped; for a one-segment lookup, the instance at path is the
			// answer.
			if (pathInst != null
					&& pathInst.getNamedElement(false).getName().equals(firstLookupSegment)) {
				if (lookupPath.length() == 1) {
					instance = pathInst;
				} else {
					// Cached across loop iterations because it depends only on lookupPath.
					if (fixedPath == null) {
						fixedPath = lookupPath.removeFirstSegment();
					}
					instance = lookup.apply(ElementPath.join(path, fixedPath));
				}

				if (instance != null) {
					return instance;
				}
			}

			// Moves one level up; the loop ends only after a lookup with a null path has failed.
			path = ElementPath.upperPathOf(path);
		}

		return null;
	}

	/**
	 * ei must not be null. Error design elements are rejected even when they are IELDesign
	 * instances.
	 */
	public static boolean isDesignInstance(ELInstance ei) {
		IRfNamedElement elem = ei.getNamedElement(false);
		return elem instanceof IELDesign && !(elem instanceof ErrorDesignElement);
	}

	/**
	 * Scopes that are not named elements, including null, are never treated as VHDL.
	 */
	public static boolean isVhdlElement(IRfScopeElement elem) {
		if (elem instanceof IRfNamedElement) {
			return ((IRfNamedElement) elem).getLanguageKind() == LanguageKind.VHDL;
		}

		return false;
	}

	/**
	 * Same test as isVhdlElement but for LanguageKind.VLOG; a scope of another language returns
	 * false from both.
	 */
	public static boolean isVlogElement(IRfScopeElement elem) {
		if (elem instanceof IRfNamedElement) {
			return ((IRfNamedElement) elem).getLanguageKind() == LanguageKind.VLOG;
		}

		return false;
	}

	/**
	 * Local parameters never qualify, and a null field returns false. Other parameters qualify
	 * when declared in the parameter port list, or always when ignoreElaborableMode is set.
	 */
	public static boolean isElaborableParameter(IRfFieldElement field, boolean ignoreElaborableMode) {
		return field != null
				&& !field.isLocalParameter()
				&& (ignoreElaborableMode || field.isInParameterPortList());
	}

	public static IELDesign asDesign(IRfNamedElement elem) {
		// Never returns null: any element that is not a design, including null, maps to the
		// unresolvedTypeElement sentinel.
		return elem instanceof IELDesign ? (IELDesign) elem : unresolvedTypeElement;
	}

	@NotNull
	public static ELParamValues normalizeValues(ELParamValues values) {
		// A null set maps to the case-sensitive empty constant, since it has no case setting to
		// keep.
		if (values == null) { // no values at all
			return ELParamValues.EMPTY_CASE_SENSITIVE;
		}

		// A non-null empty set is swapped for the shared empty constant with the same case
		// sensitivity; non-empty sets are returned as they are.
		if (values.isEmpty()) {
			return values.isCaseSensitive() ? ELParamValues.EMPTY_CASE_SENSITIVE : ELParamValues.EMPTY_CASE_INSENSITIVE;
		}

		return values;
	}

	@NotNull
	public static IRfDesignElement resolveConfiguredDesign(IRfConfiguration config, IRfDesignElement design, ElementPath path) {
		// Only VHDL configurations with a selected block rule can remap the design at this path. A
		// mapping that is not a design element is ignored.
		if (config.getLanguageKind() == LanguageKind.VHDL) {
			IRfConfigurationRule rule = config.getSelectedBlockConfigRule();
			if (rule != null) {
				IRfNamedElement replacementDesign = rule.getResolvedDesignMapping(path);
				if (replacementDesign instanceof IRfDesignElement) {
					design = (IRfDesignElement) replacementDesign;
				}
			}
		}

		// Runs after the remapping, so a mapped VHDL entity is also replaced by its architecture.
		// An entity whose architecture is not a design element is returned as the entity.
		if (DesignUtils.isVHDLEntity(design)) {
			IRfScopeElement arch = design.getArchitecture();
			if (arch instanceof IRfDesignElement) {
				design = (IRfDesignElement) arch;
			}
		}

		return design;
	}

	public static Collection<? extends IRfConfigurationRule> getBlockConfigRules(IRfConfiguration config, ElementPath path) {
		// Uses the same test as resolveConfiguredDesign. Local rules are returned only when the
		// selected VHDL rule maps this path to a design; otherwise the result is null, not an
		// empty collection.
		if (config.getLanguageKind() == LanguageKind.VHDL) {
			IRfConfigurationRule rule = config.getSelectedBlockConfigRule();
			if (rule != null) {
				IRfNamedElement replacementDesign = rule.getResolvedDesignMapping(path);
				if (replacementDesign instanceof IRfDesignElement) {
					return rule.getLocalRules();
				}
			}
		}

		return null;
	}

	public static Collection<? extends IRfConfigurationRule> getSingleBlockRuleLocals(IRfConfigurationRule rule) {
		if (rule == null) {
			return null;
		}

		Collection<? extends IRfConfigurationRule> localRules = rule.getLocalRules();
		// Only a rule with exactly one local rule, which must itself be a block rule, yields that
		// nested rule's local rules. Anything else yields null.
		if (localRules != null && localRules.size() == 1) {
			IRfConfigurationRule singleRule = localRules.iterator().next();
			if (singleRule != null && singleRule.isBlockRule()) {
				return singleRule.getLocalRules();
			}
		}

		return null;
	}

	@NotNull
	public static ELLiblist resolveDefaultLiblist(IRfConfiguration config, RfMixedLangProject buildProject) {
		// Resolution order: the configuration's own default liblist; for VLOG, the enclosing
		// library plus one prefix-matched library; otherwise all project libraries; EMPTY when
		// none is found.
		List<IRfLibraryElement> liblist = config.getDefaultLiblist();
		if (liblist != null && !liblist.isEmpty()) {
			// The flag passed to ELLiblist.of is false only for DVTImplicitConfiguration, and the
			// same rule is used at every of() call in this class.
			return ELLiblist.of(liblist, !(config instanceof DVTImplicitConfiguration));
		}

		// A VLOG configuration never reaches the all-libraries branch: without an enclosing
		// library it returns EMPTY.
		if (config.getLanguageKind() == LanguageKind.VLOG) {
			IRfLibraryElement defaultLib = config.getEnclosingLibrary();
			if (defaultLib != null) {
				String rootLibName = defaultLib.getName();

				ArrayList<IRfLibraryElement> liblistFound = new ArrayList<>(2);
				liblistFound.add(defaultLib); // always first

				// Asks for libraries whose names start with the enclosing library's name. Only the
				// first one returned is appended, so the list holds at most two libraries.
				List<IRfLibraryElement> rootLibs = buildProject.getLibrariesWithPrefix(config.getRfProject(), rootLibName, 1);
				if (rootLibs != null && !rootLibs.isEmpty()) {
					liblistFound.add(rootLibs.get(0));
				}

				return ELLiblist.of(liblistFound, !(config instanceof DVTImplicitConfiguration));
			}

			return ELLiblist.EMPTY;
		}

		List<IRfLibraryElement> allLibs = buildProject.getAllLibraries();
		if (allLibs != null && !allLibs.isEmpty()) {
			return ELLiblist.of(allLibs, !(config instanceof DVTImplicitConfiguration));
		}

		return ELLiblist.EMPTY;
	}

	@NotNull
	public static ELLiblist resolveLiblist(ELInstance ei, IRfConfiguration config) {
		// Order of choice: the instance's liblist when the instance is bound to this same
		// configuration (identity comparison); then the configuration's default liblist; then the
		// instance's liblist under any configuration; then EMPTY.
		if (config != null) {
			if (ei != null && ei.getConfiguration() == config) {
				ELLiblist liblist = ei.getLiblist();
				if (liblist != null) {
					return liblist;
				}
			}

			List<IRfLibraryElement> liblist = config.getDefaultLiblist();
			if (liblist != null && !liblist.isEmpty()) {
				return ELLiblist.of(liblist, !(config instanceof DVTImplicitConfiguration));
			}
		}

		// Reached with a null config, or when the config gives no liblist. An instance liblist
		// from another configuration can still be used here.
		if (ei != null) {
			ELLiblist liblist = ei.getLiblist();
			if (liblist != null) {
				return liblist;
			}
		}

		return ELLiblist.EMPTY;
	}

	public static boolean isNotErrorConfiguration(IRfConfiguration cfg) {
		// A null configuration counts as an error here, so this one test checks both presence and
		// validity.
		return cfg != null && !(cfg instanceof DVTErrorConfiguration);
	}

	/**
	 * Decides whether a generate block is instantiated by evaluating each if or case-item
	 * condition in its HID tree. Returns a one-element list: defaultInstance when every condition
	 * seen is usable, undefinedInstance when a condition is missing or unresolved. Returns null
	 * when a condition evaluates to an unknown or zero value.
	 */
	public static List<IRfInstanceElement> evaluateGenerateBlock(IRfBlockElement gi, boolean reportConditionIssues,
	                                                             ELParamValues highPriorityValues, ElementPath path, ELManager mgr) {
		// Cancellation is checked first, so a cancelled build stops before any evaluation or
		// logging.
		mgr.checkCancelled();

		// In this manager mode no condition is evaluated and every generate block is treated as
		// present.
		if (mgr.isEachGenerateBlockOnce()) {
			return Collections.singletonList(defaultInstance);
		}

		String condName = gi.getName();
		IHidHolder hidHolder = gi.getHidHolder();

		// A block with no HID objects has no condition. With reporting on, that is an error and
		// the block becomes undefined; otherwise the block is kept.
		if (hidHolder == null || hidHolder.isHidObjectsEmpty()) {
			if (reportConditionIssues) {
				mgr.logElementError(ElaborationDebugZone.EVAL, true,
						"MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''",
						gi, path, condName);

				return Collections.singletonList(undefinedInstance);
			}

			return Collections.singletonList(defaultInstance);
		}

		// One-element array so the anonymous visitor can write the running result. It stays null
		// when no condition operator is visited.
		IRfInstanceElement[] genCond = new IRfInstanceElement[1];

		// Names in the condition are resolved through an evaluator built from highPriorityValues
		// for the block's enclosing scope at this path.
		ELParamValuesHidEvaluator hidEvaluator = highPriorityValues.createHidEvaluator((IRfNamedElement) gi.getEnclosingScope(), path, mgr);
		// One guardian serves every condition of the block; evaluateHidObject resets its step
		// counter for each condition.
		IHidEvaluationGuardian guardian = createHidEvaluationGuardian(EvalExceptionZone.GENERATE_BLOCK, gi, path, false, mgr);

		hidHolder.visitHidObject(null, new HidOperatorVisitor(null, true) {
			@Override
			public boolean visit(HidOperator opi) {
				// Only if and case-item condition operators are evaluated. Returning true lets the
				// visitor go on to the other operators.
				if (!opi.isIfCondition() && !opi.isCaseItemCondition()) {
					return true;
				}

				// Once a condition is undefined or false, the remaining operators are not
				// examined. An earlier defaultInstance result lets evaluation continue.
				if (genCond[0] == undefinedInstance || genCond[0] == falseInstance) {
					return false; // stop search
				}

				// Tags the operator only when the guardian's trackElaboration flag is set.
				guardian.markEvaluated(opi);

				IHidObject ifHid = opi.getLHValue();
				if (ifHid == null) {
					mgr.logElementError(ElaborationDebugZone.EVAL, true,
							"MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''",
							gi, path, condName);

					genCond[0] = undefinedInstance;
					return false;
				}

				// Default bit-vector context, taken from the enclosing scope. It is replaced below
				// only for VHDL conditions.
				BitVectorContext bvContext = BitVectorContext.forElement((IRfNamedElement) gi.getEnclosingScope(), true);

				// for VHDL, the bit-vector context comes from the first argument of the "??" operator
				if (gi.getLanguageKind() == LanguageKind.VHDL) {
					IRfNamedElement opiType = SDataUtils.getVariableElement(opi.getOperatorResolvedType());
					// The replacement needs an operator that resolves to a method literally named
					// "??" with at least one argument, and that first argument must carry an
					// associated type.
					if (opiType instanceof IRfMethodElement && "\"??\"".equals(opiType.getName())) {
						List<? extends IRfFieldElement> params = ((IRfMethodElement) opiType).getArguments();
						if (!params.isEmpty()) {
							IRfFieldElement selectParam = params.get(0);
							if (selectParam instanceof IRfAssociatedTypeElement) {
								bvContext = ((IRfAssociatedTypeElement) selectParam).getDataTypeBitVectorContext(
										hidEvaluator, false, null, mgr);
							}
						}
					}
				}

				ELParamValueScope ifScope = evaluateHidObject(ifHid, hidEvaluator, bvContext, guardian);
				// A missing scope value means the expression could not be evaluated. The error
				// shows the condition in VHDL or generic syntax, depending on the block's
				// language.
				if (XUtils.getScopeValue(ifScope) == null) {
					mgr.logElementError(ElaborationDebugZone.EVAL, true,
							"UNRESOLVED_GENERATE_CONDITION: Cannot resolve generate ''{0}'' condition ''{1}''",
							gi, path, condName, gi.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(ifHid) : HidUtils.toNiceString(ifHid));

					genCond[0] = undefinedInstance;
					return false;
				}

				// An empty result, such as EMPTY after a reported range or cast error, makes the
				// block undefined without a second message. A black-box DEFAULT scope that reaches
				// this test makes isEmptyScope throw BBoxEvaluationException out of the visitor.
				if (isEmptyScope(ifScope)) {
					genCond[0] = undefinedInstance;
					return false;
				}

				// isUnknownParamValue also counts a 32-bit zero as unknown, so a condition that
				// evaluates to 0 marks the block as false, and the method then returns null.
				if (isUnknownParamValue(XUtils.getScopeValue(ifScope))) {
					genCond[0] = falseInstance;
					return false;
				}

				// A usable non-zero condition keeps the visit going, so later conditions of the
				// same block can still turn the result undefined or false.
				genCond[0] = defaultInstance;
				return true; // continue search
			}
		});

		// No condition operator was found in the HID tree; this is handled like the empty HID
		// holder above.
		if (genCond[0] == null) {
			if (reportConditionIssues) {
				mgr.logElementError(ElaborationDebugZone.EVAL, true,
						"MISSING_GENERATE_CONDITION: No condition found for generate ''{0}''",
						gi, path, condName);

				return Collections.singletonList(undefinedInstance);
			}

			return Collections.singletonList(defaultInstance);
		}

		// Only falseInstance reaches the null return.
		if (genCond[0] == defaultInstance || genCond[0] == undefinedInstance) {
			return Collections.singletonList(genCond[0]);
		}

		return null;
	}

	/**
	 * Logs an unresolved-instance diagnostic at the instance's type name. The highlight starts at
	 * the data type's offset, or at the declaration start when there is no data type, and spans
	 * typeName.length() characters: offset 120 with type name "fifo" gives 120 to 124. Instances
	 * without a declaration, inside encrypted code, or without a type name are not reported.
	 */
	public static void reportInstanceError(IRfNamedElement instDesign, IRfNamedElement findDesign, IRfInstanceElement inst, String typeName,
										   IRfConfigurationRule liblistRule, ElementPath path, ELManager mgr) {
		IRfDefElement instDef = inst.getDeclaration();
		if (instDef == null || instDef.isInsideEncrypted() || typeName == null) {
			return;
		}

		if (isVhdlElement((IRfScopeElement) inst)) {
			IDataType itype = inst.getDataType();

			int typeOffset = itype != null
					? itype.getOffset()
					: instDef.getStartOffset();
			int typeEndOffset = typeOffset + typeName.length();
			int line = instDef.getStartLine();

			// For VHDL, a liblist rule marks the path as inaccessible only when it is not
			// implicit; the Verilog branch below accepts any non-null rule. The flag chooses the
			// longer message form.
			boolean hasInaccessiblePath = liblistRule != null && !liblistRule.isImplicit();

			// recurrenceTypeElement is a sentinel compared by identity; matching it always gives
			// the recurrence message, whatever findDesign holds.
			if (instDesign == recurrenceTypeElement) {
				// Every diagnostic carries a quick-fix map holding the type name and a fixed kind
				// code, which differs between messages.
				Map<String, Object> quickFixArg = new HashMap<>(4);
				quickFixArg.put("QUICKFIX_ELEMENT_NAME", typeName);
				quickFixArg.put("QUICKFIX_KIND", 54);

				mgr.logDeclarationError(ElaborationDebugZone.FIRST_PASS, true,
						"RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''",
						inst, instDef, typeOffset, typeEndOffset, line, quickFixArg,
						path, typeName);
			} else if (findDesign != null && instDesign == null) {
				// Reached when an entity was found but no design resolved for it. The message
				// names the entity; the longer form also names the path.
				String msgText = hasInaccessiblePath
						? "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture (instance ''{1}'' cannot be resolved)"
						: "UNRESOLVED_ENTITY_ARCHITECTURE: Entity ''{0}'' does not have an architecture" ;

				Map<String, Object> quickFixArg = new HashMap<>(4);
				quickFixArg.put("QUICKFIX_ELEMENT_NAME", typeName);
				quickFixArg.put("QUICKFIX_KIND", 56);

				mgr.logDeclarationError(ElaborationDebugZone.FIRST_PASS, true, msgText, inst, instDef, typeOffset, typeEndOffset, line,
						quickFixArg, path,
						findDesign.getName(), path);
			} else if (findDesign == null && DesignUtils.isVHDLComponent(inst.getVHDLPreElaborationDesign())) {
				// Reached when nothing was found and the instance's pre-elaboration design is a
				// VHDL component. If neither VHDL case matches, nothing is logged.
				String msgText = hasInaccessiblePath
						? "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound (instance ''{2}'' cannot be resolved)"
						: "UNRESOLVED_COMPONENT: Component ''{0}'' of instance ''{1}'' is not bound" ;

				Map<String, Object> quickFixArg = new HashMap<>(4);
				quickFixArg.put("QUICKFIX_ELEMENT_NAME", typeName);
				quickFixArg.put("QUICKFIX_KIND", 55);

				mgr.logDeclarationError(ElaborationDebugZone.FIRST_PASS, true, msgText,
						inst, instDef, typeOffset, typeEndOffset, line, quickFixArg,
						path,
						typeName, inst.getName(), path);
			}
		} else {
			// Non-VHDL instances use the same highlight range computation as the VHDL branch.
			IDataType itype = inst.getDataType();

			int typeOffset = itype != null
					? itype.getOffset()
					: instDef.getStartOffset();
			int typeEndOffset = typeOffset + typeName.length();
			int line = instDef.getStartLine();

			if (instDesign == recurrenceTypeElement) {
				Map<String, Object> quickFixArg = new HashMap<>(4);
				quickFixArg.put("QUICKFIX_ELEMENT_NAME", typeName);
				quickFixArg.put("QUICKFIX_KIND", 54);

				mgr.logDeclarationError(ElaborationDebugZone.FIRST_PASS, true,
						"RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''",
						inst, instDef, typeOffset, typeEndOffset, line, quickFixArg,
						path, typeName);
			} else {
				// In this branch every non-recurrence failure is reported as an undeclared module,
				// whatever findDesign holds.
				boolean hasInaccessiblePath = liblistRule != null;

				String msgText = hasInaccessiblePath
						? "UNDECLARED_MODULE: Module ''{0}'' is not declared (instance ''{1}'' cannot be resolved)"
						: "UNDECLARED_MODULE: Module ''{0}'' is not declared" ;

				Map<String, Object> quickFixArg = new HashMap<>(4);
				quickFixArg.put("QUICKFIX_ELEMENT_NAME", typeName);
				quickFixArg.put("QUICKFIX_KIND", 15);

				mgr.logDeclarationError(ElaborationDebugZone.FIRST_PASS, true, msgText, inst, instDef, typeOffset, typeEndOffset, line,
						quickFixArg, path,
						typeName, path);
			}
		}
	}

	//
	//	Parameters
	//

	private static boolean hasSpecialFieldKind(IRfNamedElement elem) {
		// Non-field elements, including null, return false. For fields, the kind must equal one of
		// the four case values exactly; no bits are masked.
		if (!(elem instanceof IRfFieldElement)) {
			return false;
		}

		switch (((IRfFieldElement) elem).getFieldKind()) {
			case 128:
			case 8192:
			case 16384:
			case 32768:
				return true;
		}

		return false;
	}

	public static boolean isUnknownParamValue(IELParamValue value) {
		// Besides empty values, a number that is not a VlogBitVector and a zero equal to ZERO_32
		// both count as unknown, so false means a usable non-zero bit vector. A BBOX value makes
		// isEmptyParamValue throw instead of returning.
		if (isEmptyParamValue(value)) {
			return true;
		}

		DVTNumber number = value.getNumber();
		if (!(number instanceof VlogBitVector)) {
			return true;
		}

		// Identity is checked first, then a raw comparison catches zero vectors that are separate
		// objects.
		if (number == VlogBitVector.ZERO_32) {
			return true;
		}

		return ((VlogBitVector) number).rawEquals(VlogBitVector.ZERO_32);
	}

	//
	//	ELParamValue :: ELParamValueScope
	//

	public static final boolean isEmptyParamValue(IELParamValue value) {
		// BBOX is not classified; it raises BBoxEvaluationException. evaluateHidObject turns that
		// into the DEFAULT scope, but callers outside such a try must expect the exception.
		if (value == IELParamValue.BBOX) {
			throw new BBoxEvaluationException();
		}
		// Unevaluated ParamValueExpression values count as empty here.
		return value == null
				|| value == IELParamValue.EMPTY
				|| value instanceof ParamValueExpression;
	}

	/** Return true if the scope or its contained parameter value cannot be used as a number; black-box values throw. */
	public static final boolean isEmptyScope(ELParamValueScope scope) {
		// DEFAULT is the scope evaluateHidObject returns for black-box values, so it raises the
		// same exception as a BBOX value instead of reading as empty.
		if (scope == ELParamValueScope.DEFAULT) {
			throw new BBoxEvaluationException();
		}

		if (scope == null) {
			return true;
		}

		if (scope.value == IELParamValue.BBOX) {
			throw new BBoxEvaluationException();
		}

		// A null value, the shared EMPTY scope or value, or an unevaluated expression all count as
		// empty.
		return scope.value == null
				|| scope == ELParamValueScope.EMPTY
				|| scope.value == IELParamValue.EMPTY
				|| scope.value instanceof ParamValueExpression;
	}

	/**
	 * True for a missing value or the NULL value.
	 */
	public static boolean isNullValue(IELParamValue value) {
		return value == null || value.isNull();
	}

	/**
	 * True unless the value is definitely true: missing, undefined, X/Z or false.
	 */
	public static boolean isNotDefinite(IELParamValue value) {
		return value == null || value.isUnresolved() || !value.isTrue();
	}

	/**
	 * True only for a present value whose number is definitely false; a missing value is not false.
	 */
	public static boolean isFalse(IELParamValue value) {
		return value != null && value.isFalse();
	}

	/**
	 * True for a missing value or the UNDEFINED value.
	 */
	public static boolean isUndefined(IELParamValue value) {
		return value == null || value == IELParamValue.UNDEFINED;
	}

	/**
	 * True for a missing scope or a scope holding a missing or UNDEFINED value.
	 */
	public static boolean isUndefined(ELParamValueScope scope) {
		return scope == null || isUndefined(scope.value);
	}

	/**
	 * True for a missing scope or a scope whose value is unknown.
	 */
	public static boolean isUnknown(ELParamValueScope scope) {
		return scope == null || scope.isUnknown();
	}

	/**
	 * True for a missing scope or a scope whose value is NULL or unknown.
	 */
	public static boolean isNullOrUnknownScope(ELParamValueScope scope) {
		return scope == null || scope.isNull() || scope.isUnknown();
	}

	public static boolean isParamValueNumber(IELParamValue pv) {
		return pv instanceof ParamValueNumber;
	}

	public static boolean isGenericOrConstant(IRfNamedElement elem) {
		// Passes when any parameter kind bit is set (see hasParameterFieldKind) or when the kind
		// equals the constant kind exactly.
		return hasParameterFieldKind(elem) || isConstantFieldKind(elem);
	}

	/**
	 * True when the element is declared inside a package, directly or in a scope nested in one.
	 */
	public static boolean isDeclaredInPackage(IRfNamedElement elem) {
		// Walks every enclosing scope outward, so an element inside a function inside a package
		// also counts. A null element returns false.
		IRfScopeElement scope = elem == null ? null : elem.getEnclosingScope();
		while (scope != null) {
			if (scope instanceof IRfPackageElement) {
				return true;
			}
			scope = scope.getEnclosingScope();
		}
		return false;
	}

	public static boolean isEnumLiteral(IRfNamedElement elem) {
		return elem instanceof IRfFieldElement && ((IRfFieldElement) elem).isEnumElement();
	}

	/**
	 * The value of an enum literal written without one: the one after the literal before it (the
	 * first, 0); null for another element or a literal with its own value.
	 */
	public static IELParamValue implicitEnumLiteralValue(IRfNamedElement elem) {
		// Literals with an explicit initial expression return null, as does anything that is not
		// an enum literal.
		if (!isEnumLiteral(elem) || ((IRfFieldElement) elem).getInitialValueExpression() != null) {
			return null;
		}
		String value = ((IRfFieldElement) elem).getInitialValue(true);
		// The initial value text is parsed as a decimal int. A missing or empty string gives null;
		// non-integer text makes Integer.parseInt throw NumberFormatException.
		return value == null || value.isEmpty() ? null : ParamValueNumber.ofNumber(VlogBitVector.ofInt(Integer.parseInt(value)));
	}

	public static boolean isClassMember(IRfNamedElement elem) {
		// elem must not be null. Only the immediate enclosing scope is tested for being a class.
		IRfScopeElement scope = elem.getEnclosingScope();
		return scope instanceof IRfNamedElement && ((IRfNamedElement) scope).xIsClass(true);
	}

	public static boolean hasParameterFieldKind(IRfNamedElement elem) {
		if (!(elem instanceof IRfFieldElement)) {
			return false;
		}

		int fieldKind = ((IRfFieldElement) elem).getFieldKind();
		// A bit test, not equality: any kind sharing a bit with 0x388 passes. Kind 8 gives 8 &
		// 0x388 = 8 and passes; kind 16384 gives 0 and fails.
		return (fieldKind & 0x388) != 0;
	}

	public static boolean isConstantOrVarField(IRfNamedElement elem) {
		if (!(elem instanceof IRfFieldElement)) {
			return false;
		}

		int fieldKind = ((IRfFieldElement) elem).getFieldKind();
		// Exact match on either of two kind values; isExpandedFieldKind tests only 4194304 and
		// isConstantFieldKind only 16384.
		return fieldKind == 4194304 | fieldKind == 16384;
	}

	public static boolean isExpandedFieldKind(IRfNamedElement elem) {
		if (elem instanceof IRfFieldElement && ((IRfFieldElement) elem).getFieldKind() == 4194304) {
			return true;
		}

		return false;
	}

	/** Return true if the supplied element is a constant. */
	public static boolean isConstantFieldKind(IRfNamedElement elem) {
		if (elem instanceof IRfFieldElement && ((IRfFieldElement) elem).getFieldKind() == 16384) {
			return true;
		}

		return false;
	}

	/** Return true if the supplied element is a constant and does not represent a parameter. */
	public static boolean isNonParameterConstant(IRfNamedElement elem) {
		// Needs both conditions: the field is not flagged as a parameter, and its kind is one of
		// the two accepted by isConstantOrVarField. A parameter of constant kind is therefore
		// rejected.
		if (elem instanceof IRfFieldElement && !((IRfFieldElement) elem).isParameter() && isConstantOrVarField(elem)) {
			return true;
		}

		return false;
	}

	/** Return true if the supplied element is a port. */
	public static boolean isPortFieldKind(IRfNamedElement elem) {
		if (!(elem instanceof IRfFieldElement)) {
			return false;
		}

		int fieldKind = ((IRfFieldElement) elem).getFieldKind();
		// Exact match on 128 or 256; isFieldKind256 tests only 256.
		return fieldKind == 128 | fieldKind == 256;
	}

	public static boolean isFieldKindEight(IRfNamedElement field) {
		if (field instanceof IRfFieldElement && ((IRfFieldElement) field).getFieldKind() == 8) {
			return true;
		}

		return false;
	}

	public static boolean isFieldKind512(IRfNamedElement field) {
		if (field instanceof IRfFieldElement && ((IRfFieldElement) field).getFieldKind() == 512) {
			return true;
		}

		return false;
	}

	public static boolean isFieldKind256(IRfNamedElement field) {
		// -1 stands for elements that are not fields and never equals 256.
		int fieldKind = -1;
		if (field instanceof IRfFieldElement) {
			fieldKind = ((IRfFieldElement) field).getFieldKind();
		}

		if (fieldKind == 256) {
			return true;
		}

		return false;
	}

	public static IRfNamedElement unwrapEntityComplement(IRfNamedElement elem) {
		// Entity complements are replaced by their entity; other elements, including null, are
		// returned unchanged.
		if (elem instanceof IRfEntityComplement) {
			elem = ((IRfEntityComplement) elem).getEntity();
		}
		return elem;
	}

	//
	// HID
	//

	/**
	 * Extend the base {@link HidEvaluationGuardianCacheImpl} and use local fields to implement a configurable
	 * {@link IHidEvaluationGuardian} whose options come from the {@link ELManager}.
	 */
	public static class HidEvaluationGuardian extends HidEvaluationGuardianCacheImpl {

		private ELManager manager;
		private EvalExceptionZone zone;
		private ElementPath hierarchyPath;
		private IRfNamedElement element;
		/**
		 * Counts evaluation steps in the current evaluation. resetStepCount clears it, and it is
		 * compared against a limit of 50.
		 */
		private int stepCount;
		// -- flags
		private boolean skipLongExpressions;
		/**
		 * Copied from manager.isHidResolutionDisabled(). When set, markEvaluated tags evaluated
		 * HIDs and operators with qualifiers.
		 */
		private boolean trackElaboration;
		/**
		 * Never null after construction: a null set from the manager is replaced by an empty one,
		 * which lets shouldSkip take its fast path.
		 */
		private Set<ElaborationExpressionControl> skipControls;
		private Set<String> skipOperatorTexts;

		private HidEvaluationGuardian(EvalExceptionZone zone, IRfNamedElement element, ElementPath hierarchyPath, int stepCount,
		                              boolean forSizeOf, ELManager manager) {
			// Every setting is read from the manager once, here. skipLongExpressions follows
			// manager.isMemoryChecked() and enables the step-limit abort in incrementStepCount.
			this.manager = manager;

			// flags
			this.skipLongExpressions = manager.isMemoryChecked();

			this.skipControls = manager.getExpressionControls();
			this.skipControls = this.skipControls != null ? this.skipControls : Collections.emptySet();

			this.skipOperatorTexts = manager.getIgnoredNames();
			this.skipOperatorTexts = this.skipOperatorTexts != null ? this.skipOperatorTexts : Collections.emptySet();

			this.zone = zone;
			this.element = element;
			this.hierarchyPath = hierarchyPath;
			this.stepCount = stepCount;
			// evaluateForSize is an inherited field.
			this.evaluateForSize = forSizeOf;

			trackElaboration = manager.isHidResolutionDisabled();
		}

		@Override
		public XValueHolderFactory getFactory() {
			// This guardian reports no value-holder factory, reports that it is not an
			// interpreter, and simulatorMode returns null.
			return null;
		}

		@Override
		public boolean isInterpreter() {
			return false;
		}

		@Override
		public boolean isInRangeEvalZone() {
			return zone == EvalExceptionZone.RANGE;
		}

		@Override
		public boolean isInPortConnectionZone() {
			return zone == EvalExceptionZone.PORT_CONNECTION;
		}

		/**
		 * The five zones that count as elaboration zones. RANGE, PORT_CONNECTION and TYPE_MATCHING
		 * each have their own query.
		 */
		@Override
		public boolean isInElaborationZone() {
			return zone == EvalExceptionZone.GENERATE_BLOCK
					|| zone == EvalExceptionZone.DEFAULT_VALUE_PARAM
					|| zone == EvalExceptionZone.CONFIG_PARAM
					|| zone == EvalExceptionZone.DEFPARAM_ASSIGN
					|| zone == EvalExceptionZone.INSTANCE_PARAM;
		}

		@Override
		public boolean useHidAccessResolved() {
			return zone == EvalExceptionZone.TYPE_MATCHING;
		}

		@Override
		public ELManager getManager() {
			return manager;
		}

		@Override
		public void updateElement(IRfNamedElement element) {
			this.element = element;
		}

		@Override
		public IRfNamedElement getElement() {
			return element;
		}

		@Override
		public ElementPath getHierarchyPath() {
			return hierarchyPath;
		}

		@Override
		public void report(UnknownEvaluationException uee) {
			// Passed to the manager together with this guardian's zone, current element and
			// hierarchy path.
			manager.reportEvaluationFailure(uee, zone, element, hierarchyPath);
		}

		@Override
		public void report(IllegalRangeException e) {
			// Positions come from the HID occurrence when it has them. A missing line or start
			// offset falls back to the element's declaration, and a missing end offset gives a
			// one-character range. Nothing is reported without an element, a project, or an
			// unencrypted declaration.
			if (element == null) {
				return;
			}

			IRfSingleLangProject rfProject = element.getRfProject();
			if (rfProject == null) {
				return;
			}

			IRfDefElement def = element.getDeclaration();
			if (def == null || def.isInsideEncrypted()) {
				return;
			}

			IHidObject causeHid = e.getCauseObject();
			// For an access HID, the parent HID is used to find the occurrence and positions of
			// the diagnostic.
			if (HidUtils.isHidAccess(causeHid)) {
				causeHid = ((HidAccess) causeHid).getParentHid();
			}

			HidOccurrence occurrence = causeHid instanceof IHidOccurrenceHolder
					? ((IHidOccurrenceHolder) causeHid).getOccurrence()
					: null;

			int line = HidUtils.getLine(occurrence);
			if (line < 0) {
				line = def.getStartLine();
			}
			int startOffset = HidUtils.getStartOffset(occurrence);
			if (startOffset < 0) {
				startOffset = def.getStartOffset();
			}
			int endOffset = HidUtils.getEndOffset(causeHid, startOffset, occurrence);
			if (endOffset < 0) {
				endOffset = startOffset + 1;
			}

			// Only the five exception types tested below produce a message; any other
			// IllegalRangeException is dropped without a report.
			if (e instanceof OutOfBoundsAggregateException) {
				OutOfBoundsAggregateException oobae = (OutOfBoundsAggregateException) e;

				rfProject.addSemanticError(1,
						"OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''",
						element.getLibPkgScope(),
						startOffset, endOffset, null, line, def.getParserPath(),
						oobae.getOutsideValue(), oobae.getCauseMessage());
			} else if (e instanceof ReversedPartSelectException) {
				rfProject.addSemanticError(1,
						"REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed",
						element.getLibPkgScope(),
						startOffset, endOffset, null, line, def.getParserPath(),
						HidUtils.toStringBuilder(causeHid, true, true, false, true, true, false, element.getLanguageKind()));
			} else if (e instanceof IllegalPartSelectIndexException) {
				// Indexed part-selects (plus or minus indexed) get the width wording; plain
				// part-selects get the indices wording.
				boolean plusIndexed = causeHid instanceof HidOperator
						&& (((IHidOperator) causeHid).isPlusIndexPartSelect() || ((IHidOperator) causeHid).isMinusIndexPartSelect());

				String msg = plusIndexed
						? "ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'"
						: "ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'";
				rfProject.addSemanticError(1,
						msg,
						element.getLibPkgScope(),
						startOffset, endOffset, null, line, def.getParserPath(),
						HidUtils.toStringBuilder(causeHid, true, true, false, true, true, false, element.getLanguageKind()));
			} else if (e instanceof ConstructorCallInConstantFunctionException) {
				String parentClassName = ((ConstructorCallInConstantFunctionException) e).getParentClassName();
				rfProject.addSemanticError(1,
						"ILLEGAL_NONCONSTANT_EXPRESSION: Cannot call constructor of ''{0}'' in constant function",
						element.getLibPkgScope(),
						startOffset, endOffset, null, line, def.getParserPath(),
						HidUtils.toStringBuilder(causeHid, true, true, false, true, true, false, element.getLanguageKind()),
						parentClassName);
			} else if (e instanceof OutOfBoundsSelectException) {
				OutOfBoundsSelectException oob = (OutOfBoundsSelectException) e;

				String packDimension = oob.getPackedDimension();
				// One error per out-of-range index, all at the same source range.
				for (String outsideIndex : oob.getOutsideValues()) {
					rfProject.addSemanticError(1,
							"OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds",
							element.getLibPkgScope(),
							startOffset, endOffset, null, line, def.getParserPath(),
							outsideIndex, packDimension);
				}
			}
		}

		@Override
		public void report(IllegalBitstreamCastException
				                   e) {
			// Unlike report(IllegalRangeException), there is no fallback to the declaration:
			// without a line or start offset from the occurrence, the error is not reported.
			IHidObject causeHid = e.getCauseObject();
			if (HidUtils.isHidAccess(causeHid)) {
				causeHid = ((HidAccess) causeHid).getParentHid();
			}

			HidOccurrence occurrence = causeHid instanceof IHidOccurrenceHolder
					? ((IHidOccurrenceHolder) causeHid).getOccurrence()
					: null;

			int line = HidUtils.getLine(occurrence);
			if (line < 0) {
				return;
			}
			int startOffset = HidUtils.getStartOffset(occurrence);
			if (startOffset < 0) {
				return;
			}

			int endOffset = HidUtils.getEndOffset(causeHid, startOffset, occurrence);
			if (endOffset < 0) {
				endOffset = startOffset + 1;
			}

			// The element and project are taken from the exception, not from this guardian's
			// element.
			IRfNamedElement declarationElement = e.getElement();
			if (declarationElement == null) {
				return;
			}

			IRfSingleLangProject rfProject = e.getRfProject();
			if (rfProject == null) {
				return;
			}

			rfProject.addSemanticError(1,
					"ILLEGAL_CAST_OPERATION: Cannot cast ''{0}'' to ''{1}'' (arrays have incompatible dimensions)",
					declarationElement.getLibPkgScope(),
					startOffset, endOffset, null, line, declarationElement.getDeclaration().getParserPath(),
					HidUtils.toNiceString(e.getSourceObject()), HidUtils.toNiceString(e.getDestObject()));
		}

		@Override
		public void incrementStepCount(int amount) {
			// Example: with skipLongExpressions set, a count of 48 plus 3 reaches 51, which is
			// over 50 and aborts. evaluateHidObject then reports the expression as a long
			// expression and returns null.
			stepCount += amount;
			if (skipLongExpressions && stepCount > 50) {
				throw new SkipLongExpressionEvaluationException();
			}
		}

		@Override
		public void checkEvaluationStepLimit(IHidObject hobj) {
			// Only logs, never aborts. It tests >= 50 while incrementStepCount aborts above 50, so
			// a count of exactly 50 is logged but not aborted.
			if (stepCount >= 50) { // threshold
				manager.logger.log(ElaborationDebugZone.EVAL, "\n[ELABORATION] Long expression:", HidUtils.toNiceString(hobj));
			}
		}

		@Override
		public void resetStepCount() {
			stepCount = 0;
		}

		@Override
		public void checkBuildCanceled() {
			manager.checkCancelled();
		}

		@Override
		public void markEvaluated(Hid hid) {
			// Tagging happens only when trackElaboration is set. Operators that are not
			// HidOperator instances are never tagged.
			if (trackElaboration) {
				hid.addQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER);
			}
		}

		@Override
		public void markEvaluated(IHidOperator opi) {
			if (trackElaboration && opi instanceof HidOperator) {
				((HidOperator) opi).addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
			}
		}

		@Override
		public boolean shouldSkip(IHidObject hidObject) {
			// Fast path: with no controls and no ignored operator texts, nothing is skipped.
			if (skipControls.isEmpty() && skipOperatorTexts.isEmpty()) {
				return false;
			}

			// HID kinds map to controls: HID to HIDS, IMPLICIT to LITERALS, ACCESS to ACCESS.
			// Operators are checked against OPERATORS, then against controls by operator kind,
			// then by operator text.
			switch (hidObject.getHidKind()) {
				case HID:
					return skipControls.contains(ElaborationExpressionControl.HIDS);
				case IMPLICIT:
					return skipControls.contains(ElaborationExpressionControl.LITERALS);
				case ACCESS:
					return skipControls.contains(ElaborationExpressionControl.ACCESS);
				case OPERATOR:
					if (skipControls.contains(ElaborationExpressionControl.OPERATORS)) {
						return true;
					}

					// The cast assumes that every object of OPERATOR kind is a HidOperator;
					// anything else would throw ClassCastException.
					HidOperator opi = (HidOperator) hidObject;

					switch (opi.getOperatorKind()) {
						case BINARY_OPERATOR:
							if (skipControls.contains(ElaborationExpressionControl.BINARY_OP)) {
								return true;
							}
						case TERNARY_OPERATOR:
							if (skipControls.contains(ElaborationExpressionControl.TERNARY_OP)) {
								return true;
							}
						case UNARY_OPERATOR:
							if (skipControls.contains(ElaborationExpressionControl.UNARY_OP)) {
								return true;
							}
						case VARIADIC_OPERATOR:
							if (skipControls.contains(ElaborationExpressionControl.VARIADIC_OP)) {
								return true;
							}
							break;
						default:
							break;
					}

					// Reached when no operator control matched. An operator whose text is in the
					// manager's ignored-names set is still skipped.
					String opiName = opi.getOperatorText();
					if (skipOperatorTexts.contains(opiName)) {
						return true;
					}
					break;
				default:
					break;
			}

			return false;
		}

		@Override
		public IXSim.XSimMode simulatorMode() {
			return null;
		}
	}

	/**
	 * Without a manager, the shared DUMMY_EVAL_GUARDIAN is returned. Otherwise each call builds a
	 * new guardian with a step count of zero.
	 */
	public static IHidEvaluationGuardian createHidEvaluationGuardian(EvalExceptionZone zone, IRfNamedElement element, ElementPath path,
			boolean forSizeOf, ELManager mgr) {
		if (mgr == null) {
			return IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN;
		}

		return new HidEvaluationGuardian(zone, element, path, 0, forSizeOf, mgr);
	}

	public static BitVectorContext resolveBitVectorContext(IHidEvaluator hidEvaluator,
	                                                       IRfNamedElement hidOwner, ElementPath hidPath, ELManager mgr) {
		// Only elements with an associated type can supply a context. Others yield null, which
		// callers must handle.
		if (!(hidOwner instanceof IRfAssociatedTypeElement)) {
			return null;
		}

		return ((IRfAssociatedTypeElement) hidOwner).getDataTypeBitVectorContext(
				hidEvaluator, false, hidPath, mgr);
	}

	/**
	 * Evaluates one HID expression and maps failures to result values. Null comes back for a null
	 * object, a long expression, an unknown evaluation, or an unsupported or arithmetic failure.
	 * DEFAULT comes back for black-box values; EMPTY for reported range, cast or disabled-method
	 * errors and for any other exception. Build cancellation, thread stop or suspend, and jump
	 * statements are rethrown.
	 */
	@NotNull
	public static ELParamValueScope evaluateHidObject(IHidObject hobj, IHidEvaluator evaluator, BitVectorContext bvContext,
	                                                  IHidEvaluationGuardian guardian) {
		try {
			// Reset before the null check, so every call starts with a fresh step budget.
			guardian.resetStepCount();

			if (hobj == null) {
				return null;
			}

			return hobj.evaluate(evaluator, bvContext, guardian);
		} catch (SkipLongExpressionEvaluationException e) {
			guardian.report(new UnknownHidObjectEvaluationException(hobj, HidUtils.toNiceString(hobj) + " [LONG EXPRESSION]"));
			return null;
		} catch (BuildCancelException | XStopThreadException | XThread.XSuspendThreadException | HidEvalJumpStatementException e) {
			throw e;
		} catch (IELParamValue.BBoxEvaluationException e) {
			// Extra logging only happens in UVM runtime elaboration mode with debug info on.
			// HidEvaluationGuardian reports a null simulator mode, so it never logs here.
			if (guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB && guardian.isAddExtraDebugInfo()) {
				guardian.logError("BlackBox path found: '" + HidUtils.toNiceString(hobj) + "'");
			}

			return ELParamValueScope.DEFAULT;
		} catch (IllegalRangeException irre) {
			guardian.report(irre);
			return ELParamValueScope.EMPTY; // return proper error value
		} catch (IllegalBitstreamCastException irbce) {
			guardian.report(irbce); // report error
			return ELParamValueScope.EMPTY; // return proper error value
		} catch (DisabledMethodEvaluationException dmee) {
			guardian.report(dmee); // reported as a disabled method call, the value stays empty
			return ELParamValueScope.EMPTY;
		} catch (UnknownEvaluationException uee) {
			guardian.report(uee);
			guardian.logError("UnknownEvaluation: " + DVTStringUtil.truncate(hobj, 200, 300));
			return null;
		} catch (UnsupportedOperationException | ArithmeticException exc) {
			guardian.report(new UnknownHidObjectEvaluationException(hobj, HidUtils.toNiceString(hobj) + " [UNSUPPORTED]"));
			guardian.logError("ELUtils.evaluateHidObject(): Unexpected Exception!");
			return null;
		} catch (XQueueValues.ExceedMaxSize e) {
			// After this warning, control falls through to the EMPTY result below the finally
			// block.
			guardian.logWarning(e.getMessage());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			guardian.logError("ELUtils.evaluateHidObject(): Unexpected Exception!");
		} finally {
			// Runs on every exit, including rethrown exceptions, so a long expression is logged
			// however evaluation ends.
			guardian.checkEvaluationStepLimit(hobj);
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * Size-of counterpart of evaluateHidObject with fewer cases. Range errors return EMPTY without
	 * a report. A long expression is reported and then yields EMPTY rather than null. Any other
	 * exception is logged and yields EMPTY.
	 */
	@NotNull
	public static ELParamValueScope evaluateHidObjectForSize(IHidObject hobj, IHidEvaluator hidEvaluator, IRfNamedElement owner,
	                                                         IHidEvaluationGuardian guardian) {
		try {
			guardian.resetStepCount();

			if (hobj == null) {
				return null;
			}

			return hobj.evaluateForSize(hidEvaluator, owner, guardian);
		} catch (SkipLongExpressionEvaluationException e) {
			guardian.report(new UnknownHidObjectEvaluationException(hobj, HidUtils.toNiceString(hobj) + " [LONG EXPRESSION]"));
		} catch (IELParamValue.BBoxEvaluationException e) {
			return ELParamValueScope.DEFAULT;
		} catch (IllegalRangeException irre) {
			return ELParamValueScope.EMPTY; // return proper error value
		} catch (BuildCancelException | XStopThreadException | HidEvalJumpStatementException e) {
			throw e;
		} catch (UnknownEvaluationException uee) {
			guardian.report(uee);
			return null;
		} catch (UnsupportedOperationException | ArithmeticException exc) {
			guardian.report(new UnknownHidObjectEvaluationException(hobj, HidUtils.toNiceString(hobj) + " [UNSUPPORTED]"));
			return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			guardian.checkEvaluationStepLimit(hobj);
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * Reduces a condition to a one-bit truth value. Evaluation is bracketed by start and end
	 * statement callbacks on the guardian's active thread, and the end callback runs in finally
	 * even when evaluation throws.
	 */
	public static IELParamValue evaluateHidValue(IHidObject cond, IHidEvaluator eval, BitVectorContext bvContext,
												 IHidEvaluationGuardian guardian) {
		ELParamValueScope scope = null;
		XThread evalThread = guardian.getActiveThread();

		try {

			guardian.callbackStartStatement(evalThread, XUtils.wrapCondition(cond));

			scope = evaluateHidObject(cond, eval, bvContext, guardian);

		} finally {
			guardian.callbackEndStatement(evalThread, cond);
		}

		// Empty scopes become the unknown bit. A DEFAULT scope makes isEmptyScope throw
		// BBoxEvaluationException to the caller.
		if (isEmptyScope(scope)) {
			return ParamValueNumber.ofNumber(VlogBitVector.UNKNOWN_BIT);
		}

		if (isParamValueNumber(XUtils.getScopeValue(scope))) {
			DVTNumber evalResult = scope.getNumber();
			// Identity comparisons against the shared single-bit constants, which are returned
			// unchanged.
			if (evalResult == VlogBitVector.UNKNOWN_BIT || evalResult == VlogBitVector.ONE_BIT
					|| evalResult == VlogBitVector.ZERO_BIT || evalResult == VlogBitVector.X_BIT) {
				// constant bits are returned as they are
				return ParamValueNumber.ofNumber(evalResult);
			}

			// convert to a truth value: compare with zero and invert the result
			evalResult = DVTNumber.equal(evalResult, VlogBitVector.ZERO_BIT);
			// Example: a value of 5 compares unequal to zero, giving ZERO_BIT, which is inverted
			// to ONE_BIT. A value of 0 gives ONE_BIT, inverted to ZERO_BIT. Any other comparison
			// result, such as an X bit, is passed through.
			if (evalResult == VlogBitVector.ONE_BIT) {
				evalResult = VlogBitVector.ZERO_BIT;
			} else if (evalResult == VlogBitVector.ZERO_BIT) {
				evalResult = VlogBitVector.ONE_BIT;
			}
			return ParamValueNumber.ofNumber(evalResult);
		}

		// Values that are not numbers: unknown maps to the unknown bit, NULL to zero, anything
		// else to one.
		return ParamValueNumber.ofNumber(XUtils.getScopeValue(scope).isUnknown() ? VlogBitVector.UNKNOWN_BIT
				: scope.isNull() ? VlogBitVector.ZERO_BIT : VlogBitVector.ONE_BIT);
	}

	/** Returns the minimum number of bits necessary to represent a {@code BigInteger} (without sign bit, and zero being represented with 1 bit). */
	@Deprecated
	public static int bitLengthOf(BigInteger that) {
		// Example: 5 gives floor(log2 5) = 2, plus 1, so 3 bits. -5 also gives 3, since only the
		// magnitude is measured. The count is computed with double-precision logarithms.
		boolean isNegative = that.signum() == -1;

		if (that.intValue() == 0) { // handle zero special case
			return 1;
		}

		final double log2 = StrictMath.log(2.0);
		double that2 = isNegative ? Math.abs(that.doubleValue()) : that.doubleValue();
		return (int) StrictMath.floor(StrictMath.log(that2) / log2) + 1;
	}

	public static VlogBitVector toVlogBitVector(IELParamValue pv) {
		// Null for empty or expression values, for null or undefined numbers, and for numbers that
		// are not VlogBitVector. A BBOX value throws from isEmptyParamValue.
		if (isEmptyParamValue(pv)) {
			return null;
		}

		DVTNumber number = pv.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return null;
		}

		if (!(number instanceof VlogBitVector)) {
			return null;
		}

		return (VlogBitVector) number;
	}

	/**
	 * Resets a value in place to its unknown state. For an XValueHolder, its unwrapped owner is
	 * reset when there is one, otherwise the holder itself. Dynamic arrays, queues and associative
	 * arrays only get an unknown size; other holders are marked unknown, and array holders also
	 * reset every item recursively. A ParamValueNumber gets its number's default; other values are
	 * left as they are.
	 */
	public static void normalizeValueBits(IELParamValue pv) {
		if (pv instanceof XValueHolder) {
			IRfNamedElement data = ((XValueHolder) pv).getNamedElement();
			IELParamValue valueHolder = XUtils.unwrapHolder(((XValueHolder) pv).getOwner()) != null ?
					XUtils.unwrapHolder(((XValueHolder) pv).getOwner()) : pv;
			if ((data.xIsDynamicArray() || data.xIsQueue() || data.xIsAssociativeArray())
					&& valueHolder instanceof XArrayValueHolder) {
				((XArrayValueHolder) valueHolder).setUnknownSize(true);
			} else {
				((XValueHolder) valueHolder).setUnknown(true);

				if (valueHolder instanceof XArrayValueHolder) {
					((XArrayValueHolder) valueHolder).forEachItem((key, element) -> {
						normalizeValueBits(element);
						return true;
					});
				}
			}
			return;
		}

		if (pv instanceof ParamValueNumber) {
			((ParamValueNumber) pv).setNumber(DVTNumber.defaultOf(pv.getNumber()));
			return;
		}
	}

	/**
	 * A new value over a copy of the given value's number, with the given value as its master
	 * (wrapped) value.
	 */
	public static IELParamValue wrapValue(IELParamValue value) {
		IELParamValue wrapper = ParamValueNumber.copyOf(value);
		wrapper.setWrapped(value);
		return wrapper;
	}

	public static IELParamValue unwrapValueCopy(IELParamValue pv) {
		// Builds a fresh holder through the original's factory with the same element, outer value
		// and instance holder, then resets the copy the way normalizeValueBits would. This code
		// makes no change to the original holder.
		if (pv instanceof XValueHolder) {
			XValueHolder originalHolder = (XValueHolder) pv;

			XValueHolder copy = (XValueHolder) originalHolder.getFactory().createValueFor(originalHolder.getXElement(), originalHolder.getOuterValue(), originalHolder.getInstanceHolder());

			IRfNamedElement data = copy.getNamedElement();

			if (data.xIsDynamicArray() || data.xIsQueue() || data.xIsAssociativeArray()) {
				((XArrayValueHolder) copy).setUnknownSize(true);
			} else {
				copy.setUnknown(true);

				if (copy instanceof XArrayValueHolder) {
					((XArrayValueHolder) copy).forEachItem((key, element) -> {
						normalizeValueBits(element);
						return true;
					});
				}
			}

			return copy;
		}

		if (pv instanceof ParamValueNumber) {
			// create a copy that keeps the element and the enum type wrapper
			return ParamValueNumber.create(DVTNumber.defaultOf(pv.getNumber()), pv.getElement(), pv.getEnumTypeWrapper());
		}

		// Any other value, including null, becomes a new number holding the default for a null
		// number.
		return ParamValueNumber.ofNumber(DVTNumber.defaultOf((DVTNumber) null));
	}

	/**
	 * Resolve the {@link VlogBitVector} number held by a {@link ParamValueNumber} through a default bit-vector context.
	 *
	 * @return the resolved number, or null if {@code pv} does not hold a {@link VlogBitVector}
	 */
	public static DVTNumber toNumber(IELParamValue pv) {
		if (pv == null) {
			return null;
		}

		if (pv instanceof ParamValueNumber) {
			DVTNumber number = ((ParamValueNumber) pv).getNumber();
			if (number instanceof VlogBitVector) {
				BitVectorContext context = BitVectorContext.forNumber(
						VlogBitVector.createWithFlags(false, 0,0,null, false, true), null);
				return context.resolveNumber(number);
			}
		}

		return null;
	}

	/** Similar to {@link IELParamValue#toRadixString(int)}, with special behavior for signed {@link VlogBitVector} instances. */
	public static String toDisplayString(IELParamValue pv) {
		if (pv == null) {
			return null;
		}
		// ParamValueType values, and numbers that are not signed VlogBitVector values, use the
		// generic display below.
		if (pv instanceof ParamValueNumber && !(pv instanceof ParamValueType)) {
			DVTNumber number = ((ParamValueNumber) pv).getNumber();
			if (number instanceof VlogBitVector && ((VlogBitVector) number).isSigned()) {
				return ((VlogBitVector) number).toStringValue(true);
			}
		}
		// Radix 10 for every value that does not take the signed branch.
		return pv.toDisplayString(null, 10, false, false);
	}

	public static IELParamValue parseParamValue(String value) {
		// Null becomes EMPTY rather than null. Any other string, even an empty one, goes to
		// VlogBitVector.ofString.
		if (value == null) {
			return IELParamValue.EMPTY;
		}

		VlogBitVector bitVector = VlogBitVector.ofString(value);
		return ParamValueNumber.ofNumber(bitVector);
	}

	/**
	 * Attempt to parse a number string and convert it to a {@code Number} object.
	 *
	 * @param value          the string representation of the number
	 * @param defaultValue   the default value if parsing fails
	 * @param masks          out: the X and Z bit masks
	 * @param bvContext      context whose width is used when the X/Z digits start at the first digit; may be null
	 * @param widthAndSize   out: [0] the width, [1] the explicit size, [2] the explicit radix
	 * @param assumeParamDec {@code true} to use a width of 64 when no explicit size is given
	 * @return the converted number (depending on the base) or {@code defaultValue}
	 * in case of error
	 */
	public static Number parseNumberLiteral(String value, Number defaultValue, BitSet[] masks, BitVectorContext bvContext, int[] widthAndSize, boolean assumeParamDec) {
		if (value == null) {
			return defaultValue;
		}
		// Fast paths for the literals "0" and "1": both get width 32, and neither touches the
		// masks or the other widthAndSize entries.
		if ("0".equals(value)) {
			widthAndSize[0] = 32;
			return BigInteger.ZERO;
		}
		if ("1".equals(value)) {
			widthAndSize[0] = 32;
			return BigInteger.ONE;
		}

		// inits
		int length = value.length();

		StringBuilder b1 = new StringBuilder(length); // digits
		StringBuilder b2 = new StringBuilder(length); // Z bits
		StringBuilder b3 = new StringBuilder(length); // X bits
		BigInteger result = null;
		Number errorNumber = defaultValue;

		// digit type
		int singleCharRadix = -1;
		int firstQuoteIndex = -1;
		// radix stays 10 and bitValueLength stays 1 unless a radix letter follows the quote.
		// singleCharRadix and widthAndSize[2] are set only in that case.
		int radix = 10;
		int bitValueLength = 1;
		boolean hasExplicitSize = false;

		// parsing
		int size = 0;
		int firstXBitIndex = -1;
		int firstZBitIndex = -1;

		try {
			// parse digits
			int i = 0;
			// A '.' anywhere means a real number and returns Float.MAX_VALUE, which
			// parseVlogBitVector rejects because it is not a BigInteger.
			for (; i < length; i++) {
				char c = value.charAt(i);
				if (c == '.') {
					return Float.MAX_VALUE;
				} else if (c == '_') { // skip '_' in number strings (e.g. "00_00")
					continue;
				} else if (c == '\'') {
					// The digits before the quote are the size, and the builders are cleared so
					// that only the digits after the quote form the value. With 8 before the
					// quote, size is 8 and widthAndSize[1] = 8; a quote with no digits before it
					// leaves size 0 and no explicit size.
					firstQuoteIndex = i;

					// get numeric bit-size, if present
					size = b1.length() == 0 ? 0 : Integer.parseInt(b1.toString());
					if (size > 0) {
						hasExplicitSize = true;
						widthAndSize[1] = size;
					}

					b1.setLength(0);
					b2.setLength(0);
					b3.setLength(0);

					// A quote at the very end is malformed and returns defaultValue.
					if (i + 1 >= length) {
						return defaultValue;
					}

					c = value.charAt(i + 1);

					// check radix, optionally preceded by the 's' (signed) marker. Example: 3'sb101
					if (Character.isAlphabetic(c)) {
						// The letter after the quote is the radix suffix, optionally preceded by
						// 's' or 'S'. A non-letter after the quote keeps radix 10.
						char radixChar = c;
						i++;
						if (c == 's' || c == 'S') {
							if (i + 1 >= length) {
								return defaultValue;
							}
							radixChar = value.charAt(i + 1);
							i++;
						}

						radix = DVTStringUtil.radixOfSuffix(radixChar);
						if (radix <= 0) { // illegal suffix
							return defaultValue;
						}

						// Bits per digit: 1 for binary, 3 for octal, 4 for hex, and 1 for any
						// other radix. Used to place X/Z bit indices and to size unsized literals.
						bitValueLength = radix == 2 ? 1
								: radix == 8 ? 3
								: radix == 16 ? 4
								: 1;
						singleCharRadix = radix;
						widthAndSize[2] = radix;
					}

					// find first digit
					c = value.charAt(i + 1);
					// Whitespace between the radix and the first digit is skipped; running off the
					// end returns defaultValue.
					while (Character.isWhitespace(c)) {
						i++;
						if (i + 1 >= length) {
							return defaultValue;
						}

						c = value.charAt(i + 1);
					}
				} else if (Character.isDigit(c)) {
					// Each value digit also appends a 0 to the Z and X builders, keeping all three
					// builders aligned digit for digit.
					b1.append(c);
					b2.append("0");
					b3.append("0");
				} else if (c == 'X' || c == 'x' || c == 'Z' || c == 'z' || c == '?') {
					// adjust index in case of multi-radix numbers, such as 'h0000
					int bitIndex = b1.length() * bitValueLength;

					// bitIndex is the digit position times bits per digit, so 0 means the X or Z
					// is the first digit. X puts the radix's all-ones digit (F, 7 or 1) in the X
					// builder; Z and ? do the same in the Z builder. The value digit becomes 0 in
					// both cases.
					if (c == 'X' || c == 'x') {
						b3.append(radix == 16 ? 'F'
								: radix == 8 ? '7'
								: '1');

						b2.append("0");

						if (firstXBitIndex == -1) {
							firstXBitIndex = bitIndex;
						}
					} else if (c == 'Z' || c == 'z' || c == '?') {
						b2.append(radix == 16 ? 'F'
								: radix == 8 ? '7'
								: '1');

						b3.append("0");

						if (firstZBitIndex == -1) {
							firstZBitIndex = bitIndex;
						}
					}

					b1.append("0");
				} else if (firstQuoteIndex != -1 && radix == 16) {
					// hexa digit (invalid characters make the BigInteger parsing fail)
					b1.append(c);
					b2.append("0");
					b3.append("0");
				} else {
					// Exponent or unit letters also return Float.MAX_VALUE. Any other character
					// makes the literal invalid and returns defaultValue.
					if (c == 'E' || c == 'e' || c == 'M' || c == 'm' || c == 'K' || c == 'k' ||
							c == 'u' || c == 'n' || c == 'p' || c == 'f' || c == 'a') {
						return Float.MAX_VALUE;
					}

					return errorNumber;
				}
			}

			if (b1.length() == 0) { /*No number?*/
				return errorNumber;
			}

			// Digits that are invalid for the radix make the BigInteger constructor throw, and the
			// catch turns that into defaultValue.
			result = new BigInteger(b1.toString(), radix);

			// Unsized widths: 64 with assumeParamDec. With an explicit radix, at least 32,
			// otherwise the digit count times bits per digit (binary, octal, hex) or the value's
			// bit length. With no quote at all, 32. Example: a hex literal with 9 digits after the
			// quote gets max(32, 36) = 36.
			if (!hasExplicitSize) {
				if (assumeParamDec) {
					size = 64;
				} else if (singleCharRadix > 0) {
					// we need a minimum of 32-bits
					if (radix == 16 || radix == 8 || radix == 2) {
						size = Math.max(32, b1.length() * bitValueLength);
					} else {
						size = Math.max(32, result.equals(BigInteger.ZERO) ? 1 : result.bitLength());
					}
				} else {
					size = 32; // default
				}
			}

			// widthAndSize[0] is written before any mask is built. Entries [1] and [2] are set
			// only for an explicit size or radix.
			widthAndSize[0] = size;

			// Masks are produced only when an X or Z digit was seen; otherwise masks keeps what
			// the caller passed in.
			if (firstXBitIndex >= 0 || firstZBitIndex >= 0) {
				if (radix == 10) {
					radix = 2; // simplify Z and X bit creation
				}

				// An X or Z in the first digit fills the whole width, not just the digits written.
				// Example: a 32-bit hex literal with a single x digit starts with X mask F. Eight
				// hex digits cover 32 bits, so seven more F digits are prepended, giving an
				// all-ones 32-bit X mask.
				boolean isXCount = firstXBitIndex == 0;
				boolean isZCount = firstZBitIndex == 0;

				if (isXCount || isZCount) {
					// The context width can only widen the fill, never narrow it.
					if (bvContext != null) {
						size = Integer.max(size, bvContext.getWidth());
					}

					// extend the mask that starts at the first digit up to the full width
					int i1 = b1.length();

					DVTStringBuilder extB1 = new DVTStringBuilder(b3.toString());
					DVTStringBuilder extB2 = new DVTStringBuilder(b2.toString());

					// Prepends all-ones digits until the digit count reaches size /
					// bitValueLength; the mask of the other kind is not extended.
					while (i1 < size / bitValueLength) {
						if (isXCount) {
							extB1.prepend(radix == 16 ? 'F'
									: radix == 8 ? '7'
									: '1');
						} else if (isZCount) {
							extB2.prepend(radix == 16 ? 'F'
									: radix == 8 ? '7'
									: '1');
						}

						i1++;
					}

					// masks[0] holds the X bits and masks[1] the Z bits, each as the BitSet of its
					// mask value.
					masks[0] = BitSetUtils.toBitSet(new BigInteger(extB1.toString(), radix));
					masks[1] = BitSetUtils.toBitSet(new BigInteger(extB2.toString(), radix));
				} else {
					masks[0] = BitSetUtils.toBitSet(new BigInteger(b3.toString(), radix));
					masks[1] = BitSetUtils.toBitSet(new BigInteger(b2.toString(), radix));
				}
			}

			// Only radixes 2, 8, 10 and 16 return the parsed value. Any other radix returns
			// defaultValue after the width and masks have already been written.
			switch (radix) {
				default:
					return errorNumber;
				case 2: /*Binary*/
				case 8: /*octal*/
				case 10: /*decimal*/
				case 16: /*hexadecimal*/
					return result;
			}
		} catch (Exception e) {
			// illegal values will cause exceptions
			return errorNumber;
		}
	}

	/** Attempt to parse a VLOG number string and return a {@link VlogBitVector} object. */
	public static VlogBitVector parseVlogBitVector(String value, Number defaultValue, BitVectorContext bvContext) {
		if (value == null || value.isEmpty()) {
			return null;
		}

		// -1 marks entries that parseNumberLiteral did not fill.
		int[] widthAndSize = { -1, -1, -1 };
		BitSet[] masks = new BitSet[2];

		Number number = parseNumberLiteral(value, defaultValue, masks, bvContext, widthAndSize, false);
		// Float.MAX_VALUE from real literals, and a defaultValue that is not a BigInteger, both
		// end up as null here.
		if (!(number instanceof BigInteger)) {
			return null;
		}

		int width = widthAndSize[0];
		EnumMap<MaskType, BitSet> xzMasks = null;
		// Empty masks are dropped, and a map with neither an X nor a Z mask becomes null, so the
		// vector is built without X/Z masks.
		if (masks[0] != null || masks[1] != null) {
			xzMasks = new EnumMap<>(MaskType.class);

			if (masks[0] != null && !masks[0].isEmpty()) {
				xzMasks.put(MaskType.X, VlogBitVector.maskBitsOrNull(width, masks[0]));
			}
			if (masks[1] != null && !masks[1].isEmpty()) {
				xzMasks.put(MaskType.Z, VlogBitVector.maskBitsOrNull(width, masks[1]));
			}

			if (xzMasks.isEmpty()) {
				xzMasks = null;
			}
		}

		// find if literal value is 'signed
		boolean isSigned = false;
		// An unquoted literal is signed; a quoted literal is signed only with s or S right after
		// the quote. Example: 5 and 4'sb1010 are signed, 4'b1010 is not.
		int sizeQuoteIndex = value.indexOf('\'');
		if (sizeQuoteIndex < 0) {
			isSigned = true; // if quote is missing, treat number as signed (e.g. 1)
		} else {
			char c = sizeQuoteIndex + 1 < value.length() ? value.charAt(sizeQuoteIndex + 1) : '0';
			if (c == 's' || c == 'S') {
				isSigned = true;
			}
		}

		// The vector spans bits width-1 down to 0, for example 7 to 0 for an 8-bit literal.
		VlogBitVector vbv = VlogBitVector.createFull(isSigned, width - 1, 0, null, true, false, false, false, null, xzMasks, (BigInteger) number);
		return vbv;
	}

	/**
	 * Instances give their VHDL pre-elaboration design; configuration rules give their design
	 * mapping for a null path. Entity complements are unwrapped, and anything that is not a design
	 * element gives null.
	 */
	public static IRfDesignElement getResolvedDesign(IRfNamedElement parent) {
		IRfNamedElement design = null;
		if (parent instanceof IRfInstanceElement) {
			design = ((IRfInstanceElement) parent).getVHDLPreElaborationDesign();
		} else if (parent instanceof IRfConfigurationRule) {
			design = ((IRfConfigurationRule) parent).getResolvedDesignMapping(null);
		}

		if (design instanceof IRfDesignElement) {
			design = unwrapEntityComplement(design);
		} else {
			design = null;
		}

		return (IRfDesignElement) design;
	}

	/**
	 * Keyed by elaboration name in insertion order: a DummyInstance's block parameter first, then
	 * the design's local elaboration constants. A later element with the same name replaces the
	 * value but keeps the first key's position.
	 */
	@NotNull
	public static Map<String, IRfNamedElement> collectElabConstants(IRfDesignElement design, IRfInstanceElement context) {
		if (design == null) {
			return Collections.emptyMap();
		}

		Map<String, IRfNamedElement> overrides = new LinkedHashMap<>(4);

		// Names are taken verbatim only when neither the design nor the context is VHDL; a null
		// context counts as not VHDL.
		boolean verbatimNames = !ELUtils.isVhdlElement((IRfScopeElement) design)
				&& !ELUtils.isVhdlElement((IRfScopeElement) context);

		if (context instanceof DummyInstance) {
			IRfFieldElement parentField = ((DummyInstance) context).getBlockParameter();
			if (parentField != null) {
				overrides.put(parentField.getElabName(verbatimNames), parentField);
			}
		}

		Collection<? extends IRfNamedElement> localElabConst = design.getLocalElabConstants();
		if (localElabConst != null) {
			for (IRfNamedElement localConst : localElabConst) {
				overrides.put(localConst.getElabName(verbatimNames), localConst);

			}
		}

		return overrides;
	}

	/**
	 * Same as collectElabConstants, except that the design's interface ports are collected along
	 * with its local elaboration constants.
	 */
	@NotNull
	public static Map<String, IRfNamedElement> collectElabConstantsAndPorts(IRfDesignElement design, IRfInstanceElement context) {
		if (design == null) {
			return Collections.emptyMap();
		}

		Map<String, IRfNamedElement> overrides = new LinkedHashMap<>(4);

		boolean verbatimNames = !ELUtils.isVhdlElement((IRfScopeElement) design)
				&& !ELUtils.isVhdlElement((IRfScopeElement) context);

		if (context instanceof DummyInstance) {
			IRfFieldElement parentField = ((DummyInstance) context).getBlockParameter();
			if (parentField != null) {
				overrides.put(parentField.getElabName(verbatimNames), parentField);
			}
		}

		Collection<? extends IRfNamedElement> localElabConst = design.getLocalElabConstantsAndInterfacePorts();
		if (localElabConst != null) {
			for (IRfNamedElement localConst : localElabConst) {
				overrides.put(localConst.getElabName(verbatimNames), localConst);
			}
		}

		return overrides;
	}

	@NotNull
	public static Map<String, IRfNamedElement> collectPortListParameters(IRfDesignElement design, IRfNamedElement parent) {
		// A DummyInstance parent gets no port-list parameters at all. Otherwise the parent's
		// language only affects how names are taken.
		if (design == null || parent instanceof DummyInstance) {
			return Collections.emptyMap();
		}

		Map<String, IRfNamedElement> overrides = new LinkedHashMap<>();

		boolean verbatimNames = !ELUtils.isVhdlElement((IRfScopeElement) design)
				&& !ELUtils.isVhdlElement((IRfScopeElement) parent);

		Collection<? extends IRfNamedElement> localElabConst = design.getPortListParameters();
		if (localElabConst != null) {
			for (IRfNamedElement localConst : localElabConst) {
				overrides.put(localConst.getElabName(verbatimNames), localConst);
			}
		}

		return overrides;
	}

	/**
	 * Without overrides, the input set is returned as is, possibly null. With overrides, a fresh
	 * set holding the input's elements is always returned, so the caller can add to it without
	 * touching the input.
	 */
	public static Set<IRfNamedElement> ensureIdentitySet(Set<IRfNamedElement> set, boolean hasOverrides) {
		if (!hasOverrides) {
			return set;
		}

		Set<IRfNamedElement> temp = new OptimizedIdentityHashSet<>();
		if (set != null && !set.isEmpty()) {
			temp.addAll(set);
		}
		return temp;
	}

	/**
	 * Walk up the instances above {@code path} that are present in {@code memory}.
	 *
	 * @param outRefElements out - the named elements of the upper instances
	 * @param level          in-out - {@code level[0]} is incremented for each upper instance that is not a block
	 */
	public static void collectUpperInstances(ElementPath path, Set<IRfNamedElement> outRefElements, int[] level, IELMemory memory) {
		ELInstance ei;
		// Stops at the first ancestor path with no instance in memory, so instances above a gap
		// are not collected. Example: for top.u1.g.u2 with g a block, top.u1.g is added without
		// counting, then top.u1 and top each add 1 to level[0].
		ElementPath upperPath = ElementPath.upperPathOf(path);
		if (upperPath != null && !upperPath.isEmpty()) {
			do {
				ei = memory.getInstance(upperPath);
				if (ei == null) {
					return;
				}

				IRfNamedElement upperInstDeflt = ei.getNamedElement(false);
				outRefElements.add(upperInstDeflt);
				if (!DesignUtils.isBlock(upperInstDeflt)) {
					level[0]++;
				}

				upperPath = upperPath(upperPath);
			} while (upperPath != null && !upperPath.isEmpty());
		}
	}

	public static int countNonBlockUpperInstances(ElementPath path, IELMemory memory) {
		// Same walk and stop rule as collectUpperInstances, returning the count instead of
		// collecting elements. The instance at path itself is not counted.
		ElementPath upperPath = ElementPath.upperPathOf(path);
		int level = 0;
		if (upperPath != null && !upperPath.isEmpty()) {
			do {

				ELInstance ei = memory.getInstance(upperPath);
				if (ei == null) {
					break;
				}

				IRfNamedElement upperInstDeflt = ei.getNamedElement(false);
				if (!DesignUtils.isBlock(upperInstDeflt)) {
					level++;
				}

				upperPath = upperPath(upperPath);
			} while (upperPath != null && !upperPath.isEmpty());
		}

		return level;
	}

	/** Use the project's build configuration to set elaboration-liblists in the provided configuration. */
	public static void applyLibrariesFromBuildConfig(IRfConfiguration config, RfMixedLangProject buildProject) {
		// Only implicit configurations, or configurations with no default liblist, are filled; an
		// explicit liblist is left alone.
		if (!((config instanceof DVTImplicitConfiguration) || config.getDefaultLiblist() == null || config.getDefaultLiblist().isEmpty())) {
			return;
		}

		ElabLiblist elabLiblist = BuildConfigManager.getElabLiblist(buildProject.getProject());
		if (!(elabLiblist == null || elabLiblist.isEmpty())) {
			Collection<? extends IRfLibraryElement> allLibs = buildProject.getAllLibraries();

			List<IRfLibraryElement> libs = new ArrayList<>(2);
			// Libraries are added in build-config order, and each name adds every project library
			// with exactly that name. If no name matches, the configuration keeps its current
			// liblist.
			for (String libName : elabLiblist.getElabListlists()) {
				for (IRfLibraryElement lib : allLibs) {
					if (libName.equals(lib.getName())) {
						libs.add(lib);
					}
				}
			}

			if (!libs.isEmpty()) {
				config.setDefaultLiblist(libs);
			}
		}
	}

	/**
	 * List the instances that are direct children of a given instance {@code path},
	 * looking through the instances stored under that path; at most {@code maxCount} instances are returned.
	 */
	public static List<ELInstance> listDirectChildInstances(IELMemory memory, ElementPath instancePath, int maxCount) {
		if (memory == null){
			return Collections.emptyList();
		}
		// Candidates from getInstancesUnder are filtered down to direct children of the path.
		Map<ElementPath, ELInstance> allInstances = memory.getInstancesUnder(instancePath, false);
		if (allInstances == null) {
			return Collections.emptyList();
		}

		List<ELInstance> immediateInstances = new ArrayList<>();
		for (ElementPath eps : allInstances.keySet()) {
			if (instancePath.isDirectParentOf(eps)) {
				// The instance is fetched again from memory by path rather than taken from the map
				// value.
				ELInstance eii = memory.getInstance(eps);
				immediateInstances.add(eii);
			}

			// The cap is checked after each key, so the scan stops as soon as maxCount children
			// have been collected.
			if (immediateInstances.size() == maxCount) {
				break;
			}
		}

		return immediateInstances;
	}

	/**
	 * Return the nearest enclosing package or design scope (the scope itself included) if it is semantically enabled,
	 * null otherwise.
	 */
	public static IRfScopeElement findEnabledScope(IRfScopeElement scope) {
		// The first package or design found decides the result: if its raw semantic-enable value
		// is not 3, null is returned without looking at outer scopes. Other kinds of scope pass
		// the search on to their enclosing scope.
		if (scope == null) {
			return null;
		} else if (scope instanceof IRfPackageElement) {
			return ((IRfPackageElement) scope).getSemanticEnableRaw() == 3 ? scope : null;
		}else if (scope instanceof IRfDesignElement) {
			return ((IRfDesignElement) scope).getSemanticEnableRaw() == 3 ? scope : null;
		}
		return findEnabledScope(scope.getEnclosingScope());
	}

	/** Returns the parameter values of the instance at {@code path}, merged with those of its enclosing block chain. */
	public static ELParamValues resolveParamValuesChain(ElementPath path, ELManager mgr) {
		// Null when no instance exists at path.
		ELInstance ei = mgr.findInstance(path);
		if (ei == null) {
			return null;
		}

		Deque<ELInstance> chain = new ArrayDeque<>();
		ELInstance current;
		// Pushes the instance and each enclosing block instance to the front of the deque,
		// stopping at the first instance that is not a block or is missing.
		for (current = ei; current != null && current.isBlock(); current = mgr.findInstance(path)) {
			chain.push(current);
			path = ElementPath.upperPathOf(path);
		}

		// current differs from ei only when ei is a block; the enclosing instance reached at that
		// point is pushed too.
		if (current != ei) {
			// also push the first enclosing instance that is not a block
			chain.push(current);
		}

		final ELParamValues paramValues;

		// A non-block instance returns its own values directly, without copying.
		if (chain.isEmpty()) {
			paramValues = ei.getParamValues();
		} else {
			// Case sensitivity is off when ei's element is VHDL.
			paramValues = ELParamValues.createWithCapacity(4, !isVhdlElement((IRfScopeElement) ei.getNamedElement(false)));

			// Iteration starts with the last element pushed, so values are added from the
			// outermost instance inward.
			for (ELInstance loop : chain) {
				paramValues.putAll(loop.getParamValues());
			}
		}

		return paramValues;
	}

}
