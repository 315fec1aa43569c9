/*
 * A document position tagged with a highlight kind and stored under the SEMANTIC_HIGHLIGHT
 * category. Positions are ordered by start offset only, so length and kind do not affect sorting.
 */
package ro.evvono.dvt.ui.editor.highlight;

import ro.evvono.dvt.ui.editor.DVTPosition;

public class SemanticHighlightPosition extends DVTPosition implements
		Comparable {

	public static final String POSITION_CATEGORY = "SEMANTIC_HIGHLIGHT";

	/**
	 * the highlighting type of the position
	 */
	private HighlightKind kind;

	public SemanticHighlightPosition(int offset, HighlightKind kind) {
		// Creates a zero-length position.
		this(offset, 0, kind);
	}

	public SemanticHighlightPosition(int offset, int length, HighlightKind kind) {
		super(offset, length);
		this.kind = kind;
	}
	
	public SemanticHighlightPosition(SemanticHighlightPosition toCopy) {
		this.offset = toCopy.getOffset();
		this.length = toCopy.getLength();
		this.kind = toCopy.getKind();
		// The deleted flag is copied too, so a copy of a deleted position stays deleted.
		this.isDeleted = toCopy.isDeleted();
	}
	
	public HighlightKind getKind() {
		return kind;
	}
	
	public int compareOffsets(SemanticHighlightPosition other) {
		// The result is negative when this position starts earlier: offsets 5 and 9 give -4.
		// compareTo casts its argument, so comparing with any other type throws
		// ClassCastException.
		return offset - other.offset;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareOffsets((SemanticHighlightPosition) other);
	}
}
