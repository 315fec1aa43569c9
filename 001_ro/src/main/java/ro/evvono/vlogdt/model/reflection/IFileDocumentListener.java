package ro.evvono.vlogdt.model.reflection;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Interface used to be notified when a Document of a text file is connected to a model,
 * and/or when positions are removed from a text file. Used to mark the text positions on
 * the text file document.
 */
public interface IFileDocumentListener
{
  /**
   * Called when a document is created from the file.
   * 
   * @param document
   *          the document created for this file
   * @param positionSet
   * @param list
   */
  boolean connectPositionToDocument( IDocument document, Map<Position, Position> positionSet, List<Position> list );

  /**
   * Called when positions are removed from the text file.
   */
  void removePosition();
}
