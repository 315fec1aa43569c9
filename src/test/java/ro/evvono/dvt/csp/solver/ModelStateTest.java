package ro.evvono.dvt.csp.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.variables.IntVariable;

/**
 * Constraints posted while probing an expression are taken back with the saved model state.
 */
class ModelStateTest
{
	@Test
	void restoreTakesBackNewConstraintsAfterAnOlderOneWasUnposted()
	{
		Model m = new Model(null, null);
		IntVariable x = m.intVar("x", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable y = m.intVar("y", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable ten = m.getCachedConstant(false, 8, BigInteger.TEN);
		IntVariable five = m.getCachedConstant(false, 8, BigInteger.valueOf(5));
		AbstractConstraint older = y.ne(m.getCachedConstant(false, 8, BigInteger.ONE));

		Model.ModelState state = m.saveModelState();
		// while probing, an older constraint is dropped and a new one posted
		older.unpost();
		x.gt(ten);
		m.restoreModelState(state);

		x.eq(five);
		Solver solver = m.getSolver();
		assertTrue(solver.findFirst());
		assertEquals(5, x.value().intValue());
	}
}
