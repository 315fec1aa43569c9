/*
 * Supplies the column images and texts of the Checks View tree, where column 0 holds an element's
 * name and column 1 holds a comment where one exists. Both column methods unwrap an
 * AbstractRfTreeElementWrapper to its reflection element and branch on its runtime type. Language
 * elements, plain strings, expect/assume layers, check-that and assert elements are handled here,
 * and every other column 0 element is passed to a TypesViewLabelProvider built from the same
 * plugin config. getImage, getText and getTextForSearch all route back into the two column
 * methods.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Provides labels and images for the elements involved in Checks View tree
 * Building
 * 
 */
public class ChecksViewLabelProvider extends ELabelProvider {

    /**
     * Fallback for column 0 of any element type not matched below; created once in the
     * constructor.
     */
    private TypesViewLabelProvider fTypesViewLabelProvider;
    /**
     * Fixed at construction; chooses which language image ELanguageElement rows get.
     */
    private final boolean fIsInSLNMode;

    /**
     * Creates a new Label Provider.
     * 
     * @param pluginConfig - information about the eclipse plug-in that this label provider
     * is used by. Please see {@link IEPluginConfig} for details
     */
    public ChecksViewLabelProvider(IEPluginConfig pluginConfig) {
        super(pluginConfig);
        fTypesViewLabelProvider = new TypesViewLabelProvider(pluginConfig);
        fIsInSLNMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig);
    }

    public Image getColumnImage(Object wrapper, int columnIndex) {
        // Non-wrapper input gets the placeholder image instead of null.
        if (!(wrapper instanceof AbstractRfTreeElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        AbstractRfTreeElementWrapper rfWrapper = (AbstractRfTreeElementWrapper) wrapper;
        Object element = rfWrapper.getRfElement();

        // Language rows return at once, so they never get the overlay decoration applied further
        // down.
        if (element instanceof ELanguageElement && columnIndex == 0) {
            return DVTImages.imageCache
                    .getImage(fIsInSLNMode ? DVTImages.SLN_LANGUAGE
                            : DVTImages.E_LANGUAGE);
        }

        Image result = null;
        // Only the string and delegated branches store into result and can later be decorated; the
        // expect/assume, check and assert branches return plain icons directly. A column other
        // than 0 leaves result null and ends in the NONE image.
        if (element instanceof String && columnIndex == 0) {
            result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
        } else if (element instanceof RfExpectLayer && columnIndex == 0) {
            if (((RfExpectLayer) element).isExpect()) {
                return DVTImages.imageCache.getImage(DVTImages.EXPECT);
            }
            return DVTImages.imageCache.getImage(DVTImages.ASSUME);
        } else if (element instanceof RfCheckThat && columnIndex == 0) {
            return DVTImages.imageCache.getImage(DVTImages.CHECK);
        } else if (element instanceof RfAssert && columnIndex == 0) {
            return DVTImages.imageCache.getImage(DVTImages.ASSERT);
        } else if (columnIndex == 0) {
            result = fTypesViewLabelProvider.getImage(wrapper);
        }

        if (result == null) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        // Decoration needs both the wrapper's overlay flag and a non-null decorator; otherwise the
        // plain image is returned.
        if (((AbstractRfTreeElementWrapper) wrapper).getOverlayStatus()) {
            if (fDecorator != null) {
                return fDecorator.decorateImage(result, wrapper);
            }
        }

        return result;
    }

    public String getColumnText(Object wrapper, int columnIndex) {
        if (!(wrapper instanceof AbstractRfTreeElementWrapper)) {
            // getText maps this null to an empty string, but getTextForSearch does not.
            return null;
        }

        AbstractRfTreeElementWrapper treeElementWrapper = (AbstractRfTreeElementWrapper) wrapper;

        // if the current element matches the filtering criteria, it is
        // highlighted in the tree and put in bold
        if (treeElementWrapper
                .getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0) {
            setBoldFont(treeElementWrapper);
        }

        Object element = treeElementWrapper.getRfElement();

        // Language rows show their info only in column 0; in column 1 they fall through to the
        // empty string at the end.
        if (element instanceof ELanguageElement && columnIndex == 0) {
            return (String) ((ELanguageElement) element).getInfo();
        }
        // In column 1 the comment comes from getComment if the element is an RfNamedElement, else
        // from getLayerComment if it is an RfDefElement, passed to abbreviateText with a limit of
        // 100. If it is neither, control reaches the final empty string.
        if (element instanceof RfCheckThat || element instanceof RfAssert
                || element instanceof RfExpectLayer) {
            if (columnIndex == 0) {
                return treeElementWrapper.getTreeName();
            } else if (element instanceof RfNamedElement) {
                RfNamedElement rne = (RfNamedElement) element;
                return ViewsUtils.abbreviateText(rne.getComment(), 100, true);
            } else if (element instanceof RfDefElement) {
                RfDefElement rde = (RfDefElement) element;
                return ViewsUtils.abbreviateText(rde.getLayerComment(), 100, true);
            }
        }
        // Plain string elements are shown as they are.
        if (columnIndex == 0 && element instanceof String) {
            return (String) element;
        } else if (columnIndex == 0) {
            return fTypesViewLabelProvider.getText(wrapper);
        }
        return "";
    }

    @Override
    public Image getImage(Object element) {
        // Single-column viewers see column 0.
        return getColumnImage(element, 0);
    }

    @Override
    public String getText(Object object) {
        String result = getColumnText(object, 0);
        if (result == null) {
            return "";
        }
        return result;
    }


    public String getTextForSearch(Object element) {
        StringBuilder result = new StringBuilder();
        // For a non-wrapper both columns return null, which StringBuilder writes as "null", giving
        // "null null". An element with no column 1 text gives its name plus a trailing space.
        result.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
        return result.toString();
    }
}
