package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;

/**
 * Turns the segments of a breadcrumb into a value that outlives a rebuild, and back.
 */
public abstract class IBreadcrumbSerializer {

	public abstract Object serialize(List<BreadcrumbSegment> segments);

	public abstract List<BreadcrumbSegment> deserialize(Object serialized, IProject project);

	/**
	 * Whether the segments point at elements that no longer resolve, so that they must be rebuilt
	 * from the serialized value.
	 */
	public boolean isUnresolvable(List<BreadcrumbSegment> segments) {
		// By default segments always resolve, so nothing is deserialized.
		return false;
	}

	public boolean shouldDeserialize(List<BreadcrumbSegment> segments) {
		// Deserializes exactly when the segments no longer resolve.
		return isUnresolvable(segments);
	}

	/**
	 * The element both arguments stand for when they match (the same configuration), else null.
	 */
	public IRfBreadcrumbElement matchElements(IRfVHBreadcrumbElement first, IRfVHBreadcrumbElement second) {
		if (first == null || second == null) {
			return null;
		}
		// Matched by equals; the first argument is the one returned.
		return first.equals(second) ? first : null;
	}
}
