/*
 * Supplies the editor-specific pieces that collectHoverInfo in VlogTextHoverParticipantCommon
 * needs: the file path from a DVTEditor viewer, the file from the editor, and the project from the
 * LSManager singleton. It gives no annotation model, so the spelling-annotation step always stops
 * early.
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
	protected String getFilePath2(ITextViewer textViewer) {
		// A viewer that is not a DVTEditor yields an empty path, which still goes into the FILE
		// entry.
		if(!(textViewer instanceof DVTEditor)){
			return "";
		}
		DVTEditor vedi = (DVTEditor)textViewer;
		return vedi.getFilePath();
	}

	@Override
	protected IAnnotationModel getAnnotationModel() {
		return null;
	}


	@Override
	public IFile getFile() {
		return RfUtils.getEditorFile(editor);
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

}
