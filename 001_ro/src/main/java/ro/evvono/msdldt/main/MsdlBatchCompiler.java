/*
 * Runs an M-SDL batch compile for the shared batch project. compile clears the project's
 * identifier index, re-initialises and cleans its reflection model, and attaches a parsing
 * listener. It then passes a status provider that prints to the batch console to
 * MSDLBuilderUtils.compileBuildConfig. For each file that is not predefined, the listener logs and
 * times the load and records a file report and its lines. For every load it collects errors and
 * warnings and builds the parsed tree into the reflection project. Afterwards the collected
 * problems go to the problem manager, the build state moves to SEMANTIC, the line total is
 * printed, and project resolution runs.
 */
package ro.evvono.msdldt.main;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.customreport.CRFile;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.msdldt.builders.MSDLBuilderUtils;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.problems.Bridge;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.IParsingInfo;
import ro.evvono.msdldt.parser.IParsingListener;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLLoadedInfo;
import ro.evvono.msdldt.parser.MSDLProblem;
import ro.evvono.msdldt.parser.MSDLStartedInfo;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;

public class MsdlBatchCompiler extends AbstractLanguageCompiler {
    /**
     * startTime is shared by the status provider and the listener. It is set before compiling, by
     * startTiming before each compile call, and again after each loaded file, so each reported
     * time covers the span since the latest of these.
     */
    private long startTime;
    /**
     * Instance field that compile adds to but never resets, so a second compile on the same object
     * counts on from the first total.
     */
    private int lineCount;

    /**
     * Logs only to the batch console and restarts timing, and it never reports cancellation, so in
     * batch mode compileBuildConfig stops early only when the compiler is aborted.
     */
    private MSDLBuilderUtils.IBuildStatusProvider statusProvider = new MSDLBuilderUtils.IBuildStatusProvider() {

        @Override
        public void afterCompile() {
        }

        @Override
        public void startTiming() {
            MsdlBatchCompiler.this.startTime = System.currentTimeMillis();
        }


        @Override
        public void beforeCompile() {
        }

        @Override
        public void logLine(String line) {
            DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).println(line);
        }

        @Override
        public void logHeader(String header) {
            // Wraps the header in "*** ... ***", like the "Loading top files" line that
            // compileBuildConfig logs.
            DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).println("*** " + header + " ***");
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void setStatus(String msg) {

        }

        @Override
        public void beginInvocation(int invNo) {
        }

        @Override
        public void endInvocation(int invNo) {
        }

        @Override
        public int getErrorCount() {
            return 0;
        }

        @Override
        public void prepareCompile(MSDLCompiler compiler, IProject project, boolean passBuildConfigRules) {
        }

    };

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }

    @Override
    public String getLanguageName() {
        return "M-SDL";
    }


    /**
     * Check if we are out of memory and exit the parse.
     *
     * @return <code>true</code> if we are out of memory; <code>false</code> otherwise
     */
    public boolean abortIfOutOfMemory(MSDLCompiler compiler) {
        // Any monitor state other than ERROR counts as having enough memory.
        if (!MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
            return false;
        }

        // Returning true tells the listener to drop the notification it is handling.
        compiler.interrupt();
        return true;
    }
    
    @Override
    public void compile(BatchCompilerArgs args, List<Invocation> invocations, IMixedBatchCompilerConstants.CompileStatus status) {
        long loadTime = 0, parseTime = 0, buildTaskGraphTime = 0, semanticTime = 0;

        final MSDLCompiler compiler = new MSDLCompiler();

        final RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
        // The index is cleared before init and clean so that no identifiers from earlier content
        // remain in the batch project.
        IdentifierIndexerManager.getInstance().getIndexer(IdentifierIndexer.class, rfProject.getProject()).clear();
        //init arguments
        rfProject.init(RfMixedLangManager.BATCH_PROJECT, null, true);
        rfProject.clean();

        // Filled by the listener during compiling, and handed to the problem manager only after
        // compileBuildConfig returns.
        final List<MSDLProblem> errs = new ArrayList<MSDLProblem>();
        final List<MSDLProblem> warns = new ArrayList<MSDLProblem>();

        //register to parsing notifications
        compiler.addListener(new IParsingListener() {
            //counts the number of files loaded
            private int loadingIdx;

            @Override
            public void parsing(IParsingInfo info) {

                // Memory is checked on every notification; in the ERROR state the compiler is
                // interrupted and this notification is dropped.
                if (abortIfOutOfMemory(compiler)) {
                    return;
                }

                switch (info.getKind()) {
                    // Kind 1 is handled as an MSDLStartedInfo and only counts and logs the file.
                    case 1:
                        ParserPath canonicalPath = ((MSDLStartedInfo) info).getPath();

                        // Null or blank paths are neither counted nor logged.
                        if (canonicalPath != null && canonicalPath.path.trim().length() > 0) {
                            // Paths for which RfProject.isPredefined holds are not counted or
                            // logged.
                            if (RfProject.isPredefined(canonicalPath)) {
                                return;
                            }

                            // Files that are not predefined are numbered from 1, so the third such
                            // file is logged as "Loading (3) <path> ...".
                            loadingIdx += 1;

                            String msg = DVTStringUtil.concat("Loading (", loadingIdx, ") ", canonicalPath, " ...");
                            statusProvider.logLine(msg);
                        }

                        break;
                    case 2:
                        if (abortIfOutOfMemory(compiler)) {
                            return;
                        }

                        MSDLLoadedInfo msdlLoadedInfo = (MSDLLoadedInfo) info;
                        ParserPath originalCanonicalPath = msdlLoadedInfo.getPath();
                        final IBuildConfigParserConstants.LanguageSyntax fileSyntax = msdlLoadedInfo.getSyntax();
                        // The count is getPosition() + 1, so a position of 99 is reported as 100
                        // lines.
                        final int lines = msdlLoadedInfo.getPosition() + 1;

                        //save errors and warnings
                        errs.addAll(msdlLoadedInfo.getErrors());
                        // Problems are collected from every loaded file, predefined or not, before
                        // the path filter below.
                        warns.addAll(msdlLoadedInfo.getWarnings());

                        //compute parse time
                        if (originalCanonicalPath != null && originalCanonicalPath.path.trim().length() > 0
                                && !RfProject.isPredefined(originalCanonicalPath)) {
                            //update line count
                            lineCount += lines;

                            final long time = System.currentTimeMillis() - startTime;
                            String msg = DVTStringUtil.concat("Done ", originalCanonicalPath, " [", time, " ms, ", lines, " lines, ", fileSyntax.getFirstName(), "] ...");
                            statusProvider.logLine(msg);

                            //add file report
                            final CRFile file = new CRFile(originalCanonicalPath.path, lines, fileSyntax.getFirstName(), msdlLoadedInfo.getCount(), time);
                            addFile(file);

                        }

                        //register the file to the model
                        MSDLFileInfo fileInfo = new MSDLFileInfo(rfProject.getProject(), originalCanonicalPath, null, msdlLoadedInfo.getTree(), loadingIdx, true);
                        // Every loaded file is built into the reflection project, including
                        // predefined files and those with blank paths. It receives loadingIdx, the
                        // number of files that are not predefined started so far.
                        rfProject.build(fileInfo, false);
                        //reset start time
                        startTime = System.currentTimeMillis();
                        break;
                    default: {
                        break;
                    }

                }
            }
        });

        //start timing
        startTime = System.currentTimeMillis();

        firePreCompile();

        DVTCodeCommentsPreferences dvtCommentsPrefs = BuildConfigManager.getCodeCommentsPreferences(RfMixedLangManager.BATCH_PROJECT);
        List<CustomPragma> pragmas = BuildConfigManager.getCustomPragmas(RfMixedLangManager.BATCH_PROJECT);
        //compile the build config
        MSDLBuilderUtils.compileBuildConfig(statusProvider, compiler, rfProject, pragmas, dvtCommentsPrefs, 10000);
        //parse done
        //add the errors and warnings to the manager
        for (MSDLProblem p : errs) {
            // Problems reach the manager only here, after all files are compiled, and
            // compileBuildConfig's result is not checked, so they are added even when it returned
            // false.
            DVTProblemManager.getInstance().addProblem(Bridge.fromError(RfMixedLangManager.BATCH_PROJECT, p, p.getFileName(), false));
        }
        for (MSDLProblem p : warns) {
            DVTProblemManager.getInstance().addProblem(Bridge.fromWarning(RfMixedLangManager.BATCH_PROJECT, p, p.getFileName(), false));
        }
        //log
        DVTLogger.INSTANCE.logInfo(
                new StringBuilder().append("PARSE DONE [LT ").append(loadTime).append(" ms, ").append("PT ").append(parseTime).append(" ms, ").
                        append("SGT ").append((int) (100.0F * buildTaskGraphTime / (parseTime + 1L))).append("%, ").
                        append("UGT ").append((int) (100.0F * semanticTime / (parseTime + 1L))).append("%] ***").toString());

        //update build state
        BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);

        //print number of lines
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // With a space as grouping separator, "###,###" prints 1234567 as "1 234 567".
        dfs.setGroupingSeparator(' ');

        DecimalFormat df = new DecimalFormat("###,###", dfs);
        statusProvider.logLine("Total number of lines [" + df.format(lineCount) + "]");

        //do project resolution
        rfProject.postFullBuild(true, true);

        // The line count is reported to the status only after project resolution has run.
        status.setLanguageCount(LanguageKind.MSDL, lineCount);
    }

    @Override
    public void reset() {
        (RfManager.getInstance()
                .getRfProject(RfMixedLangManager.BATCH_PROJECT))
                .postMixedLangFullBuild(BuildConfigManager.getFullChecksAndLibs(RfMixedLangManager.BATCH_PROJECT), true);
    }
}
