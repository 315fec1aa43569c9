package firstplugin.preferences;

import firstplugin.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>,
 * we can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class SOSPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public SOSPreferencePage() {
		// GRID lays out each field editor as label and control in columns, so the three editors
		// share one grid.
		super(GRID);
		// Binding to the plug-in store is what lets the validator read the auto checkout flag with
		// the same key.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("SOS settings");
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		addField(new DirectoryFieldEditor(PreferenceConstants.P_CLIO_PATH, 
				"&Path to TALDATO_DIR :", getFieldEditorParent()));
		addField(
			new DirectoryFieldEditor(PreferenceConstants.P_SOS_SERVERS_DIR, 
				"&Path to SOS_SERVERS_DIR:", getFieldEditorParent()));
		// A boolean editor stores "true" or "false" as text, which is why the validator compares
		// the string value against "true".
		addField(new BooleanFieldEditor(PreferenceConstants.P_SOS_AUTO_CO, 
				"&Auto Checkout ?",
				BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent()));
		
	}
	
	
	/**
	 * Nothing to set up; the editors load from the store set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	
	}
	
}
