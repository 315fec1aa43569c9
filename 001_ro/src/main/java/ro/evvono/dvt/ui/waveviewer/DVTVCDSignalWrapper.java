/*
 * Stores one waveform signal's value changes and clock runs, and answers what the signal shows at
 * a given time. Callers fill the change deque either newest-first (cursor mode and push) or
 * oldest-first (append mode), and getValueAt expects newest-first order. When a parent is set, the
 * getters for the queue, modifications, clock infos, alias and highlight flag return the parent's
 * state, so derived signals read one shared store. The adding methods, getValueAt and getLastTime
 * use this wrapper's own fields. dispose fires every held event and then sets the fields to null.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public class DVTVCDSignalWrapper extends AbstractDVTWaveformSignalWrapper {
	/**
	 * Bit width as given at construction or by setWidth, returned by getWidth2.
	 */
	private int width4;
	private boolean hidden;
	/**
	 * Null for a top-level signal; when set, the delegating getters read from it.
	 */
	private DVTVCDSignalWrapper parent;

	private String alias;
	
	/**
	 * Entry order depends on how entries were added: front for cursor mode and push, back for
	 * append mode.
	 */
	protected ConcurrentLinkedDeque<DVTVCDVarModificationByTime> modifications;
	/**
	 * Keyed by end time when added through addClockInfo and by start time when added through
	 * putClockInfo; lastEntry is taken as the most recent clock.
	 */
	private TreeMap<Long, DVTVCDVarClockInfo> clockInfos;
	protected boolean highlighted;

	protected DVTVarModifQueue<DVTVCDVarModificationByTime> queue;

	public DVTVCDSignalWrapper(String code4, int width4, String type, String name, WSignalElementPath path) {
		super(code4, type, name, path);
		this.width4 = width4;
		modifications = new ConcurrentLinkedDeque<>();
		clockInfos = new TreeMap<>();
		parent = null;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setWidth(int width4) {
		this.width4 = width4;
	}

	public void setParent(DVTVCDSignalWrapper parent) {
		this.parent = parent;

	}

	public String getParentName() {
		return parent != null ? parent.getName() : null;
	}
	
	public void disposeQueue() {
		if(queue == null)
			return;
		queue.dispose();
		queue = null;
	}

	// signals with a parent share the parent's queue, modifications, clock infos and alias
	public DVTVarModifQueue<DVTVCDVarModificationByTime> getQueue() {
		if(parent == null)
			return queue;
		else
			return parent.getQueue();		
	}

	public void setQueue(DVTVarModifQueue<DVTVCDVarModificationByTime> queue) {
		this.queue = queue;
	}

	
	public void clearClockInfos() {
		clockInfos = new TreeMap<>();
	}

	public void addModificationAt(TimeChangeWrapper timeChange, String value, boolean cursor) {
		if (cursor) {
			DVTVCDVarModificationByTime lastModification;
			// In cursor mode, a second value at the same time overwrites the front entry, so one
			// time never gets two entries at the front.
			if ((lastModification = modifications.peekFirst()) != null && lastModification.getTime() == timeChange.getTime()) {
				lastModification.setValue(value);
			} else {
				modifications.addFirst(new DVTVCDVarModificationByTime(timeChange, value));
			}
		} else {
			DVTVCDVarModificationByTime lastModification;
			// In append mode, a repeated time at the back overwrites the last value instead of
			// adding a duplicate.
			if ((lastModification = modifications.peekLast()) != null && lastModification.getTime() == timeChange.getTime()) {
				lastModification.setValue(value);
			} else {
				modifications.add(new DVTVCDVarModificationByTime(timeChange, value));
			}
			
			
		}
	}
	
	public void pushModification(TimeChangeWrapper timeChange, String value) {
		// push is addFirst without the same-time merge that addModificationAt does.
		modifications.push(new DVTVCDVarModificationByTime(timeChange, value));
	}
	
	public void clearModifications() {
		modifications.clear();
	}

	/**
	 * Assumes newest-first order as built by cursor mode or push: walks from the latest change and
	 * stops at the first one not after time. Example: entries at 30, 20, 10 and time 15 give the
	 * value at 10; time 35 gives the value at 30.
	 */
	public String getValueAt(int time) {
		String lastValue = null;
		for (DVTVCDVarModificationByTime modification : modifications) {
			// Entries after the requested time are skipped, and each one is remembered on the way.
			if (time < modification.getTime()) {
				lastValue = modification.getValue();
			} else {
				return modification.getValue();
			}
		}
		// Reached only when every entry is after the time. With entries 30, 20, 10 and time 5,
		// this returns the value at 10; it returns null if the deque is empty.
		return lastValue;
	}

	public int getWidth2() {
		return width4;
	}

	public String getValue2(boolean includeFullName) {
		// Returns the placeholder "N/A" when the signal has no element path.
		if (path == null) {
			return "N/A";
		} else {
			if (includeFullName) {
				return path.getFullName();
			} else {
				return path.getName();
			}
		}
		
	}

	public ConcurrentLinkedDeque<DVTVCDVarModificationByTime> getModifications() {
		if (parent == null) {
			return modifications;
		} else {
			return parent.getModifications();
		}
	}
	
	public long getLastTime() {
		// Returns -1 for an empty deque; otherwise returns the time of the entry at the deque's
		// back, which is the newest in append order.
		if(modifications.isEmpty())
			return -1;
		
		DVTVCDVarModificationByTime modif = modifications.peekLast();
		if(modif==null)
			return -1;
		else
			return modif.getTime();
	}

	public TreeMap<Long, DVTVCDVarClockInfo> getClockInfos() {
		if (parent == null) {
			return clockInfos;
		} else {
			return parent.getClockInfos();
		}
	}

	public String getAlias() {
		if (parent == null) {
			return alias;
		} else {
			return parent.getAlias();
		}
	}

	public void setAlias(String alias) {
		if (parent != null) {
			// signals with a parent use the parent's alias
			return;
		}
		this.alias = alias;
	}

	public void addClockInfo(long indexStart, long total, int half, ConcurrentLinkedDeque<DVTVCDVarModificationByTime> allModifications) {
		// A new clock is added only if it does not end before the last one. For example, if the
		// last clock ends at 100, a total of 90 is ignored and a total of 120 is stored under key
		// 120.
		if (clockInfos.isEmpty() || clockInfos.lastEntry().getValue().getEndTime() <= total) {
			clockInfos.put(total, new DVTVCDVarClockInfo(indexStart, total, half));
			// Each time change in the passed deque is flagged as a clock edge, not just the
			// entries of this signal.
			for (DVTVCDVarModificationByTime modification : allModifications) {
				modification.getTimeChange().markAsClock();
			}
		}
	}
	
	public void putClockInfo(DVTVCDVarClockInfo clockInfo) {
		clockInfos.put(clockInfo.getStartTime(), clockInfo);
	}

	public void extendLastClock(long idx) {
		if (clockInfos.isEmpty()) {
			return;
		}
		DVTVCDVarClockInfo val = clockInfos.lastEntry().getValue();

		// Extends the clock but never shortens it: idx 50 on a clock ending at 80 has no effect.
		if (val.getEndTime() < idx) {
			val.extendTo(idx);
		}
	}

	/**
	 * A value that does not follow the clock ends the last clock; its end time stays at the last
	 * edge that followed it.
	 */
	public void breakClockAt(long timeStamp) {
		TreeMap<Long, DVTVCDVarClockInfo> infos = getClockInfos();
		if (infos == null || infos.isEmpty()) {
			return;
		}
		// Goes through getClockInfos, so a child signal ends the clock in its parent's map.
		infos.lastEntry().getValue().markEnded();
	}

	public void dispose() {

		if(queue != null) {
			// Resetting the cursor to 0 makes the queue iterator start at head, so fire reaches
			// events before any checkpoint.
			queue.setCursor(0);
			for(DVTVCDVarModificationByTime modif : queue) {
				if(modif != null)
					modif.fire();			
			}
			queue.dispose();
			queue = null;
		}
		
		if (modifications != null) {
			for(DVTVCDVarModificationByTime modif : modifications)
				if(modif != null)
					modif.fire();
			modifications.clear();
			modifications = null;
		}

		if(clockInfos != null) {		
			for(Map.Entry<Long, DVTVCDVarClockInfo> entry : clockInfos.entrySet()) {
				DVTVCDVarClockInfo clockInfo = entry.getValue();
				if(clockInfo!=null)
					clockInfo.release();
			}
			clockInfos.clear();
			clockInfos = null;
		}
		alias = null;
		name = null;
		type = null;
		width = null;
		parent = null;
		path = null;
	}


	@Override
	public String toString() {
		return path.toString();
	}

	/**
	 * Value before the first recorded change: unknown, which a dump writes as x.
	 */
	public String getDefaultValue() {
		return "x";
	}

	public boolean isHighlighted() {
		// Reads the parent's field directly, so a child's own setHighlighted value is ignored
		// while it has a parent.
		return parent != null ? parent.highlighted : highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
