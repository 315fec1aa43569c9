/*
 * Shows one list editor for Map command entries, kept as one joined string under the MAP key of
 * the plugin preference store. Field editors added in createFieldEditors load from the store set
 * in the constructor and write back when the page's OK is pressed. The nested editor converts
 * between the entry list and the stored string.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.viimplementation.parser.Mappings;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MapPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	class MapListEditor extends ListEditor {

		public MapListEditor(String map, String string,
				Composite fieldEditorParent) {
			super(map, string, fieldEditorParent);
		}

		@Override
		protected String createList(String[] list) {
			String combinedList = "";
			// every entry is terminated by the separator
			for (String item : list)
				combinedList += item + "\ufffd\ufffd";
			return combinedList;
		}

		@Override
		protected String getNewInputObject() {
			InputDialog inputDialog = new InputDialog(getShell(),
					"Enter Map Command", "Command (e.g. K dd)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			// Splitting runs on whatever unfilterCommand returns, so the separator must come
			// through that call intact.
			stringList = Mappings.getInstance().unfilterCommand(stringList);
			return stringList
					.split("\ufffd\ufffd");
		}
	}

	public MapPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin Map Commands");
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	public void createFieldEditors() {

		// Only this key ties the page to stored data; changing it leaves map entries saved under
		// the old key unread.
		final ListEditor listEditor = new MapListEditor(PreferenceConstants.MAP,
				"Map Commands", getFieldEditorParent());
		addField(listEditor);
	}

}
