/*
 * Walks the reflection model from a project down through its libraries and then through nested
 * packages, checking the progress monitor before each step. A cancellation sets a flag and returns
 * false, and each recursive call hands that false straight back up, so the whole walk stops.
 * Callers read isMonitorCancelled afterwards to tell a cancelled walk from one that ran to the
 * end.
 */
package ro.evvono.msdldt.ui.editor.quickfix.util;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.msdldt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Helper visitor class used to retrieve all types in the project
 */
public class GetTypesInProjectVisitor implements IRfNamedElementVisitor {
	private IProgressMonitor fProgressMonitor;
	/**
	 * Set only when a cancel is seen; it is never cleared.
	 */
	private boolean monitorCancelled;

	public GetTypesInProjectVisitor(IProgressMonitor progressMonitor) {
		fProgressMonitor = progressMonitor;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * ro.evvono.msdldt.model.reflection.IRfNamedElementVisitor#visit(ro.evvono.msdldt
	 * .model.reflection.RfNamedElement)
	 */
	public boolean visit(RfNamedElement element) {
		// Checked on entry too, so a cancel also stops the recursive calls made for libraries and
		// packages.
		if (fProgressMonitor.isCanceled()) {
			monitorCancelled = true;
			return false;
		}
		// Visit libraries starting from the project
		if (element instanceof RfProject) {
			final Collection<RfLibrary> libraries = ((RfProject) element)
					.getLibraries();
			if (null == libraries || libraries.isEmpty()) {
				return true;
			}
			for (RfLibrary library : libraries) {
				if (fProgressMonitor.isCanceled()) {
					monitorCancelled = true;
					return false;
				}
				// A false from a library can only come from a cancel, so it ends the walk at once.
				if (!visit(library)) {
					return false;
				}
			}
		}
		if (element instanceof RfLibrary) {
		}
		if (element instanceof RfPackage) {
			final Collection<RfNamedElement> members = element.getChildMembers();
			if (null == members || members.isEmpty()) {
				return true;
			}
			// Visit the nested packages
			for (RfNamedElement member : members) {
				if (fProgressMonitor.isCanceled()) {
					monitorCancelled = true;
					return false;
				}
				// Only nested packages are descended into; other members are skipped.
				if (!(member instanceof RfPackage)) {
					continue;
				}
				if (!visit(member)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return : true if monitor canceled
	 */
	public boolean isMonitorCancelled() {
		return monitorCancelled;
	}

}
