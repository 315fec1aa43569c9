package ro.evvono.pssdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.contentasisst.DVTTemplateContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTContentAssistConstants.ContentAssistProposalsPage;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSEditor;

/**
 * Content assist processor of the PSS editor that gathers the proposals of its processors (model
 * elements, keywords, templates). The proposals page shown can be narrowed to the templates for
 * one content assist session.
 */
public class PSSContentAssistProcessorManager extends DVTContentAssistProcessorManager implements ICompletionListener {

	private final PSSEditor fEditor;
	private final ContentAssistant fContentAssistant;
	/**
	 * Proposals are collected in the order the processors were added.
	 */
	private final List<IContentAssistProcessor> fProcessors = new ArrayList<>();

	/**
	 * Reset to ALL when each content assist session ends.
	 */
	private int fPage = ContentAssistProposalsPage.ALL.getCode();
	private int fOffset;
	private String fPrefix = "";

	public PSSContentAssistProcessorManager(PSSEditor editor, ContentAssistant contentAssistant) {
		fEditor = editor;
		fContentAssistant = contentAssistant;
	}

	public PSSEditor getEditor() {
		return fEditor;
	}

	public void addContentAssistProcessor(IContentAssistProcessor processor) {
		fProcessors.add(processor);
	}

	@Override
	public List<IContentAssistProcessor> getProcessors() {
		return fProcessors;
	}

	/**
	 * Shows the page of the given code (see {@link ContentAssistProposalsPage}) in the next
	 * content assist session.
	 */
	public void showContentAssistPage(int pageCode) {
		fPage = pageCode;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		fOffset = offset;
		// Offset and prefix are stored before the processors run, so getOffset and getPrefix
		// already give this call's values while they compute.
		fPrefix = computePrefix(viewer.getDocument(), offset);
		boolean templatesOnly = fPage == ContentAssistProposalsPage.TEMPLATES.getCode();
		List<ICompletionProposal> result = new ArrayList<>();
		for (IContentAssistProcessor processor : fProcessors) {
			// On the templates page, only template processors are asked.
			if (templatesOnly && !(processor instanceof DVTTemplateContentAssistProcessorManager)) {
				continue;
			}
			ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
			// A processor returning null adds nothing. The result array is never null.
			if (proposals != null) {
				result.addAll(Arrays.asList(proposals));
			}
		}
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	/**
	 * The first proposal at the offset, or null when there is none.
	 */
	@Override
	public ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset) {
		// This runs the full computation as well, so it also overwrites the stored offset and
		// prefix.
		ICompletionProposal[] proposals = computeCompletionProposals(viewer, offset);
		return proposals.length == 0 ? null : proposals[0];
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// Context information ignores the selected page and asks every processor.
		List<IContextInformation> result = new ArrayList<>();
		for (IContentAssistProcessor processor : fProcessors) {
			IContextInformation[] infos = processor.computeContextInformation(viewer, offset);
			if (infos != null) {
				result.addAll(Arrays.asList(infos));
			}
		}
		return result.toArray(new IContextInformation[result.size()]);
	}

	@Override
	public ITextSelection getSelection(ITextViewer viewer) {
		// Without a selection provider, or for a non-text selection, the result is null.
		ISelection selection = viewer.getSelectionProvider() == null ? null : viewer.getSelectionProvider().getSelection();
		return selection instanceof ITextSelection ? (ITextSelection) selection : null;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return PSSPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * The identifier typed before the offset of the last completion.
	 */
	@Override
	public String getPrefix() {
		return fPrefix;
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null turns off automatic activation. Assist opens only on request.
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
	}

	/**
	 * A page chosen for a session lasts only that session.
	 */
	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
		fPage = ContentAssistProposalsPage.ALL.getCode();
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
	}

	private static String computePrefix(IDocument document, int offset) {
		if (document == null) {
			return "";
		}
		try {
			int start = offset;
			// For "foo.ba" with offset 6, start stops at 4 and the prefix is "ba". The '.' ends
			// the identifier.
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			return document.get(start, offset - start);
		} catch (BadLocationException e) {
			// A bad offset is logged and gives an empty prefix.
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}
}
