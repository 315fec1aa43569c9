package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT's CoreModel (org.eclipse.cdt.core, not on Maven Central): the entry to
 * the C model and to the projects' CDT descriptions.
 */
public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICModel getCModel() {
		return CModelManager.getDefault().getCModel();
	}

	/**
	 * @return the CDT description of the project (a writable copy when asked), or null when the
	 *         project has none
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return CCorePlugin.getDefault().getProjectDescriptionManager().getProjectDescription(project,
				write ? ICProjectDescriptionManager.GET_WRITABLE : 0);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force,
			IProgressMonitor monitor) throws CoreException {
		CCorePlugin.getDefault().getProjectDescriptionManager().setProjectDescription(project, description, force,
				monitor);
	}
}
