/*
 * Pairs one time change with the string value a signal takes at that time, and renders that value
 * for the signals-table row that shows it. Equality and hash use only the time change, so two
 * entries at the same time change are equal whatever their values; DVTVarModifQueue.add relies on
 * this to replace its tail instead of appending.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

public class DVTVCDVarModificationByTime implements TimeEvent{

	private TimeChangeWrapper timeChange;
	private String value;

	public DVTVCDVarModificationByTime(TimeChangeWrapper timeChange, String value) {
		super();
		this.timeChange = timeChange;
		this.value = value;
	}

	public TimeChangeWrapper getTimeChange() {
		return timeChange;
	}

	@Override
	public long getTime() {
		return timeChange.getTime();
	}
	
	@Override
	public String getValue() {
		return value;
	}

	public String formatValue(final WSignalsTableSignal signal, final DVTVCDSignalWrapper vcdSignalWrapper) {

		// A bit or bit-range row shows only its slice of the full value; the signal's width text
		// is parsed as an int for the slicing.
		if (signal instanceof WSignalsTableSingleBitChildSignal) {
			WSignalsTableSingleBitChildSignal bitChild1 = (WSignalsTableSingleBitChildSignal) signal;
			return DVTVCDUtilsCommon.bitValueAt(bitChild1.getBitIndex(), value, Integer.parseInt(vcdSignalWrapper.getWidth()), vcdSignalWrapper.isSelected());
		} else if (signal instanceof WSignalsTableMultiBitChildSignal) {
			WSignalsTableMultiBitChildSignal temp = (WSignalsTableMultiBitChildSignal) signal;
			return DVTVCDUtilsCommon.bitRangeValue(temp.getMsbIndex(), temp.getLsbIndex(), value, Integer.parseInt(vcdSignalWrapper.getWidth()));
		} else if (signal instanceof WSignalsTableStructSignal) {
			WSignalsTableStructSignal temp = (WSignalsTableStructSignal) signal;
			return DVTVCDUtilsCommon.bitRangeValue(temp.getMsbIndex(), temp.getLsbIndex(), value, Integer.parseInt(vcdSignalWrapper.getWidth()));
		} else {
			// Any other row shows the whole stored value.
			return value;
		}
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void fire() {
		// Releases the value; getValue returns null afterwards.
		value = null;		
	}
	
	public boolean isBinaryValue() {

		if (DVTVCDUtilsCommon.CONTAINS_DIGITS_PATTERN.matcher(value).matches()) {
			return true;
		}
		return false;
	}

	public boolean isHighZValue() {

		if (DVTVCDUtilsCommon.CONTAINS_Z_PATTERN.matcher(value).matches()) {
			return true;
		}
		return false;
	}

	public boolean isUnknownValue() {

		if (DVTVCDUtilsCommon.CONTAINS_X_PATTERN.matcher(value).matches()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(timeChange);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DVTVCDVarModificationByTime other = (DVTVCDVarModificationByTime) obj;

		return Objects.equals(timeChange, other.timeChange); 
	}	

	@Override
	public String toString() {
		// Prints, for example, "(10 -> 1)" for value 1 at time 10.
		return "(" + getTime() + " -> " + value + ")";
	}

	
}
