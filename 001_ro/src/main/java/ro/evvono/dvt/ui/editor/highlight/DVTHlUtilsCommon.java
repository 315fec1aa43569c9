/*
 * Static highlight helpers shared by all editors. A single listener list receives
 * highlight-changed and highlight-reset events. addHighlight fills a caller's offset-to-position
 * map, one entry per start offset. addHighlightPositions then pushes a collection of positions
 * into a document under the semantic highlight category.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.model.reflection.IRfFileDef;

public abstract class DVTHlUtilsCommon {
	
	/**
	 * One static list serves the whole program. ListenerList keeps a listener only once, however
	 * many times it is added.
	 */
	protected static ListenerList listeners = new ListenerList();

	public static void fireHighlightChanged(IDocument document, IRfFileDef fileDef) {
		// getListeners returns a snapshot, so adding or removing listeners during notification
		// does not affect the loop in progress.
		Object[] listenerArray = listeners.getListeners();

		for (int i = 0; i < listenerArray.length; i++) {
			((IHighlightListener) listenerArray[i]).highlightChanged(document, fileDef);
		}
	}
	
	public static void removeListener(IHighlightListener listener) {
		listeners.remove(listener);
	}
	
	public static void addListener(IHighlightListener listener) {
		listeners.add(listener);
	}
	
	public static void addHighlight(IDocument document, int position, HighlightKind kind,
			Map<Integer, Position> positions) {

		if (document == null) {
			return;
		}

		// The offset must lie in [0, length): for a document of length 100, offset 100 is
		// rejected.
		if (kind == null || position < 0 || position >= document.getLength() || positions == null) {
			return;
		}

		Position pos = positions.get(position);
		SemanticHighlightPosition hlPos = null;

		// only empty or default-kind positions get replaced
		if (pos == null
				|| ((pos instanceof SemanticHighlightPosition)
						&& ((SemanticHighlightPosition) pos).getKind() == HighlightKind.DEFAULT)) {

			// This calls the DVTHlUtils implementation directly. If it returns null (no word
			// starts at this offset), the map is left unchanged, and any DEFAULT entry stays.
			hlPos = DVTHlUtils.createHighlightPosition(document, position, kind);

			if (hlPos == null) {
				return;
			}

			positions.put(position, hlPos);
		}
	}
	
	public static void fireHighlightReset() {
		Object[] listenerArray = listeners.getListeners();

		for (int i = 0; i < listenerArray.length; i++) {
			((IHighlightListener) listenerArray[i]).highlightReset();
		}
	}
	
	public static void addHighlightPositions(IDocument document, Collection<Position> positions)
			throws Exception {
		if (document == null || positions.isEmpty()) {
			return;
		}
		// Synchronizable documents take the whole collection in one call; other documents get one
		// addPosition per item. On that path an exception propagates, and positions added before
		// the failing one remain in the document.
		if (!(document instanceof DVTSynchronizableDocument)) {
			for (Position pos : positions) {
				document.addPosition(SemanticHighlightPosition.POSITION_CATEGORY, pos);
			}
		} else {
			((DVTSynchronizableDocument) document).addPositions(SemanticHighlightPosition.POSITION_CATEGORY, positions);
		}
	}
}
