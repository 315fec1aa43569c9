/*
 * A class that cannot be instantiated and whose only method wraps a BigInteger as a [31:0]
 * VlogBitVector built by createWithFlagsAndValue.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

public class VlogIntegerNumberFactory {

  private VlogIntegerNumberFactory() {
  }
  
  public final static VlogBitVector create(BigInteger value) {
    return VlogBitVector.createWithFlagsAndValue(true, 31, 0, null, true, false, value);
  }
  
}
