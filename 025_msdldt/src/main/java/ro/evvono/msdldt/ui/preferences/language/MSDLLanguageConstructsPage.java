/*
 * Declares a grid-layout field-editor page bound to the M-SDL plugin's preference store and shows
 * a description line. The Restore Defaults and Apply buttons are hidden. createFieldEditors adds
 * no editors, performDefaults does nothing, and performOk stores nothing and returns true so the
 * dialog can close.
 */
package ro.evvono.msdldt.ui.preferences.language;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * M-SDL specific Language Constructs preferences page.
 * 
 *
 */
public class MSDLLanguageConstructsPage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Constructor
     */
    public MSDLLanguageConstructsPage() {
        // GRID makes the base class lay out any field editors in a grid.
        super(org.eclipse.jface.preference.FieldEditorPreferencePage.GRID);
        setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
        setDescription("M-SDL Settings for Syntactic Constructs");
        
        // Hides Restore Defaults and Apply; performDefaults is empty, so a defaults button would
        // have no effect.
        noDefaultAndApplyButton();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
	@Override
	public void init(IWorkbench workbench) {
	}


	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

	@Override
	protected void createFieldEditors() {
	}

	@Override
	protected void performDefaults() {
	}

	@Override
	public boolean performOk() {
		// Returning true lets the preference dialog accept OK without storing anything.
		return true;
	}

}
