/*
 * Renders WaveDrom JSON from an exporter input, either bare or wrapped in a comment block with
 * start and end tags. buildJson first walks the time stamps in order, writing one wave step per
 * listed signal per time: changed signals get their value, others a dot. It then converts the
 * top-level wrappers, filled in by that walk, into a JSON signal array next to a head text giving
 * the time range and source. Any exception is logged and reported as null, just like empty input.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.startup.core.DVTLogger;

class WaveDromExporter {

	private WaveDromExporter() {

	}

	public static String export(WaveDromExporterInput input) {
		String json = buildJsonSafely(input);
		if (json == null || json.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(WaveDromExporterConstants.COMMENT_OPEN);
		sb.append(System.lineSeparator());
		sb.append(WaveDromExporterConstants.WAVEDROM_START_TAG);
		sb.append(System.lineSeparator());
		sb.append(json);
		sb.append(System.lineSeparator());
		sb.append(WaveDromExporterConstants.WAVEDROM_END_TAG);
		sb.append(System.lineSeparator());
		sb.append(WaveDromExporterConstants.COMMENT_CLOSE);

		return sb.toString();
	}

	public static String exportBody(WaveDromExporterInput input) {
		return buildJsonSafely(input);
	}

	/**
	 * Callers cannot tell a failure from empty input, since both come back as null.
	 */
	private static String buildJsonSafely(WaveDromExporterInput input) {
		try {
			return buildJson(input);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private static String buildJson(WaveDromExporterInput input) throws Exception {
		if (input == null) {
			return null;
		}

		List<WaveDromElementWrapper> wrappers = input.getElements();
		if (wrappers == null || wrappers.isEmpty()) {
			return null;
		}

		// get all signals values over all time intervals
		TreeMap<Long, Set<WaveDromSignalWrapper>> signalsByTime = input.getSignalsByTime();
		if (signalsByTime == null) {
			return null;
		}
		// Example: time keys 0, 5 and 10, with a single-bit signal changing to 1 at 0 and to 0 at
		// 10, give its wave "1.0"; the dot marks no change at 5. One step per time key keeps all
		// waves aligned.
		for (Map.Entry<Long, Set<WaveDromSignalWrapper>> entry : signalsByTime.entrySet()) {
			Long currentTime = entry.getKey();

			Set<WaveDromSignalWrapper> signalsInThisIteration = entry.getValue();

			for (WaveDromSignalWrapper signal : signalsInThisIteration) {
				String value = signal.getValueAt(currentTime);

				if (signal instanceof WaveDromSingleBitSignalWrapper) {
					signal.appendValue(value);
				} else if (signal instanceof WaveDromMultiBitSignalWrapper) {
					WaveDromMultiBitSignalWrapper ms = (WaveDromMultiBitSignalWrapper) signal;

					// An x or z value goes straight into the wave; any other value writes "=" into
					// the wave and hands the value itself to appendValue2.
					if (WaveDromExporterConstants.BIT_X.equals(value) || WaveDromExporterConstants.BIT_Z.equals(value)) {
						ms.appendValue(value);
					} else {
						ms.appendValue(WaveDromExporterConstants.EQUALS_SYMBOL);
						ms.appendValue2(value);
					}
				}
			}

			// Membership is checked against this time's set, so a changed signal gets no extra
			// dot; group children are visited one level deep only.
			for (WaveDromElementWrapper wrapper : wrappers) {
				// signals without a change at this time, also inside groups, get a dot
				if (wrapper instanceof WaveDromSignalWrapper) {
					WaveDromSignalWrapper sw = (WaveDromSignalWrapper) wrapper;
					if (!signalsInThisIteration.contains(sw)) {
						sw.appendValue(WaveDromExporterConstants.DOT_SYMBOL);
					}
				} else if (wrapper instanceof WaveDromGroupWrapper) {
					WaveDromGroupWrapper group = (WaveDromGroupWrapper) wrapper;

					List<WaveDromElementWrapper> subelems = group.getChildren();
					if (subelems != null && !subelems.isEmpty()) {
						for (WaveDromElementWrapper e : subelems) {
							if (e instanceof WaveDromSignalWrapper) {
								WaveDromSignalWrapper sw = (WaveDromSignalWrapper) e;
								if (!signalsInThisIteration.contains(sw)) {
									sw.appendValue(WaveDromExporterConstants.DOT_SYMBOL);
								}
							}
						}
					}
				}
			}
		}

		// convert everything to JSON
		JSONArray signals = new JSONArray();

		// Must run after the time walk, because signalToJson reads the wave text built there.
		// Wrappers of other kinds yield null and are skipped.
		for (WaveDromElementWrapper wrapper : wrappers) {
			Object jo = null;

			if (wrapper instanceof WaveDromSignalWrapper) {
				WaveDromSignalWrapper w = (WaveDromSignalWrapper) wrapper;
				jo = signalToJson(w);
			}

			if (wrapper instanceof WaveDromSeparatorWrapper) {
				WaveDromSeparatorWrapper w = (WaveDromSeparatorWrapper) wrapper;
				jo = separatorToJson(w);
			}

			if (wrapper instanceof WaveDromGroupWrapper) {
				WaveDromGroupWrapper w = (WaveDromGroupWrapper) wrapper;
				jo = groupToJson(w);
			}

			if (jo == null) {
				continue;
			}

			signals.put(jo);
		}

		// head text
		String headText = MessageFormat.format(WaveDromExporterConstants.TEXT_FORMAT, input.getStartTime(), input.getTimeUnit(), input.getEndTime(),
				input.getTimeUnit(), input.getSource());

		// MessageFormat fills TEXT_FORMAT, e.g. start 0, end 100, unit "ns", source "a.vcd" give
		// "Signals value between [0ns, 100ns] from a.vcd"; numbers use locale grouping, so 1500
		// prints as "1,500" in an English locale.
		JSONObject headJson = new JSONObject();
		headJson.put(WaveDromExporterConstants.KEY_TEXT, headText);

		JSONObject wavedromJo = new JSONObject();
		wavedromJo.put(WaveDromExporterConstants.KEY_HEAD, headJson);
		wavedromJo.put(WaveDromExporterConstants.KEY_SIGNAL, signals);
		// Pretty-printed with INDENT_FACTOR spaces per level.
		return wavedromJo.toString(WaveDromExporterConstants.INDENT_FACTOR);
	}

	/**
	 * Multi-bit signals also get a data entry taken from getBuffer2, beside name and wave.
	 */
	private static JSONObject signalToJson(WaveDromSignalWrapper wrapper) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(WaveDromExporterConstants.KEY_NAME, wrapper.getName());
		jo.put(WaveDromExporterConstants.KEY_WAVE, wrapper.getBuffer().toString());

		if (wrapper instanceof WaveDromMultiBitSignalWrapper) {
			WaveDromMultiBitSignalWrapper mw = (WaveDromMultiBitSignalWrapper) wrapper;
			jo.put(WaveDromExporterConstants.KEY_DATA, mw.getBuffer2().toString());
		}

		return jo;
	}

	private static JSONObject separatorToJson(WaveDromSeparatorWrapper wrapper) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(WaveDromExporterConstants.KEY_NAME, wrapper.getName());
		return jo;
	}

	/**
	 * A group becomes an array whose first item is its name; children that are neither signals nor
	 * separators, such as nested groups, are dropped.
	 */
	private static JSONArray groupToJson(WaveDromGroupWrapper wrapper) throws JSONException {
		// create a json list
		JSONArray ja = new JSONArray();
		// first element is a json string representing the group's name
		ja.put((Object) wrapper.getName());

		// now for the children
		for (WaveDromElementWrapper e : wrapper.getChildren()) {
			JSONObject jo = null;

			if (e instanceof WaveDromSignalWrapper) {
				WaveDromSignalWrapper w = (WaveDromSignalWrapper) e;
				jo = signalToJson(w);
			} else if (e instanceof WaveDromSeparatorWrapper) {
				WaveDromSeparatorWrapper w = (WaveDromSeparatorWrapper) e;
				jo = separatorToJson(w);
			}

			if (jo == null) {
				continue;
			}

			ja.put(jo);
		}

		return ja;
	}
}
