/*
 * An Eclipse project builder whose build step compiles nothing and only passes the current project
 * to DVTNature.updateDeprecatedProject, whatever the build kind or arguments.
 */
package ro.evvono.msdldt.builders;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.core.DVTNature;

/**
 * Project builder; only updates deprecated projects.
 */
public class MSDLBuilder extends IncrementalProjectBuilder {
  public static final String ID = "ro.evvono.msdldt.MSDLBuilder";

  @Override
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
    // fix deprecated projects
    DVTNature.updateDeprecatedProject(getProject());

    // Null means no other projects are registered for resource deltas on the next build.
    return null;
  }
}
