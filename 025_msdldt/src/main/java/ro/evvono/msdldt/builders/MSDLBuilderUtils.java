package ro.evvono.msdldt.builders;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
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

/**
 * DVT build utilities (currently these methods are used to perform a full build).
 *
 */
public class MSDLBuilderUtils {
  /**
   * Provides status and console information for the build process.
   */
  public interface IBuildStatusProvider {

    /**
     * Refresh the build process console.
     * @param message Message to be displayed.
     */
    public void consolePrint(final String message);

    /**
     * Refresh the build process console with a message as section header.
     * @param message Message to be displayed.
     */
    public void consolePrintSection(final String message);


    /**
     * Create a new cancel pooling thread.
     */
    void newCancelPoolingThread();


    /**
     * Start cancel pooling thread.
     * @param parser Parser instance that will be monitored.
     */
    public void startCancelPoolingThread(MSDLCompiler parser, IProject project, boolean incrementalCompilation);


    /**
     * Set current file name.
     * @param fileName Name of the current file being compiled.
     */
    public void setCancelPoolingThreadFileName(final String fileName);


    /**
     * Stop cancel pooling thread.
     */
    public void stopCancelPoolingThread();

    /**
     * Set the timestamp for the current file parse process.
     */
    public void setTimestamp();

    /**
     * Check if current parsing process was canceled.
     * @return True if parsing process was canceled.
     */
    public boolean checkCancel();

    /**
     * Set a new invocation from Buildconfig.
     * @param invocNumber - Invocation index (in buildconfig file)
     */
    public void beginInvocation(int invocNumber);

    /**
     * Ends current invocation from Buildconfig.
     * @param invocNumber - Invocation index (in buildconfig file)
     */
    public void endInvocation(int invocNumber);

    /**
     * Return a new valid index for the current file being parsed.
     * @return A valid index.
     */
    public int getFileIndex();
  }

  /**
   * Performs a full build based on the parameters.
   * @param buildStatusProvider Provides status and console information for the build process.
   * @param msdlParser Parser that will parse files for build
   * @param rfProject Project that will be build
   * @param customPragmas Custom pragma list
   * @param commentsPreferences DVT code comments preferences
   * @param maxIssuesKindNumber Maximum issues kind number
   * @return True if the build ran through or the parser was interrupted; false otherwise.
   */
  public static boolean internalFullBuild(
      final IBuildStatusProvider buildStatusProvider, //for handling ui interaction
      final MSDLCompiler msdlParser, //parser (instance from where the parsing technique is called)
      final RfProject rfProject, //project
      final List<CustomPragma> customPragmas, //custom
      final DVTCodeCommentsPreferences commentsPreferences, //preserve pragma and tasks for hover and comments sections
      final int maxIssuesKindNumber) //the kind for which the max issues are collected
  {
    try {
      /* start indexing from 0 */
      int invocOffset = 0;
      // Counts parsed files across all invocations and is never reset per invocation, so every
      // parsed file gets a distinct index.
      int fileIndex = 0;
      IProject project = rfProject.getProject();
      if (project == null) {
        // A missing project or an empty invocation list reports that the build did not run.
        return false;
      }

      List<Invocation> invocations = BuildConfigManager.getInvocations(project);

      if ((invocations == null) || invocations.isEmpty()) {
        return false;
      }

      //snapshot
      Set<String> taskNames = PersistentTaskManager.getInstance().getAllTaskNames();
      boolean hideTaskTags = PersistentTaskManager.getInstance().getHideTaskTags();
      boolean caseSensitiveTaskTags = PersistentTaskManager.getInstance().getCaseSensitiveTaskTags();

      //process all the invocations
      for (int invocNumber = 0; invocNumber < invocations.size(); invocNumber++) {
        Invocation invocation = invocations.get(invocNumber);

        //sets the new parser and params
        buildStatusProvider.beginInvocation(invocNumber);
        List<BuildConfigProperty> topFiles = BuildConfigManager.getTopFiles(invocation, LanguageKind.MSDL);
        SkipCompileFilter skipCompileFilter = BuildConfigManager.getSkipCompileFilter(project, invocation);

        if (!topFiles.isEmpty()) {
          buildStatusProvider.consolePrint("*** Loading top files ***");

          for (int i = 0; i < topFiles.size(); i++) {

            String pathValue = null;
            IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.MSDL;
            BuildConfigProperty topFileProperty = topFiles.get(i);
            // A top file without a syntax attribute falls back to MSDL.
            languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) topFileProperty.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
            if (languageSyntax == null) {
              languageSyntax = IBuildConfigParserConstants.LanguageSyntax.MSDL;
            }
            // kind 0 marks a top file
            if (topFileProperty.getKind() == 0) {
              // A cancel is checked before each file; a cancelled build returns false and skips
              // endInvocation.
              if (buildStatusProvider.checkCancel()) {
                return false;
              }

              pathValue = topFileProperty.getValue(); // "+dvt_top_file=<filepath>" value
              pathValue = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(pathValue);
              // A path with no substitute comes back null and is skipped without taking a file
              // index.
              pathValue = DVTUtilsCommon.INSTANCE.getFileSubstitute(project, pathValue);

              if (pathValue != null) {
                MSDLModelManager.getInstance().addTopFile(pathValue);
                // Holding the parser lock keeps the interrupt check, the parse and the fileIndex
                // step in one block against other users of the same parser.
                synchronized (msdlParser) {
                  try {
                    if (msdlParser.isInterrupted()) {
                      // An interrupted parser stops the build but is still reported as a completed
                      // run.
                      return true;
                    }

                    // The cancel polling timer is restarted for every file, so each file gets its
                    // own timeout.
                    buildStatusProvider.setTimestamp();
                    buildStatusProvider.newCancelPoolingThread();
                    buildStatusProvider.startCancelPoolingThread(msdlParser, project, false);

                    msdlParser.parseFile(
                        pathValue, // path to parse
                        invocation.getLibName(), // invocation's lib name
                        languageSyntax, // language syntax
                        rfProject, // project
                        null,
                        false,
                        fileIndex, // the file index within invocation
                        invocNumber + invocOffset, // invocation index
                        maxIssuesKindNumber, //of issues
                        customPragmas,//pragma
                        commentsPreferences,
                        taskNames, //first snapshot copy
                        caseSensitiveTaskTags, //first snapshot
                        hideTaskTags, //first snapshot
                        skipCompileFilter //the skip compile filter
                        );

                    // Only reached when parseFile returns normally; a failed file keeps its index
                    // for the next one.
                    fileIndex++;
                  } catch (Exception e) {
                    // One failing file is logged and the loop goes on to the next top file.
                    DVTLogger.INSTANCE.logError(e);
                  } finally {
                    // Always stops the polling timer, so a leftover timer cannot interrupt a later
                    // file.
                    buildStatusProvider.stopCancelPoolingThread();
                  }
                }
              }
            }
          }
        }
        buildStatusProvider.endInvocation(invocNumber);
      }
      return true;
    } catch (Exception e) {
      // Any other failure is logged and reports the build as not completed.
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }
}
