/*
 * Gives text and an image for each element of the Verification Hierarchy tree. On each call it
 * picks one of two sources: the IXVHContributor fetched once when the provider is built, or a
 * proxy over IVHViewContributor implementations under the "default-tree" id. The useContributor
 * flag, off by default, selects the contributor, but when no contributor exists the proxy is used
 * anyway.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;

/**
 * A label provider for the tree in the <strong>V</strong>erification <strong>H</strong>ierarchy view.
 *
 */
public class DVTVHLabelProvider
    extends
    DVTBaseLabelProvider {
    private DVTLabelProviderProxy<IVHViewContributor> labelProviderProxy =
        new DVTLabelProviderProxy<>(IVHViewContributor.class, "default-tree"); //$NON-NLS-1$
    /**
     * Captured once at construction, so a contributor that appears later is not seen, and this may
     * be null.
     */
    private IXVHContributor contributor = XViewsUtils.getVhContributor();
    /**
     * If true, info is retrieved directly from contributor
     */
    boolean useContributor = false;

    @Override
    public String getText(Object element) {
        // use contributor directly
        if (useContributor && contributor != null) {
            return contributor.getLabelProvider(null).getText(element);
        }
        return labelProviderProxy.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        // use contributor directly
        if (useContributor && contributor != null) {
            return contributor.getLabelProvider(null).getImage(element);
        }
        return labelProviderProxy.getImage(element);
    }

    /**
     * Takes effect on the next getText or getImage call; labels already shown are not recomputed
     * here.
     */
    public void setUseContributor(boolean useContributor) {
        this.useContributor = useContributor;
    }
}
