/*
 * An element path node whose last segment carries several integer indices, printed one bracket
 * pair each. The index array is carried through every copy variant and takes part in hashing and
 * equality by content.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Arrays;

/**
 * Element path whose last segment carries several indices.
 */
class MultiIndexedElementPath extends ElementPath
{
  private static final long serialVersionUID = 1L;
  
  private int[] segmentIndices;
  private char splitChar;
  
  public MultiIndexedElementPath(ElementPath previousFragment, String nameFragment, int[] segmentIndices, char splitChar)
  {
    super(previousFragment, nameFragment);
    // The array is stored as given, and the copies below and getSegmentIndices hand out that same
    // array, so its contents must not change after construction while hashes depend on it.
    this.segmentIndices = segmentIndices;
    this.splitChar = splitChar;
  }

  @Override
  protected ElementPath copy()
  {
    if (parent == null) {
      return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);
    }
    return new MultiIndexedElementPath(parent.copy(), segment, segmentIndices, splitChar);
  }

  @Override
  protected ElementPath copyNoRoot()
  {
    if ((parent == null) || "$root".equals(parent.segment)) {
      return new MultiIndexedElementPath(null, segment, segmentIndices, splitChar);
    }
    return new MultiIndexedElementPath(parent.copyNoRoot(), segment, segmentIndices, splitChar);
  }

  @Override
  public ElementPath copyLowerCase()
  {
    if (parent == null) {
      return new MultiIndexedElementPath(null, segment.toLowerCase(), segmentIndices, splitChar);
    }
    return new MultiIndexedElementPath(parent.copyLowerCase(), segment.toLowerCase(), segmentIndices, splitChar);
  }

  @Override
  public String lastSegment()
  {
    // As in the single-index form, only '(' closes with ')'; every other split character closes
    // with ']'.
    char endChar = (splitChar == '(') ? ')' : ']';
    StringBuilder sb = new StringBuilder();
    sb.append(segment);
    // Each index gets its own bracket pair: "m" with {1, 2} and '[' gives "m[1][2]"; an empty
    // array yields just "m".
    for (Integer segmentIndex : segmentIndices) {
      sb.append(splitChar).append(segmentIndex).append(endChar);
    }
  	return sb.toString();
  }
  
  @Override
  public int[] getSegmentIndices()
  {
    return segmentIndices;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    // Arrays.hashCode hashes by content, so two separate arrays holding the same values produce
    // the same hash.
    result = prime * result + Arrays.hashCode( segmentIndices );
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    if (getClass() != obj.getClass()) return false;
    MultiIndexedElementPath other = (MultiIndexedElementPath) obj;
    // The comparison is element by element and in order, so {1, 2} and {2, 1} are different paths.
    if (!Arrays.equals(segmentIndices, other.segmentIndices)) return false;
    return true;
  }

  
}
