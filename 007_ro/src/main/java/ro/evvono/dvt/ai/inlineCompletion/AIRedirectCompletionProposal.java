/*
 * Content-assist entry that inserts no text when chosen; instead it asks the editor behind the
 * viewer to show the AI assistant completions. Its extra info says which code may be sent to the
 * model, and the tooltip variant shows that text in bold.
 */
package ro.evvono.dvt.ai.inlineCompletion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

public class AIRedirectCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	/**
	 * Used only when the proposal is applied, to reach its editor.
	 */
	private ITextViewer textViewer;
	/**
	 * Public constant, also the text shown in the proposal list.
	 */
	public static final String DISPLAY_STRING = "Show AI Assistant Code Completions ..."; //$NON-NLS-1$

	public AIRedirectCompletionProposal(ITextViewer textViewer) {
		this.textViewer = textViewer;
	}

	/**
	 * The document is ignored and nothing is inserted or replaced.
	 */
	@Override
	public void apply(IDocument document) {
		redirectToAIAssistantProposalsPage();
	}

	/**
	 * Returns quietly when the viewer is not a DVTProjectionViewer or has no editor, so choosing
	 * the entry elsewhere does nothing.
	 */
	private void redirectToAIAssistantProposalsPage() {
		if (!(textViewer instanceof DVTProjectionViewer)) {
			return;
		}

		DVTEditor openEditor = ((DVTProjectionViewer) textViewer).getEditor();
		if (openEditor == null) {
			return;
		}

		openEditor.showAIAssistantProposals();
	}

	@Override
	public Point getSelection(IDocument document) {
		// Null tells content assist not to set a new selection after apply.
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return "Show AI-generated code completions. In order to get relevant completions, the following code snippets may be sent to the LLM: current file, type dependencies from other files, recently opened files."; //$NON-NLS-1$
	}

	@Override
	public String getDisplayString() {
		return DISPLAY_STRING;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.AI_ASSISTANT);
	}

	@Override
	public IContextInformation getContextInformation() {
		// The entry shows no context information.
		return null;
	}

	/**
	 * The monitor is ignored; the plain-text info is wrapped in <b> tags and stored as the COMMENT
	 * part of a DVTTooltipContent.
	 */
	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent dvtTooltipContent = new DVTTooltipContent();

		dvtTooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT,
				new StringBuilder("<b>").append(getAdditionalProposalInfo()).append("</b>").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		return dvtTooltipContent;
	}

}
