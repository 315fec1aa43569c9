package ro.evvono.msdldt.model.reflection;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Listener tied to positions in an editor document that must be reconnected whenever the file is
 * reparsed.
 */
public interface IFileDocumentListener {

	/**
	 * Connects the listener to the monitored position of the given document.
	 * 
	 * @param document
	 *            the document
	 * @param positionToDocumentPositionMap
	 *            a mapping between a position reflecting the disk file and a position reflecting its equivalent in the
	 *            document
	 * @param positions
	 *            all positions that affect this listener and should be monitored and reconnected when the reparsing
	 *            occurs
	 * @return <code>true</code> if the listener could be connected to the document <code>false</code> otherwise
	 */
	boolean connectPositionToDocument(IDocument document, Map<Position, Position> positionToDocumentPositionMap, List<Position> positions);

	/**
	 * Remove the position from the document.
	 */
	void removePosition();
}
