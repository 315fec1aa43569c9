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
 * <p>
 * Computes edge and level statistics for one signal over the interval [start, end], in the given
 * time unit.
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
		this.start = startTime;
		this.end = endTime;
		this.unit = suffix;
		this.signalWidth = width;
		this.signalWrapper = signal;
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
			long firstClockTime = cInfo.getStartTime();
			long lastClockTime = cInfo.getEndTime();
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
							new TimeChangeWrapper(clockStartTime, 0), Long.toString(cInfo.valueAt(clockStartTime)));
					modificationsUntilCurrentClockStartTime.add(clockStartTimeModification);
					accumulateModifications(modificationsUntilCurrentClockStartTime);
				}
				if (clockEndTime != endTime) {
					DVTVCDVarModificationByTime clockEndTimeModification = new DVTVCDVarModificationByTime(
							new TimeChangeWrapper(clockEndTime, 0), Long.toString(cInfo.valueAt(clockEndTime)));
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
		long initialClockTime = cInfo.valueAt(startTime);
		long lastClockTime = cInfo.valueAt(endTime);
		long firstEdgeTime = cInfo.nextEdge(startTime);
		long lastEdgeTime = cInfo.nextEdge(endTime);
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

	private long start;
	private long end;
	private String unit;
	private int signalWidth;
	private long transitionCount;
	private long risingCount;
	private long fallingCount;
	private DVTVCDSignalWrapper signalWrapper;

	/**
	 * Get a head of the given list until the given time; the head is removed
	 * from the given list.
	 */
	public List<DVTVCDVarModificationByTime> takeUntil(List<DVTVCDVarModificationByTime> list,
			long time) {
		if (list.isEmpty())
			return list;
		List<DVTVCDVarModificationByTime> head = list.stream().filter(change -> {
			if (change.getTime() <= time) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
		// removeAll relies on equals, so duplicates equal to a moved change are removed too.
		list.removeAll(head);
		return head;
	}

	/**
	 * Splits the interval into clock-covered spans, which are computed arithmetically, and plain
	 * spans, which are counted change by change.
	 */
	public void collectWaveform() {
		Iterable<DVTVCDVarModificationByTime> rel = signalWrapper.getModifications();
		TreeMap<?, DVTVCDVarClockInfo> clockChanges = signalWrapper.getClockInfos();
		List<DVTVCDVarModificationByTime> applicableChanges = new ArrayList<>();
		Iterable<DVTVCDVarModificationByTime> queue = signalWrapper.getQueue();
		if (queue != null) {
			rel = queue;
			((DVTVarModifQueue) queue).setCursor(start);
		}
		// Changes at or before start are skipped because the synthetic start change below already
		// carries the value at start.
		for (DVTVCDVarModificationByTime currentChange : rel) {
			if (currentChange.getTime() > end) {
				break;
			}
			if (currentChange.getTime() <= start) {
				continue;
			}
			applicableChanges.add(currentChange);
		}

		String startingValue = DVTVCDUtils.getSignalValueAt(signalWrapper, start);
		String endingValue = DVTVCDUtils.getSignalValueAt(signalWrapper, end);
		// Synthetic changes at start and end close the interval, so every real change has a
		// neighbour on both sides.
		DVTVCDVarModificationByTime endingChange = new DVTVCDVarModificationByTime(
				new TimeChangeWrapper(end, 0L), endingValue);
		applicableChanges.add(endingChange);
		DVTVCDVarModificationByTime startingChange = new DVTVCDVarModificationByTime(
				new TimeChangeWrapper(start, 0L), startingValue);
		applicableChanges.add(0, startingChange);
		boolean allDone = false;
		for (Map.Entry<?, DVTVCDVarClockInfo> entry : clockChanges.entrySet()) {
			DVTVCDVarClockInfo clockInfo = entry.getValue();
			long clockStart = clockInfo.getStartTime();
			long clockEnd = clockInfo.getEndTime();

			// clock changed before elapsed selection or after
			if (((clockStart > end) || (clockStart < start))
					&& ((clockEnd > end) || (clockEnd < start))
					&& ((clockStart > start) || (clockEnd < end))) {
				continue;
			}
			long partStart = start;
			if (clockStart > start) {
				partStart = clockStart;
			}
			long partEnd = end;
			if (clockEnd < partEnd) {
				partEnd = clockEnd;
			}
			accumulateClock(clockInfo, partStart, partEnd);
			List<DVTVCDVarModificationByTime> changesUntilClockStart = takeUntil(applicableChanges,
					partStart);
			// this will help us at the counting of transitions
			if (partStart != start) {
				// A virtual change at the clock start makes the segment ending there count its
				// transition into the clock value.
				String time = Long.toString(clockInfo.valueAt(partStart));
				DVTVCDVarModificationByTime virtualChange = new DVTVCDVarModificationByTime(
						new TimeChangeWrapper(partStart, 0L), time);
				changesUntilClockStart.add(virtualChange);
				accumulateTransitions(changesUntilClockStart);
			}
			if (partEnd != end) {
				String time = Long.toString(clockInfo.valueAt(partEnd));
				DVTVCDVarModificationByTime virtualChange = new DVTVCDVarModificationByTime(
						new TimeChangeWrapper(partEnd, 0L), time);
				// A virtual change at the clock end becomes the first change of the plain span
				// that follows.
				applicableChanges.add(0, virtualChange);
			}
			// Once a clock span reaches the interval end, nothing is left to count change by
			// change.
			if (partEnd == end) {
				allDone = true;
				break;
			}
		}
		if (!allDone) {
			accumulateTransitions(applicableChanges);
		}
	}

	/**
	 * It is assumed that the given time range is within the VCD range for the
	 * given clock
	 */
	public void accumulateClock(DVTVCDVarClockInfo info, long from, long to) {
		long startVal = info.valueAt(from);
		long endVal = info.valueAt(to);
		long startEdge = info.nextEdge(from);
		long endEdge = info.nextEdge(to);
		long period = info.getPeriod();
		long allPeriods = (to - startEdge) / period + 1;
		// A single edge with equal values at both ends means no edge happened inside the span.
		if ((allPeriods == 1) && (startVal == endVal)) {
			allPeriods = 0;
		}
		long oneCount = (allPeriods + 1 - startVal) / 2;
		long zeroCount = allPeriods - oneCount;
		long partPeriods = (endEdge - startEdge) / period;

		long oneTime = (startVal == 1 ? partPeriods / 2 : (partPeriods + 1) / 2) * period;
		long zeroTime = partPeriods * period - oneTime;

		// The partial span before the first edge goes to the starting level; the overshoot past
		// "to" is taken off the ending level.
		long oneTimeHead = startEdge - from;
		long oneTimeTail = endEdge - to;
		if (startVal == 1) {
			oneTime += oneTimeHead;
		} else {
			zeroTime += oneTimeHead;
		}
		if (endVal == 1) {
			oneTime -= oneTimeTail;
		} else {
			zeroTime -= oneTimeTail;
		}
		transitionCount += allPeriods;
		fallingCount += zeroCount;
		risingCount += oneCount;
		highTime += oneTime;
		lowTime += zeroTime;
	}

	/**
	 * Needs at least two changes to form a segment.
	 */
	public void accumulateTransitions(List<DVTVCDVarModificationByTime> list) {
		if ((list == null) || (list.size() < 2)) {
			return;
		}

		// we have just an unchanged waveform in the given range
		if (list.size() == 2) {
			DVTVCDVarModificationByTime start = list.get(0);
			DVTVCDVarModificationByTime end = list.get(1);
			String value = start.formatValue(tableSignal, signalWrapper);
			if (value.equals(end.formatValue(tableSignal, signalWrapper))) {
				// now we have to find if the interval was extended by the
				// injection of virtual start/end time changes
				long from = start.getTime();
				long to = end.getTime();
				// Both bounds lie beyond the interval, so the constant value holds for the whole
				// interval.
				if ((this.start >= from) && (this.end < to)) {
					// it's the case of implicit start and end
					long timeElapsed = this.end - this.start;
					if ("1".equals(value)) {
						highTime += timeElapsed;
					} else {
						lowTime += timeElapsed;
					}
					return;
				}
			}
		}

		DVTVCDVarModificationByTime prevCh = list.get(0);
		for (int i = 1; i < list.size(); ++i) {
			DVTVCDVarModificationByTime currCh = list.get(i);
			accumulateSegment(prevCh, currCh);
			prevCh = currCh;
		}
	}

	/**
	 * Utility method for factoring out the actual accumulation of one segment
	 * delimited by two consecutive value changes
	 */
	private void accumulateSegment(DVTVCDVarModificationByTime prevCh,
			DVTVCDVarModificationByTime currCh) {
		String currVal = currCh.formatValue(tableSignal, signalWrapper);
		String prevVal = prevCh.formatValue(tableSignal, signalWrapper);

		long currChTime = currCh.getTime();
		long prevChTime = prevCh.getTime();
		// Only the values "1" and "0" add time; other values such as x or z add none.
		if ("1".equals(prevVal)) {
			highTime += overlapDuration(currChTime, prevChTime);
		} else if ("0".equals(prevVal)) {
			lowTime += overlapDuration(currChTime, prevChTime);
		}

		// skip changes which are identical to the previous one
		if (prevVal.equals(currVal)) {
			return;
		}
		// counting transition if the change is done within the interval of
		// interest
		if (currChTime <= end) {
			++transitionCount;
		}
		// Rising and falling counts apply to single-bit signals only; wider signals count plain
		// transitions.
		if (signalWidth > 1) {
			return;
		}
		if (("1".equals(currVal)) && (currChTime <= end)) {
			++risingCount;
		} else if (("0".equals(currVal)) && (currChTime <= end)) {
			++fallingCount;
		}
	}

	/**
	 * Utility method for cutting the interval between the two given change
	 * times to the elapsed interval
	 */
	private long overlapDuration(long currChTime, long prevChTime) {
		long overlapStart = prevChTime;
		long overlapEnd = currChTime;
		if (prevChTime < start) {
			overlapStart = start;
			return overlapEnd - overlapStart;
		}
		if (currChTime > end) {
			overlapEnd = end;
			return overlapEnd - overlapStart;
		}
		return currChTime - prevChTime;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String getUnit() {
		return unit;
	}

	public int getSignalWidth() {
		return signalWidth;
	}

	public long getTransitionCount() {
		return transitionCount;
	}

	public String getRisingCount() {
		if (signalWidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(risingCount);
	}

	public String getFallingCount() {
		if (signalWidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(fallingCount);
	}
}
