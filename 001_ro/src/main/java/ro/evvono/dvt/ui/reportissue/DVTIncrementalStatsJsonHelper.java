/*
 * Converts sets of incremental build stats to an indented JSON array and back. Each stat is first
 * written to its own JSON text and parsed again into the array, and on reading each array element
 * is turned back into text and parsed by parseModel, so both directions share the same labels and
 * the timestamp formatter of IncrementalBuildThreadDumpHandler. A stat that cannot be converted is
 * logged and skipped while the others are kept.
 */
package ro.evvono.dvt.ui.reportissue;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Single-constant enum used as a singleton through INSTANCE.
 */
enum DVTIncrementalStatsJsonHelper {
	INSTANCE;

	private final String TIMESTAMP_LABEL = "timestamp";
	private final String DURATION_LABEL = "durationMs";
	private final String CHANGED_FILES_LABEL = "changedFiles";
	private final String DELTA_FILES_LABEL = "otherDeltaFiles";

	private final int INDENT_FACTOR = 4;

	/**
	 * Returns null for null input or when building the array throws, losing all stats; a single
	 * stat that fails is just left out.
	 */
	String toJson(Set<DVTIncrementalStatsModel> stats) {
		if (stats == null) {
			return null;
		}

		try {
			JSONArray jsonStatsArray = new JSONArray();
			for (DVTIncrementalStatsModel stat : stats) {
				String serializedModel = toJsonObject(stat);
				if (serializedModel == null) {
					continue;
				}
				jsonStatsArray.put(new JSONObject(serializedModel));
			}

			return jsonStatsArray.toString(INDENT_FACTOR);
		} catch (JSONException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	private String toJsonObject(DVTIncrementalStatsModel stat) {
		if (stat == null) {
			return null;
		}

		try {
			JSONObject jsonStatObject = new JSONObject();
			jsonStatObject.put(TIMESTAMP_LABEL, stat.getTimestamp().format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER));
			jsonStatObject.put(DURATION_LABEL, stat.getDurationMs());
			jsonStatObject.put(CHANGED_FILES_LABEL, new JSONArray(stat.getChangedFiles()));
			// The key is left out when there are no other delta files; parseModel reads its
			// absence as an empty set.
			if (!stat.getOtherDeltaFiles().isEmpty()) {
				jsonStatObject.put(DELTA_FILES_LABEL, new JSONArray(stat.getOtherDeltaFiles()));
			}

			return jsonStatObject.toString(INDENT_FACTOR);
		} catch (JSONException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Never returns null: null input gives an empty set. Order follows the array, and stats equal
	 * by their file sets keep only the first. If the array is malformed or an element is not an
	 * object, the stats parsed before that point are returned.
	 */
	Set<DVTIncrementalStatsModel> toStatsSet(String jsonStats) {
		Set<DVTIncrementalStatsModel> stats = new LinkedHashSet<>();
		if (jsonStats == null) {
			return stats;
		}

		try {
			JSONArray jsonStatsArray = new JSONArray(jsonStats);
			for (int jsonStatObjectIndex = 0; jsonStatObjectIndex < jsonStatsArray.length(); ++jsonStatObjectIndex) {
				String jsonStatObject = jsonStatsArray.getJSONObject(jsonStatObjectIndex).toString();
				DVTIncrementalStatsModel parsedStat = parseModel(jsonStatObject);
				if (parsedStat == null) {
					continue;
				}
				stats.add(parsedStat);
			}
		} catch (JSONException ex) {
			// malformed JSON: keep the stats parsed so far
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return stats;
	}

	private DVTIncrementalStatsModel parseModel(String jsonIncrementalStat) {
		if (jsonIncrementalStat == null) {
			return null;
		}

		try {
			JSONObject object = new JSONObject(jsonIncrementalStat);
			// A missing or unreadable timestamp, duration or changed-files array throws and is
			// caught below, so the stat is skipped.
			LocalDateTime timestamp = LocalDateTime.parse(object.getString(TIMESTAMP_LABEL), IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER);
			long durationMs = object.getLong(DURATION_LABEL);
			LinkedHashSet<String> changedFiles = toStringSet(object.getJSONArray(CHANGED_FILES_LABEL));
			Set<String> otherDeltaFiles;
			try {
				otherDeltaFiles = toStringSet(object.getJSONArray(DELTA_FILES_LABEL));
			} catch (JSONException ex) {
				otherDeltaFiles = Collections.emptySet();
			}

			return new DVTIncrementalStatsModel(timestamp, changedFiles, otherDeltaFiles, durationMs);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Keeps array order and drops repeated strings; returns null when reading an element fails.
	 */
	private LinkedHashSet<String> toStringSet(JSONArray jsonStringArray) {
		if (jsonStringArray == null) {
			return null;
		}

		try {
			LinkedHashSet<String> set = new LinkedHashSet<>();
			for (int jsonStringIndex = 0; jsonStringIndex < jsonStringArray.length(); ++jsonStringIndex) {
				set.add(jsonStringArray.getString(jsonStringIndex));
			}

			return set;
		} catch (JSONException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}
}
