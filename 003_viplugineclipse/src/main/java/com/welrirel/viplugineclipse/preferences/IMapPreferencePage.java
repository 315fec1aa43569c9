/*
 * Shows one list editor for IMap command entries, stored as a single string under the IMAP key of
 * the plugin preference store. The nested editor works like the abbreviation page's editor: it
 * appends a separator pair after each entry when storing, unfilters and splits the string when
 * loading, and asks for new entries through a blocking text prompt.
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

public class IMapPreferencePage extends FieldEditorPreferencePage implements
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
					"Enter IMap Command", "Command (e.g. jk <ESC>)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			// setBlockOnOpen(true) makes open() wait for the user, so getValue reads the typed
			// text, or null after Cancel.
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			stringList = Mappings.getInstance().unfilterCommand(stringList);
			return stringList
					.split("\ufffd\ufffd");
		}
	}

	/**
	 * Binding the store in the constructor lets the field editor load and save its key once
	 * createFieldEditors adds it.
	 */
	public IMapPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin IMap Commands");
	}

	@Override
	public void init(IWorkbench workbench) {
	}


	
	@Override
	public void createFieldEditors() {

		final ListEditor listEditor = new MapListEditor(
				PreferenceConstants.IMAP, "IMap Commands", getFieldEditorParent());
		addField(listEditor);
		
	}

}
