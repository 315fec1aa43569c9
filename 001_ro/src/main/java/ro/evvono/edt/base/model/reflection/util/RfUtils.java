package ro.evvono.edt.base.model.reflection.util;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * Utility methods for Rf model.
 *
 */
public class RfUtils extends RfUtilsCommon {

	/**
	 * Returns scope of the position in <em>editor</em>.
	 *
	 * @param manager
	 *            the reflection manager
	 * @param editor
	 *            editor where we try to resolve the element
	 * @param document
	 *            document where we try to resolve the element
	 * @param line
	 *            line where we try to resolve the element
	 * @param column
	 *            column where we try to resolve the element
	 * @return Rf scope at given position
	 */
	public static IRfScopeElement getRfScope(AbstractRfManager manager, ITextEditor editor, IDocument document, int line, int column) {
		if (editor == null)
			return null;

		if (document == null)
			return null;

		IEditorInput input = editor.getEditorInput();
		if (input == null)
			return null;

		IFile file = input.getAdapter(IFile.class);
		if (file == null)
			return null;

		RfProject rfProject = manager.getRfProject(file.getProject());
		if (rfProject == null)
			return null;

		IRfFileDef rfModule = rfProject.getFile(file);
		// Only RfModule files carry scope information; any other file definition, or a missing
		// one, gives null.
		if (!(rfModule instanceof RfModule))
			return null;

		// The column comes first and the line second, the reverse of this method's own parameter
		// order.
		return rfModule.getScope(column, line);
	}

	/**
	 * @return the corresponding file or <code>null</code>
	 */
	public static IFile getFile(ITextEditor editor) {

		// Only DVTEditor instances backed by an LSDocument can be mapped back to a file.
		if (!(editor instanceof DVTEditor))
			return null;

		IDocument document = ((DVTEditor) editor).getDocument();
		if (!(document instanceof LSDocument))
			return null;

		// The file is built from the document path and the language server project, not looked up
		// in the workspace, so it may not exist there.
		IFile file = new File(((LSDocument) document).getFilePath(), LSManager.INSTANCE.getIProject());

		return file;
	}

	/**
	 * Wraps the given string into bold tags
	 */
	public static String wrapIntoBold(String string) {
		return CommentUtils.getInstance().toBold(string);
	}

	/**
	 * Returns the named element and scope enclosing the given <em>offset</em>
	 * in the given <em>fileDocument</em>.
	 */
	public static RfWNamedElementAndScope getNamedElementAndScope(RfProject project, IFile file,
			IDocument fileDocument, int offset) {

		// The three flags are passed as false, false, true, and their order must match
		// findIdentifierElement's signature.
		return findIdentifierElement(project, file, fileDocument, offset, false, false, true);
	}
}
