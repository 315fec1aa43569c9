/*
 * Supplies the VHDL editor specifics used by VhdlTextHoverParticipantCommon: the file path when
 * the viewer is a DVTEditor, the file resolved from the editor through RfUtils, and the project
 * held by LSManager.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;

/**
 * Text hover participant to be used with VHDL editor.
 * 
 */
public class VhdlTextHoverParticipant extends VhdlTextHoverParticipantCommon {

	@Override
	protected String getFilePath(final ITextViewer viewer) {
		if (!(viewer instanceof DVTEditor)) {
			// An empty string becomes the FILE tooltip content for other viewers.
			return "";
		}

		return (((DVTEditor) viewer).getFilePath());
	}

	@Override
	public IFile getFile() {
		return RfUtils.getFile(editor);
	}

	@Override
	protected IAnnotationModel getAnnotationModel() {
		// With no model, hovers outside code and comments add nothing.
		return null;
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}
}
