package ro.evvono.dvt.model.reflection;

/**
 * A path segment with an index, such as "mem[3]" or "mem(3)" depending on the split character.
 */
class IndexedElementPath extends ElementPath {

	private static final long serialVersionUID = 1L;
	private int segmentIndex;
	private char splitChar;

	/**
	 * @param parent
	 * @param segment
	 */
	public IndexedElementPath(ElementPath parent, String segment, int segmentIndex, char splitChar) {
		super(parent, segment);
		this.segmentIndex = segmentIndex;
		this.splitChar = splitChar;
	}

	@Override
	protected ElementPath copy() {
		// Copies the whole parent chain, so the new path shares no parent with this one.
		return (parent == null) ? new IndexedElementPath(null, segment, segmentIndex, splitChar) : new IndexedElementPath(parent.copy(), segment,
				segmentIndex, splitChar);
	}

	@Override
	protected ElementPath copyNoRoot() {
		// Drops the "$root" segment and anything above it while copying.
		return (parent == null || "$root".equals(parent.segment)) ? new IndexedElementPath(null, segment, segmentIndex, splitChar)
		: new IndexedElementPath(parent.copyNoRoot(), segment, segmentIndex, splitChar);
	}

	@Override
	public ElementPath copyLowerCase() {
		// Only the segments are lowercased; the index and split character are kept.
		return (parent == null) ? new IndexedElementPath(null, segment.toLowerCase(), segmentIndex, splitChar) : new IndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(), segmentIndex, splitChar);
	}

	@Override
	public String lastSegment() {
		// segment followed by the bracketed index
		StringBuilder ret = new StringBuilder();
		// Any split character other than '(' is closed with ']'.
		char c = splitChar == '(' ? ')' : ']';
		ret.append(segment);
		ret.append(splitChar);
		ret.append(segmentIndex);
		ret.append(c);

		return ret.toString();
	}

	@Override
	public int[] getSegmentIndices() {
		return new int[] {segmentIndex};
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The split character is not hashed or compared, so "a[3]" and "a(3)" are equal.
		result = prime * result + segmentIndex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The class check keeps a plain path from equaling an indexed path with the same segments.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IndexedElementPath other = (IndexedElementPath) obj;
		if (segmentIndex != other.segmentIndex) {
			return false;
		}
		return true;
	}
}
