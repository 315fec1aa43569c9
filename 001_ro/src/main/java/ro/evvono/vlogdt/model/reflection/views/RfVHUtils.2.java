package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath.XVMPathIterator;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.XVMPath.XVMPathPoint;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * Static helpers that resolve UVM-like XVM objects and instances for a project's reflection model.
 */
public class RfVHUtils {
  
  public static final RfXvmFactory getXvmFactory(IProject project) {
    if (project == null)
      return null;
    
    RfProject prj = RfManager.getInstance().getRfProject(project);
    
    if (prj == null)
      return null;
    
    return prj.getXvmFactory();
  }
  
  /**
   * Same lookup as getXvmFactory, but it returns the project's raw factory.
   */
  public static final RfXvmFactory getRawXvmFactory(IProject project) {
    if (project == null) {
      return null;
    }
    RfProject prj = RfManager.getInstance().getRfProject(project);
    
    if (prj == null) {
      return null;
    }
    return prj.getRawXvmFactory();
  }
  
  public static final RfXvmObject findXvmObject(IProject project, RfElementPath path) {
    if (project == null || path == null)
      return null;
    
    RfNamedElement rfClass = (RfNamedElement) path.toNamedElement(project);
    if (!(rfClass instanceof RfClass)) {
      return null;
    }
    
    return findXvmObjectForClass(project, (RfClass) rfClass);
  }
  
  public static final RfXvmObject findXvmObjectForClass(IProject project, RfClass rfClass) {
    if (project == null || rfClass == null)
      return null;
    
    RfXvmFactory xvmFactory = getXvmFactory(project);
    if (xvmFactory == null)
      return null;
    
    // An empty factory gives null without attempting the registration lookup.
    if (xvmFactory.isEmpty()) {
      return null;
    }
    
    return xvmFactory.getRegisteredObject(rfClass);
  }
  
  public static final RfXvmFactory.XVMPath buildXvmPath(List<String> roots, List<String> values) {
    if (roots == null || roots.isEmpty() ||
        values == null || values.isEmpty())  
      return null;
    
    RfXvmFactory.XVMPath xvmPath = new RfXvmFactory.XVMPath();
    // One point per root; a missing value becomes "". With roots [a,b,c] and values [x], the
    // points are (a,x), (b,""), (c,"").
    for (int i = 0; i < roots.size(); i++) {
      xvmPath.addPoint(roots.get(i), values.size() > i ? values.get(i) : "");
    }
    return xvmPath;
  }
  
  /**
   * Converts the given Rf XVM path into an XVM path.
   * 
   * @param rfPath The element to be converted.
   * @return null if the root of {@code rfPath} is null, otherwise the XVM path built from the root
   * and the instances of {@code rfPath}.
   */
  public static final XVMPath toXvmPath(RfXvmFactory.RfXVMPath rfPath) {
    if (rfPath.getRoot() == null) {
      return null;
    }
    List<String> roots = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    // The root name fills both the type and instance slot of the first point.
    roots.add(rfPath.getRoot().getName());
    values.add(rfPath.getRoot().getName());
    if (rfPath.getInstances() != null && !rfPath.getInstances().isEmpty()) {
      for (RfXvmObjectInstance instance : rfPath.getInstances()) {
        roots.add(instance.getName());
        values.add(instance.getObject().getName());
      }
      return RfVHUtils.buildXvmPath(roots, values);
    } 
    
    return RfVHUtils.buildXvmPath(roots, values);
  }
  
  public static final RfXvmBase resolveXvmBase(XVMPath xvmPath, IProject project) {
    if (xvmPath == null || project == null)
      return null;

    XVMPathIterator itr = xvmPath.getIterator();
    if (!itr.hasNext()) {
      return null;
    }

    XVMPathPoint rel = itr.nextPoint();
    
    RfXvmFactory factory = getXvmFactory(project);
    if (factory == null)
      return null;

    //there is only one root
    if (xvmPath.size() == 1) {
      RfXvmObject xvmObject = factory.getRegisteredObject(rel.typeName);
      return xvmObject;
    }

    // Each point in turn is tried as the starting type; the rest of the path is matched on a copy
    // of the iterator, so a failed attempt leaves the outer position unchanged.
    do {
      RfXvmObject xvmObject = factory.getRegisteredObject(rel.typeName);
      if (xvmObject != null) {
        List<RfXvmObjectInstance> instances = RfXvmFactory.getChildInstances(xvmObject);
        Set<RfClass> parents = new HashSet<RfClass>();
        RfXvmObjectInstance base = findMatchingInstance(itr.copy(), instances, parents);
        if (base != null) {
          return base;
        }
      }
    } while (itr.hasNext() && (rel = itr.nextPoint()) != null);

    return null;
  }
  
  /**
   * Matches one path point per level and recurses into the children of the match until the path
   * runs out; null means some level had no match.
   */
  private static final RfXvmObjectInstance findMatchingInstance(XVMPathIterator iterator, List<RfXvmObjectInstance> instances, Set<RfClass> parents) {
    if (iterator == null || !iterator.hasNext() || instances == null || instances.isEmpty())
      return null;
    
    RfXvmObjectInstance match = null;
    XVMPathPoint rel = iterator.nextPoint();
    
    //search for instances with exactly the same name
    for (RfXvmObjectInstance inst : instances) {
      String name = inst.getName();
      if (name != null && rel.instanceName.equals(name)) {
        match = inst;
        break;
      }
    }
    
    if (match != null) {
      if (!iterator.hasNext())
        return match;
      
      List<RfXvmObjectInstance> newInstances = RfXvmFactory.getChildInstances(match.getObject());
      return findMatchingInstance(iterator, newInstances, parents);
    }
    
    //now match instances of a certain class, using the Levenshtein algorithm
    int edits = Integer.MAX_VALUE;
    for (RfXvmObjectInstance inst : instances) {
      String clsName = inst.getObject().getRfClass().getName();
      if (clsName != null && rel.typeName.equals(clsName)) {
        String instName = inst.getName();
        if (instName == null) {
          // An unnamed instance of the right class is accepted, but a later close name match still
          // replaces it.
          match = inst;
        } else {
          int dist = levenshteinDistance(instName, rel.instanceName);
          if (dist < rel.instanceName.length() / 2 && edits > dist) {
            edits = dist;
            match = inst;
          }
        }
      }
    }
    
    if (match != null) {
      if (!iterator.hasNext())
        return match;
      
      List<RfXvmObjectInstance> newInstances = RfXvmFactory.getChildInstances(match.getObject());
      return findMatchingInstance(iterator, newInstances, parents);
    }
    
    return null;
    
  }
  
  /**
   * Edit distance using two rolling rows, so memory is O(rhs length). For example, "kitten" to
   * "sitting" gives 3.
   */
  private static final int levenshteinDistance(String lhs, String rhs) {                          
    if (lhs.equals(rhs)) {
      return 0;
    }   
  
    if (lhs.length() == 0) {
      return rhs.length();
    }
    if (rhs.length() == 0) {
      return lhs.length();
    }
    
    int[] prevCosts = new int[rhs.length() + 1];                                         
    int[] costs = new int[rhs.length() + 1];        
    for (int i = 0; i < prevCosts.length; i++) {
      prevCosts[i] = i;
    }
    for (int i = 0; i < lhs.length(); i++) {
      // The first column equals the cost of deleting the first i+1 characters of lhs.
      costs[0] = i + 1;
      for (int j = 0; j < rhs.length(); j++) {
        int c = (lhs.charAt(i) == rhs.charAt(j)) ? 0 : 1;                             
        costs[j + 1] = Math.min(costs[j] + 1,  
                                Math.min(prevCosts[j + 1] + 1,
                                prevCosts[j] + c)); 
      }
      //copy costs into prevCosts
      //we are sure that all array elements have been computed and the prevCosts values are not needed anymore
      for (int j = 0; j < prevCosts.length; j++) {
        prevCosts[j] = costs[j];
      }
    }   
    return costs[rhs.length()];
  }
}
