package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Menu entry that opens the source location held in one GoToInfo.
 */
public class DFSMGoToSourceMenuAction extends DMenuAction {
  
  GoToInfo goToInfo;
  
  protected DFSMGoToSourceMenuAction(DDiagram diagram, GoToInfo goToInfo, String title) {
    super(diagram, title);
    this.goToInfo = goToInfo;
  }
  
  /**
   * Always enabled, because the factory only creates this action for a non-null location.
   */
  @Override
  public boolean isEnabled() {
    return true;
  }
  
  @Override
  public void run() {
    IProject project = getDiagram().getProject2();
    goToInfo.open(project, true);
  }
  
  /**
   * Builds a label such as "Line 42 in 'fsm.sv'" from the file's base name, so entries stay short
   * inside a cascade; it gives an empty string for null and only the line part when no file path
   * is known.
   */
  protected static String describeLocation(GoToInfo goToInfo) {
    if (goToInfo == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("Line ").append(goToInfo.line);
    if (goToInfo.filePath == null) { 
      return sb.toString();
    }
    File f = new File(goToInfo.filePath);
    sb.append(" in '").append(f.getName()).append("'");
    return sb.toString();
  }

}
