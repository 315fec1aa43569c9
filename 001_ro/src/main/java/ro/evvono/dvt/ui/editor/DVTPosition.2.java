package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.Position;

/**
 * Represents a document position and extends the {@link Position} class with value based equality.<br>
 * 
 */
public class DVTPosition extends Position {

	/**
	 * Creates a new DVT position from the given offset.
	 * 
	 * @param newOffset the offset of the position
	 */
	public DVTPosition(int newOffset) {
		super(newOffset);
	}

	/**
	 * Creates a new DVT position from the given offset and length.
	 * 
	 * @param newOffset the offset of the position
	 * @param newLength the length of the position
	 */
	public DVTPosition(int newOffset, int newLength) {
		super(newOffset, newLength);
	}

	/**
	 * Does not really do anything
	 */
	protected DVTPosition() {}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
		result = prime * result + (isDeleted ? 1231 : 1237);
		result = prime * result + length;
		result = prime * result + offset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Position.equals already compares offset, length and deleted state, so the checks below
		// repeat it.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof Position)) {
			return false;
		}
		Position other = (Position) obj;
		if (this.isDeleted != other.isDeleted) {
			return false;
		}
		if (this.length != other.length) {
			return false;
		}
		if (this.offset != other.offset) {
			return false;
		}
		return true;
	}

}
