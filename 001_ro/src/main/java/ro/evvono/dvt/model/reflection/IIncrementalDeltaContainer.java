package ro.evvono.dvt.model.reflection;

import java.util.Set;

public interface IIncrementalDeltaContainer {
	public String logDelta(LogOption option);

	public enum LogOption {
		/**
		 * Each option is a separate bit so that options can be combined in one mask; ALL sets
		 * every bit.
		 */
		BEFORE_INCREMENTAL_NAMED_ELEMENTS(1L), AFTER_INCREMENTAL_NAMED_ELEMENTS(2L), REMOVED_NAMED_ELEMENTS(4L),
		ADDED_NAME_ELEMENTS(8L), CHANGED_TYPE_NAMES(16L), ADDED_IMPORT_INFOS(32L),
		CHANGED_IMPORT_PACKAGE_NAMES(64L), PARSER_PATHS(128L), CLASSES_WITH_CHANGED_PARENT(256L),
		FIRST_LEVEL_ELEMENTS(512L), DELTA(1024L), CURRENT_FILES_SCOPE(2048L), CHANGED_MACROS(4096L), ALL(Long.MAX_VALUE);

		private long value;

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
		 * @return the modified LogOption
		 */
		public LogOption include(LogOption option) {
			this.value |= option.getValue();
			return this;
		}

		/**
		 * Remove an option from the mask
		 * 
		 * @param option
		 *            option to remove
		 * @return the modified LogOption
		 */
		public LogOption exclude(LogOption option) {
			this.value &= ~option.getValue();
			return this;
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
