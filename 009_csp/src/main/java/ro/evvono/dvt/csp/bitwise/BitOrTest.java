/*
 * Exhaustively checks the bitwise-or constraint on 10-bit values. z = x | y is posted over three
 * variables and the solver enumerates every solution. The anonymous visitor recomputes x | y with
 * BigInteger for each solution, prints every thousandth one, and increments a counter shared with
 * main through a one-element array. Main then compares that counter with the expected total.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for binary or operator
 *
 */
public class BitOrTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 10;
        
        // The last two arguments are 0 and 2^10 - 1 = 1023, matching the 10-digit binary printout.
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        
        z.eq(x.or(y));
        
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
                BigInteger i1 = x.value();
                BigInteger i2 = y.value();
                BigInteger iout = z.value();

                // Printing is throttled because a full run yields over a million solutions. The
                // count is read before its increment, so the first line shows count 0.
                if ((count[0] % 1000) == 0) {
                    out.println("[count = " + pad(7, Integer.toString(count[0])) + "]  " +
                            "x = " + pad(bits, i1.toString(2)) + ", " +
                            "y = " + pad(bits, i2.toString(2)) + ", " +
                            "z = " + pad(bits, iout.toString(2))
                    );
                }

                // For example, x = 1010 and y = 0110 must give z = 1110.
                if (iout.equals(i1.or(i2)) == false) 
                {
                    out.println("*** ERROR: Binary or not working");
                }
                count[0] = count[0] + 1;
                return true;
            }

        });
        
        solver.solve();
        
        // Check counted solutions
        if (count[0] != 1048576) {
            // 1048576 = 1024 × 1024, because each pair of x and y fixes exactly one z.
            out.println("TEST FAIL!!!");
        }

        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
        
    }
}
