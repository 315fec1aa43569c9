/*
 * Sets up the VHDL formatting preference page on top of the shared CFPreferencesPage. The
 * constructor binds it to the VHDL plugin store and to the VHDL formatting preferences, and the
 * two factory methods give the preview a VHDL viewer configuration and document setup.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferencesPage;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlFormattingPreferences;

public class VhdlFormattingPreferencePage extends CFPreferencesPage {

	public VhdlFormattingPreferencePage() {
		super();
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		fPreferences = VhdlFormattingPreferences.getInstance();
	}

	protected DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration() {
		return new VhdlPreviewSourceViewerConfiguration();
	}

	protected IDocumentSetupParticipant createPreviewDocumentSetupParticipant() {
		return new VhdlDocumentSetupParticipant();
	}
}
