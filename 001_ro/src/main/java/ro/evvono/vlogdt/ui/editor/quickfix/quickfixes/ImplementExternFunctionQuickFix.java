/*
 * Snippet-style extern function fix. finishChange applies the prepared text change to the bound
 * document, then adds linked positions and assigns placeholders. buildInsertionText returns the
 * template field unchanged.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class ImplementExternFunctionQuickFix extends ImplementExternFunctionQuickFixCommon implements ISnippetQuickProposal {

    public ImplementExternFunctionQuickFix(IMarker marker, ITextViewer editor, RfNamedElement element) {
        super(marker, editor, element);
    }

    @Override
    public void finishChange(IDocument doc, boolean isPreview) throws Exception {
        try{
            textChange.applyToDocument(document);
            addLinkedPositions();
            textChange.assignPlaceholders();
        } catch(Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    @Override
    protected String buildInsertionText() {
        return template;
    }
}
