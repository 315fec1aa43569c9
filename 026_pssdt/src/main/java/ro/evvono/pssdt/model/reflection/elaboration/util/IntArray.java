/*
 * Keeps a growable list of ints by appending into a backing array, which grows by 16 slots
 * whenever it is full. toArray returns a copy trimmed to the current size.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.io.Serializable;
import java.util.Arrays;

public class IntArray implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final int SIZE_INCREMENT = 16;
  private int[] values;
  private int size;

  public IntArray() {
    this(SIZE_INCREMENT);
  }

  public IntArray(int arraySize) {
    this.values = new int[arraySize];
    size = 0;
  }

  public void add(int value) {
    if (size == values.length) {
      // Growth is linear: a full 16-slot array becomes 32 on the 17th add, and an initial size of
      // 0 grows to 16 on the first add.
      values = Arrays.copyOf(values, values.length + SIZE_INCREMENT);
    }
    values[size] = value;
    size++;
  }

  public int getSize() {
    return size;
  }

  public int[] toArray() {
    return Arrays.copyOf(values, size);
  }
}
