package ro.evvono.dvt.ui.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that updates a view: it computes the view's content, then shows it. It never reports done.
 */
public class UpdateJob extends Job implements  IDVTJob{

	private final IUpdateJobImpl fUpdateJobImpl;

	public UpdateJob(String name, IUpdateJobImpl updateJobImpl) {
		super(name);
		fUpdateJobImpl = updateJobImpl;
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		fUpdateJobImpl.updateNonGuiPart(this);
		fUpdateJobImpl.updateGuiPart(this);
		return Status.OK_STATUS;
	}


	

}
