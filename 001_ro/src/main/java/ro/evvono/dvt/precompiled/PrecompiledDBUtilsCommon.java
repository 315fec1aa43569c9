/*
 * Provides static helpers for the precompiled databases of an Eclipse project: checking them,
 * building them, deciding whether they are still current, and reporting problems. Integrity checks
 * follow a fixed order of calls: clearMd5Checksums truncates the checksum file, recordFileChecksum
 * appends one "name md5" row per database file, and checkDatabaseIntegrity later hashes a fixed
 * list of files again and compares the results against those rows. verifyPrecompiledDatabases,
 * buildPrecompiledInvocations and loadCompiledFileResults run their per-invocation work on a pool
 * from createThreadPool and then block in shutdownAndWait until every task ends. Shared static
 * state consists of per-project maps of precompiled file status and directory substitutes, plus
 * two process-wide flags, precompileActive and regenerationFailed, which later calls read and
 * reset.
 */
package ro.evvono.dvt.precompiled;

import antlr.Token;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PrecompileGlobalMode;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.MissingPrecompileCmdDialog;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MD5InputStream;

/**
 * Every member is static and the class keeps no instance state, so callers use it only through its
 * static methods and constants.
 */
public abstract class PrecompiledDBUtilsCommon {

    public static final String MSG_DB_WILL_BE_DELETED = "The existing precompiled database will be deleted.";

    public static final String MSG_DB_CORRUPTED = "Precompiled database is corrupted";

    /**
     * Appends MSG_DB_WILL_BE_DELETED, so the deletion warning in the prompt is the same text as
     * the standalone message.
     */
    public static final String MSG_REBUILD_PROMPT = "Unable to load the precompiled database because it is corrupted.\n"
            + "Do you want to rebuild the precompiled database?\n\n"
            + MSG_DB_WILL_BE_DELETED;

    public static final String TITLE_LOAD_FAILED = "Precompiled databases cannot be loaded";

    public static final String MSG_LOAD_FAILED_REBUILD_ADVICE = "Unable to load precompiled databases for this project.\nIt is recommended to rebuild the precompiled databases.";

    public static final String MSG_LOAD_FAILED = "Precompiled databases could not be loaded.";

    public static final String MSG_MISSING_DB_DIRECTORY = "Missing precompiled database directory.";

    /**
     * Results of checkDatabaseIntegrity, tested in this order: a missing root directory, a missing
     * version directory, then unreadable or mismatched files. Only ALL_GOOD lets a database load.
     */
    public enum IntegrityStateEnum {
        ALL_GOOD, PRECOMPILED_DIRECTORY_NOT_FOUND, VERSION_DIRECTORY_NOT_FOUND, CORRUPTED_FILES
    }

    /**
     * Built once at class initialization from the running plugin version, so
     * DVTPlugin.getInstance() must be available when this class is first loaded.
     */
    public static final String MSG_VERSION_DIRECTORY_MISSING = new StringBuilder("Precompiled directory does not contain the database for the current DVT version (")
            .append(DVTPlugin.getInstance().getVersion())
            .append(").")
            .toString();

    public static final String MSG_DB_CORRUPTED_SHORT = "Precompiled database is corrupted.";

    /**
     * Maps each failing integrity state to the problem text that verifyPrecompiledDatabases
     * attaches. ALL_GOOD has no entry because passing invocations are never stored for reporting.
     */
    public static final Map<IntegrityStateEnum, String> INTEGRITY_STATE_MESSAGES;

    static {
        INTEGRITY_STATE_MESSAGES = new EnumMap<>(IntegrityStateEnum.class);
        INTEGRITY_STATE_MESSAGES.put(IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND, MSG_MISSING_DB_DIRECTORY);
        INTEGRITY_STATE_MESSAGES.put(IntegrityStateEnum.VERSION_DIRECTORY_NOT_FOUND, MSG_VERSION_DIRECTORY_MISSING);
        INTEGRITY_STATE_MESSAGES.put(IntegrityStateEnum.CORRUPTED_FILES, MSG_DB_CORRUPTED_SHORT);
    }

    public static final String MSG_REGENERATION_FAILED = "Precompiled databases could not be regenerated. Check the build configuration.";

    public static final String MSG_SEQUENTIAL_REBUILD = new StringBuilder("The rebuild jobs will run sequentially. To enable parallel execution, you can specify ")
            .append("the number of maximum parallel rebuild jobs using the +")
            .append(IBuildConfigParserConstants.Directive.precompiledDbBuildCmdMaxJobs.toString())
            .append(" directive.")
            .toString();

    /**
     * The {0} placeholder is filled by getParallelismMessage through MessageFormat with the
     * effective number of parallel jobs.
     */
    public static final String MSG_PARALLEL_REBUILD = new StringBuilder("{0} rebuild jobs will be run in parallel.\n")
            .append("You can change the number of maximum parallel rebuild jobs by using the +")
            .append(IBuildConfigParserConstants.Directive.precompiledDbBuildCmdMaxJobs.toString())
            .append(" directive.")
            .toString();

    private static final String MSG_DIRECTORY_CREATE_FAILED = "Precompiled directory failed to create.";

    /**
     * Name of the checksum file kept in each database directory. Each row has the form "fileName
     * md5", as written by recordFileChecksum and parsed by checkDatabaseIntegrity.
     */
    public static final String MD5_CHECKSUMS_FILE = "md5_check_sums";

    /**
     * Each of these five files must be present in the database directory and must have a matching
     * MD5 row in the checksum file for checkDatabaseIntegrity to pass.
     */
    private static final List<String> PRECOMPILED_FILE_NAMES = Arrays.asList("vlog_dirty",
            "vlog_index",
            "vlog_rfdm",
            "vlog_rfdm_comp_files",
            "save_config.yml");

    /**
     * Separator between a library name and its invocation suffix. stripInvocationSuffix cuts at
     * its first occurrence.
     */
    public static final String INVOCATION_SUFFIX_MARKER = "__dvt_inv_";

    public static final String UVM_LIBRARY_DIR = "dvt_uvm_library";

    public static final String ALL_LIBRARIES_PLACEHOLDER = "dvt_all_libraries_placeholder";

    public static final String PRECOMPILED_LIBRARIES_DIR = "precompiled_libraries";

    public static final String TITLE_UVM_ELABORATION_ISSUE = "UVM Runtime Elaboration Issue";

    public static final String MSG_UVM_ELABORATION_ISSUE = "Cannot perform UVM Runtime Elaboration on projects containing precompiled databases. Build without precompilation when performing UVM Runtime Elaboration.";

    public static final String TITLE_DEBUG_ISSUE = "Debug Issue";

    public static final String MSG_DEBUG_ISSUE = "Cannot perform Debug on projects containing precompiled databases. Build without precompilation when performing Debug.";

    public static final String MSG_FULLY_BUILT_LIBRARIES = "Unable to precompile the following libraries so they were fully built: ";

    public static final String MSG_INVOCATION_FULLY_BUILT = "Invocation was fully built because it could not be precompiled.";

    public static final String MSG_BUILD_START_BANNER = "---------------------------------- Build Precompiled Database Start ----------------------------------";

    public static final String MSG_BUILD_END_BANNER = "----------------------------------- Build Precompiled Database End -----------------------------------";

    public static final String MACRO_UNDEFINED_MARKER = "DVT_UNDEFINED_MACRO";

    public static final String ENV_XILINX_ISE_HOME = "XILINX_ISE_HOME";

    public static final String ENV_XILINX_VIVADO_HOME = "XILINX_VIVADO_HOME";

    public static final String ENV_ALTERA_HOME = "ALTERA_HOME";

    /**
     * Derived from the Boolean stored in precompiledStatusByProject: no entry means REGULAR, true
     * means PRECOMPILED_AUTO and false means PRECOMPILED_MANUAL.
     */
    private enum PrecompiledFileStatus {
        REGULAR, PRECOMPILED_MANUAL, PRECOMPILED_AUTO
    }

    /**
     * Maps each project to a map from file path to an "auto precompiled" flag. markPrecompiled
     * fills it, the isXxxPrecompiled queries read it, and clearPrecompiledStatus drops a whole
     * project.
     */
    private static final Map<IProject, Map<String, Boolean>> precompiledStatusByProject = new HashMap<>();

    /**
     * Cache of each project's directory substitutes. resolveSubstitutedPath fills it on first use,
     * and clearSubstitutes drops it so that the next call reloads the substitutes from the build
     * configuration.
     */
    private static final Map<IProject, Map<String, String>> substitutesByProject = new HashMap<>();

    /**
     * Process-wide switch shared by all projects. checkDatabaseIntegrityAndMark runs only while it
     * is true, and it turns the switch off itself.
     */
    private static boolean precompileActive;

    /**
     * checkRegenerationFailure reads this flag and resets it after warning;
     * verifyPrecompiledDatabases also resets it when every database passes.
     */
    private static boolean regenerationFailed;

    /**
     * Truncates the checksum file to zero length, creating it if absent, so that
     * recordFileChecksum can append fresh rows. Rows are only ever appended, so this must run
     * before a new set of checksums is recorded. Returns silently when the persistence path cannot
     * be resolved.
     */
    public static void clearMd5Checksums(IProject project, PersistenceModeWrapper persistenceModeWrapper) throws IOException {
        String filedb = BuildConfigManager.resolvePersistencePath(project, MD5_CHECKSUMS_FILE, false, persistenceModeWrapper);
        if (filedb == null) {
            return;
        }
        new FileWriter(filedb, false).close();
    }

    /**
     * Hashes one database file and appends "filename md5\n" to the checksum file. Both paths are
     * resolved from the same wrapper, so the hashed file sits in the same database directory as
     * the checksum file, and nothing is written if either path is null. The file name must not
     * contain a space, because checkDatabaseIntegrity splits each row on spaces and keeps only the
     * first two tokens.
     */
    public static void recordFileChecksum(IProject project, String filename, PersistenceModeWrapper persistenceModeWrapper) {
        String filedb = BuildConfigManager.resolvePersistencePath(project, MD5_CHECKSUMS_FILE, false, persistenceModeWrapper);
        if (filedb == null) {
            return;
        }
        String filePath = BuildConfigManager.resolvePersistencePath(project, filename, false, persistenceModeWrapper);
        if (filePath == null) {
            return;
        }
        String checksum = DVTFileUtils.getInstance().computeMd5(filePath);
        String row = new StringBuilder(String.valueOf(filename)).append(" ").append(checksum).append("\n").toString();
        DVTFileUtils.getInstance().writeToFile(new File(filedb), row, true);
    }

    /**
     * Runs the cheap directory checks before the MD5 work and returns at the first failure. A null
     * path counts as a missing root directory.
     */
    public static IntegrityStateEnum checkDatabaseIntegrity(String mainDbPath) throws PersistenceBase.PrecompiledDbLoadFailException {
        if (mainDbPath == null) {
            return IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND;
        }
        File versionDbFile = new File(mainDbPath);
        // When the path ends with the plugin version, e.g. "<root>/<version>", the parent root is
        // tested first. A missing root is then reported as PRECOMPILED_DIRECTORY_NOT_FOUND rather
        // than the narrower VERSION_DIRECTORY_NOT_FOUND.
        if (mainDbPath.endsWith(DVTPlugin.getInstance().getVersion())) {
            File dbDir = versionDbFile.getParentFile();
            if (!dbDir.isDirectory()) {
                return IntegrityStateEnum.PRECOMPILED_DIRECTORY_NOT_FOUND;
            }
        }
        if (!versionDbFile.isDirectory()) {
            return IntegrityStateEnum.VERSION_DIRECTORY_NOT_FOUND;
        }
        // Collects only the direct entries, keyed by file name. A listing error counts as
        // corruption.
        Map<String, File> files = new HashMap<>();
        try (Stream<Path> paths = Files.list(Paths.get(mainDbPath))) {
            paths.forEach((path) -> {
                files.put(path.getFileName().toString(), path.toFile());
            });
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return IntegrityStateEnum.CORRUPTED_FILES;
        }
        // A nested UVM library database is checked recursively with the same rules, and any
        // failure inside it is reported as CORRUPTED_FILES for the outer database. If the UVM
        // directory is the only entry, the outer database needs no checksum file of its own.
        if (files.containsKey(UVM_LIBRARY_DIR)) {
            String uvmDir = Paths.get(mainDbPath, UVM_LIBRARY_DIR).toString();
            IntegrityStateEnum uvmResult = checkDatabaseIntegrity(uvmDir);
            if (uvmResult != IntegrityStateEnum.ALL_GOOD) {
                return IntegrityStateEnum.CORRUPTED_FILES;
            }
            if (files.size() == 1) {
                return IntegrityStateEnum.ALL_GOOD;
            }
        }
        if (!files.containsKey(MD5_CHECKSUMS_FILE)) {
            return IntegrityStateEnum.CORRUPTED_FILES;
        }
        // Reads the rows written by recordFileChecksum. If a file name appears twice, the later
        // row wins.
        Map<String, String> md5_checksums = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(files.get(MD5_CHECKSUMS_FILE)))) {
            reader.lines().forEach((line) -> {
                String[] splittedLine = line.split(" ");
                md5_checksums.put(splittedLine[0], splittedLine[1]);
            });
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return IntegrityStateEnum.CORRUPTED_FILES;
        }
        // Each listed file must exist and have a recorded checksum equal to its freshly computed
        // MD5. Files outside the list are never examined.
        for (String fileName : PRECOMPILED_FILE_NAMES) {
            File fileToCheck = files.get(fileName);
            String checksum = md5_checksums.get(fileName);
            if (fileToCheck == null || checksum == null) {
                return IntegrityStateEnum.CORRUPTED_FILES;
            } else {
                String currentChecksum = DVTFileUtils.getInstance().computeMd5(fileToCheck.getPath());
                if (!checksum.equals(currentChecksum)) {
                    return IntegrityStateEnum.CORRUPTED_FILES;
                }
            }
        }
        return IntegrityStateEnum.ALL_GOOD;
    }

    /**
     * The wrapper selects one of three modes. Null builds every given invocation in parallel; a
     * wrapper without a library name builds only its own invocation, synchronously, with
     * single=true; a wrapper naming a library only deletes a database directory and returns an
     * empty map. Results map each invocation number to its build outcome, and null means the batch
     * was refused because some invocation lacks a build command.
     */
    protected static Map<Integer, Boolean> buildPrecompiledInvocations(IProject project, String version,
            String dbPath, PersistenceModeWrapper persistenceModeWrapper,
            List<Invocation> invos, IProgressMonitor monitor) {
        // Raises the regeneration-failed flag before any work starts; this method never lowers it
        // again.
        PrecompiledDBUtils.setRegenerationFailed(true);
        final Map<Integer, Boolean> results = Collections.synchronizedMap(new HashMap<>());
        if (persistenceModeWrapper == null) {
            // Checks every invocation before any build starts, so a single missing
            // +dvt_precompiled_db_build_cmd stops the whole batch; reportMissingBuildCommand then
            // shows the dialog and adds the problems.
            List<Invocation> invosNoBuildCmd = filterInvocationsWithoutBuildCmd(project, invos);
            if (!invosNoBuildCmd.isEmpty()) {
                reportMissingBuildCommand(project, invosNoBuildCmd);
                return null;
            }
            ExecutorService executor = createThreadPool(BuildConfigManager.getMaxThreads(project));
            for (Invocation invoIt : invos) {
                executor.execute(() -> {
                    // Worker threads write into a synchronized map here, while
                    // loadCompiledFileResults uses a ConcurrentHashMap for the same pattern.
                    results.put(invoIt.getState().invocationNumber,
                            buildPrecompiledDatabase(project, invoIt, monitor, false));
                });
            }
            // Blocks until every build task has ended, so the map is complete when it is returned.
            shutdownAndWait(executor);
        } else if (persistenceModeWrapper.libraryName == null) {
            results.put(persistenceModeWrapper.invocation.getState().invocationNumber,
                    buildPrecompiledDatabase(project, persistenceModeWrapper.invocation, monitor, true));
        } else {
            // Changes the caller's wrapper in place: its library name is cleared before the
            // directory is resolved, and the caller still sees the cleared field afterwards.
            persistenceModeWrapper.libraryName = null;
            deleteInvocationDirectory(project, persistenceModeWrapper);
        }

        return results;
    }

    /**
     * Delegates to PersistenceBase. single is true only on the one-invocation path above.
     */
    private static Boolean buildPrecompiledDatabase(IProject project, Invocation invocation, IProgressMonitor monitor,
            boolean single) {
        return PersistenceBase.buildPrecompiledDatabase(project, invocation, monitor, single);
    }

    /**
     * True only when the stored flag is false, which markPrecompiled keeps once a path has been
     * marked manual.
     */
    public static boolean isManualPrecompiled(IProject project, ParserPath path) {
        if (getFileStatus(project, path.path) == PrecompiledFileStatus.PRECOMPILED_MANUAL) {
            return true;
        }
        return false;
    }

    public static boolean isAutoPrecompiled(IProject project, ParserPath path) {
        if (getFileStatus(project, path.path) == PrecompiledFileStatus.PRECOMPILED_AUTO) {
            return true;
        }
        return false;
    }

    /**
     * Any stored entry, auto or manual, counts as precompiled. Files of a project with no statuses
     * are regular.
     */
    public static boolean isPrecompiled(IProject project, ParserPath path) {
        return isPrecompiledFile(project, path.path);
    }

    public static boolean isPrecompiledFile(IProject project, String filePath) {
        if (getFileStatus(project, filePath) != PrecompiledFileStatus.REGULAR) {
            return true;
        }
        return false;
    }

    /**
     * Requires exact equality with the set of recorded paths. A project that was never marked
     * returns false, even for an empty set.
     */
    public static boolean matchesPrecompiledKeys(IProject project, Set<String> compilationUnits) {
        Map<String, Boolean> projectStatuses = precompiledStatusByProject.get(project);
        if (projectStatuses == null) {
            return false;
        }
        return compilationUnits.equals(projectStatuses.keySet());
    }

    private static PrecompiledFileStatus getFileStatus(IProject project, String filePath) {
        Map<String, Boolean> projectStatuses = precompiledStatusByProject.get(project);
        if (projectStatuses == null) {
            return PrecompiledFileStatus.REGULAR;
        }
        Boolean isAutoPrecompiled = projectStatuses.get(filePath);
        if (isAutoPrecompiled == null) {
            return PrecompiledFileStatus.REGULAR;
        } else if (isAutoPrecompiled) {
            return PrecompiledFileStatus.PRECOMPILED_AUTO;
        } else {
            return PrecompiledFileStatus.PRECOMPILED_MANUAL;
        }
    }

    /**
     * Manual marking wins over auto. A new path takes the given flag, an auto entry marked manual
     * becomes manual, and a manual entry stays manual when it is marked auto again. Example:
     * mark(a, true) followed by mark(a, false) stores false, and mark(a, false) followed by
     * mark(a, true) keeps false.
     */
    public static void markPrecompiled(IProject project, String filePath, boolean isAutoPrecompiled) {
        Map<String, Boolean> projectStatuses = precompiledStatusByProject.get(project);
        if (projectStatuses == null) {
            projectStatuses = new HashMap<>();
        }
        Boolean previousAutoPrecompiledStatus = projectStatuses.get(filePath);
        if (previousAutoPrecompiledStatus == null) {
            projectStatuses.put(filePath, isAutoPrecompiled);
        } else if (previousAutoPrecompiledStatus && !isAutoPrecompiled) {
            projectStatuses.put(filePath, false);
        }
        // Writes the map back because a new map may have been created above for a project that had
        // no statuses yet.
        precompiledStatusByProject.put(project, projectStatuses);
    }

    /**
     * Removes a single path. The project's map stays in place even when emptied, so
     * matchesPrecompiledKeys then compares against an empty key set.
     */
    public static void unmarkPrecompiled(IProject project, String filePath) {
        Map<String, Boolean> projectStatuses = precompiledStatusByProject.get(project);
        if (projectStatuses == null) {
            return;
        }
        projectStatuses.remove(filePath);
    }

    public static void clearPrecompiledStatus(IProject project) {
        precompiledStatusByProject.remove(project);
    }

    /**
     * Creates the directory only on full builds, with precompile saving enabled and a save root
     * configured. A relative root is resolved against the project location, e.g. "db" becomes
     * "<project location>/db". An existing directory is left as it is.
     */
    public static void ensurePrecompiledDirectory(int buildType, IProject project) throws PersistenceBase.PrecompiledDirectoryFailedToCreateException {
        if (buildType != IncrementalProjectBuilder.FULL_BUILD) {
            return;
        }
        if (!BuildConfigManager.isVlogPrecompileSave(project)) {
            return;
        }
        String precompiledSaveRoot = BuildConfigManagerCommon.getPrecompiledSaveRoot(project);
        if (precompiledSaveRoot == null) {
            return;
        }
        String directoryPath = precompiledSaveRoot;
        Path recompiledSavePath = Paths.get(precompiledSaveRoot);
        if (!recompiledSavePath.isAbsolute()) {
            directoryPath = project.getLocation().append(precompiledSaveRoot).toOSString();
        }
        File pathFile = new File(directoryPath);
        if (pathFile.isDirectory()) {
            return;
        }
        boolean created = pathFile.mkdirs();
        // A failed mkdirs is printed to the build console as a cancel message and then thrown,
        // which aborts the caller.
        if (!created) {
            String error = "Failed to create directory for: +dvt_precompiled_db_save+" + precompiledSaveRoot;
            DVTBuildConsoleRegistry.getConsole(project).println(MessageFormat.format(DVTBuildCancelManager.CANCEL_MESSAGE_PATTERN, error));
            throw new PersistenceBase.PrecompiledDirectoryFailedToCreateException(MSG_DIRECTORY_CREATE_FAILED);
        }
    }

    /**
     * A missing directory is ignored. Deletion errors are logged rather than rethrown.
     */
    public static void deleteDirectory(String directoryPath) {
        Path dirPath = Paths.get(directoryPath);
        if (!dirPath.toFile().exists()) {
            return;
        }
        try {
            DVTFileUtils.getInstance().deleteTree(dirPath, false);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Maps the name of each direct subdirectory to its full path; plain files are skipped.
     */
    public static Map<String, String> listSubdirectories(Path libDir) {
        final Map<String, String> subdirs = new HashMap<>();
        try (Stream<Path> paths = Files.list(libDir)) {
            paths.forEach((subpath) -> {
                if (!subpath.toFile().isDirectory() || subpath.equals(libDir)) {
                    return;
                }
                subdirs.put(subpath.getFileName().toString(), subpath.toString());
            });
        } catch (Exception e) {
            // ignored: the subdirectories found so far are returned
        }
        return subdirs;
    }

    public static String adjustWorkLibName(String libName, IBuildConfigParserConstants.ToolCompat compat) {
        // these tool compat modes name the "worklib" library "work"
        return IBuildConfigParserConstants.IUS_TOOLS.contains(compat) && "worklib".equals(libName) ? "work" : libName;
    }

    /**
     * Precompile counts as disabled only when the global mode is NO_GLOBAL_PRECOMPILE and no
     * invocation carries a precompiled-database directive. Either condition failing is enough to
     * enable it.
     */
    public static boolean isPrecompileEnabled(IProject project) {
        if (BuildConfigManager.getPrecompileGlobalMode(project) == PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE && !BuildConfigManager.hasPrecompiledDbInvocation(project)) {
            return false;
        }
        return true;
    }

    public static final ExecutorService createExecutorForProject(IProject project) {
        return createThreadPool(BuildConfigManager.getMaxThreads(project));
    }

    /**
     * A null or non-positive count falls back to one thread; e.g. 0 or -2 gives a single-threaded
     * pool that runs tasks one after another.
     */
    public static final ExecutorService createThreadPool(Integer maxPrecompiledJobs) {
        if (DVTLogger.INSTANCE.isDebugMode()) {
            TestHelper.stdOut.println("Max nof threads = " + maxPrecompiledJobs);
        }
        if (maxPrecompiledJobs == null || maxPrecompiledJobs < 1) {
            maxPrecompiledJobs = 1;
        }
        return Executors.newFixedThreadPool(maxPrecompiledJobs);
    }

    /**
     * shutdown blocks new submissions but lets queued tasks finish. The loop then polls every 50
     * ms with no timeout, so the call returns only after every task has ended. A null executor is
     * a no-op.
     */
    public static final void shutdownAndWait(ExecutorService executor) {
        if (executor == null) {
            return;
        }
        executor.shutdown();
        while (!executor.isTerminated()) {
            DVTJobsUtils.sleep(50L);
        }
    }

    /**
     * Cuts the name at the first marker, e.g. "mylib__dvt_inv_3" becomes "mylib". Names without
     * the marker are returned unchanged.
     */
    public static String stripInvocationSuffix(String libName) {
        int targetIdx = libName.indexOf(INVOCATION_SUFFIX_MARKER);
        if (targetIdx == -1) {
            return libName;
        }
        return libName.substring(0, targetIdx);
    }

    public static void clearSubstitutes(IProject project) {
        substitutesByProject.remove(project);
    }

    /**
     * Returns null when the project or the file is null, or when no substitutes are configured.
     * Otherwise it returns the first substitute that resolveDirectorySubstitute produces for the
     * file's canonical path, in the map's iteration order, or the file's original path when none
     * applies.
     */
    public static String resolveSubstitutedPath(IProject project, ParserPath inputFile) {
        if (project == null || inputFile == null) {
            return null;
        }
        Map<String, String> substitutionToAlias = substitutesByProject.get(project);
        if (substitutionToAlias == null) {
            // The first call for a project loads and caches its substitutes. Later configuration
            // changes take effect only after clearSubstitutes drops the cache.
            substitutionToAlias = BuildConfigManager.getDirectorySubstitutes(project);
            substitutesByProject.put(project, substitutionToAlias);
        }
        if (substitutionToAlias.isEmpty()) {
            return null;
        }
        for (Entry<String, String> entry : substitutionToAlias.entrySet()) {
            String substitute = DVTUtilsCommon.INSTANCE.resolveDirectorySubstitute(inputFile.getCanonicalPath(), entry.getKey(), entry.getValue(), false);
            if (substitute != null) {
                return substitute;
            }
        }
        return inputFile.path;
    }

    public static boolean fileExists(String directoryPath, String fName) {
        return new File(directoryPath, fName).exists();
    }

    /**
     * Counts only direct entries, not nested ones. The try block closes the stream, and listing
     * errors propagate to the caller.
     */
    public static long countEntries(String directoryPath) throws IOException {
        try (Stream<Path> pathStream = Files.list(Paths.get(directoryPath))) {
            return pathStream.count();
        }
    }

    /**
     * Shared by every project. Setting it to true arms checkDatabaseIntegrityAndMark for a single
     * run.
     */
    public static void setPrecompileActive(boolean precompileActive) {
        PrecompiledDBUtilsCommon.precompileActive = precompileActive;
    }

    public static boolean isPrecompileActive() {
        return precompileActive;
    }

    public static void setRegenerationFailed(boolean regenerationFailed) {
        PrecompiledDBUtilsCommon.regenerationFailed = regenerationFailed;
    }

    /**
     * Checks, in parallel, the database of each invocation that has a precompiled-database init
     * directive. If all pass, it clears the regeneration-failed flag and returns. Otherwise it
     * adds one PRECOMPILED_DB_PROBLEM per failing invocation in invocation-number order, refreshes
     * diagnostics, requests an asynchronous full build of those invocations and throws, so the
     * caller stops loading.
     */
    public static void verifyPrecompiledDatabases(IProject project) throws PersistenceBase.PrecompiledDbLoadFailException {
        List<Invocation> initInvos = BuildConfigManager.getInvocations(project);
        final ExecutorService executor = createExecutorForProject(project);
        // Several pool threads may add to this synchronized map at the same time; the sort below sets
        // the report order, since insertion order depends on thread timing.
        final Map<Invocation, IntegrityStateEnum> invosWithDbCorrupted = Collections.synchronizedMap(new LinkedHashMap<>());
        for (Invocation invoIt : initInvos) {
            if (!BuildConfigManager.isPrecompiledDbInit(invoIt)) {
                continue;
            }
            executor.execute(() -> {
                // Each task resolves and checks a single database path and stores only failing
                // states.
                String dbPath = BuildConfigManager.getPrecompiledDbPath(project, invoIt);
                IntegrityStateEnum intStateEnum = checkDatabaseIntegrity(dbPath);
                if (intStateEnum != IntegrityStateEnum.ALL_GOOD) {
                    invosWithDbCorrupted.put(invoIt, intStateEnum);
                }
            });
        }
        shutdownAndWait(executor);
        if (invosWithDbCorrupted.isEmpty()) {
            setRegenerationFailed(false);
            return;
        }
        List<Invocation> sortedInvos = new ArrayList<>(invosWithDbCorrupted.keySet());
        sortedInvos.sort((Invocation invo1, Invocation invo2) -> {
            return invo1.getState().invocationNumber - invo2.getState().invocationNumber;
        });
        for (Invocation invoIt : sortedInvos) {
            IntegrityStateEnum integrityStateEnum = invosWithDbCorrupted.get(invoIt);
            String messageForInvo = INTEGRITY_STATE_MESSAGES.get(integrityStateEnum);
            DVTProblem problemObj = new DVTProblem(project, DVTProblemKinds.PRECOMPILED_DB_PROBLEM, invoIt.getState().fStartFile,
                    true, invoIt.getLine(), invoIt.getState().invocationNumber,
                    new String[] { messageForInvo });
            DVTProblemManager.getInstance().addProblem(problemObj);
        }
        PrecompiledDBUtils.updateDiagnostics(project);
        PrecompiledDBUtils.fullBuildAsync(project, TITLE_LOAD_FAILED, MSG_LOAD_FAILED_REBUILD_ADVICE, null, sortedInvos);
        throw new PersistenceBase.PrecompiledDbLoadFailException("Failed to load precompiled database.");
    }

    /**
     * Works as check-and-clear. A raised flag produces one warning popup, is reset, and the
     * exception is thrown; the next call passes unless the flag is raised again.
     */
    protected static void checkRegenerationFailure() throws PersistenceBase.PrecompiledDbLoadFailException {
        if (!regenerationFailed) {
            return;
        }
        PrecompiledDBUtils.showWarningPopup(TITLE_LOAD_FAILED, MSG_REGENERATION_FAILED);
        setRegenerationFailed(false);
        throw new PersistenceBase.PrecompiledDbLoadFailException("Failed to load precompiled database.");
    }

    /**
     * Returns null for a single instance, the sequential text when the limit is exactly 1, and
     * otherwise the parallel text with min(instances, limit). Example: 5 instances with a limit of
     * 3 report 3, and 2 instances with a limit of 4 report 2.
     */
    protected static String getParallelismMessage(IProject project, int nofPrecompiledInstances) {
        if (nofPrecompiledInstances == 1) {
            return null;
        }
        final int maxPrecompiledJobs = BuildConfigManager.getMaxThreads(project);
        if (maxPrecompiledJobs == 1) {
            return MSG_SEQUENTIAL_REBUILD;
        }
        int nofInstances = nofPrecompiledInstances > maxPrecompiledJobs ? maxPrecompiledJobs : nofPrecompiledInstances;
        return MessageFormat.format(MSG_PARALLEL_REBUILD, nofInstances);
    }

    /**
     * Does work only in the AUTO_LOAD, AUTO_SAVE and both Xilinx/Altera modes; any other mode
     * returns an empty map. Invocations with an excluded library, a missing database directory or
     * an unreadable compiled-file list get no entry. The rest are checked in parallel, and each
     * result maps the invocation number to whether its database is still current.
     */
    public static Map<Integer, Boolean> loadCompiledFileResults(IProject project, List<Invocation> invocations, PrecompileGlobalMode globalMode) {
        final IRfSingleLangProject axProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, "ro.evvono.vlogdt.VlogNature", false);
        final Map<Integer, Boolean> results = new ConcurrentHashMap<>();
        if (!globalMode.isAny(PrecompileGlobalMode.AUTO_LOAD, PrecompileGlobalMode.AUTO_SAVE, PrecompileGlobalMode.XILINX_ALTERA_SAVE, PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
            return results;
        }
        ExecutorService executor = PrecompiledDBUtils.createExecutorForProject(project);
        for (int chain = 0; chain < invocations.size(); chain++) {
            final Invocation invocationIt = invocations.get(chain);
            if (PrecompiledDBManager.getInstance().getExcludedLibs().contains(invocationIt.getPrecompiledLibName())) {
                continue;
            }
            PersistenceModeWrapper dbLibLoad = buildPersistenceWrapper(invocationIt, globalMode);
            String dbPath = BuildConfigManager.resolvePersistencePath(project, "", false, dbLibLoad);
            if (dbPath == null || !new File(dbPath).exists()) {
                continue;
            }
            // The compiled-file list is read on the calling thread; only the up-to-date check runs
            // in the pool.
            final RfCompiledFiles compiledFiles = axProject.readCompiledFiles(dbLibLoad);
            if (compiledFiles == null || compiledFiles.fCompiledFiles == null) {
                continue;
            }
            executor.execute(() -> {
                results.put(invocationIt.getState().invocationNumber, isInvocationUpToDate(compiledFiles.fCompiledFiles, project, invocationIt, dbPath));
            });
        }
        PrecompiledDBUtils.shutdownAndWait(executor);
        return results;
    }

    /**
     * If the invocation's precompile flag is set, the database counts as up to date without
     * hashing. Otherwise the recorded sizes and MD5s are compared synchronously, so the pool
     * thread bears that cost.
     */
    private static boolean isInvocationUpToDate(Set<ParserPath> compiledFiles, IProject project, Invocation invocation, String dbPath) {
        if (compiledFiles == null) {
            return false;
        }
        if (BuildConfigManager.isPrecompileFlagSet(project, invocation)) {
            return true;
        }
        return PrecompiledDBUtils.verifyFilesMd5(compiledFiles, dbPath, invocation.getState().invocationNumber, false);
    }

    /**
     * The load modes (AUTO_LOAD and both Xilinx/Altera modes) load per library, passing no library
     * name for invocations that are themselves precompiled-database init invocations. AUTO_SAVE
     * uses a save wrapper for the invocation's library, and every other mode keeps the regular
     * wrapper.
     */
    private static PersistenceModeWrapper buildPersistenceWrapper(Invocation invocation, PrecompileGlobalMode globalMode) {
        PersistenceModeWrapper wrapper = PersistenceModeWrapper.createRegular();
        if (globalMode.isAny(PrecompileGlobalMode.AUTO_LOAD, PrecompileGlobalMode.XILINX_ALTERA_SAVE, PrecompileGlobalMode.XILINX_ALTERA_LOAD)) {
            String saveLibrary = BuildConfigManager.isPrecompiledDbInit(invocation) ? null : invocation.getPrecompiledLibName();
            wrapper = PersistenceModeWrapper.createDbLoadForLibrary(invocation, saveLibrary);
        } else if (globalMode == PrecompileGlobalMode.AUTO_SAVE) {
            wrapper = PersistenceModeWrapper.createDbSave(invocation.getPrecompiledLibName());
        }
        return wrapper;
    }

    /**
     * Walks the recorded files, skipping null entries and paths that contain "__vlog__". A
     * recorded size of 0 skips the length check; any other size that differs from the file's
     * length fails at once, without hashing.
     */
    private static boolean checkFilesMd5(Set<ParserPath> compiledFiles) {
        for (ParserPath fileIt : compiledFiles) {
            if (fileIt == null || fileIt.path.contains("__vlog__")) {
                continue;
            }
            long size = fileIt.getSize();
            byte[] md5 = fileIt.getMd5();
            File file = new File(fileIt.path);
            if (size != 0 && size != file.length()) {
                return false;
            }
            if (Arrays.equals(md5, IDVTConstants.EMPTY_MD5)) {
                return true;
            }
            // If the file cannot be read, the digest stays empty, so a recorded non-empty MD5 will
            // not match below.
            byte[] digestBytes = new byte[0];
            try (MD5InputStream dis = new MD5InputStream(file)) {
                // read the whole file so the digest covers all of it
                while (dis.read() != -1) {
                }
                digestBytes = dis.digest2();
            } catch (NoSuchAlgorithmException | IOException e) {
                DVTLogger.INSTANCE.logError(e);
            }
            // A null recorded MD5 skips the content comparison for that file.
            if (md5 != null && !Arrays.equals(md5, digestBytes)) {
                return false;
            }
        }
        return true;
    }

    /**
     * In async mode a background system Job runs the check and the method returns true at once. A
     * mismatch is reported later through FNotificationFactory as a dirty library with the given
     * name and invocation number. In sync mode the real result is returned.
     */
    public static boolean verifyFilesMd5(final Set<ParserPath> compiledFiles, final String libName, final int invocationNumber, boolean async) {
        if (async) {
            Job job = new Job("Check precompiled files MD5...") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    boolean verified = checkFilesMd5(compiledFiles);
                    if (!verified) {
                        FNotificationFactory.INSTANCE.addDirtyPrecompiledLibrary(libName, invocationNumber);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            job.schedule();
            return true;
        }
        return checkFilesMd5(compiledFiles);
    }

    /**
     * Returns true when some entry's key equals envVar. An entry whose value is ALTERA_HOME (with
     * skipAlteraCheck set) or XILINX_VIVADO_HOME or XILINX_ISE_HOME (with skipXilinxCheck set) is
     * passed over and the search continues. Example: envVar "X" with {"X" -> "ALTERA_HOME"} and
     * skipAlteraCheck true gives false.
     */
    public static boolean matchesHomeVariable(String envVar, Map<String, String> envValues, boolean skipAlteraCheck, boolean skipXilinxCheck) {
        for (Entry<String, String> entryIt : envValues.entrySet()) {
            String entryKey = entryIt.getKey();
            String entryValue = entryIt.getValue();
            if (envVar.equals(entryKey)) {
                if (ENV_ALTERA_HOME.equals(entryValue) && skipAlteraCheck) {
                    continue;
                }
                if ((ENV_XILINX_VIVADO_HOME.equals(entryValue) || ENV_XILINX_ISE_HOME.equals(entryValue)) && skipXilinxCheck) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A directory with no saved configuration is not stale. Otherwise it is stale when the saved
     * vendor home values differ from the manager's current aliases, or when a saved macro no
     * longer matches the defines collected from the given invocations.
     */
    public static boolean isConfigStale(IProject project, String dbDirectory, Path baseDbFolder, Set<Invocation> invocations) {
        PrecompiledDBSaveConfig saveConfig = PrecompiledDBManager.getInstance().getSaveConfig(baseDbFolder.resolve(dbDirectory).toString());
        if (saveConfig == null) {
            return false;
        }
        final Map<String, String> xilinxHomeValues = saveConfig.getXilinxAlteraHomes();
        final Map<String, String> envMacroValues = PrecompiledDBManager.getInstance().getAliases();
        if (!envMacroValues.equals(xilinxHomeValues)) {
            return true;
        }
        final Map<String, String> macroValues = saveConfig.getMacroMap();
        // Merges the defines of all invocations into one map. When several invocations define the
        // same name, the one iterated last wins.
        Map<String, String> globalMacroValues = new HashMap<>();
        for (Invocation invoToCheck : invocations) {
            invoToCheck.getProperties().stream()
                    .filter((prop) -> prop.getKind() == BuildConfigProperty.DEFINE)
                    .forEach((prop) -> {
                        globalMacroValues.put(prop.getName(), prop.getValue());
                    });
        }
        // Checks each saved macro. One saved as DVT_UNDEFINED_MACRO is stale only if it is defined
        // now; any other is stale if it is now undefined or has a different value. Example: saved
        // A=1 with current A=2 is stale, while saved B as the undefined marker with no current B
        // is not. Macros defined now but absent from the save are not checked.
        return macroValues.keySet().stream()
                .anyMatch((key) -> {
                    String previousValue = macroValues.get(key);
                    if (MACRO_UNDEFINED_MARKER.equals(previousValue)) {
                        return globalMacroValues.containsKey(key);
                    }
                    if (globalMacroValues.containsKey(key)) {
                        return !Objects.equals(previousValue, globalMacroValues.get(key));
                    }
                    return true;
                });
    }

    /**
     * Only an explicit FALSE fails the check. Invocations with no entry, such as those skipped by
     * loadCompiledFileResults, pass.
     */
    public static boolean allInvocationsCompiled(Map<Integer, Boolean> compiledFiles, Set<Invocation> invocations) {
        for (Invocation invoIt : invocations) {
            if (Boolean.FALSE.equals(compiledFiles.get(invoIt.getState().invocationNumber))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports at most once per load. It returns early if the manager is already loaded, precompile
     * is not active, or the mode is neither auto nor Xilinx/Altera. Otherwise it marks the manager
     * loaded and clears the active flag before reporting, so repeated calls return early.
     */
    public static void checkDatabaseIntegrityAndMark(IProject project) {
        PrecompileGlobalMode globalMode = BuildConfigManager.resolvePrecompileGlobalMode(project, true);
        if (PrecompiledDBManager.getInstance().isLoaded()
                || !PrecompiledDBUtils.isPrecompileActive()
                || (!globalMode.isAuto() && !globalMode.isXilinxAltera())) {
            return;
        }
        PrecompiledDBManager.getInstance().setLoaded(true);
        PrecompiledDBUtils.setPrecompileActive(false);
        StringBuilder fullyBuiltLibraries = new StringBuilder();
        Comparator<Invocation> invocationComparator = (Invocation invo1, Invocation invo2) -> {
            return invo1.getState().invocationNumber - invo2.getState().invocationNumber;
        };
        List<Invocation> sortedInvos = PrecompiledDBManager.getInstance().getInvocations().stream()
                .sorted(invocationComparator)
                .collect(Collectors.toList());
        // Reports each invocation the manager holds as fully built, in invocation-number order: a
        // BUILD_CONFIG_ERROR problem on the invocation and a line on the build console, with its
        // library appended as "lib (invocation number: n), ".
        for (Invocation invoIt : sortedInvos) {
            String libName = PrecompiledDBUtils.stripInvocationSuffix(invoIt.getLibName());
            int invoNumber = invoIt.getState().invocationNumber;
            fullyBuiltLibraries.append(libName).append(" (invocation number: ").append(invoNumber).append("), ");
            Token directiveToken = invoIt.getState().fDvtInit.token;
            String fileName = directiveToken != null ? directiveToken.getFilename() : project.getLocation().append(invoIt.getFilename()).toFile().getAbsolutePath();
            int lineNumber = directiveToken != null ? directiveToken.getLine() : 0;
            int invoId = invoIt.getState() != null ? invoIt.getState().invocationNumber : -1;
            DVTProblem problem = new DVTProblem(project, DVTProblemKinds.BUILD_CONFIG_ERROR, fileName, true, lineNumber, invoId,
                    new String[] { "BUILD_CONFIG: " + fullyBuiltLibraries.toString() });
            invoIt.getProblems().add(problem);
            // report the invocation in the build console
            String msg = MessageFormat.format(DVTBuildConsole.PROBLEM_FORMAT, MSG_INVOCATION_FULLY_BUILT,
                    Integer.toString(invoIt.getLine()), invoIt.getFilename(), "", "");
            DVTBuildConsoleRegistry.getConsole(project).println(msg);
        }
        // The builder is empty only when the manager holds no invocations, and then no summary is
        // reported.
        if (fullyBuiltLibraries.isEmpty()) {
            return;
        }
        // replace the trailing ", " with "."
        fullyBuiltLibraries.replace(fullyBuiltLibraries.length() - 2, fullyBuiltLibraries.length(), ".");
        PrecompiledDBUtils.reportFullyBuiltLibraries(project, fullyBuiltLibraries.toString());
    }

    /**
     * Resolves the directory from the wrapper with an empty file name and deletes the whole tree.
     * An IOException is logged rather than thrown.
     */
    public static void deleteInvocationDirectory(IProject project, PersistenceModeWrapper persistenceModeWrapper) {
        String invoDbDirectory = BuildConfigManager.resolvePersistencePath(project, "", false, persistenceModeWrapper);
        try {
            DVTFileUtils.getInstance().deleteTree(Paths.get(invoDbDirectory), false);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * A null or empty build command both count as missing. The input order is kept.
     */
    public static List<Invocation> filterInvocationsWithoutBuildCmd(IProject project, List<Invocation> invocations) {
        List<Invocation> invosNoBuildCmd = new ArrayList<>();
        for (Invocation invoIt : invocations) {
            String buildCmd = BuildConfigManager.getPrecompiledDbBuildCmd(project, invoIt);
            if (buildCmd == null || buildCmd.isEmpty()) {
                invosNoBuildCmd.add(invoIt);
            }
        }
        return invosNoBuildCmd;
    }

    /**
     * Shows the dialog once, adds one PRECOMPILED_DB_PROBLEM per invocation at its start file and
     * line, refreshes diagnostics and lowers the regeneration-failed flag.
     */
    public static void reportMissingBuildCommand(IProject project, List<Invocation> invosNoBuildCmd) {
        MissingPrecompileCmdDialog.show(project);
        for (Invocation invoIt : invosNoBuildCmd) {
            DVTProblemManager.getInstance().addProblem(new DVTProblem(project, DVTProblemKinds.PRECOMPILED_DB_PROBLEM, invoIt.getState().fStartFile,
                    true, invoIt.getLine(), invoIt.getState().invocationNumber,
                    new String[] { new StringBuilder("Directive +dvt_precompiled_db_build_cmd is not present in invocation ")
                            .append(invoIt.getState().invocationNumber).toString()
                    }));
        }
        PrecompiledDBUtils.updateDiagnostics(project);
        PrecompiledDBUtils.setRegenerationFailed(false);
    }

    /**
     * A null or empty old list always counts as changed. Otherwise only the known directives
     * inside DVT_CONFIG properties are compared: a directive that was added or removed, or one
     * whose value differs, is a change, and all other property kinds are ignored.
     */
    public static boolean propertiesChanged(List<BuildConfigProperty> oldProperties, List<BuildConfigProperty> newProperties) {
        if (oldProperties == null || oldProperties.isEmpty()) {
            return true;
        }
        Map<String, Object> oldPropValues = indexPrecompileProperties(oldProperties);
        Map<String, Object> newPropValues = indexPrecompileProperties(newProperties);
        if (!oldPropValues.keySet().equals(newPropValues.keySet())) {
            return true;
        }
        return !oldPropValues.equals(newPropValues);
    }

    /**
     * Attribute keys are stored without the leading "+", so one is added before the lookup in
     * knownDirectiveNames. When several DVT_CONFIG properties carry the same directive, the last
     * one wins.
     */
    private static Map<String, Object> indexPrecompileProperties(List<BuildConfigProperty> properties) {
        Map<String, Object> results = new HashMap<>();
        if (properties == null || properties.isEmpty()) {
            return results;
        }
        for (BuildConfigProperty propIt : properties) {
            if (propIt.getKind() != BuildConfigProperty.DVT_CONFIG) {
                continue;
            }
            for (Entry<String, Serializable> attrsIt : propIt.getAttributes().entrySet()) {
                String directiveName = attrsIt.getKey();
                if (!IBuildConfigParserConstants.Directive.knownDirectiveNames.contains("+" + directiveName)) {
                    continue;
                }
                results.put(directiveName, attrsIt.getValue());
            }
        }
        return results;
    }
}
