/*
 * Runs a filtered, paged query over a log file outside any project. querySimulationLogMessages
 * opens a BatchLogFile, runs a full indexing job and waits for it to finish, and turns a JSON
 * filter into a Lucene query and sort stored on that file. It then counts the matches and renders
 * one page of entries as pretty-printed JSON of their attributes. The file is closed in a finally
 * block on every path, and cancellation is checked between stages. deleteIndexDirectory clears the
 * shared location that holds these per-file indexes.
 */
package ro.evvono.dvt.logviewer.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.logviewer.query.LogViewerEntry;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryOperator;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryParserUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class LogViewerAIUtils {

	public static final String LOG_FILE_PATH_KEY = "log_file_path";
	private static final String MIN_KEY = "min";
	private static final String MAX_KEY = "max";
	private static final String NEGATION_PREFIX = "!";
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	
	/**
	 * drPage counts from 1. The method returns null for cancellation, invalid arguments, a file
	 * that could not be opened and indexed, or zero matches. A page that starts past the last
	 * match gives an empty message list along with the real total.
	 */
	public static final GetSimulationLogMessagesResult querySimulationLogMessages(BooleanSupplier isCanceled, String logFilePath, JsonObject filter, int drPage, int drPageSize) {
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return null;
		}
		if (logFilePath == null) {
			return null;
		}
		if (drPage <= 0) { // invalid sent parameters
			return null;
		}
		if (drPageSize <= 0) { // invalid sent parameters
			return null;
		}
		BatchLogFile logFile = null;
		try {
			logFile = openLogFile(isCanceled, logFilePath);
			if (logFile == null) {
				return null;
			}
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return null;
			}
			// A null filter leaves the query unset, so countEntries returns 0 and the call returns
			// null. An empty JSON object instead matches every entry in the default order.
			applyFilter(logFile, filter);
			int totalDocCount = countEntries(logFile);
			if (totalDocCount <= 0) {
				return null; 
			}
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return null;
			}
			List<String> messages = fetchEntriesJson(logFile, drPage, drPageSize, totalDocCount);
			return new GetSimulationLogMessagesResult(messages, totalDocCount);
		} finally {
			if (logFile != null) {
				logFile.onClose();
			}
		}
	}

	/**
	 * Returns either a fully indexed open file or null. On cancellation or any exception, the
	 * partly opened file is closed here, so the caller has nothing to clean up.
	 */
	private static final BatchLogFile openLogFile(BooleanSupplier isCanceled, String logFilePath) {
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return null;
		}
		if (logFilePath == null) {
			return null;
		}
		BatchLogFile logFile = null;
		try {
			logFile = new BatchLogFile(logFilePath);
			logFile.open();
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				logFile.onClose();
				return null;
			}
			indexLogFile(logFile);
			return logFile;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			if (logFile != null) {
				logFile.onClose();
			}
			return null;
		}
	}

	private static final void indexLogFile(BatchLogFile logFile) throws InterruptedException {
		if (logFile == null) {
			return;
		}
		LogViewerIndexingJob indexingJob = logFile.getIndexingJob();
		if (indexingJob == null) {
			return;
		}
		// join blocks until the job ends, so the later count and page read a complete index. An
		// interrupted join throws InterruptedException, which openLogFile logs before it returns
		// null.
		indexingJob.startFullIndexing();
		indexingJob.join();
	}

	private static final void applyFilter(BatchLogFile logFile, JsonObject filter) {
		if (filter == null) {
			return;
		}
		if (logFile == null) {
			return;
		}
		LinkedHashMap<String, LogViewerAttributeType> attributeNamesWithTypes = logFile.getAttributeTypes();
		if (attributeNamesWithTypes == null) {
			return;
		}
		List<LogViewerEntryStructure> structures = logFile.getEntryStructures();
		if (structures == null) {
			return;
		}
		// The query and sort are stored together: if either one cannot be built, neither is set
		// and the caller sees zero matches.
		Query q = buildQuery(filter, attributeNamesWithTypes, structures);
		if (q == null) {
			return;
		}
		Sort s = buildSort(filter, attributeNamesWithTypes);
		if (s == null) {
			return;
		}
		logFile.setQuery(q);
		logFile.setSort(s);
	}

	private static final Query buildQuery(final JsonObject filter, final LinkedHashMap<String, LogViewerAttributeType> attributeNamesWithTypes, final List<LogViewerEntryStructure> structures) {
		if (filter == null || attributeNamesWithTypes == null || structures == null) {
			return null;
		}
		Set<String> keys = filter.keySet();
		if (keys == null) {
			return null;
		}
		BooleanQuery.Builder qb = new BooleanQuery.Builder();
		// An object value becomes a range, and a string, number or boolean becomes an equality
		// test; arrays and JSON null are skipped. For example,
		// {"id":{"min":10,"max":20},"level":"!info"} yields id >= 10, id <= 20 and level != info,
		// and all three clauses are required.
		for (String key : keys) {
			if (!attributeNamesWithTypes.containsKey(key)) { // allow filtering only by attributes that exist in the log file
				continue;
			}
			JsonElement value = filter.get(key);
			if (value == null) {
				continue;
			}
			if (value.isJsonObject()) { // value is of type {"min":10,"max":20} for filters of type in between
				addRangeClauses(key, value.getAsJsonObject(), attributeNamesWithTypes, structures, qb);
			} else if (value.isJsonPrimitive()) {
				addValueClause(key, value.getAsString(), attributeNamesWithTypes, structures, qb);
			}
		}
		BooleanQuery q = qb.build();
		// An empty BooleanQuery matches nothing in Lucene, so a filter with no usable key falls
		// back to matching all documents.
		return q.clauses().isEmpty() ? new MatchAllDocsQuery() : q;
	}

	private static void addRangeClauses(String key, JsonObject jo, LinkedHashMap<String, LogViewerAttributeType> attributeNamesWithTypes, List<LogViewerEntryStructure> structures, BooleanQuery.Builder qb) {
		if (key == null || jo == null) {
			return;
		}
		// Each bound is optional: {"min":10} on its own adds only key >= 10, and getAsString turns
		// the number 10 into "10" for the parser.
		JsonElement joMin = jo.get(MIN_KEY);
		if (joMin != null) {
			qb.add(LogViewerQueryParserUtils.buildAttributeQuery(key, LogViewerQueryOperator.GREATER_OR_EQUAL.toString(), joMin.getAsString(), attributeNamesWithTypes, structures), BooleanClause.Occur.MUST);
		}
		JsonElement joMax = jo.get(MAX_KEY);
		if (joMax != null) {
			qb.add(LogViewerQueryParserUtils.buildAttributeQuery(key, LogViewerQueryOperator.LESS_OR_EQUAL.toString(), joMax.getAsString(), attributeNamesWithTypes, structures), BooleanClause.Occur.MUST);
		}
	}

	private static void addValueClause(String key, String value, LinkedHashMap<String, LogViewerAttributeType> attributeNamesWithTypes, List<LogViewerEntryStructure> structures, BooleanQuery.Builder qb) {
		if (key == null || value == null) {
			return;
		}
		LogViewerQueryOperator operator = LogViewerQueryOperator.EQUAL; 
		// Only one leading "!" is stripped: "!error" becomes NOT_EQUAL "error", and "!!x" becomes
		// NOT_EQUAL "!x".
		if (value.startsWith(NEGATION_PREFIX)) {
			operator = LogViewerQueryOperator.NOT_EQUAL;
			value = value.substring(NEGATION_PREFIX.length());
		}
		qb.add(LogViewerQueryParserUtils.buildAttributeQuery(key, operator.toString(), value, attributeNamesWithTypes, structures), BooleanClause.Occur.MUST);
	}

	private static Sort buildSort(final JsonObject filter, final LinkedHashMap<String, LogViewerAttributeType> attributeNamesWithTypes) {
		if (filter == null || attributeNamesWithTypes == null) {
			return null;
		}
		// Without a sort_by key, the default log-line sort is used; otherwise the single string
		// value of sort_by goes to the shared sort parser.
		if (!filter.has("sort_by")) {
			return LogViewerConst.logLineSort;
		}
		return LogViewerQueryParserUtils.buildSort(Collections.singleton(filter.get("sort_by").getAsString()), attributeNamesWithTypes, new StringBuilder());
	}

	private static final int countEntries(BatchLogFile logFile) {
		if (logFile == null) {
			return 0;
		}
		Query query = logFile.createIndexDirectory();
		if (query == null) {
			return 0;
		}
		LogViewerFinder finder = logFile.getFinder();
		if (finder == null) {
			return 0;
		}
		return finder.countHits(query);
	}
	
	private static final List<String> fetchEntriesJson(BatchLogFile logFile, int drPage, int drPageSize, int count) {
		try {
			if (logFile == null) {
				return Collections.emptyList();
			}
			if (drPage < 0 || drPageSize <= 0) {
				return Collections.emptyList();
			}
			if (count <= 0) {
				return Collections.emptyList();
			}
			Query q = logFile.createIndexDirectory();
			if (q == null) {
				return Collections.emptyList();
			}
			Sort s = logFile.createIndexWriter();
			if (s == null) {
				return Collections.emptyList();
			}
			LogViewerFinder finder = logFile.getFinder();
			if (finder == null) {
				return Collections.emptyList();
			}
			// Pages start at 1. Page 3 with a size of 20 gives from = 40; with 45 matches that
			// page starts at entry 40, while page 4 (from = 60) returns an empty list.
			int from = (drPage - 1) * drPageSize;
			if (from >= count) {
				return Collections.emptyList();
			}
			List<LogViewerEntry> entries = finder.getRange(q, s, from, drPageSize, count);
			if (entries == null || entries.isEmpty()) {
				return Collections.emptyList();
			}
			// Each entry's attribute map becomes one JSON string, in the order the finder returned
			// the entries.
			return entries.stream().map(lve -> GSON.toJson(lve.getAttributes())).toList();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Removes the whole indexing location, including every per-file subdirectory made by
	 * BatchLogFile.computeIndexLocation. A missing location is a no-op, and errors are only
	 * logged.
	 */
	public static final void deleteIndexDirectory() {
		try {
			if (!Files.isDirectory(LogViewerConst.indexingLocationPath)) {
				return;
			}
			DVTFileUtils.getInstance().deleteTree(LogViewerConst.indexingLocationPath);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
