package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;

/**
 * Quick fix for inserting a variable declaration.
 * 
 */
public abstract class AbstractVariableQuickFix extends BaseAbstractQuickFix {

	/** Offset where the new text is inserted */
	protected int insertOffset = -1;
	
	/** Variable declaration text */
	protected String insertText;

	/** Offset of the linked region inside the insertText. It is used for creating the linked mode */
	protected int nameOffset;
	
	/** Length of the linked region inside the insertText. It is used for creating the linked mode */
	protected int nameLength;
	
	/**
	 * Constructs a new AbstractVariableQuickFix
	 * 
	 * @param marker marker corresponding to this quickfix
	 * @param editor editor where this quickfix wil apply
	 */
	protected AbstractVariableQuickFix(IMarker marker, ITextViewer editor) {
		super(marker, editor);
		// Each quick fix owns its own linked mode model, so the linked regions of one fix never
		// mix with those of another.
		linkedModel = new LinkedModeModel();
	}
	
	@Override
	public void prepareChange(IDocument document, boolean isLastQuickFix) throws Exception {
		// The order matters: buildInsertText may read insertOffset (for indentation), and
		// createEdit needs both insertOffset and insertText already set.
		resolveInsertOffset();
		buildInsertText();
		createEdit();
	}

	/**
	 * Resolves insertOffset, the offset where the variable will be declared/inserted
	 */
	protected abstract void resolveInsertOffset() throws Exception;
	
	/**
	 * Builds the inserted text and sets insertText. It also initializes nameOffset and nameLength
	 */
	protected abstract void buildInsertText();
	
	/**
	 * Creates the text edit for this quickfix
	 */
	protected abstract void createEdit() throws Exception;

}
