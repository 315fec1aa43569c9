package ro.evvono.dvt.ui.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Placeholder job: it never reports done, and run returns a null status.
 */
public class UpdateJob extends Job implements  IDVTJob{


	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return null;
	}


	

}
