/*
 * Command handler that clears linting results for the project owning the last selected resource.
 * It stops single-file linting and finishes the project lint of the after-compilation checks, each
 * only when that mode is enabled for the project.
 */
package ro.evvono.vlogdt.linter.ui;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.vlogdt.linter.SingleFileLintingBuilder;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.model.reflection.RfManager;

/**
 * Clear the previous linting results
 */
public class ClearLintingResultsHandler extends AbstractLintingHandler {
	/**
	 * Enabled only when a project is selected and at least one of the two linting modes is on for
	 * it.
	 */
	@Override
	public boolean isEnabled() {
		IProject p = getSelectedProject();

		if (p == null) {
			return false;
		}

		if (!SingleFileLintingBuilder.getInstance().isLintingEnabled(p)
				&& !VerissimoAfterCompilationLauncher.getInstance().hasChecksEnabled(p)) {
			return false;
		}

		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject p = getSelectedProject();
		
		if (p != null) {
			if (SingleFileLintingBuilder.getInstance().isLintingEnabled(p)) {
				SingleFileLintingBuilder.getInstance().stopLinting(p);
			}
			// Passes the reflection project that RfManager maps to the selected project.
			if (VerissimoAfterCompilationLauncher.getInstance().hasChecksEnabled(p)) {
				VerissimoAfterCompilationLauncher.getInstance().finishProjectLint(
						RfManager.getInstance().getRfProject(p));
			}
		}
		return null;
	}
	
	/**
	 * Returns null when no resource has been selected yet.
	 */
	private IProject getSelectedProject() {
		IResource r = DVTPlugin.getSelectionManager()
				.getLastSelectedResource();
		if (r == null) {
			return null;
		}

		return r.getProject();
	}
}
