/*
 * Pairs a DVTVCDUtilsCommon TimeScales value with a TimeNumbers value; each getter returns the
 * field whose type it declares, so getNumbers reads the field named scales.
 */
package ro.evvono.dvt.ui.waveviewer;

public class TimeScaleInfo {

	private final DVTVCDUtilsCommon.TimeScales numbers;

	private final DVTVCDUtilsCommon.TimeNumbers scales;

	public TimeScaleInfo(DVTVCDUtilsCommon.TimeScales numbers, DVTVCDUtilsCommon.TimeNumbers scales) {
		this.numbers = numbers;
		this.scales = scales;
	}

	public DVTVCDUtilsCommon.TimeNumbers getNumbers() {
		return scales;
	}

	public DVTVCDUtilsCommon.TimeScales getScales() {
		return numbers;
	}
}
