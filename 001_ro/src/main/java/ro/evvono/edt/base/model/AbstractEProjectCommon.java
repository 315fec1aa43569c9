/*
 * Gives an Eclipse project E-language parsing support. It lazily builds one shared, fully
 * configured EParser, can also hand out fresh unshared parser instances, and assembles
 * CompilationUnitProperties from the project's build-config invocations. Per-invocation search
 * paths are computed together in updateCache and cached in maps stamped with the active build
 * config; getCompilationUnitProperties reads them through three checking getters. Variable lookups
 * prefer ENV_VAR_DEFS build-config properties over the process environment. clearCaches drops the
 * shared parser and the computed properties, so the next calls rebuild them.
 */
package ro.evvono.edt.base.model;

import antlr.Token;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AsComputedMethodsToTranslate;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.SpecmanPathSource;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.DVTProject;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.ELogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.IIdentifierIndexer;

public abstract class AbstractEProjectCommon extends DVTProject implements
		IEProject {

	/** The {@link EParser} of this project */
	private volatile EParser parser;

	/**
	 * Guards creation and replacement of the shared parser in getEParser and setParserInstance;
	 * the path maps below are not accessed under it.
	 */
	private final Object lock = new Object();
	/**
	 * Holds the active build config object each invocation's cached paths were computed for; the
	 * getters compare it by identity, so any different config object makes the entry stale.
	 */
	private Map<Invocation, Object> configStamps = new HashMap<Invocation, Object>();
	/**
	 * These three maps hold paths joined with File.pathSeparator: null means not yet computed,
	 * while "" means computed but empty or failed and is reused until the stamp changes.
	 */
	private Map<Invocation, String> specmanPaths = new HashMap<Invocation, String>();
	private Map<Invocation, String> specmanDvtPaths = new HashMap<Invocation, String>();
	private Map<Invocation, String> slnPaths = new HashMap<Invocation, String>();
	/**
	 * Built lazily by getCompilationUnitProperties(false) and reset by clearCaches;
	 * getRootParserPath and getParserPaths return null while it is unset.
	 */
	private CompilationUnitProperties compilationUnitProps;

	protected AbstractEProjectCommon(IProject project) {
		super(project);

		// The asComputedMethods field initializer runs after super() and before this line, so the
		// table already exists here even though it is declared further down.
		initAsComputedMethods();
	}

	public abstract IEPluginConfig getPluginConfig();

	@Override
	public String getProjectName() {
		// The project name used here is the plugin's nature id, not the Eclipse project name; it
		// is the key for the SLN and SDL mode checks.
		return this.getPluginConfig().getNatureId();
	}

	public abstract String getFilePrefix();

	@Override
	public EParser getEParser() {
		// Double-checked locking: the volatile field is read without the lock, then rechecked
		// inside it, so concurrent first callers create only one parser.
		if (parser == null) {
			synchronized (lock) {
				if (this.parser != null) {
					return this.parser;
				}
				// Configuration goes into a local, and the field is assigned only at the end, so
				// other threads never see a parser that is still being set up.
				EParser parser;
				IPath path = getRootPath();
				File file = path.toFile();
				IProject project = getProject();
				IIdentifierIndexer idIndexer = (IIdentifierIndexer) IdentifierIndexerManager.getInstance()
						.getIndexer(getPluginConfig().getIndexerClass(), project);
				boolean inSLNMode = DVTUtilsCommon.INSTANCE.isInSLNMode(getProjectName());
				boolean inSDLMode = DVTUtilsCommon.INSTANCE.isInSDLMode(getProjectName());
				// When the .esv file from getRootPath exists, the parser is created from its OS
				// path; otherwise a mode string derived from the SLN and SDL flags is passed
				// instead.
				if (file.exists()) {
					parser = PePe.createParser(path.toOSString(), ELogger.INSTANCE,
							idIndexer, inSLNMode, inSDLMode);
				} else {
					parser = PePe.createParser(AbstractEModelManager.getModeString(inSLNMode, inSDLMode),
							ELogger.INSTANCE, idIndexer, inSLNMode, inSDLMode);
				}

				// The same four fixed options are set in getParserInstance and setParserInstance:
				// no debug, incremental, non-strict, with error recovery.
				PePe.setDebugMode(parser, false);
				PePe.setIncremental(parser, true);
				PePe.setStrictMode(parser, false);
				PePe.setRecoverErrors(parser, true);

				// The environment map is a snapshot of the ENV_VAR_DEFS properties taken at
				// creation; later build-config edits reach this parser only after clearCaches.
				PePe.setEnvironment(parser, getSpecmanPathProperties());
				// The lambda looks up the skip-compile filter on every call, so filter changes in
				// the build config apply to this parser without rebuilding it.
				PePe.setFileFilter(parser,
						p -> BuildConfigManager.getSkipCompileFilter(getProject())
								.shouldSkip(new ParserPath(p), true));
				PePe.setStringPool(parser, p -> DVTStringUtil.intern(p));

				boolean flagAm = BuildConfigManager.isFlagAm(project);
				PePe.setFlagAm(parser, flagAm);

				boolean flagAn = BuildConfigManager.isFlagAn(project);
				PePe.setFlagAn(parser, flagAn);

				// The exec stream, exec provider and RfProject are attached only when the plugin's
				// manager has an RfProject for this project.
				RfProject rfProject = getPluginConfig().getRfManager().getRfProject(project);

				if (rfProject != null) {
					PePe.setExecPrintStream(parser,
							rfProject.getAsComputedProcessor()
									.getExecPrintStream());
					PePe.setExecProvider(parser, rfProject.getAsComputedProcessor()
							.getExecProvider());
					PePe.setRfProject(parser, rfProject);
				}
				this.parser = parser;
				return parser;
			}
		}
		return parser;
	}

	@Deprecated
	private Map<String, String> getSpecmanPathProperties() {
		// Later ENV_VAR_DEFS properties overwrite earlier ones for the same key; the result is an
		// empty map when there are none.
		Map<String, String> properties = new HashMap<String, String>();

		if (getBuildConfigProperties() != null) {

			for (BuildConfigProperty property : getBuildConfigProperties()) {
				if (property.getKind() == BuildConfigProperty.ENV_VAR_DEFS) {
					for (String key : property.getAttributes().keySet()) {
						properties.put(key, (String) property.getAttribute(key));
					}
				}
			}

			return properties;
		}

		return properties;
	}

	@Deprecated
	private String getBuildConfigAttribute(final String attrName) {
		// Scans in order and returns the first ENV_VAR_DEFS property whose attribute is a String,
		// so for a name defined twice this yields the first value, whereas
		// getSpecmanPathProperties keeps the last.
		for (BuildConfigProperty property : getBuildConfigProperties()) {
			if ((property.getKind() != BuildConfigProperty.ENV_VAR_DEFS)
					|| !(property.getAttribute(attrName) instanceof String))
				continue;

			return (String) property.getAttribute(attrName);
		}

		return null;
	}

	@Override
	@Deprecated
	public String getenv(final String varName) {
		// A build-config definition wins over the process environment; the result is null only
		// when neither has the variable.
		String ret = getBuildConfigAttribute(varName);
		if (ret == null) {
			ret = System.getenv(varName);
		}
		return ret;
	}

	@Override
	public EParser getParserInstance() {
		// Builds a parser exactly as getEParser does, but a new one on every call, never stored,
		// and with the RfProject fetched through getRfProjectWithoutRestore.
		IPath path = getRootPath();
		File file = path.toFile();
		EParser eParser;
		IProject project = getProject();
		IIdentifierIndexer idIndexer = (IIdentifierIndexer) IdentifierIndexerManager.getInstance()
				.getIndexer(getPluginConfig().getIndexerClass(), project);
		boolean inSLNMode = DVTUtilsCommon.INSTANCE.isInSLNMode(getProjectName());
		boolean inSDLMode = DVTUtilsCommon.INSTANCE.isInSDLMode(getProjectName());
		if (file.exists()) {
			eParser = PePe.createParser(path.toOSString(), ELogger.INSTANCE,
					idIndexer, inSLNMode, inSDLMode);
		} else {
			eParser = PePe.createParser(AbstractEModelManager.getModeString(inSLNMode, inSDLMode),
					ELogger.INSTANCE, idIndexer, inSLNMode, inSDLMode);
		}

		PePe.setDebugMode(eParser, false);
		PePe.setIncremental(eParser, true);
		PePe.setStrictMode(eParser, false);
		PePe.setRecoverErrors(eParser, true);

		PePe.setEnvironment(eParser, getSpecmanPathProperties());
		PePe.setFileFilter(eParser, p -> BuildConfigManager.getSkipCompileFilter(getProject())
				.shouldSkip(new ParserPath(p), true));
		PePe.setStringPool(eParser, p -> DVTStringUtil.intern(p));

		boolean flagAm = BuildConfigManager.isFlagAm(project);
		PePe.setFlagAm(eParser, flagAm);

		boolean flagAn = BuildConfigManager.isFlagAn(project);
		PePe.setFlagAn(eParser, flagAn);

		RfProject rfProject = getPluginConfig().getRfManager()
				.getRfProjectWithoutRestore(project);

		if (rfProject != null) {
			PePe.setExecPrintStream(eParser, rfProject.getAsComputedProcessor()
					.getExecPrintStream());
			PePe.setExecProvider(eParser, rfProject.getAsComputedProcessor()
					.getExecProvider());
			PePe.setRfProject(eParser, rfProject);
		}

		return eParser;
	}

	@Override
	public void setParserInstance(EParser eParser) {
		// Taken under the lock so it cannot interleave with lazy creation in getEParser; a null
		// argument leaves the current parser in place.
		synchronized (lock) {
			if (eParser != null) {
				PePe.setDebugMode(eParser, false);
				PePe.setIncremental(eParser, true);
				PePe.setStrictMode(eParser, false);
				PePe.setRecoverErrors(eParser, true);

				PePe.setEnvironment(eParser, getSpecmanPathProperties());
				PePe.setFileFilter(eParser,
						p -> BuildConfigManager.getSkipCompileFilter(getProject())
								.shouldSkip(new ParserPath(p), true));
				PePe.setStringPool(eParser, p -> DVTStringUtil.intern(p));

				IProject project = getProject();
				boolean flagAm = BuildConfigManager.isFlagAm(project);
				PePe.setFlagAm(eParser, flagAm);

				boolean flagAn = BuildConfigManager.isFlagAn(project);
				PePe.setFlagAn(eParser, flagAn);

				// Unlike getEParser, no RfProject-based settings are applied to a parser installed
				// here.
				parser = eParser;
			}
		}
	}

	@Override
	public IPath getIndexedPath(int i) {
		// For example, prefix "x_", project "p" and i = 3 give "x_p__top_3.e" in the plugin's temp
		// state location.
		return EDTPlugin.getInstance().getTempStateLocation()
				.addTrailingSeparator()
				.append(getFilePrefix() + getProject().getName() + "__top_" + i
						+ ".e");
	}
	
	@Override
	public IPath getClusterPath(int i) {
		// With the same inputs as getIndexedPath this gives "x_p__top_defines_3.e".
		return EDTPlugin.getInstance().getTempStateLocation()
				.addTrailingSeparator()
				.append(getFilePrefix() + getProject().getName() +  "__top_defines_" + i
						+ ".e");
	}

	public abstract AbstractUIPlugin getPlugin();

	@Override
	public IPath resolvePath(String name) {
		// The name is appended with no separator, so prefix "x_", project "p" and name "_a.e" give
		// "x_p_a.e".
		return EDTPlugin.getInstance().getTempStateLocation()
				.addTrailingSeparator()
				.append(getFilePrefix() + getProject().getName() + name);
	}

	@Override
	public IPath getRootPath() {
		// No file prefix is used here: project "p" maps to "p.esv", the file whose existence
		// getEParser checks.
		return EDTPlugin.getInstance().getTempStateLocation()
				.addTrailingSeparator()
				.append(getProject().getName() + ".esv");
	}

	private String getSpecmanPath(Invocation invocation) {
		// Recomputes when there is no entry or the active config is another object; any one of
		// these three getters refreshes all three maps for the invocation.
		if ((specmanPaths.get(invocation) == null)
				|| (configStamps.get(invocation) != BuildConfigManager
						.getActiveBuildConfig(getProject()))) {
			updateCache(invocation);
		}
		return specmanPaths.get(invocation);
	}

	private String getSpecmanDvtPath(Invocation invocation) {
		if ((specmanDvtPaths.get(invocation) == null)
				|| (configStamps.get(invocation) != BuildConfigManager
						.getActiveBuildConfig(getProject()))) {
			updateCache(invocation);
		}
		return specmanDvtPaths.get(invocation);
	}

	private String getSlnPath(Invocation invocation) {
		if ((slnPaths.get(invocation) == null)
				|| (configStamps.get(invocation) != BuildConfigManager
						.getActiveBuildConfig(getProject()))) {
			updateCache(invocation);
		}
		return slnPaths.get(invocation);
	}

	private List<ParserPath> getNonTestFiles(Invocation invocation) {
		// Picks the PATH properties for the plugin's language that lack the test-file attribute.
		LanguageKind languageKind = this.getPluginConfig().getLanguageKind();
		List<BuildConfigProperty> files = BuildConfigManager
				.getLanguageProperties(invocation, languageKind);

		return collectPaths(
				files,
				(p) -> !p
						.hasAttribute("ATTRIBUTE_TEST_FILE")
						&& p.getKind() == BuildConfigProperty.PATH);
	}

	/**
	 * The complement of getNonTestFiles: PATH properties that carry the test-file attribute.
	 */
	private List<ParserPath> getTestFiles(Invocation invocation) {
		LanguageKind languageKind = this.getPluginConfig().getLanguageKind();
		List<BuildConfigProperty> files = BuildConfigManager
				.getLanguageProperties(invocation, languageKind);

		return collectPaths(
				files,
				(p) -> p
						.hasAttribute("ATTRIBUTE_TEST_FILE")
						&& p.getKind() == BuildConfigProperty.PATH);
	}

	private List<ParserPath> collectPaths(List<BuildConfigProperty> props,
			IPropertyFilter filter) {
		// A null property list gives an empty list; with the two filters above, only PATH entries
		// can get past both checks.
		List<ParserPath> paths = new ArrayList<ParserPath>();
		if (props == null) {
			return paths;
		}

		for (BuildConfigProperty f : props) {
			if (filter.accept(f)) {
				if (f.getKind() == BuildConfigProperty.PATH
						|| f.getKind() == BuildConfigProperty.DEFINE) {
					paths.add(new ParserPath(f.getValue()));
				}
			}
		}
		return paths;
	}

	/**
	 * ACCEPT_ALL passes every property, but collectPaths still keeps only PATH and DEFINE kinds.
	 */
	public interface IPropertyFilter {
		public boolean accept(BuildConfigProperty prop);

		public final static IPropertyFilter ACCEPT_ALL = p -> {
			return true;
		};
	}

	@Override
	public List<Invocation> getInvocations() {
		return BuildConfigManager.getInvocations(getProject());
	}

	@Override
	public List<BuildConfigProperty> getBuildConfigProperties() {
		// Never returns null, so callers can iterate without a check.
		List<BuildConfigProperty> rez = BuildConfigManager.getCompactedProperties(getProject());
		if (rez == null) {
			return new ArrayList<BuildConfigProperty>();
		}
		return rez;
	}

	/**
	 * A DEFINE named FOO with value 1 yields "FOO=1", and one with no value yields "FOO"; other
	 * property kinds are ignored.
	 */
	private List<String> getInvocationFlags(Invocation invocation) {
		List<String> rez = new ArrayList<String>();
		List<BuildConfigProperty> pro = invocation.getProperties();
		for (int i = 0; i < pro.size(); i++) {
			BuildConfigProperty prop = pro.get(i);
			if (prop.getKind() == BuildConfigProperty.DEFINE) {
				if (prop.getValue() == null) {
					rez.add(prop.getName());
				} else {
					rez.add(prop.getName() + "=" + prop.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return rez;
	}

	public IDVTProject getDvtProject() {
		IProject project = getProject();
		return getPluginConfig().getEModelManager().getModel().getProjectModel(project);
	}

	@Override
	public ParserPath getRootParserPath() {
		// The root is the first test path, which getCompilationUnitProperties arranges to be the
		// last contributing invocation's parser path.
		if (compilationUnitProps == null) {
			return null;
		}

		List<ParserPath> files = compilationUnitProps.getTestPaths();
		if (!files.isEmpty()) {
			return files.get(0);
		}

		return null;
	}

	@Override
	public List<ParserPath> getParserPaths() {
		if (compilationUnitProps == null) {
			return null;
		}

		// Returns the test paths after the root as a subList view, so changes to either list show
		// in the other; null when there are no test paths.
		List<ParserPath> files = compilationUnitProps.getTestPaths();
		if (!files.isEmpty()) {
			return files.subList(1, files.size());
		}
		return null;
	}

	/**
	 * Joins entries with File.pathSeparator and skips null or empty pieces, so the result never
	 * holds empty entries or stray separators.
	 */
	static class PathBuilder {
		private StringBuilder bld;

		public PathBuilder() {
			bld = new StringBuilder();
		}

		public PathBuilder(String path) {
			this();
			if (path == null) {
				return;
			}

			append(path);
		}

		/**
		 * The list goes through prependAll, which adds entries at the end in list order: ["a","b"]
		 * becomes "a:b" on Unix.
		 */
		public PathBuilder(List<String> paths) {
			this();
			if (paths == null) {
				return;
			}

			prependAll(paths);
		}

		/**
		 * For example, prepending "a" to "b" gives "a:b"; the separator is added only when the
		 * builder already holds text.
		 */
		public PathBuilder prepend(String str) {
			if (str == null || str.length() == 0) {
				return this;
			}
			if (bld.length() != 0) {
				bld.insert(0, File.pathSeparator);
			}

			bld.insert(0, str);
			return this;
		}

		public PathBuilder append(String str) {
			if (str == null || str.length() == 0) {
				return this;
			}
			if (bld.length() != 0) {
				bld.append(File.pathSeparator);
			}

			bld.append(str);
			return this;
		}

		/**
		 * Each entry is added at the end in list order, so applying ["d","e"] to "a" gives
		 * "a:d:e".
		 */
		public PathBuilder prependAll(List<String> paths) {
			if (paths == null) {
				return this;
			}

			for (String p : paths) {
				append(p);
			}
			return this;
		}

		/**
		 * Each entry is added at the front, so ["d","e"] applied to "a" gives "e:d:a", reversing
		 * the list.
		 */
		public PathBuilder appendAll(List<String> paths) {
			if (paths == null) {
				return this;
			}

			for (String p : paths) {
				prepend(p);
			}
			return this;
		}

		@Override
		public String toString() {
			return bld.toString();
		}
	}

	private void updateCache(Invocation invocation) {

		// The stamp is stored first, so even a failed computation caches "" until the active build
		// config changes.
		configStamps.put(invocation,
				BuildConfigManager.getActiveBuildConfig(getProject()));

		boolean inSLNMode = DVTUtilsCommon.INSTANCE.isInSLNMode(getProjectName());
		try {
			// Presetting "" means an exception part way through leaves empty entries rather than
			// values from an older config.
			specmanPaths.put(invocation, ""); //$NON-NLS-1$
			specmanDvtPaths.put(invocation, ""); //$NON-NLS-1$
			if (inSLNMode) {
				slnPaths.put(invocation, ""); //$NON-NLS-1$
			}

			// DVT_SPECMAN_PATH comes from build-config ENV_VAR_DEFS first and from the process
			// environment only if it is not defined there.
			String sysEnvPaths = getBuildConfigAttribute(SPECMAN_PATH_ENV_NAME);
			if (sysEnvPaths == null) {
				sysEnvPaths = System.getenv(SPECMAN_PATH_ENV_NAME);
			}

			String specmanDvtPath = sysEnvPaths == null ? "" : DVTUtilsCommon.INSTANCE.getCrossPlatformPath(sysEnvPaths); //$NON-NLS-1$

			// The source order sets the path order: compilation root, SPECMAN_PATH, DVT_SN_WHICH,
			// and for SVR tool compatibility PERSPEC_PATH and SVR_PATH after them.
			List<SpecmanPathSource> pathSources = new ArrayList<SpecmanPathSource>();
			pathSources.addAll(Arrays.asList(new SpecmanPathSource[] {
					SpecmanPathSource.COMPILATION_ROOT,
					SpecmanPathSource.SPECMAN_PATH,
					SpecmanPathSource.DVT_SN_WHICH }));

			if (invocation
					.getToolCompat() == IBuildConfigParserConstants.ToolCompat.SVR) {
				pathSources.add(SpecmanPathSource.PERSPEC_PATH);
				pathSources.add(SpecmanPathSource.SVR_PATH);
			}
			specmanPaths
					.put(invocation,
							new PathBuilder(BuildConfigManager
									.resolveSpecmanPathSourcesDefault(
											getProject(),
											invocation,
											pathSources
													.toArray(new SpecmanPathSource[pathSources
															.size()]))).toString());

			// The DVT path is the specman path followed by the DVT_SPECMAN_PATH entries, e.g.
			// "a:b" plus ["d"] gives "a:b:d".
			specmanDvtPaths
					.put(invocation,
							new PathBuilder(specmanPaths.get(invocation)).prependAll(
									BuildConfigManager.resolveSpecmanPathSourcesDefault(
											getProject(),
											invocation,
											SpecmanPathSource.DVT_SPECMAN_PATH)).toString());
			if (inSLNMode) {
				// SLN paths come from the invocation state's fDashfPaths and are stored only in
				// SLN mode, matching when getSlnPath is called.
				slnPaths.put(invocation,
						new PathBuilder(invocation.getState().fDashfPaths)
								.toString());
			}
		} catch (Exception e) {
			// Any failure is logged, and every entry for the invocation is reset to "" so callers
			// get empty paths rather than partial ones.
			DVTLogger.INSTANCE.logError(e);
			specmanPaths.put(invocation, ""); //$NON-NLS-1$
			specmanDvtPaths.put(invocation, ""); //$NON-NLS-1$
			if (inSLNMode) {
				slnPaths.put(invocation, ""); //$NON-NLS-1$
			}
		}
	}

	private static final String SPECMAN_PATH_ENV_NAME = "DVT_SPECMAN_PATH"; //$NON-NLS-1$

	@Override
	public void clearCaches() {
		// The path maps and stamps are left alone; the stamp check in the getters refreshes them
		// on its own.
		parser = null;
		compilationUnitProps = null;
	}

	@Deprecated
	private AsComputedMethodsToTranslate asComputedMethods = new AsComputedMethodsToTranslate(
			null);

	@Deprecated
	private void initAsComputedMethods() {
		// These fixed entries are added on construction and again on every refresh, before any
		// entries from the build config.
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_reg_def_macro_2_e"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_reg_fld_cov"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_mem_fld_cov"); //$NON-NLS-1$
		asComputedMethods.addParsedEntry("main::global.rw_reg_gen_op"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.rw_reg_static_reg"); //$NON-NLS-1$
		asComputedMethods.addParsedEntry("main::global.rw_reg_new_reg"); //$NON-NLS-1$
		asComputedMethods.addParsedEntry("main::global.rw_reg_do"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_add_sc_model"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_sc_ports_for_reg_file"); //$NON-NLS-1$
		asComputedMethods
				.addParsedEntry("main::global.vr_ad_tlm_reg_api_for_reg_file"); //$NON-NLS-1$
	}

	@Override
	@Deprecated
	public Set<String> getSettingValues(final String origin,
			final String setting) {
		// Both queries refresh first, so their answers follow the currently active build config.
		refreshAsComputedMethods();

		return asComputedMethods.getMethods(origin, setting);
	}

	@Override
	@Deprecated
	public boolean isSettingSet(final String setting) {
		refreshAsComputedMethods();

		return asComputedMethods.hasOwner(setting);
	}

	@Deprecated
	private void refreshAsComputedMethods() {
		// Nothing changes while the table belongs to the active config; otherwise it is replaced,
		// reseeded, and filled from DVT_CONFIG properties.
		if (asComputedMethods.isOwner(BuildConfigManager
				.getActiveBuildConfig(getProject()))) {
			return;
		}

		// refreshing object
		asComputedMethods = new AsComputedMethodsToTranslate(
				BuildConfigManager.getActiveBuildConfig(getProject()));
		initAsComputedMethods();

		if (BuildConfigManager.getCompactedProperties(getProject()) == null) {
			// no bccfg
			return;
		}

		for (BuildConfigProperty property : BuildConfigManager.getCompactedProperties(getProject())) {
			if (property.getKind() != BuildConfigProperty.DVT_CONFIG
					|| !property
							.hasAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD")) {
				continue;
			}

			// The attribute holds ANTLR tokens, and each token's text is added as one parsed
			// entry.
			List<Token> asComputedMethodsToTranslate = (List<Token>) property
					.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");

			if (asComputedMethodsToTranslate == null
					|| asComputedMethodsToTranslate.isEmpty()) {
				continue;
			}

			// iterating attributes

			for (Token t : asComputedMethodsToTranslate) {
				asComputedMethods.addParsedEntry(t.getText());
			}
		}
	}

	@Override
	public CompilationUnitProperties getCompilationUnitProperties(
			boolean isIndexer) {
		// A cached result is returned whatever isIndexer is.
		if (compilationUnitProps != null) {
			return compilationUnitProps;
		}
		String projectName = getProjectName();
		// Indexer callers get an empty, uncached instance, so an early indexer call does not block
		// the full build on a later non-indexer call.
		if (isIndexer) {
			return new CompilationUnitProperties(projectName);
		}
		compilationUnitProps = new CompilationUnitProperties(projectName);
		List<Invocation> invocations = getInvocations();
		boolean inSLNMode = DVTUtilsCommon.INSTANCE.isInSLNMode(projectName);
		ParserPath arngFile = null;
		IProject project = getProject();
		// A null invocation list skips the loop, and invocations without E files contribute
		// nothing.
		for (int i = 0; invocations != null && i < invocations.size(); i++) {
			Invocation invocation = invocations.get(i);

			if (!invocation.hasEFiles()) {
				continue;
			}

			{
				List<ParserPath> testFiles = getTestFiles(invocation);
				boolean hadTests = false;
				if (testFiles != null && !testFiles.isEmpty()) {
					hadTests = true;
				}

				if (hadTests) {
					compilationUnitProps.getTestPaths().addAll(testFiles);
				}
				List<ParserPath> nonTestFiles = getNonTestFiles(invocation);
				boolean hadNonTests = false;
				if (nonTestFiles != null && !nonTestFiles.isEmpty()) {
					hadNonTests = true;
				}

				if (hadNonTests) {
					compilationUnitProps.getSourcePaths().addAll(nonTestFiles);
				}

				// Paths and flags are gathered only from invocations that added at least one file,
				// and arngFile is overwritten each time, ending as the last such invocation's
				// parser path.
				if (hadTests || hadNonTests) {
					// set arng file with invocation
					arngFile = BuildConfigManager
							.getParserPath(
									project,
									invocation);
					String specmanPath = getSpecmanDvtPath(invocation);
					if (specmanPath != null) {
						// Splits the joined path string back into entries; entries shared between
						// invocations are appended again, not merged.
						String[] specmanPaths = DVTStringUtil.splitLiteral(
								File.pathSeparator, specmanPath);
						compilationUnitProps.getSpecmanDvtPaths()
								.addAll(
										Arrays.asList(specmanPaths));
					}
					specmanPath = getSpecmanPath(invocation);
					if (specmanPath != null) {
						String[] specmanPaths = DVTStringUtil.splitLiteral(
								File.pathSeparator, specmanPath);
						compilationUnitProps.getSpecmanPaths()
								.addAll(
										Arrays.asList(specmanPaths));
					}
					List<String> flags = getInvocationFlags(invocation);
					if (flags != null && !flags.isEmpty()) {
						// The same flag strings are recorded as both flags and defines.
						compilationUnitProps.getFlags().addAll(flags);
						compilationUnitProps.getDefines().addAll(flags);
					}
					if (inSLNMode) {
						String slnPathString = getSlnPath(invocation);
						if (slnPathString != null) {
							String[] slnPaths = DVTStringUtil
									.splitLiteral(File.pathSeparator,
											slnPathString);
							compilationUnitProps.getSlnPaths()
									.addAll(Arrays.asList(slnPaths));
						}
					}
				}
			}
		}
		// if arng file on last invocation move to top
		if (arngFile != null && compilationUnitProps.getTestPaths().contains(arngFile)) {
			// For example, test paths [t1, arng, t2] become [arng, t1, t2], so getRootParserPath
			// returns arng.
			compilationUnitProps.getTestPaths().remove(arngFile);
			compilationUnitProps.getTestPaths().add(0, arngFile);
		}
		return compilationUnitProps;
	}
}
