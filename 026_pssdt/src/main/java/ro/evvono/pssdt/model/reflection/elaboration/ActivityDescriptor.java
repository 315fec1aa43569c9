/*
 * Builds the tree of action instances for one test by processing activity descriptors that the
 * solver keeps on the scenario's descriptor stack. solveScenario pops one descriptor at a time.
 * Each descriptor's solve runs three steps in order: createActionInstance makes or reuses the
 * instance it works in, traverse expands its body (usually through ModelWalker) into more
 * descriptors, and an optional PostRunnable runs last. Block descriptors push a
 * RemoveEmptyBlockDescriptor before their body, and traversals push a TraversalEndDescriptor, so
 * that cleanup runs after everything pushed above it. Port-connection descriptors expose a list of
 * options, which solveScenario uses to restore a snapshot and retry another choice when a
 * SolverException is raised.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.collections.AST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfField.RfIndexField;
import ro.evvono.pssdt.model.reflection.RfField.RfIteratorField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.ParallelActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeBranchActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeIfActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeMatchActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeWhileActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.ScheduleActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.SequenceActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.ExprAndDep;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.IntExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Logic;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;
import ro.evvono.pssdt.model.reflection.elaboration.Scenario.Snapshot;
import ro.evvono.pssdt.model.reflection.elaboration.SchedulerProxy.SchedulingException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.EvaluationException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.GoToLevelException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InferenceConnect;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InferenceSolution;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.InterruptException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.NoInferringCandidatesException;
import ro.evvono.pssdt.model.reflection.elaboration.Solver.SolverException;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Stack;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.parser.ModelWalker;

/**
 * Holds all possible activities (i.e. sequence, parallel) the scheduler needs
 * to add in a test.
 */
public abstract class ActivityDescriptor implements Serializable {

	private static final boolean SEQUENTIAL_LOOP = true;

	/**
	 * Join policy attached to a parallel or schedule block; getName supplies the text used in
	 * generated instance names, such as the runtime if built for join_first and join_none.
	 */
	public static abstract class JoinSpecification implements Serializable {

		private static final long serialVersionUID = 1L;

		public abstract String getName();

		public static class JoinBranchSpecification extends JoinSpecification {

			private static final long serialVersionUID = 1L;

			/**
			 * Labels of the branches that must be joined; they are compared with descriptor
			 * labels, or with the index strings produced for join_select.
			 */
			private Set<String> labels;

			public JoinBranchSpecification(Set<String> labels) {
				this.labels = labels;
			}

			@Override
			public String getName() {
				return "join_branch " + labels;
			}
		}

		public static class JoinSelectSpecification extends JoinSpecification {

			private static final long serialVersionUID = 1L;

			/**
			 * Evaluated once in traverse; the first result's integer value is how many of the
			 * block's activities are picked at random to be joined.
			 */
			private Expression expression;

			public JoinSelectSpecification(Expression expression) {
				this.expression = expression;
			}

			@Override
			public String getName() {
				return "join_select " + expression.toString();
			}
		}

		public static class JoinNoneSpecification extends JoinSpecification {

			private static final long serialVersionUID = 1L;

			@Override
			public String getName() {
				return "join_none";
			}
		}

		public static class JoinFirstSpecification extends JoinSpecification {

			private static final long serialVersionUID = 1L;

			/**
			 * In the code shown, only getName reads this expression; it becomes part of the
			 * runtime if's name.
			 */
			private Expression expression;

			public JoinFirstSpecification(Expression expression) {
				this.expression = expression;
			}

			@Override
			public String getName() {
				return "join_first " + expression.toString();
			}
		}
	}

	/**
	 * Cleanup step that a block descriptor pushes right after creating its block instance, before
	 * the block's body is pushed, so that it is popped only after the whole body has been
	 * processed.
	 */
	public static class RemoveEmptyBlockDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * The block passed here becomes parentActionInstance, so the inherited
		 * createActionInstance returns that block and hands it to traverse.
		 */
		public RemoveEmptyBlockDescriptor(Solver solver, ActionInstance parentActionInstance, int line, ParserPath parserPath) {
			super(parentActionInstance, null, line, parserPath);

		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// The block is released from the scenario whether or not it ends up being removed
			// below.
			solver.getScenario().free((ISchedulingInstance) actionInstance);

			if (!(parentActionInstance instanceof ISchedulingInstance)) {
				return;
			}

			// A block with no parent is the root of the tree and is never detached.
			if (parentActionInstance.parentActionInstance == null) {
				return;
			}

			// A block that received no children (the list is null or empty) is dropped from its
			// parent's children. For example, an if whose chosen branch contained no activities
			// leaves an empty sequence, and that sequence disappears here.
			if (parentActionInstance.childrenActionInstances == null || parentActionInstance.childrenActionInstances.isEmpty()) {
				parentActionInstance.parentActionInstance.childrenActionInstances.remove(parentActionInstance);
			}
		}
	}

	/**
	 * Expands a parallel block and then rewrites the tree according to its join specification.
	 * join_select is first turned into a join_branch over randomly picked activities.
	 */
	public static class ParallelDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Null means no join; the body is only expanded and traverse returns early.
		 */
		private JoinSpecification joinSpec;
		/**
		 * Not serialized directly: writeObject stores it as an integer key that readObject maps
		 * back to the node.
		 */
		private transient AST activityAST;

		public ParallelDescriptor(Solver solver, ActionInstance parentActionInstance, AST activityAST,
				String label, JoinSpecification joinSpec, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.joinSpec = joinSpec;
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = new ParallelActionInstance(getInstanceName(), runtimeId, solver.getScenario());

			parentActionInstance.addChildAction(actionInstance);
			// Pushed before traverse adds the body, so the empty-block check runs after the body's
			// descriptors.
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		/**
		 * The key must be written after the default fields, in the same order readObject reads it
		 * back.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// The stack size is recorded before walking the body, so that the descriptors the
			// walker adds are exactly those from descriptorsSize to the top.
			Stack<ActivityDescriptor> activityDescriptors = solver.getScenario().activityDescriptors;
			int descriptorsSize = activityDescriptors.size();

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);

			// Uninitialised action handles are registered first, then constraint descriptors, then
			// activity descriptors, all attached to the new parallel instance.
			modelWalker.addUninitActionHandles(activityAST, actionInstance);
			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
			modelWalker.addActivityDescriptors(activityAST, actionInstance, false);

			if (joinSpec == null) {
				return;
			}

			JoinSpecification tempJoinSpec = joinSpec;

			Map<ActivityDescriptor, String> descriptorLabelsMap = null;

			if (tempJoinSpec instanceof JoinSpecification.JoinSelectSpecification) {

				// The select count comes from the first evaluated result; intValueExact throws if
				// the value does not fit in an int.
				List<ExprAndDep<Value>> value = ((JoinSpecification.JoinSelectSpecification) tempJoinSpec).expression
						.evaluate(solver.getScenario(), actionInstance);

				int nofActivities = activityDescriptors.size() - descriptorsSize;
				int nofSelectActivities = value.get(0).expr.getIntValue().intValueExact();

				List<ActivityDescriptor> descriptors = new ArrayList<>(nofActivities);
				ListIterator<ActivityDescriptor> iterator = activityDescriptors.listIterator(descriptorsSize);
				while (iterator.hasNext()) {
					ActivityDescriptor descriptor = iterator.next();
					descriptors.add(descriptor);
				}

				descriptorLabelsMap = new IdentityHashMap<>();
				// Each round picks among the descriptors still left and removes the one it picks,
				// so no descriptor is chosen twice. The index becomes its label. Example: 3
				// activities, select 2. pickIndex(3) gives 1, which takes the second descriptor
				// and labels it "1". pickIndex(2) gives 0, which takes the first and labels it
				// "0".
				for (int i = 0; i < nofSelectActivities; i++) {
					int index = solver.pickIndex(nofActivities - i);
					descriptorLabelsMap.put(descriptors.remove(index), Integer.toString(index));
				}

				// Every picked descriptor's label is in this set, so the branch handling below
				// joins exactly the picked ones. Unpicked descriptors get null from the identity
				// map and are skipped.
				tempJoinSpec = new JoinSpecification.JoinBranchSpecification(new HashSet<>(descriptorLabelsMap.values()));
			}

			// The join is built as a new sequence under this parallel, holding a nested parallel.
			// The joined activities are moved into the nested parallel, so later activities
			// attached to the new sequence run after them.
			if (tempJoinSpec instanceof JoinSpecification.JoinBranchSpecification) {

				/**
				 * Handle join_branch activity
				 */
				SequenceActionInstance sequenceJoinBranch = new SequenceActionInstance("[sequence]",
						actionInstance.runtimeId,
						actionInstance.scenario);
				actionInstance.addChildAction(sequenceJoinBranch);

				ParallelActionInstance parallelJoinBranch = new ParallelActionInstance("[parallel]",
						actionInstance.runtimeId,
						actionInstance.scenario);
				sequenceJoinBranch.addChildAction(parallelJoinBranch);

				// Iterates the whole descriptor stack, not only the descriptors this block added.
				for (ActivityDescriptor descriptor : activityDescriptors) {

					// With join_select the label comes from the map filled above; otherwise the
					// descriptor's own label is used. A null label never joins.
					String descriptorLabel = descriptorLabelsMap == null ? descriptor.label
							: descriptorLabelsMap.get(descriptor);

					if (descriptorLabel == null) {
						continue;
					}

					if (((JoinSpecification.JoinBranchSpecification) tempJoinSpec).labels.contains(descriptorLabel)) {
						descriptor.parentActionInstance = parallelJoinBranch;
					}
				}

				// When this parallel sits directly in another parallel, every sibling except this
				// block is moved into the nested parallel. The loop walks backwards so that each
				// remove(i) leaves the unvisited lower indexes unchanged; the moved children
				// therefore end up in reverse order.
				if (actionInstance.parentActionInstance instanceof ParallelActionInstance) {

					List<ActionInstance> childrenActionInstances = actionInstance.parentActionInstance.childrenActionInstances;
					for (int i = childrenActionInstances.size() - 1; i >= 0; i--) {

						if (childrenActionInstances.get(i) != actionInstance) {

							ActionInstance childActionInstance = childrenActionInstances.remove(i);

							childActionInstance.parentActionInstance = parallelJoinBranch;
							if (parallelJoinBranch.childrenActionInstances == null) {
								parallelJoinBranch.childrenActionInstances = new ArrayList<>();
							}
							parallelJoinBranch.childrenActionInstances.add(childActionInstance);
						}
					}
				}

				// The list holds the new join sequence first, then each enclosing sequence
				// ancestor from nearest to outermost. The list is used to shift descriptor parents
				// one level inward.
				List<ActionInstance> enclosingSequenceActionInstances = new ArrayList<>();
				enclosingSequenceActionInstances.add(sequenceJoinBranch);
				collectEnclosingSequenceActions(enclosingSequenceActionInstances, actionInstance);

				// Cleanup and traversal-end descriptors keep their parents; only activity
				// descriptors are re-homed.
				for (ActivityDescriptor descriptor : activityDescriptors) {

					if (descriptor instanceof RemoveEmptyBlockDescriptor || descriptor instanceof TraversalEndDescriptor) {
						continue;
					}

					if (descriptor.parentActionInstance instanceof SequenceActionInstance) {

						// A descriptor under an enclosing sequence moves to the entry just before
						// it in the list. Example: with list [join, S1, S2], a descriptor under S2
						// moves to S1, and one under S1 moves to the join sequence.
						int index = enclosingSequenceActionInstances.indexOf(descriptor.parentActionInstance) - 1;
						descriptor.parentActionInstance = enclosingSequenceActionInstances.get(index);
					}

					// Descriptors still attached to the same parallel that contains this block are
					// moved into the nested parallel.
					if (descriptor.parentActionInstance instanceof ParallelActionInstance
							&& descriptor.parentActionInstance == actionInstance.parentActionInstance) {

						descriptor.parentActionInstance = parallelJoinBranch;
					}
				}

				return;
			}

			// join_first and join_none rewrite the tree only when the parallel's parent is a
			// sequence; in any other position traverse ends with the body expanded and no join.
			if (tempJoinSpec instanceof JoinSpecification.JoinFirstSpecification
					|| tempJoinSpec instanceof JoinSpecification.JoinNoneSpecification) {

				if (actionInstance.parentActionInstance instanceof SequenceActionInstance) {

					// The name is built as "if (" + the join's getName() + ")", for example "if
					// (join_none)".
					String instanceName = Utils.append("if (", tempJoinSpec.getName(), ")");
					RuntimeIfActionInstance joinActionInstance = new RuntimeIfActionInstance(instanceName, runtimeId, solver.getScenario());

					actionInstance.addChildAction(joinActionInstance);

					ActionInstance joinActionsContainer = new SequenceActionInstance("[sequence]",
							actionInstance.runtimeId,
							actionInstance.scenario);
					joinActionInstance.addChildAction(joinActionsContainer);

					// Walks the stack from top to bottom. Pending descriptors whose parent is the
					// sequence enclosing this parallel are moved into the new container, so they
					// end up inside the runtime if under this parallel.
					for (ListIterator<ActivityDescriptor> iterator = activityDescriptors.listIterator(activityDescriptors
							.size()); iterator.hasPrevious();) {

						ActivityDescriptor descriptor = iterator.previous();

						if (descriptor instanceof RemoveEmptyBlockDescriptor || descriptor instanceof TraversalEndDescriptor) {
							continue;
						}

						if (descriptor.parentActionInstance == actionInstance.parentActionInstance) {
							descriptor.parentActionInstance = joinActionsContainer;
						}
					}

					return;
				}
			}
		}

		/**
		 * Appends each sequence ancestor of actionInstance, nearest first, following parent links
		 * until a null parent is reached.
		 */
		private void collectEnclosingSequenceActions(List<ActionInstance> result, ActionInstance actionInstance) {

			ActionInstance parentActionInstance = actionInstance;

			while ((parentActionInstance = parentActionInstance.parentActionInstance) != null) {

				if (parentActionInstance instanceof SequenceActionInstance) {
					result.add(parentActionInstance);
				}
			}
		}

		public String getInstanceName() {
			return label == null ? "[parallel]" : label;
		}
	}

	/**
	 * Expands a plain sequence block: creates the sequence instance under the parent and walks its
	 * body into it.
	 */
	public static class SequenceDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private transient AST activityAST;

		public SequenceDescriptor(Solver solver, ActionInstance parentActionInstance, AST activityAST,
				String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = new SequenceActionInstance(getInstanceName(), runtimeId, solver.getScenario());

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
		}

		/**
		 * Registers handles, then constraints, then activities for the body, the same order the
		 * other block descriptors use.
		 */
		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);

			modelWalker.addUninitActionHandles(activityAST, actionInstance);
			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
			modelWalker.addActivityDescriptors(activityAST, actionInstance, false);
		}

		public String getInstanceName() {
			return label == null ? "[sequence]" : label;
		}
	}

	/**
	 * Same as ParallelDescriptor but with schedule instances. For join_first and join_none, the
	 * container sequence goes directly under the schedule instance, with no runtime if around it.
	 */
	public static class ScheduleDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private JoinSpecification joinSpec;
		private transient AST activityAST;

		public ScheduleDescriptor(Solver solver, ActionInstance parentActionInstance, AST activityAST,
				String label, JoinSpecification joinSpec, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.joinSpec = joinSpec;
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = new ScheduleActionInstance(getInstanceName(), runtimeId, solver.getScenario());

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// Descriptors added by the walker lie above descriptorsSize; join_select picks among
			// those.
			Stack<ActivityDescriptor> activityDescriptors = solver.getScenario().activityDescriptors;
			int descriptorsSize = activityDescriptors.size();

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);

			modelWalker.addUninitActionHandles(activityAST, actionInstance);
			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
			modelWalker.addActivityDescriptors(activityAST, actionInstance, false);

			if (joinSpec == null) {
				return;
			}

			JoinSpecification tempJoinSpec = joinSpec;

			Map<ActivityDescriptor, String> descriptorLabelsMap = null;

			if (tempJoinSpec instanceof JoinSpecification.JoinSelectSpecification) {

				List<ExprAndDep<Value>> value = ((JoinSpecification.JoinSelectSpecification) tempJoinSpec).expression
						.evaluate(solver.getScenario(), actionInstance);

				int nofActivities = activityDescriptors.size() - descriptorsSize;
				// Example: if the select expression gives 2 and the body added 4 descriptors, two
				// of them are picked at random and labelled with their pick indexes.
				int nofSelectActivities = value.get(0).expr.getIntValue().intValueExact();

				List<ActivityDescriptor> descriptors = new ArrayList<>(nofActivities);
				ListIterator<ActivityDescriptor> iterator = activityDescriptors.listIterator(descriptorsSize);
				while (iterator.hasNext()) {
					ActivityDescriptor descriptor = iterator.next();
					descriptors.add(descriptor);
				}

				descriptorLabelsMap = new IdentityHashMap<>();
				for (int i = 0; i < nofSelectActivities; i++) {
					int index = solver.pickIndex(nofActivities - i);
					descriptorLabelsMap.put(descriptors.remove(index), Integer.toString(index));
				}

				tempJoinSpec = new JoinSpecification.JoinBranchSpecification(new HashSet<>(descriptorLabelsMap.values()));
			}

			// Builds a sequence holding a nested schedule; joined activities move into the nested
			// schedule.
			if (tempJoinSpec instanceof JoinSpecification.JoinBranchSpecification) {

				/**
				 * Handle join_branch activity
				 */
				SequenceActionInstance sequenceJoinBranch = new SequenceActionInstance("[sequence]",
						actionInstance.runtimeId,
						actionInstance.scenario);
				actionInstance.addChildAction(sequenceJoinBranch);

				ScheduleActionInstance scheduleJoinBranch = new ScheduleActionInstance("[schedule]",
						actionInstance.runtimeId,
						actionInstance.scenario);
				sequenceJoinBranch.addChildAction(scheduleJoinBranch);

				for (ActivityDescriptor descriptor : activityDescriptors) {

					String descriptorLabel = descriptorLabelsMap == null ? descriptor.label
							: descriptorLabelsMap.get(descriptor);

					if (descriptorLabel == null) {
						continue;
					}

					if (((JoinSpecification.JoinBranchSpecification) tempJoinSpec).labels.contains(descriptorLabel)) {
						descriptor.parentActionInstance = scheduleJoinBranch;
					}
				}

				// Only when the parent is itself a schedule are the other siblings moved into the
				// nested schedule, walking backwards so removal by index is not disturbed.
				if (actionInstance.parentActionInstance instanceof ScheduleActionInstance) {

					List<ActionInstance> childrenActionInstances = actionInstance.parentActionInstance.childrenActionInstances;
					for (int i = childrenActionInstances.size() - 1; i >= 0; i--) {

						if (childrenActionInstances.get(i) != actionInstance) {

							ActionInstance childActionInstance = childrenActionInstances.remove(i);
							childActionInstance.parentActionInstance = scheduleJoinBranch;

							if (scheduleJoinBranch.childrenActionInstances == null) {
								scheduleJoinBranch.childrenActionInstances = new ArrayList<>();
							}
							scheduleJoinBranch.childrenActionInstances.add(childActionInstance);
						}
					}
				}

				List<ActionInstance> enclosingSequenceActionInstances = new ArrayList<>();
				enclosingSequenceActionInstances.add(sequenceJoinBranch);
				collectEnclosingSequenceActions(enclosingSequenceActionInstances, actionInstance);

				for (ActivityDescriptor descriptor : activityDescriptors) {

					if (descriptor instanceof RemoveEmptyBlockDescriptor || descriptor instanceof TraversalEndDescriptor) {
						continue;
					}

					if (descriptor.parentActionInstance instanceof SequenceActionInstance) {

						// Shifts the parent one step inward along [join sequence, nearest
						// enclosing sequence, ..., outermost].
						int index = enclosingSequenceActionInstances.indexOf(descriptor.parentActionInstance) - 1;
						descriptor.parentActionInstance = enclosingSequenceActionInstances.get(index);
					}

					if (descriptor.parentActionInstance instanceof ScheduleActionInstance
							&& descriptor.parentActionInstance == actionInstance.parentActionInstance) {

						descriptor.parentActionInstance = scheduleJoinBranch;
					}
				}

				return;
			}

			if (tempJoinSpec instanceof JoinSpecification.JoinFirstSpecification
					|| tempJoinSpec instanceof JoinSpecification.JoinNoneSpecification) {

				// Unlike the parallel case, no if node is created. Pending activities of the
				// enclosing sequence are re-parented to a plain sequence under this schedule.
				if (actionInstance.parentActionInstance instanceof SequenceActionInstance) {

					ActionInstance joinActionsContainer = new SequenceActionInstance("[sequence]",
							actionInstance.runtimeId,
							actionInstance.scenario);
					actionInstance.addChildAction(joinActionsContainer);

					for (ListIterator<ActivityDescriptor> iterator = activityDescriptors.listIterator(activityDescriptors
							.size()); iterator.hasPrevious();) {

						ActivityDescriptor descriptor = iterator.previous();

						if (descriptor instanceof RemoveEmptyBlockDescriptor || descriptor instanceof TraversalEndDescriptor) {
							continue;
						}

						if (descriptor.parentActionInstance == actionInstance.parentActionInstance) {
							descriptor.parentActionInstance = joinActionsContainer;
						}
					}

					return;
				}
			}
		}

		/**
		 * Collects sequence ancestors nearest first; same walk as in ParallelDescriptor.
		 */
		private void collectEnclosingSequenceActions(List<ActionInstance> result, ActionInstance actionInstance) {

			ActionInstance parentActionInstance = actionInstance;

			while ((parentActionInstance = parentActionInstance.parentActionInstance) != null) {

				if (parentActionInstance instanceof SequenceActionInstance) {
					result.add(parentActionInstance);
				}
			}
		}

		public String getInstanceName() {
			return label == null ? "[schedule]" : label;
		}
	}

	/**
	 * Orders every action collected under beforeActionInstance before every action collected under
	 * afterActionInstance. Subtrees whose instance name is in ignoreLabels are left out.
	 */
	@Deprecated
	public static class SchedulingRunnable implements PostRunnable {

		private static final long serialVersionUID = 1L;

		private Set<String> ignoreLabels;
		private ActionInstance beforeActionInstance;
		private ActionInstance afterActionInstance;

		public SchedulingRunnable(ActionInstance beforeActionInstance, ActionInstance afterActionInstance,
				Set<String> ignoreLabels) {
			super();
			this.beforeActionInstance = beforeActionInstance;
			this.afterActionInstance = afterActionInstance;
			this.ignoreLabels = ignoreLabels;
		}

		@Override
		public void run(Solver solver) {

			// The after set is collected first with nothing excluded; its members are then
			// excluded from the before set, so no instance is scheduled before itself.
			Set<ActionInstance> afterInstances = getChildren(afterActionInstance, Collections.<ActionInstance> emptySet(),
					ignoreLabels);
			if (afterInstances.isEmpty()) {
				return;
			}

			Set<ActionInstance> beforeInstances = getChildren(beforeActionInstance, afterInstances, ignoreLabels);
			if (beforeInstances.isEmpty()) {
				return;
			}

			Scenario scenario = solver.getScenario();

			for (ActionInstance afterInstance : afterInstances) {
				for (ActionInstance beforeInstance : beforeInstances) {
					// Adds one scheduling edge per pair, so sets of sizes 2 and 3 give 6 calls.
					scenario.scheduleBefore(beforeInstance, afterInstance);
				}
			}
		}

		/**
		 * Walks the tree below actionInstance and collects non-block instances in visit order.
		 * Instances inside a subtree named in ignoreLabels, or present in ignoreInstances, are not
		 * collected.
		 */
		private static final Set<ActionInstance> getChildren(ActionInstance actionInstance,
				final Set<ActionInstance> ignoreInstances, final Set<String> ignoreLabels) {

			Set<ActionInstance> childrenInstances = new LinkedHashSet<>();

			InstanceVisitor<ActionInstance> visitor = new InstanceVisitor<ActionInstance>() {

				// Number of ignore-labelled instances currently open on the visit path. It rises
				// in visit and falls in postVisit, so a whole labelled subtree is skipped.
				private int ignoreChildren;

				@Override
				public boolean visit(ActionInstance candidate) {

					// Scheduling instances (blocks) are walked through but never collected.
					if (candidate instanceof ISchedulingInstance) {
						return true;
					}

					if (ignoreLabels.contains(candidate.getName())) {
						ignoreChildren++;
						return true;
					}

					if (ignoreChildren > 0) {
						return true;
					}

					if (ignoreInstances.contains(candidate)) {
						return true;
					}

					childrenInstances.add(candidate);

					return true;
				}

				@Override
				public void postVisit(ActionInstance instance) {

					InstanceVisitor.super.postVisit(instance);

					// Matches the increment in visit for the same label so that siblings after the
					// ignored subtree are collected again.
					if (ignoreLabels.contains(instance.getName())) {
						ignoreChildren--;
					}
				}
			};

			actionInstance.accept(visitor);

			return childrenInstances;
		}
	}

	/**
	 * One element of an action-handle array. Created only by
	 * TraversalDescriptor.pushActivityDescriptor, which gives it a per-element handle and an
	 * optional selection condition.
	 */
	public static class ItemSelectTraversalDescriptor extends TraversalDescriptor {

		private static final long serialVersionUID = 1L;

		private ItemSelectTraversalDescriptor(ActionInstance parentActionInstance, String label, int line, ParserPath parserPath) {

			super(parentActionInstance, label, line, parserPath);
		}

		/**
		 * A null instance means the element was not selected, so nothing is traversed for it.
		 */
		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			if (actionInstance != null) {
				super.traverse(solver, actionInstance);
			}
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			// Without a condition, every element is traversed.
			if (itemSelectExpr == null) {
				return super.createActionInstance(solver);
			}

			// Handles referenced by the condition are resolved before it is evaluated in the
			// parent instance.
			itemSelectExpr.evaluateUnintActionHandles(solver);

			boolean isItemSelected = solver.evalIfElse(parentActionInstance, itemSelectExpr);

			if (isItemSelected) {
				return super.createActionInstance(solver);
			} else {
				return null;
			}
		}
	}

	/**
	 * Traverses one action handle. createActionInstance picks a component instance from options,
	 * then builds and solves the action. traverse opens a new scope of traversed handles, pushes
	 * its matching TraversalEndDescriptor, and expands the action's first level.
	 */
	public static class TraversalDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Null means no selection condition. For array handles it becomes a per-element equality
		 * test.
		 */
		protected Expression itemSelectExpr;
		private transient RfField rfActionHandle;
		private transient AST constraintsAST;

		/**
		 * Component options are computed here, at construction, so a missing component instance
		 * raises a SolverException before the descriptor is ever pushed.
		 */
		public TraversalDescriptor(Solver solver, ActionInstance parentActionInstance, RfField rfActionHandle,
				Expression itemSelectExpr, AST constraintsAST, String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.constraintsAST = constraintsAST;
			this.rfActionHandle = rfActionHandle;
			this.itemSelectExpr = itemSelectExpr;
			this.options = getParentComponentInstanceOptions(solver, rfActionHandle, parentActionInstance);
		}

		/**
		 * Restricts the choice to a single given component instance.
		 */
		public TraversalDescriptor(Solver solver, ActionInstance parentActionInstance, RfField rfActionHandle,
				ComponentInstance parentComponentInstance, int line, ParserPath parserPath) {
			super(parentActionInstance, null, line, parserPath);

			this.rfActionHandle = rfActionHandle;
			this.options = new ArrayList<>();
			this.options.add(parentComponentInstance.instanceIndex);
		}

		/**
		 * Leaves handle, constraints and options unset; ItemSelectTraversalDescriptor uses it, and
		 * pushActivityDescriptor fills those fields afterwards.
		 */
		private TraversalDescriptor(ActionInstance parentActionInstance, String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);
		}

		/**
		 * Copies handle, constraints AST and a new list of the options, so picks made by the copy
		 * do not shrink the original's options.
		 */
		public TraversalDescriptor(TraversalDescriptor traversalDescriptor) {
			super(traversalDescriptor.parentActionInstance, traversalDescriptor.label, traversalDescriptor.line,
					traversalDescriptor.parserPath);

			this.rfActionHandle = traversalDescriptor.rfActionHandle;
			this.constraintsAST = traversalDescriptor.constraintsAST;
			this.options = new ArrayList<>(traversalDescriptor.options);
		}

		public RfField getRfActionHandle() {
			return rfActionHandle;
		}

		public void setItemSelectExpr(Expression itemSelectExpr) {
			this.itemSelectExpr = itemSelectExpr;
		}

		/**
		 * A handle whose array dimension is 0 or less pushes this descriptor itself. An array of n
		 * pushes n element descriptors for indexes 0 to n-1. Each element gets a synthetic field
		 * named after the deduplicated handle name plus "[i]", typed with the base type and scoped
		 * like the original.
		 */
		@Override
		final protected void pushActivityDescriptor(Scenario scenario) {

			int arraySize = rfActionHandle.getAssociatedTypeArrayDimAsInteger();

			if (arraySize <= 0) {
				scenario.pushActivityDescriptor(this);
				return;
			}

			for (int i = 0; i < arraySize; i++) {

				TraversalDescriptor activityDescriptor = new ItemSelectTraversalDescriptor(parentActionInstance, label, line,
						parserPath);

				String rfHandleName = Utils.append(ScenarioUtils.getDeduplicateName(rfActionHandle), "[", i, "]");

				// Example: for a[3] with condition e, elements 0, 1 and 2 receive e == 0, e == 1
				// and e == 2. With no condition, every element is kept.
				activityDescriptor.itemSelectExpr = itemSelectExpr == null ? null : new Logic(Logic.Operator.EQ, itemSelectExpr,
						new IntExpression(Integer.toString(i), BigInteger.valueOf(i), true, line, parserPath), line, parserPath);
				activityDescriptor.rfActionHandle = new RfField(rfHandleName, null);
				activityDescriptor.rfActionHandle.setAssociatedType(rfActionHandle.getAssociatedBaseType());
				activityDescriptor.rfActionHandle.setEnclosingScope(rfActionHandle.getEnclosingScope());
				activityDescriptor.constraintsAST = constraintsAST;
				// Each element gets its own copy of the component options so that one element's
				// picks do not consume another's.
				activityDescriptor.options = new ArrayList<>(options);
				activityDescriptor.parentActionInstance = parentActionInstance;

				scenario.pushActivityDescriptor(activityDescriptor);
			}
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// The handle is recorded in the current scope before a fresh identity-based set is
			// pushed for handles used inside this action. TraversalEndDescriptor pops that set.
			solver.addTraversedActionHandle(rfActionHandle, actionInstance, line, parserPath);
			solver.pushTraversedActionHandles(Collections.newSetFromMap(new IdentityHashMap<>()));

			// Pushed before traverseFirstLevel adds the action's own descriptors, so it is popped
			// after them.
			solver.pushActivityDescriptor(new TraversalEndDescriptor(actionInstance));
			solver.traverseFirstLevel(actionInstance);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			Scenario scenario = solver.getScenario();
			RfNamedElement associatedType = Utils.getAssociatedType(rfActionHandle);

			int arraySize = rfActionHandle.getAssociatedTypeArrayDimAsInteger();
			// An array dimension above 1 is only logged; construction of the instance continues.
			if (arraySize > 1) {
				solver.logError(Utils.append("*** Error: Array of actions '", parentActionInstance.getHierarchicalPath(), ".",
						rfActionHandle.getElabName(), "' is not supported"));
			}

			RfNamedElement rfAction = Solver.getBaseStructType(associatedType);

			String instanceName = label;
			// The index is the number of instances registered so far; addActionInstance below
			// registers this one.
			int instanceIndex = scenario.actionInstances.size();

			boolean inferred = parentActionInstance.isInferred();

			if (instanceName == null) {
				// Unlabelled traversals are named "[inferred]" under an inferred parent and
				// "[anonymous]" otherwise, before the solver derives the final name.
				instanceName = inferred ? "[inferred]" : "[anonymous]";
			}
			instanceName = solver.getActionInstanceName(instanceName, instanceIndex, (RfStruct) rfAction);

			ComponentInstance parentComponentInstance = null;

			// The picked option is removed. If solving fails, solveScenario restores the snapshot
			// and gives back the shortened list, so the retry tries another component. Example:
			// options [4, 7, 9]; pick index 1 uses component 7, and a retry sees [4, 9].
			int index = solver.pickIndex(options.size());
			int parentComponentInstanceIndex = options.remove(index);
			parentComponentInstance = solver.getScenario().getComponentInstance(parentComponentInstanceIndex);

			ActionInstance actionInstance = new ActionInstance(instanceName, instanceIndex, runtimeId, rfActionHandle,
					(RfStruct) rfAction, parentComponentInstance,
					scenario);
			actionInstance.parentActionInstance = parentActionInstance;
			// arraySize takes the id on top of the scenario's repeat-id stack, which the foreach
			// and repeat descriptors push.
			actionInstance.arraySize = scenario.peekRepeatId();
			actionInstance.setInferred(inferred);

			solver.printDebug1(Utils.append("*** Info: Parent component instance for '", actionInstance, "' is '",
					parentComponentInstance, "'"));

			parentComponentInstance.addChildActionInstance(actionInstance);

			// Shadows the field. The loop walks every ancestor, and an ancestor with the same
			// action type means the activity would expand itself without end, so a SolverException
			// is thrown.
			ActionInstance parentActionInstance = actionInstance;

			while ((parentActionInstance = parentActionInstance.getParentActionInstance()) != null) {

				if (parentActionInstance.getRfAction() == actionInstance.getRfAction()) {

					solver.logError(Utils.append("*** Error: Infinite recursion in activity block for action '", actionInstance,
							"'"));
					throw new SolverException();
				}
			}

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			// Inline constraints of the traversal are attached before the instance is registered
			// and solved.
			modelWalker.addInlineConstraintDescriptors(constraintsAST, actionInstance);

			scenario.addActionInstance(actionInstance);
			// Uses this.parentActionInstance because the local variable above now holds the last
			// ancestor checked.
			this.parentActionInstance.addChildAction(actionInstance);

			// The traversal index is set only while the action is solved and is reset to 0
			// afterwards.
			actionInstance.setTraversalIndex(scenario.actionInstanceTraversalIndex + 1);

			actionInstance.preSolve();
			boolean solutionFound = actionInstance.solve();

			// An unsolvable action raises a SolverException, which solveScenario can catch to try
			// the remaining component options.
			if (!solutionFound) {
				throw new SolverException();
			}

			actionInstance.setTraversalIndex(0);

			return actionInstance;
		}

		/**
		 * Returns component instance indexes the action may run in. If the enclosing compound
		 * action's component has the required type, that one index is the only option. Otherwise
		 * every matching component instance in the tree is listed; none at all is an error.
		 */
		private List<Integer> getParentComponentInstanceOptions(Solver solver, RfField rfActionHandle,
				ActionInstance parentActionInstance) {

			List<Integer> parentComponentIndexes = new ArrayList<>();

			RfNamedElement rfAction = Solver.getBaseStructType(Utils.getAssociatedType(rfActionHandle));
			RfStruct rfComponent = ((RfStruct) rfAction).getEnclosingComponent();

			// Only a single block level is skipped: an action inside a block looks at the block's
			// parent.
			ActionInstance parentCompoundActionInstance = parentActionInstance instanceof ISchedulingInstance
					? parentActionInstance.getParentActionInstance()
					: parentActionInstance;

			ComponentInstance parentCompoundComponentInstance = parentCompoundActionInstance == null ? null
					: parentCompoundActionInstance.getParentComponentInstance();

			if (parentCompoundComponentInstance != null && parentCompoundComponentInstance.getRfComponent() == rfComponent) {

				parentComponentIndexes.add(parentCompoundComponentInstance.instanceIndex);

			} else {

				collectComponentIndexes(solver, parentComponentIndexes, rfComponent);

				if (parentComponentIndexes.isEmpty()) {
					solver.logError(Utils.append("*** Error: No instance of '", rfComponent.getElabName(),
							"' component (cannot traverse action ", rfAction.getElabName(), ")"));
					throw new SolverException();
				}
			}

			return parentComponentIndexes;
		}

		private void collectComponentIndexes(final Solver solver, final List<Integer> componentIndexes,
				final RfStruct rfComponent) {

			// Matches the exact component type, instances of a template whose template struct is
			// that type, or any type for which isLike holds. Returning true keeps the whole tree
			// walked.
			InstanceVisitor<ComponentInstance> visitor = instance -> {

				solver.checkInterrupted();

				RfStruct rfCandidate = instance.getRfComponent();

				if (rfComponent == rfCandidate) {
					componentIndexes.add(instance.instanceIndex);

				} else if (rfCandidate instanceof RfTemplateInstance
						&& rfComponent == ((RfTemplateInstance) rfCandidate).getTemplateStruct()) {
					componentIndexes.add(instance.instanceIndex);

				} else if (rfCandidate.isLike(rfComponent)) {
					componentIndexes.add(instance.instanceIndex);
				}

				return true;
			};
			solver.getScenario().rootComponent.accept(visitor);
		}

		/**
		 * Handle and AST are written as keys after the default fields, in the order readObject
		 * reads them.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeRfElement(out, rfActionHandle);
			writeAST(out, constraintsAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			rfActionHandle = (RfField) readRfElement(in);
			constraintsAST = readAST(in);
		}
	}

	/*
	 * Connects hierarchical ports and pool items.
	 */
	public static class ConnectHierarchicalAndPool extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Port to be connected to a hierarchical port or to a pool item.
		 */
		private PortInstance portInstance;
		/**
		 * Candidates found by getOptions; options holds their indexes, 0 to size-1.
		 */
		private List<PortInstance> connectCandidates;

		public ConnectHierarchicalAndPool(PortInstance portInstance) {

			super(null, null, -1, null);
			this.portInstance = portInstance;
			this.connectCandidates = new ArrayList<>();
		}

		/**
		 * Port bind descriptors are tried first. Pool candidates are collected only if the port
		 * still needs a binding afterwards; otherwise the current options are returned unchanged.
		 */
		public List<Integer> getOptions(Solver solver) {

			solver.connectUsingPortBindDescriptors(portInstance.getParentActionInstance(), portInstance);

			if (!portInstance.requiresBind(runtimeId)) {
				return options;
			}

			solver.collectPoolConnectCandidates(connectCandidates, portInstance);

			options = Utils.getIndexesList(connectCandidates);

			return options;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// Null or empty options means no candidate was needed or found, so nothing is
			// connected.
			if (options == null || options.isEmpty()) {
				return;
			}

			// Picks and removes candidates at random. A state port connects to a pool item
			// directly. A lock or share port connects only if resource constraints hold, and
			// otherwise tries the next candidate. Any other pool item ends the loop without a
			// connection. A non-pool candidate gets a hierarchical connection. Running out raises
			// a SolverException.
			while (true) {

				if (options.isEmpty()) {
					solver.logError(Utils.append(
							"*** Error: All pool item candidates are used, cannot satisfy connection of '",
							portInstance, "'"));
					throw new SolverException();
				}

				int index = solver.pickIndex(options.size());
				int connectIndex = options.remove(index);

				PortInstance connectCandidate = connectCandidates.get(connectIndex);

				if (connectCandidate instanceof PoolItem && portInstance.isState()) {

					portInstance.connectToPoolItem(connectCandidate);
					return;
				}

				if (connectCandidate instanceof PoolItem && portInstance.isLockOrShare()) {

					boolean solutionFound = solver.checkResourceConnectConstraints(portInstance, connectCandidate);

					if (solutionFound) {

						solver.postConnectConstraints(portInstance, connectCandidate);

						portInstance.connectTo(connectCandidate);
						return;
					}

					continue;

				} else if (connectCandidate instanceof PoolItem) {
					return;
				}

				solver.postConnectConstraints(portInstance, connectCandidate);
				portInstance.connectHierarchicalTo(connectCandidate);

				return;
			}
		}
	}

	/**
	 * 
	 * Connects resource or state pool with an already existing call in structure.
	 */
	public static class ConnectPortToExisting extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Port (or initial state object) to be connected to an instance already in the scenario.
		 */
		private PortInstance portInstance;
		private List<PortInstance> connectCandidates;

		public ConnectPortToExisting(PortInstance portInstance) {

			super(null, null, -1, null);
			this.portInstance = portInstance;
			this.connectCandidates = new ArrayList<>();
		}

		/**
		 * Options are computed once and cached, so a retry after backtracking reuses the restored,
		 * shortened list. A port that is neither an initial state object nor in need of a bind
		 * gets no options.
		 */
		@Override
		public List<Integer> getOptions(Solver solver) {

			if (options != null) {
				return options;
			}

			if (!portInstance.isInitialStateObject() && !portInstance.requiresBind(runtimeId)) {
				return options;
			}

			// Initial state objects take candidates from their pool's initial-state options, state
			// ports from the state pool, and all other ports from the solver's field-instance
			// candidates.
			if (portInstance.isInitialStateObject()) {
				((PoolItem) Utils.first(portInstance.getPoolBinds())).getPool()
						.collectInitialStatePoolConnectOptions(connectCandidates);
			} else if (portInstance.isState()) {
				((PoolItem) Utils.first(portInstance.getPoolBinds())).getPool()
						.collectStatePoolConnectOptions(connectCandidates, portInstance);
			} else {
				solver.collectConnectFieldInstanceCandidates(connectCandidates, portInstance);
			}

			options = Utils.getIndexesList(connectCandidates);

			return options;
		}

		/**
		 * Tries candidates at random until one connects or the options run out; the options that
		 * remain after a success stay available for backtracking.
		 */
		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			while (true) {

				if (options == null || options.isEmpty()) {
					break;
				}

				int index = solver.pickIndex(options.size());
				int connectIndex = options.remove(index);

				PortInstance connectCandidate = connectCandidates.get(connectIndex);
				// The first port of a connect takes the object of the second: an input takes the
				// initial state object's (solved) object, not the reverse
				PortInstance from = portInstance.isInitialStateObject() ? connectCandidate : portInstance;
				PortInstance to = from == portInstance ? connectCandidate : portInstance;

				// A candidate that fails the connect constraint is dropped and the next one is
				// tried.
				boolean solutionFound = solver.checkConnectConstraint(true, true, from, to);
				if (!solutionFound) {
					continue;
				}

				// Output-to-output on a state port is only scheduled. The scheduler is replaced by
				// a copy first, so a SchedulingException can restore the original. The exception
				// is rethrown as SolverException only if no candidates remain.
				if (portInstance.isState() && portInstance.isOutput() && connectCandidate.isOutput()) {

					Scenario scenario = solver.getScenario();

					ISchedulerProxy prevScheduler = scenario.scheduler;

					try {
						scenario.scheduler = scenario.scheduler.copy();
						portInstance.scheduleConnectTo(connectCandidate);

					} catch (SchedulingException e) {

						scenario.scheduler = prevScheduler;
						if (this.options.isEmpty()) {
							throw new SolverException();
						} else {
							continue;
						}
					}

				} else if (portInstance.isState() && connectCandidate.hasBinds(runtimeId)) {

					// A state port never takes a bound input as its source.
					if (connectCandidate.isInput()) {
						continue;
					}

					// Skips the candidate when both this port and one of the candidate's binds
					// already have a pool-connected output.
					if (portInstance.hasPoolConnectedOutput()) {
						boolean skip = false;
						for (FieldInstance bind : connectCandidate.getBinds()) {
							if (bind.hasPoolConnectedOutput()) {
								skip = true;
								break;
							}
						}

						if (skip) {
							continue;
						}
					}

					Scenario scenario = solver.getScenario();

					ISchedulerProxy prevScheduler = scenario.scheduler;

					try {
						scenario.scheduler = scenario.scheduler.copy();

						solver.postConnectConstraints(portInstance, connectCandidate);
						portInstance.connectTo(connectCandidate);

					} catch (SchedulingException e) {

						scenario.scheduler = prevScheduler;
						if (this.options.isEmpty()) {
							throw new SolverException();
						} else {
							continue;
						}
					}

				} else {

					Scenario scenario = solver.getScenario();

					ISchedulerProxy prevScheduler = scenario.scheduler;

					try {
						scenario.scheduler = scenario.scheduler.copy();

						portInstance.scheduleConnectTo(connectCandidate);

						if (portInstance.isLockOrShare()) {
							solver.checkResourcePoolSchedulingConsistency();
						}

						solver.postConnectConstraints(from, to);

						portInstance.addBind(connectCandidate);
						connectCandidate.addBind(portInstance);

					} catch (SchedulingException | SolverException e) {

						scenario.scheduler = prevScheduler;
						if (this.options.isEmpty()) {
							throw new SolverException();
						} else {
							continue;
						}
					}
				}

				break;
			}

			// A port that still needs a bind after this loop, and is neither lock, share nor an
			// initial state object, falls back to inferring new actions.
			if (!portInstance.isLockOrShare() && !portInstance.isInitialStateObject()
					&& portInstance.requiresBind(runtimeId)) {
				solver.pushActivityDescriptor(new ConnectPortToInferedActionsPath(portInstance));
			}
		}
	}

	public static class ConnectPortToInferedActionsPath extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Port whose binding must come from a chain of inferred actions.
		 */
		private PortInstance portInstance;
		private List<InferenceSolution> connectCandidates;

		public ConnectPortToInferedActionsPath(PortInstance portInstance) {

			super(null, null, -1, null);
			this.portInstance = portInstance;
			this.connectCandidates = new ArrayList<>();
		}

		/**
		 * Candidates are computed once. When the first query (false flag) yields none, the solver
		 * is asked again with true; no candidates from either query is an error.
		 */
		@Override
		public List<Integer> getOptions(Solver solver) {

			if (options != null) {
				return options;
			}

			if (!portInstance.requiresBind(runtimeId)) {
				return options;
			}

			connectCandidates = solver.collectInferenceCandidates(portInstance, false);
			if (connectCandidates == null || connectCandidates.isEmpty()) {
				connectCandidates = solver.collectInferenceCandidates(portInstance, true);
			}

			if (connectCandidates.isEmpty()) {
				solver.print(Utils.append("*** Error: No candidates to infer in order to satisfy connection of '",
						portInstance, "'"));
				throw new SolverException();
			}

			options = Utils.getIndexesList(connectCandidates);

			return options;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// The port may have been bound by another descriptor since this one was pushed.
			if (!portInstance.requiresBind(runtimeId)) {
				return;
			}

			if (options == null || options.isEmpty()) {
				return;
			}

			// The picked option is removed, so a retry after a SolverException tries the remaining
			// solutions.
			int index = solver.pickIndex(options.size());
			int connectIndex = options.remove(index);

			Scenario _scen = solver.getScenario();

			if (_scen.problemsLogger != null) {
				_scen.problemsLogger.clear();
			}

			InferenceSolution inferenceSolution = connectCandidates.get(connectIndex);
			int size = inferenceSolution.inferenceConnects.size();

			// Check connect constraints
			boolean solutionFound = solver.checkConnectConstraint(inferenceSolution.inferenceConnects,
					new Stack<ActionInstance>(), 0);
			if (!solutionFound) {
				throw new SolverException();
			}

			// Connects are pushed from last to first, so the first connect of the chain is on top
			// of the stack and is handled first.
			for (int i = 0; i < size; ++i) {

				InferenceConnect inferenceConnect = inferenceSolution.inferenceConnects.get(size - i - 1);
				solver.pushActivityDescriptor(new ConnectPortToInferedAction(inferenceConnect.fieldInstance1,
						inferenceConnect.fieldInstance2, inferenceConnect.poolItem));
			}
		}
	}

	public static class ConnectPortToInferedAction extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Port that needs the connection; it is connected to fieldInstance2.
		 */
		private PortInstance fieldInstance1;
		/**
		 * Port of the action that provides the connection; that action may be a new inferred one.
		 */
		private PortInstance fieldInstance2;
		/**
		 * Pool item that state ports are attached to.
		 */
		private PortInstance poolItem;

		public ConnectPortToInferedAction(PortInstance fieldInstance1, PortInstance fieldInstance2, PortInstance poolItem) {

			super(null, null, -1, null);
			this.fieldInstance1 = fieldInstance1;
			this.fieldInstance2 = fieldInstance2;
			this.poolItem = poolItem;
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			Scenario _scen = solver.getScenario();

			if (_scen.problemsLogger != null) {
				_scen.problemsLogger.clear();
			}

			ActionInstance actionInstance = fieldInstance2.getParentActionInstance();

			// An inferred action with instance index -1 is not registered yet. It is named,
			// registered, added to its component and counted here; any other action yields null,
			// so traverse does nothing.
			if (actionInstance.isInferred() && actionInstance.instanceIndex == -1) {

				// Create instance
				String instanceName = solver.getActionInstanceName("[inferred]", _scen.actionInstances.size(),
						actionInstance.getRfAction());
				actionInstance.setName(instanceName);
				actionInstance.setInferred(true);

				// Register instance
				_scen.addActionInstance(actionInstance);
				actionInstance.parentComponentInstance.addChildActionInstance(actionInstance);

				// Update inference counter
				if (_scen.inferenceCount >= solver.CONFIG_INFERENCE_LIMIT) {

					solver.print(Utils.append("*** FATAL: Max inference limit reached (", _scen.inferenceCount, ")"));
					throw new NoInferringCandidatesException();
				}

				solver.printDebug1(Utils.append("*** Warning: Infer new action '", actionInstance.getDiagramName(),
						"' to provide connections with '", fieldInstance1, "' (connect to '", fieldInstance2, "')"));
				_scen.inferenceCount++;

				// State and stream connections anchor the inferred action to the action owning
				// fieldInstance1.
				if (fieldInstance1.isState() || fieldInstance1.isStream()) {
					_scen.setInferredActionAnchor(actionInstance, fieldInstance1.getParentActionInstance());
				}

			} else {
				actionInstance = null;
			}

			// Post connect constraints
			solver.postConnectConstraints(fieldInstance1, fieldInstance2);

			// Register port/pool connects
			fieldInstance1.connectTo(fieldInstance2);

			// Initial state objects are not attached to the pool item; other state ports are.
			if (fieldInstance1.isState() && !fieldInstance1.isInitialStateObject()) {
				fieldInstance1.connectToPoolItem(poolItem);
			}

			if (fieldInstance2.isState() && !fieldInstance2.isInitialStateObject()) {
				fieldInstance2.connectToPoolItem(poolItem);
			}

			return actionInstance;
		}

		/**
		 * A newly inferred action is expanded like a traversal: a new handle scope, its end
		 * descriptor, then its first level.
		 */
		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			if (actionInstance == null) {
				return;
			}

			solver.pushTraversedActionHandles(Collections.newSetFromMap(new IdentityHashMap<>()));

			solver.pushActivityDescriptor(new TraversalEndDescriptor(actionInstance));
			solver.traverseFirstLevel(actionInstance);
		}
	}

	/**
	 * Helper descriptor to clear the traversed action handles floating variables in the solver.
	 * It also schedules the connection of the ports of the traversed action.
	 */
	public static class TraversalEndDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		/**
		 * Action whose traversal ends; createActionInstance returns it so traverse receives it.
		 */
		private ActionInstance actionInstance;

		public TraversalEndDescriptor(ActionInstance actionInstance) {
			super(null, null, -1, null);
			this.actionInstance = actionInstance;
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {
			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			// Closes the handle scope opened when the traversal began.
			solver.getScenario().popTraversedActionHandles();

			List<PortInstance> portInstances = actionInstance.getPortInstances();
			if (portInstances != null && !portInstances.isEmpty()) {

				// Non-state ports are handled first. Lock and share ports get only the
				// hierarchical and pool connection, never a connect-to-existing.
				for (PortInstance portInstance : portInstances) {

					if (portInstance.isState()) {
						continue;
					}

					solver.pushActivityDescriptor(new ConnectHierarchicalAndPool(portInstance));

					if (!portInstance.isLockOrShare() && portInstance.requiresBind(runtimeId)) {
						solver.push0ActivityDescriptor(new ConnectPortToExisting(portInstance));
					}
				}

				// State ports follow, and a connect-to-existing is added whenever they still need
				// a bind.
				for (PortInstance portInstance : portInstances) {

					if (!portInstance.isState()) {
						continue;
					}

					solver.pushActivityDescriptor(new ConnectHierarchicalAndPool(portInstance));

					if (portInstance.requiresBind(runtimeId)) {
						solver.push0ActivityDescriptor(new ConnectPortToExisting(portInstance));
					}
				}
			}

			// Only the action with instance index 0 adds a connect-to-existing for the initial
			// state object of each state pool.
			if (actionInstance.instanceIndex == 0) {
				List<Pool> poolCandidates = new ArrayList<>();
				solver.collectStateObjectPools(poolCandidates);

				for (Pool poolCandidate : poolCandidates) {
					solver.pushActivityDescriptor(new ConnectPortToExisting(poolCandidate.getInitialStateObject()));
				}
			}

			// Runs last, after all connection descriptors for this action have been pushed.
			actionInstance.postActivity();
		}
	}

	public static class IfDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private Expression expression;
		/**
		 * Fixed at construction from the expression; it decides both the node type and how
		 * traverse expands the branches.
		 */
		private boolean isRuntime;
		private transient AST ifBranchAST;
		private transient AST elseBranchAST;

		public IfDescriptor(Solver solver, ActionInstance parentActionInstance, Expression expression,
				AST ifBranchAST, AST elseBranchAST, String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.expression = expression;
			this.ifBranchAST = ifBranchAST;
			this.elseBranchAST = elseBranchAST;
			this.isRuntime = expression.isRuntime();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {

			out.defaultWriteObject();
			writeAST(out, ifBranchAST);
			writeAST(out, elseBranchAST);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

			in.defaultReadObject();
			ifBranchAST = readAST(in);
			elseBranchAST = readAST(in);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = null;

			// A runtime condition gets a RuntimeIf node whose two branches are both expanded. A
			// static condition gets a plain sequence into which only the chosen branch is
			// expanded.
			if (isRuntime) {
				actionInstance = new RuntimeIfActionInstance(getInstanceName(), runtimeId, solver.getScenario());
			} else {
				actionInstance = new SequenceActionInstance(getInstanceName(), runtimeId, solver.getScenario());
			}

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			try {
				expression.evaluateUnintActionHandles(solver);

				ModelWalker modelWalker = new ModelWalker(solver, parserPath);

				if (isRuntime) {

					// Each branch gets its own runtime id from a separate getNextRuntimeId call on
					// this descriptor's id.
					BigInteger nextRuntimeId = solver.getScenario().getNextRuntimeId(runtimeId);
					ActionInstance trueBranchInstance = new RuntimeBranchActionInstance("[sequence]", "true", nextRuntimeId,
							solver.getScenario());
					actionInstance.addChildAction(trueBranchInstance);

					nextRuntimeId = solver.getScenario().getNextRuntimeId(runtimeId);
					ActionInstance falseBranchInstance = new RuntimeBranchActionInstance("[sequence]", "false", nextRuntimeId,
							solver.getScenario());
					actionInstance.addChildAction(falseBranchInstance);

					// Both branches are expanded: handles for both, then constraints for both,
					// then activities for both.
					modelWalker.addUninitActionHandles(ifBranchAST, trueBranchInstance);
					modelWalker.addUninitActionHandles(elseBranchAST, falseBranchInstance);

					modelWalker.addConstraintDescriptors(ifBranchAST, trueBranchInstance, false);
					modelWalker.addConstraintDescriptors(elseBranchAST, falseBranchInstance, false);

					modelWalker.addActivityDescriptors(ifBranchAST, trueBranchInstance, false);
					modelWalker.addActivityDescriptors(elseBranchAST, falseBranchInstance, false);

					return;
				}

				// A static condition is evaluated in the block, which sees the indexes of the enclosing
				// repeat and foreach, and only the chosen branch is expanded; a null branch adds nothing.
				boolean isIfBranch = solver.evalIfElse(actionInstance, expression);

				AST activityAST = isIfBranch ? ifBranchAST : elseBranchAST;
				if (activityAST != null) {
					modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
					modelWalker.addActivityDescriptors(activityAST, actionInstance, false);
				}

			} catch (EvaluationException e) {
				solver.print(e.getErrorMessage(solver.getScenario(), -1, parserPath));
				throw new InterruptException();
			}
		}

		public String getInstanceName() {

			if (isRuntime) {
				// An unlabelled runtime if is named after its condition, for example "if "
				// followed by the expression text.
				return label == null ? "if " + expression.toString(true) : label;
			} else {
				return label == null ? "[sequence]" : label;
			}
		}
	}

	public static class MatchDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		public static class MatchBranch implements Serializable {

			private static final long serialVersionUID = 1L;

			/**
			 * Null marks the default branch.
			 */
			private Expression expression;
			/**
			 * Set instead of activityAST when the branch body already exists as a descriptor.
			 */
			private ActivityDescriptor activityDescriptor;
			private transient AST activityAST;

			public MatchBranch(Expression expression, AST activityAST) {
				this.expression = expression;
				this.activityAST = activityAST;
			}

			public MatchBranch(Expression expression, ActivityDescriptor activityDescriptor) {
				this.expression = expression;
				this.activityDescriptor = activityDescriptor;
			}

			private void writeObject(ObjectOutputStream out) throws IOException {
				out.defaultWriteObject();
				writeAST(out, activityAST);
			}

			@SuppressWarnings("unchecked")
			private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
				in.defaultReadObject();
				activityAST = readAST(in);
			}

			/**
			 * Default branches print as "default"; any other branch expression must be an
			 * Expression.InRange, or the cast fails.
			 */
			public String getMatchExpression() {
				if (expression == null) {
					return "default";
				} else {
					return ((Expression.InRange) expression).getRangeHrText();
				}
			}
		}

		private List<MatchBranch> matchBranches = new ArrayList<>();
		private Expression expression;
		private boolean isRuntime;

		public MatchDescriptor(Solver solver, ActionInstance parentActionInstance, Expression expression, String label,
				int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.expression = expression;
		}

		/**
		 * Only default serialization; each MatchBranch writes its own AST key.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
		}

		/**
		 * isRuntime turns true once any non-default branch expression is runtime, and is never
		 * reset.
		 */
		public void addBranch(Expression expression, AST activityAST) {
			this.matchBranches.add(new MatchBranch(expression, activityAST));
			isRuntime |= expression != null && expression.isRuntime();
		}

		public void addBranch(Expression expression, ActivityDescriptor activityDescriptor) {
			this.matchBranches.add(new MatchBranch(expression, activityDescriptor));
			isRuntime |= expression != null && expression.isRuntime();
		}

		/**
		 * A runtime match gets its own RuntimeMatch node and cleanup. A static match returns the
		 * parent, so the chosen branch expands directly into it.
		 */
		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = parentActionInstance;

			if (isRuntime) {
				actionInstance = new RuntimeMatchActionInstance(getInstanceName(), runtimeId, solver.getScenario());

				parentActionInstance.addChildAction(actionInstance);
				solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));
			}

			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			try {
				if (matchBranches.isEmpty()) {
					return;
				}

				ModelWalker modelWalker = new ModelWalker(solver, parserPath);

				if (isRuntime) {

					// Each branch, including default, becomes a RuntimeBranch node with a fresh
					// runtime id, labelled by its range text.
					for (MatchBranch matchBranch : matchBranches) {

						if (matchBranch.expression != null) {
							matchBranch.expression.evaluateUnintActionHandles(solver);
						}

						BigInteger newRuntimeId = solver.getScenario().getNextRuntimeId(runtimeId);
						ActionInstance branchInstance = new RuntimeBranchActionInstance("[sequence]",
								matchBranch.getMatchExpression(), newRuntimeId, solver.getScenario());
						actionInstance.addChildAction(branchInstance);

						modelWalker.addUninitActionHandles(matchBranch.activityAST, branchInstance);
						modelWalker.addConstraintDescriptors(matchBranch.activityAST, branchInstance, true);
						modelWalker.addActivityDescriptors(matchBranch.activityAST, branchInstance, true);
					}

					return;
				}

				// Keeps every matching branch in order. The default branch is kept only when no
				// branch before it was kept. Example: [A matches, default, B matches] gives [A,
				// B]; [default, A matches] gives [default, A].
				boolean skipDefaultBranch = false;

				List<MatchBranch> matchChoices = new ArrayList<>();

				for (MatchBranch matchBranch : matchBranches) {

					solver.checkInterrupted();

					if (matchBranch.expression != null) {
						matchBranch.expression.evaluateUnintActionHandles(solver);

						boolean isMatch = solver.evalIfElse(actionInstance, matchBranch.expression);

						if (!isMatch) {
							continue;
						}
					}

					if (matchBranch.expression == null && skipDefaultBranch) {
						continue;
					}

					skipDefaultBranch = true;
					matchChoices.add(matchBranch);
				}

				if (matchChoices.isEmpty()) {
					return;
				}

				// A single choice is expanded in place, or its prebuilt descriptor is pushed.
				if (matchChoices.size() == 1) {

					if (matchChoices.get(0).activityDescriptor != null) {
						solver.pushActivityDescriptor(matchChoices.get(0).activityDescriptor);
					} else {
						modelWalker.addConstraintDescriptors(matchChoices.get(0).activityAST, actionInstance, true);
						modelWalker.addActivityDescriptors(matchChoices.get(0).activityAST, actionInstance, true);
					}

					return;
				}

				// Several choices become a select with weight 1 and no guard on each branch, so
				// one of them is picked with equal chance.
				SelectDescriptor selectDescriptor = new SelectDescriptor(solver, actionInstance, label, line, parserPath);

				for (MatchBranch matchBranch : matchChoices) {

					if (matchBranch.activityDescriptor != null) {
						selectDescriptor.addBranch(null, new IntExpression("1", BigInteger.ONE, true, line, parserPath),
								matchBranch.activityDescriptor);
					} else {
						selectDescriptor.addBranch(null, new IntExpression("1", BigInteger.ONE, true, line, parserPath),
								matchBranch.activityAST);
					}
				}

				solver.pushActivityDescriptor(selectDescriptor);

			} catch (EvaluationException e) {
				solver.print(e.getErrorMessage(solver.getScenario(), -1, parserPath));
				throw new InterruptException();
			}
		}

		public String getInstanceName() {

			if (isRuntime) {
				return label == null ? "match " + expression.toString(true) : label;
			} else {
				return label == null ? "[sequence]" : label;
			}
		}
	}

	public static class WhileDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private Expression expression;
		/**
		 * When true, the first check is skipped (do-while); it is cleared after the first
		 * expansion.
		 */
		private boolean isRepeatWhile;
		/**
		 * Number of times this descriptor object has expanded its body; createActionInstance and
		 * traverse branch on it.
		 */
		private int nofRepeats;
		private boolean isRuntime;
		private transient AST activityAST;

		public WhileDescriptor(Solver solver, ActionInstance parentActionInstance, boolean isRepeatWhile,
				Expression expression, AST activityAST, String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.expression = expression;
			this.isRepeatWhile = isRepeatWhile;
			this.isRuntime = expression.isRuntime();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {

			out.defaultWriteObject();
			writeAST(out, activityAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

			in.defaultReadObject();
			activityAST = readAST(in);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = null;

			// The first pass of a runtime loop creates a RuntimeWhile node with an inner sequence
			// under a new runtime id. Later passes and static loops create a plain sequence under
			// the same parent, and the pushed cleanup descriptor removes it if it stays empty.
			if (isRuntime && nofRepeats == 0) {

				RuntimeWhileActionInstance runtimeActionInstance = new RuntimeWhileActionInstance(getInstanceName(), runtimeId,
						solver.getScenario());
				parentActionInstance.addChildAction(runtimeActionInstance);

				BigInteger newRuntimeId = solver.getScenario().getNextRuntimeId(runtimeId);
				actionInstance = new SequenceActionInstance("[sequence]", newRuntimeId, solver.getScenario());
				runtimeActionInstance.addChildAction(actionInstance);

			} else {
				actionInstance = new SequenceActionInstance(getInstanceName(), runtimeId, solver.getScenario());
				parentActionInstance.addChildAction(actionInstance);
			}

			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			try {
				ActionInstance hierarchicalParentActionInstance = actionInstance.getParentActionInstance();

				ModelWalker modelWalker = new ModelWalker(solver, parserPath);

				expression.evaluateUnintActionHandles(solver);
				modelWalker.addUninitActionHandles(activityAST, actionInstance);

				// Constraint descriptors are added only on the first pass.
				if (nofRepeats == 0) {
					modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
				}

				if (!isRepeatWhile && !evalExpression(solver, hierarchicalParentActionInstance)) {
					return;
				}

				// Trace of a static loop: the first pass finds nofRepeats 0, raises it to 1,
				// re-pushes this descriptor and the body. On the second pass a still-true
				// condition prints this warning and stops, so the body is expanded once.
				if (nofRepeats >= 1) {
					solver.print(Utils.append("*** Warning: Repeat count inside '", actionInstance.getParentActionInstance(),
							"' activity description could not be determined (assuming 1)"));
					return;
				}

				if (nofRepeats >= solver.CONFIG_REPEAT_LIMIT) {
					solver.logWarning(Utils.append("*** Warning: Repeat count ", nofRepeats, " exceeds ",
							solver.CONFIG_REPEAT_LIMIT, ". Limited to ", solver.CONFIG_REPEAT_LIMIT, "."));
					return;
				}

				solver.checkInterrupted();

				nofRepeats++;
				isRepeatWhile = false;

				// The descriptor is pushed below the body's descriptors, so the condition is
				// checked again only after the body is processed.
				solver.pushActivityDescriptor(this);
				modelWalker.addActivityDescriptors(activityAST, actionInstance, false);

			} catch (EvaluationException e) {
				solver.print(e.getErrorMessage(solver.getScenario(), -1, parserPath));
				throw new InterruptException();
			}
		}

		/**
		 * A runtime condition is true only on the first pass. A static one is evaluated in the
		 * instance enclosing the loop's sequence.
		 */
		protected boolean evalExpression(Solver solver, ActionInstance hierarchicalParentActionInstance) {

			if (isRuntime) {
				if (nofRepeats == 0) {
					return true;
				} else {
					return false;
				}
			}

			return solver.evalIfElse(hierarchicalParentActionInstance, expression);
		}

		@Override
		public String getInstanceName() {

			if (isRuntime && nofRepeats == 0) {
				return label == null ? (isRepeatWhile ? "do - " : "") + "while " + expression.toString(true) : label;
			} else {
				return label == null ? "[sequence]" : label;
			}
		}
	}

	public static class SelectDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		public static class SelectBranch implements Serializable {

			private static final long serialVersionUID = 1L;

			/**
			 * Null weight means 1.
			 */
			protected Expression weight;
			/**
			 * Guard; a branch whose guard is false cannot be selected.
			 */
			protected Expression expression;
			protected ActivityDescriptor activityDescriptor;
			protected transient AST activityAST;

			/**
			 * Recomputed on every traverse and not serialized.
			 */
			protected transient int weightValue;

			public SelectBranch(Expression weight, Expression expression, AST activityAST) {
				this.weight = weight;
				this.expression = expression;
				this.activityAST = activityAST;
			}

			public SelectBranch(Expression weight, Expression expression, ActivityDescriptor activityDescriptor) {
				this.weight = weight;
				this.expression = expression;
				this.activityDescriptor = activityDescriptor;
			}

			private void writeObject(ObjectOutputStream out) throws IOException {

				out.defaultWriteObject();
				writeAST(out, activityAST);
			}

			@SuppressWarnings("unchecked")
			private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

				in.defaultReadObject();
				activityAST = readAST(in);
			}
		}

		private List<SelectBranch> selectBranches = new ArrayList<>();
		private transient AST activityAST;

		public SelectDescriptor(Solver solver, ActionInstance parentActionInstance, String label, int line,
				ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {

			out.defaultWriteObject();
			writeAST(out, activityAST);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

			in.defaultReadObject();
			activityAST = readAST(in);
		}

		/**
		 * Picks one branch at random, weighted by the evaluated weights, among branches whose
		 * guard holds; the chosen body is expanded or its descriptor pushed.
		 */
		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			try {
				if (selectBranches.isEmpty()) {
					return;
				}

				int totalWeight = 0;

				List<SelectBranch> filteredSelectBranches = new ArrayList<>();

				for (SelectBranch selectBranch : selectBranches) {

					solver.checkInterrupted();

					selectBranch.weightValue = 1;

					if (selectBranch.weight != null) {
						// Any failure here, including the EvaluationException thrown for a
						// non-single or non-integer result, becomes a SolverException. The outer
						// catch therefore only handles guard evaluation errors.
						try {
							selectBranch.weight.evaluateUnintActionHandles(solver);

							List<ExprAndDep<Value>> value = Expression.filterVacuous(selectBranch.weight.evaluate(solver.getScenario(),
									actionInstance));

							if ((value == null) || (value.size() != 1) || !Value.isInteger(value.get(0).expr)) {
								throw new EvaluationException(Utils.append("Cannot evaluate '",
										selectBranch.weight.toString(false), "' expression", line, parserPath));
							}

							selectBranch.weightValue = value.get(0).expr.getIntValue().intValueExact();

						} catch (Exception e) {
							solver.logError("*** Error: Cannot evaluate weight expression");
							throw new SolverException();
						}
					}

					if (selectBranch.expression != null) {
						selectBranch.expression.evaluateUnintActionHandles(solver);

						boolean isSelected = solver.evalIfElse(actionInstance, selectBranch.expression);

						if (!isSelected) {
							continue;
						}
					}

					// Weights are scaled by 100 before summing. Example: weights 1 and 3 give 400;
					// picks 0 to 99 choose the first branch and 100 to 399 the second.
					totalWeight += selectBranch.weightValue * 100;
					filteredSelectBranches.add(selectBranch);
				}

				int selectedIndex = solver.pickIndex(totalWeight);
				int indexRange = 0;

				ModelWalker modelWalker = new ModelWalker(solver, parserPath);

				for (SelectBranch selectBranch : filteredSelectBranches) {

					solver.checkInterrupted();

					indexRange += selectBranch.weightValue * 100;

					// The first branch whose running total exceeds the pick wins, and the loop
					// stops.
					if (selectedIndex < indexRange) {

						if (selectBranch.activityDescriptor != null) {
							solver.pushActivityDescriptor(selectBranch.activityDescriptor);
						} else {
							modelWalker.addConstraintDescriptors(selectBranch.activityAST, actionInstance, true);
							modelWalker.addActivityDescriptors(selectBranch.activityAST, actionInstance, true);
						}

						break;
					}
				}

			} catch (EvaluationException e) {
				solver.print(e.getErrorMessage(solver.getScenario(), -1, parserPath));
				throw new InterruptException();
			}
		}

		/**
		 * The parameter order (guard, weight) is swapped to match the SelectBranch constructor's
		 * (weight, guard).
		 */
		public void addBranch(Expression expression, Expression weight, AST activityAST) {
			this.selectBranches.add(new SelectBranch(weight, expression, activityAST));
		}

		public void addBranch(Expression expression, Expression weight, ActivityDescriptor activityDescriptor) {
			this.selectBranches.add(new SelectBranch(weight, expression, activityDescriptor));
		}
	}

	/**
	 * Expands a foreach either over the items of a collection (iterator form) or over a count of
	 * indexes. Each iteration becomes an IndexedDescriptor inside one repeat-id frame that an
	 * IndexedEndDescriptor closes.
	 */
	public static class ForeachDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private Expression expression;
		private transient AST activityAST;
		private transient RfIndexField rfIndexField;
		private transient RfIteratorField rfIteratorField;

		public ForeachDescriptor(Solver solver, ActionInstance parentActionInstance, Expression expression,
				RfIndexField rfIndexField, RfIteratorField rfIteratorField, AST activityAST,
				String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.expression = expression;
			this.rfIndexField = rfIndexField;
			this.rfIteratorField = rfIteratorField;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
			writeRfElement(out, rfIndexField);
			writeRfElement(out, rfIteratorField);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
			rfIndexField = (RfIndexField) readRfElement(in);
			rfIteratorField = (RfIteratorField) readRfElement(in);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = new SequenceActionInstance("[sequence]", runtimeId, solver.getScenario());

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			// Body constraints are added once for the loop, not once per iteration.
			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);

			ActionInstance hierarchicalParentActionInstance = actionInstance.getParentActionInstance();

			if (rfIteratorField != null) {

				List<ExprAndDep<Value>> value = expression.evaluate(solver.getScenario(), actionInstance);
				// The collection must evaluate to exactly one value; otherwise the
				// EvaluationException below propagates out of traverse.
				if ((value != null) && (value.size() == 1)) {

					// The repeat-id frame and its end descriptor are pushed before the iterations,
					// so the frame is popped after all of them.
					solver.getScenario().pushRepeatId();
					ActivityDescriptor activityDescriptor = new IndexedEndDescriptor(rfIndexField, rfIteratorField);
					activityDescriptor.parentActionInstance = actionInstance;
					solver.pushActivityDescriptor(activityDescriptor);

					InstancesContainer collectionInstance = value.get(0).expr.getRefValue();

					Map<String, FieldInstance> fieldInstances = collectionInstance.getFieldInstances();
					List<FieldInstance> itemFieldInstances = new ArrayList<>(fieldInstances.values());
					// Reversing before pushing leaves the container's first item on top of the
					// stack.
					Collections.reverse(itemFieldInstances);

					for (FieldInstance itemFieldInstance : itemFieldInstances) {

						// Fields that are not array items (negative index) are skipped.
						if (itemFieldInstance.arrayItemIndex < 0) {
							continue;
						}

						solver.checkInterrupted();

						int index = itemFieldInstance.arrayItemIndex;

						activityDescriptor = new IndexedDescriptor(solver, actionInstance, rfIndexField, index, rfIteratorField,
								itemFieldInstance, activityAST, label, line, parserPath);
						activityDescriptor.parentActionInstance = actionInstance;
						solver.pushActivityDescriptor(activityDescriptor);
					}

					return;

				} else {
					throw new EvaluationException(Utils.append("Cannot evaluate '", expression.toString(false), "' expression"),
							line, parserPath);
				}
			}

			// Counted form: evaluated in the instance enclosing the foreach's sequence.
			int nofRepeats = solver.evalForeach(hierarchicalParentActionInstance, expression, false, line, parserPath);

			solver.getScenario().pushRepeatId();
			ActivityDescriptor activityDescriptor = new IndexedEndDescriptor(rfIndexField, rfIteratorField);
			activityDescriptor.parentActionInstance = actionInstance;
			solver.pushActivityDescriptor(activityDescriptor);

			for (int i = 0; i < nofRepeats; ++i) {

				solver.checkInterrupted();

				// Indexes are pushed from nofRepeats-1 down to 0, so index 0 is processed first.
				int index = nofRepeats - 1 - i;
				activityDescriptor = new IndexedDescriptor(solver, actionInstance, rfIndexField, index, activityAST, label, line,
						parserPath);
				activityDescriptor.parentActionInstance = actionInstance;
				solver.pushActivityDescriptor(activityDescriptor);
			}
		}
	}

	/**
	 * A repeat whose iterations attach directly to the enclosing block, with no wrapping sequence
	 * and no cleanup descriptor for one.
	 */
	public static class ReplicateDescriptor extends RepeatDescriptor {

		private static final long serialVersionUID = 1L;

		public ReplicateDescriptor(Solver solver, ActionInstance parentActionInstance, Expression expression,
				RfIndexField rfIndexField, AST activityAST, String label, String subBlockLabel, int line,
				ParserPath parserPath) {
			super(solver, parentActionInstance, expression, rfIndexField, activityAST, label, subBlockLabel, line, parserPath);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {
			return parentActionInstance;
		}
	}

	public static class RepeatDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private Expression expression;
		/**
		 * When set, iteration i is labelled with this label plus "[i]".
		 */
		private String subBlockLabel;
		private transient AST activityAST;
		private transient RfIndexField rfIndexField;

		public RepeatDescriptor(Solver solver, ActionInstance parentActionInstance, Expression expression,
				RfIndexField rfIndexField, AST activityAST, String label, String subBlockLabel, int line,
				ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.expression = expression;
			this.rfIndexField = rfIndexField;
			this.subBlockLabel = subBlockLabel;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
			writeRfElement(out, rfIndexField);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
			rfIndexField = (RfIndexField) readRfElement(in);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = new SequenceActionInstance("[sequence]", runtimeId, solver.getScenario());

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {
			// The descriptors come back ordered from the highest index to 0 and are pushed in that
			// order, leaving index 0 on top.
			List<ActivityDescriptor> activityDescriptors = generateDescriptors(solver, actionInstance);
			for (ActivityDescriptor activityDescriptor : activityDescriptors) {
				solver.pushActivityDescriptor(activityDescriptor);
			}
		}

		/**
		 * Side effects come first: body constraints are added, and the repeat-id frame with its
		 * end descriptor is pushed onto the solver directly. The iterations are only returned, so
		 * a caller must push them afterwards for the end descriptor to run after them.
		 */
		public List<ActivityDescriptor> generateDescriptors(Solver solver, ActionInstance actionInstance) {

			List<ActivityDescriptor> descriptors = new ArrayList<>();

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);

			ActionInstance hierarchicalParentActionInstance = actionInstance.getParentActionInstance();

			int nofRepeats = solver.evalRepeat(hierarchicalParentActionInstance, expression);

			solver.getScenario().pushRepeatId();
			ActivityDescriptor activityDescriptor = new IndexedEndDescriptor(rfIndexField, null);
			activityDescriptor.parentActionInstance = actionInstance;
			solver.pushActivityDescriptor(activityDescriptor);

			for (int i = 0; i < nofRepeats; ++i) {

				solver.checkInterrupted();

				int index = nofRepeats - 1 - i;
				// Example: count 3 with sub-block label "b" gives iterations 2, 1, 0 labelled
				// "b[2]", "b[1]", "b[0]".
				activityDescriptor = new IndexedDescriptor(solver, actionInstance, rfIndexField, index, activityAST,
						subBlockLabel == null ? null : Utils.append(subBlockLabel, "[", index, "]"),
								line, parserPath);
				activityDescriptor.parentActionInstance = actionInstance;
				descriptors.add(activityDescriptor);
			}

			return descriptors;
		}
	}

	/**
	 * One iteration of a foreach, repeat or replicate. It creates a block of the same kind as its
	 * parent and expands the body with the loop index, and for the iterator form the item, bound
	 * in that block.
	 */
	public static class IndexedDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private int currentIndex;
		private InstancesContainer currentIterator;
		private transient AST activityAST;
		private transient RfIndexField rfIndexField;
		private transient RfIteratorField rfIteratorField;

		public IndexedDescriptor(Solver solver, ActionInstance parentActionInstance, RfIndexField rfIndexField,
				int currentIndex, RfIteratorField rfIteratorField,
				InstancesContainer currentIterator, AST activityAST, String label,
				int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.activityAST = activityAST;
			this.rfIndexField = rfIndexField;
			this.rfIteratorField = rfIteratorField;

			this.currentIndex = currentIndex;
			this.currentIterator = currentIterator;
		}

		public IndexedDescriptor(Solver solver, ActionInstance parentActionInstance, RfIndexField rfIndexField,
				int currentIndex, AST activityAST, String label, int line, ParserPath parserPath) {

			this(solver, parentActionInstance, rfIndexField, currentIndex, null, null, activityAST, label, line, parserPath);
		}

		@Override
		protected ActionInstance createActionInstance(Solver solver) {

			ActionInstance actionInstance = null;

			// Sequence, parallel and schedule parents get a block of the same kind; any other
			// parent is an internal error.
			if (parentActionInstance instanceof SequenceActionInstance) {
				actionInstance = new SequenceActionInstance(label == null ? "[sequence]" : label, runtimeId,
						solver.getScenario());

			} else if (parentActionInstance instanceof ParallelActionInstance) {

				actionInstance = new ParallelActionInstance(label == null ? "[parallel]" : label, runtimeId,
						solver.getScenario());

			} else if (parentActionInstance instanceof ScheduleActionInstance) {

				actionInstance = new ScheduleActionInstance(label == null ? "[schedule]" : label, runtimeId,
						solver.getScenario());
			}

			if (actionInstance == null) {
				solver.print("*** Error: Internal error CAI_1");
				throw new InterruptException();
			}

			parentActionInstance.addChildAction(actionInstance);
			solver.pushActivityDescriptor(new RemoveEmptyBlockDescriptor(solver, actionInstance, line, parserPath));

			return actionInstance;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeAST(out, activityAST);
			writeRfElement(out, rfIndexField);
			writeRfElement(out, rfIteratorField);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			activityAST = readAST(in);
			rfIndexField = (RfIndexField) readRfElement(in);
			rfIteratorField = (RfIteratorField) readRfElement(in);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			Scenario scenario = solver.getScenario();
			// Gives each iteration its own repeat id within the frame pushed by the loop
			// descriptor.
			scenario.incrementRepeatId();

			// Binds the index and the iterator item in the iteration's block. For counted loops
			// the iterator field and item are null.
			actionInstance.putRepeatIndexValue(rfIndexField, currentIndex);
			actionInstance.putRepeatIteratorValue(rfIteratorField, currentIterator);

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);

			// Only handles and activities are added per iteration; the loop descriptor added the
			// body constraints once.
			modelWalker.addUninitActionHandles(activityAST, actionInstance);
			modelWalker.addActivityDescriptors(activityAST, actionInstance, false);
		}
	}

	/**
	 * Closes the repeat-id frame that a foreach or repeat pushed before its iterations. The fields
	 * are kept only so the descriptor serializes like its peers.
	 */
	public static class IndexedEndDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private transient RfIndexField rfIndexField;
		private transient RfIteratorField rfIteratorField;

		public IndexedEndDescriptor(RfIndexField rfIndexField, RfIteratorField rfIteratorField) {
			super(null, null, -1, null);
			this.rfIndexField = rfIndexField;
			this.rfIteratorField = rfIteratorField;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {
			Scenario scenario = solver.getScenario();
			scenario.popRepeatId();
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeRfElement(out, rfIndexField);
			writeRfElement(out, rfIteratorField);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			rfIndexField = (RfIndexField) readRfElement(in);
			rfIteratorField = (RfIteratorField) readRfElement(in);
		}
	}

	/**
	 * Expands a symbol call. Arguments are bound in a call context that stays active while the
	 * symbol body's descriptors are processed.
	 */
	public static class SymbolDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private List<Expression> arguments;
		private transient RfMethod rfSymbol;

		public SymbolDescriptor(Solver solver, ActionInstance parentActionInstance, RfMethod rfSymbol,
				List<Expression> arguments, String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.rfSymbol = rfSymbol;
			this.arguments = arguments;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			writeRfElement(out, rfSymbol);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			rfSymbol = (RfMethod) readRfElement(in);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {

			MethodCallContext symbolCallInstance = MethodCallContext.createSymbolContext(solver, actionInstance, rfSymbol,
					arguments);

			// The end descriptor is pushed before the body's descriptors, so the context is popped
			// only after all of them.
			solver.getScenario().pushSymbolCallContext(symbolCallInstance);
			solver.getScenario().pushActivityDescriptor(new SymbolEndDescriptor());

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);

			RfDefElement declaration = rfSymbol.getDeclaration();
			// The body comes from the symbol's declaration, not from the call site.
			AST activityAST = declaration.getNodeAST();

			modelWalker.addConstraintDescriptors(activityAST, actionInstance, false);
			modelWalker.addActivityDescriptors(activityAST, actionInstance, false);
		}
	}

	private static class SymbolEndDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		public SymbolEndDescriptor() {
			super(null, null, -1, null);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {
			solver.getScenario().popSymbolCallContext();
		}
	}

	public static class DynamicConstraintDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		private String dynamicConstraintName;

		public DynamicConstraintDescriptor(Solver solver, ActionInstance parentActionInstance, String dynamicConstraintName,
				String label, int line, ParserPath parserPath) {
			super(parentActionInstance, label, line, parserPath);

			this.dynamicConstraintName = dynamicConstraintName;
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {
			// Applies the named dynamic constraint to the parent instance given at construction;
			// the actionInstance argument is not used.
			solver.useDynamicConstraintDescriptor(parentActionInstance, dynamicConstraintName);
		}
	}

	/**
	 * It is just a dummy descriptor. It won't do anything.
	 */
	public static class DummyDescriptor extends ActivityDescriptor {

		private static final long serialVersionUID = 1L;

		public DummyDescriptor() {
			super(null, null, -1, null);
		}

		@Override
		protected void traverse(Solver solver, ActionInstance actionInstance) {
			// do nothing
		}
	}

	/**
	 * Callback that solve runs after traverse.
	 */
	public interface PostRunnable extends Serializable {
		void run(Solver solver);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Null means unlabelled; getInstanceName then returns a default such as "[anonymous]",
	 * "[sequence]" or "[parallel]".
	 */
	protected String label;

	/**
	 * Holds the line nr. for which the activity was declared.
	 */
	protected int line;

	/**
	 * Holds the path for the struct / action in which activity was declared.
	 */
	protected ParserPath parserPath;

	/**
	 * Action instance under which this activity is elaborated.
	 */
	protected ActionInstance parentActionInstance;

	/**
	 * Remaining choices for backtracking. Descriptors remove each pick from this list, and
	 * solveScenario hands the shortened list back after restoring a snapshot; null or empty means
	 * there is nothing left to choose.
	 */
	protected List<Integer> options;

	/**
	 * Taken from the parent instance at construction, or Solver.DEFAULT_RUNTIME_ID when there is
	 * no parent. Runtime if, match and while nodes derive their branch ids from it.
	 */
	protected BigInteger runtimeId;
	
	protected PostRunnable traversePostRunnable = null;

	protected ActivityDescriptor(ActionInstance parentActionInstance, String label, int line, ParserPath parserPath) {

		this.parentActionInstance = parentActionInstance;
		this.label = label;
		this.line = line;
		this.parserPath = parserPath;
		this.runtimeId = parentActionInstance == null ? Solver.DEFAULT_RUNTIME_ID : parentActionInstance.runtimeId;
	}
	
	/**
	 * Holds a single runnable; a second call replaces the first.
	 */
	protected void addTraversePostRunnable(PostRunnable traversePostRunnable) {
		this.traversePostRunnable = traversePostRunnable;
	}
	
	private final void traversePostRunnable(Solver solver) {
		if (traversePostRunnable == null) {
			return;
		}
		
		traversePostRunnable.run(solver);
	}

	public void setOptions(List<Integer> options) {
		this.options = options;
	}

	/**
	 * Called by solveScenario on the descriptor at the top of the stack before it is popped;
	 * connection descriptors override it to compute candidates lazily.
	 */
	public List<Integer> getOptions(Solver solver) {
		return options;
	}

	/**
	 * Solves until all activity descriptors have been traversed, backtracking over the remaining options of the
	 * descriptors when solving fails.
	 */
	protected static void solveScenario(Solver solver, int depthLevel, AtomicInteger solutionCost) {

		// Peeks rather than pops, so the options belong to the descriptor that the loop below pops
		// and solves first.
		ActivityDescriptor nextDescriptor = solver.peekActivityDescriptor();
		List<Integer> remainingOptions = nextDescriptor == null ? null : nextDescriptor.getOptions(solver);

		int nofPrevOptions = nofRemainingOptions(remainingOptions);
		solver.updateRemainingOptions(nofPrevOptions);

		// A snapshot is needed only with more than one option, since a single option leaves
		// nothing to retry.
		boolean hasBacktrakingOptions = nofPrevOptions > 1;

		Snapshot snapshot = hasBacktrakingOptions ? solver.getScenario().snapshot() : null;

		while (true) {

			try {
				while (true) {

					solver.checkInterrupted();

					// An empty stack means the scenario is complete.
					nextDescriptor = solver.popActivityDescriptor();

					if (nextDescriptor == null) {
						break;
					}

					// Counts every descriptor solved, retries included; the counter is shared
					// across all levels.
					solutionCost.incrementAndGet();

					nextDescriptor.solve(solver);

					// The options list is the same object the descriptor trims when it picks, so
					// its size after solve is what is left to try.
					solver.remainingOptions.set(depthLevel, nofRemainingOptions(remainingOptions));

					// Each solved descriptor adds a recursion level that handles the rest of the
					// stack. When it returns, the stack is empty and the next pop ends the loop.
					solveScenario(solver, depthLevel + 1, solutionCost);
				}

				break;

			} catch (GoToLevelException e) {

				// A jump targets one depth; every other level rethrows so the stack unwinds to it.
				if (depthLevel != e.getDepthLevel()) {
					throw e;
				}

				if (!hasBacktrakingOptions) {
					solver.print("*** Error: Internal error SOL_1");
					throw new InterruptException();
				}

				if (remainingOptions == null || remainingOptions.isEmpty()) {
					solver.print("*** Error: Internal error SOL_2");
					throw new InterruptException();
				}

				// Restores the state from before this level's descriptor was solved and gives it
				// back the shortened options; the inner loop then pops it again.
				solver.setScenario(Scenario.restore(snapshot, solver));

				nextDescriptor = solver.peekActivityDescriptor();
				nextDescriptor.setOptions(remainingOptions);

				solver.remainingOptions.set(depthLevel, nofRemainingOptions(remainingOptions));

			} catch (SolverException e) {

				// With no alternatives here, the failure goes up to an earlier level.
				if (!hasBacktrakingOptions) {
					throw e;
				}

				remainingOptions = nextDescriptor == null ? null : nextDescriptor.options;
				int nofCurrOptions = nofRemainingOptions(remainingOptions);

				if (remainingOptions == null || remainingOptions.isEmpty()) {
					throw e;

				} else if (nofCurrOptions >= nofPrevOptions) {
					solver.print("*** Error: Internal error SOL_3");
					throw new InterruptException();
				}

				solver.remainingOptions.removeUpperLevelsOptions(depthLevel);

				// Once the total cost exceeds CONFIG_SOLUTION_COST plus the depth, the search
				// jumps to a lower level chosen at random among those still holding options,
				// instead of retrying here.
				if (solutionCost.get() > solver.CONFIG_SOLUTION_COST + depthLevel) {

					int[] levelCandidates = solver.remainingOptions.getLowerLevelsWithOptions(depthLevel, 4);

					if (levelCandidates.length > 0) {
						int index = solver.pickIndex(levelCandidates.length);
						throw new GoToLevelException(levelCandidates[index]);
					}
				}

				solver.setScenario(Scenario.restore(snapshot, solver));

				nextDescriptor = solver.peekActivityDescriptor();
				nextDescriptor.setOptions(remainingOptions);

				solver.remainingOptions.set(depthLevel, nofRemainingOptions(remainingOptions));
			}
		}
	}

	private static int nofRemainingOptions(List<Integer> remainingOptions) {
		return remainingOptions == null ? 0 : remainingOptions.size();
	}

	/**
	 * Traverses the activity descriptor and adds descriptors according to the activity details.
	 */
	abstract protected void traverse(Solver solver, ActionInstance actionInstance);

	/**
	 * Hook for allowing activity descriptors to create correct action instances.
	 * Returns the created ActionInstance instance or provided one if nothing is created.
	 * The created activity should be added as child to the effective parentActionInstance
	 */
	protected ActionInstance createActionInstance(Solver solver) {
		return parentActionInstance;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * AST nodes are stored as an integer key from ScenarioUtils, and readAST maps the key back, so
	 * both sides depend on the same key table.
	 */
	protected static void writeAST(ObjectOutputStream out, AST ast) throws IOException {
		int key = ScenarioUtils.getKeyOfAst(ast);
		out.writeInt(key);
	}

	/**
	 * Model elements are serialized the same way, as an integer key from ScenarioUtils.
	 */
	protected static void writeRfElement(ObjectOutputStream out, RfNamedElement rfElement) throws IOException {
		int key = ScenarioUtils.getKeyOfRf(rfElement);
		out.writeInt(key);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	protected static AST readAST(ObjectInputStream in) throws IOException {
		int key = in.readInt();
		return ScenarioUtils.getAstOfKey(key);
	}

	protected static RfNamedElement readRfElement(ObjectInputStream in) throws IOException {
		int key = in.readInt();
		return ScenarioUtils.getRfOfKey(key);
	}

	/**
	 * Creation runs before traversal so cleanup descriptors pushed while creating sit below the
	 * body that traverse pushes. The post runnable runs last.
	 */
	private final void solve(Solver solver) {
		ActionInstance actionInstance = createActionInstance(solver);
		traverse(solver, actionInstance);
		traversePostRunnable(solver);
	}

	public String getInstanceName() {
		if (label == null) {
			return "[anonymous]";
		} else {
			return label;
		}
	}

	/**
	 * Entry point for placing a descriptor on the stack; TraversalDescriptor overrides it to split
	 * array handles into one descriptor per element.
	 */
	protected void pushActivityDescriptor(Scenario scenario) {
		scenario.pushActivityDescriptor(this);
	}

	/**
	 * Uses the scenario's push0ActivityDescriptor instead of the normal push;
	 * TraversalEndDescriptor uses the solver's equivalent for connect-to-existing descriptors.
	 */
	protected void push0ActivityDescriptor(Scenario scenario) {
		scenario.push0ActivityDescriptor(this);
	}
}
