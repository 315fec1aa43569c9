package ro.evvono.dvt.ui.buildconfig.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A completion proposal of the build configuration editor: a directive, argument or path that
 * replaces the typed prefix, with the help text of the directive as additional information.
 */
public class BCCompletionProposal implements ICompletionProposal {

	private final ITextViewer viewer;
	private final String replacementString;
	private final int replacementOffset;
	private final int replacementLength;
	private final int cursorPosition;
	private final Image image;
	private final String displayString;
	private final IContextInformation contextInformation;
	private final String additionalProposalInfo;

	/**
	 * replacementOffset and replacementLength give the document range that is replaced;
	 * cursorPosition counts from replacementOffset, not from the document start.
	 */
	public BCCompletionProposal(ITextViewer viewer, String replacementString, int replacementOffset,
			int replacementLength, int cursorPosition, Image image, String displayString,
			IContextInformation contextInformation, String additionalProposalInfo) {
		this.viewer = viewer;
		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.cursorPosition = cursorPosition;
		this.image = image;
		this.displayString = displayString;
		this.contextInformation = contextInformation;
		this.additionalProposalInfo = additionalProposalInfo;
	}

	/**
	 * A proposal with no image, display string, context information or help text; the list then
	 * shows the replacement string itself.
	 */
	public BCCompletionProposal(ITextViewer viewer, String replacementString, int replacementOffset,
			int replacementLength, int cursorPosition) {
		this(viewer, replacementString, replacementOffset, replacementLength, cursorPosition, null, null, null, null);
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public String getReplacementString() {
		return replacementString;
	}

	public int getReplacementOffset() {
		return replacementOffset;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	@Override
	public void apply(IDocument document) {
		try {
			// The typed prefix in the range is overwritten, so the replacement must hold the whole
			// word, not only the part after the prefix.
			document.replace(replacementOffset, replacementLength, replacementString);
		} catch (BadLocationException e) {
			// the document changed under the proposal; nothing is inserted
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		// The caret goes cursorPosition characters past the replaced range's start, with nothing
		// selected; e.g. offset 10 and cursor 4 put it at 14.
		return new Point(replacementOffset + cursorPosition, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return additionalProposalInfo;
	}

	/**
	 * The text shown in the list: the display string, or the replacement when there is none.
	 */
	@Override
	public String getDisplayString() {
		return displayString != null ? displayString : replacementString;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public IContextInformation getContextInformation() {
		return contextInformation;
	}
}
