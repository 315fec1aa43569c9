package ro.evvono.pssdt.model.reflection;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Keeps positions of a file in step with an open document.
 */
public interface IFileDocumentListener {
	/**
	 * Connect position to the document
	 * 
	 * @param document
	 * @param moved
	 * @param marked
	 * @return true if a record exists already
	 */
	boolean connectPositionToDocument(IDocument document, Map<Position, Position> moved, List<Position> marked);

	/**
	 * Detaches the positions attached by connectPositionToDocument.
	 */
	void removePosition();

}
