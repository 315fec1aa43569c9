/*
 * Holds the project chosen for OVM to UVM migration and the ScriptRefactorInfo created for it,
 * which the preferences page fills and the wizard reads.
 */
package ro.evvono.vlogdt.ui.refactor.ovm2uvm;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactorInfo;

public class OVM2UVMRefactorInfo {

  /**
   * Computed once when the class loads, from the os.name system property, ignoring case.
   */
  public static final boolean fOSWindows = System.getProperty("os.name")
          .toLowerCase().contains("windows");

  private IProject fProject;
  private ScriptRefactorInfo fScriptRefactorInfo;

  public OVM2UVMRefactorInfo(IProject project) {
    fProject = project;
    fScriptRefactorInfo = new ScriptRefactorInfo(fProject);
  }

  public IProject getProject() {
    return fProject;
  }

  public ScriptRefactorInfo getScriptRefactorInfo() {
    return fScriptRefactorInfo;
  }

  public String[] loadContent() {
    // Reads .dvt/.vlog_ovm_project under the project's location and splits its contents on newline
    // characters, one array element per line.
    File dotOvmProject = new File(getProject().getLocation().toFile(), ".dvt/.vlog_ovm_project");
    return DVTFileUtils.getInstance().readFile(dotOvmProject).split("\n");
  }
}
