/*
 * Checks the solver's bitwise-and constraint with the result pinned to a constant. Three 3-bit
 * variables are tied by z = x & y, z is also equated to the constant 1, and the solver enumerates
 * every solution. The anonymous SolutionVisitor prints each solution in binary and recomputes x &
 * y with BigInteger to flag mismatches. It counts solutions in a one-element array, which main
 * compares with the expected total once solve returns.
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
public class BitAndConstantTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 3;
        // The last two arguments are 0 and 2^bits - 1, here 0 and 7, so each value fits the
        // 3-digit binary printout.
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));   
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

        // x & y == z
        z.eq(x.and(y));

        IntVariable yConst = IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.ONE);
        z.eq(yConst);
        
        Solver solver = model.getSolver();

        // Masking the millisecond clock with 0xFFFF keeps the seed within 0..65535, and printing
        // it lets a run be repeated with the same seed.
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
                // Left-pads with zeros up to the given width, so "1" at width 3 becomes "001"; a
                // string already that long or longer is returned unchanged.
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

                out.println("x = " + pad(bits, bx.toString(2)) + 
                        ", y = " + pad(bits, by.toString(2)) +
                        ", z = " + pad(bits, bz.toString(2)));
                count[0]++;

                if (bz.equals(bx.and(by)) == false) 
                {
                    out.println("*** ERROR: Binary and not working");
                }
                
                return true;
            }
            
        });

        solver.solve();
        
        // Check counted solutions
        if (count[0] != 9) {
            // Nine is expected. z = 1 forces bit 0 set in both x and y, and each of the two upper
            // bits allows 3 of its 4 (x, y) pairs (any but both set), so there are 3 × 3 = 9
            // solutions.
            out.println("TEST FAIL!!!");
        }

        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
    }
}
