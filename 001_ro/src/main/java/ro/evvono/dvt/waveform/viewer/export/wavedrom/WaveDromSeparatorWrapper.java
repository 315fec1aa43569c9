/*
 * Marks a separator entry, carrying only an index and a name.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

class WaveDromSeparatorWrapper extends WaveDromElementWrapper {
  public WaveDromSeparatorWrapper(int index, String name) {
    super(index, name);
  }
}
