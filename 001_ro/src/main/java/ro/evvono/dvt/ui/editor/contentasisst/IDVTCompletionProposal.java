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
	public default boolean isSelectable() {
		return true;
	}

	/**
	 * The element the proposal stands for, null when it stands for none.
	 */
	public default Object getElement() {
		return null;
	}

	/**
	 * The text the proposal inserts.
	 */
	public default String getReplacementString() {
		return null;
	}

	/**
	 * True when the replacement holds placeholders to fill in after insertion, so it is sent as a
	 * snippet.
	 */
	public default boolean isTemplate() {
		return false;
	}

	/**
	 * True when the proposal overrides an inherited method or constraint; those are offered by the
	 * override wizard instead.
	 */
	public default boolean isOverride() {
		return false;
	}

	/**
	 * The body a definition proposal inserts after its declaration, null when it has none.
	 */
	public default String getSnippetBody() {
		return null;
	}

	/**
	 * True when the proposal stands for a placeholder element rather than a real one.
	 */
	public default boolean isDummy() {
		return false;
	}
	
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
