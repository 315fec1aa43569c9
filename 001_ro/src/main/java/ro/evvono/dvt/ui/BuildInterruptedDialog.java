/*
 * Builds the error popup sent through LClient when a build or incremental build hits its timeout,
 * giving the project's timeout in seconds, how to skip the file or change the timeout directive,
 * and a markdown link to the active build config file.
 */
package ro.evvono.dvt.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Shows a popup about a build interrupted by timeout and provides
 * the available timeout directives
 *
 */
public class BuildInterruptedDialog {
    
    public static void show (IProject project, String message, boolean incremental) {
        // Nothing is shown unless a build is running.
        if (!DVTStartupConstants.buildRunning.get()) return;
        
        // The incremental flag picks the label, the timeout read for the project and the directive
        // name; the message argument follows +dvt_skip_compile+ directly.
        StringBuilder messageForDialog = new StringBuilder(
            (incremental ? "Incremental build" : "Build") +
            " process was interrupted due to timeout after " +
            (incremental ? BuildConfigManager.getIncrementalCompileTimeout(project) : BuildConfigManager.getFileCompileTimeout(project)) +
            " seconds! You can skip compile this file by adding the +dvt_skip_compile+" + message + 
            " directive or change the timeout threshold by adding or modifying the +" +
            (incremental ? IBuildConfigParserConstants.Directive.incrementalCompileTimeout.toString() :
                       IBuildConfigParserConstants.Directive.fileCompileTimeout.toString()) +
            " directive in "
        );
        
        // The link points at the batch project's active build config: its project-relative path is
        // the link text and its absolute path, as a file URI, the target, giving "[path](uri)."
        String buildFilePath = BuildConfigManager.getActiveBuildConfigFile(RfMixedLangManager.BATCH_PROJECT).getProjectRelativePath().toOSString();
        String buildFileAbsPath = BuildConfigManager.getActiveBuildConfigFile(RfMixedLangManager.BATCH_PROJECT).getPath();
        String markdownLink = LSUtils.INSTANCE.convertFilePathToFileURI(buildFileAbsPath);
        messageForDialog.append("[" + buildFilePath + "](" + markdownLink + ")" + ".");
        
        LClient.INSTANCE.showPopupMessage(MessageType.Error, messageForDialog.toString());
    }
    
    
    
}
