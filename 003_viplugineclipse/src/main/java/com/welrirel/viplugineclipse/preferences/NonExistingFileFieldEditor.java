package com.welrirel.viplugineclipse.preferences;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * File field editor whose value need not name an existing file, so a bare command such as "vim"
 * that is found on the search path is accepted as well as a full path.
 */
public class NonExistingFileFieldEditor extends FileFieldEditor {

	public NonExistingFileFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected boolean checkState() {
		// Any value passes, even an empty one, and any earlier error message is cleared.
		clearErrorMessage();
		return true;
	}
}
