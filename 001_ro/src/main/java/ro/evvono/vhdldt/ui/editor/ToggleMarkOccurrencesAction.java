package ro.evvono.vhdldt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.vhdldt.core.VhdlPlugin;

/**
 * Toggle whether we should mark occurrences or not. The method
 * {@link IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)} is used as a callback when someone changes the global
 * preference.
 */
public class ToggleMarkOccurrencesAction extends TextEditorAction implements IPropertyChangeListener {

	public ToggleMarkOccurrencesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		// AS_CHECK_BOX makes isChecked reflect the toggle state that run writes back to the
		// preference.
		// The super constructor hands the editor to setEditor, which starts listening to the store.
		super(bundle, prefix, editor, IAction.AS_CHECK_BOX);

		update();
	}

	@Override
	public void setEditor(ITextEditor editor) {
		if (editor == null && fStore != null) {
			setChecked(false);

			fStore.removePropertyChangeListener(this);
			fStore = null;
		}
		super.setEditor(editor);
		// Given an editor, first or again after a release, the action listens to the store and
		// syncs the editor annotations and the check state with the stored preference.
		if (editor != null && fStore == null) {
			fStore = VhdlPlugin.getInstance().getPreferenceStore();
			fStore.addPropertyChangeListener(this);
			valueChanged(fStore.getBoolean("markOccurrences"));
		}
	}

	@Override
	public void run() {
		boolean checked = isChecked();
		// Writing the preference fires propertyChange, which then turns the editor annotations on
		// or off.
		fStore.setValue("markOccurrences", checked);
	}

	@Override
	public void update() {
		setEnabled(getTextEditor() != null);
	}

	private void valueChanged(boolean on) {
		VhdlEditor editor = (VhdlEditor) getTextEditor();
		editor.enableOccurrenceAnnotations(on);

		// Skipping an unchanged state avoids redundant setChecked calls and the events they would
		// fire.
		if (isChecked() != on) {
			setChecked(on);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("markOccurrences")) {
			// The new value is parsed from its string form, so a non-boolean value is read as
			// false.
			valueChanged(Boolean.parseBoolean(event.getNewValue().toString()));
		}
	}

	private IPreferenceStore fStore;
}
