package ro.evvono.dvt.ui.editor.elaborationhighlight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Finds the code of an editor that the last built elaboration of the design leaves out: the
 * designs of the file that are instantiated nowhere in the elaborated design. Each one is
 * highlighted on whole lines, from the line where its definition starts to the line where it
 * ends.
 */
public class ElaborationHighlighter {

	private final DVTEditor editor;

	/**
	 * Rebuilt by every highlight call; getHighlights returns this same list, so a caller holding
	 * it sees it change on the next call.
	 */
	private final List<Position> highlights = new ArrayList<>();

	public ElaborationHighlighter(DVTEditor editor) {
		this.editor = editor;
	}

	/**
	 * Computes the highlights of the file shown in the editor. Nothing is highlighted while the
	 * project has no consistent elaboration.
	 */
	public void highlight(IRfFileDef fileDef, ElaborationHighlightJob job) {
		// Cleared first so that every early return leaves no highlights from an earlier file or
		// run.
		highlights.clear();
		if (fileDef == null || editor == null) {
			return;
		}
		IDocument document = editor.getDocument();
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(editor.getProject());
		// Highlights come only from a consistent memory; without one the list stays empty.
		if (document == null || memory == null || !memory.isConsistent()) {
			return;
		}
		try {
			collect(fileDef, document, memory, job);
		} catch (BadLocationException e) {
			// the file changed since it was built; its highlights come with the next build
			highlights.clear();
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * @return the highlighted regions, in the order of the file
	 */
	public List<Position> getHighlights() {
		return highlights;
	}

	private void collect(IRfDefContainer container, IDocument document, IELMemory memory, ElaborationHighlightJob job)
			throws BadLocationException {
		Collection<?> children = container.getChildren();
		if (children == null) {
			return;
		}
		for (Object child : children) {
			if (!(child instanceof IRfDefElement)) {
				continue;
			}
			IRfDefElement def = (IRfDefElement) child;
			IRfNamedElement element = def.getNamedElement();
			// The job keeps the set from the first memory it saw, so a reused job ignores a newer
			// memory.
			if (element instanceof IRfDesignElement && !job.isElaborated(element, memory)) {
				// the whole design is left out, nothing inside it needs a look
				addLines(def, document);
				continue;
			}
			// Elements that are no designs, and designs that are elaborated, are searched for
			// nested designs left out.
			collect(def, document, memory, job);
		}
	}

	private void addLines(IRfDefElement def, IDocument document) throws BadLocationException {
		int start = def.getStartOffset();
		int end = def.getEndOffset();
		// A definition with no known start, with its end before its start, or ending past the
		// document is skipped.
		if (start == IRfDefElement.UNKNOWN_OFFSET || end < start || end > document.getLength()) {
			return;
		}
		int startOffset = document.getLineOffset(document.getLineOfOffset(start));
		int endLine = document.getLineOfOffset(end);
		// the region takes the end line whole, with its delimiter
		int endOffset = document.getLineOffset(endLine) + document.getLineLength(endLine);
		highlights.add(new Position(startOffset, endOffset - startOffset));
	}
}
