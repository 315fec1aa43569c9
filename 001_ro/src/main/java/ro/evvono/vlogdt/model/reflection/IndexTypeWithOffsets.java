/*
 * Adds a start and end source offset to an index type and returns them as its boundaries; equality
 * and hashing still rest on the type text alone.
 */
package ro.evvono.vlogdt.model.reflection;

public class IndexTypeWithOffsets extends IndexType {
	private static final long serialVersionUID = 1L;
	private final int[] fOffsets = new int[2];
	public IndexTypeWithOffsets(String pType, int pOffsetStart, int pOffsetEnd) {
		super(pType);
		fOffsets[0] = pOffsetStart;
		fOffsets[1] = pOffsetEnd;
	}
	
	@Override
	public int[] getBoundaries() {
		return fOffsets;
	}
	
	@Override
	public int hashCode() {
		// Only the type text feeds the hash, as in equals, so equal instances hash alike whatever
		// their offsets.
		return super.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any IndexType, including the base class, matches when the texts are equal, and offsets
		// are not compared. When both texts are null, the base equals decides, and it also
		// requires the same class.
		if (obj instanceof IndexType) {
			final IndexType other = (IndexType) obj;
			if (fType != null) {
				if (!fType.equals(other.fType)) {
					return false;
				}
			} else if (other.fType != null) {
				return false;
			} else {
				return super.equals(obj);
			}
		} else{
		return super.equals(obj);
		}
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("[")
		.append((fType != null) ? fType : " : ")
		.append("]")
		.toString();
	}

}
