/*
 * Tests XOR under an extra constraint: three 8-bit variables must satisfy z = x XOR y, and z is
 * also equated to the variable created from BigInteger.ONE. Every solution is printed in
 * zero-padded binary, checked again with BigInteger.xor, and counted. The total is then compared
 * with 256.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

public class XorConstrainedTest extends CspTestBase {
	public static void main(String[] args) {
		Model model = new Model(null, null);

		int bits = 8;
		IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

		// Together with the next line this fixes z at 1, so y must be x with its lowest bit
		// flipped; for example, x = 00000101 forces y = 00000100.
		z.eq(x.xor(y));
		z.eq(IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.ONE));

		Solver solver = model.getSolver();
		int seed = (int)Math.abs(System.currentTimeMillis() & 0xFFFF);
		out.println("Test seed = " + seed);
		solver.getOptions().setSeed(seed);

		// A one-element array lets the anonymous visitor increment a counter captured from main.
		final int count[] = new int[1];
		solver.accept(new SolutionVisitor() {
			@Override
			public boolean visit(AbstractSolver solver) {
				BigInteger xv = x.value();
				BigInteger yv = y.value();
				BigInteger zv = z.value();
				out.println("x = " + pad(bits, xv.toString(2)) + ", y = " + pad(bits, yv.toString(2)) + ", z = " + pad(bits, zv.toString(2)));
				if (!zv.equals(xv.xor(yv))) {
					out.println("*** ERROR: Binary xor not working");
				}
				count[0]++;
				return true;
			}

			// Pads binary strings with leading zeros to the bit width; pad(8, "1") gives
			// "00000001".
			private String pad(int size, String what) {
				StringBuilder ss = new StringBuilder();
				for (int i = what.length(); i < size; i++) {
					ss.append("0");
				}
				ss.append(what);
				return ss.toString();
			}
		});
		solver.solve();

		// Each of the 256 values of x admits exactly one y, which gives 256 solutions.
		if (count[0] != 256) {
			out.println("TEST FAIL!!!");
		}

		out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
	}

}
