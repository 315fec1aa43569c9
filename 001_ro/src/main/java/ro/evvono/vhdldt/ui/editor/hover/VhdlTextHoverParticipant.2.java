/*
 * Supplies the project, file, viewer path and annotation model that the shared fillTooltip logic
 * needs, taking the project from LSManager and the file from RfUtils via the editor.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;

public class VhdlTextHoverParticipant extends VhdlTextHoverParticipantCommon {

    @Override
    protected String getViewerFilePath(ITextViewer textViewer) {
        // A viewer that is not a DVTEditor yields an empty FILE entry in the tooltip.
        if (!(textViewer instanceof DVTEditor)) {
            return "";
        }
        return ((DVTEditor) textViewer).getFilePath();
    }

    @Override
    public IFile getFile() {
        return RfUtils.getFile(editor);
    }

    @Override
    protected IAnnotationModel getAnnotationModel() {
        // Null here makes fillTooltip skip its spelling-annotation branch for this participant.
        return null;
    }

    @Override
    protected IProject getProject() {
        return LSManager.INSTANCE.getIProject();
    }
}
