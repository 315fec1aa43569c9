package ro.evvono.dvt.ui.problems;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Decorates resources with the severity of their problems.
 */
public class DVTProblemDecorator {

	/**
	 * @return the highest severity (IMarker.SEVERITY_*) of the problem markers on the resource and
	 *         below it, or -1 when it has none or cannot be read
	 */
	public static int getHighestProblemSeverity(IResource resource) {
		if (resource == null || !resource.isAccessible()) {
			return -1;
		}
		// Starts at -1, the value for no problem; every marker severity is 0 or more, and a marker
		// without one reads as -1, so it never counts.
		int highest = -1;
		try {
			// true takes subtypes of the problem marker too; DEPTH_INFINITE takes the resource's
			// members at every depth.
			for (IMarker marker : resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
				highest = Math.max(highest, marker.getAttribute(IMarker.SEVERITY, -1));
			}
		} catch (CoreException e) {
			return -1;
		}
		return highest;
	}
}
