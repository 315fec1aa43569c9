/*
 * Turns reparse notifications into syntax problem reports for a single file. After startup
 * registers the instance as a reparse listener, reparseDone drops any notification that lacks a
 * file or project scope bit, an accessible file, a project, the enabled feature or a model. For a
 * remaining file it clears that file's earlier syntax problems when the model holds a module for
 * it, reports each error and warning, then asks the subclass to refresh the display. Subclasses
 * supply the path lookup and both refresh methods.
 */
package ro.evvono.vlogdt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.vlogdt.model.IVlogModel;
import ro.evvono.vlogdt.model.IVlogReparseListener;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.problems.Bridge;
import ro.evvono.vlogdt.parser.VlogProblem;

/**
 * Common methods for the SyntaxErrorsManagers
 */
public abstract class SyntaxErrorsManagerCommon implements IVlogReparseListener {
	// ------------------------------------------------------------------------
	// public
	// ------------------------------------------------------------------------
	
	public void startup() {
		VlogModelManager.getInstance().addReparseListener(this);
	}
	
	/**
	 * Unregisters the listener so later reparses no longer report problems; it pairs with startup.
	 */
	public void shutdown() {
		VlogModelManager.getInstance().removeReparseListener(this);
	}
	
	@Override
	public void reparseDone(int reason, int scope, IResource scopeSource, List errors, List warnings, List todos) {
		// Continues when bit 2 or bit 4 is set: scope 6 or 4 passes, scope 1 returns at once.
		if ((scope & 2) == 0 && (scope & 4) == 0) {
			// we only use files and projects scopes for syntax errors
			return;
		}

		if (scopeSource == null) {
			return;
		}

		if (!scopeSource.isAccessible()) {
			return;
		}

		if (!(scopeSource instanceof IFile)) {
			// we only want to report errors for files, not directories or the project itself
			return;
		}

		IProject pr = scopeSource.getProject();
		if (pr == null) {
			return;
		}
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(pr, "F7376")) {
			return;
		}

		IFile f = (IFile) scopeSource;
		String filePath = getFilePath(f);

		IVlogModel model = VlogModelManager.getInstance().getModel();
		if (model == null) {
			return;
		}

		// Old problems are cleared only when the model holds a module for the file; otherwise new
		// reports are added beside any existing ones.
		if (model.getVlogModule(f) != null) {
			DVTProblemManager.getInstance()
					.removeProblemsWithCategoryAndPath(pr, VlogProblemCategories.syntaxCategory, filePath);
		}

		if (errors != null && !errors.isEmpty()) {
			for (Object o : errors) {
				// The cast expects every list element to be a VlogProblem; any other type throws
				// ClassCastException.
				VlogProblem error = (VlogProblem) o;
				DVTProblemManager.getInstance()
						.reportProblem(Bridge.createProblem(pr, error, filePath, reason == 1));
			}
		}

		if (warnings != null && !warnings.isEmpty()) {
			for (Object o : warnings) {
				VlogProblem warn = (VlogProblem) o;
				DVTProblemManager.getInstance()
						.reportProblem(Bridge.createProblem(pr, warn, filePath, reason == 1));
			}
		}

		// The reparse reason is passed on as the build kind.
		updateProblemsUI(f, reason);
	}

	// ------------------------------------------------------------------------
	// abstract
	// ------------------------------------------------------------------------

	public abstract void updateProblemsUI(IProject pr, List<VlogProblem> unreportedErrors);

	public abstract void updateProblemsUI(IFile f, int buildKind);
	
	protected abstract String getFilePath(IFile f);
}
