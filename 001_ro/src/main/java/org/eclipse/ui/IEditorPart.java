package org.eclipse.ui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An editor part: its input and site, and saving what it holds.
 */
public interface IEditorPart extends IWorkbenchPart {
	IEditorInput getEditorInput();

	IEditorSite getEditorSite();

	boolean isDirty();

	boolean isSaveOnCloseNeeded();

	/**
	 * The monitor may be null: AbstractTextEditor's close and doSaveAs pass null.
	 */
	void doSave(IProgressMonitor monitor);
}
