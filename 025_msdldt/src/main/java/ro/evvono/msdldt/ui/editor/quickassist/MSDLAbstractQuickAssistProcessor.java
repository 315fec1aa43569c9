package ro.evvono.msdldt.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Base for MSDL quick assist processors; subclasses call initRfProject to bind the reflection
 * project of the current resource before building proposals.
 */
public abstract class MSDLAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessor
{
	/** The root of the workspace elements tree */
	protected RfProject fRfProject;


	/*************************************************************************************************
	 *                                                                                               *
	 *                               C O N S T R U C T O R                                           *
	 *                                                                                               *
	 *************************************************************************************************/

	public MSDLAbstractQuickAssistProcessor (ITextViewer viewer) {
		// viewer is inherited, so it must be set here for the base class to use.
		this.viewer = viewer;
	}


	/*************************************************************************************************
	 *                                                                                               *
	 *                               A B S T R A C T    M E T H O D S                                *
	 *                                                                                               *
	 *************************************************************************************************/

	public boolean initRfProject () {
		// Returns false when no reflection project exists for project; callers should then offer
		// no assists.
		fRfProject = RfManager.getInstance ().getRfProject (project);
		if (fRfProject == null) {
			return false;
		}
		return true;
	}
}
