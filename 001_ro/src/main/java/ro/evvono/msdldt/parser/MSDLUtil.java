package ro.evvono.msdldt.parser;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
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
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.ui.persistenttask.TaskInfoWrapper;

/**
 * Common parsing support for M-SDL files: collects errors, warnings and
 * tasks per file and tracks comments and custom pragmas.
 */
public class MSDLUtil {

	/** Whether DVT runs on Mac OS. */
	private static boolean macOs = System.getProperty("os.name") == null ? false
			: System.getProperty("os.name").contains("OS X");

	/** A default value of the problem limit used to limit the errors and warnings. */
	private static final int defaultProblemLimit = 100;
	/**
	 * Evaluates to 110, the longest task snippet taken from the content before truncation.
	 */
	private static final int maxSnippetLength = 100 + Math.round(10);
	private static final int maxTaskCount = 100;
	protected static final String FILE_NOT_FOUND = "[file not found]";

	private Map<ParserPath, List<TaskInfoWrapper>> taskInfos;
	private Map<ParserPath, Set<MSDLProblem>> errorsByPath;
	private Map<ParserPath, Set<MSDLProblem>> warningsByPath;
	private Map<ParserPath, Boolean> flagsByPath;

	protected static boolean debugEnabled;

	protected static final String VERSION = "1.0.0";

	public static final String ERROR_PREFIX = "*** Error: ";
	public static final String WARNING_PREFIX = "*** Warning: ";
	protected static final String DEBUG_PREFIX = "*** Debug: ";
	protected static final String PARSING_PREFIX = "Parsing file: ";
	protected static final String SKIP_PREFIX = "Skip file: ";

	private static final String WARNING_TAG = "*** Warning: ";

	/** Map of file instances from all files. */
	private MSDLFileInstancesMap fileInstances;

	/** The current file instance. */
	private MSDLFileInstance currentInstance;

	/** The list of parsing listeners. */
	protected List<IParsingListener> listeners = new ArrayList<>();

	/**
	 * Volatile, so a change made on one thread is seen by parsers running on other threads.
	 */
	private volatile boolean active;

	/** Set to stop a running parse: the lexer stack then fails at the next token. */
	private volatile boolean interrupt;

	private int problemLimit = defaultProblemLimit;

	/** The current parsing phase. */
	private int phase;

	/** The index of the invocation handled by this instance. */
	private int invocationIndex;

	/** Offset added to the invocation index of the reported problems. */
	private int offset;

	protected MSDLUtil() {
		this.errorsByPath = new LinkedHashMap<>();
		this.warningsByPath = new LinkedHashMap<>();
		this.flagsByPath = new LinkedHashMap<>();
		taskInfos = new LinkedHashMap<>();
	}

	protected void resetState() {
		this.errorsByPath = new LinkedHashMap<>();
		this.warningsByPath = new LinkedHashMap<>();
		this.flagsByPath = new LinkedHashMap<>();
		taskInfos = new LinkedHashMap<>();
	}

	/**
	 * Returns whether DVT is run on the Mac OS.
	 *
	 * @return {@code true} if is run on the Mac OS, {@code false} otherwise
	 */
	protected boolean isOnMacOs() {
		return macOs;
	}

	protected Map<ParserPath, Set<MSDLProblem>> getErrors() {
		return errorsByPath;
	}

	protected Map<ParserPath, Set<MSDLProblem>> getWarnings() {
		return warningsByPath;
	}

	public Map<ParserPath, List<TaskInfoWrapper>> getTaskInfos() {
		return taskInfos;
	}

	/**
	 * Stores the flag under the ParserPath of the string; isFlagged reports false for paths that
	 * were never stored.
	 */
	protected final void putFlag(final String s, final boolean flag) {
		flagsByPath.put(new ParserPath(s), flag);
	}

	protected void onMessage(String message, String path) {
		
	}
	
	public void cleanComments() {
		this.currentInstance.cleanAllComments();
	}

	protected void addProblem(String type, String path,
			ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax syntax,
			int line, int offset, int length, String message, int endLine) {
		addProblemWithAttributes(type, path, syntax, line, offset, length,
				message, endLine, null);
	}

	protected String getSyntaxName(ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax syntax) {
		return "M-SDL";
	}

	/**
	 * Only the error and warning prefixes are recorded; any other type, including null, is
	 * dropped. Each path keeps at most problemLimit problems per severity, but messages starting
	 * with "NON_STANDARD:" are always added.
	 */
	protected void addProblemWithAttributes(String type, String path,
			ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax syntax,
			int line, int offset, int length, String message, int endLine,
			Map<String, Object> attributes) {
		final ParserPath p = new ParserPath(path);

		// Upper-cases only the first character, and only for messages longer than one character. A
		// one-character message is kept as it is.
		if (message != null && message.length() > 1) {
			message = message.substring(0, 1).toUpperCase() + message.substring(1);
		}

		String name = getSyntaxName(syntax) + ":";

		if (type != null && type.equals(ERROR_PREFIX)) {
			final Set<MSDLProblem> set = getErrorsFor(p);

			// The limit is checked before the problem is built, so once a path's set is full the
			// extra problems cost nothing. Severity 1 marks an error and 0 a warning.
			if (set.size() < problemLimit || ((message != null) && message.startsWith("NON_STANDARD:"))) {
				final MSDLProblem problem = new MSDLProblem(1, path,
						name, line, message, endLine, invocationIndex + this.offset);
				if (attributes != null && !attributes.isEmpty()) {
					problem.setAttributes(attributes);
				}
				// A source range is set only for a non-negative offset and a positive length.
				// Otherwise the problem carries just its line numbers.
				if (offset >= 0 && length > 0) {
					problem.setOffsetStart(offset);
					problem.setOffsetEnd(offset + length);
				}

				// Equal problems reported twice for the same path are stored once. The
				// LinkedHashSet keeps them in the order they were first reported.
				if (!set.contains(problem)) {
					set.add(problem);
				}
			}
		} else if (type != null && type.equals(WARNING_PREFIX)) {
			final Set<MSDLProblem> set = getWarningsFor(p);

			if (set.size() < problemLimit || ((message != null) && message.startsWith("NON_STANDARD:"))) {
				// Only errors receive the attributes map; warnings are built without it.
				final MSDLProblem problem = new MSDLProblem(0, path,
						name, line, message, endLine, invocationIndex + this.offset);
				if (offset >= 0 && length > 0) {
					problem.setOffsetStart(offset);
					problem.setOffsetEnd(offset + length);
				}
				if (!set.contains(problem)) {
					set.add(problem);
				}
			}
		}
	}
	protected void setProblemLimit(int limit) {
		this.problemLimit = limit;
	}

	/**
	 * Clears problems, flags and tasks for one path; the file instances are left as they are.
	 */
	protected void removePath(ParserPath p) {
		if (warningsByPath.containsKey(p)) {
			warningsByPath.remove(p);
		}

		if (errorsByPath.containsKey(p)) {
			errorsByPath.remove(p);
		}

		if (flagsByPath.containsKey(p)) {
			flagsByPath.remove(p);
		}

		if (this.taskInfos.containsKey(p)) {
			this.taskInfos.remove(p);
		}
	}

	/**
	 * Creates and registers an empty set on first use, so callers can add to the result directly.
	 */
	public Set<MSDLProblem> getWarningsFor(final ParserPath p) {
		if (warningsByPath.containsKey(p)) {
			return warningsByPath.get(p);
		}

		final Set<MSDLProblem> set = new LinkedHashSet<>();
		warningsByPath.put(p, set);

		return set;
	}

	public Set<MSDLProblem> getErrorsFor(final ParserPath p) {
		if (errorsByPath.containsKey(p)) {
			return errorsByPath.get(p);
		}

		final Set<MSDLProblem> set = new LinkedHashSet<>();
		errorsByPath.put(p, set);

		return set;
	}

	public List<TaskInfoWrapper> getTaskInfosFor(ParserPath p) {
		if (this.taskInfos.containsKey(p)) {
			return this.taskInfos.get(p);
		}

		final List<TaskInfoWrapper> array = new LinkedList<>();
		this.taskInfos.put(p, array);

		return array;
	}

	/**
	 * Returns the flag stored for the given path, or false if none was set.
	 */
	public boolean isFlagged(final ParserPath p) {
		if (flagsByPath.containsKey(p)) {
			return flagsByPath.get(p);
		}

		return false;
	}

	protected synchronized void notifyListeners(IParsingInfo parsingInfo) {
		for (IParsingListener listener : listeners) {
			listener.parsing(parsingInfo);
		}
	}

	protected void debug(Object... args) {
		if (debugEnabled) {
			Object arr[] = Arrays.asList(args).toArray();
			StringBuilder sb = new StringBuilder();
			sb.append(DEBUG_PREFIX);
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null) {
					sb.append(arr[i].toString());
				}
				else {
					sb.append("null");
				}
			}
			TestHelper.out.println(sb.toString());
		}
	}

	protected static void enableDebug() {
		MSDLUtil.debugEnabled = true;
	}

	protected void setCurrentInstance(MSDLFileInstance current) {
		this.currentInstance = current;
		// The invocation index follows the file instance being parsed, replacing the value given
		// to init().
		this.invocationIndex = current.getInvocNumber();
	}
	
	private IBuildConfigParserConstants.ToolCompat toolCompat = IBuildConfigParserConstants.ToolCompat.DVT;

	/**
	 * Sets the invocation index and tool compatibility and resets the offset.
	 */
	protected void init(int invocationIndex, IBuildConfigParserConstants.ToolCompat toolCompat) {
		this.toolCompat = toolCompat;
		this.invocationIndex = invocationIndex;
		this.offset = 0;
	}

	protected int getInvocationIndex() {
		return invocationIndex;
	}

	public void setFileInstances(MSDLFileInstancesMap fileInstances) {
		this.fileInstances = fileInstances;
	}

	protected List<MSDLFileInstance> getFileInstancesFor(ParserPath p) {
		return fileInstances.getFileInstances(p);
	}

	public void addFileInstance(MSDLFileInstance msdlFileInstance) {
		fileInstances.addFileInstance(msdlFileInstance);
	}

	public int countFileInstances() {
		return fileInstances.getFileInstances().size();
	}

	public MSDLFileInstance getCurrentInstance() {
		return currentInstance;
	}

	public int getCurrentIndex() {
		return currentInstance.getIndex();
	}

	public synchronized void addListener(IParsingListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(IParsingListener listener) {
		listeners.remove(listener);
	}

	/**Trims a string, but keeps spaces in place of the marker characters*/
	protected static String trimPreservingMarkers(StringBuilder str) {
		List<Integer> pos = new ArrayList<Integer>();
		for (int i = 0; i < str.length() ; i++) {
			if(str.charAt(i) == '\ufff0') {
				pos.add(i); //Store position
				str.setCharAt(i, '?'); //Replace marker by a simple character, so trim() can function properly
			}
		}
		String result = str.toString().trim();
		if(pos.isEmpty()) {
			return result;
		}
		// The trimmed text begins with a character above ' ', so its first occurrence starts right
		// after the leading whitespace. That makes start the number of characters trimmed from the
		// front, which shifts each stored marker position into the trimmed string.
		int start = str.toString().indexOf(result);
		StringBuilder modifiedStr = new StringBuilder(result);
		for(Integer i: pos) {
			modifiedStr.setCharAt(i-start,' ');
		}
		return modifiedStr.toString();
	}
	
	
	protected final Deque<ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax> syntaxStack = new ArrayDeque<>();
	private RfProject project;

	private SkipCompileFilter skipFilter;
	private static ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax defaultSyntax = ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax.MSDL;

	/**
	 * Comment preferences shared by all parsers.
	 */
	private static DVTCodeCommentsPreferences commentPreferences = new DVTCodeCommentsPreferences();
	private Set<String> filterWords;
	private boolean caseSensitive;
	private boolean wholeWord;
	private Set<String> pragmaKeys;
	/**
	 * The start pragma map, keyed by the start pragma text.
	 */
	private Map<String, CustomPragma> startPragmas;
	/**
	 * The end pragma map, keyed by the end pragma text.
	 */
	private Map<String, CustomPragma> endPragmas;

	public String toPlatformPath(final String path) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
	}

	public void setProject(final RfProject project) {
		this.project = project;
		
	}

	/**
	 * Returns the substitute for a physical file path if a substitute is set in
	 * the project
	 */
	public String substituteFilePath(final String physicalPath) {
		if (project == null) {
			return physicalPath;
		}

		return DVTUtilsCommon.INSTANCE.getFileSubstitute(
				project.getProject(), physicalPath);
	}

	public void setSkipFilter(final SkipCompileFilter skipFilter) {
		this.skipFilter = skipFilter;
	}

	/**
	 * Tells whether the skip filter excludes the given file.
	 *
	 * @param file the file
	 * @return {@code true} if the file should be skipped
	 */
	public boolean shouldSkipFile(final File file) {
		if (skipFilter == null) {
			return false;
		}
		ParserPath p = new ParserPath(file.getAbsolutePath());
		return skipFilter.shouldSkip(p, true);
	}

	protected void initPhase() {
		this.phase = 1;
	}

	/**
		 * Extracts the leading comment blocks of the file, located before the
		 * first line of code. Blank blocks and blocks matching the skip patterns
		 * from the preferences are passed over.
		 *
		 * @param instance the indexed file instance to inspect
		 * @param aboveLine the line of the element (not used)
		 * @return the extracted comment block or null if none found
		 */
		public static CommentBlock extractLeadingComment(IDVTFileInstance instance, int aboveLine) {
			if (instance == null) {
				return null;
			}

			CommentsTable comments = instance.getComments();

			if (comments == null) {
				return null;
			}
			
			final HeaderCommentBlock cb = comments.getHeaderCandidateOnce();
			int line = 0;
			boolean keepIterate = true;
			int prevEndLine = 0;
			final int firstLineOfCode = comments.getFirstLineOfCode();
			String commentText = "";
			int firstLine = -1;

			while (line < firstLineOfCode) {
				if (!keepIterate) {
					break;
				}
				StringBuilder sb = new StringBuilder();
				// Each pass starts scanning right after the end of the previous run. A prevEndLine
				// of -1 means the next comment starts a new run, whatever line it is on.
				line = prevEndLine;
				prevEndLine = -1;
				for (int i = line + 1; i < firstLineOfCode; i++) {

					Comment comment = comments.get(i);

					if (!Comment.isComment(comment)) { // Not comment
						break;
					}

					final int startLine = comment.getStartLine();
					final int endLine = comment.getEndLine();

					// A comment joins the run only when it starts on the line right after the
					// previous comment ends. A gap ends the run.
					if (startLine == prevEndLine + 1 || prevEndLine < 0) {
						prevEndLine = endLine;

						// Otherwise, remove this single line comment and add to
						// return
						comments.remove(i);
						sb.append(comment.getComment()).append('\n');

						if (firstLine < 0) {
							// firstLine is taken from the very first collected comment. When blank
							// or skipped blocks come first, the returned block still reports their
							// start line.
							firstLine = startLine; // Set start line only once
						}
					} else { // Nothing consecutive, break the loop
						break;
					}
				}
				commentText = sb.toString();
				if (commentText.isEmpty()) {
					break;
				}
				// keep going past blank blocks and blocks matching the skip patterns
				keepIterate = commentText.trim().isEmpty()
						|| matchesAnyPattern(commentText, commentPreferences.getPatterns())
						|| matchesAnyMatcher(commentText, commentPreferences.getIgnoredMatchers());
			}

			if (!commentText.isEmpty()) {
				return new CommentBlock(null, commentText, firstLine, false);
			}

			// When no leading comment is found, the method falls back to the header candidate
			// taken from the table.
			return cb != null ? cb.getOnlyHeaderComment() : null;
		}

		private static boolean matchesAnyPattern(String commentText, Collection<Pattern> specificCommentPatterns) {
			if (specificCommentPatterns == null || specificCommentPatterns.isEmpty()) {
				return false;
			}
			for (Pattern pattern : specificCommentPatterns) {
				if (pattern.matcher(commentText).find()) {
					return true;
				}
			}
			return false;
		}

		private static boolean matchesAnyMatcher(String commentText, Set<StringMatcher> specificCommentMatchers) {
			if (specificCommentMatchers == null || specificCommentMatchers.isEmpty()) {
				return false;
			}
			for (StringMatcher pattern : specificCommentMatchers) {
				if (pattern.match(commentText)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Gets the comment block with header as set in the header comment type
		 * preferences.
		 *
		 * @param instance the instance
		 * @param aboveLine the aboveLine
		 * @param getAboveComment the get above comment
		 * @param inlineLine the inline line
		 * @param getInlineComment the get inline comment
		 * @param getHeaderComment the get header comment
		 * @return the comment block with header
		 */
		public static CommentBlock getCommentBlockWithHeader(final IDVTFileInstance instance, final int aboveLine, final boolean getAboveComment, final int inlineLine, boolean getInlineComment, final boolean getHeaderComment) {

			final CommentBlock commentBlock = getCommentBlock(instance, aboveLine, getAboveComment, inlineLine, getInlineComment);

			// Non-short-circuit '&' combines the caller's request with the preference. The header
			// comment is looked up only when both are true.
			if (!(getHeaderComment & commentPreferences.isCheckHeader())) {
				return commentBlock;
			}

			final CommentBlock headerCommentBlock = extractLeadingComment(instance, aboveLine);

			if (headerCommentBlock == null) {
				return commentBlock;
			}

			if (commentBlock == null) {
				return headerCommentBlock;
			}

			// When both blocks exist, the element's own block is returned with the header text
			// attached to it.
			commentBlock.setHeaderComment(headerCommentBlock.getRawAboveComment());

			return commentBlock;
		}

		/**
		 * Gets the comment block.
		 *
		 * @param instance the instance
		 * @param aboveLine the above line
		 * @param getAboveComment the get above comment
		 * @param inlineLine the inline line
		 * @param getInlineComment the get inline comment
		 * @return the comment block
		 */
		public static CommentBlock getCommentBlock(final IDVTFileInstance instance, final int aboveLine, boolean getAboveComment, final int inlineLine, boolean getInlineComment) {
			return getCommentBlockAt(instance, aboveLine, 0, getAboveComment, inlineLine, getInlineComment);
		}

		/**
		 * Gets the comment block.
		 *
		 * @param instance the instance
		 * @param aboveLine the above line
		 * @param minLine the lowest line to scan for a comment
		 * @param getAboveComment the get above comment
		 * @param inlineLine the inline line
		 * @param getInlineComment the get inline comment
		 * @return the comment block
		 */
		public static CommentBlock getCommentBlockAt(final IDVTFileInstance instance, final int aboveLine, final int minLine, boolean getAboveComment, final int inlineLine, boolean getInlineComment) {
			// A line of -1 means the element has no position, so there is no comment to look up.
			if (aboveLine == -1 || inlineLine == -1) {
				return null;
			}

			if (instance == null) {
				return null;
			}

			CommentsTable comments = instance.getComments();

			if (comments == null) {
				return null;
			}

			getAboveComment = getAboveComment & commentPreferences.isCheckAbove();
			getInlineComment = getInlineComment & commentPreferences.isCheckInline();

			if (!getAboveComment && !getInlineComment) {
				return null;
			}

			int line = aboveLine;
			Comment comment;
			Comment inlineComment;
			boolean hasInlineComment = false;
			boolean protectedComment = false;

			comment = comments.get(line);

			if (Comment.isComment(comment)) {
				protectedComment = comment.isProtected();
			}

			if (getInlineComment) {
				inlineComment = comments.get(inlineLine);
				// Remove this comment so later the same text is not used for the
				// same block
				comments.remove(inlineLine);
				hasInlineComment = inlineComment != null && Comment.isComment(inlineComment);
			} else {
				inlineComment = null;
				hasInlineComment = false;
			}

			if (!getAboveComment) {
				if (hasInlineComment) {
					return new CommentBlock(inlineComment.getRawComment(), null, -1, protectedComment);
				}

				return null;
			}

			line--;

			// skip empty lines, within the allowed distance above the element
			comment = comments.get(line);

			// Walks up over empty lines, but never past minLine and never more than
			// getMaxEmptyLinesAbove() lines above the element. For example, with aboveLine 20 and
			// a maximum of 2, the walk stops at line 18.
			while (Comment.isEmptyLine(comment) && line > minLine && line > aboveLine - 1 - commentPreferences.getMaxWidth()) {
				line--;
				comment = comments.get(line);
			}

			if (Comment.isComment(comment) && !comment.isInline()) {
				int firstLineOfCode = comments.getFirstLineOfCode();
				boolean isInitiallyHeaderType;

				// An element on the first line of code, or in a file with no code line, gets its
				// block registered as the file's header block.
				if (firstLineOfCode < 0 || aboveLine == firstLineOfCode) {
					isInitiallyHeaderType = true;
				} else {
					isInitiallyHeaderType = false;
				}

				// Return a multi-line comment
				if (comment.getKind() == Comment.CommentStyle.ML_KIND
						|| comment.getKind() == Comment.CommentStyle.ML2_KIND) {
					comments.remove(line);

					CommentBlock block;

					if (hasInlineComment) {
						block = new CommentBlock(inlineComment.getComment(), comment.getComment(), comment.getStartLine(), protectedComment);

						if (isInitiallyHeaderType) {
							block = new HeaderCommentBlock(block);
							comments.setHeaderCommentBlock(block);
						}

						return block;
					}

					block = new CommentBlock(null, comment.getComment(), comment.getStartLine(), protectedComment);

					if (isInitiallyHeaderType) {
						block = new HeaderCommentBlock(block);

						comments.setHeaderCommentBlock(block);
					}

					return block;
				} /* Single line kind */
				else {
					// Have single-line comment(s). Join them together until
					// empty
					// line
					final StringBuilder sb = new StringBuilder("");

					final int endLine = line;
					int startLine = line;

					// Extends the run of non-inline single-line comments upward until a different
					// line kind or minLine is reached. startLine ends one below the first line
					// that does not belong to the run.
					while (comment.getKind() == Comment.CommentStyle.SL_KIND) {
						startLine = line - 1;
						comment = comments.get(startLine);
						if (startLine > minLine && Comment.isComment(comment) && !comment.isInline() && comment.getKind() == Comment.CommentStyle.SL_KIND) {
							line = startLine;
						} else {
							startLine += 1;
							break;
						}
					}

					comment = null;

					for (int i = startLine; i < endLine + 1; i++) {
						comment = comments.get(i);

						// Every line in the range is removed, and the joined text is trimmed, so a
						// trailing newline is never returned.
						comments.remove(i);

						if (comment != null) {
							sb.append(comment.getComment()).append('\n');
						}
					}

					if (hasInlineComment) {

						CommentBlock block = new CommentBlock(inlineComment.getComment(), sb.toString().trim(), startLine, protectedComment);

						if (isInitiallyHeaderType) {
							block = new HeaderCommentBlock(block);
							comments.setHeaderCommentBlock(block);
						}
						return block;
					} else {
						CommentBlock block = new CommentBlock(null, sb.toString().trim(), startLine, protectedComment);

						if (isInitiallyHeaderType) {
							block = new HeaderCommentBlock(block);
							comments.setHeaderCommentBlock(block);
						}
						return block;
					}
				}

			}

			// Clears the table entry at the last line inspected before returning only the inline
			// part, or null.
			comments.remove(line);

			if (hasInlineComment) {
				// Have inline comment but no above
				return new CommentBlock(inlineComment.getComment(), null, -1, protectedComment);
			}

			// No inline nor above comment
			return null;
		}

	public static String getWarningPrefix() {
		return WARNING_PREFIX;
	}

	public static ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax getDefaultSyntax() {
		return MSDLUtil.defaultSyntax;
	}

	public ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return getDefaultSyntax();
	}

	public void onNewLine(final int lineIndex) {
		currentInstance.newLine(lineIndex);
	}

	public void onNextToken(final int lineIndex, final boolean nextLine) {
		currentInstance.nextTokenLine(lineIndex);
	}

	public void handleComment(final Comment comment) {
		// Add only comments if specified in preferences
		if (!commentPreferences.isCheckDeprecated()
				&& comment.getKind() == Comment.CommentStyle.SL_KIND) {
			return;
		}

		if (!commentPreferences.isCheckNonStandard()
				&& comment.getKind() == Comment.CommentStyle.ML_KIND) {
			return;
		}

		if (!commentPreferences.isMultiLine2CommentEnabled()
				&& comment.getKind() == Comment.CommentStyle.ML2_KIND) {
			return;
		}

		currentInstance.addComment(comment);

		// detect custom pragma
		final String firstWord = DVTStringUtil
				.firstWord(comment.getComment());

		if (!isPragmaKey(firstWord)) {
			return;
		}

		final String normalizedPragma = normalizePragma(comment
				.getComment());

		CustomPragma pragma;

		if ((pragma = findStartPragma(normalizedPragma)) != null) {
			// create start pragma usage
			addPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.START,
					comment.getStartLine(), pragma, false));
		} else if ((pragma = findEndPragma(normalizedPragma)) != null) {
			// create end pragma usage
			addPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.END,
					comment.getStartLine(), pragma, false));
		}
	}

	/**
	 * Sets the comment types, conventions and comment blocks interpretation
	 * rules. Generally applied once, before parsing.
	 *
	 * @param preferences the new comment preferences
	 */
	public static synchronized void setCommentPreferences(
			DVTCodeCommentsPreferences preferences) {
		commentPreferences = preferences != null ? preferences : new DVTCodeCommentsPreferences();
	}

	public RfProject getProject() {
		return this.project;
	}

	/**
	 * Sets the reference to the filter words for scanning tags and tasks like
	 * TODO and FIXME.
	 */
	protected final void setFilterWords(Set<String> filterSet,
			boolean caseSensitive, boolean wholeWord) {
		// In case-insensitive mode the words are stored upper-cased, and addTaskIfMatch
		// upper-cases each candidate to match. A null set turns task scanning off.
		if (caseSensitive) {
			this.filterWords = filterSet;
		} else {
			if (filterSet != null) {
				filterWords = new HashSet<>();
				for (final String s : filterSet) {
					filterWords.add(s.toUpperCase());
				}
			} else {
				filterWords = null;
			}
		}

		this.caseSensitive = caseSensitive;
		this.wholeWord = wholeWord;
	}

	public void scanTasks(final String text, final String content, int line,
			int lineOffset, int aboveLine, ParserPath filePath) {

		try {
			if (filterWords == null || text == null) {
				return;
			}

			final int lastIndex = content.indexOf(text);

			for (int i = 0; i < lastIndex; i++) {
				if (content.charAt(i) == '\n') {
					line++;
					break;
				}
			}

			final String contentFilter = content;

			StringBuilder sb;

			int pos = 0;
			int wordPos, limit = contentFilter.length();
			char nextChar;

			// The loop update hands control to addTaskIfMatch, which returns where scanning
			// resumes; after a match that is the next newline. The identifier characters and '@'
			// make up one candidate word.
			for (; pos < limit; pos = addTaskIfMatch(line, filePath, contentFilter, pos, sb, wordPos, lineOffset)) {
				nextChar = contentFilter.charAt(pos);

				// Find the next possible tag
				while (!Character.isJavaIdentifierPart(nextChar) && nextChar != '@') {
					if (nextChar == '\n') {
						line++;
					}
					if (pos >= limit - 1) {
						return;
					}
					pos++;
					nextChar = contentFilter.charAt(pos);
				}

				sb = new StringBuilder();
				wordPos = pos;

				while (Character.isJavaIdentifierPart(nextChar) || nextChar == '@') {
					sb.append(nextChar);

					// If it is the last character
					if (pos == limit - 1) {
						addTaskIfMatch(line, filePath, contentFilter, pos, sb, wordPos, lineOffset);
						return;
					}

					// Move to the next character
					pos++;
					nextChar = contentFilter.charAt(pos);
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	private int addTaskIfMatch(int line, ParserPath filePath, String contentFilter, int pos, StringBuilder sb, int wordPos, int lineOffset) {
		int sbLen = sb.length();
		// remove last char if it is not alpha char
		if (sbLen >= 1
				&& !Character.isJavaIdentifierPart(sb.charAt(sbLen - 1))) {
			sb = sb.deleteCharAt(sbLen - 1);
		}

		final String tagLine = caseSensitive ? sb.toString() : //
				sb.toString().toUpperCase();
		if (filterWords.contains(tagLine)) {
			String code;
			// The snippet runs at most maxSnippetLength (110) characters from the start of the
			// tag. It is then truncated to 100 characters for the description and offsets.
			code = contentFilter.substring(wordPos, Math.min(wordPos + maxSnippetLength, contentFilter.length()));

			final String cleanCode = DVTFileUtils.getInstance().truncateLine(code,
			100);

			pos += (cleanCode.length() - tagLine.length() - 1);

			final int nextNewLineIndex = contentFilter.indexOf('\n', pos);

			// Scanning skips to the next newline, so each line yields at most one task.
			if (nextNewLineIndex > 0) {
				pos = nextNewLineIndex;
			}

			final List<TaskInfoWrapper> loTaskInfo = getTaskInfosFor(filePath);
			// Each path keeps at most maxTaskCount (100) tasks. Matches beyond that are dropped,
			// but scanning still moves past them.
			if (loTaskInfo.size() < maxTaskCount) {
				// length of the truncated code
				final int rezizeLen = cleanCode.length();
				final String description;
				description = DVTFileUtils.getInstance().removeKeyword(caseSensitive, wholeWord, cleanCode, tagLine);
				// Offsets are absolute: the line offset plus the tag's position in the content,
				// with the end at start plus the truncated snippet length.
				final int startOffset = lineOffset + wordPos;
				final int endOffset = startOffset + rezizeLen;
				loTaskInfo.add(new TaskInfoWrapper(tagLine, line, startOffset,
						endOffset, description));
			}
		}
		return pos;
	}

	/**
	 * Replace all $(SYSVAR) with their value taken from the current invocation
	 * in the project
	 */
	public String replaceSystemVariables(String str) {
		// The project must be set before this is called. A missing underlying IProject returns the
		// string unchanged.
		final IProject iProject = this.project.getProject();
		if (iProject == null) {
			return str;
		}
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(str,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				new DVTUtilsCommon.IEnvironmentProvider() {
					@Override
					public String getenv(String key) {
						List<Invocation> invocs = BuildConfigManager
								.getInvocations(iProject);
						// When there are no invocations, or the index is out of range, the
						// variable name itself is returned.
						if (invocs == null
								|| invocs.size() <= invocationIndex
										|| invocationIndex < 0) {
							return key;
						}

						final Invocation invoc = invocs.get(invocationIndex);
						return BuildConfigManager
								.getInvocationEnvVarOrSystem(invoc, key);
					}
				});
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public boolean isInterrupted() {
		return interrupt;
	}

	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Sets new pragma mapping. Adds only enabled and non overriden pragmas.
	 */
	protected final void setPragmas(final List<CustomPragma> pragmas) {
		// A null list keeps the previous mappings. Any other list replaces all three collections.
		if (pragmas == null) {
			return;
		}

		startPragmas = new HashMap<>();
		endPragmas = new HashMap<>();
		pragmaKeys = new HashSet<>();

		// add only active pragmas
		for (final CustomPragma pragma : pragmas) {
			if (pragma.isEnabled() && !pragma.isOverriden()) {
				startPragmas.put(pragma.getStartPragma(), pragma);
				endPragmas.put(pragma.getEndPragma(), pragma);

				pragmaKeys.add(DVTStringUtil.firstWord(pragma
						.getStartPragma()));
				pragmaKeys.add(DVTStringUtil.firstWord(pragma
						.getEndPragma()));
			}
		}
	}

	/**
	 * Normalizes a pragma string. Collapses any white spaces.
	 */
	protected final String normalizePragma(final String pragma) {
		// Returns null when either map is missing or empty. The find methods then return null too,
		// so no usage is created.
		if (startPragmas == null || endPragmas == null
				|| startPragmas.isEmpty() || endPragmas.isEmpty()
				|| pragma == null) {
			return null;
		}

		return DVTStringUtil.collapseWhitespace(pragma);
	}

	/**
	 * Finds a custom pragma in the map using the specified key.
	 * The pragma must be normalized by {@link #normalizePragma(String)}.
	 */
	protected final CustomPragma findStartPragma(final String pragma) {
		if (startPragmas == null || startPragmas.isEmpty() || pragma == null) {
			return null;
		}

		return startPragmas.get(pragma.trim());
	}

	/**
	 * Finds a custom pragma in the map using the specified key.
	 * The pragma must be normalized by {@link #normalizePragma(String)}.
	 */
	protected final CustomPragma findEndPragma(final String pragma) {
		if (endPragmas == null || endPragmas.isEmpty() || pragma == null) {
			return null;
		}

		return endPragmas.get(pragma.trim());
	}

	protected final boolean isPragmaKey(final String key) {
		if (pragmaKeys == null || key == null) {
			return false;
		}

		return pragmaKeys.contains(key);
	}

	/**
	 * Adds a pragma usage to the current file instance.
	 */
	public void addPragmaUsage(final CustomPragmaUsage usage) {
		currentInstance.addCustomPragma(usage);
	}

	/**
	 * Clears all pragma usages for the current file instance.
	 */
	public void clearPragmaUsages() {
		if (this.currentInstance != null) {
			this.currentInstance.cleanCustomPragmas();
		}
	}

	public boolean isSupported() {
		return true;
	}

	/**
	 * Tells whether a file exists and is not a directory. A cached file info
	 * that reports a missing file is dropped before the lookup.
	 *
	 * @param file the file
	 * @return <code>true</code>, if file exists
	 */
	public boolean fileExists(final File file) {
		final IPath path = Path.fromOSString(file
				.getPath());

		// A cached entry saying the file is missing is dropped first, so the fetch below reads the
		// file again instead of reusing the stale result.
		final IFileInfo fileInfoCache = DVTAutoLinkManager.getInstance().getCachedFileInfo(path);
		if (fileInfoCache != null && !fileInfoCache.exists()) {
			DVTAutoLinkManager.getInstance().removeFileInfo(path);
		}
		
		final IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path);

		if (fileInfo.exists() && !fileInfo.isDirectory()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns no extra names by default.
	 */
	public List<String> getExtraNames() {
		return Collections.emptyList();
	}

	/**
	 * Does nothing by default.
	 */
	public void noteMessage(String message) {
	}

}
