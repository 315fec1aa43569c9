/*
 * Formatting preference page that reuses CFPreferencesPage and binds it to the VlogPlugin store
 * and the VlogFormattingPreferences instance. Its two overrides supply the viewer configuration
 * and the document setup participant that the inherited page uses for its preview.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferencesPage;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;

public class VlogFormattingPreferencePage extends CFPreferencesPage {

	public VlogFormattingPreferencePage() {
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		fPreferences = VlogFormattingPreferences.getInstance();
	}

	@Override
	protected DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration() {
		return new VlogPreviewSourceViewerConfiguration();
	}

	@Override
	protected IDocumentSetupParticipant createPreviewDocumentSetupParticipant() {
		return new VlogDocumentSetupParticipant();
	}
}
