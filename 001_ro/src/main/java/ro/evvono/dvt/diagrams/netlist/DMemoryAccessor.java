package ro.evvono.dvt.diagrams.netlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A delegated class used to get access to memory information.
 */
public class DMemoryAccessor {

  /** The empty accessor. */
  public static final DMemoryAccessor EMPTY_ACCESSOR = new DMemoryAccessor(null);

  /** The memory to access data. */
  private IELMemory memory;

  /**
   * Construct a new accessor to the given memory.
   */
  public DMemoryAccessor(IELMemory memory) {
    this.memory = memory;
  }

  /**
   * Check if the accessor has memory attached.
   *
   * @return true, if it has
   */
  public boolean hasMemory() {
    return memory != null;
  }

  /**
   * Get the instance wrapper at the specified path
   *  
   * @param objPath element path
   * @return the wrapped details or null if cannot get
   */
  public DiagramInstanceWrapper getInstanceAt(ElementPath objPath) {
    if (memory == null) {
      return null;
    }

    // get the instance at specified path
    ELInstance eInstance = findInstance(objPath);
    if (eInstance == null) {
      return null;
    }

    // wrap it for diagram usage
    return new DiagramInstanceWrapper(eInstance);
  }

  /**
   * Search instances locations of the given element under specified object.
   *
   * @param obj the object to search under
   * @param element the element to search instances for
   * @return a list of found instances or an empty list (not null)
   */
  public List<DiagramInstanceWrapper> getInstancesOf(ElementPath obj, IRfNamedElement element) {
    if (memory == null) {
      // An empty list, never null, so callers can iterate without checking.
      return Collections.<DiagramInstanceWrapper> emptyList();
    }

    // Only the values are scanned; the element is matched by identity, not equals, against each
    // instance's named element.
    Map<ElementPath, ELInstance> instancesUnder = memory.getInstancesUnder(obj, false);
    List<DiagramInstanceWrapper> result = new ArrayList<>();

    for (ELInstance eInstance : instancesUnder.values()) {
      if (eInstance.getNamedElement(false) == element) {
        result.add(new DiagramInstanceWrapper(eInstance));
      }
    }

    return result;
  }

  /**
   * Get a list of instances wrapper for the given element
   *  
   * @param element the element to search instances for
   * @param limit the limit passed to the search; wrapping stops once the result reaches it
   * @return a list of found wrapped instances or an empty list (not null)
   */
  public List<DiagramInstanceWrapper> getInstanceWrappers(IRfNamedElement element, int limit) {
    if (memory == null) {
      return Collections.<DiagramInstanceWrapper> emptyList();
    }

    // findInstances only returns null without memory, which was ruled out just above.
    List<ELInstance> instances = findInstances(element, limit);
    List<DiagramInstanceWrapper> result = new ArrayList<DiagramInstanceWrapper>();
  
    for (ELInstance i : instances) {
      result.add(new DiagramInstanceWrapper(i));
      
      // The limit is checked after each add, so a limit of zero or less still yields one wrapper
      // when any instance exists.
      if (result.size() >= limit) {
        break;
      }
    }
    
    return result;
  }

  /**
   * Get an instance located at
   * 
   * @param location the element instance path
   * @return the instance or null
   */
  public ELInstance findInstance(ElementPath location) {
    if (memory == null) {
      return null;
    }

    return memory.getInstance(location);
  }

  /**
   * Get a list of instances for the given element
   *  
   * @param element the element to search instances for
   * @param limit the search limit
   * @return a list of found instances
   */
  public List<ELInstance> findInstances(IRfNamedElement element, int limit) {
    if (memory == null) {
      // Unlike the list methods above, this returns null rather than an empty list when there is
      // no memory.
      return null;
    }

    // Instance elements and other named elements are searched through different memory queries.
    if (element instanceof IRfInstanceElement) {
      return memory.findInstancesFor((IRfInstanceElement) element, limit);
    } else {
      return memory.findInstancesOf(element, false, limit);
    }
  }

  /**
   * Get a list of instances under the given parent on the first level
   *
   * @param location the element instance path
   * @param limit maximum number of instances to return
   * @return a list of found instances
   */
  public List<ELInstance> getInstancesAt(ElementPath location, int limit) {
    // memory is passed on even when null; how that case is handled rests with ELUtils.
    return ELUtils.listDirectChildInstances(memory, location, limit);
  }

  /**
   * Test if the instance at the given location is the expansion of a generate element.<p> This
   * operation is not done on design element level but on instance level.
   * 
   * @param location the instance position
   * @return true if the instance is a generate expansion, false otherwise or if location not found
   */
  public boolean isGenerateInstance2(ElementPath location) {
    if (memory == null) {
      return false;
    }

    ELInstance eInstance = memory.getInstance(location);
    if (eInstance == null) {
      return false;
    }

    IRfInstanceElement iElement = eInstance.getElement();
    // Only DummyInstance elements can report a generate expansion; any other element type gives
    // false.
    if (!(iElement instanceof DummyInstance)) {
      return false;
    }

    return ((DummyInstance) iElement).isGenerateInstance();
  }

  /**
   * Convert the object into a {@link IRfNamedElement} if possible.
   *
   * @param object the object to unwrap
   * @return the unwrapped object or null
   */
  public IRfNamedElement unwrapElement(Object object) {
    if (object instanceof IRfNamedElement) {
      return (IRfNamedElement) object;
    }

    if (object instanceof DiagramInstanceWrapper) {
      DiagramInstanceWrapper di = (DiagramInstanceWrapper) object;
      IRfInstanceElement iElement = di.getInstanceElement();
      // A DummyInstance is replaced by its design element, so callers get the design element
      // rather than the dummy.
      if (iElement instanceof DummyInstance) {
        return ((DummyInstance) iElement).design;
      }

      return iElement;
    }

    return null;
  }

  /**
   * Get the element located at the given path.
   * 
   * @param location the linear location
   * @param refresh true if the element must be refreshed (outdated)
   * 
   * @return the located element
   */
  public IRfNamedElement getElement(ElementPath location, boolean refresh) {
    // Without attached memory there is no element, as with the other lookups here.
    if (memory == null) {
      return null;
    }

    IRfNamedElement element = memory.getElement(location, refresh);

    // The unresolved-type marker is compared by identity and reported as null, the same as a
    // missing element.
    if (element == ELConstants.unresolvedTypeElement) { // special constant
      return null;
    }

    return element;
  }
}
