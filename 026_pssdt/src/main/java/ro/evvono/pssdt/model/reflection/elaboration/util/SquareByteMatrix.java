/*
 * Stores a square grid of bytes indexed by row and column that grows on demand. It tracks a
 * logical length, one past the highest index touched through set or get, separately from the
 * allocated size. fastGet and getRow skip growth, so they need indices already inside the
 * allocation.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.Serializable;

/**
 * 
 * A very limited (size expandable) matrix used to represent the choices made when solving a mTask. Each cell of this matrix contains a byte that represents what the solver computed
 * about a platform and an activity
 * 
 */
public final class SquareByteMatrix implements Serializable {

  private static final long serialVersionUID = 1L;

  private byte[][] matrix;
  /**
   * This is the logical size, and matrix.length is the allocated size; the logical size can be
   * smaller, as after the default constructor, where it starts at 0 against 16 allocated.
   */
  private int length;
  private static final int LENGTH_INCREMENT = 16;

  public SquareByteMatrix( int initialLength , int length ) {
    matrix = new byte[ initialLength ][ initialLength ];
    this.length = length;
  }

  public SquareByteMatrix() {
    this ( LENGTH_INCREMENT , 0 );
  }

  public final void set ( int row , int column , byte value ) {
    if ( ( row >= matrix.length ) || ( column >= matrix.length ) ) {
      // Grows just enough to fit the larger index plus 16 more; for example, set(20, 3) on 16
      // cells grows by 20 - 16 + 1 + 16 = 21, to 37.
      expandMatrixBy ( Math.max ( row , column ) - matrix.length + 1 + LENGTH_INCREMENT );
    }
    this.length = Math.max ( this.length , Math.max ( row , column ) + 1 );
    matrix[ row ][ column ] = value;
  }

  public final byte get ( int row , int column ) {
    if ( ( row >= matrix.length ) || ( column >= matrix.length ) ) {
      expandMatrixBy ( Math.max ( row , column ) - matrix.length + 1 + LENGTH_INCREMENT );
    }
    // Even a read beyond the allocation grows the grid and raises the logical length, then returns
    // 0.
    this.length = Math.max ( this.length , Math.max ( row , column ) + 1 );
    return matrix[ row ][ column ];
  }

  /**
   * No growth and no length update here; an index beyond the allocation throws
   * ArrayIndexOutOfBoundsException.
   */
  public final byte fastGet ( int row , int column ) {
    return matrix[ row ][ column ];
  }

  private final void expandMatrixBy ( int lengthIncrement ) {
    int oldLength = matrix.length;
    int newLength = oldLength + lengthIncrement;
    byte[][] result = new byte[ newLength ][ newLength ];
    for ( int row = 0; row < oldLength; row++ ) {
      // Old cells keep their row and column positions; the new cells start at 0.
      System.arraycopy ( matrix[ row ] , 0 , result[ row ] , 0 , oldLength );
    }
    this.matrix = result;
  }

  public final SquareByteMatrix createCopy () {
    // The copy has the same allocated size and logical length, and every row array is new.
    SquareByteMatrix result = new SquareByteMatrix( matrix.length , length );
    for ( int row = 0; row < matrix.length; row++ ) {
      System.arraycopy ( matrix[ row ] , 0 , result.matrix[ row ] , 0 , matrix.length );
    }
    return result;
  }

  public final int getLength () {
    return length;
  }

  public final byte[] getRow ( int row ) {
    // Returns the stored row array itself, so writes through it change this matrix.
    return matrix[ row ];
  }
}
