/*
 * Holds a shared category key and CompileStatus, a mutable result holder for a batch compile.
 * CompileStatus keeps an overall Status, a count per LanguageKind, a duration, problem counts by
 * key and an extras map. The constants of Status are ranked by declaration order, and worse()
 * compares them by that order.
 */
package ro.evvono.dvt.main;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

public interface IMixedBatchCompilerConstants {
	static final String BATCH_CATEGORY = "BATCH_CATEGORY";

	public static class CompileStatus {
		public static enum Status {
			NOTHING_TO_COMPILE,
			BC_ERRORS,
			MEMORY_ERROR,
			COMPILE_ERRORS,
			TIMEDOUT,
			OK;

			/**
			 * Earlier constants count as worse. For example, BC_ERRORS.worse(OK) is true and
			 * OK.worse(OK) is false, so reordering the constants changes every comparison.
			 */
			public boolean worse(Status status) {
				if (this.ordinal() < status.ordinal())
					return true;
				return false;
			}
		};
		
		private Status status;
		private Map<LanguageKind, Integer> languageCounts;
		private long duration;
		private Map<String, Integer> problemCounts;
		private Map<String, Object> extras;

		/**
		 * Sets every LanguageKind to the same starting count. extras stays null until setExtras is
		 * called.
		 */
		public CompileStatus(Status status, int langCount) {
			this.status = status;
			languageCounts = new EnumMap<>(LanguageKind.class);
			for (LanguageKind lang : LanguageKind.values()) {
				languageCounts.put(lang, langCount);
			}
			problemCounts = new HashMap<>();
		}

		/**
		 * Stores the given map itself, so setLanguageCount writes into the caller's map.
		 */
		public CompileStatus(Status status, Map<LanguageKind, Integer> langCount) {
			this.status = status;
			languageCounts = langCount;
			problemCounts = new HashMap<>();
		}

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}

		public Map<LanguageKind, Integer> getLanguageCounts() {
			return languageCounts;
		}

		public void setLanguageCount(LanguageKind language, int count) {
			languageCounts.put(language, count);
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}
		
		public Map<String, Integer> getProblemCounts() {
			return problemCounts;
		}
		
		public void addProblemCounts(Map<String, Integer> problemCounts) {
			// putAll replaces counts for keys already present instead of adding to them. For
			// example, {"E": 2} followed by {"E": 3} leaves 3.
			if (problemCounts == null || problemCounts.isEmpty()) return;
			this.problemCounts.putAll(problemCounts);
		}

		public Map<String, Object> getExtras() {
			return extras;
		}

		public void setExtras(Map<String, Object> extras) {
			this.extras = extras;
		}
	};
}
