package ro.evvono.dvt.ls;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.main.BatchProgressMonitor;

public class CancellableBatchProgressMonitor extends BatchProgressMonitor {
	
	private AtomicBoolean canceled = new AtomicBoolean(false);
	
	@Override
	public boolean isCanceled() {
		// Cancellation is reported either when set locally or when the build manager cancels
		// lint-after-build.
		if (canceled.get() || BuildManager.INSTANCE.isLintAfterBuildCanceled())
			return true;
		else 
			return false;
	}

	@Override
	public void setCanceled(boolean value) {
		canceled.set(value);
	}
	
	@Override
	public void worked(int work) {
		
        // Progress is only counted once a subtask is active and the total is known; workedSoFar is
        // capped at totalWork, e.g. 90 of 100 plus 20 gives 100.
        if (totalWork > 0 && subTaskName != null) {
            workedSoFar = Math.min(workedSoFar + work, totalWork);
        }
    }
	
	@Override
	public void beginTask(String name, int totalWork) {
        // Starting a task clears any previous subtask and progress, so worked() ignores work until
        // a new subtask is set.
        this.taskName = name;
        this.subTaskName = null;
        this.totalWork = totalWork;
        this.workedSoFar = 0;
    }

}
