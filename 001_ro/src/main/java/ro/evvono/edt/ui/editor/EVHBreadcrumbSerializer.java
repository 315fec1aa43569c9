/*
 * Converts a list of breadcrumb segments to and from a list of project element paths, so that a
 * breadcrumb can be stored and later rebuilt. Both directions are all-or-nothing: one segment or
 * path that cannot be converted makes the whole result null. isUnresolvable checks that each
 * segment still refers to a named element that has definitions, and matchElements pairs two layers
 * only when both wrap the same predefined field or struct.
 */
package ro.evvono.edt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfDefElementPath;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbSerializer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public class EVHBreadcrumbSerializer extends VHBreadcrumbSerializer {

	private EVHBreadcrumbSerializer() {
	}

	@Override
	public Object serialize(List<BreadcrumbSegment> input) {
		// A null or empty input gives null, not an empty list.
		if(input == null || input.isEmpty()) {
			return null;
		}

		List<RfElementPathInProject> paths = new ArrayList<RfElementPathInProject>();

		for(BreadcrumbSegment segment : input) {
			IRfBreadcrumbElement e = segment.getElement();

			// Any segment that does not wrap a definition element aborts the whole serialization;
			// no partial list is returned.
			if(!(e instanceof RfDefElement)) {
				return null;
			}

			RfElementPathInProject path = RfDefElementPath.pathInProject((RfDefElement)e);

			// A null path means the element cannot be placed in a project, which also aborts with
			// null.
			if(path == null) {
				return null;
			}

			paths.add(path);
		}

		return paths;
	}

	@Override
	public List<BreadcrumbSegment> deserialize(Object data, IProject project) {
		// The data must be the list that serialize produced; any element that is not a path makes
		// the result null.
		if(!(data instanceof List<?>)) {
			return null;
		}

		List<BreadcrumbSegment> result = new ArrayList<BreadcrumbSegment>();

		for(Object e : ((List<?>)data)) {
			if(!(e instanceof RfElementPathInProject)) {
				return null;
			}

			// Each path is resolved back to a definition element, and one unresolved path discards
			// the whole result.
			IRfBreadcrumbElement p = ((RfElementPathInProject)e).toDefElement();

			if(p == null) {
				return null;
			}

			result.add(new BreadcrumbSegment(p));
		}

		return result;
	}

	@Override
	public boolean isUnresolvable(List<BreadcrumbSegment> elements) {
		// A null list counts as unresolvable, while an empty list passes the loop and is
		// resolvable.
		if(elements == null) {
			return true;
		}

		for(BreadcrumbSegment element : elements) {
			IRfBreadcrumbElement e = element.getElement();

			if(!(e instanceof RfDefElement)) {
				return true;
			}

			RfNamedElement np = ((RfDefElement)e).getNamedElement();

			if(np == null) {
				return true;
			}

			// A named element that reports no definitions can no longer be shown, so the list is
			// unresolvable.
			if(np.hasNoDefs(false)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public IRfBreadcrumbElement matchElements(IRfVHBreadcrumbElement p1, IRfVHBreadcrumbElement p2) {
		if (!(p1 instanceof RfFieldLayer) && !(p1 instanceof RfStructLayer) &&
				!(p2 instanceof RfFieldLayer) && !(p2 instanceof RfStructLayer)) {
			return null;
		}
		
		if (!isPredefinedLayer(p2) || !isPredefinedLayer(p1)) {
			return null;
		}
		
		// Identity comparison: both layers must wrap the very same named element object, not
		// merely equal ones.
		if (p1.getNamedElement() != p2.getNamedElement()) {
			return null;
		}
		
		// The second layer is returned as the match when all checks pass.
		return p2;
	}
	
	private boolean isPredefinedLayer(IRfBreadcrumbElement el) {
		if (el instanceof RfFieldLayer) {
			return ((RfFieldLayer)el).getNamedElement() instanceof RfPredefinedField;
		}
		
		if (el instanceof RfStructLayer) {
			return ((RfStructLayer)el).getNamedElement() instanceof RfPredefinedStruct;
		}
		return false;
	}
	
}
