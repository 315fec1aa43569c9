package ro.evvono.dvt.model.reflection;

import java.util.Set;

public interface IIncrementalDeltaContainer {
	public String logDelta(LogOption option);

	public final class LogOption {
		/**
		 * Each option is a separate bit so that options can be combined in one mask; ALL sets
		 * every bit.
		 */
		public static final LogOption BEFORE_INCREMENTAL_NAMED_ELEMENTS = new LogOption(1L),
				AFTER_INCREMENTAL_NAMED_ELEMENTS = new LogOption(2L), REMOVED_NAMED_ELEMENTS = new LogOption(4L),
				ADDED_NAME_ELEMENTS = new LogOption(8L), CHANGED_TYPE_NAMES = new LogOption(16L),
				ADDED_IMPORT_INFOS = new LogOption(32L), CHANGED_IMPORT_PACKAGE_NAMES = new LogOption(64L),
				PARSER_PATHS = new LogOption(128L), CLASSES_WITH_CHANGED_PARENT = new LogOption(256L),
				FIRST_LEVEL_ELEMENTS = new LogOption(512L), DELTA = new LogOption(1024L),
				CURRENT_FILES_SCOPE = new LogOption(2048L), CHANGED_MACROS = new LogOption(4096L),
				ALL = new LogOption(Long.MAX_VALUE);

		private final long value;

		private LogOption(long l) {
			this.value = l;
		}

		private long getValue() {
			return this.value;
		}

		/**
		 * Adds an option to the mask
		 * 
		 * @param option
		 *            option to add
		 * @return a new LogOption with the option added; this one is unchanged
		 */
		public LogOption include(LogOption option) {
			return new LogOption(this.value | option.getValue());
		}

		/**
		 * Remove an option from the mask
		 * 
		 * @param option
		 *            option to remove
		 * @return a new LogOption with the option removed; this one is unchanged
		 */
		public LogOption exclude(LogOption option) {
			return new LogOption(this.value & ~option.getValue());
		}

		/**
		 * True if any bit of the given option is set, so a check against ALL succeeds for every
		 * non-empty mask.
		 */
		public boolean hasOption(LogOption option) {
			if ((this.value & option.getValue()) != 0) {
				return true;
			}
			return false;
		}
	}

	public Set<DeltaFileWrapper> getDeltaFilesParserPath(boolean useLock);
}
