package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.swt.graphics.Image;

/**
 * Simple model label provider returning text and image for model elements
 */
public interface IVHLabelProvider {

    /**
     * Returns the text to be displayed in the tree
     *
     * @param element
     *            dvt model object
     * @return string to be displayed
     */
    public String getText(Object element);

    /**
     * Returns the image to be used in the tree
     *
     * @param element
     *            dvt model object
     * @return image material
     */
    public Image getImage(Object element);
}
