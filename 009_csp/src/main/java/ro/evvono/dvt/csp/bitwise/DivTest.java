/*
 * Checks the division constraint. z = x div y is posted, with x and z over 8-bit values and y over
 * 0..8. Each solution is printed in binary and compared with BigInteger.divide, which truncates
 * toward zero. The solution count appears in the final report but is compared with no expected
 * value.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for division operator
 *
 */
public class DivTest extends CspTestBase {
    public static void main(String[] args) {

        Model model = new Model(null, null);

        int bits = 8;
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));    
        // y's upper bound is the bit width itself, 8, not 2^bits - 1.
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.valueOf(bits));
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

        z.eq(x.div(y));
        
        Solver solver = model.getSolver();

        // Masking with 0xFFFF keeps the seed within 0..65535, and the printed seed lets a run be
        // repeated.
        int seed = (int) java.lang.Math.abs(System.currentTimeMillis() & 0xFFFF);
        out.println("Test seed = " + seed);
        solver.getOptions().setSeed(seed);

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
                
                // All three values are padded to 8 digits, although y never needs more than 4
                // (1000 for 8).
                out.println("x = " + pad(bits, bx.toString(2)) + 
                        ", y = " + pad(bits, by.toString(2)) +
                        ", z = " + pad(bits, bz.toString(2)));

                // Quotients truncate, so x = 200 and y = 3 must give z = 66. If a solution with y
                // = 0 is reported, divide throws ArithmeticException and main stops before its
                // final report.
                if (bz.equals(bx.divide(by)) == false) 
                {
                    out.println("*** ERROR: Binary shift left not working");
                }
                
                count[0] = count[0] + 1;
                return true;
            }
            
        });

        solver.solve();
        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
        

    }
}
