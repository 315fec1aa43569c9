/*
 * Keeps an int counter for each non-negative level index in a growable array. The counters can be
 * set, incremented and decremented. Queries return the sum or the indices of the levels below a
 * given level, zero the levels above one, and report whether any counter is still positive.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 
 * Holds (counts) the number of options for each id relevant for the solver. The id is each of the activity (execution/row,platform/column) location coordinates
 * 
 */
@SuppressWarnings("javadoc")
public class SolverOptions implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final int INITIAL_SIZE = 128;

  /**
   * Indexes grow on demand, so callers need not know the number of levels in advance.
   */
  private int[] array = new int[ INITIAL_SIZE ];

  public void increment ( int level ) {
    resize ( level );
    array[ level ]++;
  }

  public void set ( int level , int value ) {
    resize ( level );
    array[ level ] = value;
  }

  public void decrement ( int level ) {
    resize ( level );
    array[ level ]--;
  }

  /**
   * Grows to level + 32 cells, not to a multiple; for example, level 200 on a 128-cell array gives
   * 232 cells.
   */
  private void resize ( int level ) {
    if ( array.length <= level ) {
      array = Arrays.copyOf ( array , level + 32 );
    }
  }

  public int get ( int level ) {
    resize ( level );
    return array[ level ];
  }

  public void removeUpperLevelsOptions ( int level ) {
    // Zeroes every counter above level and leaves level itself and everything below it unchanged.
    for ( int i = level + 1; i < array.length; i++ ) {
      array[ i ] = 0;
    }
  }

  /**
   * Sums indices 0 to level - 1, so the given level itself is excluded; for example, {2,0,3} with
   * level 2 gives 2.
   */
  public final int nofLowerLevelsOptions ( int level ) {
    resize ( level );
    int result = 0;
    for ( int i = 0; i < level; i++ ) {
      result += array[ i ];
    }
    return result;
  }

  /**
   * Returns, in ascending order, at most nofLevels indices below level whose counter is positive;
   * for example, {0,2,0,1} with level 4 and nofLevels 5 gives {1,3}.
   */
  public int[] getLowerLevelsWithOptions ( int level , int nofLevels ) {
    resize ( level );
    int[] newArray = new int[ nofLevels ];
    int size = 0;
    for ( int i = 0; i < level && size < nofLevels; i++ ) {
      if ( array[ i ] > 0 ) {
        newArray[ size ] = i;
        size++;
      }
    }
    return Arrays.copyOf ( newArray , size );
  }

  public boolean hasRemainingOptions () {
    for ( int i = 0; i < array.length; i++ ) {
      // Only a positive counter counts; zero or negative values do not.
      if ( array[ i ] > 0 ) {
        return true;
      }
    }
    return false;
  }

}
