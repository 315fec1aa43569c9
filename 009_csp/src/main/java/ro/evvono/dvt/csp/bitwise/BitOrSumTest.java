/*
 * Checks an or relation built from arithmetic rather than from the or operator. x, y and z are
 * each passed with 10 to the test base's splitBits, and for every bit position the z element is
 * constrained to the smaller of the sum of the x and y elements and the constant 1. The visitor
 * compares each solution's z with x | y computed by BigInteger, prints every thousandth solution,
 * and counts them in a one-element array. Main checks that count against the expected total.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Test for binary or operator
 *
 */
public class BitOrSumTest extends CspTestBase {
    public static void main(String[] args) {
        
        Model model = new Model(null, null);
        
        int bits = 10;
        
        // These variables take IntDomain.MAX_VALUE as upper bound instead of 2^bits - 1. The
        // constraints below act only on the arrays that splitBits returns.
        IntVariable x = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);
        IntVariable y = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);
        IntVariable z = new IntVariable(model, false, Integer.MAX_VALUE, BigInteger.ZERO, IntDomain.MAX_VALUE);

        IntVariable[] xbits = splitBits(x, bits);
        IntVariable[] ybits = splitBits(y, bits);
        IntVariable[] zbits = splitBits(z, bits);
        
        // Each z bit is min(x bit + y bit, 1), i.e. x | y
        for (int i = 0; i < bits; i++) {
            // For 0/1 bits the minimum reproduces or: 0+0 gives 0, 1+0 gives 1, and 1+1 = 2 is
            // clipped to 1. A fresh constant 1 is created on each pass of the loop.
            zbits[i].eq(xbits[i].add(ybits[i]).min(IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.ONE)));
        }
        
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
                BigInteger i1 = x.value();
                BigInteger i2 = y.value();
                BigInteger iout = z.value();

                // Printing is throttled because a full run yields over a million solutions. The
                // counter is read before its increment, so lines appear at 0, 1000, 2000 and so
                // on.
                if ((count[0] % 1000) == 0) {
                    out.println("[count = " + pad(7, Integer.toString(count[0])) + "]  " +
                            "x = " + pad(bits, i1.toString(2)) + ", " +
                            "y = " + pad(bits, i2.toString(2)) + ", " +
                            "z = " + pad(bits, iout.toString(2))
                    );
                }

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
            // 1048576 = 2^20, that is one solution for each pair of 10-bit x and y values, since z
            // is then determined bit by bit.
            out.println("TEST FAIL!!!");
        }

        out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
        
    }
}
