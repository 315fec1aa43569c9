/*
 * Supplies the column images and texts of the Coverage View tree, where column 0 holds a name and
 * column 1 holds a cover-group or cover-item comment. Both column methods unwrap an
 * AbstractRfTreeElementWrapper and branch on the element type: language elements, events, cover
 * items and structs are handled here, and any other column 0 element is passed to a
 * TypesViewLabelProvider. An event's name is shown only if a struct layer can be reached from its
 * declaration or its first layer. getImage, getText and getTextForSearch all route back into the
 * two column methods.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * Provides labels and images for elements involved in Coverage View tree building
 * 
 */
public class CoverageViewLabelProvider extends ELabelProvider {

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
    public CoverageViewLabelProvider(IEPluginConfig pluginConfig) {
        super(pluginConfig);
        fTypesViewLabelProvider = new TypesViewLabelProvider(pluginConfig);
        fIsInSLNMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig);
    }

    public Image getColumnImage(Object wrapper, int columnIndex) {

        if (!(wrapper instanceof AbstractRfTreeElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        AbstractRfTreeElementWrapper rfWrapper = (AbstractRfTreeElementWrapper) wrapper;
        Object element = rfWrapper.getRfElement();

        // Language rows return at once and skip the overlay decoration.
        if (element instanceof ELanguageElement && columnIndex == 0) {
            return DVTImages.imageCache.getImage(fIsInSLNMode ? DVTImages.SLN_LANGUAGE
                    : DVTImages.E_LANGUAGE);
        }

        Image result = null;

        // A cover item whose kind is not 0, 1 or 2 leaves result null and gets the NONE image, as
        // does any column other than 0.
        if (element instanceof RfEvent && columnIndex == 0) {
            result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER);
        } else if (element instanceof RfCoverItem && columnIndex == 0) {
            // cover item kinds: 0 - item, 1 - cross, 2 - transition
            if (((RfCoverItem) element).getKind() == 0) {
                result = DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
            } else if (((RfCoverItem) element).getKind() == 1) {
                result = DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
            } else if (((RfCoverItem) element).getKind() == 2) {
                result = DVTImages.imageCache.getImage(DVTImages.COVER_TRANSITION);
            }
        } else if (columnIndex == 0) {
            result = fTypesViewLabelProvider.getImage(wrapper);
        }

        if (result == null) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        // Decoration needs both the wrapper's overlay flag and a non-null decorator.
        if (rfWrapper.getOverlayStatus()) {
            if (fDecorator != null) {
                return fDecorator.decorateImage(result, wrapper);
            }
        }

        return result;
    }

    public String getColumnText(Object wrapper, int columnIndex) {
        if (!(wrapper instanceof AbstractRfTreeElementWrapper)) {
            // getText maps this null to an empty string.
            return null;
        }

        AbstractRfTreeElementWrapper rfWrapper = (AbstractRfTreeElementWrapper) wrapper;

        // A row that matched the filter is drawn in bold; this is checked only on the column 0
        // call.
        if (rfWrapper
                .getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0) {
            setBoldFont(rfWrapper);
        }

        Object element = rfWrapper.getRfElement();

        if (element instanceof ELanguageElement && columnIndex == 0) {
            return (String) ((ELanguageElement) element).getInfo();
        }

        // Looks up the declaration through getDeclaration(false), falls back to the first layer,
        // then takes that element's struct layer. If any step yields null, the event gets no name
        // here and falls through to the RfStruct check or the TypesViewLabelProvider text.
        if (element instanceof RfEvent && columnIndex == 0) {
            RfNamedElement rne = (RfNamedElement) element;

            RfDefElement defElement = rne.getDeclaration(false);

            if (defElement == null) {
                defElement = rne.getFirstLayer();
            }

            if (defElement != null) {
                defElement = defElement.getStructLayer();
            }

            if (defElement != null) {
                return rne.getName();
            }
        }
        // The cover-group comment is passed to abbreviateText with a limit of 100.
        if (element instanceof RfEvent && columnIndex == 1) {
            return ViewsUtils.abbreviateText(((RfEvent) element).getCoverGroupComment(), 100,
                    true);
        }

        // Cover items are read as RfNamedElement for both their name and their comment.
        if (element instanceof RfCoverItem && columnIndex == 0) {
            return ((RfNamedElement) element).getName();
        }
        if (element instanceof RfCoverItem && columnIndex == 1) {
            return ViewsUtils.abbreviateText(
                    ((RfNamedElement) element).getComment(), 100, true);
        }

        if (element instanceof RfStruct && columnIndex == 0) {
            return ((RfStruct) element).getName();
        } else if (columnIndex == 0) {
            return fTypesViewLabelProvider.getText(wrapper);
        }
        // Column 1 of any element type not handled above is empty.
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
        // "null null".
        result.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
        return result.toString();
    }
}
