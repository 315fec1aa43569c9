/*
 * Compiles an M-SDL project from its build configuration. compileBuildConfig walks the invocations
 * in order, and for each one takes the M-SDL path properties as top files. It resolves each file
 * to a substitute canonical path, registers it, and compiles it while holding the compiler's
 * monitor. Progress, timing and cancellation go through an IBuildStatusProvider that the caller
 * implements. Task-tag settings are read once from the persistent task manager and passed to every
 * compile.
 */
package ro.evvono.msdldt.builders;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.msdldt.model.MSDLModelManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.ui.persistenttask.PersistentTaskManager;

public class MSDLBuilderUtils {

    /**
     * Compile the list of files for this project given the {@link Invocation build config}.
     *
     * @param status  {@link MSDLBuilderUtils.IBuildStatusProvider}
     * @param compiler  {@link MSDLCompiler}
     * @param p  {@link RfProject}
     * @param pragmas  {@link List} of {@link CustomPragma}
     * @param dvtCommentsPrefs  {@link DVTCodeCommentsPreferences}
     * @param maxNoProblems  <code>int</code>
     * @return  <code>false</code> if there is nothing to compile, the build was cancelled or failed; <code>true</code> otherwise
     */
    public static boolean compileBuildConfig(IBuildStatusProvider status,
                                             MSDLCompiler compiler,
                                             RfProject p,
                                             List<CustomPragma> pragmas,
                                             DVTCodeCommentsPreferences dvtCommentsPrefs,
                                             int maxNoProblems) {
        // Any exception that escapes the loop is logged and becomes a false result, so callers
        // never see it thrown.
        try {
            IProject project = p.getProject();
            if(project == null) {
                return false;
            }

            // Having no invocations counts as nothing to compile, and the method returns false
            // before the status provider is touched.
            List<Invocation> invocations = BuildConfigManager.getInvocations(project);
            if (invocations == null || invocations.isEmpty()) {
                return false;
            }
            Set<String> taskTags = PersistentTaskManager.getInstance().getAllTaskNames();

            boolean hideTaskTags = PersistentTaskManager.getInstance().getHideTaskTags();
            boolean caseSensitiveTaskTags = PersistentTaskManager.getInstance().getCaseSensitiveTaskTags();

            //counters
            int fileCounter = 0;
            // fileCounter stays zero, so the index passed as fileCounter + k is just the
            // invocation index k.
            int uniqueLibsCounter = 0;

            for (int k = 0; k < invocations.size(); k++) {
                final Invocation i = invocations.get(k);

                // beginInvocation and endInvocation bracket each invocation by index, but the
                // early returns for cancellation or abort leave the current invocation without
                // endInvocation.
                status.beginInvocation(k);

                List<BuildConfigProperty> list = BuildConfigManager.getLanguageProperties(i, LanguageKind.MSDL);
                //create file skip compile filter
                SkipCompileFilter skipCompileFilter = BuildConfigManager.getSkipCompileFilterFor(project, i);

                if (!list.isEmpty()) {
                    status.logLine("*** Loading top files ***");
                    for (int idx = 0; idx < list.size(); idx++) {
                        LanguageSyntax fileSyntax = LanguageSyntax.MSDL;
                        BuildConfigProperty property = list.get(idx);
                        // A syntax attribute, when present, replaces the MSDL default. A null
                        // attribute brings the default back, and a value of another type throws
                        // ClassCastException, which the outer catch turns into false.
                        fileSyntax = (LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
                        if (fileSyntax == null) {
                            fileSyntax = LanguageSyntax.MSDL;
                        }

                        // Only PATH properties are compiled; other kinds are passed over without a
                        // cancellation check.
                        if (property.getKind() == BuildConfigProperty.PATH) {
                            // Cancellation is polled once per path property, before its file is
                            // resolved, and ends the whole build with false.
                            if (status.isCancelled()) {
                                return false;
                            }

                            String pLocation = property.getValue();
                            pLocation = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(pLocation);

                            //get substitute path, if any
                            String canonicalPath = DVTUtilsCommon.INSTANCE.getFileSubstitute(project, pLocation);

                            // A null substitute skips the file quietly: it is neither registered
                            // nor compiled.
                            if (canonicalPath != null) {
                                // Registration happens before the compiler lock is taken, so a
                                // file is registered even when the compiler then turns out to be
                                // aborted.
                                MSDLModelManager.getInstance().registerTopFile(canonicalPath);
                                //synchronize on the compiler while compiling the file
                                synchronized (compiler) {
                                    try {
                                        if (compiler.isAborted()) {
                                            // An aborted compiler ends the build with true and
                                            // skips the remaining files and invocations. The
                                            // finally block still runs, so afterCompile is called
                                            // without a matching beforeCompile.
                                            return true;
                                        }
                                        status.startTiming();
                                        status.beforeCompile();

                                        status.prepareCompile(compiler, project, false);
                                        //compile the file
                                        compiler.compile(canonicalPath, 
                                        		i.getLibName(), 
                                        		fileSyntax, 
                                        		p, 
                                        		null, 
                                        		false, 
                                        		uniqueLibsCounter, 
                                        		fileCounter + k, 
                                        		maxNoProblems,
                                        		pragmas,
                                        		dvtCommentsPrefs,
                                        		taskTags,
                                        		caseSensitiveTaskTags,
                                        		hideTaskTags,
                                        		skipCompileFilter);
                                        // The counter advances only when compile returns normally.
                                        // For example, with two invocations of three top files
                                        // each and no failures, the files get 0 to 5 in order, and
                                        // the last one gets 5 with k = 1.
                                        uniqueLibsCounter += 1;                                        

                                    } catch (Exception e) {
                                        // A failing file is logged, the counter is left as it was,
                                        // and the loop goes on with the next property.
                                        DVTLogger.INSTANCE.logError(e);
                                    } finally {
                                        status.afterCompile();
                                    }
                                }
                            }
                        }
                    }
                }
                status.endInvocation(k);
            }
            // True once every invocation has been walked, even if some files failed to compile.
            return true;

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return false;
    }
    
    /**
     * Callbacks the compile loop uses for console output, per-invocation brackets, cancellation
     * and per-file timing; compileBuildConfig never calls logHeader, setStatus or getErrorCount.
     */
    public static interface IBuildStatusProvider {
        void logLine(String str);

        void beforeCompile();

        void logHeader(String str);

        void afterCompile();

        void startTiming();

        boolean isCancelled();

        void setStatus(String msg);

        void beginInvocation(int invNo);

        void endInvocation(int invNo);

        void prepareCompile(MSDLCompiler compiler, IProject project, boolean passBuildConfigRules);

        int getErrorCount();
    }
}
