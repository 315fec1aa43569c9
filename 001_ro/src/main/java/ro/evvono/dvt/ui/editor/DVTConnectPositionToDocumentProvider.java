package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Position;

/**
 * Utility class that connect a provider to a document and stores the provider together with a
 * list of positions.
 */
public class DVTConnectPositionToDocumentProvider {

  /**
   * the associated provider
   */
  private DVTOverrideAnnotationProvider overrideProvider;
  
  /**
   * Code folding provider
   */
  private DVTSemanticFoldingProvider foldingProvider;
  
  /**
   * Positions associated with the document
   */
  private List<Position> positions;
  
  /**
   * Connected editor
   */
  private DVTEditor editor;
  
  /**
   * Creates the providers and connects them to the editor
   */
  public DVTConnectPositionToDocumentProvider(Map<Position, Position> overridenPositionMap, 
      boolean overridenViewEnable, boolean codeFoldingEnabled, DVTEditor editor ) {
    // Both providers are built here, once per connection, and cannot be replaced afterwards.
    super();
    
    //creates the associated provider
    createOverrideProvider(overridenPositionMap, overridenViewEnable);

    //creates code folding provider
    createFoldingProvider(codeFoldingEnabled);
    
    //set the connected editor
    setEditor(editor);
    
    //create the list of positions
    positions = new ArrayList<Position>();
  }
  
  /**
   * Create the override provider
   * @param  overridenViewEnable - true if the preference is enabled, false otherwise    
   * @param  overridenPositionMap -ist of calculated positions for override view
   */
  private void createOverrideProvider(Map<Position, Position> overridenPositionMap, boolean overridenViewEnable) {
    overrideProvider = new DVTOverrideAnnotationProvider(overridenPositionMap, overridenViewEnable);
  }
  
  /**
   * Create the code folding provider
   * @param  codeFoldingEnabled - true if code folding is enabled, false otherwise
   */
  private void createFoldingProvider(boolean codeFoldingEnabled) {
    foldingProvider = new DVTSemanticFoldingProvider(codeFoldingEnabled);
  }
  
  /**
   * Get the override provider corresponding to this object
   */
  public DVTOverrideAnnotationProvider getOverrideProvider() {
    return overrideProvider;
  }

  /**
   * Get the code folding provider corresponding to this object
   */
  public DVTSemanticFoldingProvider getFoldingProvider() {
    return foldingProvider;
  }

  public DVTEditor getEditor() {
    return editor;
  }

  public void setEditor(DVTEditor editor) {
    this.editor = editor;
  }

  /**
   * Get the list of positions
   * @return the list of positions
   */
  public List<Position> getPositions() {
    return positions;
  }

}
