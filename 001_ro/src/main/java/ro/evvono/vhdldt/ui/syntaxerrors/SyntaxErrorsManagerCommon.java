/*
 * Turns each reparse result from the VHDL model into entries in the shared problem manager.
 * register adds the object as a reparse listener and unregister removes it, so reparseDone only
 * runs between those two calls. reparseDone filters out events it should ignore. It then replaces
 * the file's syntax-category problems with the new errors and warnings, and calls the
 * onProblemsUpdated hook. Subclasses decide the file-path key and what happens after the update.
 */
package ro.evvono.vhdldt.ui.syntaxerrors;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.vhdldt.model.IVhdlReparseListener;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.problems.Bridge;
import ro.evvono.vhdldt.parser.VhdlProblem;

/**
 * This class identifies and reports to GUI syntax errors found by the parser.
 */
public abstract class SyntaxErrorsManagerCommon implements IVhdlReparseListener {

	public void register() {
		VhdlModelManager.getInstance().addReparseListener(this);
	}

	public void unregister() {
		VhdlModelManager.getInstance().removeReparseListener(this);
	}

	/**
	 * Returns early on any missing or unusable input. This covers a null resource, a resource that
	 * is not an accessible file, a resource without a project, or a project where the feature
	 * check fails. In each of those cases, existing problems stay untouched.
	 */
	@Override
	public void reparseDone(int buildKind, int reparseFlags, IResource res, List problems, List warnings, List todos) {

		// is full reparse?
		if ((reparseFlags & 2) == 0) {
			return;
		}
		
		if (res == null) {
			return;
		}

		if (!res.isAccessible() || !(res instanceof IFile)) {
			return;
		}

		IProject pr = res.getProject();

		if (pr == null) {
			return;
		}
		
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(res.getProject(), "F7668646C")) {
			return;
		}

		IFile file = (IFile) res;

		// The same path is used for both clearing and adding, so the new entries replace the old
		// ones for this file only.
		String filePath = getFilePath(file);

		// Clearing comes before adding, so problems from the previous parse do not stay next to
		// the new ones. Empty or null lists just leave the file with no syntax problems.
		DVTProblemManager.getInstance().clearProblems(pr, VhdlProblemCategories.vhdlSyntaxCategory, filePath);

		if (problems != null && !problems.isEmpty()) {
			for (Iterator iterator = problems.iterator(); iterator.hasNext();) {
				VhdlProblem pb = (VhdlProblem) iterator.next();
				// The result of comparing buildKind with 1 is passed to Bridge unchanged, for
				// every error and warning in this event.
				DVTProblemManager.getInstance().addProblem(Bridge.fromVhdlProblem(pr, pb, filePath, buildKind == 1));
			}
		}

		if (warnings != null && !warnings.isEmpty()) {
			for (Iterator iterator = warnings.iterator(); iterator.hasNext();) {
				VhdlProblem pw = (VhdlProblem) iterator.next();
				DVTProblemManager.getInstance().addProblem(Bridge.fromVhdlProblemWarning(pr, pw, filePath, buildKind == 1));
			}
		}

		// Runs only after both lists have been pushed, so subclasses see the final state of the
		// problem manager.
		onProblemsUpdated(res, buildKind);
	}

	public abstract void reportProblems(IProject project, List<VhdlProblem> problems);
	protected abstract void onProblemsUpdated(IResource res, int buildKind);
	protected abstract String getFilePath(IFile file);
}
