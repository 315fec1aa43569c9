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
import java.util.HashSet;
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
 * A list of utility functions for managing the split invocation engine where
 * necessary.
 */
public class SplitInvocationUtils {

	private static final String SERIALIZE_ERROR_MESSAGE = "Error: Failed to serialize active build config.";
	public static final String SPLIT_CONFIG_DIR_NAME = "split_config";
	private static final String BEFORE_SPLIT_SUFFIX = ".before_split";
	public static final String BUILD_SPLIT_SUFFIX = ".build.split";
	private static final String DVT_DIR = ".dvt";

	public static final String MD5_LIBRARIES_FILE_NAME = "md5_libraries";
	public static final String LIBFILE_KEY = "LIBFILE";
	public static final String LIBDIR_KEY = "LIBDIR";

	public static enum SplitInvocationLibraryElementsMessageType {
		ADDED, REMOVED
	}

	public enum SplitInvocationArg {
		DV, NOF_LINES, LIBRARIES
	}

	public static final List<String> COMPILER_FLAGS = new ArrayList<>();

	static {
		// Directive names come first, followed by the extra compiler and simulator options below.
		COMPILER_FLAGS.addAll(IBuildConfigParserConstants.Directive.DIRECTIVE_NAMES);
		COMPILER_FLAGS.add("-CFLAGS");
		COMPILER_FLAGS.add("-ccflags");
		COMPILER_FLAGS.add("-ccargs");
		COMPILER_FLAGS.add("-I");
		COMPILER_FLAGS.add("-D");
		COMPILER_FLAGS.add("-L");
		COMPILER_FLAGS.add("-l ");
		COMPILER_FLAGS.add("-imacros");
		COMPILER_FLAGS.add("-include");
		COMPILER_FLAGS.add("+nctop");
		COMPILER_FLAGS.add("+xmtop");
		COMPILER_FLAGS.add("-sv_lib");
		COMPILER_FLAGS.add("-sv_liblist");
		COMPILER_FLAGS.add("-sv_root");
		COMPILER_FLAGS.add("-top");
		COMPILER_FLAGS.add("+UVM_TESTNAME");
		COMPILER_FLAGS.add("+OVM_TESTNAME");
		COMPILER_FLAGS.add("+UVM_TIMEOUT");
		COMPILER_FLAGS.add("+UVM_MAX_QUIT_COUNT");
	}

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
	 * Verifies if a file exists or not.
	 */
	private static boolean fileExists(Path parent, String fileName) {
		// Null arguments are reported as a missing file instead of throwing.
		if (parent == null || fileName == null)
			return false;

		return parent.append(fileName).toFile().exists();
	}

	/**
	 * Checks if split invocation is enabled from the configurations.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if enabled or false otherwise.
	 */
	public static boolean isSplitEnabled(IProject project) {
		SplitInvocationConfig config = BuildConfigManager.getSplitInvocationConfig(project);
		if (config != null && config.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the split persistence files have been split in the build
	 * configs. This property is not supposed to be present before invoking the
	 * split invocation.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if the project has the property of split, false otherwises.
	 */
	public static boolean hasSplitProperty(IProject project) {
		List<BuildConfigProperty> properties = BuildConfigManager.getProjectProperties(project);
		for (BuildConfigProperty property : properties) {
			String value = property.getValue();
			// Properties without a value cannot point to a split file and are skipped.
			if (value == null)
				continue;

			// A property counts as split only if its value ends with the active config's name plus
			// BUILD_SPLIT_SUFFIX. Split files of other configs are ignored.
			if (value.endsWith(BuildConfigManagerCommon.getActiveBuildConfig(project).getName() + BUILD_SPLIT_SUFFIX)) {
				return true;
			}
		}
		return false;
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
			oldActiveBuildConfig = BuildConfigManager.resolvePersistencePath(pathToSplitConfig, fileName, project);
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
	 * Checks if a split invocation should be performed.
	 * 
	 * @param project
	 *            The active project.
	 * @return True if a split should be performed or false if it shouldn't be.
	 */
	public static boolean isSplitPending(IProject project) {
		// If property has not been yet split
		// and if a split invocation config exists then we can trigger a
		// split.
		if (BuildConfigManager.getSplitInvocationConfig(project) != null && !hasSplitProperty(project)) {
			return true;
		}
		return false;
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
	 * Returns the path to the directory split_config. If the directory does not
	 * exists it is created.
	 * 
	 * @param project
	 *            The active project.
	 * @return The path link.
	 */
	public static java.nio.file.Path getSplitConfigDir(IProject project) throws IOException {
		java.nio.file.Path splitConfigDir = Paths.get(project.getLocation().makeAbsolute().toOSString(), DVT_DIR,
				SPLIT_CONFIG_DIR_NAME);
		// createDirectories also creates the .dvt parent when it is absent.
		if (!splitConfigDir.toFile().exists())
			Files.createDirectories(splitConfigDir);
		return splitConfigDir;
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
		if (!BuildConfigManagerCommon.serializeBuildConfig(activeBuildConfig, splitConfigDir, fileName)) {
			DVTLogger.INSTANCE.logError(SERIALIZE_ERROR_MESSAGE);
		}
	}

	/**
	 * Write a map of libraries and library dirs with their associated
	 * modification timestamps.
	 */
	public static void writeLibraryChecksums (IProject project) throws IOException {
		/*
		 * The final structure looks something like this:
		 * 
		 * LIBFILE: path => timestamp ... - path => timestamp LIBDIR:
		 * parentDirPath => filePath => timestamp ... - filePath => timestamp
		 * 
		 * parentDirPath is the parent path of filePath.
		 */
		Map<String, Map<String, Object>> libraryListing;
		long timeStamp;
		
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		libraryListing = new LinkedHashMap<String, Map<String, Object>>();
		
		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = BuildConfigManager.getInvocationProperties(invocation);
			Set<String> libExtensions = new HashSet<>(BuildConfigManager.getInvocationLibraryExtensions(invocation));
			for (BuildConfigProperty p : properties) {
				// Kind 5 is stored under LIBFILE, kind 4 under LIBDIR.
				if (p.getKind() == 5) {
					String path = p.getValue();
					if (path == null)
						continue;
					
					Map<String, Object> libList = libraryListing.get(LIBFILE_KEY);
					if (libList == null) {
						libList = new LinkedHashMap<>();
					}
					// A path that does not exist gets timestamp 0 here.
					timeStamp = new File(path).lastModified();
					libList.put(path, timeStamp);
					// The map is put back on every property so the LIBFILE entry exists after the
					// first library. Later puts store the same instance.
					libraryListing.put(LIBFILE_KEY, libList);
				} else if (p.getKind() == 4) {
					String path = p.getValue();
					if (path == null)
						continue;
					Map<String, Object> libList = libraryListing.get(LIBDIR_KEY);
					if (libList == null) {
						libList = new LinkedHashMap<>();
					}
					// This map is written from several threads by the parallel stream below, so it
					// has to be a concurrent map.
					Map<String, Long> libListUnsorted = new ConcurrentHashMap<>();
					Stream.of(new File(path).listFiles()).parallel().filter(c -> (!c.isDirectory()
							&& libExtensions.contains(FilenameUtils.getExtension(c.getName())))).forEach(c -> {
						libListUnsorted.put(c.getName(), new File(c.getAbsolutePath()).lastModified());
					});
					// Test mode wraps the listing in a TreeMap so the dumped YAML lists file names
					// in sorted order. The ConcurrentHashMap filled by the parallel stream has no
					// stable order, so its output could differ from run to run.
					libList.put(path, TestHelper.isTestMode() ? new TreeMap<>(libListUnsorted) : libListUnsorted);
					// Each library dir maps to its own file-name to timestamp map, keyed by the
					// dir path as given. A dir listed again overwrites the earlier entry.
					libraryListing.put(LIBDIR_KEY, libList);
				}
			}
		}

		// If there are no files to compare with then we do not write the yml.
		if (libraryListing.isEmpty())
			return;
		
		java.nio.file.Path checksumFile = getSplitConfigDir(project).resolve(MD5_LIBRARIES_FILE_NAME);
		final DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump dump = new Dump(settings);
		// Write failures are only logged. An IOException from creating the split_config directory,
		// however, propagates to the caller.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(checksumFile.toUri())))) {
			writer.write(dump.dumpToString(libraryListing));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Checks that the TimeStamp of the files have not been modified.
	 * 
	 * @return True if timestamps are matched and false otherwise.
	 */
	public static boolean verifyLibraryChecksums(IProject project) {
		/*
		 * The final structure looks something like this:
		 * 
		 * LIBFILE: path => timestamp ... - path => timestamp LIBDIR:
		 * parentDirPath => filePath => timestamp ... - filePath => timestamp
		 */
		java.nio.file.Path checksumFile = Paths.get(project.getLocation().makeAbsolute().toOSString(), DVT_DIR,
				SPLIT_CONFIG_DIR_NAME, MD5_LIBRARIES_FILE_NAME);
		
		/*
		 * Library extensions of all invocations, used to filter the files of
		 * the library dirs.
		 */
		Set<String> extensions = BuildConfigManager.getInvocations(project).stream()
				.map(BuildConfigManagerCommon::getLibraryExtensions)
				.flatMap(Collection::stream).collect(Collectors.toSet());
		
		Map<String, Object> libraryListing = null;
		File ymlFile = checksumFile.toFile();
		// writeLibraryChecksums skips writing when it finds no libraries, so a missing file means
		// there is nothing to compare and the check passes.
		if (!ymlFile.exists())
			return true;

		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(ymlFile))) {
			Load loadSettings = new Load(LoadSettings.builder().build());
			Object obj = loadSettings.loadFromInputStream(inputStream);
			// Any top-level YAML value that is not a map is also treated as a pass.
			if (obj instanceof Map) {
				libraryListing = (Map<String, Object>) obj;
			}
			else
				return true;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// An unreadable file is logged by the catch above and treated as a pass rather than a
		// failure.
		if (libraryListing == null) {
			// The md5_libraries file could not be read.
			return true;
		}
		for (Map.Entry<String, Object> entry : libraryListing.entrySet()) {
			String key = entry.getKey();
			if (LIBFILE_KEY.equals(key)) {
				Map<String, Long> libfileMap = (Map<String, Long>) entry.getValue();
				try {
					// The parallel forEach cannot return early. Any bad or changed entry throws a
					// RuntimeException, and the catch below turns it into false, so one mismatch
					// fails the whole check.
					libfileMap.entrySet().parallelStream().forEach(library -> {
						Long timeStamp = library.getValue();
						String filePath = library.getKey();
						if (timeStamp == null || filePath == null) {
							// There is something wrong with the MD5 file trigger build again to regenerate it.
							throw new RuntimeException();
						}
						// lastModified() returns 0 for a missing file. A library deleted since the
						// listing was written therefore mismatches, unless its stored value was
						// already 0.
						if (!timeStamp.equals(new File(filePath).lastModified())) {
							throw new RuntimeException();
						}
					});
				} catch (RuntimeException e) {
					return false;
				}
			} else if (LIBDIR_KEY.equals(key)) {
				Map<String, Map<String, Long>> libDirMap = (Map<String, Map<String, Long>>) entry.getValue();
				for (Map.Entry<String, Map<String, Long>> dirFilesEntry : libDirMap.entrySet()) {
					String dirPath = dirFilesEntry.getKey();
					Map<String, Long> dirFiles = dirFilesEntry.getValue();
					if (dirPath == null || dirFiles == null)
						return false;

					File[] files = new File(dirPath).listFiles();
					if (files == null)
						return false;
					
					// Compare the filtered files with the number of dirFiles we have.
					// If the number is not correct then a file has been added or removed.
					long fileCount = Stream.of(files).filter(p -> !p.isDirectory() && 
							extensions.contains(FilenameUtils.getExtension(p.getName()))).count();
					
					// Comparing counts detects files added to or removed from the directory. The
					// timestamp pass after it only detects files that were modified.
					if (dirFiles.size() != fileCount) {
						return false;
					}

					java.nio.file.Path matching = Paths.get(dirPath);
					
					// Verify the timestamps for the files found in the directory.
					try {
						// Entry keys are plain file names, relative to dirPath, so they are
						// resolved against the directory before reading timestamps. A null
						// timestamp makes equals throw NullPointerException, which is caught below
						// and also gives false.
						dirFiles.entrySet().parallelStream().forEach(subLibrary -> {
							Long timeStamp = subLibrary.getValue();
							java.nio.file.Path subLibPath = matching.resolve(subLibrary.getKey());
							if (!timeStamp.equals(new File(subLibPath.toString()).lastModified())) {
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
}
