/*
 * Sets up the PSS code formatter preference page on the shared formatter page. It stores into the
 * PSS plugin store and uses the PSSFormattingPreferences instance for its settings. For the
 * preview it supplies a PSS viewer configuration and a PSS document setup participant.
 */
package ro.evvono.pssdt.ui.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferencesPage;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;
import ro.evvono.pssdt.ui.editor.formatter.PSSFormattingPreferences;

public class PSSFormattingPreferencePage extends CFPreferencesPage
{

	public PSSFormattingPreferencePage()
	{
		this.setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		this.fPreferences = PSSFormattingPreferences.getInstance();
	}

	@Override
	protected DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration()
	{
		return new PSSPreviewSourceViewerConfiguration();
	}

	@Override
	protected IDocumentSetupParticipant createPreviewDocumentSetupParticipant()
	{
		return new PSSDocumentSetupParticipant();
	}
}
