package ro.evvono.dvt.ui.trace.connections;

import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of the trace connections of a language: the language page lays out its option
 * and diagram groups in {@link #createHeader(Composite)}; the "go through" options are check boxes
 * that show the negation of the stored "ignore" preferences.
 */
public abstract class TraceConnectionsPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	protected Group optionsGroup;

	protected Group diagramsGroup;

	protected NegatedPreferenceButton assigns;

	protected NegatedPreferenceButton alwaysBlocks;

	protected NegatedPreferenceButton nonBlockingAssignments;

	protected BooleanFieldEditor linkWithTraceDiagram;

	public TraceConnectionsPreferencesPage() {
		// GRID lays the field editors out in a grid of columns.
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Creates the groups, the buttons and the field editors of the page.
	 */
	protected abstract void createHeader(Composite contents);

	@Override
	protected void createFieldEditors() {
		// The buttons must exist before they are loaded, and createHeader makes them.
		createHeader(getFieldEditorParent());
		for (NegatedPreferenceButton button : buttons()) {
			button.load();
		}
	}

	@Override
	public boolean performOk() {
		// The buttons are stored first, then super stores the field editors.
		for (NegatedPreferenceButton button : buttons()) {
			button.performOk();
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		for (NegatedPreferenceButton button : buttons()) {
			// The buttons are reset first, then super resets the field editors.
			button.performDefaults();
		}
		super.performDefaults();
	}

	private NegatedPreferenceButton[] buttons() {
		// A language page may create only some of the buttons; those left unset are skipped.
		return Stream.of(assigns, alwaysBlocks, nonBlockingAssignments)
				.filter(Objects::nonNull).toArray(NegatedPreferenceButton[]::new);
	}

	/**
	 * A check box showing the negation of a boolean preference; the value to store is kept until
	 * the page is applied.
	 */
	protected class NegatedPreferenceButton {

		private final String key;

		private final Button button;

		/**
		 * The ignore value to store, the negation of the box; written to the store only by
		 * performOk.
		 */
		private boolean newValue;

		public NegatedPreferenceButton(String key, String label, Composite parent) {
			this.key = key;
			button = new Button(parent, SWT.CHECK);
			button.setText(label);
		}

		/**
		 * Stores the negation of the selection whenever the box is selected.
		 */
		public void addDefaultSelectionListener() {
			// Not added by the constructor; a page that doesn't call this must keep the pending
			// value in step itself, through setNewValue.
			button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> setNewValue(!getSelection())));
		}

		public void addSelectionListener(SelectionListener listener) {
			button.addSelectionListener(listener);
		}

		public void load() {
			newValue = getPreferenceStore().getBoolean(key);
			// A stored true (ignore) shows an unchecked box.
			button.setSelection(!newValue);
		}

		public void performOk() {
			getPreferenceStore().setValue(key, newValue);
		}

		public void performDefaults() {
			// Only the box and the pending value change; the store changes on performOk.
			newValue = getPreferenceStore().getDefaultBoolean(key);
			button.setSelection(!newValue);
		}

		public void setNewValue(boolean newValue) {
			this.newValue = newValue;
		}

		public boolean getSelection() {
			return button.getSelection();
		}

		public void setEnabled(boolean enabled) {
			button.setEnabled(enabled);
		}
	}
}
