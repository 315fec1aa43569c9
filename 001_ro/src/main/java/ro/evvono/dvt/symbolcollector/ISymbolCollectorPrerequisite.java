package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

/**
 * Interface that defines the prerequisite methods that have to be used by all contributors and listeners for the
 * symbol collector type.
 */
public interface ISymbolCollectorPrerequisite {

  /**
   * @return The IProject that the contributor (or listener) belongs to.
   */
  public IProject getProject();
}
