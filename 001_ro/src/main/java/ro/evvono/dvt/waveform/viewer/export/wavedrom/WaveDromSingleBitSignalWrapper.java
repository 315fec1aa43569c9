/*
 * Single-bit variant that adds nothing to the signal wrapper; only its type sets it apart.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

final class WaveDromSingleBitSignalWrapper extends WaveDromSignalWrapper {

  public WaveDromSingleBitSignalWrapper(int index, String name, TreeMap<Long, String> valuesByTime) {
    super(index, name, valuesByTime);
  }

}
