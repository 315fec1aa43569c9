/*
 * Base for text-editor actions that act on the MSDL element under the cursor.
 * getRfNamedElementActionHyperlink checks the editor, its document provider, the document, the
 * MSDLEditor type, the file input, the file and the project in turn. It returns null as soon as
 * any one is missing, and otherwise asks RfUtils for the hyperlink at the cursor.
 */
package ro.evvono.msdldt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.editor.MSDLEditor;
import ro.evvono.msdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public abstract class BaseRfAction extends TextEditorAction {

	public BaseRfAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Subclasses must handle a null result, which also covers editors that are not MSDLEditor or
	 * inputs that are not workspace files.
	 */
	protected RfNamedElementActionHyperlink getRfNamedElementActionHyperlink() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return null;
		}
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return null;
		}
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return null;
		}
		
		if (!(textEditor instanceof MSDLEditor)) {
			return null;
		}
		
		// The offset comes from the editor's own cursor tracking, not from the text selection.
		int offset = ((MSDLEditor)textEditor).getCursor();
		
		if (!(textEditor.getEditorInput() instanceof FileEditorInput)) {
			return null;
		}
		
		IFile file = ((FileEditorInput)textEditor.getEditorInput()).getFile();
		if (file == null) {
			return null;
		}
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		
		return RfUtils.getCustomRfNamedElementActionHyperlink(textEditor, project, document, offset);
	}

}
