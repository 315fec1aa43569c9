/*
 * An element path node whose last segment carries one integer index. The index is printed with the
 * split character as its bracket, kept through every copy variant, and included in hashing and
 * equality.
 */
package ro.evvono.dvt.model.reflection;

/**
 * Element path whose last segment carries a single index.
 */
class IndexedElementPath extends ElementPath
{
  private static final long serialVersionUID = 1L;
  
  private int segmentIndex;
  private char splitChar;
  
  public IndexedElementPath(ElementPath previousFragment, String nameFragment, int segmentIndex, char splitChar)
  {
    super(previousFragment, nameFragment);
    this.segmentIndex = segmentIndex;
    this.splitChar = splitChar;
  }

  @Override
  protected ElementPath copy()
  {
    // The copy recurses through the parents, so the whole chain is duplicated and not shared.
    if (parent == null) {
      return new IndexedElementPath(null, segment, segmentIndex, splitChar);
    }
    return new IndexedElementPath(parent.copy(), segment, segmentIndex, splitChar);
  }

  @Override
  protected ElementPath copyNoRoot()
  {
    // A parent whose segment is "$root" is dropped, and this node becomes the new root of the
    // copy.
    if ((parent == null) || "$root".equals(parent.segment)) {
      return new IndexedElementPath(null, segment, segmentIndex, splitChar);
    }
    return new IndexedElementPath(parent.copyNoRoot(), segment, segmentIndex, splitChar);
  }

  @Override
  public ElementPath copyLowerCase()
  {
    if (parent == null) {
      return new IndexedElementPath(null, segment.toLowerCase(), segmentIndex, splitChar);
    }
    return new IndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(), segmentIndex, splitChar);
  }

  @Override
  public String lastSegment()
  {
    // Any split character other than '(' closes with ']': segment "mem" with index 3 gives
    // "mem(3)" for '(' and "mem[3]" for '['.
    char endChar = (splitChar == '(') ? ')' : ']';
  	return segment + splitChar + segmentIndex + endChar;
  }
  
  @Override
  public int[] getSegmentIndices()
  {
    return new int[] { segmentIndex };
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    // Only the index is mixed into the parent hash; splitChar plays no part in hashCode or equals
    // here.
    result = prime * result + segmentIndex;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    // The exact-class check means this never equals a plain ElementPath or a
    // MultiIndexedElementPath that has the same segments.
    if (getClass() != obj.getClass()) return false;
    IndexedElementPath other = (IndexedElementPath) obj;
    if (segmentIndex != other.segmentIndex) return false;
    return true;
  }

  
}
