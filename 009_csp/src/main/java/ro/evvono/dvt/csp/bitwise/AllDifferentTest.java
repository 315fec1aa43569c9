/*
 * Builds four 4-bit integer variables, links them with six pairwise not-equal constraints whose
 * reified booleans are ANDed together and pinned to one, and then enumerates every solution
 * through a visitor. The visitor prints each assignment, checks distinctness again directly on the
 * BigInteger values, and counts it. After solve returns, the count is compared with 43680 and the
 * elapsed time is printed.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;

public class AllDifferentTest extends CspTestBase {
	public static void main(String[] args) {
		Model model = new Model(null, null);

		int w = 4;
		// The upper bound is 2^w - 1, so with w = 4 each variable ranges over 0..15.
		IntVariable x = new IntVariable(model, false, w, BigInteger.ZERO, BigInteger.ONE.shiftLeft(w).subtract(BigInteger.ONE));
		IntVariable y = new IntVariable(model, false, w, BigInteger.ZERO, BigInteger.ONE.shiftLeft(w).subtract(BigInteger.ONE));
		IntVariable z = new IntVariable(model, false, w, BigInteger.ZERO, BigInteger.ONE.shiftLeft(w).subtract(BigInteger.ONE));
		IntVariable h = new IntVariable(model, false, w, BigInteger.ZERO, BigInteger.ONE.shiftLeft(w).subtract(BigInteger.ONE));

		// Each of the six pairs gets its own reified inequality; dropping one would let that pair
		// take equal values and push the count above 43680.
		ReifBoolVariable xyb = x.ne(y).reify();
		ReifBoolVariable xzb = x.ne(z).reify();
		ReifBoolVariable xhb = x.ne(h).reify();
		ReifBoolVariable yzb = y.ne(z).reify();
		ReifBoolVariable yhb = y.ne(h).reify();
		ReifBoolVariable zhb = z.ne(h).reify();

		// The AND of all six booleans must equal the variable created from BigInteger.ONE, so
		// every inequality has to hold.
		xyb.and(xzb).and(xhb).and(yzb).and(yhb).and(zhb).eq(IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.ONE));

		Solver solver = model.getSolver();
		// Masking with 0xFFFF keeps the seed in 0..65535; it is printed before being passed to the
		// solver options.
		int seed = (int)Math.abs(System.currentTimeMillis() & 0xFFFF);
		out.println("Test seed = " + seed);
		solver.getOptions().setSeed(seed);

		// A one-element array acts as the counter because the anonymous visitor can only capture
		// effectively final locals.
		final int count[] = new int[1];
		solver.accept(new SolutionVisitor() {
			@Override
			public boolean visit(AbstractSolver solver) {
				BigInteger xv = x.value();
				BigInteger yv = y.value();
				BigInteger zv = z.value();
				BigInteger hv = h.value();
				// The value of h is printed under the label w.
				out.println("x = " + pad(3, xv.toString()) + ", y = " + pad(3, yv.toString()) + ", z = " + pad(3, zv.toString()) + ", w = " + pad(3, hv.toString()));
				// This check uses the BigInteger values alone, independent of the solver's reified
				// constraints.
				if (xv.equals(yv) || xv.equals(zv) || xv.equals(hv) || yv.equals(zv) || yv.equals(hv) || zv.equals(hv)) {
					out.println("*** ERROR: Unique not working");
				}
				count[0]++;
				return true;
			}

			// Left-pads with spaces up to size characters; pad(3, "7") gives "  7", and a string
			// already that long comes back unchanged.
			private String pad(int size, String what) {
				StringBuilder ss = new StringBuilder();
				for (int i = what.length(); i < size; i++) {
					ss.append(" ");
				}
				ss.append(what);
				return ss.toString();
			}
		});
		solver.solve();

		// 43680 = 16 * 15 * 14 * 13, the number of ordered choices of four distinct values from
		// 0..15.
		if (count[0] != 43680) {
			out.println("TEST FAIL!!!");
		}

		out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
	}

}
