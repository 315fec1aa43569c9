/*
 * Completion proposal for one element of the R2L results. apply moves the replacement start back
 * to the partition boundary, runs initialize, and then keeps the inserted name from being glued
 * onto an identifier just before the cursor. The prefix, offsets, replacement string and cursor
 * position it adjusts are inherited fields.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.r2lparser.R2LDummyElement;

/**
 * Lazy completion proposal for R2L results.
 */
public class RfLazyCompletionProposal extends RfLazyCompletionProposalCommon {
	
	protected RfLazyCompletionProposal(ITextViewer viewer, IDocument source, Object element, String prefix, int offset,
			boolean partialMatch, IRfScope scope, IContextInformation contextInformation, int capitalizeDataTypes, boolean caInsertOptionalArguments) {

		super(viewer, source, element, prefix, offset, partialMatch, scope, contextInformation, capitalizeDataTypes, caInsertOptionalArguments);
	}
	
	/**
	 * Reports the showFullSignature flag.
	 */
	public boolean isPartialMatch() {
		return showFullSignature;
	}
	
	public String getPrefix() {
		return null;
	}
	
	public IRfScope getScope() {
		return scope;
	}
	
	@Override
	public String getReplacementString() {
		return replacementString;
	}
	
	@Override
	protected IEditorPart getEditor() {
		// Only an LSDocument carries a file path that can be used to look up its editor; any other
		// document yields null.
		if (!(document instanceof LSDocument)) {
			return null;
		}
		String filePath = ((LSDocument) document).getFilePath();
		return LSEditorsManager.INSTANCE.getEditor(filePath);
	}
	
	@Override
	public Point getSelection(IDocument document) {
		// Returns null, meaning no new selection is requested.
		return null;
	}
	
	@Override
	public void apply(IDocument document) {

		try {

			// Example: with prefix "clk", replacementOffset 100 and a partition starting at 101,
			// since 101 < 103 the offset becomes 98.
			if (!prefix.isEmpty()) {
				Object docPartType[] = DVTDocumentUtils.getPartitionInfo(document, this.offset, false,
						"__vhdl_partitioning");
				if (docPartType != null) {
					int startOffset = (Integer) docPartType[1];
					if (startOffset < this.replacementOffset + prefix.length()) {
						this.replacementOffset = startOffset - prefix.length();
					}
				}
			}

			initialize();

			// Dummy elements stop after initialize and skip the identifier check.
			if (element instanceof R2LDummyElement) {
				return;
			}

			// With an empty prefix and an identifier character just before the offset, a space is
			// added in front and the cursor shifts by one. At offset 0, getChar(-1) throws
			// BadLocationException, which is caught below, so no space is added.
			if (element instanceof RfNamedElement && prefix.isEmpty()) { 
				// for preventing inappropriate assigning a CA proposal on a identifier that is a substring of a bigger identifier
				// otherwise, !! names (string & value components) of named elements will be destroyed !!
				if (Character.isJavaIdentifierPart(document.getChar(this.offset - 1))) {
					replacementString = " " + replacementString;
					cursorPosition += 1;
				}
			}

		} catch (BadLocationException ble) {
			// DO NOT IMPLEMENT
		}
	}
	
	@Override
	public Object getElement() {
		return element;
	}
	
	@Override
	protected String formatSignature(String display) {
		return LSUtils.INSTANCE.partiallyEscapeHTML(display);
	}
	
	@Override
	protected String formatInfo(String display) {
		return display;
	}
	
	@Override
	public IRfScopeElement getScopeElement() {
		return getScope();
	}
}
