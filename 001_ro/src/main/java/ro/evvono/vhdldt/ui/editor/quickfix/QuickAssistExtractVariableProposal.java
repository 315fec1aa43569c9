package ro.evvono.vhdldt.ui.editor.quickfix;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.TypeName;

/**
 * Quick assist suggestion for extracting a variable.
 *
 */
public class QuickAssistExtractVariableProposal extends QuickAssistExtractVariableProposalCommon {

	/**
	 * Construct a Quick Assist for extracting a variable.
	 * 
	 * @param typeName
	 *            type of the extracted variable
	 * @param enclosingContainerDef
	 *            - closest scope to current selection
	 * @param startOffset
	 *            offset of selected expression
	 * @param endOffset
	 *            last offset of selected expression
	 * @param multipleOccurrences
	 *            a list with expressions occurrences
	 * @param displayString
	 *            - suggestion name
	 * @param multiple
	 *            true if there are some other expressions similar to the one
	 *            extracted
	 * @param file
	 *            currently edited file
	 * @param minAnchorOffset
	 *            offset from which variable value must be known
	 * 
	 */
	public QuickAssistExtractVariableProposal(TypeName typeName, RfDefElement enclosingContainerDef, int startOffset, int endOffset,
			List<IRegion> multipleOccurrences, String displayString, boolean multiple, IFile file, int minAnchorOffset) {
		super(typeName, enclosingContainerDef, startOffset, endOffset, multipleOccurrences, displayString, multiple, file, minAnchorOffset);
	}

	/**
	 * Applies the prepared text change first, then sets up linked editing over the inserted text.
	 */
	@Override
	public void buildChange(IDocument document) throws Exception {
		// Uses the document field captured earlier, not the parameter, so edits go to the same
		// document the change was built against.
		DVTTextChangePerformer.getInstance().perform(editor, this.document, expression, textChange);
		// Must run after the text change, because linked positions point at offsets that exist
		// only once the edits are applied.
		addLinkedPositions(document);
	}
}
