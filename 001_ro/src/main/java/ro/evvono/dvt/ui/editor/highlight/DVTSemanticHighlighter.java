package ro.evvono.dvt.ui.editor.highlight;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Computes the semantic highlight positions of a document: walks the definitions of a file, depth
 * first, and lets the language highlight each definition into the position map, keyed by offset.
 *
 * @param <T> the definitions the language walks
 */
public abstract class DVTSemanticHighlighter<T extends IRfBaseElement> {

	private final IDocument document;

	/**
	 * Keyed by offset, so a second position at the same offset replaces the first.
	 */
	private final Map<Integer, Position> positions = new HashMap<>();

	private int rangeStart = 0;

	/**
	 * Integer.MAX_VALUE stands for no upper bound, as before the first run and after reset.
	 */
	private int rangeEnd = Integer.MAX_VALUE;

	protected DVTSemanticHighlighter(IDocument document) {
		this.document = document;
	}

	public IDocument getDocument() {
		return document;
	}

	/**
	 * @return the positions found so far, keyed by offset
	 */
	public Map<Integer, Position> getPositionCategory() {
		return positions;
	}

	/**
	 * @return the highlight positions found so far, keyed by offset
	 */
	public Map<Integer, SemanticHighlightPosition> getHighlightPositions() {
		// Only SemanticHighlightPosition values are kept and other positions are skipped; a new
		// map each call, so changing it leaves the stored positions as they are.
		Map<Integer, SemanticHighlightPosition> result = new LinkedHashMap<>();
		for (Map.Entry<Integer, Position> entry : positions.entrySet()) {
			if (entry.getValue() instanceof SemanticHighlightPosition) {
				result.put(entry.getKey(), (SemanticHighlightPosition) entry.getValue());
			}
		}
		return result;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * Highlights the definitions of the file that meet the offsets from startOffset to endOffset.
	 */
	@SuppressWarnings("unchecked")
	public void highlight(IRfFileDef fileDef, SemanticHighlightJob job, int startOffset, int endOffset) {
		// The range is stored before the null checks, so the getters report it even when there is
		// nothing to highlight.
		rangeStart = startOffset;
		rangeEnd = endOffset;
		if (fileDef == null || fileDef.getChildren() == null) {
			return;
		}
		// Shared by the whole walk, so an element reached twice, or through a cycle, is
		// highlighted once.
		Set<T> processed = new HashSet<>();
		try {
			for (Object child : fileDef.getChildren()) {
				if (child instanceof IRfBaseElement) {
					IStatus status = highlightElement((T) child, processed, job);
					// An identity test is enough, since highlightElement hands back the
					// CANCEL_STATUS constant itself.
					if (status == Status.CANCEL_STATUS) {
						return;
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the whole walk; it is logged, not thrown, and the positions found
			// before it stay.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Highlights the element and then its children, each element once.
	 *
	 * @return {@link Status#CANCEL_STATUS} when the job was cancelled
	 */
	protected IStatus highlightElement(T element, Set<T> processed, SemanticHighlightJob job)
			throws BadLocationException, BadPositionCategoryException, Exception {
		// Checked before every element, so a cancelled job stops after at most one more
		// definition.
		if (job != null && job.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		// add returns false for an element already done, which stops repeats and endless recursion
		// on cycles.
		if (element == null || !processed.add(element)) {
			return Status.OK_STATUS;
		}
		highlightDefinition(element);
		Collection<T> children = childrenOf(element);
		if (children != null) {
			for (T child : children) {
				if (highlightElement(child, processed, job) == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds the highlight positions of the element's own text.
	 */
	protected abstract void highlightDefinition(T element) throws BadLocationException, BadPositionCategoryException;

	protected abstract Collection<T> childrenOf(T element);

	/**
	 * Forgets the positions and the range of the last run.
	 */
	public void reset() {
		positions.clear();
		rangeStart = 0;
		rangeEnd = Integer.MAX_VALUE;
	}
}
