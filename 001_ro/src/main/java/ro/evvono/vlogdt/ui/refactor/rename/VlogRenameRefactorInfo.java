/*
 * Rename refactor info built from the project, the element with its scope, and the editor; it
 * carries no file rename information.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileInfo;

/**
 * 
 * 
 * Refactor info for the rename refactor
 *
 */

public class VlogRenameRefactorInfo extends VlogRenameRefactorInfoCommon
{
	public VlogRenameRefactorInfo(IProject project, IRfNamedElementAndScope element, ITextEditor editor)
	{
		super(project, element, editor);
	}
	
	/**
	 * Always returns null, so callers that read file info from this class must handle null.
	 */
	public VlogRenameFileInfo getFileInfo()
	{
		return null;
	}


	
}
