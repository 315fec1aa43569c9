/*
 * Lets a view action add a waiver for the compliance-check hit tied to the selected problem
 * marker. selectionChanged reads the hit from the marker of the first selected element and enables
 * the action only when a hit is found. run then hands that stored hit to the waivers manager, so
 * it relies on an earlier selection callback.
 */
package ro.evvono.vlogdt.linter.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Adds a waiver entry for the compliance check failure in the hit table
 * 
 * 
 */
public class AddWaiverForFailureAction implements IViewActionDelegate {

	private OVMComplianceCheckHit fCheckHit;

	@Override
	public void run(IAction action) {
		performAction(fCheckHit);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		try {
			// The action is disabled first, so each early return below leaves it disabled.
			action.setEnabled(false);
			if (selection.isEmpty()) {
				return;
			}

			if (!(selection instanceof StructuredSelection)) {
				return;
			}

			final Object element = ((StructuredSelection) selection).getFirstElement();
			if (!(element instanceof IAdaptable)) {
				return;
			}

			final Object adapter = ((IAdaptable) element).getAdapter(IMarker.class);
			if (!(adapter instanceof IMarker)) {
				return;
			}

			final IMarker marker = (IMarker) adapter;

			// The marker attribute under this key holds the hit object itself, and null means the
			// marker carries no hit.
			fCheckHit = (OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
			if (fCheckHit == null) {
				return;
			}

			action.setEnabled(true);
		} catch (Exception e) {
			// Failures here, such as a cast error from an attribute of another type, are only
			// logged and the action stays disabled.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void init(IViewPart view) {
	}

	public void performAction(OVMComplianceCheckHit aHit) {
		// A null hit is ignored, so running without a stored hit adds nothing.
		if (aHit != null) {
			WaiversManager.getInstance().addWaiver(aHit);
		}
	}

}
