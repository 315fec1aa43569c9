/*
 * Supplies a label provider for the editor's VH breadcrumb elements, reusing the viewer's own
 * tooltip provider when set, otherwise building one over that viewer.
 */
package ro.evvono.dvt.ai.contributor;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBCToolTipProvider;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public class EAIContributor extends EAIContributorCommon {

    @Override
    public ILabelProvider getVhElementLabelProvider(DVTEditor editor) {
        AbstractBreadcrumbViewer bcViewer = editor.getBreadcrumbViewer(VHBreadcrumbViewer.class);

        // Without such a viewer the result is null, so callers must handle it.
        if (bcViewer == null) {
            return null;
        }

        ILabelProvider lp = bcViewer.getToolTipProvider();
        if (lp != null) {
            return lp;
        } else if (bcViewer instanceof VHBreadcrumbViewer) {
            return new VHBCToolTipProvider((VHBreadcrumbViewer) bcViewer, editor);
        } else {
            return null;
        }
    }
}
