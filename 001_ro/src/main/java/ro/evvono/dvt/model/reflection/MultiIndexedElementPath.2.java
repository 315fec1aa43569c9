package ro.evvono.dvt.model.reflection;

import java.util.Arrays;

/**
 * Path segment carrying one or more indices, rendered after the segment name with the chosen
 * opening bracket.
 */
class MultiIndexedElementPath extends ElementPath {
    
    private static final long serialVersionUID = 1L;
    
    private int[] segmentIndices;
    private char splitChar;

    public MultiIndexedElementPath(ElementPath parent, String segment,
            int[] segmentIndices, char splitChar) {
        super(parent, segment);
        this.segmentIndices = segmentIndices;
        this.splitChar = splitChar;
    }

    /**
     * Copies the parent chain recursively, but the index array is shared with the copy, not
     * cloned.
     */
    @Override
    protected ElementPath copy() {
        if (parent == null)
            return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);
        else
            return new MultiIndexedElementPath(parent.copy(), segment, segmentIndices, splitChar);
    }

    /**
     * Drops any ancestor named "$root" and everything above it, so the copy starts just below that
     * segment.
     */
    @Override
    protected ElementPath copyNoRoot() {
        if (parent == null || "$root".equals(parent.segment))
            return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);

        else
            return new MultiIndexedElementPath(parent.copyNoRoot(), segment, segmentIndices,
                    splitChar);
    }

    @Override
    public ElementPath copyLowerCase() {
        if (parent == null)
            return new MultiIndexedElementPath(null, segment.toLowerCase(), segmentIndices,
                    splitChar);
        else
            return new MultiIndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(),
                    segmentIndices, splitChar);
    }

    /**
     * With splitChar '(' the closing char is ')', otherwise ']'; for segment "a", indices {1,2}
     * and '[' this gives "a[1][2]". An empty array yields the bare segment.
     */
    @Override
    public String lastSegment() {
        char closeChar = splitChar == '(' ? ')' : ']';
        StringBuilder str = new StringBuilder();
        str.append(segment);
        for (Integer index : segmentIndices)
            str.append(splitChar).append(index).append(closeChar);
        return str.toString();
    }

    @Override
    public int[] getSegmentIndices() {
        return segmentIndices;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(segmentIndices);
        return result;
    }

    /**
     * splitChar takes no part in equality or hashing, so "a(1)" and "a[1]" compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        MultiIndexedElementPath other = (MultiIndexedElementPath) obj;
        if (!Arrays.equals(segmentIndices, other.segmentIndices))
            return false;
        return true;
    }

}
