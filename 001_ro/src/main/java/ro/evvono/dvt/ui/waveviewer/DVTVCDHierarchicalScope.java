/*
 * Holds one scope of the intermediate waveform hierarchy: its name, path, scope type and the
 * variables collected under it. Identity in hash sets and maps rests on name and path only.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.LinkedHashSet;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Scope in the INTERMEDIATE waveform hierarchy structure
 */
public class DVTVCDHierarchicalScope {
  private String name;
  private ElementPath path;
  private DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType;
  /**
   * Keeps variables in the order they were added, and adding a variable equal to one already
   * present leaves the set unchanged.
   */
  private LinkedHashSet<DVTVCDHierarchicalVar> variables;

  public DVTVCDHierarchicalScope(String name, ElementPath path,
      DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType) {
    super();
    this.name = name;
    this.path = path;
    this.scopeType = scopeType;
    this.variables = new LinkedHashSet<>();
  }

  public String getName() {
    return name;
  }

  public ElementPath getPath() {
    return path;
  }
  
  public DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType getScopeType() {
    return scopeType;
  }
  
  public void addVariable(DVTVCDHierarchicalVar hierarchicalVariable) {
    this.variables.add(hierarchicalVariable);
  }
  
  public LinkedHashSet<DVTVCDHierarchicalVar> getVariables() {
    return this.variables;
  }

  /**
   * Scope type and variables take no part in equality, so two scopes with the same name and path
   * are equal even when their variables differ; hashCode uses the same two fields to stay
   * consistent with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, path);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, so an instance of a subclass never equals a plain scope with the
    // same name and path.
    if (getClass() != obj.getClass())
      return false;
    DVTVCDHierarchicalScope other = (DVTVCDHierarchicalScope) obj;
    if (Objects.equals(name, other.name) && Objects.equals(path, other.path)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    // Requires a non-null path; with a null path this throws NullPointerException.
    return path.toString();
  }
}
