package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.List;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * An instance followed by ordered segments beneath it; equality and display are based on the
 * dotted name.
 */
public class VHBreadcrumbInstancePath {

	/**
	 * Instance of this path 
	 */
	private IRfVHBreadcrumbElement instance;
	
	/**
	 * Sequence of segments of this path, in order
	 */
	private List<IRfVHBreadcrumbElement> segments;
	
	/**
	 * Segments are stored as given, not copied, so later changes to the list show through this
	 * path.
	 */
	public VHBreadcrumbInstancePath(List<IRfVHBreadcrumbElement> segments, IRfVHBreadcrumbElement instance) {
		this.instance = instance;
		this.segments = segments;
	}

	/**
	 * @return last segment element, or null if there are no segments (the path is the instance itself)
	 */
	public IRfVHBreadcrumbElement getLastSegment() {
		if(segments.isEmpty()) {
			return null;
		}
		return segments.get(segments.size() - 1);
	}

	public IRfVHBreadcrumbElement getInstance() {
		return instance;
	}

	/**
	 * @return the segments of this path, in order
	 */
	public List<IRfVHBreadcrumbElement> getSegments() {
		return segments;
	}
	
	public ElementPath toElementPath() {
		ElementPath elementPath = ElementPath.join(ElementPath.EMPTY_PATH, 
				instance instanceof IXXVMComponent ? 
						BreadcrumbInput.segmentName((IXXVMComponent)instance)
						: instance.getName());
		for(IRfVHBreadcrumbElement el : segments) {
			elementPath = ElementPath.join(elementPath, el.getName());
		}
		return elementPath;
	}
	
	/**
	 * Instance "top" with segments "a","b" gives "top.a.b"; the trailing dot is removed after the
	 * loop.
	 */
	public String toDottedString() {
		if(segments == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(instance.getName()).append(".");
		for(IRfVHBreadcrumbElement elem : segments) {
			sb.append(elem.getName()).append(".");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// we define the string representation of an instance path as dot separated instances
		return toDottedString();
	}

	/**
	 * Hashes the dotted string, matching equals, so equal paths hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((instance == null) ? 0 : toDottedString().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof VHBreadcrumbInstancePath)) {
			return false;
		}
		return toDottedString().equals(((VHBreadcrumbInstancePath)obj).toDottedString());
	}
	
	/**
	 * With no segments the target is the instance's own named element.
	 */
	public IRfNamedElement getTargetNamedElement() {
		if(segments.isEmpty()) {
			return instance.getNamedElement();
		}
		return segments.get(segments.size() - 1).getNamedElement();
	}
}
