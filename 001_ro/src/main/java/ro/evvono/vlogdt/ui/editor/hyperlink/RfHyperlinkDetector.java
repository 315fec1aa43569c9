/*
 * Adapts the common hyperlink detector to DVTEditor. Hyperlinks are returned as they are and the
 * error message is ignored, the file comes from the DVTEditor, and the TLM tree is never updated.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToTLMPathNode;

/**
 * Base class for hyperlink detectors working on files opened in a DVTEditor.
 */
public abstract class RfHyperlinkDetector extends RfHyperlinkDetectorCommon 
{
  
  @Override
  public IDVTHyperlink createHyperlink(IActionHyperlink dvtHyperlink, String errorMsg) 
  {
    return dvtHyperlink;
  }
  
  @Override
  protected IFile getFileForEditor(ITextEditor editor) 
  {      
    IFile file = null;
    // Editors that are not a DVTEditor give a null file.
    if (!(editor instanceof DVTEditor))
      return file;
    
    DVTEditor dvtEditor = (DVTEditor) editor;        
    file = dvtEditor.getFile2();
   
    return file;
  }

  @Override
  protected void updateTlmTree(RfNamedElementActionHyperlink hyperlink, JumpToTLMPathNode node) 
  {
  }  
}
