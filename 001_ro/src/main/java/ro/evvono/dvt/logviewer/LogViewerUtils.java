/*
 * Reads and writes the Log Viewer's per-log JSON settings and cleans up its on-disk indexing data.
 * Entry-structure categories are gathered from the project index location, then the user settings
 * directory, then each common settings directory. Each category is stamped with the place it came
 * from, so that saving can send it back to the same place. Writes go to a temporary file that is
 * then moved over the target. The remaining static helpers check and resolve indexing locations,
 * hash strings, format enum lists and find file sizes.
 */
package ro.evvono.dvt.logviewer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureCategory;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureCategorySerializer;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationSerializer;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureLocation;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureSerializer;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingMetadataWrapper;
import ro.evvono.dvt.logviewer.preferences.LogViewerIndexingLocationStrategy;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateIndexingLocationResponse;
import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class LogViewerUtils {
	public static final String LOG_VIEWER_TITLE = "Log Viewer";
	public static final String NO_CURRENT_LOG_MESSAGE = "No current log file";

	private static final Gson GSON = (new GsonBuilder()).
			registerTypeAdapter(LogViewerEntryStructure.class, LogViewerEntryStructureSerializer.INSTANCE).
			registerTypeAdapter(LogViewerEntryStructureCategory.class, LogViewerEntryStructureCategorySerializer.INSTANCE).
			registerTypeAdapter(LogViewerEntryStructureConfigurationWrapper.class, LogViewerEntryStructureConfigurationSerializer.INSTANCE).
			registerTypeAdapter(LogViewerIndexingMetadataWrapper.class, LogViewerIndexingMetadataWrapper.DESERIALIZER).
			disableHtmlEscaping().setPrettyPrinting().setLenient().create();
	/**
	 * Used by parseEntryStructures for the object form of the configuration file.
	 */
	private static final Type CONFIGURATION_WRAPPER_TYPE = new TypeToken<LogViewerEntryStructureConfigurationWrapper>() {
	}.getType();
	/**
	 * Used when the file holds a bare JSON array of categories; LinkedHashSet keeps file order and
	 * drops duplicates.
	 */
	private static final Type CATEGORY_SET_TYPE = new TypeToken<LinkedHashSet<LogViewerEntryStructureCategory>>() {
	}.getType();
	private static final Type METADATA_WRAPPER_TYPE = new TypeToken<LogViewerIndexingMetadataWrapper>() {
	}.getType();

	/**
	 * The lambda runs on each lookup, so every variable is resolved against the contributor's
	 * project at call time, using the LAST_INVOCATION priority; replaceSystemVariables hands it to
	 * DVTUtilsCommon.
	 */
	private static final DVTUtilsCommon.IEnvironmentProvider ENVIRONMENT_PROVIDER = key ->
			BuildConfigManager.getEnvVarByPolicy(
					LogViewerContributorUtils.get().getProject(),
					key,
					BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);

	/**
	 * Only static members are used; the private constructor prevents instances.
	 */
	private LogViewerUtils() {
	}

	/**
	 * Load the saved location strategy from preferences. There is not check of validity.
	 *
	 * @return the loaded strategy or the "Custom" strategy
	 */
	public static LogViewerIndexingLocationStrategy loadLocationStrategy() {
		// from gives null for a missing or unknown stored value, in which case the "Custom"
		// strategy is returned.
		LogViewerIndexingLocationStrategy strategy = LogViewerIndexingLocationStrategy.from(
				PrefConst.getLogViewerIndexingLocationStrategy());
		if (strategy != null) {
			return strategy;
		}

		return LogViewerIndexingLocationStrategy.from("Custom");
	}

	@SuppressWarnings("null")
	public static Path indexingDirectory(Path indexLocation) {
		if (indexLocation == null) return null;
		// For example, /idx gives /idx/.indexing; cleanIndexing deletes this directory.
		return indexLocation.resolve(".indexing");
	}

	@SuppressWarnings("null")
	private static Path entryStructuresFile(String logFile, Path indexLocation, LogViewerEntryStructureLocation location) {
		if (indexLocation == null || location == null) return null;
		Path f = indexLocation;
		// A project file sits directly in indexLocation (/idx/entryStructures.config). Settings
		// directories are shared, so their file goes in a subdirectory named from the log file,
		// giving each log its own config there.
		if (location != LogViewerEntryStructureLocation.PROJECT_LOCATION) {
			f = indexLocation.resolve(LogViewerConst.indexingFileName(logFile, false));
		}
		return f.resolve("entryStructures.config");
	}

	@SuppressWarnings("null")
	public static Path metadataFile(LogFile logFile) {
		if (logFile == null) return null;
		Path indexLocation = logFile.getIndexLocation();
		if (indexLocation == null) return null;
		// The metadata file sits next to the .indexing directory, not inside it, so deleting that
		// directory does not remove it.
		return indexLocation.resolve(".indexing_metadata");
	}

	@SuppressWarnings("null")
	public static LogViewerEntryStructureConfigurationWrapper loadEntryStructures(String logFile, Path indexLocation) {
		LogViewerEntryStructureConfigurationWrapper entryStructures = collectEntryStructures(logFile, indexLocation);
		// collectEntryStructures never returns null, and when no location gives any category, the
		// defaults in LogViewerConst.allCategories are used instead.
		if (!entryStructures.getCategories().isEmpty()) {
			return entryStructures;
		} else {
			return new LogViewerEntryStructureConfigurationWrapper(LogViewerConst.allCategories);
		}
	}

	@SuppressWarnings("null")
	private static LogViewerEntryStructureConfigurationWrapper collectEntryStructures(String logFile, Path indexLocation) {
		LogViewerEntryStructureConfigurationWrapper result = new LogViewerEntryStructureConfigurationWrapper();
		// Order of merging: project first, then user settings, then each common directory in turn;
		// readEntryStructuresFile gives null for a missing file, and that null is passed to
		// mergeFrom as is.
		result.mergeFrom(readEntryStructuresFile(logFile, indexLocation, LogViewerEntryStructureLocation.PROJECT_LOCATION));
		// Without a user settings directory the common directories are skipped too.
		if (DVTSConstants.userSettingsDir == null) return result;
		result.mergeFrom(readEntryStructuresFile(logFile, Paths.get(DVTSConstants.userSettingsDir), LogViewerEntryStructureLocation.USER_SETTINGS_LOCATION));
		if (DVTSConstants.commonSettingsDirs == null) return result;
		for (String commonSettingsDir : DVTSConstants.commonSettingsDirs) {
			result.mergeFrom(readEntryStructuresFile(logFile, Paths.get(commonSettingsDir), LogViewerEntryStructureLocation.COMMON_SETTINGS_LOCATION));
		}
		return result;
	}

	@SuppressWarnings("null")
	private static LogViewerEntryStructureConfigurationWrapper readEntryStructuresFile(String logFile, Path indexLocation, LogViewerEntryStructureLocation location) {
		if (indexLocation == null) return null;
		Path entryStructuresFile = entryStructuresFile(logFile, indexLocation, location);
		// A missing file is normal and returns null quietly; an unreadable one is logged before
		// returning null.
		if (!Files.exists(entryStructuresFile)) return null;
		if (!Files.isReadable(entryStructuresFile)) {
			LogViewerConsole.INSTANCE.logError("Failed to deserialize the entry structures!");
			return null;
		}

		LogViewerEntryStructureConfigurationWrapper prevConfigurations;
		try (Reader reader = Files.newBufferedReader(entryStructuresFile)) {
			prevConfigurations = parseEntryStructures(IOUtils.toString(reader));
			// Since && binds tighter than ||, a file with no categories is still kept when content
			// filters are on; it is dropped only when both are absent.
			if (prevConfigurations == null || prevConfigurations.getCategories() == null ||
					prevConfigurations.getCategories().isEmpty() && !prevConfigurations.isContentFilters()) {
				return null;
			}
			for (LogViewerEntryStructureCategory category : prevConfigurations.getCategories()) {
				if (category == null) continue;
				// The location stamp is what filterByLocation later matches on when saving.
				category.setLocation(location);
			}
		} catch (Exception e) {
			LogViewerConsole.INSTANCE.logError("Failed to deserialize the entry structures!");
			DVTLogger.INSTANCE.logError(e);
			prevConfigurations = new LogViewerEntryStructureConfigurationWrapper(LogViewerConst.allCategories);
			writeEntryStructuresFile(logFile,
					filterByLocation(prevConfigurations, location, location == LogViewerEntryStructureLocation.PROJECT_LOCATION),
					indexLocation, location);
		}
		return prevConfigurations;
	}

	@SuppressWarnings("null")
	private static LogViewerEntryStructureConfigurationWrapper parseEntryStructures(String fileContent) throws Exception {
		try {
			// The object form is tried first; if its syntax does not match, the file is parsed as
			// a plain category array. A second failure escapes to the caller's catch.
			return GSON.fromJson(fileContent, CONFIGURATION_WRAPPER_TYPE);
		} catch (JsonSyntaxException e) {
			LinkedHashSet<LogViewerEntryStructureCategory> categories = GSON.fromJson(fileContent, CATEGORY_SET_TYPE);
			return new LogViewerEntryStructureConfigurationWrapper(categories);
		}
	}

	@SuppressWarnings("null")
	public static void saveEntryStructures(String logFile, Path indexLocation,
										   LogViewerEntryStructureConfigurationWrapper configurations) {
		// Only the project and user settings files are written here, never the common settings
		// directories. The project file also keeps the content-filter and auto-detected state.
		if (indexLocation == null || configurations == null) return;
		// Save entry structures associated with the project
		LogViewerEntryStructureConfigurationWrapper projectEntryStructures
				= filterByLocation(configurations, LogViewerEntryStructureLocation.PROJECT_LOCATION, true);
		writeEntryStructuresFile(logFile, projectEntryStructures, indexLocation, LogViewerEntryStructureLocation.PROJECT_LOCATION);
		if (DVTSConstants.userSettingsDir == null) return;
		// Save entry structures in user settings directory of DVT
		LogViewerEntryStructureConfigurationWrapper entryStructuresToSaveInUserSettings
				= filterByLocation(configurations, LogViewerEntryStructureLocation.USER_SETTINGS_LOCATION, false);
		if (entryStructuresToSaveInUserSettings == null) {
			entryStructuresToSaveInUserSettings = new LogViewerEntryStructureConfigurationWrapper();
		}
		// Merge with the entry structures already saved in the user settings directory
		LogViewerEntryStructureConfigurationWrapper prevConfigurations
				= readEntryStructuresFile(logFile, Paths.get(DVTSConstants.userSettingsDir), LogViewerEntryStructureLocation.USER_SETTINGS_LOCATION);
		entryStructuresToSaveInUserSettings.mergeFrom(prevConfigurations);
		writeEntryStructuresFile(logFile, entryStructuresToSaveInUserSettings, Paths.get(DVTSConstants.userSettingsDir), LogViewerEntryStructureLocation.USER_SETTINGS_LOCATION);
	}

	/**
	 * Convenience method for {@link #saveEntryStructures(String, Path, LogViewerEntryStructureConfigurationWrapper)}
	 * The location where each category is saved is determined by the location of that category.
	 * This method is also setting the auto detected state of the file to the entry structures.
	 */
	public static void saveFileEntryStructures(LogFile logFile, LogViewerEntryStructureConfigurationWrapper entryStructures) {
		if (logFile == null) return;
		// entryStructures must not be null, because it is used before saveEntryStructures can
		// check it.
		entryStructures.setAutoDetected(logFile.getAutoDetectedState());
		saveEntryStructures(logFile.getFilePath(), logFile.getIndexLocation(), entryStructures);
	}

	private static LogViewerEntryStructureConfigurationWrapper filterByLocation(LogViewerEntryStructureConfigurationWrapper configuration,
																				LogViewerEntryStructureLocation compare, boolean includeState) {
		// Keeps, in order, the categories whose location equals compare. For example, with
		// A(PROJECT), B(USER_SETTINGS) and C(no location), PROJECT keeps {A}, and C never matches.
		if (configuration == null || compare == null) return null;
		Set<LogViewerEntryStructureCategory> filter = new LinkedHashSet<>();
		for (LogViewerEntryStructureCategory category : configuration.getCategories()) {
			if (category == null) continue;
			if (compare.equals(category.getLocation())) {
				filter.add(category);
			}
		}
		if (includeState) {
			return new LogViewerEntryStructureConfigurationWrapper(configuration.isContentFilters(), filter, configuration.getAutoDetected());
		} else {
			return new LogViewerEntryStructureConfigurationWrapper(filter);
		}
	}

	@SuppressWarnings("null")
	private static void writeEntryStructuresFile(String logFile, LogViewerEntryStructureConfigurationWrapper wrapper,
												 Path indexLocation, LogViewerEntryStructureLocation location) {
		// Directories are never created here, so if the index location or the per-log subdirectory
		// is absent, nothing is written and no error is raised.
		if (indexLocation == null) return;
		if (!Files.exists(indexLocation)) return;
		Path file = entryStructuresFile(logFile, indexLocation, location);
		if (file == null) {
			return;
		}
		if (file.getParent() != null && !Files.exists(file.getParent())) {
			return;
		}
		// Writes to a sibling ".tmp" file and then moves it over the target atomically, so readers
		// never see a half-written config. The writer is closed before the move, so the content
		// is complete by then.
		Path fileTmp = file.resolveSibling(file.getFileName() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(fileTmp, StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
				GSON.toJson(wrapper, writer);
			}
			Files.move(fileTmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			// Runs only after a successful move, so the contributor refreshes the directory with
			// the new file already in place.
			LogViewerContributorUtils.get().refresh(file.getParent(), logFile, false);
		} catch (Exception e) {
			LogViewerConsole.INSTANCE.logError("Failed to serialize the entry structures!");
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@SuppressWarnings("null")
	public static long fileSize(Path file) {
		try {
			// On an IOException the error is logged and 0 is returned, which the caller cannot
			// tell apart from an empty file.
			return Files.size(file);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	@SuppressWarnings("null")
	public static String joinEnumNames(Enum<?>[] enums) {
		// Uses toString, not name. For example, values A, B, C give "(A|B|C)", and null or an
		// empty array gives "".
		if (enums == null || enums.length == 0) {
			return "";
		}
		StringBuilder result = new StringBuilder("(");
		int cnt = 0;
		for (Enum<?> v : enums) {
			if (cnt != 0) {
				result.append("|");
			}
			++cnt;
			result.append(v.toString());
		}
		result.append(")");
		return result.toString();
	}

	/**
	 * Removes '?' sign from the beginning of the string
	 */
	public static String stripLeadingQuestionMark(String text) {
		if (text == null) return null;
		if (text.startsWith("?")) {
			// Only one mark is removed: "??x" becomes "?x".
			return text.substring("?".length());
		}
		return text;
	}

	/**
	 * Save the metadata for the given file
	 *
	 * @param metadata object that contains metadata
	 * @param logFile  the file which this metadata corresponds
	 */
	public static void saveMetadata(LogViewerIndexingMetadataWrapper metadata, LogFile logFile) {
		// A null log file or index location means there is nothing to write to, so nothing is
		// saved.
		Path file = metadataFile(logFile);
		if (file == null) {
			return;
		}
		// The same write-then-move steps as writeEntryStructuresFile, but with no parent check and
		// no refresh; an IOException is only logged.
		Path fileTmp = file.resolveSibling(file.getFileName() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(fileTmp, StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
				GSON.toJson(metadata, writer);
			}
			Files.move(fileTmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public static LogViewerIndexingMetadataWrapper loadMetadata(LogFile logFile) {
		Path metadataFile = metadataFile(logFile);
		if (!Files.exists(metadataFile)) return null;
		if (!Files.isReadable(metadataFile)) return null;

		try (Reader reader = Files.newBufferedReader(metadataFile)) {
			// Parse errors are logged and give null, as do a missing or unreadable file.
			return GSON.fromJson(reader, METADATA_WRAPPER_TYPE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@SuppressWarnings("null")
	public static void cleanIndexing(LogFile logFile, Path indexLocation) {
		try {
			// The metadata path comes from the log file's own index location, while the .indexing
			// directory comes from the indexLocation argument.
			if (indexLocation == null || logFile == null) return;
			// First delete the metadata file
			deleteIfRegularFile(metadataFile(logFile));
			// Then delete the indexing dir
			Path indexDirectory = indexingDirectory(indexLocation);
			if (!Files.exists(indexDirectory)) {
				return;
			}

			// The log file must close its handles on the index directory before the files in it
			// are deleted.
			logFile.closeIndexDirectory();
			// logDir is indexLocation itself, and it is removed only when nothing else is left in
			// it, such as an entryStructures.config file.
			Path logDir = indexDirectory.getParent();
			deleteRecursively(indexDirectory);
			if (isEmptyDirectory(logDir)) {
				deleteRecursively(logDir);
			}

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@SuppressWarnings("null")
	private static void deleteIfRegularFile(Path item) throws IOException {
		// Missing paths and directories are skipped, so only a plain file is ever deleted.
		if (!(Files.exists(item) && Files.isRegularFile(item))) {
			return;
		}
		Files.delete(item);
	}

	@SuppressWarnings("null")
	private static void deleteRecursively(Path item) throws IOException {
		if (!Files.exists(item)) {
			return;
		}
		// Files are deleted as they are visited, and each directory is deleted after its contents.
		// The first failed delete throws, which stops the walk and reaches cleanIndexing's catch.
		Files.walkFileTree(item, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// A listing error passed in as exc is not rethrown, so Files.delete then fails on
				// the non-empty directory instead.
				return deleteAfterFailure(dir, exc);
			}

			private FileVisitResult deleteAfterFailure(Path item, IOException exc) throws IOException {
				Files.delete(item);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private static boolean isEmptyDirectory(Path directory) {
		// A non-directory, or a listing error, counts as not empty, so the directory is kept.
		if (!Files.isDirectory(directory)) {
			return false;
		}
		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(directory)) {
			return !directoryStream.iterator().hasNext();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Returns the md5 sum for the specified string
	 */
	@SuppressWarnings("null")
	protected static String md5Hex(String string) {
		MessageDigest messageDigest;
		try {
			if (string == null) {
				return null;
			}
			messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text is hashed as that
			// charset encodes it. HexFormat.of gives 32 lowercase hex characters, and null input
			// gives null.
			byte[] md5sum = messageDigest.digest(string.getBytes());
			return HexFormat.of().formatHex(md5sum);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Replaces all the system variables set in the input string
	 * by the corresponding values in the {@link BuildConfigManager}.
	 *
	 * @param input formated string that needs to be processed
	 * @return a string without system variables, if there are system variables that could
	 * not be found in environment, they are left unreplaced
	 */
	public static String replaceSystemVariables(String input) {
		// Null and empty input come back unchanged, with no environment lookup.
		if (input == null || input.isEmpty()) {
			return input;
		}
		return DVTUtilsCommon.INSTANCE.
				replaceAllSystemVariables(
						input,
						DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
						ENVIRONMENT_PROVIDER
				);
	}

	public static LogViewerValidateIndexingLocationResponse validateIndexingLocation(String location) {
		// An empty location counts as valid without any check.
		if (location == null || location.isEmpty()) {
			return LogViewerValidateIndexingLocationResponse.createValid();
		} else {
			// Any value containing DVT_PROJECT_LOC is accepted without looking at the disk.
			if (location.contains("DVT_PROJECT_LOC")) {
				return LogViewerValidateIndexingLocationResponse.createValid();
			}

			// Variables are replaced first; those the environment cannot resolve stay in the text
			// as written before the directory check.
			Path locationPath = Paths.get(LogViewerUtils.replaceSystemVariables(location));

			if (!Files.isDirectory(locationPath)) {
				return LogViewerValidateIndexingLocationResponse.createInvalid(
						"The indexing location does not exist or it is not a directory!");
			} else if (!isWritable(locationPath)) {
				return LogViewerValidateIndexingLocationResponse.createInvalid(
						"The indexing location is not writable!");
			} else {
				return LogViewerValidateIndexingLocationResponse.createValid();
			}
		}
	}

	@SuppressWarnings("null")
	public static boolean isWritable(Path path) {
		try {
			// Writability is tested by creating and deleting a real temp file rather than reading
			// permission bits. An IOException from either step gives false.
			Path tempFile = Files.createTempFile(path, null, null);
			Files.delete(tempFile);
		} catch (IOException e) {
			return false;
		}

		return true;
	}
}
