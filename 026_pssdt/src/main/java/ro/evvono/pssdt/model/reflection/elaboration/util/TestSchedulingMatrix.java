/*
 * Stress-tests the solver's ordering and parallel relations over random pairs of action instances.
 * Each of 10000 rounds per block builds 20 instances registered in a fresh Solver's data and links
 * each neighbouring pair in shuffled order into one chain. It then samples random pairs and checks
 * the can-schedule queries, and then the is-before or is-parallel queries, against what the chain
 * implies. The first block links with scheduleBefore, so allowed order must match list position.
 * The second links with scheduleParallel, so every pair must be parallel. The first mismatch
 * prints a numbered error and returns from main, ending the whole run.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.test.TestHelper;

public class TestSchedulingMatrix
{

	public static void main(String[] args)
	{
		// Test 'scheduleBefore', 'canScheduleBefore', 'isBefore'
		for (int i = 0; i < 10000; i++)
		{
			TestHelper.out.println("Step " + i);

			List<ActionInstance> ais = new ArrayList<ActionInstance>();
			Solver solver = new Solver();
			// A new solver each round keeps links from earlier rounds from leaking into this one.
			solver.init();

			List<Integer> uniqueValues = new ArrayList<Integer>();

			for (int j = 0; j < 20; j++)
			{
				ActionInstance ai = new ActionInstance(Integer.toString(j), j,
						Solver.DEFAULT_RUNTIME_ID, null, null, solver
								.internalGetSolverData());
				ais.add(ai);
				solver.internalGetSolverData().addActionInstance(ais.get(j));
				uniqueValues.add(j);
			}

			// Dropping 0 leaves the values 1..19, each naming the link from instance v-1 to
			// instance v, so there are 19 links. Shuffling means a link such as 5 before 6 can be
			// added before 4 before 5, so the solver has to join links that arrive out of
			// sequence.
			uniqueValues.remove(0);
			Collections.shuffle(uniqueValues);

			TestHelper.out.println("Initialize ... ");

			for (int j = 0; j < uniqueValues.size(); j++)
			{
				Integer i0 = uniqueValues.get(j);
				// For value 7 this pairs list positions 6 and 7; every link has been allowed so
				// far, so a refusal means the partial chain already blocks a neighbour link.
				ActionInstance a1 = ais.get(i0.intValue() - 1);
				ActionInstance a2 = ais.get(i0.intValue());

				if (!solver.internalGetSolverData()
						.canScheduleBefore(a1, a2))
				{
					TestHelper.out.println("ERROR 1: Cannot schedule "
							+ a1.instanceIndex + " before " + a2.instanceIndex);
					return;
				}
				else
				{
					TestHelper.out.println("Schedule " + a1.instanceIndex
							+ " before " + a2.instanceIndex);
					solver.internalGetSolverData().scheduleBefore(a1, a2);
				}
			}

			TestHelper.out.println("Checking 1 ... ");

			// A draw of the same instance twice is retried by undoing j, so 100000 pairs of two
			// different instances are checked. With the full chain, a1 may go before a2 exactly
			// when i1 < i2: for example i1 = 3, i2 = 7 must be allowed and i1 = 7, i2 = 3 refused.
			for (int j = 0; j < 100000; j++)
			{
				int i1 = solver.pickIndex(ais.size());
				int i2 = solver.pickIndex(ais.size());
				ActionInstance a1 = ais.get(i1);
				ActionInstance a2 = ais.get(i2);

				if (a1.instanceIndex == a2.instanceIndex)
				{
					j--;
					continue;
				}

				if (solver.internalGetSolverData().canScheduleBefore(a1, a2))
				{
					if (i1 > i2)
					{
						TestHelper.out.println("ERROR 3: Can schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}
				}
				else
				{
					if (i1 < i2)
					{
						TestHelper.out.println("ERROR 3: Cannot schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}
				}

				// The same rule checked with the arguments swapped, so both directions of each
				// pair are covered.
				if (solver.internalGetSolverData().canScheduleBefore(a2, a1))
				{
					if (i1 < i2)
					{
						TestHelper.out.println("ERROR 4: Can schedule "
								+ a2.instanceIndex + " before "
								+ a1.instanceIndex);
						return;
					}
				}
				else
				{
					if (i1 > i2)
					{
						TestHelper.out.println("ERROR 4: Cannot schedule "
								+ a2.instanceIndex + " before "
								+ a1.instanceIndex);
						return;
					}
				}
			}

			TestHelper.out.println("Checking 2 ... ");

			for (int j = 0; j < 100000; j++)
			{
				int i1 = solver.pickIndex(ais.size());
				int i2 = solver.pickIndex(ais.size());
				ActionInstance a1 = ais.get(i1);
				ActionInstance a2 = ais.get(i2);

				if (a1.instanceIndex == a2.instanceIndex)
				{
					j--;
					continue;
				}

				// isBefore is checked here only when it returns true: it must then agree with list
				// order, and the reverse relation must not hold at the same time.
				if (solver.isBefore(a1, a2))
				{
					if (i1 > i2)
					{
						TestHelper.out.println("ERROR 5: Can schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}

					if (solver.isBefore(a2, a1))
					{
						TestHelper.out.println("ERROR 6: Can schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}
				}

				// The mirror check for a2 before a1.
				if (solver.isBefore(a2, a1))
				{
					if (i2 > i1)
					{
						TestHelper.out.println("ERROR 7: Can schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}

					if (solver.isBefore(a1, a2))
					{
						TestHelper.out.println("ERROR 8: Can schedule "
								+ a1.instanceIndex + " before "
								+ a2.instanceIndex);
						return;
					}
				}
			}
		}

		// Test 'scheduleParallel', 'canScheduleParallel', 'isParallel'
		for (int i = 0; i < 10000; i++)
		{
			TestHelper.out.println("Step " + i);

			List<ActionInstance> ais = new ArrayList<ActionInstance>();
			Solver solver = new Solver();
			solver.init();

			List<Integer> uniqueValues = new ArrayList<Integer>();

			for (int j = 0; j < 20; j++)
			{
				ActionInstance ai = new ActionInstance(Integer.toString(j), j,
						Solver.DEFAULT_RUNTIME_ID, null, null, solver
								.internalGetSolverData());
				ais.add(ai);
				solver.internalGetSolverData().addActionInstance(ais.get(j));
				uniqueValues.add(j);
			}

			uniqueValues.remove(0);
			Collections.shuffle(uniqueValues);

			TestHelper.out.println("Initialize ... ");

			for (int j = 0; j < uniqueValues.size(); j++)
			{
				Integer i0 = uniqueValues.get(j);
				ActionInstance a1 = ais.get(i0.intValue() - 1);
				ActionInstance a2 = ais.get(i0.intValue());

				// Linking neighbours as parallel in random order must never be refused, since no
				// ordering links exist in this solver.
				if (!solver.internalGetSolverData().canScheduleParallel(a1, a2))
				{
					TestHelper.out.println("ERROR 9: Cannot schedule "
							+ a1.instanceIndex + " parallel " + a2.instanceIndex);
					return;
				}
				else
				{
					TestHelper.out.println("Schedule " + a1.instanceIndex
							+ " parallel " + a2.instanceIndex);
					solver.internalGetSolverData().scheduleParallel(a1, a2);
				}
			}

			TestHelper.out.println("Checking 1 ... ");

			for (int j = 0; j < 100000; j++)
			{
				int i1 = solver.pickIndex(ais.size());
				int i2 = solver.pickIndex(ais.size());
				ActionInstance a1 = ais.get(i1);
				ActionInstance a2 = ais.get(i2);

				if (a1.instanceIndex == a2.instanceIndex)
				{
					j--;
					continue;
				}

				// After all 19 neighbour links, every pair must be allowed to run in parallel, not
				// just neighbours, and in both argument orders.
				if (!solver.internalGetSolverData()
						.canScheduleParallel(a1, a2))
				{
					TestHelper.out.println("ERROR 10: Can schedule "
							+ a1.instanceIndex + " parallel "
							+ a2.instanceIndex);
					return;
				}

				if (!solver.internalGetSolverData()
						.canScheduleParallel(a2, a1))
				{
					TestHelper.out.println("ERROR 11: Can schedule "
							+ a2.instanceIndex + " parallel "
							+ a1.instanceIndex);
					return;
				}
			}

			TestHelper.out.println("Checking 2 ... ");

			for (int j = 0; j < 100000; j++)
			{
				int i1 = solver.pickIndex(ais.size());
				int i2 = solver.pickIndex(ais.size());
				ActionInstance a1 = ais.get(i1);
				ActionInstance a2 = ais.get(i2);

				if (a1.instanceIndex == a2.instanceIndex)
				{
					j--;
					continue;
				}

				// isParallel must be true for every pair and must give the same answer when the
				// arguments are swapped.
				if (!solver.isParallel(a1, a2))
				{
					TestHelper.out.println("ERROR 12: Can schedule "
							+ a1.instanceIndex + " parallel " + a2.instanceIndex);
					return;
				}

				if (!solver.isParallel(a2, a1))
				{
					TestHelper.out.println("ERROR 13: Can schedule "
							+ a1.instanceIndex + " parallel " + a2.instanceIndex);
					return;
				}
			}
		}

		// Printed only when every round of both blocks has passed.
		TestHelper.out.println("Done");
	}

}
