package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Action that tries to add the selected node with all its drivers/loads.
 */
public abstract class AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction
		extends AbstractDVTAddLoadsDriversToWaveViewDHPortsViewActionCommon {
	/**
	 * List of {@link IDVTElementWrapper}s for which we add the drivers/loads.
	 */
	private List<IDVTElementWrapper> wrappers;

	/**
	 * CTOR
	 * 
	 * @param path
	 *            represents the path from the root to the driver's node. May be null.
	 * @param ws
	 *            the {@link IDVTElementWrapper}s representing the ports.
	 * @param label
	 *            the action's text
	 */
	protected AbstractDVTAddLoadsDriversToWaveViewDHPortsViewAction(TreePath path,
			List<IDVTElementWrapper> ws, String label, IProject project) {
		super(path, label, project);
		// The list is kept as given, not copied, so later changes by the caller show up in
		// getElements().
		this.wrappers = ws;
	}

	@Override
	protected List<IRfNamedElement> getElements() {
		// Wrappers whose element is not an IRfNamedElement are skipped, so the result may be
		// shorter than the wrapper list or empty, but it is never null.
		List<IRfNamedElement> listElements = new ArrayList<IRfNamedElement>();
		for (IDVTElementWrapper dvtElementWrapper : wrappers) {
			Object el = dvtElementWrapper.getRfElement();
			if (el instanceof IRfNamedElement) {
				IRfNamedElement ne = (IRfNamedElement) el;
				listElements.add(ne);
			}
		}
		return listElements;
	}

}
