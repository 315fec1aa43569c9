package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * @see IBuildConfigParserConstants
 */
@SuppressWarnings("nls")
public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
		DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";

	private static class MinusXVMSpecification implements Serializable {
		private static final long serialVersionUID = 1L;
		String string;
		BuildConfigToken token;

		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			this.token = (BuildConfigToken) token;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MinusXVMSpecification)) {
				return false;
			}
			MinusXVMSpecification other = (MinusXVMSpecification) obj;
			if (string == null) {
				if (other.string != null) {
					return false;
				}
			} else if (!string.equals(other.string)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}
	}

	private DirTok currentDirTok;
	private Deque<PathLine> pathLines = new ArrayDeque<PathLine>();
	private BuildConfigFile buildConfigFile;
	private List<Invocation> invocations = new ArrayList<Invocation>();
	private InvocationState invocationState;
	private Deque<Invocation> invocationStack = new ArrayDeque<Invocation>();

	public enum InvocationKind {
		REGULAR
		, AUTO, AUTO_GLUE
		, QUESTA, QUESTA_GLUE
		, XILINX, XILINX_GLUE
		, ALTERA, ALTERA_GLUE
		, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND
		, UVVM, UVVM_GLUE
		, UVVM_VVC, UVVM_VVC_GLUE
		, OSVVM, OSVVM_GLUE
		, FROM_SIMLOG, FROM_SIMLOG_GLUE
		, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE;
	}
	public static enum InvocationPrecompiledState {
		AUTO_LOAD,
		MOCK,
		IGNORE
	}

	public MakelibHandler makelibHandler = new MakelibHandler(this);
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler prependInitHandler;
	public String lastPath, cdsXRoot, deValue;
	private IProject project;
	private boolean autoConfigEnabled;
	private Map<String, Integer> argCountOverrides = new HashMap<String, Integer>();
	private Map<String, String> alteraHomeVars = new HashMap<String, String>();
	public boolean strictMode;

	private void configureUvm(final MinusXVMSpecification spec, String questaHome, String questaUvmHome) {
		// An explicit $UVM_HOME takes precedence over any tool installation and only produces a
		// warning.
		if (getenv("UVM_HOME") != null) {
			reportProblem(2,
				"$UVM_HOME is defined as " + getenv("UVM_HOME") + ", overriding default UVM location.", spec.token);
			new XvmProps(spec.token, "$UVM_HOME")
				.addSystemVerilogFile("src/uvm_pkg.sv")
				.addCFile("src/dpi/uvm_dpi.cc")
				.addDir("src")
				.applyProperties(1);
		} else {
			// A compiled Questa UVM library or a detected Questa home selects the Questa-bundled
			// UVM; otherwise the DVT UVM copy is used, and an error is reported if that cannot be
			// found either.
			if (invocationState.fQuestaCompiledUvmLib != null || QuestaHome.detectHome() != null) {
				new XvmProps(spec.token, questaHome + "/verilog_src")
					.addDir(questaUvmHome + "/src")
					.addDir("questa_uvm_pkg-1.2/src")
					.addCFile(questaUvmHome + "/src/dpi/uvm_dpi.cc")
					.addSystemVerilogFile("questa_uvm_pkg-1.2/src/questa_uvm_pkg.sv")
					.addSystemVerilogFile(questaUvmHome + "/src/uvm_pkg.sv")
					.applyProperties(1);
			} else {
				final String dvtUvmHome;
				if ((dvtUvmHome = resolveEnvOrDvtHome("DVT_UVM_HOME", spec.token)) != null) {
					reportProblem(2,
						"Unable to infer Questa installation location, falling back to $DVT_UVM_HOME...", spec.token);
					new XvmProps(spec.token, "$DVT_UVM_HOME")
						.addSystemVerilogFile("src/uvm_pkg.sv")
						.addCFile("src/dpi/uvm_dpi.cc")
						.addDir("src")
						.applyProperties(1);
				} else {
					reportProblem(1, "Unable to infer UVM library location from Questa installation"
						+ " and none of $OVM_HOME $DVT_UVM_HOME is defined"
						, spec.token);
				}
			}
		}
	}

	private void skipFilteredProperties() {
		if (invocationState.fSkipCompileFilter == null) {
			return;
		}
		for (Iterator<BuildConfigProperty> it = invocationState.fProperties.iterator(); it.hasNext();) {
			BuildConfigProperty prop = it.next();
			String value = prop.getValue();

			String type;
			boolean isFile;
			// Only property kinds 0, 5 and 4 are file or directory entries that the skip filter
			// can drop; every other kind is kept.
			switch (prop.getKind()) {
			case 0:
				isFile = true;
				type = "top file";
				break;
			case 5:
				isFile = true;
				type = "lib file (-v)";
				break;
			case 4:
				isFile = false;
				type = "lib dir (-y)";
				break;
			default:
				continue;
			}
			if (invocationState.fSkipCompileFilter.shouldSkip(new ParserPath(value), isFile)) {
				if (autoConfigEnabled) {
					DVTBuildConsoleRegistry.getConsole(project).println("Skipping " + type + ": " + value);
				}
				// Removal goes through the iterator so the property list can be changed while it
				// is being walked.
				it.remove();
			}
		}
	}

	public List<Invocation> getInvocations() {
		return invocations;
	}

	private String resolveEnvOrDvtHome(String envName, Token token) {
		String result = getenv(envName);
		if (result != null) {
			return result;
		}
		// Only variables that have an entry in HOME_PATHS_BY_ENV can fall back to a path under
		// $DVT_HOME.
		String dvtSubPath = HOME_PATHS_BY_ENV.get(envName);
		if (dvtSubPath == null) {
			return null;
		}
		String dvtHome = getenv("DVT_HOME");
		if (dvtHome == null) {
			return null;
		}
		reportProblem(2, "$" + envName + " not defined, using $DVT_HOME" + dvtSubPath
			+ " instead.", token);
		return Path.fromOSString(dvtHome).append(dvtSubPath).toOSString();
	}

	private String resolveVcsWrapDir(final Token token) {
		String vcsHome = getenv("VCS_HOME");
		if (vcsHome != null) {
			return Path.fromOSString(vcsHome).append("etc/uvm/vcs/wrap/").toOSString();
		}
		String dvtHome = getenv("DVT_HOME");
		if (dvtHome != null) {
			return Path.fromOSString(dvtHome).append("predefined_projects/libs/uvm/vcs/wrap/").toOSString();
		}
		reportProblem(1, "Unable to find $VCS_HOME/etc/uvm/vcs/wrap/"
			+ " or $DVT_HOME/predefined_projects/libs/uvm/vcs/wrap/", token);
		return null;
	}

	private void addToolCompatDefines() {
		// Tool-compatibility defines and include directories are added only to invocations that
		// have top files.
		if (!invocationState.hasTopFiles()) {
			return;
		}
		for (Map.Entry<String, String> entry : invocationState.fToolCompat.getSVDefines().entrySet()) {
			invocationState.fProperties.add(new BuildConfigProperty(1
				, entry.getKey(), entry.getValue()));
		}
		for (Map.Entry<String, String> entry : invocationState.fToolCompat.getCDefines().entrySet()) {
			String key = entry.getKey();
			// C defines already set by the user's flags win over the tool-compatibility values.
			if (!invocationState.fCflags.defines.containsKey(key)) {
				invocationState.fCflags.defines.put(key, entry.getValue());
			}
		}
		for (String incdir : invocationState.fToolCompat.getCIncdirs()) {
			// Falls back to the Cadence roots when the variables are not set in the environment.
			String expandedIncdir = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(incdir,
				DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL, new DVTUtilsCommon.IEnvironmentProvider() {
					@Override
					public String getenv(String name) {
						String value = BuildConfigParser.this.getenv(name);
						if (value != null) {
							return value;
						}
						if ("CDSROOT".equals(name)) {
							return BuildConfigParser.this.lastPath;
						}
						if ("CDSXROOT".equals(name)) {
							return BuildConfigParser.this.cdsXRoot;
						}
						return null;
					}
				});
			// Include directories whose variables cannot be resolved, or that do not exist on
			// disk, are dropped silently.
			if (expandedIncdir == null) {
				continue;
			}
			File incdirFile = new File(expandedIncdir);
			if (!incdirFile.isAbsolute()) {
				// Relative include directories are resolved against the current compilation root.
				incdirFile = new File(getCompilationRootForMinusF(), expandedIncdir);
			}
			if (!incdirFile.exists()) {
				continue;
			}
			invocationState.fCflags.incdirs.add(incdirFile.getAbsolutePath());
		}
	}

	private String resolveExternalProgram(String programName, String query) {
		DVTExternalProgramOutputCache.DVTExternalProgram program = DVTExternalProgramOutputCache.getInstance()
			.getProgram(query);
		DVTExternalProgramOutputCache.DVTExternalProgram.Result result = program.getResult(false);
		// A non-blocking query is tried first; the blocking wait and its console message happen
		// only when the program has not finished.
		if (!result.isFinished()) {
			if (!TestHelper.isTestRun()) {
				DVTBuildConsoleRegistry.getConsole(project).println("Waiting for " + programName + " location...");
			}
			result = program.getResult(true);
		}
		if (result.isSuccess()) {
			return result.output;
		}
		DVTLogger.INSTANCE.logError("Build config is unable to use " + programName
			+ " location, status is: " + result.getStatus());
		return null;
	}

	/** Parse a config file. */
	private void parseBuildConfig(final BuildConfigFile buildConfigFile) {
		this.buildConfigFile = buildConfigFile;
		this.project = buildConfigFile.getProject();
		// Without an accessible project with a location nothing is parsed and the invocation list
		// stays as it was.
		if (project == null || project.getLocation() == null || !project.isAccessible()) {
			return;
		}
		buildConfigFile.clearUVMReuse();

		// Start parsing.
		String topConfigPath = Path.fromOSString(buildConfigFile.getPath()).isAbsolute() ? buildConfigFile.getPath()
			: resolveProjectPath(buildConfigFile.getPath());

		final PathLine commandFileLine = new PathLine(topConfigPath, null, 1, null);
		// The top file is pushed before its property is built so that its call depth is recorded
		// as 1.
		pathLines.push(commandFileLine);
		invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), null
			, null, invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
		BuildConfigProperty prop = new BuildConfigProperty(12, topConfigPath)
			.setAttribute("ATTRIBUTE_TOKEN", null)
			.setAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE", null)
			.setAttribute("ATTRIBUTE_CALL_DEPTH", pathLines.size());
		invocationState.fProperties.add(prop);
		// Store comments in the property.
		prop.setAttribute("ATTRIBUTE_COMMENT_LINES_LIST", commandFileLine.commentLines);

		parseFile(topConfigPath);
		// Nothing after parsing runs, not even the cache update or publishing, when the config
		// file does not exist.
		if (!this.buildConfigFile.exists()) {
			return;
		}
		// The final invocation is closed here; tool-specific kinds then get a glue state whose
		// parent is that invocation, and it stays on the invocation stack while the matching
		// initializer runs.
		Invocation inv = finishInvocation(currentDirTok, true);
		if (inv != null) {
			processMakelibs(inv, makelibHandler);
			collectInvocation(inv);
			invocationStack.push(inv);
			if (inv.getState().fKind == InvocationKind.AUTO) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.AUTO_GLUE;
				runAutoConfig(inv, null);
			} else if (inv.getState().fKind == InvocationKind.FROM_SIMLOG) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				initSimLog(inv, null);
			} else if (inv.getState().fKind == InvocationKind.XILINX) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.XILINX_GLUE;
				initXilinxLibs(inv);
			} else if (inv.getState().fKind == InvocationKind.QUESTA) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.QUESTA_GLUE;
				initQuestaLibs(inv);
			} else if (inv.getState().fKind == InvocationKind.ALTERA) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.ALTERA_GLUE;
				processAlteraInit(inv);
			} else if (inv.getState().fKind == InvocationKind.UVVM) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.UVVM_GLUE;
				initUvvm(inv);
			} else if (inv.getState().fKind == InvocationKind.UVVM_VVC) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				initUvvmVvc(inv);
			} else if (inv.getState().fKind == InvocationKind.OSVVM) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.OSVVM_GLUE;
				initOsvvm(inv);
			} else if (inv.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				invocationState = new InvocationState(this, buildConfigFile.getToolCompat(), inv, null,
					invocationStack, invocations, project, this.buildConfigFile, cdsXRoot, argCountOverrides);
				invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				initPrecompiledLoad(inv);
			}
			// Post-makelib handling runs only after the invocation is popped, mirroring the
			// pre-makelib handling done before it was pushed.
			invocationStack.pop();
			processMakelibs(inv, makelibpostHandler);
		}

		insertUvmInitAndDedupe();
		checkDvtInitEffect();
		checkLibrariesAndIncremental();

		this.buildConfigFile.setCache(invocations);
		updatePrecompiledDb();
		updateAutoLinkRoots();

		BuildConfigManager.publishInvocations(invocations);
		DVTBuildConsoleRegistry.getConsole(project).flush();
	}

	private void updatePrecompiledDb() {
		// Deactivated first so that the database stays inactive when the mode is neither auto-save
		// nor Xilinx/Altera save, or until a selection proves all invocations are covered.
		PrecompiledDBManager.getInstance().setActive(false);
		Set<Invocation> invocationsToSave;
		BuildConfigManagerCommon.PrecompileGlobalMode mode = BuildConfigManager.getPrecompileMode(project, true);
		if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE) {
			invocationsToSave = selectAutoSaveInvocations();
		} else if (mode == BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE) {
			invocationsToSave = selectXilinxAlteraInvocations();
		} else {
			return;
		}
		PrecompiledDBUtils.saveInvocations(project, this, invocationsToSave);
		BuildConfigManagerCommon.setPrecompileRequested(project, true);
	}

	private Set<Invocation> selectAutoSaveInvocations() {
		// Invocations sharing a library name get a numbered suffix.
		Map<String, Integer> libNameCount = new HashMap<String, Integer>();
		for (Invocation inv : invocations) {
			if (BuildConfigManager.isSkippedFromPrecompilation(inv)) {
				continue;
			}
			// Mocked or ignored invocations keep their library name and do not advance the
			// per-library count.
			if (inv.getState().fPrecompiledState == InvocationPrecompiledState.MOCK
				|| inv.getState().fPrecompiledState == InvocationPrecompiledState.IGNORE) {
				continue;
			}
			String libName = PrecompiledDBUtils.getLibraryName(inv.getLibName(), inv.getToolCompat());
			Integer libNameInvNumber = libNameCount.get(libName);
			// The first invocation of a library keeps the plain name; later ones get "__dvt_inv_"
			// plus a count, e.g. three invocations of "work" become "work", "work__dvt_inv_2",
			// "work__dvt_inv_3".
			if (libNameInvNumber != null) {
				libNameInvNumber++;
				inv.getState().fLibrary = libName + "__dvt_inv_" + libNameInvNumber;
			} else {
				libNameInvNumber = 1;
				inv.getState().fLibrary = libName;
			}
			libNameCount.put(libName, libNameInvNumber);
		}

		java.nio.file.Path preCompiledDBPath = Paths.get(BuildConfigManager.getPrecompiledDBPath(project));
		Set<String> precompiledLibs = PrecompiledDBManager.getInstance().getSelectedNames();
		precompiledLibs.addAll(BuildConfigManager.getExcludedLibraries(project));

		Map<String, String> libsPaths = PrecompiledDBUtils.getLibraryPaths(preCompiledDBPath);

		// Cached invocations per library, used to compare against the current ones.
		Map<String, List<Invocation>> cachedInvocationsPerLib = new HashMap<String,List<Invocation>>();
		ActiveBuildConfig activeBC = BuildConfigManager.getActiveBuildConfigs().get(project);
		try {
			for (Invocation invocation : BuildConfigManager.readConfigLevel(
					(Path) Path.fromPortableString(preCompiledDBPath.toString()), activeBC.getName(), project)
					.getCachedInfo()) {
				String libName = PrecompiledDBUtils.normalizeLibName(invocation.getLibName());
				cachedInvocationsPerLib.putIfAbsent(libName, new ArrayList<Invocation>());
				cachedInvocationsPerLib.get(libName).add(invocation);
			}
		} catch (Exception e) {
			// Missing cached information is ignored.
		}

		Map<Integer, Boolean> precompiledMapping = PrecompiledDBUtils.getPrecompiledMapping(project, invocations,
			BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_SAVE);

		PrecompiledDBManager.getInstance().clearIndexedStrings();

		// Choose invocations to save.
		int invocationsCount = invocations.size() , excludedInvocationsCount = 0;

		Set<Invocation> invocationsToBeSaved = new HashSet<Invocation>();
		for (int invocationNumber = 0; invocationNumber < invocationsCount; invocationNumber++) {
			Invocation invocation = invocations.get(invocationNumber);
			Boolean shouldBePrecompiled = precompiledMapping.get(invocationNumber);
			// Invocations excluded here still consume the head of their library's cached list, so
			// the next non-excluded invocation of that library is compared with the cached entry
			// at its own position.
			if (precompiledLibs.contains(invocation.getLibName()) || BuildConfigManager.getFiles(invocation, LanguageKind.VLOG).isEmpty() || BuildConfigManager.isExcludedFromPrecompilation(project, invocation)) {
				excludedInvocationsCount++;
				precompiledLibs.add(invocation.getState().fLibrary);
				List<Invocation> lista = cachedInvocationsPerLib.get(PrecompiledDBUtils.normalizeLibName(invocation.getLibName()));
				if (lista != null && !lista.isEmpty()) {
					lista.remove(0);
				}
			} else if (libsPaths.containsKey(invocation.getLibName()) && matchesCachedInvocation(invocation, cachedInvocationsPerLib) &&
				Boolean.TRUE.equals(shouldBePrecompiled)) {
				PrecompiledDBManager.getInstance().putIndexedString(invocationNumber, libsPaths.get(invocation.getLibName()));
			} else {
				invocationsToBeSaved.add(invocation);
			}
		}
		// All invocations should either be excluded from precompilation, already precompiled or to be processed.
		boolean foundAll = invocationsCount == (excludedInvocationsCount + PrecompiledDBManager.getInstance().getIndexedStrings().size());
		PrecompiledDBManager.getInstance().setActive(foundAll);

		return invocationsToBeSaved;
	}

	private Set<Invocation> selectXilinxAlteraInvocations() {
		// Precompilation switches are read only from the first invocation's properties; this
		// expects at least one invocation.
		List<DisableXilinxAlteraPrecompilation> firstProperties = BuildConfigManager.getDisabledPrecompilations(project, this.invocations.get(0).getProperties());
		boolean disableAltera = firstProperties.contains(DisableXilinxAlteraPrecompilation.ALTERA);
		boolean disableXilinx = firstProperties.contains(DisableXilinxAlteraPrecompilation.XILINX);

		int excludedInvocationsCount = 0;
		Map<String, Set<Invocation>> invocationsPerLibName = new HashMap<String, Set<Invocation>>();
		for (Invocation invocation : invocations) {
			String libName = invocation.getLibName();
			if (!PrecompiledDBUtils.isXilinxAlteraLibrary(libName, alteraHomeVars, disableAltera, disableXilinx)) {
				// Non-Xilinx/Altera libraries are added to the selected names and counted as
				// excluded so the final completeness check still balances.
				PrecompiledDBManager.getInstance().getSelectedNames().add(libName);
				excludedInvocationsCount++;
				continue;
			}
			Set<Invocation> invocationsWithSpecificLibName = invocationsPerLibName.get(libName);
			if (invocationsWithSpecificLibName == null) {
				// Identity-based set, so invocations that compare equal by value are still kept
				// apart.
				invocationsWithSpecificLibName = Collections.newSetFromMap(new IdentityHashMap<Invocation, Boolean>());
				invocationsPerLibName.put(libName, invocationsWithSpecificLibName);
			}
			invocationsWithSpecificLibName.add(invocation);
		}
		java.nio.file.Path preCompiledDBPath = Paths.get(BuildConfigManager.getXilinxAlteraDBPath(project));
		Map<Integer, Boolean> precompiledMapping = PrecompiledDBUtils.getPrecompiledMapping(project,
			invocationsPerLibName.values().stream().flatMap(Set::stream).collect(Collectors.toList()),
			BuildConfigManagerCommon.PrecompileGlobalMode.XILINX_ALTERA_SAVE);

		Map<String, String> libsPaths = PrecompiledDBUtils.getLibraryPaths(preCompiledDBPath);


		Set<Invocation> invocationsToBeSaved = new HashSet<Invocation>();
		for (Map.Entry<String, Set<Invocation>> entry : invocationsPerLibName.entrySet()) {
			String currentLibName = entry.getKey();
			Set<Invocation> invocationsWithSpecificLibName = entry.getValue();
			// A library is saved again as a whole if it has no stored path, any of its invocations
			// is not precompiled, or it is outdated; otherwise each invocation is mapped by its
			// own invocation number to the library name.
			if (!libsPaths.containsKey(currentLibName) || !PrecompiledDBUtils.areAllPrecompiled(precompiledMapping, invocationsWithSpecificLibName) ||
				PrecompiledDBUtils.isLibraryOutdated(project, currentLibName, preCompiledDBPath, invocationsWithSpecificLibName)) {
				invocationsToBeSaved.addAll(invocationsWithSpecificLibName);
				continue;
			}
			invocationsWithSpecificLibName.forEach(invocation -> {
				int invocationNumber = invocation.getState().invocationNumber;
				PrecompiledDBManager.getInstance().putIndexedString(invocationNumber, currentLibName);
			});
		}
		// All invocations should either be excluded from precompilation, already precompiled or to be processed.
		boolean foundAll = invocations.size() == (excludedInvocationsCount + PrecompiledDBManager.getInstance().getIndexedStrings().size());
		PrecompiledDBManager.getInstance().setActive(foundAll);

		return invocationsToBeSaved;
	}

	private boolean matchesCachedInvocation(Invocation invocation,
			Map<String, List<Invocation>> cachedInvocationsPerLib) {
		boolean foundIdenticalInfo = false;
		String libName = PrecompiledDBUtils.normalizeLibName(invocation.getLibName());
		if (libName != null) {
			List<Invocation> lista = cachedInvocationsPerLib.get(libName);
			if (lista != null && !lista.isEmpty()) {
				// The cached list for a library is consumed in order: each call removes the head,
				// so the Nth current invocation of a library is compared with the Nth cached one.
				// Calling this twice for one invocation shifts every later comparison.
				Invocation firstFromMap = lista.remove(0);
				foundIdenticalInfo = invocation.getState().equals(firstFromMap.getState());
			}
		}
		return foundIdenticalInfo;
	}

	private void updateAutoLinkRoots() {
		Map<String, AutoLinkRoot> autoLinkRoots = BuildConfigManager.getAutoLinkRoots(project);
		if (autoLinkRoots == null || autoLinkRoots.isEmpty()) {
			return;
		}
		// Paths are replaced with their expanded form only once, while they are not yet marked as
		// expanded.
		if (BuildConfigManager.isAutoLinkRootsExpanded(project)) {
			return;
		}
		for (final AutoLinkRoot autoLinkRoot : autoLinkRoots.values()) {
			autoLinkRoot.setPath(autoLinkRoot.getExpandedPath().toOSString());
		}
	}
}
