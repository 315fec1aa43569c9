package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Action that tries to add the selected node with all its drivers in the Wave Diagram View.
 */
public class DVTAddDriversToWaveViewDHPortsViewAction extends AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction {

	/**
	 * CTOR
	 * 
	 * @param path
	 *            represents the path from the root to the selected node. May be null.
	 * @param ws
	 *            the {@link IDVTElementWrapper}s representing the ports.
	 */
	public DVTAddDriversToWaveViewDHPortsViewAction(TreePath path,
			List<IDVTElementWrapper> ws, IProject project) {
		super(path, ws, "Add With Drivers", project);
	}

	@Override
	protected RWKind getRwKind() {
		// WRITE selects drivers.
		return RWKind.WRITE;
	}
}
