/*
 * Declares a missing variable and then sets up linked positions in the editor.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;

/**
 * Quick fix for declaring a variable.
 *
 */
public class DeclareFieldQuickFix extends DeclareFieldQuickFixCommon {

    public DeclareFieldQuickFix(IEPluginConfig config, IMarker marker, ITextViewer editor, RfDefElement definedElement,
        boolean atBlockStart) {
        // atBlockStart is passed through unchanged to the common field fix.
        super(config, marker, editor, definedElement, atBlockStart);
    }

    @Override
    public void finishChange(IDocument document, boolean isLastQuickFix) throws Exception {
        try {
            // The edit is applied before the linked positions are added so they map onto text that
            // is in the document. Placeholders come last, and any failure is only logged.
            textChange.applyToDocument(document);
            addLinkedPositions();
            textChange.assignPlaceholders();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
