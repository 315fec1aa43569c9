package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job whose work is one workspace operation. Like every Job here it runs on the calling thread
 * when scheduled; the workspace runs operations at once, so no operation is opened around it. A
 * CoreException of runInWorkspace becomes the job's result.
 */
public abstract class WorkspaceJob extends Job {

	public WorkspaceJob(String name) {
		super(name);
	}

	public abstract IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException;

	@Override
	public final IStatus run(IProgressMonitor monitor) {
		try {
			return runInWorkspace(monitor);
		} catch (CoreException e) {
			return e.getStatus();
		}
	}
}
