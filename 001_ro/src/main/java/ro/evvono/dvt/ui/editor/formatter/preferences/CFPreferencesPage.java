package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

/**
 * Preference page of a language's code formatter. Each language sets the store of its settings,
 * its formatting preferences (fPreferences) and how a preview of formatted code is set up. There
 * is no window here: the settings are edited in the store, so the page shows nothing.
 */
public abstract class CFPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/** The formatting preferences of the language, read from the page's store. */
	protected CFPreferences fPreferences;

	/**
	 * The configuration of the viewer that previews formatted code.
	 */
	protected abstract DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration();

	/**
	 * Sets up the partitioning of the preview document.
	 */
	protected abstract IDocumentSetupParticipant createPreviewDocumentSetupParticipant();

	/**
	 * Nothing is set up from the workbench.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// The page has no control; the settings are changed through the store only.
		return null;
	}
}
