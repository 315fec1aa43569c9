package ro.evvono.dvt.logviewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Input of the log viewer editor for a log file of the workspace.
 */
public class LogViewerEditorInput extends FileEditorInput {

	public LogViewerEditorInput(IFile file) {
		// Only the file is kept, as FileEditorInput does.
		super(file);
	}
}
