/*
 * Quick fix that explicitly declares an import, inheriting all setup from its base class and
 * adding only the final step.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Class that implements the quick fix for explicitly declaring an import
 * 
 */
public class ExplicitlyDeclareQuickFix extends ExplicitlyDeclareQuickFixCommon {

    public ExplicitlyDeclareQuickFix(IMarker marker, ITextViewer editor, IResource resource, int kind, ExplicitDeclProposalType type) {
        super(marker, editor, resource, kind, type);
    }

    @Override
    public void finishChange(IDocument document, boolean isTest) throws Exception {
        // The step refreshes the regions against the trigger document, sets up linked positions
        // and then rewrites with tab stops. Any exception is logged, not thrown.
        try {
            textChange.refreshRegions(triggerDocument);
            configureLinkedPositions();

            textChange.rewriteWithTabStops();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
