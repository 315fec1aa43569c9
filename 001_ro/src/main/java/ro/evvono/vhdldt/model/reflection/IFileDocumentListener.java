package ro.evvono.vhdldt.model.reflection;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Keeps the positions of a file definition in step with the document of an open editor.
 */
public interface IFileDocumentListener
{
	/**
	 * Connects the positions of the listener to the given document.
	 * 
	 * @param document
	 *          the document of the file
	 * @param positionCache
	 *          the positions already created for the document, so equal ranges share one position
	 * @param positions
	 *          collects the newly created positions
	 * @return true if the positions could be connected to the document, false otherwise
	 */
	boolean connectPositionToDocument(IDocument document, Map<Position, Position> positionCache, List<Position> positions);

	/**
	 * Detaches the positions connected by connectPositionToDocument.
	 */
	void removePosition();
}
