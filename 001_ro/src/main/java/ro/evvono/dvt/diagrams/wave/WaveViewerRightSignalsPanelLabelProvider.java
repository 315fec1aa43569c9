/*
 * Supplies the icon, text and tooltip for each row of a tree of signals. Each method first unwraps
 * the row's TreePath and handles only DVTVCDTableSignalWrapper elements; anything else gets the
 * NONE image or an empty string. A group named "__dvt_empty_separator" acts as a blank row, with
 * no icon and no text. Groups show only their name, while signals also show their parent
 * hierarchy.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDTableSignalWrapper;

/**
 * Provides the icon, label and tooltip for each element inside the right signals panel.
 * <p>
 */
public class WaveViewerRightSignalsPanelLabelProvider extends ColumnLabelProvider {

    /**
     * Picks one of three icons: NONE for a foreign element or a separator group, INITIAL_BLOCK for
     * any other group, and PORT_SIMPLE_INOUT for every non-group wrapper.
     */
    @Override
    public Image getImage(Object element) {
        if (!(element instanceof TreePath)) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        }
        Object obj = ((TreePath) element).getElement();
        if (!(obj instanceof DVTVCDTableSignalWrapper)) {
            return DVTImages.imageCache.get(DVTImages.NONE);
        }
        DVTVCDTableSignalWrapper wrp = (DVTVCDTableSignalWrapper) obj;
        if (wrp.isGroup()) {
            // Here the separator name is checked only for groups, so a non-group with this name
            // still gets the signal icon.
            if ("__dvt_empty_separator".equals(wrp.getName())) {
                return DVTImages.imageCache.get(DVTImages.NONE);
            }

            return DVTImages.imageCache.get(DVTImages.INITIAL_BLOCK);
        }
        return DVTImages.imageCache.get(DVTImages.PORT_SIMPLE_INOUT);
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof TreePath)) {
            return ""; //$NON-NLS-1$
        }
        Object obj = ((TreePath) element).getElement();
        if (!(obj instanceof DVTVCDTableSignalWrapper)) {
            return ""; //$NON-NLS-1$
        }
        String name = ((DVTVCDTableSignalWrapper) obj).getName();
        if ("__dvt_empty_separator".equals(name)) {
            return ""; //$NON-NLS-1$
        }
        // groups show only their name
        if (((DVTVCDTableSignalWrapper) obj).isGroup()) {
            return name;
        }
        // Drops the signal's own last segment and joins the rest with "/". For example, path
        // "top/dut/clk" with name "clk" gives segments [top, dut] and the text "clk [top/dut]". A
        // one-segment path gives "clk []".
        IPath path = new Path(((DVTVCDTableSignalWrapper) obj).getPath());
        path = path.removeLastSegments(1);
        StringBuilder parentHierarchicalName = new StringBuilder();
        String[] segments = path.segments();
        for (int i = 0; i < segments.length; i++) {
            parentHierarchicalName.append(segments[i]);
            if (i == segments.length - 1) {
                break;
            }
            parentHierarchicalName.append("/"); //$NON-NLS-1$

        }
        return name + " [" + parentHierarchicalName + "]"; //$NON-NLS-1$ //$NON-NLS-2$

    }

    @Override
    public String getToolTipText(Object element) {
        if (!(element instanceof TreePath)) {
            return ""; //$NON-NLS-1$
        }
        Object obj = ((TreePath) element).getElement();
        if (!(obj instanceof DVTVCDTableSignalWrapper)) {
            return ""; //$NON-NLS-1$
        }

        // The tooltip is the full path for every wrapper, including groups and separator rows.
        return ((DVTVCDTableSignalWrapper) obj).getPath();
    }

}
