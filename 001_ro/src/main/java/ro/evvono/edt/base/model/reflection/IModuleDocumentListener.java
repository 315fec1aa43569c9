/*
 * Contract for objects that connect a list of problem positions to a text document and can later
 * remove them.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

public interface IModuleDocumentListener {
	public void connectPositionToDocument(IDocument document, List<Position> problemPositions);

	public void removePosition();
}
