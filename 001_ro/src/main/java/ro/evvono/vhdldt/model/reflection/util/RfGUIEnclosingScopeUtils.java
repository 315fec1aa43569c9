package ro.evvono.vhdldt.model.reflection.util;

import java.util.ConcurrentModificationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;

/**
 * GUI-linked helper functions for retrieving the enclosing scope based on editors
 */
public class RfGUIEnclosingScopeUtils
{
	/**
	 * Finds the scope at the given offset of the file opened in the given editor.
	 * 
	 * @param textEditor
	 *        The editor whose scope is required
	 * @param offset
	 *        The offset in the editor's file
	 * @return The scope at the given offset, or null if it could not be found
	 */
	public static IRfScope getScope(final ITextEditor textEditor, int offset)
	{
		IRfScope scope = null;
		try
		{
			IProject project = getProject(textEditor);
			if (project == null)
				return null;

			// Without this check passing for the project, no scope is looked up.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7668646C"))
				return null;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return null;

			// The file comes from the editor adapter here, while getProject uses the editor input
			// adapter; either may be null.
			IFile file = (IFile) textEditor.getAdapter(IResource.class);
			if (file == null)
				return null;

			// The document is only required to exist; it is not used further.
			IDocument document = getDocument(textEditor);
			if (document == null)
				return null;

			RfFileDef fileDef = rfProject.getFile(file);
			if (fileDef != null)
				scope = fileDef.getScope(offset);
		} catch (ConcurrentModificationException e)
		{
			// Do nothing
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		return scope;
	}

	/**
	 * Gets the document of this editor
	 * 
	 * @param textEditor
	 *        The required editor
	 * @return The document opened in the given editor, or null if the given editor has no document
	 */
	private static IDocument getDocument(ITextEditor textEditor)
	{
		if (textEditor == null)
			return null;

		final IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null)
			return null;

		final IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null)
			return null;

		return documentProvider.getDocument(editorInput);
	}

	/**
	 * Gets the project to which the file in the editor belongs
	 * 
	 * @param textEditor
	 *        The editor where the file is opened.
	 * @return The project of the given editor, or null if it was not found.
	 */
	private static IProject getProject(ITextEditor textEditor)
	{
		if (textEditor == null)
			return null;

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null)
			return null;

		// Editor inputs for files outside the workspace give no IFile, hence no project.
		IFile file = editorInput.getAdapter(IFile.class);
		if (file == null)
			return null;

		return file.getProject();
	}

}
