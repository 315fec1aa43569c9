package ro.evvono.dvt.buildconfig.splitinvocation;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * Split state lives under the project's .dvt directory: a build split file per active config, a
 * split_config directory holding the pre-split config and the library timestamp file.
 */
public class SplitInvocationUtils {

	private static final String SERIALIZE_ERROR_MESSAGE = "Error: Failed to serialize active build config.";

	public static final String SPLIT_CONFIG_DIR = "split_config";

	/* suffix used for the build config file which will be split in invocations */
	private static final String BEFORE_SPLIT_SUFFIX = ".before_split";

	/* suffix used for the build split file which contains changes done for split invocations */
	public static final String BUILD_SPLIT_SUFFIX = ".build.split";

	public static final String MD5_LIBRARIES_FILE = "md5_libraries";
	public static final String LIB_FILE_KEY = "LIBFILE";
	public static final String LIB_DIR_KEY = "LIBDIR";

	public enum SplitInvocationLibraryElementsMessageType {
		ADDED,
		REMOVED
	}

	/** flags for split invocation */
	public enum SplitInvocationArg {
		DV,
		NOF_LINES,
		LIBRARIES
	}
	
	/**
	 * List containing all the options that mark the start of an option
	 * and are used while splitting arguments and options
	 */
	public static final List<String> OPTION_FLAGS = new ArrayList<>();
	
	static {
		
		OPTION_FLAGS.addAll(IBuildConfigParserConstants.Directive.knownDirectiveNames);
		OPTION_FLAGS.add("-CFLAGS");
		OPTION_FLAGS.add("-ccflags");
		OPTION_FLAGS.add("-ccargs");
		OPTION_FLAGS.add("-I");
		OPTION_FLAGS.add("-D");
		OPTION_FLAGS.add("-L");
		// The trailing space is kept so that only the separate -l option matches, not any option
		// that merely starts with -l.
		OPTION_FLAGS.add("-l ");
		OPTION_FLAGS.add("-imacros");
		OPTION_FLAGS.add("-include");
		OPTION_FLAGS.add("+nctop");
		OPTION_FLAGS.add("+xmtop");
		OPTION_FLAGS.add("-sv_lib");
		OPTION_FLAGS.add("-sv_liblist");
		OPTION_FLAGS.add("-sv_root");
		OPTION_FLAGS.add("-top");
		OPTION_FLAGS.add("+UVM_TESTNAME");
		OPTION_FLAGS.add("+OVM_TESTNAME");
		OPTION_FLAGS.add("+UVM_TIMEOUT");
		OPTION_FLAGS.add("+UVM_MAX_QUIT_COUNT");
	}
	
	/**
	 * Check if the build split file for the current active build config exists
	 * 
	 * @param currentProject current project
	 * @return <code>true</code> if the build split file exists, <code>false</code> otherwise
	 */
	private static boolean hasBuildSplitFile(IProject currentProject) {

		/* get the location of the project */
		String projectLocation = currentProject.getLocation().makeAbsolute().toOSString();

		/* get current active config name */
		String configFileName = BuildConfigManagerCommon.getCurrentBuildConfig(currentProject).getName();

		/* full name of the build split file */
		String buildSplitFileName = configFileName + BUILD_SPLIT_SUFFIX;

		// Only existence is checked; a stale split file from an earlier run still counts.
		return Paths.get(projectLocation, ".dvt", buildSplitFileName).toFile().exists();
	}

	/**
	 * Check if the file specified by <code>dir</code> and <code>fileName</code> exists
	 * 
	 * @param dir directory
	 * @param fileName file name
	 * 
	 * @return <code>true</code> if the file <code>fileName</code> exists inside
	 *         <code>dir</code>, <code>false</code> otherwise
	 */
	private static boolean fileExists(Path dir, String fileName) {

		if (dir == null || fileName == null) {
			return false;
		}

		return dir.append(fileName).toFile().exists();
	}

	/** Check if the split invocations property is set (per project). */
	public static boolean isSplitEnabled(IProject currentProject) {

		/* get the split invocation config */
		SplitInvocationConfig splitInvocationConfig = BuildConfigManager.getSplitInvocationConfig(currentProject);

		if (splitInvocationConfig == null || !splitInvocationConfig.getEnabled()) {
			return false;
		}

		return true;
	}

	/** Check if a search path property points to the build split file of the active build config. */
	public static boolean hasSplitProperty(IProject currentProject) {

		for (BuildConfigProperty searchProperty : BuildConfigManager.getSearchPathProperties(currentProject)) {
			String searchPropertyVal = searchProperty.getValue();
			// The match is a suffix test on the whole value, so a property ending in the active
			// config name plus ".build.split" counts wherever it points.
			if (searchPropertyVal != null && searchPropertyVal.endsWith(BuildConfigManagerCommon.getCurrentBuildConfig(currentProject).getName() + SplitInvocationUtils.BUILD_SPLIT_SUFFIX)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the current config and the config before split invocations execution are the same.
	 * If the config before split invocations execution doesn't exist this method will return false
	 * as there is no reference to compare to.
	 * 
	 * @param currentProject project for which the verification occurs
	 * @return <code>true</code> if the current config is the same as the config before split
	 *         execution, <code>false</code> in any of the other cases
	 */
	public static boolean hasUnchangedConfig(IProject currentProject) {

		ActiveBuildConfig currentConfig = BuildConfigManagerCommon.getCurrentBuildConfig(currentProject);
		ActiveBuildConfig configBeforeSplit = null;
		Path splitConfigDir = (Path) currentProject.getLocation().append(".dvt").append(SPLIT_CONFIG_DIR);
		String beforeSplitConfigFileName = currentConfig.getName() + BEFORE_SPLIT_SUFFIX;

		// Without both the split file and the saved pre-split config there is no reference, so the
		// config is treated as changed.
		if (!hasBuildSplitFile(currentProject) || !fileExists(splitConfigDir, beforeSplitConfigFileName)) {
			return false;
		}

		try {
			configBeforeSplit = BuildConfigManager.loadBuildConfig(splitConfigDir, beforeSplitConfigFileName, currentProject);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// A load failure is logged and also reported as a changed config, which forces a new split
		// rather than trusting a partial state.
		if (configBeforeSplit == null) {
			return false;
		}

		List<Invocation> currentConfigInvocations = currentConfig.getCachedInfo();
		List<Invocation> configBeforeSplitInvocations = configBeforeSplit.getCachedInfo();

		if (currentConfigInvocations.size() != configBeforeSplitInvocations.size()) {
			return false;
		}

		// Invocations are compared by position, so the same invocations in a different order count
		// as a change.
		for (int i = 0; i < currentConfigInvocations.size(); i += 1) {
			Invocation currentInv = currentConfigInvocations.get(i);
			Invocation beforeSplitInv = configBeforeSplitInvocations.get(i);

			if (!currentInv.getState().equals(beforeSplitInv.getState())) {
				return false;
			}
		}

		return true;
	}

	/** Check if split mode is configured but the build config was not split yet. */
	public static boolean isSplitPending(IProject currentProject) {

		/* check if split mode is active && if config was split before(if the search paths have
		 * properties where the searched path ends with build.split) */
		if (BuildConfigManager.getSplitInvocationConfig(currentProject) != null && !hasSplitProperty(currentProject)) {
			// A split config object is enough to mark the split as pending, even when its enabled
			// flag is false.
			return true;
		}
		return false;
	}

	/** Verify if split already happened for the current build config and the split file 
	 *  for the current build config is present. */
	public static boolean isSplitUpToDate(IProject currentProject) {

		/* check if split mode disabled */
		if (BuildConfigManager.getSplitInvocationConfig(currentProject) == null) {
			return false;
		}

		String projectLocation = currentProject.getLocation().makeAbsolute().toOSString();
		java.nio.file.Path splitConfigDirPath = Paths.get(projectLocation, ".dvt", SPLIT_CONFIG_DIR);

		/* check that there is no split property, the config is unchanged, the library timestamps
		 * are unchanged and the split config directory is present */
		if (!hasSplitProperty(currentProject) && hasUnchangedConfig(currentProject) &&
				verifyLibraryChecksums(currentProject) &&
				splitConfigDirPath.toFile().exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Get the split config directory (.dvt/split_config) and create it if it doesn't exist
	 * 
	 * @param currentProject current project
	 * @return split configuration directory path
	 * @throws IOException
	 */
	public static java.nio.file.Path getSplitConfigDir(IProject currentProject) throws IOException {

		/* get the split config directory location */
		String projectLocation = currentProject.getLocation().makeAbsolute().toOSString();
		java.nio.file.Path splitConfigDirPath = Paths.get(projectLocation, ".dvt", SPLIT_CONFIG_DIR);

		/* create the split config directory if it doesn't exist */
		if (!splitConfigDirPath.toFile().exists()) {
			Files.createDirectories(splitConfigDirPath);
		}

		return splitConfigDirPath;
	}

	/**
	 * Save the build config (before it's split into multiple build configs).
	 * 
	 * @param currentProject current project for which the build config is split
	 */
	public static void saveSplitConfig(IProject currentProject) {

		/* check location */
		if (currentProject.getLocation() == null) {
			return;
		}

		/* store the build config state from before the split (if changes occur the original config is preserved) */
		ActiveBuildConfig currentBuildConfig = BuildConfigManagerCommon.getCurrentBuildConfig(currentProject);
		Path configPath = (Path) currentProject.getLocation().append(".dvt").append(SPLIT_CONFIG_DIR);
		String configFileName = currentBuildConfig.getName() + BEFORE_SPLIT_SUFFIX;
		// A failed save is only logged, so a later hasUnchangedConfig call finds no reference file
		// and reports the config as changed.
		if (!BuildConfigManagerCommon.saveBuildConfigTo(currentBuildConfig, configPath, configFileName)) {
			DVTLogger.INSTANCE.logError(SERIALIZE_ERROR_MESSAGE);
		}
	}

	/**
	 * Computes library modification times for invocation build commands and outputs them to a YAML file 
	 *
	 * @param project the current project
	 */
	public static void writeLibraryChecksums(IProject project) throws IOException {

		// find library property values
		List<Invocation> rls = BuildConfigManager.getInvocations(project);
		Map<String, Map<String, Object>> compilationTimes = new LinkedHashMap<>();
		// Library extensions of every invocation, as verifyLibraryChecksums gathers them.
		Set<String> extensions = rls.stream().map(BuildConfigManagerCommon::getKind3Values)
				.flatMap(Collection::stream).collect(Collectors.toSet());
		for (Invocation currentInv : rls) {
			List<BuildConfigProperty> searchPathProperties = BuildConfigManager.getCanonicalPathProperties(currentInv);
			for (BuildConfigProperty property : searchPathProperties) {
				// kind 5 is a library file, kind 4 is a library directory
				if (property.getKind() == BuildConfigProperty.LIBFILE || property.getKind() == BuildConfigProperty.LIBDIR) {
					String libPath = property.getValue();
					// Despite the "checksum" names, the values stored are last modified times in
					// milliseconds, and 0 when the file is missing.
					Long modificationTime = null;
					if (libPath == null) {
						continue;
					} else if (property.getKind() == BuildConfigProperty.LIBFILE) {
						Map<String, Object> checksums = compilationTimes.get(LIB_FILE_KEY);
						if (checksums == null) {
							checksums = new LinkedHashMap<>();
						}
						modificationTime = new File(libPath).lastModified();
						checksums.put(libPath, modificationTime);
						compilationTimes.put(LIB_FILE_KEY, checksums);
					} else if (property.getKind() == BuildConfigProperty.LIBDIR) {
						Map<String, Object> checksums = compilationTimes.get(LIB_DIR_KEY);
						if (checksums == null) {
							checksums = new LinkedHashMap<>();
						}
						Map<String, Long> checksumTimes = new ConcurrentHashMap<>();
						// listFiles returns null for a missing or unreadable directory, which is
						// skipped.
						File[] libFiles = new File(libPath).listFiles();
						if (libFiles == null) {
							continue;
						}
						Stream<File> parallelLibrariesFileStream = Stream.of(libFiles).parallel();
						parallelLibrariesFileStream
							.filter(file -> !file.isDirectory() && extensions.contains(FilenameUtils.getExtension(file.getName())))
							.forEach(file -> checksumTimes.put(file.getName(), new File(file.getAbsolutePath()).lastModified()));
						// Under tests the per-directory map is copied into a TreeMap so the YAML
						// output has a stable key order; otherwise the entry order of the
						// concurrent map is not fixed.
						checksums.put(libPath, TestHelper.isPluginPathSet() ? new TreeMap<>(checksumTimes) : checksumTimes);
						compilationTimes.put(LIB_DIR_KEY, checksums);
					}
				}
			}
		}
		// With no library properties no file is written, so an older timestamp file from an
		// earlier run stays in place.
		if (compilationTimes.isEmpty()) {
			// nothing to do here
			return;
		}

		// output library checksums to file
		java.nio.file.Path checksumLibrariesFilePath = getSplitConfigDir(project).resolve(MD5_LIBRARIES_FILE);
		DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump dumper = new Dump(settings);
		// The file is overwritten as a whole; a write error is only logged, so verification may
		// later read a truncated or stale file.
		try (BufferedWriter fileWriter = new BufferedWriter(
				new FileWriter(new File(checksumLibrariesFilePath.toUri())))) {
			fileWriter.write(dumper.dumpToString(compilationTimes));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Verify md5 / timestamps of library * invocation build commands. We use a map with two submaps for each parameter
	 * type (LIBDIR / LIBFILE). Then, for each category we have a map containing all libraries indexed by path with global
	 * last modified time as value for LIBFILE and for LIBDIR each map contains all the files inside this library with filename
	 * as key and last modified time as value.
	 *
	 * @return {@code true} if all timestamps are unchanged and {@code false} otherwise
	 */
	public static boolean verifyLibraryChecksums(IProject project) {

		// read library checksums YAML file
		java.nio.file.Path checksumLibrariesFilePath = Paths.get(
				project.getLocation().makeAbsolute().toOSString(), ".dvt",
				SPLIT_CONFIG_DIR, MD5_LIBRARIES_FILE);
		// Library extensions are gathered from every invocation, matching the set used when the
		// timestamps were written.
		Set<String> extensions = BuildConfigManager.getInvocations(project).stream().map(BuildConfigManagerCommon::getKind3Values)
				.flatMap(Collection::stream).collect(Collectors.toSet());
		Map<String, Map<?, ?>> checksums = null;
		File fileToJson = checksumLibrariesFilePath.toFile();
		// A missing file counts as unchanged, so libraries are only checked once a timestamp file
		// has been written.
		if (!fileToJson.exists()) {
			// library md5 timestamps file was not created yet
			return true;
		}
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(fileToJson))) {
			Object transmogrifiedObject = new Load(LoadSettings.builder().build()).loadFromInputStream(inputStream);
			// Content that is not a YAML map also counts as unchanged instead of as an error.
			if (transmogrifiedObject instanceof Map<?, ?>) {
				checksums = (Map<String, Map<?, ?>>) transmogrifiedObject;
			} else {
				// library md5 timestamps file is not a YAML Map object
				return true;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (checksums == null) {
			return true;
		}

		// compare md5 timestamps from file with actual arrangement
		for (Map.Entry<String, Map<?, ?>> currentChecksums : checksums.entrySet()) {
			String libraryKind = currentChecksums.getKey();
			if (LIB_FILE_KEY.equals(libraryKind)) {
				// get entries and verify md5 modification times
				Map<String, Long> fileTimestamps = (Map<String, Long>) currentChecksums.getValue();
				try {
					fileTimestamps.entrySet().parallelStream().forEach(entry -> {
						Long storedTimestamp = entry.getValue();
						String libpkFileName = entry.getKey();
						// YAML may load small numbers as Integer, and Integer.equals(Long) is
						// false, so a type mismatch also counts as changed.
						if (storedTimestamp == null || libpkFileName == null || !storedTimestamp.equals(new File(libpkFileName).lastModified())) {
							// An unchecked exception is thrown only to leave the parallel forEach
							// early; the catch below turns it into a false result.
							throw new RuntimeException();

						}
					});
				} catch (RuntimeException e) {
					return false;
				}
			} else if (LIB_DIR_KEY.equals(libraryKind)) {
				Map<String, Map<String, Long>> dirTimestamps = (Map<String, Map<String, Long>>) currentChecksums.getValue();
				for (Map.Entry<String, Map<String, Long>> currentEntry : dirTimestamps.entrySet()) {
					String libpkDirName = currentEntry.getKey();
					Map<String, Long> libpkfileTimestamps = currentEntry.getValue();
					if (libpkDirName == null || libpkfileTimestamps == null) {
						// found null key or value, we are not sure about this
						return false;
					}
					File libpkDir = new File(libpkDirName);
					File[] libDirFiles = libpkDir.listFiles();
					if (libDirFiles == null) {
						// library directory was removed
						return false;
					}
					// check if library files were added or removed
					long fileSize = Stream.of(libDirFiles).filter(element -> {
						boolean keepElement = !element.isDirectory() && extensions.contains(FilenameUtils.getExtension(element.getName()));
						return keepElement;
					}
					).count();
					// Comparing counts catches added or removed files; a renamed file with the
					// same count is caught below when its stored name no longer resolves.
					if (libpkfileTimestamps.size() != fileSize) {
						return false;
					}
					java.nio.file.Path libpkDirPath = Paths.get(libpkDirName);
					try {
						// check last modification time on each found file
						libpkfileTimestamps.entrySet().parallelStream().forEach(libpkTimestamp -> {
							Long storedTimestamp = libpkTimestamp.getValue();
							String libpkFileName = libpkTimestamp.getKey();
							// A null stored value causes a NullPointerException, which is caught
							// below and counts as a change.
							if (!storedTimestamp.equals(new File(libpkDirPath.resolve(libpkFileName).toString()).lastModified())) {
								throw new RuntimeException();
							}
						});
					} catch (RuntimeException e) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static final String SPLIT_CONFIG_DIR_NAME = "split_config";
	private static final String DVT_DIR = ".dvt";

	public static final String MD5_LIBRARIES_FILE_NAME = "md5_libraries";
	public static final String LIBFILE_KEY = "LIBFILE";
	public static final String LIBDIR_KEY = "LIBDIR";

	public static final List<String> COMPILER_FLAGS = new ArrayList<>();

	/**
	 * Checks if a split file (.build.split) exists for a given project.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if the file exists or false otherwise.
	 */
	private static boolean isSplitFileExisting(IProject project) {
		String projectLocation = project.getLocation().makeAbsolute().toOSString();
		String splitFileName = BuildConfigManagerCommon.getActiveBuildConfig(project).getName() + BUILD_SPLIT_SUFFIX;
		return Paths.get(projectLocation, DVT_DIR, splitFileName).toFile().exists();
	}

	/**
	 * Compares the contents of the old active build configuration with the
	 * current active build configuration.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if both configurations hold the same number of invocations
	 *         in the same states or false otherwise.
	 */
	public static boolean isBeforeSplitConfigMatching(IProject project) {
		ActiveBuildConfig oldActiveBuildConfig;
		ActiveBuildConfig activeBuildConfig = BuildConfigManagerCommon.getActiveBuildConfig(project);
		Path pathToSplitConfig = (Path) project.getLocation().append(DVT_DIR).append(SPLIT_CONFIG_DIR_NAME);
		String fileName = activeBuildConfig.getName() + BEFORE_SPLIT_SUFFIX;

		// Both the .build.split file under .dvt and the before_split snapshot under split_config
		// must exist, otherwise there is nothing to compare.
		if (!isSplitFileExisting(project) || !fileExists(pathToSplitConfig, fileName))
			return false;

		oldActiveBuildConfig = null;
		try {
			// Errors while loading the snapshot are logged and treated like a missing snapshot.
			oldActiveBuildConfig = BuildConfigManager.loadBuildConfig(pathToSplitConfig, fileName, project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (oldActiveBuildConfig == null)
			return false;

		List<Invocation> oldInvocations = activeBuildConfig.getCachedInfo();
		List<Invocation> newInvocations = oldActiveBuildConfig.getCachedInfo();

		// Invocations are compared by position, so a reordering with the same states still
		// matches, while a different count never does.
		if (oldInvocations.size() != newInvocations.size())
			return false;

		for (int i = 0; i < oldInvocations.size(); i++) {
			Invocation oldInvocation = oldInvocations.get(i);
			Invocation newInvocation = newInvocations.get(i);
			// Only invocation states are compared. Other differences between the two configs do
			// not affect the result.
			if (!oldInvocation.getState().equals(newInvocation.getState()))
				return false;
		}

		return true;
	}

	/**
	 * Splitting is ready if the files have been splitted and if the necessary
	 * settings files have been created.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if it is safe to go with the normal invocation or false
	 *         otherwise.
	 */
	public static boolean isSplitReady(IProject project) {
		java.nio.file.Path path;

		if (BuildConfigManager.getSplitInvocationConfig(project) == null)
			return false;

		path = Paths.get(project.getLocation().makeAbsolute().toOSString(), DVT_DIR, SPLIT_CONFIG_DIR_NAME);
		// All four conditions must hold. The split property is absent, the before_split snapshot
		// still matches, library timestamps are unchanged, and split_config exists.
		if (!hasSplitProperty(project) && isBeforeSplitConfigMatching(project)
				&& verifyLibraryChecksums(project) && path.toFile().exists())
			return true;
		return false;
	}

	/**
	 * Writes the old active build configuration that is to be split to
	 * something like topproject.before_split. This file will be compared with
	 * the active build configuration when a invocation is triggered to see any
	 * changes between the build files.
	 * 
	 * @param project
	 *            The active project.
	 */
	public static void saveBeforeSplitConfig(IProject project) {
		// Projects without a local file system location cannot hold the snapshot, so nothing is
		// saved for them.
		if (project.getLocation() == null) {
			return;
		}

		ActiveBuildConfig activeBuildConfig = BuildConfigManagerCommon.getActiveBuildConfig(project);
		Path splitConfigDir = (Path) project.getLocation().append(DVT_DIR).append(SPLIT_CONFIG_DIR_NAME);
		String fileName = activeBuildConfig.getName() + BEFORE_SPLIT_SUFFIX;
		// A failed serialization is only logged, and isBeforeSplitConfigMatching will then return
		// false because the file is missing.
		if (!BuildConfigManagerCommon.saveBuildConfigTo(activeBuildConfig, splitConfigDir, fileName)) {
			DVTLogger.INSTANCE.logError(SERIALIZE_ERROR_MESSAGE);
		}
	}

}
