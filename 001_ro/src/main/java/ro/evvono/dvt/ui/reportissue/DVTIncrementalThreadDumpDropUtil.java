package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;

/**
 * The Enum DVTIncrementalThreadDumpDropUtil.
 */
enum DVTIncrementalThreadDumpDropUtil {

	/**
	 * Shared singleton; the unique flag and the deletion count carry state between calls, so
	 * concurrent collectors would interfere.
	 */
	INSTANCE;

	/** The maximum directory size (in MB) until we enter in the threshold range */
	private static final float MAX_DIRECTORY_SIZE_MB = 20;
	/** Is the last delta set unique? */
	private boolean isUniqueDeltaDump;

	/** Number of deleted thread dump files */
	private int nofDeletedThreadDumps;

	/**
	 * Is unique delta dump?
	 *
	 * @return true, if it is unique
	 */
	protected boolean isUniqueDeltaDump() {
		return isUniqueDeltaDump;
	}

	/**
	 * Check whether the last delta is unique; if not, delete the dumps of the matching model.
	 *
	 * @param lastStats the last stats
	 * @param lastDelta the last delta
	 * @param reconstructProjectPath - the re-construct project path in case we have a delta difference
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void uniqueDelta(Set<DVTIncrementalStatsModel> lastStats, Set<DeltaFileWrapper> lastDelta, final String reconstructProjectPath) throws IOException {
		DVTIncrementalStatsModel checkedModel = findMatchingModel(lastStats, lastDelta);
		if (checkedModel == null) {
			isUniqueDeltaDump = true;
			return;
		}
		isUniqueDeltaDump = false;
		// delete the thread dumps
		deleteDumpsAt(checkedModel.getTimestamp(), reconstructProjectPath);
	}

	/**
	 * Find the matching model if existing.
	 *
	 * @param lastStats the last stats
	 * @param lastDelta the last delta
	 * @return the checked model version. Null if not found.
	 */
	private DVTIncrementalStatsModel findMatchingModel(Set<DVTIncrementalStatsModel> lastStats, Set<DeltaFileWrapper> lastDelta) {
		if (lastDelta == null) {
			return null;
		}
		DVTIncrementalStatsModel checkedModel = new DVTIncrementalStatsModel(lastDelta);
		// Depends on the stats model's equals deciding that two models with the same delta set are
		// the same.
		return lastStats.stream().filter(checkedModel::equals).findFirst().orElse(null);
	}

	/**
	 * Delete dumps at specific.
	 *
	 * @param searchDate - the search date for finding the dump date
	 * @param reconstructProjectPath - the re-construct project path in case we have a delta difference
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void deleteDumpsAt(LocalDateTime searchDate, final String reconstructProjectPath) throws IOException {
		String fileNamePart = searchDate.format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER);
		try (Stream<Path> walk = Files.walk(Paths.get(reconstructProjectPath))) {
			// filter and generate a flattened list of files
			List<Path> result = walk.filter(path -> {
				File file = path.toFile();
				if (file == null) {
					return Boolean.FALSE;
				}
				if (!file.isFile()) {
					return Boolean.FALSE;
				}
				String name = file.getName();
				if (name == null) {
					return Boolean.FALSE;
				}
				// Any file whose name contains the formatted timestamp is deleted, regardless of
				// its prefix or which subdirectory it is in.
				return name.contains(fileNamePart);
			}).collect(Collectors.toList());
			if (result == null || result.isEmpty()) {
				return;
			}

			for (Path item : result) {
				Files.deleteIfExists(item);
			}
		}
	}

	/**
	 * Limit the folder size. If it's bigger than the max allowed limit, perform cleanup
	 * of the oldest thread dumps by default.
	 *
	 * @param reconstructProjectPath - the re-construct project path in case we have a delta difference
	 * @param directorySizeMb - the current directory size (in MB)
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void limitDirectorySize(final String reconstructProjectPath, float directorySizeMb) throws IOException {
		Path realPath = Paths.get(reconstructProjectPath);
		nofDeletedThreadDumps = 0;
		// Each pass deletes the smallest file by path comparison, and the size is reduced locally
		// rather than measured again.
		while (directorySizeMb > MAX_DIRECTORY_SIZE_MB) {
			try (Stream<Path> walk = Files.walk(realPath)) {
				// filter and generate a flattened list of files
				Optional<Path> result = walk.filter(path -> {
					File file = path.toFile();
					if (file == null) {
						return Boolean.FALSE;
					}
					if (!file.isFile()) {
						return Boolean.FALSE;
					}
					String name = file.getName();
					if (name == null) {
						return Boolean.FALSE;
					}
					return name.contains("incremental"); //$NON-NLS-1$
				}).min((o1, o2) -> {
					return o1.toFile().compareTo(o2.toFile());
				});
				// nothing left to delete
				if (!result.isPresent()) {
					return;
				}

				// parse the minimum
				Path item = result.get();
				if (item == null) {
					return;
				}

				File f = item.toFile();
				if (f == null) {
					return;
				}
				// Bytes are converted to MB; for example, 2,097,152 bytes subtracts 2.0. This runs
				// even if the delete then fails, so the loop always ends.
				directorySizeMb -= f.length() / 1024f / 1024f;

				if (Files.deleteIfExists(item)) {
					nofDeletedThreadDumps++;
				}
			}
		}
	}

	/**
	 * Also cleanup the incremental stats for the number of deleted thread dumps
	 */
	void cleanIncrementalStats(Set<DVTIncrementalStatsModel> existingStats) {
		if (existingStats == null) {
			return;
		}
		Iterator<DVTIncrementalStatsModel> iterator = existingStats.iterator();
		// Removes as many stats entries as dumps were deleted, starting from the head of the set,
		// which is the oldest entry when the set keeps insertion order.
		for (int k = 0; k < nofDeletedThreadDumps && iterator.hasNext(); k++) {
			iterator.next();
			iterator.remove();
		}
	}
}
