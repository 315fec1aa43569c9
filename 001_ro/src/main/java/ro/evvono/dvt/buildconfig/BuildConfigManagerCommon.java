package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.CdtFileType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.Directive;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.DisableXilinxAlteraPrecompilation;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PathType;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PrecompiledDbDebugVerbosity;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.SpecmanPathSource;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.UsageBeforeDeclarationScope;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils.SplitInvocationArg;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaStoreUtil;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

public abstract class BuildConfigManagerCommon {

	/**
	 * Chooses where getEnvVarByPolicy looks. FIRST_INVOCATION scans invocations from first to
	 * last, LAST_INVOCATION scans from last to first, and NO_INVOCATION skips invocations and
	 * reads the process environment directly.
	 */
	public static enum EnvVarReplacementPriorityPolicy {
		FIRST_INVOCATION, LAST_INVOCATION, NO_INVOCATION;
	}

	/**
	 * Environment variable names read by resolveSpecmanPathSources. Each value is split on the
	 * platform path separator by splitSpecmanPathValue.
	 */
	public static final String SPECMAN_PATH_ENV_NAME      = "SPECMAN_PATH";
	public static final String DVT_SPECMAN_PATH_ENV_NAME  = "DVT_SPECMAN_PATH";
	public static final String PERSPEC_PATH_ENV_NAME      = "PERSPEC_PATH";
	public static final String SVR_PATH_ENV_NAME          = "SVR_PATH";

	/**
	 * Header file that getSpecmanHeaderVersionDefines looks for, first under the install-location
	 * roots and then through sn_which.sh.
	 */
	private static final String SPECMAN_HEADER_FILE       = "specman.h";

	public static final String DICT_DIR_NAME              = ".build_config_dict";

	public static final String BUILD_FILE_SUFFIX          = ".build";

	public static final String DEFAULT_CONFIG_NAME        = "default";

	/**
	 * A config name maps to a file named with this suffix inside the project's .dvt folder, so the
	 * default config is read from .dvt/default.build.
	 */
	public static final String DEFAULT_BUILD_FILE         = DEFAULT_CONFIG_NAME + BuildConfigManagerCommon.BUILD_FILE_SUFFIX;
	public static final String PROJECT_FILE_NAME          = ".project";

	/**
	 * Splits path-list variables on the platform separator, which is a colon on Unix-like systems
	 * and a semicolon on Windows.
	 */
	private static final Pattern PATH_SEPARATOR_PATTERN             = Pattern.compile(File.pathSeparator);
	/**
	 * Marker found in each specmanPathPrefixes entry and in the spectre path template. It is
	 * replaced by the location printed by the external location command.
	 */
	private static final Pattern IUS_INSTALL_LOCATION_PATTERN       = Pattern.compile("<IUS_install_location>");

	/**
	 * Holds one active config per project, created lazily by getActiveBuildConfig. This is the
	 * only map here backed by a ConcurrentHashMap, and getActiveBuildConfigs hands out this live
	 * instance.
	 */
	private static Map<IProject, ActiveBuildConfig> activeBuildConfigs = new ConcurrentHashMap<IProject, ActiveBuildConfig>();
	/**
	 * Per-project monitors. getProgressMonitor stores a NullProgressMonitor on first use, so
	 * callers always receive a monitor.
	 */
	private static Map<IProject, IProgressMonitor> progressMonitors = new HashMap<IProject, IProgressMonitor>();
	
	/**
	 * Records, per project, whether each source path has finished parsing. setParsedPathFlag can
	 * move a value from true to false but never back. clearCaches drops a project's map only for
	 * two resource event types.
	 */
	private static HashMap<IProject, HashMap<ParserPath, Boolean>> parsedPathFlags = new HashMap<IProject, HashMap<ParserPath, Boolean>>();

	/**
	 * Lazily loaded per-project caches. clearCaches stores null for the project, and the getters
	 * treat a null entry as not yet loaded.
	 */
	private static HashMap<IProject, List<CustomPragma>> customPragmas = new HashMap<IProject, List<CustomPragma>>();

	private static HashMap<IProject, Set<String>> translatePragmas = new HashMap<IProject, Set<String>>();

	/**
	 * Caches of filters built from the compacted properties. clearCaches empties these maps for
	 * every project at once, not only for the project passed to it.
	 */
	private static Map<IProject, SkipCompileFilter> skipCompileFilters = new HashMap<IProject, SkipCompileFilter>();
	
	private static Map<IProject, Map<String, ELBuildConfigOverriddenParameter>> overriddenParameters =
		new HashMap<IProject, Map<String, ELBuildConfigOverriddenParameter>>();

	private static Map<IProject, EncryptedCodeAutoFilter> encryptedCodeAutoFilters = new HashMap<IProject, EncryptedCodeAutoFilter>();

	private static Map<IProject, EncryptedCodeAutoFilter> encryptedCodeAutoDefineFilters = new HashMap<IProject, EncryptedCodeAutoFilter>();

	private static Map<IProject, EncryptedCodeAutoDefineByNameFilter> encryptedCodeAutoDefineByNameFilters =
		new HashMap<IProject, EncryptedCodeAutoDefineByNameFilter>();

	/**
	 * Skip and black-box filters share the same types. Each kind of entity has one skip map and
	 * one black-box map, filled by the matching getter from different property attributes.
	 */
	private static Map<IProject, ElaborationSkipModuleFilter> 	elaborationSkipModuleFilters 	= new HashMap<IProject, ElaborationSkipModuleFilter>();
	private static Map<IProject, ElaborationSkipPathFilter> 	elaborationSkipPathFilters 		= new HashMap<IProject, ElaborationSkipPathFilter>();
	private static Map<IProject, ElaborationSkipInstanceFilter> elaborationSkipInstanceFilters 	= new HashMap<IProject, ElaborationSkipInstanceFilter>();

	private static Map<IProject, ElaborationSkipModuleFilter> 	elaborationBboxModuleFilters 	= new HashMap<IProject, ElaborationSkipModuleFilter>();
	private static Map<IProject, ElaborationSkipPathFilter> 	elaborationBboxPathFilters 		= new HashMap<IProject, ElaborationSkipPathFilter>();
	private static Map<IProject, ElaborationSkipInstanceFilter> elaborationBboxInstanceFilters 	= new HashMap<IProject, ElaborationSkipInstanceFilter>();

	private static Map<IProject, IncrementalProfilingWrapper> incrementalProfilingWrappers = new HashMap<IProject, IncrementalProfilingWrapper>();

	/**
	 * Caches the result of resolvePrecompileGlobalMode. A stored mode is reused until clearCaches
	 * runs or a forced recalculation overwrites it.
	 */
	private static Map<IProject, PrecompileGlobalMode> precompileGlobalModes = new HashMap<IProject, PrecompileGlobalMode>();
	/**
	 * Directives recorded through addResolvedDirective. clearCaches stores null here, so the next
	 * getResolvedDirectives call starts a fresh list.
	 */
	private static Map<IProject, List<ResolvedDirective>> resolvedDirectives = new HashMap<IProject, List<ResolvedDirective>>();

	/**
	 * Property kinds that getTokenProperties accepts, in addition to its requirement that the
	 * property carries the ATTRIBUTE_TOKEN attribute.
	 */
	private static Set<Integer> TOKEN_PROPERTY_KINDS = new HashSet<Integer>(
		Arrays.asList(
			17,
			0,
			12,
			19,
			23
		)
	);

	/**
	 * switchBuildConfig calls these listeners in registration order each time the active config
	 * name changes.
	 */
	private static List<IBuildConfigChangeListener> configChangeListeners = new ArrayList<IBuildConfigChangeListener>();
	
	/**
	 * Set once by markInitialized and never reset in this class.
	 */
	private static boolean initialized = false;

	/** Clears the cached data derived from the active build config. */
	public static void clearCaches(IProject project, int resourceEventType) {

		// getActiveBuildConfig creates a config for any non-null project, so this early return
		// only happens for a null project.
		ActiveBuildConfig activeBuildConfig = getActiveBuildConfig(project);

		if (activeBuildConfig == null) {
			return;
		}

		// The config's own cache is set to null first. The maps below hold data derived from it
		// and are emptied so that their getters rebuild on the next call.
		activeBuildConfig.setCache(null);

		skipCompileFilters.clear();
		overriddenParameters.clear();
		encryptedCodeAutoFilters.clear();
		encryptedCodeAutoDefineFilters.clear();
		encryptedCodeAutoDefineByNameFilters.clear();

		elaborationSkipModuleFilters.clear();
		elaborationSkipPathFilters.clear();
		elaborationSkipInstanceFilters.clear();

		elaborationBboxModuleFilters.clear();
		elaborationBboxPathFilters.clear();
		elaborationBboxInstanceFilters.clear();
		incrementalProfilingWrappers.clear();

		// Storing null instead of removing the entry still forces a reload, because
		// getPreprocessTranslatePragmas and getCustomPragmas treat a null entry as missing.
		customPragmas.put(project, null);
		translatePragmas.put(project, null);

		// For every other event type the parsed-path flags survive, so files already marked as
		// parsed stay marked.
		if (resourceEventType == 6 ||
		    resourceEventType == 15) {
			parsedPathFlags.remove(project);
		}

		precompileGlobalModes.clear();
		// The precompiled database manager is cleared together with the mode cache, because
		// resolvePrecompileGlobalMode reads the manager's loaded state and aliases.
		PrecompiledDBManager.getInstance().clearAll();
		resolvedDirectives.put(project, null);
	}

	/**
	 * Returns the live list for the project, creating and storing an empty one on first use. The
	 * result is null only for a null project.
	 */
	public static List<ResolvedDirective> getResolvedDirectives(IProject project) {

		if (project == null) {
			return null;
		}

		List<ResolvedDirective> resolvedDirs = resolvedDirectives.get(project);

		if (resolvedDirs != null) {
			return resolvedDirs;
		}

		resolvedDirs = new ArrayList<ResolvedDirective>();
		resolvedDirectives.put(project, resolvedDirs);
		return resolvedDirs;
	}

	/**
	 * Appends to the list returned by getResolvedDirectives, so the entry stays until clearCaches
	 * replaces that list with null.
	 */
	public static void addResolvedDirective(IProject project, ResolvedDirective resolvedDir) {

		if (project == null) {
			return;
		}

		List<ResolvedDirective> resolvedDirs = getResolvedDirectives(project);
		resolvedDirs.add(resolvedDir);
	}

	/**
	 * Returns the stored config, or creates one in DVT tool mode named by
	 * resolveActiveBuildConfigName. It returns null only for a null project, so a caller's null
	 * check really tests the project.
	 */
	public static ActiveBuildConfig getActiveBuildConfig(IProject project) {

		if (project == null) {
			return null;
		}

		ActiveBuildConfig activeConfig = activeBuildConfigs.get(project);

		if (activeConfig != null) {
			return activeConfig;
		}

		// After the two appends, the included-properties string passed to the new config is
		// -f,-F,-file,-svr,-psf,+dvt_include_build+.
		String initialBuildConfigIncludedProperties = "-f,-F,-file";
		initialBuildConfigIncludedProperties += ",-svr,-psf";
		initialBuildConfigIncludedProperties += ",+dvt_include_build+";
		activeConfig = new ActiveBuildConfig(project, ToolCompat.DVT, resolveActiveBuildConfigName(project), initialBuildConfigIncludedProperties);
		activeBuildConfigs.put(project, activeConfig);

		return activeConfig;
	}

	public static List<BuildConfigProperty> getTokenProperties(IProject project) {

		List<BuildConfigProperty> tokenPropertyList = new ArrayList<BuildConfigProperty>();

		// Unlike most readers in this class, this reads the compacted cache straight from the
		// config and does not check that the build file exists.
		BuildConfigFile buildConfig = getActiveBuildConfig(project);

		if (buildConfig == null) {
			return tokenPropertyList;
		}

		if (buildConfig.getCompactedCachedInfo() == null) {
			return tokenPropertyList;
		}

		for (BuildConfigProperty property : buildConfig.getCompactedCachedInfo()) {
			// A property is kept only if it carries a token attribute and its kind is in
			// TOKEN_PROPERTY_KINDS. Failing either test skips it.
			if (!property.hasAttribute("ATTRIBUTE_TOKEN") ||
			    !TOKEN_PROPERTY_KINDS.contains(property.getKind())) {
				continue;
			}

			tokenPropertyList.add(property);
		}

		return tokenPropertyList;
	}

	public static List<BuildConfigProperty> getSearchPathProperties(IProject project) {

		// Collects the CMD_FILE_CALL properties from the compacted list, keeping list order.
		List<BuildConfigProperty> searchPathPropertyList = new ArrayList<BuildConfigProperty>();

		if (getCompactedProperties(project) == null) {
			return searchPathPropertyList;
		}

		for (BuildConfigProperty property : getCompactedProperties(project)) {
			if (property.getKind() != BuildConfigProperty.CMD_FILE_CALL) {
				continue;
			}

			searchPathPropertyList.add(property);
		}
		return searchPathPropertyList;
	}

	/**
	 * Returns null when the build file does not exist. Otherwise it returns the config's cached
	 * invocation list, which can itself be null before a parse has run.
	 */
	public static List<Invocation> getInvocations(IProject project) {

		BuildConfigFile activeConfig = getActiveBuildConfig(project);

		if (activeConfig == null) {
			return null;
		}

		if (activeConfig.exists()) {
			return activeConfig.getCachedInfo();
		}

		return null;
	}

	/**
	 * Registers a config whose path is fixed to the given file, but only when the project has no
	 * config yet. If one exists, it is left unchanged and the language kinds are not set.
	 */
	public static void createDefaultBuildConfig(final IProject project, final String buildConfigPath, Set<LanguageKind> languageKinds) {
		if (activeBuildConfigs.containsKey(project)) {
			return;
		}

		// The language kinds are stored on the shared external-program cache before the config is
		// created.
		DVTExternalProgramOutputCache.setLanguageKinds(languageKinds);

		ActiveBuildConfig activeConfig = new ActiveBuildConfig(project, ToolCompat.DVT,
				DEFAULT_CONFIG_NAME, "-f,-F,-file") {
			{
				// The path is made absolute at construction, so later lookups do not depend on the
				// working directory.
				super.fPath = new File(buildConfigPath).getAbsolutePath();
			}

			@Override
			protected void setName(String name) {
				// do nothing
			}

			@Override
			public String getName() {
				// The folders and extension are stripped from the path, so /w/cfg/top.build gives
				// the name top.
				String name = Path.fromOSString(fPath).removeFileExtension().lastSegment();
				return name;
			}
		};

		activeBuildConfigs.put(project, activeConfig);
	}

	/**
	 * Get a list of properties which has been "compressed" in order to process fewer entries than the overall count
	 */
	public static List<BuildConfigProperty> getCompactedProperties(IProject _project) {

		// Never returns null. An empty list comes back when the config is missing, its file does
		// not exist, or its compacted cache has not been built yet.
		final BuildConfigFile activeBuildConfig = getActiveBuildConfig(_project);

		if (activeBuildConfig == null) {
			return Collections.emptyList();
		} else if (!activeBuildConfig.exists()) {
			return Collections.emptyList();
		}
		List<BuildConfigProperty> properties = activeBuildConfig.getCompactedCachedInfo();
		if (properties == null) {
			return Collections.emptyList();
		} else {
			return properties;
		}
	}

	public static ActiveBuildConfig getCurrentBuildConfig(IProject project) {
		return getActiveBuildConfig(project);
	}

	/**
	 * @return true when the project has an active build configuration
	 */
	public static boolean isBuildConfigured(IProject project) {
		return getActiveBuildConfig(project) != null;
	}

	/**
	 * @param project a project
	 * @return the last cache update marker of the active build config, or null if there is none.
	 */
	public static Object getLastCacheUpdate(IProject project) {

		// The result comes straight from the config. The marker is replaced with a fresh object
		// when a config is loaded from disk.
		BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);
		if (activeBuildConfig == null)
			return null;

		return activeBuildConfig.getLastCacheUpdate();
	}

	public static List<String> listBuildConfigNames(IProject project) {

		// Lists config names found in the .dvt folder of the project location, sorted
		// alphabetically. The list is empty when the project has no local location.
		final ArrayList<String> nameList = new ArrayList<String>();

		IPath projectLocation = project.getLocation();
		if (projectLocation == null) {
			return nameList;
		}

		File dvtBuildConfigDir = new File(projectLocation.toFile(), ".dvt");
		if (!dvtBuildConfigDir.exists() && dvtBuildConfigDir.canRead()) {
			return nameList;
		}

		// The filter collects each name as a side effect and always answers false, so listFiles
		// builds no array. Only files ending in .build are taken, so rtl.build gives the name rtl.
		dvtBuildConfigDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				String filename = file.getName();
				String suffix = BuildConfigManagerCommon.BUILD_FILE_SUFFIX;
				if (filename.endsWith(suffix)) {
					filename = filename.substring(0, filename.length() - suffix.length());
					nameList.add(filename);
				}

				return false;
			}

		});

		// Because the names are sorted, resolveActiveBuildConfigName falls back to the
		// alphabetically first name.
		Collections.sort(nameList);

		return nameList;
	}

	public static boolean switchBuildConfig(final IProject _project) {

		// Replaces the config when the resolved name differs from the current one, and notifies
		// listeners with the old and new names. It returns false when there is no config or the
		// name is unchanged. The objection is raised both when the name is unchanged and after a
		// switch.
		ActiveBuildConfig oldActiveConfig = getActiveBuildConfig(_project);
		if (oldActiveConfig == null) {
			return false;
		}

		String oldName = oldActiveConfig.getName();
		String newName = resolveActiveBuildConfigName(_project);

		if (newName.equals(oldName)) {
			ObjectionManager.getInstance().raise(Objection.ACTIVE_BUILD_CONFIG);
			return false;
		}

		// The new config is built from the old one plus the new name. It replaces the old one in
		// the map before any listener runs, so listeners already see the new config.
		ActiveBuildConfig newActiveConfig = new ActiveBuildConfig(oldActiveConfig, newName);
		activeBuildConfigs.put(_project, newActiveConfig);

		for (IBuildConfigChangeListener listener : configChangeListeners) {
			listener.onConfigChanged(_project, oldName, newName);
		}

		ObjectionManager.getInstance().raise(Objection.ACTIVE_BUILD_CONFIG);

		return true;
	}

	public static void addBuildConfigListener(IBuildConfigChangeListener listener) {
		configChangeListeners.add(listener);
	}

	public static void removeBuildConfigListener(IBuildConfigChangeListener listener) {
		configChangeListeners.remove(listener);
	}

	public static String getActiveBuildConfigName(IProject _project) {
		final ActiveBuildConfig activeConfig = getActiveBuildConfig(_project);
		return activeConfig == null ? null : activeConfig.getName();
	}

	public static String getActiveBuildConfigPath(IProject _project) {
		final ActiveBuildConfig activeBuildConfig = getActiveBuildConfig(_project);
		return activeBuildConfig == null ? null : activeBuildConfig.getPath();
	}

	public static IFile getActiveBuildConfigFile(IProject _project) {
		final ActiveBuildConfig activeBuildConfig = getActiveBuildConfig(_project);
		// The config path is resolved as a file handle relative to the project.
		return activeBuildConfig == null ? null : _project.getFile(activeBuildConfig.getPath());
	}

	public static String resolveActiveBuildConfigName(final IProject _project) {
		// Picks the config name in this order: the name saved in the project XML when
		// .dvt/<name>.build exists, then default if listed, then the first sorted name, then
		// default even when no such file exists. With files b.build and a.build and no saved name,
		// the result is a.
		String activeName = BuildConfigXml.load(_project).getBuildName();

		if (activeName != null && !activeName.isEmpty()) {
			File dvtBuild = new File(_project.getLocation().toFile(), ".dvt/" + activeName + BUILD_FILE_SUFFIX);

			if (dvtBuild.exists()) {
				return activeName;
			}
		}

		List<String> buildConfigs = listBuildConfigNames(_project);
		if (buildConfigs.contains(DEFAULT_CONFIG_NAME)) {
			return DEFAULT_CONFIG_NAME;
		} else if (!buildConfigs.isEmpty()) {
			return buildConfigs.get(0);
		}

		return DEFAULT_CONFIG_NAME;
	}

	public static boolean hasActiveBuildConfig(IProject project) {
		// True only when a config exists and its backing file exists. A config created lazily for
		// a project without a .build file answers false.
		ActiveBuildConfig activeBuildConfig = getActiveBuildConfig(project);
		if ((activeBuildConfig == null) || !activeBuildConfig.exists()) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Collects the attributes of all kind 13 properties of the project.
	 *
	 * @param project The current project.
	 * @return An unmodifiable map of the collected attributes.
	 */
	public static Map<String, String> getGlobalEnvVars(IProject project) {

		Map<String, String> resultDefines = new HashMap<String, String>();

		List<BuildConfigProperty> localProperties = getCompactedProperties(project);
		if (localProperties == null) {
			return Collections.unmodifiableMap(resultDefines);
		}

		// Only ENV_VAR_DEFS properties contribute. When two properties set the same key, the later
		// one in the compacted list wins because put overwrites the earlier value.
		for (BuildConfigProperty property : localProperties) {
			if (property.getKind() != BuildConfigProperty.ENV_VAR_DEFS) {
				continue;
			}

			for (String key : property.getAttributes().keySet()) {
				resultDefines.put(key, (String) property.getAttribute(key));
			}
		}
		// The map is wrapped read-only, so a caller that needs to add entries must copy it first,
		// as getMergedEnvVars does.
		return Collections.unmodifiableMap(resultDefines);
	}

	/**
	 * @param invocation
	 *            The invocation to filter environment variables for.
	 * @param envName
	 *            The name of the environment variable to look for.
	 * @return The value of the environment variable if invocation has it,
	 *         {@code null} otherwise.
	 */
	public static String getInvocationEnvVar(Invocation invocation, String envName) {
		// Reads only the invocation's own cache. There is no fallback to the system environment
		// here.
		return invocation.getEnvVarCache().get(envName);
	}

	public static String getEnvVarByPolicy(IProject project, String envName, EnvVarReplacementPriorityPolicy policy) {

		// Looks the variable up across invocations in the order the policy sets and returns the
		// first non-null value. It falls back to System.getenv when no invocation defines the
		// variable or there are no invocations. With invocations A (X=1), B (no X) and C (X=3),
		// LAST_INVOCATION gives 3 and FIRST_INVOCATION gives 1.
		if (policy == EnvVarReplacementPriorityPolicy.NO_INVOCATION) {
			return System.getenv(envName);
		}

		List<Invocation> invocations = BuildConfigManager.getInvocations(project);

		if ((invocations == null) || invocations.isEmpty()) {
			return System.getenv(envName);
		}

		String envValue = null;

		if (policy == EnvVarReplacementPriorityPolicy.LAST_INVOCATION) {
			for (int index = invocations.size() - 1; index > -1 ; index--) {
				envValue = BuildConfigManager.getInvocationEnvVar(invocations.get(index), envName);

				if (envValue != null) {
					return envValue;
				}
			}
		} else {
			for (int index = 0; index < invocations.size(); index++) {
				envValue = BuildConfigManager.getInvocationEnvVar(invocations.get(index), envName);

				if (envValue != null) {
					return envValue;
				}
			}
		}

		return System.getenv(envName);
	}

	public static String getInvocationEnvVarOrSystem(Invocation invocation, String envName) {
		// Uses the invocation value first, then the process environment. The result is null only
		// when both lack the variable.
		String envValue = getInvocationEnvVar(invocation, envName);

		if (envValue == null) {
			envValue = System.getenv(envName);
		}

		return envValue;
	}

	/**
	 * @return the system environment variables merged with the project values
	 *         from {@link #getGlobalEnvVars(IProject)}.
	 */
	public static Map<String, String> getMergedEnvVars(IProject project) {

		// Starts from a copy of the process environment, and project values then overwrite it. A
		// project setting for PATH therefore replaces the system PATH.
		Map<String, String> mergedEnvVars = new HashMap<String, String>(System.getenv());
		Map<String, String> projectEnvVars = getGlobalEnvVars(project);

		for (Entry<String, String> e : projectEnvVars.entrySet()) {
			mergedEnvVars.put(e.getKey(), e.getValue());
		}

		return mergedEnvVars;
	}

	/**
	 * Gets the parsed flags of the sources of a project.
	 *
	 * @param project The current project.
	 * @return the parsed flag of each source path, or null if none was set
	 */
	public static HashMap<ParserPath, Boolean> getParsedPathFlags(IProject project) {
		// Returns the live map or null. Entries are written by setParsedPathFlag.
		return parsedPathFlags.get(project);
	}

	public static PrecompileGlobalMode getPrecompileGlobalMode(IProject project) {
		// Get the cached mode.
		return resolvePrecompileGlobalMode(project, false);
	}

	public static PrecompileGlobalMode resolvePrecompileGlobalMode(IProject project, boolean forceRecalculate) {

		// Computes the project's global precompile mode from its directives and the state of the
		// precompiled DB manager, then stores and returns it. Without forceRecalculate, a stored
		// mode is reused; with it, the mode is recomputed and overwrites the stored one.
		PrecompileGlobalMode precompileGlobalMode = null;

		// No need to calculate it again.
		if (!forceRecalculate) {
			precompileGlobalMode = precompileGlobalModes.get(project);

			if (precompileGlobalMode != null) {
				return precompileGlobalMode;
			}
		}

		PrecompiledDBManager dbManager = PrecompiledDBManager.getInstance();

		// Compute it.
		precompileGlobalMode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;

		// The checks run in this order of priority: +dvt_precompiled_db_save (MANUAL_SAVE), then
		// +dvt_precompiled_db_auto, then non-empty precompiled aliases. Whether the DB manager is
		// loaded picks between SAVE and LOAD for the last two cases.
		if (isDirectiveSet(project, Directive.precompiledDbSave)) {
			precompileGlobalMode = PrecompileGlobalMode.MANUAL_SAVE;
		} else if (isDirectiveSet(project, Directive.precompiledDbAuto) &&
		           !dbManager.isLoaded()) {
			precompileGlobalMode = PrecompileGlobalMode.AUTO_SAVE;
		} else if (isDirectiveSet(project, Directive.precompiledDbAuto) &&
		           dbManager.isLoaded()) {
			precompileGlobalMode = PrecompileGlobalMode.AUTO_LOAD;
		} else if (!PrecompiledDBManager.getInstance().getAliases().isEmpty() &&
		           !dbManager.isLoaded()) {
			precompileGlobalMode = PrecompileGlobalMode.XILINX_ALTERA_SAVE;
		} else if (!PrecompiledDBManager.getInstance().getAliases().isEmpty() &&
		           dbManager.isLoaded())
		{
			precompileGlobalMode = PrecompileGlobalMode.XILINX_ALTERA_LOAD;
		}

		// An AUTO_SAVE is cancelled while a +dvt_auto_split_invocation split is pending. In that
		// case no global precompile is done until the split is settled.
		if ((precompileGlobalMode == PrecompileGlobalMode.AUTO_SAVE) &&
		    isDirectiveSet(project, Directive.autoSplitInvocation) &&
		    SplitInvocationUtils.isSplitPending(project)) {
			precompileGlobalMode = PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE;
		}

		// NO_GLOBAL_PRECOMPILE is stored as well, so a project without precompile directives is
		// not evaluated again until a forced call or clearCaches.
		precompileGlobalModes.put(project, precompileGlobalMode);

		return precompileGlobalMode;
	}

	/**
	 * @return VlogDT only, true if we are in save mode or false otherwise
	 */
	public static boolean isVlogPrecompileSave(IProject project) {

		// The mode is resolved, and stored if new, before the nature check. Even a project without
		// the Vlog nature therefore ends up with a stored mode after this call.
		PrecompileGlobalMode mode = BuildConfigManager.getPrecompileGlobalMode(project);

		if (!DVTNature.checkNature(project, "ro.evvono.vlogdt.VlogNature")) {
			return false;
		}

		// All three save kinds count here, including MANUAL_SAVE.
		if (mode.isAny(PrecompileGlobalMode.MANUAL_SAVE, PrecompileGlobalMode.AUTO_SAVE, PrecompileGlobalMode.XILINX_ALTERA_SAVE)) {
			return true;
		}

		return false;
	}

	/**
	 * @return true if we are in precompilation save mode or false otherwise
	 */
	public static boolean isPrecompileSaveMode(IProject project) {

		PrecompileGlobalMode mode = getPrecompileGlobalMode(project);

		// Unlike isVlogPrecompileSave, MANUAL_SAVE does not count as save mode here. Only
		// AUTO_SAVE and the library save mode do.
		return mode.isAny(PrecompileGlobalMode.AUTO_SAVE, PrecompileGlobalMode.XILINX_ALTERA_SAVE);
	}

	protected static String resolvePrecompiledPath(IProject project, Invocation invoc, String fileName) {
		// Builds the full path of a precompiled DB file for the invocation and creates its parent
		// folders. The result is null when the project is null or no DB root applies. For root
		// /db/1.2 and file lib/a.bin it returns /db/1.2/lib/a.bin and creates /db/1.2/lib.
		if (project == null) {
			return null;
		}

		File absoluteDbFile = null;
		String dbFileStr = null;

		PrecompileGlobalMode mode = getPrecompileGlobalMode(project);

		// A per-invocation DB path comes first. After that the mode decides: AUTO_LOAD uses the
		// +dvt_precompiled_db_auto path, and the XILINX modes use the data folder. Any other
		// mode without an invocation DB yields null.
		if (isPrecompiledDbInit(invoc)) {
			dbFileStr = getPrecompiledDbPath(project, invoc);
		}  else if (mode == PrecompileGlobalMode.AUTO_LOAD) {
			dbFileStr = getPrecompiledAutoLoadPath(project);
		} else if (mode.isAny(PrecompileGlobalMode.XILINX_ALTERA_SAVE, PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
			dbFileStr = getXilinxAlteraPath(project);
		}

		if (dbFileStr == null) {
			return null;
		}

		absoluteDbFile = new File(dbFileStr);

		return joinAndCreateParent(fileName, absoluteDbFile);
	}

	protected static String resolveProjectPrecompiledPath(IProject project, String fileName) {
		// Joins the file name under the save root and creates parent folders, but only when the
		// root already exists as a directory. getPrecompiledSaveRoot forces a mode recalculation,
		// so this call also refreshes the stored mode.
		if (project == null) {
			return null;
		}

		String saveRoot = getPrecompiledSaveRoot(project);

		if (saveRoot == null) {
			return null;
		}

		if (!(new File(saveRoot).isDirectory())) {
			return null;
		}

		return joinAndCreateParent(fileName, new File(saveRoot));
	}

	public static String getPrecompiledDbPath(IProject _project, Invocation _invoc) {

		// Returns the DB path taken from the invocation's own directives. The result is null when
		// the invocation is null, was not set up for a precompiled DB, sets neither location
		// directive, or the plugin version is empty.
		if (_invoc == null) {
			return null;
		} else if (!isPrecompiledDbInit(_invoc)) {
			return null;
		}

		String dbPath = null;

		// The strict location gives the full path as it is. The plain one gets the plugin version
		// appended and is only looked at when the strict one is absent.
		if (hasDirectiveProperty(_project, _invoc.getProperties(), Directive.precompiledDbLocationStrict)) {

			// The strict value is returned exactly as configured and may be null.
			dbPath = (String) getInvocationDirectiveValue(_project, _invoc, Directive.precompiledDbLocationStrict);

		} else if (hasDirectiveProperty(_project, _invoc.getProperties(), Directive.precompiledDbLocation))	{

			String projectRelativePath = (String) getInvocationDirectiveValue(_project, _invoc, Directive.precompiledDbLocation);

			if (projectRelativePath == null) {
				return null;
			}

			// The version becomes a final folder, so location db with version 1.2 gives db/1.2 and
			// each plugin version gets its own folder.
			String dvtVersion = DVTPlugin.getInstance().getVersion();

			if (dvtVersion.isEmpty()) {
				return null;
			}

			// Unlike the auto-load path, the location is not resolved against the project location
			// here. A relative value stays relative to the working directory.
			dbPath = Paths.get(projectRelativePath, dvtVersion).toString();
		}

		return dbPath;
	}

	public static boolean isPrecompiledDbInit(Invocation invocation) {
		// Both the invocation and its state must be non-null, since both are dereferenced here.
		return invocation.getState().isPrecompiledDBInit();
	}

	public static boolean hasPrecompiledDbInvocation(IProject project) {

		// True when at least one invocation is set up for a precompiled DB. False when there are
		// no invocations.
		List<Invocation> invocations = getInvocations(project);

		if ((invocations == null) || invocations.isEmpty()) {
			return false;
		}

		for (Invocation invocation : invocations) {
			if (isPrecompiledDbInit(invocation)) {
				return true;
			}
		}

		return false;
	}

	public static String getPrecompiledSaveRoot(IProject project) {
		// Chooses the root folder where precompiled DBs are saved, always recomputing and storing
		// the mode first. The AUTO modes use the auto path and XILINX_ALTERA_SAVE uses the data
		// folder. Every other mode, including NO_GLOBAL_PRECOMPILE and XILINX_ALTERA_LOAD, falls
		// back to the save directive.
		String projectRelativePath = null;
		String resultPath = null;

		PrecompileGlobalMode mode = resolvePrecompileGlobalMode(project, true);

		if (mode == PrecompileGlobalMode.AUTO_SAVE ||
		    mode == PrecompileGlobalMode.AUTO_LOAD) {
			resultPath = getPrecompiledAutoLoadPath(project);
		} else if (mode == PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
			resultPath = getXilinxAlteraPath(project);
		} else
		{
			projectRelativePath = (String) getDirectiveValue(project, Directive.precompiledDbSave);

			if (projectRelativePath == null) {
				return null;
			}

			// A relative save path is taken relative to the project location, then the plugin
			// version is appended. For "pc" in project "/w/p" with version "1.2", the root is
			// "/w/p/pc/1.2".
			if (!Paths.get(projectRelativePath).isAbsolute())	{
				projectRelativePath = project.getLocation().append(projectRelativePath).toOSString();
			}

			String dvtVersion = DVTPlugin.getInstance().getVersion();

			if (dvtVersion.isEmpty()) {
				return null;
			}
			resultPath = Paths.get(projectRelativePath, dvtVersion).toString();
		}

		return resultPath;
	}

	public static String getPrecompiledAutoLoadPath(IProject project) {
		// Returns null when the auto directive has no value or the plugin version is empty.
		String projectRelativePath = (String) getDirectiveValue(project, Directive.precompiledDbAuto);
		if (projectRelativePath == null) {
			return null;
		}

		// Relative auto paths are resolved against the project location, and the plugin version is
		// appended. For "db" in "/w/p" with version "1.2" the result is "/w/p/db/1.2".
		if (!Paths.get(projectRelativePath).isAbsolute())	{
			projectRelativePath = project.getLocation().append(projectRelativePath).toOSString();
		}

		String dvtVersion = DVTPlugin.getInstance().getVersion();

		if (dvtVersion.isEmpty()) {
			return null;
		}

		return Paths.get(projectRelativePath, dvtVersion).toString();
	}

	public static String getXilinxAlteraPath(IProject project) {

		// Builds <data path>/precompiled_libraries/<version>. For data path /d and version 1.2 the
		// result is /d/precompiled_libraries/1.2.
		String dictPath = IBuildConfigParserConstants.resolveDvtDataPath(project).toString();
		String dvtVersion = DVTPlugin.getInstance().getVersion();

		if (dvtVersion.isEmpty()) {
			return null;
		}

		return Paths.get(dictPath, "precompiled_libraries", dvtVersion).toString();
	}

	public static boolean isPrecompileFlagSet(IProject _project, Invocation _invocation) {
		// The directive value is unboxed directly, so it must resolve to a Boolean for the
		// invocation.
		return (Boolean) getInvocationDirectiveValue(_project, _invocation, Directive.precompiledDbDisableMd5ChangeDetection);
	}

	public static List<String> getTrimmedStringList(IProject _project) {

		// Copies the exclude-library directive values with surrounding spaces trimmed, so " work "
		// becomes "work". The list is empty when the directive is unset or empty.
		List<String> strList = new ArrayList<String>();
		AdditiveValueStringList srcStrList = (AdditiveValueStringList) getDirectiveValue(_project, Directive.precompiledDbAutoExcludeLibrary);

		if (srcStrList == null || srcStrList.length() == 0) {
			return strList;
		}

		for (String v : srcStrList) {
			strList.add(v.trim());
		}

		return strList;
	}

	public static List<String> getTrimmedStringListB(IProject _project) {

		// Works like getTrimmedStringList, but reads the exclude-path directive.
		List<String> strList = new ArrayList<String>();
		AdditiveValueStringList srcStrList = (AdditiveValueStringList) getDirectiveValue(_project, Directive.precompiledDbAutoExcludePath);

		if (srcStrList == null || srcStrList.length() == 0) {
			return strList;
		}

		for (String v : srcStrList) {
			strList.add(v.trim());
		}
		return strList;
	}

	/** The names +dvt_define_system_function defines as system functions. */
	public static List<String> getUserDefinedFunctions(IProject _project) {
		// Returns a new list, so a caller can change it without altering the directive's own data
		// list.
		return new ArrayList<String>(((AdditiveValueStringList) getDirectiveValue(_project, Directive.defineSystemFunction)).getData());
	}

	/** The names +dvt_define_system_task defines as system tasks. */
	public static List<String> getUserDefinedTasks(IProject _project) {
		return new ArrayList<String>(((AdditiveValueStringList) getDirectiveValue(_project, Directive.defineSystemTask)).getData());
	}

	public static Boolean getInvocationFlag(IProject _project, Invocation _invocation) {
		return (Boolean) getInvocationDirectiveValue(_project, _invocation, Directive.precompiledDbAutoExclude);
	}

	public static String getInvocationStringF(IProject _project, Invocation _invocation) {
		// Resolves against the live project location even when the invocation carries its own
		// loaded location, unlike getInvocationDirectiveValue.
		return (String) resolveDirectiveValueInProject(_project, _invocation.getProperties(), Directive.precompiledDbBuildCmd);
	}

	public static int getDirectiveIntH(IProject _project) {
		// The value is unboxed to int, so the directive must hold an Integer.
		return (Integer) getDirectiveValue(_project, Directive.precompiledDbBuildCmdMaxJobs);
	}

	public static int getDirectiveIntI(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.precompiledDbMaxNofThreads);
	}

	public static PrecompiledDbDebugVerbosity getPrecompiledDbVerbosity(IProject _project) {

		// An environment override, when present, takes precedence over the project directive.
		PrecompiledDbDebugVerbosity verbosity = (PrecompiledDbDebugVerbosity) Directive.precompiledDbDebug.readEnvOverride();

		if (verbosity != null) {
			return verbosity;
		}

		return (PrecompiledDbDebugVerbosity) getDirectiveValue(_project, Directive.precompiledDbDebug);
	}

	public static Map<String, String> getDirectiveMapJ(IProject _project) {

		// Returns the source map sorted by descending key length in a LinkedHashMap, so longer
		// keys come first for anyone iterating it. Keys /a and /a/b come out as /a/b, then /a. The
		// result is never null.
		Map<String, String> map = (Map<String, String>) getDirectiveValue(_project, Directive.precompiledDbSrcMap);

		// Reorder the map by descending key length.
		if (map != null) {
			map = map.entrySet().stream()
			    .sorted((p1, p2) -> Integer.compare(p2.getKey().length(), p1.getKey().length()))
			    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
			return map;
		} else {
			return Collections.emptyMap();
		}



	}

	public static List<DisableXilinxAlteraPrecompilation> getDisabledXilinxAlteraPrecompilation(IProject _project, List<BuildConfigProperty> _properties) {
		// Reads the directive from the given properties instead of the compacted list. The list is
		// empty when the directive is unset.
		AdditiveValueEnumList list = (AdditiveValueEnumList) resolveDirectiveValueInProject(_project, _properties, Directive.disableLibraryPrecompilation);

		if (list == null || list.length() == 0) {
			return new ArrayList<DisableXilinxAlteraPrecompilation>();
		}

		return list.getData();
	}

	public static String getDirectiveStringL(IProject _project) {
		// Returns null unless a property sets the directive, so the directive's default is never
		// returned here.
		if (!isDirectiveSet(_project, Directive.dbLocation)) {
			return null;
		}

		return (String) getDirectiveValue(_project, Directive.dbLocation);
	}

	protected static String getConfigDictPrefix(IProject _project) {

		// The prefix is empty for the default config or when there is no config name. Otherwise it
		// is bc_ plus the name, so rtl gives bc_rtl.
		String buildConfigName = getActiveBuildConfigName(_project);

		if ((buildConfigName == null) || buildConfigName.equals(BuildConfigManagerCommon.DEFAULT_CONFIG_NAME)) {
			return "";
		}

		return DVTStringUtil.concat("bc_", buildConfigName);
	}

	protected static File getDictDirectory(IProject project) {

		if (project == null) {
			return null;
		}

		// Resolves the per-config dictionary folder inside the project's working location. For the
		// default config, the empty prefix leaves the dict folder itself.
		String buildConfigPrefix = getConfigDictPrefix(project);

		IPath resultPath = project.getWorkingLocation("dict");
		if (resultPath == null)	{
			return null;
		}

		return resultPath.append(buildConfigPrefix).toFile();
	}

	/**
	 * @return Not null
	 */
	protected static String joinAndCreateParent(String _relativePath, File _projectPath) {

		// Joins the relative path onto the absolute form of _projectPath. Parent folders are
		// created as a side effect, and the result of mkdirs is not checked.
		IPath fileAbsolutePath = new Path(_projectPath.getAbsolutePath()).append(_relativePath);
		IPath parentPath = fileAbsolutePath.removeLastSegments(1);
		parentPath.toFile().mkdirs();

		return fileAbsolutePath.toOSString();
	}

	public static Object getDirectiveValue(IProject _project, Directive _directive) {
		// Without a project only the directive's default is available. Otherwise the value is
		// resolved against the compacted properties.
		if (_project == null) {
			return _directive.getValue();
		}

		List<BuildConfigProperty> localProperties = getCompactedProperties(_project);
		return resolveDirectiveValueInProject(_project, localProperties, _directive);
	}

	public static boolean isDirectiveSet(final IProject _project, final Directive _directive) {
		// True only when a DVT_CONFIG property names the directive. A default value does not
		// count.
		if (_project == null) {
			return false;
		}

		List<BuildConfigProperty> localProperties = getCompactedProperties(_project);
		return hasDirectiveProperty(_project, localProperties, _directive);
	}

	private static Object getDirectiveValueAtLine(IProject _project, Directive _directive, int _line) {
		List<Invocation> invocations = getInvocations(_project);

		if (invocations == null) {
			return null;
		}

		Invocation invocation = null;

		for (Invocation invoc : invocations) {

			if (invoc.getLine() > _line) {
				break;
			}

			if (invocation == null) {
				invocation = invoc;
				continue;
			}

			// Keeps the candidate with the greater line. An equal line keeps the earlier
			// candidate.
			if ((invoc.getLine() > _line) || (invoc.getLine() <= invocation.getLine())) {
				continue;
			}

			invocation = invoc;
		}

		if (invocation == null) {
			return null;
		}

		return resolveDirectiveValueInProject(_project, invocation.getProperties(), _directive);
	}

	public static Object getInvocationDirectiveValue(IProject _project, Invocation _invocation, Directive _directive) {

		// A null invocation gives the default. An invocation whose state holds its own project
		// location, such as one restored from a saved config, resolves relative paths against that
		// location instead of the live project.
		if (_invocation == null) {
			return _directive.getValue();
		}

		String projectLocation = _invocation.getState().getProjectLocation();

		if (projectLocation != null) {
			return resolveDirectiveValue(_invocation.getProperties(), _directive, projectLocation);
		} else {
			return resolveDirectiveValueInProject(_project, _invocation.getProperties(), _directive);
		}
	}

	private static Object resolveDirectiveValue(List<BuildConfigProperty> _localProperties, Directive _directive, String _loadedProjectLocation) {

		// Works like resolveDirectiveValueInProject, but relative elaboration paths are joined to
		// a location string with a slash. For location /w/p and value out the result is /w/p/out.
		Object value = _directive.getValue();

		// A directive with a null default is never looked up in the properties.
		if (value == null) {
			return value;
		}

		if (_localProperties != null) {
			for (BuildConfigProperty localProperty : _localProperties) {
				if (localProperty.getKind() == BuildConfigProperty.DVT_CONFIG &&
				    localProperty.hasAttribute(_directive.toString())) {
					value = localProperty.getAttribute(_directive.toString());
					break;
				}
			}
		}

		// Only elaboration-only directives with string values are treated as paths. An empty
		// FILE-type value stays empty instead of turning into the base location.
		if (_directive.isElaborationOnly() && value instanceof String) {
			if (((String) value).isEmpty() && _directive.pathType == PathType.FILE) {
				return value;
			}

			if (!new File((String) value).isAbsolute()) {
				value = Paths.get(_loadedProjectLocation + "/" + (String) value).toString();
			}
		}

		return value;
	}

	static Object resolveDirectiveValueInProject(IProject _project, List<BuildConfigProperty> _localProperties, Directive _directive) {

		// Core directive lookup. It starts from the default, lets the first DVT_CONFIG property
		// carrying the directive's name replace it, then makes relative elaboration paths absolute
		// under the project. The default is returned unchanged when the project is null,
		// inaccessible or has no location, or when the default itself is null.
		Object value = _directive.getValue();

		if ((_project == null) || (value == null) ||
		    ((_project.getLocation() == null) || !_project.isAccessible())) {
			return value;
		}

		if (_localProperties != null) {
			// The first matching property wins, and later ones for the same directive are ignored.
			// getPreFullBuildCommands is the exception: it collects every match.
			for (BuildConfigProperty localProperty : _localProperties) {
				if (localProperty.getKind() == BuildConfigProperty.DVT_CONFIG &&
				    localProperty.hasAttribute(_directive.toString())) {
					value = localProperty.getAttribute(_directive.toString());
					break;
				}
			}
		}

		if (_directive.isElaborationOnly() && value instanceof String) {
			if (((String) value).isEmpty() && _directive.pathType == PathType.FILE) {
				return value;
			}

			if (!new File((String) value).isAbsolute()) {
				// Relative values are appended to the project location, so out/elab in /w/p
				// becomes /w/p/out/elab.
				value = _project.getLocation().append((String) value).toOSString();
			}
		}

		return value;
	}

	public static boolean hasDirectiveProperty(IProject _project, List<BuildConfigProperty> _localProperties, Directive _directive) {
		// Tests only whether the directive is present in the given properties. It returns false
		// for a null list or project, even when the directive has a default.
		if (_localProperties == null || _project == null) {
			return false;
		}

		for (BuildConfigProperty localProperty : _localProperties) {
			if (localProperty.getKind() == BuildConfigProperty.DVT_CONFIG &&
			    localProperty.hasAttribute(_directive.toString())) {
				return true;
			}
		}

		return false;
	}

	public static boolean isFlagAe(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.ae);
	}

	public static boolean isFlagAf(final IProject _project) {
		// In read-only mode the answer is true regardless of the directive.
		if (Utils.isReadOnly()) {
			return true;
		}

		return (Boolean) getDirectiveValue(_project, Directive.disableNewHyperlinkTooltipEngine);
	}

	public static boolean isFlagAg(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.ag);
	}

	public static boolean isFlagAc(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.ac);
	}

	public static SplitInvocationConfig getSplitInvocationConfig(IProject _project) {

		// Turns the auto-split directive map into a config. DV and LIBRARIES only switch flags on,
		// while NOF_LINES also sets the line count. A map with NOF_LINES=5000 and DV gives dv
		// true, nol true, nofl 5000 and libs false. A NOF_LINES value that is not a whole number
		// makes Long.parseLong throw NumberFormatException.
		Map<SplitInvocationArg, String> argsMap = (Map<SplitInvocationArg, String>) getDirectiveValue(_project, Directive.autoSplitInvocation);

		// An absent or empty map means no split configuration, so null is returned rather than
		// a default config.
		if ((argsMap == null) || (argsMap.isEmpty())) {
			return null;
		}

		boolean libs = false;
		boolean nol = false;
		// nofl stays 0 unless a NOF_LINES entry is present.
		Long nofl = 0l;
		boolean dv = false;

		for (Entry<SplitInvocationArg, String> argsEntry : argsMap.entrySet()) {
			SplitInvocationArg key = argsEntry.getKey();
			String value = argsEntry.getValue();

			if (key == SplitInvocationArg.DV) {
				dv = true;
			} else if (key == SplitInvocationArg.NOF_LINES) {
				nol = true;
				nofl = Long.parseLong(value);
			} else if (key == SplitInvocationArg.LIBRARIES) {
				libs = true;
			}
		}

		return new SplitInvocationConfig(dv, nol, nofl, libs);
	}

	public static boolean isFlagZ(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.z);
	}

	public static int getCancelOngoingIncrementalLevel(IProject _project) {
		// When the preference to cancel ongoing incremental builds is on, the level is 0 and the
		// directive is not read.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}

		return (Integer) getDirectiveValue(_project, Directive.incrementalCompileMaxLines);
	}

	public static int getDirectiveIntP(IProject _project)
	{
		// The environment override comes first, then the directive. getIntBs reads the same
		// directive without the override.
		Integer p_val = (Integer)Directive.maxNofThreads.readEnvOverride();

		if (p_val != null) {
			return p_val;
		}

		return (Integer)getDirectiveValue(_project, Directive.maxNofThreads);
	}

	public static int getDirectiveIntQ(IProject _project)
	{
		Integer p_val = (Integer)Directive.Q.readEnvOverride();

		if (p_val != null) {
			return p_val;
		}

		return (Integer)getDirectiveValue(_project, Directive.Q);
	}

	public static AdditiveValueStringList getInvocationStringListAo(IProject _project, Invocation _invocation) {
		// Never returns null. An empty list stands in for a missing value.
		AdditiveValueStringList list = (AdditiveValueStringList) getInvocationDirectiveValue(_project, _invocation, Directive.eSnWhich);

		if (list == null) {
			return new AdditiveValueStringList();
		}

		return list;
	}

	/**
	 * Copies the names into a HashSet, so duplicates collapse and the configured order is lost.
	 * The set is empty when the directive is unset.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getLibrarySet(IProject _project) {
		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.bZ);

		if ((list == null) || (list.length() == 0)) {
			return Collections.emptySet();
		}

		return new HashSet<String>(list.getData());
	}

	public static boolean isFlagAq(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eSnExtractDefines);
	}

	public static boolean isFlagAm(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eMacroStrictExpChecking);
	}

	public static boolean isFlagBU(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eAsComputedAutoTranslateMethodDisableUnnamed);
	}

	public static boolean isFlagAn(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eMacroExpBackTracking);
	}

	/**
	 * Returns an insertion-ordered copy of the directive list, so duplicates are dropped but the
	 * configured order is kept. The set is empty when the directive has no value. The three
	 * getters below follow the same pattern for their own directives.
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getLinkedSetCe(IProject _project) {
		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.wavedromFileExt);
		if ((list == null)) {
			return new LinkedHashSet<String>();
		}
		return new LinkedHashSet<String>(list.getData());
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getLinkedSetCf(IProject _project) {
		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.wavedromFilesLocation);
		if ((list == null)) {
			return new LinkedHashSet<String>();
		}
		return new LinkedHashSet<String>(list.getData());
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getLinkedSetCh(IProject _project) {
		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.naturalDocsImageLocations);
		if ((list == null)) {
			return new LinkedHashSet<String>();
		}
		return new LinkedHashSet<String>(list.getData());
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getLinkedSetCg(IProject _project) {
		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.documentationResourceLocations);
		if ((list == null)) {
			return new LinkedHashSet<String>();
		}
		return new LinkedHashSet<String>(list.getData());
	}

	public static DVTThreadDumpCollectorAttributes getThreadDumpAttributes(IProject _project) {
		return (DVTThreadDumpCollectorAttributes) getDirectiveValue(_project, Directive.profileDirective);
	}

	/** Whether the project's DPI-C checks are switched off (+dvt_disable_dpic_checks+true). */
	public static boolean isSkippedProject(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.disableDpicChecks);
	}

	public static boolean isFlagCd(IProject _project) {

		// An environment override takes precedence over the directive, the same pattern used by
		// the other readEnvOverride getters in this class.
		Boolean dir_value = (Boolean)Directive.disableNamingConventionChecks.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Boolean) getDirectiveValue(_project, Directive.disableNamingConventionChecks);
	}

	public static boolean isFlagAr(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.cacheIncdirsContent);
	}

	public static DVTCodeCommentsPreferences getCodeCommentsPreferences(IProject _project) {
		// Fills a preferences object from the comment-extraction directives. An ignore pattern
		// starting with regex+ is added as a regular expression with the prefix removed, so
		// regex+abc.* adds abc.*. Other entries become plain matchers, and null entries are
		// skipped.
		DVTCodeCommentsPreferences prefs = new DVTCodeCommentsPreferences();

		prefs.setCheckHeader((Boolean) getDirectiveValue(_project, Directive.extractCommentHeader));
		prefs.setCheckNonStandard((Boolean) getDirectiveValue(_project, Directive.TOOLTIP_EXTRACT_COMMENT_MULTI_LINE));
		prefs.setCheckDeprecated((Boolean) getDirectiveValue(_project, Directive.TOOLTIP_EXTRACT_COMMENT_SINGLE_LINE));
		prefs.setCheckAbove((Boolean) getDirectiveValue(_project, Directive.extractCommentAbove));
		prefs.setCheckInline((Boolean) getDirectiveValue(_project, Directive.extractCommentInline));
		prefs.setSkipProtected((Boolean) getDirectiveValue(_project, Directive.skipProtectedCode));

		List<String> importantComments = (List<String>) getDirectiveValue(_project, Directive.extractCommentHeaderIgnorePattern);

		for (String ic : importantComments) {
			if (ic == null) {
				continue;
			}

			if (ic.startsWith("regex+")) {
				prefs.addPattern(ic.substring("regex+".length()));
			} else {
				prefs.addIgnoredMatcher(ic);
			}
		}

		// A negative maximum is clamped to 0, so -1 behaves like 0.
		int aRef = ((Integer) getDirectiveValue(_project, Directive.extractCommentAboveMaxEmptyLines)).intValue();
		prefs.setMaxWidth(aRef < 0 ? 0 : aRef);
		return prefs;
	}

	public static boolean isParallelLexParseEnabled(IProject _project) {
		String envVar = System.getenv("DVT_DISABLE_PARALLEL_LEX_PARSE");

		// Only the value "true" turns the feature off. Any other
		// value falls through to the directive.
		if (envVar != null && "true".equalsIgnoreCase(envVar)) {
			return false;
		}
		return (Boolean) getDirectiveValue(_project, Directive.bi);
	}

	public static boolean isFlagO(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.libScanDebug);
	}

	public static Boolean isFlagP(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.p);
	}

	public static ParserPath getParserPath(IProject _project, Invocation _invocation) {
		// Returns null when the directive yields no path or an empty one, so callers receive
		// either a usable path or null.
		ParserPath result = new ParserPath((String) getInvocationDirectiveValue(_project, _invocation, Directive.aM));

		if ((result.path == null) || (result.isEmpty())) {
			return null;
		}

		return result;
	}

	public static String getInvocationStringAN(IProject _project, Invocation _invocation) {
		return (String) getInvocationDirectiveValue(_project, _invocation, Directive.compilationRoot);
	}

	public static String getStringDirectiveAN(IProject _project, int _line) {
		// Resolves the compilation root as set by the invocation at or before the given line.
		return (String) getDirectiveValueAtLine(_project, Directive.compilationRoot, _line);
	}

	public static boolean isFlagAO(IProject _project, Invocation _invocation) {
		return (Boolean) resolveDirectiveValueInProject(_project, _invocation.getProperties(), Directive.aO);
	}

	public static boolean isFlagAU(IProject _project, Invocation _invocation) {
		return (Boolean) resolveDirectiveValueInProject(_project, _invocation.getProperties(), Directive.enableSvAopUnnamed);
	}

	public static Map<String, AutoLinkRoot> getAutoLinkRoots(final IProject _project) {
		@SuppressWarnings("unchecked")
		Map<String, AutoLinkRoot> map = (Map<String, AutoLinkRoot>) getDirectiveValue(_project, Directive.autoLinkRoot);
		return map;
	}

	public static Map<StringMatcher, OverrideEditor> getOverrideEditors(final IProject _project) {
		@SuppressWarnings("unchecked")
		Map<StringMatcher, OverrideEditor> map = (Map<StringMatcher, OverrideEditor>) getDirectiveValue(_project, Directive.editorAssociationOverride);
		return map;
	}

	public static String getSpecialStringFor(final IProject _project, String _value) {
		// Resolves the name against the compacted properties of the project.
		List<BuildConfigProperty> localProperties = getCompactedProperties(_project);
		return resolveMappedName(_project, localProperties, _value);
	}

	public static String resolveMappedName(IProject _project, List<BuildConfigProperty> _properties, String _orig) {

		// Looks up the normalized name in the file-substitute map. It falls back to the original
		// name when there is no map or no entry.
		if (_orig == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) resolveDirectiveValueInProject(_project, _properties, Directive.fileSubstitute);
		String result = null;

		if (map != null) {
			result = map.get(Utils.normalizeName(_orig));
		}

		if (result == null) {
			result = _orig;
		}

		return result;
	}

	public static Map<String, String> getMappedNames(IProject _project) {
		// Never returns null. When the directive is set, the live directive map is returned.
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) getDirectiveValue(_project, Directive.fileSubstitute);
		if (map != null) {
			return map;
		} else {
			return Collections.emptyMap();
		}
	}

	public static Map<String, String> getSortedMapAl(IProject _project) {
		// Sorted by ascending key length, the opposite order to getDirectiveMapJ, so keys ab and a
		// come out as a, then ab.
		Map<String, String> map = (Map<String, String>) getDirectiveValue(_project, Directive.al);

		if (map != null) {
			return (Map<String, String>)map.entrySet().stream().sorted(Entry.<String, String>comparingByKey(Comparator.comparingInt(String::length)))
			    .collect(Collectors.toMap(Entry::getKey, Entry::getValue, (a, b) -> a, LinkedHashMap::new));
		} else {
			return Collections.emptyMap();
		}
	}

	public static Boolean getFlagBk(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.bk);
	}

	public static Boolean getFlagBl(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.bl);
	}

	public static Boolean getFlagBo(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.bo);
	}

	public static Boolean getFlagBn(final IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.bn);
	}

	public static Svp2SvExtMap getSvp2SvExtMap(IProject _project) {
		return (Svp2SvExtMap) getDirectiveValue(_project, Directive.pverilogExtMap);
	}

	public static Set<File> getFileSetBj(IProject _project) {
		return (Set<File>) getDirectiveValue(_project, Directive.compileWaiversFile);
	}

	public static Svp2SvPathMap getSvp2SvPathMap(IProject _project) {
		return (Svp2SvPathMap) getDirectiveValue(_project, Directive.pverilogPathMap);
	}

	public static Svp2SvCommentMap getSvp2SvCommentMap(IProject _project) {
		return (Svp2SvCommentMap) getDirectiveValue(_project, Directive.pverilogCommentMap);
	}

	public static Svp2SvDirectMap getSvp2SvDirectMap(IProject _project) {
		return (Svp2SvDirectMap) getDirectiveValue(_project, Directive.pverilogMap);
	}

	public static Svp2SvPatternTagMap getSvp2SvPatternTagMap(IProject _project) {
		return (Svp2SvPatternTagMap) getDirectiveValue(_project, Directive.pverilogPatternTagMap);
	}

	public static PVlogCompilePreprocDebugKind getPVlogPreprocDebugKind(IProject _project) {
		return (PVlogCompilePreprocDebugKind) getDirectiveValue(_project, Directive.pverilogCompilePreprocDebug);
	}

	public static String getStringAW(IProject _project) {
		return (String) getDirectiveValue(_project, Directive.aW);
	}

	public static Set<String> getSetBf(IProject _project) {
		return (Set<String>) getDirectiveValue(_project, Directive.pverilogScanLocationAdd);
	}

	public static Set<String> getSetBg(IProject _project) {
		return (Set<String>) getDirectiveValue(_project, Directive.pverilogScanLocationSkip);
	}

	public static boolean isFlagAR(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.compactSvTextMacros);
	}

	public static boolean isFlagAS(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.aS);
	}

	public static boolean isFlagAVNegated(IProject _project) {
		// Negated: the result is true when the incremental DB save directive is false.
		return !((Boolean) getDirectiveValue(_project, Directive.enableIncrementalDbSave));
	}

	public static boolean isFlagCx(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.cx);
	}

	public static boolean isFlagDK(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.disableNontopFilesCompilationUnnamed);
	}

	public static Integer getIntBp(IProject _project) {
		Integer dir_value = (Integer)Directive.bp.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Integer) getDirectiveValue(_project, Directive.bp);
	}

	public static Integer getIntBM(IProject _project) {
		Integer dir_value = (Integer)Directive.bM.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Integer) getDirectiveValue(_project, Directive.bM);
	}

	public static Integer getIntBr(IProject _project) {
		// When the cancel preference is on, the result is 0. Otherwise the environment override is
		// used, then the directive.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}

		Integer dir_value = (Integer)Directive.incrementalCompileTimeout.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Integer) getDirectiveValue(_project, Directive.incrementalCompileTimeout);
	}

	public static Integer getScaledIntBr(IProject _project, int _scaleFactor) {
		// Works like getIntBr, but a non-zero directive value gets half the scale factor added,
		// using integer division. Directive 30 with scale 10 gives 35, and scale 5 adds 2. A value
		// of 0 stays 0, the preference still forces 0, and an environment override is returned
		// unscaled.
		if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			return 0;
		}

		Integer dir_value = (Integer)Directive.incrementalCompileTimeout.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		Integer intBr = (Integer) getDirectiveValue(_project, Directive.incrementalCompileTimeout);

		if (intBr == 0) {
			return intBr;
		} else {
			return intBr + (_scaleFactor / 2);
		}
	}

	public static Integer getIntBs(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.maxNofThreads);
	}

	public static IncrementalChecksKind getIncrementalChecksKind(IProject _project, boolean _precompileIsOn) {
		// Precompilation forces ON regardless of the directive.
		if (_precompileIsOn)	{
			return IncrementalChecksKind.ON;
		}
		return (IncrementalChecksKind) getDirectiveValue(_project, Directive.incrementalCompileChecks);
	}

	public static boolean isFlagBJ(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.disableRtlChecksUnnamed);
	}

	public static FullChecksAndLibs getFullChecksAndLibs(IProject _project) {
		return (FullChecksAndLibs) getDirectiveValue(_project, Directive.fullCompileChecks);
	}

	public static EnumSet<CheckIdKind> getCheckIdKinds(IProject _project) {
		// Collects the disabled check kinds into an EnumSet. The set is empty when the directive
		// has no value.
		EnumSet<CheckIdKind> enumSet = EnumSet.noneOf(CheckIdKind.class);

		AdditiveValueEnumList list = (AdditiveValueEnumList) BuildConfigManager.getDirectiveValue(_project, Directive.disableChecks);

		if (list == null) {
			return enumSet;
		}

		list.forEach((Consumer<CheckIdKind>) kind -> enumSet.add(kind));

		return enumSet;
	}

	public static List<CdtBuildKind> getCdtBuildKinds(IProject _project) {

		AdditiveValueEnumList list = (AdditiveValueEnumList) getDirectiveValue(_project, Directive.runCodan);

		if (list == null) {
			return new ArrayList<CdtBuildKind>();
		}

		return list.getData();
	}

	public static String getStringBu(IProject _project) {
		return (String) getDirectiveValue(_project, Directive.uvmTestname);
	}

	public static String getStringBv(IProject _project) {
		return (String) getDirectiveValue(_project, Directive.ovmTestname);
	}

	public static IXSim.XUvmVerbosity getUvmVerbosity(IProject _project) {
		return (IXSim.XUvmVerbosity) getDirectiveValue(_project, Directive.uvmVerbosity);
	}

	public static int getIntBx(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.seed);
	}

	public static String getStringBy(IProject _project) {
		return (String) getDirectiveValue(_project, Directive.uvmTimeout);
	}

	public static String getStringBz(IProject _project) {
		return (String) getDirectiveValue(_project, Directive.uvmMaxQuitCount);
	}

	public static String getXmlValueD(IProject _project) {
		return BuildConfigXml.load(_project).getDesignHierarchyTopElab();
	}

	public static String getXmlValueC(IProject _project) {
		return BuildConfigXml.load(_project).getVerificationHierarchyTop();
	}

	public static LanguageKind getXmlLanguageKindF(IProject _project) {
		// Returns null when no language is stored or the stored text is not a LanguageKind
		// constant, because valueOf throws and the exception is swallowed.
		try {
			String value = BuildConfigXml.load(_project).getVerificationHierarchyLanguage();

			if (value == null) {
				return null;
			}

			return LanguageKind.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static LanguageKind getXmlLanguageKindG(IProject _project) {
		try {
			String value = BuildConfigXml.load(_project).getDesignHierarchyLanguage();

			if (value == null) {
				return null;
			}

			return LanguageKind.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isXmlFlagD(IProject _project, String _name, boolean _isTop, LanguageKind _lang) {
		// Stores the design top name and language and returns whether the XML save succeeded. A
		// null language throws, because toString is called on it.
		return BuildConfigXml.load(_project).setDesignHierarchyTopElab(_name).setDesignHierarchyLanguage(_lang.toString()).save();
	}

	public static boolean isDesignHierarchyTop(IProject _project, boolean _isTop) {
		// Saves the XML without one key chosen by _isTop: the elaboration top key when true, the
		// plain top key otherwise.
		return BuildConfigXml.load(_project).saveExcluding(
		    _project, _isTop ? "design-hierarchy-top-elab" : "design-hierarchy-top");
	}

	public static boolean isXmlFlagC(IProject _project, String _name, LanguageKind _lang) {
		// Stores the verification top name and language and returns the save result.
		return BuildConfigXml.load(_project).setVerificationHierarchyTop(_name).setVerificationHierarchyLanguage(_lang.toString()).save();
	}

	public static boolean isFlagBP(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.cpreprocEnable);
	}

	public static boolean isFlagCa(IProject _project) {

		Boolean dir_value = (Boolean)Directive.benchmarkSerdes.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Boolean) getDirectiveValue(_project, Directive.benchmarkSerdes);
	}

	public static boolean isFlagBQ(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.cacheIncdirsContent);
	}

	public static boolean isFlagBT(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eAsComputedDisable);
	}

	public static boolean isFlagBV(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.eAsComputedEnableLog);
	}

	public static boolean isFlagBYNegated(IProject _project) {

		// The result is negated, including for the environment override, so an override of true
		// gives false.
		Boolean dir_value = (Boolean)Directive.disableExprEvalE.readEnvOverride();

		if (dir_value != null) {
			return !dir_value;
		}

		return !((Boolean) getDirectiveValue(_project, Directive.disableExprEvalE));
	}

	public static boolean isFlagCI(IProject _project) {

		Boolean dir_value = (Boolean)Directive.elaborationSkipLongExpressionsDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}
		return (Boolean) getDirectiveValue(_project, Directive.elaborationSkipLongExpressionsDirective);
	}

	public static boolean isFlagCJ(IProject _project) {

		Boolean dir_value = (Boolean)Directive.elaborationFilterWidthMismatchDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean) getDirectiveValue(_project, Directive.elaborationFilterWidthMismatchDirective);
	}

	public static boolean isFlagCn(IProject project) {

		Boolean dir_value = (Boolean)Directive.elaborationSkipLongExpressionsDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean) getDirectiveValue(project, Directive.elaborationSkipLongExpressionsDirective);
	}

	public static boolean hasElaborationWidthMismatchCheck(IProject project) {

		// True when ELABORATION_WIDTH_MISMATCH is among the disabled checks read by
		// getCheckIdKinds.
		EnumSet<CheckIdKind> checks = BuildConfigManager.getCheckIdKinds(project);

		return checks.contains(CheckIdKind.ELABORATION_WIDTH_MISMATCH);
	}

	public static boolean isFlagCK(IProject project) {

		Boolean dir_value = (Boolean)Directive.elaborationSkipDefparamsDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean)getDirectiveValue(project, Directive.elaborationSkipDefparamsDirective);
	}

	public static IncrementalElaborationKind getIncrementalElaborationKind(IProject project) {

		// Uses the environment override, then the directive, then the directive's default. Each
		// step is accepted only if the value really is an IncrementalElaborationKind, and any
		// exception is logged before falling back to the default.
		try {
			Object value = Directive.enableElaborationIncrementalDirective.readEnvOverride();

			if (value instanceof IncrementalElaborationKind) {
				return (IncrementalElaborationKind) value;
			}

			value = getDirectiveValue(project, Directive.enableElaborationIncrementalDirective);

			if (value instanceof IncrementalElaborationKind) {
				return (IncrementalElaborationKind) value;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (IncrementalElaborationKind) Directive.enableElaborationIncrementalDirective.value;
	}

	public static boolean isFlagCz(final IProject project) {

		Boolean dir_value = (Boolean)Directive.enableElaborationEmptyTopsDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean) getDirectiveValue(project, Directive.enableElaborationEmptyTopsDirective);
	}

	public static ElaborationKind getElaborationKind(IProject project) {

		// Same three-step fallback as getIncrementalElaborationKind, applied to the elaboration
		// kind.
		try {
			Object value = Directive.elaborationKindDirective.readEnvOverride();

			if (value instanceof ElaborationKind) {
				return (ElaborationKind) value;
			}

			value = getDirectiveValue(project, Directive.elaborationKindDirective);

			if (value instanceof ElaborationKind) {
				return (ElaborationKind) value;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (ElaborationKind) Directive.elaborationKindDirective.value;
	}

	public static boolean isFlagCs(IProject project) {

		Boolean dir_value = (Boolean)Directive.libScanDebug.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean) getDirectiveValue(project, Directive.libScanDebug);
	}

	public static boolean isFlagCt(IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.compactSvTextMacros);
	}

	public static UnelaboratedChecksKind getUnelaboratedChecksKind(IProject project) {

		// An environment override wins outright. Otherwise a Vlog project in precompile save mode
		// is forced to FULL, replacing the directive value.
		try {
			Object value = Directive.unelaboratedCompileChecksDirective.readEnvOverride();

			if (value instanceof UnelaboratedChecksKind) {
				return (UnelaboratedChecksKind) value;
			}

			value = getDirectiveValue(project, Directive.unelaboratedCompileChecksDirective);

			if (BuildConfigManager.isVlogPrecompileSave(project)) {
				value = UnelaboratedChecksKind.FULL;
			}

			if (value instanceof UnelaboratedChecksKind) {
				return (UnelaboratedChecksKind) value;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (UnelaboratedChecksKind) Directive.unelaboratedCompileChecksDirective.value;
	}

	public static @NotNull EnumSet<ElaborationControl> getElaborationControls(IProject project) {

		// Never returns null. An override array or directive list is copied into an EnumSet;
		// errors and other value types give an empty set.
		try {
			ElaborationControl[] value = (ElaborationControl[]) Directive.elaborationControlDirective.readEnvOverride();

			if (value != null) {
				EnumSet<ElaborationControl> set = EnumSet.noneOf(ElaborationControl.class);
				java.util.Collections.addAll(set, value);
				return set;
			}

			Object obj = BuildConfigManager.getDirectiveValue(project, Directive.elaborationControlDirective);

			if (obj instanceof AdditiveValueEnumList<?>) {
				@SuppressWarnings("unchecked")
				AdditiveValueEnumList<ElaborationControl> dv = (AdditiveValueEnumList<ElaborationControl>) obj;
				EnumSet<ElaborationControl> set = EnumSet.noneOf(ElaborationControl.class);
				for (ElaborationControl control : dv) {
					set.add(control);
				}
				return set;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return EnumSet.noneOf(ElaborationControl.class);
	}

	public static @NotNull Set<String> getStringSetCp(IProject project) {

		// Accepts the directive either as a string list or as a single string. The result is an
		// empty set for any other type, for no values, or on error.
		try {
			String[] value = null;

			Object obj = BuildConfigManager.getDirectiveValue(project, Directive.elaborationExpressionOperatorControlDirective);

			if (obj instanceof AdditiveValueStringList) {
				AdditiveValueStringList dv = (AdditiveValueStringList) obj;
				value = dv.toArray();
			} else if (obj instanceof String) {
				String[] dv = new String[] {(String) obj};
				value = dv;
			}

			if ((value == null) || (value.length == 0)) {
				return Collections.emptySet();
			}

			Set<String> set = new HashSet<String>();
			java.util.Collections.addAll(set, value);
			return set;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return Collections.emptySet();
	}

	public static @NotNull Set<ElaborationExpressionControl> getExpressionControls(IProject project) {

		// Same pattern as getElaborationControls, applied to the expression controls.
		try {
			ElaborationExpressionControl[] value = (ElaborationExpressionControl[]) Directive.elaborationExpressionControlDirective.readEnvOverride();

			if (value != null) {
				EnumSet<ElaborationExpressionControl> set = EnumSet.noneOf(ElaborationExpressionControl.class);
				java.util.Collections.addAll(set, value);
				return set;
			}

			Object obj = BuildConfigManager.getDirectiveValue(project, Directive.elaborationExpressionControlDirective);

			if (obj instanceof AdditiveValueEnumList<?>) {
				@SuppressWarnings("unchecked")
				AdditiveValueEnumList<ElaborationExpressionControl> dv = (AdditiveValueEnumList<ElaborationExpressionControl>) obj;
				Set<ElaborationExpressionControl> set = EnumSet.noneOf(ElaborationExpressionControl.class);
				for (ElaborationExpressionControl control : dv) {
					set.add(control);
				}
				return set;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return EnumSet.noneOf(ElaborationExpressionControl.class);
	}

	public static @NotNull EnumSet<ElaborationDebugZone> getDebugZones(IProject project) {

		// An override that contains ALL yields every debug zone. A directive list is copied as
		// given, with no special handling for ALL.
		try {
			ElaborationDebugZone[] value = (ElaborationDebugZone[]) Directive.elaborationDebugDirective.readEnvOverride();

			if (value == null) {
				Object obj = BuildConfigManager.getDirectiveValue(project, Directive.elaborationDebugDirective);

				if (obj instanceof AdditiveValueEnumList<?>) {
					@SuppressWarnings("unchecked")
					AdditiveValueEnumList<ElaborationDebugZone> dv = (AdditiveValueEnumList<ElaborationDebugZone>) obj;
					EnumSet<ElaborationDebugZone> set = EnumSet.noneOf(ElaborationDebugZone.class);
					for (ElaborationDebugZone control : dv) {
						set.add(control);
					}
					return set;
				}

				return EnumSet.noneOf(ElaborationDebugZone.class);
			}

			EnumSet<ElaborationDebugZone> set = EnumSet.noneOf(ElaborationDebugZone.class);

			for (ElaborationDebugZone z : value) {
				if (z == ElaborationDebugZone.ALL) {
					return EnumSet.allOf(ElaborationDebugZone.class);
				}
				set.add(z);
			}
			return set;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return EnumSet.noneOf(ElaborationDebugZone.class);
	}

	public static int getIntCR(IProject project) {

		// Uses the environment override, then the directive, then the default after a logged
		// error. The integer and boolean elaboration limits that follow use the same pattern.
		try {
			Integer value = (Integer) Directive.elaborationMaxNofResolveBindsPassesDirective.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.elaborationMaxNofResolveBindsPassesDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.elaborationMaxNofResolveBindsPassesDirective.value;
	}

	public static int getIntCQ(IProject project) {

		try {
			Integer value = (Integer) Directive.elaborationMaxRecurrenceDepthDirective.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.elaborationMaxRecurrenceDepthDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.elaborationMaxRecurrenceDepthDirective.value;
	}

	public static int getIntCS(IProject project) {

		try {
			Integer value = (Integer) Directive.elaborationMaxNofProblemsPerZoneDirective.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.elaborationMaxNofProblemsPerZoneDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.elaborationMaxNofProblemsPerZoneDirective.value;
	}

	public static int getIntBsFallback(IProject project) {

		// Reads the same directive as getIntBs, but adds the environment override and a default
		// value when the lookup throws.
		try {
			Integer value = (Integer) Directive.maxNofThreads.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.maxNofThreads);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.maxNofThreads.value;
	}

	public static int getIntCT(IProject project) {

		try {
			Integer value = (Integer) Directive.elaborationLoopBlockCutoffDirective.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.elaborationLoopBlockCutoffDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.elaborationLoopBlockCutoffDirective.value;
	}

	public static int getIntCU(IProject project) {

		try {
			Integer value = (Integer) Directive.elaborationLoopStatementCutoffDirective.readEnvOverride();

			if (value != null) {
				return value.intValue();
			}

			return (Integer) getDirectiveValue(project, Directive.elaborationLoopStatementCutoffDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Integer) Directive.elaborationLoopStatementCutoffDirective.value;
	}

	public static boolean isFlagCV(IProject project) {

		try {
			Boolean value = (Boolean) Directive.elaborationDisableMethodEvalDirective.readEnvOverride();

			if (value != null) {
				return value.booleanValue();
			}

			return (Boolean) getDirectiveValue(project, Directive.elaborationDisableMethodEvalDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Boolean) Directive.elaborationDisableMethodEvalDirective.value;
	}

	public static boolean isFlagCB(IProject project) {

		try {
			Boolean value = (Boolean) Directive.disableUnelaboratedPackageConstantsDirective.readEnvOverride();

			if (value != null) {
				return value.booleanValue();
			}

			return (Boolean) getDirectiveValue(project, Directive.disableUnelaboratedPackageConstantsDirective);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return (Boolean) Directive.disableUnelaboratedPackageConstantsDirective.value;
	}

	public static String getOptionalStringBW(IProject project) {

		// Returns null unless the dump-path directive is explicitly set.
		if (isDirectiveSet(project, Directive.eAsComputedDumpPath)) {
			return (String) getDirectiveValue(project, Directive.eAsComputedDumpPath);
		}

		return null;
	}

	public static boolean isFlagCc(IProject _project) {
		return (Boolean) getDirectiveValue(_project, Directive.enableIncludeEnvVarExpansion);
	}

	public static boolean isFlagCW(IProject project) {

		Boolean dir_value = (Boolean)Directive.strictNonStandardChecksDirective.readEnvOverride();

		if (dir_value != null) {
			return dir_value;
		}

		return (Boolean) getDirectiveValue(project, Directive.strictNonStandardChecksDirective);
	}

	private static List<String> resolveSpecmanPaths(IProject project, Invocation invocation) {

		// Finds folders for the names listed in the invocation's sn_which directive. With
		// emulation on, each name is first searched under the install location printed by the
		// first location command, or by the second one if the first fails. Names still unresolved
		// go to sn_which.sh. Results keep first-found order without duplicates, and names that
		// cannot be resolved are only logged.
		List<String> sourceNames = new ArrayList<String>(getInvocationStringListAo(project, invocation).getData());

		// When no names are listed, the method returns at once and no external program is started.
		if (sourceNames.isEmpty()) {
			return new ArrayList<String>(0);
		}

		Set<String> newValues = new LinkedHashSet<String>();

		Boolean ortpsc_enabled = (Boolean)getInvocationDirectiveValue(project, invocation, Directive.eSnWhichEmulation);
		// xrun is tried first, then irun. A name found under one of the specmanPathPrefixes roots of the
		// install location is removed from sourceNames, so sn_which.sh is only run for the names
		// still left.
		if (ortpsc_enabled) {
			final String RUN_COMMAND2 = "xrun -location -nolog -nohistory";
			DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance().getProgram(RUN_COMMAND2);
			DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.waitForResult(true);
			if (!result.isValid()) {
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '" + program.getCommandLine() + "'" + " status is: " + result.getStatus());
				// The second command is tried only when the first gave no valid result, and result
				// then refers to the second run.
				final String RUN_COMMAND1 = "irun -location -nolog -nohistory";
				program = DVTExternalProgramOutputCache.getInstance().getProgram(RUN_COMMAND1);
				result = program.waitForResult(true);
			}
			if (result.isValid()) {
				Iterator<String> iterator = sourceNames.iterator();
				while (iterator.hasNext()) {
					String sourceName = iterator.next();
					for (String ah : IBuildConfigParserConstants.specmanPathPrefixes) {
						// Each pattern has the install location put in place of its
						// <IUS_install_location> marker, and the first pattern whose directory
						// holds the source wins. The pattern order in specmanPathPrefixes therefore
						// matters.
						String replValue = DVTStringUtil.replaceFirst2(IUS_INSTALL_LOCATION_PATTERN, ah, result.value);
						if (new File(replValue, sourceName).exists()) {
							newValues.add(replValue);
							// Removing the name here keeps it out of the sn_which.sh pass below.
							iterator.remove();
							break;
						}
					}
				}
			} else {
				final String statusCode1 = result.getStatus();
				DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '" + program.getCommandLine() + "'" + " status is: " + statusCode1);
			}
		}

		// Every name was resolved through emulation, so no sn_which.sh runs are needed.
		if (sourceNames.isEmpty()) {
			return Arrays.asList(newValues.toArray(new String[newValues.size()]));
		}

		/* start all commands first */
		for (String sourceName : sourceNames) {
			DVTExternalProgramOutputCache.getInstance().getProgram("sn_which.sh " + sourceName);
		}

		/* retrieve the results */
		for (String sourceName : sourceNames) {
			// The same command lines are requested again and each result is waited for in turn. A
			// null program is skipped.
			DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance().getProgram("sn_which.sh " + sourceName);

			if (program == null) {
				continue;
			}

			DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.waitForResult(true);

			if (!result.isValid()) {
				final String statusCode = result.getStatus();
				DVTLogger.INSTANCE.logInfo("Could not find location of VIP " + sourceName + " sn_which status is: " + statusCode);
				continue;
			}

			// sn_which.sh prints a file path, so its parent folder goes into the path:
			// /vip/e/top.e gives /vip/e.
			String vipValue = Path.fromOSString(result.value.trim()).removeLastSegments(1).toOSString();
			DVTLogger.INSTANCE.logInfo("Adding to SPECMAN_PATH " + vipValue + " for VIP " + sourceName);
			newValues.add(vipValue);
		}

		return Arrays.asList(newValues.toArray(new String[newValues.size()]));
	}

	/**
	 * Resolve SPECMAN_PATH from various sources and resolves the path ( for vips using DVT_SN_WHICH path source )
	 * for the current invocation
	 * @param project The project for which the SPECMAN_PATH will be created.
	 * @param invocation The invocation.
	 * @param envProvider The provider from which we can get environment variables. Based on this we can make
	 * this method invocation specific or project-wide.
	 * @param sources The classes representing the paths (variables, directory contents and files) to be used
	 * for adding new SPECMAN_PATH directories.
	 * @return a list of directory paths to be put in SPECMAN_PATH
	 */
	protected static List<String> resolveSpecmanPathSources(IProject project, Invocation invocation, DVTUtilsCommon.IEnvironmentProvider envProvider,
	                                                        SpecmanPathSource... sources) {
		// Entries are appended in the order the sources are given. Duplicates across sources are
		// kept, since this is a plain list.
		List<String> newValues = new ArrayList<String>();

		/* Main loop, run through all path sources and add them to the new SPECMAN_PATH */
		for (SpecmanPathSource source : sources) {
			switch (source) {
			case SPECMAN_PATH:
			{
				/* Add the system SPECMAN_PATH variable */
				newValues.addAll(splitSpecmanPathValue(project, invocation, envProvider.getenv(SPECMAN_PATH_ENV_NAME)));
				break;
			}
			case DVT_SPECMAN_PATH:
			{
				/* Add DVT_SPECMAN_PATH */
				newValues.addAll(splitSpecmanPathValue(project, invocation, envProvider.getenv(DVT_SPECMAN_PATH_ENV_NAME)));
				break;
			}
			case DVT_SN_WHICH:
			{
				/* Use sn_which to determine the VIP locations and add them to the path */
				newValues.addAll(resolveSpecmanPaths(project, invocation));
				break;
			}
			case COMPILATION_ROOT:
			{
				// Adds the invocation's compilation root as a single entry.
				newValues.add(getInvocationStringAN(project, invocation));
				break;
			}
			case PERSPEC_PATH:
			{
				newValues.addAll(splitSpecmanPathValue(project, invocation, envProvider.getenv(PERSPEC_PATH_ENV_NAME)));
				break;
			}
			case SVR_PATH:
			{
				newValues.addAll(splitSpecmanPathValue(project, invocation, envProvider.getenv(SVR_PATH_ENV_NAME)));
				break;
			}
			default:
			{
				// An unknown source is logged and skipped, and the remaining sources are still
				// processed.
				DVTLogger.INSTANCE.logInfo("Unknown SpecmanPathSource: " + source);
				break;
			}
			}

		}

		return newValues;
	}

	/**
	 * Resolve SPECMAN_PATH from various sources and resolves the path ( for vips using DVT_SN_WHICH path source )
	 * for the current invocation
	 * @param project The project for which the SPECMAN_PATH will be created.
	 * @param invocation The invocation.
	 * @param sources The classes representing the paths (variables, directory contents and files) to be used
	 * for adding new SPECMAN_PATH directories.
	 * @return a list of directory paths to be put in SPECMAN_PATH
	 */
	public static List<String> resolveSpecmanPathSourcesDefault(IProject project, Invocation invocation, SpecmanPathSource... sources)
	{
		// The provider reads each variable from the invocation first and then from the process
		// environment.
		return resolveSpecmanPathSources(project, invocation, name -> BuildConfigManager.getInvocationEnvVarOrSystem(invocation, name), sources);
	}

	private static List<String> splitSpecmanPathValue(IProject project, Invocation invocation, String value) {
		// Splits a path-list value into entries, skipping empty ones and making relative ones
		// absolute under the invocation's compilation root. On Unix, a:b:/c with root /r gives
		// /r/a, /r/b and /c.
		List<String> newValues = new ArrayList<String>();

		if (value == null) {
			return newValues;
		}

		String[] sn_path_elements = DVTStringUtil.split2(PATH_SEPARATOR_PATTERN, value);

		// Windows is detected when the os.name system property contains win, ignoring case.
		boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
		for (int index = 0; index < sn_path_elements.length; index++) {
			if (sn_path_elements[index].isEmpty())
				continue;

			/* Handle windows paths containing SEPARATOR */
			if (isWindows) {
				// A one-letter element followed by an element starting with a backslash is joined
				// onto that next element with the separator between them. The one-letter element
				// is not added on its own.
				if (sn_path_elements[index].length() == 1
				    && index < sn_path_elements.length - 1
				    && sn_path_elements[index + 1].startsWith("\\")) {
					sn_path_elements[index + 1] = sn_path_elements[index] + File.pathSeparator + sn_path_elements[index + 1];
					continue;
				}
			}

			if (!Path.fromOSString(sn_path_elements[index]).isAbsolute()) {
				newValues.add(new Path(getInvocationStringAN(project, invocation)).append(sn_path_elements[index]).toOSString());
			} else {
				newValues.add(sn_path_elements[index]);
			}
		}

		return newValues;
	}

	/**
	 * Builds the SPECMAN_VERSION defines found in the specman.h header of the Specman tool in use.
	 */
	public static String getSpecmanHeaderVersionDefines(IProject project) {
		// Returns an empty string unless the extract-defines directive is on.
		if (!BuildConfigManager.isFlagAq(project)) {
			return "";
		}

		BufferedReader specmanReader = null;

		try {
			String specmanPath = null;

			// Emulation is read from the compacted project properties, not from a single
			// invocation.
			Object compute_ortpsc = resolveDirectiveValueInProject(project,
			                        getCompactedProperties(project), Directive.eSnWhichEmulation);

			// The same xrun, then irun, lookup as in resolveSpecmanPaths, except that the header
			// file is searched for instead of VIP names. The first specmanPathPrefixes root holding
			// specman.h wins.
			if ((Boolean)compute_ortpsc) {
				final String RUN_COMMAND2 = "xrun -location -nolog -nohistory";
				DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance().getProgram(RUN_COMMAND2);
				DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.waitForResult(true);
				if (!result.isValid()) {
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '" + program.getCommandLine() + "'" + " status is: "
					                           + result.getStatus());
					final String RUN_COMMAND1 = "irun -location -nolog -nohistory";
					program = DVTExternalProgramOutputCache.getInstance().getProgram(RUN_COMMAND1);
					result = program.waitForResult(true);
				}
				if (result.isValid()) {
					for (String ah : IBuildConfigParserConstants.specmanPathPrefixes) {
						String replValue = DVTStringUtil.replaceFirst2(IUS_INSTALL_LOCATION_PATTERN, ah, result.value);
						File testFile = new File(replValue, BuildConfigManagerCommon.SPECMAN_HEADER_FILE);
						if (testFile.exists()) {
							specmanPath = testFile.getAbsolutePath();
							break;
						}
					}
				} else {
					final String statusCode1 = result.getStatus();
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '" + program.getCommandLine() + "'" + " status is: "
					                           + statusCode1);
				}
			}

			/* fall back to sn_which */
			if (specmanPath == null) {
				// When emulation is off or found nothing, sn_which.sh locates the header. A failed
				// run makes the method return an empty string.
				DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance().getProgram("sn_which.sh "
				        + BuildConfigManagerCommon.SPECMAN_HEADER_FILE);
				DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.waitForResult(true);

				if (!result.isValid()) {
					final String statusCode = result.getStatus();
					DVTLogger.INSTANCE.logInfo("Could not set the SPECMAN_VERSION defines, sn_which specman.h status is: " + statusCode);
					return "";
				}

				specmanPath = result.value.trim();
			}

			/*
			 * File found, collect the SPECMAN_VERSION defines and return them.
			 */
			specmanReader = new BufferedReader(new FileReader(specmanPath));

			StringBuilder hintDefines = new StringBuilder();
			String fileLine;
			while ((fileLine = specmanReader.readLine()) != null) {
				// A line is kept only when it contains both SPECMAN_VERSION_ and "#define ". Each
				// kept line is followed by a semicolon and a newline in the result.
				if (fileLine.indexOf("SPECMAN_VERSION_") >= 0 && fileLine.indexOf("#define ") >= 0) {
					hintDefines.append(fileLine + ";\n");
				}
			}

			DVTLogger.INSTANCE.logInfo("Set SPECMAN_VERSION defines.");
			specmanReader.close();

			return hintDefines.toString();
		} catch (Exception e) {
			/* Ignore */
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(specmanReader);
		}

		// Reached only after an exception. The reader is closed in the finally block even if it
		// was already closed.
		return "";
	}

	/**
	 * Tries to write current build configuration into a serialized form. The serialization is done
	 * by java default serialization.
	 * @param _activeBuildConfig the build configuration to be written to disk
	 * @param directory the directory in which the data will be written to disk
	 * @return true if write is successful, false otherwise
	 */
	public static boolean saveBuildConfig(ActiveBuildConfig _activeBuildConfig, Path directory) {
		return saveBuildConfigTo(_activeBuildConfig, directory, _activeBuildConfig.getName());
	}

	/**
	 * Writes the config with Java serialization through a deflate stream at BEST_SPEED into
	 * toSaveDirectory/fileName, creating the folder if needed. loadBuildConfig reads back the same
	 * stream layering, so the two chains must mirror each other.
	 */
	public static boolean saveBuildConfigTo(ActiveBuildConfig activeBuildConfig, Path toSaveDirectory, String fileName) {
		if (!(toSaveDirectory.toFile().exists()) && !(toSaveDirectory.toFile().mkdirs())) {
			return false;
		}

		String filename = toSaveDirectory.append(fileName).toOSString();

		// Create the compression options.
		try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(new File(filename)))) {
			try (OutputStream gzos = new BufferedOutputStream(new DeflaterOutputStream(fos, new Deflater(Deflater.BEST_SPEED)))) {
				try (ObjectOutputStream encodedStream = new ObjectOutputStream(gzos)) {
					encodedStream.writeObject(activeBuildConfig);
					// Returning here still closes every stream: try-with-resources closes the
					// object stream first, which flushes and finishes the deflater before the file
					// is closed.
					return true;
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e.getCause());
			return false;
		}
	}

	/**
	 * Tries to return a build configuration from a serialized cached form
	 * @param toSaveDirectory the directory in which the cached serialization is stored
	 * @param buildConfigName the name of the cached buildconfiguration file to be deserialized
	 * @param project the caller project
	 * @return the deserialized build configuration if read is successful, null if the file does not exist
	 * @throws Exception
	 */
	public static ActiveBuildConfig loadBuildConfig(Path toSaveDirectory, String buildConfigName, IProject project) throws Exception {
		// Returns null when the file is missing. Read and class errors propagate to the caller.
		File sourceFile = new File(toSaveDirectory.append(buildConfigName).toOSString());

		if (!sourceFile.exists()) {
			return null;
		}

		// Extract the data from disk.
		ObjectInputStream ois = null;

		try (InputStream fis = new BufferedInputStream(new FileInputStream(sourceFile));) {
			try (InputStream gzis = new BufferedInputStream(new InflaterInputStream(fis));) {
				try (ObjectInputStream decodedStream = new ObjectInputStream(gzis);) {
					ois = decodedStream;

					ActiveBuildConfig deserializedConfig = (ActiveBuildConfig) ois.readObject();

					// The loaded object is bound to the live project before it is returned.
					initLoadedConfig(deserializedConfig, project);

					return deserializedConfig;
				}
			}
		}
	}

	private static void initLoadedConfig(ActiveBuildConfig deserializedConfig, IProject project) {
		// Restores state after loading. It attaches the project, replaces the cache-update marker
		// with a fresh object that equals no earlier marker, and lets each cached invocation
		// rebuild its project-dependent state.
		deserializedConfig.setProject(project);
		// Reset the cache.
		deserializedConfig.setLastCacheUpdate(new Object());
		if (deserializedConfig.getCachedInfo() == null) {
			return;
		}
		for (Invocation invocation : deserializedConfig.getCachedInfo()) {
			invocation.getState().setInfoAfterDeserialization(project);
		}
	}

	public static void parseBuildConfig(IProject project, boolean computeElaborationData) {
		// Forces a parse of the active config. parseBuildConfigNoForce passes false for the same
		// flag.
		BuildConfigParser.parse(getActiveBuildConfig(project), computeElaborationData, true);
	}

	public static void parseBuildConfigNoForce(IProject project, boolean computeElaborationData) {
		BuildConfigParser.parse(getActiveBuildConfig(project), computeElaborationData, false);
	}

	/**
	 * Gets the build config parser of the active build config, without elaboration data.
	 *
	 * @see #getBuildConfigParserFor(IProject, boolean)
	 */
	public static BuildConfigParser getBuildConfigParser(IProject project) {
		return getBuildConfigParserFor(project, false);
	}

	/**
	 * Gets the build config parser of the active build config.
	 *
	 * @param elaborationData If true, then elaboration data is computed in the parser if needed
	 *
	 * @see #getBuildConfigParser(IProject)
	 */
	public static BuildConfigParser getBuildConfigParserFor(IProject project, boolean elaborationData) {
		return BuildConfigParser.parseWithState(getActiveBuildConfig(project), elaborationData);
	}

	public static boolean isParserPathEnabled(IProject project, ParserPath parserPath) {
		// True when a CMD_FILE_CALL property's value equals the path string exactly. No
		// normalization is applied.
		if (parserPath == null || parserPath.path == null) {
			return false;
		}

		List<BuildConfigProperty> localProperties = getCompactedProperties(project);

		if (localProperties == null) {
			return false;
		}

		for (BuildConfigProperty prop : localProperties) {
			if (prop.getKind() == BuildConfigProperty.CMD_FILE_CALL &&
					parserPath.path.equals(prop.getValue())) {
				return true;
			}
		}

		return false;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void markInitialized() {
		initialized = true;
	}

	/**
	 * Get a list of kind 22 properties
	 *
	 * @param project
	 * @return list of 0 or more kind 22 properties
	 */
	public static List<BuildConfigProperty> getKind22Properties(IProject project) {
		// Collects VERIFICATION_TOP properties in compacted order. The list is never null.
		final List<BuildConfigProperty> properties = getCompactedProperties(project);
		final List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (properties == null) {
			return result;
		}

		for (BuildConfigProperty prop : properties) {
			if (prop.getKind() == BuildConfigProperty.VERIFICATION_TOP) {
				result.add(prop);
			}
		}

		return result;
	}

	/**
	 * Get a kind 24 property
	 *
	 * @param project
	 * @return a single property
	 */
	public static BuildConfigProperty getKind24Property(IProject project) {
		final List<BuildConfigProperty> properties = getCompactedProperties(project);

		if (properties == null) {
			return null;
		}

		for (BuildConfigProperty prop : properties) {
			// Only the first TIMESCALE property is returned. getKind25Property does the same for
			// OVERRIDE_TIMESCALE.
			if (prop.getKind() == BuildConfigProperty.TIMESCALE) {
				return prop;
			}
		}

		return null;
	}

	/**
	 * Get a kind 25 property
	 *
	 * @param project
	 * @return a single property
	 */
	public static BuildConfigProperty getKind25Property(IProject project) {
		final List<BuildConfigProperty> properties = getCompactedProperties(project);

		if (properties == null) {
			return null;
		}

		for (BuildConfigProperty prop : properties) {
			if (prop.getKind() == BuildConfigProperty.OVERRIDE_TIMESCALE) {
				return prop;
			}
		}

		return null;
	}

	/**
	 * Get a list of kind 15 properties
	 *
	 * @param _project
	 * @return list of 0 or more kind 15 properties
	 */
	public static List<BuildConfigProperty> getKind15Properties(IProject _project) {
		final List<BuildConfigProperty> properties = getCompactedProperties(_project);
		final List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (properties == null) {
			return result;
		}

		for (BuildConfigProperty prop : properties) {
			if (prop.getKind() == BuildConfigProperty.ELAB_TOP) {
				result.add(prop);
			}
		}

		return result;
	}

	public static List<String> getLibraryValues(IProject _project, String _libName, boolean _exclude) {

		// Collects ELAB_TOP values from invocations whose library name equals _libName or, when
		// _exclude is set, from all other invocations.
		List<String> libLiblist = new ArrayList<String>();

		List<Invocation> invocations = getInvocations(_project);

		if (invocations == null) {
			return libLiblist;
		}

		List<Invocation> libInvocations = invocations.stream().
			filter(invoc -> {
				if (!_exclude && invoc.getLibName().equals(_libName)) {
					return true;
				}
				if (_exclude && !invoc.getLibName().equals(_libName)) {
					return true;
				}
				return false;
			}).collect(Collectors.toList());

		for (Invocation invoc : libInvocations) {
			List<BuildConfigProperty> properties = invoc.getProperties();

			for (BuildConfigProperty prop : properties) {
				if (prop.getKind() == BuildConfigProperty.ELAB_TOP) {
					libLiblist.add(prop.getValue());
				}
			}
		}

		return libLiblist;
	}

	/**
	 * Get a list of kind 0 properties
	 *
	 * @param project
	 * @return list of 0 or more kind 0 properties
	 */
	public static List<BuildConfigProperty> getSyntaxProperties(IProject project) {
		// Returns null when there are no invocations. Otherwise it returns the PATH properties
		// carrying a language syntax, across all invocations.
		final List<Invocation> invocationsMain = getInvocations(project);

		if (invocationsMain == null) {
			return null;
		}

		List<BuildConfigProperty> results = new ArrayList<BuildConfigProperty>();

		for (Invocation invocation : invocationsMain) {
			final List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null)
				continue;
			for (BuildConfigProperty property : properties) {
				if (property.getKind() != BuildConfigProperty.PATH) {
					continue;
				}
				LanguageSyntax syntax = (LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
				if (syntax == null) {
					continue;
				}
				results.add(property);
			}
		}

		return results;
	}

	public static List<BuildConfigProperty> getLanguageProperties(Invocation invocation, LanguageKind language) {

		// Returns the PATH properties of one invocation whose syntax belongs to the given
		// language, skipping those marked to be ignored as tops.
		final List<BuildConfigProperty> results = new ArrayList<BuildConfigProperty>();
		final List<BuildConfigProperty> properties = invocation.getProperties();

		for (BuildConfigProperty property : properties) {
			if (property.getKind() != BuildConfigProperty.PATH) {
				continue;
			}

			if (property.getAttribute("ATTRIBUTE_IGNORE_TOP", false)) {
				continue;
			}

			LanguageSyntax syntax = (LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
			if (syntax == null || syntax.languageKind != language) {
				continue;
			}

			results.add(property);
		}

		return results;
	}

	public static List<String> getSearchPathsForInvocation(IProject project, Invocation invocationToFilter) {

		// Builds search folders in this order: compilation roots, include dirs, then the VAMS
		// home. It uses one invocation or, when none is given, all invocations with the compacted
		// properties. Exact duplicates and nulls are dropped, and each entry ends with the file
		// separator, so /a/b becomes /a/b/. Any exception is logged and the list built so far is
		// returned.
		List<String> paths = new ArrayList<String>();
		LinkedHashSet<String> allPaths = new LinkedHashSet<String>();

		try {
			List<Invocation> invocationsMain = getInvocations(project);

			if ((invocationToFilter == null) && (invocationsMain == null)) {
				return Collections.emptyList();
			}

			if (invocationToFilter == null) {
				for (Invocation invocation : invocationsMain) {
					allPaths.add(getInvocationStringAN(project, invocation));
				}
			} else {
				allPaths.add(getInvocationStringAN(project, invocationToFilter));
			}

			List<BuildConfigProperty> localProperties = null;

			if (invocationToFilter != null) {
				localProperties = invocationToFilter.getProperties();
			} else {
				localProperties = BuildConfigManager.getCompactedProperties(project);
			}

			for (final BuildConfigProperty buildConfigProperty : localProperties) {
				if (buildConfigProperty.getKind() == BuildConfigProperty.INCDIR) {
					allPaths.add(buildConfigProperty.getValue());
				}
			}

			if (invocationToFilter == null) {
				for (Invocation invocation : invocationsMain) {
					allPaths.add(getVamsHomePath(invocation));
				}
			} else {
				allPaths.add(getVamsHomePath(invocationToFilter));
			}

			for (String path : allPaths) {
				if (path == null) {
					continue;
				}

				String unduplicatedPath = DVTFileUtils.getInstance().toIPath(path).toOSString();

				if (unduplicatedPath.endsWith(File.separator) == true) {
					paths.add(unduplicatedPath);
				} else {
					paths.add(unduplicatedPath + File.separator);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return paths;
	}

	public static List<LanguageKind> getLanguageKindsInSet(IProject _project, Set<LanguageKind> _languageSet) {

		final List<Invocation> invocationsMain = getInvocations(_project);

		if (invocationsMain == null) {
			return null;
		}

		// Returns the requested language kinds that appear in PATH properties, in the order first
		// found. The given set is modified: each kind found is removed from it, so each kind
		// appears once in the result and the caller's set ends up holding only the kinds not
		// found.
		List<LanguageKind> languageSet = new ArrayList<LanguageKind>();

		for (Invocation invocation : invocationsMain) {
			final List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null) {
				continue;
			}

			for (BuildConfigProperty property : properties) {
				if (property.getKind() != BuildConfigProperty.PATH) {
					continue;
				}

				LanguageSyntax syntax = (LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
				if (syntax == null) {
					continue;
				}

				LanguageKind lang = syntax.languageKind;

				if (!_languageSet.contains(lang)) {
					continue;
				}

				_languageSet.remove(lang);
				languageSet.add(lang);
			}
		}

		return languageSet;
	}

	public static SkipCompileFilter getSkipCompileFilter(IProject project) {

		// Builds and caches the skip-compile filter on first use. When the compacted cache is
		// missing, null is stored, so the next call tries again.
		SkipCompileFilter filter = skipCompileFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildSkipCompileFilter(project, activeBuildConfig.getCompactedCachedInfo());
			}

			skipCompileFilters.put(project, filter);
		}

		return filter;
	}

	/**
	 * Whether the skip-compile filter of the project's build configuration leaves the file out of parsing.
	 */
	public static boolean isParserPathExcluded(IProject project, ParserPath path) {
		// A null filter means nothing is excluded.
		SkipCompileFilter filter = getSkipCompileFilter(project);
		return filter != null && filter.shouldSkip(path, true);
	}

	/**
	 * Whether the skip-compile filter of the resource's project leaves the resource out.
	 */
	public static boolean isSkip(IResource resource) {
		// Resources without a file-system location are never skipped.
		return resource.getLocation() != null
				&& isParserPathExcluded(resource.getProject(), new ParserPath(resource.getLocation().toOSString()));
	}

	/**
	 * Merges every override-parameter map from the compacted properties into a new map on each
	 * call. A later property replaces an earlier one for the same element path.
	 */
	@SuppressWarnings("unchecked")
	public static Map<ElementPath, ELBuildConfigOverriddenParameter> getOverriddenParameters(IProject project) {

		BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

		if (activeBuildConfig == null) {
			return Collections.emptyMap();
		}

		List<BuildConfigProperty> compactedProperties = activeBuildConfig.getCompactedCachedInfo();

		if (compactedProperties != null) {
			Map<ElementPath, ELBuildConfigOverriddenParameter> overriddenParameters =
				new HashMap<ElementPath, ELBuildConfigOverriddenParameter>();
			for (BuildConfigProperty prop : compactedProperties) {
				if (prop.hasAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS")) {
					overriddenParameters.putAll((Map<ElementPath, ELBuildConfigOverriddenParameter>) prop.getAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS"));
				}
			}
			return overriddenParameters;
		}

		return Collections.emptyMap();
	}

	public static SkipCompileFilter getSkipCompileFilterFor(IProject project, Invocation invocationToFilter) {

		// Builds a fresh, uncached filter from one invocation's properties. A null invocation
		// gives an empty filter.
		if (invocationToFilter == null) {
			return new SkipCompileFilter(project);
		}

		return buildSkipCompileFilter(project, invocationToFilter.getProperties());
	}

	public static ShallowCompileFilter getShallowCompileFilter(Invocation invocationToFilter) {

		if (invocationToFilter == null) {
			return new ShallowCompileFilter();
		}

		return buildShallowCompileFilter(invocationToFilter.getProperties());
	}

	public static Set<ShallowCompileMode> getShallowCompileModes(Invocation invocationToFilter) {

		if (invocationToFilter == null) {
			return EnumSet.noneOf(ShallowCompileMode.class);
		}

		return buildShallowCompileModes(invocationToFilter.getProperties());
	}

	public static EncryptedCodeAutoFilter getEncryptedCodeAutoFilter(IProject project) {

		// Same lazy caching as getSkipCompileFilter, applied to the encrypted-code auto-close
		// filter. The next two getters repeat it for their own attributes.
		EncryptedCodeAutoFilter filter = encryptedCodeAutoFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildEncryptedCodeAutoFilter(project, activeBuildConfig.getCompactedCachedInfo());
			}

			encryptedCodeAutoFilters.put(project, filter);
		}

		return filter;
	}

	public static EncryptedCodeAutoFilter getEncryptedCodeAutoDefineFilter(IProject project) {

		EncryptedCodeAutoFilter filter = encryptedCodeAutoDefineFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildEncryptedCodeAutoDefineFilter(project, activeBuildConfig.getCompactedCachedInfo());
			}

			encryptedCodeAutoDefineFilters.put(project, filter);
		}

		return filter;
	}

	public static EncryptedCodeAutoDefineByNameFilter getEncryptedCodeAutoDefineByNameFilter(IProject project) {

		EncryptedCodeAutoDefineByNameFilter filter = encryptedCodeAutoDefineByNameFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildEncryptedCodeAutoDefineByNameFilter(project, activeBuildConfig.getCompactedCachedInfo());
			}

			encryptedCodeAutoDefineByNameFilters.put(project, filter);
		}

		return filter;
	}

	public static ElabLiblist getElabLiblist(IProject _project) {
		return (ElabLiblist) getDirectiveValue(_project, Directive.elaborationLiblist);
	}

	public static ElaborationSkipModuleFilter getElaborationSkipModuleFilter(IProject project) {

		// Caches the filter even when it is disabled, but returns it only when it exists and is
		// enabled; otherwise the result is null. The five getters that follow use the same
		// pattern.
		ElaborationSkipModuleFilter filter = elaborationSkipModuleFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationSkipModuleFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationSkipModuleFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false) {
			return null;
		}
		return filter;
	}

	public static ElaborationSkipPathFilter getElaborationSkipPathFilter(IProject project) {

		ElaborationSkipPathFilter filter = elaborationSkipPathFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationSkipPathFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationSkipPathFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false)
			return null;
		return filter;
	}

	public static ElaborationSkipInstanceFilter getElaborationSkipInstanceFilter(IProject project) {

		ElaborationSkipInstanceFilter filter = elaborationSkipInstanceFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationSkipInstanceFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationSkipInstanceFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false)
			return null;
		return filter;
	}

	public static ElaborationSkipModuleFilter getElaborationBboxModuleFilter(IProject project) {

		ElaborationSkipModuleFilter filter = elaborationBboxModuleFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationBboxModuleFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationBboxModuleFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false)
			return null;
		return filter;
	}

	public static ElaborationSkipPathFilter getElaborationBboxPathFilter(IProject project) {

		ElaborationSkipPathFilter filter = elaborationBboxPathFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationBboxPathFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationBboxPathFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false)
			return null;
		return filter;
	}

	public static ElaborationSkipInstanceFilter getElaborationBboxInstanceFilter(IProject project) {

		ElaborationSkipInstanceFilter filter = elaborationBboxInstanceFilters.get(project);

		if (filter == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return filter;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				filter = buildElaborationBboxInstanceFilter(activeBuildConfig.getCompactedCachedInfo());
			}

			elaborationBboxInstanceFilters.put(project, filter);
		}

		if ((filter != null && filter.isEnabled()) == false)
			return null;
		return filter;
	}

	public static IncrementalProfilingWrapper getIncrementalProfilingWrapper(IProject project) {

		// No profiling in JVM debug mode.
		if (DVTLogger.INSTANCE.isJVMDebugMode()) {
			return null;
		}

		IncrementalProfilingWrapper wrapper = incrementalProfilingWrappers.get(project);

		if (wrapper == null) {
			BuildConfigFile activeBuildConfig = getActiveBuildConfig(project);

			if (activeBuildConfig == null) {
				return wrapper;
			}

			if (activeBuildConfig.getCompactedCachedInfo() != null) {
				wrapper = buildIncrementalProfilingWrapper(activeBuildConfig.getCompactedCachedInfo());
			}

			if (wrapper == null) {
				return null;
			}

			incrementalProfilingWrappers.put(project, wrapper);
		}

		// If cancel ongoing incremental is enabled then use default values in profiling.
		if (wrapper.isEnabled() && wrapper.isDummy() &&
		    PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
			wrapper.setDefaultValues();
		}

		return wrapper;
	}

	/**
	 * @return Returns an EncryptedCodeAutoFilter or an empty one, based on the filter properties from _project.
	 */
	private static EncryptedCodeAutoFilter buildEncryptedCodeAutoFilter(IProject _project, List<BuildConfigProperty> _properties) {

		EncryptedCodeAutoFilter result = new EncryptedCodeAutoFilter(_project);

		if (_properties == null) {
			return result;
		}

		for (BuildConfigProperty property : _properties) {
			if (!property.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE")) {
				continue;
			}

			// Every property with the auto-close attribute is merged into one result. An empty
			// filter is returned when no property has the attribute.
			result.addEncryptedCodeAutoFilter(
				(EncryptedCodeAutoFilter) property.getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE"));
		}

		return result;
	}

	/**
	 * @return Returns an EncryptedCodeAutoFilter or an empty one, based on the filter properties from _project.
	 */
	private static EncryptedCodeAutoFilter buildEncryptedCodeAutoDefineFilter(IProject _project, List<BuildConfigProperty> _properties) {

		EncryptedCodeAutoFilter result = new EncryptedCodeAutoFilter(_project);

		if (_properties == null) {
			return result;
		}

		for (BuildConfigProperty property : _properties) {
			if (!property.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE")) {
				continue;
			}

			result.addEncryptedCodeAutoFilter(
				(EncryptedCodeAutoFilter) property.getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE"));
		}

		return result;
	}

	/**
	 * @return Returns an EncryptedCodeAutoDefineByName or an empty one, based on the filter properties from _project.
	 */
	private static EncryptedCodeAutoDefineByNameFilter buildEncryptedCodeAutoDefineByNameFilter(IProject _project, List<BuildConfigProperty> _properties) {

		EncryptedCodeAutoDefineByNameFilter result = new EncryptedCodeAutoDefineByNameFilter(_project);

		if (_properties == null) {
			return result;
		}

		for (BuildConfigProperty property : _properties) {
			if (!property.hasAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME")) {
				continue;
			}

			result.addEncryptedCodeAutoFilter(
				(EncryptedCodeAutoDefineByNameFilter) property.getAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME"));
		}

		return result;
	}

	private static ElaborationSkipModuleFilter buildElaborationSkipModuleFilter(List<BuildConfigProperty> _list) {

		// Merges all skip-module filters from the properties into one. A list without any gives an
		// empty filter.
		ElaborationSkipModuleFilter filter = new ElaborationSkipModuleFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME")) {
				continue;
			}

			filter.mergeFilter((ElaborationSkipModuleFilter) property.getAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME"));
		}

		return filter;
	}

	private static ElaborationSkipPathFilter buildElaborationSkipPathFilter(List<BuildConfigProperty> _list) {

		ElaborationSkipPathFilter filter = new ElaborationSkipPathFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME")) {
				continue;
			}

			filter.mergeFilter((ElaborationSkipPathFilter) property.getAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME"));
		}

		return filter;
	}

	private static ElaborationSkipInstanceFilter buildElaborationSkipInstanceFilter(List<BuildConfigProperty> _list) {

		ElaborationSkipInstanceFilter filter = new ElaborationSkipInstanceFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME")) {
				continue;
			}

			filter.mergeFilter(
				(ElaborationSkipInstanceFilter) property.getAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME"));
		}

		return filter;
	}

	private static ElaborationSkipModuleFilter buildElaborationBboxModuleFilter(List<BuildConfigProperty> _list) {

		// Built the same way as the skip filters, but from the black-box attributes, and reuses
		// the skip filter types.
		ElaborationSkipModuleFilter filter = new ElaborationSkipModuleFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME")) {
				continue;
			}

			filter.mergeFilter((ElaborationSkipModuleFilter) property.getAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME"));
		}

		return filter;
	}

	private static ElaborationSkipPathFilter buildElaborationBboxPathFilter(List<BuildConfigProperty> _list) {

		ElaborationSkipPathFilter filter = new ElaborationSkipPathFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME")) {
				continue;
			}

			filter.mergeFilter((ElaborationSkipPathFilter) property.getAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME"));
		}

		return filter;
	}

	private static ElaborationSkipInstanceFilter buildElaborationBboxInstanceFilter(List<BuildConfigProperty> _list) {

		ElaborationSkipInstanceFilter filter = new ElaborationSkipInstanceFilter();

		if (_list == null) {
			return filter;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME")) {
				continue;
			}

			filter.mergeFilter(
				(ElaborationSkipInstanceFilter) property.getAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME"));
		}

		return filter;
	}

	private static IncrementalProfilingWrapper buildIncrementalProfilingWrapper(List<BuildConfigProperty> _list) {

		// Returns null unless at least one property carries profiling data. Each entry's values
		// are copied in turn onto a single wrapper, following property order.
		IncrementalProfilingWrapper result = null;

		if (_list == null) {
			return null;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_INCREMENTAL_PROFILE")) {
				continue;
			}

			IncrementalProfilingWrapper currentEntry =
				(IncrementalProfilingWrapper) property.getAttribute("ATTRIBUTE_INCREMENTAL_PROFILE");

			// The wrapper is created only when the first matching property is found.
			if (result == null) {
				result = new IncrementalProfilingWrapper();
			}

			result.copyValuesFrom(currentEntry);
		}

		return result;
	}

	private static SkipCompileFilter buildSkipCompileFilter(IProject _project, List<BuildConfigProperty> _list) {

		// Adds each property's skip-compile filter to one result, following property order.
		SkipCompileFilter result = new SkipCompileFilter(_project);

		if (_list == null) {
			return result;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_SKIP_COMPILE")) {
				continue;
			}

			SkipCompileFilter currentEntry = (SkipCompileFilter) property.getAttribute("ATTRIBUTE_SKIP_COMPILE");

			result.add(currentEntry);
		}

		return result;
	}

	private static ShallowCompileFilter buildShallowCompileFilter(List<BuildConfigProperty> _list) {

		ShallowCompileFilter result = new ShallowCompileFilter();

		if (_list == null) {
			return result;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_SHALLOW_COMPILE")) {
				continue;
			}

			ShallowCompileFilter currentEntry = (ShallowCompileFilter) property.getAttribute("ATTRIBUTE_SHALLOW_COMPILE");

			result.add(currentEntry);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private static Set<ShallowCompileMode> buildShallowCompileModes(List<BuildConfigProperty> _list) {
		// The result is not a union. The last property that sets a mode wins, and its set is
		// returned as is in place of the initially empty EnumSet.
		Set<ShallowCompileMode> members = EnumSet.noneOf(ShallowCompileMode.class);

		if (_list == null) {
			return members;
		}

		for (BuildConfigProperty property : _list) {
			if (!property.hasAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE")) {
				continue;
			}

			Set<ShallowCompileMode> currentEntry = (Set<ShallowCompileMode>) property.getAttribute("ATTRIBUTE_SHALLOW_COMPILE_MODE");

			members = currentEntry;
		}

		return members;
	}

	public static boolean hasKind10Property(Invocation invocation) {
		// True when the invocation has any LIBRESCAN property.
		List<BuildConfigProperty> invocationProperties = invocation.getProperties();

		for (BuildConfigProperty property : invocationProperties) {
			if (property.getKind() == BuildConfigProperty.LIBRESCAN) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasDisableCollectPortConnections(Invocation invocation) {
		// Looks only at DVT_CONFIG properties and tests whether the attribute is present; its
		// value is not read.
		List<BuildConfigProperty> invocationProperties = invocation.getProperties();
		for (BuildConfigProperty property : invocationProperties) {
			if (property.getKind() != BuildConfigProperty.DVT_CONFIG) {
				continue;
			}
			if (property.hasAttribute("ATTRIBUTE_DISABLE_COLLECT_PORTCONNECTIONS")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a raw path to its canonical form. It is shared across invocations and projects and kept
	 * until clearInvocationPathCache.
	 */
	private static final Map<String, String> canonicalPathCache = new HashMap<String, String>();

	public static void clearInvocationPathCache() {
		canonicalPathCache.clear();
	}

	public static List<BuildConfigProperty> getCanonicalPathProperties(Invocation invocation) {
		// Returns LIBDIR and LIBFILE properties with duplicates by canonical path removed, keeping
		// the first. Both kinds share one seen-set, so a LIBFILE that resolves to a path already
		// listed as a LIBDIR is dropped. Canonical forms are computed for every property with a
		// value, not only these two kinds. An IOException stops the loop; it is logged and the
		// properties found so far are returned.
		List<BuildConfigProperty> properties = new ArrayList<BuildConfigProperty>();
		Set<String> values = new HashSet<String>();

		try {
			List<BuildConfigProperty> buildConfigProperties = invocation.getProperties();

			for (BuildConfigProperty buildConfigProperty : buildConfigProperties) {
				String value = buildConfigProperty.getValue();
				if (value == null) {
					continue;
				}

				String canonicalPath = canonicalPathCache.get(value);

				if (canonicalPath == null) {
					canonicalPath = new File(value).getCanonicalPath();
					canonicalPathCache.put(value, canonicalPath);
				}
				if (buildConfigProperty.getKind() == BuildConfigProperty.LIBDIR) {
					if (!values.contains(canonicalPath)) {
						values.add(canonicalPath);
						properties.add(buildConfigProperty);
					}
				}
				if (buildConfigProperty.getKind() == BuildConfigProperty.LIBFILE) {
					if (!values.contains(canonicalPath)) {
						values.add(canonicalPath);
						properties.add(buildConfigProperty);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return properties;
	}

	public static List<BuildConfigProperty> getKind14Properties(Invocation invocation) {
		// Returns distinct LIBMAP properties in first-seen order, using the properties' own
		// equals.
		Set<BuildConfigProperty> returnProperties = new LinkedHashSet<BuildConfigProperty>();
		List<BuildConfigProperty> properties = invocation.getProperties();

		for (BuildConfigProperty buildConfigProperty : properties) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.LIBMAP) {
				returnProperties.add(buildConfigProperty);
			}
		}

		return new ArrayList<BuildConfigProperty>(returnProperties);
	}

	public static List<String> getKind3Values(Invocation invocation) {
		// Returns distinct LIBEXT values in first-seen order, so .v, .sv, .v gives .v, .sv.
		Set<String> getKind3Values = new LinkedHashSet<String>();
		List<BuildConfigProperty> properties = invocation.getProperties();

		for (BuildConfigProperty buildConfigProperty : properties) {
			if (buildConfigProperty.getKind() == BuildConfigProperty.LIBEXT) {
				getKind3Values.add(buildConfigProperty.getValue());
			}
		}

		return new ArrayList<String>(getKind3Values);
	}

	public static boolean isIncludedObeysExtension(Invocation invocation) {
		// The first KEYWORDSET_SETTINGS property decides. The result is false when there is none.
		List<BuildConfigProperty> properties = invocation.getProperties();
		for (BuildConfigProperty prop : properties) {
			if (prop.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS) {
				return (Boolean) prop.getAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION");
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getExtensionKeywordSetMap(Invocation invocation) {
		List<BuildConfigProperty> properties = invocation.getProperties();
		for (BuildConfigProperty prop : properties) {
			if (prop.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS) {
				return (Map<String, String>) prop.getAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP");
			}
		}
		return null;
	}

	public static String getDefaultKeywordSet(Invocation ivc) {
		List<BuildConfigProperty> properties = ivc.getProperties();
		for (BuildConfigProperty bcp : properties) {
			if (bcp.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS) {
				return (String) bcp.getAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET");
			}
		}
		return null;
	}

	public static AmsMode getAmsMode(Invocation ivc) {
		// Unlike the getters just above, settings properties without an AMS attribute are skipped
		// and the search continues.
		List<BuildConfigProperty> properties = ivc.getProperties();
		for (BuildConfigProperty property : properties) {
			if (property.getKind() == BuildConfigProperty.KEYWORDSET_SETTINGS) {
				Object attr = property.getAttribute("ATTRIBUTE_AMS_MODE");
				if (attr != null) {
					return (AmsMode) attr;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Set<String> getPreprocessTranslatePragmas(IProject version) {
		Set<String> result = translatePragmas.get(version);
		if ((result != null)) {
			return result;
		}
		result = new HashSet<String>();
		String pragmaTranslate = "ATTRIBUTE_DVT_PREPROCESS_TRANSLATE_PRAGMAS";

		List<BuildConfigProperty> localProperties = BuildConfigManager.getCompactedProperties(version);
		for (BuildConfigProperty prop : localProperties) {
			if (prop.getKind() == BuildConfigProperty.ATTRIBUTE_HOLDER && prop.hasAttribute(pragmaTranslate)) {
				result.addAll((Collection<String>) prop.getAttribute(pragmaTranslate));
			}
		}
		translatePragmas.put(version, result);

		return result;
	}

	public static List<CustomPragma> getCustomPragmas(IProject version) {
		List<CustomPragma> result = customPragmas.get(version);
		if ((result == null)) {
			loadCustomPragmas(version);
		}
		result = customPragmas.get(version);
		return result;
	}

	public static void loadCustomPragmas(IProject _version) {
		List<CustomPragma> result = CustomPragmaStoreUtil.loadPragmas(_version);

		customPragmas.put(_version, result);
	}

	public static List<String> getDollarPrefixedListAH(IProject _project) {
		// Takes the names from the system-function directive and prefixes each with $, so foo
		// becomes $foo. Null entries are skipped, and the next getter does the same for system
		// tasks.
		List<String> result = new ArrayList<String>();

		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.defineSystemFunction);

		if (list == null) {
			return result;
		}

		for (String v : list) {
			if (v != null) {
				result.add("$".concat(v));
			}
		}

		return result;
	}

	public static List<String> getDollarPrefixedListAI(IProject _project) {

		List<String> result = new ArrayList<String>();

		AdditiveValueStringList list = (AdditiveValueStringList) getDirectiveValue(_project, Directive.defineSystemTask);

		if (list == null) {
			return result;
		}

		for (String v : list) {
			if (v != null) {
				result.add("$".concat(v));
			}
		}

		return result;
	}

	/**
	 * Returns the kind 12 properties of the project.
	 */
	public static List<BuildConfigProperty> getKind12PropertiesAll(IProject version) {
		// Collects the CMD_FILE_CALL properties from the compacted list, the same set that
		// getSearchPathProperties returns.
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		List<BuildConfigProperty> localProperties = BuildConfigManager.getCompactedProperties(version);
		for (BuildConfigProperty prop : localProperties) {
			if (prop.getKind() == BuildConfigProperty.CMD_FILE_CALL) {
				result.add(prop);
			}
		}
		return result;
	}

	public static List<String> getKind8Values(IProject version) {
		// Collects INCRBUILD values. An error is logged and the values gathered so far are
		// returned.
		List<String> result = new ArrayList<String>();
		try {
			List<BuildConfigProperty> localProperties = BuildConfigManager.getCompactedProperties(version);
			for (BuildConfigProperty prop : localProperties) {
				if (prop.getKind() == BuildConfigProperty.INCRBUILD) {
					result.add(prop.getValue());
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	public static Invocation getFirstInvocation(IProject project) {
		if (project == null) {
			return null;
		}

		List<Invocation> invocations = getInvocations(project);

		if (invocations == null || invocations.isEmpty()) {
			return null;
		}

		return invocations.get(0);
	}

	public static String getVamsHomePath(Invocation invocation) {
		// Finds the VAMS home. For the two tool modes that run the location command, it uses the
		// spectre ahdl folder under the install location when that folder exists. Otherwise it
		// tries DVT_VAMS_HOME from the invocation or process, then the predefined relative path
		// under DVT_HOME. The result is null when none of these applies.
		if (invocation.getToolCompat() == ToolCompat.XCELIUM_XRUN || invocation.getToolCompat() == ToolCompat.IUS_IRUN) {
			String xrunCommand = "xrun -location -nolog -nohistory";

			DVTExternalProgramOutputCache.DVTExternalProgram prog = DVTExternalProgramOutputCache.getInstance().getProgram(xrunCommand);
			DVTExternalProgramOutputCache.DVTExternalProgram.Result result = prog.waitForResult(true);

			if (result.isValid()) {
				// The template starts with the marker, so for location /tools/x the path is
				// /tools/x/tools/spectre/etc/ahdl.
				String spectreDefaultPath = DVTStringUtil.replaceFirst2(IUS_INSTALL_LOCATION_PATTERN, "<IUS_install_location>/tools/spectre/etc/ahdl", result.value);
				spectreDefaultPath = Path.fromOSString(spectreDefaultPath).toOSString();

				if (new File(spectreDefaultPath).exists()) {
					return spectreDefaultPath;
				}
			}
		}
		String vamsEnvVar = getInvocationEnvVarOrSystem(invocation, "DVT_VAMS_HOME");

		if(vamsEnvVar != null)
			return vamsEnvVar;

		String tryDefaultHome = IBuildConfigParserConstants.predefinedLibHomes.get("DVT_VAMS_HOME");

		if (tryDefaultHome == null) {
			return null;
		}

		String dvtHome = System.getenv("DVT_HOME");

		if (dvtHome == null) {
			return null;
		}

		tryDefaultHome = Path.fromOSString(dvtHome).append(tryDefaultHome).toOSString();
		return tryDefaultHome;
	}

	public static boolean isCanceled3(IProject project3) {
		// getProgressMonitor always supplies a monitor, so this call never sees a missing one.
		IProgressMonitor monitor = getProgressMonitor(project3);
		return monitor.isCanceled();
	}

	public static void setProgressMonitor(IProject project, IProgressMonitor progressMonitor) {
		progressMonitors.put(project, progressMonitor);
	}

	public static void clearProgressMonitor(IProject project) {
		progressMonitors.remove(project);
	}

	/**
	 * Returns a NullProgressMonitor if no progress monitor was assigned
	 * @param project
	 * @return the progress monitor of the project
	 */
	public static IProgressMonitor getProgressMonitor(IProject project) {
		// The NullProgressMonitor is stored, so later calls get the same instance until
		// clearProgressMonitor is called.
		if (!progressMonitors.containsKey(project)) {
			progressMonitors.put(project, new NullProgressMonitor());
		}

		return progressMonitors.get(project);
	}

	public static Map<String, String> getEnvVarsAtLocation(IProject project, String filename, int line, int column, boolean systemEnvVars) {
		// Starts from the process environment when systemEnvVars is set, then adds the variables
		// of the invocation nearest to the location. The invocation's values win on conflicts.
		Map<String, String> envVars;

		if (systemEnvVars) {
			envVars = new HashMap<String, String>(System.getenv());
		} else {
			envVars = new HashMap<String, String>();
		}

		final Invocation invocation = BuildConfigManager.findInvocationAtToken(project, filename, line, column);

		if (invocation == null) {
			return envVars;
		}

		envVars.putAll(invocation.getEnvVarCache());

		return envVars;
	}

	public static Invocation findInvocationAtToken(IProject project, String filename, int line, int column) {
		// Picks the invocation owning the property token nearest to the position in the same file,
		// comparing line distance first and column distance on a tie. When no token lies in that
		// file, the first invocation is returned. The result is null only when there are no
		// invocations.
		List<Invocation> invocations = getInvocations(project);

		if (invocations == null) {
			return null;
		}

		Invocation invocationRef = null;
		Token distanceReference = null;

		for (Invocation invoc : invocations) {
			List<BuildConfigProperty> properties = invoc.getProperties();

			for (BuildConfigProperty prop : properties) {
				Token propToken = (Token) prop.getAttribute("ATTRIBUTE_TOKEN");
				if (propToken == null) {
					continue;
				}
				if (isCloserToken(filename, line, column, propToken, distanceReference)) {
					distanceReference = propToken;
					invocationRef = invoc;
				}
			}
		}

		if (invocationRef == null && !invocations.isEmpty()) {
			invocationRef = invocations.get(0);
		}

		return invocationRef;
	}

	private static boolean isCloserToken(String filename, int line, int column, Token propToken, Token distanceReference) {

		if (propToken.getFilename().equals(filename) == false) {
			return false;
		}

		if (distanceReference == null) {
			return true;
		}

		if (Math.abs(propToken.getLine() - line) < Math.abs(distanceReference.getLine() - line)) {
			return true;
		} else if (Math.abs(propToken.getLine() - line) > Math.abs(distanceReference.getLine() - line)) {
			return false;
		} else if (Math.abs(propToken.getColumn() - column) < Math.abs(distanceReference.getColumn() - column)) {
			return true;
		} else if (Math.abs(propToken.getColumn() - column) > Math.abs(distanceReference.getColumn() -column)) {
			return false;
		} else {
			return false; //this is the same token
		}
	}

	public static void setParsedPathFlag(final IProject _project, final ParserPath _path, final boolean _done) {
		// Repeated reports are combined with logical AND: true then false gives false, and false
		// stays false even if true is reported later.
		HashMap<ParserPath, Boolean> flags = parsedPathFlags.get(_project);
		if (flags == null) {
			flags = new HashMap<ParserPath, Boolean>();
			parsedPathFlags.put(_project, flags);
		}

		Boolean done = flags.get(_path);
		if (done == null) {
			flags.put(_path, _done);
		} else {
			done = _done && done;
			flags.put(_path, done);
		}
	}

	public static boolean isResourceParsed(final IResource resource) {
		IProject project = resource.getProject();

		if (project == null) {
			return false;
		}

		ParserPath path = DVTFileUtils.getInstance().toParserPath(resource);
		return isParsedPath(project, path);
	}

	public static boolean isParsedPath(final IProject project, final ParserPath path) {
		// An unknown project or path counts as not parsed.
		HashMap<ParserPath, Boolean> flags = parsedPathFlags.get(project);

		if (flags == null) {
			return false;
		}

		Boolean done = flags.get(path);

		if (done == null) {
			return false;
		}

		return done;
	}

	public static Cflags getMergedCflags(IProject _project) {

		// Merges each invocation's C flags into one object, following invocation order. The result
		// is empty when there are no invocations.
		Cflags mergedCflags = new Cflags();

		if (getInvocations(_project) == null) {
			return mergedCflags;
		}

		for (Invocation invocation : getInvocations(_project)) {
			mergedCflags.merge(invocation.getState().fCflags);
		}

		return mergedCflags;
	}

	public static String getCflagsC(IProject project) {

		// Returns null for a missing or empty compiler directive, so callers need to test only one
		// case.
		String dirValue = (String) getDirectiveValue(project, Directive.gcc);
		if (dirValue == null || (dirValue.isEmpty())) {
			return null;
		}

		return dirValue;
	}
	public static String getCflagsD(IProject project) {

		String dirValue = (String) getDirectiveValue(project, Directive.gpp);
		if (dirValue == null || (dirValue.isEmpty())) {
			return null;
		}

		return dirValue;
	}

	/** Location of the GNU C++ compiler (dvt_gpp directive), or null when none is given. */
	public static String getCppCompiler(IProject project) {
		String dirValue = (String) getDirectiveValue(project, Directive.gpp);
		return (dirValue == null || dirValue.isEmpty()) ? null : dirValue;
	}

	/** Extra arguments of the GNU C++ compiler (dvt_gpp_args directive). */
	public static String getGlobalCppflags(IProject project) {
		return (String) getDirectiveValue(project, Directive.gppArgs);
	}

	public static String getCxxStandardFlags(IProject project) {

		// When the PSS C++ directive is set, a configured value of -O2 becomes --std=c++11 -O2.
		String cxx_std_flags = (String) getDirectiveValue(project, Directive.gccArgs);
		/* Prepend --std=c++11 when the dvt_pss_cpp directive is set. */

		if (BuildConfigManager.isFlagT(project)) {
			// When dvt_pss_cpp is set, the C++11 flag is put in front of the configured flags,
			// separated by a space.
			cxx_std_flags = "--std=c++11 " + cxx_std_flags;
		}

		return cxx_std_flags;
	}

	public static String getStringF(final IProject project) {

		return (String) getDirectiveValue(project, Directive.gppArgs);
	}

	public static boolean isFlagB(final IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.disableDpicChecks);
	}

	public static boolean hasEnabledEncryptedCodeAuto(IProject _project) {

		EncryptedCodeAutoFilter filter = getEncryptedCodeAutoDefineFilter(_project);

		if (filter != null && filter.hasEnabledEncryptedCodeAuto()) {
			return true;
		}

		return false;
	}

	public static int getIntG(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.gccTimeout);
	}

	public static int getIntH(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.readelfTimeout);
	}

	@SuppressWarnings("unchecked")
	public static List<File> getExtraWaivers(final IProject project) {
		// Returns null when there are no invocations. Otherwise it appends every invocation's
		// extra waiver files in order, keeping duplicates.
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}


		List<File> extraWaiversArr = new ArrayList<File>();
		Collection<File> invocationExtraWaivers;
		for (Invocation invocation : invocations) {
			invocationExtraWaivers = invocation.getExtraWaivers();
			if (invocationExtraWaivers != null) {
				extraWaiversArr.addAll(invocationExtraWaivers);
			}
		}

		return extraWaiversArr;
	}

	@SuppressWarnings("unchecked")
	public static List<String> getListV(final IProject project) {

		return (List<String>) getDirectiveValue(project, Directive.autoLinkFile);
	}

	public static boolean isFlagU(final IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.skipProtectedCode);
	}

	public static boolean isFlagQ(final IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.pfDebug);
	}

	@SuppressWarnings("unchecked")
	public static List<PreFullBuildCommandValue> getPreFullBuildCommands(final IProject _project) {
		// Unlike single-value directives, the commands from every matching DVT_CONFIG property are
		// concatenated in property order. Without a usable project or properties, the directive's
		// default list is returned.
		Directive directive = Directive.preFullBuildCmd;

		if ((_project == null) || (_project.getLocation() == null) || !_project.isAccessible()) {
			return (List<PreFullBuildCommandValue>) directive.getValue();
		}

		List<BuildConfigProperty> localProperties = getCompactedProperties(_project);
		
		if (localProperties == null) {
			return (List<PreFullBuildCommandValue>) directive.getValue();
		}

		List<PreFullBuildCommandValue> values = new LinkedList<PreFullBuildCommandValue>();
		for (BuildConfigProperty localProperty : localProperties) {
			if (localProperty.getKind() == BuildConfigProperty.DVT_CONFIG && localProperty.hasAttribute(directive.toString())) {
				values.addAll((List<PreFullBuildCommandValue>) localProperty.getAttribute(directive.toString()));
			}
		}

		return values;
	}

	public static boolean hasMemoryTags(final IProject _project) {

		// True when the memory-debug directive list includes TAGS. The two getters below test
		// COMMENTS and WARNINGS the same way.
		AdditiveValueEnumList list = (AdditiveValueEnumList) BuildConfigManager.getDirectiveValue(_project, Directive.debugMemoryConsumption);

		if (list != null && list.getData().contains(MemoryConsumptionDebugKind.TAGS)) {
			return true;
		}

		return false;
	}

	public static boolean hasMemoryComments(final IProject _project) {

		AdditiveValueEnumList list = (AdditiveValueEnumList) BuildConfigManager.getDirectiveValue(_project, Directive.debugMemoryConsumption);

		if (list != null && list.getData().contains(MemoryConsumptionDebugKind.COMMENTS)) {
			return true;
		}

		return false;
	}

	public static boolean hasMemoryWarnings(final IProject _project) {

		AdditiveValueEnumList list = (AdditiveValueEnumList) BuildConfigManager.getDirectiveValue(_project, Directive.debugMemoryConsumption);

		if (list != null && list.getData().contains(MemoryConsumptionDebugKind.WARNINGS)) {
			return true;
		}

		return false;
	}

	public static Invocation getFirstPowerFormatInvocation(IProject project) {
		// Returns the first invocation whose state carries power-format info. Invocations without
		// state are skipped.
		List<Invocation> invocations = getInvocations(project);

		if (invocations == null)
			return null;

		for (Invocation invoc : invocations) {
			if (invoc.getState() == null)
				continue;
			if (invoc.getState().fPowerFormatBCInfo != null)
				return invoc;
		}

		return null;
	}

	public static boolean hasVhdlInvocation(IProject _project) {

		// Counts only VHDL PATH properties with the 1999 or 2007 syntax, in any invocation.
		List<LanguageSyntax> vhdlSyntaxes = Arrays.asList(LanguageSyntax.VHDL_1076_1_1999,
		                            LanguageSyntax.VHDL_1076_1_2007);

		List<Invocation> invocations = getInvocations(_project);
		if (invocations == null) {
			return false;
		}

		for (Invocation ivc : invocations) {
			List<BuildConfigProperty> vhdlProperties = BuildConfigManager.getLanguageProperties(ivc, LanguageKind.VHDL);
			for (BuildConfigProperty prop : vhdlProperties) {
				if (prop.getKind() == BuildConfigProperty.PATH &&
				    vhdlSyntaxes.contains((LanguageSyntax) prop.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"))) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean hasVhdl2008(IProject _project) {

		// True when any VHDL PATH property uses the 2008 syntax.
		List<Invocation> invocations = getInvocations(_project);
		if (invocations == null) {
			return false;
		}

		for (Invocation ivc : invocations) {
			List<BuildConfigProperty> vhdlProperties = BuildConfigManager.getLanguageProperties(ivc, LanguageKind.VHDL);
			for (BuildConfigProperty prop : vhdlProperties) {
				if (prop.getKind() != BuildConfigProperty.PATH) {
					continue;
				}
				LanguageSyntax syntax = (LanguageSyntax) prop.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
				if (LanguageSyntax.VHDL_1076_2008.equals(syntax)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean hasVhdlAny(IProject _project) {

		// True for any of the six listed VHDL syntaxes. The 2008 syntax is not among them.
		List<Invocation> invocations = getInvocations(_project);
		if (invocations == null) {
			return false;
		}

		for (Invocation ivc : invocations) {
			List<BuildConfigProperty> vhdlProperties = BuildConfigManager.getLanguageProperties(ivc, LanguageKind.VHDL);
			for (BuildConfigProperty prop : vhdlProperties) {
				if (prop.getKind() != BuildConfigProperty.PATH) {
					continue;
				}
				LanguageSyntax syntax = (LanguageSyntax) prop.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
				if (LanguageSyntax.VHDL_1076_1987.equals(syntax) ||
				    LanguageSyntax.VHDL_1076_1993.equals(syntax) ||
				    LanguageSyntax.VHDL_1076_1_1999.equals(syntax) ||
				    LanguageSyntax.VHDL_1076_1_2007.equals(syntax) ||
				    LanguageSyntax.VHDL_1076_2000.equals(syntax) ||
				    LanguageSyntax.VHDL_1076_2002.equals(syntax)
				   ) {
					return true;
				}
			}
		}

		return false;
	}

	public static Set<String> getInvocationLibraries(IProject _project, String _libName) {
		// Collects PKGSEARCH values in first-seen order. A property without a library attribute
		// applies to every library; one with the attribute applies only to a matching name.
		Set<String> librariesSet = new LinkedHashSet<String>();

		List<BuildConfigProperty> localProperties = BuildConfigManager.getCompactedProperties(_project);
		for (BuildConfigProperty localProperty : localProperties) {
			if (localProperty.getKind() != BuildConfigProperty.PKGSEARCH) {
				continue;
			}

			final Object invocationLibValue = localProperty.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");

			if (invocationLibValue != null && !invocationLibValue.equals(_libName)) {
				continue;
			}

			librariesSet.add(localProperty.getValue());
		}

		return librariesSet;
	}

	public static Set<String> getLibrariesByKind21(IProject _project, String _libName) {

		// Starts with _libName itself, then adds matching LIBLIST values under the same library
		// rule as getInvocationLibraries. When no LIBLIST property matches, an empty set is
		// returned and _libName is dropped too.
		Set<String> libLibiblistKind21 = new LinkedHashSet<String>();
		libLibiblistKind21.add(_libName);

		List<BuildConfigProperty> localProperties = BuildConfigManager.getCompactedProperties(_project);

		boolean found = false;

		for (BuildConfigProperty localProperty : localProperties) {
			if (localProperty.getKind() != BuildConfigProperty.LIBLIST) {
				continue;
			}

			final Object invocationLibValue = localProperty.getAttribute("ATTRIBUTE_INVOCATION_LIBRARY");

			if (invocationLibValue != null && !invocationLibValue.equals(_libName)) {
				continue;
			}

			libLibiblistKind21.add(localProperty.getValue());
			found = true;
		}

		if (!found) {
			return Collections.emptySet();
		}

		return libLibiblistKind21;
	}

	public static Set<String> getSoLibraries(IProject _project) {
		// Returns null when there are no invocations. Otherwise it returns the distinct
		// shared-library paths of all invocations, in first-seen order.
		List<Invocation> invocations = getInvocations(_project);

		if (invocations == null) {
			return null;
		}

		Set<String> set = new LinkedHashSet<String>();

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> listSoLibs = getLanguageProperties(invocation, LanguageKind.SO);
			for (BuildConfigProperty soProp : listSoLibs) {
				set.add(soProp.getValue());
			}
		}

		return set;
	}

	public static int getIntS(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.pssMaxInferenceLimit);
	}

	public static int getIntT(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.pssMaxRepeatLimit);
	}

	public static int getIntU(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.pssSolutionCost);
	}

	public static int getIntR(IProject _project) {
		return (Integer) getDirectiveValue(_project, Directive.pssDebugLevel);
	}

	public static boolean isFlagV(IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.pssUseEnumInExpr);
	}

	public static boolean isFlagAb(IProject project) {

		return (Boolean) getDirectiveValue(project, Directive.disablePreprocOptimize);
	}

	public static String getStringW(IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetFilePrefix);
	}

	public static String getStringX(final IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetFileDir);
	}

	public static String getStringY(final IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetTemplateDir);
	}

	public static String getStringZ(final IProject project) {
		return (String) getDirectiveValue(project, Directive.pssTargetLang);
	}

	public static int getPssPrintRadix(final IProject project) {

		// Falls back to decimal when the radix directive has no value.
		PSSPrintRadix radix = (PSSPrintRadix) getDirectiveValue(project, Directive.pssPrintRadix);

		if (radix == null) {
			return PSSPrintRadix.DEC.value();
		}

		return radix.value();
	}

	public static boolean hasAnyIrunRnmTech(final IProject project) {
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return false;
		}

		for (Invocation ivc : invocations) {
			if (ivc.getState().fIrunRnmTech) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFlagT(final IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.pssCpp);
	}

	public static boolean isFlagA(final IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.printIncrementalDeltaDebug);
	}

	public static CdtFileTypeAutoMapKind getCdtFileTypeAutoMap(final IProject project) {
		return (CdtFileTypeAutoMapKind) getDirectiveValue(project, Directive.cdtFileTypeAutoMap);
	}

	public static Map<String, CdtFileType> getCdtFileTypeMap(final IProject project) {
		// The first invocation that has a CDT file-type map supplies it. Maps from later
		// invocations are not merged.
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}
		for (Invocation ivc : invocations) {
			if (ivc.getState().fCdtFileTypeMap != null)
				return ivc.getState().fCdtFileTypeMap;
		}
		return null;
	}

	public static AdditiveValueStringList getIncludeListBD(IProject project, Invocation invocation) {
		AdditiveValueStringList result = (AdditiveValueStringList) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.autoconfigScanRoot);

		if (result == null) {
			return new AdditiveValueStringList();
		}

		return result;
	}

	public static long getLongTimeout(IProject project, Invocation invocation) {
		// Multiplies the directive value by 1,000,000 as a long, so 16 gives 16,000,000 without
		// int overflow.
		return 1000000L * ((Integer) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.simlogBufferMaxSize)).intValue();
	}

	@SuppressWarnings("unchecked")
	public static List<Pattern> getPatterns(IProject project, Invocation invocation) {
		// Compiles each pattern with DOTALL, so a dot also matches line breaks. The result is null
		// when there are no patterns and a read-only list otherwise. A malformed expression throws
		// PatternSyntaxException.
		List<String> values = (List<String>) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.simlogPattern);

		if (values == null || values.isEmpty()) {
			return null;
		}

		List<Pattern> patterns =
			values.stream()
		    .map(s -> Pattern.compile(s, Pattern.DOTALL))
		    .collect(Collectors.toList());

		if (patterns == null || patterns.isEmpty()) {
			return null;
		}

		return Collections.unmodifiableList(patterns);
	}

	@SuppressWarnings("unchecked")
	public static Map<Pattern, String> getPatternMap(IProject project, Invocation invocation) {
		// Compiles each key into a pattern while keeping the source map's iteration order. The
		// replacement strings are kept unchanged.
		Map<String, String> values = (Map<String, String>) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.simlogReplace);

		if (values == null) {
			return Collections.emptyMap();
		}

		Map<Pattern, String> patterns = new LinkedHashMap<Pattern, String>();

		values.forEach((k, v) -> patterns.put(Pattern.compile(k), v));

		return patterns;
	}

	public static EnumSet<AutoconfigDebugKind> getAutoconfigDebugKinds(final IProject project, final Invocation invocation) {

		EnumSet<AutoconfigDebugKind> enumSet = EnumSet.noneOf(AutoconfigDebugKind.class);

		AdditiveValueEnumList list = (AdditiveValueEnumList) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.autoconfigDebug);

		if (list == null) {
			return enumSet;
		}

		list.forEach((Consumer<AutoconfigDebugKind>) kind -> enumSet.add(kind));

		return enumSet;
	}

	@SuppressWarnings("unchecked")
	public static List<String> getListBX(IProject project) {
		return (List<String>) BuildConfigManager.getDirectiveValue(project, Directive.eSkipIncrDep);
	}

	@SuppressWarnings("unchecked")
	public static List<String> getListAy(IProject project, Invocation invocation) {
		return (List<String>)BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.autoconfigQuartusQip);
	}

	public static List<String> getListAz(IProject project, Invocation invocation) {
		AdditiveValueStringList extendedArgsList = (AdditiveValueStringList) BuildConfigManager.getInvocationDirectiveValue(project, invocation, Directive.autoconfigQuartusQipSearchPath);

		if (extendedArgsList == null) {
			return new ArrayList<String>();
		}
		return extendedArgsList.getData();
	}

	public static UsageBeforeDeclarationScope getUsageBeforeDeclarationScope(IProject project) {
		// INVOCATION is used when the directive is not set or resolves to null.
		if (!isDirectiveSet(project, Directive.usageBeforeDeclarationCheck)) {
			return UsageBeforeDeclarationScope.INVOCATION;
		}

		UsageBeforeDeclarationScope ubdScope = (UsageBeforeDeclarationScope) getDirectiveValue(project, Directive.usageBeforeDeclarationCheck);
		if (ubdScope == null) {
			return UsageBeforeDeclarationScope.INVOCATION;
		}

		return ubdScope;
	}

	public static boolean isFlagDb(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxStepIntoInitializationDirective);
	}

	public static boolean isFlagDc(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxStepIntoNewThreadsDirective);
	}

	public static boolean isFlagDd(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxLogExecutedStatementDirective);
	}

	public static boolean isFlagDe(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxAddExtraDebugInfoDirective);
	}

	public static int getIntDk(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.solverMaxArraySize);
	}

	public static boolean isFlagDf(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxStepIntoAssignsDirective);
	}

	public static boolean isFlagDg(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxShowOnlyCurrentThreadDirective);
	}

	public static boolean isFlagDh(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxBreakLastExecutedStatementDirective);
	}

	public static boolean isFlagDi(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.dvtxIgnoreFinishDirective);
	}

	public static int getIntDj(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.dvtxTimeoutFinishDirective);
	}

	public static int getIntDm(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.vcdDumpMaxArraySize);
	}

	public static int getIntDl(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.runtimeElabMaxDepth);
	}

	public static boolean isFlagDn(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.demoteUserErrors);
	}

	public static int getIntDp(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.runtimeElabUniqueIssuesTerminateThreshold);
	}

	@SuppressWarnings("unchecked")
	public static List<Pattern> getPatternListDq(IProject project) {
		// Returns a new list holding the directive's patterns, so changes to it do not affect the
		// directive value. The element-path getter below works the same way.
		List<Pattern> ignores = new ArrayList<Pattern>();
		ignores.addAll((List<Pattern>) getDirectiveValue(project, Directive.runtimeElabIssueFilterRegex));

		return ignores;
	}

	@SuppressWarnings("unchecked")
	public static List<ElementPath> getElementPathListDr(IProject project) {
		List<ElementPath> ignores = new ArrayList<ElementPath>();
		ignores.addAll((List<ElementPath>) getDirectiveValue(project, Directive.runtimeElabBboxInstancePrefix));

		return ignores;
	}

	public static int getIntDs(IProject project) {
		return (Integer) getDirectiveValue(project, Directive.runtimeElabMaxLoopIterations);
	}

	public static boolean isFlagDu(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.inheritBuildEnvVars);
	}

	public static String getStringDt(IProject project) {
		return (String) getDirectiveValue(project, Directive.nativeRuntimeDir);
	}

	public static boolean isFlagDo(IProject project) {
		return (Boolean) getDirectiveValue(project, Directive.disablePortOptimizations);
	}

	public static VerissimoCompilationChecks getVerissimoCompilationChecks(IProject project) {
		return (VerissimoCompilationChecks) getDirectiveValue(project, Directive.verissimoLintOnDirective);
	}

	/**
	 * Returns the dvt_verissimo_use_baseline_report directive value with its system variables replaced by the values from the last
	 * invocation that defines them, or else from the system environment. Unknown variables are left as they are.
	 */
	public static String getReplacedSysvarString(IProject project) {
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
				(String) getDirectiveValue(project, Directive.verissimoUseBaselineReportDirective),
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				varName -> BuildConfigManager.getEnvVarByPolicy(project, varName, BuildConfigManager.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));
	}

	public static String getStringCZ(IProject project) {
		return (String) getDirectiveValue(project, Directive.verissimoRulesetDirective);
	}

	public static String getStringDa(IProject project) {
		return (String) getDirectiveValue(project, Directive.verissimoWaiversDirective);
	}

	public static AdditiveValueStringList getListCw(IProject project) {
		AdditiveValueStringList result = (AdditiveValueStringList) getDirectiveValue(project, Directive.profileParserDirective);

		if (result == null) {
			return new AdditiveValueStringList();
		}

		return result;
	}

	public static void removeActiveConfig(IProject project) {

		// After removal, the next getActiveBuildConfig call for the project creates a fresh
		// config.
		activeBuildConfigs.remove(project);
	}

	public static boolean isNativeCompilationDisabled(final IProject project) {

		// Enabled when DVT_RUN_CONFIG_OVERRIDE_DVTX_DISABLE_NATIVE_COMPILATION is set to any
		// value, or when any invocation has the option. The option's value itself is not examined.
		// The next six checks follow the same rule with their own option names.
		if (hasEnvOverride("+dvtx_disable_native_compilation")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_disable_native_compilation");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isNativeTraceEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_native_trace")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_native_trace");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isNativeVerbosityEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_native_verbosity")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_native_verbosity");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isNativeNoGenEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_native_no_gen")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_native_no_gen");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isNativeJimplUvmEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_native_jimpl_uvm")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_native_jimpl_uvm");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean is32BitEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_32bit")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_32bit");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isAssertionsEnabled(final IProject project) {

		if (hasEnvOverride("+dvtx_assertions")) {
			return true;
		}

		String value = findInvocationPropertyValue(project, "+dvtx_assertions");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isUcisEnabled(final IProject project) {

		// There is no environment override here. Only the invocation option counts, as in
		// isCoverageEnabled.
		String value = findInvocationPropertyValue(project, "+dvtx_ucis");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static boolean isCoverageEnabled(final IProject project) {

		String value = findInvocationPropertyValue(project, "+dvtx_coverage");
		if (value == null) {
			return false;
		}

		return true;
	}

	public static String findInvocationPropertyValue(final IProject project, final String propertyName) {

		// Returns the value of the first kind-11 property with exactly this name, scanning
		// invocations in order, or null when none has it. A property whose value is null also
		// reads as absent to the callers above.
		List<Invocation> invocations = getInvocations(project);

		if (invocations == null) {
			return null;
		}

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();

			for (BuildConfigProperty property : properties) {
				if (11 != property.getKind()) {
					continue;
				}

				String name = property.getName();
				if (!propertyName.equals(name)) {
					continue;
				}

				return property.getValue();
			}
		}

		return null;
	}

	private static boolean hasEnvOverride(String optionName) {

		// Drops the leading character and upper-cases the rest, so +dvtx_32bit becomes
		// DVT_RUN_CONFIG_OVERRIDE_DVTX_32BIT. Any set value, even an empty one, counts.
		StringBuilder builder = new StringBuilder(64);

		builder.append("DVT_RUN_CONFIG_OVERRIDE_").append(optionName.substring(1).toUpperCase());

		String value = System.getenv(builder.toString());

		if (value != null) {
			return true;
		}

		return false;
	}

	public static MinTypMax getMinTypMax(IProject project) {
		// The first invocation that records a min/typ/max choice decides. TYP is used when none
		// does.
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return MinTypMax.TYP;
		}

		for (Invocation ivc : invocations) {
			if (ivc.getState().fMinTypMax != null)
				return ivc.getState().fMinTypMax;
		}
		return MinTypMax.TYP;
	}

	public static Map<IProject, ActiveBuildConfig> getActiveBuildConfigs() {
		// Returns the live map, so changes made by a caller affect this registry.
		return activeBuildConfigs;
	}

	public static boolean isIntBtAboveOne(IProject project) {
		// The environment override is checked first, and when present it alone decides; otherwise
		// the directive is used. Values of 0 or 1 give false, and 2 or more give true.
		Integer dir_value = (Integer) Directive.enableParallelParse.readEnvOverride();

		if (dir_value != null) {
			if (dir_value.intValue() > 1) {
				return true;
			}
			return false;
		}

		if (((Integer) BuildConfigManager.getDirectiveValue(project, Directive.enableParallelParse)).intValue() > 1) {
			return true;
		}

		return false;
	}

	public static int getIntBt(IProject project) {
		return (Integer) BuildConfigManager.getDirectiveValue(project, Directive.enableParallelParse);
	}

	/**
	 * Global precompile state chosen by resolvePrecompileGlobalMode and stored per project in
	 * precompileGlobalModes.
	 */
	public enum PrecompileGlobalMode {
		NO_GLOBAL_PRECOMPILE, MANUAL_SAVE, AUTO_SAVE, AUTO_LOAD, XILINX_ALTERA_SAVE, XILINX_ALTERA_LOAD;

		/**
		 * True when this constant is one of the arguments. With no arguments the result is false.
		 */
		public boolean isAny(PrecompileGlobalMode... _modes) {
			for (PrecompileGlobalMode compare : _modes) {
				if (this == compare)	{
					return true;
				}
			}

			return false;
		}

		public boolean isAuto() {
			return (this.isAny(AUTO_SAVE, AUTO_LOAD));
		}

		public boolean isXilinxAltera() {
			return (this.isAny(XILINX_ALTERA_SAVE, XILINX_ALTERA_LOAD));
		}
	}

	/**
	 * Describes how one parse persists data: regular, saving to a precompiled DB, or loading from
	 * one, with an optional invocation and library name. Instances come only from the static
	 * factories, because the constructor is private.
	 */
	public static class PersistenceModeWrapper {

		public PersistenceMode mode;
		public Invocation invocation;
		public String libraryName;

		private PersistenceModeWrapper() {}

		/**
		 * Regular mode carries no invocation and no library.
		 */
		public static PersistenceModeWrapper createRegular() {
			PersistenceModeWrapper result = new PersistenceModeWrapper();
			result.mode = PersistenceMode.REGULAR;

			return result;
		}

		public static PersistenceModeWrapper createDbSaveWithoutLibrary() {
			return createDbSave((String) null);
		}

		/**
		 * Save mode never has an invocation. The library name may be null, as
		 * createDbSaveWithoutLibrary passes.
		 */
		public static PersistenceModeWrapper createDbSave(String _libraryName) {
			PersistenceModeWrapper result = new PersistenceModeWrapper();
			result.mode = PersistenceMode.PRECOMPILED_DB_SAVE;
			result.libraryName = _libraryName;

			return result;
		}

		public static PersistenceModeWrapper createDbLoad(Invocation _invocation) {
			return PersistenceModeWrapper.createDbLoadForLibrary(_invocation, null);
		}

		public static PersistenceModeWrapper createDbLoadForLibrary(Invocation _invocation, String _libraryName) {
			PersistenceModeWrapper result = new PersistenceModeWrapper();
			result.mode = PersistenceMode.PRECOMPILED_DB_LOAD;
			result.invocation = _invocation;
			result.libraryName = _libraryName;

			return result;
		}

		/**
		 * Hash and equality cover mode, invocation and library, so wrappers from separate factory
		 * calls with the same values are equal and work as map keys.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result	+ ((invocation == null) ? 0 : invocation.hashCode());
			result = prime * result	+ ((libraryName == null) ? 0 : libraryName.hashCode());
			result = prime * result	+ ((mode == null) ? 0 : mode.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof PersistenceModeWrapper))
				return false;
			PersistenceModeWrapper other = (PersistenceModeWrapper)obj;
			if (invocation == null) {
				if (other.invocation != null)
					return false;
			} else if (!invocation.equals(other.invocation))
				return false;
			if (libraryName == null) {
				if (other.libraryName != null)
					return false;
			} else if (!libraryName.equals(other.libraryName))
				return false;
			if (mode != other.mode)
				return false;
			return true;
		}

		/**
		 * A null invocation is passed to %d, and Formatter prints null for a null argument.
		 */
		@Override
		public String toString() {
			return String.format("[Persistence mode %s, Invocation %d, library name \"%s\"]", mode.toString(), (invocation == null ? null : invocation.getState().invocationNumber), libraryName);
		}
	}

	public enum PersistenceMode {
		REGULAR, PRECOMPILED_DB_SAVE, PRECOMPILED_DB_LOAD
	}

	/**
	 * Projects whose last parse asked for a precompiled DB save. The set is wrapped with
	 * synchronizedSet, so each single add, remove and contains call is synchronized.
	 */
	private static final Set<IProject> precompileRequested = java.util.Collections.synchronizedSet(new HashSet<IProject>());

	/** Marks that the last parse selected invocations to be saved in the precompiled database. */
	public static void setPrecompileRequested(IProject project, boolean requested) {
		// Adding a project that is already present, or removing one that is absent, changes
		// nothing.
		if (requested)
			precompileRequested.add(project);
		else
			precompileRequested.remove(project);
	}

	public static boolean isPrecompileRequested(IProject project) {
		return precompileRequested.contains(project);
	}
}
