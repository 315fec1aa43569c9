/*
 * Records one incremental build: when it happened, how long it took, and the paths of the files
 * the parser's delta marked as changed or as other delta files. Instances are built either from
 * delta wrappers or from values read back from JSON. Equality and hash use only the two path sets,
 * so in a set two builds touching the same files count as one whatever their time or duration.
 */
package ro.evvono.dvt.ui.reportissue;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Incremental build stats, retaining the paths of all involved files from the
 * parser's build delta
 */
class DVTIncrementalStatsModel {
	/**
	 * Listed as the single changed file when the delta contains no changed files.
	 */
	private static final String BUILD_CONFIG_LABEL = "Build Config";

	private LocalDateTime timestamp;
	private Set<String> changedFiles, otherDeltaFiles;
	private long durationMs;

	protected DVTIncrementalStatsModel(LocalDateTime timestamp, Set<DeltaFileWrapper> deltaFiles, long durationMs) {
		this(deltaFiles);
		this.timestamp = timestamp;
		this.durationMs = durationMs;
	}

	/**
	 * Leaves timestamp null and duration 0 unless reached through the three-argument constructor.
	 */
	protected DVTIncrementalStatsModel(Set<DeltaFileWrapper> deltaFiles) {
		this.changedFiles = collectPaths(deltaFiles, DeltaFileKind.CHANGED);
		// Without changed files, the build configuration is reported as the change
		if (this.changedFiles.isEmpty()) {
			this.changedFiles.add(BUILD_CONFIG_LABEL);
		}
		this.otherDeltaFiles = collectPaths(deltaFiles, DeltaFileKind.DELTA);
	}

	protected DVTIncrementalStatsModel(LocalDateTime timestamp, Set<String> changedFiles, Set<String> otherDeltaFiles, long durationMs) {
		this.timestamp = timestamp;
		this.changedFiles = changedFiles;
		this.otherDeltaFiles = otherDeltaFiles;
		this.durationMs = durationMs;
	}

	/**
	 * Keeps the paths of wrappers of the given kind, skipping any whose parser path or its path is
	 * null; repeated paths collapse into one.
	 */
	private Set<String> collectPaths(Set<DeltaFileWrapper> deltaFiles, DeltaFileKind fileKind) {
		return deltaFiles.stream().filter(deltaFile -> fileKind.equals(deltaFile.getKind())).flatMap(deltaFile -> {
			ParserPath pathObject = deltaFile.getParserPath();
			if (pathObject == null) {
				return Stream.empty();
			}

			if (pathObject.path == null) {
				return Stream.empty();
			}

			return Stream.of(pathObject.path);
		}).collect(Collectors.toSet());
	}

	protected LocalDateTime getTimestamp() {
		return timestamp;
	}

	protected long getDurationMs() {
		return durationMs;
	}

	protected Set<String> getChangedFiles() {
		return changedFiles;
	}

	protected Set<String> getOtherDeltaFiles() {
		return otherDeltaFiles;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// The getClass comparison means a subclass instance is never equal to an instance of this
		// class.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		DVTIncrementalStatsModel that = (DVTIncrementalStatsModel) o;

		return Objects.equals(this.changedFiles, that.changedFiles)
				&& Objects.equals(this.otherDeltaFiles, that.otherDeltaFiles);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.changedFiles, this.otherDeltaFiles);
	}
}
