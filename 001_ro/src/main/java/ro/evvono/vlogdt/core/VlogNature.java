package ro.evvono.vlogdt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.vlogdt.builders.VlogBuildContributor;

/**
 * The SV project nature.
 */
public class VlogNature extends DVTNature {

  public static final String NATURE_ID = "ro.evvono.vlogdt.VlogNature";

  private static VlogNature instance;

  private static final Object lock = new Object();

  public static VlogNature getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new VlogNature();
        }
      }
    }
    return instance;
  }

  /**
   * Obtains the mixed language project for this project before the base nature configures it, so
   * it already exists afterwards.
   */
  @Override
  public void configure() throws CoreException {
    // make sure the mixed language project exists
    RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
    // make sure the plugin is started (its syntax errors listener and model manager registered)
    VlogPlugin.getInstance().start(null);
    
    super.configure();
  }

  @Override
  public void deconfigure() throws CoreException {
    IProject project = getProject();
    IProjectDescription description = project.getDescription();
    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before entries
    // are removed through the iterator.
    List<ICommand> list = Arrays.asList(description.getBuildSpec());
    List<ICommand> list2 = new ArrayList<ICommand>(list);
    Iterator<ICommand> iter = list2.iterator();
    while (iter.hasNext()) {
      ICommand iCommand = iter.next();
      // Entries for this builder are removed from the local copy; the filtered list is then
      // written back to the description below.
      if (iCommand.getBuilderName().equals("ro.evvono.vlogdt.VlogBuilder")) {
        iter.remove();
      }
    }
    description.setBuildSpec(list2.toArray(new ICommand[list2.size()]));
    project.setDescription(description, null);

    RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
    // fire a full build event so the model is reset
    BuildEventManager.getInstance().fireFullBuild(project);
    // remove markers and Properties
    VlogBuildContributor.deleteMarkersAndProperties(project);
    
    // Base deconfigure runs last, after the model reset event and marker cleanup.
    super.deconfigure();
  }
}
