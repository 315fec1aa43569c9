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
 * Computes edge and level statistics for one signal over the interval [start, end], in the given
 * time unit.
 */
public class EdgesMetrics {
	private long start;
	private long end;
	private String unit;
	private int signalWidth;
	private long transitionCount;
	private long risingCount;
	private long fallingCount;
	private long highTime;
	private long lowTime;
	private DVTVCDSignalWrapper signalWrapper;
	private WSignalsTableSignal signal;

	public EdgesMetrics(long start, long end, String unit, int signalWidth,
			DVTVCDSignalWrapper signalWrapper, WSignalsTableSignal signal) {
		this.start = start;
		this.end = end;
		this.unit = unit;
		this.signalWidth = signalWidth;
		this.signalWrapper = signalWrapper;
		this.signal = signal;

		this.transitionCount = 0;
		this.risingCount = 0;
		this.fallingCount = 0;
		this.highTime = 0;
		this.lowTime = 0;
	}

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
		Iterable<DVTVCDVarModificationByTime> rel = signalWrapper.getChanges();
		TreeMap<?, DVTVCDVarClockInfo> clockChanges = signalWrapper.getClockChanges();
		List<DVTVCDVarModificationByTime> applicableChanges = new ArrayList<>();
		Iterable<DVTVCDVarModificationByTime> queue = signalWrapper.getModificationQueue();
		if (queue != null) {
			rel = queue;
			((DVTVarModifQueue) queue).seekTo(start);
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

		String startingValue = DVTVCDUtils.getValueAt(signalWrapper, start);
		String endingValue = DVTVCDUtils.getValueAt(signalWrapper, end);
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
				String time = Long.toString(clockInfo.getValueAt(partStart));
				DVTVCDVarModificationByTime virtualChange = new DVTVCDVarModificationByTime(
						new TimeChangeWrapper(partStart, 0L), time);
				changesUntilClockStart.add(virtualChange);
				accumulateTransitions(changesUntilClockStart);
			}
			if (partEnd != end) {
				String time = Long.toString(clockInfo.getValueAt(partEnd));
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
		long startVal = info.getValueAt(from);
		long endVal = info.getValueAt(to);
		long startEdge = info.getNextEdgeTime(from);
		long endEdge = info.getNextEdgeTime(to);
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
			String value = start.getValue(signal, signalWrapper);
			if (value.equals(end.getValue(signal, signalWrapper))) {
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
		String currVal = currCh.getValue(signal, signalWrapper);
		String prevVal = prevCh.getValue(signal, signalWrapper);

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

	/**
	 * When highTime and lowTime are both zero the division gives NaN.
	 */
	public String getHighPercentage() {
		if (signalWidth > 1) {
			return "Metric not applicable";
		}
		return "" + String.format("%.2f", highTime * 100d / (highTime + lowTime)) + "%";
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

	public String getHighTime() {
		if (signalWidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(highTime) + unit;
	}

	public String getLowTime() {
		if (signalWidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(lowTime) + unit;
	}
}
