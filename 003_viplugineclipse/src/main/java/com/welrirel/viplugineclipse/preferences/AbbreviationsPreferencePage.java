/*
 * Shows one list editor that keeps abbreviation entries under the ABBREVATIONS key of the plugin
 * preference store. Storing joins the entries into one string with a two-character separator after
 * every entry. Loading passes that string through Mappings' unfilterCommand and splits it on the
 * same separator, so createList and parseString must keep using the identical separator. New
 * entries come from a modal text prompt.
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

public class AbbreviationsPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	class MapListEditor extends ListEditor {

		public MapListEditor(String map, String string,
				Composite fieldEditorParent) {
			super(map, string, fieldEditorParent);
		}

		@Override
		protected String createList(String[] list) {
			// For entries [a, b] the result is a, separator, b, separator; String.split in
			// parseString drops the trailing empty piece.
			String combinedList = "";
			// every entry is terminated by the separator
			for (String item : list)
				combinedList += item + "\ufffd\ufffd";
			return combinedList;
		}

		@Override
		protected String getNewInputObject() {
			InputDialog inputDialog = new InputDialog(getShell(),
					"Enter Abbreviation",
					"Command (e.g. rtfm read the fine manual)", "", null);
			inputDialog.setBlockOnOpen(true);
			inputDialog.open();
			// After Cancel the dialog value is null, which ListEditor treats as nothing to add.
			return inputDialog.getValue();
		}

		@Override
		protected String[] parseString(String stringList) {
			stringList = Mappings.getInstance().unfilterCommand(stringList);
			return stringList
					.split("\ufffd\ufffd");
		}
	}

	public AbbreviationsPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin Abbreviations");
	}

	@Override
	public void init(IWorkbench workbench) {
	}


	
	@Override
	public void createFieldEditors() {

		final ListEditor listEditor = new MapListEditor(PreferenceConstants.ABBREVATIONS,
				"Abbreviations", getFieldEditorParent());
		addField(listEditor);

	}

	

}
