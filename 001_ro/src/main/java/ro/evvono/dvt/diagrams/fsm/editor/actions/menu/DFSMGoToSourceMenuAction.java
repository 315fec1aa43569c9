/*
 * A menu action that opens a stored source location, plus a helper that turns such a location into
 * a short text. run gets the project from the diagram the action was built with and opens the
 * location there, activating the editor, and the action is always shown.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DFSMGoToSourceMenuAction extends DMenuAction {
  GoToInfo goToInfo;

  protected DFSMGoToSourceMenuAction(DDiagram diagram, GoToInfo goToInfo, String text) {
    super(diagram, text);
    this.goToInfo = goToInfo;
  }

  @Override
  public boolean isVisible() {
    return true;
  }
  
  @Override
  public void run() {
    IProject project = getDiagram().getProject2();
    goToInfo.open(project, true);
  }
  
  /**
   * Descriptive info for the specified location.
   */

  protected static String describeLocation(GoToInfo info) {
    if (info == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("Line ").append(info.line);
    if (info.filePath == null) {
      return sb.toString();
    }
    File f = new File(info.filePath);
    sb.append(" in '").append(f.getName()).append("'");
    return sb.toString();
  }
}
