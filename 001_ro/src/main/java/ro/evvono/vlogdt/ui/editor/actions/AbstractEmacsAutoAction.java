/*
 * Editor action that runs a named Emacs batch function on the file open in a text editor.
 * Subclasses supply only the function name. run resolves the editor's IFile and stops if the
 * project lacks the feature. It then saves unsaved edits and asks the workspace to validate the
 * file for editing. Last, it schedules an EmacsJob with the file and the function name.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.emacs.EmacsJob;

public abstract class AbstractEmacsAutoAction extends TextEditorAction {

	/**
	 * Function name handed to EmacsJob, fixed by each subclass at construction.
	 */
	private String function;

	protected AbstractEmacsAutoAction(String function, ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.function = function;
	}

	@Override
	public void run() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null)
			return;

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null)
			return;

		final IFile file = editorInput.getAdapter(IFile.class);
		if (file == null)
			return;

		// check if the feature exists
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(file.getProject(), "F7376"))
			return;

		// Saving first makes the file on disk match the editor before the job is scheduled.
		if (textEditor.isSaveOnCloseNeeded())
			textEditor.doSave(new NullProgressMonitor());

		final IFile[] files = new IFile[] { file };
		// make sure the file may be edited before running emacs on it

		boolean userDeclined = DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(files,
				new Callable<IStatus>() {
					@Override
					public IStatus call() throws Exception {
						return ResourcesPlugin.getWorkspace().validateEdit(files, DVTUiUtils.getActiveWorkbenchShell());
					}
				}, false, new NullProgressMonitor());

		// A true result from the permission check ends the action without scheduling the job.
		if (userDeclined)
			return;

		new EmacsJob(file, function).schedule();
	}

}
