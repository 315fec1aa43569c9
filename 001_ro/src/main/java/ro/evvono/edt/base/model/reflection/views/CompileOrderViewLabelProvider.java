/*
 * Supplies icons and text for the compile-order view: language entries, string and dummy entries,
 * and modules, whose label carries their position after the predefined files. The sln-like mode
 * flag, read once from the configuration at construction, picks between the two icon sets.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.predefined.ecode.RfPredefinedCodeLoader;

public class CompileOrderViewLabelProvider extends ELabelProvider {

	private final boolean slnLikeMode;

    public CompileOrderViewLabelProvider(IEPluginConfig cfg) {
        super(cfg);
        slnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(cfg);
    }

    @Override
    public Image getImage(final Object element) {
        Image img = null;
        if (!(element instanceof IDVTElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
        Object rfElement = wrapper.getRfElement();
        if (rfElement instanceof ELanguageElement) {
            return DVTImages.imageCache.getImage(slnLikeMode ? DVTImages.SLN_LANGUAGE : DVTImages.E_LANGUAGE);
        }
        if (!(rfElement instanceof RfModule)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        RfModule rfModule = (RfModule) rfElement;
        // A module that adapts to a workspace resource gets the normal icon; one without a
        // resource gets the gray variant.
        img = rfModule.getAdapter(IResource.class) != null
                ? DVTImages.imageCache.getImage(slnLikeMode ? DVTImages.DESC_SLN_MODULE : DVTImages.DESC_E_MODULE)
                : DVTImages.imageCache.getImage(slnLikeMode ? DVTImages.DESC_SLN_MODULE_GRAY : DVTImages.DESC_E_MODULE_GRAY);
        if (img == null) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        // The decorator, when present, is applied only to module icons; language entries and
        // fallbacks return undecorated.
        return (fDecorator == null) ? img : fDecorator.decorateImage(img, element);
    }

    @Override
    public String getText(final Object element) {
        if (!(element instanceof AbstractRfTreeElementWrapper)) {
            return null;
        }
        AbstractRfTreeElementWrapper wrapper = (AbstractRfTreeElementWrapper) element;
        // Entries flagged as search matches are set bold before their text is computed.
        if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
            // Found
            setBoldFont(wrapper);
        }
        Object rfElement = wrapper.getRfElement();
        if (rfElement instanceof ELanguageElement) {
            return (String) ((ELanguageElement) rfElement).getInfo();
        } else if (rfElement instanceof String) {
            return rfElement.toString();
        } else if (rfElement instanceof RfDummyElement) {
        	return ((RfDummyElement) rfElement).getName();
        }
        if (!(rfElement instanceof RfModule)) {
            return null;
        }
        RfModule rfModule = (RfModule) rfElement;
        // Module indices count the predefined files first, so subtracting their number gives the
        // shown order; for example, with 3 predefined files a module at index 5 is labeled "name
        // [2]", while any index of 3 or less gives ordering below 1 and the bare name.
        int ordering = rfModule.getModuleIndex() - RfPredefinedCodeLoader.PREDEF_FILES_LIST.length;
        if (ordering < 1) {
            return rfModule.getName();
        } else {
            return new StringBuilder(String.valueOf(rfModule.getName()))
                    .append(" [").append(ordering).append("]").toString();
        }
    }
}
