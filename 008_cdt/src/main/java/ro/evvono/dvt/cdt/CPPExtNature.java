package ro.evvono.dvt.cdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * This class does some configurations when creating new C++ projects.
 * 
 * Extends DVTNature in its functionality and its using the base configurations
 * in DVTNature.
 */
public class CPPExtNature extends DVTNature {
	/**
	 * This ID is the same string as CPPNature.NATURE_ID.
	 */
	public static final String NATURE_ID = "ro.evvono.dvt.cdt.cppextnature"; //$NON-NLS-1$

	@Override
	public void configure() throws CoreException {
		super.configure();
	}

	@Override
	public void deconfigure() throws CoreException {
		IProject p = getProject();
		// Removing the nature triggers a full build notification before the base deconfiguration
		// runs, so views drop results from this project.
		BuildEventManager.getInstance().fireFullBuild(p);
		super.deconfigure();
	}
}
