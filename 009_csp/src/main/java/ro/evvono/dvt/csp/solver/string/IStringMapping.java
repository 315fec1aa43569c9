package ro.evvono.dvt.csp.solver.string;

import java.math.BigInteger;

/**
 * Maps strings to integer codes, so string variables can be solved as numbers.
 */
public interface IStringMapping {

	/**
	 * Codes are produced for a whole array of strings in one call.
	 */
	BigInteger[] strValueAsInt(String[] strValues);

	String intValueAsStr(BigInteger intValue);
}
