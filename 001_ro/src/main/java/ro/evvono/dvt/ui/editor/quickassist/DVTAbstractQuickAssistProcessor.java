/*
 * Validates the language-server context before proposals are built, checking in turn the viewer's
 * document, the current project, the editor for the viewer's path, its file and then the
 * selection. The first missing piece returns false, and getProposals then yields an empty array.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;

/**
 * Abstract Quick Assist proposal processor.
 */
public abstract class DVTAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessorCommon {

	@Override
	protected boolean checkPreconditions() {
		document = viewer.getDocument();
		if (document == null) {
			return false;
		}
		
		project = LSManager.INSTANCE.getIProject();
		if (project == null) {
			return false;
		}
		
		editor = LSEditorsManager.INSTANCE.getEditor(viewer.getPath());
		if (editor == null) {
			return false;
		}
		// Converts the start of the viewer's range from an LSP position to a document offset,
		// before the file is checked.
		offset = LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getStart());
		
		file = (IFile) editor.getAdapter(IResource.class);
		if (file == null) {
			return false;
		}
		
		if (!checkSelection()) {
			return false;
		}
		
		return true;
	}

}
