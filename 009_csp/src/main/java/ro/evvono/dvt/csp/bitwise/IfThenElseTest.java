/*
 * Checks a conditional constraint over the 4-bit variables x, y, z1 and z2. The model requires z1
 * = y when y equals x and z2 = y otherwise, and x is then fixed at 5. The visitor prints each
 * solution in decimal, right-aligned to width 3, and counts it. Unlike the bitwise tests it does
 * not recheck the condition per solution, so only the total compared after solve reflects
 * correctness.
 */
package ro.evvono.dvt.csp.bitwise;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solution.SolutionVisitor;
import ro.evvono.dvt.csp.solver.AbstractSolver;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.variables.IntVariable;

public class IfThenElseTest extends CspTestBase {
	public static void main(String[] args) {
	    
	    Model model = new Model(null, null);
	    
	    int bits = 4;
	    // The last two arguments are 0 and 2^4 - 1 = 15 for all four variables.
	    IntVariable x = new IntVariable(model, false, bits, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
	    IntVariable y = new IntVariable(model, false, bits, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

	    
	    IntVariable z1 = new IntVariable(model, false, bits, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
        IntVariable z2 = new IntVariable(model, false, bits, BigInteger.ZERO, BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));

	    // if y == x then z1 == y else z2 == y
	    model.ifThenElse(y.eq(x), z1.eq(y), z2.eq(y));
	    
	    IntVariable xConst = IntVariable.create(model, true, Integer.MAX_VALUE, BigInteger.valueOf(5));
	    // With x fixed at 5, y alone decides which branch applies in each solution.
	    x.eq(xConst);
	    
	    Solver solver = model.getSolver();
	    
	    // Masking with 0xFFFF keeps the seed within 0..65535, and the printed seed lets a run be
	    // repeated.
	    int seed = (int) java.lang.Math.abs(System.currentTimeMillis() & 0xFFFF);
	    out.println("Test seed = " + seed);
	    solver.getOptions().setSeed(seed);
	    
	    final int[] count = new int[1];
	    solver.accept(new SolutionVisitor() {
	        
	        @Override
	        public boolean visit(AbstractSolver solver) {
	            BigInteger xv = x.value();
	            BigInteger yv = y.value();
	            BigInteger zv1 = z1.value();
	            BigInteger zv2 = z2.value();
	            
	            out.println("x = " + pad(3, xv.toString()) + ", " +
	                    "y = " + pad(3, yv.toString()) + ", " +
	                    "z1 = " + pad(3, zv1.toString()) + ", " +
	                    "z2 = " + pad(3, zv2.toString())
	            );
	            
	            count[0] = count[0] + 1;
	            
	            return true;
	        }
	        
	        // Right-aligns with spaces rather than zeros. The local count shadows the outer count
	        // array only inside this method.
	        private String pad(int k, String s)
	        {
	            StringBuilder builder = new StringBuilder();
	            int count = s.length();
	            for (int i = count; i < k; i++) {
	                builder.append(" ");
	            }
	            
	            builder.append(s);
	            
	            return builder.toString();
	        }
	        
	    });

	    solver.solve();
	    
	    // Check counted solutions
	    if (count[0] != 256) {
	        // 256 = 16 + 240. y = 5 forces z1 = 5 and leaves z2's 16 values free, while each of
	        // the other 15 values of y forces z2 = y and leaves z1's 16 values free.
	        out.println("TEST FAIL!!!");
	    }

	    out.println("Test done " + count[0] + " solutions in " + solver.getElapsedTime() + " ms");
	}
}
