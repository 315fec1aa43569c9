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
		super(bundle, prefix, editor, IAction.AS_CHECK_BOX);

		if (editor != null) {
			// The store is only null on first construction, which stops the listener from being
			// registered twice.
			if (fStore == null) {
				fStore = VhdlPlugin.getInstance().getPreferenceStore();
				fStore.addPropertyChangeListener(this);

				boolean checked = fStore.getBoolean("markOccurrences");
				// This syncs the editor annotations and the check state with the preference that
				// is already stored.
				valueChanged(checked);
			}

		} else if (fStore != null) {
			setChecked(false);

			fStore.removePropertyChangeListener(this);
			fStore = null;
		}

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
		// Given an editor again after a release, the action listens to the store again.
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
