package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * The integer members of a coverpoint or cross "option" holder, with their default values.
 */
public enum XCOption {
	/**
	 * Each entry gives the member name, its default, and whether coverpoints and crosses have it.
	 * For example, auto_bin_max is for coverpoints only and cross_num_print_missing is for crosses
	 * only.
	 */
	WEIGHT("weight", 1, true, true),
	GOAL("goal", 100, true, true),
	AT_LEAST("at_least", 1, true, true),
	AUTO_BIN_MAX("auto_bin_max", 64, true, false),
	DETECT_OVERLAP("detect_overlap", 0, true, false),
	CROSS_NUM_PRINT_MISSING("cross_num_print_missing", 0, false, true);

	private final String name;
	private final int defaultValue;
	private final boolean forPoint;
	private final boolean forCross;

	private XCOption(String name, int defaultValue, boolean forPoint, boolean forCross) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.forPoint = forPoint;
		this.forCross = forCross;
	}

	public String getName() {
		return name;
	}

	/**
	 * A new 32-bit signed value each time, so callers may change it.
	 */
	public IELParamValue getDefaultValue() {
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(defaultValue)));
	}

	/**
	 * The options of a cross holder, or else of a coverpoint holder.
	 */
	public static List<XCOption> getAllOptionsFor(boolean cross) {
		List<XCOption> options = new ArrayList<>();
		// values() follows declaration order, so getAllOptionsFor(true) yields weight, goal,
		// at_least, cross_num_print_missing.
		for (XCOption option : values()) {
			if (cross ? option.forCross : option.forPoint) {
				options.add(option);
			}
		}
		return options;
	}
}
