/*
 * Computes content assist proposals for the PSS editor. It resolves the viewer's editor and its
 * file, then the project model and the scope that encloses the offset. A right-to-left parse from
 * that scope yields the candidates and the typed prefix, and each candidate is wrapped in a lazy
 * proposal. Any missing piece, disabled feature or exception yields null. The processor offers no
 * context information and no auto-activation.
 */
package ro.evvono.pssdt.ui.editor.contentassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.r2lparser.R2LProposalManager;
import ro.evvono.pssdt.r2lparser.R2LResultContainer;

/**
 * Proposes the PSS elements visible at the cursor: the right-to-left parser reads the text
 * before the cursor from the scope the cursor is in, and each candidate becomes a lazily
 * computed proposal.
 */
public class RfContentAssistProcessor implements IContentAssistProcessor
{
	/**
	 * Only checked for a non-null editor before a file is resolved; nothing else here reads it.
	 */
	private final PSSContentAssistProcessorManager manager;

	public RfContentAssistProcessor(PSSContentAssistProcessorManager manager) {
		this.manager = manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			// The editor is the one of the viewer asked, as for the proposals built below.
			DVTEditor editor = viewer instanceof DVTProjectionViewer ? ((DVTProjectionViewer) viewer).getEditor() : null;
			IDocument document = viewer.getDocument();
			// The file stays null when the viewer is not a DVTProjectionViewer or the manager has
			// no editor, and then no proposals are made.
			IFile file = editor == null || manager.getEditor() == null ? null : DVTFileUtils.getInstance().getEditorFile(editor);
			if (document == null || file == null || file.getProject() == null) {
				return null;
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
			if (rfProject == null) {
				return null;
			}
			// Proposals are offered only when this feature is enabled for the project.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(file.getProject(), "F707373")) {
				return null;
			}
			// Only a scope that is an RfDefElement can seed the parser; any other scope, or none,
			// gives no proposals.
			IRfScope scope = RfUtils.getRfScope(editor, document, offset);
			if (!(scope instanceof RfDefElement)) {
				return null;
			}
			R2LResultContainer result = new R2LProposalManager(rfProject, (RfDefElement) scope, file, document, offset)
					.getProposals();
			if (result == null || result.candidates == null) {
				return null;
			}
			// A null prefix becomes empty, so every proposal gets a non-null prefix.
			String prefix = result.prefix == null ? "" : result.prefix;
			// One slot per candidate, filled in the order the parser returned them.
			ICompletionProposal[] proposals = new ICompletionProposal[result.candidates.length];
			int i = 0;
			for (IRfNamedElement candidate : result.candidates) {
				proposals[i++] = new RfLazyCompletionProposal(viewer, candidate, prefix, offset, result.isInstantiation,
						scope, null);
			}
			return proposals;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null means typing no character opens the proposal list automatically.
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
}
