/*
 * Supplies the editor-specific hooks for the shared hover logic: the file path of a DVTEditor
 * viewer, the editor's file, the language-server project, and no annotation model.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public class VlogTextHoverParticipant extends VlogTextHoverParticipantCommon {

	@Override
	protected String getFilePath(ITextViewer textViewer) {
		if(! (textViewer instanceof DVTEditor) ) return "";

		return ((DVTEditor)textViewer).getFilePath();
	}

	@Override
	public IFile getEditorFile() {
		return RfUtils.getEditorFile(editor);
	}

	@Override
	protected IAnnotationModel getAnnotationModel() {
		// Returning null makes contributeHover stop in its last branch, so no spelling annotation
		// text is ever added.
		return null;
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

}
