package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

/**
 * The menu of the verification tops of a project. The headless program shows no menu: it keeps the
 * project and its model, from which the tops are taken.
 */
public class SelectTopMenu implements IMenuCreator {

	protected final IProject project;
	protected RfMixedLangProject rfProject;

	public SelectTopMenu(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * @return the model of the project, as it is now (without waiting for a build)
	 */
	protected RfMixedLangProject computeRfProject() {
		// Passing false takes the model as it stands rather than waiting for a build, so it may be
		// out of date.
		return RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
	}

	@Override
	public Menu getMenu(Control parent) {
		// There is no menu in the headless program; both getMenu variants return null.
		return null;
	}

	@Override
	public Menu getMenu(Menu parent) {
		return null;
	}

	@Override
	public void dispose() {
		// Drops the kept model; the project stays.
		rfProject = null;
	}
}
