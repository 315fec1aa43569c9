/*
 * Checks the bitwise-or constraint with its result fixed. z = x | y is posted over three 8-bit
 * variables, z is also equated to the constant 1, and the solver enumerates all solutions. The
 * visitor prints each solution in binary, recomputes x | y with BigInteger to flag mismatches, and
 * counts solutions in a one-element array. Main compares that count with the expected three.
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
public class BitOrConstantTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 8;
        // The last two arguments are 0 and 2^8 - 1 = 255, matching the 8-digit binary printout.
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        
        z.eq(x.or(y));

        IntVariable yc = IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.ONE);
        // With z fixed at 1, x | y may set only bit 0.
        z.eq(yc);
        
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

                out.println("x = " + pad(bits, i1.toString(2)) + 
                        ", y = " + pad(bits, i2.toString(2)) +
                        ", z = " + pad(bits, iout.toString(2)));

                // The check recomputes the or independently of the solver, so a solution the
                // constraint wrongly admits is reported here.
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
        if (count[0] != 3) {
            // Three solutions are expected. Every bit above bit 0 must be clear in both x and y,
            // and bit 0 needs at least one of them set, giving (x, y) = (1, 0), (0, 1) or (1, 1).
            out.println("TEST FAIL!!!");
        }

        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
        
    }
}
