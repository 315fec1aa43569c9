/*
 * Turns waveform-viewer table entries and parsed VCD signals into WaveDrom wrapper objects.
 * createElementWrapper dispatches on the element kind to group, separator or signal builders.
 * Signal builders take the value changes over a time window and pick a single-bit or multi-bit
 * wrapper. Values are normalized per time stamp: single bits become WaveDrom wave characters, and
 * multi-bit values are formatted in a radix and reduced to x or z when their whole body is unknown
 * or high-impedance. Builders return null when a needed piece is missing.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableHierarchialElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

class WaveDromElementWrapperFactory {

	/**
	 * The signal's current value string from getValue2(false) is passed on as the wrapper name.
	 * Width must parse as a positive integer: "1" gives a single-bit wrapper, "8" a multi-bit one
	 * with the signal's type as radix, while "0" or "abc" give null, the latter also logged.
	 */
	public static WaveDromSignalWrapper createVcdSignalWrapper(int id, DVTVCDSignalWrapper signalWrapper, TreeMap<Long, String> valuesByTime) {
		String signalValue = signalWrapper.getValue2(false);
		if (signalValue == null) {
			return null;
		}

		String width = signalWrapper.getWidth();
		if (width == null || width.isEmpty()) {
			return null;
		}

		int signalWidth;
		try {
			signalWidth = Integer.parseInt(width);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		if (signalWidth < 1) {
			return null;
		}

		if (signalWidth == 1) {
			return WaveDromElementWrapperFactory.createSingleBitWrapper(id, signalValue, valuesByTime);
		} else if (signalWidth > 1) {
			return WaveDromElementWrapperFactory.createMultiBitWrapper(id, signalValue, width, signalWrapper.getType(), valuesByTime);
		}

		return null;
	}

	/**
	 * Only groups, separators and signals are recognized; null or any other kind yields null. The
	 * time bounds, canvas and parser signals matter only for signals.
	 */
	public static WaveDromElementWrapper createElementWrapper(int id, WSignalsTableElement element, Long startTime, Long endTime, WCanvas canvas,
			LinkedHashMap<String, DVTVCDSignalWrapper> originalParserSignals) {
		if (element == null) {
			return null;
		}

		if (element instanceof WSignalsTableGroup) {
			WSignalsTableGroup group = (WSignalsTableGroup) element;
			return createGroupWrapper(id, group);
		}

		if (element instanceof WSignalsTableSeparator) {
			WSignalsTableSeparator separator = (WSignalsTableSeparator) element;
			return createSeparatorWrapper(id, separator);
		}

		if (element instanceof WSignalsTableSignal) {
			WSignalsTableSignal signal = (WSignalsTableSignal) element;
			return createTableSignalWrapper(id, signal, startTime, endTime, canvas, originalParserSignals);
		}

		return null;
	}

	/**
	 * A group may have an empty label, only a null one is refused; separators need a non-empty
	 * label.
	 */
	private static WaveDromGroupWrapper createGroupWrapper(int id, WSignalsTableGroup group) {
		String name = group.getLabel();
		if (name == null) {
			return null;
		}

		return new WaveDromGroupWrapper(id, name);
	}

	private static WaveDromSeparatorWrapper createSeparatorWrapper(int id, WSignalsTableSeparator separator) {
		String name = separator.getLabel();
		if (name == null || name.isEmpty()) {
			return null;
		}

		return new WaveDromSeparatorWrapper(id, name);
	}

	/**
	 * Finds the parsed VCD signal keyed by the table signal's type string, asks the canvas parser
	 * for changes between startTime and endTime, and gives null when there are none. Hierarchical
	 * signals are named through DVTVCDUtils, others by display name. Multi-bit signals also need a
	 * non-empty format, used as radix, with the bit width passed as a string.
	 */
	private static WaveDromSignalWrapper createTableSignalWrapper(int id, WSignalsTableSignal signal, Long startTime, Long endTime, WCanvas canvas,
			LinkedHashMap<String, DVTVCDSignalWrapper> originalParserSignals) {
		String signalType = signal.getType();
		if (signalType == null || signalType.isEmpty()) {
			return null;
		}

		DVTVCDSignalWrapper parserSignal = originalParserSignals.get(signalType);
		if (parserSignal == null) {
			return null;
		}

		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return null;
		}

		TreeMap<Long, String> valuesByTime = DVTVCDUtils.getChangesForElement(parser, parserSignal, signal, startTime, endTime);

		if (valuesByTime == null || valuesByTime.isEmpty()) {
			return null;
		}

		// get all signals names/values
		String signalLabel = null;
		if (signal instanceof ISignalsTableHierarchialElement) {
			ISignalsTableHierarchialElement hSignal = (ISignalsTableHierarchialElement) signal;
			signalLabel = DVTVCDUtils.getSignalDisplayName(hSignal);
		} else {
			signalLabel = signal.getDisplayName();
		}

		if (signalLabel != null && !signalLabel.isEmpty()) {
			if (signal instanceof WSignalsTableSingleBitSignal) {
				return createSingleBitWrapper(id, signalLabel, valuesByTime);
			} else if (signal instanceof WSignalsTableMultiBitSignal) {
				WSignalsTableMultiBitSignal multiBitSignal = (WSignalsTableMultiBitSignal) signal;
				int width = multiBitSignal.getBitWidth();
				String radix = multiBitSignal.getFormat();
				if (radix == null || radix.isEmpty()) {
					return null;
				}
				return createMultiBitWrapper(id, signalLabel, String.valueOf(width), radix, valuesByTime);
			}
		}

		return null;
	}

	/**
	 * Normalizes into a fresh map, so the caller's valuesByTime keeps its raw values.
	 */
	private static WaveDromSingleBitSignalWrapper createSingleBitWrapper(int id, String name, TreeMap<Long, String> valuesByTime) {
		if (name == null || name.isEmpty()) {
			return null;
		}

		TreeMap<Long, String> values = new TreeMap<Long, String>();
		for (Map.Entry<Long, String> entry : valuesByTime.entrySet()) {
			values.put(entry.getKey(), normalizeBit(entry.getValue()));
		}

		return new WaveDromSingleBitSignalWrapper(id, name, values);
	}

	/**
	 * Matching is case-insensitive: "1", "0", "X" and "z" map to their wave characters, and
	 * anything else, such as "10", maps to BIT_UNKNOWN.
	 */
	private static String normalizeBit(String value) {
		String val = value.toLowerCase();
		if (WaveDromExporterConstants.VALUE_ONE.equals(val)) {
			return WaveDromExporterConstants.BIT_ONE;
		} else if (WaveDromExporterConstants.VALUE_ZERO.equals(val)) {
			return WaveDromExporterConstants.BIT_ZERO;
		} else if (WaveDromExporterConstants.VALUE_X.equals(val)) {
			return WaveDromExporterConstants.BIT_X;
		} else if (WaveDromExporterConstants.VALUE_Z.equals(val)) {
			return WaveDromExporterConstants.BIT_Z;
		}

		return WaveDromExporterConstants.BIT_UNKNOWN;
	}

	/**
	 * Each value is formatted with the signal's width and radix, then reduced by
	 * normalizeMultiBitValue; the time keys stay the same.
	 */
	private static WaveDromSignalWrapper createMultiBitWrapper(int id, String name, String width, String radix, TreeMap<Long, String> valuesByTime) {
		if (name == null || name.isEmpty()) {
			return null;
		}

		TreeMap<Long, String> values = new TreeMap<Long, String>();
		for (Map.Entry<Long, String> entry : valuesByTime.entrySet()) {
			String formattedValue = DVTVCDUtils.formatValueWithRadix(entry.getValue(), width, radix, "16");
			values.put(entry.getKey(), normalizeMultiBitValue(formattedValue));
		}

		return new WaveDromMultiBitSignalWrapper(id, name, values);
	}

	/**
	 * Null becomes BIT_UNKNOWN. For "8'hXX" the matched "8'h" is cut from the front and "xx" is
	 * all x, giving BIT_X; "8'hzz" gives BIT_Z, while "8'h3f", a mixed "8'hx1" or a value without
	 * prefix come back unchanged.
	 */
	private static String normalizeMultiBitValue(String value) {
		if (value == null) {
			return WaveDromExporterConstants.BIT_UNKNOWN;
		}

		Matcher matcher = WaveDromExporterConstants.RADIX_PREFIX_PATTERN.matcher(value);
		if (matcher.find()) {
			String prefix = matcher.group();
			String content = value.substring(prefix.length()).toLowerCase();
			if (isAllChar(content, WaveDromExporterConstants.VALUE_X.charAt(0))) {
				return WaveDromExporterConstants.BIT_X;
			} else if (isAllChar(content, WaveDromExporterConstants.VALUE_Z.charAt(0))) {
				return WaveDromExporterConstants.BIT_Z;
			}

			return value;
		} else {
			// no radix prefix, keep the value as is
			return value;
		}
	}

	/**
	 * False for null or empty input, so a bare prefix like "8'h" is not treated as all x or all z.
	 */
	private static boolean isAllChar(String str, char c) {
		if (str == null || str.isEmpty()) {
			return false;
		}

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != c) {
				return false;
			}
		}

		return true;
	}
}
