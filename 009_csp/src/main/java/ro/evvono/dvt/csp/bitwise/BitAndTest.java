/*
 * Exhaustively checks the bitwise-and constraint on 10-bit values. z = x & y is posted over three
 * variables and the solver enumerates all solutions. For each solution the anonymous visitor
 * recomputes x & y with BigInteger, prints a progress line on every thousandth one, and increments
 * a counter shared with main through a one-element array. Main then compares that counter with the
 * expected total.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for binary and operator
 *
 */
public class BitAndTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 10;
        // The last two arguments are 0 and 2^10 - 1 = 1023, matching the 10-digit binary printout.
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        
        z.eq(x.and(y));

        Solver solver = model.getSolver();
        
        // Masking with 0xFFFF keeps the seed within 0..65535, and the printed seed lets a run be
        // repeated.
        int seed = (int) java.lang.Math.abs(System.currentTimeMillis() & 0xFFFF);
        out.println("Test seed = " + seed);
        solver.getOptions().setSeed(seed);
        
        // A one-element array is used because the anonymous visitor cannot assign a captured local
        // but can update an array slot.
        final int[] count = new int[1];
        solver.accept(new SolutionVisitor() {
            
            private String pad(int bits, String s)
            {
                StringBuilder sb = new StringBuilder();
                for (int i = s.length(); i < bits; i++) {
                    sb.append("0");
                }
                sb.append(s);
                
                return sb.toString();
            }
            
            @Override
            public boolean visit(AbstractSolver solver) {
                BigInteger bx = x.value();
                BigInteger by = y.value();
                BigInteger bz = z.value();

                // Printing is throttled because a full run yields over a million solutions. The
                // counter is read before its increment, so the printed lines show count 0, 1000,
                // 2000 and so on.
                if ((count[0] % 1000) == 0) {
                    // pad(7, ...) zero-pads the counter to seven digits, enough for the final
                    // 1048576.
                    out.println("[count = " + pad(7, Integer.toString(count[0])) + "]  " +
                            "x = " + pad(bits, bx.toString(2)) + ", " +
                            "y = " + pad(bits, by.toString(2)) + ", " +
                            "z = " + pad(bits, bz.toString(2))
                    );
                }

                if (bz.equals(bx.and(by)) == false) 
                {
                    out.println("*** ERROR: Binary and not working");
                }
                
                count[0] = count[0] + 1;
                
                return true;
            }
            
        });

        solver.solve();
        
        // Check counted solutions
        if (count[0] != 1048576) {
            // 1048576 = 2^10 × 2^10, because each of the 1024 × 1024 pairs of x and y fixes
            // exactly one z.
            out.println("TEST FAIL!!!");
        }

        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
    }
}
