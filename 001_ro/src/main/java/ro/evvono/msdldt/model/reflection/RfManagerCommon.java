/*
 * Gives MSDL reflection managers a shared way to find the RfProject of an Eclipse project, and
 * leaves reset and support checks to subclasses.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTMixedLangBuildListener;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.msdldt.model.IMSDLBuildListener;

public abstract class RfManagerCommon implements IDVTMixedLangBuildListener, IMSDLBuildListener {

	/**
	 * Final, so every subclass looks up projects through the mixed-language manager under the MSDL
	 * nature id; the result is cast to RfProject.
	 */
	public final RfProject findProject(IProject iproject) {
		return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(iproject,
				"ro.evvono.msdldt.msdlnature", true); //$NON-NLS-1$
	}

	public abstract void resetProject(RfProject project);

	public abstract boolean isProjectSupported(RfProject project);

	@Override
	public RfProject getRfProject(IProject project) {
		return findProject(project);
	}

}
