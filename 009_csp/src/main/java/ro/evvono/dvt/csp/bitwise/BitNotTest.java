/*
 * Checks the bitwise-not constraint on unsigned 8-bit values. y = not x is posted, and each
 * enumerated solution is printed in binary and checked by flipping the low eight bits of x. The
 * solution count is printed in the final report but is compared with no expected value.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for binary not operator
 *
 */
public class BitNotTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 8;
        // mask = 2^8 - 1 = 255 (11111111). It is both the upper bound of the two variables and the
        // flip mask in the check.
        BigInteger mask = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
        
        IntVariable x = new IntVariable(model, false, bits, BigInteger.ZERO, mask, "x");
        IntVariable y = new IntVariable(model, false, bits, BigInteger.ZERO, mask, "y");
        
        y.eq(x.not());
        
        Solver solver = model.getSolver();

        // Masking with 0xFFFF keeps the seed within 0..65535, and the printed seed lets a run be
        // repeated.
        int seed = (int) java.lang.Math.abs(System.currentTimeMillis() & 0xFFFF);
        out.println("Test seed = " + seed);
        solver.getOptions().setSeed(seed);

        final int[] count = new int[1];
        solver.accept(new SolutionVisitor() {

            // Left-pads with zeros to the bit width, so 5 prints as 00000101.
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
                
                out.println("x = " + pad(bits, bx.toString(2)) + ", y = " + pad(bits, by.toString(2)));

                // XOR with the mask is used instead of BigInteger.not, which would return -6 for 5
                // rather than an 8-bit value. With XOR, 5 (00000101) must pair with 250
                // (11111010).
                if (by.equals(bx.xor(mask)) == false) 
                {
                    out.println("*** ERROR: Binary not not working");
                }
                
                count[0] = count[0] + 1;
                return true;
            }
            
        });
        
        solver.solve();
        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
    }
}
