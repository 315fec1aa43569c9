/*
 * Text position whose equality covers offset, length and the deleted flag. Two positions built
 * separately over the same range are therefore equal and hash alike, so either can be used as the
 * same map key.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.Position;

public class DVTPosition extends Position {
	
	public DVTPosition(int offset) {
		super(offset);
	}

	public DVTPosition(int offset, int length) {
		super(offset, length);
	}
	
	protected DVTPosition() {
		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The deleted flag is hashed with the same two values that Boolean.hashCode uses.
		result = prime * result + (isDeleted ? 1231 : 1237);
		result = prime * result + length;
		result = prime * result + offset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof Position))
			return false;
		Position other = (Position) obj;
		if (isDeleted != other.isDeleted)
			return false;
		if (length != other.length)
			return false;
		if (offset != other.offset)
			return false;
		return true;
	}

}
