/*
 * Drives the parse of one Verilog/SystemVerilog file. parseFile copies its many options into a
 * shared VlogUtil, then uses the parse mode to decide how to get the input stream and which file
 * instances to parse, and passes each stream to parseStream. parseStream builds a fresh VlogLexer,
 * VlogLexersStack and VlogParser around that stream. It chooses an entry rule (temporary class or
 * rule, scan for undeclared names, full source text, or a scope-specific incremental rule) and
 * tears lexer and parser down afterwards. Timings, found names and the aborted flag are per-call
 * instance state read through getters. The remaining methods forward problem maps, file state,
 * caches and listeners to the same VlogUtil, so later queries see what earlier parses left there.
 */
package ro.evvono.vlogdt.parser;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoDefineByNameFilter;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.ShallowCompileFilter;
import ro.evvono.dvt.buildconfig.ShallowCompileMode;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.builders.InputStreamReaderWrapper;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.persistenttask.TaskInfoWrapper;

/**
 * Verilog file parser class<br>
 * Dissect a file into reflection model classes
 */
public class VlogSVlog
{
    /* parse modes */
    /** Full build */
    public static final int MODE_FULL_BUILD      = 0;
    /** Scan of a -y library file */
    public static final int MODE_LIBRARY_SCAN    = 1;
    /**
     * Handled like MODE_FULL_BUILD and MODE_LIBRARY_SCAN in parseFile, which opens the file when
     * no stream is given. In parseStream, when util has pending undeclared names, it always takes
     * the scan branch, with no VCS -y check.
     */
    public static final int MODE_INCLUDE_SCAN    = 2;

    /** Reparse of a changed file */
    public static final int MODE_FILE_CHANGE     = 3;
    public static final int MODE_EXTRA           = 4;

    /** Temporary parsing inside a temporary hid holder */
    public static final int MODE_TEMP_PARSE_CLASS = 5;
    /** Temporary parsing inside a temporary hid holder */
    public static final int MODE_TEMP_PARSE_RULE  = 6;

    /** Dummy parsing, the parsed instance is discarded afterwards */
    public static final int MODE_DUMMY            = 7;

    /** file editor incremental parsing */
    public static final int MODE_INCREMENTAL_FILE = 8;


    /**
     * Created by each parseStream call and set back to null in its finally block and in
     * parseFile's finally block, so it is normally set only while a parse runs. abort uses it to
     * interrupt the running parse's lexers stack.
     */
    private VlogParser parser;

    /**
     * Holds the state of every parse made through this object: options, file instances, problem
     * maps, pending names and caches. It lives across parseFile calls, which is why parseFile
     * reconfigures it at the start of each call.
     */
    private VlogUtil util = new VlogUtil();

    /**
     * Lives for one parseStream call, like parser; recoverParse and the cleanup blocks use it to
     * reach the lexers stack.
     */
    private VlogLexer lexer;

    /**
     * Notified before each instance parse in MODE_FILE_CHANGE, and called there without a null
     * check, so setModule must have been called before such a parse; MODE_INCREMENTAL_FILE never
     * touches it.
     */
    private IVlogModule module;

    /**
     * Taken just before the entry rule runs; the time before it in parseStream counts as
     * preprocess time, and the time after it counts as parse time.
     */
    private long parseStartTime;

    /**
     * Overwritten, not summed, in parseStream's finally block, so when a file has several
     * instances it holds only the last stream's parse time.
     */
    private long parseTime;

    /**
     * Copied from the parser's input state after each stream, so like parseTime it reflects only
     * the last parseStream call.
     */
    private long successfulGuessingTime;

    /**
     * Set together with successfulGuessingTime, from the same input state, with the same
     * last-stream-only scope.
     */
    private long unsuccessfulGuessingTime;

    /** Time spent preparing the lexer and its preprocessor before the parse of the last parseFile call. */
    private long preprocessTime;

    /** Time spent updating the semantic model after the parse of the last parseFile call. */
    private long semanticTime;

    /** Names of the undeclared units that the last parseFile call found and read. */
    private List<String> foundElements = new ArrayList<String>();
    
    /**
     * One-shot log flag: an active non-library parse sets it, and the next undeclared-name scan
     * logs one info line even outside debug mode and clears it.
     */
    private boolean fullBuildLogged;
    
    /**
     * Cleared by every active parse that sees it, but set again by any active parse other than a
     * library scan. In effect, the first MODE_LIBRARY_SCAN after a full build logs the -y
     * directory line.
     */
    private boolean undeclaredLogged;
    
    public long getUnsuccessfulGuessingTime()
    {
        return unsuccessfulGuessingTime;
    }

    public long getSuccessfulGuessingTime()
    {
        return successfulGuessingTime;
    }

    public long getParseTime()
    {
        return parseTime;
    }

    /**
     * Summed over every parseStream call of the last parseFile call, since parseFile zeroes it and
     * parseStream adds to it.
     */
    public long getPreprocessTime()
    {
        return preprocessTime;
    }

    /**
     * Summed over every flushIncrementalDelta call made during the last parseFile call.
     */
    public long getSemanticTime()
    {
        return semanticTime;
    }

    /**
     * Returns the field itself; parseFile assigns a new list at its start, so a reference taken
     * before that call keeps the older results.
     */
    public List<String> getFoundElements()
    {
        return foundElements;
    }

    /**
     * Main file parsing dispatch
     */
    public void parseFile(int mode, String topFileName, InputStream preScriptStream, String preScriptPath,

    List<String> currentDir,

    IBuildConfigParserConstants.ToolCompat vlogCompat,

    VlogPreprocessingInfo preproc,

    String defSyntax,

    boolean hdlImportLinked,

    Map<String, String> syntaxMap,

    String contents,

    SkipCompileFilter skipOppsFilter,

    ShallowCompileFilter shallowFilter,

    Set<ShallowCompileMode> filters,

    EncryptedCodeAutoFilter encryptionFilter,

    EncryptedCodeAutoDefineByNameFilter encryptionByNameFilter,

    boolean restoreMode,
    int maxErrorsPerFile,

    boolean allowEmptyMacroRefs, boolean allowArgMacroRefs,

    RfProject srcHolder,

    boolean aop, boolean systemRDL, boolean wreal, DVTCodeCommentsPreferences preferences,

    Set<String> locallyUndefMacros, Map<String, Map<Token, Token>> dummyInfo, boolean incrModeAll, boolean incrModeOff,
            List<CustomPragma> customSettings, Set<String> customSyntaxes, ParamsProvider paramStore, int invocationIndex,
            boolean nonThreaded, boolean incrModeCheckOnly, Set<String> taskKeywords, boolean excludeImplicitReps,
            boolean excludeExplicitReps, boolean includeComments, boolean inTimeline, boolean saveMacroInfo,
            boolean saveTimeDebug, boolean noAop, boolean renameNonCachedMeth, boolean convertFlow,
            boolean simplifyLogicalImplication, boolean boolEquality, String undefinedMacro, boolean resetAfterFirst,
            HidImplicit[] hiddenImplicits, HidImplicit[] additionalHiddenImplicits)
    {
        // Per-call totals start over here; for MODE_FILE_CHANGE, parseStream and
        // flushIncrementalDelta add to them once for each file instance parsed.
        preprocessTime = 0;
        semanticTime = 0;
        foundElements = new ArrayList<String>();
        try {
            // f is used to open the file from disk, to tag each MD5InputStream and for the skip
            // check; fileInput keys the util and preproc state for this path.
            File f = new File(preScriptPath);
            ParserPath fileInput = new ParserPath(preScriptPath);

            // Configuration for the whole call. The per-instance loop of the reparse modes later
            // calls configure again with each instance's own include dirs, tool compat, invocation
            // and support flags, always passing false as the last argument.
            util.configure(invocationIndex, vlogCompat, currentDir, aop, systemRDL, wreal, incrModeCheckOnly);

            util.setParseMode(mode, locallyUndefMacros, incrModeAll);

            util.setMaxErrorsPerFile(maxErrorsPerFile);

            util.setAllowEmptyMacroRefs(allowEmptyMacroRefs);

            util.setAllowArgMacroRefs(allowArgMacroRefs);

            // Drops util's stored state for this path before anything below reads it.
            if (resetAfterFirst) {
                util.removeFileState(fileInput);
            }

            // must be before the next statement !!!!!!!!!
            ParserPath parent = preproc.getTopFileInstance().getParserPath();
            // parent holds the top file path from before initialize switches util to topFileName.
            // The temporary parse modes give it back to initialize in their finally block, so util
            // points at the earlier top file again.
            util.initialize(preproc, srcHolder, new ParserPath(topFileName));

            util.setFileAutoLink(hdlImportLinked);
            util.setSyntaxMap(syntaxMap);
            util.setDefaultSyntax(defSyntax);
            util.setSkipFilter(skipOppsFilter);
            util.setShallowFilter(shallowFilter);
            util.setEncryptedFilter(encryptionFilter);
            util.setEncryptedDefineFilter(encryptionByNameFilter);
            util.setRestoreMode(restoreMode);
            VlogUtil.setCommentPreferences(preferences);
            util.setIncrementalDisabled(incrModeOff);
            util.loadCustomPragmas(customSettings);
            util.setPragmaKeywords(customSyntaxes);
            util.setTaskKeywords(taskKeywords, excludeImplicitReps, excludeExplicitReps);
            util.setKeepComments(includeComments);
            util.setTracksMacroLines(inTimeline);
            util.setKeepsPreprocLines(saveMacroInfo);
            util.setIncrBuild(saveTimeDebug);
            util.setDirCacheEnabled(noAop);
            util.setCommentsDisabled(convertFlow);
            util.setParsingDisabled(renameNonCachedMeth);
            util.setCompactStringReplace(boolEquality);
            util.setDefaultHidImplicits(hiddenImplicits);
            util.setOverrideHidImplicits(additionalHiddenImplicits);

            //clear retired syntax stack
            util.syntaxStack.clear();
            // A skipped file only gets a source message. The finally block below still closes any
            // stream the caller passed in.
            if (util.shouldSkipFile(f)) {
                util.onSourceMessage("Skip file: ", fileInput.path);
                return;
            }

            // Scan-style modes parse the one stream once, with no file instance. When the caller
            // gives no stream, the file is opened from disk behind a 64 KiB buffer.
            if (mode == VlogSVlog.MODE_FULL_BUILD || mode == VlogSVlog.MODE_LIBRARY_SCAN
                    || mode == VlogSVlog.MODE_INCLUDE_SCAN || mode == MODE_DUMMY) {
                if (preScriptStream == null) {
                    preScriptStream = new BufferedInputStream(new FileInputStream(f), 64 * 1024);
                }
                // An InputStreamReaderWrapper is passed through unwrapped so parseStream can take
                // its reader and start position; any other stream is wrapped in an MD5InputStream
                // for f.
                preScriptStream = preScriptStream instanceof InputStreamReaderWrapper ? preScriptStream
                        : new MD5InputStream(preScriptStream, f);

                // Only this branch forwards dummyInfo. nonThreaded arrives as ddMode and turns off
                // the lexers stack's threading. simplifyLogicalImplication arrives as mode2, which
                // only chooses the more detailed log line in the undeclared-name scan.
                parseStream(mode, preScriptStream, fileInput, null, srcHolder, dummyInfo, paramStore, nonThreaded, true,
                        simplifyLogicalImplication);
            } else if (mode == VlogSVlog.MODE_FILE_CHANGE || mode == MODE_INCREMENTAL_FILE) {
                // Reparse: this path's preprocessing data is cleared first, then the file is
                // parsed once for each file instance util already holds for it.
                preproc.clear(fileInput);

                // Paired with updateSyntaxErrorsForReparsed at the end of this branch, which runs
                // once after every instance has been handled.
                util.clearReparsed();

                List<IDVTFileInstance> instances = util.getFileInstances(fileInput);

                IProject prj = srcHolder.getProject();

                if (!instances.isEmpty()) {
                    // When given, editor contents replace the file on disk. The bytes are taken
                    // once, with the platform default charset, and a fresh stream over them is
                    // built for each instance, because each parse consumes and closes its stream.
                    byte[] cont = null;
                    if (contents != null) {
                        cont = contents.getBytes();
                    }

                    // True only for the first instance in the loop; parseStream passes it to
                    // lexer.setFileName as parserMode.
                    boolean first = true;

                    for (IDVTFileInstance inst : instances) {
                        if (contents != null) {
                            preScriptStream = new BufferedInputStream(new ByteArrayInputStream(cont));
                        } else {
                            preScriptStream = new BufferedInputStream(new FileInputStream(f));
                        }
                        preScriptStream = new MD5InputStream(preScriptStream, f);

                        List<String> incDirs = ((VlogFileInstance) inst).getIncdirs();
                        IBuildConfigParserConstants.ToolCompat toolCompat = ((VlogFileInstance) inst).getToolCompat();
                        int invocInd = ((VlogFileInstance) inst).getInvocNumber();
                        boolean aopSup = ((VlogFileInstance) inst).getAOPSupport();
                        boolean amsSup = ((VlogFileInstance) inst).getAMSSupport();
                        boolean wrealSup = ((VlogFileInstance) inst).getWrealSupport();
                        util.configure(invocInd, toolCompat, incDirs, aopSup, amsSup, wrealSup, false);

                        // Only MODE_FILE_CHANGE notifies the module, so only that mode needs
                        // module to be set.
                        if (mode != MODE_INCREMENTAL_FILE) {
                            module.notifyInstanceParsing(inst, this);
                        }

                        List<String> undeclared = ((VlogFileInstance) inst).getUndeclaredElements();
                        boolean vcs = ((VlogFileInstance) inst).getIsVcsModeForMinusY();
                        util.setRecordedDefines(undeclared, vcs);

                        // Marked again for each instance after configure, and only for editor
                        // incremental parsing.
                        if (mode == MODE_INCREMENTAL_FILE && undefinedMacro != null) {
                            util.markUndefined(undefinedMacro);
                        }

                        // When the project has a preprocessed file type for this path, that type
                        // is told about the change; contents is null when the disk version is
                        // used.
                        PreprocConstCommon.PreprocFileType tmpl = PreprocUtils.getInstance().getFileType(prj,
                                fileInput);
                        if (tmpl != null) {
                            tmpl.onPVlogFileChange(prj, fileInput, contents);
                        }

                        parseStream(mode, preScriptStream, fileInput, inst, srcHolder, null, paramStore, nonThreaded,
                                first, simplifyLogicalImplication);
                        // Closed here for each instance; the outer finally block closes the last
                        // of these streams again.
                        DVTUtilsCommon.INSTANCE.closeClosable(preScriptStream);

                        first = false;
                    }
                } else {// no file instance yet
                    // With no instance yet, a parse happens only when the project exists and
                    // isFlagDK is false for it; otherwise this branch parses nothing.
                    if (prj != null && !BuildConfigManager.isFlagDK(prj)) {
                        VlogFileInstance preparser = util.getTopFileInstance();

                        // Incremental parsing looks up an included instance under the top file's
                        // scope. A file change instead builds a new instance with scope offsets
                        // -1, -1 and this call's own options, then registers it through
                        // markFileStarted.
                        VlogFileInstance inst = mode == MODE_INCREMENTAL_FILE ? util.findIncludedInstance(new VlogIncludingScope(preparser, -1, -1,
                                false)) : new VlogFileInstance(srcHolder, fileInput, new VlogIncludingScope(preparser, -1, -1, false),
                                0, currentDir, invocationIndex, aop, systemRDL, wreal, vlogCompat, util.isPreprocessOnly());

                        if (mode != MODE_INCREMENTAL_FILE) {
                            util.markFileStarted(inst);
                        }

                        // Taken from util's syntax map for the path; parseStream copies it into
                        // the lexer, since these modes are not active.
                        inst.setLanguageSyntax(util.syntaxForFile(fileInput.path));

                        if (contents != null) {
                            byte[] cont = contents.getBytes();
                            preScriptStream = new BufferedInputStream(new ByteArrayInputStream(cont));
                        } else {
                            preScriptStream = new BufferedInputStream(new FileInputStream(f));
                        }
                        preScriptStream = new MD5InputStream(preScriptStream, f);

                        if (mode != MODE_INCREMENTAL_FILE) {
                            module.notifyInstanceParsing(inst, this);
                        }

                        if (mode == MODE_INCREMENTAL_FILE && undefinedMacro != null) {
                            util.markUndefined(undefinedMacro);
                        }

                        List<String> undeclared = inst.getUndeclaredElements();
                        boolean vcs = inst.getIsVcsModeForMinusY();
                        util.setRecordedDefines(undeclared, vcs);

                        // parserMode is true here because this is the only instance parsed.
                        parseStream(mode, preScriptStream, fileInput, inst, srcHolder, null, paramStore, nonThreaded, true,
                                simplifyLogicalImplication);
                    }
                }

                util.updateSyntaxErrorsForReparsed();
            } else if (mode == MODE_TEMP_PARSE_RULE || mode == MODE_TEMP_PARSE_CLASS) {
                // Temporary parse of editor text: contents must be non-null, since getBytes is
                // called on it. The file gets a throwaway instance that the finally block below
                // removes.
                preproc.clear(fileInput);

                VlogFileInstance preparser = util.getTopFileInstance();

                VlogFileInstance inst = new VlogFileInstance(srcHolder, fileInput, new VlogIncludingScope(preparser, -1, -1,
                        false), 0, currentDir, invocationIndex, aop, systemRDL, wreal, vlogCompat, util.isPreprocessOnly());

                util.markFileStarted(inst);

                inst.setLanguageSyntax(util.syntaxForFile(fileInput.path));

                byte[] cont = contents.getBytes();
                preScriptStream = new BufferedInputStream(new ByteArrayInputStream(cont));

                List<String> undeclared = inst.getUndeclaredElements();
                boolean vcs = inst.getIsVcsModeForMinusY();
                util.setRecordedDefines(undeclared, vcs);

                try {
                    // parserMode is false here, unlike the first or only instance in the reparse
                    // branches.
                    parseStream(mode, preScriptStream, fileInput, inst, srcHolder, null, paramStore, nonThreaded, false,
                            simplifyLogicalImplication);
                } finally {
                    // restore the state changed by the temporary parse
                    inst.clean();
                    // These steps run even when the parse throws. They remove the instance from
                    // util, clear the path's preprocessing data, point util back at parent and
                    // drop the file from srcHolder.
                    preproc.clear(fileInput);
                    util.removeFileInstance(inst);
                    util.initialize(preproc, srcHolder, parent);
                    srcHolder.removeFile(fileInput);
                }
            }
        } catch (Exception e) {
            // Any failure, including FileInputStream failing to open the file, is logged and not
            // rethrown, so callers see only what util recorded.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Makes sure no lexer or parser reference outlives the call, even when parseStream's
            // own cleanup did not finish clearing them.
            if (lexer != null) {
                lexer.lexersStack = null;
            }
            if (parser != null) {
                parser.lexersStack = null;
            }
            lexer = null;
            parser = null;
            DVTUtilsCommon.INSTANCE.closeClosable(preScriptStream);
        }
    }

    /**
     * Builds a lexer, lexers stack and parser over one stream, runs the entry rule chosen by mode,
     * scope and pending names, then tears them down. ddMode turns off the stack's threading, and
     * parserMode goes to lexer.setFileName. Recognition errors are reported to util and the lexers
     * stack is unwound; other exceptions are logged, so none reach the caller.
     */
    private void parseStream(int mode, InputStream s, ParserPath fileInput, IDVTFileInstance instance,

    RfProject preScriptSrcHolder,

    Map<String, Map<Token, Token>> dummyInfo,

    ParamsProvider paramStore,

    boolean ddMode,

    boolean parserMode, boolean mode2)
    {
        // Start of the preprocess window, which ends at parseStartTime.
        long streamStartTime = System.currentTimeMillis();
        try {
            // Only the full build, library scan and include scan modes count as active; every
            // other mode, MODE_DUMMY included, takes the non-active paths below.
            boolean active = (mode == VlogSVlog.MODE_FULL_BUILD) || (mode == VlogSVlog.MODE_LIBRARY_SCAN)
                    || (mode == VlogSVlog.MODE_INCLUDE_SCAN);

            // For a wrapped reader, the lexer's line, column and offset start from the wrapper's
            // values instead of the defaults, and inputStream is left null.
            if (s instanceof InputStreamReaderWrapper) {
                Reader reader = ((InputStreamReaderWrapper) s).getReader();
                lexer = new VlogLexer(reader);
                lexer.reader = reader;
                lexer.inputStream = null;

                util.pendingLibFile = true;

                lexer.setLine(((InputStreamReaderWrapper) s).getLine());
                if (lexer.position != null) {
                    lexer.position.column = ((InputStreamReaderWrapper) s).getColumn();
                }
                lexer.setOffset(((InputStreamReaderWrapper) s).getOffset());
            } else {
                // When util holds preprocessed macro text for this path, that stream replaces the
                // given one and the lexer is marked as preprocessed.
                boolean macro = util.hasPreprocMacros(fileInput);
                if (macro) {
                    s = util.openPreprocStream(fileInput);
                }
                // InputStreamReader with no charset argument decodes with the platform default.
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(s));
                lexer = new VlogLexer(buffReader);
                lexer.reader = buffReader;
                lexer.inputStream = s;
                lexer.preprocessed = macro;
            }
            lexer.fullBuild = active;
            lexer.util = util;

            // Cleared for each stream, so every file instance starts with an empty syntax stack.
            util.syntaxStack.clear(); // clean before

            lexer.setFileName(fileInput.path, parserMode);

            lexer.parsing = true;

            lexer.setProject(preScriptSrcHolder);

            lexer.setMode(mode);

            // Split invocation is on only when the project both has the split property and has it
            // enabled.
            lexer.setSplitInvocation(SplitInvocationUtils.hasSplitProperty(preScriptSrcHolder.getProject())
                    && SplitInvocationUtils.isSplitEnabled(preScriptSrcHolder.getProject()));

            // Active parses force the instance's syntax to SystemVerilog 1800-2009; other modes
            // keep the instance's syntax and copy it into the lexer.
            if (instance != null) {
                if (active) {
                    ((VlogFileInstance) instance)
                            .setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2009);
                } else {
                    lexer.languageSyntax = ((VlogFileInstance) instance).getLanguageSyntax();
                }
            }

            // Set even when instance is null, as in the scan modes.
            util.setCurrentInstance((VlogFileInstance) instance);
            util.putFlag(fileInput.path, false);

            // The parser reads tokens through the stack rather than from the lexer directly; lexer
            // and parser share this one stack.
            lexer.lexersStack = new VlogLexersStack(lexer, util);
            // Reset for each stream, before the parse whose outcome flushIncrementalDelta later
            // checks it against.
            aborted = false;

            lexer.lexersStack.setThreaded(!ddMode);

            parser = new VlogParser(lexer.lexersStack);
            parser.lexersStack = lexer.lexersStack;
            parser.util = util;

            parser.setProject(preScriptSrcHolder);

            util.onSourceMessage("Parsing file: ", fileInput.path);

            parseStartTime = System.currentTimeMillis();
            // Added, not assigned: when a file has several instances, each stream adds its own
            // setup time.
            preprocessTime += parseStartTime - streamStartTime;

            // newTempHidHolder and getTempHidHolder, both given true, bracket the temporary rule;
            // the second sits in a finally block so it runs even when the rule throws. paramStore
            // must be non-null in both temporary modes.
            if (mode == VlogSVlog.MODE_TEMP_PARSE_CLASS) {
                try {
                    preScriptSrcHolder.newTempHidHolder(true, new boolean[1]);
                    parser.parseTempClass(paramStore.getParams());
                } finally {
                    preScriptSrcHolder.getTempHidHolder(new boolean[] { true });
                }
            } else if (mode == VlogSVlog.MODE_TEMP_PARSE_RULE) {
                try {
                    preScriptSrcHolder.newTempHidHolder(true, new boolean[1]);
                    parser.parseTempRule(paramStore.getParams());
                } finally {
                    preScriptSrcHolder.getTempHidHolder(new boolean[] { true });
                }
            } else if (hasUndeclaredElements() && (((mode == VlogSVlog.MODE_LIBRARY_SCAN) && (util.isVcsMinusY()))

            || (mode == VlogSVlog.MODE_INCLUDE_SCAN)

            || !active)) {
                Set<String> pendingDefines = util.getPendingDefines();

                // Outside debug mode a line is logged only right after a full build, because
                // fullBuildLogged is cleared on use; mode2 chooses the line that lists the pending
                // names.
                if (DVTLogger.INSTANCE.isDebugMode() || fullBuildLogged) {
                    fullBuildLogged = false;
                    if (mode2) {
                        String info = new StringBuilder("VLOG PARSER: Looking for ").append(pendingDefines)
                                .append(" undeclared elements in ").append(util.isVcsMinusY() ? "-y" : "-v").append(" file").toString();
                        DVTLogger.INSTANCE.logInfo(info);
                    } else {
                        String info = new StringBuilder("VLOG PARSER: Looking for undeclared elements in ")
                                .append(util.isVcsMinusY() ? "-y" : "-v")
                                .append(" file (set DVT_DEBUG_MODE env variable for more details)").toString();
                        DVTLogger.INSTANCE.logInfo(info);
                    }

                }
                try {

                    // Non-active scans build the instance's incremental macro lookup map; the
                    // finally block flushes the delta and removes the map again.
                    if (!active && instance != null) {
                        ((VlogFileInstance) instance).createIncrBuildMacrosLookupMap();
                    }

                    // The scan removes from pendingDefines each name it declares; those are the
                    // elements found in this file.
                    Set<String> wanted = pendingDefines == null ? null : new LinkedHashSet<String>(pendingDefines);
                    // wanted is an insertion-ordered copy taken before the scan. Example: pending
                    // {A, B, C} and a scan that declares B leave pendingDefines as {A, C}, so
                    // wanted becomes [B] and B is appended to foundElements.
                    parser.scanUndeclared(pendingDefines, dummyInfo);
                    // When pendingDefines is null, no copy is made and nothing is added to
                    // foundElements; the scan itself still runs with null.
                    if (wanted != null && pendingDefines != null) {
                        wanted.removeAll(pendingDefines);
                        foundElements.addAll(wanted);
                    }

                } finally {
                    // Mirrors the setup above: only non-active scans that have an instance flush
                    // the delta and drop the lookup map.
                    if (!active && instance != null) {
                        flushIncrementalDelta(preScriptSrcHolder, fileInput);
                        ((VlogFileInstance) instance).removeIncrBuildMacrosLookupMap();
                    }
                }
            } else if (active) {
                if (DVTLogger.INSTANCE.isDebugMode() || undeclaredLogged) {
                    undeclaredLogged = false;
                    if (mode == VlogSVlog.MODE_LIBRARY_SCAN) {
                        DVTLogger.INSTANCE
                                .logInfo("VLOG PARSER: Looking for undeclared element in -y directory (set DVT_DEBUG_MODE env variable for more details)");
                    }
                }
                // Every active parse other than a library scan logs its invocation index and sets
                // both one-shot log flags for the next parses.
                if (mode != VlogSVlog.MODE_LIBRARY_SCAN) {
                    DVTLogger.INSTANCE.logInfo("VLOG PARSER: Full build invocation " + util.getInvocationIndex());
                    fullBuildLogged = true;
                    undeclaredLogged = true;
                }
                // Active parses read the whole file from the top-level rule.
                parser.parseSourceText();
            } else {

                // Incremental reparse of a known instance: the entry rule is chosen from the type
                // of the instance's semantic scope, so the parser starts at the items rule for
                // that kind of scope. A null scope or a type not listed falls back to the whole
                // file.
                if (instance != null) {
                    try {
                        // util's incremental lookup is built, and the lexer takes the instance's
                        // index, before any rule runs.
                        util.createIncrBuildLookup();
                        
                        util.clearIncludedNotFound(((VlogFileInstance) instance));
                        lexer.fileIndex = ((VlogFileInstance) instance).getIndex();

                        RfNamedElement semanticScope = ((VlogFileInstance) instance).getSemanticScope();
                        if (semanticScope != null) {
                            preScriptSrcHolder.checkIfExistImplicitIncludedGenerateBlocks(semanticScope, semanticScope
                                    .getDeclaration());
                        }

                        if (semanticScope instanceof RfClass) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (class scope)");
                            parser.parseClassItems();
                        } else if (semanticScope instanceof RfInterface) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (interface scope)");
                            parser.parseInterfaceItems();
                        } else if (semanticScope instanceof RfModule) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (module scope)");
                            parser.parseModuleItems();
                        } else if (semanticScope instanceof RfProgram) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (program scope)");
                            parser.parseProgramItems();
                        } else if (semanticScope instanceof RfFunction) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (function scope)");
                            // The function rule, unlike the others, is given the scope's
                            // declaration.
                            parser.parseFunctionItems(semanticScope.getDeclaration());
                        } else if (semanticScope instanceof RfCovergroup) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (covergroup scope)");
                            parser.parseCovergroupItems();
                        } else if (semanticScope instanceof RfGenerateBlock) {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (generate block scope)");
                            parser.parseGenerateBlockItems();
                        } else {
                            DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (global scope)");
                            parser.parseSourceText();
                        }
                    } catch (Exception e) {
                        // Setting aborted before the finally block makes flushIncrementalDelta
                        // restore the file's saved definitions; the rethrown exception then
                        // reaches the outer catch and is logged.
                        aborted = true;
                        throw e;
                    } finally {
                        flushIncrementalDelta(preScriptSrcHolder, fileInput);
                        ((VlogFileInstance) instance).removeIncrBuildMacrosLookupMap();
                    }
                } else if (mode == MODE_DUMMY) {
                    // Dummy parse: the file is scanned for one placeholder name, collecting into
                    // dummyInfo or a new map when none was given. The instance util then holds as
                    // current is detached from the top file and deep-cleaned.
                    Set<String> dummyNames = new HashSet<String>();
                    dummyNames.add("@@__DUMMY__@@");

                    if (dummyInfo == null) {
                        dummyInfo = new HashMap<String, Map<Token, Token>>();
                    }

                    parser.scanUndeclared(dummyNames, dummyInfo);

                    VlogFileInstance dummy = util.getCurrentInstance();

                    util.getTopFileInstance().removeIncludedFile(dummy);
                    util.setCurrentInstance(null);

                    dummy.deepClean();
                    dummy = null;
                } else {
                    // Non-active parse with no instance: the whole file is parsed with file index
                    // 0.
                    lexer.fileIndex = 0;
                    DVTLogger.INSTANCE.logInfo("VLOG PARSER: Incremental build (global scope) - not imported by top file");
                    parser.parseSourceText();
                }
            }
        } catch (TokenStreamRecognitionException e) {
            // antlr's recognition exceptions carry a line but no offset, so no span is given
            util.reportProblem("*** Error: ", e.recog.getFilename(), VlogUtil.getDefaultSyntax(), e.recog.getLine(),
                    -1, 0, e.recog.getMessage(), instance != null ? instance.getIndex()
                            : 0, null, lexer.getIncludeContext());

            recoverParse();
        } catch (RecognitionException e) {
            util.reportProblem("*** Error: ", e.getFilename(), VlogUtil.getDefaultSyntax(), e.getLine(), -1,
                    0, e.getMessage(), instance != null ? instance.getIndex() : 0, null,
                    lexer.getIncludeContext());

            recoverParse();
        } catch (Exception e) {
            // Other failures are only logged, with no problem entry recorded.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // Runs for every instance, whether the parse succeeded or failed.
            if (instance instanceof VlogFileInstance) {
                ((VlogFileInstance) instance).cleanMacroZoneBeforeIncremental();
            }

            // Two more tokens are read from the stack, and any exception is swallowed so the
            // remaining cleanup still runs.
            try {
                lexer.lexersStack.nextToken();
                lexer.lexersStack.nextToken();
            } catch (Exception e) {
            }
            // parseTime is set before parser is touched, so it updates even when parser is null;
            // the guessing times then keep their previous values.
            try {
                parseTime = System.currentTimeMillis() - parseStartTime;
                successfulGuessingTime = parser.getInputState().successfullGuessingTime;
                unsuccessfulGuessingTime = parser.getInputState().unSuccessfullGuessingTime;
            } catch (Exception e) {
            }
            // If a reset throws, the later assignments in that block are skipped, and the field
            // stays set until parseFile's finally block nulls it.
            if (lexer != null) {
                try {
                    lexer.getInputState().getInput().reset();
                    lexer.lexersStack = null;
                    lexer = null;
                } catch (Exception e) {
                }
            }
            if (parser != null) {
                try {
                    parser.getInputState().getInput().reset();
                    // Only the parser side disposes the lexers stack that lexer and parser share.
                    if (parser.lexersStack != null) {
                        parser.lexersStack.dispose();
                    }
                    parser.lexersStack = null;
                    parser = null;
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Ends an incremental parse of fileInput in srcHolder's delta container. The time spent is
     * added to semanticTime in every case, including the early return and a logged failure, since
     * both pass through the finally block.
     */
    private void flushIncrementalDelta(RfProject srcHolder, ParserPath fileInput) {
        long start = System.currentTimeMillis();
        try {
            IncrementalDeltaContainer deltaContainer = srcHolder.getIncrementalDeltaContainer();
            // Projects without a delta container have nothing to restore or clear.
            if (deltaContainer == null) {
                return;
            }
            // On an aborted parse the saved definitions of this file are put back first; the backup
            // is dropped in both cases.
            if (aborted) {
                deltaContainer.restoreDefinitions(srcHolder, fileInput);
            }
            deltaContainer.clearDefinitions();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            semanticTime += System.currentTimeMillis() - start;
        }

    }

    /**
     * @return the dirCache
     */
    public Map<File, File[]> getIncdirMap()
    {
        return util.getDirCache();
    }

    /**
     * @param dirCache
     *            the dirCache to set
     */
    public void setIncdirMap(Map<File, File[]> dirCache)
    {
        util.setDirCache(dirCache);
    }

    /**
     * Reads tokens from the parser's lexers stack until it returns null or a token of type 1; a
     * stream error is printed and ends the loop.
     */
    private void skipToEof()
    {
        try {
            Token laLookAhead = null;
            while (((laLookAhead = parser.lexersStack.nextToken()) != null) && (laLookAhead.getType() != 1)) {
            }
        } catch (TokenStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwinds the lexers stack after a recognition error: lexers are popped while the top one has
     * a non-zero include depth, then one more pop removes the depth-zero lexer. Any Throwable is
     * swallowed, including one from a null lexer.
     */
    private void recoverParse()
    {
        try {
            if (lexer.lexersStack != null) {
                while (lexer.lexersStack.getTopLexer().includeDepth != 0) {
                    lexer.lexersStack.popCurrentLexer();
                }
                lexer.lexersStack.popCurrentLexer();
            }
        } catch (Throwable egnore) {
        }
    }

    /**
     * @return the errors
     */
    public List<VlogProblem> getErrors(ParserPath files)
    {
        // Returns a new list copied from util's set, or null, not an empty list, when util has no
        // set for the path.
        Set<VlogProblem> probs = util.getErrorSet(files);
        if (probs == null) {
            return null;
        }

        List<VlogProblem> ret = new ArrayList<VlogProblem>(probs.size());
        ret.addAll(probs);
        return ret;
    }

    /**
     * @return the warnings
     */
    public List<VlogProblem> getWarnings(ParserPath files)
    {
        // Same copy-or-null rule as getErrors, over util's warning set.
        Set<VlogProblem> probs = util.getWarningSet(files);
        if (probs == null) {
            return null;
        }

        List<VlogProblem> ret = new ArrayList<VlogProblem>(probs.size());
        ret.addAll(probs);
        return ret;
    }

    /**
     * @return the tasks
     */
    public final List<TaskInfoWrapper> getTasks(ParserPath files)
    {
        // Same copy-or-null rule, over util's task set.
        Set<TaskInfoWrapper> probs = util.getTaskInfoSet(files);
        if (probs == null) {
            return null;
        }

        List<TaskInfoWrapper> ret = new ArrayList<TaskInfoWrapper>(probs.size());
        ret.addAll(probs);
        return ret;
    }

    /**
     * @return the problems of the file that are neither errors, warnings nor tasks; the parser
     *         records no such problems, so there are none
     */
    public List<VlogProblem> getOtherProblems(ParserPath files)
    {
        return null;
    }

    public Map<ParserPath, Set<VlogProblem>> getTaskProblemMap()
    {
        // Always an empty, immutable map; task entries are read through getTasks and getAllTasks
        // instead.
        return Collections.emptyMap();
    }

    public Map<ParserPath, Set<VlogProblem>> getAllErrors()
    {
        return util.getErrors();
    }

    public Map<ParserPath, Set<VlogProblem>> getAllWarnings()
    {
        return util.getWarnings();
    }

    public Map<ParserPath, Set<TaskInfoWrapper>> getAllTasks()
    {
        return util.getTaskInfos();
    }

    /**
     * @return true when the parses recorded errors or warnings
     */
    public boolean hasProblems()
    {
        // Tasks are not counted, and a null map from util counts as empty.
        Map<ParserPath, Set<VlogProblem>> errors = util.getErrors();
        Map<ParserPath, Set<VlogProblem>> warnings = util.getWarnings();
        return (errors != null && !errors.isEmpty()) || (warnings != null && !warnings.isEmpty());
    }

    /**
     * Sets aborted and interrupts the stack of a parse in progress; with no parse running, parser
     * is null and only the flag changes. parseStream resets the flag for each stream, so it
     * affects only the current one.
     */
    public void abort()
    {
        aborted = true;

        if (parser != null && parser.lexersStack != null) {
            parser.lexersStack.interrupt();
        }
    }

    public void addListener(IParsingListener listener)
    {
        util.addPostListener(listener);
    }

    public void removeListener(IParsingListener listener)
    {
        util.removePostListener(listener);
    }

    public List<IDVTFileInstance> getFileInstances(ParserPath fileName)
    {
        return util.getFileInstances(fileName);
    }

    public boolean isFileParsed(ParserPath fileName)
    {
        return util.isFlagged(fileName);
    }

    public Map<ParserPath, Boolean> getFileStatuses()
    {
        return util.getFileStatuses();
    }

    /**
     * @param module
     *            the module to set
     */
    public void setModule(IVlogModule module)
    {
        this.module = module;
    }

    /**
     * Clears the module; the argument is not used.
     */
    public void clearModule(IVlogModule module)
    {
        this.module = null;
    }

    /**
     * @param incrModeAll
     *            the incremental mode flag
     * @param invocationIndex
     *            the invocation index
     */
    public void configureMode(boolean incrModeAll, int invocationIndex)
    {
        util.initFileState(incrModeAll, invocationIndex);
    }

    public void reset2()
    {
        util.clearFileState();
    }

    public void cleanup()
    {
        util.resetInstanceCounter();
    }

    public boolean hasUndeclaredElements()
    {
        // True only for a non-null, non-empty pending set; parseStream uses it to decide whether
        // to take the scan branch.
        return getUndeclaredNames() != null && !getUndeclaredNames().isEmpty();
    }

    public Set<String> getUndeclaredNames()
    {
        return util.getPendingDefines();
    }

    public List<String> getSearchDirs()
    {
        // Takes the recorded defines from util with a drain call and turns a null result into an
        // empty list.
        List<String> ret = util.drainRecordedDefines();
        return ret != null ? ret : Collections.<String> emptyList();
    }

    public Set<String> getCachedNames(boolean vcs)
    {
        // Takes util's deferred names for the given vcs flag and turns a null result into an empty
        // set.
        Set<String> ret = util.drainDeferredDefines(vcs);
        return ret != null ? ret : Collections.<String> emptySet();
    }

    public Set<String> getDirectories()
    {
        return util.getKnownDefines();
    }

    public void setSkipNames(Set<String> skipNames)
    {
        util.setKnownDefines(skipNames);
    }

    public void clearCache()
    {
        util.clearCaches();
    }

    public boolean isAborted() {
        return aborted;
    }


	/**
	 * Written by abort and by a failed incremental rule, and reset for each stream in parseStream;
	 * flushIncrementalDelta reads it to decide whether to restore definitions.
	 */
	private boolean aborted;
	
	/**
	 * Handed out through getLock for callers to synchronize on; no method here locks it.
	 */
	private Object lock = new Object();

	
	public Object getLock() {
		return lock;
	}
    
	/**
	 * Passes mode to util's invocation counter; nothing is stored on this object.
	 */
	public void setParseMode(int mode){
		util.addToInvocationCounter(mode);
	}
	
    /**
     * Reads util's instance counter, which cleanup resets.
     */
    public int getErrorCount() {
        return util.getInstanceCounter();
    }
	
	public void setPrecompiledDisabled(boolean disabled){
		util.setPrecompiledDisabled(disabled);
	}

	/**
	 * Sets util's preprocess-only flag, which parseFile passes to each new VlogFileInstance and
	 * usesSplitInvocation reports.
	 */
	public void setVerbose(boolean prepOnly){
		util.setPreprocessOnly(prepOnly);
	}

	
	public boolean usesSplitInvocation() {
		return util.isPreprocessOnly();
	}
	
    /**
     * The boolean parameter is not used.
     */
    public final VlogMacroInfo getMacroInfo(String name, boolean f) {
        // Looks the macro up by name in util.
        return util.findMacro(name);
    }
    
}
