package ro.evvono.vlogdt.parser;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.ShallowCompileFilter;
import ro.evvono.dvt.buildconfig.ShallowCompileMode;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.expr.IExprValueProvider;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.HeaderCommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverStatus;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNonStandardProblem;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.test.TestHelper;
import ro.evvono.vlogdt.ui.persistenttask.TaskInfoWrapper;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Serves as IExprValueProvider through hasValue and getValue, so conditional expressions can read
 * macro values. It serves as IDefinesProvider through getSimpleDefine and getToolCompat, and as
 * IParsingListener through onParsingInfo.
 */
public class VlogUtil implements IExprValueProvider, IDefinesProvider, IParsingListener {

	/**
	 * True when the os.name property contains "OS X". A missing property gives false instead of a
	 * NullPointerException.
	 */
	private static boolean macOs = System.getProperty("os.name") == null ? false : System.getProperty("os.name").contains("OS X");
	/**
	 * Null unless the environment variable is set. When it is set, Boolean.valueOf turns any text
	 * other than "true" (ignoring case) into false, and shouldShallow then returns this value for
	 * every non-null element before it looks at the filter.
	 */
	private static final Boolean shallowCompileOverride = System.getenv("DVT_SHALLOW_COMPILE_GENERAL") == null ? null : Boolean.valueOf(System.getenv("DVT_SHALLOW_COMPILE_GENERAL"));
	
	/**
	 * Only the presence of the variable counts, not its value. When it is present, expandMacros
	 * logs each expansion through the error log.
	 */
	private static final boolean debugMacroExpansion = System.getenv("DVT_DEBUG_VLOG_MACRO_STRING_EXPANSION") != null;
	/**
	 * Added as an undeclared element to each instance that onParsingInfo starts in modes 2 and 7,
	 * and in mode 1 when vcsMinusY is set.
	 */
	protected static final String DUMMY_NAME = "@@__DUMMY__@@";
	

	/** Default for the maximum number of errors/warnings per file */
	private static final int defaultProblemLimit = 100;
	/** The maximum length of the text taken from a line for a TaskInfo object */
	private static final int maxMacroTextLength = 100 + Math.round(defaultProblemLimit * 0.1f);
	private static final int maxTaskInfos = 100;
	/**
	 * Per-path results. LinkedHashMap keeps the order in which paths first reported, and resetMaps
	 * swaps in new maps instead of clearing these.
	 */
	private Map<ParserPath, Set<TaskInfoWrapper>> taskInfosByPath; 
	private Map<ParserPath, Set<VlogProblem>> errorsByPath;
	private Map<ParserPath, Set<VlogProblem>> warningsByPath;
	private Map<ParserPath, Boolean> fileFlagsByPath;
	/**
	 * Static, so enableDebug on any instance turns on debugLog output for every instance.
	 */
	protected static boolean debugEnabled;
	
	protected static final String version = "1.0.0";
	
	/**
	 * reportProblem compares its lvl argument with equals against ERROR_PREFIX and
	 * warningMessagePrefix, so callers must pass these exact strings for the problem to be stored.
	 */
	public static final String ERROR_PREFIX = "*** Error: ";
	public static final String WARNING_PREFIX = "*** Warning: ";
	protected static final String DEBUG_PREFIX = "*** Debug: ";
	protected static final String PARSING_FILE_PREFIX = "Parsing file: ";
	protected static final String SKIP_FILE_PREFIX = "Skip file: ";
	/**
	 * Same text as WARNING_PREFIX, so a level passed as either constant matches the warning branch
	 * of reportProblem.
	 */
	private static final String warningMessagePrefix = "*** Warning: ";
	
	/**
	 * Problem texts that start with this prefix are stored even past the per-file limit and carry
	 * no syntax source.
	 */
	private static final String NON_STANDARD_PREFIX = "NON_STANDARD_";
	
	/**
	 * isReservedDirective compares macroName.hashCode() against these precomputed hashes of the
	 * directive names instead of comparing strings.
	 */
	private static final int CELLDEFINE_HASH = "celldefine".hashCode();
	private static final int DEFAULT_NETTYPE_HASH = "default_nettype".hashCode();
	private static final int DEFINE_HASH = "define".hashCode();
	private static final int ELSE_HASH = "else".hashCode();
	private static final int ELSIF_HASH = "elsif".hashCode();
	private static final int ENDCELLDEFINE_HASH = "endcelldefine".hashCode();
	private static final int ENDIF_HASH = "endif".hashCode();
	private static final int IFDEF_HASH = "ifdef".hashCode();
	private static final int IFNDEF_HASH = "ifndef".hashCode();
	private static final int INCLUDE_HASH = "include".hashCode();
	private static final int LINE_HASH = "line".hashCode();
	private static final int NOUNCONNECTED_DRIVE_HASH = "nounconnected_drive".hashCode();
	private static final int RESETALL_HASH = "resetall".hashCode();
	private static final int TIMESCALE_HASH = "timescale".hashCode();
	private static final int UNCONNECTED_DRIVE_HASH = "unconnected_drive".hashCode();
	private static final int UNDEF_HASH = "undef".hashCode();
	
	/**
	 * Shared zero-length result that splitArgs returns for a null argument string.
	 */
	private static final String[] EMPTY_ARGS = new String[0];

	// States of the macro expansion scanner
	private static final int STATE_ZERO = 0;
	private static final int STATE_ONE = 1; 
	private static final int STATE_TWO = 2; 
	/**
	 * expandMacros never uses this table; hasSignature compares the first bytes of a stream
	 * against it.
	 */
	private static byte[] signature = new byte[] {(byte) 0xD2, (byte) 0x49, (byte) 0x69, (byte) 0x32, (byte) 0xE3, 
		(byte) 0xB3, (byte) 0x2A, (byte) 0xF2,(byte)0xff, (byte)0x00, (byte)0xC3, (byte)0x89, 
		(byte)0x22, (byte)0xC1, (byte)0x08, (byte)0x74};
	
	/**
	 * Root of the instance tree, taken from preprocessingInfo in initialize; library instances use
	 * its path plus ".libfile".
	 */
	private VlogFileInstance topFileInstance;

	private VlogPreprocessingInfo preprocessingInfo;

	/** the current parsed file */
	private VlogFileInstance currentFileInstance;
	
	//Parse modes
	private int parseMode = 0;
	
	/**
	 * The constructor puts the util itself first in parsingListeners, so its own onParsingInfo
	 * runs before any listener added later. postListeners starts empty and is fed only by
	 * handleParsingInfo.
	 */
	private List<IParsingListener> parsingListeners = new ArrayList<IParsingListener>();
	private List<IParsingListener> postListeners = new ArrayList<IParsingListener>();
	/** Macro references by file */
	private Map<ParserPath, List<RfMacroRefInfo>> macroRefsByFile;
	/** Code preprocessing info by file */
	private Map<ParserPath, CodePreprocFileInfo> codePreprocByFile;
	/** Info about Code Waivers to post */
	private Map<ParserPath, List<PostWaiver>> waiverPragmasByFile;
	/** One set for encrypted pragmas by file.
	 * This will used as info about encrypted regions (where encrypted pragmas occur). 
	 */
	private Map<ParserPath, Set<EncryptedPragmaInfo>> encryptedPragmasByFile;
	/** Flag that marks if parsing currently happens inside an encrypted section */
	private boolean inEncryptedBlock;
	
	private boolean parsingDisabled;
	private boolean commentsDisabled;
	
	/** Flag used by the Parser */
	public boolean pendingLibFile;
	
	/**
	 * Per-file cap on stored errors and on stored warnings (each counted separately); it starts
	 * equal to defaultProblemLimit and setMaxErrorsPerFile changes it.
	 */
	private int maxErrorsPerFile = 100;
	
	/**
	 * Starts at 1 and grows by one for each new nested instance; resetInstanceCounter sets it back
	 * to 1 and addToInvocationCounter adds to it.
	 */
	private int nextInvocNumber = 1;
	/**
	 * -1 until configure sets it. reportProblem stores invocationIndex + topFileOffset in each
	 * problem.
	 */
	private int invocationIndex = -1;
	/**
	 * initialize sets this to 0 when the first invocation has no top files and to 1 otherwise;
	 * configure sets it to 0.
	 */
	private int topFileOffset;

	private ToolCompat toolCompat = ToolCompat.DVT;
	private List<String> searchPaths = Collections.emptyList();
	private boolean alFlag;
	private boolean timescaleFlag;
	private boolean amsEnabled;
	private boolean wrealEnabled;
	private boolean defaultNettypePending;
	/**
	 * Keyword sets cached by getSyntaxSet, nested by amsEnabled, then wrealEnabled, then
	 * timescaleFlag, then syntax, so a change of flags selects another branch instead of
	 * rebuilding.
	 */
	private final Map<Boolean, Map<Boolean, Map<Boolean, Map<LanguageSyntax, Set<String>>>>> syntaxSetCache = new HashMap<Boolean, Map<Boolean, Map<Boolean, Map<LanguageSyntax, Set<String>>>>>(2);

	protected final Deque<LanguageSyntax> syntaxStack = new ArrayDeque<LanguageSyntax>();
	/**
	 * Read by addMacroRef: references without arguments are kept only when allowEmptyMacroRefs is
	 * set, and references with arguments only when allowArgMacroRefs is set.
	 */
	private boolean allowEmptyMacroRefs;
	private boolean allowArgMacroRefs;
	
	/** Stack of open waivers by waiver name */
	private Deque<Map<String,PostWaiver>> waiverScopes;
	
	private RfProject project;
	
	/**
	 * Define bookkeeping driven by parseMode. knownDefines holds names seen defined,
	 * pendingDefines names referenced before being defined, recordedDefines names defined in modes
	 * 1 and 2, and deferredDefines names first seen undefined.
	 */
	private Set<String> pendingDefines;
	private Set<String> knownDefines;
	private List<String> recordedDefines;
	private Set<String> deferredDefines;
	private boolean vcsMinusY;

	/**
	 * Non-null only between initFileState and clearFileState. While it is set, lookupMacro and
	 * getSimpleDefine read it instead of asking the current instance.
	 */
	private Map<String,VlogMacroInfo> macroInfoByName;
	
	/**
	 * Maps a file extension with its leading dot to a syntax name; syntaxForFile resolves that
	 * name through syntaxByName.
	 */
	private Map<String, String> extensionSyntaxMap;
	private SkipCompileFilter skipCompileFilter;
	private ShallowCompileFilter shallowCompileFilter;
	private EncryptedCodeAutoFilter encryptedCodeAutoFilter;
	private EncryptedCodeAutoDefineByNameFilter encryptedAutoDefineFilter;
	private boolean fileAutoLinkEnabled;
	private boolean compactStringReplace;
	private boolean preprocessOnly;
	/** Set when the project uses no precompiled database, so no path is excluded from it. */
	private boolean precompiledDisabled;
	/**
	 * getDefaultHidImplicits returns the override array when one is set and this one otherwise.
	 */
	private HidImplicit[] defaultHidImplicits;
	private HidImplicit[] overrideHidImplicits;
	
	/**
	 * Static, so setDefaultSyntax on any instance changes the fallback for every instance; unknown
	 * names reset it to 1800-2009.
	 */
	private static LanguageSyntax defaultSyntax = LanguageSyntax.SYSTEMVERILOG_1800_2009;

	/**
	 * Static preferences that decide which comments addComment keeps and which comments the
	 * extraction methods attach.
	 */
	private static DVTCodeCommentsPreferences commentPreferences = new DVTCodeCommentsPreferences();

	/**
	 * Syntax names accepted by setDefaultSyntax and by the values of extensionSyntaxMap.
	 */
	private static final Map<String, LanguageSyntax> syntaxByName;
	static {
		syntaxByName = new HashMap<String, LanguageSyntax>();
		syntaxByName.put("VAMS-2.3", LanguageSyntax.VERILOG_AMS_23);
		syntaxByName.put("SVAMS", LanguageSyntax.SYSTEMVERILOG_AMS);
		syntaxByName.put("1364-1995-ius", LanguageSyntax.VERILOG_1364_1995_IUS);
		syntaxByName.put("1364-1995", LanguageSyntax.VERILOG_1364_1995);
		syntaxByName.put("1364-2001", LanguageSyntax.VERILOG_1364_2001);
		syntaxByName.put("1364-2001-noconfig", LanguageSyntax.VERILOG_1364_2001_noconfig);
		syntaxByName.put("1364-2005", LanguageSyntax.VERILOG_1364_2005);
		syntaxByName.put("1800-2005", LanguageSyntax.SYSTEMVERILOG_1800_2005);
		syntaxByName.put("1800-2009", LanguageSyntax.SYSTEMVERILOG_1800_2009);
		syntaxByName.put("1800-2012", LanguageSyntax.SYSTEMVERILOG_1800_2012);
		syntaxByName.put("1800-2023", LanguageSyntax.SYSTEMVERILOG_1800_2023);
	}
	
	/** Files that depend on macros which were redefined or undefined */
	private Set<ParserPath> dependentPaths;
	/**
	 * Macro name to the files that used it, including every file up the include chain. It is
	 * filled by recordMacroDependency and read when a macro is defined or undefined.
	 */
	private Map<String, Set<ParserPath>> macroDependencies;
	/** Key = path of the included file. Value = DVTPair<FileInstancePath, IsParsingDone> */
	private Map<ParserPath, DVTPair<ParserPath, Boolean>> includedFileStates;
	private boolean incrementalDisabled;
	/** Set of instances which went through this util since last build clean-up */
	private HashSet<VlogFileInstance> trackedInstances;
	/** pragma keywords */
	private Set<String> pragmaKeywords;
	/** first words of the custom pragmas */
	private Set<String> customPragmaKeys;
	private Map<String, CustomPragma> startPragmas;
	private Map<String, CustomPragma> endPragmas;
	
	private boolean keepComments;
	private boolean tracksMacroLines;
	private boolean keepsPreprocLines;
	
	private Set<String> taskKeywords;
	private boolean caseSensitiveTasks;
	private boolean taskHeaderFlag;
	/**
	 * Parent directory to its listing. While it is non-null, fileExists answers from the cached
	 * listings instead of asking the file system for each file.
	 */
	private Map<File, File[]> directoryListingCache;
/** Flag to signify that incremental build is in progress */
	private boolean incrBuildFlag;

	// paths parsed in mode 4, used to update their problems later on
	private List<ParserPath> reparsedPaths = new ArrayList<ParserPath>();

	/**
	 * Creates empty problem, flag and task maps. It registers the util as its own first parsing
	 * listener so that onParsingInfo sees every event recorded through recordParsingInfo.
	 */
	protected VlogUtil() {
		errorsByPath = new LinkedHashMap<ParserPath, Set<VlogProblem>>();
		warningsByPath = new LinkedHashMap<ParserPath, Set<VlogProblem>>();
		fileFlagsByPath = new LinkedHashMap<ParserPath, Boolean>();
		taskInfosByPath = new LinkedHashMap<ParserPath, Set<TaskInfoWrapper>>();
		parsingListeners.add(this);
	}
	
	/**
	 * Replaces the maps with new ones instead of clearing them, so a map handed out earlier by
	 * getErrors or getTaskInfos keeps its old contents.
	 */
	protected void resetMaps() {
		errorsByPath = new LinkedHashMap<ParserPath, Set<VlogProblem>>();
		warningsByPath = new LinkedHashMap<ParserPath, Set<VlogProblem>>();
		fileFlagsByPath = new LinkedHashMap<ParserPath, Boolean>();
		taskInfosByPath = new LinkedHashMap<ParserPath, Set<TaskInfoWrapper>>();
	}
	
	protected boolean isMacOs() {
		return macOs;
	}
	
	protected Map<ParserPath, Set<VlogProblem>> getErrors() {
		return errorsByPath;
	}
	protected Map<ParserPath, Set<VlogProblem>> getWarnings() {
		return warningsByPath;
	}
	public Map<ParserPath, Set<TaskInfoWrapper>> getTaskInfos() {
		return taskInfosByPath;
	}
	
	/**
	 * Wraps the string in a ParserPath, so isFlagged must be asked with an equal ParserPath.
	 */
	protected final void putFlag(String file, boolean value) {
		ParserPath path = new ParserPath(file);
		fileFlagsByPath.put(path, value);
	}

	/**
	 * Empty hook; subclasses may override it to receive per-file source messages.
	 */
	protected void onSourceMessage(String file, String msg) {
	}
	
	/**
	 * Marks the stream, reads as many bytes as the signature has and compares them. On a mismatch
	 * it resets the stream so the caller reads from the first byte again. On a match it closes the
	 * stream and returns true, so the caller must not read from it afterwards. Exceptions are
	 * swallowed and leave the result as computed so far.
	 */
	protected final boolean hasSignature(InputStream in) {
		boolean isSignatureFound = false;
		try {
			byte[] buff = new byte[signature.length];
			in.mark(signature.length);
			in.read(buff, 0, buff.length);
			isSignatureFound = Arrays.equals(signature, buff);
			if (!isSignatureFound) {
				in.reset();
			}
		} catch (Exception e) {
		} finally {
			if (isSignatureFound) {
				DVTUtilsCommon.INSTANCE.closeClosable(in);
			}
		}
		return isSignatureFound;
	}

	/**
	 * Reports without an offset range; the -1 values make the stored problem carry only a line.
	 */
	public void reportProblem(String lvl, String filePath, LanguageSyntax syntax, int lineNr,
			String problemText, int defLine,
			final ReparseInfo reparseInfo, boolean fromNested) {
		reportProblem(lvl, filePath, syntax, lineNr, -1, -1, problemText, defLine, reparseInfo, fromNested);
	}

	/**
	 * Reports with an offset range but without extra attributes.
	 */
	public void reportProblem(String lvl, String filePath, LanguageSyntax syntax, int lineNr,
			int offset, int length,
			String problemText, int defLine,
			final ReparseInfo reparseInfo, boolean fromNested) {
		reportProblem(lvl, filePath, syntax, lineNr, offset, length, problemText, defLine, reparseInfo, fromNested, null);
	}

	/**
	 * Drops everything when fromNested is set. In preprocess-only mode it records the path of an
	 * error in PrecompiledDBManager and stores nothing. Otherwise it capitalizes the text
	 * ("missing ;" becomes "Missing ;"), recomputes the length for files with preprocessing
	 * macros, and adds a VlogProblem of severity 1 or 2 to the path's set. The offset range is set
	 * only when offset >= 0 and length > 0, and attributes only on errors. Any other lvl is
	 * ignored.
	 */
	protected void reportProblem(String lvl, String filePath, LanguageSyntax syntax, int lineNr,
		int offset, int length,
		String problemText, int defLine,
		final ReparseInfo reparseInfo, boolean fromNested,
		Map<String, Object> attributes) {
		if (fromNested) {
			return;
		}
		ParserPath path = new ParserPath(filePath);

		//is the precompiled preprocess mode enabled?
		if (preprocessOnly) {
			//if so, record the path where the error appeared
			if (lvl != null && lvl.equals(ERROR_PREFIX)) {
				PrecompiledDBManager.getInstance().addPath(path);
			}
			return;
		}

		//capitalize the first letter
		if (problemText != null && problemText.length() > 1) {
			problemText = problemText.substring(0, 1).toUpperCase() + problemText.substring(1);
		}
		
		// Non-standard problems show no syntax source, and they skip the per-file cap below.
		boolean isNonStd = problemText != null && problemText.startsWith(NON_STANDARD_PREFIX);
		
		String source = isNonStd? null ://do not show
						getSyntaxName(syntax) + ":";
		
		if (hasPreprocMacros(path)) {
			length = PreprocDiffManager.INSTANCE.computePreprocErrorLength(path, offset, length);
		}
		
		if (lvl != null && lvl.equals(ERROR_PREFIX)) {
			Set<VlogProblem> errorSet = getErrorSet(path);
			// With the default cap of 100, the 101st distinct error of a file is dropped unless it
			// is non-standard. Duplicates, judged by VlogProblem equality, are dropped either way.
			if (errorSet.size() < maxErrorsPerFile || isNonStd) {	
				// severity 1 = error
				VlogProblem pbp = new VlogProblem(1, filePath, source, lineNr, problemText, defLine, reparseInfo, invocationIndex + topFileOffset);
				if (attributes != null && !attributes.isEmpty()) {
					pbp.setAttributes(attributes);
				}
				if (offset >= 0 && length > 0) {
					pbp.setOffsetStart(offset);
					pbp.setOffsetEnd(offset + length);
				}
				if (errorSet.contains(pbp)) {
					return;
				}
				errorSet.add(pbp);
			}
		} else if (lvl != null && lvl.equals(warningMessagePrefix)) {
			Set<VlogProblem> warningSet = getWarningSet(path);
			if (warningSet.size() < maxErrorsPerFile || isNonStd) {	
				// severity 2 = warning
				VlogProblem pbp = new VlogProblem(2, filePath, source, lineNr, problemText, defLine, reparseInfo, invocationIndex + topFileOffset);
				if (offset >= 0 && length > 0) {
					pbp.setOffsetStart(offset);
					pbp.setOffsetEnd(offset + length);
				}
				if (warningSet.contains(pbp)) {
					return;
				}
				warningSet.add(pbp);
			}
		}
	}
	
	protected void setMaxErrorsPerFile(int maxErrorsPerFile) {
		this.maxErrorsPerFile = maxErrorsPerFile;
	}	

	/**
	 * Removes the path's errors, warnings, flag and task markers together, so a reparse starts
	 * from empty sets.
	 */
	protected void removeFileState(ParserPath path) {
		if (warningsByPath.containsKey(path)) {
			warningsByPath.remove(path);
		}
		if (errorsByPath.containsKey(path)) {
			errorsByPath.remove(path);
		}
		if (fileFlagsByPath.containsKey(path)) {
			fileFlagsByPath.remove(path);
		}
		if (taskInfosByPath.containsKey(path)){
			taskInfosByPath.remove(path);
		}
	}
	
	/**
	 * Returns the current WarningSet or creates one for this path if non exists.
	 */
	public Set<VlogProblem> getWarningSet(ParserPath path) {
		Set<VlogProblem> warningSet = warningsByPath.get(path);
			
		if (warningSet != null) {
			return warningSet;
		} else {
			warningSet = new LinkedHashSet<VlogProblem>();
			warningsByPath.put(path, warningSet);
			return warningSet;
		}
	}

	/**
	 * returns the current ErrorSet or creates one for this path if non exists.
	 */
	public Set<VlogProblem> getErrorSet(ParserPath path) {
		Set<VlogProblem> errorSet = errorsByPath.get(path);

		if (errorsByPath.containsKey(path)) {
			return errorSet;
		} else {
			errorSet = new LinkedHashSet<VlogProblem>();
			errorsByPath.put(path, errorSet);
			return errorSet;
		}
	}
	
	/**
	 * Creates the set on first use; recordTaskMarker adds to it, and the set's size enforces
	 * maxTaskInfos.
	 */
	public Set<TaskInfoWrapper> getTaskInfoSet(ParserPath path) {
		Set<TaskInfoWrapper> taskInfoSet = taskInfosByPath.get(path);

		if (taskInfosByPath.containsKey(path)) {
			return taskInfoSet;
		} else {
			taskInfoSet = new LinkedHashSet<TaskInfoWrapper>();
			taskInfosByPath.put(path, taskInfoSet);
			return taskInfoSet;
		}
	}
	
	/**
	 * Paths never passed to putFlag count as not flagged.
	 */
	public boolean isFlagged(ParserPath path) {
		if (fileFlagsByPath.containsKey(path)) {
			return fileFlagsByPath.get(path);
		}
		return false;
	}

	/**
	 * Hands a parsing info to the parsing listeners (the util itself first) as soon as the lexer
	 * posts it.
	 */
	protected synchronized void recordParsingInfo(IParsingInfo info) {
		for (IParsingListener listener : parsingListeners) {
			listener.onParsingInfo(info);
		}
	}
	/**
	 * Hands a parsing info to the post listeners, on the parser thread and in lexing order.
	 */
	protected synchronized void handleParsingInfo(IParsingInfo info) {
		for (IParsingListener listener : postListeners) {
			listener.onParsingInfo(info);
		}
	}
	
	/**
	 * Joins all arguments with no separator and writes "null" for null ones; nothing is built
	 * unless debugEnabled is set.
	 */
	protected void debugLog(Object...args) {
		if (debugEnabled) {
			List<Object> asList = Arrays.asList(args);
			Object[] array = asList.toArray();
			StringBuilder strBuild = new StringBuilder(DEBUG_PREFIX);
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null){
					strBuild.append(array[i].toString());					
				} else {
					strBuild.append("null");
				}
			}
			TestHelper.stdOut.println(strBuild.toString());
		}
		
	}

	protected synchronized void enableDebug() {
		debugEnabled = true;
	}

	/**
	 * Names in RfMacroRefInfo.ALLOWED_REFERENCES are always recorded. Other names are recorded
	 * only if the allow flag for their form is set: with both flags false, only allowed names
	 * survive. The attached comment comes from extractCommentRange with the same line as start and
	 * end, so it can take the line's remainder comment. macroRefsByFile must already be bound by
	 * initialize.
	 */
	protected final void addMacroRef(VlogFileInstance instance, int line, int column, int defLine, String name,
			String[] parameters, boolean isDefine) {
		if (!RfMacroRefInfo.ALLOWED_REFERENCES.contains(name)) {
			if (!allowEmptyMacroRefs && (parameters == null || parameters.length == 0)) {
				return;
			}
			if (!allowArgMacroRefs && (parameters != null && parameters.length != 0)) {
				return;
			}
		}
		ParserPath path = instance.getParserPath();
		CommentBlock comment = extractCommentRange(instance, line, column, true, line, true);
		RfMacroRefInfo macroRefInfo = new RfMacroRefInfo(path, line, defLine, comment, name,
				parameters, isDefine);
		List<RfMacroRefInfo> list = macroRefsByFile.get(path);
		if (list == null) {
			list = new ArrayList<RfMacroRefInfo>();
			macroRefsByFile.put(path, list);
		}
		list.add(macroRefInfo);
	}

	protected final void addEncryptedPragma(ParserPath path, EncryptedPragmaInfo.EncryptedPragmaKind kind, int line, int offset, int defLine) {
		Set<EncryptedPragmaInfo> encListByPath = encryptedPragmasByFile.get(path);
		
		if (encListByPath == null) {
			encListByPath = new LinkedHashSet<EncryptedPragmaInfo>();
			encryptedPragmasByFile.put(path, encListByPath);
		}
		
		encListByPath.add(new EncryptedPragmaInfo(kind, line, offset, defLine));
		
		if(kind == EncryptedPragmaInfo.EncryptedPragmaKind.START_PROTECT) {
			inEncryptedBlock = true;
		} else if(kind == EncryptedPragmaInfo.EncryptedPragmaKind.END_PROTECT) {
			inEncryptedBlock = false;
		}
	}
	
	protected final boolean isInEncryptedBlock() {
		return this.inEncryptedBlock;
	}
	
	// line info type 0 marks a start, type 1 marks an end
	protected final void addPreprocStart(VlogFileInstance logFileInstance, int line, int col) {
		CodePreprocLineInfo info = new CodePreprocLineInfo(0, line, col);
		recordPreprocLine(logFileInstance, info);
	}
	
	protected final void addPreprocEnd(VlogFileInstance instance, int line, int col) {
		CodePreprocLineInfo info = new CodePreprocLineInfo(1, line, col);
		recordPreprocLine(instance, info);
	}
	
	protected final void addEncryptedStart(VlogFileInstance instance, int line, int col) {
		CodePreprocLineInfo info = new EncryptedCodeLineInfo(0, line, col);
		recordPreprocLine(instance, info);
	}
	
	protected final void addEncryptedEnd(VlogFileInstance instance, int line, int col) {
		CodePreprocLineInfo info = new EncryptedCodeLineInfo(1, line, col);
		recordPreprocLine(instance, info);
	}
	
	private final void recordPreprocLine(VlogFileInstance instance, CodePreprocLineInfo inLineInfo) {
		if(instance == null) {
			return;
		}
		ParserPath path = instance.getParserPath();
		CodePreprocFileInfo fileInfo = codePreprocByFile.get(path);
		if(fileInfo == null) {
			fileInfo = new CodePreprocFileInfo();
			codePreprocByFile.put(path, fileInfo);
		}
		CodePreprocLineInfo curInfo = fileInfo.getInfo(inLineInfo.getLine());
		if(curInfo == null) {
			fileInfo.putInfo(inLineInfo.getLine(), inLineInfo);
		}
		// START after END ==> store it on the same line if the column matches, otherwise on the next line
		// END after START ==> store it only if it is on the next line
		else {
			if(curInfo.getType() == 1 
					&& inLineInfo.getType() == 0) {
				if(curInfo.getColumn() == inLineInfo.getColumn()) {
					//for the same column as the END, just replace it with the start
					fileInfo.putInfo(inLineInfo.getLine(), inLineInfo);
				}
				else {
					fileInfo.putInfo(inLineInfo.getLine()+1, inLineInfo);
				}
			}
			else if(curInfo.getType() == 0 
					&& inLineInfo.getType() == 1) {
				if(curInfo.getLine()+1 == inLineInfo.getLine()) {
					fileInfo.putInfo(inLineInfo.getLine(), inLineInfo);
				}
			}
		}
		
	}


	
	protected VlogFileInstance getTopFileInstance() {
		return this.topFileInstance;
	}

	protected void initialize(VlogPreprocessingInfo preprocessingInfo, RfProject rfProject, ParserPath path) {
		project = rfProject;
		this.preprocessingInfo = preprocessingInfo;
		topFileInstance = preprocessingInfo.getTopFileInstance();
		topFileInstance.setFileName(path);
		macroRefsByFile = preprocessingInfo.getMacroRefsMapByFile();
		codePreprocByFile = preprocessingInfo.getCodePreprocFileInfos();
		waiverPragmasByFile = preprocessingInfo.getWaiverPragmasMap();
		encryptedPragmasByFile = preprocessingInfo.getEncrypedPragmaFileInfos();

		// the project is null for a parse that only checks syntax, as the file instances allow
		Invocation ov = project == null ? null : BuildConfigManager.getFirstInvocation(project.getProject());
		//invocation offset is added only when invocations have top file
		if(ov != null && !ov.hasTopFiles()) {
			topFileOffset = 0;
		}
		else {
			topFileOffset = 1;
		}
		
		
	}
	
	/**
	 * Same as getMacroIfDefined without a token, so encrypted auto-definition never happens
	 * through this path.
	 */
	protected VlogMacroInfo getMacroByName(String macroName, boolean isPost) {
		return getMacroIfDefined(macroName, isPost, null);
	}
	
	/**
	 * The post form looks the name up with a "###_" prefix. Macros marked as undefined
	 * configuration macros count as not defined. The token lets lookupMacro auto-define names that
	 * the encrypted-code filter matches.
	 */
	protected VlogMacroInfo getMacroIfDefined(String macroName, boolean isPost, DVTCustomToken element) {
		VlogMacroInfo postMacro = lookupMacro(DVTStringUtil.stripMarker(isPost ? "###_" + macroName : macroName, false), true, element);
		if (postMacro != null && !postMacro.isUndefConfigMacro()) {
			return postMacro;
		}
		return null;
	}
	
	/**
	 * When the name is unknown, it adds an empty definition to the current instance marked as an
	 * undefined configuration macro and returns null, so later lookups keep seeing it as
	 * undefined. An existing undefined configuration macro also gives null. Any other macro,
	 * unless it is an ifndef guard, is marked as a defined configuration macro and returned.
	 */
	protected VlogMacroInfo defineConfigMacro (String macroName, boolean isPost, LineInfo defineLine, 
			LineInfo macroLine, boolean insideEncrypted) {
		String strippedName = DVTStringUtil.stripMarker(isPost? "###_" + macroName: macroName, false);
		VlogMacroInfo macroInfo = lookupMacroNoToken(strippedName, true);
		if (macroInfo == null) {
			VlogMacroText macroValue = new VlogMacroText(null, new ArrayList<StringReplace>());
			macroInfo = currentFileInstance.addDefine (strippedName, macroValue, defineLine, macroLine, null, this, 
					insideEncrypted, null);
			macroInfo.setUndefConfigMacro();
			return null;
		} else if (macroInfo.isUndefConfigMacro()) {
			return null;
		} else if (macroInfo != null && !macroInfo.isIfndefGuard()) {
			macroInfo.setDefinedConfigMacro();
		}
		return macroInfo;
	}
	
	/**
	 * With macroInfoByName set, undefined and undefined-configuration entries give null. Without
	 * it, the current instance's getDefine answers directly, with no alias resolution.
	 */
	@Override
	public VlogMacroInfo getSimpleDefine(String macroName) {
		String strippedName = DVTStringUtil.stripMarker(macroName, false);
		
		if (macroInfoByName != null) {
			VlogMacroInfo macroInfo = macroInfoByName.get(strippedName);
			if (macroInfo != null && !macroInfo.isUndef() && !macroInfo.isUndefConfigMacro()) {
				return macroInfo;
			}
		} else {
			assert currentFileInstance != null;
			return currentFileInstance.getDefine(strippedName);
		}
		
		return null;
	}
	
	@Override
	public ToolCompat getToolCompat() {
		return toolCompat;
	}
	
	/**
	 * Auto-definition applies only when a token is given, aliases are resolved, the filter is set
	 * and it matches the name, and the name is missing from macroInfoByName. Entries marked
	 * undefined in the map give null. Otherwise the result passes through resolveAlias, which may
	 * substitute the macro that the alias names.
	 */
	private final VlogMacroInfo lookupMacro(String macroName, boolean doResolveAlias, DVTCustomToken element) {
		boolean encrEnabledNow = element != null && doResolveAlias && encryptedAutoDefineFilter != null && 
			encryptedAutoDefineFilter.hasEncryptedCodeAutoPath(macroName);

		if (macroInfoByName != null) {
			VlogMacroInfo macroInfo = macroInfoByName.get(macroName);
			if (macroInfo == null) {
				if (encrEnabledNow) {
					macroInfo = autoDefineEncryptedMacro(macroName, element);
				}
				
				return macroInfo;
			} else {
				if (encryptedAutoDefineFilter != null && encryptedAutoDefineFilter.isDebug() && 
					encrEnabledNow && macroInfo.isAutoDefined() && element != null) {
					// Debug-only console trace, printed when a lookup hits a macro that was
					// auto-defined earlier.
					IProject iProject = getProject8().getProject();

					IDVTFileInstance ioFile = getCurrentInstance();
					StringBuilder infoDesc = new StringBuilder();
					infoDesc.append("Encrypted code auto-macro: (update) ").append(macroName).append("\n\t in file ")
						.append(ioFile.getParserPath().path).append(" at line ").append(element.getLine());

					DVTBuildConsoleRegistry.getConsole(iProject).println(infoDesc.toString());
				}

				if (macroInfo.isUndef()) {
					return null;
				}

				return resolveAlias(macroInfo, doResolveAlias);
			}
		}
		
		assert currentFileInstance != null;
		VlogMacroInfo macroInfo = currentFileInstance.getDefine(macroName);
		return resolveAlias(macroInfo, doResolveAlias); 
	};
	
	/**
	 * Lookup without a token, so encrypted auto-definition cannot happen.
	 */
	private final VlogMacroInfo lookupMacroNoToken(String macroName, boolean doResolveAlias) {
		return lookupMacro(macroName, doResolveAlias, null);
	};
	
	/**
	 * Returns the raw entry: no alias resolution and no auto-definition.
	 */
	public final VlogMacroInfo findMacro(String macroName) {
		return lookupMacro(macroName, false, null);
	}
	
	/**
	 * Defines the name in the top instance with an empty replacement and a single parameter
	 * "params" holding a fixed marker value, placed at the token's line and offset. In debug mode
	 * with a project it prints a trace; when the filter is not in debug mode, it only increments
	 * the filter's count of defined macros.
	 */
	private VlogMacroInfo autoDefineEncryptedMacro(String macroName, DVTCustomToken element) {
		String source = "";
		StringReplace replace = createStringReplace(source, true);
		List<StringReplace> replaces = new ArrayList<StringReplace>();
		replaces.add(replace);
		VlogMacroParameter autoDefParam = new VlogMacroParameter("params");
		autoDefParam.setValue("__dvt_encrypted_code_auto_macro__");
		List<VlogMacroParameter> autoDefParams = new ArrayList<VlogMacroParameter>();
		autoDefParams.add(autoDefParam);
		
		LineInfo defLine = new LineInfo(element.getLine(), element.getOffset(), element.getVirtualOffset());
		LineInfo macroLine = defLine;
		
		VlogMacroText autoDefMacro = new VlogMacroText(autoDefParams, replaces);
		VlogMacroInfo macroInfo = topFileInstance.addAutoDefine(macroName, autoDefMacro, defLine, macroLine, this, true);
		macroInfo.setDefComment(new CommentBlock(null, "Auto defined macro", false));

		
		RfProject project = getProject8();
		if (project != null && encryptedAutoDefineFilter.isDebug()) {
			
			IProject iProject = project.getProject();

			IDVTFileInstance ioFile = getCurrentInstance();
			StringBuilder infoDesc = new StringBuilder();
			infoDesc.append("Encrypted code auto-macro: ").append(macroName).append("\n\t in file ")
				.append(ioFile.getParserPath().path).append(" at line ").append(element.getLine());

			DVTBuildConsoleRegistry.getConsole(iProject).println(infoDesc.toString());
		} else if (!encryptedAutoDefineFilter.isDebug()) {
			encryptedAutoDefineFilter.incrementDefinedMacros();
		}

		return macroInfo;
	}
	
	/**
	 * Only a parameterless macro with a replacement is examined. If the replacement starts with a
	 * backtick, the rest is looked up without further resolution, and that macro is returned only
	 * when it takes parameters. For example, `define FOO `BAR with a parameterized BAR makes FOO
	 * resolve to BAR. Any exception keeps the original macro.
	 */
	private VlogMacroInfo resolveAlias(VlogMacroInfo macroInfo, boolean doResolveAlias) {
		if(doResolveAlias && macroInfo != null && !macroInfo.hasParams()) {
			if (macroInfo.hasReplacement()) {
				try {
					String value = macroInfo.getReplacement(this, null, null, false /* not needed here */, false);
					if(value != null && value.charAt(0) == '`') {
						VlogMacroInfo macroInfo2 = lookupMacroNoToken(value.substring(1), false);
						if(macroInfo2 != null && macroInfo2.hasParams()) {
							//the replacement is an alias of a macro with parameters
							return macroInfo2;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return macroInfo;
	}

	/**
	 * Defines a macro in the current file instance. Redefining an existing macro with a different text
	 * throws a warning.
	 */
	protected void defineMacro(String macroName, VlogMacroText macroText, boolean insidePragmaProtect,
			LineInfo defLine, LineInfo macroLine, int defColumn, final ReparseInfo reparseInfo, boolean isPostWaiver,
			boolean isOutsideProtect) throws VlogException {
		if (insidePragmaProtect) {
			return;
		}
		assert currentFileInstance != null;
				
		//cannot redefine any of these
		if (isReservedDirective(macroName)) {
			String message = new StringBuilder().append("Cannot redefine compiler directive: `").append(macroName).toString();
			throw new VlogException (ERROR_PREFIX, message);
		}

		// The post-waiver form stores the name with a "###_" prefix, matching getMacroIfDefined.
		String strippedName = DVTStringUtil.stripMarker(isPostWaiver? "###_" + macroName: macroName, true);
		boolean sameDefinition = false;
		
		VlogMacroInfo previousDefinition = lookupMacroNoToken(strippedName, false);
		VlogMacroZone currentInvocZone = currentFileInstance.getMacroZoneBeforeIncremental();

		// A previous live definition with equal text, or one with no text when the new definition
		// has neither parameters nor replacement, counts as the same and is re-added silently. A
		// different definition throws a warning after it is stored. If the previous definition
		// came from a build configuration instance and the current file is not one, the new text
		// is not stored and the ignore warning is thrown instead.
		if (previousDefinition != null && !previousDefinition.isUndefConfigMacro()) {
			recordDefineChange(strippedName, macroText, currentInvocZone);
			
			if ((previousDefinition.getMacroText() == null && !macroText.hasParams() && !macroText.hasReplacement())
					|| (previousDefinition.getMacroText() != null && previousDefinition.getMacroText().equals(macroText))) {
				sameDefinition = true;
			} else {
				VlogFileInstance buildConfigFileInst = previousDefinition.getFileInstance();
				boolean buildConfigOverrideDefine = buildConfigFileInst != null && 
					!currentFileInstance.isBuildConfigFileInstance() && buildConfigFileInst.isBuildConfigFileInstance();
				
				if (buildConfigOverrideDefine) {
					addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, 
						previousDefinition.getName(), null, false);
					throw new VlogException (WARNING_PREFIX, "Ignored definition of macro name: "
							+ strippedName + " (defined in the build configuration)");
				}
				recordDefineDelta(strippedName, macroText, currentInvocZone);
				currentFileInstance.addDefine(strippedName, macroText, defLine, macroLine,
						reparseInfo, this, isOutsideProtect, currentInvocZone);
				addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, strippedName, 
						macroText.getParameters(), false);
				throw new VlogException (WARNING_PREFIX, "Redefinition of macro name: "
						+ strippedName);
			}
		}
		// Reached only when there was no live previous definition or the definition was the same,
		// because the redefinition branch has already thrown; so only new definitions mark the
		// files that used the name as dependent.
		if (!sameDefinition && dependentPaths != null && macroDependencies.containsKey(strippedName)) {
			dependentPaths.addAll(macroDependencies.get(strippedName));
		}
		
		recordDefineDelta(strippedName, macroText, currentInvocZone);
		currentFileInstance.addDefine(strippedName, macroText, defLine, macroLine, 
				reparseInfo, this, isOutsideProtect, currentInvocZone);
		addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, strippedName, 
				macroText.getParameters(), false);
	}
	
	/**
	 * Returns the macro that the incremental zone recorded, but only when the project keeps an
	 * incremental delta container; otherwise null.
	 */
	private VlogMacroInfo findMacroInZone(String macroName, VlogMacroZone invocationZone) {
		if (invocationZone == null) {
			return null;
		}
		
		VlogMacroInfo macroInZone = invocationZone.getMacroInfo(macroName);
		if (macroInZone != null && project != null && project.getIncrementalDeltaContainer() != null) {
			return macroInZone;
		}
		
		return null;
	}
	
	/**
	 * Clears the changed mark of a macro that is redefined with the same text
	 */
	private void recordDefineChange(String macroName, VlogMacroText macroText, VlogMacroZone invocationZone) {
		VlogMacroInfo macroPrev = findMacroInZone(macroName, invocationZone);
		
		if (macroPrev == null || macroPrev.getMacroText() == null) {
			return;
		}
		
		if (macroPrev.getMacroText().equals(macroText)) {
			project.getIncrementalDeltaContainer().removeChangedMacro(macroName, invocationZone.getInvocNumber());
		}
	}
	
	/**
	 * Records this macro definition in the incremental delta as added or changed.
	 */
	private void recordDefineDelta(String macroName, VlogMacroText macroText, VlogMacroZone invocationZone) {
		if (project == null || invocationZone == null) {
			return;
		}
		IncrementalDeltaContainer delta = project.getIncrementalDeltaContainer();
		if (delta == null) {
			return;
		}
		
		int invocationNumber = invocationZone.getInvocNumber();
		VlogMacroInfo macroPrev = findMacroInZone(macroName, invocationZone);
		
		if (macroPrev == null) {
			delta.addAddedMacro(macroName, invocationNumber);
			return;
		}
		
		if (macroPrev.getMacroText() != null && !macroPrev.getMacroText().equals(macroText)) {
			delta.addChangedMacro(macroName, invocationNumber);
		}
				
		delta.removeRemovedMacro(macroName, invocationNumber);
	}
	
	protected void undefineMacro(String macroName, boolean inPragmaProtect, LineInfo defLine, LineInfo macroLine, 
			int defColumn, ReparseInfo reparseInfo, boolean isPostWaiver) throws VlogException {
		if (inPragmaProtect) {
			return;
		}
		assert currentFileInstance != null;
		
		String strippedName = DVTStringUtil.stripMarker(macroName, true);

		VlogMacroInfo macroInfo = lookupMacroNoToken(strippedName, false);
		
		VlogFileInstance buildConfigFileInst = macroInfo == null? null: macroInfo.getFileInstance();
		boolean buildConfigOverrideDefine = buildConfigFileInst != null && 
				!currentFileInstance.isBuildConfigFileInstance() && buildConfigFileInst.isBuildConfigFileInstance();
		
		if (macroInfo != null && buildConfigOverrideDefine) {
			addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, 
					macroInfo.getName(), null, false);
			throw new VlogException (WARNING_PREFIX, "Ignored definition of macro name: "
					+ strippedName + " (defined in the build configuration)");
		}
		
		// Undefining a live macro marks as dependent the files that used it, the current file, the
		// file that defined it and each file that includes the defining file, so the incremental
		// build revisits all of them.
		if (macroInfo != null && !macroInfo.isUndef() && !macroInfo.isUndefConfigMacro()) {
			if (dependentPaths != null) {
				if (macroDependencies.containsKey(strippedName)) {
					dependentPaths.addAll(macroDependencies.get(strippedName));
				}
				if (!macroInfo.isUndef()) {
					//macro removed, the current file depends on the files with macros that were undefined
					dependentPaths.add(currentFileInstance.getParserPath());
					
					VlogFileInstance definingInstance = macroInfo.getFileInstance();
					if (definingInstance != null) {
						ParserPath definingFilePath = definingInstance.getParserPath();
						if (definingFilePath != null) {
							dependentPaths.add(definingFilePath);
						}
						VlogFileInstance includingFile = definingInstance;
						while ((includingFile = includingFile.getIncludingFileInfo()) != null) {
							ParserPath path = includingFile.getParserPath();
							if (path != null) {
								//the including files of the defining file depend on it as well
								dependentPaths.add(path);
							}
						}
					}
				}
			}
			
			currentFileInstance.addUndef(strippedName, defLine, macroLine, reparseInfo, this, isPostWaiver, macroInfo.isUsed());
			
			VlogMacroText macroText = macroInfo.getMacroText();
			String[] parameters = macroText == null? null: macroText.getParameters();
			addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, 
					macroInfo.getName(), parameters, false);
		} else {
			currentFileInstance.addUndef(strippedName, defLine, macroLine, reparseInfo, this, isPostWaiver, false);
			addMacroRef(currentFileInstance, defLine.line, defColumn, defLine.realOffset, strippedName, null, false);
			String message = new StringBuilder().append("Macro name: ").append(strippedName).append(" is not defined").toString();
			throw new VlogException (WARNING_PREFIX, message);
		}
	}
		
	/**
	 * Collects the defines made in the given invocation from the top instance and undefines each
	 * one that is still live. Without force, macros defined in the top instance itself are kept.
	 * Each failure is logged separately, so one bad macro does not stop the rest.
	 */
	protected void purgeDefinesInInvocation(boolean insidePragmaProtect, boolean force, int invocationNumber) {
		if (insidePragmaProtect) {
			return;
		}
		assert currentFileInstance != null;
		
		List<VlogMacroInfo> defines = new ArrayList<VlogMacroInfo>();
		topFileInstance.getDefinesInInvocation(invocationNumber, defines);
		for (VlogMacroInfo vlogMacroInfo : defines) {
			try {
				if (force || vlogMacroInfo.getFileInstance() != getTopFileInstance()) {
					VlogMacroInfo postMacro = lookupMacroNoToken(vlogMacroInfo.getName(), false); 
					if (postMacro != null
							&& !postMacro.isUndef() && !postMacro.isUndefConfigMacro()) {
						LineInfo li1 = new LineInfo(-1, -1, -1);
						undefineMacro(vlogMacroInfo.getName(), false, li1, li1, -1, null, postMacro.isInsideEncrypted());
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError (e);
			} 
		}
		
	}
	
	/**
	 * Compares hash codes only, which avoids string comparisons for the sixteen directive names
	 * checked on every define.
	 */
	protected boolean isReservedDirective(String macroName) {
		int hashCode = macroName.hashCode();
		if (hashCode != CELLDEFINE_HASH && hashCode != DEFAULT_NETTYPE_HASH && hashCode != DEFINE_HASH
				&& hashCode != ELSE_HASH && hashCode != ELSIF_HASH && hashCode != ENDCELLDEFINE_HASH
				&& hashCode != ENDIF_HASH && hashCode != IFDEF_HASH && hashCode != IFNDEF_HASH
				&& hashCode != INCLUDE_HASH && hashCode != LINE_HASH && hashCode != NOUNCONNECTED_DRIVE_HASH
				&& hashCode != RESETALL_HASH && hashCode != TIMESCALE_HASH && hashCode != UNCONNECTED_DRIVE_HASH
				&& hashCode != UNDEF_HASH) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mode 0 takes the given snapshot as knownDefines and starts an empty pendingDefines. Modes 1
	 * and 2 create recordedDefines and deferredDefines if they are missing and store the VCS flag.
	 * Other modes change only parseMode.
	 */
	protected void setParseMode(int mode, Set<String> definedSnapshot, boolean vcsMode) {
		this.parseMode = mode;
		if (this.parseMode == 0) {
			this.knownDefines = definedSnapshot;
			this.pendingDefines = new LinkedHashSet<String>();
		}
		if (this.parseMode == 1 || this.parseMode == 2) {
			if (recordedDefines == null) {
				recordedDefines = new ArrayList<String>();
			}
			if (deferredDefines == null) {
				deferredDefines = new HashSet<String>();
			}
			vcsMinusY = vcsMode;
		}
	}
	
	protected boolean isModeOne() {
		if (parseMode == 1) {
			return true;
		}
		return false;
	}
	
	protected boolean isLintMode() {
		if (parseMode == 1 || parseMode == 2 || parseMode == 7) {
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only in mode 3: it copies the list into an ordered set, and null stays null.
	 */
	public void setRecordedDefines(List<String> defines, boolean vcsMode) {
		if (parseMode == 3) {
			this.pendingDefines = defines == null? null: new LinkedHashSet<String>(defines);
			this.vcsMinusY = vcsMode;
		}
	}
	
	public Set<String> getPendingDefines () {
		return this.pendingDefines;
	}
	
	public Set<String> getKnownDefines () {
		return this.knownDefines;
	}
	
	/**
	 * Hands over the list and nulls the field, so markDefined stops recording until setParseMode
	 * creates a new list.
	 */
	public List<String> drainRecordedDefines () {
		List<String> result = this.recordedDefines;
		this.recordedDefines = null;
		return result;
	}
	
	public boolean isVcsMinusY () {
		return this.vcsMinusY;
	}
	
	/**
	 * In modes 0, 1 and 2, a defined name moves from pending and deferred to known, but only while
	 * both known and pending sets exist. It is appended to recordedDefines only in modes 1 and 2
	 * and only while that list exists.
	 */
	public void markDefined (String name) {
		if (this.parseMode == 1 || this.parseMode == 2 || this.parseMode == 0) {
			if (this.knownDefines == null || this.pendingDefines == null) {
				return;
			}
			this.knownDefines.add(name);
			this.pendingDefines.remove(name);
			if (this.deferredDefines != null) {
				this.deferredDefines.remove(name);
			}
			if (this.recordedDefines == null) {
				return;
			}
			if (this.parseMode == 1 || this.parseMode == 2) {
				this.recordedDefines.add(name);
			}
		}
	}
	
	/**
	 * In modes 0, 1 and 2, a name not yet known becomes pending; if it was neither known nor
	 * pending before, it is also deferred. Mode 8 only collects pending names, creating the set on
	 * first use.
	 */
	public void markUndefined (String name) {
		if (this.parseMode == 1 || this.parseMode == 2 || this.parseMode == 0) {
			if (this.knownDefines == null || this.pendingDefines == null) {
				return;
			}
			if (!this.knownDefines.contains(name)) {
				if (this.deferredDefines != null && !this.knownDefines.contains(name) && !this.pendingDefines.contains(name)) {
					this.deferredDefines.add(name);
				}
				this.pendingDefines.add(name);
			}
		} else if (this.parseMode == 8) {
			if (pendingDefines == null) {
				pendingDefines = new LinkedHashSet<String>();
			}
			pendingDefines.add(name);
		}
	}
	
	/**
	 * Undeclared names are recorded in mode 2, mode 8 and mode 1 with vcsMinusY; the last case
	 * also switches the instance to VCS -y handling.
	 */
	public void recordUndeclared (VlogFileInstance fileInstance, String name) {
		if ((this.parseMode == 1 && this.vcsMinusY) || this.parseMode == 2 || this.parseMode == 8) {
			fileInstance.addUndeclaredElement(name);
		}
		if (this.parseMode == 1 && this.vcsMinusY) {
			fileInstance.setVcsModeForMinusY(true);
		}
	}
	
	/**
	 * Returns the deferred set and, when drain is true, nulls the field so markDefined and
	 * markUndefined stop updating it.
	 */
	public Set<String> drainDeferredDefines (boolean drain) {
		Set<String> result = this.deferredDefines;
		if (drain) {
			this.deferredDefines = null;
		}
		return result;
	}
	
	/**
	 * Ignored outside modes 1, 2 and 8; mode 0 takes its known set from setParseMode instead.
	 */
	public void setKnownDefines (Set<String> knownDefines) {
		if (this.parseMode == 1 || this.parseMode == 2 || this.parseMode == 8) {
			this.knownDefines = knownDefines;
		}
	}
	
	/**
	 * Sets the current parsed file instance
	 * @param currentInstance
	 */
	protected void setCurrentInstance(VlogFileInstance currentInstance) {
		this.currentFileInstance = currentInstance;
	}
	
	/**
	 * Configures the parser settings for the given invocation
	 * @param invocationNumber 
	 */
	protected void configure(int invocationNumber, ToolCompat toolCompat, List<String> searchPaths, boolean timescaleFlag, boolean amsEnabled, boolean wrealEnabled, boolean defaultNettypePending) {
		this.toolCompat = toolCompat;
		this.searchPaths = searchPaths;
		this.timescaleFlag = timescaleFlag;
		this.amsEnabled = amsEnabled;
		this.wrealEnabled = wrealEnabled;
		this.defaultNettypePending = defaultNettypePending;
		this.invocationIndex = invocationNumber;
		topFileOffset = 0;
	}
	
	protected int getInvocationIndex() {
		return invocationIndex;
	}

	/**
	 * Never returns null, so callers can iterate without a check.
	 */
	public final List<String> getSearchPaths() {
		if (this.searchPaths == null) {
			return Collections.emptyList();
		}
		return this.searchPaths;
	}
	
	@Override
	public final void onParsingInfo(IParsingInfo info) {
		// Kind 1 is a file start (VlogStartedInfo) and kind 2 a file end (VlogLoadedInfo); other
		// kinds are ignored.
		switch (info.getKind()) {
		case 1: {
			VlogStartedInfo startedInfo = (VlogStartedInfo) info;
			ParserPath startedPath = startedInfo.getPath();
			//the started file is no longer pending as a dependent path
			if (dependentPaths != null) {
				// The started path is no longer pending as a dependent file.
				dependentPaths.remove(startedPath);
			}
			switch (parseMode) {
				case 0: {
					// Mode 0 gives every nested file its own instance under the current one,
					// numbered by nextInvocNumber; a pending default nettype of "wire" goes to the
					// first such instance only. The top file, or a start with no current instance,
					// makes the top instance current again.
					if(currentFileInstance != null && !startedPath.equals(topFileInstance.getParserPath())) {
						VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
								startedInfo.getStartOffset(), startedInfo.getEndOffset(), startedInfo.isEnabled());
						VlogFileInstance fileInstance = new VlogFileInstance(project, startedPath,
								scope, nextInvocNumber, searchPaths, this.invocationIndex,
								this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
						markFileStarted(fileInstance);
						if (defaultNettypePending) {
							fileInstance.addDefaultNettype(0, "wire");
							defaultNettypePending = false;
						}
						setCurrentInstance(fileInstance);
						nextInvocNumber++;
					} else {
						setCurrentInstance(topFileInstance);
						markFileStarted(topFileInstance);
					}
					
					break;
				}
				case 1:
				case 2:
				case 7: {
					VlogFileInstance instance = null;
					// && binds tighter than ||, so the library instance at index 0 is used when
					// there is no current instance and no pending library file, or when the
					// started path is itself the library path.
					if(!pendingLibFile && currentFileInstance == null || startedPath.equals(new ParserPath(topFileInstance.getParserPath().path + ".libfile"))) {
						VlogIncludingScope scope = new VlogIncludingScope(topFileInstance, -1, -1, false);
						ParserPath libPath = new ParserPath(topFileInstance.getParserPath().path + ".libfile");
						instance = new VlogFileInstance(project, libPath,
								scope, 0, searchPaths, this.invocationIndex,
								this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
					} else {
						// A pending library file with no current instance first creates a library
						// instance at index -1 as the parent, then clears the flag.
						if(pendingLibFile && currentFileInstance == null) {
							VlogIncludingScope scope = new VlogIncludingScope(topFileInstance, -1, -1, false);
							ParserPath libPath = new ParserPath(topFileInstance.getParserPath().path + ".libfile");
							setCurrentInstance(new VlogFileInstance(project, libPath,
									scope, -1, searchPaths, this.invocationIndex,
									this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly));
							pendingLibFile = false;
						}
						VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
								startedInfo.getStartOffset(), startedInfo.getEndOffset(), startedInfo.isEnabled());
						instance = new VlogFileInstance(project, startedPath,
								scope, nextInvocNumber, searchPaths, this.invocationIndex,
								this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
						nextInvocNumber++;
					}
					
					//Set the new instance
					markFileStarted(instance);
					setCurrentInstance(instance);
					if ((parseMode == 1 && isVcsMinusY()) || parseMode == 2 || parseMode == 7) {
						instance.addUndeclaredElement(VlogUtil.DUMMY_NAME);
					}
					if (parseMode == 1 && vcsMinusY) {
						instance.setVcsModeForMinusY(true);
					}
					break;
				}
				// Mode 3 reparses the current instance in place instead of creating a new one.
				case 3:
					assert currentFileInstance != null;
					currentFileInstance.prepareForReparse(true);
					break;
				case 4: {
					assert currentFileInstance != null;
					// In mode 4, with AUTO_LOAD precompilation and precompilation not disabled,
					// the including file is excluded from the precompiled database. The started
					// file reuses or gets an instance through resolveInstance and is listed for
					// updateSyntaxErrorsForReparsed.
					if (!precompiledDisabled && BuildConfigManager.getPrecompileGlobalMode(project.getProject()).equals(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD)) {
						PrecompiledDBManager.getInstance().addExcludedPath(currentFileInstance.getParserPath());
					}
					VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
							startedInfo.getStartOffset(), startedInfo.getEndOffset(), startedInfo.isEnabled());
					
					VlogFileInstance instance = resolveInstance(startedPath, scope);
					
					markFileStarted(instance);
					if (defaultNettypePending) {
						instance.addDefaultNettype(0, "wire");
						defaultNettypePending = false;
					}
					
					setCurrentInstance(instance);
					reparsedPaths.add(startedPath);
					break;
				}
				case 8: {
					// Mode 8 nests a new instance that takes the current instance's index. It
					// reparses the current instance when the same path starts again, and falls
					// back to a library instance at index 0 when there is no current instance or
					// the library path starts.
					if(currentFileInstance != null && !startedPath.equals(new ParserPath(topFileInstance.getParserPath().path + ".libfile"))) {
						if(currentFileInstance != null && !startedPath.equals(currentFileInstance.getParserPath())) {
							VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
									startedInfo.getStartOffset(), startedInfo.getEndOffset(), startedInfo.isEnabled());
							VlogFileInstance instance = new VlogFileInstance(project, startedPath,
									scope, currentFileInstance.getIndex(), searchPaths, this.invocationIndex,
									this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
							nextInvocNumber++;
							
							markFileStarted(instance);
							setCurrentInstance(instance);
						} else {
							assert currentFileInstance != null;
							currentFileInstance.prepareForReparse(true);
						}
					} else {
						VlogIncludingScope scope = new VlogIncludingScope(topFileInstance, -1, -1, false);
						ParserPath path = new ParserPath(topFileInstance.getParserPath().path + ".libfile");
						VlogFileInstance instance = new VlogFileInstance(project, path,
								scope, 0, searchPaths, this.invocationIndex,
								this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
						
						//Set the new instance
						markFileStarted(instance);
						setCurrentInstance(instance);
					}
					break;
				}
				default:
					break;
				}
			
			// Needs a current instance at this point; for every mode it is the instance chosen
			// above, or the unchanged one for other modes.
			startedInfo.setSyntax(currentFileInstance.getLanguageSyntax());
			break;
		}
		case 2: {
			VlogLoadedInfo loadedInfo = (VlogLoadedInfo)info;
			loadedInfo.setSyntax(this.currentFileInstance.getLanguageSyntax());

			loadedInfo.setLine(currentFileInstance.getNofRawLines());
			loadedInfo.setColumn(currentFileInstance.getIndex());
			ParserPath path = loadedInfo.getParserPath();
			
			// Mode 2 reports the line count of the first instance of the file, so all instances of
			// one file report the same line count.
			if (parseMode == 2) {
				List<VlogFileInstance> instances = this.topFileInstance.getFileInstances(currentFileInstance.getParserPath());
				if (instances != null && !instances.isEmpty()) {
					//use the line count of the earliest instance
					int currentLine = instances.get(0).getNofRawLines();
					loadedInfo.setLine(currentLine);
				}
			}
			if (parseMode == 3 && project != null) {
				this.currentFileInstance.cleanRemovedIncludedFiles();
			}

			// Steps back to the including instance only when the loaded path matches the current
			// instance; at the top this sets the current instance to whatever getIncludingFileInfo
			// returns.
			if(currentFileInstance.getParserPath().equals(path)) {	
				setCurrentInstance(currentFileInstance.getIncludingFileInfo());
			}
			break;
		}
		default:
			break;
		}
	}
	
	protected void restoreIncludedFile(String includedFile, int startOffset, int endOffset) {
		assert currentFileInstance != null;
		this.currentFileInstance.restoreIncludedFile(new ParserPath(includedFile), startOffset, endOffset);
	}
	
	/**
	 * The top path yields just the top instance; any other path yields the instances that the top
	 * instance tracks for it.
	 */
	protected List<IDVTFileInstance> getFileInstances(ParserPath path) {
		ArrayList<IDVTFileInstance> result = new ArrayList<IDVTFileInstance>(); 
		if (topFileInstance == null) {
			return result;
		}
		
		if (topFileInstance.getParserPath().equals(path)) {
			result.add(topFileInstance);
			return result;
		}
		result.addAll(topFileInstance.getFileInstances(path));
		return result;
	}
	
	public VlogFileInstance getCurrentInstance() {
		return this.currentFileInstance;
	}

	/**
	 * Synchronized with recordParsingInfo, so a listener is not added while an event is being
	 * dispatched through that method.
	 */
	public synchronized void addParsingListener(IParsingListener listener) {
		parsingListeners.add(listener);
	}
	
	public synchronized void removeParsingListener(IParsingListener listener) {
		parsingListeners.remove(listener);
	}
	
	public synchronized void addPostListener(IParsingListener listener) {
		this.postListeners.add(listener);
	}
	
	public synchronized void removePostListener(IParsingListener listener) {
		this.postListeners.remove(listener);
	}

	/**
	 * ` is a marker for macro reference.
	 * Expands one macro reference per pass until no macro reference is left, then cleans up the result.
	 *  
	 * @param isEscaped is the line unescaped or cleaned
	 */
	public String expandMacros(String input, ToolCompat compat, final VlogLexersStack positionManager
			, IIdentifierIndexerExtension indexer, boolean isEscaped, boolean forceToUnescape) throws VlogException {
		// Each pass of the outer loop expands at most the first macro reference found and rebuilds
		// the input. The loop ends when a pass finds nothing to expand, which returns the
		// cleaned-up text, or when the position manager reports an interrupt, which returns the
		// text expanded so far.
		final String first = input;
		StringBuilder expansionTrace = new StringBuilder();
		while (positionManager == null || !positionManager.isInterrupted()) {
			boolean shouldRestart = false;
			int nextChar = 0;
			int length = input.length();
			char[] chars = new char[length];
			input.getChars(0, length, chars, 0);
			int state = STATE_ZERO;
			StringBuilder macroCandidate = null;
			StringBuilder params = null;
			int nrRndOpens = 0;
			int nextBegin = 0;
			int end = 0;
			boolean lastEscaped = false;
			scan:
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				end = i;
				switch (state) {
				case STATE_ZERO:
					//looking for ` char;
					if (!lastEscaped && c == '`') {
						nextBegin = i;
						
						macroCandidate = new StringBuilder();

						state = STATE_ONE; 
					}
					break;
				case STATE_ONE:
					if (c == '\\') {
						state = STATE_ZERO;
						break;
					}
					// Identifier characters extend the name only until the first whitespace; after
					// that, nextChar counts the spaces skipped, so "`MACRO (a)" still reaches the
					// parenthesis check.
					if (nextChar == 0 && Character.isJavaIdentifierPart(c)) {
						shouldRestart = true;
						if(macroCandidate != null) {
							macroCandidate.append(c);
						}
						break;
					}
					if (Character.isWhitespace(c)) {
						nextChar++;
						break;
					}
					
					// `MACRO ( args) is accepted as well
					if (c == '(' && macroCandidate != null) {
						VlogMacroInfo macroInfo = getMacroByName(macroCandidate.toString(), false);
						if (macroInfo != null && macroInfo.hasParams()) {
							//have params
							params = new StringBuilder();
							state = STATE_TWO;
							break;
						}
					}
					//end of the macro name
					end = end - nextChar - 1;
					break scan;
				case STATE_TWO:
					if(c == '(') {
						nrRndOpens++;
						if(params != null) {
							params.append(c);
						}
						break;
					}
					// A closing parenthesis at depth zero ends the argument list. For "`M(a,b)"
					// end is 6, so the replacement also swallows "(a,b)" and params holds "a,b".
					if(c == ')' && nrRndOpens == 0) {
						break scan;
					}
					if(c == ')') {
						nrRndOpens--;
						if(params != null) {
							params.append(c);
						}
						break;
					}
					if(params != null) {
						params.append(c);
					}
					break; 
				default:
					break;
				}
				if (c == '\\') {
					lastEscaped = !lastEscaped;
				}
				else {
					lastEscaped = false;
				}
			}
			
			// shouldRestart is set only after at least one name character, so a lone backtick or
			// "`\" ends the expansion instead of being looked up.
			if (macroCandidate != null && shouldRestart) {
				String macroName = macroCandidate.toString();
				VlogMacroInfo macroInfo = getMacroByName(macroName, false);
				if (macroInfo == null) {
					String errMsg;
					// Undefined names starting with "VMM_HW_" turn the rest of the name into the
					// message, so `VMM_HW_NOT_SUPPORTED reports "NOT SUPPORTED".
					if (macroName.startsWith("VMM_HW_")) {
						errMsg = macroName.substring(7).replace("_", " ");
					}
					else {
						errMsg = "Undefined macro name: `" + macroName;
					}
					throw new VlogException (ERROR_PREFIX, errMsg, expansionTrace.toString());
				}
				// The trace collects one line per expanded macro, so an error deeper in the
				// expansion names every enclosing macro with its line and file.
				expansionTrace.append(MessageFormat.format("    inside macro {0} at line {1} in ''{2}''",
						macroCandidate.insert(0, "`").toString(),
						macroInfo.getLine(),
						Utils.getInstance().toNormalizedString(macroInfo.getFileInstance().getParserPath().path))
					).append("\n");
				
				String paramsString = null;
				if (params != null) {
					paramsString = params.toString();
				}
				String[] args = paramsString == null? null: splitArgs(paramsString, compat);
				String value = macroInfo.getReplacement(this, args, indexer, macroInfo.isInsideEncrypted(), false);
				
				// Continuing the example, "a " + "x" + " b" gives "a x b", which the next pass
				// scans again so that nested references expand too.
				input = new StringBuilder(input.substring(0, nextBegin)).append(value).append(input.substring(end + 1)).toString();

				if(debugMacroExpansion) {
					StringBuilder debugBuffer = new StringBuilder();
					debugBuffer.append("DVT_DEBUG_MACRO_STRING: Expanded macro: ").append(macroCandidate).append("(");
					if (args != null) {
						for(int i = 0; i < args.length; i++) {
							debugBuffer.append(args[i]);
							if (i < args.length-1) {
								debugBuffer.append(", ");
							}
						}
					}
					debugBuffer.append(")");
					DVTLogger.INSTANCE.logError(debugBuffer.toString());
				}
			}
			
			if(debugMacroExpansion) {
				DVTLogger.INSTANCE.logError("DVT_DEBUG_MACRO_STRING: Original: " + first + " => Expansion: " + input);
			}
			
			if (!shouldRestart) {
				return VlogMacroText.cleanup(this, input, false, 0, null, indexer, isEscaped, forceToUnescape).toString();
			}
		}
		
		return input;
	}

	/**
	 * Splits a macro argument list at the top level commas.
	 */
	public static String[] splitArgs(String argString, final ToolCompat compat) {
		// Splits only at commas outside brackets, braces, parentheses, quoted strings, `"...`"
		// strings and escaped identifiers. For example, a, f(b,c), "x,y" gives three arguments: a,
		// f(b,c) and "x,y". An empty string gives one empty argument.
		if (argString == null) {
			return EMPTY_ARGS;
		}
		
		int count = 0;
		StringBuilder currArg = new StringBuilder();
		List<String> list = new ArrayList<String>();
		char prevC = '\0';
		boolean doubleBackTickOpen = false;
		boolean doubleQuoteOpen = false;
		boolean singleQuoteOpen = false;
		boolean escaped = false;
		for(int i = 0; i < argString.length(); i++) {
			char c = argString.charAt(i);
			// A backtick followed by a double quote toggles a macro string, in which plain double
			// quotes and commas do not count.
			if (!doubleQuoteOpen && !singleQuoteOpen && prevC == '`' && c == '"') {
				//`"
				doubleBackTickOpen = !doubleBackTickOpen;
			} 
			else if (!doubleBackTickOpen && !singleQuoteOpen && !escaped && c == '"') {
				//"
				doubleQuoteOpen = !doubleQuoteOpen;
			}
			else if (!doubleBackTickOpen && !doubleQuoteOpen && escaped && !Character.isWhitespace(c)) {
				singleQuoteOpen = true;
			}
			else if(singleQuoteOpen && c == '\ufff0') {
				singleQuoteOpen = false;
			}
			if (!doubleBackTickOpen && !doubleQuoteOpen) {
				if (!singleQuoteOpen && (c == '{' || c == '(' || c == '[')) {
					currArg.append(c);
					count++;
				} else if (!singleQuoteOpen && (c == '}' || c == ')' || c == ']')) {
					currArg.append(c);
					count--;
				} else if (!singleQuoteOpen && c == ',' && count == 0) {
					list.add(trimAndRestore(currArg));
					currArg.delete(0, currArg.length());
				} else if (compat != ToolCompat.VCS_VLOGAN || 
						(c != '\r' && c != '\n')) {
					//VLOGAN drops line terminators outside quoted strings
					currArg.append(c);
				}
			} else {
				currArg.append(c);
			}
			prevC = c;
			// escaped toggles on consecutive backslashes, so "\\" leaves the next character
			// unescaped.
			escaped = c == '\\' ? !escaped : false;
		}
		list.add(trimAndRestore(currArg));
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * States of expandLine: plain text, escaped identifier, macro name, escaped macro name,
	 * string, and string opened by `".
	 */
	private enum PREPROC_STATE { TEXT, TEXT_ESC, DEFINE, DEFINE_ESC, STRING, STRING_DEF }

	/**
	 * Expands only parameterless macros found in one line and leaves strings untouched; unknown
	 * macros and macros with parameters stay as written. For example, "x `W y" with W defined as 1
	 * becomes "x 1 y". A found macro is indexed, so indexer must be non-null whenever a macro is
	 * found.
	 */
	private StringBuilder expandLine(CharSequence text, int line,
			ParserPath path, IIdentifierIndexerExtension indexer) throws VlogException {
		if (text == null) {
			return null;
		}
		
		PREPROC_STATE state = PREPROC_STATE.TEXT;
		StringBuilder buffer = new StringBuilder();
		int length = text.length();
		int start = 0;
		boolean isEscaped = false;
		boolean prevAt = false;
		
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			
			switch (state) {
			case TEXT:
				if (c == '"' && !isEscaped) {
					if (!prevAt) {
						state = PREPROC_STATE.STRING;
					} else {
						state = PREPROC_STATE.STRING_DEF;
					}
				} else if (c == '`' && i < length - 1) {
					start = buffer.length();
					
					char c2 = text.charAt(i+1);
					if (!prevAt && c2 == '\\') {
						state = PREPROC_STATE.DEFINE_ESC;
					} else if (!prevAt && Character.isJavaIdentifierStart(c2)) {
						state = PREPROC_STATE.DEFINE;
					} else {
						state = PREPROC_STATE.TEXT;
					}
				} else if (c == '\\') {
					state = PREPROC_STATE.TEXT_ESC;
				} else {
					state = PREPROC_STATE.TEXT;
				}
				buffer.append(c);
				break;
			case TEXT_ESC:
				if (Character.isWhitespace(c)) {
					state = PREPROC_STATE.TEXT;
				} else {
					state = PREPROC_STATE.TEXT_ESC;
				}
				buffer.append(c);
				break;
			case DEFINE:
				if (c == '"' && !isEscaped) {
					state = PREPROC_STATE.STRING;
				} else if (!Character.isJavaIdentifierPart(c)) {
					state = PREPROC_STATE.TEXT;
				} else {
					state = PREPROC_STATE.DEFINE;
				}
				
				// The name ends at the first non-identifier character. The name is replaced in the
				// buffer and the terminating character is appended afterwards, so it survives the
				// replacement.
				if (state != PREPROC_STATE.DEFINE) {
					VlogMacroInfo macroInfo = getMacroByName(buffer.substring(start + 1), false);
					
					if (macroInfo != null && !macroInfo.hasParams()) {
						indexer.indexWithFlags(macroInfo.getName(), line, -1, 542,
								true, false, true, macroInfo.isInsideEncrypted());
						buffer.delete(start, buffer.length());
						String[] params = null;
						String val = macroInfo.getReplacement(this, params, line, path, indexer, macroInfo.isInsideEncrypted(), false);
						// An empty replacement only deletes the reference and does not mark the
						// macro as used.
						if (val == null || val.isEmpty()) {
							//empty replacement
						} else {
							buffer.append(val);
							macroInfo.setUsed();
						}
					}
				}
				buffer.append(c);
				break;
			case DEFINE_ESC:
				if (Character.isWhitespace(c)) {
					state = PREPROC_STATE.TEXT;
				} else {
					state = PREPROC_STATE.DEFINE_ESC;
				}
				buffer.append(c);
				if (state != PREPROC_STATE.DEFINE_ESC) {
					VlogMacroInfo macroInfo = getMacroByName(buffer.substring(start + 1, buffer.length() - 1) + '\ufff0', false);
					if (macroInfo != null && !macroInfo.hasParams()) {
						indexer.indexWithFlags(macroInfo.getName(), line, -1, 542,
								true, false, true, macroInfo.isInsideEncrypted());
						buffer.delete(start, buffer.length());
						String[] params = null;
						String val = macroInfo.getReplacement(this, params, line, path, indexer, macroInfo.isInsideEncrypted(), false);
						if (val == null || val.isEmpty()) {
							//empty replacement
						} else {
							buffer.append(val);
							macroInfo.setUsed();
						}
					}
				}
				
				break;
			case STRING:
				if (c == '"' && !isEscaped) {
					state = PREPROC_STATE.TEXT;
				} else {
					state = PREPROC_STATE.STRING;
				}
				buffer.append(c);
				break;
			case STRING_DEF:
				if (c == '"' && !isEscaped) {
					state = PREPROC_STATE.TEXT;
				} else {
					state = PREPROC_STATE.STRING_DEF;
				}
				buffer.append(c);
				
				break;
			}
			
			isEscaped = c == '\\' ? !isEscaped : false;
			prevAt = c == '`' ? !prevAt : false;
		}
		
		// A name that reaches the end of the line never meets a terminator, so it is expanded
		// here.
		if (state == PREPROC_STATE.DEFINE) {
			VlogMacroInfo macroInfo = getMacroByName(buffer.substring(start + 1), false);
			
			if (macroInfo != null && !macroInfo.hasParams()) {
				indexer.indexWithFlags(macroInfo.getName(), line, -1,
						542, true, false, true, macroInfo.isInsideEncrypted());
				buffer.delete(start, buffer.length());
				String[] params = null;
				String val = macroInfo.getReplacement(this, params, line, path, indexer, macroInfo.isInsideEncrypted(), false);
				if (val == null || val.isEmpty()) {
					//empty replacement
				} else {
					buffer.append(val);
					macroInfo.setUsed();
				}
			}
		}

		return buffer;
	}
	
	/**
	 * Each argument is expanded with expandLine and then trimmed, except one that holds a
	 * backslash and ends in whitespace: trimming would remove the whitespace that ends its escaped
	 * identifier. A null array gives null.
	 */
	protected String[] expandArgs(String[] arguments, int line,
			ParserPath path, IIdentifierIndexerExtension indexer) 
		throws VlogException {
		if (arguments == null) {
			return null;
		}
		
		String[] expandedArgs = new String[arguments.length];
		
		for (int i = 0; i < arguments.length; i++) {
			StringBuilder expArg = expandLine(arguments[i], line, path, indexer);
			boolean preserveStringEnd = expArg.length() > 0 && hasTrailingEscapedWhitespace(expArg.toString());
			expandedArgs[i] = preserveStringEnd ? expArg.toString() : trimAndRestore(expArg);
		}
		
		return expandedArgs;
	}
	
/**
 * Returns true if the argument contains a "\" and ends with white-space, in which case it must not be trimmed.
 */
	private boolean hasTrailingEscapedWhitespace(String arg) {
		if(arg == null || arg.isEmpty()) {
			return false;
		}

		boolean hasEsc = false;
		for(int i = 0; i < arg.length(); i++) {
			if(arg.charAt(i) == '\\') {
				hasEsc = true;
				break;
			}
		}

		if (!hasEsc || !Character.isWhitespace(arg.charAt(arg.length() - 1))) {
			return false;
		}

		return true;
	}

	protected static String trimAndRestore(StringBuilder builder) {
		//find all marker characters
		List<Integer> tabPositions = new ArrayList<Integer>();
		for (int i = 0; i < builder.length(); i++) {
			if(builder.charAt(i) == '\ufff0') {
				tabPositions.add(i);
				//replace temporarly to not get trimmed
				builder.setCharAt(i, '?');
			}
		}
		
		String trimmedStr = builder.toString().trim();
		if(tabPositions.isEmpty()) {
			//easy, nothing to restore
			return trimmedStr;
		}
		//trimmed, now turn the marker positions into spaces
		int start = builder.toString().indexOf(trimmedStr);
		builder = new StringBuilder(trimmedStr);
		for (Integer tabOffset : tabPositions) {
			builder.setCharAt(tabOffset-start, ' ');
		}
		return builder.toString();
	}
	
	protected boolean isAmsEnabled() {
		return amsEnabled;
	}

	/**
	 * Builds the keyword set once per combination of the current ams, wreal and timescale flags
	 * and syntax, then serves it from syntaxSetCache.
	 */
	protected Set<String> getSyntaxSet (LanguageSyntax syntax) {
		Map<Boolean, Map<Boolean, Map<LanguageSyntax, Set<String>>>> mapAms = syntaxSetCache.get(amsEnabled);
		if (mapAms == null) {
			mapAms = new HashMap<Boolean, Map<Boolean, Map<LanguageSyntax, Set<String>>>>(2);
			syntaxSetCache.put(amsEnabled, mapAms);
		}
		
		Map<Boolean, Map<LanguageSyntax, Set<String>>> mapWreal = mapAms.get(wrealEnabled);
		if (mapWreal == null) {
			mapWreal = new HashMap<Boolean, Map<LanguageSyntax, Set<String>>>(2);
			mapAms.put(wrealEnabled, mapWreal);
		}
		
		Map<LanguageSyntax, Set<String>> mapTs = mapWreal.get(timescaleFlag);
		if (mapTs == null) {
			mapTs = new EnumMap<LanguageSyntax, Set<String>>(LanguageSyntax.class);
			mapWreal.put(timescaleFlag, mapTs);
		}
		
		Set<String> syntaxSet = mapTs.get(syntax); 
		if (syntaxSet == null) {
			syntaxSet = getKeywordsFor(syntax, timescaleFlag, amsEnabled, wrealEnabled);
			mapTs.put(syntax, syntaxSet);
		}
		
		return syntaxSet;
	}

	/**
	 * The two AMS syntaxes return fixed names without a suffix. SYSTEMVERILOG_1800_2012 and any
	 * syntax not listed fall to the default name. Other names get "_AMS_2.3" when AMS is enabled,
	 * else "_WREAL" when wreal is enabled; for example, 1800-2009 with wreal gives
	 * "SYSTEM_VERILOG_2009_WREAL".
	 */
	protected String getSyntaxName(LanguageSyntax syntaxOrg) {
		String syntaxName;
		switch (syntaxOrg) {
		case VERILOG_AMS_23:
			return "VERILOG_AMS_2.3";
		case SYSTEMVERILOG_AMS:
			return "SYSTEM_VERILOG_AMS";
		case VERILOG_1364_1995_IUS:
			syntaxName = "VERILOG_IUS_95";
			break;
		case VERILOG_1364_1995:
			syntaxName = "VERILOG_1995";
			break;
		case VERILOG_1364_2001_noconfig:
			syntaxName = "VERILOG_2001_NOCONFIG";
			break;
		case VERILOG_1364_2001:
			syntaxName = "VERILOG_2001";
			break;
		case VERILOG_1364_2005:
			syntaxName = "VERILOG_2005";
			break;
		case SYSTEMVERILOG_1800_2005:
			syntaxName = "SYSTEM_VERILOG_2005";
			break;
		case SYSTEMVERILOG_1800_2009:
			syntaxName = "SYSTEM_VERILOG_2009";
			break;
		case SYSTEMVERILOG_1800_2023:
			syntaxName = "SYSTEM_VERILOG_2023";
			break;
		default:
			syntaxName = "SYSTEM_VERILOG_2012";
			break;
		}
		if (amsEnabled) {
			syntaxName = syntaxName.concat("_AMS_2.3");
		} else if (wrealEnabled) {
			syntaxName = syntaxName.concat("_WREAL");				
		}
		return syntaxName;
	}
	
	/**
	 * Judging by its contents, the set lists words that other language variants reserve but the
	 * given syntax does not, built from blocks added per variant. SYSTEMVERILOG_AMS receives only
	 * the eight words added when timescaleFlag is false.
	 */
	public static final HashSet<String> getKeywordsFor(LanguageSyntax language, boolean timescaleFlag, boolean amsEnabled, boolean wrealEnabled) {
		HashSet<String> keywords = new HashSet<String>();

		if(!timescaleFlag) {
			keywords.add("after");
			keywords.add("around");
			keywords.add("dominates");
			keywords.add("endextends");
			keywords.add("hide");
			keywords.add("hard");
			keywords.add("rules");
			keywords.add("virtuals");
		}
		
		// Every syntax except SystemVerilog AMS gets this word.
		if(language != LanguageSyntax.SYSTEMVERILOG_AMS) {
			keywords.add("endconnectmodule");
		}
		
		boolean isNonAmsSyntax = language == LanguageSyntax.SYSTEMVERILOG_1800_2023 || language == LanguageSyntax.SYSTEMVERILOG_1800_2012 || 
				language == LanguageSyntax.SYSTEMVERILOG_1800_2009 || language == LanguageSyntax.SYSTEMVERILOG_1800_2005 || 
				language == LanguageSyntax.VERILOG_1364_2005 || language == LanguageSyntax.VERILOG_1364_2001_noconfig || 
				language == LanguageSyntax.VERILOG_1364_2001 || language == LanguageSyntax.VERILOG_1364_1995 ||
				language == LanguageSyntax.VERILOG_1364_1995_IUS; 
			
		// The Verilog-AMS words are added for the plain Verilog and SystemVerilog syntaxes when
		// AMS is off. "cross" and "string" are left out for SystemVerilog 2005 and later, and
		// "wreal" is left out when wreal is enabled.
		if (!amsEnabled && isNonAmsSyntax) {
			keywords.add("above");
			keywords.add("abs");
			keywords.add("absdelay");
			keywords.add("absdelta");
			keywords.add("abstol");
			keywords.add("access");
			keywords.add("acos");
			keywords.add("acosh");
			keywords.add("ac_stim");
			keywords.add("aliasparam");
			keywords.add("analog");
			keywords.add("analysis");
			keywords.add("asin");
			keywords.add("asinh");
			keywords.add("atan");
			keywords.add("atan2");
			keywords.add("atanh");
			keywords.add("branch");
			keywords.add("ceil");
			keywords.add("connect");
			keywords.add("connectmodule");
			keywords.add("connectrules");
			keywords.add("continuous");
			keywords.add("cos");
			keywords.add("cosh");
			keywords.add("dynamicparam");
			if (language != LanguageSyntax.SYSTEMVERILOG_1800_2023 && language != LanguageSyntax.SYSTEMVERILOG_1800_2012 && 
					language != LanguageSyntax.SYSTEMVERILOG_1800_2009 && 
					language != LanguageSyntax.SYSTEMVERILOG_1800_2005) {
				keywords.add("cross");
			}
			keywords.add("ddt");
			keywords.add("ddt_nature");
			keywords.add("ddx");
			keywords.add("discipline");
			keywords.add("discrete");
			keywords.add("domain");
			keywords.add("driver_update");
			keywords.add("endconnectrules");
			keywords.add("enddiscipline");
			keywords.add("endnature");
			keywords.add("endparamset");
			keywords.add("exclude");
			keywords.add("exp");
			keywords.add("final_step");
			keywords.add("flicker_noise");
			keywords.add("floor");
			keywords.add("flow");
			keywords.add("from");
			keywords.add("ground");
			keywords.add("hypot");
			keywords.add("idt");
			keywords.add("idtmod");
			keywords.add("idt_nature");
			keywords.add("inf");
			keywords.add("initial_step");
			keywords.add("laplace_nd");
			keywords.add("laplace_np");
			keywords.add("laplace_zd");
			keywords.add("laplace_zp");
			keywords.add("last_crossing");
			keywords.add("limexp");
			keywords.add("ln");
			keywords.add("log");
			keywords.add("max");
			keywords.add("merged");
			keywords.add("min");
			keywords.add("nature");
			keywords.add("net_resolution");
			keywords.add("noise_table");
			keywords.add("noise_table_log");
			keywords.add("paramset");
			keywords.add("potential");
			keywords.add("pow");
			keywords.add("realresolve");
			keywords.add("resolveto");
			keywords.add("sin");
			keywords.add("sinh");
			keywords.add("slew");
			keywords.add("split");
			keywords.add("sqrt");
			if (language != LanguageSyntax.SYSTEMVERILOG_1800_2023 && language != LanguageSyntax.SYSTEMVERILOG_1800_2012 && 
					language != LanguageSyntax.SYSTEMVERILOG_1800_2009 && 
					language != LanguageSyntax.SYSTEMVERILOG_1800_2005) {
				keywords.add("string");
			}
			keywords.add("tan");
			keywords.add("tanh");
			keywords.add("timer");
			keywords.add("transition");
			keywords.add("units");
			keywords.add("white_noise");
			if(!wrealEnabled) {
				keywords.add("wreal");
			}
			keywords.add("zi_nd");
			keywords.add("zi_np");
			keywords.add("zi_zd");
			keywords.add("zi_zp");
		}
		
		// Words added by 1800-2012, listed for 1800-2009 and older and for Verilog-AMS 2.3.
		if (language == LanguageSyntax.SYSTEMVERILOG_1800_2009 || language == LanguageSyntax.SYSTEMVERILOG_1800_2005 || 
				language == LanguageSyntax.VERILOG_1364_2005 || language == LanguageSyntax.VERILOG_AMS_23 ||
				language == LanguageSyntax.VERILOG_1364_2001_noconfig || language == LanguageSyntax.VERILOG_1364_2001 ||
				language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("implements");
			keywords.add("interconnect");
			keywords.add("nettype");
			keywords.add("soft");
		}
		
		// Words added by 1800-2009, listed for 1800-2005 and older.
		if (language == LanguageSyntax.SYSTEMVERILOG_1800_2005 || language == LanguageSyntax.VERILOG_1364_2005 || 
				language == LanguageSyntax.VERILOG_AMS_23 ||
				language == LanguageSyntax.VERILOG_1364_2001_noconfig || language == LanguageSyntax.VERILOG_1364_2001 ||
				language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("accept_on");
			keywords.add("checker");
			keywords.add("endchecker");
			keywords.add("eventually");
			keywords.add("global");
			keywords.add("nexttime");
			keywords.add("implies");
			keywords.add("let");
			keywords.add("reject_on");
			keywords.add("restrict");
			keywords.add("s_nexttime");
			keywords.add("s_always");
			keywords.add("s_eventually");
			keywords.add("s_until");
			keywords.add("s_until_with");
			keywords.add("strong");
			keywords.add("sync_accept_on");
			keywords.add("sync_reject_on");
			keywords.add("until");
			keywords.add("until_with");
			keywords.add("untyped");
			keywords.add("weak");
		}
		// SystemVerilog words, listed for the Verilog variants only. "cross" is skipped under AMS,
		// and "string" is skipped when AMS is enabled or the syntax is Verilog-AMS 2.3.
		if (language == LanguageSyntax.VERILOG_1364_2005 || language == LanguageSyntax.VERILOG_AMS_23 ||
				language == LanguageSyntax.VERILOG_1364_2001_noconfig || language == LanguageSyntax.VERILOG_1364_2001 ||
				language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("alias");
			keywords.add("always_comb");
			keywords.add("always_ff");
			keywords.add("always_latch");
			keywords.add("assert");
			keywords.add("assume");
			keywords.add("before");
			keywords.add("bind");
			keywords.add("bins");
			keywords.add("binsof");
			keywords.add("bit");
			keywords.add("break");
			keywords.add("byte");
			keywords.add("chandle");
			keywords.add("class");
			keywords.add("clocking");
			keywords.add("const");
			keywords.add("constraint");
			keywords.add("context");
			keywords.add("continue");
			keywords.add("cover");
			keywords.add("covergroup");
			keywords.add("coverpoint");
			if(!amsEnabled && language != LanguageSyntax.VERILOG_AMS_23 && language != LanguageSyntax.SYSTEMVERILOG_AMS) {
				keywords.add("cross");
			}
			keywords.add("dist");
			keywords.add("do");
			keywords.add("endclass");
			keywords.add("endclocking");
			keywords.add("endgroup");
			keywords.add("endinterface");
			keywords.add("endpackage");
			keywords.add("endprogram");
			keywords.add("endproperty");
			keywords.add("endsequence");
			keywords.add("enum");
			keywords.add("expect");
			keywords.add("export");
			keywords.add("extends");
			keywords.add("extern");
  		  	keywords.add("final");
			keywords.add("first_match");
			keywords.add("foreach");
			keywords.add("forkjoin");
			keywords.add("iff");
			keywords.add("ignore_bins");
			keywords.add("illegal_bins");
			keywords.add("import");
			keywords.add("inside");
			keywords.add("int");
			keywords.add("interface");
			keywords.add("intersect");
			keywords.add("join_any");
			keywords.add("join_none");
			keywords.add("local");
			keywords.add("logic");
			keywords.add("longint");
			keywords.add("matches");
			keywords.add("modport");
			keywords.add("new");
			keywords.add("null");
			keywords.add("option");
			keywords.add("package");
			keywords.add("packed");
			keywords.add("priority");
			keywords.add("program");
			keywords.add("property");
			keywords.add("protected");
			keywords.add("pure");
			keywords.add("rand");
			keywords.add("randc");
			keywords.add("randcase");
			keywords.add("randsequence");
			keywords.add("randomize");
			keywords.add("ref");
			keywords.add("return");
			keywords.add("sequence");
			keywords.add("shortint");
			keywords.add("shortreal");
			keywords.add("solve");
			keywords.add("static");
			if(!amsEnabled && language != LanguageSyntax.VERILOG_AMS_23) {
				keywords.add("string");
			}
			keywords.add("struct");
			keywords.add("super");
			keywords.add("tagged");
			keywords.add("this");
			keywords.add("throughout");
			keywords.add("timeprecision");
			keywords.add("timeunit");
			keywords.add("type");
			keywords.add("typedef");
			keywords.add("union");
			keywords.add("unique");
			keywords.add("var");
			keywords.add("virtual");
			keywords.add("void");
			keywords.add("wait_order");
			keywords.add("wildcard");
			keywords.add("with");
			keywords.add("within");
		}
		
		// The narrower blocks below go down to 1364-1995, each adding words that later Verilog
		// revisions reserve.
		if(language == LanguageSyntax.VERILOG_1364_2001_noconfig || language == LanguageSyntax.VERILOG_1364_2001
				|| language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("uwire");
		}

		if(language == LanguageSyntax.VERILOG_1364_2001_noconfig
				|| language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("automatic");
		}
		
		if(language == LanguageSyntax.VERILOG_1364_2001_noconfig || language == LanguageSyntax.VERILOG_1364_1995) {
			keywords.add("cell");
			keywords.add("config");
			keywords.add("design");
			keywords.add("endconfig");
			keywords.add("incdir");
			keywords.add("include");
			keywords.add("liblist");
			keywords.add("library");
			keywords.add("use");
		}
		
		if(language == LanguageSyntax.VERILOG_1364_1995 || language == LanguageSyntax.VERILOG_1364_1995_IUS) {
			keywords.add("generate");
			keywords.add("endgenerate");
			keywords.add("genvar");
			keywords.add("localparam");
		}

		if (language == LanguageSyntax.VERILOG_1364_1995) {
			keywords.add("pulsestyle_onevent");
			keywords.add("pulsestyle_ondetect");
			keywords.add("showcancelled");
			keywords.add("noshowcancelled");
		}
		return keywords;
	}

	protected void setSyntaxMap(Map<String, String> extensionSyntaxMap) {
		this.extensionSyntaxMap = extensionSyntaxMap;
	}

	/** Returns the syntax mapped to the extension of the given file, or the default syntax */
	protected LanguageSyntax syntaxForFile(String filePath) {
		if (extensionSyntaxMap == null) {
			return getDefaultSyntax();
		}
		String extension = "." + Path.fromOSString(filePath).getFileExtension();
		if (extensionSyntaxMap.containsKey(extension)) {
			String syntaxName = extensionSyntaxMap.get(extension);
			if (syntaxByName.containsKey(syntaxName)) {
				return syntaxByName.get(syntaxName);
			}
			return getDefaultSyntax();
		}
		return getDefaultSyntax();
	}

	protected void setRestoreMode(boolean alFlag) {
		this.alFlag = alFlag;
	}
	
	protected boolean getAlFlag() {
		return this.alFlag;
	}
	
	public String crossPlatformPath(String filePath) {
		return DVTUtilsCommon.INSTANCE.getCrossPlatformPath(filePath);
	}
	
	/**
	 * Without a project the path is returned unchanged.
	 */
	public String substituteFile(String filePath) {
		if(project == null) {
			return filePath;
		}
		return DVTUtilsCommon.INSTANCE.getFileSubstitute(project.getProject(), filePath);
	}
	
	public void setSkipFilter (SkipCompileFilter filter) {
		this.skipCompileFilter = filter;
	}

	public void setShallowFilter (ShallowCompileFilter filter) {
		this.shallowCompileFilter = filter;
	}
	
	public void setEncryptedFilter (EncryptedCodeAutoFilter filter) {
		this.encryptedCodeAutoFilter = filter;
	}

	public void setEncryptedDefineFilter (EncryptedCodeAutoDefineByNameFilter filter) {
		this.encryptedAutoDefineFilter = filter;
	}
	
	/**
	 * Checks the file's absolute path; without a filter no file is skipped.
	 */
	public boolean shouldSkipFile (File file) {
		if (skipCompileFilter == null) {
			return false;
		}
		
		ParserPath path = new ParserPath(file.getAbsolutePath());
		return skipCompileFilter.shouldSkip(path, true);
	}

	/**
	 * The checks run in order: a null element gives false, then the environment override wins,
	 * then a missing filter, declaration or path gives false. Only then does the filter decide, by
	 * declaration path, full name and mode.
	 */
	public boolean shouldShallow (RfNamedElement namedElement, ShallowCompileMode shallowMode) {
		if (namedElement == null) {
			return false;
		}
		
		if (shallowCompileOverride != null) {
			return shallowCompileOverride;
		}
		
		if (shallowCompileFilter == null) {
			return false;
		}

		RfDefElement declarationElement = namedElement.getDeclaration();
		if (declarationElement == null) {
			return false;
		}
		
		ParserPath path = declarationElement.getParserPath();
		if (path == null) {
			return false;
		}

		return shallowCompileFilter.shouldShallow(path.path, namedElement.getFullName(), shallowMode);
	}

	public boolean hasEncryptedAutoPath (ParserPath path) {
		if (encryptedCodeAutoFilter == null) {
			return false;
		}
		
		return encryptedCodeAutoFilter.hasEncryptedCodeAutoPath(path);
	}

	public boolean hasEnabledEncryptedAuto () {
		if (encryptedCodeAutoFilter == null) {
			return false;
		}
		
		return encryptedCodeAutoFilter.hasEnabledEncryptedCodeAuto();
	}
	
	public EncryptedCodeAutoFilter getEncryptedFilter() {
		return encryptedCodeAutoFilter;
	}
	
	public void setFileAutoLink(boolean autoLink) {
		fileAutoLinkEnabled = autoLink;
	}
	
	public boolean isFileAutoLink() {
		return fileAutoLinkEnabled;
	}
	
	protected void resetInstanceCounter() {
		nextInvocNumber = 1;
	}
	
	protected int getInstanceCounter() {
		return nextInvocNumber;
	}
	
	/**
	 * Extracts the header comment found before the first line of code.
	 */ 
	public static CommentBlock extractHeaderComment(IDVTFileInstance instance, int line) {
		// Returns null when the instance has no comments table.
		if (instance == null) {
			return null;
		}

		CommentsTable comments = instance.getComments();
		if (comments == null) {
			//curr comment list does not exist
			return null;
		}

		// Taken before the loop, so the table's header candidate is available for the fallback
		// below.
		HeaderCommentBlock docCandidate = comments.getHeaderCandidateOnce();
		int currLine = 0;
		int startLine = -1;
		int endLine = 0;
		int lineOfCode = comments.getFirstLineOfCode();
		String headerString = "";
		boolean cont = true;

		// Each pass gathers a run of comments whose start lines follow each other, removing them
		// from the table. A run that is blank or matches a configured pattern or ignored matcher
		// is passed over and the next run is tried. The first run that matches nothing becomes the
		// header. When a pass finds no comment, the header candidate is used instead.
		while (currLine < lineOfCode && cont) {
			StringBuilder commentBuff = new StringBuilder();
			currLine = endLine;
			endLine = -1;
			for (int i = currLine + 1; i < lineOfCode; i++) {
				Comment cmt = comments.get(i);
				if (Comment.isComment(cmt)) {
					int currentStartLine = cmt.getStartLine();
					int currentEndLine = cmt.getEndLine();
					if (currentStartLine == endLine + 1 || endLine < 0) {
						endLine = currentEndLine;

						comments.remove(i);

						String tmpString = cmt.getComment();
						commentBuff.append(tmpString).append('\n');
						if (startLine < 0) {
							startLine = currentStartLine;
						}
						continue;
					}
				} 
				break;
			}

			headerString = commentBuff.toString();
			if(headerString.isEmpty()) {
				break;
			}
			//continue with the next block if this one is blank or matches a header pattern
			cont = (headerString.trim().isEmpty() 
					|| matchesAnyPattern(headerString, commentPreferences.getPatterns()) 
					|| matchesAnyMatcher(headerString, commentPreferences.getIgnoredMatchers()));
		}
		
		if (!headerString.isEmpty()) {
			return new CommentBlock(null, headerString, startLine, false, Comment.CommentStyle.NONE_KIND, Comment.CommentStyle.NONE_KIND );
		} else if(docCandidate != null) {
			return docCandidate.getOnlyHeaderComment();
		}
		
		return null;
	}

	/** 
	 * Test if a string matches any of the patterns given
	 */
	private static boolean matchesAnyPattern (String targetString, Collection<Pattern> patterns ) {
		if (patterns == null || patterns.isEmpty()) {
			return false;
		}

		for (Pattern pattern : patterns) {
			if (pattern.matcher(targetString).find()) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesAnyMatcher (String targetString, Set<StringMatcher> matchers ) {
		if (matchers == null || matchers.isEmpty()) {
			return false;
		}

		for (StringMatcher matcher : matchers) {
			if (matcher.match(targetString)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Extract a comment block associated to a code element, optionally with the file header comment
	 * @param instance file instance 
	 * @param defLine line where the element starts
	 * @param line whether the comment above the element is extracted
	 * @param reparseLine line of the remainder comment
	 * @param remainder whether the remainder comment is extracted
	 * 
	 * @return comment attached to the given code element 
	 */
	public static CommentBlock extractComment(IDVTFileInstance instance, int defLine, boolean line, int reparseLine, boolean remainder, boolean findHeader) {
		CommentBlock ret = extractCommentFor(instance, defLine, line, reparseLine, remainder);
		boolean doHeaderComment = findHeader & commentPreferences.isCheckHeader();

		if(!doHeaderComment) {
			return ret;
		}

		CommentBlock headerComment = extractHeaderComment (instance, defLine);
		if (headerComment == null) {
			return ret;
		} else {
			if (ret == null) {
				return headerComment;
			}
			ret.setHeaderComment(headerComment.getRawAboveComment());

			return ret;
		}
	}

	/** 
	 * Extract a comment block associated to a code element
	 * @param instance file instance 
	 * @param defLine line where the element starts
	 * @param line whether the comment above the element is extracted
	 * @param reparseCol line of the remainder comment
	 * @param remainder whether the remainder comment is extracted
	 * 
	 * @return comment attached to the given code element 
	 */
	public static CommentBlock extractCommentFor(IDVTFileInstance instance, int defLine, boolean line, int reparseCol, boolean remainder) {
		// Passes 0 as startCol, so the upward search for the comment above may reach the first
		// line.
		return extractCommentRange(instance, defLine, 0, line, reparseCol, remainder);
	}

	/**
	 * Returns null for a -1 line, a null instance or a missing comments table, and also when the
	 * preferences disable both the comment above and the remainder comment. Every comment it
	 * returns is removed from the table, so no comment is attached to two elements.
	 */
	public static CommentBlock extractCommentRange(IDVTFileInstance instance, int startLine, int startCol, boolean line, int endLine, boolean remainder) {
		if (startLine == -1 || endLine == -1) {
			return null;
		}

		if (instance == null) {
			return null;
		}
		CommentsTable comments = instance.getComments();
		if (comments == null) {
			//curr comment list does not exist
			return null;
		}

		boolean doInline = line & commentPreferences.isCheckAbove();
		boolean doRemainder = remainder & commentPreferences.isCheckInline();
		
		/** Do nothing if required comments are not needed. */
		if (!doInline && !doRemainder) {
			return null;
		}
		
		Comment sl = comments.get(startLine);
		boolean pragmaProtected = false;
		if(Comment.isComment(sl)) {
			pragmaProtected = sl.isProtected();
		}
		
		Comment remainderc = null;
		// The remainder comment at endLine is taken and removed even when no comment above is
		// found, so it can be returned alone.
		if (doRemainder) {
			remainderc = comments.get(endLine);
			comments.remove(endLine);
		}
		if (!doInline) {
			if(remainderc != null && Comment.isComment(remainderc)) {
				return new CommentBlock(remainderc.getRawComment(), null, -1, pragmaProtected, remainderc.getKind(), Comment.CommentStyle.NONE_KIND);
			}
			else {
				return null;
			}
		}
		
		//comment above defLine
		int tmpLine = startLine - 1;
		Comment currentLine = comments.get(tmpLine);

		/*
		 * skip the empty lines above, at most the configured number of lines
		 */
		while (Comment.isEmptyLine(currentLine) && (tmpLine > startCol) && (tmpLine > startLine - 1 - commentPreferences.getMaxWidth())) {
			tmpLine--;
			currentLine = comments.get(tmpLine);
		}
		
		// A code line or an inline comment directly above ends the search, leaving only the
		// remainder comment, if any.
		if (!Comment.isComment(currentLine) || currentLine.isInline()) {
			if(!Comment.isComment(currentLine)) {
				comments.remove(tmpLine);
			}
			if(remainderc != null && Comment.isComment(remainderc)) {
				return new CommentBlock(remainderc.getRawComment(), null, -1, 
							pragmaProtected, remainderc.getKind(), Comment.CommentStyle.NONE_KIND);
			}
			else {
				return null;
			}
		}

		int firstCodeLine = comments.getFirstLineOfCode();
		// A comment above the first line of code, or any comment when the first line is unknown,
		// becomes a HeaderCommentBlock registered on the table as well.
		boolean attachAsHeader = firstCodeLine < 0 || startLine == firstCodeLine;

		// A multi-line comment is taken whole as the comment above.
		if (currentLine.getKind() == Comment.CommentStyle.ML_KIND || currentLine.getKind() == Comment.CommentStyle.ML2_KIND) {
			//accept the comment
			comments.remove(tmpLine);
			Comment curCmt = currentLine;
			
			if(remainderc == null || !Comment.isComment(remainderc)) {
				CommentBlock tmpCom = new CommentBlock(null, curCmt.getRawComment(), curCmt.getStartLine(), pragmaProtected, Comment.CommentStyle.NONE_KIND, curCmt.getKind()); 
				if (attachAsHeader) {
					tmpCom = new HeaderCommentBlock(tmpCom);
					comments.setHeaderCommentBlock(tmpCom);
				}
				return tmpCom;
			}
			else {
				//attach the line remainder comment as it is
				CommentBlock tmpCom = new CommentBlock(remainderc.getRawComment(), curCmt.getRawComment(), curCmt.getStartLine(), pragmaProtected, remainderc.getKind(), curCmt.getKind()); 
				if (attachAsHeader) {
					tmpCom = new HeaderCommentBlock(tmpCom);
					comments.setHeaderCommentBlock(tmpCom);
				}
				return tmpCom;
			}
		}

		// join consecutive single line comments
		int realStartLine = tmpLine;
		while (currentLine.getKind() == Comment.CommentStyle.SL_KIND) {
			realStartLine--;
			currentLine = comments.get(realStartLine);
			if(realStartLine <= startCol || !Comment.isComment(currentLine) || currentLine.isInline() 
					|| currentLine.getKind() != Comment.CommentStyle.SL_KIND) {
				realStartLine++;
				break;
			}
		}

		StringBuilder buff = new StringBuilder();
		Comment cmt = null;
		Comment.CommentStyle prevKind = Comment.CommentStyle.NONE_KIND;
		// Each joined comment loses its trailing line breaks and gets exactly one newline, so the
		// block has one line per comment.
		for (int commentLine = realStartLine; commentLine < tmpLine + 1; commentLine++) {
			cmt = comments.get(commentLine);
			comments.remove(commentLine);
			if (cmt != null) {
				prevKind = cmt.getKind();
				// each comment line ends with a newline
				buff.append(stripTrailingNewlines(cmt.getRawComment())).append("\n");
			}
		}

		if(remainderc == null || !Comment.isComment(remainderc)) {
			CommentBlock tmpCom = new CommentBlock(null, buff.toString(), realStartLine, pragmaProtected, Comment.CommentStyle.NONE_KIND, prevKind);
			if (attachAsHeader) {
				tmpCom = new HeaderCommentBlock(tmpCom);
				comments.setHeaderCommentBlock(tmpCom);
			}

			return tmpCom;
		}
		else {
			//attach the line remainder comment as it is
			CommentBlock tmpCom = new CommentBlock(remainderc.getRawComment(), buff.toString(), realStartLine, pragmaProtected, remainderc.getKind(), prevKind);
			if (attachAsHeader) {
				tmpCom = new HeaderCommentBlock(tmpCom);
				comments.setHeaderCommentBlock(tmpCom);
			}

			return tmpCom;
		}
	}
	
	/**
	 * Removes the trailing line terminators
	 * @param commentContent
	 */
	private static String stripTrailingNewlines(String commentContent) {
		int endIndex = commentContent.length();
		for (int i = commentContent.length() - 1; i >= 0; i--) {
			 char c = commentContent.charAt(i);
			 if (c == '\n' || c == '\r') {
				 endIndex--;
			 } else {
				 break;
			 }
		}
		return commentContent.substring(0, endIndex);
	}
	
	public static String getWarningPrefix() {
		return warningMessagePrefix;
	}

	/**
	 * Joins the problem's ID, its enum name, ": " and its formatted message.
	 */
	public static String formatNonStandard(RfNonStandardProblem nonStd, Object...args) {
		//NON_STANDARD_
		return new StringBuilder().append(nonStd.getID()).append(nonStd.name()).append(": ").append(nonStd.getMessage(args)).toString();
	}
	

	public void setAllowEmptyMacroRefs(boolean allowEmptyMacroRefs) {
		this.allowEmptyMacroRefs = allowEmptyMacroRefs;
	}
	
	public void setAllowArgMacroRefs(boolean allowArgMacroRefs) {
		this.allowArgMacroRefs = allowArgMacroRefs;
	}
	
	/**
	 * Unknown names reset the default to 1800-2009 instead of keeping the previous one.
	 */
	public synchronized   void setDefaultSyntax(String syntaxName) {
		if (syntaxByName.containsKey(syntaxName)) {
			defaultSyntax = syntaxByName.get(syntaxName);
		} else {
			defaultSyntax = LanguageSyntax.SYSTEMVERILOG_1800_2009;
		}
	}
	
	public static LanguageSyntax getDefaultSyntax() {
		return defaultSyntax;
	}

	public WaiverStatus getWaiverStatus(String typeStr) {
		return WaiverStatus.from(typeStr);
	}
	
	public void addWaiverPragma(String filePath, LanguageSyntax syntax, int lineNr, WaiverStatus waiverStatus,
		String[] ruleNames, String waiverName, String description, boolean isUvmf, boolean fromNested) {
		try {
			PostWaiver post = new PostWaiver();
			post.setPathSyntax("simple");
			post.setName(waiverName);
			post.setStatus(waiverStatus);
			post.setType(isUvmf ? WaiverType.UVMF_CUSTOM_PRAGMA : WaiverType.PRAGMA);
			post.addLineRange(new LineRange(lineNr, lineNr));
			String path = DVTStringUtil.intern(ro.evvono.dvt.utils.Utils.normalizePath(filePath));
			post.addFile(path);
			post.addPath(path);
			if (ruleNames != null) {
				for (int i = 0; i < ruleNames.length; i++) {
					if (ruleNames[i].trim().length() == 0) {
						continue;
					}
					post.addRuleName(ruleNames[i]);
				}
			}
			if (waiverName == null || waiverName.isEmpty()) {
				waiverName = "@" + new File(filePath).getName() + "-" + lineNr + ":" + lineNr;
				post.setName(waiverName);				
			}
			if (description != null && !description.isEmpty()) {
				post.setDescription(description);
			}
			Map<String, PostWaiver> currWaivers = currentWaivers();
			if (currWaivers == null) {
				return;
			}
			if (currWaivers.containsKey(waiverName)){
				String errorMessage;
				int errorLine;
				if (isUvmf) {
					errorMessage = "Unexpected uvmf begin pragma with same name: " + waiverName + " at line: "
					+ (currWaivers.get(waiverName).getLineRanges().get(0).getStart() - 1) + ".";
					errorLine = lineNr - 1;
				} else {
					errorMessage = "Unexpected @DVT_LINTER_WAIVER_START with same name: " + waiverName + " at line: "
					+ currWaivers.get(waiverName).getLineRanges().get(0).getStart() + ".";
					errorLine = lineNr;
				}
				reportProblem("*** Error: ", filePath, syntax, errorLine, errorMessage,
					currentFileInstance == null ? 0 : currentFileInstance.getIndex(), null, fromNested);
				return;
			}
			currWaivers.put(waiverName, post);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}
	}

	public void endWaiverPragma(String filePath, LanguageSyntax syntax, int lineNr, String waiverName, boolean isUvmf, boolean fromNested) {
		try {
			Map<String, PostWaiver> currWaivers = this.currentWaivers();
			if (currWaivers == null || currWaivers.isEmpty()) {
				String errorMessage;
				int errorLine;
				if (isUvmf) {
					errorMessage = "Unexpected uvmf end pragma (no starting uvmf begin pragma found)";
					errorLine = lineNr + 1;
				} else {
					errorMessage = "Unexpected @DVT_LINTER_WAIVER_END (no starting @DVT_LINTER_WAIVER_START found)";
					errorLine = lineNr;
				}
				reportProblem("*** Error: ", filePath, syntax, errorLine, errorMessage,
						currentFileInstance == null ? 0 : currentFileInstance.getIndex(), null, fromNested);
				return;
			}
			PostWaiver post = currWaivers.get(waiverName);
			if(post == null && (waiverName != null && !waiverName.isEmpty())) {
				String errorMessage;
				if (isUvmf) {
					errorMessage = "Unexpected uvmf end pragma (no starting uvmf begin pragma found with the name: '" + waiverName + "')";
					lineNr = lineNr + 1;
				} else {
					errorMessage = "Unexpected @DVT_LINTER_WAIVER_END (no starting @DVT_LINTER_WAIVER_START found with the name: '" + waiverName + "')";
				}
				reportProblem("*** Error: ", filePath, syntax, lineNr, errorMessage,
					currentFileInstance == null ? 0 : currentFileInstance.getIndex(), null, fromNested);
				return;
			}
			if(post == null && (waiverName == null || waiverName.isEmpty())) {
				// Walks to the last entry, the most recently opened waiver.
				Map.Entry<String, PostWaiver> tmpentry = null;
				Iterator<Map.Entry<String, PostWaiver>> iterator = currWaivers.entrySet().iterator();
				while (iterator.hasNext()) {
					tmpentry = iterator.next();
				} 
				if(tmpentry != null) {
					post = tmpentry.getValue();
				}
			}
			if(post == null) {
				return;
			}
			currWaivers.remove(post.getName());
			
			if(post.getStatus() == WaiverStatus.NONE) {
				return;
			}
			
			// Extends the range to the end line. A name still equal to the automatic one-line form
			// is rebuilt from the full range, and an empty description gets a default one naming
			// the file and range.
			post.getLineRanges().get(0).setEnd(lineNr);		
			String path = new File( post.getPaths().get(0)).getName();
			String currentLineString = post.getLineRanges().get(0).toString();
		
			if (post.getName() == null || post.getName().trim().isEmpty() || 
				post.getName().equals("@" + path + "-" + post.getLineRanges().get(0).getStart() 
					+ ":" + post.getLineRanges().get(0).getStart())) {
				
				post.setName("@" + path + "-" + currentLineString);
			}
			if(post.getDescription() == null || post.getDescription().isEmpty()) {
				post.setDescription("Code Waiver in file '" + path + "' lines " + currentLineString);				
			}
			
			recordWaiver(post);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}

	}
	
	/**
	 * Reports each waiver still open in the top scope at line max(1, lineNr), then empties that
	 * scope.
	 */
	public void flushWaivers (String filePath, LanguageSyntax syntax, int lineNr, boolean fromNested) {
		Map<String, PostWaiver> currWaivers = this.currentWaivers();
		if (currWaivers == null || currWaivers.isEmpty()) {
			return;
		}

		//report the waiver pragmas that were not closed
		for(PostWaiver w : currWaivers.values()) {
			String errorMessage;
			if(w.getType() == WaiverType.UVMF_CUSTOM_PRAGMA) {
				errorMessage = "Expecting uvmf end pragma waiver pragma started at " + 
					(w.getLineRanges().get(0).getStart() -1) + ".";
			} else {
				errorMessage = "Expecting @DVT_LINTER_WAIVER_END waiver pragma started at " + 
					w.getLineRanges().get(0).getStart() + ".";
			}
			
			reportProblem("*** Error: ", filePath, syntax, Math.max(1, lineNr), errorMessage,
				currentFileInstance == null ? 0 : currentFileInstance.getIndex(), null, fromNested);
		}
		currWaivers.clear();	
	}
	
	private Map<String,PostWaiver> currentWaivers() {
		if (waiverScopes == null || waiverScopes.isEmpty()) {
			return null;
		}
		
		return waiverScopes.peek();
	}
	
	/**
	 * Scopes nest, and each gets an ordered map so endWaiverPragma can find the most recently
	 * opened waiver.
	 */
	public void pushWaiverScope() {
		if (waiverScopes == null) {
			waiverScopes = new ArrayDeque<Map<String, PostWaiver>>();;
		}
		
		waiverScopes.push(new LinkedHashMap<String, PostWaiver>());
	}
	
	/**
	 * Reports the waivers still open before dropping the scope; a pop with no scope throws, and
	 * the exception is logged.
	 */
	public void popWaiverScope(String filePath, LanguageSyntax syntax, int lineNr, boolean fromNested) {
		try {
			//report all waiver pragmas still open, then drop the scope
			flushWaivers(filePath, syntax, lineNr, fromNested);

			waiverScopes.pop();			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}
	}
	
	/**
	 * Stores the waiver under its first path only when the project has linting enabled and the
	 * status is not NONE.
	 */
	protected final void recordWaiver(PostWaiver pWaiver) {
		if (!project.isLintingEnabled()) {
			return;
		}
		if(pWaiver.getStatus() == WaiverStatus.NONE) {
			return;
		}
	
		ParserPath path = new ParserPath(pWaiver.getPaths().get(0));
		List<PostWaiver> list = waiverPragmasByFile.get(path);

		if (list == null) {
			list = new ArrayList<PostWaiver>();
			waiverPragmasByFile.put(path, list);
		} 
		list.add(pWaiver);
	}
		
	/**
	 * These delegates write into the current instance, which must be set by a file start first.
	 */
	public void newLine(int offset) {
		this.currentFileInstance.newLine(offset);
	}

	/**
	 * With trackOnOriginalLine, the token line is counted on the including instance when there is
	 * one, otherwise on the current instance.
	 */
	public void nextTokenLine2(int offset, boolean trackOnOriginalLine) {
		if(trackOnOriginalLine && this.currentFileInstance.getIncludingFileInfo() != null) {
			this.currentFileInstance.getIncludingFileInfo().nextTokenLine(offset);
		}
		else {
			this.currentFileInstance.nextTokenLine(offset);
		}
	}

	/**
	 * Keeps single-line comments only if isCheckDeprecated is set, ML comments only if
	 * isCheckNonStandard is set, and ML2 comments only if multi-line-2 comments are enabled; with
	 * commentsDisabled it keeps none.
	 */
	public void addComment(Comment op) {
		if(commentsDisabled) {
			return;
		}
		if(!commentPreferences.isCheckDeprecated() && op.getKind() == Comment.CommentStyle.SL_KIND) {
			return;
		}
		if(!commentPreferences.isCheckNonStandard() && op.getKind() == Comment.CommentStyle.ML_KIND) {
			return;
		}
		if(!commentPreferences.isMultiLine2CommentEnabled() && op.getKind() == Comment.CommentStyle.ML2_KIND) {
			return;
		}
		this.currentFileInstance.addComment(op);
	}
	
	public void addDefaultNettype(int line, String nettype) {
		this.currentFileInstance.addDefaultNettype(line, nettype);
	}

	public void addTimescale(int line, String timeSpec) {
		this.currentFileInstance.addTimescale(line, timeSpec);
	}

	/**
	 * Passes the override implicits when set, else the defaults.
	 */
	public void resetTimescale(int line) {
		this.currentFileInstance.resetTimescale(line, getDefaultHidImplicits());
	}

	/**
	 * A null argument restores the default preferences for every instance, because the field is
	 * static.
	 */
	public static synchronized void setCommentPreferences(DVTCodeCommentsPreferences prefs) {
		commentPreferences = prefs == null ? new DVTCodeCommentsPreferences() : prefs;
	}
	
	/**
	 * On a new incremental build, the top instance becomes current and all defines of the
	 * invocation are purged first. The purge runs before macroInfoByName is recreated, so its
	 * lookups still go through the current instance. Then all incremental maps start empty.
	 */
	protected final void initFileState(boolean newIncBuild, int newIterationNr) {
		if (newIncBuild) {
			currentFileInstance = getTopFileInstance();
			if (currentFileInstance != null) {
					purgeDefinesInInvocation(false, true, newIterationNr);
			}
		}
		macroInfoByName = new HashMap<String, VlogMacroInfo>();
		macroDependencies = new HashMap<String, Set<ParserPath>>();
		includedFileStates = new HashMap<ParserPath, DVTPair<ParserPath,Boolean>>();
		dependentPaths = new HashSet<ParserPath>();
		trackedInstances = new HashSet<VlogFileInstance>();
	}	

	/**
	 * With these maps null, lookups fall back to the current instance, dependencies stop being
	 * recorded and isIncludeFileUnchanged asks for every include to be parsed.
	 */
	protected final void clearFileState() {
		macroInfoByName = null;
		macroDependencies = null;
		includedFileStates = null;
		dependentPaths = null;
		trackedInstances = null;
	}	
	
	/**
	 * No effect while clearFileState has nulled the map.
	 */
	protected final void putMacroInfo(String macroName, VlogMacroInfo macroInfo) {
		if (macroInfoByName != null) {
			macroInfoByName.put(macroName, macroInfo);
		}
	}
	
	/**
	 * Records the use for the current file and every file that includes it, so a redefinition also
	 * marks the including files as dependent. A current instance is required.
	 */
	public final void markMacroUsed(String macroName, boolean forExpand) {
		VlogFileInstance instance = currentFileInstance;
		do {
			recordMacroDependency(macroName, instance.getParserPath());
		} while ((instance = instance.getIncludingFileInfo()) != null);
	}
	
	public final void markMacroTextUsed(String macroName, VlogMacroText text) {
		VlogFileInstance instance = currentFileInstance;
		do {
			recordMacroDependency(macroName, instance.getParserPath());
		} while ((instance = instance.getIncludingFileInfo()) != null);
	}

	/**
	 * Nothing is recorded while incremental parsing is disabled or after clearFileState.
	 */
	private final void recordMacroDependency(String macroName, ParserPath path) {
		if (incrementalDisabled) {
			return;
		}
		if (macroDependencies == null) {
			return;
		}
		
		Set<ParserPath> paths = macroDependencies.get(macroName);
		if (paths == null) {
			paths = new HashSet<ParserPath>();
			macroDependencies.put(macroName, paths);
		}
		paths.add(path);
	}
	
	/**
	 * Returns true if the included file has to be parsed. When an already parsed file does not depend on
	 * changed macros, a file instance is created for it without parsing it again and false is returned.
	 */
	protected final boolean isIncludeFileUnchanged(File includedPath, int offset, int index) {
		// Parsing is required whenever the incremental state is off or missing, or when no entry
		// for the path exists or its flag is true, which markFileDone sets. Only an entry whose
		// flag is still false from markFileStarted can skip parsing.
		if (incrementalDisabled) {
			return true;
		}
		if (includedFileStates == null) {
			return true;
		}
		if (dependentPaths == null) {
			return true;
		}
		
		ParserPath path = new ParserPath(includedPath.getAbsolutePath());
		DVTPair<ParserPath, Boolean> oldInstInfo = includedFileStates.get(path);
		ParserPath newPath = null;
		
		if (oldInstInfo == null || oldInstInfo.getValue() == true) {
			return true;
		} else {
			newPath = oldInstInfo.getKey();
		}

		boolean isDependent = dependentPaths.contains(path);
		
		// A file that depends on no changed macro is not parsed again. Mode 0 creates a skipped
		// instance for it that copies the recorded MD5, size and modification time and the macros
		// of a matching instance. Modes 1 and 2 do the same but read the modification time from
		// disk. Mode 3 reparses the current instance instead.
		if (!isDependent) {
			if (parseMode == 0) {
				if(currentFileInstance != null && !path.equals(topFileInstance.getParserPath())) {
					VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
								offset, index, false);
						
					VlogFileInstance fileInstance = new VlogFileInstance(project, path,
							scope, nextInvocNumber, searchPaths, this.invocationIndex,
							this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
					linkFileInstances(path, fileInstance);
					fileInstance.getParserPath().setMd5(newPath.getMd5());
					fileInstance.getParserPath().setSize(newPath.getSize());
					fileInstance.getParserPath().setLastModified(newPath.getLastModified());
					fileInstance.setOptimizeSkip();
					if (defaultNettypePending) {
						fileInstance.addDefaultNettype(0, "wire");
						defaultNettypePending = false;
					}
					
					nextInvocNumber++;
				}
			} else if (parseMode == 1 || parseMode == 2) {
				if(currentFileInstance != null && !path.equals(new ParserPath(topFileInstance.getParserPath().path + ".libfile"))) {
					VlogIncludingScope scope = new VlogIncludingScope(currentFileInstance, 
								offset, index, false);
						
					VlogFileInstance fileInstance = new VlogFileInstance(project, path,
							scope, nextInvocNumber, searchPaths, this.invocationIndex,
							this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
					
					linkFileInstances(path, fileInstance);
					
					fileInstance.getParserPath().setMd5(newPath.getMd5());
					fileInstance.getParserPath().setLastModified(new File(fileInstance.getParserPath().path).lastModified());
					fileInstance.getParserPath().setSize(newPath.getSize());
					fileInstance.setOptimizeSkip();
					nextInvocNumber++;
				}
			} else if (parseMode == 3) {
				assert (currentFileInstance != null);
				currentFileInstance.prepareForReparse(true);
			}
		}
		
		return isDependent;
	}
	
	/**
	 * Looks for another Verilog instance of the same path with the same invocation number and,
	 * keeping the last one found, copies its macro infos into the new instance's current macro
	 * zone, so the skipped file still provides its macros.
	 */
	private void linkFileInstances(ParserPath orgPath, VlogFileInstance linkedInstance) {
		if(linkedInstance == null || linkedInstance.getCurrMacroZone() == null) {
			return;
		}
		List<? extends IDVTFileInstance> fileInstances = RfMixedLangManager.getInstance().getFileInstances(project.getProject(), orgPath);
		if (fileInstances == null || fileInstances.isEmpty()) {
			return;
		}
		
		VlogFileInstance masterInstance = null;
		for (IDVTFileInstance instance : fileInstances) {
			if (!(instance instanceof VlogFileInstance)) {
				continue;
			}

			VlogFileInstance vlogInstance = (VlogFileInstance) instance;
			
			// we do not want to link the instance with itself
			if (vlogInstance == linkedInstance) {
				continue;
			}
			if (instance.getInvocNumber() != linkedInstance.getInvocNumber()) {
				continue;
			}

			// keep the last master found
			masterInstance = vlogInstance;
		}
		if (masterInstance != null && masterInstance.getCurrMacroZone() != null) {
			linkedInstance.getCurrMacroZone().putAllMacroInfo(masterInstance.getCurrMacroZone().getMacroInfos());
		}
	}

	/**
	 * The instance that a file parsed incrementally without an instance of its own is read in:
	 * the library instance under the top file.
	 */
	public VlogFileInstance findIncludedInstance(VlogIncludingScope scope) {
		// Creates a new library instance at index -1 on each call instead of returning a shared
		// one.
		ParserPath libPath = new ParserPath(topFileInstance.getParserPath().path + ".libfile");
		return new VlogFileInstance(project, libPath,
				scope, -1, searchPaths, this.invocationIndex,
				this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
	}

	/**
	 * Enters the path with flag false, unless an entry with flag false already exists; an entry
	 * marked done is reset to false.
	 */
	protected final void markFileStarted(VlogFileInstance fileInstance) {
		if (incrementalDisabled) {
			return;
		}
		if (includedFileStates == null) {
			return;
		}
		ParserPath path = fileInstance.getParserPath();
		DVTPair<ParserPath, Boolean> oldState = includedFileStates.get(path);
		if (oldState == null || oldState.getValue() == true) {
			includedFileStates.put(path, new DVTPair<ParserPath, Boolean>(path, false));
		}
		
	}
	
	protected final void removeFileInstance(VlogFileInstance fileInstance) {
		if (includedFileStates == null) {
			return;
		}
		ParserPath path = fileInstance.getParserPath();
		includedFileStates.remove(path);
	}
	
	public final void setIncrementalDisabled(boolean disabled) {
		this.incrementalDisabled = disabled;
	}

	/**
	 * Marks the instance and each instance that includes it as done, and tracks each one for
	 * isTracked.
	 */
	protected final void markFileDone(VlogFileInstance fileInstance){
		if (incrementalDisabled || fileInstance == null) {
			return;
		}
		
		if (includedFileStates == null) {
			return;
		}

		VlogFileInstance instance = fileInstance;
		do {
			DVTPair<ParserPath, Boolean> instInfo = includedFileStates.get(instance.getParserPath());
			if (instInfo == null) {
				instInfo = new DVTPair<ParserPath, Boolean>(instance.getParserPath(), true);
			} else {
				instInfo.setValue(true);
			}
			includedFileStates.put(instance.getParserPath(), instInfo);
			
			trackInstance(instance);
		} while ((instance = instance.getIncludingFileInfo()) != null);
	}
	
	public RfProject getProject8() {
		return this.project;
	}
	
	private void trackInstance(VlogFileInstance instance) {
		if (trackedInstances == null) {
			return;
		}
		trackedInstances.add(instance);
	}
	public boolean isTracked(VlogFileInstance instance) {
		if (trackedInstances == null) {
			return false;
		}
		return trackedInstances.contains(instance);
	}

	/**
	 * Scans the tracked instances linearly and compares paths.
	 */
	public boolean isTrackedPath(ParserPath path) {
		if (trackedInstances == null || path == null) {
			return false;
		}
		for (VlogFileInstance instance : trackedInstances) {
			if (path.equals(instance.getParserPath())) {
				return true;
			}
		}
		return false;
	}

	protected final void loadCustomPragmas(List<CustomPragma> custPragmas) {
		if (custPragmas == null) {
			return;
		}
		
		startPragmas = new HashMap<String, CustomPragma>();
		endPragmas = new HashMap<String, CustomPragma>();
		customPragmaKeys = new HashSet<String>();
		
		for (CustomPragma cp : custPragmas) {
			if (!cp.isEnabled() || cp.isOverriden()) {
				continue;
			}
			startPragmas.put(cp.getStartPragma(), cp);
			endPragmas.put(cp.getEndPragma(), cp);
			customPragmaKeys.add(DVTStringUtil.firstWord(cp.getStartPragma()));
			customPragmaKeys.add(DVTStringUtil.firstWord(cp.getEndPragma()));
		}
	}
	
	protected final String normalizePragma(String pragma) {
		if (startPragmas == null || endPragmas == null || startPragmas.isEmpty() || endPragmas.isEmpty() 
				|| pragma == null) {
			return null;
		}
		return DVTStringUtil.collapseWhitespace(pragma);
	}
	
	protected final CustomPragma getStartPragma(String pragma) {
		if (startPragmas == null || startPragmas.isEmpty() || pragma == null) {
			return null;
		}
		return startPragmas.get(pragma);
	}
	
	protected final CustomPragma getEndPragma(String pragma) {
		if (endPragmas == null || endPragmas.isEmpty() || pragma == null) {
			return null;
		}
		return endPragmas.get(pragma);
	}
	
	protected final boolean isCustomPragmaKey(String key) {
		if (customPragmaKeys == null || key == null) {
			return false;
		}
		
		return customPragmaKeys.contains(key);
	}

	public void addCustomPragmaUsage(CustomPragmaUsage usage) {
		this.currentFileInstance.addCustomPragma(usage);
	}
	
	protected final void setPragmaKeywords(Set<String> pragmaKeywords) {
		this.pragmaKeywords = pragmaKeywords;
	}
	
	protected final String stripPragmaPrefix(String prefix, String line) {
		if (pragmaKeywords == null) {
			return line;
		}
		if (pragmaKeywords.contains(prefix)) {
			return line.substring(prefix.length()).trim();
		}
		
		return line;
	}

	/**
	 * Looks up the post form, with the "###_" prefix, as getValue does.
	 */
	@Override
	public boolean hasValue (String macroName) {
		VlogMacroInfo macro = getMacroByName(macroName, true);
		if (macro != null) return true;
		return false;
	}
	
	@Override
	public String getValue (String macroName) {
		// Undefined macros and failures read as "0", macros defined without text as "1", and
		// others as their replacement text; for example, `define W 4 reads as "4".
		String macroValue = "0";
		try {
			VlogMacroInfo macro = getMacroByName(macroName, true);
			if (macro != null) {
				if (macro.hasReplacement()) {
					macroValue = macro.getReplacement(this, null, null, macro.isInsideEncrypted(), false);
				} else {
					macroValue = "1";
				}
			}
		} catch (Exception e) {
		}
		return macroValue;
	}
	
	protected final void setKeepComments(boolean keep) {
		this.keepComments = keep;
	}
	
	protected final boolean keepsComments() {
		return this.keepComments;
	}

	public void setTracksMacroLines(boolean tracksMacroLines) {
		this.tracksMacroLines = tracksMacroLines;
	}

	public boolean tracksMacroLines() {
		return this.tracksMacroLines;
	}
	
	public void setKeepsPreprocLines(boolean keepsPreprocLines) {
		this.keepsPreprocLines = keepsPreprocLines;
	}

	public boolean keepsPreprocLines() {
		return this.keepsPreprocLines;
	}

	/**
	 * Case-insensitive keywords are stored upper-cased, matching recordTaskMarker, which
	 * upper-cases each candidate word in that mode.
	 */
	protected final void setTaskKeywords(Set<String> taskKeywords, boolean caseSensitive, boolean addHeader) {
		if(caseSensitive) {
			this.taskKeywords = taskKeywords;
		}
		else if (taskKeywords != null) {
			this.taskKeywords = new HashSet<String>();
			for (String taskKw: taskKeywords) {
				this.taskKeywords.add(taskKw.toUpperCase());
			}
		}
		else {
			this.taskKeywords = null;
		}
		this.caseSensitiveTasks = caseSensitive;
		this.taskHeaderFlag = addHeader;
	}
	
	
	public void scanTaskMarkers(String fileNameComment, String line, int lineNumber, int offsetInLine, int absoluteOffset, ParserPath path) {
		if (parsingDisabled) {
			return;
		}

		try {
			if (this.taskKeywords == null || fileNameComment == null) {
				return;
			}

			// If a line break precedes the comment in the line, the line number moves forward by
			// one; the break stops after the first one found.
			int offset = line.indexOf(fileNameComment);

			//advance the line number if the comment starts after a newline
			for(int i = 0 ; i < offset ; i++) {
				if(line.charAt(i) == '\n') {
					lineNumber++;
					break;
				}
			}

			String effectiveLine = line;
			int length = effectiveLine.length();
			int adjustedOffset = 0;
			// Splits the whole line into words of identifier characters and '@', counting line
			// breaks between words. Each word goes to recordTaskMarker, whose returned offset lets
			// a matched marker's text be skipped. The scan ends quietly when only separators
			// remain.
			while (adjustedOffset < length) {
				//skip to the first identifier character
				char c = effectiveLine.charAt(adjustedOffset);
				while (!Character.isJavaIdentifierPart(c) && c != '@') {
					if (c == '\n') {
						lineNumber++;
					}
					if (adjustedOffset >= length - 1) {
						return;
					}
					adjustedOffset++;
					c = effectiveLine.charAt(adjustedOffset);
				}

				StringBuilder keyword = new StringBuilder();
				int start = adjustedOffset;
				while (Character.isJavaIdentifierPart(c) || c == '@') {
					keyword.append(c);
					if (adjustedOffset == length - 1) {
						//at the end of the text
						recordTaskMarker(lineNumber, path, effectiveLine, adjustedOffset, keyword, start, offsetInLine);
						return;
					}
					adjustedOffset++;
					c = effectiveLine.charAt(adjustedOffset);
				}
				adjustedOffset = recordTaskMarker(lineNumber, path, effectiveLine, adjustedOffset, keyword, start, offsetInLine);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError (e);
		}
	}
	private int recordTaskMarker(int lineNumber, ParserPath path, String line, int offset, StringBuilder keywordNullable, int start, int lineOffset) {
		int keywordLength = keywordNullable.length();
		if (keywordLength >= 1 && !Character.isJavaIdentifierPart(keywordNullable.charAt(keywordLength - 1))) {
			keywordNullable = keywordNullable.deleteCharAt(keywordLength - 1);
		}
		String keyword = caseSensitiveTasks ? keywordNullable.toString() : keywordNullable.toString().toUpperCase();
		if (taskKeywords.contains(keyword)) {
			String pattern = line.substring(start, Math.min(start + maxMacroTextLength, line.length()));
			pattern = DVTFileUtils.getInstance().truncateLine(pattern, 100);

			// Moves the scan offset past the pattern, then to the next line break if one follows,
			// so the rest of the marker's text is not rescanned for keywords.
			offset += pattern.length() -keyword.length() -1;

			int newLineOffset = line.indexOf('\n', offset);
			if (newLineOffset > 0) {
				offset = newLineOffset;
			}

			Set<TaskInfoWrapper> infos = getTaskInfoSet(path);
			if (infos.size() < maxTaskInfos || keyword.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				int patternLength = pattern.length();
				
				pattern = DVTFileUtils.getInstance().removeKeyword(caseSensitiveTasks, this.taskHeaderFlag, pattern, keyword);
				int markerOffset = lineOffset + start;
				infos.add(new TaskInfoWrapper(keyword, lineNumber, markerOffset, markerOffset + patternLength,
					pattern));
			}
		}
		return offset;
	}

	/**
	 * Only turns the cache on; false leaves an existing cache in place, and clearCaches drops it.
	 */
	public void setDirCacheEnabled(boolean tracks) {
		if (!tracks) {
			return;
		}
		if (directoryListingCache == null) {
			directoryListingCache  = new HashMap<File, File[]>();
		}
	}
	
	protected Map<File, File[]> getDirCache() {
		return directoryListingCache;
	}
	
	protected void setDirCache(Map<File, File[]> dirCache) {
		 this.directoryListingCache = dirCache;
	}
	

	protected HidImplicit[] getDefaultHidImplicits() {
		return overrideHidImplicits != null? overrideHidImplicits: defaultHidImplicits;
	}
	
	protected HidImplicit[] getOverrideHidImplicits() {
		return overrideHidImplicits;
	}
	
	protected final boolean fileExists(File file) {
		boolean exists;

		// Lists each parent directory once (an unlistable one as empty) and compares hash codes
		// before equals. A hit is confirmed through the auto-link manager's file info, which
		// rejects directories and files that no longer exist.
		if (directoryListingCache != null) {
			File fileKey = file;
			if(!fileKey.isAbsolute()) {
				fileKey = fileKey.getAbsoluteFile();
			}
			File parentDir = fileKey.getParentFile();
			File[] parentDirListing = directoryListingCache.get(parentDir);
			if (parentDirListing == null) {
				parentDirListing = parentDir.listFiles();
				if (parentDirListing == null) {
					parentDirListing = new File[0];
				}
				directoryListingCache.put(parentDir, parentDirListing);
			}
			exists = false;
			for (File f : parentDirListing) {
				if (f.hashCode() == fileKey.hashCode() && f.equals(fileKey)) {
					exists = true;
					break;
				}
			}
			
			if (exists) {
				IPath filePath = DVTFileUtils.getInstance().toIPath(fileKey);
				IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(filePath);
				if (!fileInfo.exists() || fileInfo.isDirectory()) {
					exists = false;
				}
			}
		} else {
			IPath filePath = DVTFileUtils.getInstance().toIPath(file);
			
			//drop a cached file info of a file that no longer exists
			if (parseMode == 4 || parseMode == 3) {
				IFileInfo cachedFileInfo = DVTAutoLinkManager.getInstance().getCachedFileInfo(filePath);
				if (cachedFileInfo != null) {
					if (!cachedFileInfo.exists()) {
						DVTAutoLinkManager.getInstance().removeFileInfo(filePath);
					}
				}
			}
			
			IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(filePath);
			
			exists = fileInfo.exists() && !fileInfo.isDirectory();
		}
		
		return exists;
	}
	
	/**
	 * knownDefines is cleared in place, which also empties the snapshot set passed to
	 * setParseMode.
	 */
	public void clearCaches() {
		if (knownDefines != null) {
			knownDefines.clear();
		}
		if (directoryListingCache != null) {
			directoryListingCache.clear();
			directoryListingCache = null;
		}
	}

	/**
	 * Replaces system variables in the message with values from the current invocation's
	 * environment, falling back to the system environment; variables left unresolved stay as
	 * written. When the project has fewer invocations than invocationIndex + 1, the provider
	 * returns the variable's name itself.
	 */
	public String substituteSysVars (String message) {
		final IProject p = project.getProject();
		if (p == null) {
			return message;
		}
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(message, 
			DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, new DVTUtilsCommon.IEnvironmentProvider() {
				@Override
				public String getenv(String name) {
					List<Invocation> invocations = BuildConfigManager.getInvocations(p);
					if(invocations == null || invocations.size() <= invocationIndex) {
						return name;
					}
					//the env var of the current invocation
					return BuildConfigManager.getInvocationEnvVarOrSystem(invocations.get(invocationIndex), name);
				}
			}
		);
	}

	public void setIncrBuild(boolean incrBuild) {
		this.incrBuildFlag = incrBuild;
	}
	
	public boolean isIncrBuild() {
		return this.incrBuildFlag;
	}
	
	public void createIncrBuildLookup() {
		this.currentFileInstance.createIncrBuildMacrosLookupMap();
	}

	public void setCommentsDisabled(boolean val) {
		this.commentsDisabled = val;
	}
	
	public void setParsingDisabled(boolean val) {
		this.parsingDisabled= val;
	}

	/**
	 * True if not already included
	 * @param incFile
	 * @return
	 */
	protected final boolean isNewIncludedFile(File incFile) {
		if (parseMode == 4) {
			//not relevant in this case
			return false;
		}
		ParserPath incPath = new ParserPath(incFile.getAbsolutePath());
		assert (currentFileInstance != null);
		
		boolean isNewIncludedFile = currentFileInstance.isNewIncludedFile(incPath);
		if (project != null && isNewIncludedFile) {
			IncrementalDeltaContainer incrDelta = project.getIncrementalDeltaContainer();
			if (incrDelta != null) {
				incrDelta.addParserPath(incPath, true);
			}
		}
		
		return isNewIncludedFile;
	}

	/**
	 * Only modes 3 and 4 look up the current instance's included file; other modes give null.
	 */
	protected ParserPath getIncludedFile(String includeFileName) {
		if (parseMode != 4 && parseMode != 3) {
			return null;
		}
		return this.currentFileInstance.getIncludedFile(includeFileName);
	}

	
	/**
	 * Switches mode without the define bookkeeping that setParseMode does.
	 */
	protected void enterMode4() {
		this.parseMode = 4;
	}
	
	protected void enterMode3() {
		this.parseMode = 3;
	}

	/**
	 * A file that includes itself resolves to the including instance. Files under a library
	 * instance (index 0 or -2) get index -2, others -1. An existing instance with index 0 or -2 is
	 * reused after its macro zone is moved to the new scope and its stored problems and quick
	 * fixes are dropped; otherwise a new instance is created.
	 */
	private VlogFileInstance resolveInstance(ParserPath path, VlogIncludingScope scope) {
		VlogFileInstance instance = null;
		VlogFileInstance referenceInst = scope.getIncludingInstance();
		
		if (referenceInst != null && path.equals(referenceInst.getParserPath())) {
			// recursive include...
			return referenceInst;
		}
		
		boolean isLibInstance = false;
		if (referenceInst != null) {
			isLibInstance = referenceInst.getIndex() == 0
				|| referenceInst.getIndex() == -2;
		}
		
		int newInstIndex = isLibInstance ? -2 : -1;

		List<IDVTFileInstance> instances = getFileInstances(path);
		if (instances != null && !instances.isEmpty()) {
			// we found instances for the included path
			for (IDVTFileInstance fInst : instances) {
				if (fInst.getIndex() == 0 || fInst.getIndex() == -2) {
					VlogFileInstance vFInst = (VlogFileInstance) fInst;
					// updates the original, to be set to the just calculated invocation number
					vFInst.updateMacroZone(scope, newInstIndex);
					instance = vFInst;
					// remove the pre-existing file state of the reused instance
					removeFileState(path);
					project.quickFixRemoveNonTopFile(path);
					break;
				}
			}
		}
		
		if (instance == null) {
			// if no instance for the file is found, create one
			instance = new VlogFileInstance(project, path, scope,
					newInstIndex, searchPaths, this.invocationIndex,
					this.timescaleFlag, this.amsEnabled, this.wrealEnabled, toolCompat, preprocessOnly);
		}
		
		return instance;
	}

	
	public void clearReparsed() {
		this.reparsedPaths.clear();
	}
	
	/**
	 * Sends the error, warning and task sets of each reparsed path to the project; sets missing
	 * for a path are created empty.
	 */
	public void updateSyntaxErrorsForReparsed() {
		Iterator<ParserPath> iterator = this.reparsedPaths.iterator();
		while (iterator.hasNext()) {
			ParserPath path = iterator.next();
			
			this.project.updateSyntaxErrors(
					path, this.getErrorSet(path), this.getWarningSet(path), this.getTaskInfoSet(path)
				);
		}
	}
	
	public void notifyIncludedNotFound(String incFile) {
		this.preprocessingInfo.includedFileNotFound(this.currentFileInstance, incFile);
	}
	
	public void clearIncludedNotFound(VlogFileInstance fi) {
		this.preprocessingInfo.clearIncludedFileNotFound(fi);
	}

	public boolean isCompactStringReplace() {
		return this.compactStringReplace;
	}
	
	public void setCompactStringReplace(boolean compactStringReplace) {
		this.compactStringReplace = compactStringReplace;
	}

	/**
	 * The compact form is used only when it is enabled and the pattern has more than 20
	 * characters, so a 21-character pattern qualifies.
	 */
	public StringReplace createStringReplace(String pattern, boolean isReplaceParam) {
		if (isCompactStringReplace() && pattern.length() > 20) {
			return new CompactStringReplace(pattern, isReplaceParam);	
		} else {
			return new RegularStringReplace(pattern, isReplaceParam);
		}
	}
	
	//this is useful when common code needs to add string replaces to the ones contained in the MacroText object
	public List<StringReplace> prependReplace(String openQuoteMarker, List<StringReplace> replaces) {
		if(openQuoteMarker == null) {
			return replaces;
		}

		StringReplace strRep = createStringReplace(openQuoteMarker, false);
		List<StringReplace> newReplaces = OptimizedUtils.createOptimizedList(1);
		newReplaces.add(strRep);
		if (replaces != null && !replaces.isEmpty()) {
			newReplaces = OptimizedUtils.listAddAll(newReplaces, replaces);
		}
		return newReplaces;
	}

	/**
	 * Returns the live map written by putFlag.
	 */
	public Map<ParserPath, Boolean> getFileStatuses() {
		return fileFlagsByPath;
	}

	/**
	 * These delegates map between source and compilation positions for files rewritten by
	 * preprocessing macros.
	 */
	protected boolean hasPreprocMacros(ParserPath path) {
		return PreprocDiffManager.INSTANCE.hasPreprocMacros(path);
	}
	
	protected int getCompilationOffset(ParserPath path, int offset) {
		return PreprocDiffManager.INSTANCE.getCompilationOffset(path, offset);
	}

	protected int getCompilationLine(ParserPath path, int line) {
		return PreprocDiffManager.INSTANCE.getCompilationLine(path, line);
	}

	protected boolean isInsidePreprocMacro(ParserPath path, int offset) {
		return PreprocDiffManager.INSTANCE.isInsidePreprocMacro(path, offset);
	}
	
	protected InputStream openPreprocStream(ParserPath path) {
		return PreprocUtils.getInstance().getCompilationStream(path);
	}
	
	public void addToInvocationCounter (int invAddition) {
		this.nextInvocNumber += invAddition;
	}

	public void setPreprocessOnly(boolean preprocessOnly) {
		this.preprocessOnly = preprocessOnly;
	}

	public void setPrecompiledDisabled(boolean precompiledDisabled) {
		this.precompiledDisabled = precompiledDisabled;
	}

	public void setDefaultHidImplicits(HidImplicit[] hidImplicits) {
		this.defaultHidImplicits = hidImplicits;
	}
	
	public void setOverrideHidImplicits(HidImplicit[] hidImplicits) {
		this.overrideHidImplicits = hidImplicits;
	}
	
	public boolean isPreprocessOnly() {
		return preprocessOnly;
	}

	/**
	 * Creates a dummy macro info for the project the first time and registers it with
	 * PreprocUtils. It returns null if the registered object is not a VlogMacroInfo.
	 */
	public VlogMacroInfo getOrCreateMacroInfo(RfProject project, String projectPath) {
		IMacroInfo macroInfo = PreprocUtils.getInstance().getMacroInfo(project);

		if (macroInfo == null) {
			macroInfo = VlogMacroInfo.createDummyMacroInfo(project, projectPath, projectPath);
			PreprocUtils.getInstance().setMacroInfo(project, macroInfo);
		} 
		if (!(macroInfo instanceof VlogMacroInfo)) {
			return null;
		}
		return (VlogMacroInfo) macroInfo;
	}
}
