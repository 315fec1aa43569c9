/*
 * Supplies the build-file lookup used when jumping to an include: the path recorded in a
 * BuildFilePathLine is wrapped, together with the project, in a new Eclipse resource file handle.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.utils.BuildFilePathLine;

public class GoToIncludeAction extends GoToIncludeActionCommon {

	public GoToIncludeAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected IFile resolveBuildFile(IProject project, BuildFilePathLine filePathLine) {
		return new File(filePathLine.getPath(), project);
	}

}
