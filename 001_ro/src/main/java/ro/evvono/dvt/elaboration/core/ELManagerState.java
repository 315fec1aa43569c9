package ro.evvono.dvt.elaboration.core;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Mutable state for {@link ELManager}.
 * 
 * <p>
 * Holds all statistics, counters, and mutable state that accumulates during elaboration.
 * This includes instance counts, optimization stats, caches, and debug data.
 * </p>
 */
public class ELManagerState {

	// ---- Debug zone flags ----

	/** Whether any debug zones are active. */
	protected final boolean hasDebugZones;
	/** Whether STATS debug zone is enabled. */
	protected final boolean statsEnabled;
	/** Whether EVAL debug zone is enabled. */
	protected final boolean evalEnabled;

	// ---- Debug and step counters ----

	/** Enabled debug zones */
	public final Set<ElaborationDebugZone> debugZones;

	/** Number of instances encountered during elaboration */
	private final AtomicInteger instanceCount = new AtomicInteger(0);
	/** Number of resolved elements */
	private final AtomicInteger resolvedCount = new AtomicInteger(0);
	/** Maximum instance depth reached during elaboration */
	private final AtomicInteger maxDepth = new AtomicInteger(0);
	/** Method call statistic */
	private final AtomicInteger methodCalls = new AtomicInteger(0);
	/** Problem counters per debug zone */
	private final int[] problems = new int[ElaborationDebugZone.values().length];
	/** Aborted elaboration flag */
	private final AtomicBoolean aborted = new AtomicBoolean(false);
	/** Overflow flag */
	private final AtomicBoolean overflowed = new AtomicBoolean(false);
	/** Current processed element */
	private IRfNamedElement currentElement;

	/** Elaboration finished flag */
	private final AtomicBoolean finished = new AtomicBoolean();

	/** Loop cutoff */
	private final AtomicInteger loopCutoff = new AtomicInteger(0);
	/** Loop statement cutoff */
	private final AtomicInteger loopStatementCutoff = new AtomicInteger(0);

	/** Number of optimized instances during elaboration */
	private final AtomicInteger optimizedInstances = new AtomicInteger(0);
	/** Number of resolved instances */
	private final AtomicInteger instances = new AtomicInteger(0);
	/** Number of blocks seen during elaboration */
	private final AtomicInteger blocks = new AtomicInteger(0);
	/** Number of optimized blocks during elaboration */
	private final AtomicInteger optimizedBlocks = new AtomicInteger(0);

	/** Number of user method calls made during elaboration */
	private final AtomicInteger userMethodCalls = new AtomicInteger(0);
	/** Number of successfully evaluated user method calls */
	private final AtomicInteger userMethodEvaluations = new AtomicInteger(0);
	/** Number of system method calls made during elaboration */
	private final AtomicInteger systemMethodCalls = new AtomicInteger(0);
	/** Number of successfully evaluated system method calls */
	private final AtomicInteger systemMethodEvaluations = new AtomicInteger(0);

	/** Number of parameters in design */
	private final AtomicInteger parameters = new AtomicInteger(0);
	/** Number of evaluated parameter values */
	private final AtomicInteger parameterEvaluations = new AtomicInteger(0);
	/** Number of fully evaluated parameter values */
	private final AtomicInteger resolvedParameterEvaluations = new AtomicInteger(0);
	/** Number of parameter default evaluations */
	private final AtomicInteger parameterDefaultEvaluations = new AtomicInteger(0);
	/** Maximum number of parameters found in a module / interface */
	private final AtomicInteger maxParameters = new AtomicInteger(0);
	/** Maximum number of overridden parameters found in a module / interface */
	private final AtomicInteger maxParameterOverrides = new AtomicInteger(0);
	/** Number of interface port connections made during elaboration */
	private final AtomicInteger portConnections = new AtomicInteger(0);
	/** Number of interface port connections resolved during elaboration */
	private final AtomicInteger resolvedPortConnections = new AtomicInteger(0);
	/** Number of potential binds found in RTL design */
	private final AtomicInteger potentialBinds = new AtomicInteger(0);
	/** Number of resolved binds found in RTL design */
	private final AtomicInteger binds = new AtomicInteger(0);
	/** Number of potential defparams found in RTL design */
	private final AtomicInteger potentialDefparams = new AtomicInteger(0);
	/** Number of resolved defparams found in RTL design */
	private final AtomicInteger defparams = new AtomicInteger(0);

	/** DataType cache hits */
	private final AtomicInteger dataTypeCacheHits = new AtomicInteger(0);
	/** DataType cache lookups */
	private final AtomicInteger dataTypeCacheLookups = new AtomicInteger(0);
	/** Method result cache hits */
	private final AtomicInteger methodResultCacheHits = new AtomicInteger(0);
	/** Method result cache lookups */
	private final AtomicInteger methodResultCacheLookups = new AtomicInteger(0);

	// ---- Specialization statistics ----

	/** Number of unique design specializations */
	private final AtomicInteger uniqueDesigns = new AtomicInteger(0);
	/** Total number of design specializations */
	private final AtomicInteger designSpecs = new AtomicInteger(0);
	/** Total number of instance specializations */
	private final AtomicInteger instanceSpecs = new AtomicInteger(0);
	/** Maximum number of specializations for a single design */
	private final AtomicInteger maxSpecsPerDesign = new AtomicInteger(0);

	/**
	 * Constructor.
	 * @param debugZones the set of debug zones to enable
	 */
	public ELManagerState(Set<ElaborationDebugZone> debugZones) {
		// The set is kept by reference, and the three flags below are computed from it only once.
		// Changing the set later updates debugZones but not the cached flags. A null set fails
		// here with a NullPointerException.
		this.debugZones = debugZones;
		// The flags are cached so that the hot counting paths test a final boolean instead of
		// querying the set on every call.
		this.hasDebugZones = !debugZones.isEmpty();
		this.statsEnabled = debugZones.contains(ElaborationDebugZone.STATS);
		this.evalEnabled = debugZones.contains(ElaborationDebugZone.EVAL);
	}

	// ---- Public methods for mutable state access ----

	/** Increments the instance count statistic. */
	public void countInstance() {
		instanceCount.incrementAndGet();
	}

	/** @return the total number of design instances encountered during elaboration */
	public int getInstances() {
		return instanceCount.get();
	}

	/** Sets loop cutoff thresholds. */
	public void setLoopCutoffs(int loopCutoff, int loopStatementCutoff) {
		this.loopCutoff.set(loopCutoff);
		this.loopStatementCutoff.set(loopStatementCutoff);
	}

	/** Increments the optimized instance count. */
	public void countOptimizedInstance() {
		// All STATS-only counters return early, so without the STATS zone they stay at zero and
		// toString reports zeros for them. The instance, resolved, method-call and depth counters
		// are never gated this way.
		if (!statsEnabled) {
			return;
		}
		optimizedInstances.incrementAndGet();
	}

	/** Increments the optimized block count. */
	public void countOptimizedBlock() {
		if (!statsEnabled) {
			return;
		}
		optimizedBlocks.incrementAndGet();
	}

	/** Sets the maximum instance depth reached during elaboration. */
	public void setMaxDepth(int maxDepth) {
		// This overwrites the stored depth rather than keeping a maximum, so whoever calls it has
		// to pass the deepest value seen.
		this.maxDepth.set(maxDepth);
	}

	/** @return the maximum instance depth reached during elaboration */
	public int getMaxDepth() {
		return maxDepth.get();
	}

	/** Increments the method call counter. */
	public void countMethodCall() {
		methodCalls.incrementAndGet();
	}

	/** Resets the method call counter to zero. */
	public void resetMethodCalls() {
		methodCalls.set(0);
	}

	/** @return the number of method calls */
	public int getMethodCalls() {
		return methodCalls.get();
	}

	/** Increments the resolved element count. */
	public void countResolved() {
		resolvedCount.incrementAndGet();
	}

	/** @return the total number of resolved elements reached during elaboration */
	public int getResolved() {
		return resolvedCount.get();
	}

	/**
	 * Records the element currently being processed; null is ignored.<br><br>Thread-safe
	 * @param element - SystemVerilog design element to be recorded
	 */
	public synchronized void setCurrentElement(IRfNamedElement element) {
		// A null element leaves the previous value in place, so the last non-null element survives
		// for the stack-overflow report in toString.
		if (element == null) {
			return;
		}
		this.currentElement = element;
	}

	/** @return a SystemVerilog design element currently being processed */
	public synchronized IRfNamedElement getCurrentElement() {
		return currentElement;
	}

	/** Marks elaboration as finished. */
	public void markFinished() {
		// Once set, the flag never goes back to false, so repeated calls are harmless.
		if (finished.get()) {
			return;
		}
		finished.set(true);
	}

	/** @return true if elaboration has finished */
	public boolean isFinished() {
		return finished.get();
	}

	/** Counts the problem and checks if limit is exceeded. */
	public boolean checkProblem(ElaborationDebugZone zone, int limit) {
		// The counter is compared before it is incremented, so true is returned only once the
		// count before this call exceeds the limit. For example, with limit 3 the first four calls
		// return false (0..3) and the fifth returns true. The array slot is a plain int, not an
		// atomic.
		if (problems[zone.ordinal()]++ > limit) {
			return true;
		}
		return false;
	}

	/** Increments the block count statistic. */
	public void countBlock() {
		if (!statsEnabled) {
			return;
		}
		blocks.incrementAndGet();
	}

	/** @return the number of blocks encountered */
	public int getBlocks() {
		return blocks.get();
	}

	/** Marks elaboration as aborted. */
	public void markAborted() {
		aborted.set(true);
	}

	/** @return true if elaboration was aborted */
	public boolean isAborted() {
		return aborted.get();
	}

	/** Marks that an overflow occurred. */
	public void markOverflowed() {
		overflowed.set(true);
	}

	/** @return true if the elaboration overflowed */
	public boolean isOverflowed() {
		return overflowed.get();
	}

	/** Counts resolved instance. */
	public void countResolvedInstance() {
		if (!statsEnabled) {
			return;
		}
		instances.incrementAndGet();
	}

	/** Records parameter count and updates maximum. */
	public void recordParameterCount(int count) {
		if (!statsEnabled) {
			return;
		}
		parameters.addAndGet(count);
		// updateAndGet keeps a running maximum: counts of 4 then 2 leave 4, and a later 7 raises
		// it to 7. The parameters total still adds every count.
		maxParameters.updateAndGet(max -> count > max ? count : max);
	}

	/** Records override count and updates maximum. */
	public void recordOverrideCount(int count) {
		if (!statsEnabled) {
			return;
		}
		maxParameterOverrides.updateAndGet(max -> count > max ? count : max);
	}

	/** Counts a port connection. */
	public void countPortConnection() {
		if (!statsEnabled) {
			return;
		}
		this.portConnections.addAndGet(1);
	}

	/** Counts a resolved port connection. */
	public void countResolvedPortConnection() {
		if (!statsEnabled) {
			return;
		}
		this.resolvedPortConnections.addAndGet(1);
	}

	/** Counts a potential bind. */
	public void countPotentialBind() {
		if (!statsEnabled) {
			return;
		}
		this.potentialBinds.incrementAndGet();
	}

	/** Counts a bind. */
	public void countBind() {
		if (!statsEnabled) {
			return;
		}
		this.binds.incrementAndGet();
	}

	/** Counts a potential defparam. */
	public void countPotentialDefparam() {
		if (!statsEnabled) {
			return;
		}
		this.potentialDefparams.incrementAndGet();
	}

	/** Counts a defparam. */
	public void countDefparam() {
		if (!statsEnabled) {
			return;
		}
		this.defparams.incrementAndGet();
	}

	/** Counts a parameter evaluation. */
	public void countParameterEvaluation(IELParamValue paramValue) {
		if (!statsEnabled) {
			return;
		}
		parameterEvaluations.incrementAndGet();
		// Every call counts as an evaluation, but only a non-empty value counts as resolved. The
		// difference is what toString reports as unresolved.
		if (ELUtils.isEmptyParamValue(paramValue)) {
			return;
		}
		resolvedParameterEvaluations.incrementAndGet();
	}

	/** Counts a parameter default evaluation. */
	public void countParameterDefaultEvaluation() {
		if (!statsEnabled) {
			return;
		}
		parameterDefaultEvaluations.incrementAndGet();
	}

	/** Counts a user method call. */
	public void countUserMethodCall() {
		if (!statsEnabled) {
			return;
		}
		userMethodCalls.incrementAndGet();
	}

	/** Counts a user method evaluation. */
	public void countUserMethodEvaluation(IELParamValue paramValue) {
		if (!statsEnabled) {
			return;
		}
		// An empty result does not count as an evaluation, so a call with no value stays in the
		// unresolved difference.
		if (ELUtils.isEmptyParamValue(paramValue)) {
			return;
		}
		userMethodEvaluations.incrementAndGet();
	}

	/** Counts a system method call. */
	public void countSystemMethodCall() {
		if (!statsEnabled) {
			return;
		}
		systemMethodCalls.incrementAndGet();
	}

	/** Counts a system method evaluation. */
	public void countSystemMethodEvaluation(IELParamValue paramValue) {
		if (!statsEnabled) {
			return;
		}
		if (ELUtils.isEmptyParamValue(paramValue)) {
			return;
		}
		systemMethodEvaluations.incrementAndGet();
	}

	/** Counts a DataType cache hit. */
	public void countDataTypeCacheHit() {
		if (!statsEnabled) {
			return;
		}
		this.dataTypeCacheHits.incrementAndGet();
	}

	/** Counts a DataType cache lookup. */
	public void countDataTypeCacheLookup() {
		if (!statsEnabled) {
			return;
		}
		this.dataTypeCacheLookups.incrementAndGet();
	}

	/** Counts a method result cache hit. */
	public void countMethodResultCacheHit() {
		if (!statsEnabled) {
			return;
		}
		this.methodResultCacheHits.incrementAndGet();
	}

	/** Counts a method result cache lookup. */
	public void countMethodResultCacheLookup() {
		if (!statsEnabled) {
			return;
		}
		this.methodResultCacheLookups.incrementAndGet();
	}

	/** @return the total number of design specializations */
	public int getDesignSpecs() {
		return designSpecs.get();
	}

	/** @return the total number of instance specializations */
	public int getInstanceSpecs() {
		return instanceSpecs.get();
	}

	/** Records design specialization statistics from the given map. */
	public void recordDesignSpecs(Map<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> designSpecsMap) {
		if (!statsEnabled) {
			return;
		}
		// The totals are recomputed from the map, not accumulated, so calling this again replaces
		// the previous figures. The unique-design count includes entries whose value is null.
		this.uniqueDesigns.set(designSpecsMap.size());
		// The running total starts at zero so that repeated calls do not double-count. For
		// example, a map with specialization sets of sizes 2 and 5 gives a total of 7 and a
		// maximum of 5.
		this.designSpecs.set(0);
		int maxSpecs = 0;
		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> spec : designSpecsMap.entrySet()) {
			ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper> specs = spec.getValue();
			// Null values are skipped and add nothing to the total or the maximum.
			if (specs != null) {
				int nofSpecs = specs.size();
				this.designSpecs.addAndGet(nofSpecs);
				if (nofSpecs > maxSpecs) {
					maxSpecs = nofSpecs;
				}
			}
		}
		this.maxSpecsPerDesign.set(maxSpecs);
	}

	/** Records instance specialization statistics from the given map. */
	public void recordInstanceSpecs(Map<IELDescription, Set<ELSpecializationWrapper>> instSpecs) {
		if (!statsEnabled) {
			return;
		}
		// This is reset for the same reason as the design totals: each call reflects only the map
		// passed in.
		this.instanceSpecs.set(0);
		for (Map.Entry<IELDescription, Set<ELSpecializationWrapper>> spec : instSpecs.entrySet()) {
			Set<ELSpecializationWrapper> specs = spec.getValue();
			if (specs != null) {
				this.instanceSpecs.addAndGet(specs.size());
			}
		}
	}

	@Override
	public String toString() {
		// Percentages are shown with at most two fraction digits, so 2 out of 3 prints as 66.67%.
		DecimalFormat formatter = new DecimalFormat();
		formatter.setMaximumFractionDigits(2);
		StringBuilder sb = new StringBuilder();

		sb.append("\nElaboration Statistics:\n");
		sb.append("\nInstances: ").append(instances).append("/").append(instanceCount);
		// Ratios are printed only when the denominator is positive. A zero divisor in double
		// arithmetic would otherwise print NaN or Infinity.
		if (instanceCount.get() > 0) {
			sb.append(" (").append(instanceCount.get() - instances.get()).append(" unresolved)");
			// The ratio is computed in double by multiplying by 100D first. For example, 3
			// resolved out of 4 gives 75%.
			sb.append(" (").append(formatter.format(instances.get() * 100D / instanceCount.get()) + "%").append(")");
		}
		sb.append("\nOptimized instances: ").append(optimizedInstances).append("/").append(instanceCount);
		if (instanceCount.get() > 0) {
			sb.append(" (").append(instanceCount.get() - optimizedInstances.get()).append(" unoptimized)");
			sb.append(" (").append(formatter.format(optimizedInstances.get() * 100D / instanceCount.get()) + "%").append(")");
		}

		sb.append("\nParameters: ").append(parameters.get());
		sb.append("\nParameter evaluations: ").append(resolvedParameterEvaluations).append("/").append(parameterEvaluations);
		if (parameterEvaluations.get() > 0) {
			sb.append(" (").append(parameterEvaluations.get() - resolvedParameterEvaluations.get()).append(" unresolved)");
			sb.append(" (").append(formatter.format(resolvedParameterEvaluations.get() * 100D / parameterEvaluations.get()) + "%").append(")");
		}
		sb.append("\nParameter default evaluations: ").append(parameterDefaultEvaluations.get());
		sb.append("\nMax nof parameters: ").append(maxParameters.get());
		sb.append("\nMax nof parameter overrides: ").append(maxParameterOverrides.get());
		sb.append("\nLoop cutoff: ").append(loopCutoff);

		sb.append("\nBlocks: ").append(blocks);
		sb.append("\nOptimized Blocks: ").append(optimizedBlocks).append("/").append(blocks);
		if (blocks.get() > 0) {
			sb.append(" (").append(blocks.get() - optimizedBlocks.get()).append(" unoptimized)");
			sb.append(" (").append(formatter.format(optimizedBlocks.get() * 100D / blocks.get()) + "%").append(")");
		}

		sb.append("\nInterface port connections: ").append(resolvedPortConnections).append("/").append(portConnections);
		if (portConnections.get() > 0) {
			sb.append(" (").append(portConnections.get() - resolvedPortConnections.get()).append(" unresolved)");
			sb.append(" (").append(formatter.format(resolvedPortConnections.get() * 100D / portConnections.get()) + "%").append(")");
		}
		sb.append("\nPotential binds: ").append(potentialBinds);
		sb.append("\nBinds: ").append(binds);
		sb.append("\nPotential defparams: ").append(potentialDefparams);
		sb.append("\nDefparams: ").append(defparams);

		sb.append("\nUser method calls evaluations: ").append(userMethodEvaluations).append("/").append(userMethodCalls);
		if (userMethodCalls.get() > 0) {
			sb.append(" (").append(userMethodCalls.get() - userMethodEvaluations.get()).append(" unresolved)");
			sb.append(" (").append(formatter.format(userMethodEvaluations.get() * 100D / userMethodCalls.get()) + "%").append(")");
		}
		sb.append("\nSystem method calls evaluations: ").append(systemMethodEvaluations).append("/").append(systemMethodCalls);
		if (systemMethodCalls.get() > 0) {
			sb.append(" (").append(systemMethodCalls.get() - systemMethodEvaluations.get()).append(" unresolved)");
			sb.append(" (").append(formatter.format(systemMethodEvaluations.get() * 100D / systemMethodCalls.get()) + "%").append(")");
		}

		sb.append("\nLoop statement cutoff: ").append(loopStatementCutoff);

		sb.append("\nNof Unique Designs: ").append(uniqueDesigns);
		sb.append("\nNof Design Specs: ").append(this.designSpecs.get());
		sb.append("\nMax Specs per Design: ").append(this.maxSpecsPerDesign.get());
		sb.append("\nNof Instance Specs: ").append(this.instanceSpecs.get());

		sb.append("\nDataType cache: ").append(dataTypeCacheHits).append("/").append(dataTypeCacheLookups);
		if (dataTypeCacheLookups.get() > 0) {
			sb.append(" (").append(formatter.format(dataTypeCacheHits.get() * 100D / dataTypeCacheLookups.get()) + "%").append(")");
		}
		sb.append("\nMethod Result cache: ").append(methodResultCacheHits).append("/").append(methodResultCacheLookups);
		if (methodResultCacheLookups.get() > 0) {
			sb.append(" (").append(formatter.format(methodResultCacheHits.get() * 100D / methodResultCacheLookups.get()) + "%").append(")");
		}

		// The method name is printed only when the last recorded element is a method, labelled as
		// the stack-overflow method. The enclosing scope is prefixed when it is a named element.
		if (currentElement instanceof IRfMethodElement) {
			sb.append("\nStackOverflow method: ");
			IRfScopeElement scope = currentElement.getEnclosingScope();
			if (scope instanceof IRfNamedElement) {
				sb.append(((IRfNamedElement) scope).getNameAndEnclosing()).append(".").append(((IRfMethodElement) currentElement).getFullName(false));
			} else {
				sb.append(((IRfMethodElement) currentElement).getFullName(false));
			}
		}

		// One line is printed for every zone, in enum order, including zones with zero problems.
		for (ElaborationDebugZone zone : ElaborationDebugZone.values()) {
			sb.append("\nProblems (").append(zone).append("): ").append(problems[zone.ordinal()]);
		}
		sb.append("\n");
		// This reports the total heap the JVM currently holds (totalMemory), not the memory in
		// use, converted to megabytes.
		sb.append("\nHeap size: ").append(DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory())).append(" MB");
		sb.append("\n");

		return sb.toString();
	}
}
