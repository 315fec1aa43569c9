package ro.evvono.pssdt.parser;

import antlr.Token;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.HeaderCommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.test.TestHelper;
import ro.evvono.pssdt.ui.persistenttask.TaskInfoWrapper;

public class PSSUtil {

	/**
	 * Read once when the class loads; false when the os.name property is missing.
	 */
	private static boolean fIsOSX = (System.getProperty("os.name") != null)
			&& (System.getProperty("os.name").contains("OS X"));

	private static final int TASK_TAG_MAX_DESCRIPTION_LENGTH = 100;
	/**
	 * Evaluates to 110: the slice of comment text taken after a task tag, before it is cut to the
	 * 100-character description limit.
	 */
	private static final int TASK_TAG_MAX_LINE_LENGTH = 100 + Math.round(10.00F);
	/**
	 * Most task tags kept per file; tags found after that are scanned past but not stored.
	 */
	private static final int TASK_TAG_LIMIT = 100;

	/**
	 * LinkedHashMaps, so files are iterated in the order they were first reported.
	 */
	private Map<ParserPath, List<TaskInfoWrapper>> taskTableMap;
	private Map<ParserPath, Set<PSSProblem>> errorTableMap;
	private Map<ParserPath, Set<PSSProblem>> warningTableMap;
	/**
	 * Filled only through setEncryptedFile; a file with no entry counts as not encrypted.
	 */
	private Map<ParserPath, Boolean> encryptedTableMap;

	protected static boolean debugMode = false;

	protected final static String REVISION_ID = "1.0.0";

	public static final String SEVERITY_ERROR = "*** Error: ";
	public static final String SEVERITY_WARNING = "*** Warning: ";

	protected static final String DEBUG_PREFIX = "*** Debug: ";

	protected static final String LOADING_MESSAGE = "Parsing file: ";

	protected static final String IGNORED_MESSAGE = "Skip file: ";

	private static final String nonStandardSeverity = SEVERITY_WARNING;

	private PSSFileInstancesMap fileInstancesMap;
	private PSSFileInstance currentFileInstance;

	protected List<IParsingListener> parsingListeners = new ArrayList<IParsingListener>();

	/**
	 * Volatile so a stop request set from another thread is seen by the thread that polls
	 * getInterrupt.
	 */
	private volatile boolean interrupt;

	protected PSSUtil() {
		errorTableMap = new LinkedHashMap<ParserPath, Set<PSSProblem>>();
		warningTableMap = new LinkedHashMap<ParserPath, Set<PSSProblem>>();
		encryptedTableMap = new LinkedHashMap<>();
		taskTableMap = new LinkedHashMap<ParserPath, List<TaskInfoWrapper>>();
	}

	/**
	 * Swaps in new maps instead of clearing, so a map obtained earlier from getErrorsMap or
	 * getTasksMap keeps its old contents.
	 */
	protected void reportClean() {
		errorTableMap = new LinkedHashMap<ParserPath, Set<PSSProblem>>();
		warningTableMap = new LinkedHashMap<ParserPath, Set<PSSProblem>>();
		encryptedTableMap = new LinkedHashMap<>();
		taskTableMap = new LinkedHashMap<ParserPath, List<TaskInfoWrapper>>();
	}

	protected boolean isOSX() {
		return fIsOSX;
	}

	protected Map<ParserPath, Set<PSSProblem>> getErrorsMap() {
		return errorTableMap;
	}

	protected Map<ParserPath, Set<PSSProblem>> getWarningsMap() {
		return warningTableMap;
	}

	public Map<ParserPath, List<TaskInfoWrapper>> getTasksMap() {
		return taskTableMap;
	}

	protected final void setEncryptedFile(String parserPath, boolean encrypted) {
		encryptedTableMap.put(new ParserPath(parserPath), encrypted);
	}

	protected void reportMessage(String severity, String filename) {

	}

	/**
	 * Needs setCurrentFile to have run first, because the current file instance is used without a
	 * null check.
	 */
	public void removeComments() {
		currentFileInstance.cleanAllComments();
	}

	/**
	 * Cap on problems of one severity per file; messages starting with "NON_STANDARD:" bypass it.
	 */
	private int MAX_ISSUE_KIND_PER_FILE = 100;

	/**
	 * Same as the full overload with no attributes.
	 */
	protected void reportError(String severity, String filename,
			LanguageSyntax languageSyntax, int line, int offsetStart,
			int length, String message, int fileIndex) {
		reportError(severity, filename, languageSyntax, line, offsetStart,
				length, message, fileIndex, null);
	}

	/**
	 * @param languageSyntax
	 */
	protected String getLanguageSyntaxName(LanguageSyntax languageSyntax) {
		// Returns "PSS" whatever syntax is passed, so every problem prefix is "PSS:".
		return "PSS";
	}

	protected void reportError(String severity, String filename,
			LanguageSyntax languageSyntax, int line, int offsetStart,
			int length, String message, int fileIndex,
			Map<String, Object> attributes) {
		ParserPath parserPath = new ParserPath(filename);
		// Upper-cases the first letter of messages longer than one character, e.g. "missing
		// semicolon" becomes "Missing semicolon"; a one-character message is kept as it is.
		if (message != null && message.length() > 1)
			message = message.substring(0, 1).toUpperCase()
					+ message.substring(1);

		String messagePrefix = getLanguageSyntaxName(languageSyntax) + ":";

		// Only the two exact severity strings are recorded; any other severity, including null, is
		// dropped without effect.
		if (!(severity == null) && severity.equals(SEVERITY_ERROR)) {
			Set<PSSProblem> errorTable = getErrors(parserPath);
			// Once the file's set holds MAX_ISSUE_KIND_PER_FILE problems, further ones are
			// dropped. The "NON_STANDARD:" test runs after capitalization, so "non_standard:..."
			// becomes "Non_standard:..." and is not exempt.
			if (errorTable.size() < MAX_ISSUE_KIND_PER_FILE
					|| (message != null && message.startsWith("NON_STANDARD:"))) {
				// Kind 1 marks an error; the invocation index saved is invocNumber plus
				// invocOffset, and setInvocationProperties resets the offset to 0.
				PSSProblem problem = new PSSProblem(1,
						filename, messagePrefix, line, message, fileIndex,
						invocNumber + invocOffset);
				if (attributes != null && !attributes.isEmpty()) {
					problem.setAttributes(attributes);
				}

				// The range is set only for a known start and a positive length; start 10 and
				// length 5 give offsets 10 to 15.
				if ((offsetStart >= 0) && (length > 0)) {
					problem.setOffsetStart(offsetStart);
					problem.setOffsetEnd(offsetStart + length);
				}
				// Duplicates are judged by PSSProblem equality, so a problem repeated at the same
				// place is kept once.
				if (!errorTable.contains(problem))
					errorTable.add(problem);
			}
		} else if (!(severity == null) && severity.equals(SEVERITY_WARNING)) {
			Set<PSSProblem> warningTable = getWarnings(parserPath);
			if (warningTable.size() < MAX_ISSUE_KIND_PER_FILE
					|| (message != null && message.startsWith("NON_STANDARD:"))) {
				// Kind 0 marks a warning; the same cap, range and duplicate rules apply, but the
				// attributes map is not attached here.
				PSSProblem problem = new PSSProblem(0,
						filename, messagePrefix, line, message, fileIndex,
						invocNumber + invocOffset);
				if ((offsetStart >= 0) && (length > 0)) {
					problem.setOffsetStart(offsetStart);
					problem.setOffsetEnd(offsetStart + length);
				}
				if (!warningTable.contains(problem))
					warningTable.add(problem);
			}
		}
	}

	/**
	 * Applies only to later reports; sets that already exceed the new cap are not trimmed.
	 */
	protected void setMaxIssuesKindPerFile(int maxNumber) {
		MAX_ISSUE_KIND_PER_FILE = maxNumber;
	}

	/**
	 * Drops all four tables for one file, so the next getErrors, getWarnings or getTasks starts
	 * from an empty collection.
	 */
	protected void cleanMessages(ParserPath parserPath) {
		if (warningTableMap.containsKey(parserPath))
			warningTableMap.remove(parserPath);
		if (errorTableMap.containsKey(parserPath))
			errorTableMap.remove(parserPath);
		if (encryptedTableMap.containsKey(parserPath)) {
			encryptedTableMap.remove(parserPath);
		}
		if (taskTableMap.containsKey(parserPath)) {
			taskTableMap.remove(parserPath);
		}
	}

	/**
	 * Asking for a file with no warnings stores an empty set for it, so the map also gains entries
	 * for files that have no problems.
	 */
	public Set<PSSProblem> getWarnings(ParserPath parserPath) {
		if (warningTableMap.containsKey(parserPath))
			return warningTableMap.get(parserPath);

		Set<PSSProblem> warningTable = new LinkedHashSet<PSSProblem>();
		warningTableMap.put(parserPath, warningTable);
		return warningTable;
	}

	public Set<PSSProblem> getErrors(ParserPath parserPath) {
		if (errorTableMap.containsKey(parserPath))
			return errorTableMap.get(parserPath);

		Set<PSSProblem> errorTable = new LinkedHashSet<PSSProblem>();
		errorTableMap.put(parserPath, errorTable);
		return errorTable;
	}

	/**
	 * Created lazily like the problem sets; a LinkedList keeps the tasks in the order they were
	 * found.
	 */
	public List<TaskInfoWrapper> getTasks(ParserPath parserPath) {
		if (taskTableMap.containsKey(parserPath))
			return taskTableMap.get(parserPath);

		List<TaskInfoWrapper> taskTable = new LinkedList<TaskInfoWrapper>();
		taskTableMap.put(parserPath, taskTable);
		return taskTable;
	}

	/**
	 * Defaults to false for files never marked by setEncryptedFile.
	 */
	public boolean isEncrypted(ParserPath parserPath) {
		if (encryptedTableMap.containsKey(parserPath))
			return encryptedTableMap.get(parserPath).booleanValue();
		return false;
	}

	/**
	 * Synchronized like the add and remove methods, so those cannot change the list while it is
	 * being iterated.
	 */
	protected synchronized void notifyParsingListeners(IParsingInfo e) {

		for (IParsingListener listener : parsingListeners) {
			listener.parsing(e);
		}
	}

	/**
	 * Joins all arguments after the debug prefix with no separator, printing "null" for null ones;
	 * debug("a", 1, null) prints "*** Debug: a1null".
	 */
	protected void debug(Object... s) {
		if (debugMode == true) {
			Object[] sl = Arrays.asList(s).toArray();
			StringBuilder sb = new StringBuilder(DEBUG_PREFIX);
			for (int i = 0; i < sl.length; i++)
				if (sl[i] != null)
					sb.append(sl[i].toString());
				else
					sb.append("null");

			TestHelper.out.println(sb.toString());
		}
	}

	/**
	 * Also takes the invocation number from the file instance, replacing any value set by
	 * setInvocationProperties.
	 */
	protected void setCurrentFile(PSSFileInstance fileToParse) {
		currentFileInstance = fileToParse;
		invocNumber = fileToParse.getInvocNumber();
	}

	/**
	 * Resets invocOffset to 0, so problems reported afterwards carry exactly this invocation
	 * number.
	 */
	protected void setInvocationProperties(int invocNumber,
			IBuildConfigParserConstants.ToolCompat toolCompat) {
		this.invocNumber = invocNumber;
		this.invocOffset = 0;
	}

	protected int getInvocationNumber() {
		return invocNumber;
	}

	/**
	 * Must be called before getFileInstances or addFileInstance, which use the map without a null
	 * check.
	 */
	public void restoreFileInstancesMap(PSSFileInstancesMap fileInstancesMap) {
		this.fileInstancesMap = fileInstancesMap;
	}

	protected List<PSSFileInstance> getFileInstances(ParserPath parserPath) {
		return fileInstancesMap.getFileInstances(parserPath);
	}

	public void addFileInstance(PSSFileInstance fileInstance) {
		fileInstancesMap.addFileInstance(fileInstance);
	}

	public PSSFileInstance getCurrentFileInstance() {
		return currentFileInstance;
	}

	public synchronized void addParsingListenerLT(IParsingListener l) {
		parsingListeners.add(l);
	}

	public synchronized void removeParsingListenerLT(IParsingListener l) {
		parsingListeners.remove(l);
	}

	protected static String trimCustom(StringBuilder text) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\uFFF0') {
				indexes.add(i);
				text.setCharAt(i, '?');
			}
		}
		String result = text.toString().trim();
		if (indexes.isEmpty())
			return result;
		// The trimmed text begins at the first non-whitespace character, so this index is the
		// count of leading characters that were removed.
		int offset = text.toString().indexOf(result);
		text = new StringBuilder(result);
		for (Integer integer : indexes) {
			int index = integer;
			// Marked positions are shifted by the leading trim; trim never removes these
			// characters, so every index stays inside the result.
			text.setCharAt(index - offset, ' ');
		}
		result = text.toString();
		return result;
	}

	/**
	 * Index into the project's invocation list; used by replaceAllSystemVariables and stored on
	 * every reported problem.
	 */
	private int invocNumber;

	private int invocOffset;

	protected final Deque<LanguageSyntax> currentLanguageSyntax = new ArrayDeque<>();

	private RfProject rfProject;

	private SkipCompileFilter skipCompileFilter;

	/**
	 * Static default returned by getDefaultLanguageSyntax and getLanguageSyntax.
	 */
	private static LanguageSyntax defaultLanguageSyntax = LanguageSyntax.PSS;

	public String getCrossPlatformPath(String inputPath) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(inputPath);
	}

	public void setRfProject(RfProject rfProject) {
		this.rfProject = rfProject;
	}

	/**
	 * Without a project the path is returned unchanged.
	 */
	public String getFileSubstitute(String filePath) {
		if (rfProject == null) {
			return filePath;
		} else
			return DVTUtilsCommon.INSTANCE.getFileSubstitute(rfProject.getProject(), filePath);
	}

	public void setSkipCompileFilter(SkipCompileFilter skipCompileFilter) {
		this.skipCompileFilter = skipCompileFilter;
	}

	/**
	 * With no filter, no file is skipped; the filter is asked about the file's absolute path.
	 */
	public boolean isIgnored(File file) {
		if (skipCompileFilter == null)
			return false;
		else {
			ParserPath parserPath = new ParserPath(file.getAbsolutePath());
			return skipCompileFilter.shouldSkip(parserPath, true);
		}
	}

	/**
	 * Static and shared by all instances; setCommentsPreferences replaces it, and a null argument
	 * installs defaults.
	 */
	private static DVTCodeCommentsPreferences commentsPreferences = new DVTCodeCommentsPreferences();

	/**
	 * Collects the comments placed at the top of the file, before the first
	 * line of code, skipping the blocks matched by the ignore preferences.
	 * Falls back to the header candidate attached to the first element.
	 */
	public static CommentBlock getHeaderCommentBlock(IDVTFileInstance fileInstance, int startLine) {
		// Returns null when there is no file or comment table; otherwise a block is returned only
		// if a qualifying top comment or a stored header candidate exists.
		if (fileInstance == null) return null;
		CommentsTable comments = fileInstance.getComments();
		if (comments == null) return null;

		// Fetched before the scan below removes anything, and used only when no top-of-file
		// comment qualifies.
		HeaderCommentBlock headerCandidateAttachedToFirstElement = comments.getHeaderCandidateOnce();

		// glueLine is the end line of the last comment taken; each pass of the outer loop starts
		// just after the run found by the previous pass.
		int lastCommentLine = 0;
		int glueLine = 0;
		int firstLineOfCode = comments.getFirstLineOfCode();
		String commentString = "";
		int firstLineOfAboveComment = -1;
		boolean skipComment = true;
		// Each pass gathers one run of adjacent comments. If the run is blank or matches an ignore
		// setting, another pass looks at what follows it; the loop stops at a qualifying run, at
		// an empty run or at the first line of code.
		while (lastCommentLine < firstLineOfCode && skipComment) {
			StringBuilder commentSB = new StringBuilder();
			lastCommentLine = glueLine;
			glueLine = -1;

			// A pass ends at the first line before firstLineOfCode that holds no comment.
			for (int line = lastCommentLine + 1; line < firstLineOfCode; line++) {
				Comment commentLine = comments.get(line);
				if (!Comment.isComment(commentLine))
					break;

				int commentStartLine = commentLine.getStartLine();
				int commentEndLine = commentLine.getEndLine();
				if (commentStartLine != glueLine + 1 && glueLine >= 0)
					break;

				glueLine = commentEndLine;
				// Removed as soon as it is taken, including comments of runs that are later
				// ignored, so none is attached to an element later.
				comments.remove(line);
				commentSB.append(commentLine.getComment()).append('\n');
				if (firstLineOfAboveComment < 0) {
					firstLineOfAboveComment = commentStartLine;
				}
			}

			commentString = commentSB.toString();

			// A run is skipped when it is only whitespace, when an ignore matcher accepts it or
			// when an ignore regex is found anywhere in it.
			skipComment = commentString.trim().isEmpty()
					|| matchesPattern(commentString, commentsPreferences.getIgnoredMatchers())
					|| matchesRegex(commentString, commentsPreferences.getPatterns());

			// An empty run means no comment follows, so further passes cannot find anything.
			if (commentString.isEmpty()) {
				break;
			}
		}

		if (!commentString.isEmpty()) {
			// Returned as an above-comment block with no inline part, not marked as protected.
			return new CommentBlock(null, commentString, firstLineOfAboveComment, false);
		}

		if (headerCandidateAttachedToFirstElement != null) {
			return headerCandidateAttachedToFirstElement.getOnlyHeaderComment();
		}


		return null;
	}

	/**
	 * Uses find, so a pattern matching any part of the comment is enough; a null or empty
	 * collection never matches.
	 */
	private static boolean matchesRegex(String commentString, Collection<Pattern> patternsToIgnore) {
		if (patternsToIgnore == null || patternsToIgnore.isEmpty()) {
			return false;
		}

		for (Pattern pattern : patternsToIgnore) {
			Matcher m = pattern.matcher(commentString);
			if (m.find()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when any matcher accepts the whole comment text; a null or empty set never matches.
	 */
	private static boolean matchesPattern(String commentString, Set<StringMatcher> patternsToIgnore) {
		if (patternsToIgnore == null || patternsToIgnore.isEmpty()) {
			return false;
		}

		for (StringMatcher pattern : patternsToIgnore) {
			if (pattern.match(commentString)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The header is added only when the caller asks for it and the preferences enable header
	 * checks.
	 */
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, boolean addAbove, int endLine, boolean addInline, boolean addHeader) {
		CommentBlock result = getCommentAtLine(fileInstance, startLine, addAbove, endLine, addInline);
		addHeader &= commentsPreferences.isCheckHeader();

		if (!addHeader) {
			return result;
		}

		// Runs after the element lookup, which has already removed the element's own comments, so
		// the header scan cannot take them again.
		CommentBlock headerCommentBlock = getHeaderCommentBlock(fileInstance, startLine);

		if (headerCommentBlock == null) {
			return result;
		} else if (result == null) {
			return headerCommentBlock;
		} else {
			// When both exist, the header text is attached to the element's block; when only the
			// header exists, its block is returned in place of a missing element comment.
			result.setHeaderComment(headerCommentBlock.getRawAboveComment());
			return result;
		}
	}


	/**
	 * Extracts the comment at a line by and starts searching beginning with
	 * {@code startLine} and until it hits 1) a comment; 2) a non-empty line; 3)
	 * skipping a maximum of {@code emptyLinesAboveToSkip} preferences value
	 * 
	 * @param startLine
	 *            where to start searching
	 * @param addAbove
	 *            search above
	 * @param endLine
	 *            line to search inline comment
	 */
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, boolean addAbove, int endLine, boolean addInline) {

		return getCommentAtLine(fileInstance, startLine, 0, addAbove, endLine, addInline);
	}

	/**
	 * Extracts the comment at a line by and starts searching beginning with
	 * {@code startLine} and until it hits 1) a comment; 2) a non-empty line; 3)
	 * skipping a maximum of {@code emptyLinesAboveToSkip} preferences value
	 * 
	 * @param startLine
	 *            where to start searching
	 * @param upperLineLimit
	 *            line above which the search stops
	 * @param addAbove
	 *            search above
	 * @param endLine
	 *            line to search inline comment
	 */
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, int upperLineLimit, boolean addAbove, int endLine, boolean addInline) {
		// -1 stands for an unknown start or end line, and no lookup is done.
		if (startLine == -1 || endLine == -1) {
			return null;
		}

		if (fileInstance == null) return null;

		int currentLine = startLine;

		CommentsTable comments = fileInstance.getComments();
		if (comments == null) return null;

		// Preferences can turn off either search; with both off the method returns null before
		// touching the table.
		addAbove &= commentsPreferences.isCheckAbove();
		addInline &= commentsPreferences.isCheckInline();

		if (!addAbove && !addInline) {
			return null;
		}

		boolean isProtected = false;
		// The protection flag comes from a comment on the element's own start line, not from the
		// comment above.
		Comment protectedFlag = comments.get(startLine);
		if (Comment.isComment(protectedFlag)) {
			isProtected = protectedFlag.isProtected();
		}

		Comment commentInline = null;
		if (addInline) {
			// The entry at endLine is removed from the table even when it is not a comment.
			commentInline = comments.get(endLine);
			comments.remove(endLine);
		}

		// With only the inline search on, the result has no above text and start line -1.
		if (!addAbove) {
			if (commentInline != null && Comment.isComment(commentInline)) {
				return new CommentBlock(commentInline.getRawComment(), null, -1, isProtected);
			} else {
				return null;
			}
		}

		currentLine--;
		Comment commentAbove = comments.get(currentLine);
		// Skips blank lines upward, at most getMaxWidth() of them (the empty lines above to skip),
		// and never to or past upperLineLimit.
		while (Comment.isEmptyLine(commentAbove)
				&&
                currentLine > upperLineLimit && 
				currentLine > startLine - 1 - commentsPreferences.getMaxWidth()) {
			currentLine--;
			commentAbove = comments.get(currentLine);
		}

		// An inline comment above belongs to the code on its own line, so it is never taken as
		// this element's above comment.
		if (Comment.isComment(commentAbove) && !commentAbove.isInline()) {
			int firstLineOfCode = comments.getFirstLineOfCode();
			// The element is a header candidate when it sits on the first line of code, or when
			// the table records no first line of code.
			boolean isHeaderCandidate = firstLineOfCode < 0 || startLine == firstLineOfCode;
			// A multi-line comment is a complete block, so only that one entry is taken and
			// removed.
			if (commentAbove.getKind() == Comment.CommentStyle.ML_KIND
					|| commentAbove.getKind() == Comment.CommentStyle.ML2_KIND) {
				// Above comment
				comments.remove(currentLine);
				if (commentInline != null && Comment.isComment(commentInline)) {
					CommentBlock commentResult = new CommentBlock(commentInline.getRawComment(), commentAbove.getRawComment(), commentAbove.getStartLine(),
							isProtected);
					// The candidate is stored in the table as well, so getHeaderCommentBlock can
					// fall back to it.
					if (isHeaderCandidate) {
						commentResult = new HeaderCommentBlock(commentResult);
						comments.setHeaderCommentBlock(commentResult);
					}
					return commentResult;
				} else {
					CommentBlock commentResult = new CommentBlock(null, commentAbove.getRawComment(), commentAbove.getStartLine(), isProtected);
					if (isHeaderCandidate) {
						commentResult = new HeaderCommentBlock(commentResult);
						comments.setHeaderCommentBlock(commentResult);
					}
					return commentResult;
				}
			} else { // Above comment

				// Single-line comments are gathered into one block from consecutive lines above.
				StringBuilder result = new StringBuilder("");
				int endCommentLine = currentLine;
				// Go upwards while consecutive single-line comments are found
				int startCommentLine = currentLine;
				while (commentAbove.getKind() == Comment.CommentStyle.SL_KIND) {
					startCommentLine--;
					commentAbove = comments.get(startCommentLine);
					if (startCommentLine > upperLineLimit && Comment.isComment(commentAbove) && !commentAbove.isInline()
							&& commentAbove.getKind() == Comment.CommentStyle.SL_KIND) {
						continue;
					} else {
                        startCommentLine++;
						break;
					}
				}
				
				// Each line of the run is removed from the table and its raw text appended in
				// top-down order with no separator added.
				for (int i = startCommentLine; i < endCommentLine + 1; i++) {
					commentAbove = comments.get(i);
					comments.remove(i);
					if (commentAbove != null)
						result.append(commentAbove.getRawComment());
				}

				if (commentInline != null && Comment.isComment(commentInline)) {
					CommentBlock commentResult = new CommentBlock(commentInline.getRawComment(), result.toString() 
							,
							startCommentLine, isProtected);
					if (isHeaderCandidate) {
						commentResult = new HeaderCommentBlock(commentResult);
						comments.setHeaderCommentBlock(commentResult);
					}
					return commentResult;
				} else {
					CommentBlock commentResult = new CommentBlock(null, result.toString()
							,
							startCommentLine, isProtected);
					if (isHeaderCandidate) {
						commentResult = new HeaderCommentBlock(commentResult);
						comments.setHeaderCommentBlock(commentResult);
					}
					return commentResult;
				}
			}
		} else {
			// No usable above comment: the entry where the search stopped is removed, and only an
			// inline comment, if any, is returned.
			comments.remove(currentLine);
			if (commentInline != null && Comment.isComment(commentInline)) {
				return new CommentBlock(commentInline.getRawComment(), null, -1, isProtected);
			} else {
				return null;
			}
		}

	}

	/**
	 * Non-standard constructs are reported with the warning prefix.
	 */
	public static String getNonStandardSeverity() {
		return nonStandardSeverity;
	}

	/**
	 * Tokens are handed to the test helper.
	 */
	public static void collectToken(Token token) {
		TestHelper.collectToken(token);

	}

	public static  LanguageSyntax getDefaultLanguageSyntax() {
		return defaultLanguageSyntax;
	}

	/**
	 * Returns the static default, PSS.
	 */
	public LanguageSyntax getLanguageSyntax() {
		return getDefaultLanguageSyntax();
	}

	/**
	 * Both forward to the current file instance, which must be set.
	 */
	public void newLine(int line) {
		currentFileInstance.newLine(line);
	}

	public void nextTokenLine(int line, boolean usePrevFileInstance) {
		currentFileInstance.nextTokenLine(line);

	}

	/**
	 * Comments of a kind disabled in preferences are dropped before storage: single-line ones when
	 * isCheckDeprecated is off, ML ones when isCheckNonStandard is off, ML2 ones when that style
	 * is disabled.
	 */
	public void addComment(Comment comment) {

		if (!commentsPreferences.isCheckDeprecated() && comment.getKind() == Comment.CommentStyle.SL_KIND) {
			return;
		}

		if (!commentsPreferences.isCheckNonStandard() && comment.getKind() == Comment.CommentStyle.ML_KIND) {
			return;
		}

		if (!commentsPreferences.isMultiLine2CommentEnabled() && comment.getKind() == Comment.CommentStyle.ML2_KIND) {
			return;
		}
		currentFileInstance.addComment(comment);

		String firstIdentifier = DVTStringUtil.firstWord(comment.getComment());

		if (!isCustomPragmaFirstIdentifier(firstIdentifier))
			return;

		String processedComment = processComment(comment.getComment());
		CustomPragma customPragma;
		if ((customPragma = getStartCustomPragma(processedComment)) != null) {
			addCustomPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.START, comment.getStartLine(), customPragma, false));
		} else if ((customPragma = getEndCustomPragma(processedComment)) != null) {
			addCustomPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.END, comment.getStartLine(), customPragma, false));
		}
	}

	/**
	 * A null argument installs default preferences; the change is seen by every instance.
	 */
	public static synchronized void setCommentsPreferences(
			DVTCodeCommentsPreferences preferences) {
		PSSUtil.commentsPreferences = preferences == null ? new DVTCodeCommentsPreferences() : preferences;
	}

	public RfProject getRfProject() {
		return rfProject;
	}


	private Set<String> taskNames;
	private boolean taskNamesCaseSensitive;
	private boolean hideTaskName;

	/**
	 * A null set turns task scanning off. In case-insensitive mode an upper-cased copy is stored
	 * so upper-cased candidates can be looked up; in case-sensitive mode the caller's set is kept
	 * as given.
	 */
	protected final void setTaskTagsProperties(Set<String> taskNames, boolean caseSensitive, boolean hideTaskName) {

		if (caseSensitive) {
			this.taskNames = taskNames;
		} else {
			if (taskNames != null) {
				this.taskNames = new HashSet<String>();
				for (String taskName : taskNames) {
					this.taskNames.add(taskName.toUpperCase());
				}
			} else {
				this.taskNames = null;
			}
		}
		this.taskNamesCaseSensitive = caseSensitive;
		this.hideTaskName = hideTaskName;

	}

	/**
	 * Scans a comment for task tags and adds each one found to the task table
	 * 
	 * @param firstIdentifier
	 *            the first identifier of the comment
	 * @param comment
	 *            the text of the comment
	 * @param line
	 *            the first line of the comment
	 * @param offsetStart
	 *            the index of the first character of the comment
	 * @param offsetEnd
	 *            the index of the last character of the comment
	 * @param parserPath
	 *            the file of the comment
	 */
	public void collectTaskTag(String firstIdentifier, String comment, int line, int offsetStart, int offsetEnd, ParserPath parserPath) {

		// Any exception is logged, and tasks added before it remain in the table.
		try {
			// firstIdentifier is only checked for null; the scan itself always starts at index 0.
			if (taskNames == null || firstIdentifier == null) {
				return;
			}

			char currentCharacterPos;
			int keywordOffsetH = 0;
			int length = comment.length();
			StringBuilder word = null;
			// The scan starts at index 0 and the line count at the first line, so the newlines
			// before the first identifier are counted once, by the loop below.
			int index = 0;
			int currentLine = line;
			// Each round skips characters that are neither identifier parts nor '@', counting
			// newlines into the line number, collects one word of identifier characters and '@',
			// then checks it.
			while (index < length) {
				currentCharacterPos = comment.charAt(index);
				while ((!Character.isJavaIdentifierPart(currentCharacterPos)) && (currentCharacterPos != '@')) {
					// take the current line
					if (currentCharacterPos == '\n') {
						currentLine++;
					}

					// Reaching the end while skipping means no word is left.
					if (index >= length - 1) {
						return;
					}
					index++;
					currentCharacterPos = comment.charAt(index);
				}

				word = new StringBuilder();
				keywordOffsetH = index;
				while (Character.isJavaIdentifierPart(currentCharacterPos) || (currentCharacterPos == '@')) {
					word.append(currentCharacterPos);
					// A word running to the last character is checked here, because the loop below
					// would read past the end.
					if (index == length - 1) {
						checkAndExtractPossibleTaskTag(currentLine, parserPath, comment, index, word, keywordOffsetH, offsetStart);
						return;
					}
					index++;
					currentCharacterPos = comment.charAt(index);
				}

				// Resumes where the check says: for a recognized tag, past its description or at
				// the next newline.
				index = checkAndExtractPossibleTaskTag(currentLine, parserPath, comment, index, word, keywordOffsetH, offsetStart);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Checks whether the scanned word is a task tag and, if so, adds it to the
	 * task table. Returns the index from which the scan continues.
	 */
	private int checkAndExtractPossibleTaskTag(int line, ParserPath parserPath, String commentToScan, int currentIndex, StringBuilder possibleTaskTag,
			int startIndex, int offsetStart) {
		int possLength = possibleTaskTag.length();
		if (possLength >= 1 && !Character.isJavaIdentifierPart(possibleTaskTag.charAt(possLength - 1))) {
			possibleTaskTag = possibleTaskTag.deleteCharAt(possLength - 1);
		}
		// Upper-cased in case-insensitive mode to match the upper-cased names stored by
		// setTaskTagsProperties.
		String taskTagCandidate = taskNamesCaseSensitive ? possibleTaskTag.toString() : possibleTaskTag.toString().toUpperCase();
		if (taskNames.contains(taskTagCandidate)) {
			// check if the description is too long
			String commentToDisplay = commentToScan.substring(startIndex, Math.min(startIndex + TASK_TAG_MAX_LINE_LENGTH, commentToScan.length()));
			commentToDisplay = DVTFileUtils.getInstance().truncateLine(commentToDisplay, TASK_TAG_MAX_DESCRIPTION_LENGTH);

			// Moves the scan position forward by the description length less the tag length and
			// one, so words inside the description are not scanned as tags.
			currentIndex += commentToDisplay.length() - taskTagCandidate.length() - 1;
			int newLineIndex = commentToScan.indexOf('\n', currentIndex);
			// The scan then jumps to the next newline after that point; a newline at index 0 is
			// not used.
			if (newLineIndex > 0) {
				currentIndex = newLineIndex;
			}

			// add the task tag to the list
			List<TaskInfoWrapper> taskTable = getTasks(parserPath);
			// Over the cap the tag is not stored, though the scan has already moved past it.
			if (taskTable.size() < TASK_TAG_LIMIT) {
				int length = commentToDisplay.length();

				commentToDisplay = DVTFileUtils.getInstance().removeKeyword(taskNamesCaseSensitive, hideTaskName, commentToDisplay, taskTagCandidate);
				// Offsets are absolute in the file: offsetStart 200 with the tag at index 3 and a
				// 40-character description gives 203 to 243. The length is taken before the
				// keyword is removed.
				int taskTagStartOffset = offsetStart + startIndex;
				TaskInfoWrapper taskInfoWrapper = new TaskInfoWrapper(taskTagCandidate, line, taskTagStartOffset, taskTagStartOffset + length, commentToDisplay);
				taskTable.add(taskInfoWrapper);
			}
		}
		return currentIndex;
	}

	public String replaceAllSystemVariables(String input) {

		// Requires setRfProject to have run, since rfProject is used without a null check.
		IProject project = rfProject.getProject();
		if (project == null)
			return input;

		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(input, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				name -> {
					// transform function
					List<Invocation> invocations = BuildConfigManager.getInvocations(project);
					// The invocation list is read on every lookup; with no list, or an index
					// beyond it, the lambda gives back the variable name unchanged.
					if (invocations == null || invocations.size() <= invocNumber) {
						return name;
					} else {
						return BuildConfigManager.getInvocationEnvVarOrSystem(invocations.get(invocNumber), name);
					}
				});
	}

	/**
	 * Volatile flag polled by parsing code to stop early.
	 */
	public void setInterrupt(boolean interupt) {
		this.interrupt = interupt;
	}

	public boolean getInterrupt() {
		return interrupt;
	}

	private Set<String> customPragmaFirstIdentifiers;

	private Map<String, CustomPragma> startPragmas;

	private Map<String, CustomPragma> endPragmas;
	private boolean incremental;

	protected final void setCustomPragmas(
			List<CustomPragma> customPragmas) {
		if (customPragmas == null) {
			return;
		}
		startPragmas = new HashMap<String, CustomPragma>();
		endPragmas = new HashMap<String, CustomPragma>();
		customPragmaFirstIdentifiers = new HashSet<String>();
		for (CustomPragma pragma : customPragmas) {
			if (pragma.isEnabled() && !pragma.isOverriden()) {
				startPragmas.put(pragma.getStartPragma(), pragma);
				endPragmas.put(pragma.getEndPragma(), pragma);

				customPragmaFirstIdentifiers.add(DVTStringUtil.firstWord(pragma.getStartPragma()));
				customPragmaFirstIdentifiers.add(DVTStringUtil.firstWord(pragma.getEndPragma()));
			}
		}
	}

	/**
	 * Process a comment, normalizing whitespaces in order to make this comment
	 * comparable with pragmas from preferences.
	 */
	protected final String processComment(String comment) {
		if (startPragmas == null || endPragmas == null || startPragmas.isEmpty() || endPragmas.isEmpty() || comment == null) {
			return null;
		}

		return DVTStringUtil.collapseWhitespace(comment);
	}

	/**
	 * Get the custom pragma that is started by the comment 'comment'. Returns
	 * null if none of the custom pragmas preferences starts with this comment.
	 */
	protected final CustomPragma getStartCustomPragma(String comment) {
		if (startPragmas == null || startPragmas.isEmpty() || comment == null)
			return null;

		// Exact match after trimming; the comment must already have its whitespace collapsed by
		// processComment.
		return startPragmas.get(comment.trim());
	}

	/**
	 * Get the custom pragma that is ended by the comment 'comment'. Returns
	 * null if none of the custom pragmas preferences ends with this comment.
	 */
	protected final CustomPragma getEndCustomPragma(String comment) {
		if (endPragmas == null || endPragmas.isEmpty() || comment == null)
			return null;

		return endPragmas.get(comment.trim());
	}

	protected final boolean isCustomPragmaFirstIdentifier(String firstIdentifier) {
		// False until setCustomPragmas has been called with a non-null list.
		if (customPragmaFirstIdentifiers == null || firstIdentifier == null) {
			return false;
		}
		return customPragmaFirstIdentifiers.contains(firstIdentifier);

	}

	/**
	 * Requires a current file instance; cleanFileInstanceCustomPragmas below checks for null, but
	 * this method does not.
	 */
	public void addCustomPragmaUsage(CustomPragmaUsage pragma) {
		this.currentFileInstance.addCustomPragma(pragma);
	}

	public void cleanFileInstanceCustomPragmas() {
		if (currentFileInstance != null) {
			currentFileInstance.cleanCustomPragmas();
		}
	}

	/**
	 * Both switches return true here.
	 */
	public boolean isCpreprocEnabled() {
		return true;
	}

	protected final boolean isEnableIncludeEnvVarExpansion() {
		return true;
	}

	protected final boolean isFile(File file) {
		IPath filePath = DVTFileUtils.getInstance().toIPath(file);
		// In incremental mode, a cached entry saying the file is absent is dropped so the fetch
		// below checks again.
		if (incremental) {
			IFileInfo fileInfo = DVTAutoLinkManager.getInstance().getCachedFileInfo(filePath);
			if (fileInfo != null && !fileInfo.exists()) {
				DVTAutoLinkManager.getInstance().removeFileInfo(filePath);
			}
		}

		IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(filePath);
		// True only for a path that exists and is not a directory.
		if (fileInfo.exists() && !fileInfo.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	public void restoreIncludedFile(String fullFileName, int line, int offset) {

	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public boolean isIncremental() {
		return incremental;
	}

	
	
	/**
	 * Defines live on the current file instance, so they follow setCurrentFile.
	 */
	public boolean hasDefine(String macroName) {
		return currentFileInstance.hasDefine(macroName);
	}
	
	public void addDefine(String macroName) {
		currentFileInstance.addDefine(macroName);
	}

	/**
	 * Counter the caller sets and advances; this class does not read it.
	 */
	private int nextFileIndex;

	public void setNextFileIndex(int nextFileIndex) {
		this.nextFileIndex = nextFileIndex;
	}

	public int getNextFileIndex() {
		return nextFileIndex;
	}

	public void incrementNextFileIndex() {
		this.nextFileIndex++;
	}
}
