/*
 * Plugs E support into the inspect view: it reports the E language, supplies the E plugin
 * configuration from EPluginConfig.getInstance() and accepts only RfTreeElementWrapper children.
 */
package ro.evvono.edt.model.reflection.views;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractEInspectViewContributor;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.core.EPluginConfig;

/** Inspect view contributor for e.
 * 
 */
public class EInspectViewContributor extends AbstractEInspectViewContributor {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	
	@Override
	public boolean adaptsTo(Object child) {
		// instanceof is false for null, so a missing child is never adapted.
		return child instanceof RfTreeElementWrapper;
	
	}

	@Override
	public void updatePreviewer(DVTPreviewSourceViewer viewer, IHyperlinkDetector detector, boolean showHyperlinks) {
		
	}
	
}
