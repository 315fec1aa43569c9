/*
 * Configures SLN source viewers with the SLN plugin settings. Each code scanner pairs those
 * settings with the shared SLN style, and the requested line count is passed through.
 */
package ro.evvono.slndt.ui.editor;

import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.ECodeScanner;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Configuration for the SLN editor
 */
@SuppressWarnings("restriction")
public class SLNSourceViewerConfiguration extends ESourceViewerConfiguration {

	public SLNSourceViewerConfiguration(AbstractEEditor eEditor) {
		super(SLNPluginConfig.getInstance(), eEditor);
	}

	@Override
	protected ECodeScanner createCodeScanner(int nofLines) {
		ECodeScanner eScanner = new ECodeScanner(SLNPluginConfig.getInstance(),
				SLNStyle.getInstance(), nofLines);
		return eScanner;
	}

}
