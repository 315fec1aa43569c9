package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Serializer of a breadcrumb that is not kept across rebuilds: it keeps the segments as they are
 * and gives back a copy of them.
 */
public class DummyBreadcrumbSerializer extends IBreadcrumbSerializer {

	@Override
	public Object serialize(List<BreadcrumbSegment> segments) {
		// A copy, so later changes to the given list do not reach the kept value.
		return segments != null ? new ArrayList<>(segments) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<BreadcrumbSegment> deserialize(Object serialized, IProject project) {
		if (!(serialized instanceof List)) {
			return null;
		}
		// Anything but a List gives null; the elements are cast without being checked.
		return new ArrayList<>((List<BreadcrumbSegment>) serialized);
	}
}
