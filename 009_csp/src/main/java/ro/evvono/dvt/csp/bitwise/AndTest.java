/*
 * Tests bitwise AND by splitting three variables bounded by IntDomain.MAX_VALUE into ten bit
 * variables each and tying every bit of q to the AND of the matching bits of x and y. All
 * solutions are enumerated. The visitor counts each solution, prints every thousandth one in
 * zero-padded binary, and compares q with x AND y computed by BigInteger. The total is then
 * checked against 2^20.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;

public class AndTest extends CspTestBase {
	public static void main(String[] args) {
		Model model = new Model(null, null);

		int bits = 10;
		IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);
		IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);
		IntVariable q = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);

		IntVariable[] xBits = toBits(x, bits);
		IntVariable[] yBits = toBits(y, bits);
		IntVariable[] qBits = toBits(q, bits);
		// Constraints exist only per bit, so q is linked to x and y only through the bit variables
		// toBits returned.
		for (int i = 0; i < bits; i++) {
			qBits[i].eq(xBits[i].and(yBits[i]));
		}

		Solver solver = model.getSolver();
		int seed = (int)Math.abs(System.currentTimeMillis() & 0xFFFF);
		out.println("Test seed = " + seed);
		solver.getOptions().setSeed(seed);

		final int count[] = new int[1];
		solver.accept(new SolutionVisitor() {
			@Override
			public boolean visit(AbstractSolver solver) {
				BigInteger xv = x.value();
				BigInteger yv = y.value();
				BigInteger qv = q.value();
				// Printing only when the count is a multiple of 1000 keeps the output to 1049
				// lines for 1,048,576 solutions.
				if ((count[0] % 1000) == 0) {
					// The value of q is printed under the label z.
					out.println("[count = " + pad(7, Integer.toString(count[0])) + "]  x = " + pad(bits, xv.toString(2)) + ", y = " + pad(bits, yv.toString(2)) + ", z = " + pad(bits, qv.toString(2)));
				}
				if (!qv.equals(xv.and(yv))) {
					out.println("*** ERROR: Binary and not working");
				}
				count[0]++;
				return true;
			}

			// Left-pads with zeros so binary strings line up at the given width; pad(10, "101")
			// gives "0000000101".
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

		// 1 << 20 = 1,048,576, one solution per pair of 10-bit values of x and y; the shift stays
		// within int while bits is at most 15.
		if (count[0] != (1 << (bits * 2))) {
			out.println("TEST FAIL!!!");
		}

		out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
	}

}
