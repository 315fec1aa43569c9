/*
 * Base class for VHDL quick assist processors: it stores the viewer given at construction, and
 * checkSelection looks up the reflection project for the inherited project, keeps it in project2,
 * and rejects the assist when there is none.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;

public abstract class VhdlAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessor
{
	protected RfProject project2;

	/**
	 * @param viewer
	 *            - the text viewer where this processor was called
	 */
	public VhdlAbstractQuickAssistProcessor(ITextViewer viewer)
	{
		this.viewer = viewer;
	}

	@Override
	public boolean checkSelection()
	{
		project2 = RfManager.getInstance().getRfProject(project);
		if (project2 == null)
		{
			return false;
		}

		return true;
	}

}
