/*
 * Quick-assist processor base for PSS: it keeps the given viewer and, on request, looks up the
 * reflection project for the inherited project field, returning whether one was found.
 */
package ro.evvono.pssdt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;

public abstract class PSSAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessor {

	protected RfProject fRfProject;

	public PSSAbstractQuickAssistProcessor(ITextViewer v) {
		super();
		this.viewer = v;
	}

	public boolean initRfProject() {
		fRfProject = RfManager.getInstance().getRfProject(project);
		if (fRfProject == null) {
			return false;
		}
		return true;
	}
}
