/*
 * Holds the log viewer's shared constants: user and log messages with String.format helpers that
 * fill them, regexes that split entry-structure strings, Lucene queries and sorts, and the
 * built-in entry structures grouped by simulator. Every member is static and the constructor is
 * private. Static fields initialize in text order, so values built from other fields are declared
 * after what they use: the category set, the simulator map and the match-all query wrapper. Many
 * helpers reduce a path to its last name element before formatting, while the full-indexing,
 * finished, canceled and open-error messages print the path as given.
 */
package ro.evvono.dvt.logviewer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;

import ro.evvono.dvt.buildconfig.logsimulator.SimulatorType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureCategory;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureEnabledState;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingWorker;
import ro.evvono.dvt.logviewer.query.LogViewerQueryWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Constants and messages used by the Log Viewer components.
 */
public class LogViewerConst {

	private static final String dotSeparator = ".";
	
	/**
	 * Builds a hidden per-log name from the last path element: '/logs/run.log' gives
	 * '.dvt.run.log'. With metadata set, a dot and the string from LogViewerUtils.md5Hex of the
	 * full path are appended, so two run.log files in different directories get different names.
	 * When md5Hex returns null, the metadata name falls back to the plain form.
	 */
	public static String indexingFileName(String filePath, boolean metadata) {
		String fileName = fileName(filePath);
		StringBuilder sb = new StringBuilder(".dvt").append(dotSeparator).append(fileName);
		if (!metadata) {
			return sb.toString();
		}
		String pathHash = LogViewerUtils.md5Hex(filePath);
		if (pathHash == null) {
			return sb.toString();
		}
		return sb.append(dotSeparator).append(pathHash).toString();
	}
	
	/**
	 * The path must have a last name element. For a root such as '/', getFileName returns null and
	 * the toString call throws. A string Paths.get cannot parse throws InvalidPathException.
	 */
	private static String fileName(String filePath) {
		return Paths.get(filePath).getFileName().toString();
	}
	
	/**
	 * Private so this holder of static members cannot be instantiated from outside.
	 */
	private LogViewerConst() {
	}
	
	private static final String openErrorFormat = "Error while opening %s : %s";
	/**
	 * Takes the full path and the cause's message. A cause with no message prints as 'null', as in
	 * 'Error while opening /logs/run.log : null'. The cause itself must not be null.
	 */
	public static String openErrorMessage(String filePath, Throwable cause) {
		return String.format(openErrorFormat, filePath, cause.getMessage());
	}

	//Editor messages
	protected final static String emptyFileMessage = "File is empty!";
	
	public final static String closedFileMessage = "File is closed!";
	
	public final static String invalidInputMessage = "Invalid input: Must be an instance of LogViewerEditorInput!";
	
	public final static String noLicenseMessage = "No DVT license available!";
	
	public final static String initErrorMessage = "Error while initializing the Log Viewer!";
	
	public final static String initStartedMessage = "LogViewer components initialization started.";
	
	public final static String initFailedMessage = "LogViewer components initialization failed!";
	
	public static final String queryScopeMessage = "The query will be applied on all the log entries attributes.";
	
	public static final String consoleName = "DVT Log Viewer Console";

	//Job names
	private static final String finderJobFormat = "LogViewer Finder Job - %s";
	/**
	 * Job names carry only the file name, so '/a/run.log' and '/b/run.log' both give 'LogViewer
	 * Finder Job - run.log'. The search, indexing, shutdown and refresh names below work the same
	 * way.
	 */
	public static String finderJobName(String filePath) {
		return String.format(finderJobFormat, fileName(filePath));
	}
	
	private static final String searchJobFormat = "LogViewer Search Job - %s";
	public static String searchJobName(String filePath) {
		return String.format(searchJobFormat, fileName(filePath));
	}

	private static final String indexingJobFormat = "LogViewer Indexing Job - %s";
	public static String indexingJobName(String filePath) {
		return String.format(indexingJobFormat, fileName(filePath));
	}

	private static final String shutdownJobFormat = "LogViewer Shutdown Job - %s";
	public static String shutdownJobName(String filePath) {
		return String.format(shutdownJobFormat, fileName(filePath));
	}

	private static final String refreshJobFormat = "LogViewer Refresh Job - %s";
	public static String refreshJobName(String filePath) {
		return String.format(refreshJobFormat, fileName(filePath));
	}

	private static final String canceledFormat = "Canceled %s.";
	/**
	 * Expects a job name from the helpers above and adds the final period itself, e.g. 'Canceled
	 * LogViewer Refresh Job - run.log.'.
	 */
	public static String canceledMessage(String jobName) {
		return String.format(canceledFormat, jobName);
	}
	
	public static final Long pollIntervalMillis = 1_000L;
	
	public static final String hideClause = "hide";
	public static final String sortByClause = "sort_by";
	/**
	 * Set.of builds an immutable set and throws at class load on duplicate or null elements, so
	 * the two clause names must stay distinct.
	 */
	public static final Set<String> commandNames = Set.of(hideClause, sortByClause);

	/**
	 * Holds the same -1 as unsetValue; noEntryStructureQuery turns it into the term text '-1'.
	 */
	public static final int noValue = -1;
	public static final String obfuscatedMarker = "|obfuscated|";
	
	public static final String preferencePageId = "ro.evvono.dvt.LogViewerPreferencePage";
	
	protected static final String entryStructuresFileName = "entryStructures.config";
	
	//Start of parsing
	private static final String attributePatternText = "<(\\??\\w+)\\s*:\\s*(\\w+)>";
	/**
	 * Matches a '?' only when no backslash precedes it, so '\?' stays a literal question mark.
	 */
	private static final String unescapedQuestionRegex = "(?<!\\\\)\\?";
	/**
	 * Captures what follows such a '?'. That is either a parenthesized group whose inner parens
	 * are escaped, e.g. '( \(suppressible\))', or an escaped '?', '(' or ')', or else any single
	 * character. The possessive *+ keeps the group content from being backtracked.
	 */
	private static final String groupRegex = "(\\((?:\\\\.|[^()\\\\])*+\\)|\\\\[?()]|.)";
	private static final String optionalGroupRegex = unescapedQuestionRegex + groupRegex;
	private static final String escapedBracketRegex = "\\\\[?()]";
	private static final String angleBracketRegex = "<[^>]*>";
	private static final String questionCharRegex = "\\?[^?()]";
	private static final String escapedQuestionRegex = "\\?" + escapedBracketRegex;
	/**
	 * A '?(' group may contain only escaped parens. Because the content loop is possessive and
	 * stops at any paren, a bare inner '(' makes this alternative fail rather than be retried.
	 */
	private static final String parenGroupRegex = "\\?\\((?:\\\\[()]|[^()])*+\\)";
	private static final String plainCharRegex = "[^?()\\\\]";
	/**
	 * Anchored at the start, it consumes the longest prefix built from these tokens: a whole <...>
	 * attribute (parens inside are accepted), an escaped '?', '(' or ')', a '?' before an escaped
	 * bracket, a '?' before an ordinary character, a '?(...)' group, or any character other than
	 * '?', '(', ')' and backslash. Matching stops at a bare '(' or ')', at a '?' that is last or
	 * followed by '?' or ')', and at a backslash followed by another character. For example,
	 * 'a\(b' is consumed whole, but 'a(b' stops after 'a'.
	 */
	public static final Pattern structureTokenPattern = Pattern.compile("^(?:" +
			angleBracketRegex + "|" +
			"(?:" +
				escapedBracketRegex + "|" +
				escapedQuestionRegex + "|" +
				questionCharRegex + "|" +
				parenGroupRegex + "|" +
				plainCharRegex +
			")" +
		")*+");
	/**
	 * Successive find calls pick out structure pieces. Groups 1 and 2 hold an attribute's name and
	 * type: '<?timeunit:word>' gives '?timeunit' and 'word', with the '?' kept and spaces around
	 * ':' allowed. Group 3 holds what follows an unescaped '?': '?(# )' gives '(# )', and '?x'
	 * gives 'x'. Group 4 holds a lone escaped bracket such as '\('. At a backslash, the lookbehind
	 * rules out group 3, so '\?' lands in group 4.
	 */
	public static final Pattern structureSplitPattern = Pattern.compile(
			attributePatternText + "|" +
			optionalGroupRegex + "|" +
			"(" + escapedBracketRegex + ")");
	//End of parsing
	
	public static final int unsetValue = -1;

	public static final String notAvailableText = "N/A";

	public static final String messageAttribute = "message";
	
	private static final String reservedAttributeFormat = "Attribute '%s' is reserved internally. "
			+ "Please use another attribute name.";

	/**
	 * Example: reservedAttributeMessage("log_line") yields "Attribute 'log_line' is reserved
	 * internally. Please use another attribute name."
	 */
	public static String reservedAttributeMessage(String attribute) {
		return String.format(reservedAttributeFormat, attribute);
	}

	private static final String malformedStructureFormat = "Structure %s contains '?', '(' or ')' characters that are not escaped properly!";

	public static String malformedStructureMessage(String structure) {
		return String.format(malformedStructureFormat, structure);
	}

	private static final String reservedPrefixFormat = "Attributes starting with '%s' are reserved internally. "
			+ "Please use another attribute name.";

	public static String reservedPrefixMessage(String prefix) {
		return String.format(reservedPrefixFormat, prefix);
	}

	/**
	 * Matches documents whose entry_structure field holds exactly the term '-1', which is noValue
	 * as text. TermQuery does no analysis, so the field must be indexed with that literal token.
	 * The literal field name equals entryStructureAttribute.
	 */
	public static final Query noEntryStructureQuery = new TermQuery(
			new Term("entry_structure", String.valueOf(LogViewerConst.noValue)));

	/**
	 * This is filter text in the viewer's query syntax, not a Lucene query; it reads
	 * 'entry_structure != N/A'.
	 */
	public static final String hasStructureFilter = "entry_structure" + " != "
			+ LogViewerConst.notAvailableText;

	private static final String duplicateAttributeFormat = "Duplicate attribute '%s'!";

	public static String duplicateAttributeMessage(String attribute) {
		return String.format(duplicateAttributeFormat, attribute);
	}

	private static final String invalidTypeFormat = "Invalid attribute type '%s'!";

	public static String invalidAttributeTypeMessage(String type) {
		return String.format(invalidTypeFormat, type);
	}

	private static final String singleUseTypeFormat = "Attribute type '%s' can only be used once!";

	public static String attributeTypeOnceMessage(String type) {
		return String.format(singleUseTypeFormat, type);
	}

	public static final String emptyStructureMessage = "The structure cannot be empty!";

	public static final String logLineAttribute = "log_line";
	public static final String entryStructureAttribute = "entry_structure";
	public static final String optionalConstAttribute = "optional_const";

	/**
	 * Set.of throws on duplicates, so every name here must differ. It covers the two internal
	 * fields and both command clauses; 'message' is not among them.
	 */
	public static final Set<String> reservedAttributeNames = Set.of(logLineAttribute, entryStructureAttribute,
			sortByClause, hideClause);

	/**
	 * Its structure string is '<message:text>', a single attribute built from messageAttribute. It
	 * is enabled and named with the N/A text.
	 */
	public static final LogViewerEntryStructure defaultEntryStructure = LogViewerEntryStructure.create(
			notAvailableText, "<" + messageAttribute + ":text>",
			LogViewerEntryStructureEnabledState.TRUE);

	//Sorting
	public static final String sortableSuffix = "_sortable";

	/**
	 * The field name resolves to 'log_line_sortable' and the sort is ascending. Lucene reads a
	 * LONG sort from numeric doc values, so that field must be indexed as a long doc value.
	 */
	public static final SortField logLineSortField = new SortField(logLineAttribute + sortableSuffix,
			SortField.Type.LONG);
	public static final Sort logLineSort = new Sort(logLineSortField);

	//LogViewerEntryStructures
	private static final LogViewerEntryStructureCategory uvmCategory = new LogViewerEntryStructureCategory("UVM",
			new LinkedHashSet<>(List.of(LogViewerEntryStructure.create("Default UVM message",
					"?(# )<severity:uvm_severity> <?file_line_str:file_and_line>@ "
							+ "<timestamp:long><?timeunit:word>: <report_object_name:report_object> "
							+ "[<message_id:word>] <message:text>", LogViewerEntryStructureEnabledState.TRUE))));

	/**
	 * All five VCS structures start disabled. The LinkedHashSet keeps them in this order: the
	 * message-specific three, then the two generic ones. '?( \(expanding macro\))' is a '?(' group
	 * holding escaped parens.
	 */
	private static final LogViewerEntryStructureCategory vcsCategory = new LogViewerEntryStructureCategory("VCS",
			new LinkedHashSet<>(List.of(LogViewerEntryStructure.create("VCS Syntax Error Message",
					"<sim_severity:severity>-[<message_id:text>] Syntax error<message:text>"
							+ "<file:vcs_file_name>, <line:file_line>?( \\(expanding macro\\)):<details:text>",
					LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("VCS Source File Message",
							"<sim_severity:severity>-[<message_id:text>] Source file cannot be opened<message:text>"
									+ "<file:vcs_file_name>, <line:file_line><details:text>",
							LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("VCS Module Redeclared Message",
							"<sim_severity:severity>-[<message_id:text>] Module previously declared<message:text>"
									+ ":<file:vcs_file_name>, <line:file_line>:<details:text>",
							LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("VCS Message Generic 1",
							"<sim_severity:severity>-[<message_id:text>] "
									+ "<message:single_line_text><file:vcs_file_name>, <line:file_line><details:text>",
							LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("VCS Message Generic 2",
							"<sim_severity:severity>-[<message_id:text>] <message:text>",
							LogViewerEntryStructureEnabledState.FALSE))));

	/**
	 * Both Questa structures start disabled. The backslash-escaped parens around the line and tool
	 * id are lone escaped brackets, which structureSplitPattern returns in group 4 rather than as
	 * '?(' groups.
	 */
	private static final LogViewerEntryStructureCategory questaCategory = new LogViewerEntryStructureCategory("Questa",
			new LinkedHashSet<>(List.of(LogViewerEntryStructure.create("Questa Message",
					"?(# )** <sim_severity:severity>?( \\(suppressible\\)): "
							+ "<?file:file_path>\\(<?line:file_line>\\): \\(<v_error_tool:word>-<v_error_id:int>\\)"
							+ "<message:text>",
					LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("Questa Message Generic",
							"?(# )** <sim_severity:severity>: <?file:file_path>\\(<?line:file_line>\\): "
									+ "<message:text>",
							LogViewerEntryStructureEnabledState.FALSE))));

	/**
	 * '?(|)' is a '?(' group whose content is a single '|'. All three XRUN structures start
	 * disabled.
	 */
	private static final LogViewerEntryStructureCategory xrunCategory = new LogViewerEntryStructureCategory("XRUN",
			new LinkedHashSet<>(List.of(LogViewerEntryStructure.create("NC Tool UPF/CPF Message",
					"<nc_tool:ius_tool>: *<sim_severity:severity>,<nc_error_code:word>: [LPS]<message:text> "
							+ "\\(<file:file_path>:<line:file_line>\\)<?details:text>.",
					LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("NC Tool Message",
							"<nc_tool:ius_tool>: *<sim_severity:severity>,<nc_error_code:word> "
									+ "\\(<file:file_path>,<line:file_line>?(|)<?column:int>\\): <message:text>",
							LogViewerEntryStructureEnabledState.FALSE),
					LogViewerEntryStructure.create("NC Tool Message Generic",
							"<nc_tool:ius_tool>: *<sim_severity:severity>,<nc_error_code:word>: <message:text>",
							LogViewerEntryStructureEnabledState.FALSE))));

	/**
	 * Must stay below the four category fields. Reading them before their initializers run would
	 * yield nulls, and List.of throws on null elements. The LinkedHashSet iterates as UVM, Questa,
	 * VCS, XRUN, which differs from the declaration order.
	 */
	public static final Set<LogViewerEntryStructureCategory> allCategories = new LinkedHashSet<>(
			List.of(uvmCategory, questaCategory, vcsCategory, xrunCategory));

	public static final Map<SimulatorType, LogViewerEntryStructureCategory> simulatorCategories;
	
	static {
		// IRUN and XRUN share the XRUN category, and QRUN and QUESTA share the Questa one. The UVM
		// category has no key, and get returns null for any simulator type not put here.
		Map<SimulatorType, LogViewerEntryStructureCategory> mutableMap = new EnumMap<>(SimulatorType.class);
		mutableMap.put(SimulatorType.VCS, LogViewerConst.vcsCategory);
		mutableMap.put(SimulatorType.IRUN, LogViewerConst.xrunCategory);
		mutableMap.put(SimulatorType.XRUN, LogViewerConst.xrunCategory);
		mutableMap.put(SimulatorType.QRUN, LogViewerConst.questaCategory);
		mutableMap.put(SimulatorType.QUESTA, LogViewerConst.questaCategory);
		// The wrapper makes later put calls throw UnsupportedOperationException. The EnumMap
		// underneath iterates keys in enum declaration order.
		simulatorCategories = Collections.unmodifiableMap(mutableMap);
	}
	
	protected static final String serializeErrorMessage = "Failed to serialize the entry structures!";
	public static final String deserializeErrorMessage = "Failed to deserialize the entry structures!";
	protected static final String structuresChangedMessage = "The entry structures were changed - "
			+ "restarting the indexing...";

	public static final String questionMarker = "?";
	public static final String oneText = "1";
	public static final String openParen = "(";
	public static final String closeParen = ")";
	public static final int levelOne = 1;
	public static final int levelTwo = 2;
	public static final int levelThree = 3;
	public static final int levelFour = 4;

	//Auto-detection
	public static final String autoDetectTimeoutMessage = "Auto-detect simulator reached timeout.";
	public static final String autoDetectedFormat = "Auto-detected simulator: %s.";
	public static final String noSimulatorMessage = "No simulator was detected.";

	protected static final String indexingDirSuffix = ".indexing";
	protected static final String indexingMetadataSuffix = ".indexing_metadata";
	
	public static final int workerCount = 4;
	public static final int chunkLimit = 20_000;
	public static final long pollDelayMillis = 300;
	public static final long minIntervalMillis = 100;
	
	/**
	 * Computed in int arithmetic and then widened: 256 MiB is 268,435,456 and 512 MiB is
	 * 536,870,912, both below Integer.MAX_VALUE. A value of 2048 MiB or more written this way
	 * would overflow before widening.
	 */
	public static final long lowMemoryBytes = 256 * 1024 * 1024;
	public static final long highMemoryBytes = 512 * 1024 * 1024;
	
	public static final String reuseMetadataMessage = "The serialized indexing information will be reused.";
	public static final String noMetadataMessage = "No serialized indexing metadata was found or it was not in sync.";

	private static final String workerCreatedFormat = "Indexing worker %d created for %s";
	/**
	 * Uses Path.getFileName, so (0, /logs/run.log) gives 'Indexing worker 0 created for run.log'.
	 * The finished message below works the same way.
	 */
	public static String workerCreatedMessage(int i, Path file) {
		return String.format(workerCreatedFormat, i, file.getFileName().toString());
	}
	
	private static final String workerFinishedFormat = "Indexing worker %d finished for %s";
	public static String workerFinishedMessage(int i, Path file) {
		return String.format(workerFinishedFormat, i, file.getFileName().toString());
	}
	
	private static final String entryIndexFailedFormat = "Indexing worker %d: Could not index entry - %d logLine, %d lineCount";
	/**
	 * Example: (1, 120, 3) gives 'Indexing worker 1: Could not index entry - 120 logLine, 3
	 * lineCount'.
	 */
	public static String entryIndexFailedMessage(int i, int logLine, int lineCount) {
		return String.format(entryIndexFailedFormat, i, logLine, lineCount);
	}

	private static final String workerAbortedFormat = "Indexing worker %d: Aborting after an exception was thrown!";
	public static String workerAbortedMessage(int i) {
		return String.format(workerAbortedFormat, i);
	}
	
	private static final String workerProgressFormat = "Indexing worker %d: %d indexed entries, %d%% progress";
	/**
	 * '%%' prints a literal percent sign, so (2, 1500, 40) gives 'Indexing worker 2: 1500 indexed
	 * entries, 40% progress'.
	 */
	public static String workerProgressMessage(int i, int indexedEntryCount, long percent) {
		return String.format(workerProgressFormat, i, indexedEntryCount, percent);
	}
	
	private static final String fullIndexingFormat = "Enforcing full indexing for %s ...";
	/**
	 * Unlike the job names, this message and the finished and canceled ones print the whole path
	 * as passed. Each ends with ' ...' or ':' ahead of whatever follows.
	 */
	public static String fullIndexingMessage(String filePath) {
		return String.format(fullIndexingFormat, filePath);
	}
	
	private static final String indexingFinishedFormat = "Finished indexing %s :";
	public static String indexingFinishedMessage(String filePath) {
		return String.format(indexingFinishedFormat, filePath);
	}
	
	private static final String indexingCanceledFormat = "Canceled indexing for %s :";
	public static String indexingCanceledMessage(String filePath) {
		return String.format(indexingCanceledFormat, filePath);
	}

	private static final String workerStatsFormat = "Worker %d: %d entries, %d lines, %dms indexing time.";
	/**
	 * The worker's document count fills the 'entries' slot, and its entry count fills the 'lines'
	 * slot.
	 */
	public static String workerStatsMessage(LogViewerIndexingWorker worker) {
		return String.format(workerStatsFormat, worker.getWorkerIndex(), worker.getDocumentCount(),
				worker.getEntryCount(), worker.getElapsedMillis());
	}
	
	private static final String totalStatsFormat = "Total: %d entries, %d lines, %dms indexing time.";
	/**
	 * Example: (900, 1200, 350) gives 'Total: 900 entries, 1200 lines, 350ms indexing time.'
	 */
	public static String totalStatsMessage(int allDocuments, int allEntries, long elapsedMillis) {
		return String.format(totalStatsFormat, allDocuments, allEntries, elapsedMillis);
	}

	protected static final String indexingInProgressMessage = "Indexing in progress...";
	protected static final String indexingIncompleteMessage = "Indexing is not complete - results computation may be slow.";
	protected final static String indexingCompletedMessage = "Indexing has been completed.";

	//UVM test name
	public static final String uvmTestNameClause = messageAttribute + " = \"+UVM_TESTNAME=\"";
	/**
	 * Captures the run of non-whitespace after '+UVM_TESTNAME='. Groups 1 and 2 hold the same
	 * text, so '+UVM_TESTNAME=smoke_test seed=1' yields 'smoke_test' in both.
	 */
	public static final Pattern uvmTestNamePattern = Pattern.compile("\\+UVM_TESTNAME=(([^\\s]*))");
	
	//"at-line" structures
	public static final Pattern atLineSuffixPattern = Pattern.compile("@@.*$");
	
	//Log structures indexing location
	public static final Path indexingRootPath = Paths.get(DVTFileUtils.TEMP_DIR);
	/**
	 * Resolved once at class load under DVTFileUtils.TEMP_DIR, giving
	 * <temp>/.dvt.mcp.log_indexing.
	 */
	public static final Path indexingLocationPath = indexingRootPath.resolve(".dvt.mcp.log_indexing");

	protected static final String noWritableLocationMessage = "No writable indexing location can be used!";
	protected static final String locationMissingMessage = "The indexing location does not exist or it is not a directory!";
	protected static final String locationNotWritableMessage = "The indexing location is not writable!";

	private static final String unusableLocationFormat = "The ' %s ' indexing location does not exist or "
			+ "it is not a writable directory.";

	/**
	 * The format puts spaces inside the quotes, so '/tmp/x' prints as "The ' /tmp/x ' indexing
	 * location does not exist or it is not a writable directory."
	 */
	public static String indexingLocationMissingMessage(String path) {
		return String.format(unusableLocationFormat, path);
	}

	private static final String fallbackLocationFormat = "The ' %s ' location will be used instead.";

	public static String indexingLocationFallbackMessage(String path) {
		return String.format(fallbackLocationFormat, path);
	}
	
	public static final int pageSize = 100;
	
	//The query that matches all documents
	public static final LogViewerQueryWrapper matchAllQueryWrapper = new LogViewerQueryWrapper("", false, new MatchAllDocsQuery(), logLineSort,
			Collections.emptySet());
	
	//Custom operators
	public static final Character includeOperator = '+';
	public static final Character excludeOperator = '-';
	public static final String andOperator = "&&";
	public static final String orOperator = "||";
	public static final String leftParen = "(";
	public static final String rightParen = ")";
	public static final String listSeparator = ",";

	//Query errors
	public final static String invalidFilterMessage = "Invalid filtering clause!";
	/**
	 * This message and the next two end with '\n', unlike the other messages in this class.
	 */
	public final static String sortByUnsupportedMessage = "The 'sort_by' clause is not supported "
			+ "until the indexing is completed!\n";

	private final static String nonExistingAttributeFormat = "Non-existing attribute '%s'!\n";
	public static String nonExistingAttributeMessage(String attribute) {
		return String.format(nonExistingAttributeFormat, attribute);
	}

	private final static String nonNumericSortFormat = "Cannot sort by the non-numeric attribute '%s'!\n";
	public static String nonNumericSortMessage(String attribute) {
		return String.format(nonNumericSortFormat, attribute);
	}

	private final static String intAttributeFormat = "The '%s' attribute only supports int values, but '%s' was provided!";
	/**
	 * Example: ("line", "abc") gives "The 'line' attribute only supports int values, but 'abc' was
	 * provided!".
	 */
	public static String intAttributeMessage(String attribute, String value) {
		return String.format(intAttributeFormat, attribute, value);
	}

	private final static String longAttributeFormat = "The '%s' attribute only supports long values, but '%s' was provided!";
	public static String longAttributeMessage(String attribute, String value) {
		return String.format(longAttributeFormat, attribute, value);
	}

	private final static String invalidStructureNameFormat = "'%s' is not a valid structure name!";
	public static String invalidStructureNameMessage(String value) {
		return String.format(invalidStructureNameFormat, value);
	}

	private final static String operatorFormat = "The '%s' attribute only supports '=' and '!=' as operators!";
	public static String operatorMessage(String attribute) {
		return String.format(operatorFormat, attribute);
	}

	private static final String finderPageFormat = "Finder for %s matching '%s': Page %d was requested.";
	/**
	 * Shows only the file name, so ("/logs/run.log", "severity = ERROR", 2) gives "Finder for
	 * run.log matching 'severity = ERROR': Page 2 was requested."
	 */
	public static String finderPageMessage(final String filePath, final String queryText, final int page) {
		return String.format(finderPageFormat, fileName(filePath), queryText, page);
	}

	private static final String finderResultFormat = "Finder for %s matching '%s': %d results found for page %d after %d ms.";
	public static String finderResultMessage(final String filePath, final String queryText, final int results,
			final int page, final long elapsedMillis) {
		return String.format(finderResultFormat, fileName(filePath), queryText, results, page, elapsedMillis);
	}

	private static final String searchConflictFormat = "The '%s' command cannot be used while searching!";
	/**
	 * This and hideDuringSearchMessage fill one shared format, giving "The 'sort_by' command
	 * cannot be used while searching!" and the same sentence with 'hide'.
	 */
	public static String sortByDuringSearchMessage() {
		return String.format(searchConflictFormat, LogViewerConst.sortByClause);
	}

	public static String hideDuringSearchMessage() {
		return String.format(searchConflictFormat, LogViewerConst.hideClause);
	}

	// signatures
	public final static String[] archiveExtensions = new String[] { "tar", "gz" };
	public static final int[] signatureWords = new int[] { 0x504b0304, 0x504b0506, 0x504b0708 };
	public static final long bufferBytes = 512L;

	/**
	 * Pattern.compile treats any regex metacharacters in DVTStringUtil.lineSeparator as syntax,
	 * not literal text.
	 */
	public static final Pattern dvtStringPattern = Pattern.compile(DVTStringUtil.lineSeparator);

}
