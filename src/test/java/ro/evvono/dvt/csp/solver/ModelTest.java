/*
 * Builds small constraint models over 4-bit or 3-bit integer variables and runs the solver on
 * them. The tests cover equality and ordering with an allowed set and a soft preference, a soft
 * constraint overruled by a hard one, every solution of a bitwise AND, the contradiction of an
 * unsatisfiable model, and the restoring of a saved model state.
 */
package ro.evvono.dvt.csp.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.variables.IntVariable;

class ModelTest
{
	/**
	 * Fetches the model's cached constant of width 8 for the value. Every test builds its
	 * constants through here.
	 */
	private static IntVariable c(Model m, int value)
	{
		return m.getCachedConstant(false, 8, BigInteger.valueOf(value));
	}

	@Test
	void solvesEqualityOrderingInsideAndSoft()
	{
		Model m = new Model(null, null);
		// A width of 4 with the domain 0 to 15.
		IntVariable x = m.intVar("x", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable y = m.intVar("y", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable z = m.intVar("z", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		x.eq(y.add(c(m, 1)));
		x.lt(z);
		// z may be only 3, 7 or 9.
		z.in(c(m, 3), c(m, 7), c(m, 9));
		// soft z == 9, kept since the hard constraints allow it
		z.eq(c(m, 9)).reify().soft().ne(c(m, 0));
		// z is solved before x. With z = 9, x < 9 and x = y + 1 leave x in 1 to 8, since y ranges
		// over 0 to 15.
		z.solveBefore(x);
		Solver solver = m.getSolver();
		// A fixed seed makes the search repeatable.
		solver.getOptions().setSeed(7);

		assertTrue(solver.findFirst());

		assertEquals(9, z.value().intValue());
		assertEquals(y.value().add(BigInteger.ONE), x.value());
		assertTrue(x.value().intValue() < 9);
		// No soft constraint was ignored, since z = 9 satisfies every hard one.
		assertTrue(solver.getIgnoredSoftConstraints(new HashSet<>(m.getConstraints())).isEmpty());
		// solveBefore put z ahead of x in the solving order
		assertTrue(m.getVariables().indexOf(z) < m.getVariables().indexOf(x));
	}

	@Test
	void softConstraintGivesWayToHardOne()
	{
		Model m = new Model(null, null);
		IntVariable x = m.intVar("x", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		// The preference x == 5 is reified into a value that must be non-zero and marked soft, and
		// the hard x != 5 contradicts it.
		x.eq(c(m, 5)).reify().soft().ne(c(m, 0));
		x.ne(c(m, 5));
		Solver solver = m.getSolver();

		assertTrue(solver.findFirst());

		assertFalse(x.value().intValue() == 5);
		// Exactly one soft constraint, the x == 5 preference, is reported as ignored.
		assertEquals(1, solver.getIgnoredSoftConstraints(new HashSet<>(m.getConstraints())).size());
	}

	@Test
	void countsEverySolutionOfBitwiseAndOnce()
	{
		Model m = new Model(null, null);
		IntVariable x = m.intVar("x", false, 3, BigInteger.ZERO, BigInteger.valueOf(7));
		IntVariable y = m.intVar("y", false, 3, BigInteger.ZERO, BigInteger.valueOf(7));
		x.and(y).eq(c(m, 1));
		Set<String> seen = new HashSet<>();
		Solver solver = m.getSolver();
		// The callback checks each solution and records it. A repeated solution makes add return
		// false, and the assertion then fails.
		solver.accept(s -> {
			assertEquals(BigInteger.ONE, x.value().and(y.value()));
			assertTrue(seen.add(x.value() + "," + y.value()));
			return true;
		});

		solver.solve();

		// bit 0 set in both, and no higher bit set in both: 3 * 3 choices
		assertEquals(9, seen.size());
	}

	@Test
	void reportsContradictionOfUnsatisfiableModel()
	{
		Model m = new Model(null, null);
		IntVariable x = m.intVar("x", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable y = m.intVar("y", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		// x > 10 and x < 3 cannot hold together. The y constraint can be met and must stay out of
		// the contradiction.
		AbstractConstraint above = x.gt(c(m, 10));
		AbstractConstraint below = x.lt(c(m, 3));
		y.ne(c(m, 4));
		Solver solver = m.getSolver();

		assertFalse(solver.findFirst());

		List<AbstractConstraint> contradiction = solver.getContradiction(null);
		assertTrue(contradiction.contains(above));
		assertTrue(contradiction.contains(below));
		// With duplicates removed, exactly the two x constraints make up the contradiction.
		assertEquals(2, new HashSet<>(contradiction).size());
	}

	// constraints posted while probing an expression are taken back with the saved model state
	@Test
	void restoreTakesBackNewConstraintsAfterAnOlderOneWasUnposted()
	{
		Model m = new Model(null, null);
		IntVariable x = m.intVar("x", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		IntVariable y = m.intVar("y", false, 4, BigInteger.ZERO, BigInteger.valueOf(15));
		AbstractConstraint older = y.ne(c(m, 1));

		// The state is saved while older is still posted.
		Model.ModelState state = m.saveModelState();
		// while probing, an older constraint is dropped and a new one posted
		older.unpost();
		x.gt(c(m, 10));
		// After the restore, x > 10 must be gone, or x == 5 below would have no solution.
		m.restoreModelState(state);

		x.eq(c(m, 5));
		Solver solver = m.getSolver();
		assertTrue(solver.findFirst());
		assertEquals(5, x.value().intValue());
	}
}
