package ro.evvono.vhdldt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Jump to assignment action handler for the VHDL editor.
 */
public class JumpToAssignmentActionHandler extends
    JumpToAssignmentActionHandlerCommon {
  
  /**
   * No hyperlink is provided without an offset.
   */
  @Override
  public IHyperlink createHyperlink(IProject project, DVTEditor editor,
      IFile file, IDocument doc) {
    // Returning null means this handler never offers a jump target when no caret offset is
    // available.
    return null;
  }
}
