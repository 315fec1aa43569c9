package ro.evvono.dvt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.buildconfig.BuildConfigBuilder;

/**
 * Project nature for DVT projects; configure only clears build-config problems and deconfigure
 * does nothing.
 */
public class DVTNature extends DVTNatureCommon {

  @Override
  public void configure() throws CoreException {
    BuildConfigBuilder.clearProblems(project);
  }

  @Override
  public void deconfigure() throws CoreException {

  }

  public static boolean hasNature(IProject proj, String natureID) {
    boolean has = checkNature(proj, natureID);
    return has;
  }

  /**
   * Always returns false, whatever project is passed.
   */
  public static boolean isDvtProject(IProject project) {
    return false;
  }

}
