package ro.evvono.dvt.ai;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * What the AI assistant offers to the rest of the program: its views and consoles, code
 * completion, problem explanation and autocorrection, live-preview descriptions and the MCP
 * folders. The program reaches it through {@link AIHostContributorManager}, without depending on
 * the assistant's own classes.
 */
public interface IAIHostContributor {

	void addEditorHotspot(IFile fCurrentFile, int fCursorOffset);

	void addRecentFile(String osString);

	List<Boolean> areFilesProtected(List<String> filePaths, IProject iProject);

	String getChatViewId();

	String getNodeRuntimeId();

	String getMainConsoleContent();

	String getAIToolsConsoleContent();

	boolean isAICodeCompletionProcessorAndListener(IContentAssistProcessor processor);

	/**
	 * Takes the processor as an argument, unlike ICompletionProcessorAndListener's method of the
	 * same name.
	 */
	ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(IContentAssistProcessor processor,
			ITextViewer viewer, int offset);

	ICompletionProcessorAndListener getCodeCompletionProcessorAndListener();

	void sendKeyPreferenceChange(ChatSendKeyPref newValue);

	void notifyIncrementalLintDone(IProject project, List<String> changedFiles);

	boolean isAIModelsAvailable();

	List<String> getBlueprintsForProblem(String problemMessage);

	List<String> getVerissimoBlueprintsForHit();

	void autocorrectProblem(IMarker marker, String filePath, String blueprintName);

	/**
	 * Plain Object lists and an Object result, so callers need no assistant-specific classes for
	 * the failure data.
	 */
	Object autocorrectVerissimoFailure(List<?> verissimoFailuresInfo, List<?> previousAttemptInfos,
			BooleanSupplier isCanceled, String blueprintName);

	void explainProblem(IMarker marker, String filePath);

	void explainVerissimoFailure(Object verissimoInfo);

	void generateSpecadorLivePreviewDescription(String elementKind, String elementName, String fileName);

	void brushUpSpecadorLivePreviewDescription(String elementKind, String elementName, String fileName,
			String existingComment);

	void improveSpecadorLivePreviewDescription(IRfNamedElement namedElement, String userPrompt,
			String userDescription);

	void stopSpecadorLivePreviewDescription(long sessionId);

	File getMcpLogsDir();

	File getMcpRegistryDir();

	void invalidateAIToolsRegistryCache();

	void saveSpecadorLivePreviewDescriptions(IRfNamedElement element, Object[] messages, SpecadorModel model);
}
