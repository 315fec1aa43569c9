package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Holds a chain of breadcrumb segments for one project and keeps a serialized form of that chain
 * up to date whenever segments are set, appended or removed.
 */
public class BreadcrumbInput {
	
	/**
	 * The four marker instances have null segments, project and serializer; they are told apart by
	 * identity, as toString does, not by equals.
	 */
	public static final BreadcrumbInput clearInput = new BreadcrumbInput();
	public static final BreadcrumbInput removeInput = new BreadcrumbInput();
	public static final BreadcrumbInput noElabInFile = new BreadcrumbInput();
	public static final BreadcrumbInput noElabAtCursor = new BreadcrumbInput();

	private List<BreadcrumbSegment> segments;
	private Object serialized; // the serialized form of the input
	private IBreadcrumbSerializer serializer;
	private IProject project;

	private BreadcrumbInput () {
		// private constructor for the marker instances
	}

	public BreadcrumbInput(IProject project, List<BreadcrumbSegment> segments, IBreadcrumbSerializer serializer) {
		this.serializer = serializer;
		this.project = project;
		setSegments(segments);
	}

	public BreadcrumbInput(IProject project, BreadcrumbInput input, IBreadcrumbSerializer serializer) {
		this.serializer = serializer;
		this.project = project;
		setSegments(input.segments);
	}

	private void updateSerialized() {
		
		// An empty or null chain, or no serializer, leaves the previous serialized value in place
		// rather than clearing it.
		if (segments == null || segments.isEmpty() || serializer == null) {
			return;
		}
		this.serialized = serializer.serialize(segments);
	}

	public Object getSerialized() {
		return serialized;
	}

	/**
	 * Replaces the live segments with the deserialized ones when the serializer asks for it; a
	 * failed deserialize leaves segments null, so later calls return null too.
	 */
	public List<BreadcrumbSegment> getSegments2() {
		// get segments from serialized, if serializer and the corresponding data are not null
		if (segments == null) {
			return null;
		}
		if (serializer != null && serializer.shouldDeserialize(segments)) {
			segments = serializer.deserialize(serialized, project);
			if (segments == null) {
				// could not get segments from serialized;
				serialized = null;
			}
		}
		return segments;
	}

	public ElementPath getElementPath() {
		return buildElementPath(false);
	}

	/**
	 * Returns null if any segment has no element or no name, so a partial path is never returned.
	 */
	public ElementPath buildElementPath(boolean noRoot) {
		if (segments == null) {
			return null;
		}
		ElementPath path = ElementPath.EMPTY_PATH;
		for (BreadcrumbSegment seg : segments) {
			IRfBreadcrumbElement el = seg.getElement();
			if (el == null) {
				return null;
			}
			// With noRoot set, the segment equal to the root path is skipped, so the path starts
			// below the root.
			if (noRoot && ElementPath.$ROOT_NAME_PATH.equals(el)) {
				continue;
			}
			String name = null;
			if (el instanceof IXXVMComponent) {
				name = segmentName((IXXVMComponent) el);
			} else {
				name = el.getName();
			}
			if (name == null) {
				return null;
			}
			path = ElementPath.join(path, name);
		}
		return path;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * If the element is never found, the path of the whole chain is returned, not null.
	 */
	public ElementPath getPathTo(IRfBreadcrumbElement element) {
		if (element instanceof ElementPath) {
			return (ElementPath) element;
		}
		if (segments == null || element == null) {
			return null;
		}
		ElementPath path = ElementPath.EMPTY_PATH;
		for (BreadcrumbSegment seg : segments) {
			IRfBreadcrumbElement el = seg.getElement();
			if (el == null) {
				return null;
			}
			String name = null;
			if (el instanceof IXXVMComponent) {
				name = segmentName((IXXVMComponent) el);
			} else {
				name = el.getName();
			}
			if (name == null) {
				return null;
			}
			path = ElementPath.join(path, name);
			// Identity comparison: an equal but different element object does not stop the walk.
			if (element == el) {
				return path;
				// path reached its target !
			}
		}
		return path;
	}

	/**
	 * Children of a root, or of no parent, are named by their type; deeper components are named by
	 * their instance name.
	 */
	public static String segmentName(IXXVMComponent el) {
		IXXVMComponent parent = el.getParent();
		if (parent == null || DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(parent.getType())) {
			return el.getType();
		} else {
			return el.getName();
		}
	}
	
	/**
	 * Segments are included up to and including the match; with no match the whole chain comes
	 * back.
	 */
	public List<BreadcrumbSegment> getSegmentsUpTo(IRfBreadcrumbElement targetElement) {
		if(segments == null || targetElement == null) {
			return null;
		}
		List<BreadcrumbSegment> pathSegments = new ArrayList<BreadcrumbSegment>(5);
		for(BreadcrumbSegment segment : segments) {
			IRfBreadcrumbElement el = segment.getElement();
			if(el == null) {
				return null;
			}
			pathSegments.add(segment);
			if(targetElement == el) {
				return pathSegments;
			}
			// Assumes a non-null serializer whenever two VH elements are compared.
			if(targetElement instanceof IRfVHBreadcrumbElement && el instanceof IRfVHBreadcrumbElement) {
				if (serializer.matchElements((IRfVHBreadcrumbElement) targetElement, (IRfVHBreadcrumbElement) el) != null) {
					// similar configurations
					return pathSegments;
				}
			}
		}
		return pathSegments;
	}

	/** 
	 * @return the segments up to the one whose elaborated instance is the provided element (or all elaborated segments if none matches),
	 * null if there are no segments or the element is null, or an empty list if there is no elaborated memory or a segment is not an element path
	 */
	public List<BreadcrumbSegment> getSegmentsForElement(IRfNamedElement element) {
		if (segments == null || element == null) {
			return null;
		}
		
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if (memory == null) {
			return Collections.emptyList();
		}
		
		List<BreadcrumbSegment> subSegments = new ArrayList<BreadcrumbSegment>(5);
		for (BreadcrumbSegment segment : segments) {
			IRfBreadcrumbElement el = segment.getElement();
			if (!(el instanceof ElementPath)) { // VH breadcrumbs are not supported
				return Collections.emptyList();
			}
			// The first path segment is dropped before the memory lookup, so a one-segment path is
			// always kept without a lookup.
			ElementPath subPath = ((ElementPath) el).removeFirstSegment();
			if (subPath.isEmpty()) {
				subSegments.add(segment);
				continue;
			}
			ELInstance instance = memory.getInstance(subPath);
			if (instance == null) {
				continue;
			}
			IRfInstanceElement subElement = instance.getElement();
			if (subElement == null) {
				continue;
			}
			subSegments.add(segment);
			// Generate instances are kept but never end the search; other dummy instances match
			// through their design.
			if (subElement instanceof DummyInstance) {
				if (((DummyInstance) subElement).isGenerateInstance()) {
					continue;
				} else if (((DummyInstance) subElement).design == element) {
					return subSegments;
				}
			} else if (subElement == element) { // we reached the element, stop
				return subSegments;
			}
		}
		return subSegments;
	}
	
	/**
	 * Assumes that the first segment in the elements is ROOT i.e. table.scoreboard will be returned as scoreboard.
	 * @return a list of IRfBreadcrumbElement objects (segments). The ElementPath objects are new objects and not the same objects returned from getElement(indexOf(e))
	 */
	public List<IRfBreadcrumbElement> getRelativeElements() {
		if (segments == null) {
			return null;
		}
		List<IRfBreadcrumbElement> list = new ArrayList<IRfBreadcrumbElement>();
		for (BreadcrumbSegment seg : segments) {
			IRfBreadcrumbElement element = seg.getElement();
			if (!(element instanceof ElementPath)) {
				list.add(element);
				continue;
			}
			// This local array shadows the segments field; from here on "segments" means the path
			// parts.
			String segments[] = ((ElementPath) element).getSegments();
			if (segments == null || ElementPath.$ROOT_NAME_PATH.equals(element)) {
				continue;
			}
			// remove first (table or configuration)
			list.add(ElementPath.create(Arrays.copyOfRange(segments, 1, segments.length)));
		}
		return list;
	}

	public int indexOf(IRfBreadcrumbElement element) {
		if (segments == null) {
			return -1;
		}
		for (int i=0; i<segments.size(); i++) {
			BreadcrumbSegment seg = segments.get(i);
			// Assumes a non-null element; null segments in the list are skipped.
			if (seg != null && element.equals(seg.getElement())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param relative true if the element itself is an element path relative to root (table, file etc) 
	 */
	public boolean isAtLevel(IRfBreadcrumbElement element, boolean relative) {
		if (element instanceof ElementPath) {
			if (relative) {
				return (indexOf(((ElementPath) element).removeLastSegment()) == 0);
			} else {
				return (indexOf(element) == 1);
			}
		} else {
			return (indexOf(element) == 0);
		}
	}

	public boolean isEmpty() {
		return (segments == null || segments.isEmpty());
	}

	public IRfBreadcrumbElement getLast() {
		if (segments == null || segments.isEmpty()) {
			return null;
		}
		return segments.get(segments.size()-1).getElement();
	}

	public IRfBreadcrumbElement getElement(int i) {
		if (segments == null || i >= segments.size() || i < 0) {
			return null;
		}
		return segments.get(i).getElement();
	}

	public IRfDesignElement getDesign() {
		ELManager emanager = RfMixedLangManager.getInstance().getELManager(project);
		if (emanager == null) {
			return null;
		}
		IRfBreadcrumbElement element = getLast();
		if (!(element instanceof ElementPath)) {
			/* VH breadcrumbs are not supported for the moment */
			return null;
		}
		IRfNamedElement el = emanager.getMemory().getElement(((ElementPath) element).toElaborationForm(), false);
		if (!(el instanceof IRfDesignElement)) {
			return null;
		}
		return (IRfDesignElement) el;
	}
	
	public IRfBreadcrumbElement getFirst() {
		if (segments == null || segments.isEmpty()) {
			return null;
		}
		return segments.get(0).getElement();
	}

	/**
	 * Sets the segments and updates the serialized form
	 * @param segments
	 */
	public void setSegments(List<BreadcrumbSegment> segments) {
		if (segments == null) return;
		this.segments = new ArrayList<BreadcrumbSegment>(segments); // copy of the given list
		updateSerialized();
	}

	public void append(IRfBreadcrumbElement element) {
		if (this.segments == null) this.segments = new ArrayList<BreadcrumbSegment>();
		this.segments.add(new BreadcrumbSegment(element));
		updateSerialized();
	}

	public BreadcrumbInput removeLast() {
		if (segments == null || segments.isEmpty()) {
			return this;
		}
		segments.remove(segments.size()-1);
		updateSerialized();
		return this;
	}

	/**
	 * Searches backwards, starting before the last segment, for a segment that is not a block in the elaborated memory
	 * and drops all segments after it.
	 * @return the truncated input, or null if the project has no elaboration manager, there are fewer than two segments
	 * or no such segment is found
	 */
	public BreadcrumbInput truncateToElaborated() {
		ELManager emanager = RfMixedLangManager.getInstance().getELManager(project);
		if (emanager == null) {
			return null;
		}
		// Throws if segments is null, since the list is copied before the size check.
		List<BreadcrumbSegment> newSegments = new ArrayList<BreadcrumbSegment>(segments);
		if (newSegments.size() < 2) {
			// at least length 2 !
			return null;
		}
		IRfBreadcrumbElement lastElement = null;
		int elementIndex = 0;
		IELMemory elaboratedMemory = emanager.getMemory();
		// The last segment is never tested; the search starts from its parent.
		for (int i=newSegments.size()-2; i >= 0; i--) {//start from one level up
			IRfBreadcrumbElement el = getElement(i);
			if (!(el instanceof ElementPath)) { //VH breads not supported
				return null;
			}
			if (!elaboratedMemory.isBlockAt(((ElementPath) el).toElaborationForm())) {
				lastElement = el;
				elementIndex = i;
				break;		
			}
		}
		if (lastElement == null) {
			return null;
		}
		// keep the segments up to and including the found element
		newSegments = newSegments.subList(0, elementIndex + 1);
		return new BreadcrumbInput(project, newSegments, this.serializer);
	}

	public IBreadcrumbSerializer getSerializer() {
		return serializer;
	}

	@Override
	public String toString() {
		// unique segments
		if (this == removeInput) {
			return "REMOVE_BREADCRUMB";
		}
		if (this == noElabAtCursor) {
			return "NO_ELAB_ELEM_AT_CURSOR";
		}
		if (this == noElabInFile) {
			return "NO_ELAB_ELEM_IN_FILE";
		}
		if (this == clearInput) {
			return "CLEAR";
		}
		if (getElementPath() == null) {
			return "NO SEGMENTS";
		}
		return getElementPath().toString();
	}

	public boolean isValid() {
		// segments should contain only instances defined in each other
		if (segments == null || segments.isEmpty()) {
			return false;
		}
		BreadcrumbSegment seg;
		// Walks from the last segment down to index 1, checking each one against the design of the
		// segment before it; an ElementPath segment ends the whole check with its elaboration
		// status.
		for (int i=segments.size()-1; i>=1; i--) {
			seg = segments.get(i);
			if (seg == null) return false;
			IRfBreadcrumbElement element = seg.getElement();
			if (element instanceof ElementPath) {
				/* not for VH breadcrumbs*/
				return isElaborated(element);
			}
			if(!(element instanceof IRfNamedElement)) {
				return false;
			}
			IRfScopeElement scopeElement = null;
			if(element instanceof IRfBlockElement && 
					(((IRfBlockElement) element).getKind() == IRfNamedElement.ElementKind.VLOG_GENERATE ||
					((IRfBlockElement) element).getKind() == IRfNamedElement.ElementKind.VHDL_BLOCK)) {
				scopeElement = element.getEnclosingScope();
			} else if (element instanceof IRfInstanceElement) {
				scopeElement = ((IRfInstanceElement) element).isInstanceToBind() ? ((IRfInstanceElement) element).getBindInstanceScope() : element.getEnclosingScope();
			}
			if (!(scopeElement instanceof IRfDesignElement)) {
				return false;
			}
			seg = segments.get(i-1);
			IRfBreadcrumbElement previousElement = seg.getElement();
			if (!(previousElement instanceof IRfNamedElement)) {
				return false;
			}
			// The previous element's design is resolved with its path in this chain, so the same
			// element can give a different design in another chain.
			IRfDesignElement previousDesignElement = DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement)previousElement, getPathTo(previousElement), null, true, null));
			
			if(scopeElement != previousDesignElement) {
				return false;
			}	
		}
		// check first element
		if (segments.isEmpty()) {
			return true;
		}
		seg = segments.get(0);
		if (seg == null) return false;
		IRfBreadcrumbElement firstElement = seg.getElement();
		if (firstElement instanceof ElementPath ) {
			return isElaborated(firstElement);
		}else {// valid in case of VH breadcrumbs
			if (!(seg.getElement() instanceof IRfNamedElement)) {
				return false;
			}
		}
				
		return true;
	}

	/**
	 * An element is valid if it is present in the elaborated memory
	 */
	private boolean isElaborated(IRfBreadcrumbElement firstElement) {
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null) {
			return false;
		}
		if (memory.getInstance(((ElementPath) firstElement).toElaborationForm()) == null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serializer == null) ? 0 : serializer.hashCode());
		// Uses getSegments2, which may deserialize and replace segments, while equals compares the
		// raw field; the two can disagree when deserialization changes the list.
		List<BreadcrumbSegment> segs = getSegments2();
		result = prime * result + ((segs == null) ? 0 : segs.hashCode());
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BreadcrumbInput other = (BreadcrumbInput) obj;
		if (serializer == null) {
			if (other.serializer != null) {
				return false;
			}
		} else if (!serializer.equals(other.serializer)) {
			return false;
		}
		if (segments == null) {
			if (other.segments != null) {
				return false;
			}
		} else if (!segments.equals(other.segments)) {
			return false;
		}
		if (project == null) {
			if (other.project != null) {
				return false;
			}
		} else if (!project.equals(other.project)) {
			return false;
		}
		return true;
	}

	public String toElaborationString() {
		ElementPath path = getElementPath();
		if (path == null || path.isEmpty()) {
			return "";
		}
		return path.toElaborationForm().toString();
	}

	
	
	

}
