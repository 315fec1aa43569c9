/*
 * Records ordering constraints between the action instances of a scenario and answers whether new
 * constraints can be added without contradiction. Each change goes through a Node, which sets the
 * new bit, spreads it to related nodes (predecessors, successors, parallel and sequence partners)
 * and then checks its own sets for clashes, throwing SchedulingException on any conflict. The
 * can... queries leave the live nodes unchanged: they deep-copy the scheduler into workingCopy,
 * apply the candidate relations there and read an exception as a refusal. They clear the copy
 * afterwards, so each query starts again from the current state. The insert methods add extra
 * conditions for orphan instances on top of the plain before and parallel checks.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;

/**
 * Keeps the temporal relations (before/after, parallel, sequential, schedule, dependency) between the action
 * instances of a scenario, one node per instance index, each relation stored as a bit set of instance indices.
 */
public class Scheduler implements ISchedulerProxy, Serializable
{
	private static final long serialVersionUID = 1L;
	private Scenario scenario;

	/**
	 * Per-instance record of relations; a bit i in any set refers to the node at
	 * scheduler.nodes[i], and every set stays null until the first relation of that kind is
	 * recorded.
	 */
	private static class Node implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Position of this node in the owning scheduler's nodes array; it is also the bit other
		 * nodes set to refer to it.
		 */
		private int index;

		/**
		 * Indices of the nodes scheduled before this one; setBefore(this) on another node writes
		 * here.
		 */
		private BitSet before;
		/**
		 * Indices of the nodes this one is scheduled before. setBefore writes both this set and
		 * the partner's before set, but parallel merging can fill only one side, which is why
		 * isBefore checks both.
		 */
		private BitSet after;
		/**
		 * Parallel partners. After setParallel each merged set also holds the node's own index,
		 * because both indices are set before the two sets are ORed together.
		 */
		private BitSet parallel;
		private BitSet sequence;
		private BitSet schedule;
		private BitSet dependency;

		/**
		 * Back-reference used to reach sibling nodes by index and to fetch action instances for
		 * error messages; copy() rebinds it to the new scheduler.
		 */
		private Scheduler scheduler;

		private Node(Scheduler scheduler, int index)
		{
			this.index = index;
			this.scheduler = scheduler;
		}

		/**
		 * Makes this node and n parallel. They must not be ordered either way or be sequential.
		 * With isSetRecursive each side's successors, sequence partners and parallel partners are
		 * passed to the other side through non-recursive calls, and the four sets are then merged
		 * so both share them.
		 */
		public final void setParallel(Node n, boolean isSetRecursive)
		{
			// Both directions are tested because either node's sets may hold the ordering bit.
			if (isBefore(n))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index)
						+ "' in parallel with '" + scheduler.scenario.getActionInstance(n.index) + "' because '"
						+ scheduler.scenario.getActionInstance(index) + "' is before '"
						+ scheduler.scenario.getActionInstance(n.index) + "'");
			}
			if (n.isBefore(this))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index)
						+ "' in parallel with '" + scheduler.scenario.getActionInstance(n.index) + "' because '"
						+ scheduler.scenario.getActionInstance(n.index) + "' is before '"
						+ scheduler.scenario.getActionInstance(index) + "'");
			}
			if (isSequential(n) || n.isSequential(this))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' in parallel with '" + scheduler.scenario.getActionInstance(n.index) + "' because '" + scheduler.scenario.getActionInstance(n.index) + "' is sequential with '" + scheduler.scenario.getActionInstance(index) + "'");
			}

			// propagate the relations of each side to the other side
			for (int i = 0; isSetRecursive && i < scheduler.nodesSize; i++)
			{
				// A successor of n must also follow this node once the two run in parallel; the
				// next branch mirrors this for this node's successors.
				if (n.after != null && n.after.get(i))
				{
					setBefore(scheduler.nodes[i], false);
				}
				if (after != null && after.get(i))
				{
					n.setBefore(scheduler.nodes[i], false);
				}
				if (n.sequence != null && n.sequence.get(i))
				{
					setSequence(scheduler.nodes[i], false);
				}
				if (sequence != null && sequence.get(i))
				{
					n.setSequence(scheduler.nodes[i], false);
				}
				if (n.parallel != null && n.parallel.get(i))
				{
					setParallel(scheduler.nodes[i], false);
				}
				if (parallel != null && parallel.get(i))
				{
					n.setParallel(scheduler.nodes[i], false);
				}
			}

			// Sets are created lazily, so a missing set on either side is allocated before the
			// indices are recorded.
			if (parallel == null)
				parallel = new BitSet();
			if (n.parallel == null)
				n.parallel = new BitSet();
			parallel.set(n.index);
			n.parallel.set(index);

			// Each side first ORs in the other's set, so both end up with the same union; for
			// example, {1,3} and {3} with indices 1 and 3 both become {1,3}.
			parallel.or(n.parallel);
			n.parallel.or(parallel);

			// A new set is allocated only when the partner has one, so two nodes without
			// predecessors keep null instead of gaining empty sets; after, sequence and parallel
			// follow the same rule.
			if (before == null && n.before != null)
				before = new BitSet();
			if (n.before == null && before != null)
				n.before = new BitSet();
			if (before != null && n.before != null)
			{
				before.or(n.before);
				n.before.or(before);
			}

			if (after == null && n.after != null)
				after = new BitSet();
			if (n.after == null && after != null)
				n.after = new BitSet();
			if (after != null && n.after != null)
			{
				after.or(n.after);
				n.after.or(after);
			}

			if (sequence == null && n.sequence != null)
				sequence = new BitSet();
			if (n.sequence == null && sequence != null)
				n.sequence = new BitSet();
			if (sequence != null && n.sequence != null)
			{
				sequence.or(n.sequence);
				n.sequence.or(sequence);
			}

			// The merges can place one index in two incompatible sets, for example a node in both
			// parallel and before after a partner's predecessors are copied in, so both nodes are
			// checked.
			checkConsistency();
			n.checkConsistency();
		}

		/**
		 * Rejects four overlaps in this node's own sets (parallel with before, parallel with
		 * after, before with after, parallel with sequence) and names the lowest clashing index in
		 * the exception.
		 */
		private final void checkConsistency()
		{
			if (parallel != null && before != null)
			{
				// ANDing a copy keeps the node's real parallel set unchanged by the test.
				BitSet parallelCopy = BitSet.valueOf(parallel.toLongArray());
				parallelCopy.and(before);
				if (!parallelCopy.isEmpty())
				{
					int index2 = parallelCopy.nextSetBit(0);
					throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' in parallel with '" + scheduler.scenario.getActionInstance(index2) + "' because '" + scheduler.scenario.getActionInstance(index2) + "' is before '" + scheduler.scenario.getActionInstance(index) + "'");
				}
			}
			if (parallel != null && after != null)
			{
				BitSet parallelCopy = BitSet.valueOf(parallel.toLongArray());
				parallelCopy.and(after);
				if (!parallelCopy.isEmpty())
				{
					int index2 = parallelCopy.nextSetBit(0);
					throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' in parallel with '" + scheduler.scenario.getActionInstance(index2) + "' because '" + scheduler.scenario.getActionInstance(index) + "' is before '" + scheduler.scenario.getActionInstance(index2) + "'");
				}
			}
			// An index in both before and after means a cycle, e.g. a before b and b before a.
			if (before != null && after != null)
			{
				BitSet beforeCopy = BitSet.valueOf(before.toLongArray());
				beforeCopy.and(after);
				if (!beforeCopy.isEmpty())
				{
					int index2 = beforeCopy.nextSetBit(0);
					throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' before '" + scheduler.scenario.getActionInstance(index2) + "' because '" + scheduler.scenario.getActionInstance(index2) + "' is before '" + scheduler.scenario.getActionInstance(index) + "'");
				}
			}
			if (parallel != null && sequence != null)
			{
				BitSet parallelCopy = BitSet.valueOf(parallel.toLongArray());
				parallelCopy.and(sequence);
				if (!parallelCopy.isEmpty())
				{
					int index2 = parallelCopy.nextSetBit(0);
					throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' in parallel with '" + scheduler.scenario.getActionInstance(index2) + "' because '" + scheduler.scenario.getActionInstance(index2) + "' is sequential with '" + scheduler.scenario.getActionInstance(index) + "'");
				}
			}
		}

		/**
		 * Records that this node comes before n. It refuses when n is already before this node or
		 * the two are parallel. With isSetRecursive, this node's predecessors and parallel
		 * partners are placed before n, and this node is placed before n's successors and parallel
		 * partners.
		 */
		public final void setBefore(Node n, boolean isSetRecursive)
		{
			if (n.isBefore(this))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' before '" + scheduler.scenario.getActionInstance(n.index) + "' because '" + scheduler.scenario.getActionInstance(n.index) + "' is before '" + scheduler.scenario.getActionInstance(index) + "'");
			}
			if (isParallel(n) || n.isParallel(this))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' before '" + scheduler.scenario.getActionInstance(n.index) + "' because '" + scheduler.scenario.getActionInstance(index) + "' is in parallel with '" + scheduler.scenario.getActionInstance(n.index) + "'");
			}

			// Skips the propagation loop when neither node has anything to spread.
			if ((before != null) || (n.after != null) || (parallel != null) || (n.parallel != null))
			{
				for (int i = 0; isSetRecursive && i < scheduler.nodesSize; i++)
				{
					if (before != null && before.get(i))
					{
						// Calls are non-recursive, so only one level of neighbours is visited for
						// each new relation.
						scheduler.nodes[i].setBefore(n, false);
					}
					if (n.after != null && n.after.get(i))
					{
						setBefore(scheduler.nodes[i], false);
					}
					if (parallel != null && parallel.get(i))
					{
						scheduler.nodes[i].setBefore(n, false);
					}
					if (n.parallel != null && n.parallel.get(i))
					{
						setBefore(scheduler.nodes[i], false);
					}
				}
			}

			// n gains this node's index plus its predecessors and parallel partners; this node
			// gains n's index plus n's successors and parallel partners.
			if (n.before == null)
				n.before = new BitSet();
			if (after == null)
				after = new BitSet();
			n.before.set(index);
			after.set(n.index);

			if (before != null)
				n.before.or(before);
			if (parallel != null)
				n.before.or(parallel);
			if (n.after != null)
				after.or(n.after);
			if (n.parallel != null)
				after.or(n.parallel);

			// The ORs above can bring in an index that is also parallel, so both sides are
			// validated.
			checkConsistency();
			n.checkConsistency();
		}

		/**
		 * Marks this node and n as sequential, which is allowed for any pair not in parallel. With
		 * isSetRecursive every parallel partner of this node is also made sequential with n, and
		 * each side's sequence set then absorbs the other side's parallel set.
		 */
		public final void setSequence(Node n, boolean isSetRecursive)
		{
			if (isParallel(n) || n.isParallel(this))
			{
				throw new SchedulerProxy.SchedulingException("Cannot schedule '" + scheduler.scenario.getActionInstance(index) + "' sequential with '" + scheduler.scenario.getActionInstance(n.index) + "' because '" + scheduler.scenario.getActionInstance(index) + "' is in parallel with '" + scheduler.scenario.getActionInstance(n.index) + "'");
			}

			if (parallel != null)
			{
				// The isSetRecursive test sits in the loop condition, so a non-recursive call runs
				// no iteration.
				for (int i = parallel.nextSetBit(0); isSetRecursive && i >= 0 && i < scheduler.nodesSize; i = parallel
						.nextSetBit(i + 1))
				{
					scheduler.nodes[i].setSequence(n, false);
				}
			}

			if (n.sequence == null)
				n.sequence = new BitSet();
			if (sequence == null)
				sequence = new BitSet();
			n.sequence.set(index);
			sequence.set(n.index);

			if (parallel != null)
				n.sequence.or(parallel);
			if (n.parallel != null)
				sequence.or(n.parallel);

			checkConsistency();
			n.checkConsistency();
		}

		/**
		 * Records a symmetric schedule link with no checks and no propagation;
		 * hasTemporalDependency reads it.
		 */
		public final void setSchedule(Node n)
		{
			if (n.schedule == null)
				n.schedule = new BitSet();
			if (schedule == null)
				schedule = new BitSet();
			n.schedule.set(index);
			schedule.set(n.index);
		}

		/**
		 * Records a symmetric dependency link, also without checks; only the parallel list of
		 * hasTemporalDependency reads it.
		 */
		public final void setDependency(Node n)
		{
			if (n.dependency == null)
				n.dependency = new BitSet();
			if (dependency == null)
				dependency = new BitSet();
			n.dependency.set(index);
			dependency.set(n.index);
		}

		/**
		 * True when this node precedes n, found through either n's before set or this node's after
		 * set.
		 */
		public final boolean isBefore(Node n)
		{
			if ((n.before != null && n.before.get(index)) || (after != null && after.get(n.index)))
			{
				return true;
			}
			return false;
		}

		/**
		 * Symmetric test; each side's parallel set is checked because only one of them may carry
		 * the bit.
		 */
		public final boolean isParallel(Node n)
		{
			if ((n.parallel != null && n.parallel.get(index)) || (parallel != null && parallel.get(n.index)))
			{
				return true;
			}
			return false;
		}

		public final boolean isSequential(Node n)
		{
			if ((n.sequence != null && n.sequence.get(index)) || (sequence != null && sequence.get(n.index)))
			{
				return true;
			}
			return false;
		}

		public final boolean isSchedule(Node n)
		{
			if ((n.schedule != null && n.schedule.get(index)) || (schedule != null && schedule.get(n.index)))
			{
				return true;
			}
			return false;
		}

		public final boolean isDependent(Node n)
		{
			if ((n.dependency != null && n.dependency.get(index))
					|| (dependency != null && dependency.get(n.index)))
			{
				return true;
			}
			return false;
		}

		/**
		 * Covers ordering in either direction, parallel, sequence and schedule; dependency is
		 * deliberately separate and not part of it.
		 */
		public final boolean hasTemporalDependency(Node n)
		{
			if (isBefore(n) || n.isBefore(this) || isParallel(n) || isSequential(n) || isSchedule(n))
			{
				return true;
			}
			return false;
		}

		/**
		 * Deep copy: every non-null set is rebuilt from its long array, so changes to the copy
		 * never reach this node, and the copy points to the given scheduler.
		 */
		public final Node copy(Scheduler scheduler)
		{
			Node n = new Node(scheduler, index);
			n.before = before == null ? null : BitSet.valueOf(before.toLongArray());
			n.after = after == null ? null : BitSet.valueOf(after.toLongArray());
			n.parallel = parallel == null ? null : BitSet.valueOf(parallel.toLongArray());
			n.sequence = sequence == null ? null : BitSet.valueOf(sequence.toLongArray());
			n.schedule = schedule == null ? null : BitSet.valueOf(schedule.toLongArray());
			n.dependency = dependency == null ? null : BitSet.valueOf(dependency.toLongArray());
			return n;
		}

		/**
		 * Lists each relation set under its heading, with the dependency set left out.
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("'").append(scheduler.scenario.getActionInstance(index).toString()).append("'").append("\n");
			sb.append("   before: ").append("\n");
			toStringAppend(sb, before);
			sb.append("   after: ").append("\n");
			toStringAppend(sb, after);
			sb.append("   parallel: ").append("\n");
			toStringAppend(sb, parallel);
			sb.append("   sequence: ").append("\n");
			toStringAppend(sb, sequence);
			sb.append("   schedule: ").append("\n");
			toStringAppend(sb, schedule);
			return sb.toString();
		}

		/**
		 * Walks from the highest set bit downwards: for bits {2,5} length() is 6, so it visits 5,
		 * then 2, then stops when previousSetBit returns -1.
		 */
		private final void toStringAppend(StringBuilder sb, BitSet bs)
		{
			if (bs == null)
			{
				return;
			}
			int i = bs.length();
			while ((i = bs.previousSetBit(i - 1)) >= 0)
			{
				sb.append("      '").append(scheduler.scenario.getActionInstance(i).toString()).append("'")
						.append("\n");
			}
		}
	}

	/**
	 * Indexed by instance index, so slots below nodesSize can still be null for instances that
	 * have no relation yet.
	 */
	private Node[] nodes = new Node[16];
	/**
	 * One past the highest index ever given a node; every loop over nodes stops here instead of at
	 * the array length.
	 */
	private int nodesSize;

	// scratch copy on which a relation is tried out before answering a "can schedule" query
	private transient Scheduler workingCopy;

	public Scheduler(Scenario scenario)
	{
		this.scenario = scenario;
	}

	/**
	 * Returns the node for an instance index and creates it on first use, growing the array when
	 * needed.
	 */
	private final Node createNode(int instanceIndex)
	{
		// Grows by at least 16 slots, or enough to hold the index: length 16 with index 20 gives
		// 32, and with index 40 gives 41.
		if (instanceIndex >= nodes.length)
			nodes = Arrays.copyOf(nodes, Math.max(nodes.length + 16, instanceIndex + 1));
		if (instanceIndex >= nodes.length || nodes[instanceIndex] == null)
		{
			nodesSize = Math.max(nodesSize, instanceIndex + 1);
			nodes[instanceIndex] = new Node(this, instanceIndex);
		}

		return nodes[instanceIndex];
	}

	/**
	 * The node of the instance index; null for an instance that has none yet, also past the end
	 * of the array.
	 */
	private final Node node(int instanceIndex)
	{
		return instanceIndex >= 0 && instanceIndex < nodes.length ? nodes[instanceIndex] : null;
	}

	/**
	 * Returns whether "first" is scheduled before "second". Instances in different runtimes are never before each
	 * other.
	 */
	@Override
	public final boolean isBefore(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		return isBefore(first.instanceIndex, second.instanceIndex);
	}

	/**
	 * False when either instance has no node, because such an instance has no recorded relation.
	 */
	private final boolean isBefore(int fromIndex, int toIndex)
	{
		Node n1 = node(fromIndex);
		Node n2 = node(toIndex);
		if (n1 == null || n2 == null)
			return false;
		return n1.isBefore(n2);
	}

	/**
	 * Checks a candidate before relation. A negative index counts as unconstrained and passes.
	 * Cheap checks on the live nodes run first; then the relation is applied to the shared working
	 * copy, so later checks in the same query also see it.
	 */
	private final boolean allowsBefore(int fromIndex, int toIndex)
	{
		if (fromIndex < 0 || toIndex < 0)
			return true;

		if (isParallel(fromIndex, toIndex) || isBefore(toIndex, fromIndex))
			return false;

		try
		{
			// Copied lazily once per query and reused, so the relations tried in one query build
			// up on the same copy and must hold together.
			if (workingCopy == null)
				workingCopy = copy();

			workingCopy.scheduleBefore(fromIndex, toIndex);
		}
		catch (SchedulerProxy.SchedulingException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * The pair itself must be allowed, and so must every pair of children between the compounds at
	 * or parallel to first and those at or parallel to second, all tried on one working copy.
	 */
	@Override
	public final boolean canScheduleBefore(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		try
		{
			// Drops any copy left behind so the query is based on the current relations.
			workingCopy = null;
			if (!allowsBefore(index1, index2))
				return false;
			for (int i = 0; i < nodesSize; i++)
			{
				if (i == index1 || isParallel(index1, i))
				{
					ActionInstance ai = scenario.getActionInstance(i);
					// Skip-compound instances and parents of first are not checked as the left
					// side.
					if (ai.isSkipCompound() || ai.isParentInstanceOf(first))
						continue;
					for (int j = 0; j < nodesSize; j++)
					{
						if (j == index2 || isParallel(index2, j))
						{
							ActionInstance aj = scenario.getActionInstance(j);
							if (aj.isSkipCompound() || ai.isParentInstanceOf(aj))
								continue;
							List<ActionInstance> children1 = getChildrenOfCompound(ai);
							List<ActionInstance> children2 = getChildrenOfCompound(aj);
							if (children1.isEmpty() || children2.isEmpty())
								continue;
							for (ActionInstance child1 : children1)
							{
								for (ActionInstance child2 : children2)
								{
									// The pair made of the two compounds themselves is skipped.
									if (child1 == ai && child2 == aj)
										continue;
									if (!allowsBefore(child1.instanceIndex, child2.instanceIndex))
										return false;
								}
							}
						}
					}
				}
			}

			return true;
		}
		finally
		{
			// Cleared on every exit, including the early returns, so the next query copies fresh
			// state.
			workingCopy = null;
		}
	}

	/**
	 * Collects every instance the visitor reaches from ai except ISchedulingInstance ones; the
	 * visitor returns true for each instance.
	 */
	private final List<ActionInstance> getChildrenOfCompound(ActionInstance ai)
	{
		List<ActionInstance> children = new ArrayList<>();
		InstanceVisitor<ActionInstance> visitor = instance -> {
			if (instance instanceof ISchedulingInstance)
			{
				return true;
			}
			children.add(instance);
			return true;
		};
		ai.accept(visitor);
		return children;
	}

	@Override
	public final void scheduleBefore(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
		{
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + first + "' before '" + second
					+ "' because not in the same runtime");
		}

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;
		scheduleBefore(index1, index2);
	}

	/**
	 * Creates missing nodes, then applies the relation with full one-level propagation.
	 */
	private final void scheduleBefore(int index1, int index2)
	{
		Node n1 = createNode(index1);
		Node n2 = createNode(index2);
		n1.setBefore(n2, true);
	}

	/**
	 * Insertion needs the same strict runtime and at least one orphan, and a pair of two
	 * non-orphans throws instead of returning false. Past canScheduleBefore, no instance may
	 * already sit between the two, and an orphan side must not be parallel with a non-orphan
	 * instance.
	 */
	@Override
	public final boolean canInsertBefore(ActionInstance insert, ActionInstance before)
	{
		if (!Solver.inSameStrictRuntime(insert, before))
			return false;

		boolean insertIsOrphan = insert.isOrphan();
		boolean beforeIsOrphan = before.isOrphan();

		if (!insertIsOrphan && !beforeIsOrphan)
			throw new SchedulerProxy.SchedulingException("Insertion not allowed");

		if (!canScheduleBefore(insert, before))
			return false;

		int index1 = insert.instanceIndex;
		int index2 = before.instanceIndex;

		for (int i = 0; i < nodesSize; i++)
		{
			if (i == index1 || i == index2)
				continue;
			ActionInstance ai = scenario.getActionInstance(i);
			if (ai.isSkipCompound())
				continue;
			boolean testIsOrphan = ai.isOrphan();
			// An instance already ordered between insert and before would leave no room to put
			// insert directly before before.
			if (insertIsOrphan && isBefore(i, index2) && isBefore(index1, i))
				return false;
			if (beforeIsOrphan && isBefore(index1, i) && isBefore(i, index2))
				return false;

			if (insertIsOrphan && !testIsOrphan && isParallel(i, index1))
				return false;
			if (beforeIsOrphan && !testIsOrphan && isParallel(i, index2))
				return false;

			// An orphan insert is refused when a parent of before runs in parallel with before.
			if (insertIsOrphan && isParallel(i, index2) && ai.isParentInstanceOf(before))
				return false;
		}

		return true;
	}

	/**
	 * After the basic relation is added, each non-orphan instance that comes before before and is
	 * not parallel with insert is also placed before insert. For example, with x before b,
	 * inserting a before b gives x before a, so a lands just ahead of b.
	 */
	@Override
	public final void insertBefore(ActionInstance insert, ActionInstance before)
	{
		scheduleBefore(insert, before);

		int index1 = insert.instanceIndex;
		int index2 = before.instanceIndex;

		for (int i = 0; i < nodesSize; i++)
		{
			if (i == index1 || i == index2)
				continue;
			ActionInstance ai = scenario.getActionInstance(i);
			if (ai.isOrphan())
				continue;
			if (isBefore(i, index2) && !isParallel(i, index1))
			{
				scheduleBefore(ai, insert);
			}
		}
	}

	@Override
	public final boolean isParallel(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		return isParallel(first.instanceIndex, second.instanceIndex);
	}

	private final boolean isParallel(int fromIndex, int toIndex)
	{
		Node n1 = node(fromIndex);
		Node n2 = node(toIndex);
		if (n1 == null || n2 == null)
			return false;
		return n1.isParallel(n2);
	}

	/**
	 * Same trial pattern as allowsBefore, for parallel: any existing order or sequence between the
	 * two indices rejects it first.
	 */
	private final boolean allowsParallel(int index1, int index2)
	{
		if (index1 < 0 || index2 < 0)
			return true;

		if (isBefore(index1, index2) || isBefore(index2, index1) || isSequential(index1, index2))
			return false;

		try
		{
			if (workingCopy == null)
				workingCopy = copy();
			workingCopy.scheduleParallel(index1, index2);
		}
		catch (SchedulerProxy.SchedulingException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Besides the pair, each instance at or parallel to first must be allowed in parallel with
	 * each instance at or parallel to second, all applied to one working copy.
	 */
	@Override
	public final boolean canScheduleParallel(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		try
		{
			workingCopy = null;
			if (!allowsParallel(index1, index2))
				return false;
			for (int i = 0; i < nodesSize; i++)
			{
				if (i == index1 || isParallel(index1, i))
				{
					for (int j = 0; j < nodesSize; j++)
					{
						if (j == index2 || isParallel(index2, j))
						{
							if (!allowsParallel(i, j))
								return false;
						}
					}
				}
			}

			return true;
		}
		finally
		{
			workingCopy = null;
		}
	}

	@Override
	public final void scheduleParallel(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
		{
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + first + "' in parallel with '" + second
					+ "' because not in the same runtime");
		}

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;
		scheduleParallel(index1, index2);
	}

	private final void scheduleParallel(int index1, int index2)
	{
		Node n1 = createNode(index1);
		Node n2 = createNode(index2);
		n1.setParallel(n2, true);
	}

	/**
	 * Orphan rules as in canInsertBefore; the extra loop refuses when any instance after or
	 * parallel to one side comes before the other side, because that would force an order between
	 * the two.
	 */
	@Override
	public final boolean canInsertParallel(ActionInstance insert, ActionInstance parallel)
	{
		if (!Solver.inSameStrictRuntime(insert, parallel))
			return false;

		boolean insertIsOrphan = insert.isOrphan();
		boolean parallelIsOrphan = parallel.isOrphan();

		if (!insertIsOrphan && !parallelIsOrphan)
			throw new SchedulerProxy.SchedulingException("Insertion not allowed");

		if (!canScheduleParallel(insert, parallel))
			return false;

		int index1 = insert.instanceIndex;
		int index2 = parallel.instanceIndex;

		for (int i = 0; i < nodesSize; i++)
		{
			if (i == index1 || i == index2)
				continue;
			ActionInstance ai = scenario.getActionInstance(i);
			if (ai.isSkipCompound())
				continue;
			if (isBefore(index1, i) || isParallel(index1, i))
			{
				if (isBefore(i, index2))
					return false;
			}
			if (isBefore(index2, i) || isParallel(index2, i))
			{
				if (isBefore(i, index1))
					return false;
			}
		}

		return true;
	}

	/**
	 * Adds only the parallel relation; no further instances are reordered.
	 */
	@Override
	public final void insertParallel(ActionInstance insert, ActionInstance parallel)
	{
		scheduleParallel(insert, parallel);
	}

	/**
	 * Read-only check that uses no working copy: any parallel or before relation between the two
	 * blocks a schedule link.
	 */
	public final boolean canScheduleSchedule(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		if (isParallel(index1, index2) || isBefore(index1, index2) || isBefore(index2, index1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Records the link directly; the runtime test is the only check.
	 */
	@Override
	public final void scheduleSchedule(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
		{
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + first + "' relative to '" + second
					+ "' because not in the same runtime");
		}

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		Node n1 = createNode(index1);
		Node n2 = createNode(index2);
		n1.setSchedule(n2);
	}

	/**
	 * Only an existing parallel relation is rejected up front; any other conflict comes from the
	 * trial on the working copy.
	 */
	private final boolean allowsSequential(int index1, int index2)
	{
		if (index1 < 0 || index2 < 0)
			return true;

		if (isParallel(index1, index2))
		{
			return false;
		}

		try
		{
			if (workingCopy == null)
				workingCopy = copy();
			workingCopy.scheduleSequential(index1, index2);
		}
		catch (SchedulerProxy.SchedulingException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public final boolean canScheduleSequential(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
			return false;

		// A negative instance index means the pair is accepted without consulting any node.
		if (first.instanceIndex < 0 || second.instanceIndex < 0)
			return true;

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		try
		{
			workingCopy = null;
			// Only the pair itself is tested, with no expansion to parallel partners.
			if (allowsSequential(index1, index2))
			{
				return true;
			}
		}
		finally
		{
			workingCopy = null;
		}
		return false;
	}

	private final boolean isSequential(int index1, int index2)
	{
		Node n1 = node(index1);
		Node n2 = node(index2);
		if (n1 == null || n2 == null)
			return false;
		return n1.isSequential(n2);
	}

	@Override
	public final void scheduleSequential(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
		{
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + first + "' sequential with '" + second
					+ "' because not in the same runtime");
		}

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;
		scheduleSequential(index1, index2);
	}

	private final void scheduleSequential(int index1, int index2)
	{
		Node n1 = createNode(index1);
		Node n2 = createNode(index2);
		n1.setSequence(n2, true);
	}

	/**
	 * The workingCopy field is not carried over, so the new scheduler starts with none, while the
	 * scenario is shared.
	 */
	@Override
	public Scheduler copy()
	{
		Scheduler schedulerCopy = new Scheduler(scenario);
		// Slots from nodesSize up to the array length stay null, as they cannot hold nodes in the
		// source.
		schedulerCopy.nodes = new Node[nodes.length];
		schedulerCopy.nodesSize = nodesSize;
		for (int i = 0; i < nodesSize; i++)
		{
			schedulerCopy.nodes[i] = nodes[i] == null ? null : nodes[i].copy(schedulerCopy);
		}

		return schedulerCopy;
	}

	/**
	 * checks for temporal dependency between an instance and a list of concurrent actions and a list of parallel actions
	 */
	@Override
	public boolean hasTemporalDependency(ActionInstance instance, List<ActionInstance> concurentActions, List<ActionInstance> parallelActions)
	{
		for (ActionInstance other : concurentActions)
		{
			if (!Solver.inSameRuntime(instance, other))
				continue;

			int index1 = instance.instanceIndex;
			int index2 = other.instanceIndex;

			// createNode is used, so this check creates nodes for instances that had none.
			Node n1 = createNode(index1);
			Node n2 = createNode(index2);

			if (n1.hasTemporalDependency(n2))
			{
				return true;
			}
		}

		// Parallel actions count only through a recorded dependency, not through ordering
		// relations.
		for (ActionInstance other : parallelActions)
		{
			if (!Solver.inSameRuntime(instance, other))
				continue;

			int index1 = instance.instanceIndex;
			int index2 = other.instanceIndex;

			Node n1 = createNode(index1);
			Node n2 = createNode(index2);

			if (n1.isDependent(n2))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Records a symmetric dependency link; the runtime test is the only check.
	 */
	@Override
	public void scheduleDependency(ActionInstance first, ActionInstance second)
	{
		if (!Solver.inSameRuntime(first, second))
		{
			throw new SchedulerProxy.SchedulingException("Cannot schedule '" + first + "' sequential with '" + second
					+ "' because not in the same runtime");
		}

		int index1 = first.instanceIndex;
		int index2 = second.instanceIndex;

		Node n1 = createNode(index1);
		Node n2 = createNode(index2);
		n1.setDependency(n2);

	}

}
