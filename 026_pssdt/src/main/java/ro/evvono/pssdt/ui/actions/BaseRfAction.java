/*
 * Gives editor actions a shared way to turn the element under the cursor of a PSS editor into a
 * hyperlink. getRfNamedElementActionHyperlink goes from the editor to its document, cursor offset,
 * workspace file, project and the reflection model's entry for that file, and returns null at the
 * first missing piece. It then hands the project, document, offset and that file's parser path to
 * RfUtils, which builds the hyperlink.
 */
package ro.evvono.pssdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.PSSEditor;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base class for all actions.
 * Offers common infrastructure
 */
public abstract class BaseRfAction extends TextEditorAction {

	public BaseRfAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Computes the hyperlink for the element found under the cursor of the
	 * current PSS editor.
	 * 
	 * @return the hyperlink, or null if it cannot be computed
	 */
	protected RfNamedElementActionHyperlink getRfNamedElementActionHyperlink() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return null;
		}
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null){
			return null;
		}
		IDocument document = documentProvider.getDocument(textEditor
				.getEditorInput());
		if (document == null) {
			return null;
		}
		// The cursor offset can only be read from a PSSEditor, so other text editors yield null
		// even when they have a document.
		if (!(textEditor instanceof PSSEditor)){
			return null;
		}
		int offset = ((PSSEditor)textEditor).getCursor();

		if (!(textEditor.getEditorInput() instanceof FileEditorInput))
			return null;
		IFile file = ((FileEditorInput) textEditor.getEditorInput()).getFile();
		if (file == null){
			return null;
		}
		
		// make sure that file is included in a project
		IProject project = file.getProject();
		if (project == null){
			return null;
		}
		
		// Null when the project has no reflection model or the file is not registered in it; the
		// file entry supplies the parser path used below.
		RfProject rfProject = RfManager.getInstance().getRfProject(
				file.getProject());
		if (rfProject == null){
			return null; 
		}
		RfFileDef rfFileDef = rfProject.getFile(file);
		if (rfFileDef == null) {
			return null;
		}
		
		return RfUtils.getCustomRfNamedElementActionHyperlink(textEditor, project, document, offset, rfFileDef.getParserPath());

	}
}
