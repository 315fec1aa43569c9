/*
 * Signal entry that pairs a change map keyed by time with a text buffer that callers fill value by
 * value.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

class WaveDromSignalWrapper extends WaveDromElementWrapper {
  private final TreeMap<Long, String> valuesByTime;
  private final StringBuilder buffer;


  public WaveDromSignalWrapper(int index, String name, TreeMap<Long, String> valuesByTime) {
    super(index, name);
    // Stores the caller's map reference as given.
    this.valuesByTime = valuesByTime;

    buffer = new StringBuilder();
  }

  public TreeMap<Long, String> getValuesByTime() {
    return valuesByTime;
  }

  public String getValueAt(Long time) {
    // Returns null when no change is recorded at exactly that time.
    return valuesByTime.get(time);
  }

  public void appendValue(String value) {
    // Appends with no separator between values.
    buffer.append(value);
  }

  public StringBuilder getBuffer() {
    return buffer;
  }

}
