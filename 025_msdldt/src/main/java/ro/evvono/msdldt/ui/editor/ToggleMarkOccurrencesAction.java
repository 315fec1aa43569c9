package ro.evvono.msdldt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Action that enables/disables mark occurrences
 * 
 */
public class ToggleMarkOccurrencesAction extends TextEditorAction implements
		IPropertyChangeListener {

	/** Internal preference store */
	private IPreferenceStore fStore;

	/**
	 * Creates a new toggle action for default text editors.
	 * 
	 * @param resourceBundle
	 *            the resource bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the text editor
	 */
	public ToggleMarkOccurrencesAction(ResourceBundle resourceBundle,
			String prefix, ITextEditor editor) {
		// The super constructor hands the editor to setEditor, which starts listening to the
		// preference store and applies the stored preference at once.
		super(resourceBundle, prefix, editor, 2);
		update();
	}

	/**
	 * Stops listening to the preference store when the editor is taken away, and listens again
	 * when an editor is given back.
	 */
	public void setEditor(ITextEditor editor) {
		if (editor == null && fStore != null) {
			setChecked(false);
			fStore.removePropertyChangeListener(this);
			fStore = null;
		}
		super.setEditor(editor);
		if (editor != null && fStore == null) {
			fStore = MSDLPlugin.getInstance().getPreferenceStore();
			fStore.addPropertyChangeListener(this);
			valueChanged(fStore.getBoolean("markOccurrences"));
		}
	}

	/**
	 * Called when action on the editor is triggered. It just sets on or off the
	 * mark occurrences preference in the plugin's PreferenceStore.
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean checked = isChecked();
		// Only writes the preference; the editor is updated through propertyChange, which calls
		// valueChanged.
		fStore.setValue("markOccurrences", checked);
	}

	/**
	 * Enables the action when an editor is linked to it.
	 * 
	 * @see org.eclipse.ui.texteditor.TextEditorAction#update()
	 */
	public void update() {
		setEnabled(getTextEditor() != null);
	}

	/**
	 * Turns occurrence annotations on or off in the MSDLEditor and keeps the
	 * checked state of this action in sync.
	 * 
	 * @param checked
	 */
	private void valueChanged(boolean checked) {

		// Assumes the linked editor is an MSDLEditor; any other editor type throws
		// ClassCastException here.
		MSDLEditor editor = (MSDLEditor) getTextEditor();

		editor.enableOccurrenceAnnotations(checked);

		// setChecked is called only on a real change, so setting the state does not fire needless
		// events.
		if (isChecked() != checked) {
			setChecked(checked);
		}
	}

	/*
	 * @see
	 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse
	 * .jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {

		if (event.getProperty().equals("markOccurrences")) {

			// The new value is parsed from its string form, so Boolean and String preference
			// values are both accepted.
			valueChanged(Boolean.parseBoolean(event.getNewValue().toString()));

		}
	}
}
