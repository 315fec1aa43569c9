/*
 * Runs a full parse of the batch project and turns the parser's progress events into
 * reflection-model updates, problem reports, console messages and report entries. build2 calls
 * fullParse, which cleans the reflection project and hands this object to
 * EBuilderUtils.buildProject as both build-status provider and parsing listener, so parsing is
 * called back during that call. Counters shared across events (totalModules, loadedModules,
 * skippedModules and the cluster fields) are reset by the pre-load event and advanced per loaded
 * module. The test-phase callbacks (beginTask, setTotalWork, startTestFile, beforeTestLoad) switch
 * module handling to test imports. After parsing, build2 persists a compressed map from
 * build-config property values to MD5s, plus the plugin version.
 */
package ro.evvono.edt.base.builders;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.customreport.CRFile;
import ro.evvono.dvt.model.persistence.PersistenceBenchmark;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.floatingwidgets.EFNotificationProvider;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.IParsingInfo;
import ro.evvono.etools.eparser.IParsingListener;
import ro.evvono.etools.eparser.ModuleLoadedParsingInfo;
import ro.evvono.etools.eparser.ModuleStartedParsingInfo;
import ro.evvono.etools.eparser.PreLoadParsingInfo;
import ro.evvono.etools.eparser.ScanningParsingInfo;

public class AbstractEContributor extends AbstractBuildContributor implements EBuilderUtils.IBuildStatusProvider, IParsingListener {

	public static final String CONTEXT_BUILDER_ID = "ro.evvono.edt.contextbuilder";
	public static final String FILELIST_MD5_SUFFIX = "_filelist_md5";
	private boolean testPhase;
	/**
	 * Module paths that fall under this prefix are treated as not found: they are counted in
	 * skippedModules and get no EModuleInfo.
	 */
	private final IPath notFoundPath = Path.fromOSString("__etools__file_not_found");
	private String projectName;

	// properties for initialization

	private int totalModules;
	private int skippedModules;
	private int testCount;
	private ParserPath currentTestPath;
	private int testIndex;
	/**
	 * Paths loaded for the current test, collected in case 3 of parsing and handed to the test
	 * file's own EModuleInfo; beforeTestLoad empties it.
	 */
	private List<ParserPath> importedTestPaths = new ArrayList<ParserPath>();
	/**
	 * Flags received through initProgress and passed unchanged into every EModuleInfo built by
	 * parsing.
	 */
	private int parseFlags;

	// properties for change

	private int loadedModules;
	/**
	 * Index that loadedModules reaches at the end of the current cluster; recomputed by
	 * updateClusterState when the cluster changes.
	 */
	private int clusterNofModules;
	private int lastClusterIndex;
	private boolean buildRunning;
	private int cleanedTestModules;
	/**
	 * Milliseconds spent handling loaded modules that are not __edt__ paths; reset by fullParse
	 * and summed in case 3 of parsing.
	 */
	private long elabTime;
	/**
	 * Filled with one CRFile per reported module in case 3 of parsing.
	 */
	private List<CRFile> reportFiles = new ArrayList<CRFile>();

	private EPoolingCancelThread cancelThread;

	/**
	 * Returns the live list rather than a snapshot.
	 */
	public List<CRFile> getReportFiles() {
		return reportFiles;
	}

	/**
	 * Always returns null. The options map holds string values, so only the exact string "true"
	 * for justClean or testsOnly enables those modes. The MD5 map and the version are written
	 * after the parse whatever its outcome.
	 */
	@SuppressWarnings("rawtypes")
	public IProject[] build2(final int kind, final Map options, final IProgressMonitor monitor) throws CoreException {
		// check if the current build is a fake one and stop the build
		if ((options != null) && options.containsKey("justClean") && options.get("justClean").equals("true")) {
			return null;
		}
		IProject project = getBatchProject();
		if (project == null) {
			return null;
		}

		IEProject eProject = getPluginConfig().getEModelManager().getModel().getEProject(project);
		if (eProject == null) {
			return null;
		}
		eProject.setParserInstance(fullParse(monitor, options != null && options.containsKey("testsOnly") && options.get("testsOnly").equals("true")));
		// write BuildConfigProperty MD5
		writeFilelistMd5(getPluginConfig().getRfManager().getRfProjectWithoutRestore(project),
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

		// write DVT version
		writeDvtVersion(getPluginConfig().getRfManager().getRfProjectWithoutRestore(project),
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

		return null;
	}

	/**
	 * Saves a dictionary with the properties MD5 until now
	 * 
	 * @param rfProject
	 * @param mode - persistence mode used for logging.
	 */
	private void writeFilelistMd5(IRfSingleLangProject rfProject,
			BuildConfigManagerCommon.PersistenceModeWrapper mode) {
		try {
			// The dictionary folder is .dvt/.build_config_dict under the project location.
			Path md5_filelist_path = (Path) rfProject.getProject().getLocation().append(".dvt")
					.append(".build_config_dict");

			// A missing folder that cannot be created ends the write through the catch below,
			// which only logs at debug level.
			if (!md5_filelist_path.toFile().exists() && !md5_filelist_path.toFile().mkdirs()) {
				throw new IOException("Failed to create build config dict directory.");
			}
			String buildConfigName = BuildConfigManagerCommon.getCurrentBuildConfig(rfProject.getProject())
					.getName();
			String md5FilelistFile = md5_filelist_path.append(buildConfigName + FILELIST_MD5_SUFFIX).toOSString();

			// Resources close innermost first, so the object stream is flushed through the
			// deflater and the compressed data is finished before the file stream closes.
			try (
					OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(
							new File(md5FilelistFile)))) {
				try (
						// save the dictionary with md5 for each file path from buildConfigProperties
						OutputStream compressorStream = new BufferedOutputStream(new DeflaterOutputStream(fileStream,
								new Deflater(Deflater.BEST_SPEED)))) {
					try (
							ObjectOutputStream oos = new ObjectOutputStream(compressorStream)) {
						// The map is serialized with Java serialization, so a reader must use an
						// ObjectInputStream over an inflater stream.
						oos.writeObject(buildPropertyMap(rfProject.getProject()));
					}
				}
			}
		} catch (Exception e) {
			logPersistence(rfProject.getProject(), "Write filelist MD5 for : " + e.getMessage(), mode);
		}
	}

	/**
	 * Saves the currently installed DVT version to the dvt_version file.
	 *
	 * @param rfProject
	 * @param mode - persistence mode used for logging.
	 */
	private void writeDvtVersion(IRfSingleLangProject rfProject, BuildConfigManagerCommon.PersistenceModeWrapper mode) {
		if (rfProject == null) {
			return;
		}
		// When no persistence path resolves, nothing is written and nothing is logged.
		String dvtVersionPath = BuildConfigManager.resolvePersistencePath(
				rfProject.getProject(), "dvt_version", false,
				BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
		if (dvtVersionPath == null) {
			return;
		}
		try (
				Writer dvtVersionWriter = new BufferedWriter(new FileWriter(new File(dvtVersionPath)))) {
			// FileWriter truncates any existing file, so the file only ever holds the latest
			// version string.
			dvtVersionWriter.write(String.valueOf(DVTPlugin.getInstance().getVersion()));
		} catch (PersistenceCancelException e) {
			logPersistence(rfProject.getProject(), "Save cancelled by user", mode);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Write DVT Version file failed for: ", e);
		}
	}

	/**
	 * Keys are the raw property values and each value is the MD5 that DVTFileUtils computes for
	 * that string. Two properties with the same value collapse into one entry.
	 */
	private Map<String, String> buildPropertyMap(IProject project) {
		Map<String, String> propertiesDict = new HashMap<String, String>();
		for (BuildConfigProperty prop : BuildConfigManager.getKind12PropertiesAll(project)) {
			String stringValue = prop.getValue();
			propertiesDict.put(stringValue, DVTFileUtils.getInstance().computeMd5(stringValue));
		}
		return propertiesDict;
	}

	/**
	 * Uniform [PERSISTENCE] logging wrapper.
	 */
	private void logPersistence(IProject project, String message,
			BuildConfigManagerCommon.PersistenceModeWrapper mode) {
		// Produces lines such as "[PERSISTENCE myProj<mode text>] message"; a null project gives
		// an empty name.
		DVTLogger.INSTANCE.logDebug("[PERSISTENCE " + (project != null ? project.getName() : "")
				+ PersistenceBenchmark.describeMode(mode) + "] " + message);
	}

	/**
	 * Returns null when the batch project has no reflection project. Otherwise it returns the
	 * project's parser instance, even if the build later throws, since exceptions are only logged.
	 */
	protected EParser fullParse(IProgressMonitor monitor, boolean testsOnly) {
		buildRunning = false;
		EParser result = null;
		IProject project = getBatchProject();
		RfProject rfProject = getPluginConfig().getRfManager().getRfProjectWithoutRestore(project);
		if (rfProject == null) {
			return result;
		}
		// A tests-only build drops only the test modules. Their count is kept so that
		// fullBuildStarted can resume loadedModules from there, while a normal build cleans
		// everything.
		if (testsOnly) {
			try {
				this.cleanedTestModules = rfProject.cleanTests();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} else {
			rfProject.clean();
		}
		rfProject.setLastFullBuildStartMemory();
		rfProject.setLastFullBuildStartTime();

		try {
			projectName = project.getName();

			// The reflection project is looked up again here and can differ from rfProject if it
			// was replaced meanwhile.
			if (project.exists() && getPluginConfig().getRfManager().getRfProjectWithoutRestore(project) != null) {
				// Module loads count as main build modules until the beginTask callback of this
				// object switches testPhase on.
				testPhase = false;
				monitor.beginTask(projectName + ": " + "Init ...", 100);
				IEProject eProject = getPluginConfig().getEModelManager().getModel().getEProject(project);
				result = eProject.getParserInstance();
				PePe.init(result, true);

				// keep the EParser of the running full build on the project until it ends
				rfProject.fFullBuildEParser = result;

				long start = System.currentTimeMillis();
				elabTime = 0;
				// This object is passed twice, as status provider and as parsing listener; every
				// parsing event below arrives during this call.
				EBuilderUtils.buildProject(getPluginConfig(), this, this, result, eProject, testsOnly);
				setMessage("*** Done parsing [total: " + (System.currentTimeMillis() - start) + " ms, elab: "
						+ elabTime + " ms] ***");
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			rfProject.fFullBuildEParser = null;
		}
		return result;
	}

	private IProject getBatchProject() {
		return RfMixedLangManager.BATCH_PROJECT;
	}

	@Override
	public boolean isCanceled() {
		// Outside a running build this never reports cancellation. Within one, it does so when the
		// build manager reports a cancel or the memory monitor is in ERROR state.
		if (DVTStartupConstants.buildRunning.get()) {
			if (BuildManager.INSTANCE.isBuildCanceled()
					|| MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	public void parsing(final IParsingInfo parserInfo) {
		// skip parsing events while the memory monitor is in error state
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			return;
		}
		// Only kinds 0 to 3 are handled and any other kind is ignored. Every handled kind first
		// resets the cancel thread's ticks, so startParsing must have created cancelThread before
		// events arrive.
		switch (parserInfo.getKind()) {
		case 0:
			// scanning: reset idle ticks on every progress event
			cancelThread.resetTicks();
			ScanningParsingInfo scanningParsingInfo = (ScanningParsingInfo) parserInfo;
			ParserPath path = new ParserPath(scanningParsingInfo.getModuleFullName());
			// Paths containing __edt__ are processed but never shown on the console.
			if (path.path.indexOf("__edt__") == -1) {
				setMessage("Scanning " + path + " [" + scanningParsingInfo.getDuration() + " ms] ...");
			}
			break;
		case 1:
			// pre-load
			cancelThread.resetTicks();
			// The pre-load of a test load is ignored, so the main build's totals and counters
			// survive into the test phase.
			if (isCanceled() || testPhase) {
				return;
			}

			totalModules = ((PreLoadParsingInfo) parserInfo).getNofModules();
			skippedModules = 0;
			// Starting at -1 makes the first updateClusterState call move loadedModules to 0 and
			// always take the new-cluster branch.
			loadedModules = -1;
			clusterNofModules = -1;
			lastClusterIndex = -1;
			break;

		case 2:
			// module load started
			cancelThread.resetTicks();
			if (isCanceled()) {
				return;
			}

			ModuleStartedParsingInfo startInfo = (ModuleStartedParsingInfo) parserInfo;

			path = new ParserPath(startInfo.getModuleFullName());
			// Set for every started module, including not-found ones, since it runs before the
			// prefix check.
			PropertiesManager.setLanguageSyntax(path, IBuildConfigParserConstants.LanguageSyntax.E_1647_2011.id);

			if (notFoundPath.isPrefixOf(Path.fromOSString(path.path))) {
				// skip
			} else if (path.path.indexOf("__edt__") == -1) {
				if (!testPhase) {
					setMessage("Loading (" + (loadedModules - 8) + "/" + (totalModules - 11) + ") " + path + " ...");
				} else {
					// During the test phase each imported file gets a session property marking it
					// as imported.
					PropertiesManager.setSessionProperty(
							RfMixedLangManager.getInstance().getProject().getFile(Path.fromOSString(path.path)),
							PropertyTypes.IMPORTED_FILE_KEY,
							"*");
					setMessage("Loading " + path + "\n    imported by test (" + (testIndex + 1) + "/" + testCount
							+ ") " + currentTestPath + " ...");
				}
			}
			break;
		case 3:
			// module loaded
			cancelThread.resetTicks();
			if (isCanceled()) {
				return;
			}
			ModuleLoadedParsingInfo loadedInfo = (ModuleLoadedParsingInfo) parserInfo;

			path = new ParserPath(loadedInfo.getModuleFullName());
			path.setMd5(loadedInfo.getMD5());
			// File.lastModified gives 0 when the file does not exist.
			path.setLastModified(new File(path.path).lastModified());
			path.setSize(loadedInfo.getFileSize());

			IPath ipath = Path.fromOSString(path.path);
			if (notFoundPath.isPrefixOf(ipath)) {
				// skip
				skippedModules++;
			} else {
				EModuleInfo moduleInfo = null;

				IProject project = getBatchProject();
				if (!testPhase) {
					// Modules past this bound get no EModuleInfo and are neither reported nor
					// built: of the pre-load's modules, the last one read, which is the load's root
					// (a module is read after those it imports), e.g. the generated patch file.
					// Not-found modules raise skippedModules and so lower the bound.
					if (loadedModules + 3 <= totalModules - skippedModules) {
						updateClusterState(loadedInfo, false);

						moduleInfo =
								new EModuleInfo(project, path, loadedInfo.getModuleAST(), loadedInfo
										.getModuleErrors(),
										loadedInfo.getModuleWarnings(), loadedInfo.getModuleComments(), loadedInfo.isDVTEncrypted(),
										loadedInfo.isSNEncrypted(), null, lastClusterIndex, loadedModules,
										clusterNofModules, loadedInfo.getClusterNofModules(), true, null, null, true, parseFlags, getLanguageKind());
					}
				} else {
					updateClusterState(loadedInfo, true);

					importedTestPaths.add(path);
					// Imports of a test record the test they came from, while the test file itself
					// gets the list of paths imported so far.
					if (!currentTestPath.equals(path)) {
						moduleInfo =
								new EModuleInfo(project, path, loadedInfo.getModuleAST(), loadedInfo
										.getModuleErrors(),
										loadedInfo.getModuleWarnings(), loadedInfo.getModuleComments(), loadedInfo.isDVTEncrypted(),
										loadedInfo.isSNEncrypted(), null, lastClusterIndex, loadedModules,
										clusterNofModules, loadedInfo.getClusterNofModules(), false, null, currentTestPath, true, parseFlags,
										getLanguageKind());
					} else {
						moduleInfo =
								new EModuleInfo(project, path, loadedInfo.getModuleAST(), loadedInfo
										.getModuleErrors(),
										loadedInfo.getModuleWarnings(), loadedInfo.getModuleComments(), loadedInfo.isDVTEncrypted(),
										loadedInfo.isSNEncrypted(), null, lastClusterIndex, loadedModules,
										clusterNofModules, loadedInfo.getClusterNofModules(), false, importedTestPaths, path, true, parseFlags,
										getLanguageKind());
					}
				}

				// mark skipped files as ignored before the module info is built
				if (moduleInfo != null && BuildConfigManager.getSkipCompileFilter(getBatchProject()).shouldSkip(path, true)) {
					moduleInfo.setIgnoredFile(true);
				}

				// The timing below covers problem reporting as well as building the module.
				long start = System.currentTimeMillis();

				if (moduleInfo != null) {
					List<? extends EToolsException> errors = moduleInfo.getModuleErrors();

					if (errors != null && !errors.isEmpty()) {
						for (EToolsException exception : errors) {
							DVTProblemManager.getInstance().addProblem(
									Bridge.fromToolsException(getBatchProject(), exception, exception.getFilename(), true, false));
						}
					}

					errors = moduleInfo.getModuleWarnings();

					if (errors != null && !errors.isEmpty()) {
						for (EToolsException exception : errors) {
							DVTProblemManager.getInstance().addProblem(
									Bridge.fromToolsException(getBatchProject(), exception, exception.getFilename(), true, false));
						}
					}

					try {
						// A missing tryRestore property counts as false.
						Boolean tryRestore = (Boolean) RfMixedLangManager.BATCH_PROJECT.getSessionProperty(
								DVTStartupConstants.tryRestore);
						// During a running build, or when a restore is being tried, the module is
						// handed to the model manager's build listeners. Otherwise it is built into the
						// reflection model straight away.
						if (DVTStartupConstants.buildRunning.get() || tryRestore != null && tryRestore) {
							getPluginConfig()
							.getEModelManager()
							.fireFullBuild(moduleInfo);
						} else {
							RfProject rfLangProject =
									getPluginConfig().getRfManager().getRfProjectWithoutRestore(
											getBatchProject());
							rfLangProject.build(moduleInfo, false, false);
						}
					} catch (CoreException e1) {
					}
				}

				long elab = System.currentTimeMillis() - start;
				if (path.path.indexOf("__edt__") == -1) {
					elabTime += elab;
					if (moduleInfo != null) {
						// The report index counts files after the predefined ones: with 5
						// predefined files and module index 7 it is 3.
						CRFile file = new CRFile(path.path,
								0, getLanguageKind().DISPLAY_NAME,
								moduleInfo.getModuleIndex() - RfPredefinedCodeLoader.PREDEF_FILES_LIST.length + 1,
								loadedInfo.getDuration());
						reportFiles.add(file);
					}
					setMessage("Done " + path + " [" + loadedInfo.getDuration() + " ms] ...");
				}
			}

			break;
		}
	}

	/**
	 * Recomputes the cluster end when the cluster index changes, and in the test phase whenever
	 * the index is 0. Example: loadedModules 4, a new cluster index and 5 modules in the cluster
	 * give clusterNofModules 9. Later modules of the same cluster leave it at 9 while
	 * loadedModules counts on.
	 */
	private final void updateClusterState(final ModuleLoadedParsingInfo loadedInfo, final boolean isTest) {

		int clusterIndex = loadedInfo.getClusterIndex();
		if (!((clusterIndex == lastClusterIndex) && !(isTest && clusterIndex == 0))) {
			clusterNofModules = loadedModules + loadedInfo.getClusterNofModules();
		}

		loadedModules++;
		lastClusterIndex = clusterIndex;
	}

	@Override
	public void setMessage(final String message) {
		// Plain messages go to the batch project's build console, while addMessage logs as an
		// error there.
		DVTBuildConsoleRegistry.getConsole(getBatchProject()).log(message);
	}

	@Override
	public void updateTask(final String message, int ticks) {
	}

	@Override
	public void buildDone() {
	}

	@Override
	public void setTaskName(final String message) {
	}

	@Override
	public void addMessage(final String message) {
		DVTBuildConsoleRegistry.getConsole(getBatchProject()).logError(message);
	}

	@Override
	public void startParsing() {
		// A new cancel thread is created per parse, replacing any earlier one.
		cancelThread = new EPoolingCancelThread();
	}

	@Override
	public void startMonitoring(final EParser parser, final IEProject eProject) {
		// Outside a running build the thread is created but not started, and endParsing still
		// calls stop on it.
		if (!DVTStartupConstants.buildRunning.get()) {
			return;
		}
		cancelThread.start(BuildManager.INSTANCE.getBuildMonitor(), parser, eProject, false);

	}

	@Override
	public void endParsing() {
		cancelThread.stop();
	}

	@Override
	public void done() {

	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		// Nothing in this class turns testPhase off again except the next fullParse.
		testPhase = true;

	}

	@Override
	public void subTask(String status) {

	}

	@Override
	public void worked(int work) {

	}

	@Override
	public void beforeTestLoad() {
		importedTestPaths.clear();
	}

	@Override
	public void setTotalWork(int total) {
		testCount = total;
		// testIndex is zero-based; console messages show it plus one.
		testIndex = 0;
	}

	@Override
	public void startTestFile(ParserPath path, int index) {
		testIndex = index;
		currentTestPath = path;
	}

	@Override
	public void initProgress(int progress) {
		this.parseFlags = progress;
	}

	@Override
	public void setCurrentModule(String message) {
		this.cancelThread.setInterruptMessage(message);
	}

	public int getTotalModules() {
		return totalModules;
	}

	/**
	 * Before the full build is handed to the parser,
	 * the current loadedModules is reset to cleanedTestModules.
	 */
	@Override
	public void fullBuildStarted() {
		// After a tests-only clean this makes module numbering continue after the kept modules
		// instead of restarting.
		this.loadedModules = this.cleanedTestModules;

	}

	/**
	 * The language this contributor builds: e here; a language built on the e model (SLN) overrides
	 * the configuration, the language kind and the names below.
	 */
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	public String getMonitorLabelPrefix() {
		return "[e build] ";
	}

	public String getBuilderCallerName() {
		return "e Builder";
	}

	public DVTFNotificationProvider getFNotificationProvider() {
		return EFNotificationProvider.getInstance();
	}

	public void deleteMarkersAndProperties(IProject project) {
		// The e categories are used and no task marker is removed.
		deleteMarkersAndProperties(project, EProblemCategories.eSyntaxCategory, EProblemCategories.eNameCheckingCategory, null);
	}

	/**
	 * Removes the syntax and name checking problems of the project (markers and model) and the
	 * persistent task markers of the given marker type.
	 */
	public static void deleteMarkersAndProperties(IProject project, DVTProblemCategory syntax, DVTProblemCategory nameChecking, String taskMarker) {
		try {
			for (DVTProblemCategory category : new DVTProblemCategory[] { syntax, nameChecking }) {
				project.deleteMarkers(category.getMarkerId(), true, IResource.DEPTH_INFINITE);
				DVTProblemManager.getInstance().removeProblemsWithCategory(project, category);
			}
			if (taskMarker != null)
				project.deleteMarkers(taskMarker, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
