package ro.evvono.vlogdt.ui.editor.ams;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;

/**
 * Defines the criteria for matching an editor input with an existing editor.
 */
public class VlogAmsEditorMatchingStrategy implements IEditorMatchingStrategy
{

  /**
   * This method is used by the framework to determine if an already opened editor should be 
   * reused for a given input. An existing editor is never reused.
   */
  public boolean matches(IEditorReference editorRef, IEditorInput input)
  {
    
    // Returning false for every input makes the workbench open a new editor each time, even when
    // an editor for the same input is already open.
    return false;
  }

}
