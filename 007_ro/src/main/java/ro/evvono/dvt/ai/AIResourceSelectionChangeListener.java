/*
 * Tells the AI core that the active project changed whenever the selection moves to another
 * project or is cleared; failures of the asynchronous call are logged.
 */
package ro.evvono.dvt.ai;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.IResourceSelectionChangeListener;
import ro.evvono.dvt.startup.core.DVTLogger;

public class AIResourceSelectionChangeListener implements IResourceSelectionChangeListener {

	private IProject prevProject;
	
	@Override
	public void resourceSelectionChanged(IResource resource) {
		if (resource == null) {
			notifyProjectChanged();
			return;
		}

		IProject nextProject = resource.getProject();
		// Projects are compared by identity, and prevProject is kept on a null selection, so
		// selecting A, then nothing, then A again notifies only twice.
		if (nextProject != prevProject) {
			notifyProjectChanged();
		}
		prevProject = nextProject;
	}
	
	private void notifyProjectChanged() {
	    AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().activeProjectChanged();
	    })
	    .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
	}
}
