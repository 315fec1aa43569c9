package ro.evvono.dvt.csp.bitwise;

import java.io.PrintStream;
import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * What the bitwise test programs share: the output, and the splitting of a variable into bits.
 */
public abstract class CspTestBase {

	protected static final PrintStream out = System.out;

	/**
	 * Keeps x to the values of the given number of bits, from 0 to 2^bits - 1.
	 */
	private static void bound(IntVariable x, int bits) {
		Model m = x.getModel();
		x.ge(IntVariable.create(m, false, bits, BigInteger.ZERO));
		x.le(IntVariable.create(m, false, bits, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE)));
	}

	/**
	 * @return the bits of x, least significant first, each selected by its index; x keeps to
	 *         those bits
	 */
	protected static IntVariable[] toBits(IntVariable x, int bits) {
		Model m = x.getModel();
		bound(x, bits);
		IntVariable[] result = new IntVariable[bits];
		for (int i = 0; i < bits; i++) {
			result[i] = x.select(IntVariable.create(m, false, 32, BigInteger.valueOf(i)));
		}
		return result;
	}

	/**
	 * @return the bits of x, least significant first, each as a one-bit range x[i:i]; x keeps to
	 *         those bits
	 */
	protected static IntVariable[] splitBits(IntVariable x, int bits) {
		bound(x, bits);
		IntVariable[] result = new IntVariable[bits];
		for (int i = 0; i < bits; i++) {
			result[i] = x.range(i, i);
		}
		return result;
	}
}
