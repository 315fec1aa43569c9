package ro.evvono.slndt.model.reflection.views;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractEInspectViewContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 *  Class used to extend AbstractEInspectViewContributor for SLN files
 */
public class SLNInspectViewContributor extends AbstractEInspectViewContributor {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public boolean adaptsTo(Object pObj) {
        return (pObj instanceof RfTreeElementWrapper);
    }

    /**
     * Left empty as for e: the previewer is not changed for SLN content.
     */
    @Override
    public void updatePreviewer(DVTPreviewSourceViewer viewer, IHyperlinkDetector detector, boolean showHyperlinks) {
    }
}
