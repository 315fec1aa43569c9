/*
 * Resolves the element under the text cursor for the "Send to Wave Viewer" action, extending
 * AbstractDVTSendToWaveViewHandler. The lookup goes from the editor to its Eclipse project, then
 * to the matching RfProject from the RfManager singleton, and finally to RfUtils with the
 * handler's file, document and offset.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTSendToWaveViewHandler;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Java Handler for the "Send to Wave Viewer" action from the text editor.
 * 
 */
public class VlogSendToWaveViewHandler extends AbstractDVTSendToWaveViewHandler {

	public VlogSendToWaveViewHandler(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected IRfNamedElementAndScope getElementAndScopeAtCursor(int offset) {
		ITextEditor editor = getTextEditor();
		// Other editors give null, since only a DVTEditor exposes the project that the lookup
		// needs.
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		IProject project = ((DVTEditor) editor).getProject();
		// An editor without a project also yields null, meaning no element was found.
		if (project == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		return RfUtils.getNamedElementAndScope(rfProject, getFile(),
				getDocument(), offset, (DVTEditor) editor);
	}
}
