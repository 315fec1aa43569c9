package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Common functionality for actions that add the selected node with its drivers/loads in the Waves Diagram View.
 */
public abstract class AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon extends Action {

	/**
	 * Current project
	 */
	private IProject project;

	/**
	 * Represents the path from the root to the selected node
	 */
	private TreePath path;

	/**
	 * CTOR
	 * 
	 * @param path
	 *            represents the path from the root to the driver's node. May be null.
	 * @param label
	 *            the action's text
	 */
	protected AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon(TreePath path, String label, IProject project) {
		super(label);
		this.project = project;
		this.path = path;
	}

	@Override
	public void run() {
		// Every precondition fails silently: a missing path, element path, manager, memory or
		// element list ends the action with nothing added.
		if (path == null) {
			return;
		}
		ElementPath elementPath = TreePathUtils.toElementPath(path);
		if (elementPath == null) {
			return;
		}

		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null) {
			return;
		}

		// The memory is only checked for presence here and is not passed on, so the action does
		// nothing while elaboration memory is unavailable.
		IELMemory memory = manager.getMemory();
		if (memory == null) {
			return;
		}
		List<IRfNamedElement> elements = getElements();
		if (elements == null) {
			return;
		}
		// The RW kind from the subclass decides whether loads or drivers are added for the same
		// elements.
		DVTWaveViewIDEFactory.getInstance().addReferencesToWave(elementPath, elements, project, getRwKind());
	}

	/**
	 * @return the elements to link
	 */
	protected abstract List<IRfNamedElement> getElements();

	/**
	 * @return either {@link RWKind#READ} to add all loads, or {@link RWKind#WRITE} to add all drivers
	 */
	protected abstract RWKind getRwKind();
}
