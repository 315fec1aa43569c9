/*
 * Holder with final fields for one WaveDrom export: the ordered top-level wrappers, the wrappers
 * changed at each time stamp, the time window with its unit, and a source label. The list and map
 * are kept as given, so later changes by the caller show through here.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

class WaveDromExporterInput {

	private final List<WaveDromElementWrapper> elements;
	/**
	 * Keys are time stamps in ascending order; each set names the signals with a value at that
	 * time, and listed signals outside the set get a dot.
	 */
	private final TreeMap<Long, Set<WaveDromSignalWrapper>> signalsByTime;
	private final long startTime;
	private final long endTime;
	private final String timeUnit;
	private final String source;

	public WaveDromExporterInput(List<WaveDromElementWrapper> elements, TreeMap<Long, Set<WaveDromSignalWrapper>> signalsByTime, long startTime, long endTime, String timeUnit,
			String source) {
		this.elements = elements;
		this.signalsByTime = signalsByTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeUnit = timeUnit;
		this.source = source;
	}

	public List<WaveDromElementWrapper> getElements() {
		return elements;
	}

	public TreeMap<Long, Set<WaveDromSignalWrapper>> getSignalsByTime() {
		return signalsByTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public String getSource() {
		return source;
	}
}
