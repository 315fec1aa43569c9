package ro.evvono.dvt.linter.ui;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildUtils;

/**
 * Language-server side handler; errors and prompts go through LClient.
 */
public class LinterHTMLReportHandler extends LinterHTMLReportHandlerCommon {
	
	private static LinterHTMLReportHandler instance;
	
	private LinterHTMLReportHandler()
	{
		//hide constructor
	}
	
	/**
	 * The method is synchronized, so the inner null check only repeats the outer one.
	 */
	public static synchronized LinterHTMLReportHandler getInstance()
	{
		if (instance == null)
		{
			if (instance == null)
				instance = new LinterHTMLReportHandler();
		}
		return instance;
	}

	/**
	 * Validates a linter HTML report against the active build configuration file
	 *
	 * @param selectedProject
	 *            the selected project
	 * @param selectedFile
	 *            the selected file
	 * @param skipMatchCheck
	 *            if true the matching check is skipped
	 * @return true if the report was accepted
	 */
	public Boolean importReport(IProject selectedProject, final File selectedFile, final boolean skipMatchCheck) {
		File buildFile = BuildUtils.INSTANCE.getActiveBuildConfigFile();
		// The build file is wrapped as a workspace file of the selected project so its location
		// can be checked; no destination path is given.
		Boolean errorCode =  checkReportFile(selectedFile, new org.eclipse.core.internal.resources.File(buildFile.toString(), selectedProject), null, skipMatchCheck);
		// A null result from validation counts as not accepted.
		return !(errorCode == null) && errorCode;	
	}

	/**
	 * true if active build file has the same name as the file referenced in the first line of the HTML report,
	 * or if the user chooses to continue
	 */
	@Override
	protected boolean isReportForBuild(final String reportNameFirstLine, final String currentBuildFilePath) {
		// An exact path match passes with no prompt; otherwise a blocking warning asks the user,
		// and anything but "Continue" counts as a mismatch.
		if (reportNameFirstLine.equals(currentBuildFilePath) ||
				"Continue".equals(LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Warning, "Importing this HTML report may lead to undesired results!",
				"This HTML report was generated using a different build configuration file than the one currently in use.",
				new String[] {"Continue", "Cancel"}, "Cancel")))
			return true;
		return false;
	}

	@Override
	protected boolean reportFailure(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
		return false;
	}
	
	@Override
	protected void showError(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
	}
	
	/**
	 * No directory is kept here, so there is nothing to discard.
	 */
	@Override
	protected void cleanUpOutput(String path, int exceptedSvRulesFile_fileVersion) {
	}

	@Override
	protected Boolean parseReport(File selectedFile, IFile buildViewFile, IPath svRulesFilePath) {
		// Returning null makes importReport report the import as not accepted.
		return null;
	}

}
