/*
 * Formatting preference page for MSDL that reuses the shared CFPreferencesPage. It binds the page
 * to the MSDL plugin store and the MSDL formatting preferences, and supplies the MSDL document
 * setup and viewer configuration for its preview.
 */
package ro.evvono.msdldt.ui.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferencesPage;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.ui.editor.formatter.MSDLFormattingPreferences;

public class MSDLFormattingPreferencePage extends CFPreferencesPage {

	public MSDLFormattingPreferencePage() {
		super();
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
		// The inherited fPreferences field receives the shared MSDL formatting preferences
		// instance.
		fPreferences = MSDLFormattingPreferences.getInstance();
	}

	@Override
	protected IDocumentSetupParticipant createPreviewDocumentSetupParticipant() {
		return new MSDLDocumentSetupParticipant();
	}

	@Override
	protected DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration() {
		return new MSDLPreviewSourceViewerConfiguration();
	}
}
