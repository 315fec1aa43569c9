package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.SquareByteMatrix;

/**
 * The SchedulingMatrix class keeps the scheduling constraints between all ActionInstances created from this elaboration
 * process. The ActionInstance class delegates directly its main scheduling methods to this class (see
 * the documentation of the ISchedulerProxy). By default these actions are independent of each other. They can be chained
 * together in a SEQUENTIAL mode (one must finish before the other can start), or in a PARALLEL mode (the two actions
 * may start or end in the same time). <br/>
 */
@Deprecated
public class SchedulingMatrix implements ISchedulerProxy, Serializable{

	private static final long serialVersionUID = 1L;

	/** Use 1|2|4 so it becomes human readable and allows to do & and | operations*/
	private static final byte BEFORE = 1;
	private static final byte PARALLEL = 2;
	private static final byte SEQUENTIAL = 4;
	private static final byte SCHEDULE = 8;
	private static final byte DEPENDENCY = 16;

	private SquareByteMatrix matrix = new SquareByteMatrix();
	private Scenario scenario;
	
	public SchedulingMatrix(Scenario scenario){
		this.scenario = scenario;
	}
	
	/**
	 * Basic method that sets a Before|Parallel|Sequential relation between two actions.
	 * 
	 * @param index1
	 *            index for the first action
	 * @param index2
	 *            index for the second action
	 * @param value
	 *            BEFORE/PARALLEL/SEQUENTIAL
	 * @param isCheckOnly
	 *            dont really schedule, just throw an exception if error
	 * @return true if the value was not already set
	 * @throws SchedulerProxy.SchedulingException
	 *             error scheduling
	 */
	private final boolean set(final int index1, final int index2, final byte value,
			boolean isCheckOnly) {
		
		// The stored cell becomes the union of old and new bits; in check-only mode the matrix is
		// left untouched and only the conflict tests below run.
		byte prevValue = matrix.get(index1, index2);
		if (!isCheckOnly)
			matrix.set(index1, index2, (byte)(value | prevValue));

		//get values from the opposite couple
		final byte v12 = value;
		final byte v21 = matrix.fastGet(index2, index1);
		
		//ActionInstance a1 and ActionInstance a2 (from previous values)
		final boolean is_a1_before_a2 = (v12 & BEFORE) == BEFORE;
		final boolean is_a2_before_a1 = (v21 & BEFORE) == BEFORE;
		// Sequential and parallel are symmetric, so either direction of the pair counts.
		final boolean is_a1_sequential_a2 = ((v12 & SEQUENTIAL) == SEQUENTIAL) || ((v21 & SEQUENTIAL) == SEQUENTIAL);
		final boolean is_a1_parallel_a2 = ((v12 & PARALLEL) == PARALLEL) || ((v21 & PARALLEL) == PARALLEL);
		
		//new values (from the set called now)
		final boolean set_a1_before_a2 = (value & BEFORE) == BEFORE;
		final boolean set_a1_sequential_a2 = (value & SEQUENTIAL) == SEQUENTIAL;
		final boolean set_a1_parallel_a2 = (value & PARALLEL) == PARALLEL;

		if (set_a1_before_a2 && is_a2_before_a1) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' before '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index2) + "' is before '" +
					scenario.getActionInstance(index1) + "'");
		}
		if (set_a1_before_a2 && is_a1_parallel_a2) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' before '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index1) + "' is in parallel with '" +
					scenario.getActionInstance(index2) + "'");
		}
		if (set_a1_sequential_a2 && is_a1_parallel_a2) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' sequential with '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index1) + "' is in parallel with '" +
					scenario.getActionInstance(index2)  + "'");
		}
		if (set_a1_parallel_a2 && is_a1_before_a2) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' in parallel with '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index1) + "' is before '" +
					scenario.getActionInstance(index2)  + "'");
		}
		if (set_a1_parallel_a2 && is_a2_before_a1) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' in parallel with '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index2) + "' is before '" +
					scenario.getActionInstance(index1)  + "'");
		}
		if (set_a1_parallel_a2 && is_a1_sequential_a2) {
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" +
					scenario.getActionInstance(index1) + "' in parallel with '" +
					scenario.getActionInstance(index2) + "' because '" +
					scenario.getActionInstance(index2) + "' is sequential with '" +
					scenario.getActionInstance(index1) + "'");
		}
		
		// Returns true only when none of the requested bits were already present, e.g. prevValue 2
		// and value 1 gives 0 and so true. The propagation loops rely on this to stop once a pass
		// adds nothing new.
		return ( (value & prevValue) ==  0);
	}	
		
		

	/**
	 * This methods checks if the given instance is before the second one
	 * 
	 * @param a1
	 *            ActionInstance a1
	 * @param a2
	 *            ActionInstance a2
	 * @return true if is before
	 */
	@Override
	public final boolean isBefore(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			return false;

		return isBefore(a1.instanceIndex, a2.instanceIndex);
	}
	
	/**
	 * This methods checks if the given index is before the second one
	 * 
	 * @param index1
	 *            ActionInstance1 index
	 * @param index2
	 *            ActionInstance2 index
	 * @return true if is before
	 */
	private final boolean isBefore(final int index1, final int index2) {
		final byte v12 = matrix.get(index1, index2);
		final byte v21 = matrix.get(index2, index1);

		// PARALLEL in either direction makes the pair parallel, and that overrides any BEFORE bit
		// for this query.
		final boolean is_parallel = ((v12 | v21) & PARALLEL) == PARALLEL;
		final boolean is_a1_before_a2 = (v12 & BEFORE) == BEFORE;
		
		return (!is_parallel && is_a1_before_a2);
	}
		
	/**
	 * can schedule before
	 * 
	 * @param index1
	 *            ActionInstance1 index
	 * @param index2
	 *            ActionInstance2 index
	 * @return true if can schedule
	 */
	private final boolean allowsBefore(final int index1, final int index2) {
		//for the actions in the same runtime
		if ((index1 < 0) || (index2 < 0))
			return true;
		
		if (isParallel(index1, index2))
			return false;
		
		// The reverse ordering already exists, so this one would form a cycle.
		if (isBefore(index2, index1))
			return false;

		try {
			// A check-only run of the full propagation surfaces conflicts that are reached only
			// through related actions.
			scheduleBefore(index1, index2, true);
		} catch (final SchedulerProxy.SchedulingException e) {
			return false;
		}

		return true;
	}
	
	
	
	@Override
	public final boolean canScheduleBefore(final ActionInstance a1, final ActionInstance a2) {		
		if (!Solver.inSameRuntime(a1, a2))
			return false;
		
		final int index1 =  a1.instanceIndex;
		final int index2 = a2.instanceIndex;
		if (!allowsBefore(index1, index2))
			return false;
		
		// all actions in parallel with a1 should be before all actions in
		// parallel with a2
		for (int i = 0; i < matrix.getLength(); i++) {
			if (i == index1 || isParallel(index1, i)) {
				final ActionInstance ai = scenario.getActionInstance(i);
				// the skip actions are exception
				if (ai.isSkipCompound())
					continue;
				// this is for inheritance
				if (ai.isParentInstanceOf(a1))
					continue;
				for (int j = 0; j < matrix.getLength(); j++) {
					if ((j == index2 || isParallel(index2, j))) {
						final ActionInstance aj = scenario.getActionInstance(j);
						// the skip actions are exception
						if (aj.isSkipCompound())
							continue;
						
						List<ActionInstance> children1 = getChildrenOfCompound(ai);
						List<ActionInstance> children2 = getChildrenOfCompound(aj);
						
						// A compound with no leaf children imposes nothing, so the pair is
						// skipped.
						if(children1.isEmpty() || children2.isEmpty()) continue;
						for (ActionInstance child1 : children1) {
							for (ActionInstance child2 : children2) {
								// Skips the pair already checked by allowsBefore above.
								if (child1 == ai && child2 == aj)
									continue;
								if (!allowsBefore(child1.instanceIndex, child2.instanceIndex)) {
									return false;
								}
							}
						}
						
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Get all actions of the given one that are not scheduling compounds. If the given action instance is not a
	 * compound one, this method creates a list with itself inside, and returns it.
	 */
	private final List<ActionInstance> getChildrenOfCompound(final ActionInstance ai) {
		final List<ActionInstance> children = new ArrayList<ActionInstance>();
		InstanceVisitor<ActionInstance> visitor = new InstanceVisitor<ActionInstance>() {
			@Override
			public boolean visit(ActionInstance instance) {
				// The instances that are sub-classes of ISchedulingInstace form compounds and they don't have real
				// elements to add to list
				if (instance instanceof ISchedulingInstance){
					return true;
				}
				children.add(instance);
				return true;
			}
		};
		ai.accept(visitor);		
		return children;
	}
	

	@Override
	public final void scheduleBefore(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + a1 + "' before '" + a2 + 
					"' because not in the same runtime");
			
		scheduleBefore(a1.instanceIndex, a2.instanceIndex, false);		
	}
	
	/**
	 * schedule before
	 * 
	 * @param index1
	 *            ActionInstance1 index
	 * @param index2
	 *            ActionInstance2 index
	 * @param isCheckOnly
	 *            dont really schedule, just throw an exception if error
	 * @throws SchedulerProxy.SchedulingException
	 *             scheduling exception
	 */
	private final void scheduleBefore(final int index1, final int index2, 
			boolean isCheckOnly) {

		// Propagation repeats until a full pass sets no new bit, so relations inherited through
		// parallel or earlier actions reach a fixed point.
		boolean isModified = set(index1, index2, BEFORE, isCheckOnly);

		final int length = matrix.getLength();
		while (isModified) {
			isModified = false;
			//if we polute the parents' relations, the grand parents shall be updated also
			for (int i = 0; i < length; i++) {
				//action i is located before index1 if:
				//if (i is in parallel index1) or 
				//   (i is before index1 which is before index2 - in sequential mode)
				if (i == index1 || isParallel(i, index1) || isBefore(i, index1)) {
					for (int j = 0; j < length; j++) {
						//j starts after index2 if 
						//   (index2 is parallel j ) or
						//   (index2 is before j in sequential mode)
						if ((j == index2 || isParallel(j, index2) || isBefore(index2, j))) {
							//now the comparator is ok because the i>j relation is placed
							//I need to schedule i BEFORE j
							isModified |= set(i, j, BEFORE, isCheckOnly);
						} 
					}
				}
			}
			
			// Check-only mode writes nothing, so another pass would see the same matrix; a single
			// pass is enough to raise any conflict.
			if (isCheckOnly)
				break;
		}
	}
	
	@Override
	public final boolean canInsertBefore(ActionInstance a1, ActionInstance a2) {
		if (!Solver.inSameStrictRuntime(a1, a2))
			return false;
					
		boolean isOrphan1 = a1.isOrphan();
		boolean isOrphan2 = a2.isOrphan();		
		//you can only insert an orphan action around another one (orphan or not)
		if (!isOrphan1 && !isOrphan2) 
			throw new SchedulerProxy.SchedulingException("Insertion not allowed");
		
		if (!canScheduleBefore(a1, a2))
			return false;
		
		int index1 = a1.instanceIndex;
		int index2 = a2.instanceIndex;
		
		//verify that all the preceeding actions are before (if a1 orphan) or parallel (if a2 orphan)
		//the ones in parallel cannot have any action ALONE before one or the other
		for (int i = 0; i < matrix.getLength(); i++) {
			if ((i == index1) || (i == index2))
				continue;
			
			ActionInstance ai = scenario.getActionInstance(i);	
			if (ai.isSkipCompound())
				continue;
			
			boolean isOrphan3 = ai.isOrphan();
			//insert as a parallel  	
			if (isOrphan1 && isBefore(i, index2) && isBefore(index1, i))
				return false;
			
			if (isOrphan2 && isBefore(index1, i) && isBefore(i, index2))
				return false;
			
			//2 orphans will be place ANYWHERE (except S)
			if (isOrphan1 && !isOrphan3 && isParallel(i, index1)) 
				return false;
			if (isOrphan2 && !isOrphan3 && isParallel(i, index2)) 
				return false;
			//if actions are inheritance related then this is forbidden also
			if (isOrphan1 && isParallel(i, index2) && ai.isParentInstanceOf(a2))
				return false;
		}
		
		return true;
	}

	@Override
	public final void insertBefore(ActionInstance a1, ActionInstance a2) {
		scheduleBefore(a1, a2);
		
		int index1 = a1.instanceIndex;
		int index2 = a2.instanceIndex;
		
		for (int i = 0; i < matrix.getLength(); i++) {
			if ((i == index1) || (i == index2))
				continue;

			ActionInstance ai = scenario.getActionInstance(i);
			//skip the orphans and the ones that are not really before the second one
			if (ai.isOrphan() || 
				!isBefore(i, index2))
				continue;
			
			// Every non-orphan already before a2 is also moved before a1, unless it runs in
			// parallel with a1.
			if (!isParallel(i, index1)) {
				scheduleBefore(ai, a1);
			}
		}
	}

		
		
	@Override
	public final boolean isParallel(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			return false;

		return isParallel(a1.instanceIndex, a2.instanceIndex);
	}

	/**
	 * @see isParallel
	 * @param index1
	 *            ActionInstance 1
	 * @param index2
	 *            ActionInstance2
	 * @return true if parallel
	 */
	private final boolean isParallel(final int index1, final int index2) {
		final byte v12 = matrix.get(index1, index2);
		final byte v21 = matrix.get(index2, index1);

		//we still need to check for before because for a sequential setting we set 
		//SEQ|PAR but if later this is updated and becomes before we first check before 
		//so it is ok
		final boolean is_parallel = ((v12 | v21) & PARALLEL) == PARALLEL;
		final boolean is_a1_before_a2 = (v12 & BEFORE) == BEFORE;
		final boolean is_a2_before_a1 = (v21 & BEFORE) == BEFORE;
		
		return (is_parallel && !is_a1_before_a2 && !is_a2_before_a1); 
	}

	private final boolean allowsParallel(final int index1, final int index2) {
		//for the actions in the same runtime
		if ((index1 < 0) || (index2 < 0))
			return true;

		// Parallel is incompatible with an existing order in either direction and with sequential
		// mode.
		if (isBefore(index1, index2) || isBefore(index2, index1)
				|| isSequential(index1, index2)) {
			return false;
		}

		try {
			scheduleParallel(index1, index2, true);
		} catch (final SchedulerProxy.SchedulingException e) {
			return false;
		}

		return true;
	}

	@Override
	public final boolean canScheduleParallel(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			return false;

		final int index1 = a1.instanceIndex;
		final int index2 = a2.instanceIndex;

		if (!allowsParallel(index1, index2))
			return false;
		
		// all actions in parallel with a1 should be allowed in parallel with
		// all actions in parallel with a2
		for (int i = 0; i < matrix.getLength(); i++) {
			if (i != index1 && !isParallel(index1, i)) {
				continue;
			}

			for (int j = 0; j < matrix.getLength(); j++) {
				if ((j != index2 && !isParallel(index2, j))) {
					continue;
				}

				if (!allowsParallel(i, j)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public final void scheduleParallel(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + a1 + "' in parallel with '" + a2 + 
					"' because not in the same runtime");
		
		scheduleParallel(a1.instanceIndex, a2.instanceIndex, false);
	}

	/**
	 * @see schedule parallel
	 * @param index1
	 *            ActionInstance 1
	 * @param index2
	 *            ActionInstance 2
	 * @param isCheckOnly
	 *            dont really schedule, just throw an exception if error
	 * @throws SchedulerProxy.SchedulingException
	 *             scheduling
	 */
	private final void scheduleParallel(final int index1, final int index2, boolean isCheckOnly) {
		// Parallel is stored in both cells so lookups from either side agree.
		boolean isModified = set(index1, index2, PARALLEL, isCheckOnly);
		isModified |= set(index2, index1, PARALLEL, isCheckOnly);
		
		final int length = matrix.getLength();
		while (isModified) {
			isModified = false;
			// now we spread the parallel check
			for (int i = 0; i < length; i++) {
				// Classifies i relative to index1 and j relative to index2; each relation then
				// carries over to the pair i,j. For example, i before a1 with j parallel to a2
				// gives i before j.
				final boolean isParallel1 = (i == index1) || isParallel(i, index1);
				final boolean isBefore1 = !isParallel1 && isBefore(i, index1);
				final boolean isAfter1 = !isParallel1 && isBefore(index1, i);
				final boolean isSequential1 = !isParallel1 && isSequential(i, index1);

				// An i with no relation to index1 has nothing to carry over.
				if (!isParallel1 && !isBefore1 && !isAfter1 && !isSequential1)
					continue;

				for (int j = 0; j < length; j++) {
					final boolean isParallel2 = (j == index2) || isParallel(j, index2);
					final boolean isBefore2 = !isParallel2 && isBefore(index2, j);
					final boolean isAfter2 = !isParallel2 && isBefore(j, index2);
					final boolean isSequential2 = !isParallel2 && isSequential(j, index2);

					if (!isParallel2 && !isBefore2 && !isAfter2 && !isSequential2)
						continue;

					// ok here we spread all the happening
					if (isParallel1 && isParallel2) {
						isModified |= set(i, j, PARALLEL, isCheckOnly);
					}

					if (isParallel1 && isBefore2) {
						isModified |= set(i, j, BEFORE, isCheckOnly);
					}
					if (isBefore1 && isParallel2) {
						isModified |= set(i, j, BEFORE, isCheckOnly);
					}

					if (isBefore1 && isBefore2) {
						isModified |= set(i, j, BEFORE, isCheckOnly);
					}

					if (isParallel1 && isAfter2) {
						// Here i follows the group, so the order is stored as j before i.
						isModified |= set(j, i, BEFORE, isCheckOnly);
					}
					if (isAfter1 && isParallel2) {
						isModified |= set(j, i, BEFORE, isCheckOnly);
					}

					if (isAfter1 && isAfter2) {
						isModified |= set(j, i, BEFORE, isCheckOnly);
					}

					if (isParallel1 && isSequential2) {
						isModified |= set(i, j, SEQUENTIAL, isCheckOnly);
					}
					if (isSequential1 && isParallel2) {
						isModified |= set(i, j, SEQUENTIAL, isCheckOnly);
					}
				}
			}
			
			// A single pass is enough in check-only mode because nothing is written.
			if (isCheckOnly)
				break;
		}
	}
	
	@Override
	public final boolean canInsertParallel(ActionInstance a1, ActionInstance a2) {
		if (!Solver.inSameStrictRuntime(a1, a2))
			return false;
					
		boolean isOrphan1 = a1.isOrphan();
		boolean isOrphan2 = a2.isOrphan();		
		//you can only insert an orphan action around another one (orphan or not)
		if (!isOrphan1 && !isOrphan2) 
			throw new SchedulerProxy.SchedulingException("Insertion not allowed");
		
		if (!canScheduleParallel(a1, a2))
			return false;
		
		int index1 = a1.instanceIndex;
		int index2 = a2.instanceIndex;
		//verify that all the preceeding actions are before (if a1 orphan) or parallel (if a2 orphan)
		//the ones in parallel cannot have any action ALONE before one or the other
		for (int i = 0; i < matrix.getLength(); i++) {
			if ((i == index1) || (i == index2))
				continue;
			
			ActionInstance ai = scenario.getActionInstance(i);	
			if (ai.isSkipCompound())
				continue;
			//insert as a parallel
			if ( (isBefore(index1, i) || isParallel(index1, i)) && isBefore(i, index2))
				return false;
		
			if ( (isBefore(index2, i) || isParallel(index2, i)) && isBefore(i, index1))
				return false;
		}
		
		return true;
	}
		
	@Override
	public final void insertParallel(ActionInstance a1, ActionInstance a2) {
		scheduleParallel(a1, a2);
	}

		
	/**
	 * can schedule schedule
	 * 
	 * @param a1
	 *            actionInstance a1
	 * @param a2
	 *            actionInstance a2
	 * @return true if can schedule
	 */
	public final boolean canScheduleSchedule(final ActionInstance a1,
			final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			return false;

		final byte v12 = matrix.get(a1.instanceIndex, a2.instanceIndex);
		final byte v21 = matrix.get(a2.instanceIndex, a1.instanceIndex);
		final boolean is_parallel = ((v12 | v21) & PARALLEL) == PARALLEL;
		final boolean is_a1_before_a2 = (v12 & BEFORE) == BEFORE;
		final boolean is_a2_before_a1 = (v21 & BEFORE) == BEFORE;
		if (is_parallel)
			return false;
		if (is_a1_before_a2 || is_a2_before_a1)
			return false;
		return true;
	}

	
	@Override
	public final void scheduleSchedule(ActionInstance a1, ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + a1 + "' relative to '" + a2 + 
					"' because not in the same runtime");

		final int index1 = a1.instanceIndex;
		final int index2 = a2.instanceIndex;

		set(index1, index2, SCHEDULE, false);
		set(index2, index1, SCHEDULE, false);
	}

	@Override
	public final boolean canScheduleSequential(final ActionInstance a1, final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			return false;
		
		final int index1 = a1.instanceIndex;
		final int index2 = a2.instanceIndex;

		// Negative indices are unconstrained, as in allowsBefore.
		if ((index1 < 0) || (index2 < 0))
			return true;

		final byte v12 = matrix.get(index1, index2);
		final byte v21 = matrix.get(index2, index1);
		
		final boolean is_a2_parallel_a1 = (v21 & PARALLEL) == PARALLEL;
		final boolean is_a1_parallel_a2 = (v12 & PARALLEL) == PARALLEL;
		final boolean is_parallel = is_a1_parallel_a2 || is_a2_parallel_a1;
		
		if (is_parallel)
			return false;
		
		return true;
	}

	private final boolean isSequential(int index1, int index2) {
		final byte v12 = matrix.get(index1, index2);
		final byte v21 = matrix.get(index2, index1);

		final boolean is_parallel = ((v12 | v21) & PARALLEL) == PARALLEL;
		final boolean is_sequential = ((v12 | v21) & SEQUENTIAL) == SEQUENTIAL;
		
		return (!is_parallel && is_sequential);
	}

	@Override
	public final void scheduleSequential(ActionInstance a1, ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + a1 + "' sequential with '" + a2 + 
					"' because not in the same runtime");

		final int index1 = a1.instanceIndex;
		final int index2 = a2.instanceIndex;
		
		// An action cannot be sequential with itself; set would find its own SEQUENTIAL bit and
		// the loop would then tag every parallel pair.
		if (index1 == index2)
			throw new SchedulerProxy.SchedulingException("Cannot schedule me <-> me");

		boolean isModified = set(index1, index2, SEQUENTIAL, false);
		isModified |= set(index2, index1, SEQUENTIAL, false);

		// all actions i* in parallel with a1 should be in a SEQUENTIAL mode with
		// all the actions j* in parallel with a2
		while (isModified) {
			isModified = false;
			for (int i = 0; i < matrix.getLength(); i++) {
				if (i != index1 && !isParallel(i, index1)) {
					continue;
				}

				for (int j = 0; j < matrix.getLength(); j++) {
					if ((j == index2 || isParallel(j, index2))) {
						isModified |= set(i, j, SEQUENTIAL, false);
					}
				}
			}
		}
	}

	@Override
	public SchedulingMatrix copy(){
		SchedulingMatrix schedulingMatrixCopy = new SchedulingMatrix(scenario);
		// The copy shares the scenario but gets its own matrix, so scheduling on the copy leaves
		// this one unchanged.
		schedulingMatrixCopy.matrix = matrix.createCopy();
		return schedulingMatrixCopy;
	}
	
	/**
	 * 
	 * the scheduling relation between the actionInstances
	 * 
	 * @param a1
	 *            ActionInstance 1
	 * @param a2
	 *            ActionInstance 2
	 * @throws SchedulerProxy.SchedulingException
	 *             if the actions are not in the same runtime
	 */
	@Override
	public final void scheduleDependency(final ActionInstance a1,
			final ActionInstance a2) {
		if (!Solver.inSameRuntime(a1, a2))
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + a1 + "' relative to '" + a2 + 
					"' because not in the same runtime");

		final int index1 = a1.instanceIndex;
		final int index2 = a2.instanceIndex;

			set(index1, index2, DEPENDENCY, false);
			set(index2, index1, DEPENDENCY, false);
	}

	@Override
	public boolean hasTemporalDependency(ActionInstance a1, List<ActionInstance> concurentActions, List<ActionInstance> parallelActions) {
		// any relation with a concurrent action counts as a dependency
		for (ActionInstance a2 : concurentActions) {
			if (!Solver.inSameRuntime(a1, a2))
				continue;
			byte v12 = matrix.get(a1.instanceIndex, a2.instanceIndex);
			byte v21 = matrix.get(a2.instanceIndex, a1.instanceIndex);

			// Any nonzero cell in either direction counts, including a plain SCHEDULE link.
			if ( (v12 != 0) || (v21 != 0))
				return true;
		}

		// for parallel actions only an explicit dependency counts
		for (ActionInstance a2 : parallelActions) {
			if (!Solver.inSameRuntime(a1, a2))
				continue;
			byte v12 = matrix.get(a1.instanceIndex, a2.instanceIndex);
			byte v21 = matrix.get(a2.instanceIndex, a1.instanceIndex);
			// Against parallel actions only a DEPENDENCY bit counts.
			if ( ((v12 & DEPENDENCY) == DEPENDENCY) || 
					((v21 & DEPENDENCY) == DEPENDENCY) ) {
				return true;
			}
		}
		return false;
	}

}
