package ro.evvono.vlogdt.ui.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.XXVMSerializationWrapper;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbSerializer;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.RfXVMPath;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath.XVMPathPoint;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * Maps breadcrumb segment lists to a storable form and back. Three shapes are handled, chosen by
 * the first element: component-hierarchy lists, wrapper lists and path objects.
 */
public class VlogVHBreadcrumbSerializer extends VHBreadcrumbSerializer {
  
  private VlogVHBreadcrumbSerializer() { }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Object serialize(List<BreadcrumbSegment> segments) {
    // An empty or missing path has no serialized form, so callers receive null rather than an
    // empty list.
    if (segments == null || segments.isEmpty()) return null;
    
    IRfBreadcrumbElement first = segments.get(0).getElement();
    
    // These segments are returned as they are. The same list object is later accepted by
    // deserialize through its List branch.
    if (first instanceof CHUVMComponent) return segments;
    
    // Every segment must be a component for this shape to apply. A single segment of another kind
    // makes the whole path unserializable.
    if (first instanceof IXXVMComponent) {
      // hand out serialization wrappers
      List<XXVMSerializationWrapper> wrappers = new LinkedList<>();
      
      for (BreadcrumbSegment segment : segments) {
        IRfBreadcrumbElement element = segment.getElement();
        
        if (element instanceof IXXVMComponent) {
          wrappers.add(new XXVMSerializationWrapper((IXXVMComponent) element));
          continue;
        }
        
        // link type not supported
        return null;
      }
      
      return wrappers;
    }
    
    // The first segment is the root object and every later one must be an instance under it. For
    // example, segments [root, a, b] become a path built from root and [a, b].
    if (first instanceof RfXvmObject) {
      // use an easy path resolution
      List<RfXvmObjectInstance> instances = new ArrayList<>();
      
      // The loop starts at index 1 because segment 0 is the root object. A root-only path yields a
      // path with no instances.
      for (int i = 1; i < segments.size(); i++) {
        IRfBreadcrumbElement element = segments.get(i).getElement();
        
        if (!(element instanceof RfXvmObjectInstance)) {
          // link type not supported
          return null;
        }
        
        instances.add((RfXvmObjectInstance) element);
      }
      
      RfXVMPath path = new RfXvmFactory.RfXVMPath((RfXvmObject) first, instances);
      return RfVHUtils.toXvmPath(path);
    }
    
    // unknown link type
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isUnresolvable(List<BreadcrumbSegment> segments) {
    // Note the inverted sense: true means the path cannot be resolved.
    if (segments == null || segments.isEmpty()) return true;
    
    // When a component hierarchy exists, only that hierarchy is consulted. The per-element
    // definition checks in the else branch apply only when no hierarchy is present.
    IXXVMComponent xvm = XXVMBuilder.INSTANCE.getXVMRootComponent();
    
    if (xvm != null) {
      return matchesPath(xvm, segments);
    } else {
      for (BreadcrumbSegment segment : segments) {
        IRfBreadcrumbElement element = segment.getElement();
        
        if (element instanceof CHUVMComponent) {
          continue;
        } else if (element instanceof RfXvmBase) {
          IRfNamedElement namedElement = ((RfXvmBase) element).getNamedElement();
          if (namedElement == null)
            return true;
          if (namedElement.hasNoDefs(false)) {
            return true;
          }
        } else {
          // the element is not an XXVM or CHUVM element, so the link is not supported
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * @param xvm
   *          The XVM where to look for a matching path
   * @param segments
   *          A list of breadcrumb segments
   * @return false if the breadcrumb path can be resolved in the hierarchy, true otherwise
   */
  private boolean matchesPath(IXXVMComponent xvm, List<BreadcrumbSegment> segments) {
    // Returns true when the path fails to match, mirroring isUnresolvable.
    if (segments == null || segments.isEmpty())
      return true;
    // check if the path matches
    BreadcrumbSegment segment = segments.get(0);
    if (segment == null)
      return true;
    IRfBreadcrumbElement element = segment.getElement();
    if (!(element instanceof IXXVMComponent))
      return true;
    List<IXXVMComponent> children = xvm.getAllChildren();
    if (children == null || children.isEmpty())
      return true;
    // Only the first child of the hierarchy root is compared, and only against the first segment.
    // Deeper segments are not matched by position; they are only checked for having definitions.
    IXXVMComponent child = children.get(0);
    if (child == null)
      return true;
    if (!child.equals(element))
      return true;
    
    for (BreadcrumbSegment breadcrumbSegment : segments) {
      IRfBreadcrumbElement breadcrumbSegmentElement = breadcrumbSegment.getElement();
      
      if (!(breadcrumbSegmentElement instanceof IXXVMComponent))
        return true;
      
      IRfNamedElement declaration = ((IXXVMComponent) breadcrumbSegmentElement).getDeclaration();
      
      if (declaration == null)
        return true;
      
      if (declaration.hasNoDefs(false))
        return true;
    }
    
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("rawtypes")
  @Override
  public List<BreadcrumbSegment> deserialize(Object value, IProject context) {
    // Any List is routed to toSegments, which handles both wrapper lists and plain segment lists.
    if (value instanceof List) {
      return toSegments((List) value);
    }
    
    if (!(value instanceof XVMPath))
      return null;
    
    IXXVMComponent xvmRoot = XXVMBuilder.INSTANCE.getXVMRootComponent();
    // A path object is rebuilt only when no component hierarchy exists. With a hierarchy present,
    // it is rejected.
    if (xvmRoot != null)
      return null;
    
    // build back the list of elements
    List<BreadcrumbSegment> breadcrumb = new ArrayList<>();
    List<XVMPathPoint> allSegments = new ArrayList<>(((XVMPath) value).getPoints());
    
    // Each pass resolves the current full prefix, then shortens it by one. For 3 points, the
    // prefixes of length 3, 2 and 1 are resolved in that order. The result is therefore leaf-first
    // until the reverse below.
    int nr = allSegments.size();
    while (nr > 0) {
      XVMPath tPath = new XVMPath();
      for (int i = 0; i < nr; i++) {
        tPath.addPoint(allSegments.get(i).getKey(), allSegments.get(i).getValue());
      }
      
      RfXvmBase findTypeLink = RfVHUtils.resolveXvmBase(tPath, context);
      // If any prefix fails to resolve, the whole breadcrumb is dropped rather than returned
      // partially.
      if (findTypeLink == null)
        return null;
      
      breadcrumb.add(new BreadcrumbSegment(findTypeLink));
      nr--;
      allSegments.remove(nr);
    }
    
    // change the order of the elements
    Collections.reverse(breadcrumb);
    
    return breadcrumb;
  }
  
  /**
   * Converts a raw list into a list of {@link BreadcrumbSegment} segments
   * 
   * @param raw
   *          the raw list
   * @return a list of all elements in the raw list, typed to {@link BreadcrumbSegment}, or null if the list contains at least one element of another type, or has unknown contents
   */
  private List<BreadcrumbSegment> toSegments(@SuppressWarnings("rawtypes") List raw) {
    // Returns null for a missing or empty list. The type of the first element decides which
    // conversion applies.
    if (raw == null || raw.isEmpty())
      return null;
    
    // check if it contains XXVMSerializationWrapper, and convert
    if (raw.get(0) instanceof XXVMSerializationWrapper) {
      return fromWrappers(raw);
    } else {
      // check the list contents and convert
      List<BreadcrumbSegment> segments = new ArrayList<>(raw.size());
      
      for (Object object : raw) {
        if (!(object instanceof BreadcrumbSegment))
          return null;
        
        segments.add((BreadcrumbSegment) object);
      }
      
      return segments;
    }
  }
  
  /**
   * Resolves the given raw list of wrappers against the current component hierarchy
   * 
   * @param raw
   *          the raw list of wrappers
   * @return the converted list, or null
   */
  private List<BreadcrumbSegment> fromWrappers(@SuppressWarnings("rawtypes") List raw) {
    IXXVMComponent xvm = XXVMBuilder.INSTANCE.getXVMRootComponent();
    if (xvm == null) {
      return null;
    }
    
    // resolve the current hierarchy with the components contained in this breadcrumb
    List<BreadcrumbSegment> segments = new ArrayList<>();
    // collectWrappedSegments consumes raw as it matches, so raw is modified by this call.
    collectWrappedSegments(xvm, raw, segments);
    
    // validity checks
    if (segments.size() == 0 || !raw.isEmpty())
      return null;
    
    return segments;
  }
  
  /**
   * Attempts to add segments matching the name and type filters into the given path
   * 
   * @param component
   *          the component to start the processing with
   * @param raw
   *          the list of wrappers
   * @param segments
   *          the path to populate
   */
  private void collectWrappedSegments(IXXVMComponent component, List<?> raw, List<BreadcrumbSegment> segments) {
    // Each level of recursion takes one wrapper from the front of raw and descends one level into
    // the hierarchy.
    if (raw.isEmpty())
      return; // stop if no more elements in the list
              
    Object next = raw.get(0);
    if (!(next instanceof XXVMSerializationWrapper))
      return;
    
    XXVMSerializationWrapper wrapper = (XXVMSerializationWrapper) next;
    String name = wrapper.getName();
    String type = wrapper.getType();
    
    if (name == null || type == null)
      return;
    
    // find the first child of this component matching the name and type filters and add it into the path
    for (IXXVMComponent child : component.getAllChildren()) {
      // A null child ends the search at this level, even if later children would match.
      if (child == null)
        return;
      // Both name and type must match. The first child that passes is taken, so among siblings
      // with the same name and type only the first is ever selected.
      if (!name.equals(child.getName()) || !type.equals(child.getType()))
        continue;
      
      raw.remove(0);
      segments.add(new BreadcrumbSegment(child));
      
      // fast-forward the search into the selected children
      collectWrappedSegments(child, raw, segments);
      return;
    }
  }
}
