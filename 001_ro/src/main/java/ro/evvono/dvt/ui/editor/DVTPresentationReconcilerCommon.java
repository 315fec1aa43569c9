package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.SubType;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.Type;

/**
 * <p>
 * DVTPresentationReconcilerCommon computes the folding regions of a document
 * from its DVT folding positions and updates the projection annotation model.
 * </p>
 * 
 *
 */
public abstract class DVTPresentationReconcilerCommon extends PresentationReconciler {

	/**
	 * Property name for disabling folding.
	 * @deprecated
	 */
	@Deprecated
	public static final String disableFoldingProperty = "ro.evvono.dvt.ui.editor.disableFolding";

	/**
	 * A category for folding regions in document
	 */
	public static final String foldingPositionCategory = "__dvt_folding_position";

	/**
	 * A category for macro composition
	 */
	public static final String macroPositionCategory = "__dvt_macro_position";

	/**
	 * The number of max lines of code that is allowed to have folding enabled
	 * (performances can be affected by this overhead)
	 */
	protected int maxLines = 10000;

	/**
	 * Specify a maximum number of lines of code for which the folding may be enabled.
	 * Any file bigger that this line count, will not have folding.
	 * @param maxLines
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	/**
	 * Stack-based document iterator, for implement updateFolding
	 *
	 */
	private class FoldingStack {

		/**
		 * One start-line stack per type lets different constructs nest independently, so a BEGIN
		 * never closes on an END of another type.
		 */
		private Map<Type, Stack<Integer>> stacksByType = new EnumMap<Type, Stack<Integer>>(Type.class);
		private HashMap<Integer, DVTFoldingPosition> byEndLine = new HashMap<Integer, DVTFoldingPosition>();
		private HashMap<Integer, DVTFoldingPosition> byStartLine = new HashMap<Integer, DVTFoldingPosition>();
		private Map<Type, List<DVTFoldingPosition>> positionsByType = new EnumMap<DVTFoldingPosition.Type, List<DVTFoldingPosition>>(
				DVTFoldingPosition.Type.class);

		// The registered positions which are not among the original ones
		private LinkedHashSet<DVTFoldingPosition> kept = new LinkedHashSet<DVTFoldingPosition>();

		// The document
		private IDocument document;

		// The positions to compare with the generated position
		private LinkedHashSet<DVTFoldingPosition> original;

		// The positions to remove from the document
		private LinkedHashSet<DVTFoldingPosition> unused;

		private int caseDepth = 0;
		/**
		 * pendingCase marks that no "when" has been seen since the last "case", so the first
		 * "when" opens a region without closing one.
		 */
		boolean pendingCase;

		public FoldingStack(IDocument document, List<DVTFoldingPosition> original) {
			this.document = document;
			// take the unused positions as a copy of original. Every registered
			// position is removed from the unused ones.
			this.original = new LinkedHashSet<DVTFoldingPosition>(original);
			this.unused = new LinkedHashSet<DVTFoldingPosition>(original);
		}

		public void processPosition(DVTFoldingPosition foldingPosition) throws BadLocationException {
			Stack<Integer> startStack = stacksByType.get(foldingPosition.getType());
			if (startStack == null) {
				startStack = new Stack<Integer>();
				stacksByType.put(foldingPosition.getType(), startStack);
			}

			if (foldingPosition.getSubType() == SubType.START) {
				if (foldingPosition.getType() == Type.CASE) {
					// special handling for "case ... endcase"
					caseDepth += 1;
					pendingCase = true;
				} else {
					if (foldingPosition.getType() == Type.WHEN && caseDepth > 0) {
						// special handling for "case ... when ..."
						if (pendingCase) {
							// the first "when" following a "case" is not mandatory
							pendingCase = false;
						} else {
							// create a folding region from the current "when" to the previous "when" or "case" end
							if (!startStack.isEmpty()) {
								Integer whenStart = startStack.pop();
								// The previous "when" region ends on the line before the current
								// "when" starts.
								addRegion(Type.WHEN, whenStart, document.getLineOfOffset(foldingPosition.getOffset())
										- 1);
							}
						}
					}
				}
				// Start lines are taken from offset + 1, so a keyword ending a line still maps to
				// that line.
				startStack.push(document.getLineOfOffset(foldingPosition.getOffset() + 1));
			} else {
				if (foldingPosition.getSubType() == SubType.END) {
					// special handling for "case ... endcase"
					if (!startStack.isEmpty()) {
						if (foldingPosition.getType() == Type.CASE) {
							Stack<Integer> whenStack = stacksByType.get(Type.WHEN);
							caseDepth -= 1;
							// An unbalanced endcase is clamped so later case handling does not go
							// negative.
							if (caseDepth < 0) {
								// something is wrong
								caseDepth = 0;
							}
							// create a folding region from the current "when" to the previous "when" or "case" end
							if (whenStack != null && !whenStack.isEmpty()) {
								Integer whenStart = whenStack.pop();
								addRegion(Type.WHEN, whenStart, document.getLineOfOffset(foldingPosition.getOffset()) - 1);
							}
						}
						// An END with no matching START on its type's stack is ignored.
						Integer startLine = startStack.pop();
						addRegion(foldingPosition.getType(), startLine, document.getLineOfOffset(foldingPosition.getOffset() + 1));
					}
				}
			}
		}

		private void addRegion(DVTFoldingPosition.Type type, int start, int end) throws BadLocationException {
			// Single-line regions are never folded.
			if (start == end)
				return;
			int offset = document.getLineOffset(start);
			// The region runs to the end of the end line, including its delimiter.
			int endOffset = document.getLineOffset(end) + document.getLineLength(end);
			DVTFoldingPosition position = new DVTFoldingPosition(offset, endOffset - offset, type, null);

			// Do not allow for regions to be overlapping user-defined regions
			if (type != DVTFoldingPosition.Type.USERDEF_BRACKET) {
				// do not allow for normal regions to be overlapping a user bracket region
				List<DVTFoldingPosition> subList = positionsByType.get(DVTFoldingPosition.Type.USERDEF_BRACKET);
				if (subList != null) {
					for (DVTFoldingPosition other : subList) {
						// Any overlap with a user-defined region discards the automatic region;
						// nesting fully inside or around one is still allowed.
						if (overlaps(other, position)) {
							return;
						}
					}
				}
			}
			if (type != DVTFoldingPosition.Type.USERDEF_REGION) {
				// do not allow for normal regions to be overlapping a user region
				List<DVTFoldingPosition> subList = positionsByType.get(DVTFoldingPosition.Type.USERDEF_REGION);
				if (subList != null) {
					for (DVTFoldingPosition other : subList) {
						if (overlaps(other, position)) {
							return;
						}
					}
				}
			}

			// allow for regions that begin with a paren '(' on the same line to be overwritten
			DVTFoldingPosition existing = byStartLine.get(start);
			if (existing != null) {
				// Only a PAREN region on the same start line may be replaced, and only by one
				// ending on the same or a later line.
				if (existing.getType() != DVTFoldingPosition.Type.PAREN)
					return;
				int oldEnd = document.getLineOfOffset(existing.getOffset() + existing.getLength());
				if (oldEnd > end)
					return;
				byEndLine.remove(oldEnd);
				kept.remove(existing);
			}

			if (byEndLine.containsKey(start)) {
				/* an existing region is about to end on the same line as the new folding position starts, so we remove
				 * the folding region that was ending there. Remove last line of existing folding region. */

				DVTFoldingPosition regionToRemove = byEndLine.remove(start);
				kept.remove(regionToRemove);
				// Reduce the length of the existing region by:
				// 1) calculating the length of the content corresponding to the last line;
				// 2) subtract that amount from its length.
				int removeLength = regionToRemove.getLength() - document.getLineLength(start);
				// avoid negative length
				if (removeLength < 0) {
					// Trimming is floored at length 1 so the shortened region keeps a valid
					// length.
					removeLength = 1;
				}
				regionToRemove.setLength(removeLength);

				// Add the modified region again. Some other region may end on its last line now.
				int toRegionStart = document.getLineOfOffset(regionToRemove.offset);
				// Re-registering the trimmed region makes it end on the line before the new one,
				// so two regions never share a boundary line.
				register(regionToRemove, toRegionStart, start - 1);
			}
			register(position, start, end);
		}

		private void register(DVTFoldingPosition position, int start, int end) {
			byStartLine.put(start, position);
			unused.remove(position);
			// A region equal to an existing annotation only leaves unused and is not added again,
			// so unchanged folds keep their annotation.
			if (!original.contains(position))
				kept.add(position);
			byEndLine.put(end, position);
			List<DVTFoldingPosition> subList = positionsByType.get(position.getType());
			if (subList == null) {
				subList = new ArrayList<DVTFoldingPosition>();
				positionsByType.put(position.getType(), subList);
			}
			subList.add(position);
		}

		public List<DVTFoldingPosition> getFoldingPositions() {
			return new ArrayList<DVTFoldingPosition>(kept);
		}

		public List<DVTFoldingPosition> getUnusedPositions() {
			return new ArrayList<DVTFoldingPosition>(unused);
		}

	}

	/**
	 * @param f1 - position 1
	 * @param f2 - position 2
	 * @return true in case the two positions overlap
	 */
	private boolean overlaps(DVTFoldingPosition f1, DVTFoldingPosition f2) {
		int offset1 = f1.getOffset();
		int length1 = f1.getLength();
		int end1 = offset1 + length1;
		int offset2 = f2.getOffset();
		int length2 = f2.getLength();
		int end2 = offset2 + length2;
		// Only partial overlaps count; containment in either direction returns false unless the
		// ends coincide.
		if ((offset1 <= offset2 && end1 > offset2 && end1 <= end2) || (offset1 >= offset2 && offset1 < end2 && end1 >= end2))
			return true;
		return false;
	}

	/**
	 * Computes the set of changes in order for annotations in
	 * annotation model to be each updated.
	 *
	 * @param toRemove
	 * @param toAdd
	 * @param model
	 */
	private void applyToModel(List<DVTFoldingPosition> toRemove, List<DVTFoldingPosition> toAdd, ProjectionAnnotationModel model) {
		ProjectionAnnotation[] removalAnnotations = null;
		HashMap<ProjectionAnnotation, DVTFoldingPosition> additionAnnotations = null;
		int replaceLength = toRemove.size();
		int addLength = toAdd.size();

		if (replaceLength > 0)
			removalAnnotations = new ProjectionAnnotation[replaceLength];

		if (addLength > 0)
			additionAnnotations = new HashMap<ProjectionAnnotation, DVTFoldingPosition>(addLength);

		int max = Math.max(replaceLength, addLength);
		for (int i = 0; i < max; i++) {

			// The removed positions carry the annotations that collectFoldingPositions attached
			// earlier.
			if (removalAnnotations != null && i < toRemove.size())
				removalAnnotations[i] = (ProjectionAnnotation) toRemove.get(i).getAnnotation();

			if (additionAnnotations != null && i < toAdd.size())
				additionAnnotations.put(new ProjectionAnnotation(), toAdd.get(i));

		}

		applyAnnotations(model, removalAnnotations, additionAnnotations);
	}

	/**
	 * Method that does the final changes to the model.
	 *
	 * @param model
	 * @param oldAnnotations
	 * @param newAnnotations
	 */
	protected abstract void applyAnnotations(ProjectionAnnotationModel model, ProjectionAnnotation[] oldAnnotations, HashMap<ProjectionAnnotation, DVTFoldingPosition> newAnnotations);

	/**
	 * Recomputes the folding regions of the document.
	 *
	 * <p>
	 * Nothing is done while a rewrite session is active or when the document
	 * has at least the maximum number of lines permitted to have folding enabled.
	 * </p>
	 *
	 * @param document
	 * @param model
	 */
	public void updateFolding(IDocument document, ProjectionAnnotationModel model) {
		if (document == null)
			return;

		// The length is read once; positions starting at or past it are skipped below.
		int documentLength = document.getLength();

		if (document instanceof IDocumentExtension4) {
			if (((IDocumentExtension4) document).getActiveRewriteSession() != null) {
				return;
			}
		}

		// for big documents, the folding may be too much time consuming
		if (document.getNumberOfLines() >= maxLines)
			return;

		try {
			if (!document.containsPositionCategory(foldingPositionCategory))
				return;

			// Existing annotations are collected first so identical regions can be recognised and
			// left in the model.
			FoldingStack foldingStack = new FoldingStack(document, collectFoldingPositions(model));
			Position want[] = document.getPositions(foldingPositionCategory);
			for (Position position : want) {
				if (!(position instanceof DVTFoldingPosition) || position.isDeleted())
					continue;
				if (documentLength > position.getOffset())
					foldingStack.processPosition((DVTFoldingPosition) position);
			}

			applyToModel(foldingStack.getUnusedPositions(), foldingStack.getFoldingPositions(), model);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected List<DVTFoldingPosition> collectFoldingPositions(ProjectionAnnotationModel model) {
		List<DVTFoldingPosition> result = new ArrayList<DVTFoldingPosition>();
		if (model == null)
			return result;
		Iterator<?> e = model.getAnnotationIterator();
		while (e.hasNext()) {
			Object annotation = e.next();
			if (annotation instanceof ProjectionAnnotation) {
				Position pos = model.getPosition((ProjectionAnnotation) annotation);
				if (pos instanceof DVTFoldingPosition) {
					((DVTFoldingPosition) pos).setAnnotation((ProjectionAnnotation) annotation);
					result.add((DVTFoldingPosition) pos);
				}
			}
		}
		return result;
	}

}
