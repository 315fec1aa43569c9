package ro.evvono.dvt.waveform.viewer.export.wavedrom;

/**
 * One element of a WaveDrom export: a signal, a separator or a group, with its position in the
 * exported table and its name.
 */
abstract class WaveDromElementWrapper {
  /**
   * Position of the element in the exported table, fixed when the element is made.
   */
  private final int index;
  private final String name;

  public WaveDromElementWrapper(int index, String name) {
    this.index = index;
    this.name = name;
  }

  public String getName() {
    return name;
  }

}
