/*
 * Answers language-server requests about preprocessed and generated file pairs, runs the
 * configured run-on-save task, and checks that a task exists. One shared instance registers the
 * default comment-scan contributor when it is created. Each request reads the current project from
 * LSManager and returns null when it is cancelled or cannot classify the file. Task work goes
 * through the server extension that LClient provides.
 */
package ro.evvono.dvt.model.preproc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.PVlogMappedFilesPair;
import ro.evvono.dvt.ls.extendedDataTypes.PreprocessedFilesInfoResult;
import ro.evvono.dvt.ls.extendedDataTypes.RunTaskParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.preproc.PVlogCommentScanContributor;

public class PreprocUtils extends PreprocUtilsCommon {
	private PreprocUtils(){
		super();
		registerDefaultContributors();
	}
	
	/**
	 * The JVM initializes this holder class only when getInstance first reads it, so the instance
	 * is created lazily and exactly once.
	 */
	private static class InstanceHolder {
		private static final PreprocUtils instance = new PreprocUtils();
	}

	public static PreprocUtils getInstance() {
		return InstanceHolder.instance;
	}
	
	public PreprocessedFilesInfoResult getPreprocessedFilesInfo(BooleanSupplier isCancelled) {
		if(isCancelled.getAsBoolean()) {
			return null;
		}
		final IProject iProj = LSManager.INSTANCE.getIProject();
		Map replacementMap = PreprocDiffManager.INSTANCE.getReplacementMap(iProj);
		return new PreprocessedFilesInfoResult(replacementMap);
	}
	
	@Override
	protected void doRunOnSave(DVTEditor editor) {

		if (editor == null) {
			return;
		}
		
		final IProject project = editor.getProject();
		final String pFilePath = editor.getFilePath();
		
		// A null result means the edited file has no mapped generated file, so no task is started.
		final String gFilePath = getSvpFromFilename(pFilePath, project );
		if(gFilePath == null) {
			return;
		}
		// These placeholder keys pass the preprocessed and generated paths to the task.
		final Map<String, String> placeholders = new HashMap<>();
		placeholders.put("DVT_PVERILOG_P_FILE", pFilePath);
		placeholders.put("DVT_PVERILOG_G_FILE", gFilePath);
		
		final PreprocCompilationWrapper pvlogCompileData = getCompilationWrapper(project);
		if(pvlogCompileData == null) {
			return;
		}
		final String taskName = pvlogCompileData.getRunOnSaveConfig();
		
		// The task request is sent without waiting for a result.
		LClient.INSTANCE.run(serverExtension -> {
			serverExtension.runTask(new RunTaskParams(taskName, placeholders));
		});
	}

	public void validateTask(String taskName) throws Exception {
		// An AtomicBoolean lets the lambda set the result. It stays false if the 10-second wait
		// times out or the call fails, so those cases also throw the "does not exist" exception.
		AtomicBoolean isValid = new AtomicBoolean(false);
		LClient.INSTANCE.run(serverExtension -> {
			try {
				isValid.set(serverExtension.isValidTask(taskName).get(10, TimeUnit.SECONDS));
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		if(!isValid.get()) {
			throw new Exception("Task '" + taskName + "' does not exist.");
		}	
	}
	
	private void registerDefaultContributors() {
		final IPVlogCommentScanContributor defaultContributor = new PVlogCommentScanContributor();
		registerCommentScanContributor(defaultContributor);
	}

	public PVlogMappedFilesPair getMappedFilesPair(BooleanSupplier isCancelled, TextDocumentIdentifier docId) {
		// The null checks come before calling isCancelled, so a missing supplier or document
		// returns null instead of failing.
		if(isCancelled == null || docId == null){
			return null;
		}else if(isCancelled.getAsBoolean()) {
			return null;
		}
		final IProject iProject = LSManager.INSTANCE.getIProject();

		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(docId.getUri());
		// A null type means the file is neither a preprocessed nor a generated file, so the user
		// is warned.
		final PreprocConstCommon.PreprocFileType fileType = getInstance().getFileType(iProject, new ParserPath(filePath));
		if (fileType == null) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning, "The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.");
			return null;
		}

		// Both paths are derived from the same file type, so the pair is filled whichever side of
		// the mapping the cursor is in.
		return new PVlogMappedFilesPair(fileType.getPFilePath(iProject, filePath), fileType.getGFilePath(iProject, filePath));
	}

	public boolean isNavigateToElementsEnabled() {
		return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.textEditor.systemVerilog.pVerilog.navigateToElements");
	}
}
