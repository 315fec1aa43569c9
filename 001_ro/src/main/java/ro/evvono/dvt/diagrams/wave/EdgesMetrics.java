package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.TimeChangeWrapper;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * Class that contains the updated values for selected metrics on the selected
 * range
 */
public class EdgesMetrics {
	/**
	 * Metrics for one signal over [startTime, endTime]; counters start at zero and only grow as
	 * compute methods add to them.
	 */
	private long startTime, endTime;
	private String suffix;
	private int width;
	private long edgeCount;
	private long risingEdges;
	private long fallingEdges;
	private long highTime;
	private long lowTime;
	private DVTVCDSignalWrapper signal;
	private WSignalsTableSignal tableSignal;

	public EdgesMetrics(long startTime, long endTime, String suffix, int width, DVTVCDSignalWrapper signal,
			WSignalsTableSignal tableSignal) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.suffix = suffix;
		this.width = width;
		this.signal = signal;
		this.tableSignal = tableSignal;
		this.edgeCount = 0;
		this.risingEdges = 0;
		this.fallingEdges = 0;
		this.highTime = 0;
		this.lowTime = 0;
	}

	/**
	 * Gets from a list of DVTVCDVarModificationByTime the ones that are until a
	 * certain time and removes them from the list
	 */
	public List<DVTVCDVarModificationByTime> takeModificationsUpTo(List<DVTVCDVarModificationByTime> list, long time) {
		if (list.isEmpty()) {
			return list;
		}
		// Entries at exactly the given time are taken too; the caller's list is changed in place.
		List<DVTVCDVarModificationByTime> taken = list.stream().filter(x -> {
			if (x.getTime() <= time)
				return true;
			return false;
		}).collect(Collectors.toList());
		list.removeAll(taken);
		return taken;
	}

	/**
	 * Go to each clock edge, from the start to the end of the selected range, and
	 * each modification of a signal if there is no clock related to the selected
	 * signal and compute the metrics.
	 */
	public void computeMetrics() {
		Iterable<DVTVCDVarModificationByTime> modifQueue = signal.getModifications();
		TreeMap<Long, DVTVCDVarClockInfo> clockInfo = signal.getClockInfos();
		List<DVTVCDVarModificationByTime> modificationList = new ArrayList<DVTVCDVarModificationByTime>();
		DVTVarModifQueue queue = signal.getQueue();

		// When the signal has a queue it is used instead of the plain modifications, positioned at
		// startTime first.
		if (queue != null) {
			modifQueue = queue;
			queue.setCursor(startTime);
		}

		for (DVTVCDVarModificationByTime modification : modifQueue) {
			if (modification.getTime() > endTime)
				break;
			// Changes at exactly startTime are left out because the synthetic start entry added
			// below stands for them.
			if (modification.getTime() > startTime) {
				modificationList.add(modification);
			}
		}

		String initialValue = DVTVCDUtils.getSignalValueAt(signal, startTime);
		String lastValue = DVTVCDUtils.getSignalValueAt(signal, endTime);
		// Synthetic entries at both range ends let the duration loop cover the whole range; the
		// end one is appended before the start one is inserted at index 0.
		modificationList.add(new DVTVCDVarModificationByTime(new TimeChangeWrapper(endTime, 0), lastValue));
		modificationList.add(0, new DVTVCDVarModificationByTime(new TimeChangeWrapper(startTime, 0), initialValue));

		boolean clockV = false;
		for (Map.Entry<Long, DVTVCDVarClockInfo> x : clockInfo.entrySet()) {
			DVTVCDVarClockInfo cInfo = x.getValue();
			long firstClockTime = cInfo.getFirstTime();
			long lastClockTime = cInfo.getLastTime();
			// A clock counts if it starts or ends inside the range, or covers the range entirely.
			if (((firstClockTime <= endTime && firstClockTime >= startTime)
					|| (lastClockTime <= endTime && lastClockTime >= startTime))
					|| (firstClockTime <= startTime && lastClockTime >= endTime)) {
				long clockStartTime = startTime;
				if (firstClockTime > startTime) {
					clockStartTime = firstClockTime;
				}
				long clockEndTime = endTime;
				if (lastClockTime < endTime) {
					clockEndTime = lastClockTime;
				}
				accumulateClockEdges(cInfo, clockStartTime, clockEndTime);
				List<DVTVCDVarModificationByTime> modificationsUntilCurrentClockStartTime = takeModificationsUpTo(
						modificationList, clockStartTime);
				// Modifications before the clock start are measured up to the clock's value at
				// that moment, so the gap before the clock is not lost.
				if (clockStartTime != startTime) {
					DVTVCDVarModificationByTime clockStartTimeModification = new DVTVCDVarModificationByTime(
							new TimeChangeWrapper(clockStartTime, 0), Long.toString(cInfo.getValueAt(clockStartTime)));
					modificationsUntilCurrentClockStartTime.add(clockStartTimeModification);
					accumulateModifications(modificationsUntilCurrentClockStartTime);
				}
				if (clockEndTime != endTime) {
					DVTVCDVarModificationByTime clockEndTimeModification = new DVTVCDVarModificationByTime(
							new TimeChangeWrapper(clockEndTime, 0), Long.toString(cInfo.getValueAt(clockEndTime)));
					// After the clock ends, measurement restarts at its end time with the clock's
					// last value.
					modificationList.add(0, clockEndTimeModification);
				}
				// A clock reaching endTime covers the rest of the range, so the remaining
				// modifications are not counted.
				if (clockEndTime == endTime) {
					clockV = true;
					break;
				}
			}
		}
		if (!clockV) {
			accumulateModifications(modificationList);
		}
	}

	/**
	 * Computes and adds the metrics for the selected clock, from the clock edge
	 * at the start of the selected range to the clock edge at the end of the
	 * selected range
	 * 
	 * @param cInfo Clock information for the selected clock signal
	 * @param startTime Start time of the selected range
	 * @param endTime End time of the selected range
	 */
	public void accumulateClockEdges(DVTVCDVarClockInfo cInfo, long startTime, long endTime) {
		// getValueAt is read as 0 or 1 here; the arithmetic below depends on that.
		long initialClockTime = cInfo.getValueAt(startTime);
		long lastClockTime = cInfo.getValueAt(endTime);
		long firstEdgeTime = cInfo.getEdgeTime(startTime);
		long lastEdgeTime = cInfo.getEdgeTime(endTime);
		long clockPeriod = cInfo.getPeriod();

		// Edges from the first edge up to endTime, inclusive, e.g. first edge 5, end 25, period 10
		// gives 3.
		long countClockEdges = (endTime - firstEdgeTime) / clockPeriod + 1;
		if (countClockEdges == 1 && initialClockTime == lastClockTime) {
			countClockEdges = 0;
		}
		// Starting low, edges alternate rising first: 3 edges from 0 give 2 rising and 1 falling;
		// from 1 give 1 rising.
		long risingEdges = (countClockEdges + 1 - initialClockTime) / 2;
		long fallingEdges = countClockEdges - risingEdges;

		long edgeCountBetweenFirstAndLastClock = (lastEdgeTime - firstEdgeTime) / clockPeriod;
		long highTimeEdges;
		if (initialClockTime == 1) {
			highTimeEdges = edgeCountBetweenFirstAndLastClock / 2 * clockPeriod;
		} else {
			highTimeEdges = (edgeCountBetweenFirstAndLastClock + 1) / 2 * clockPeriod;
		}

		// Whole periods between first and last edge are split between high and low by the starting
		// level.
		long lowTimeEdges = (edgeCountBetweenFirstAndLastClock * clockPeriod) - highTimeEdges;
		// The partial stretches before the first edge and after the last are added to the level in
		// force there; lastDiff is subtracted as lastEdgeTime - endTime.
		long firstDiff = firstEdgeTime - startTime;
		long lastDiff = lastEdgeTime - endTime;
		if (initialClockTime == 1) {
			highTimeEdges += firstDiff;
		} else {
			lowTimeEdges += firstDiff;
		}
		if (lastClockTime == 1) {
			highTimeEdges -= lastDiff;
		} else {
			lowTimeEdges -= lastDiff;
		}

		this.edgeCount += countClockEdges;
		this.fallingEdges += fallingEdges;
		this.risingEdges += risingEdges;
		this.highTime += highTimeEdges;
		this.lowTime += lowTimeEdges;
	}

	/**
	 * This method accumulates the total high time and the total low time from a
	 * list of modifications of a selected signal by traversing through this list
	 * and for each modification computing the total high time/low time. Also, it
	 * computes the number of edges, the number of rising edges and the number of
	 * falling edges of this signal, based on the modifications in the list.
	 * 
	 * It is also managed the case when the list holds only two modifications with
	 * the same value that enclose the whole selected range
	 *
	 * @param modifList
	 *            List of modifications of a selected signal
	 */
	public void accumulateModifications(List<DVTVCDVarModificationByTime> modifList) {
		// Fewer than two entries give no interval to measure.
		if (modifList == null || modifList.size() < 2) {
			return;
		}
		if (modifList.size() == 2) {
			DVTVCDVarModificationByTime prevModif = modifList.get(0);
			DVTVCDVarModificationByTime crtModif = modifList.get(1);
			String prevModifValue = prevModif.formatValue(tableSignal, signal);
			if (prevModifValue.equals(crtModif.formatValue(tableSignal, signal))) {
				long prevTime = prevModif.getTime();
				long time = crtModif.getTime();
				// Two equal values enclosing the whole range: the range length is credited to one
				// level and no edge is counted.
				if (startTime >= prevTime && endTime < time) {
					long diff = endTime - startTime;
					if ("1".equals(prevModifValue)) {
						this.highTime += diff;
					} else {
						this.lowTime += diff;
					}
					return;
				}
			}
		}
		DVTVCDVarModificationByTime prevModif = modifList.get(0);
		for (int i = 1; i < modifList.size(); i++) {
			DVTVCDVarModificationByTime crtModif = modifList.get(i);
			accumulateTransition(prevModif, crtModif);
			prevModif = crtModif;
		}
	}

	/**
	 * This method computes the high time and the low time of a signal for two
	 * consecutive modifications, and in case the values differ and the second
	 * modification is not after the end of the range, it computes the number of
	 * edges of this signal and if the width of the signal is 1, it increments the
	 * number of risingEdges or the number of fallingEdges depending on the second
	 * value of the two consecutive modifications
	 *
	 * @param prevModif
	 *            Previous modification of a signal
	 * @param crtModif
	 *            The next modification of the signal
	 */
	private void accumulateTransition(DVTVCDVarModificationByTime prevModif, DVTVCDVarModificationByTime crtModif) {
		String crtModifValue = crtModif.formatValue(tableSignal, signal);
		String prevModifValue = prevModif.formatValue(tableSignal, signal);
		long prevTime = prevModif.getTime();
		long time = crtModif.getTime();
		if ("1".equals(prevModifValue)) {
			this.highTime += clippedDuration(time, prevTime);
		}
		if ("0".equals(prevModifValue)) {
			this.lowTime += clippedDuration(time, prevTime);
		}
		if (prevModifValue.equals(crtModifValue))
			return;

		// Value changes past endTime are not counted as edges.
		if (time <= endTime) {
			this.edgeCount++;
		}
		// Rising and falling counts are kept only for single-bit signals.
		if (width > 1)
			return;
		if ("1".equals(crtModifValue) && time <= endTime) {
			this.risingEdges++;
		} else if ("0".equals(crtModifValue) && time <= endTime) {
			this.fallingEdges++;
		}

	}

	private long clippedDuration(long time, long prevTime) {
		// Clips the interval to the range, e.g. range 10..50, interval 5..20 gives 10.
		if (prevTime < startTime) {
			return time - startTime;
		} else if (time > endTime) {
			return endTime - prevTime;
		}
		return time - prevTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getSuffix() {
		return suffix;
	}

	public int getWidth() {
		return width;
	}

	public String getHighPercentage() {
		/* Metric not applicable */
		if (width > 1) {
			return "Metric not applicable";
		}
		// With zero high and low time this divides by zero and formats as NaN.
		return String.format("%.2f", ((double) highTime) * 100 / (highTime + lowTime)) + "%";
	}

	public long getEdgeCount() {
		return this.edgeCount;
	}

	public String getRisingEdges() {
		/* Metric not applicable */
		if (width > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(risingEdges);
	}

	public String getFallingEdges() {
		/* Metric not applicable */
		if (width > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(fallingEdges);
	}

	public String getHighTime() {
		/* Metric not applicable */
		if (width > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(highTime) + suffix;
	}

	public String getLowTime() {
		/* Metric not applicable */
		if (width > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(lowTime) + suffix;
	}
}
