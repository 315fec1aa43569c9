/*
 * Resolves a dynamic variable to the SLN project's Specman path joined into one string. The
 * project comes from the base resolver; if none can be found, or it is closed or has no location,
 * a CoreException explains why. A project that the SLN model does not know, or one with no paths,
 * yields null rather than an error.
 */
package ro.evvono.slndt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.externaltools.DVTProjectEnhancedDynamicVariableResolver;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.slndt.model.SLNModelManager;

/**
 * PerspecPathVariableResolver - resolves a variable to the Specman path
 * of the project.
 */
public class PerspecPathVariableResolver  extends DVTProjectEnhancedDynamicVariableResolver {
  
  /**
   * {@inheritDoc}
   */
  public String resolveValue(final IDynamicVariable variable,
      final String argument) throws CoreException {
    IProject project = getProject();
    // Both checks run before the model lookup, so an unusable project never reaches the model.
    if (project == null) {
      throw new CoreException(new Status(IStatus.ERROR,
      "ro.evvono.dvt",
      "Cannot resolve ${" + variable.getName() + "}: unable to infer project."));
    } else if (!project.isAccessible() || project.getLocation() == null) {
      throw new CoreException(new Status(IStatus.ERROR,
      "ro.evvono.dvt",
      "Cannot resolve ${" + variable.getName() + "}: project "
      + project.getName() + " is not accessible."));
    }
    IEProject eProject = SLNModelManager.getInstance().getModel().getEProject(project);
    if(eProject == null) {
      return null;
    }
    CompilationUnitProperties compilationUnitProperties =
      eProject.getCompilationUnitProperties(false);
    if (!compilationUnitProperties.hasPaths()) {
      return null;
    }
    // The value is whatever joinSpecmanPaths returns, passed back unchanged.
    return compilationUnitProperties.joinSpecmanPaths();
  }

}
