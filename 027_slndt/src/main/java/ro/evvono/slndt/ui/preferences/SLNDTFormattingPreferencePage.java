package ro.evvono.slndt.ui.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferencesPage;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.ui.editor.SLNDocumentSetupParticipant;
import ro.evvono.slndt.ui.editor.formatter.SLNFormattingPreferences;

/**
 * Represent the preference page in witch SLN developer makes its own preferences to change the way
 * the code is formatted
 * 
 */
public class SLNDTFormattingPreferencePage extends CFPreferencesPage {

	/**
	 * Binds the page to the SLN plugin's store and its formatting preferences singleton, so edits
	 * here change what the SLN formatter reads.
	 */
	public SLNDTFormattingPreferencePage() {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
		fPreferences = SLNFormattingPreferences.getInstance();
	}
	
	@Override
	protected DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration() {
		// Gives the preview a viewer configuration with no hyperlinks and no hover.
		return new SLNPreviewSourceViewerConfiguration();
 	}	

	@Override
	protected IDocumentSetupParticipant createPreviewDocumentSetupParticipant() {
		// Partitions the preview document like an SLN editor document, so the preview highlights
		// as real SLN code does.
		return new SLNDocumentSetupParticipant();
	}
}
