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

public class RfUtils extends RfUtilsCommon {

	/**
	 * Each missing piece, from editor input through file and project to module, yields null rather
	 * than an exception.
	 */
	public static IRfScopeElement getRfScope(AbstractRfManager tfManager,
			ITextEditor textEditor, IDocument document, int lineIndex,
			int offsetAtStartOfLine) {

		if (textEditor == null) {
			return null;
		}

		if (document == null) {
			return null;
		}
		
		IEditorInput editorInput = textEditor.getEditorInput();
		if(editorInput == null){
			return null;
		}
		IFile file = (IFile) editorInput.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}

		RfProject rfProject = tfManager.getRfProject(file.getProject());
		if (rfProject == null) {
			return null;
		}

		IRfFileDef fileDef = rfProject.getFile(file);
		// Scope lookup is done only for files that were parsed as modules; any other file
		// definition gives null.
		if (!(fileDef instanceof RfModule)) {
			return null;
		}
		
		// The offset is passed before the line index, which is the reverse of this method's
		// parameter order.
		return fileDef.getScope(offsetAtStartOfLine, lineIndex);
	}

	public static IFile getFile(ITextEditor textEditor) {
		// A file exists only for DVT editors whose document is backed by the language-server
		// document, and it is built from that path in the language-server project.
		if (!(textEditor instanceof DVTEditor)) {
			return null;
		}

		IDocument document = ((DVTEditor) textEditor).getDocument();
		if (!(document instanceof LSDocument)) {
			return null;
		}

		return new File(((LSDocument) document).getPath(), LSManager.INSTANCE.getIProject());
	}
	
	public static String wrapIntoBold(String text){
		return CommentUtils.getInstance().wrapIntoBold(text);
	}
	
	public static RfWNamedElementAndScope getNamedElementAndScope(RfProject rfProject, IFile file, IDocument doc, int offset){
		// Always uses the same fixed flags: false, false, true.
		return computeNamedElementAndScope(rfProject, file, doc, offset, false, false, true);
	}
	
}
