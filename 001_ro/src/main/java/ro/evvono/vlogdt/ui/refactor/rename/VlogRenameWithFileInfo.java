/*
 * Rename info variant built from a project, element, editor and file, whose isUnsafeToRename
 * always returns false and whose prepareFileChanges has an empty body.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;

public class VlogRenameWithFileInfo extends VlogRenameRefactorInfo {

	public VlogRenameWithFileInfo(IProject project,
			IRfNamedElementAndScope namedElementAndScope, ITextEditor editor,IFile file) {
		super(project, namedElementAndScope, editor);
	}

	public boolean isUnsafeToRename() {
		return false;
	}

	public void prepareFileChanges() {
	}

}
