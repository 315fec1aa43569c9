/*
 * Proposal that turns an extract-method request into a text change with linked edit positions. It
 * refreshes the change's regions from the triggering document, creates a DVTLinkedPositionProvider
 * bound to that change, applies the regions and rewrites them as tab stops. All construction state
 * is passed unchanged to the common base.
 */
package ro.evvono.edt.base.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.edt.base.model.reflection.RfDefElement;

public class QuickAssistExtractMethodProposal extends QuickAssistExtractMethodProposalCommon {

	public QuickAssistExtractMethodProposal(String label, int startOffset, int endOffset, String selectedText,
			RfDefElement extractTarget,
			IFile targetFile, IDocument document, ITextEditor editor, boolean extractToTcm) {
		super(label, startOffset, endOffset, selectedText, extractTarget, targetFile, document, editor, extractToTcm);
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
		try {

			// The linked position provider is created between refreshing the regions and writing
			// them as tab stops, so it is tied to this change.
			textFileChange.refreshRegions(triggerDocument);
			positionProvider = new DVTLinkedPositionProvider(editor, linkedModel, buildCategoryId(), true, textFileChange);
			applyChangeRegions(triggerDocument, textFileChange);
			textFileChange.rewriteWithTabStops();

		} catch (Exception e) {
			// Failures are logged and not rethrown despite the throws clause, so callers see no
			// exception from this method.
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
