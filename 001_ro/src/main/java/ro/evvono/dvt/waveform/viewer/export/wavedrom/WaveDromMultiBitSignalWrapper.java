/*
 * Signal wrapper with a second text buffer in which each appended value is followed by a space.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

final class WaveDromMultiBitSignalWrapper extends WaveDromSignalWrapper {

  private StringBuilder buffer2;

  public WaveDromMultiBitSignalWrapper(int index, String name, TreeMap<Long, String> valuesByTime) {
    super(index, name, valuesByTime);

    buffer2 = new StringBuilder();
  }

  public void appendValue2(String value) {
    // For example, appending "a" and then "b" leaves "a b " in buffer2.
    buffer2.append(value).append(" ");
  }

  public StringBuilder getBuffer2() {
    return buffer2;
  }

}
