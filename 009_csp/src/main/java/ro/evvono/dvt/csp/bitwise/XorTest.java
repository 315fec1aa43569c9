/*
 * Tests XOR by constraining three 8-bit variables with z = x XOR y and enumerating every solution.
 * Each solution is printed in zero-padded binary, z is compared with BigInteger.xor of x and y,
 * and the solution is counted. After solve, the count is checked against 65536 and the elapsed
 * time is printed.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

public class XorTest extends CspTestBase {
	public static void main(String[] args) {
		Model model = new Model(null, null);

		int bits = 8;
		IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
		IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

		// z is fully determined by x and y, so each of the 256 * 256 pairs yields exactly one
		// solution.
		z.eq(x.xor(y));

		Solver solver = model.getSolver();
		int seed = (int)Math.abs(System.currentTimeMillis() & 0xFFFF);
		out.println("Test seed = " + seed);
		solver.getOptions().setSeed(seed);

		// A single-element array serves as a mutable counter that the anonymous visitor can reach.
		final int count[] = new int[1];
		solver.accept(new SolutionVisitor() {
			@Override
			public boolean visit(AbstractSolver solver) {
				BigInteger xv = x.value();
				BigInteger yv = y.value();
				BigInteger zv = z.value();
				// Every solution is printed, so a full run writes 65536 lines.
				out.println("x = " + pad(bits, xv.toString(2)) + ", y = " + pad(bits, yv.toString(2)) + ", z = " + pad(bits, zv.toString(2)));
				if (!zv.equals(xv.xor(yv))) {
					out.println("*** ERROR: Binary xor not working");
				}
				count[0]++;
				return true;
			}

			// Same zero padding as the other bit tests; pad(8, "11") gives "00000011".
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

		if (count[0] != 65536) {
			out.println("TEST FAIL!!!");
		}

		out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
	}

}
