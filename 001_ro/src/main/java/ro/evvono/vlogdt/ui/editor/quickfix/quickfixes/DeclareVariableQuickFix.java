package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * 
 * Declares a new variable into current scope using the related type
 * 
 */
public class DeclareVariableQuickFix extends DeclareVariableQuickFixCommon {

	public DeclareVariableQuickFix(IMarker marker, ITextViewer trigger) {
		super(marker, trigger);
	}

	/**
	 * Refreshes the regions, enters the linked mode and rewrites the change
	 * with tab stops.
	 */
	@Override
	public void finishChange(IDocument triggerDocument, boolean isPreview) throws Exception {
		try {
			// refresh regions list to recalculate offsets for linked positions
			textChange.refreshRegions(this.triggerDocument);
			// create the linked positions
			enterLinkedMode();

			// rewrite text change text to get tab stops
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	protected int findInsertOffset(IDocument triggerDocument, int caretPosition) throws BadLocationException {
		// The new declaration always goes at the start of the line after the caret. This throws
		// BadLocationException when the caret is on the last line.
		return triggerDocument.getLineOffset(triggerDocument.getLineOfOffset(caretPosition) + 1);
	}

	@Override
	protected String getSuffix() {
		// The suffix ends the inserted declaration with a line break, because it is placed at the
		// start of a line.
		return lineSeparator;
	}

	@Override
	protected String getPrefix() {
		return "";
	}

}
