package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

/**
 * Wrapper class for keeping the line and the real and virtual offsets of a position in a document.
 *
 */
public class LineInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * INFINITE and UNKNOWN hold the same values, so equals cannot tell them apart; compare them by
	 * reference.
	 */
	public static final LineInfo INFINITE = new LineInfo(-1, -1, -1);
	public static final LineInfo UNKNOWN = new LineInfo(-1, -1, -1);

	/**
	 * The fields are public and mutable, and the hash changes if they change after the object is
	 * placed in a hash set.
	 */
	public int realOffset;
	public int virtOffset;
	public int line;

	public LineInfo(int line, int realOffset, int virtOffset) {
		this.line = line;
		this.realOffset = realOffset;
		this.virtOffset = virtOffset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + line;
		result = prime * result + realOffset;
		result = prime * result + virtOffset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LineInfo other = (LineInfo) obj;
		if (line != other.line) {
			return false;
		}
		if (realOffset != other.realOffset) {
			return false;
		}
		if (virtOffset != other.virtOffset) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append('[');
		b.append(line);
		b.append(':');
		b.append(realOffset);
		b.append(':');
		b.append(virtOffset);
		b.append(']');
		return b.toString();
	}

	/**
	 * @return the real offset of an element. If the offset is virtual, returns -1
	 */
	public int getOffset() {
		// A positive virtual offset means there is no real offset, so -1 is returned.
		return (virtOffset > 0) ? -1 : realOffset;
	}

	/**
	 * @return the virtual offset if it lies within 200 characters after the real offset, otherwise the real offset plus the length of the
	 *         given name
	 */
	public int getEndOffset(String name) {
		// The virtual offset is used only when it lies strictly between the real offset and 200
		// past it, for example real 100 and virtual 150 gives 150, and virtual 400 gives 100 plus
		// the name length.
		return (virtOffset > realOffset && virtOffset < realOffset + 200) ? virtOffset : realOffset + name.length();
	}
}
