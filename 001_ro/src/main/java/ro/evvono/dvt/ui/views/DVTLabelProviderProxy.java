/*
 * Routes every label request of a viewer (text, column text, image, column image) to the label
 * provider of the first registered view contributor of the configured type that adapts to the
 * element. Each method first handles wrappers whose reflected element is a String, which show as
 * plain text with the NONE image. Otherwise it asks the DVTViewContributors singleton for a
 * matching contributor, builds a LabelProviderInput from the element and the stored context, and
 * delegates to that contributor's provider. Tree paths are reduced to their last segment in every
 * method except getColumnImage.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

/**
 * Label provider proxy that resolves the implementation for each type of element.
 */
public class DVTLabelProviderProxy<T extends IDVTViewContributor> extends DVTBaseLabelProvider {

    /**
     * Narrows which registered contributors may answer, since findContributor only considers
     * instances of this class.
     */
    private final Class<T> contributorType;
    /**
     * Passed unchanged into every LabelProviderInput so a contributor can choose a provider for
     * the surrounding view.
     */
    private final Object context;

    public DVTLabelProviderProxy(Class<T> contributorType, Object context) {
        this.contributorType = contributorType;
        this.context = context;
    }

    @Override
    public String getText(final Object element) {
        // resolveText returns null when no contributor adapts to the element, and viewers get an
        // empty string instead.
        String result = resolveText(element);

        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Return a full element text
     */
    public String resolveText(final Object element) {
        // A wrapper around a String is a plain text node, and its string is the label with no
        // contributor lookup. This test runs on the original element, before any TreePath is
        // unwrapped.
        if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() instanceof String) {
            return ((IDVTElementWrapper) element).getRfElement().toString();
        }

        Object el = element;
        if (el instanceof TreePath) {
            el = ((TreePath) el).getLastSegment();
        }

        LabelProviderInput input = new LabelProviderInput(el, context);

        IDVTViewContributor contributor = DVTViewContributors.getInstance().findContributor(el, contributorType);
        if (contributor == null) {
            return null;
        }

        // Verification hierarchy contributors label a node from its position, so they get the node
        // and its parent path instead of going through a label provider.
        if (contributor instanceof IVHViewContributor && element instanceof TreePath) {
            return ((IVHViewContributor) contributor).getText(el, ((TreePath) element).getParentPath());
        }

        DVTBaseLabelProvider labelProvider = contributor.getLabelProvider(input);
        if (labelProvider != null) {
            return labelProvider.getText(el);
        } else {
            // A contributor without a provider yields an empty label, while having no contributor
            // at all yields null above.
            return "";
        }
    }

    @Override
    public String getColumnText(Object element, int index) {
        if (element instanceof TreePath) {
            element = ((TreePath) element).getLastSegment();
        }

        if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() instanceof String) {
            // String wrappers show their text only in column 0, and other columns fall through to
            // the contributor lookup.
            if (index == 0) {
                return ((IDVTElementWrapper) element).getRfElement().toString();
            }
        }

        LabelProviderInput input = new LabelProviderInput(element, context);

        IDVTViewContributor contributor = DVTViewContributors.getInstance().findContributor(element, contributorType);
        if (contributor == null) {
            return "";
        }

        DVTBaseLabelProvider labelProvider = contributor.getLabelProvider(input);
        if (labelProvider != null) {
            return labelProvider.getColumnText(element, index);
        } else {
            return "";
        }
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof TreePath) {
            element = ((TreePath) element).getLastSegment();
        }

        if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() instanceof String) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        LabelProviderInput input = new LabelProviderInput(element, context);


        IDVTViewContributor contributor = DVTViewContributors.getInstance().findContributor(element, contributorType);
        if (contributor == null) {
            // Having no contributor gives no image at all, unlike a missing provider below, which
            // gives the NONE image.
            return null;
        }

        DVTBaseLabelProvider labelProvider = contributor.getLabelProvider(input);
        if (labelProvider != null) {
            return labelProvider.getImage(element);
        } else {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
    }

    @Override
    public Image getColumnImage(Object element, int index) {
        // No TreePath unwrapping happens here, so a path element reaches adaptsTo and the provider
        // as it is.
        if (element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).getRfElement() instanceof String) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        LabelProviderInput input = new LabelProviderInput(element, context);

        IDVTViewContributor contributor = DVTViewContributors.getInstance().findContributor(element, contributorType);
        if (contributor == null) {
            return null;
        }

        DVTBaseLabelProvider labelProvider = contributor.getLabelProvider(input);
        if (labelProvider != null) {
            return labelProvider.getColumnImage(element, index);
        } else {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
    }
}
