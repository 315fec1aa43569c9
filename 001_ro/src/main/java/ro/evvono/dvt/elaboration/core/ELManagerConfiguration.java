package ro.evvono.dvt.elaboration.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.ElaborationKind;
import ro.evvono.dvt.buildconfig.ElaborationSkipInstanceFilter;
import ro.evvono.dvt.buildconfig.ElaborationSkipModuleFilter;
import ro.evvono.dvt.buildconfig.ElaborationSkipPathFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.MinTypMax;

/**
 * Configuration state for {@link ELManager}.
 * 
 * <p>
 * Holds all configuration-related fields (filters, flags, thresholds) that control elaboration behavior. Factory
 * methods create pre-configured instances for different modes: project-based, expression-only, etc.
 * </p>
 */
public class ELManagerConfiguration {

	/** Number of instances to be processed */
	protected final int maxInstances;
	/** Elaboration revision */
	protected final int revision;
	/** Enable / disable cache */
	protected final boolean cacheEnabled;
	/** ELaboration mode */
	protected final byte mode;
	/** Elaboration kind */
	protected final ElaborationKind kind;
	/** Elaboration controls */
	protected final EnumSet<ElaborationControl> controls;
	/** Instance limit for RTL elaboration */
	protected final int instanceLimit;
	/** Depth limit for RTL elaboration */
	protected final int depthLimit;
	/** Step limit for RTL elaboration */
	protected final int stepLimit;
	/** Warning threshold for RTL elaboration */
	protected final int warningLimit;
	/** Error threshold for RTL elaboration */
	protected final int errorLimit;
	/** Skip module filter */
	protected final ElaborationSkipModuleFilter skipModuleFilter;
	/** Skip path filter */
	protected final ElaborationSkipPathFilter skipPathFilter;
	/** Skip instance filter */
	protected final ElaborationSkipInstanceFilter skipInstanceFilter;
	/** Extra skip module filter */
	protected final ElaborationSkipModuleFilter extraSkipModuleFilter;
	/** Extra skip path filter */
	protected final ElaborationSkipPathFilter extraSkipPathFilter;
	/** Extra skip instance filter */
	protected final ElaborationSkipInstanceFilter extraSkipInstanceFilter;
	/** Whether alias names are shown */
	protected final boolean showAliasName;
	/** Should instances without a definition be reported */
	protected final boolean checkInstances;
	/** Should the optimizer remove static code */
	protected final boolean useOptimizer;
	/** Should elaboration cache compilation / instance specialization info */
	protected final boolean cacheResults;
	/** Should elaboration cache instance specialization info */
	protected final boolean cacheSpecs;
	/** Controls used in expression elaboration */
	protected final Set<ElaborationExpressionControl> expressionControls;
	/** Names excluded from useless variable report */
	protected final Set<String> excludedNames;
	/** Strict elaboration mode */
	protected final boolean strictMode;
	/** Verbosity of elaboration report */
	protected final boolean verbose;
	/** MinTypMax model chosen for the elaboration process */
	protected final MinTypMax delayModel;
	/** Legacy mode option */
	protected final boolean legacyMode;
	/** Full checks and libraries */
	protected final FullChecksAndLibs fullChecks;

	/**
	 * Create configuration for elaboration, taking all parameters from the given project.
	 * <p>
	 * Use this method for default elaboration.
	 * </p>
	 * 
	 * @param project - the project you want to get project configurations from.
	 * @return the configuration object
	 */
	public static ELManagerConfiguration forProject(IProject project) {
		// Every setting comes from the project's build configuration and the language-server
		// preference store. The only fixed values are an unbounded instance count, an enabled
		// cache and mode 3. The constructor is purely positional, so each argument here has to
		// stay in the same slot as its matching parameter. Moving one line silently assigns a
		// value to a different field.
		return new ELManagerConfiguration(
				Integer.MAX_VALUE,
				BuildConfigManager.getElaborationRevision(project),
				true,
				(byte) 3,
				BuildConfigManager.getElaborationKind(project),
				BuildConfigManager.getElaborationInstanceLimit(project),
				BuildConfigManager.getElaborationDepthLimit(project),
				BuildConfigManager.getElaborationStepLimit(project),
				BuildConfigManager.getElaborationWarningLimit(project),
				BuildConfigManager.getElaborationErrorLimit(project),
				DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("semantic.show.alias.name"),
				BuildConfigManager.isElaborationOptimizerEnabled(project),
				BuildConfigManager.getElaborationSkipModuleFilter(project),
				BuildConfigManager.getElaborationSkipPathFilter(project),
				BuildConfigManager.getElaborationSkipInstanceFilter(project),
				BuildConfigManager.getElaborationBboxModuleFilter(project),
				BuildConfigManager.getElaborationBboxPathFilter(project),
				BuildConfigManager.getElaborationBboxInstanceFilter(project),
				BuildConfigManager.isElaborationCheckInstances(project),
				BuildConfigManager.getExpressionControls(project),
				BuildConfigManager.getElaborationExcludedNames(project),
				BuildConfigManager.isVlogPrecompileSave(project),
				BuildConfigManager.isElaborationStrictMode(project),
				BuildConfigManager.getFullChecksAndLibs(project),
				BuildConfigManager.hasElaborationWidthMismatchCheck(project),
				BuildConfigManager.isElaborationCacheSpecs(project),
				BuildConfigManager.getMinTypMax(project),
				BuildConfigManager.getElaborationControls(project));
	}

	/**
	 * Create configuration for elaboration, using some project settings, while forcing some of the parameters.
	 * <p>
	 * Use this method when you want to force some of the elaboration parameters.
	 * </p>
	 * 
	 * @param project - the project you want to get project configurations from.
	 * @param maxInstances - number of instances to elaborate.
	 * @param mode - elaboration mode to follow.
	 * @param uvmEnabled - whether alias names are shown.
	 * @param warningLimit - warning threshold.
	 * @param errorLimit - error threshold.
	 * @param cacheResults - verbose flag of the configuration.
	 * @param controls - elaboration controls.
	 * @return - the configuration object
	 * 
	 */
	public static ELManagerConfiguration forProjectWithOverrides(
			IProject project,
			int maxInstances, byte mode, boolean uvmEnabled, int warningLimit,
			int errorLimit, boolean cacheResults, EnumSet<ElaborationControl> controls) {
		// The caller's values replace the count, mode, alias, limit and controls settings, and the
		// project supplies the rest. The cache is disabled, the revision is fixed at 1, the kind
		// is ADAPTIVE, the depth limit is 0 and the step limit is unbounded. All six skip filters
		// are null, so code that reads this configuration has to accept a missing filter.
		return new ELManagerConfiguration(
				maxInstances,
				1,
				false,
				mode,
				ElaborationKind.ADAPTIVE,
				BuildConfigManager.getElaborationInstanceLimit(project),
				0,
				Integer.MAX_VALUE,
				warningLimit,
				errorLimit,
				uvmEnabled,
				BuildConfigManager.isElaborationOptimizerEnabled(project),
				null, null, null, null, null, null,
				BuildConfigManager.isElaborationCheckInstances(project),
				BuildConfigManager.getExpressionControls(project),
				BuildConfigManager.getElaborationExcludedNames(project),
				cacheResults,
				BuildConfigManager.isElaborationStrictMode(project),
				BuildConfigManager.getFullChecksAndLibs(project),
				true, true,
				BuildConfigManager.getMinTypMax(project),
				controls);
	}

	/**
	 * Creates the ELManagerConfiguration with pre-set defaults.
	 * 
	 * @return the configuration object
	 */
	public static ELManagerConfiguration defaults() {
		// This is the minimal configuration: one instance, revision 0, mode 1 and zero instance,
		// depth, warning and error limits. It needs no project, but it still reads the alias-name
		// preference from the plugin instance. Expression controls and excluded names are empty
		// sets rather than null, so callers can iterate them without a check.
		return new ELManagerConfiguration(
				1,
				0,
				false,
				(byte) 1,
				ElaborationKind.ADAPTIVE,
				0,
				0,
				Integer.MAX_VALUE,
				0,
				0,
				DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("semantic.show.alias.name"),
				true,
				null, null, null, null, null, null,
				false,
				EnumSet.noneOf(ElaborationExpressionControl.class),
				Collections.emptySet(), false,
				true,
				new FullChecksAndLibs(FullChecksKind.OFF, null),
				true, true,
				MinTypMax.TYP,
				ElaborationControl.UNELABORATED_CONTROL_SET);
	}

	/**
	 * Creates a copy of the given configuration with a different maximum number of instances.
	 * 
	 * @param config - the configuration you want to copy.
	 * @param limit - instance limit.
	 * @return the configuration object
	 */
	public static ELManagerConfiguration withLimit(ELManagerConfiguration config, int limit) {
		// Only the instance count comes from the caller, and the revision and kind are kept from
		// the source. The filters, sets and full-checks object are
		// passed as the same references, so the copy and the source share them. Any change made to
		// one of those objects shows through both configurations.
		return new ELManagerConfiguration(
				limit,
				config.revision,
				config.cacheEnabled,
				config.mode,
				config.kind,
				config.instanceLimit,
				config.depthLimit,
				config.stepLimit,
				config.warningLimit,
				config.errorLimit,
				config.showAliasName,
				config.useOptimizer,
				config.skipModuleFilter,
				config.skipPathFilter,
				config.skipInstanceFilter,
				config.extraSkipModuleFilter,
				config.extraSkipPathFilter,
				config.extraSkipInstanceFilter,
				config.checkInstances,
				config.expressionControls,
				config.excludedNames,
				config.verbose,
				config.strictMode,
				config.fullChecks,
				config.cacheResults,
				config.cacheSpecs,
				config.delayModel,
				config.controls);
	}

	/**
	 * Creates a ELManagerConfiguration for an expression specific elaboration.
	 * 
	 * @param checkInstances - report instances that lack a definition.
	 * @param expressionControls - which type of expressions to elaborate with.
	 * @param excludedNames - variable names excluded from reporting.
	 * @param strictMode - enables strict mode.
	 * @return the configuration object.
	 */
	public static ELManagerConfiguration forExpressions(
			boolean checkInstances,
			Set<ElaborationExpressionControl> expressionControls,
			Set<String> excludedNames,
			boolean strictMode) {
		// This factory needs no project. Mode is 0, the instance limit is 2, warnings are capped
		// at 200 and errors at 1000. The caller's sets are stored by reference, and the delay
		// model is fixed to TYP.
		return new ELManagerConfiguration(
				Integer.MAX_VALUE,
				1,
				false,
				(byte) 0,
				ElaborationKind.ADAPTIVE,
				2,
				0,
				Integer.MAX_VALUE, 200, 1000,
				false,
				true,
				null, null, null, null, null, null,
				checkInstances,
				expressionControls,
				excludedNames,
				false,
				strictMode,
				new FullChecksAndLibs(FullChecksKind.OFF, null),
				true, true,
				MinTypMax.TYP,
				EnumSet.noneOf(ElaborationControl.class));
	}

	/**
	 * Creates a ELManagerConfiguration for a full elaboration.
	 * 
	 * @param project - the project you want to get build configurations from.
	 * @return the configuration object.
	 */
	public static ELManagerConfiguration forProjectStrict(IProject project) {
		// The project is consulted only for the delay model, and everything else is fixed. The
		// mode is 3, the instance limit is 2, the warning and error limits are 200 and 1000, and
		// instance checks and strict mode are off. Expression controls and excluded names are
		// empty sets, and full checks are OFF.
		return new ELManagerConfiguration(
				Integer.MAX_VALUE,
				1,
				false,
				(byte) 3,
				ElaborationKind.ADAPTIVE,
				2,
				0,
				Integer.MAX_VALUE, 200, 1000,
				false,
				true,
				null, null, null, null, null, null,
				false, Collections.emptySet(),
				Collections.emptySet(),
				false,
				false,
				new FullChecksAndLibs(FullChecksKind.OFF, null),
				true, true,
				BuildConfigManager.getMinTypMax(project),
				EnumSet.noneOf(ElaborationControl.class));
	}

	/**
	 * Creates a configuration from explicit values; the factory methods cover the common cases.
	 */
	public ELManagerConfiguration(
			int maxInstances,
			int revision,
			boolean cacheEnabled,
			byte mode,
			ElaborationKind kind,
			int instanceLimit,
			int depthLimit,
			int stepLimit,
			int warningLimit,
			int errorLimit,
			boolean uvmEnabled,
			boolean optimize,
			ElaborationSkipModuleFilter skipModuleFilter,
			ElaborationSkipPathFilter skipPathFilter,
			ElaborationSkipInstanceFilter skipInstanceFilter,
			ElaborationSkipModuleFilter extraSkipModuleFilter,
			ElaborationSkipPathFilter extraSkipPathFilter,
			ElaborationSkipInstanceFilter extraSkipInstanceFilter,
			boolean checkInstances,
			Set<ElaborationExpressionControl> expressionControls,
			Set<String> excludedNames,
			boolean verbose,
			boolean strictMode,
			FullChecksAndLibs fullChecks,
			boolean cacheResults,
			boolean cacheSpecs,
			MinTypMax delayModel,
			EnumSet<ElaborationControl> controls) {
		// Every argument is stored as given, with no null checks and no copies of the sets or
		// filters. Validation or defensive copying, if ever needed, would have to happen in the
		// callers.
		this.maxInstances = maxInstances;
		this.revision = revision;
		this.cacheEnabled = cacheEnabled;
		// Assignment order here does not matter, since each field is written exactly once and
		// nothing reads another field.
		this.fullChecks = fullChecks;
		this.mode = mode;
		this.kind = kind;
		this.instanceLimit = instanceLimit;
		this.depthLimit = depthLimit;
		this.stepLimit = stepLimit;
		this.warningLimit = warningLimit;
		this.errorLimit = errorLimit;
		this.checkInstances = checkInstances;
		this.useOptimizer = optimize;
		// The parameter named uvmEnabled is what fills showAliasName, and every factory passes the
		// alias setting into this slot.
		this.showAliasName = uvmEnabled;
		// This slot is filled by the argument in the verbose position. In forProject that is the
		// precompile-save setting, and in forProjectWithOverrides it is the cacheResults argument.
		this.verbose = verbose;
		this.expressionControls = expressionControls;
		this.excludedNames = excludedNames;
		this.strictMode = strictMode;
		this.skipModuleFilter = skipModuleFilter;
		this.skipPathFilter = skipPathFilter;
		this.skipInstanceFilter = skipInstanceFilter;
		this.extraSkipModuleFilter = extraSkipModuleFilter;
		this.extraSkipPathFilter = extraSkipPathFilter;
		this.extraSkipInstanceFilter = extraSkipInstanceFilter;
		// This slot holds whatever sits in the cacheResults position. In forProject that is the
		// width-mismatch check setting.
		this.cacheResults = cacheResults;
		this.cacheSpecs = cacheSpecs;
		this.delayModel = delayModel;
		this.controls = controls;
		// No constructor parameter reaches this field, so every configuration has legacy mode off.
		this.legacyMode = false;
	}

}
