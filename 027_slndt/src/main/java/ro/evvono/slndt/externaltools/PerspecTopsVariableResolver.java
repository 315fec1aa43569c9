/*
 * Resolves a dynamic variable to a command string that loads each of the SLN project's source
 * paths and then saves top.esv. Project checks match the path resolver: a missing or inaccessible
 * project throws a CoreException, and an unknown project or one without paths returns null.
 */
package ro.evvono.slndt.externaltools;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.externaltools.DVTProjectEnhancedDynamicVariableResolver;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.slndt.model.SLNModelManager;

/**
 * PerspecTopsVariableResolver - resolves a variable to the commands that
 * load the project's top files and save them to top.esv.
 */
public class PerspecTopsVariableResolver  extends DVTProjectEnhancedDynamicVariableResolver {
  
  /**
   * {@inheritDoc}
   */
  public String resolveValue(final IDynamicVariable variable,
      final String argument) throws CoreException {
    IProject project = getProject();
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
    // Each source path is written through its string form.
    List<ParserPath> allTops = compilationUnitProperties.getSourcePaths();
    StringBuilder loadSpecmanTops = new StringBuilder();
    // A null or empty list gives an empty string, not null, and no save command.
    if (allTops != null && !allTops.isEmpty()) {
      for (ParserPath top : allTops) {
        // For example, paths p1 and p2 produce "loa p1;loa p2;save top.esv;", with no spaces
        // between the commands.
        loadSpecmanTops.append("loa "+top+";");
      }
      loadSpecmanTops.append("save top.esv;");
    }
    return loadSpecmanTops.toString();
  }

}
