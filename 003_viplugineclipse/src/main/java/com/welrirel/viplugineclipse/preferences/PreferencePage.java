/*
 * Builds the main options page. Each field editor is bound to one PreferenceConstants key in the
 * plugin store set by the constructor, loads its current value when the page opens, and writes
 * back on OK or Apply. The editor type must fit the value type the initializer gives that key,
 * since booleans, integers, strings and colors are stored and parsed differently. Fields appear in
 * the order they are added.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public PreferencePage() {
		// GRID lays each field's label and control out in aligned columns.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setTitle("viPlugin");
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	@Override
	public void createFieldEditors() {
		addField(new BooleanFieldEditor(PreferenceConstants.VIMCURSOR,
				"Use VIM-Style cursor", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.VISUALLINEMODEIMPROVED,
				"Visual Line Mode improved", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.ELVIS,
				"Elvis mode", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.SWITCH_TO_COMMAND_MODE_WHEN_SAVING,
				"Switch to Command Mode when saving", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.COPYTOCLIPBOARD,
				"Copy default buffer to clipboard", getFieldEditorParent()));
		// IntegerFieldEditor rejects non-integer text and, by default, negative numbers, and the
		// page stays invalid until the value is accepted.
		addField(new IntegerFieldEditor(PreferenceConstants.SHIFTWIDTH,
				"Shiftwidth:", getFieldEditorParent()));
		addField(new IntegerFieldEditor(PreferenceConstants.UNDOLEVELS,
				"Levels of undo:", getFieldEditorParent()));
		// The separators are edited as one raw comma-separated string, which includes names such
		// as TAB and COMMA in place of the characters themselves.
		addField(new StringFieldEditor(PreferenceConstants.WORDSEPARATORS,
				"Word separators:", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.HIGHLIGHTSEARCH,
				"Highlight search results", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.INCSEARCH,
				"Incremental search", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.IGNORECASE,
				"Ignore case in search", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.SMARTCASE,
				"Smartcase in search", getFieldEditorParent()));
		addField(new BooleanFieldEditor(PreferenceConstants.WRAPSCAN,
				"Wrap search/scan", getFieldEditorParent()));
		// Bound to the key for the vim executable path, whose default the initializer picks per
		// operating system.
		addField(new NonExistingFileFieldEditor(PreferenceConstants.VIM,
				"Path to vim executable:", getFieldEditorParent()));
		addField(new StringFieldEditor(PreferenceConstants.VIMARGS,
				"Arguments to pass to vim executable:", getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.BACKGROUND_HIGHTLIGHTING,
				"Highlighted Background color", getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.FOREGROUND_HIGHTLIGHTING,
				"Highlighted Text color", getFieldEditorParent()));
	}

}
