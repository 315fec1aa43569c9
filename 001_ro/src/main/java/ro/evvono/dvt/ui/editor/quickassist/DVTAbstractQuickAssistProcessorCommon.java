package ro.evvono.dvt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Abstract Quick Assist proposal processor.
 */
public abstract class DVTAbstractQuickAssistProcessorCommon implements IQuickCompletion {
	
	protected ITextViewer viewer;
	
	protected IDocument document;
	
	protected IFile file;
	
	protected DVTEditor editor;
	
	protected int offset;
	
	/**
	 * -1 means no index has been selected yet.
	 */
	protected int selectedIndex = -1;
	
	protected IProject project;
	
	public void setSelectedIndex(int index) { 
		selectedIndex = index;
	}
	
	/**
	 * Checks if the current selection is valid in order to generate proposals.
	 * 
	 * @return <code>true</code> if the selection is valid, <code>false</code> otherwise.
	 */
	abstract public boolean checkSelection();
	
	/**
	 * Checks if the context defined by file/managed project/editor is valid in order to generate proposals.
	 * 
	 * @return <code>true</code> if the context is valid, <code>false</code> otherwise.
	 */
	abstract public boolean checkContext();
	
	/**
	 * Create quick assist proposals concrete instances.
	 * 
	 * @return a list containing the {@link DVTAbstractQuickAssistProposal} instances, later to be added to auto-completion.
	 */
	abstract public List<DVTAbstractQuickAssistProposal> createProposals();
	
	/**
	 * Checks common LS preconditions.
	 * 
	 * @return <code>true</code> if preconditions are met, <code>false</code> otherwise.
	 */	
	abstract protected boolean checkPreconditions();
	
	/**
	 * Computes the list of proposals, leaving out those whose computation failed.
	 * 
	 * @param findingAllValidFixes
	 * <ul><li><code>true</code> if each proposal's display string should be computed to detect failures</li>
	 * <li><code>false</code> if only already detected failures are filtered out</li></ul>
	 * @return the proposals; an empty array if preconditions or context are not met, or on error.
	 */
	public DVTAbstractQuickAssistProposal[] getProposals(boolean findingAllValidFixes) {
		// Any exception during the checks or while proposals are created is logged and yields an
		// empty array, so callers never receive null.
		try {
			if (!checkPreconditions()) {
				return new DVTAbstractQuickAssistProposal[0];
			}
			if (!checkContext()) {
				return new DVTAbstractQuickAssistProposal[0];
			}
			List<DVTAbstractQuickAssistProposal> proposals = createProposals();
			List<DVTAbstractQuickAssistProposal> validProposals = new ArrayList<>(proposals.size());
			// drop proposals whose computation failed
			proposals.forEach(p -> {
				// hasInternalError returns true when computation failed, so only proposals for which it
				// returns false are kept.
				if (!p.hasInternalError(findingAllValidFixes)) {
					validProposals.add(p); 
				}
			});
			return validProposals
					.toArray(new DVTAbstractQuickAssistProposal[validProposals.size()]);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new DVTAbstractQuickAssistProposal[0];
		}
	}

}
