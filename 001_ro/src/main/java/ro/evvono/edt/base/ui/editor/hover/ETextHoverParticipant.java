/*
 * Concrete hover participant that fills in the editor-specific lookups the shared hover logic
 * calls: file path from a DVTEditor viewer, project from LSManager, file via RfUtils, and no
 * annotation model.
 */
package ro.evvono.edt.base.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class ETextHoverParticipant extends ETextHoverParticipantCommon {

	public ETextHoverParticipant(IEPluginConfig config) {
		super(config);
	}

	@Override
	protected String getFilePath2(ITextViewer textViewer) {
		// A viewer that is not a DVTEditor gets an empty path, which is still written as the
		// tooltip's FILE entry.
		if(!(textViewer instanceof DVTEditor)) return "";
		return ((DVTEditor)textViewer).getFilePath();
	}

	@Override
	protected IProject getProject(ITextEditor editor) {
		// The editor argument is ignored, so every editor resolves to the one project held by
		// LSManager.INSTANCE.
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	protected IAnnotationModel getAnnotationModel(ITextEditor editor) {
		// Returning null makes contributeHover skip its spelling-annotation scan.
		return null;
	}

	@Override
	protected IFile getFile() {
		return RfUtils.getFile(editor);
	}

}
