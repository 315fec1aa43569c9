/*
 * File dialog that shows nothing: the setters keep nothing, and open always returns null, the
 * value SWT gives when the user cancels.
 */
package org.eclipse.swt.widgets;

public class FileDialog {

	public FileDialog(Shell shell, int style) {

	}

	public FileDialog(Shell shell) {

	}

	public void setText(String text) {

	}

	public void setFilterExtensions(String[] extensions) {

	}

	public void setFilterIndex(int index) {

	}

	public String open() {
		return null;
	}

	public void setFilterPath(String path) {

	}

	public void setFileName(String name) {

	}
}
