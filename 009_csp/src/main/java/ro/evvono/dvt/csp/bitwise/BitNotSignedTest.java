/*
 * Checks the solver's bitwise-not constraint on signed values. y = not x is posted over two
 * variables, and every solution is printed in binary and checked against BigInteger.not, which
 * yields -x - 1. Unlike most of the other tests, the solution count is only shown in the final
 * report and is compared with no expected total.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for signed binary not operator
 *
 */
public class BitNotSignedTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 8;
        BigInteger max = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
        // The range runs from -256 to 255, and not maps it onto itself: not(-256) = 255 and
        // not(255) = -256, so every x has a matching y in range.
        BigInteger min = BigInteger.ONE.shiftLeft(bits).negate();
        
        IntVariable x = new IntVariable(model, true, Integer.MAX_VALUE, min, max, "x");
        IntVariable y = new IntVariable(model, true, Integer.MAX_VALUE, min, max, "y");
        
        y.eq(x.not());
        
        Solver solver = model.getSolver();

        int seed = (int) java.lang.Math.abs(System.currentTimeMillis() & 0xFFFF);
        out.println("Test seed = " + seed);
        solver.getOptions().setSeed(seed);

        final int[] count = new int[1];
        // Each solution is printed and checked; the count in the one-element array is read only by
        // the final report.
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
                
                // For negative values toString(2) starts with a minus sign, which pad leaves after
                // the zeros, so -6 ("-110") prints as 0000-110.
                out.println("x = " + pad(bits, bx.toString(2)) + ", y = " + pad(bits, by.toString(2)));

                // For example, x = 5 must give y = -6, and x = -1 must give y = 0.
                if (by.equals(bx.not()) == false) 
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
