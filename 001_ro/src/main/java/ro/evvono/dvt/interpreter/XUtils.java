/*
 * Static helpers the interpreter shares for classifying hids, ports, nets and action blocks, for
 * walking hid object trees, and for reading values held in value holders. Dependency collection
 * comes in two families. In the first, collectReferencedHids drives collectHids and collectHid,
 * which add the hids a driver reads to a result set while an exclusion set removes loop indexes
 * and method-local declarations. In the second, collectStatementRefs drives collectRhsHids, which
 * splits a statement into written destinations and read objects. collectHierarchicalIds runs
 * InitialBlockVisitor over an action block and hands each instance path it resolves to
 * addPathWithParents. Timing and hit counters live in static maps that only the debugMode-gated
 * methods update; printStatistics prints them, and resetStats or printStatsAndClear clears them.
 */
package ro.evvono.dvt.interpreter;

import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_ALIAS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_BLOCKING_ASSIGN;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_CONTINUOUS_ASSIGN;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_DECLARATION_ASSIGN;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_NONBLOCKING_ASSIGN;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_PORT_CONNECTION;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier.IS_PORT_EXPRESSION;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.LOOP_INDEX_VAR_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidUtils.isHid;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidUtils.isHidAccess;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidUtils.isHidImplicit;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidUtils.isOperator;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidUtils.toNiceString;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHid;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHidOperator;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DeclarationStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedContinuousAssign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.DelayedTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledAssignment;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.EventControlledTriggerEvent;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ForLoopStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ForkJoinStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.IInitialValueDeclarationStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallPlaceholder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.RegionNonBlockingAssign;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator.XEventControl;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator.XEventControlKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.TestHelperCommon;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.dvt.utils.XGlobalCache.TimeScale;

/**
 * Methods that are needed by the interpreter but not directly by the 
 * {@link ELParamValueScope} or {@link IELParamValue} classes are placed here. 
 * Check {@link ELUtils} as well.
 */
public class XUtils {
	
	/**
	 * Result of getTransitionKind, which reads only bit 0 of a transition value and returns
	 * FALLING, TURN_OFF, MINIMUM or RISING; that method never returns NONE.
	 */
	public enum TransitionKind {
		FALLING, RISING, TURN_OFF, MINIMUM, NONE
	}
	public enum PortDirection {
		NONE, INPUT, INOUT, OUTPUT
	}
	
	/**
	 * Visits every IHid under an action block. For each hid it climbs the parent chain to the
	 * nearest hid whose element is an instance and records the memory paths that resolve for it.
	 * It clears allStatic when it meets a virtual-interface-typed hid or a call to a class or
	 * package method. Calls to other methods are followed into the method bodies by a fresh
	 * visitor that shares the same flag and sets, so everything found at any depth reaches the
	 * caller.
	 */
	static class InitialBlockVisitor implements IHidVisitor {
		/**
		 * Shared with every nested visitor and with collectHierarchicalIds, which starts it at
		 * true; this class only ever lowers it to false, so one dynamic reference anywhere is
		 * enough to mark the whole block as not static.
		 */
		private AtomicBoolean allStatic;
		private IRfScopeElement scope;
		private IELMemory memory;
		private ELInstance instance;
		/**
		 * Filled by resolvePath and read back by collectHierarchicalIds after the visit; nested
		 * visitors receive the same set, so paths found inside called methods are included.
		 */
		private Set<ElementPath> resolvedPaths;
		/**
		 * Method hids already descended into; checking it before recursing stops endless recursion
		 * when methods call each other or themselves.
		 */
		private Set<IHid> visitedMethods;

		private InitialBlockVisitor(AtomicBoolean allStatic, IRfScopeElement scope,
			IELMemory memory, ELInstance instance, Set<ElementPath> resolvedPaths,
			Set<IHid> visitedMethods) {
			this.allStatic = allStatic;
			this.scope = scope;
			this.memory = memory;
			this.instance = instance;
			this.resolvedPaths = resolvedPaths;
			this.visitedMethods = visitedMethods;
		}

		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}

		/**
		 * Every path through this method returns true, so the traversal always continues into the
		 * children; the visitor's results come only from its side effects on allStatic,
		 * resolvedPaths and visitedMethods.
		 */
		public boolean checkHid(IHid hid) {
			if (hid == null) {
				return true; // Continue visiting the children
			}
			IRfNamedElement element = hid.getElement();
			if (element == null) {
				return true; // Continue visiting the children
			}

			// A method hid seen before returns at once and skips both path resolution and
			// recursion, so each method body is processed at most once per collectHierarchicalIds
			// run.
			boolean isMethod = (element instanceof IRfMethodElement);
			if (isMethod) {
				if (visitedMethods.contains(hid)) {
					return true; // Continue visiting the children
				} else {
					visitedMethods.add(hid);
				}
			}

			// Resolve the first instance found up the hid chain
			IHid currentRoot = hid;
			// Walks from the hid up through getParentHid; only the first ancestor (or the hid
			// itself) whose element is an instance is resolved, and the loop ends without
			// resolving anything if none is found.
			do {
				IRfNamedElement currentRootElement = currentRoot.getElement();
				if (currentRootElement instanceof IRfInstanceElement) {
					// Forms the relative instance path from the hid's hierarchical name plus its
					// own name, e.g. hierarchical name "u1" and name "u2" give u1.u2.
					ElementPath localPath = ElementPath.join(currentRoot.getHierarchicalName(), currentRoot.getName());
					boolean found = false;
					found = resolvePath(localPath);
					// When the relative path is not a memory instance, it is retried under the top
					// instance path and then under each shorter prefix. For example, with instance
					// path top.a.b and local path c, the lookups are top.a.b.c, top.a.c and top.c.
					// The loop stops at the first hit, or when the prefix runs out.
					if (!found) {
						ElementPath pathPrefix = instance.getPath();
						do {
							if (resolvePath(ElementPath.join(pathPrefix, localPath)) == true) {
								break;
							}
							pathPrefix = ElementPath.upperPathOf(pathPrefix);
						} while (pathPrefix != null && !pathPrefix.isEmpty());
					}
					// Stops the upward walk after the nearest instance ancestor, whether or not a
					// path resolved.
					break;
				}
			} while ((currentRoot = currentRoot.getParentHid()) != null);

			// Non-method hids only affect the flag: a hid whose data type is a virtual interface
			// lowers allStatic, and the & keeps it false once any earlier hid lowered it.
			if (!isMethod) {
				boolean isVirtualIntf = (element instanceof IRfAssociatedTypeElement) &&
						(((IRfAssociatedTypeElement) element).getDataType() != null) &&
						(((IRfAssociatedTypeElement) element).getDataType().isVirtualInterface());

				allStatic.set(allStatic.get() & !isVirtualIntf);

				return true; // Continue visiting the children 
			}

			// It's a method call
			IRfScopeElement parent = element.getEnclosingScope();
			// Calls to methods declared in a class or package lower allStatic and are not
			// descended into. Any other method is visited by a new InitialBlockVisitor that shares
			// this visitor's flag and sets, so its findings merge into the same results.
			if (parent instanceof IRfClassElement || parent instanceof IRfPackageElement) {
				allStatic.set(false);
				return true; // Continue visiting the children
			}

			// Visit the methods
			element.visitHidObject(null,
				new InitialBlockVisitor(allStatic, scope, memory, instance, resolvedPaths,
						visitedMethods));
			return true; // Continue visiting the children
		}

		/**
		 * Returns true when memory has an instance at exactly this path. Failing that, it looks
		 * for indexed siblings with the same base name by asking memory for instances keyed
		 * between parent."name[" and parent."name]", both bounds included. Each match no longer
		 * than the requested path is recorded, so u[0] and u[1] are found for u but their
		 * sub-instances are not.
		 */
		private boolean resolvePath(ElementPath path) {
			ELInstance currentHolder = memory.getInstance(path);
			if (currentHolder != null) {
				resolvedPaths.add(path);
				return true;
			} else {
				// Look for indexed instances with the same name
				String lastName = path.lastSegment();
				// The two bounds differ only in the bracket after the name, so the requested range
				// covers only keys that begin with the name followed by an opening bracket.
				ElementPath prefixToBracket = ElementPath.join(ElementPath.upperPathOf(path), lastName + "[");
				ElementPath prefixToBracket2 = ElementPath.join(ElementPath.upperPathOf(path), lastName + "]");
				Map<ElementPath, ELInstance> foundInstances = memory.getInstancesBetween(prefixToBracket, true,
					prefixToBracket2, true, false);
				boolean resolved = false;
				for (Entry<ElementPath, ELInstance> item : foundInstances.entrySet()) {
					// Drops entries with more segments than the requested path, such as instances
					// nested inside an indexed instance.
					if (item.getKey().length() > path.length()) {
						// skip entries deeper than the requested path
						continue;
					}
					resolvedPaths.add(item.getKey());
					resolved = true;
				}
				return resolved;
			}
		}

		@Override
		public Class<IHid> getType() {
			return IHid.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkHid((IHid) obj);
		}
	}

	/**
	 * Encapsulation for array member lookup results.
	 */
	public static class ItemEntry {
		/** The array member values. */
		public List<IELParamValue> values;
		/** The associated computed value. See {@link #toSelectProxy(IELParamValue, BitVectorContext, IHidEvaluationGuardian)} */
		public IELParamValue value;
		
		public ItemEntry(List<IELParamValue> values, IELParamValue value) {
			this.values = values;
			this.value = value;
		}
	
		/**
		 * General select proxy creation.
		 * @param value the parent value, usually the array
		 * @param context Bit context to apply to this select proxy
		 * @param guardian Guardian logic to use when evaluating the select
		 */
		public XSelectProxy toSelectProxy(IELParamValue value, BitVectorContext context,
				IHidEvaluationGuardian guardian) {
			// One XComputedSelect is built per stored value, in list order; with an empty values
			// list the proxy receives a null selects container.
			ListContainer<XComputedSelect> selects = null;
			//Create the select proxies
			for (IELParamValue itm : values) {
				// listHolderAdd may return a different container than it was given, so the result
				// is reassigned on every iteration.
				selects = OptimizedUtils.listHolderAdd(selects, new XComputedSelect(null, itm));
			}
	
			return new XSelectProxy(value, selects, context, guardian);
		}
	}

	/**
	 * Encapsulates the {value holder \ name \ element}. This is used to override the name mapping for a holder.
	 */
	public static class NameScope {
		/**
		 * Key under which the holder stores the value; getValue and the override's evaluate both
		 * read it through this name at call time, so later writes to the holder are seen.
		 */
		private String name; // the name used for mapping in the XValueHolder
		IRfNamedElement element; // the element that has this name
		XValueHolder holder;

		public NameScope(XValueHolder holder, IRfNamedElement element, String name) {
			super();
			this.holder = holder;
			this.element = element;
			this.name = name;
		}

		public static NameScope of(XValueHolder holder, IRfNamedElement element, String name) {
			return new NameScope(holder, element, name);
		}

		/**
		 * Reads the holder's current value directly by name on every call; nothing is cached here.
		 */
		public IELParamValue getValue() {
			return holder.getValueDirectly(name);
		}

		public XValueHolder getHolder() {
			return holder;
		}

		/**
		 * Wraps the holder in an XEvalOverrideHid around an anonymous Hid with this scope's name.
		 * When the Hid is evaluated, it ignores the context and guardian and returns a scope
		 * holding the holder's current value under the same name, using the evaluator passed to
		 * it. pickEvaluator later uses the override's evaluator instead of the caller's.
		 */
		public XEvalOverrideHid createEvalOverride(int index, int virtualIndex) {
			return new XInstValueHolder.XEvalOverrideHid(holder, new Hid(name, null, index, virtualIndex, 0L) {
				private static final long serialVersionUID = 1L;

				@Override
				public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
						IHidEvaluationGuardian guardian) {
					return ELParamValueScope.create(NameScope.this.getValue(), evaluator, NameScope.this.name,
							null);
				}

				@Override
				public LanguageKind getLanguageKind() {
					return LanguageKind.VLOG;
				}
			});
		}
	}

	/**
	 * Callback that createOperator delegates evaluation, left-hand value and right-hand values to.
	 * The defaults give no left or right values, so an implementation that supplies only
	 * evaluateBody yields an operator with null operands. createOperator does not call
	 * getVirtualOffset2.
	 */
	public interface IXEvaluateBody {
		ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext selectError,
				IHidEvaluationGuardian guardian);

		default IHidObject getLHValue2() {
			return null;
		}

		default ListContainer<IHidObject> getRHValues2() {
			return null;
		}

		default int getVirtualOffset2() {
			return -1;
		}
	}

	/**
	 * Flag for checking if debug log messages should be printed.
	 * Compare to 'interpDebugOn' static field
	 */
	public static final boolean debugEnabled = Boolean.parseBoolean(
		System.getenv("DVT_ENABLE_SV_INTERP_DEBUG"));

	/**
	 * Flag for checking if extra debug log messages should be printed.
	 * Compare to 'interpDebugOn' static field
	 */
	public static final boolean debugExtraEnabled = Boolean.parseBoolean(
		System.getenv("DVT_ENABLE_SV_INTERP_DEBUG_EXTRA"));

	/**
	 * Prefix shared with other interpreter code for names that carry a repeat index.
	 */
	public static final String repeatIndexPrefix = "[repeat index @";
	/**
	 * Compared with the printed form from toNiceString in isRunTestCall, so only a call that
	 * prints exactly as this text matches.
	 */
	private static final String runTestSignature = "run_test()";

	/** Extra internal debugging statistics */
	public static final boolean debugMode = "true".equals(System.getenv("DVT_DEBUG_MODE"));
	/**
	 * Shared constant; BigDecimal is immutable, so one instance can be reused.
	 */
	public static final BigDecimal minusOne = BigDecimal.valueOf(-1);
	public static final Set<HidFlatteningOption> fullFlattening;
	public static final Set<HidFlatteningOption> implicitAndConstantFlattening;
	public static final Set<HidFlatteningOption> selectAwareFlattening;
	static
	{
		// The three sets nest: implicitAndConstantFlattening ignores implicits and constants,
		// selectAwareFlattening also ignores objects inside selects, and fullFlattening also
		// ignores iff expressions. They are wrapped unmodifiable because every caller shares the
		// same static instances.
		fullFlattening = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IFF_EXPRESSION,
				HidFlatteningOption.IGNORE_IMPLICITS,
				HidFlatteningOption.IGNORE_CONSTANTS,
				HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
		implicitAndConstantFlattening = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
				HidFlatteningOption.IGNORE_CONSTANTS));
		selectAwareFlattening = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
				HidFlatteningOption.IGNORE_CONSTANTS,
				HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
	}
	
	/**
	 * Compile-time switches that other interpreter code reads; they are final, so any change needs
	 * a rebuild.
	 */
	public static final boolean useCachedEvaluation = true;
	public static final boolean useFastPath = true;
	public static final boolean useStrictChecks = true;
	/** The UVM report handler's verbosity query is answered with the verbosity configured for the run. */
	public static final boolean overrideUvmVerbosity = true;
	/**
	 * Status codes for callers elsewhere in the interpreter; this class does not read them.
	 */
	public static final int statusNone = 0;
	public static final int statusSome = 1;

	/**
	 * *************************************************
	 *  Performance statistics
	 * *************************************************
	 */
	private static final Map<String, Integer> hitCounts = new HashMap<>();
	/**
	 * Total nanoseconds per "scope.name" key, summed by stopTiming; keys present here are left out
	 * of the plain hit list and shown in the timing table instead.
	 */
	private static final Map<String, Long> timeTotals = new HashMap<>();
	/**
	 * Latest start time per key; a second startTiming on the same key before stopTiming overwrites
	 * it, so a nested or recursive entry is timed from its innermost start.
	 */
	private static final Map<String, Long> startTimes = new HashMap<>();
	/**
	 * Insertion-ordered, so printStatistics lists the categories in the order resetStats seeds
	 * them, with later new categories at the end.
	 */
	private static final Map<String, Integer> inlineStats = new LinkedHashMap<>();

	/**
	 * These two counters are not gated by debugMode and are reset only by resetStats;
	 * getInlineRatio reports them as successes over attempts.
	 */
	private static int inlineAttempts;
	private static int inlineSuccesses;

	/**
	 * Written through setInterpDebugOn; unlike debugEnabled it can change at run time.
	 */
	public static boolean interpDebugOn;

	/**
	 * Clears every statistic, not gated by debugMode. It then seeds each inline category with 0,
	 * so the inline table lists every category even if it is never hit.
	 */
	public static void resetStats() {
		//Reset all existing results
		hitCounts.clear();
		timeTotals.clear();
		startTimes.clear();
		inlineAttempts = 0;
		inlineSuccesses = 0;

		//Reset categories
		inlineStats.put("unsuccessful inline singleton method (null test)", 0);
		inlineStats.put("unsuccessful inline singleton method (non-null test)", 0);
		inlineStats.put("inline single return statement method", 0);
		inlineStats.put("inline single return statement method recursive", 0);
		inlineStats.put("inline singleton method (null test)", 0);
		inlineStats.put("inline singleton method (non-null test)", 0);
		inlineStats.put("inline if-then-else method", 0);
		inlineStats.put("changed ternary operator to imply operator", 0);

	}

	/**
	 * Prints first, which only produces output when debugMode is set, and then clears the maps in
	 * every case. inlineStats is emptied rather than reseeded, so categories reappear only when
	 * counted again. The inline attempt and success counters are left untouched.
	 */
	public static void printStatsAndClear() {
		printStatistics(TestHelperCommon.stdOut);

		hitCounts.clear();
		timeTotals.clear();
		startTimes.clear();
		inlineStats.clear();
	}

	/**
	 * For connected-type hids the element's name replaces the name written at the reference. The
	 * result is lowercased for VHDL, judged from the element when it resolved and from the hid
	 * otherwise, so VHDL names compare case-insensitively.
	 */
	public static String getHidName(IHid hid) {
		String name = hid.getName();
		
		IRfNamedElement hidElement = hid.getElement();
		if (hidElement == null) {
			return hid.getLanguageKind() == LanguageKind.VHDL ? name.toLowerCase() : name; 
		}
		else { 
			if (AssociationUtils.isConnectedType(hid)) {
				name = hidElement.getName();
			}
			
			return hidElement.getLanguageKind() == LanguageKind.VHDL ? name.toLowerCase() : name;
		}
	}

	/**
	 * Composite types give their alias name, which is never lowercased; other elements give their
	 * name, lowercased for VHDL. A null element gives null.
	 */
	public static String getElementName(IRfNamedElement element) {
		if (element == null) {
			return null;
		}

		if (element instanceof IRfCompositeTypeElement) {
			return ((IRfCompositeTypeElement) element).getAliasName();
		}

		String ret = element.getName();

		if (element.getLanguageKind() == LanguageKind.VHDL) {
			return ret.toLowerCase();
		} else {
			return ret;
		}
	}

	/**
	 * Builds an anonymous HidOperator whose position comes from the occurrence and whose evaluate,
	 * getLHValue and getRHValues all forward to evaluateBody. The language is fixed to VLOG, and
	 * getVirtualOffset reads the occurrence each time.
	 */
	public static HidOperator createOperator(int operatorType, OperatorKind kind, String openToken,
			HidOperatorOccurrence occurrence, long qualifier, IXEvaluateBody evaluateBody) {
		return new HidOperator(operatorType, kind,
			openToken, occurrence.getOffset(), occurrence.getLine(), -1, -1, qualifier) {
			private static final long serialVersionUID = 1L;

			@Override
			public IHidObject getLHValue() {
				return evaluateBody.getLHValue2();
			}

			@Override
			public ListContainer<IHidObject> getRHValues() {
				return evaluateBody.getRHValues2();
			}

			@Override
			public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext selectError,
					IHidEvaluationGuardian guardian) {
				return evaluateBody.evaluateBody(this, evaluator, selectError, guardian);
			}

			@Override
			public LanguageKind getLanguageKind() {
				return LanguageKind.VLOG;
			}

			@Override
			public int getVirtualOffset() {
				return occurrence.getVirtualOffset();
			}
		};
	}
	

	/**
	 * Collects the X and Z mask bits of a VlogBitVector value. Array holders, non-VlogBitVector
	 * numbers and vectors that are not real-valued all get BitSetUtils.bitBelow(0). The mask sets
	 * are cloned or shifted before they are returned, so the caller can modify the result without
	 * touching the vector's masks.
	 */
	public static BitSet getXzBits(IELParamValue value, boolean ignoredPartitionedVars) {
		if (value instanceof XArrayValueHolder) {
			return BitSetUtils.bitBelow(0);
		}
		
		DVTNumber number = value.getNumber();
		if (!(number instanceof VlogBitVector)) {
			return BitSetUtils.bitBelow(0);
		}
		
		VlogBitVector vec = (VlogBitVector) number;
		// Only vectors for which isRealValued is true have their masks read; all others end here.
		if (!vec.isRealValued()) {
			return BitSetUtils.bitBelow(0);
		}
		// width is used only when ignoredPartitionedVars is set: the Z bits are then moved up by
		// width, so X and Z share one set without overlapping. For a 4-bit value with Z on bit 1,
		// the result holds bit 5.
		BitSet xbits = vec.getMaskBits(MaskType.X);
		int width = number.width();
		if (xbits == null) {
			BitSet zbits = vec.getMaskBits(MaskType.Z);
			if (zbits == null) {
				return BitSetUtils.bitBelow(0);
			}
			else {
				// With no X bits, the result is the Z bits alone, shifted when
				// ignoredPartitionedVars is set and cloned otherwise.
				if (ignoredPartitionedVars) {
					return BitSetUtils.shiftLeft(zbits, width);
				} else {
					return (BitSet) zbits.clone();
				}
			}
		}

		// The X bits are cloned before Z bits are ORed in; otherwise the OR would write into the
		// vector's own X mask.
		BitSet ret = (BitSet) xbits.clone();
		BitSet zbits = vec.getMaskBits(MaskType.Z);
		if (zbits == null) {
			return ret;
		} else {
			if (ignoredPartitionedVars) {
				zbits = BitSetUtils.shiftLeft(zbits, width);
				ret.or(zbits);
			} else {
				ret.or(zbits);
			}
			return ret;
		}
	}

	/**
	 * True for an implicit "all" sensitivity list, or for an operator with exactly one right-hand
	 * value that is itself always-sensitive. The check recurses, so any depth of single-operand
	 * operators around the implicit is accepted.
	 */
	public static boolean isAlwaysSensitive(IHidObject sensitivity) {
		if (isHidImplicit(sensitivity) && ((HidImplicit)sensitivity).isSensitivityListAll()) {
			return true;
		}
		if (HidUtils.isOperator(sensitivity)) {
			ListContainer rhValues = ((IHidOperator) sensitivity).getRHValues();
			if (rhValues != null && rhValues.size() == 1 && isAlwaysSensitive((IHidObject)rhValues.get(0))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only operators qualified as event controls are considered, and only their left-hand value is
	 * tested for "all" sensitivity.
	 */
	public static boolean hasEventControlSensitivity(IHidObject sensitivity) {
		if (HidUtils.isOperator(sensitivity)) {
			if (((HidOperator) sensitivity).hasQualifier(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER)) {
				return isAlwaysSensitive(((HidOperator) sensitivity).getLHValue());
			}
		}
		
		return false;
	}
	
	/**
	 * Reverses prefixWithIndex. It skips leading digits and drops everything up to and including a
	 * '#' that follows them. "3#clk" gives "clk", "clk" and "3x" come back unchanged, an all-digit
	 * string such as "12" is returned as is, and "#x" gives "x".
	 */
	public static String stripIndexPrefix(String valueX) {
		int index=0;
		while (index < valueX.length() && Character.isDigit(valueX.charAt(index))) {
			index++;
		}
		if (index >= valueX.length()) {
			return valueX;
		}
		if (valueX.charAt(index) == '#') {
			return valueX.substring(index+1);
		} else {
			return valueX;
		}
	}

	/**
	 * For example, name "clk" with index 3 gives "3#clk"; stripIndexPrefix removes the prefix
	 * again.
	 */
	public static String prefixWithIndex(String name, int portIndex) {
		return Integer.toString(portIndex) + "#" + name;
	}
	/**
	 * Same effect as addToListMap: the list is created on the first value for a key, and
	 * duplicates are kept.
	 */
	public static<K,V> void putIntoListMap(K name, V value, Map<K, List<V>> map) {
		List<V> values = map.get(name);
		if (values == null) {
			values = new ArrayList<>();
			map.put(name, values);
		}
		values.add(value);
	}
	/**
	 * A LinkedHashSet keeps the first-insertion order of values and ignores a value that is
	 * already present; addToSetMap does the same through computeIfAbsent.
	 */
	public static<K,V> void putIntoSetMap(K name, V value, Map<K, Set<V>> map) {
		Set<V> values = map.get(name);
		if (values == null) {
			//To preserve order
			values = new LinkedHashSet<>();
			map.put(name, values);
		}
		values.add(value);
	}

	/**
	 * Three cases count as inout: a field declared inout; a coerce-inout port that has a net type
	 * and is driven by a net expression; and any port of an instance whose associated type is
	 * named pullup or pulldown. isInputDriver and isOutputDriver turn the last two cases down, so
	 * each connection is classified once.
	 */
	public static boolean isInoutDriver(IHid driven, IHidObject value) {
		if (!HidUtils.isHid(driven)) {
			return false;
		}
		IRfNamedElement element = driven.getElement();
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isInout()) {
			return true;
		}
		
		// In coerce mode inout driver needs to be classified as inout when net driven 
		if (element instanceof IRfPortElement && ((IRfPortElement)element).isCoerceInout()
			&& XUtils.getNetTypeOf(element) != NetType.NONE && XUtils.isNetDriven(value)) {
			return true;
		}
		
		// Ports of pullup and pulldown instances are treated as inout here and are explicitly
		// refused by isOutputDriver.
		if (element instanceof IRfPortElement) {
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if (enclosingScope instanceof IRfInstanceElement) {
				String name = ((IRfInstanceElement) enclosingScope).getAssociatedTypeName();
				if ("pullup".equals(name) || "pulldown".equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for a Hid whose element is a port flagged as an interface port.
	 */
	public static boolean isInterfacePortHid(IHid hid) {
		if (!HidUtils.isHid(hid)) {
			return false;
		}
		IRfNamedElement element = hid.getElement();
		if (element instanceof IRfPortElement && ((IRfPortElement)element).isInterfacePort()) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a Hid whose element is a field marked ref.
	 */
	public static boolean isRefField(IHid driven) {
		if (!HidUtils.isHid(driven)) {
			return false;
		}
		IRfNamedElement element = driven.getElement();
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isRef()) {
			return true;
		}
		return false;
	}


	public static boolean isInputDriver(IHid driven, IHidObject value) {
		// <=> isConnectedInput
		if (!HidUtils.isHid(driven)) {
			return false;
		}
		IRfNamedElement element = driven.getElement();
		// An input field counts unless it is a coerce-inout net port driven by a net expression;
		// that case belongs to isInoutDriver.
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isInput()) {
			if (element instanceof IRfPortElement && ((IRfPortElement)element).isCoerceInout()
					&& XUtils.getNetTypeOf(element) != NetType.NONE && XUtils.isNetDriven(value)) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * An output field counts unless it is a coerce-inout net port driven by a net expression, or a
	 * port of a pullup or pulldown instance; isInoutDriver claims both of those cases.
	 */
	public static boolean isOutputDriver(IHid driven, IHidObject value) {
		// <=> isConnectedOutput
		if (!HidUtils.isHid(driven)) {
			return false;
		}
		IRfNamedElement element = driven.getElement();
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isOutput()) {
			if (element instanceof IRfPortElement && ((IRfPortElement)element).isCoerceInout()
					&& XUtils.getNetTypeOf(element) != NetType.NONE && XUtils.isNetDriven(value)) {
				return false;
			}
			// Reached only by output fields that passed the coerce check; only ports whose
			// enclosing scope is an instance can match the pullup and pulldown names.
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if (element instanceof IRfPortElement && enclosingScope instanceof IRfInstanceElement) {
				String name = ((IRfInstanceElement) enclosingScope).getAssociatedTypeName();
				if ("pullup".equals(name) || "pulldown".equals(name)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * @param value the evaluator to check
	 * @return the first evaluator up the parent chain which is not an action block
	 */
	public static IHidEvaluator skipActionBlocks(IHidEvaluator value) {
		// Only value holders are walked. The loop follows outer values while the element is an
		// action block and can return null if the chain ends inside action blocks; other
		// evaluators come back unchanged.
		if (value instanceof XValueHolder) {
			while (value != null && value.getNamedElement() instanceof IRfActionBlockElement) {
				value = ((XValueHolder)value).getOuterValue();
			}
		}
		
		return value;
	}
	
	/**
	 * Get the root Hid, before the connected type
	 * 
	 * @param hid
	 * @return
	 */
	public static IHid getRootHid(IHid hid) {
		// Recurses to the topmost parent hid, so the connected-type test below applies only to
		// that root; a connected-type root yields null instead of a hid.
		IHid hidParent = hid.getParentHid();
		if (hidParent != null) {
			return getRootHid(hidParent);
		}
		
		if (AssociationUtils.isConnectedType(hid)) {
			return null;
		}

		return hid;
	}
	
	/**
	 * Delegates to ELManager.createManager on every call.
	 */
	public static ELManager getElManager(RfMixedLangProject project) {
		return ELManager.createManager(project);
	}

	public static IHidObject wrapCondition(IHidObject object) {
		// Plain hids and accesses are wrapped in a dummy operator
		if (object instanceof HidOperator) {
			return object;
		}
		
		// Only objects that reduce to a Hid through asHid, meaning hids, accesses and select
		// operators, get wrapped; anything else, such as implicits, is returned as is.
		Hid objHid = asHid(object);
		if (objHid == null) {
			return object;
		}
		
		// The wrapper copies the hid's offset, virtual offset and line, so locations reported for
		// the condition stay those of the original expression.
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(objHid.getOffset(),
				objHid.getVirtualOffset(), objHid.getLine(), 0L, null);
		return HidUtils.makeStandInOperator(object, Collections.emptyList(),
				OperatorType.INTR_DUMMY_STATEMENT.id,
				OperatorKind.UNARY_OPERATOR, "<condition wrapper>", occurrence, 0L);
	}
	
	/**
	 * Collects the thread names of 'fromThread' together with 'thrdName'.
	 * Returns a new set
	 */
	public static Set<String> withThreadNames(String thrdName, XThread fromThread) {
		// Five outcomes. No name and no thread gives null. No name gives the thread's scope names,
		// or null if there are none. A name with no thread, or a thread with no names, gives an
		// immutable singleton. Otherwise the result is a new mutable HashSet with both. Callers
		// must not add to a singleton result.
		if (thrdName == null) {
			//Don't create a new set if we don't have a valid base name
			if (fromThread == null) {
				return null;
			}
			
			Set<String> threads = new HashSet<>();
			fromThread.collectScopeNames(threads);
			//Avoid creating small collections
			return threads.isEmpty() ? null : threads;
		}
		
		//Don't create a new set if we 'copy' nothing
		if (fromThread == null) {
			return Collections.singleton(thrdName);
		}
		
		// collectScopeNames fills the new set; the name is added last, after the empty check.
		Set<String> threads = new HashSet<>();
		fromThread.collectScopeNames(threads);
		if (threads == null || threads.isEmpty()) {
			return Collections.singleton(thrdName);
		}
		
		threads.add(thrdName);
		
		return threads;
	}
	
	/**
	 * A null object gives line -1.
	 */
	public static int getObjectLine(IHidObject obj) {
		return obj != null ? obj.xGetLine() : -1;
	}
	

	/**
	 * @param object
	 * @return the {@link Hid} object contained in this element (either
	 * a direct reference or a parent hid object) or <code>null</code> otherwise
	 */
	public static Hid asHid(IHidObject object) {
		// Reduces an access to its parent hid and a select operator to its left-hand value,
		// recursively. For an access such as a.b[3] the result is the parent hid; any other kind
		// of object gives null.
		if (isHidAccess(object)) {
			return asHid(((HidAccess)object).getParentHid());
		}
		else if (isHid(object)) {
			return (Hid) object;
		}	
		else if (object instanceof XInstValueHolder.XSelectOperator) {
			return asHid(((XInstValueHolder.XSelectOperator)object).getLHValue());
		}
		
		return null;
	}
	
	public static NetType getNetTypeOfHid(IHid hid) {
		IRfNamedElement element = hid.getElement();
		return getNetTypeOf(element);
	}

	/**
	 * A hid of a net: its element has a net type.
	 */
	public static boolean isNet(IHid hid) {
		// A null hid gives false; otherwise the hid is a net when getNetTypeOf reports a type
		// other than NONE.
		return hid != null && getNetTypeOfHid(hid) != NetType.NONE;
	}

	/**
	 * A net or a variable: a field that is neither a parameter nor a constant.
	 */
	public static boolean isNetOrVariable(IRfNamedElement element) {
		// Excludes generics and constants through ELUtils; any element that is not a field is
		// never a net or variable here.
		return element instanceof IRfFieldElement && !ELUtils.isGenericOrConstant(element);
	}

	public static NetType getNetTypeOf(IRfNamedElement element) {
		// Elements without an associated type, including a null element since instanceof fails on
		// null, report NetType.NONE.
		if (!(element instanceof IRfAssociatedTypeElement)) {
			return NetType.NONE;
		}
		return element.xGetNetType();
	}

	public static boolean isAlwaysComb(IRfActionBlockElement actionBlockThis) {
		// Each of these always-variant checks requires isProcedural first, so a null block gives
		// false, and a block qualifier alone is not enough unless the block is also an always or a
		// PROCESS.
		return isProcedural(actionBlockThis)
				&& actionBlockThis.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_COMB);
	}

	public static boolean isAlwaysLatch(IRfActionBlockElement actionBlockThis) {
		return isProcedural(actionBlockThis)
				&& actionBlockThis.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH);
	}

	public static boolean isAlwaysBlock(IRfActionBlockElement actionBlockThis) {
		return isProcedural(actionBlockThis)
				&& actionBlockThis.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS);
	}

	public static boolean isAlwaysFFBlock(IRfActionBlockElement actionBlockThis) {
		return isProcedural(actionBlockThis)
				&& actionBlockThis.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS_FF);
	}

	public static boolean isProcedural(IRfActionBlockElement actionBlockThis) {
		// Procedural means isAlways or carrying the PROCESS block qualifier; null gives false.
		if (actionBlockThis != null
				&& (actionBlockThis.isAlways() || actionBlockThis
						.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.PROCESS))) {
			return true;
		}
		return false;
	}

	public static boolean isInitialBlock(IRfActionBlockElement actionBlockThis) {
		if (actionBlockThis != null && actionBlockThis.isInitial()) {
			return true;
		}
		return false;
	}
	public static boolean isFinalBlock(IRfActionBlockElement actionBlockThis) {
		if (actionBlockThis != null && actionBlockThis.isFinal()) {
			return true;
		}
		return false;
	}
	/**
	 * Only assert/expect elements that report a concurrent assertion statement qualify.
	 */
	public static boolean isConcurrentAssert(IRfActionBlockElement actionBlockThis) {
		if (actionBlockThis instanceof IRfAssertExpectElement
			&& ((IRfAssertExpectElement) actionBlockThis).isConcurrentAssertionStatement()) {
			return true;
		}
		return false;
	}
	
	public static Set<IHid> collectReferencedHids(IHidObject startDriver, Set<HidFlatteningOption> selectMode,
			IHidEvaluator value, IHidEvaluationGuardian guardian) {
		
		// Entry point of the first dependency family. It adjusts the starting driver, returns an
		// immutable empty set for constructor calls, and runs collectHids with first set to true.
		// Excluded hids are removed only at the end, so the returned LinkedHashSet lists the
		// remaining hids in the order they were found.
		IHidObject driver = startDriver;
		// For an event-controlled assignment, the object examined is the second right-hand value
		// of its left-hand operator, which this code takes as the trigger value.
		if (driver instanceof EventControlledAssignment) {
			EventControlledAssignment evCtrlDriver = (EventControlledAssignment)driver;
			if (driver == evCtrlDriver) {
				// It's an operator to represent the event control
				// Use the trigger value
				driver = ((HidOperator)evCtrlDriver.getLHValue()).getRHValues().get(1);
			}
		}
		
		// When the first right-hand value is an access whose parent hid is named "new", the driver
		// is a constructor call and has no dependencies; the empty set returned cannot be
		// modified.
		if (driver instanceof HidOperator) {
			IHidObject amAssignDriver = ((HidOperator)driver).getFirstRHValue();
			if (amAssignDriver instanceof HidAccess
					&& "new".equals(getHidName(((HidAccess) amAssignDriver).getParentHid()))) {
				return Collections.emptySet();
			}
		}
		
		Set<IHid> ret = new LinkedHashSet<>();
		Set<IHid> excludeFromDependencies = new HashSet<>();

		// elm stays null and is passed down unchanged. Branches in collectHids that need elm to be
		// an action block (loop index exclusion and declaration initialisation) therefore do not
		// apply from this entry point.
		IRfNamedElement elm = null;

		collectHids(true, ret, ret, excludeFromDependencies, driver, selectMode, elm, value, guardian);
		ret.removeAll(excludeFromDependencies);
		return ret;
	}

	private static boolean collectHids(boolean first, Set<IHid> ret, Set<IHid> p, Set<IHid> excludeFromDependencies,
			IHidObject driver, Set<HidFlatteningOption> selectMode, IRfNamedElement elm, 
			IHidEvaluator value, IHidEvaluationGuardian guardian) {
									 
		// Returns true when the walk reached a hid in excludeFromDependencies; callers use that to
		// stop collecting the rest of a reference chain. ret receives the hids found, while p
		// receives hids from select expressions. The two differ only when an assignment's left
		// side is walked into a scratch set.
		if (driver == null) {
			return false;
		}
		
		// Implicits (literals and similar) contribute no dependency.
		if (driver instanceof IHidImplicit) {
			return false;
		}

		// Method calls with arguments are handled here only for Verilog accesses. The parent hid
		// is collected first and then every argument value. The called method's body is then
		// scanned so that initial values of parameters not passed by the caller add their own
		// reads. A call that cannot be resolved logs error 0007 once, at the top level only.
		if (driver instanceof IHidAccessArgs) {
			if (((HidAccess)driver).getLanguageKind() == LanguageKind.VLOG) {
				MethodCall mCall = ((IHidAccessArgs) driver).getMethodCall(guardian);
				// value must be non-null on this path, because the method body is obtained through
				// value.getManager().
				if (mCall != null && mCall.method instanceof IRfMethodElement) {
					// Parent
					if (collectHid(ret, ret, ((HidAccess) driver).getParentHid(), excludeFromDependencies, selectMode, elm, value, guardian)) {
						return true;
					}
					
					//Arguments
					if (mCall.argumentValuesMapRaw != null) {
						// Argument names are recorded when a value was passed. For system tasks
						// ($-named predefined methods) they are recorded even when the value is
						// null, so such an argument never counts as defaulted in the scan below.
						IRfMethodElement method = (IRfMethodElement) mCall.method;
						Map<String, IHidObject> argumentValueMap = new LinkedHashMap<>();
						for (Entry<IRfFieldElement, IHidObject> item : mCall.argumentValuesMapRaw.entrySet()) {
							IRfFieldElement arg = item.getKey();
							IHidObject argValue = item.getValue();
							collectHids(false, ret, ret, excludeFromDependencies, argValue, selectMode, elm, value, guardian);
							if (argValue != null || isSystemTaskMethod((IRfScopeElement)method)) {
								argumentValueMap.put(arg.getName(), argValue);
							}
						}
						ELManager elManager = value.getManager();
						IHidOperator methodOp = elManager != null ? elManager.getMethodOperator(method, guardian, value) : null;
						// A sequential block body is scanned statement by statement; any other
						// body operator is scanned as a single statement; with no body the list is
						// empty.
						List<IHidObject> opList = methodOp instanceof SeqBlockStatement ? 
								OptimizedUtils.listContainerToList(methodOp.getRHValues(), false) :
								(methodOp != null ? Collections.singletonList(methodOp) : Collections.<IHidObject>emptyList());
						if (opList == null) {
							return false;
						}
						// Collects the method's declared locals and parameters; it is passed as
						// the exclusion set when walking default values, so a default that reads
						// an earlier parameter adds no dependency.
						Set<IHid> paramsLhs = new LinkedHashSet<>();
						for (int stIdx = 0; stIdx < opList.size(); stIdx++) {
							IHidObject statement = opList.get(stIdx);
							if (statement == null) {
								continue;
							}

							else if (statement instanceof DeclarationStatement) {
								// Plain declarations add only their left-hand hid to the local
								// set.
								DeclarationStatement declStmt = (DeclarationStatement)statement;
								paramsLhs.add((Hid) declStmt.getLHValue());
							}
							else if (statement instanceof IInitialValueDeclarationStatement) {
								IInitialValueDeclarationStatement initValDeclStmt = (IInitialValueDeclarationStatement) statement;
								// A parameter's initial value is walked only when the caller did
								// not pass that argument, or the field is not a valid method
								// argument; a passed value was already collected above.
								if (!argumentValueMap.containsKey(initValDeclStmt.getFieldName())
									|| !MethodCallUtils.isValidMethodArgument(initValDeclStmt.getField())) {
									paramsLhs.add((Hid) initValDeclStmt.getLHValue());
									ListContainer rhValues = initValDeclStmt.getRHValues();
									for (Object rhValue : rhValues) {
										collectHids(false, ret, ret, paramsLhs, (IHidObject) rhValue, selectMode, elm, value, guardian);
									}
								}
							} else {
								// The scan stops at the first statement that is neither kind of
								// declaration, so only the leading declarations of the body are
								// examined.
								return false;
							}
						}

						// Method calls always report false, so an excluded hid found inside the
						// call never stops the caller's walk.
						return false;
					}
				}
				else {
					// Only the top-level call logs the error, so a failure nested inside another
					// expression is not reported repeatedly.
					if (first) {
						guardian.logError("Fail to evaluate '" + getHidName(((HidAccess) driver).getParentHid())
								+ "' in scope of '" + value + "' (id:0007)");
					}
				}
				return false;
			}
		}
		
		// Delayed continuous assignments and region non-blocking assignments are unwrapped to
		// their inner assign operator, which is then handled like any assignment.
		if (driver instanceof DelayedContinuousAssign) {
			DelayedContinuousAssign dlyCtrlDriver = (DelayedContinuousAssign)driver;
			if (driver == dlyCtrlDriver) {
				// It's an operator to represent the delay control
				return collectHids(false, ret, ret, excludeFromDependencies,
					dlyCtrlDriver.getAssignOperator(), selectMode,
					elm, value, guardian);
			}
		}
		
		if (driver instanceof RegionNonBlockingAssign) {
			RegionNonBlockingAssign region = (RegionNonBlockingAssign)driver;
			if (driver == region) {
				return collectHids(false, ret, ret, excludeFromDependencies, region.getAssignOperator(), selectMode, elm, value, guardian);
			}
		}

		if (driver instanceof IHidOperator) {
			IHidOperator driverOp = (IHidOperator) driver;
			boolean portCon = (driverOp).hasOccurrence(IS_PORT_CONNECTION_QUALIFIER);
			boolean portExp = (driverOp).hasOccurrence(IS_PORT_EXPRESSION_QUALIFIER);
			
			// Assignments, port connections and port expressions: the left side is walked into a
			// throwaway set with p set to ret. As a result, for a[i] = b the target a is not
			// collected, but the index i and the read b are. Continuous assignments to loop
			// indexes inside for/foreach blocks are excluded and return true.
			if (driverOp.isAssignment() || portCon || portExp) {
				IHidObject lhsHid = driverOp.getLHValue();
				
				// Declaration initialisations inside action blocks exclude the declared variable,
				// so the block's reads of its own locals do not show up as dependencies.
				boolean isDeclInit = driverOp.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN);
				
				if (driverOp.hasOccurrence(IS_CONTINUOUS_ASSIGN) && elm instanceof IRfActionBlockElement
					&& isHid(lhsHid)
					&& ((IRfActionBlockElement)elm).isForOrForeach()
					&& ((IHid) lhsHid).hasOccurrence(LOOP_INDEX_VAR_QUALIFIER)) {
					excludeFromDependencies.add((IHid) lhsHid);
					return true;//not interested in "assignment" left side
				}

				// An implicit left side is first converted to a hid in the block's scope. For a
				// static member, the walk ends here and even the initial value is not collected.
				if (isDeclInit && elm instanceof IRfActionBlockElement && isHidImplicit(lhsHid)) {
					IHid hid = ((IHidImplicit) lhsHid).xToHid(elm, HidOccurrence.DUMMY_OCCURRENCE);
					excludeFromDependencies.add(hid);
					if (hid.getElement() != null && hid.getElement().xIsStaticMember()) {
						// If it's static variable initialization, do not generate dependency to the method 
						return true;
					}
				} else if (isDeclInit && elm instanceof IRfActionBlockElement && isHid(lhsHid)) {
					excludeFromDependencies.add((IHid) lhsHid);
				}
				
				// The fresh HashSet takes the assignment target itself; only select expressions on
				// the left side reach the real result, through the p argument.
				collectHids(true, new HashSet<>(), ret, excludeFromDependencies, lhsHid, selectMode, elm, value, guardian);
				
				// Every right-hand value is walked with first set to true, so unresolved method
				// calls on the right side still log their error.
				for (Object o : driverOp.getRHValues()) {
					collectHids(true, ret, ret, excludeFromDependencies, (IHidObject) o, selectMode, elm, value, guardian);
				}
				
				return false;
			}
			
		}

		// A plain hid goes through collectHid with the caller's parent set, so a hid reached from
		// a left-hand side lands in the scratch set.
		if (driver instanceof IHid) {
			return collectHid(ret, p, (Hid) driver, excludeFromDependencies, selectMode, elm, value, guardian);
		}
		else if (driver instanceof HidAccess) {
			// For an access, the parent hid goes to ret, and the select expressions (indexes and
			// ranges) go to p. The results are ORed so that any excluded hid is reported upward.
			boolean b = collectHid(ret, p, ((HidAccess) driver).getParentHid(), excludeFromDependencies, selectMode, elm, value, guardian);
			ListContainer selects = ((HidAccess) driver).getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				for (Object o : selects) {
					b |= collectHids(false, p, p, excludeFromDependencies, (IHidObject) o, selectMode, elm, value, guardian);
				}
				return b;
			}
			return b;
		}
		else if (driver instanceof IHidOperator) {
			// Operators that are not assignments contribute the reads of their left value and of
			// each right value.
			boolean b = collectHids(false, ret, ret, excludeFromDependencies, ((IHidOperator) driver).getLHValue(), selectMode, elm, value, guardian);
			
			ListContainer args = ((IHidOperator) driver).getRHValues();
			if (args != null && !args.isEmpty()) {
				for (Object o : args) {
					IHidObject argObj = (IHidObject)o;
					
					// Pattern-value wrappers are replaced by their first right-hand value before
					// the walk, so the wrapper itself is not visited.
					if (HidUtils.isOperator(argObj) && ((IHidOperator)argObj).hasOccurrence(IS_PATTERN_VALUE_QUALIFIER)) {
						argObj = ((IHidOperator)argObj).getFirstRHValue();
					}
					
					b |= collectHids(false, ret, ret, excludeFromDependencies, argObj, selectMode, elm, value, guardian);
				}
				
				return b; 
			}
			
			return b;
		}
		else {
			return false;
		}	
	}

	/**
	 * Add 'hid' to the 'ret' collection.
	 * @param ret: the Hid collection that will be populated
	 */
	private static boolean collectHid(Set<IHid> ret, Set<IHid> parentSet, Hid hid, Set<IHid> excludeFromDependencies,
			Set<HidFlatteningOption> selectMode, IRfNamedElement elm, IHidEvaluator value, IHidEvaluationGuardian guardian) {
		
		// An excluded hid returns true without being added; callers treat that as a signal to stop
		// adding the rest of the chain.
		if (excludeFromDependencies.contains(hid)) {
			return true;
		}
		
		// For a hid reached through an access such as x[i].f, the base x and the select i are
		// collected first. If either hit an excluded hid, f is not added, so a member of an
		// excluded local is not reported.
		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess != null) {
			boolean bb = collectHid(ret, parentSet, parentAccess.getParentHid(), excludeFromDependencies, selectMode, elm, value, guardian);
			ListContainer selects = parentAccess.getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				for (Object o : selects) {
					bb |= collectHids(false, parentSet, parentSet, excludeFromDependencies, (IHidObject) o, selectMode, elm, value, guardian);
				}
			}
			// Returns at once when the parent chain reached an excluded hid.
			if (bb) return true;
		}
		IRfNamedElement local = hid.getElement();
		
		// Genvars, constants and enum literals are fixed values, so they are not recorded as
		// dependencies.
		if (local instanceof IRfFieldElement && ((IRfFieldElement)local).isGenvar()) {
			return false;
		}
		
		if (local instanceof IRfFieldElement && ((IRfFieldElement)local).isConst()) {
			return false;
		}
		if (local instanceof IRfFieldElement && ((IRfFieldElement) local).isEnumElement()) {
			return false;
		}
		// A method hid with accesses is a call; its arguments are handled by collectHids, so the
		// method itself is not recorded.
		if (local instanceof IRfMethodElement && hid.hasAccesses()) {
			return false;
		}
		// Always returns false after adding; true is reserved for hits on excluded hids.
		ret.add(hid);
		return false;
	}


	

	/**
	 * @param methodDecl the method declaration to check for a system task type
	 * @return <code>true</code> if the given method declaration is a system
	 *         task, <code>false</code> otherwise
	 */
	public static boolean isSystemTaskMethod(IRfScopeElement methodDecl) {
		// Only predefined methods qualify, and the name must start with '$'; an empty name is
		// checked before charAt, so it gives false.
		if (methodDecl instanceof IRfMethodElement) {
			IRfMethodElement method = (IRfMethodElement) methodDecl;
			if (!method.isPredefined()) {
				return false;
			}

			String name = method.getName();
			if (!name.isEmpty() && name.charAt(0) == '$') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null evaluators, evaluators that are not value holders, and holders without an element path
	 * all give the fixed text "NA.NA".
	 */
	public static String getEvaluatorPath(IHidEvaluator evaluator) {
		if (evaluator == null) {
			return "NA.NA";
		}
		if (!(evaluator instanceof XValueHolder)) {
			return "NA.NA";
		} else {
			ElementPath elementPath = ((XValueHolder) evaluator).getElementPath();
			if (elementPath == null) {
				return "NA.NA";
			}
			return elementPath.toString();
		}
	}

	/**
	 * @param hid
	 *			the HID to check
	 * 
	 * @return indication if the base element is a static member or not.
	 * 
	 * This is a more restrictive test than IRfNamedElement.xIsStaticMember()
	 * as it will return false if a hid is inside a action block.
	 */
	public static boolean isStaticAccess(Hid hid) {
		if (hid == null) {
			return false;
		}
		// Hids whose element did not resolve are judged by their parent hid; a chain that runs out
		// gives false.
		IRfNamedElement element = hid.getElement();
		if (element == null) {
			return isStaticAccess(hid.getParentHid());
		}
		
		return isInModuleScope(element);
	}

	/**
	 * @param element
	 *			the item to check
	 * 
	 * @return true if the item is directly in a library, package, instance... and not in
	 * a an action block
	 */
	public static boolean isInModuleScope(IRfNamedElement element) {
		// Decides by the kind of the element's direct enclosing scope only. Action blocks come
		// first and give false. Libraries, packages, instances, blocks, designs, modports,
		// clocking blocks, tasks, structs and unions give true. Functions and every other scope
		// give false. element must not be null.
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope instanceof IRfActionBlockElement) {
			return false;
		}

		if (enclosingScope instanceof IRfLibraryElement) {
			return true;
		}

		if (enclosingScope instanceof IRfPackageElement) {
			return true;
		}

		if (enclosingScope instanceof IRfInstanceElement) {
			return true;
		}

		if (enclosingScope instanceof IRfBlockElement) {
			return true;
		}

		if (enclosingScope instanceof IRfDesignElement) {
			return true;
		}

		if (enclosingScope instanceof IRfModportElement) {
			return true;
		}

		if (enclosingScope instanceof IRfClockingBlockElement) {
			return true;
		}

		// Tasks count as module scope, but functions do not, so a variable declared in a function
		// is not static under this test.
		if (enclosingScope instanceof IRfMethodElement) {
			if (((IRfMethodElement) enclosingScope).isTask()) {
				return true;
			}
		}

		// Members of a struct or union count; other composite types fall through to false.
		if ((enclosingScope instanceof IRfCompositeTypeElement)) {
			IRfCompositeTypeElement structType = ((IRfCompositeTypeElement) enclosingScope);
			if (structType.isStruct() || structType.isUnion()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Converts a delay value to simulation time using the timescale of the holder's element
	 * @param value the delay
	 * @param scope holder providing the timescale
	 */
	public static BigDecimal scaleDelay(double value, XValueHolder scope, IHidEvaluationGuardian guardian) {
		// Zero, NaN and infinite delays give zero; only NaN and infinity log a warning. Negative
		// finite delays go through the same arithmetic as positive ones.
		if (value == 0) {
			return BigDecimal.ZERO;
		}
		else if (Double.isNaN(value)) {
			guardian.logWarning("NaN delay");
			return BigDecimal.ZERO;
		}
		else if (!Double.isFinite(value)) {
			guardian.logWarning("Infinite delay");
			return BigDecimal.ZERO;
		}
		
		TimeScale tScale = getTimeScale(scope);
		
		BigDecimal valueDec = BigDecimal.valueOf(value);
		// Rounds value*precision half-up to an integer, multiplies by unit, and divides by
		// precision. With precision 100 and unit 10, 1.234 becomes 123.4, then 123, then 1230,
		// then 12.3. BigDecimal.divide without a MathContext throws ArithmeticException when the
		// exact quotient does not terminate.
		return valueDec.multiply(tScale.precision).setScale(0,  RoundingMode.HALF_UP).multiply(tScale.unit).divide(tScale.precision);
	}

	/**
	 * @param scope	holder whose element gives the timescale
	 */
	public static TimeScale getTimeScale(XValueHolder scope) {
		// A holder with no element, or one whose element is VHDL, uses TimeScale.DEFAULT.
		IRfNamedElement element = scope.getNamedElement();
		if (element != null && element.getLanguageKind() != LanguageKind.VHDL) {
			return getElementTimeScale(element);
		}

		return TimeScale.DEFAULT;
	}

	/**
	 * @param element
	 * @return the cached or computed timescale of the element
	 */
	public static TimeScale getElementTimeScale(IRfNamedElement element) {
		// The global cache is consulted first; only computed timescales are stored, so an element
		// without an effective timescale recomputes on every call and gets DEFAULT.
		TimeScale timeScale = XGlobalCache.INSTANCE.getTimeScale(element);
		if (timeScale != null) {
			return timeScale;
		}
		
		// Index 0 is read as the multiplier and index 1 as the precision; both are evaluated to
		// integers before use.
		HidImplicit[] hidImplTimeScale = element.getEffectiveTimescale();
		if (hidImplTimeScale == null) {
			return TimeScale.DEFAULT;
		}
		else {    			
			int multiplier = hidImplTimeScale[0].evaluateTimescale();
			int precision = hidImplTimeScale[1].evaluateTimescale();
			// The cached entry keeps the multiplier and the difference between the two values; for
			// example, 6 and 3 give a precision exponent of 3.
			int precisionExponent = multiplier - precision;
			return XGlobalCache.INSTANCE.putTimeScale(element, multiplier, precisionExponent);
		}
	}

	/** 
	 * Return the innermost value in the chain. This is used to get 
	 * the declaration type of a value
	 */
	public static IELParamValue unwrapValue(IELParamValue remainingVal, boolean skipSelect) {
		if(remainingVal == null) {
			return null;
		}
		// Checks run in a fixed order. A wrapped packed-struct member is followed first. Next
		// comes the select proxy's base value, when skipSelect is set. Then the owner of a value
		// holder, then any other wrapped value. The value itself is returned only when none
		// applies.
		IELParamValue tempVal = remainingVal.getWrapped();
		if (tempVal instanceof ParamValueNumber.PackedStructMember) {
			return unwrapValue(tempVal, skipSelect);
		}
		// When skipSelect is false, select proxies are not followed, so a selected value still
		// unwraps through its owner or its wrapped value instead.
		XSelectProxy selectProxy = remainingVal.getSelectProxy();
		if (skipSelect && selectProxy != null) {
			return unwrapValue(selectProxy.getValue(), skipSelect);
		}

		// A holder's owner takes priority over its wrapped value, so nested holders resolve to the
		// outermost owner before any further unwrapping.
		if (remainingVal instanceof XValueHolder) {
			XValueHolder holder = ((XValueHolder) remainingVal).getOwner();
			if (holder != null) {
				return unwrapValue(holder, skipSelect);
			}
		}
		
		if(tempVal != null) {
			return unwrapValue(tempVal, skipSelect);
		}
		
		return remainingVal;
	}
	
	/**
	 * Apply the pending select of a value
	 * @param value
	 * The value to select from; see {@link #findSelectProxy(IELParamValue)}
	 * @return
	 * The selected value, or the value itself when no selectProxy is found
	 */
	public static IELParamValue getSelectProxy(IELParamValue value) {
		// If no proxy is found anywhere down the wrapped chain, the value comes back unchanged.
		// Otherwise the select is applied through XValueHolderFactory, using the language of the
		// proxy's base element, with VLOG when that element is missing.
		XSelectProxy selectProxy = findSelectProxy(value);
		if(selectProxy == null) {
			return value;
		}
		
		IRfNamedElement element = selectProxy.getValue().getElement();
		return XValueHolderFactory.selectValue(selectProxy, false, 
				element != null ? element.getLanguageKind() : LanguageKind.VLOG);
	}

	/**
	 * Get the selectProxy of a value
	 * @param value
	 * The value that we need the selectProxy. Check for master value if 
	 * the value doesn't have an selectProxy
	 * @return
	 * The selectProxy or null
	 */
	private static XSelectProxy findSelectProxy(IELParamValue value) {
		if(value == null) {
			return null;
		}
		
		// The value's own proxy wins; only without one is the wrapped chain searched, one level at
		// a time.
		XSelectProxy selectProxy = value.getSelectProxy();
		if(selectProxy != null) {
			return selectProxy;
		}
		
		IELParamValue tempVal = value.getWrapped();
		if(tempVal == null) {
			return null;
		}
		
		return findSelectProxy(tempVal);
	}

	/**
	 * Apply the pending select of the value of an evaluation scope
	 */
	public static IELParamValue getSelectProxy(ELParamValueScope scope) {
		return getSelectProxy(getScopeValue(scope));
	}

	public static IELParamValue normalizeValue(IELParamValue value) {
		if (value == null) {
			return null;
		}
		
		// Recursively normalizes the innermost wrapped value. If that value's number differs from
		// this value's number, it is converted into this value's width and format and written into
		// this value with setValueFrom. The converted value is returned, not this one, and this
		// value is changed as a side effect.
		IELParamValue masterValue = value.getWrapped();
		if (masterValue == null) {
			return value;
		}
		
		IELParamValue normalizedMaster = normalizeValue(masterValue);
		// Covers the case where normalizing the chain leads back to this same object.
		if (normalizedMaster == value) {
			//The value is already normalized
			return value;
		}
		
		// Value holders are returned before any conversion, so they are never overwritten here.
		if (value instanceof XValueHolder) {
			return value;
		}
		
		//We need to adapt the normalized master value to the current value size
		DVTNumber baseNumber = value.getNumber();
		DVTNumber masterNumber = normalizedMaster.getNumber();
		// Numbers that are already equal need no conversion, and the value is returned untouched.
		if (!masterNumber.equals(baseNumber)) {
			BitVectorContext newContext = BitVectorContext.forNumber(baseNumber, null);
			IELParamValue newValue = newContext.convertValue(normalizedMaster);
			// Writes the converted number into the caller's value; anyone else holding this object
			// sees the change.
			value.setValueFrom(newValue);

			return newValue;
		}
		
		return value;
	}

	public static IELParamValue unwrapHolder(IELParamValue value) {
		// Follows owners up to the outermost holder; values that are not holders, and holders
		// without an owner, come back as they are.
		if (value instanceof XValueHolder) {
			XValueHolder holder = ((XValueHolder) value).getOwner();
			if (holder != null) {
				return unwrapHolder(holder);
			}
		}
		
		return value;
	}
	
	/**
	 * @param evaluator
	 * @param classSet
	 * @return the first holder up the parent chain whose element class is in the set
	 */
	public static IHidEvaluator findHolderOfClass(IHidEvaluator evaluator, Set<Class<? extends IRfNamedElement>> classSet) {
		// Climbs the outer-value chain of value holders. A class element matches by the runtime
		// class of its generic class, a specialized type by that of its generic element, and
		// anything else by its own runtime class. Matching uses Set.contains on Class objects, so
		// subclasses do not match. The climb stops at the first outer value that is not a holder.
		if (!(evaluator instanceof XValueHolder)) {
			return null;
		}

		XValueHolder holder = (XValueHolder) evaluator; 
		while (holder != null) {
			IRfNamedElement innerElement = holder.getNamedElement();
			// Class and specialized elements are first tested through their generic form, so every
			// specialization of a listed generic matches.
			if (innerElement instanceof IRfClassElement && classSet.contains(((IRfClassElement)innerElement).getGenericClass().getClass())) {
				return holder;
			}
			
			if (innerElement instanceof IRfSpecializedTypeElement && classSet.contains(((IRfSpecializedTypeElement)innerElement).getGenericElement().getClass())) {
				return holder;
			}
			
			if (classSet.contains(innerElement.getClass())) {
				return holder;
			}
			
			// A non-holder outer value ends the search with null rather than continuing.
			IELParamValue parentValue = holder.getOuterValue();
			if (!(parentValue instanceof XValueHolder)) {
				return null;
			}
			holder = (XValueHolder) parentValue;
		}
		
		return null;
	}

	public static BigInteger lcm(BigInteger first, BigInteger second) {
		// The product divided by the gcd, for example 4 and 6 give 24/2 = 12. The sign follows the
		// product, so -4 and 6 give -12, and two zeros make BigInteger.divide throw
		// ArithmeticException.
		return first.multiply(second).divide(first.gcd(second));
	}

	/**
	 * Pad a {code string} to the right to have a fixed width
	 */
	public static String padToWidth(String string, int value) {
		// A string already at least as long as the width comes back unchanged; for example, "ab"
		// with width 5 gives "ab" followed by three spaces.
		if (string.length() > value) {
			return string;
		}
		
		StringBuilder builder = new StringBuilder(string);
		for (int i = string.length(); i < value; i++) {
			builder.append(" ");
		}

		return builder.toString();
	}
	
	/**
	 * Flatten the content of the object
	 * @return All operations should be performed on each element in the list
	 */
	public static List<IHidObject> flattenObjects(IHidObject object) {
		// Produces the leaf operands of an expression in visiting order. Hids, accesses and select
		// operators become entries. Implicits contribute nothing. Delayed continuous assignments
		// are replaced by their assign operator. Inside an assignment pattern, each association
		// contributes only its first right-hand value.
		List<IHidObject> ret = new ArrayList<>();
		flattenInto(ret, object);
		return ret;
	}
	
	private static void flattenInto(List<IHidObject> ret, IHidObject o) {
		// An implicit at the top returns an empty contribution; implicits deeper down are skipped
		// through the IGNORE_IMPLICITS option of selectAwareFlattening.
		if (HidUtils.isHidImplicit(o)) {
			return;
		}
		else if (o instanceof DelayedContinuousAssign) {
			flattenInto(ret, ((DelayedContinuousAssign) o).getAssignOperator());
			return;
		}
		// The assignment-pattern check is made once, for the top object, and captured by the
		// callback for every sub-object.
		boolean associationFlat = o instanceof HidOperator && ((HidOperator)o).isAssignmentPattern();
		HidUtils.flattenToObjects(sub -> {
			// Returning false from the callback stops flattenToObjects from going deeper into that
			// sub-object; the association's value is flattened separately through recursion.
			if (associationFlat && HidUtils.isOperator(sub) && ((HidOperator)sub).isAssociation()) {
				flattenInto(ret, ((HidOperator)sub).getFirstRHValue());
				return false;
			}
			// Hids, accesses and select operators are kept whole and not descended into, so the
			// selects of an access appear as part of the access rather than as separate entries.
			if (HidUtils.isHid(sub) || HidUtils.isHidAccess(sub) || sub instanceof XInstValueHolder.XSelectOperator) {
				ret.add(sub);
				return false;
			}
			return true; // Go deeper
		}, o, selectAwareFlattening);
		
	}
	
	//*****************************************************
	// Methods for ScopeParam
	//*****************************************************
	/**
	 * Adds the value to the set kept under the key, creating the set (insertion ordered) on first
	 * use.
	 */
	public static <K, V> void addToSetMap(K key, V value, Map<K, Set<V>> map) {
		// Creates an insertion-ordered set on the first value for a key; putIntoSetMap does the
		// same with an explicit lookup.
		map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
	}

	/**
	 * Adds the value to the list kept under the key, creating the list on first use.
	 */
	public static <K, V> void addToListMap(K key, V value, Map<K, List<V>> map) {
		// Creates an ArrayList on the first value for a key, and duplicates are kept;
		// putIntoListMap is equivalent.
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public static IELParamValue getScopeValue(ELParamValueScope scope) {
		// These scope accessors all give null for a null scope, so callers can chain them without
		// separate checks.
		return scope == null ? null : scope.value;
	}
	public static IHidEvaluator getScopeEvaluator(ELParamValueScope scope) {
		return scope == null ? null : scope.evaluator;
	}

	/**
	 * @param scope
	 * @return The element of a scope param (could be field, variable...) but
	 * 		<code>null</code> for values that have no name - such as expressions  
	 */
	public static IRfNamedElement getScopeElement(ELParamValueScope scope) {
		return scope == null ? null : getValueElement(scope.value);
	}
	
	public static IRfNamedElement getValueElement(IELParamValue value) {
		return value == null ? null : value.getElement();
	}

	/**
	 * @param scope
	 * 
	 * @return The name of the value (could be the name of a variable, field...)
	 * 		<code>null</code> for values that have no name - such as expressions  
	 */
	public static String getScopeName(ELParamValueScope scope) {
		return scope == null ? null : scope.getName();
	}

	/**
	 * The element path of the value holder the evaluator stands for, or the evaluator's text for
	 * any other evaluator.
	 */
	public static String getScopeString(IHidEvaluator evaluator) {
		// Holders are shown by element path, which may print as "null"; any other evaluator,
		// including null, is shown through String.valueOf.
		if (evaluator instanceof XValueHolder) {
			return String.valueOf(((XValueHolder) evaluator).getElementPath());
		}
		return String.valueOf(evaluator);
	}

	public static IHidObject getScopeObject(ELParamValueScope valueScope) {
		return valueScope == null ? null : valueScope.getObject();
	}

	public static boolean isUnconnected(IHidObject arg) {
		// A missing argument, an implicit marked as an unconnected association, and an implicit
		// named "open" compared ignoring case all count as unconnected.
		if(arg == null) {
			return true;
		}
		
		if (isHidImplicit(arg) && ((IHidImplicit)arg).isUnconnectedAssociation()) {
			return true;
		}
		if (isHidImplicit(arg) && "open".equalsIgnoreCase(((HidImplicit)arg).getName())) {
			return true;
		}
		
		return false;
	}

	public static boolean isEventControlOperator(IHidObject sen) {
		if (!(sen instanceof HidOperator)) {
			return false;
		}
		
		// Accepts operators marked as either Verilog or VHDL event controls; other objects,
		// including non-HidOperator operators, give false.
		if (!((HidOperator)sen).isVlogEventControl() && !((HidOperator)sen).isVhdlEventControl()) {
			return false;
		}
		
		return true;
	}
	
	public static boolean hasOnlyEdgeControls(IHidObject realDrv, IHidEvaluationGuardian guardian) {
		if (!isEventControlOperator(realDrv)) {
			return false;
		}
		
		// Needs a non-empty control list; @(posedge clk or negedge rst) gives true, while
		// @(posedge clk or d) gives false because d is not an edge.
		List<XEventControl> controls = ((HidOperator)realDrv).xEventControls(guardian);
		if (controls == null || controls.isEmpty()) {
			return false;
		}
		
		for (XEventControl cc : controls) {
			//If there is at least one non-edge control
			if (cc.eventKind != XEventControlKind.POSEDGE && cc.eventKind != XEventControlKind.NEGEDGE) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean hasTimingControl(ListContainer<IHidObject> statements) {
		// Scans the statements in order and returns true at the first one that can wait. Event
		// triggers, fork-joins, event-controlled assignments and triggers, delayed triggers, delay
		// and event controls, and concurrent asserts all count. Block statements are searched
		// recursively. Any statement containing a method call also counts, because the called
		// routine is not inspected here.
		if (statements == null || statements.isEmpty()) {
			return false;
		}
		for (IHidObject sta : statements) {
			// Sensitivity-list operators and non-blocking assignments are skipped before the call
			// check, so a call inside them does not count as timing.
			if (sta instanceof HidOperator && ((HidOperator)sta).hasOccurrence(IS_ALWAYS_SENSITIVITY_LIST)) {
				continue;
				//Ignore sensitivity list from always block
			}
			if (sta instanceof HidOperator && ((HidOperator)sta).isNBAssignment()) {
				//Non-blocking assignments are skipped
				continue;
			}
			else if (sta instanceof HidOperator && ((HidOperator)sta).isVlogEventTrigger()) {
				return true; 
			}
			else if (sta instanceof ForkJoinStatement) {
				return true;
			}
			else if (sta instanceof EventControlledAssignment) {
				return true;
			}
			else if (sta instanceof EventControlledTriggerEvent) {
				return true;
			}
			else if (sta instanceof DelayedTriggerEvent) {
				return true;
			}
			else if (sta instanceof HidOperator && ((HidOperator)sta).hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
				return true; 
			}
			else if (sta instanceof HidOperator && ((HidOperator)sta).hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
				return true; 
			}
			else if (sta instanceof HidOperator && ((HidOperator)sta).hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER)) {
				return true;
			}
			else if (sta instanceof ConcurrentAssertStatement) {
				return true; 
			}
			else if (sta instanceof BlockStatement) {
				//Let's analyze the sub-statement
				BlockStatement superState = (BlockStatement)sta;
				
				// For loops have their condition and step checked as statement lists before the
				// loop body.
				if (superState instanceof ForLoopStatement) {
					ForLoopStatement flState = (ForLoopStatement)superState;
					IHidObject cond = flState.getCondition();
					if (cond != null && hasTimingControl((ListContainer<IHidObject>)cond)) {
						return true;
					}
					IHidObject step = flState.getStep();
					if (step != null && hasTimingControl((ListContainer<IHidObject>)step)) {
						return true;
					}
				}

				// The body of any block statement is searched recursively, whatever its kind.
				if (hasTimingControl(superState.getRHValues())) {
					return true;
				}
			}
			// Reached for statements that matched none of the kinds above, and for block
			// statements whose contents had no timing.
			if (containsCall(sta)) {
				return true;
			}
		}
		
		return false;
	}

	private static boolean containsCall(IHidObject sta) {
		// Accesses with arguments and call placeholders are calls; for loops are searched in their
		// condition and step, and operators in both sides, recursively. Anything else gives false.
		if (sta instanceof IHidAccessArgs) {
			return true;
		}
		if (sta instanceof MethodCallPlaceholder) {
			return true;
		}
		if (sta instanceof ForLoopStatement) {
			ForLoopStatement floop = (ForLoopStatement)sta;
			if (floop.getCondition() != null && containsCall(floop.getCondition())) {
				return true;
			}
			if (floop.getStep() != null && containsCall(floop.getStep())) {
				return true;
			}
		}
		if (sta instanceof HidOperator) {
			if (containsCall(((HidOperator)sta).getLHValue())) {
				return true;
			}
			if (((HidOperator)sta).hasRHValues()) {
				for (IHidObject rhs : ((HidOperator)sta).getRHValues()) {
					if (containsCall(rhs)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void startTiming(IRfNamedElement element) {
		// Does nothing unless debugMode is set. Tasks are never timed. The key is "scope.name", or
		// just the name when there is no enclosing scope, and it must match the key stopTiming
		// builds.
		if (!debugMode) {
			return;
		}
		
		if (element instanceof IRfMethodElement && ((IRfMethodElement) element).isTask()) {
			return;
		}

		String fullName = element.getName();
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope != null) {
			fullName = DVTStringUtil.concat(enclosingScope.getName(), '.', fullName);
		}
		// Overwrites any earlier start for the same key, see startTimes.
		XUtils.startTimes.put(fullName, System.nanoTime());
	}
	
	public static void stopTiming(boolean primaryTest, IRfNamedElement element) {
		if (!debugMode) {
			return;
		}
		// Only primary tests are counted; tasks are skipped as in startTiming, so their keys never
		// get a start time.
		if (!primaryTest) {
			return;
		}
		
		if (element instanceof IRfMethodElement && ((IRfMethodElement) element).isTask()) {
			return;
		}

		String fullName = element.getName();
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope != null) {
			fullName = DVTStringUtil.concat(enclosingScope.getName(), '.', fullName);
		}
		
		// The hit is counted before the start time is looked up, so a stop without a matching
		// start still adds a hit but no time.
		incrementCount(hitCounts, fullName, 0);
		
		Long startTime = startTimes.get(fullName);
		if (startTime == null) {
			return;
		}
		// Elapsed time in nanoseconds, added to the running total for the key.
		long passedTime = System.nanoTime() - startTime;
		Long totalTime = timeTotals.get(fullName);
		if (totalTime == null) {
			timeTotals.put(fullName, passedTime);
		}
		else {
			timeTotals.put(fullName, totalTime + passedTime);
		}
	}
	
	/**
	 * Hit counters and inline counters are updated only when debugMode is set.
	 */
	public static void countHit(String category) {
		if (!debugMode) {
			return;
		}
		
		incrementCount(hitCounts, category, 0);
	}
	
	/**
	 * Debug lines go to TestHelperCommon.stdOut, and only in debugMode.
	 */
	public static void logDebug(String message) {
		if (!debugMode) {
			return;
		}
		
		TestHelperCommon.stdOut.println(message);
	}
	
	public static void countInline(String category) {
		if (!debugMode) {
			return;
		}
		
		incrementCount(inlineStats, category, 0);
	}

	private static void incrementCount(Map<String, Integer> currentStats, String category, int index) {
		// When a count reaches Integer.MAX_VALUE, later hits go to a suffixed key, and the
		// suffixes nest. Counting "x" past the limit continues under "x_1"; when "x_1" is full,
		// under "x_1_2", then "x_1_2_3". A count therefore never wraps to a negative number.
		if (index != 0) {
			category = DVTStringUtil.concat(category, '_', index);
		}
		Integer value = currentStats.get(category);
		if (value == null) {
			currentStats.put(category, 1);
		}
		else if (value == Integer.MAX_VALUE) {
			incrementCount(currentStats, category, index + 1);
		}
		else {
			currentStats.put(category , value + 1);
		}
	}
	
	/**
	 * Prints nothing unless debugMode is set. The output has up to three sections: hit counts for
	 * keys with no timing total, the inline-statistics table, and the timing table.
	 */
	public static void printStatistics(PrintStream builder) {
		if (!debugMode) {
			return;
		}
		
		//---------------------------------------------
		// Print hitcounts
		//---------------------------------------------
		if (!hitCounts.isEmpty()) {
			boolean hadItem = false;
			for (Entry<String, Integer> hits : hitCounts.entrySet()) {
				// Keys that have timing totals are left out here because the timing table shows
				// their hits.
				if (timeTotals.containsKey(hits.getKey())) {
					continue;
				}
				
				if (!hadItem) {
					builder.println("-----------------------------------------------------------");
				}
				hadItem = true;
				builder.println(hits.getKey() + " = " + hits.getValue());
			}
			if (hadItem) {
				builder.println("-----------------------------------------------------------");
			}
		}
		
		//---------------------------------------------
		// Print inline statistics
		//---------------------------------------------
		if (!inlineStats.isEmpty()) {
			builder.println("|-------------------------------------------------------------------|");
			builder.println("|                         Inline Statistics                         |");
			builder.println("|-------------------------------------------------------------------|");
			for (Entry<String, Integer> hits : inlineStats.entrySet()) {
				// Inline rows are 52 characters for the category and 10 for the right-aligned
				// count; a longer category pushes the row wider.
				String s = "| " + padRight(hits.getKey(), 52) + " | ";
				s += padLeft(hits.getValue() + "", 10) + " |";
				builder.println(s);
			}
			builder.println("|-------------------------------------------------------------------|");
		}
		
		//---------------------------------------------
		// Print time totals
		//---------------------------------------------
		if (!timeTotals.isEmpty()) {
			// Sorted by total time and then reversed, so the slowest entries come first.
			List<Entry<String, Long>> entries = new ArrayList<>(timeTotals.entrySet());
			entries.sort(Map.Entry.comparingByValue());
			Collections.reverse(entries);
			int maxLenHitCount = 3;
			int maxLenTime = 3;
			int maxLenName = 3;
			int index = 0;
			

			for (Entry<String, Long> res : entries) {
				Integer nr = hitCounts.get(res.getKey());
				// Integer division turns nanoseconds into whole milliseconds, so 500.9 ms reads as
				// 500 and stops the table.
				long timeTaken = res.getValue() / 1000000L; //timer is displayed in milliseconds, result is in nanoseconds 
				
				// Because entries are sorted slowest first, the first one at or under 500 ms ends
				// the loop. The loop also stops after 30 entries. Both passes apply the same two
				// limits, so the column widths match the printed rows.
				if (timeTaken <= 500) {
					break;
				}

				if (index == 30) {
					break;
				}
				index++;
				
				maxLenName = Math.max(maxLenName, res.getKey().length());
				maxLenHitCount = Math.max(maxLenHitCount, ("" + nr).length());
				maxLenTime = Math.max(maxLenTime, ("" + timeTaken).length());
			}
			

			builder.println();
			// The border width is the three column widths plus 14, which matches the 16 fixed
			// characters of each row including both outer bars.
			builder.println('|' + repeatChar(maxLenName + maxLenHitCount + maxLenTime + 14, '-') + '|');
			builder.println("| " + padRight("METHOD NAME", maxLenName + 2) + "|" + padLeft("HITS", maxLenHitCount + 2)
					+ " |" + padLeft("TIME", maxLenTime + 2) + "    |");
			builder.println('|' + repeatChar(maxLenName + maxLenHitCount + maxLenTime + 14, '-') + '|');
			

			// The second pass prints the same rows the first pass measured; a key with time but no
			// hit count prints "null" in the hits column.
			index = 0;
			for (Entry<String, Long> res : entries) {
				Integer nr = hitCounts.get(res.getKey());
				long timeTaken = res.getValue() / 1000000L; //timer is displayed in milliseconds, result is in nanoseconds  
				
				if (timeTaken <= 500) {
					break;
				}
				
				if (index == 30) {
					break;
				}
				index++;
				
				builder.println("| " + padRight(res.getKey(), maxLenName + 2) + "|"
						+ padLeft("" + nr, maxLenHitCount + 2) + " |" + padLeft(timeTaken + "", maxLenTime + 2)
						+ " ms |");
			}
			
			builder.println('|' + repeatChar(maxLenName + maxLenHitCount + maxLenTime + 14, '-') + '|');
		}
	}

	/**
	 * A zero or negative count gives an empty string.
	 */
	private static String repeatChar(int value, char key) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < value; i++) {
			ret.append(key);
		}
		
		return ret.toString();
	}

	private static String padLeft(String value, int maxLen) {
		StringBuilder ret = new StringBuilder();
		// Adds left padding only while the text is shorter than maxLen; longer text is never
		// truncated. padRight does the same on the right.
		for (int i = 0; i < maxLen - value.length(); i++) {
			ret.append(" ");
		}
		ret.append(value);
		return ret.toString();
	}

	private static String padRight(String value, int maxLen) {
		StringBuilder ret = new StringBuilder();
		ret.append(value);
		for (int i = 0; i < maxLen - value.length(); i++) {
			ret.append(" ");
		}
		return ret.toString();
	}
	
	/**
	 * Returns true as soon as any local member is not anonymous; a scope without local members, or
	 * with only anonymous ones, gives false.
	 */
	public static boolean hasAnonymousMember(IRfNamedElement scope) {
		if (!scope.hasLocalMembers()) {
			return false;
		}
		
		// true as soon as a non-anonymous member is found
		for (IRfNamedElement rfEl : scope.xGetLocalMembers()) {
			if (!rfEl.isAnonymous()) {
				return true;
			}
		}
		return false;
	}


	public static <K, V> Entry<K, V> firstEntry(Map<K, V> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		
		// Gives the first entry in the map's iteration order, which for a HashMap is not insertion
		// order.
		return map.entrySet().iterator().next();
	}

	public static IHidObject getArgHidObject(Map<String, ArgumentInfo> argMap, String string) {
		// A name with no argument info gives null, the same result as an argument with no hid
		// object.
		ArgumentInfo info = argMap.get(string);
		if (info == null) {
			return null;
		}
		return info.argHidObject;
	}

	/**
	 * The value comes from the argument's evaluated scope through getScopeValue, so a missing
	 * scope also gives null.
	 */
	public static IELParamValue getArgValue(Map<String, ArgumentInfo> argMap, String string) {
		ArgumentInfo info = argMap.get(string);
		if (info == null) {
			return null;
		}
		return getScopeValue(info.argValueScope);
	}

	public static IELParamValue evaluateHidValue(IHid hid, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		IELParamValue value;
		// Evaluates on a copy of the guardian, so whatever the evaluation records in it does not
		// reach the caller's guardian; an empty scope gives null.
		ELParamValueScope curSc = evaluator.getValue(hid, null, null, true, guardian.copy());
		if (ELUtils.isEmptyScope(curSc)) {
			value = null;
		}
		else {
			value =  getScopeValue(curSc);
		}
		return value;
	}

	/**
	 * Returns the index of the first statement that is not a declaration if at least
	 * {literalWidth} statements start there, otherwise -1
	 */
	public static int indexOfNonDeclaration(ListContainer<IHidObject> statements, int literalWidth) {
		// Finds the first non-declaration and then checks that at least literalWidth statements
		// start there. With four statements [decl, decl, s, s], width 2 gives 2 and width 3 gives
		// -1; a list made only of declarations gives -1.
		int size = statements.size();
		for (int i = 0; i < size; i++) {
			 IHidObject state = statements.get(i);
			 if (!(state instanceof DeclarationStatement)) {
				 return size >= i + literalWidth ? i : -1;
			 }
		}
		return -1;
	}

	public static void setSimLocation(IXSim currentSim, IRfNamedElement elt) {
		// An element without a declaration sets a null path and line -1 on the simulator.
		IRfDefElement declaration = elt.getDeclaration();
		ParserPath file_id = declaration == null ? null : declaration.getParserPath();
		int startLine = declaration == null ? -1 : declaration.getStartLine();
		currentSim.setCurrentPath(file_id);
		currentSim.setCurrentLine(startLine);
	}
	
	public static boolean sameNumber(ParamValueNumber value, ParamValueNumber value2) {
		// Returns true if the numbers are the same
		DVTNumber vl1 = value.getNumber();
		DVTNumber vl2 = value2.getNumber();
		// Both numbers must agree on normalization, width, real-ness, signedness and runtime class
		// before values are compared, so a 4-bit 5 and an 8-bit 5 are different here.
		if (vl1 == null || vl2 == null)  return false;
		if (vl1.isNormalized() != vl2.isNormalized()) return false;
		if (vl1.width() != vl2.width()) return false;
		if (vl1.isRealValued() != vl2.isRealValued()) return false;
		if (vl1.isSigned() != vl2.isSigned()) return false;
		if (vl1.getClass() != vl2.getClass()) return false;
		
		return DVTNumber.valueEquals(vl1, vl2);
	}

	public static boolean isInstBlock(IHidEvaluator evaluator) {
		// Requires both an instance value holder and a block element; other holders with block
		// elements give false.
		if (!(evaluator instanceof XInstValueHolder)) {
			return false;
		}
		if (!(evaluator.getNamedElement() instanceof IRfBlockElement)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Sorts drivers and assignment operation as follows: operators that use {this} as RHS are put after the first ones operators that assign {this}
	 */
	public static void sortOperators(List<? extends HidOperator> list) {
		// The comparator uses the direction of each operator. For port drivers the source is the
		// first right-hand value and the destination is the left-hand value; for other operators
		// it is the reverse. An operator whose source equals the other's destination sorts first.
		// Unrelated pairs compare as 0, and Collections.sort is stable, so such pairs keep their
		// relative order.
		if (list == null || list.isEmpty()) {
			return;
		}
		
		Collections.sort(list, new Comparator() {
			
			public int compareOperators(HidOperator o1, HidOperator o2) {
				boolean isPortDriver1 = isPortDriver(o1);
				boolean isPortDriver2 = isPortDriver(o2);
				
				// Both operators must have a non-null left value and first right value, because
				// equals is called on the source.
				IHidObject source1 = isPortDriver1 ? o1.getFirstRHValue() : o1.getLHValue();
				IHidObject destination1 = isPortDriver1 ? o1.getLHValue() : o1.getFirstRHValue();
				IHidObject source2 = isPortDriver2 ? o2.getFirstRHValue() : o2.getLHValue();
				IHidObject destination2 = isPortDriver2 ? o2.getLHValue() : o2.getFirstRHValue();
				
				// For example, with a = b and c = a, the operator whose left side a is the other's
				// right side is placed first.
				if (source1.equals(destination2)) {
					return -1;
				}
				
				if (source2.equals(destination1)) {
					return 1;
				}
				
				return 0;
			}
			

			// A port driver is a port connection whose port is an output, a port expression whose
			// port is an input, or an LHS-inout-qualified operator whose port is inout. The left
			// value is cast to IHid, so port operators must have a hid on the left.
			private boolean isPortDriver(HidOperator op) {
				boolean portCon = op.hasQualifier(IS_PORT_CONNECTION_QUALIFIER);
				boolean portExp = op.hasQualifier(IS_PORT_EXPRESSION_QUALIFIER);
				
				if (!portCon && !portExp) {
					return false;
				}
				
				// Get info about output drivers
				boolean isLhsInout = op.hasQualifier(IS_LHS_INOUT_DRIVER_QUALIFIER);
				IHid lhsHid = (IHid)op.getLHValue();
				IHidObject rhsObj = op.getFirstRHValue();
				
				
				boolean isOpOutput = portCon && XUtils.isOutputDriver(lhsHid, rhsObj);
				boolean isOpInput = portExp && XUtils.isInputDriver(lhsHid, rhsObj);
				boolean isOpInout = isLhsInout && XUtils.isInoutDriver(lhsHid, rhsObj);
				
				return isOpOutput || isOpInput || isOpInout;
			}

			@Override
			public int compare(Object o1, Object o2) {
				// The raw Comparator receives Objects; the list's element type guarantees the
				// cast.
				return compareOperators((HidOperator)o1, (HidOperator)o2);
			}
		});
	}

	public static boolean isBBox(IELParamValue value) {
		if (value == null) {
			return false;
		}
		else {
			return value.isBBox();
		}
	}

	/**
	 * A null scope or a null value counts as not a black box.
	 */
	public static boolean isBBoxScope(ELParamValueScope scope) {
		if (scope == null) {
			return false;
		}
		else {
			return isBBox(scope.value);
		}
	}

	/**
	 * Not gated by debugMode, unlike the category counters in inlineStats.
	 */
	public static void incrementInlineAttempts() {
		inlineAttempts++;
	}
	
	public static void incrementInlineSuccess() {
		inlineSuccesses++;
	}
	
	/**
	 * Formatted as successes over attempts, for example "3/10".
	 */
	public static String getInlineRatio() {
		return Integer.toString(inlineSuccesses) + "/" + Integer.toString(inlineAttempts);
	}

	/**
	 * Check if it's a pure value element. Can be:
	 * - a Field, Variable, Net
	 * -- possibly inside a block element
	 * but not:
	 * - the instance holder, upper instance holder or the method holder
	 * @param evaluator to check for
	 * @return true/false
	 */
	public static boolean isPlainValueElement(IHidEvaluator evaluator) {
		if (evaluator == null) {
			return false;
		}

		// Instance and method holders are never plain values; every other evaluator is judged by
		// XValueHolderFactory.isValueElement on its element.
		if (evaluator instanceof XInstValueHolder) {
			return false;
		}

		if (evaluator instanceof XMethodValueHolder) {
			return false;
		}
		
		return XValueHolderFactory.isValueElement(evaluator.getNamedElement());
	}

	/**
	 * Get the separator used to concatenate the previous path with the current one
	 * @param previous path
	 * @return the separator
	 */
	public static String getPathSeparator(String path) {
		// An empty path, or one already ending in '.' or '!', needs no separator; for example,
		// "top.u1" needs ".", while "top." needs none.
		if (path.isEmpty()) {
			return "";
		}

		char lastChar = path.charAt(path.length() - 1);
		switch (lastChar) {
			case '.':
			case '!':
				return "";
			default:
				return ".";
		}
	}

	/**
	 * Is it interface or modport holder?
	 * 
	 * @param holder to check
	 * @return <code>true</code> it its interface or modport holder, <false> otherwise
	 */
	public static boolean isInterfaceHolder(XValueHolder holder) {
		if (holder == null) {
			return false;
		}
		
		// Any instance value holder qualifies, not only interface instances; other holders qualify
		// only for modport or clocking-block elements.
		if (holder instanceof XInstValueHolder) {
			return true;
		}
		
		IRfNamedElement elem = holder.getNamedElement();
		if ((elem instanceof IRfModportElement) || (elem instanceof IRfClockingBlockElement)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the statement info of the top stack frame of the current thread of the target,
	 * or {@code null} if there is none.
	 * 
	 * @param debugTarget
	 * @return {@link LastExecutedStatementInfo} with path and line of the top stack frame
	 */
	public static LastExecutedStatementInfo getLastExecutedStatement(IntrpDebugTarget debugTarget) {
		if (debugTarget == null) {
			return null;
		}
		IntrpDebugThread debugThread = debugTarget.getCurrentThread();
		if (debugThread == null) {
			return null;
		}
		XThread thread = debugThread.getThread();
		if (thread == null) {
			return null;
		}
		// Pattern-matching instanceof binds the frame only when the top stack frame is an
		// IntrpStackFrame; any other frame gives null.
		if (!(thread.getTopStackFrame() instanceof IntrpStackFrame frame)) {
			return null;
		}
		String execPath = frame.getPath().toString();
		// The line is passed as text because LastExecutedStatementInfo takes strings.
		return new LastExecutedStatementInfo(execPath, String.valueOf(frame.lineNumber));
	}

	/**
	 * Special {@link LastExecutedStatementInfo} finder for run_test() calls.
	 * Returns {@code null} if there's no run_test() call being executed.
	 * 
	 * @param debugTarget
	 * @return {@link LastExecutedStatementInfo} with path and line to the statement containing current delay/event

	 */
	public static LastExecutedStatementInfo findLastTimingStatement(IntrpDebugTarget debugTarget) {
		// iterate through all the threads of the target     
		for (XThread thread : debugTarget.getThreadList()) {
			// Only threads whose current scope is a sequential block are considered. In each one,
			// the statements up to the first run_test() call are scanned and the first delay or
			// event control before that call is remembered. The first thread that has both
			// determines the result.
			XEvalScope scope = thread.findScope(false);
			// A thread whose current scope is any other kind is skipped without inspecting its
			// statements.
			if (!(scope instanceof XSeqBlockEvalScope)) {
				continue;
			}
			// get the statements to iterate through
			XSeqBlockEvalScope parentScope = (XSeqBlockEvalScope) scope;
			// look for a run_test() call; remember the first timing statement before it

			boolean foundRunTestCall = false;
			IHidOperator foundStatement = null;
			ListContainer<IHidObject> statements = parentScope.getContainer();
			if (statements == null || statements.isEmpty()) {
				continue;
			}
			// Statements after the run_test() call are never examined, so a timing statement must
			// come before the call to be found.
			for (IHidObject statement : statements) {
				// check if run_test() call found
				foundRunTestCall = isRunTestCall(statement);
				if (foundRunTestCall) {
					break;
				}	// see if this is a timing statement
				
				if (!(statement instanceof IHidOperator)) {
					continue;
				}
				// Once a timing statement is found, the loop only keeps looking for the call; the
				// earliest control wins.
				if (foundStatement != null) {
					continue;
				}
				
				IHidOperator op = (IHidOperator) statement;
				if (op.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL) ||
					op.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
					foundStatement = op;
				}
			}
			
			// A thread with a call but no earlier control, or with a control but no call, is
			// skipped.
			if (!foundRunTestCall || foundStatement == null) {
				continue;
			}
			
			// get needed properties from the statement to compose the result
			ParserPath execPath = thread.getParserPath();
			int execStmtLine = foundStatement.getLine();
			return new LastExecutedStatementInfo(execPath.toString(), String.valueOf(execStmtLine));
		}
		// didn't find a run_test() call with timing statement that is being executed
		return null;
	}

	/**
	 * Checks whether the given {@code hidObject} is a run_test() call 
	 *
	 * @param hidObject
	 * @return
	 */
	private static boolean isRunTestCall(IHidObject hidObject) {
		// Only call placeholders qualify, and their printed form must match runTestSignature
		// exactly.
		if (!(hidObject instanceof MethodCallPlaceholder)) {
			return false;
		}
		IHidObject hidOrAccess = ((MethodCallPlaceholder)hidObject).getHidOrAccess();
		if (hidOrAccess == null) {
			return false;
		}
		String signature = toNiceString(hidOrAccess);
		if (!runTestSignature.equals(signature)) {
			return false;
		}
		return true;
	}

	/**
	 * Check if the 2 operators are part of an inout connection/expression.
	 * 
	 * @param connection
	 * @param connection2
	 * @return
	 */
	public static boolean isInoutPair(IHidOperator connection, IHidOperator connection2) {
		if (connection == null || connection2 == null) {
			return false;
		}

		// Both operators must be port connections or port expressions. The first one's left value
		// must be a hid that is an inout driver. Exactly one of the two may carry the LHS-inout
		// qualifier. Both must share the same left and first right objects by identity. The order
		// of the arguments matters because only the first is tested as the inout driver.
		boolean isConnection = isPortConnectionOrExpr(connection);
		boolean isConnection2 = isPortConnectionOrExpr(connection2);
		if (!isConnection || !isConnection2) {
			return false;
		}

		// The first connection must be an inout driver
		boolean amDrv = HidUtils.isHid(connection.getLHValue()) && isInoutDriver((IHid)connection.getLHValue(), connection.getFirstRHValue());
		// Reached only when both operators are port operators.
		if (!amDrv) {
			return false;
		}

		// Comparing one flag with the negation of the other is true exactly when only one of the
		// two operators is LHS-inout qualified.
		boolean complete = connection.hasOccurrence(IS_LHS_INOUT_DRIVER_QUALIFIER) == !connection2.hasOccurrence(IS_LHS_INOUT_DRIVER_QUALIFIER);

		// Uses reference comparison, so the pair must hold the very same hid objects, not merely
		// equal ones.
		if (!complete || connection.getLHValue() != connection2.getLHValue() || connection.getFirstRHValue() != connection2.getFirstRHValue()) {
			return false;
		}

		return true;
	}

	/**
	 * Get the path where this element has been declared, or the default path.
	 * 
	 * @return
	 */
	public static ParserPath getDeclarationPath(IRfNamedElement elm, ParserPath defaultPath) {
		if (elm == null) {
			return defaultPath;
		}
		
		// Predefined elements and elements without a declaration or parser path fall back to
		// defaultPath.
		if (elm.isPredefined()) {
			return defaultPath;
		}
		
		IRfDefElement declaration = elm.getDeclaration();
		ParserPath declPath = declaration == null ? defaultPath : declaration.getParserPath();
		if (declPath != null) {
			return declPath;
		} else {
			return defaultPath;
		}
	}
	
	public static <T> T lastElement(List<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		
		// An empty or null list gives null, which cannot be told apart from a stored null element.
		return list.get(list.size() - 1);
	}
	
	public static <T> T lastContainerElement(ListContainer<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		
		return list.get(list.size() - 1);
	}
	
	public static <T> ListContainer<T> reversedCopy(ListContainer<T> list) {
		// Lists of zero or one items are returned as the same object rather than copied, so the
		// caller must not modify the result expecting a separate list. Longer lists must be
		// ArrayListContainer instances because of the cast below.
		if (list != null && list.size() > 1) {
			ArrayListContainer<T> ret = new ArrayListContainer<>(list.size());
			ret.addAll((ArrayListContainer<T>) list);
			Collections.reverse(ret);
			return ret;
		}
		else {
			return list;
		}
	}
	
	public static IHidObject selectMinTypMax(IHidObject value, MinTypMax minTypMax) {
		// Anything that is not a min:typ:max operator is returned unchanged.
		if (!HidUtils.isOperator(value) || !((HidOperator)value).isMinTypMax()) {
			return value;
		}
		
		// The operand layout is: left value is min, right value 0 is max, right value 1 is typ.
		if (minTypMax == MinTypMax.MIN) {
			return ((HidOperator)value).getLHValue();
		}
		else if (minTypMax == MinTypMax.TYP) {
			return ((HidOperator)value).getRHValues().get(1);
		}
		else {
			// MAX, and any other value including null, selects the first right-hand value.
			return ((HidOperator)value).getRHValues().get(0);
		}
	}

	public static TransitionKind getTransitionKind(IELParamValue transition) {
		// Only bit 0 is examined. A clear bit on a known value gives FALLING. Z on bit 0 gives
		// TURN_OFF; X gives MINIMUM. Everything else gives RISING. Z is tested before X, so a bit
		// carrying both masks gives TURN_OFF.
		if (!transition.getNumber().bigIntegerValue().testBit(0) && !transition.isUnknown()) {
			return TransitionKind.FALLING;
		}
		
		// Reached for a set bit 0 or for an unknown value; a value 1 with no masks passes both
		// checks below and gives RISING.
		BitSet onlyZ = transition.getNumber().getMaskBits(MaskType.Z);
		if (onlyZ != null && onlyZ.get(0)) { 
			return TransitionKind.TURN_OFF;
		}
		
		BitSet onlyX = transition.getNumber().getMaskBits(MaskType.X);
		if (onlyX != null && onlyX.get(0)) { 
			return TransitionKind.MINIMUM;
		}
		
		return TransitionKind.RISING;
	}
	
	public static boolean isDelayControlComma(HidOperator dlyCtrlAssignOp) {
		// True only for a delay-control operator whose left value is a comma operator.
		if (!dlyCtrlAssignOp.hasQualifier(HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER)) {
			return false;
		}
		
		IHidObject lhValue = dlyCtrlAssignOp.getLHValue();
		if (!HidUtils.isOperator(lhValue)) {
			return false;
		}
		
		return ((HidOperator)lhValue).isComma();
	}

	/**
	 * Collects the hierarchical ids referenced from the action block into {@code hierPhy}
	 * @param hierPhy the valid resolved instance paths
	 * @param parentPathCandidate paths whose sub-paths are not added
	 * @return <code>true</code> if no hierarchical id needs to be collected
	 */
	public static boolean collectHierarchicalIds(IRfActionBlockElement aBlock, IELMemory memory, ELInstance topInstance, TreeMap<ElementPath, String> hierPhy, 
			List<ElementPath> parentPathCandidate) {
		
		// Returns true, leaving hierPhy untouched, when nothing in the block lowers allStatic.
		// Otherwise every resolved instance path is added to hierPhy together with its ancestors.
		// rootScope is handed to the visitor but not read by it.
		IRfScopeElement rootScope = aBlock.getEnclosingScope();
		AtomicBoolean allStatic = new AtomicBoolean(true);
		InitialBlockVisitor visitor = new InitialBlockVisitor(allStatic, rootScope, memory, topInstance, new LinkedHashSet<>(), new HashSet<>());
		// The visit runs to completion before allStatic is read; nested method visits change the
		// same flag.
		aBlock.visitHidObject(null, visitor);
		
		if (allStatic.get()) {
			return true;
		}
		
		// Paths come out in the order the visitor first resolved them, because the set is a
		// LinkedHashSet.
		for (ElementPath candidate : visitor.resolvedPaths) {
			addPathWithParents(hierPhy, candidate, parentPathCandidate, "hierarchical_id");
		}
		return false;
	}
	
	public static void addPathWithParents(TreeMap<ElementPath, String> hierPhy, ElementPath candidate, List<ElementPath> parentPathCandidate,
			String descr) {
		//Add parents at the same time
		while (candidate != null && !candidate.isEmpty() && hierPhy.containsKey(candidate) == false) {
			// Climbs from the candidate towards the root, labelling each path with descr. It stops
			// at the first path already in hierPhy, or when the path becomes empty. Paths having a
			// parentPathCandidate as prefix are skipped but still climbed past. For example,
			// top.a.b.c with top.a already present adds top.a.b.c and top.a.b.
			boolean found = false;
			if (parentPathCandidate != null && !parentPathCandidate.isEmpty()) {
				for (ElementPath parentPath : parentPathCandidate) {
					// One matching prefix is enough to skip the path.
					if (parentPath.isPrefixOf(candidate)) {
						found = true;
						break;
					}
				}
			}
			// Skipped paths are not added, so the climb never stops on them; later ancestors can
			// still be added.
			if (found) {
				candidate = candidate.removeLastSegment();
				continue;
			}
			// The label written is the one given by the caller, for example "hierarchical_id" from
			// collectHierarchicalIds.
			hierPhy.put(candidate, descr);
			candidate = candidate.removeLastSegment();
		}
	}

	/**
	 * Checks whether a provided instance argument has an argument that is passed as a {null} literal
	 * 
	 * @param instArgName
	 * @param argValueMap
	 * @return
	 */
	public static boolean isNullLiteralArg(String instArgName, Map<IRfFieldElement, IHidObject> argValueMap) {
		
		// iterate through the list of arguments to check
		for (Entry<IRfFieldElement, IHidObject> entry : argValueMap.entrySet()) {
			
			// see if there is a matching argument that was passed 
			String argName = entry.getKey().getName();
			// Only the first argument with a matching name decides the result; no match gives
			// false.
			if (!instArgName.equals(argName)) {
				continue;
			}
			
			IHidObject hidObject = entry.getValue();
			if (isHidImplicit(hidObject) && ((HidImplicit)hidObject).isLiteralNull()) {
				return true;
			}
			// A matching argument that is not a null literal ends the search with false, even if
			// another entry shares the name.
			return false;
		}
		
		return false;
	}

	public static void collectStatementRefs(IHidObject s, Set<IHid> refs, Set<IHidObject> ds, Set<IHidObject> hasRhs) {
		
		// unwrap method call statements for their deps
		if (s instanceof MethodCallPlaceholder) {
			// Splits one statement into three sets: ds gets assignment destinations, hasRhs gets
			// objects read, and refs gets hids that a for-step both reads and writes. Call
			// placeholders are first reduced to their hid or access, and region non-blocking
			// assignments to their assign operator.
			s = ((MethodCallPlaceholder) s).getHidOrAccess();
		}
		
		// unwrap region non-blocking assignments
		if (s instanceof RegionNonBlockingAssign) {
			s = ((RegionNonBlockingAssign) s).getAssignOperator();
		}
		
		// Objects that are not complete operators are only considered when they are a hid or an
		// access marked as a statement; those are recorded as reads, and all other objects add
		// nothing.
		if (!isOperator(s) || !((HidOperator)s).isComplete()) {
			
			if (isHidAccess(s) && ((HidAccess)s).getParentHid().hasOccurrence(HidQualifier.HID_IS_STATEMENT)) {
				collectRhsHids(hasRhs, s);
			}
			else if (isHid(s) && ((Hid)s).hasOccurrence(HidQualifier.HID_IS_STATEMENT)) {
				collectRhsHids(hasRhs, s);
			}
			
			return;
		}
		
		HidOperator op = (HidOperator) s;
		// Wait statements with event control add nothing.
		if (op.isWaitEventControl()) {
			return;
		}
		
		// A for-init statement is replaced by its inner operator when it has one, so the
		// initialisation is classified like a normal assignment.
		if (op.isForInit()) {
			IHidObject lhValue = op.getLHValue();
			if (HidUtils.isOperator(lhValue)) {
				op = (HidOperator)lhValue;
			}
		}

		// Classification order: declaration assignments record only their reads. Blocking,
		// non-blocking, continuous and alias assignments record the target and the reads.
		// For-conditions record the inner operator's right side. For-steps record the inner left
		// hids in refs plus the right side. Anything else records both sides as reads.
		boolean declAssign = op.hasOccurrence(IS_DECLARATION_ASSIGN);
		boolean blocking = op.hasOccurrence(IS_BLOCKING_ASSIGN);
		boolean continuous = op.hasOccurrence(IS_CONTINUOUS_ASSIGN);
		boolean nonBlocking = op.hasOccurrence(IS_NONBLOCKING_ASSIGN);
		boolean alias = op.hasOccurrence(IS_ALIAS);
		boolean isCondition = op.isForCondition();
		boolean isForStep = op.isForStep();

		IHidObject lhs = op.getLHValue();
		ListContainer rhs = op.getRHValues();
		// Every statement reaching this point must have a left value; one without it throws
		// UnsupportedOperationException.
		if (lhs == null) {
			throw new UnsupportedOperationException();
		}
		// A declaration's own variable is not a tracked destination, so only the initial value is
		// recorded.
		if (declAssign) {
			collectRhsHids(hasRhs, rhs);
		}
		else if (blocking || nonBlocking || continuous || alias) {
			// The whole left object is recorded as the destination, including any selects, for
			// example a[i] rather than a.
			ds.add(lhs);
			collectRhsHids(hasRhs, rhs);
		}
		else if (isCondition && lhs instanceof HidOperator) {
			// For loop
			collectRhsHids(hasRhs, ((HidOperator) lhs).getRHValues());
		}
		else if (isForStep && lhs instanceof HidOperator) {
			// For loop
			refs.addAll(((HidOperator)lhs).getLHHids(selectAwareFlattening));
			// For a step such as i = i + 1, the inner left hids go to refs, and the right side is
			// recorded as reads.
			collectRhsHids(hasRhs, ((HidOperator) lhs).getRHValues());
		}
		else {
			// Operators that are not assignments, such as comparisons used as statements, have
			// both sides treated as reads.
			collectRhsHids(hasRhs, lhs);
			collectRhsHids(hasRhs, rhs);
		}
	}

	public static void collectRhsHids(Set<IHidObject> refs, ListContainer<IHidObject> rhs) {
		if (rhs == null) {
			return;
		}
		
		// Adds tracked read objects to refs. Cast wrappers are replaced by their operand.
		// Implicits and untracked hids are skipped. Accesses on an untracked base contribute only
		// their select expressions. Operators are searched recursively. Everything else is added
		// whole. For a[i] + 3, where a is a method local and i a module signal, only i is added.
		for (Object rhsMember : rhs) {
			IHidObject rhsObject = (IHidObject) rhsMember;
			
			// The cast wrapper is replaced before the null check, so a cast with no operand is
			// skipped.
			if (isOperator(rhsObject) && ((HidOperator)rhsObject).isTickCast()) {
				rhsObject = ((HidOperator)rhsObject).getFirstRHValue();
			}
			
			if (rhsObject == null) {
				continue;
			}
			
			// Literals and other implicits are never recorded.
			if (HidUtils.isHidImplicit(rhsObject)) {
				continue;
			}
			else if (HidUtils.isHid(rhsObject) && !isTrackedHid((Hid) rhsObject)) {
				continue;
			}
			else if (HidUtils.isHidAccess(rhsObject) && !isTrackedHid(((HidAccess)rhsObject).getParentHid())) {
				// A local array indexed by a signal still reads that signal, so the selects are
				// searched even though the base is skipped.
				ListContainer selects = ((HidAccess)rhsObject).getSelectsContainer();
				if (selects != null && !selects.isEmpty()) {
					for (Object o : selects) {
						IHidObject hid = (IHidObject) o;
						collectRhsHids(refs, hid);
					}
				}
				
				continue;
			}
			
			// Operators themselves are never added; only their leaves are, and association entries
			// inside assignment patterns contribute their value, not their key.
			if (isOperator(rhsObject)) {
				collectRhsHids(refs, ((HidOperator)rhsObject).getLHValue());
				
				ListContainer rhsSubList = ((HidOperator)rhsObject).getRHValues();
				if (rhsSubList != null && !rhsSubList.isEmpty()) {
					for (Object o : rhsSubList) {
						IHidObject rhsSub = (IHidObject) o;
						if (rhsObject instanceof IHidOperator) {
							// Only assignment patterns have their association children unwrapped;
							// associations inside other operators are searched as they are.
							if (((IHidOperator)rhsObject).isAssignmentPattern()) {
								if (HidUtils.isOperator(rhsSub)
										&& ((IHidOperator)rhsSub).getOperatorType() == OperatorType.ASSOCIATION.id) {
									rhsSub = ((IHidOperator)rhsSub).getFirstRHValue();
								}
							}
						}
						collectRhsHids(refs, rhsSub);
					}
				}
				continue;
			}
			
			// Tracked hids, accesses with a tracked base, and any other non-operator objects are
			// added whole.
			refs.add(rhsObject);
		}
	}
	
	/**
	 * Checks whether the hid refers to a tracked element (not a parameter, constant,
	 * enum element or local variable)
	 */
	public static boolean isTrackedHid(Hid hid) {
		// Unresolved elements, any kind of parameter, constants and enum literals are untracked. A
		// top-level hid declared directly in a method or action block is untracked too. A hid with
		// a parent is judged by its parent. Every other top-level hid is tracked.
		IRfNamedElement element = hid.getElement();
		if (element == null) {
			return false;
		}

		// These field checks apply to the hid's own element even when it has a parent, so a
		// constant member is untracked before the parent is considered.
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isAnyParameter()) {
			return false;
		}
		if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isConst()) {
			return false;
		}
		else if (element instanceof IRfFieldElement && ((IRfFieldElement)element).isEnumElement()) {
			return false;
		}
		else if (hid.getParentHid() == null && element.getEnclosingScope() instanceof IRfMethodElement) {
			// Locals of methods and action blocks are only untracked when referenced directly; the
			// same element reached through a parent is judged by the parent.
			return false;
		}
		else if (hid.getParentHid() == null && element.getEnclosingScope() instanceof IRfActionBlockElement) {
			return false;
		}
		else if (hid.getParentHid() != null) {
			// Just check the Hid part
			return isTrackedHid(hid.getParentHid());
		}
		else {
			// Reached only for a resolved top-level hid whose element is not a parameter,
			// constant, enum literal or local.
			return true;
		}
	}

	public static void replaceAccessesWithHids(Set<IHidObject> hids) {
		// The contents are copied out before the set is cleared and rebuilt in place, so the
		// caller's set object is kept.
		IHidObject[] objects = hids.toArray(new IHidObject[hids.size()]);
		// Accesses without selects are replaced by their parent hid; accesses with selects stay as
		// they are. Anything that is neither a hid nor an access is dropped. Only entries whose
		// base element is a field are kept, and duplicates created by the replacement merge in the
		// set.
		hids.clear();
		for (IHidObject hid : objects) {
			Hid object;
			if (isHid(hid)) {
				object = (Hid)hid;
			}
			else if (isHidAccess(hid)) {
				object = ((HidAccess)hid).getParentHid();
				
				ListContainer selectsContainer = ((HidAccess)hid).getSelectsContainer();
				// An access that only reaches a member, with no index, is the same reference as
				// its parent hid for this purpose.
				if (selectsContainer == null || selectsContainer.isEmpty()) {
					hid = object;
				}
			}
			else {
				continue;
			}
			
			// The field check uses the base hid even when the access itself is kept, so a[i] stays
			// only if a is a field.
			if (object.getElement() instanceof IRfFieldElement) {
				hids.add(hid);
			}
		}
	}

	/**
	 * A method similar to {@link #collectRhsHids(Set, ListContainer)} that checks the contents of the accesses and the parent accesses
	 * 
	 * @param hids1
	 * @param accesses
	 */
	public static void collectAccessedHids(Set<IHidObject> hids1, ListContainer<IHidObject> accesses) {
		if (accesses == null) {
			return;
		}
		
		// Unlike collectRhsHids, this collects only what is used inside accesses: select
		// expressions, call arguments, and the selects of parent accesses. A plain hid adds
		// nothing by itself, but its parent access is searched. For x[i] the result holds i but
		// not x.
		for (Object o : accesses) {
			IHidObject rhsObject = (IHidObject) o;
			
			if(rhsObject == null) {
				continue;
			}
			
			if (HidUtils.isHidImplicit(rhsObject)) {
				continue;
			}
			
			// Operators are searched in both sides, and association entries in assignment patterns
			// contribute only their value.
			if (isOperator(rhsObject)) {
				collectAccessedHids(hids1, ((HidOperator)rhsObject).getLHValue());
				
				ListContainer rhsSubList = ((HidOperator)rhsObject).getRHValues();
				if (rhsSubList != null && !rhsSubList.isEmpty()) {
					for (Object rhsSubObject : rhsSubList) {
						IHidObject rhsSub = (IHidObject) rhsSubObject;
						if (rhsObject instanceof IHidOperator) {
							if (((IHidOperator)rhsObject).isAssignmentPattern()) {
								if (HidUtils.isOperator(rhsSub)
										&& ((IHidOperator)rhsSub).getOperatorType() == OperatorType.ASSOCIATION.id) {
									rhsSub = ((IHidOperator)rhsSub).getFirstRHValue();
								}
							}
						}
						collectAccessedHids(hids1, rhsSub);
					}
				}
				continue;
			}

			//Check the function call arguments
			else if(HidUtils.isHidAccessArgs(rhsObject)) {
				// Calls search each argument value and then the access above the called hid; the
				// arguments' own base hids are not added, only what they index with.
				List<? extends IHidObject> argValues = ((IHidAccessArgs)rhsObject).getArgumentValues();

				if (argValues == null || argValues.isEmpty()) {
					//do nothing, check the parent hid below
				} else {
					for (IHidObject argument : argValues) {
						collectAccessedHids(hids1, argument);
					}
				}

				// A missing parent hid ends this object's processing.
				Hid parentHid = ((HidAccess)rhsObject).getParentHid();
				if (parentHid == null)  {
					continue;
				}

				//Check the parent Access
				collectAccessedHids(hids1, parentHid.getParentAccess());

			} else if (HidUtils.isHidAccess(rhsObject)) {
				//Check the array indices

				ListContainer selects = ((HidAccess)rhsObject).getSelectsContainer();
				if (selects == null || selects.isEmpty()) {
					//do nothing, check the parent hid below
				}
				else
				{
					// Select expressions are collected with collectRhsHids, so tracked hids inside
					// them are added and untracked ones are skipped.
					for (Object selectObj : selects) {
						IHidObject sel = (IHidObject) selectObj;
						collectRhsHids(hids1, sel);
					}
				}

				// After the selects, the search continues with the access that the parent hid
				// itself hangs from, for example the [j] in a[j].b[i].
				Hid parentHid = ((HidAccess)rhsObject).getParentHid();
				if (parentHid == null) {
					continue;
				}

				//Check the parent access
				collectAccessedHids(hids1, parentHid.getParentAccess());
			}
			else if(isHid(rhsObject)) {
				// A plain hid adds nothing by itself; only the selects of the access above it are
				// collected.
				Hid hid = (Hid)rhsObject;

				//Check the parent accesses
				collectAccessedHids(hids1, hid.getParentAccess());
			}
		}
	}
	
	public static IELParamValue adaptToContext(BitVectorContext context, IELParamValue value) {
		// Returns the value unchanged in several cases: no context number, array holders, holders
		// whose value isCertain(true) accepts, or a normalized context number. Otherwise a
		// normalized VlogBitVector is replaced by a new ParamValueNumber holding its normalize()
		// result, which no longer carries the original value's element or holder.
		if (context == null || context.getNumber() == null) {
			return value;
		}
		
		// Array holders are returned before their number is read.
		if (value instanceof XArrayValueHolder) {
			return value;
		}
		if (value instanceof XValueHolder && value.isCertain(true)) {
			return value;
		}
		
		if (context.getNumber().isNormalized()) {
			return value;
		}
		
		DVTNumber number = value.getNumber();
		// Only VlogBitVector numbers that report normalized are rebuilt; other numbers pass
		// through.
		if (number instanceof VlogBitVector && number.isNormalized()) {
			VlogBitVector vec = ((VlogBitVector)number).normalize();
			return ParamValueNumber.ofNumber(vec);
		}
		
		return value;
	}

	public static boolean isClockingInput(IHidObject hid) {
		// True only for a Hid whose element is an input port declared directly in a clocking
		// block; the inout and output variants below follow the same rule.
		if (!(hid instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid)hid).getElement();
		if (element instanceof IRfPortElement && ((IRfPortElement)element).isInput()) {
			return element.getEnclosingScope() instanceof IRfClockingBlockElement;
		}
		return false;
	}

	public static boolean isClockingInout(IHidObject hid) {
		if (!(hid instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid)hid).getElement();
		if (element instanceof IRfPortElement && ((IRfPortElement)element).isInout()) {
			return element.getEnclosingScope() instanceof IRfClockingBlockElement;
		}
		return false;
	}
	public static boolean isClockingOutput(IHidObject hid) {
		if (!(hid instanceof Hid)) {
			return false;
		}
		IRfNamedElement element = ((Hid)hid).getElement();
		if (element instanceof IRfPortElement && ((IRfPortElement)element).isOutput()) {
			return element.getEnclosingScope() instanceof IRfClockingBlockElement;
		}
		return false;
	}

	public static boolean isInFunctionScope(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		// Climbs through enclosing action blocks; the first non-action-block scope decides. A
		// function, that is, a method that is not a task, gives true. A task or any other scope
		// gives false.
		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope instanceof IRfMethodElement && !((IRfMethodElement)enclosingScope).isTask()) {
			return true;
		}
		// Nested action blocks, such as a begin-end inside a function, are climbed until a method
		// or other scope is reached.
		if (enclosingScope instanceof IRfActionBlockElement) {
			return isInFunctionScope((IRfNamedElement)enclosingScope);
		}
		
		return false;
	}

	public static Hid getAssignedHid(IHidObject ds) {
		if (!(ds instanceof HidOperator)) {
			return null;
		}
		
		HidOperator operator = (HidOperator)ds;
		IHidObject lhValue = operator.getLHValue();

		// Increments, decrements and assignments qualify only when their left value is a plain
		// Hid; a[0] = x gives null because its left value is an access.
		if (operator.isIncrementOrDecrement() && lhValue instanceof Hid) {
			return (Hid)lhValue;
		}
		if (operator.isAssignment() && lhValue instanceof Hid) {
			return (Hid)lhValue;
		}
		
		return null;
	}

	public static String makeInPortName(String infoX) {
		// Produces names such as "<in_x>"; the angle brackets mark them for isHiddenVariableName.
		return DVTStringUtil.concat("<in_", infoX, '>');
	}

	public static String makeOutPortName(String name) {
		// Produces names such as "<out_x>", which isOutPortPredefined and isOutPortHid recognise
		// by prefix.
		return DVTStringUtil.concat("<out_", name, '>');
	}

	/**
	 * Names made by the interpreter for its own variables ("<in_..>", "<out_..>", "<prev_..>") are
	 * written in angle brackets.
	 */
	public static boolean isHiddenVariableName(String name) {
		return name != null && name.startsWith("<");
	}

	/**
	 * Appends the digits without their leading zeros; a value of only zeros gives "0".
	 */
	public static void appendStripLeadingZeros(StringBuilder sb, String digits) {
		// Skips zeros but always keeps the last character. "0042" gives "42", "000" gives "0", and
		// an empty string appends nothing. appendStrippingZeros produces the same results.
		int i = 0;
		while (i < digits.length() - 1 && digits.charAt(i) == '0') {
			i++;
		}
		sb.append(digits, i, digits.length());
	}

	public static String makeCbEventName(IRfNamedElement cbTimingElement) {
		return DVTStringUtil.concat("<cb_ev_ctrl@", cbTimingElement.getName(), '>');
	}

	public static String makeDirectionName(boolean in, IRfNamedElement port, String infoX) {
		// Combines direction, info and port, for example "<in_x@p>" for an input with info x on
		// port p; output names start with "<out_", as isOutPortPredefined expects.
		return DVTStringUtil.concat("<", (in ? "in_" : "out_"), infoX, '@', port.getName(), '>');
	}

	public static String makePrevName(IHidObject connection, int virtualOffset) {
		// Combines the connection text, the given virtual offset and the connection's own offset
		// and virtual offset, so two occurrences of the same text at different places get
		// different names.
		return DVTStringUtil.concat("<prev_", toNiceString(connection), '_', virtualOffset, '_', HidUtils.getOffset(connection), '_', HidUtils.getVirtualOffset(connection), '>');
	}

	public static boolean isOutPortPredefined(IRfNamedElement elm) {
		if (elm == null) {
			return false;
		}
		// Only predefined elements with the "<out_" prefix match, which are the names built by
		// makeOutPortName and by makeDirectionName with in set to false.
		if (elm.isPredefined() && elm.getName().startsWith("<out_")) {
			return true;
		}
		
		return false;
	}

	public static boolean isOutPortHid(IHid elm) {
		if (elm == null) {
			return false;
		} 
		else if (getHidName(elm) != null && getHidName(elm).startsWith("<out_")) {
			// Matches by hid name, so any hid named with the "<out_" prefix qualifies whether or
			// not its element is predefined.
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Append all characters from {string} to the {ret} builder except 
	 * the leading zeroes
	 * @param ret
	 * @param string
	 */
	public static void appendStrippingZeros(StringBuilder ret, String string) {
		boolean leadingZeros = true;
		int size = string.length();
		// A string that does not start with '0' is appended whole. Otherwise leading zeros are
		// dropped, and the last character is always kept. "0100" gives "100" and "0" gives "0".
		if (size > 0 && string.charAt(0) != '0') {
			// No leading 0
			ret.append(string);
			return;
		}

		for (int i = 0; i < size; i++) {
			char chr = string.charAt(i);
			// The final index is always appended, so a string made only of zeros still yields one
			// '0'.
			if (chr != '0' || !leadingZeros || i >= size - 1) {
				ret.append(chr);
				leadingZeros = false;
			}
		}
	}

	/**
	 * Placeholder method.
	 * 
	 * @return always false
	 */
	public static boolean alwaysFalse() {
		// Constant result that callers can use as a fixed false condition.
		return false;
	}
	
	public static boolean isAngleBracketed(String className) {
		// Same test as isHiddenVariableName, except that an empty string gives false here and a
		// null name throws instead of giving false.
		if (className.length() > 0) {
			char bracket = className.charAt(0);
			if (bracket == '<') {
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Return true if the two provided values differ.
	 * 
	 * This includes the following cases:
	 * <ul>
	 *   <li> one value has <code>null</code> value and the other one doesn't
	 *   <li> both values are different
	 * </ul>
	 * returns false only if {value1} equals {value2}
	 *         
	 * @param value1 - one of the values to be compared
	 * @param value2 - one of the values to be compared
	 * @return <code>true</code> if the values differ; <code>false</code> otherwise
	 */
	public static boolean valuesDiffer(IELParamValue value1, IELParamValue value2) {
		
		// Both null gives false. Exactly one null gives true. Otherwise the values differ when
		// value2.equals(value1) is false, so the comparison relies on value2's equals.
		if (value2 == null && value1 != null) {
			return true;
		}
		if (value2 != null && value1 == null) {
			return true;
		}
		if (value2 != null && !value2.equals(value1)) {
			return true;
		}
		return false;
	}

 	/** 
	 * Get the unit prefix value, used to calculate the type precision, based on the provided unit name
	 * @param unitName Name of the unit in ether upper or lower case; e.g. 'ps', 'ns', 'fs', etc.
	 * @return value of the unit prefix, e.g. for 'ps' 3, for 'fs' 0, etc.
	 */
	public static int getUnitPrefixExponent(String unitName) {
		// Names that do not end in 's' or 'S' give 0. A name ending in 's' with an unrecognised
		// prefix letter keeps 15, for example "xs".
		int result = 0;
		
		// Throws on an empty name. A single "s" keeps 15.
		// Example: "ns" gives 6 and "ps" gives 3.
		char lastChar = unitName.charAt(unitName.length()-1);
		if (lastChar == 's' || lastChar == 'S') {
			
			// secs by default
			result = 15;
			
			// Single-character names return here, before the prefix check.
			if (unitName.length() < 2) {
				return result;
			}
			
			// and then check the prefix character
			switch (unitName.charAt(unitName.length()-2)) {
				// Each recognised prefix lowers the exponent in steps of 3 from seconds: ms 12, us
				// 9, ns 6, ps 3, fs 0.
				case 'm':
				case 'M':
					result = 12;
					break;
				case 'u':
				case 'U':
					result = 9;
					break;
				case 'n':
				case 'N':
					result = 6;
					break;
				case 'p':
				case 'P':
					result = 3;
					break;
				case 'f':
				case 'F':
					result = 0;
					break;
				default:
					break;
			}
		}
	
		return result;
	}

	/** 
	 * Get the unit name string, based on the provided unit exponent value
	 * @param precision precision value
	 * @param uppercase flag; indicates if a capital or lower-case letters should be used
	 * @return name of the unit, e.g. 'ps' or 'PS'
	 */
	public static String getTimeUnitName(int precision, boolean uppercase) {
		// Bands of three map exponents to names: 0 to 2 give fs, 3 to 5 ps, 6 to 8 ns, 9 to 11 us,
		// and 12 to 14 ms. Negative values and 15 or more give an empty string, so
		// getUnitPrefixExponent("s") = 15 has no name here. For example, 7 gives "ns".
		if (precision < 0) {
			return "";
		}
		
		if (precision < 3) {
			return (uppercase ? "FS" : "fs");
		} else if (precision < 6) {
			return (uppercase ? "PS" : "ps");
		} else if (precision < 9) {
			return (uppercase ? "NS" : "ns");
		} else if (precision < 12) {
			return (uppercase ? "US" : "us");
		} else if (precision < 15) {
			return (uppercase ? "MS" : "ms");
		}
		
		// nothing found
		return ("");
	}
	
	/**
	 * Checks whether the given <code>IRfScopeElement</code> leads to a <code>struct</code> or an 
	 * <code>union</code>
	 * 
	 * @param parentScope scope element to check
	 * @return <code>true</code> - if the given scope element has <code>struct</code> or an <code>union</code> 
	 * at the outer-most level.
	 * 
	 */
	public static boolean isStructOrUnionScope(IRfScopeElement parentScope) {
		// Scopes that are not named elements give false; named scopes are resolved through type
		// aliases first, so a typedef of a struct counts.
		IRfNamedElement firstScope = parentScope instanceof IRfNamedElement
				? XValueHolderFactory.resolveTypeAlias((IRfNamedElement) parentScope) : null;
		if ((firstScope instanceof IRfCompositeTypeElement)
				&& (((IRfCompositeTypeElement) firstScope).isStruct() || ((IRfCompositeTypeElement) firstScope).isUnion())) {
			return true;
		}
		
		return false;
	}

	public static IHidObject getSourceOfDriver(IHidOperator connection) {
		// Mirrors getDriverDestination. An LHS-inout-qualified connection, or a port connection or
		// expression whose left hid is an output driver, has its first right value as source.
		// Every other operator has its left value as source.
		IHidObject rhs = connection.getFirstRHValue();
		IHidObject lhs = connection.getLHValue();
		if (connection.hasOccurrence(IS_LHS_INOUT_DRIVER_QUALIFIER)) {
			return rhs;// Real inout connection
		} else if (isPortConnectionOrExpr(connection)) {
			if (lhs instanceof Hid) {
				if (isOutputDriver((IHid)lhs, rhs)) {
					// Output port connection
					return rhs;
				}
			}
		}
		return lhs;
	}
	public static IHidObject getDriverDestination(IHidOperator connection) {
		// Returns the side that getSourceOfDriver does not, so each connection splits into one
		// source and one destination.
		IHidObject rhs = connection.getFirstRHValue();
		IHidObject lhs = connection.getLHValue();
		if (connection.hasOccurrence(IS_LHS_INOUT_DRIVER_QUALIFIER)) {
			return lhs;// Real inout connection
		} else if (isPortConnectionOrExpr(connection)) {
			if (lhs instanceof Hid) {
				if (isOutputDriver((IHid)lhs, rhs)) {
					// Output port connection
					return lhs;
				}
			}
		}
		return rhs;
	}
	/**
	 * Is the operator a port connection or port expression. 
	 * Warning! It's not checking if it's a inout or not.
	 */
	public static boolean isPortConnectionOrExpr(IHidOperator connection) {
		// Checks only the two occurrence qualifiers; direction is decided separately by
		// isInputDriver, isOutputDriver and isInoutDriver.
		return connection.hasOccurrence(IS_PORT_CONNECTION) 
			 	|| connection.hasOccurrence(IS_PORT_EXPRESSION);
	}
	
	/**
	 * True when the override carries an assignment with a right-hand side (a procedural assign or
	 * a force), as opposed to the bare left-hand wrapper of a release or deassign.
	 */
	public static boolean isAssignmentOverride(XEvalOverrideHidOperator override) {
		return override != null && override.getFirstRHValue() != null;
	}

	/**
	 * True when the value mentions the given hid, so that an assignment of the value to the hid
	 * reads its own target.
	 */
	public static boolean refersTo(IHid hid, IHidObject value) {
		// Flattening ignores implicits and constants, so for a = a + 1 the set holds a and the
		// result is true. Comparison goes through isSameHid, which looks through evaluation
		// overrides.
		if (hid == null || value == null) {
			return false;
		}
		Set<IHid> referenced = HidUtils.flattenToHids(value, implicitAndConstantFlattening);
		if (referenced == null) {
			return false;
		}
		for (IHid ref : referenced) {
			if (ref != null && isSameHid(ref, hid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if it is the same Hid. Considers the XEValOverrideHid
	 */
	public static boolean isSameHid(IHid first, IHid second) {
		// Both sides are unwrapped from evaluation overrides before equals is called, so first
		// must not be null after unwrapping.
		if (first instanceof XInstValueHolder.XEvalOverrideHid) {
			first = ((XEvalOverrideHid)first).getOverrideHid();
		}
		if (second instanceof XInstValueHolder.XEvalOverrideHid) {
			second = ((XEvalOverrideHid)second).getOverrideHid();
		}
		
		return first.equals(second);
	}

	/**
	 * check if the {value} is "net driven" that is, if it is a expression that contains at least one net reference
	 */
	public static boolean isNetDriven(IHidObject value) {
		// Null gives false. A Verilog concatenation is net driven only when every member is, and
		// an empty one gives true. Any other operator gives false. Hids and accesses need a base
		// with a net type. Any other object, such as an implicit literal, gives true.
		if (value == null) {
			return false;
		}

		if (isOperator(value)) {
			if (isOperator(value) && ((HidOperator)value).isVLOGConcatenation(false)) {
				// Expression except from concatenation cannot contain net 
				for (Object o : ((HidOperator)value).getRHValues()) {
					// A single member that is not net driven makes the whole concatenation not net
					// driven.
					if (!isNetDriven((IHidObject)o)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		
		if (isHid(value)) {
			if (getNetTypeOfHid((IHid) value) == NetType.NONE) {
				return false;
			}
		}
		
		if (isHidAccess(value)) {
			if (getNetTypeOfHid(((HidAccess)value).getParentHid()) == NetType.NONE) {
				return false;
			}
		}
		
		return true;
	}

	public static ListContainer<XComputedSelect> getSelectChain(XSelectProxy initialSelectProxy) {
		// A proxy with no parent gives its own selects container itself, not a copy. For a chain,
		// the parent proxies' selects are collected first into a new container, so the list runs
		// from the outermost select to the innermost.
		if (initialSelectProxy == null) {
			return null;
		}
		if (initialSelectProxy.getParentProxy() == null) {
			return initialSelectProxy.selects;
		}
		
		ArrayListContainer<XComputedSelect> listContainer = new ArrayListContainer<>(10);
		collectSelectChain(initialSelectProxy, listContainer);
		return listContainer;
	}

	private static void collectSelectChain(XSelectProxy initialSelectProxy, ArrayListContainer<XComputedSelect> listContainer) {
		if (initialSelectProxy == null) {
			return;
		}
		
		// Recursing before adding puts the parent's selects ahead of this proxy's selects.
		collectSelectChain(initialSelectProxy.getParentProxy(), listContainer);
		
		// A single select can stand in the selects field by itself, which is why it is tested with
		// instanceof XComputedSelect before the list case.
		if (initialSelectProxy.selects instanceof XComputedSelect) {
			listContainer.add((XComputedSelect) initialSelectProxy.selects);
		}
		else if (initialSelectProxy.selects instanceof ArrayListContainer) {
			listContainer.addAll((ArrayListContainer)initialSelectProxy.selects);
		}
		else {
			// Any other container type, including a null selects field on a proxy within a chain,
			// throws UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}
	}

	public static void setInterpDebugOn(boolean interpDebugOn) {
		XUtils.interpDebugOn = interpDebugOn;
	}
	
	public static boolean hasXBits(IELParamValue value) {
		// A value whose X mask is missing or empty gives false; the value's number must not be
		// null.
		BitSet xBits = value.getNumber().getMaskBits(MaskType.X);
		if (xBits == null || xBits.isEmpty()) {
			return false;
		}
		return true;
	}

	public static boolean isTristate(IELParamValue value) {
		// A tristate number wrapped one or two levels deep gives true. Otherwise the select
		// proxy's resolved value is checked recursively, stopping with false when it resolves back
		// to this same value.
		IELParamValue realValue = value.getWrapped();
		if (realValue instanceof ParamValueNumber.ParamValueNumber_Tristate) {
			return true;
		}
		if (realValue != null && realValue.getWrapped() instanceof ParamValueNumber.ParamValueNumber_Tristate) {
			return true;
		}
		// Only two levels of wrapping are inspected directly; deeper values are reached only
		// through select proxies.
		XSelectProxy selectProxy = value.getSelectProxy();
		if (selectProxy != null) {
			IELParamValue selectValue = selectProxy.getResolvedValue();
			if (value == selectValue) {
				return false;
			}
			return XUtils.isTristate(selectValue);
		}
		return false;
	}

	/**
	 * Checks if the provided object is a <code>gate</code> evaluation scope
	 * See {@link IRfPredefinedGate}.
	 * 
	 * @param evalScope evaluation scope to check
	 * @return <code>true</code> if this is a <code>gate</code> scope;
	 * 		<code>false</code> otherwise 
	 */
	public static boolean isGateScope(ELParamValueScope evalScope) {
		IHidEvaluator evaluator = XUtils.getScopeEvaluator(evalScope);
		if (evaluator == null) {
			return false;
		}
		
		// True when the scope's evaluator element is a predefined gate; a null scope or evaluator
		// gives false.
		IRfNamedElement element = evaluator.getNamedElement();
		if (!(element instanceof IRfPredefinedGate)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Checks if the provided object is a transition switch (tran,tranif0,tranif1)
	 * See {@link IRfPredefinedGate#getName()}.
	 * 
	 * @param evalScope evaluation scope to check
	 * @return <code>true</code> if this is a transision switch; <code>false</code> otherwise
	 */
	public static boolean isTranSwitchScope(ELParamValueScope evalScope) {
		IHidEvaluator evaluator = XUtils.getScopeEvaluator(evalScope);
		if (evaluator == null) {
			return false;
		}
		
		IRfNamedElement element = evaluator.getNamedElement();
		if (!(element instanceof IRfPredefinedGate)) {
			return false;
		}
		
		// tran
		String gateName = element.getName();
		// Only the names tran, tranif0 and tranif1 count; other predefined gates are not
		// transition switches here.
		if (!"tranif0".equals(gateName) &&
			!"tranif1".equals(gateName) &&
			!"tran".equals(gateName)) {
			return false;
		}
	
		return true;
	}
	
	public static IHidOperator unwrapOverrideOperator(IHidOperator value) {
		// Evaluation-override operators are replaced by the operator they override; others pass
		// through.
		if (value instanceof XInstValueHolder.XEvalOverrideHidOperator) {
			XEvalOverrideHidOperator overrideOp = (XEvalOverrideHidOperator)value;
			return overrideOp.getOverrideOperator();
		}
		return value;
	}

	/**
	 * Get the qualified name of the evaluator: library name and element name
	 * 
	 * @param evaluator the input evaluator
	 * @return the qualified name
	 */
	public static String getQualifiedName(IHidEvaluator evaluator) {
		if (evaluator == null) {
			return "";
		}
		
		// The evaluator's element must not be null; the library part comes from getElementName, so
		// a VHDL library name is lowercased.
		IRfNamedElement elem = evaluator.getNamedElement();
		IRfLibraryElement lib = elem.getEnclosingLibrary();
		
		return DVTStringUtil.concat(getElementName(lib),
				'.',
				getElementName(elem));
	}
	
	/*
	 * Find the first operator associated with the instance.
	 */
	public static HidOperator findFirstOperator(IRfInstanceElement element) {
		if (element == null) {
			return null;
		}

		// Instances without a hid holder give null. Otherwise the holder is visited for operators
		// with delay-control qualifiers, and the first one in the visitor's collection order is
		// returned.
		IHidHolder originHolder = element.getHidHolder();
		if (originHolder == null) {
			return null;
		}
		
		HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(ELConstants.delayControlQualifiers, true);
		originHolder.visitHidObject(null, operatorVisitor);
		
		// The visitor's list is returned as Objects and cast to HidOperator on use.
		List<?> ops = operatorVisitor.getObjects();
		if (!ops.isEmpty()) {
			return (HidOperator) ops.get(0);
		}
		
		return null;
	}
	
	/*
	 * Find the first drive strength operator associated with the instance.
	 */
	public static HidOperator findDriveStrengthOperator(IRfInstanceElement element) {
		if (element == null) {
			return null;
		}

		IHidHolder originHolder = element.getHidHolder();
		if (originHolder == null) {
			return null;
		}
		
		// Same search as findFirstOperator, but it looks for operators of the DRIVE_STRENGTH type
		// instead of delay controls.
		HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(IHidOperatorConstants.OperatorType.DRIVE_STRENGTH.id, true);
		originHolder.visitHidObject(null, operatorVisitor);
		
		List<?> ops = operatorVisitor.getObjects();
		if (!ops.isEmpty()) {
			return (HidOperator) ops.get(0);
		}
		
		return null;
	}

    /** Read a file line from a RandomAccessFile. Differs from BufferedReader.readLine in that
      * no extra buffering occurs. You can use this method to retrieve single lines even if
      * you've previously performed other I/O with the random access file. **/
    public final static String readLine(final RandomAccessFile rfile) throws IOException {
        // Reads one byte at a time and keeps the line terminator in the result, so a line reads
        // back as "a\n", "a\r\n" or "a\r". At end of file with nothing read it returns null, and a
        // last line without a terminator comes back as is. Each byte becomes one char, so
        // multi-byte encodings are not decoded.
        final StringBuilder ret = new StringBuilder();
        int ch = -1;
        boolean endOfLine = false;
        while (!endOfLine) {
            ch = rfile.read();
            switch (ch) {
                // LF ends the line and is kept in the returned text.
                case '\n': { endOfLine = true; ret.append((char) ch); }  break;
                case '\r': {
                    // The file pointer after the CR is saved so the byte peeked at below can be
                    // unread.
                    final long cr = rfile.getFilePointer();
                    // check for CR followed by LF
                    if (rfile.read() != '\n') {
                        // A lone CR: seeking back means the next call re-reads the byte that
                        // followed it, and the CR alone is appended.
                        rfile.seek(cr); ch = '\r';
                    }
                    else {
                        // For CR LF, both characters are appended, CR here and LF below.
                        ret.append('\r');
                        ch = '\n';
                    }
                    endOfLine = true;
                    ret.append((char) ch);
                }
                break;
                // End of file ends the line without appending anything.
                case -1: {
                	endOfLine = true;
                }
                break;
                default:
                    ret.append((char) ch);
            }
        }
        // Null is returned only when end of file was hit before any character; a partial last line
        // is still returned.
        if (ch == -1 && ret.length() == 0) return null;
        else return ret.toString();
    }
    
    public static BigInteger bitSetToBigInteger(BitSet xbits) {
    	// BitSet.toByteArray is little-endian, while BigInteger expects big-endian bytes, so the
    	// array is reversed. The signum of 1 keeps the result non-negative. Bits 0 and 9 give
    	// bytes [0x01, 0x02], reversed to 0x0201 = 513.
    	byte[] byteArray = xbits.toByteArray();
    	if (byteArray.length == 0) {
    		return BigInteger.ZERO;
    	}
		// BitSet bytes are little-endian, BigInteger expects big-endian
    	// We reverse the bytes here
    	byte[] uByteArray = new byte[byteArray.length];
    	for (int i = 0; i < byteArray.length; i++) {
    		uByteArray[i] = byteArray[byteArray.length - 1 - i];
    	}
		return new BigInteger(1, uByteArray);
	}
    
    public static XInstValueHolder getInstHolder(ELParamValueScope scope) {
		// An instance holder is returned directly; other value holders give their instance holder;
		// anything else, or a null scope, gives null.
		if (scope != null && scope.evaluator instanceof XInstValueHolder) {
			return (XInstValueHolder) scope.evaluator;
		}
		if (scope != null && scope.evaluator instanceof XValueHolder) {
			return ((XValueHolder) scope.evaluator).getInstanceHolder();
		}
		return null;
	}

	public static boolean isStructField(IRfNamedElement element) {
		// True only for fields declared directly in a struct; union members give false.
		if (element instanceof IRfFieldElement) {
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			if (enclosingScope instanceof IRfCompositeTypeElement) {
				IRfCompositeTypeElement struct = (IRfCompositeTypeElement) enclosingScope;
				if (struct.isStruct()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Look for the randomizable index of a select chain
	 * @param model
	 * @param object
	 * @param pathEvaluator
	 * @param selectError
	 * @param guardian
	 * @return -1 if not random
	 */
	public static int findRandIndex(XCModel model, IHidObject object, IHidEvaluator pathEvaluator, 
			BitVectorContext selectError, IHidEvaluationGuardian guardian) {
		// Starts from a struct-field Hid's parent access, or from an access, and climbs access by
		// access while the parent hid is a struct field. In each access the Hid selects are
		// evaluated and asked whether they are random. The returned index is the position within
		// that access's own selects, not a position across the whole chain.
		Hid current = null;
		HidAccess currAccess = null;
		// A plain Hid that is not a struct field starts with no access, so the loop does not run
		// and the result is -1.
		if (object instanceof Hid && isStructField(((Hid)object).getElement())) {
			current = (Hid)object;
			currAccess = current.getParentAccess();
		}
		else if (object instanceof HidAccess) {
			currAccess = (HidAccess)object;
		}
		
		while (currAccess != null) {
			ListContainer selects = currAccess.getSelectsContainer();
			if (selects != null && !selects.isEmpty()) {
				for (int i = 0; i < selects.size(); i++) {
					Object select = selects.get(i);
					if (select instanceof Hid) {
						// only bother to do the scope evaluation in case this select is a Hid
						ELParamValueScope sScope = ELUtils.evaluateHidObject((IHidObject)select, pathEvaluator, selectError, guardian);
						// Only selects that are plain Hids are evaluated; literal or expression
						// selects are never treated as random.
						if (((Hid)select).isRand(model, sScope, pathEvaluator, selectError, guardian)) {
							return i;
						}
					}
				}
			}
			
			// The climb stops at a parent that is not a struct field, so array indexes above the
			// struct chain are not examined.
			current = currAccess.getParentHid();
			if (current == null || !isStructField(current.getElement())) {
				break;
			}
			currAccess = current.getParentAccess();
		}
		return -1;
	}

	public static String joinPath(List<String> segments) {
		// Segments are joined with '.' except before a segment starting with '['. For example,
		// ["top", "mem", "[3]", "f"] gives "top.mem[3].f", and an empty list gives "".
		StringBuilder ret = new StringBuilder();
		String prev = null;
		for (int i = 0; i < segments.size(); i++) {
			prev = segments.get(i);
			
			ret.append(prev);
			// Looking one segment ahead decides whether this segment gets a dot, so an index stays
			// attached to the name before it.
			if (i < segments.size() - 1 && !segments.get(i + 1).startsWith("[")) {
				ret.append(".");
			}
		}
		return ret.toString();
		
	}
	/**
	 * For an XEvalOverrideHid returns the evaluator it overrides with,
	 * otherwise the given evaluator.
	 */
	public static IHidEvaluator pickEvaluator(Hid hid, IHidEvaluator evaluator) {
		// Overrides made by NameScope.createEvalOverride carry the holder as their evaluator, so
		// the override's value is read from that holder rather than from the caller's context.
		if (hid instanceof XInstValueHolder.XEvalOverrideHid) {
			return ((XEvalOverrideHid)hid).getOverrideEvaluator();
		}
		return evaluator;
	}
}
