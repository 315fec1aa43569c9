package ro.evvono.pssdt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.pssdt.core.PSSPlugin;

/**
 * ToggleMarkOccurrencesAction is an action that allows to turn on/of the functionality
 * to mark all occurrences of the element located at the current cursor position within
 * the scope of its declaration.
 */
public class ToggleMarkOccurrencesAction extends TextEditorAction implements IPropertyChangeListener {

	private IPreferenceStore fStore;

	/**
	 * Constructor
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public ToggleMarkOccurrencesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		// AS_CHECK_BOX makes the check state mirror the markOccurrences preference.
		// The super constructor hands the editor to setEditor, which starts listening to the store.
		super(bundle, prefix, editor, IAction.AS_CHECK_BOX);
		update();
	}

	/**
	 * Listens to the preference store while an editor is set; PSSEditor.dispose sets a null
	 * editor, which stops listening so the closed editor is not kept alive.
	 */
	@Override
	public void setEditor(ITextEditor editor) {
		if (editor == null && fStore != null) {
			setChecked(false);
			fStore.removePropertyChangeListener(this);
			fStore = null;
		}
		super.setEditor(editor);
		if (editor != null && fStore == null) {
			fStore = PSSPlugin.getDefault().getPreferenceStore();
			// The action listens for preference changes so the check state follows edits made
			// elsewhere, such as on a preference page.
			fStore.addPropertyChangeListener(this);
			// Applies the stored value at once, so occurrence marking matches the preference
			// before any change event arrives.
			valueChanged(fStore.getBoolean("markOccurrences"));
		}
	}

	@Override
	public void run() {
		boolean checked = isChecked();
		fStore.setValue("markOccurrences", checked);
	}

	@Override
	public void update() {
		setEnabled(getTextEditor() != null);
	}

	private void valueChanged(boolean on) {
		// Assumes the editor is a PSSEditor; any other editor throws ClassCastException here.
		PSSEditor editor = (PSSEditor) getTextEditor();
		editor.enableOccurrenceAnnotations(on);
		if (isChecked() != on) {
			setChecked(on);
		}
	}

	/**
	 * Only markOccurrences changes are handled; the new value is read through toString, so a
	 * String or Boolean value both parse.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("markOccurrences")) {
			valueChanged(Boolean.parseBoolean(event.getNewValue().toString()));
		}
	}
}
