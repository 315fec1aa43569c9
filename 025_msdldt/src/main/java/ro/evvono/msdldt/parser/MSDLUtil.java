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
import java.util.regex.Matcher;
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

public class MSDLUtil {
	/**
	 * Read once when the class loads; a missing os.name property gives false rather than a
	 * NullPointerException.
	 */
	private static boolean fIsOSX = System.getProperty("os.name") == null ? false : System.getProperty("os.name").contains("OS X");
	
	private static final int TASK_TAG_MAX_DESCRIPTION_LENGTH = 100;
	/**
	 * Works out to 100 + round(0.1 * 100) = 110 characters: the slice of comment text taken after
	 * a task tag before it is cropped to the 100-character description.
	 */
	private static final int TASK_TAG_MAX_LINE_LENGTH = TASK_TAG_MAX_DESCRIPTION_LENGTH + Math.round(0.1f * TASK_TAG_MAX_DESCRIPTION_LENGTH);
	/**
	 * Caps the task list kept for one file at 100 entries; tags found after that are scanned past
	 * but not stored.
	 */
	private static final int TASK_TAG_LIMIT = TASK_TAG_MAX_DESCRIPTION_LENGTH;
	
	protected static final String FILE_NOT_FOUND = "[file not found]";
	
	private Map<ParserPath, List<TaskInfoWrapper>> taskTableMap;// Map holding by ParserPath task tags
	private Map<ParserPath, Set<MSDLProblem>> errorTableMap;    // Map holding by ParserPath error messages
	private Map<ParserPath, Set<MSDLProblem>> warningTableMap;  // Map holding by ParserPath warning messages
	private Map<ParserPath, Boolean> encryptedTableMap;         // true = encrypted, false or absent = not encrypted  
	
	protected static boolean debugMode = false;
	
	protected static final String REVISION_ID = "1.0.0";

	public static final String SEVERITY_ERROR = "*** Error: ";
	public static final String SEVERITY_WARNING = "*** Warning: ";
	protected static final String DEBUG_PREFIX = "*** Debug: ";
	protected static final String LOADING_MESSAGE = "Parsing file: ";
	protected static final String IGNORED_MESSAGE = "Skip file: ";
	
	/**
	 * Severity prefix handed out by getNonStandardSeverity, so non-standard constructs are
	 * reported as warnings.
	 */
	private static final String nonStandardSeverity = SEVERITY_WARNING;

	private MSDLFileInstancesMap fileInstancesMap;
	
	// Information about the current file being parsed
	private MSDLFileInstance currentFileInstance;

	protected List<IParsingListener> parsingListeners = new ArrayList<IParsingListener>();

	/**
	 * Volatile so that a flag set through setInterrupt on one thread is seen by a parse running on
	 * another.
	 */
	private volatile boolean interrupt;

	private int index;
	/**
	 * invocNumber + invocOffset is stamped on every problem built in reportError; invocOffset is
	 * private and is only ever set to 0, in setInvocationProperties.
	 */
	private int invocNumber;
	private int invocOffset;
	
	protected MSDLUtil() {
		// Initializing data structures
		errorTableMap = new LinkedHashMap<ParserPath, Set<MSDLProblem>>();  // LinkedHashMap to conserve insertion order
		warningTableMap = new LinkedHashMap<ParserPath, Set<MSDLProblem>>();
		encryptedTableMap = new LinkedHashMap<ParserPath, Boolean>();    	// LinkedHashMap to conserve insertion order
		taskTableMap = new LinkedHashMap<ParserPath, List<TaskInfoWrapper>>();
	}
	
	/**
	 * Replaces the maps instead of clearing them, so a map already handed out by getTasksMap,
	 * getErrorsMap or getWarningsMap keeps its old contents and no longer sees new reports.
	 */
	protected void reportClean() {
		errorTableMap   = new LinkedHashMap<ParserPath, Set<MSDLProblem>>();
		warningTableMap = new LinkedHashMap<ParserPath, Set<MSDLProblem>>();
		encryptedTableMap = new LinkedHashMap<ParserPath, Boolean>();
		taskTableMap = new LinkedHashMap<ParserPath, List<TaskInfoWrapper>>();
	}
	
	protected boolean isOSX() {
		return fIsOSX;
	}

	// Map holding by ParserPath error messages
	protected Map<ParserPath, Set<MSDLProblem>> getErrorsMap() {
		return errorTableMap;
	}
	
	// Map holding by ParserPath  warning messages
	protected Map<ParserPath, Set<MSDLProblem>> getWarningsMap() {
		return warningTableMap;
	}
	
	public Map<ParserPath, List<TaskInfoWrapper>> getTasksMap() {
		return taskTableMap;
	}
	
	/**
	 * The string is wrapped in a ParserPath, so isEncrypted finds it only through ParserPath
	 * equality with the path passed there.
	 */
	protected final void setEncryptedFile(String parserPath, boolean encrypted) {
		encryptedTableMap.put(new ParserPath(parserPath), encrypted);
	}

	/**
	 * Empty hook; this class does nothing with per-file status messages.
	 */
	protected void reportMessage(String severity, String filename) {
		// do nothing
	}

	// Removes all code comments from the current file
	public void removeComments() {
		currentFileInstance.cleanAllComments();
	}

	protected void reportError(final String severity,
			final String filename, final IBuildConfigParserConstants.LanguageSyntax languageSyntax, 
			final int line,	final int offsetStart, final int length,
			final String message, final int fileIndex) {
		// Same as the full overload, with no attributes attached.
		reportError(severity, filename, languageSyntax, line, offsetStart, length, message, fileIndex, null);
	}
	protected String getLanguageSyntaxName(final IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		// Ignores the syntax argument, so every problem is prefixed "M-SDL:" unless a subclass
		// overrides this.
		return "M-SDL";
	}
	/**
	 * Builds an MSDLProblem and adds it to the error or warning set of the file. The severity must
	 * equal SEVERITY_ERROR or SEVERITY_WARNING exactly; any other value, null included, is
	 * dropped. Calling it also creates an empty set for the file if it had none, even when the
	 * problem is then rejected by the cap.
	 */
	protected void reportError(final String severity,
			final String filename, final IBuildConfigParserConstants.LanguageSyntax languageSyntax, 
			final int line,	final int offsetStart, final int length,
			String message, final int fileIndex, final Map<String, Object> attributes) {
		
		// Create parser path
		ParserPath parserPath = new ParserPath(filename);				
		// Upper-cases only the first character, so "unknown id" becomes "Unknown id"; messages of
		// one character are left as they are.
		if (message != null && message.length() > 1) {
			message = message.substring(0, 1).toUpperCase() + message.substring(1);
		}
		String messagePrefix = getLanguageSyntaxName(languageSyntax) + ":";			
		if (severity != null && severity.equals(SEVERITY_ERROR)) {
			Set<MSDLProblem> errorTable = getErrors(parserPath);
			// Once a file holds MAX_ISSUE_KIND_PER_FILE errors (100 by default), new ones are
			// dropped, except messages starting with "NON_STANDARD:", which always pass the cap.
			if (errorTable.size() < MAX_ISSUE_KIND_PER_FILE ||
					(message != null && message.startsWith("NON_STANDARD:"))) {
				// Kind 1 marks an error; the warning branch below uses 0 and ignores any
				// attributes passed in.
				MSDLProblem problem = new MSDLProblem(1, filename,
						messagePrefix, line, message, fileIndex, invocNumber + invocOffset);
				if (attributes != null && !attributes.isEmpty()) {
					problem.setAttributes(attributes);
				}
				// Offsets are recorded only for a real span: offsetStart 40 with length 5 gives
				// 40..45, while a negative start or a zero length leaves the offsets unset.
				if (offsetStart >= 0 && length > 0) {
					problem.setOffsetStart(offsetStart);
					problem.setOffsetEnd(offsetStart + length);
				}
				// Equal problems are kept once; what counts as equal is up to MSDLProblem.
				if (!errorTable.contains(problem)) {
					errorTable.add(problem);
				}
			}
		} else if (severity != null && severity.equals(SEVERITY_WARNING)) {
			Set<MSDLProblem> warningTable = getWarnings(parserPath);
			// The cap is counted on warnings separately from errors, so one file can hold up to
			// the limit of each.
			if (warningTable.size() < MAX_ISSUE_KIND_PER_FILE || 
					(message != null && message.startsWith("NON_STANDARD:"))) {
				MSDLProblem problem = new MSDLProblem(0, filename,
						messagePrefix, line, message, fileIndex, invocNumber + invocOffset);
				if (offsetStart >= 0 && length > 0) {
					problem.setOffsetStart(offsetStart);
					problem.setOffsetEnd(offsetStart + length);
				}
				if (!warningTable.contains(problem)) {
					warningTable.add(problem);
				}
			}
		}
	}
	/**
	 * Instance field read by reportError; setMaxIssuesKindPerFile changes the cap for this
	 * instance only.
	 */
	private int MAX_ISSUE_KIND_PER_FILE = 100;
	protected void setMaxIssuesKindPerFile(final int maxNumber) {
		MAX_ISSUE_KIND_PER_FILE = maxNumber;
	}
	/**
	 * Drops everything recorded for one file (errors, warnings, encryption flag and tasks), so it
	 * can be reported again from empty.
	 */
	protected void cleanMessages(ParserPath parserPath) {
		if (warningTableMap.containsKey(parserPath)) warningTableMap.remove(parserPath);
		if (errorTableMap.containsKey(parserPath)) errorTableMap.remove(parserPath);
		if (encryptedTableMap.containsKey(parserPath)) encryptedTableMap.remove(parserPath);
		if (taskTableMap.containsKey(parserPath)) taskTableMap.remove(parserPath);
	}
	
	/**
	 * Creates and stores an empty set on first use, so asking for a path adds an entry to the map;
	 * callers get the live set and add to it directly.
	 */
	public Set<MSDLProblem> getWarnings(ParserPath parserPath) {
		if (warningTableMap.containsKey(parserPath)) {
			return warningTableMap.get(parserPath); 
		} else {
			Set<MSDLProblem> warningTable = new LinkedHashSet<MSDLProblem>();
			warningTableMap.put(parserPath, warningTable);
			return warningTable;
		}
	}
	
	public Set<MSDLProblem> getErrors(ParserPath parserPath) {
		if (errorTableMap.containsKey(parserPath)) { 
			return errorTableMap.get(parserPath); 
		} else {
			// LinkedHashSet keeps problems in report order while still ignoring duplicates.
			Set<MSDLProblem> errorTable = new LinkedHashSet<MSDLProblem>();
			errorTableMap.put(parserPath, errorTable);
			return errorTable;
		}
	}

	/**
	 * Like getWarnings, creates and stores an empty list on first access;
	 * checkAndExtractPossibleTaskTag appends to this list directly.
	 */
	public List<TaskInfoWrapper> getTasks(ParserPath parserPath) {
		if (taskTableMap.containsKey(parserPath)) { 
			return taskTableMap.get(parserPath); 
		} else {
			List<TaskInfoWrapper> taskTable = new LinkedList<TaskInfoWrapper>();
			taskTableMap.put(parserPath, taskTable);
			return taskTable;
		}
	}
	
	/**
	 * Files never marked by setEncryptedFile count as not encrypted.
	 */
	public boolean isEncrypted(ParserPath parserPath) {
		if (encryptedTableMap.containsKey(parserPath)) { 
			return encryptedTableMap.get(parserPath);
		}
		return false;
	}
	
	/**
	 * Synchronized on the same monitor as addParsingListenerLT and removeParsingListenerLT, so the
	 * listener list is not changed by those methods while it is being iterated.
	 */
	protected synchronized void notifyParsingListeners(final IParsingInfo e) {
		for (IParsingListener listener : parsingListeners) {
			listener.parsing(e);
		}
	}

	protected void debug(Object... s) {
		if (debugMode) {
			Object[] sl = (Object[])Arrays.asList(s).toArray();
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
	 * The flag is static, so this turns debug output on for every instance.
	 */
	protected static void setDebugMode() {
		debugMode = true;
	}

	/**
	 * The file instance's own invocation number replaces the one set through
	 * setInvocationProperties, so problems reported from here on carry the file's invocation.
	 */
	protected void setCurrentFile(MSDLFileInstance fileToParse) {
		currentFileInstance = fileToParse;
		invocNumber = fileToParse.getInvocNumber();
	}

	private IBuildConfigParserConstants.ToolCompat toolCompat = IBuildConfigParserConstants.ToolCompat.DVT;
	/**
	 * Also zeroes invocOffset, so problems are stamped with exactly this invocation number.
	 */
	protected void setInvocationProperties(final int invocNumber, IBuildConfigParserConstants.ToolCompat toolCompat) {
		this.toolCompat = toolCompat;
		this.invocNumber = invocNumber;
		invocOffset = 0;
	}
    protected int getInvocationNumber() {
    	return invocNumber ;
    }
	
	/**
	 * Must be called before getFileInstances, addFileInstance or getFileInstancesMapSize, which
	 * all dereference this map.
	 */
	public void restoreFileInstancesMap(final MSDLFileInstancesMap fileInstancesMap) {
		this.fileInstancesMap = fileInstancesMap;
	}

	protected List<MSDLFileInstance> getFileInstances(final ParserPath parserPath) {
		return fileInstancesMap.getFileInstances(parserPath);
	}

	public void addFileInstance(final MSDLFileInstance fileInstance) {
		fileInstancesMap.addFileInstance(fileInstance);
	}

	public int getFileInstancesMapSize() {
		return fileInstancesMap.getFileInstances().size();
	}

	public MSDLFileInstance getCurrentFileInstance() {
		return currentFileInstance;
	}
	
	/**
	 * Needs setCurrentFile to have been called first.
	 */
	public int getCurrentFileIndex() {
	    return currentFileInstance.getIndex();
	}


	/* Inner Listener Type */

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
		if (0 == indexes.size()) {
			return result;
		} else {
			// The trimmed text can only begin where the leading whitespace ends, so indexOf gives
			// the number of characters trim removed from the front.
			int offset = text.toString().indexOf(result);
			text = new StringBuilder(result);
			for (int index : indexes) {
				text.setCharAt(index - offset, ' ');
			}
			result = text.toString();
		}
		return result;
	}

	protected final Deque<IBuildConfigParserConstants.LanguageSyntax> fCurrentLanguageSyntax = new ArrayDeque<IBuildConfigParserConstants.LanguageSyntax>();
	private RfProject rfProject;
	private SkipCompileFilter fSkipCompileFilter;

	private static IBuildConfigParserConstants.LanguageSyntax defaultLanguageSyntax = 
		IBuildConfigParserConstants.LanguageSyntax.MSDL;
	
	/**
	 * Static, so the preferences are shared by every instance and by the static comment methods;
	 * setCommentsPreferences swaps them for all of these.
	 */
	private static DVTCodeCommentsPreferences commentsPreferences = new DVTCodeCommentsPreferences();
	private Set<String> taskNames;
	private boolean taskNamesCaseSensitive;
	private boolean hideTaskName;
	private Set<String> fCustomPragmaFirstIdentifiers; // first identifiers of all the pragmas - used for quick filtering
	private Map<String, CustomPragma> fStartPragmas;
	private Map<String, CustomPragma> fEndPragmas;

	
	public String getCrossPlatformPath(String inputPath) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(inputPath);
	}

	public void setRfProject(final RfProject rfProject) {
		this.rfProject = rfProject;
	}

	/**
	 * Without a project the path is returned unchanged; with one, the substitution is delegated to
	 * DVTUtilsCommon.
	 */
	public String getFileSubstitute(final String filePath) {
		if (rfProject == null) {
			return filePath;
		} else {
			return DVTUtilsCommon.INSTANCE.getFileSubstitute(rfProject.getProject(), filePath);
		}
	}

	public void setSkipCompileFilter(SkipCompileFilter skipCompileFilter) {
		this.fSkipCompileFilter = skipCompileFilter;
	}

	/**
	 * The filter is given the absolute path; with no filter set, no file is skipped.
	 */
	public boolean isIgnored(File file) {
		if (fSkipCompileFilter == null) {
			return false;// all files are relevant for us
		}
		ParserPath parserPath = new ParserPath(file.getAbsolutePath());
		return fSkipCompileFilter.shouldSkip(parserPath, true);
	}

	protected void resetIndex() {
		index = 1;
	}

	/**
	 * Takes the first run of comments before the first line of code that is not blank and not
	 * matched by the header ignore patterns or regexes in the preferences. A run starts just after
	 * the previous run and goes on while each comment starts on the line after the previous one
	 * ends. Every comment read is removed from the table, even in a run that is then discarded. If
	 * no run is kept, the header candidate stored by getCommentAtLine is returned, or null.
	 * startLine is not read.
	 */
	public static CommentBlock getHeaderCommentBlock(
			IDVTFileInstance fileInstance,
			@SuppressWarnings("unused") int startLine) 
	{	
		if (fileInstance == null) return null;
		CommentsTable comments = fileInstance.getComments();
		if (comments == null) return null;

		// The header comment candidate shares the same container with the first element in the file.
		HeaderCommentBlock headerCandidateAttachedToFirstElement = comments.getHeaderCandidateOnce();

		int lastCommentLine = 0;
		int glueLine = 0;
		int firstLineOfCode = comments.getFirstLineOfCode();
		String commentString = "";
		int firstLineOfAboveComment = -1;
		// Collect consecutive comment groups, skipping empty ones and those matching the ignore patterns
		for (boolean skipComment = true; lastCommentLine < firstLineOfCode && 
				skipComment; 
			skipComment = commentString.trim().isEmpty() 
				|| matchesPattern(commentString, commentsPreferences.getExtractHeaderCommentIgnorePatterns())
				|| matchesRegex  (commentString, commentsPreferences.getExtractHeaderCommentIgnoreRegexes())
				) 
		{
			StringBuilder commentSB = new StringBuilder();
			lastCommentLine = glueLine;
			glueLine = -1;
			for (int line = lastCommentLine + 1; line < firstLineOfCode; line++) {
				Comment commentLine = comments.get(line);
				if (Comment.isComment(commentLine)) {
					int commentStartLine = commentLine.getStartLine();
					int commentEndLine = commentLine.getEndLine();
					// glueLine < 0 accepts the first comment of a run; after that a comment is
					// glued only if it starts on the line right after the previous comment ends.
					if (commentStartLine == glueLine + 1 || glueLine < 0) {
						glueLine = commentEndLine;
					} else {
						break;
					}
					comments.remove(line);
					commentSB.append(commentLine.getComment()).append('\n');
					// Keeps the start line of the first comment taken, which becomes the start
					// line of the returned block.
					if (firstLineOfAboveComment < 0) {
						firstLineOfAboveComment = commentStartLine;
					}
				}
				else {
					break;
				}
			}
			commentString = commentSB.toString();
			// No comment directly after the previous run means there is nothing more to collect.
			if (commentString.isEmpty()) {
				break;
			}
		}
		
		if (!commentString.isEmpty()) {
			return new CommentBlock(null, commentString, firstLineOfAboveComment, false);
		}
		
		// No real above comment found. Use the header comment block candidate if one found.
		if (headerCandidateAttachedToFirstElement != null) {
			return headerCandidateAttachedToFirstElement.getOnlyHeaderComment();  
		} else {
			return null;
		}
		
	}
	
	/**
	 * Uses find(), so a regex matching any part of the comment text is enough to ignore it.
	 */
	private static boolean matchesRegex(String commentString, Collection<Pattern> patternsToIgnore) 
	{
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
	 * True as soon as any one matcher accepts the comment text; null or empty sets ignore nothing.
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
	 * Adds the header comment to the above/inline result when asked to and when the preferences
	 * allow it. The header is looked up after the element's own comments were removed from the
	 * table, so they cannot be collected again as the header. With no element comment, the header
	 * block itself is returned; otherwise its above-comment text is set as the result's header.
	 */
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, boolean addAbove, int endLine, boolean addInline, 
			boolean addHeader) 
	{
		CommentBlock result = getCommentAtLine(fileInstance, startLine, 
				addAbove, 
				endLine, 
				addInline);
		
		addHeader &= commentsPreferences.getUseHeaderComment();  
				
		if (!addHeader) {
			return result;
		}
		
		CommentBlock headerCommentBlock = getHeaderCommentBlock(fileInstance, startLine);
		
		if (headerCommentBlock == null) {
			return result;
		}
		
		// We really found header comment block
		
		if (result == null) {
			return headerCommentBlock;
		}
		
		// Merge the results
		
		result.setHeaderComment(headerCommentBlock.getRawAboveComment());
		
		return result;
	}
	
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, boolean addAbove, int endLine, boolean addInline) 
	{
		return getCommentAtLine(fileInstance, startLine, 0, 
				addAbove, 
				endLine, 
				addInline);
	}
		
	/**
	 * Returns the comment above startLine and/or the inline comment on endLine, each only if both
	 * the caller and the preferences ask for it, and removes what it takes from the file's
	 * comments table. The upward search stops at upperLineLimit. A -1 line, a null file instance
	 * or a missing table gives null. A comment above the first line of code is also stored in the
	 * table as the header candidate that getHeaderCommentBlock falls back on.
	 */
	public static CommentBlock getCommentAtLine(IDVTFileInstance fileInstance, int startLine, int upperLineLimit, boolean addAbove, int endLine, boolean addInline) {
		if (startLine == -1 || endLine == -1) {
			return null;
		}
		
		// To get both inline and 'above next line' comments.
		if (fileInstance != null) {
			int currentLine = startLine;
			CommentsTable comments = fileInstance.getComments();		
			if ( comments == null) {
				return null;
			} 

			addAbove &= commentsPreferences.getUseAboveComment();
			addInline &= commentsPreferences.getUseInlineComment();
			
			if (!addAbove && !addInline) {
				return null;
			}
			
			// Detect protected status.
			boolean isProtected = false;
			{
				// If the first line of the element is a comment,
				// take its protected flag.
				Comment protectedFlag = comments.get(startLine);
				if (Comment.isComment(protectedFlag)) {
					isProtected = protectedFlag.isProtected();
				}
			}
			
			Comment commentInline = null;
			if (addInline)
			{		
				// The inline comment is removed from the table whenever inline comments are
				// wanted, even if the block finally built does not use it.
				commentInline = comments.get(endLine);
				comments.remove(endLine);
			}

			if (!addAbove) {	
				if (commentInline != null && Comment.isComment(commentInline)) {
					// return the raw inline comment
					return new CommentBlock(commentInline.getRawComment(), null, -1, isProtected);
				} else {
					return null;
				}
			}
			
			currentLine--;
			// take the comment at the line above the starting line
			Comment commentAbove;

			commentAbove = comments.get(currentLine);
			
			// skip empty lines
			for (; Comment.isEmptyLine(commentAbove) && 
					currentLine > upperLineLimit 
					&& currentLine > startLine - 1 - commentsPreferences.getEmptyLinesAboveToSkip(); 
				currentLine--, commentAbove = comments.get(currentLine));

			if (Comment.isComment(commentAbove) && 
					!commentAbove.isInline()) {    // do not add inline comments to next statements
				
				// A comment above the first line of code is a header comment candidate.
				int firstLineOfCode = comments.getFirstLineOfCode();
				// A negative first line of code is also taken as a header candidate.
				boolean isHeaderCandidate = firstLineOfCode < 0 || startLine == firstLineOfCode;
				
				// A multi-line comment is taken whole and starts the block at its own start line.
				if (commentAbove.getKind() == Comment.CommentStyle.ML_KIND || commentAbove.getKind() == Comment.CommentStyle.ML2_KIND) {
					// Multiline comment: take it as a whole
					comments.remove(currentLine);
					if (commentInline != null && Comment.isComment(commentInline)) {
						CommentBlock commentResult = new CommentBlock (
								commentInline.getComment(), 
								commentAbove.getComment(),
								commentAbove.getStartLine(), isProtected);
						if (isHeaderCandidate) {
							commentResult = new HeaderCommentBlock(commentResult);
							comments.setHeaderCommentBlock(commentResult);
						}
						return commentResult;
					}
					// process only "above" comment
					else {
						CommentBlock commentResult = new CommentBlock (
								null, 
								commentAbove.getComment(),
								commentAbove.getStartLine(),
								isProtected);
						if (isHeaderCandidate) {
							commentResult = new HeaderCommentBlock(commentResult);
							comments.setHeaderCommentBlock(commentResult);
						}
						return commentResult;
					}
				}
				else { // commentAbove is a SL comment, process the lines above + this one one by one
					StringBuilder result = new StringBuilder("");
					int endCommentLine = currentLine;
					int startCommentLine = currentLine;
					while (commentAbove.getKind() == Comment.CommentStyle.SL_KIND) {
					    startCommentLine--;
					    commentAbove = comments.get(startCommentLine);
						if (startCommentLine > upperLineLimit && 
							Comment.isComment(commentAbove) && !commentAbove.isInline()) {
							if (commentAbove.getKind() != Comment.CommentStyle.SL_KIND) {
								startCommentLine++;
								break;
							}
						}
						else {
							startCommentLine++;
							break;
						}
					}
					// create the result
					for (int i = startCommentLine; i < endCommentLine + 1; i++) {
						commentAbove = comments.get(i);
						comments.remove(i);
				        if (commentAbove != null) {
							result.append(commentAbove.getComment()).append('\n');
				        }
					}
					
					if (commentInline != null && Comment.isComment(commentInline)) {
						CommentBlock commentResult = new CommentBlock (
								commentInline.getComment(), 
								result.toString().trim(),
								startCommentLine,
								isProtected);
						if (isHeaderCandidate) {
							commentResult = new HeaderCommentBlock(commentResult);
							comments.setHeaderCommentBlock(commentResult);
						}
						return commentResult;
					} else {
						CommentBlock commentResult = new CommentBlock (
								null, 
								result.toString().trim(),
								startCommentLine,
								isProtected);
						if (isHeaderCandidate) {
							commentResult = new HeaderCommentBlock(commentResult);
							comments.setHeaderCommentBlock(commentResult);
						}
						return commentResult;
					}					
				}
			}
			else {
				// remove whatever is on that line
				comments.remove(currentLine);
			}

			// No usable comment above: fall back to the inline comment alone, with start line -1.
			if (commentInline != null && Comment.isComment(commentInline)) {
				return new CommentBlock (commentInline.getComment(), null, -1, isProtected);
			}
		}
		return null;
	}

	public static String getNonStandardSeverity() {
		return nonStandardSeverity;
	}

	public static IBuildConfigParserConstants.LanguageSyntax getDefaultLanguageSyntax() {
		return defaultLanguageSyntax;
	}
	
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return getDefaultLanguageSyntax();
	}

	/**
	 * Forwards to the current file instance; setCurrentFile must have been called.
	 */
	public void newLine(int line) {
		currentFileInstance.newLine(line);
	}
	
	public void nextTokenLine(int line, boolean usePrevFileInstance) {
		currentFileInstance.nextTokenLine(line);
	}

	public void addComment(Comment comment) {
		if (!commentsPreferences.getAddSingleLineComment() && comment.getKind() == Comment.CommentStyle.SL_KIND) return;
		if (!commentsPreferences.getAddMultiLineComment() && comment.getKind() == Comment.CommentStyle.ML_KIND) return;
		if (!commentsPreferences.getAddMulti2LineComment() && comment.getKind() == Comment.CommentStyle.ML2_KIND) return;
		
		currentFileInstance.addComment(comment);

		// Use ***first*** identifier for quick filtering of custom pragmas
		String firstIdentifier = DVTStringUtil.getFirstIdentifier(comment.getComment());

		if (isCustomPragmaFirstIdentifier(firstIdentifier)) {
			final String processedComment = processComment(comment.getComment());
			CustomPragma customPragma;
			if ((customPragma = getStartCustomPragma(processedComment)) != null) {
				addCustomPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.START, comment.getStartLine(), customPragma, false));
			}
			else if ((customPragma = getEndCustomPragma(processedComment)) != null) {
				addCustomPragmaUsage(new CustomPragmaUsage(CustomPragmaUsage.Kind.END, comment.getStartLine(), customPragma, false));
			}
		}
	}

	/**
	 * Synchronized on the class because the preferences are static; null restores default
	 * preferences.
	 */
	public static synchronized void setCommentsPreferences(DVTCodeCommentsPreferences preferences) {
		commentsPreferences = preferences == null ? new DVTCodeCommentsPreferences() : preferences;
	}
	
	public RfProject getRfProject() {
		return rfProject;
	}

	/**
	 * When matching ignores case, names are upper-cased into a new set so that they match the
	 * upper-cased candidates built in checkAndExtractPossibleTaskTag. When it respects case, the
	 * given set is kept as is. A null set turns task collection off.
	 */
	protected final void setTaskTagsProperties(final Set<String> taskNames, boolean caseSensitive, final boolean hideTaskName) {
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
	 * Splits a comment into words made of Java identifier characters or '@', counting newlines to
	 * keep line in step, and checks each word as a task tag. A tag word ending on the last
	 * character is checked before returning. Any exception is logged and the rest of the comment
	 * is skipped.
	 */
	public void collectTaskTag(final String firstIdentifier, final String comment, int line, final int offsetStart, 
			final int offsetEnd, final ParserPath parserPath) 
	{
		try {
			if (taskNames == null || firstIdentifier == null) return;
			// search and process task tag in comment
			final int commentStartWithNewLine = comment.indexOf(firstIdentifier);
			int countedNewLine = -1;
			for (int i = 0; i < commentStartWithNewLine; i++) {
				if (comment.charAt(i) == '\n') {
					line++;
					countedNewLine = i;
					break;
				}
			}
			String commentToScan = comment;
			int commentLength = commentToScan.length();
			// locate start of possible task tag
			for (int i = 0; i < commentLength;) {
				// locate a possible task tag 
				char ch = commentToScan.charAt(i);
				// Skips separators, counting newlines; reaching the end of the comment while
				// skipping means no words are left.
				while (!Character.isJavaIdentifierPart(ch) && ch != '@') {
					if (ch == '\n' && i != countedNewLine) {
						line++;
					}
					if (i < commentLength - 1) {
						ch = commentToScan.charAt(++i);
					} else {
						return;
					}
				}
				// switch from whitespace to possible task tag
				StringBuilder possibleTaskTag = new StringBuilder();
				final int startIndex = i;
				do {
					possibleTaskTag.append(ch);
					if (i == commentLength - 1) {
						i = checkAndExtractPossibleTaskTag(line, parserPath, commentToScan, i, possibleTaskTag, startIndex, offsetStart);
						return;
					} else {
						ch = commentToScan.charAt(++i);
					}
				} while (Character.isJavaIdentifierPart(ch) || ch == '@');

				i = checkAndExtractPossibleTaskTag(line, parserPath, commentToScan, i, possibleTaskTag, startIndex, offsetStart);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private int checkAndExtractPossibleTaskTag(int line, final ParserPath parserPath,
			String commentToScan, int currentIndex, StringBuilder possibleTaskTag, final int startIndex, final int offsetStart) 
	{
		// trim the '@' in case is the end of a word 
		int possLength = possibleTaskTag.length();
		if (possLength >= 1 && !Character.isJavaIdentifierPart(possibleTaskTag.charAt(possLength - 1))) {
			possibleTaskTag = possibleTaskTag.deleteCharAt(possLength - 1);
		}
		final String taskTagCandidate;
		{
			final String tempCandidate = possibleTaskTag.toString();
			taskTagCandidate = taskNamesCaseSensitive ? tempCandidate : tempCandidate.toUpperCase();
		}
		if (taskNames.contains(taskTagCandidate)) {
			String commentToDisplay = commentToScan.substring(startIndex, Math.min(startIndex + TASK_TAG_MAX_LINE_LENGTH, commentToScan.length()));
			commentToDisplay = DVTFileUtils.getInstance().cropFirstLine(commentToDisplay, TASK_TAG_MAX_DESCRIPTION_LENGTH);

			currentIndex += commentToDisplay.length() - taskTagCandidate.length() - 1;
			final int newLineIndex = commentToScan.indexOf('\n', currentIndex);
			// Moves on to the next newline when there is one, so the caller counts that line.
			if (newLineIndex > 0) currentIndex = newLineIndex;

			final List<TaskInfoWrapper> taskTable = getTasks(parserPath);
			// Matches beyond TASK_TAG_LIMIT still advance the scan but are not stored.
			if (taskTable.size() < TASK_TAG_LIMIT) {
				final int length = commentToDisplay.length();
				commentToDisplay = DVTFileUtils.getInstance().displayUpperCaseTaskTag(taskNamesCaseSensitive, hideTaskName, commentToDisplay, taskTagCandidate);
				// The span uses the description length before displayUpperCaseTaskTag rewrites it:
				// offsetStart 200, startIndex 3 and length 11 give 203..214.
				final int taskTagStartOffset = offsetStart + startIndex;
				final TaskInfoWrapper taskInfoWrapper = new TaskInfoWrapper(taskTagCandidate, line, taskTagStartOffset, taskTagStartOffset + length, commentToDisplay);
				taskTable.add(taskInfoWrapper);
			}
		}
		return currentIndex;
	}
	/**
	 * Expands variables through the environment of the build invocation numbered invocNumber; a
	 * name is returned as itself when there is no such invocation. setRfProject must have been
	 * called, since the project is read without a null check.
	 */
	public String replaceAllSystemVariables(String input) {
		final IProject project = rfProject.getProject();
		if (project == null) {
			return input;
		}
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(input, DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, new DVTUtilsCommon.IEnvironmentProvider() {			
			@Override
			public String getenv(String name) {
				List<Invocation> invocations = BuildConfigManager.getInvocations(project);
				if (invocations != null && 
				    invocations.size() > invocNumber && 
                    invocNumber >= 0)
			        return BuildConfigManager.getenv(invocations.get(invocNumber), name);
			    return name;
			}
		});
	}
	public void setInterrupt(boolean interupt) {
		this.interrupt = interupt;
	}
	public boolean getInterrupt() {
		return interrupt;
	}
	protected final void setCustomPragmas(final List<CustomPragma> customPragmas) {
		if (customPragmas == null) return; // leave custom pragma names null
		fStartPragmas = new HashMap<String, CustomPragma>();
		fEndPragmas = new HashMap<String, CustomPragma>();
		
		fCustomPragmaFirstIdentifiers = new HashSet<String>();
		for (CustomPragma pragma : customPragmas) {
			if (pragma.isEnabled() && !pragma.isOverriden()) {
				fStartPragmas.put(pragma.getStartPragma(), pragma);
				fEndPragmas.put(pragma.getEndPragma(), pragma);

				fCustomPragmaFirstIdentifiers.add(DVTStringUtil.getFirstIdentifier(pragma.getStartPragma()));
				fCustomPragmaFirstIdentifiers.add(DVTStringUtil.getFirstIdentifier(pragma.getEndPragma()));
			}
		}
	}

	/**
	 * Returns null unless both maps hold entries, so the lookups that follow also give null.
	 */
	protected final String processComment(final String comment) {
		if (fStartPragmas == null || fEndPragmas == null || fStartPragmas.isEmpty() || fEndPragmas.isEmpty() || comment == null) return null;
		final String processedComment = DVTStringUtil.collapseWhitespaces(comment);
		return processedComment;
	}
	
	protected final CustomPragma getStartCustomPragma(final String comment) {
		if (fStartPragmas == null || fStartPragmas.isEmpty() || comment == null) return null;
		return fStartPragmas.get(comment.trim());
	}
	
	protected final CustomPragma getEndCustomPragma(final String comment) {
		if (fEndPragmas == null || fEndPragmas.isEmpty() || comment == null) return null;
		return fEndPragmas.get(comment.trim());
	}
	
	protected final boolean isCustomPragmaFirstIdentifier(final String firstIdentifier) {
		if (fCustomPragmaFirstIdentifiers == null || firstIdentifier == null) return false;
		return fCustomPragmaFirstIdentifiers.contains(firstIdentifier);	
	}
	
	/**
	 * Needs a current file instance; no null check is made here, unlike in
	 * cleanFileInstanceCustomPragmas.
	 */
	public void addCustomPragmaUsage(CustomPragmaUsage pragma) {
		currentFileInstance.addCustomPragma(pragma);
	}

	/**
	 * Removes all custom pragmas added for the current file.
	 */
	public void cleanFileInstanceCustomPragmas() {
		if (currentFileInstance != null) {
			currentFileInstance.cleanCustomPragmas();
		}
	}
	
	public boolean isEnableIncludeEnvVarExpansion() {
		// At this level expansion of environment variables in includes is always on.
		return true;
	}
	/**
	 * A path cached as non-existent is evicted first, so a file created after it was cached is
	 * found on the fresh fetch; directories give false.
	 */
	public boolean isFile(File file) {
		IPath filePath = Path.fromOSString(file.getPath());
        // Make sure the cache is up to date
        IFileInfo fileInfo = DVTAutoLinkManager.getInstance().getCachedFileInfo(filePath);
        if (fileInfo != null && !fileInfo.exists()) {
        	DVTAutoLinkManager.getInstance().removeFileInfo(filePath);
        }
        // Fetch the file info
        fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(filePath);
        if (fileInfo.exists() && !fileInfo.isDirectory()) {
            return true;
        }
        return false;
	}
	public List<String> getIncdirs() {
		// By default there are no include directories; the returned list cannot be modified.
		return Collections.emptyList();
	}
	/**
	 * Empty hook for an include that cannot be resolved.
	 */
	public void includedFileNotFound(String origFileName) {
		// Override in subclasses if any action is needed when an included file is not found
	}
}
