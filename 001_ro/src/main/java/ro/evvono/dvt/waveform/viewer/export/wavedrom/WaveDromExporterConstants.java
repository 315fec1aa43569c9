/*
 * String keys, symbols and patterns shared by the WaveDrom wrapper factory and exporter; the
 * VALUE_ constants are lowercase inputs compared after lowercasing, the BIT_ constants the wave
 * characters written out.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.regex.Pattern;

final class WaveDromExporterConstants {

	static final String COMMENT_OPEN = "/*";
	static final String COMMENT_CLOSE = "*/";
	static final String WAVEDROM_START_TAG = "@WAVEDROM_START";
	static final String WAVEDROM_END_TAG = "@WAVEDROM_END";

	static final String KEY_HEAD = "head";
	static final String KEY_TEXT = "text";
	/**
	 * Placeholders: {0} start, {1} unit, {2} end, {3} unit again, {4} source.
	 */
	static final String TEXT_FORMAT = "Signals value between [{0}{1}, {2}{3}] from {4}";

	static final String KEY_SIGNAL = "signal";
	static final String KEY_NAME = "name";
	static final String KEY_WAVE = "wave";
	static final String KEY_DATA = "data";
	static final String DOT_SYMBOL = ".";
	static final String EQUALS_SYMBOL = "=";
	static final String SPACE = " ";
	static final int INDENT_FACTOR = 2;

	static final String BIT_ONE = "1";
	static final String BIT_ZERO = "0";
	static final String BIT_X = "x";
	static final String BIT_Z = "z";
	static final String BIT_UNKNOWN = "u";

	private WaveDromExporterConstants() {
	}

	/**
	 * Matches a sized radix prefix such as "8'h" or "16'b": digits, an apostrophe, then b, o, d or
	 * h, found anywhere in the string.
	 */
	static final Pattern RADIX_PREFIX_PATTERN = Pattern.compile("\\d+'[bodh]");
	static final String VALUE_ONE = "1";
	static final String VALUE_ZERO = "0";
	static final String VALUE_X = "x";
	static final String VALUE_Z = "z";
}
