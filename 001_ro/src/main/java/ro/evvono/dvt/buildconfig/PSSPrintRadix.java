/*
 * Pairs each print radix with its numeric base, read through value().
 */
package ro.evvono.dvt.buildconfig;

public enum PSSPrintRadix implements IBuildConfigEnum {
  DEC(10),
  HEX(16),
  BIN(2);

  private int value;

  private PSSPrintRadix(int v) {
    this.value = v;
  }
  
  int value() {
    return value;
  }
}
