package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/** Abstract class for all vlog quick assist processors.
 * It has the same functionality as {@link DVTAbstractQuickAssistProcessor}, but it also resolves
 * the vlog project of the current project when checking the selection. */
public abstract class VlogAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessor {

	protected RfProject rfProject;

	public VlogAbstractQuickAssistProcessor(ITextViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean checkSelection() {
		// resolve the vlog project
		rfProject = RfManager.getInstance().getVlogProject(project);
		if (rfProject == null) {
			return false;
		}
		return true;
	}
}
