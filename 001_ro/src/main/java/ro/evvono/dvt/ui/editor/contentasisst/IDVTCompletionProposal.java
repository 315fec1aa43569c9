package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * An extension to {@link ICompletionProposal}
 *
 */
public interface IDVTCompletionProposal extends ICompletionProposal {

	/**
	 * @return True if this proposal is selectable
	 */
	public boolean isSelectable();
	
	/**
	 * @return True if this proposal specifies to use linked mode in the editor
	 */
	public default boolean isLinkedMode() {
		return false;
	}
	
	public default int getReplacementOffset() {
		// -1 means no replacement offset is defined; callers must not use it as a document
		// position.
		return -1;
	}
	
	public default int getReplacementLength() {
		// -1 means no replacement length is defined, as with the offset.
		return -1;
	}
	
	/**
	 * @return Additional information for this proposal
	 */
	public default String getAdditionalInfo() {
		return null;
	}
	
	public default IRfScopeElement getScopeElement() {
		return null;
	}
	
	/**
	 * @return An {@link Object} containing any additional information which is to be attached to this proposal
	 */
	public default Object getProposalData() {
		// Null when no extra data is attached.
		return null;
	}
}
