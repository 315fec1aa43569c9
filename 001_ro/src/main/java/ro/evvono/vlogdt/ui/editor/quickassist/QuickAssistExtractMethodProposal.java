/*
 * Extract method proposal that also acts as a snippet proposal. performChange returns CANCEL in
 * test mode and OK otherwise. getDialogMessage stores the document, analyzes the selection and
 * returns either an empty string or a fixed timing warning, depending on canExtract. buildChange
 * picks the external or the source change, links positions over it, applies it and rewrites it
 * with tab stops, logging any exception.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@SuppressWarnings("restriction")
public class QuickAssistExtractMethodProposal extends
		QuickAssistExtractMethodProposalCommon implements ISnippetQuickProposal {

	public QuickAssistExtractMethodProposal(String name, int startOffset,
			int endOffset, String moduleName, RfDefElement refElement,
			IFile triggerFile, boolean extractMethodDialog,
			Set<RfHidOperator> operatorSet) {

		super(name, startOffset, endOffset, moduleName, refElement, triggerFile,
				extractMethodDialog, operatorSet);
	}

	@Override
	protected CreateChangeStatus performChange() {
		// In test mode the change is cancelled rather than performed.
		if (TestHelper.isTestMode())
			return CreateChangeStatus.CANCEL;
		else
			return CreateChangeStatus.OK;
	}

	@Override
	public String getDialogMessage(IDocument document) {
		// The given document is stored as the trigger document before the selection is analyzed.
		this.triggerDocument = document;
		analyzeSelection();
		// An empty message is returned when extraction is not possible; otherwise the fixed
		// warning text is shown.
		if (!canExtract) {
			return "";
		}

		return "The selection contains timing control statements.\nTiming may be affected by the refactor extract operation.\nDo you want to continue?";
	}

	@Override
	protected void buildChange(IDocument document) {
		try {
			// use the external change when the target document differs from
			// the original one
			if (extern && (targetDocument.equals(originalDocument) == false)) {
				// The external change is used only when extern is set and the target document
				// differs from the original. Both branches run the same steps: refresh regions
				// against the target document, build the linked position provider over that
				// change, apply and disconnect, then rewrite with tab stops.
				externalChange.refreshRegions(targetDocument);
				linkedPositionProvider = new DVTLinkedPositionProvider(
						activeEditor, linkedModeModel, categoryId(), true,
						externalChange);
				applyAndDisconnect();
				externalChange.rewriteWithTabStops();
			} else {
				sourceChange.refreshRegions(targetDocument);
				linkedPositionProvider = new DVTLinkedPositionProvider(
						activeEditor, linkedModeModel, categoryId(), true,
						sourceChange);
				applyAndDisconnect();
				sourceChange.rewriteWithTabStops();
			}
		} catch (Exception x) {
			// Exceptions are logged and not rethrown, so the caller gets no sign that the change
			// failed.
			DVTLogger.INSTANCE.logError(x);
		}
	}

}
