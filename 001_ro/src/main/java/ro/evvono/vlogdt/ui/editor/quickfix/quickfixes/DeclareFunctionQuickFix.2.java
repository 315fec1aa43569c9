package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Adds a function declaration or task declaration
 *
 */
public class DeclareFunctionQuickFix extends DeclareFunctionQuickFixCommon implements ISnippetQuickProposal {

	public DeclareFunctionQuickFix(IMarker marker, ITextViewer trigger, RfNamedElement target, boolean isTask,
			boolean isProjectLvl, boolean isStatic, RfProject rfProject, IProgressMonitor monitor) {
		super(marker, trigger, target, isTask, isProjectLvl, isStatic, rfProject, monitor);
	}

	/**
	 * add offset for jumping to position tab marks in function stub
	 */
	@Override
	public void finishChange(IDocument triggerDocument, boolean isPreview) throws Exception {
		try {
			// refresh regions list to recalculate offsets for linked positions
			textChange.refreshRegions(this.triggerDocument);
			// create the linked positions
			addLinkedPositions();

			// rewrite text change text to get tab stops
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Builds the body text: the indentation at the insert offset, followed by
	 * the editor's indentation when declaring only.
	 * 
	 * @param isDeclarationOnly
	 * @return a string containing selected body text .
	 */
	@Override
	protected String buildBodyText(boolean isDeclarationOnly) {
		// The source editor is used when editor is not set yet.
		String indentOffset = DVTDocumentUtils.getIndentUnit(editor != null ? editor : sourceEditor, null);
		String text = DVTDocumentUtils.getLineIndent(insertOffset, document);
		// An extra indent unit is added only for declaration-only insertion.
		text = text + (isDeclarationOnly ? indentOffset : "");
		return text;
	}

}
