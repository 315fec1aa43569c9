package org.eclipse.cdt.internal.core.settings.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Part of the stand-in for Eclipse CDT's project settings (org.eclipse.cdt.core, not on Maven
 * Central): keeps the description of each project in memory, and makes the C model of each project
 * it is asked about. A description is stored as a read-only
 * copy; the ones handed out for writing are copies too, so that a change counts only once set.
 */
public class CProjectDescriptionManager implements ICProjectDescriptionManager {

	private final Map<String, CProjectDescription> fDescriptions = new HashMap<>();

	@Override
	public synchronized ICProjectDescription getProjectDescription(IProject project, int flags) {
		CModelManager.getDefault().create(project);
		CProjectDescription stored = fDescriptions.get(project.getName());
		if (stored == null) {
			return null;
		}
		return (flags & GET_WRITABLE) != 0 ? new CProjectDescription(stored) : stored;
	}

	@Override
	public synchronized ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists)
			throws CoreException {
		CModelManager.getDefault().create(project);
		CProjectDescription stored = fDescriptions.get(project.getName());
		if (loadIfExists && stored != null) {
			return new CProjectDescription(stored);
		}
		return new CProjectDescription(project);
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		setProjectDescription(project, description, false, null);
	}

	@Override
	public synchronized void setProjectDescription(IProject project, ICProjectDescription description, boolean force,
			IProgressMonitor monitor) throws CoreException {
		CModelManager.getDefault().create(project);
		if (description == null) {
			fDescriptions.remove(project.getName());
			return;
		}
		if (!(description instanceof CProjectDescription)) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Not a CDT project description"));
		}
		CProjectDescription copy = new CProjectDescription((CProjectDescription) description);
		copy.setReadOnly(true, false);
		// Descriptions are kept in memory only, unlike CDT, which also writes them to the
		// project's .cproject file.
		fDescriptions.put(project.getName(), copy);
	}
}
