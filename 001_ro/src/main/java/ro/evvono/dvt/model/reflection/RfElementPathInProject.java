/*
 * Pairs an element path with the Eclipse project it is resolved in, so one path can become a named
 * element or a definition element of that project. Equality and hashing cover both fields and
 * accept nulls, so instances can be used as map or set keys.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

public class RfElementPathInProject {

  public final RfElementPathBase elementPath;
  public final IProject project;

  public RfElementPathInProject(RfElementPathBase elementPath, IProject project) {
    this.elementPath = elementPath;
    this.project = project;
  }

  /**
   * Returns null unless the path is an RfElementPath; otherwise the lookup is done by that path,
   * given the stored project.
   */
  public IRfNamedElement toNamedElement() {
    if (!(elementPath instanceof RfElementPath)) {
      return null;
    }
    return ((RfElementPath)elementPath).toNamedElement(project);
  }
  
  /**
   * Returns null unless the path is an RfDefElementPath; otherwise the path resolves its
   * definition element in the stored project.
   */
  public IRfBreadcrumbElement toDefElement() {
    if (!(elementPath instanceof RfDefElementPath)) {
      return null;
    }
    return ((RfDefElementPath) elementPath).toDefElement(project);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((elementPath == null) ? 0 : elementPath.hashCode());
    result = prime * result + ((project == null) ? 0 : project.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RfElementPathInProject other = (RfElementPathInProject) obj;
    if (elementPath == null) {
      if (other.elementPath != null)
        return false;
    } else if (!elementPath.equals(other.elementPath))
      return false;
    if (project == null) {
      if (other.project != null)
        return false;
    } else if (!project.equals(other.project))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Unlike equals and hashCode, this needs both fields non-null.
    return elementPath.toString() + "[project: " + project.getName() + "]";
  }
  
  public String toNiceString() {
    return elementPath.toNiceString() + "[project: " + project.getName() + "]";
  }

}
