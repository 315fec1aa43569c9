/*
 * Tells the user that the commands for building the precompiled databases are missing and which
 * directive to add to the active build config file of the batch project.
 */
package ro.evvono.dvt.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Reports, as a popup or in the output log, that the commands
 * for building the precompiled databases are missing
 *
 */
public class MissingPrecompileCmdDialog {

    public static void show (IProject project) {
        // The file comes from the batch project's config, whatever project is passed.
        String buildFilePath = BuildConfigManager.getActiveBuildConfigFile(RfMixedLangManager.BATCH_PROJECT).getProjectRelativePath().toOSString();
        String buildFileAbsPath = BuildConfigManager.getActiveBuildConfigFile(RfMixedLangManager.BATCH_PROJECT).getPath();
        StringBuilder message = new StringBuilder(
            "Build precompiled database commands not found! ");
        message.append("You can rebuild the precompiled databases by adding the "
            + "following directive +dvt_precompiled_db_build_cmd"
            + "=\"<external precompile database command>\" in ");
        
        // During a build the notice is a warning popup with a markdown link to the file; otherwise
        // the plain path and a per-invocation hint go to the output log.
        if(DVTStartupConstants.buildRunning.get()) {
            String markdownLink = LSUtils.INSTANCE.convertFilePathToFileURI(buildFileAbsPath);
            message.append("[" + buildFilePath + "](" + markdownLink + ")");
            LClient.INSTANCE.showPopupMessage(MessageType.Warning, message.toString());
        }
        else {
            message.append(buildFilePath);
            message.append(" for each invocation you want to rebuild.");
            DVTLogger.INSTANCE.logToOutput(message.toString());
        }
    }

}
