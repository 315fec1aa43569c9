package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfDummyField;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * An instance of an <code>action</code> inside a scenario, represented by <b>ActionInstance</b>
 *
 */
public class ActionInstance extends InstancesContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * The maximum value of the traversal index
	 */
	public static final int MAX_TRAVERSAL_INDEX = Integer.MAX_VALUE;

	/**
	 * The action name to use when the action type is inferred
	 */
	public static final String INFERRED_ACTION_NAME = "[inferred]";

	/**
	 * The action name to use when the action type is anonymous
	 */
	public static final String ANONYMOUS_ACTION_NAME = "[anonymous]";

	/**
	 * The action name to use for parallel scheduling parent actions
	 */
	public static final String PARALLEL_ACTION_NAME = "[parallel]";

	/**
	 * The action name to use for sequential scheduling parent actions
	 */
	public static final String SEQUENCE_ACTION_NAME = "[sequence]";

	/**
	 * The action name to use for flat schedule scheduling parent actions
	 */
	public static final String SCHEDULE_ACTION_NAME = "[schedule]";

	/**
	 * The action name to use when encountering a symbol action
	 */
	public static final String SYMBOL_ACTION_NAME = "[symbol]";

	/**
	 * The suffix to append to any wrapper scenario and action names
	 */
	public static final String WRAPPER_SUFFIX = "@wrapper";

	/**
	 * The list of child action instances
	 */
	protected List<ActionInstance> childrenActionInstances;

	/**
	 * The instance of the component that contains the action
	 */
	protected ComponentInstance parentComponentInstance;

	/**
	 * The parent action instance in the scheduling hierarchy
	 */
	protected ActionInstance parentActionInstance;

	/**
	 * The context of the action = the RfField of the action handle (which is set to a dummy field when the action handle is synthesized) 
	 */
	protected transient RfField rfActionHandle;
		
	/**
	 * <b>true</b> - when the action instance is inferred
	 */
	private boolean inferred;
	
	/**
	 * The traversal index of the action instance
	 */
	private int traversalIndex;
	
	/**
	 * <b>true</b> if the compoundBefore rule cannot be applied to this action
	 */
	private boolean isSkipCompound;
	
	/**
	 * The accumulated body target code of the action
	 */
	private transient StringBuilder bodyTargetCode;
	
	/**
	  * Special action instance for scheduling inside <code>sequence</code> or <code>atomic</code> execution blocks
	  *
	  */
	public static class SequenceActionInstance extends AbstractSchedulingInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the sequence action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public SequenceActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			// Scheduling instances take instance index -1, no action type and no component; their
			// component comes from the nearest real parent.
			super(instanceName, -1, runtimeId, null, null, scenario);
			// Each scheduling instance registers itself with the scenario as it is built.
			scenario.addSchedulingInstance(this);
		}

		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return SEQUENCE_ACTION_NAME.equals(name);
		}
		
		@Override
		public void insertBefore(ActionInstance newAction, ActionInstance anchorAction, boolean reverse) {
			// The anchor is expected to be a direct child; if it is not, indexOf returns -1 and
			// both branches would insert at a wrong position.
			int index = childrenActionInstances.indexOf(anchorAction);
			if(reverse) {
				// A reverse insertion places the new action just after the anchor, or appends it
				// when the anchor is last.
				int insertIndex = index + 1;
				if(insertIndex < childrenActionInstances.size()) {
					// Insert in the middle
					childrenActionInstances.add(insertIndex, newAction);
					// The parent link is set here by hand because this path adds to the list
					// directly and skips addChildAction and its scheduling rules.
					newAction.parentActionInstance = this;
				} else {
					// Insert at the end
					addChildAction(newAction);
				}
				return;
			} else {
				int insertIndex = index;
				// Inserting before the first child of a sequence inside a compile-time parallel
				// block would only make the new action part of that branch, so the insertion is
				// handed to the parallel parent instead.
				if(insertIndex == 0 && parentActionInstance instanceof ParallelActionInstance && !parentActionInstance.isRuntimeSchedulingAction()) {
					// Pass to the parallel parent
					parentActionInstance.insertBefore(newAction, this, reverse);
					return;
				}
				
				// Insert in the middle
				childrenActionInstances.add(insertIndex, newAction);
				// This direct add also skips the scheduling rules of addChildAction; the caller
				// applies the graph ordering itself.
				newAction.parentActionInstance = this;
			}
		}
		
		@Override
		public void scheduleBefore(ActionInstance candidate) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}

			/* Schedule in all same-runtime children sub-trees */
			for(ActionInstance child : childrenActionInstances) {
				if(!Solver.inSameRuntime(child, candidate)) {
					continue;
				}
				child.scheduleBefore(candidate);
			}
		}
		
		@Override
		public void scheduleParallel(ActionInstance candidate) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Only the first same-runtime child starts together with the sequence, so the parallel
			// rule goes to that one child and then stops.
			for(ActionInstance child : childrenActionInstances) {
				if(Solver.inSameRuntime(child, candidate)) {
					child.scheduleParallel(candidate);
					return;
				}
			}
		}
		
		@Override
		protected void collectBeforeCandidates(List<ActionInstance> beforeCandidates, ActionInstance prevParentActionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
						
			for(ActionInstance child : childrenActionInstances) {
				// The children before the one we came from ran earlier; when that child is
				// reached, the search continues from this sequence one level higher.
				if(child == prevParentActionInstance) {
					// Continue searching in upper levels
					if(parentActionInstance != null) {
						parentActionInstance.collectBeforeCandidates(beforeCandidates, this);
					}
					return;
				}
				child.collectBeforeCandidatesDown(beforeCandidates);
			}			
		}
		
		@Override
		public void visitBeforeUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundBefore) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			boolean isFirstChild = true;
			for(ActionInstance child : childrenActionInstances) {
				if(child == prevParentActionInstance) {
					// Continue searching in upper levels
					if(parentActionInstance != null) {
						// The before rule keeps going up only while every sequence passed on the
						// way was entered through a later child.
						parentActionInstance.visitBeforeUp(actionInstance, this, isCompoundBefore && !isFirstChild);
					}
					return;
				}
				isFirstChild = false;
				child.visitBeforeDown(actionInstance);
			}
		}
		
		@Override
		public void visitBeforeDown(ActionInstance actionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtrees
			for(ActionInstance child : childrenActionInstances) {
				child.visitBeforeDown(actionInstance);
			}
		}

		@Override
		public void visitParallelUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundParallel) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
						
			boolean isFirstChild = true;
			for(ActionInstance child : childrenActionInstances) {
				if(child == prevParentActionInstance) {
					// Continue searching in upper levels
					if(parentActionInstance != null && isCompoundParallel && isFirstChild) {
						parentActionInstance.visitParallelUp(actionInstance, this, true);
					}
					return;
				}
				isFirstChild = false;
			}						
		}
		
		@Override
		public void visitParallelDown(ActionInstance actionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtree
			childrenActionInstances.get(0).visitParallelDown(actionInstance);
		}
		
		@Override
		public void collectConcurrentActions(List<ActionInstance> actionInstances, List<ActionInstance> parallelActions, ActionInstance childActionInstance) {
			/** For sequence brackets propagate upwards */
			if(parentActionInstance == null) {
				return;
			}
			parentActionInstance.collectConcurrentActions(actionInstances, parallelActions, this);
		}
		
		@Override
		public void visitScheduleDown(ActionInstance actionInstance) {
			/* Pass only to the same phase */
			if(!Solver.inSameRuntime(this, actionInstance)) {
				return;
			}

			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtrees
			for(ActionInstance child : childrenActionInstances) {
				child.visitScheduleDown(actionInstance);
			}
		}
	}

	/**
	  * Special action instance for scheduling inside <code>schedule</code> execution blocks
	  *
	  */
	public static class ScheduleActionInstance extends AbstractSchedulingInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the schedule action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public ScheduleActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, -1, runtimeId, null, null, scenario);
			scenario.addSchedulingInstance(this);
		}

		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return SCHEDULE_ACTION_NAME.equals(name);
		}

		@Override
		public void scheduleBefore(ActionInstance candidate) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}

			/* Schedule in all same-runtime children sub-trees */
			for(ActionInstance child : childrenActionInstances) {
				if(!Solver.inSameRuntime(child, candidate)) {
					continue;
				}
				child.scheduleBefore(candidate);
			}
		}
		
		@Override
		public void scheduleParallel(ActionInstance candidate) {
			// A parallel relation is never meant to be built directly on a schedule block, so this
			// only reports an internal error.
			ScenarioUtils.print("*** Error: Internal error SPS_1");
		}
		
		@Override
		public void insertBefore(ActionInstance newAction, ActionInstance anchorAction, boolean reverse) {
			// A flat schedule has no order among its children, so ordering two actions needs a new
			// sequence put in the anchor's slot holding both of them.
			int index = childrenActionInstances.indexOf(anchorAction);
	
			/* Create a sequential block */
			SequenceActionInstance sequence = new SequenceActionInstance(SEQUENCE_ACTION_NAME, runtimeId, scenario);
			sequence.parentActionInstance = this;

			/* Put the inserted action in the proper position */
			childrenActionInstances.set(index, sequence);
			if(!reverse) {
				sequence.addChildAction(newAction);
				sequence.addChildAction(anchorAction);
			} else {
				sequence.addChildAction(anchorAction);
				sequence.addChildAction(newAction);
			}
		}
				
		@Override
		protected void collectBeforeCandidates(List<ActionInstance> beforeCandidates, ActionInstance prevParentActionInstance) {
			if(parentActionInstance == null) {
				return;
			}			
			parentActionInstance.collectBeforeCandidates(beforeCandidates, this);
		}
		
		@Override
		public void visitBeforeUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundBefore) {
			/* Pass upward */
			if(parentActionInstance != null) {
				// The compound before rule never goes past a schedule block because its children
				// are unordered.
				parentActionInstance.visitBeforeUp(actionInstance, this, false);
			}
		}
		
		@Override
		public void visitBeforeDown(ActionInstance actionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtree
			for(ActionInstance child : childrenActionInstances) {
				child.visitBeforeDown(actionInstance);
			}
		}
		
		@Override
		public void visitParallelUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundParallel) {
			/* Pass upward */
			if(parentActionInstance != null) {
				// Passing false upward stops parallel rules from spreading through a schedule
				// block to outer levels.
				parentActionInstance.visitParallelUp(actionInstance, this, false);
			}
		}
		
		@Override
		public void visitParallelDown(ActionInstance actionInstance) {
		}
		
		@Override
		public void collectConcurrentActions(List<ActionInstance> actionInstances, List<ActionInstance> parallelActions, ActionInstance childActionInstance) {
			/** For schedule brackets propagate upwards */
			if(parentActionInstance == null) {
				return;
			}
			parentActionInstance.collectConcurrentActions(actionInstances, parallelActions, this);
		}

		@Override
		public void visitScheduleDown(ActionInstance actionInstance) {
			/* Pass only to the same phase */
			if(!Solver.inSameRuntime(this, actionInstance)) {
				return;
			}

			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}

			/* Propagate down */
			for(ActionInstance child : childrenActionInstances) {
				child.visitScheduleDown(actionInstance);
			}
		}
	}

	/**
	  * Special action instance for scheduling inside <code>while</code> execution blocks.
	  * Similar to the parallel case, but the runtime scheduler can figure out the execution rules inside.
	  *
	  */
	public static class RuntimeWhileActionInstance extends ParallelActionInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the runtime while action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public RuntimeWhileActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, runtimeId, scenario);
		}
		
		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return true;
		}

		@Override
		public boolean isRuntimeSchedulingAction() {
			return true;
		}
	}

	/**
	  * Special action instance for scheduling inside <code>match</code> execution blocks.
	  * Similar to the parallel case, but the runtime scheduler can figure out the execution rules inside.
	  *
	  */
	public static class RuntimeMatchActionInstance extends ParallelActionInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the runtime match action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public RuntimeMatchActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, runtimeId, scenario);
		}
		
		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return true;
		}

		@Override
		public boolean isRuntimeSchedulingAction() {
			return true;
		}
	}

	/**
	  * Special action instance for scheduling inside <code>if</code> execution blocks.
	  * Similar to the parallel case, but the runtime scheduler can figure out the execution rules inside.
	  *
	  */
	public static class RuntimeIfActionInstance extends ParallelActionInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the runtime if action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public RuntimeIfActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, runtimeId, scenario);
		}
		
		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return true;
		}

		@Override
		public boolean isRuntimeSchedulingAction() {
			return true;
		}
	}

	/**
	  * Special action instance for scheduling inside a <code>branch</code> statement.
	  * Similar to the sequential case, but the runtime scheduler can figure out the execution rules inside.
	  *
	  */
	public static class RuntimeBranchActionInstance extends SequenceActionInstance {
		private static final long serialVersionUID = 1L;
		
		/** The branch label from the branch statement */
		private String branchLabel;

		/**
		 * The public constructor for the runtime branch action instance
		 * 
		 * @param instanceName the instance name
		 * @param branchLabel the branch label to attach to the scheduling block
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public RuntimeBranchActionInstance(String instanceName, String branchLabel, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, runtimeId, scenario);
			this.branchLabel = branchLabel;
		}
		
		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return true;
		}
		
		@Override
		public String getRuntimeBranchLabel(boolean breakOnParallel) {
			return branchLabel;
		}

		@Override
		public boolean isRuntimeSchedulingAction() {
			return true;
		}
	}

	/**
	  * Special action instance for scheduling inside <code>parallel</code> or <code>randomize</code> execution blocks
	  *
	  */
	public static class ParallelActionInstance extends AbstractSchedulingInstance {
		private static final long serialVersionUID = 1L;

		/**
		 * The public constructor for the parallel action instance
		 * 
		 * @param instanceName the instance name
		 * @param runtimeId the runtime id
		 * @param scenario the parent scenario
		 */
		public ParallelActionInstance(String instanceName, BigInteger runtimeId, Scenario scenario) {
			super(instanceName, -1, runtimeId, null, null, scenario);
			scenario.addSchedulingInstance(this);
		}

		@Override
		protected boolean isAnonymousSchedulingInstance() {
			return PARALLEL_ACTION_NAME.equals(name);
		}
				
		@Override
		public void scheduleBefore(ActionInstance candidate) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
						
			/* Schedule in all same-runtime children sub-trees */
			for(ActionInstance child : childrenActionInstances) {
				if(!Solver.inSameRuntime(child, candidate)) {
					continue;
				}
				child.scheduleBefore(candidate);
			}
		}
		
		@Override
		public void scheduleParallel(ActionInstance candidate) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}			
			
			/* Schedule in all same-runtime children sub-trees */
			for(ActionInstance child : childrenActionInstances) {
				if(!Solver.inSameRuntime(child, candidate)) {
					continue;
				}
				child.scheduleParallel(candidate);
			}
		}
				
		@Override
		protected void collectBeforeCandidates(List<ActionInstance> beforeCandidates, ActionInstance prevParentActionInstance) {
			if(parentActionInstance != null) {
				parentActionInstance.collectBeforeCandidates(beforeCandidates, this);
			}
		}
				
		@Override
		public void visitBeforeUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundBefore) {
			/* Pass upward */
			if(parentActionInstance != null) {
				parentActionInstance.visitBeforeUp(actionInstance, this, isCompoundBefore);
			}
		}
		
		@Override
		public void visitBeforeDown(ActionInstance actionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtrees
			for(ActionInstance child : childrenActionInstances) {
				child.visitBeforeDown(actionInstance);
			}
		}
		
		@Override
		public void visitParallelUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundParallel) {
			if(childrenActionInstances != null && !childrenActionInstances.isEmpty()) {
				for(ActionInstance child : childrenActionInstances) {
					// Each sibling other than the branch we came from runs in parallel with the
					// new action, including all its descendants.
					if(child == prevParentActionInstance) {
						continue;
					}
					child.visitParallelDown(actionInstance);
				}
			}

			/* Pass upward */
			if(parentActionInstance != null) {
				parentActionInstance.visitParallelUp(actionInstance, this, isCompoundParallel);
			}
		}
		
		@Override
		public void visitParallelDown(ActionInstance actionInstance) {
			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}
			
			// Schedule in children subtree
			for(ActionInstance child : childrenActionInstances) {
				child.visitParallelDown(actionInstance);
			}
		}
		
		@Override
		public void insertBefore(ActionInstance newAction, ActionInstance anchorAction, boolean reverse) {
			if(reverse) {
				// Wrap the anchor action into a new sequence block
				int index = childrenActionInstances.indexOf(anchorAction);
				SequenceActionInstance sequence = new SequenceActionInstance(SEQUENCE_ACTION_NAME, runtimeId, scenario);
				childrenActionInstances.set(index, sequence);
				sequence.parentActionInstance = this;
				sequence.addChildAction(anchorAction);
				sequence.addChildAction(newAction);
			} else {
				// Pass upward
				parentActionInstance.insertBefore(newAction, this, reverse);
			}
		}
		
		@Override
		public String getRuntimeBranchLabel(boolean breakOnParallel) {
			// A branch label does not reach across a parallel block when the caller asks to stop
			// there; otherwise the search goes on above and stops at the next parallel block.
			if(breakOnParallel) {
				return null;
			}

			// parentActionInstance must not be null here, or this throws.
			return parentActionInstance.getRuntimeBranchLabel(true);
		}
		
		@Override
		public void collectConcurrentActions(List<ActionInstance> actionInstances, List<ActionInstance> parallelActions, ActionInstance childActionInstance) {
			/** For parallel brackets collect actions from sibling actions */
			if(parentActionInstance == null) {
				return;
			}
			// Descendants of every sibling branch in the same runtime may run at the same time as
			// the child that asked.
			for(ActionInstance actionInstance : childrenActionInstances) {
				if(actionInstance == childActionInstance || !Solver.inSameRuntime(actionInstance, childActionInstance)) {
					continue;
				}

				List<ActionInstance> concurrentActionInstances = Solver.getChildrenRecursive(actionInstance);
				for(ActionInstance concurrentActionInstance : concurrentActionInstances) {
					actionInstances.add(concurrentActionInstance);
				}
			}
			parentActionInstance.collectConcurrentActions(actionInstances, parallelActions, this);
		}

		@Override
		public void visitScheduleDown(ActionInstance actionInstance) {
			/* Pass only to the same phase */
			if(!Solver.inSameRuntime(this, actionInstance)) {
				return;
			}

			if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
				return;
			}

			/* Propagate */
			for(ActionInstance child : childrenActionInstances) {
				child.visitScheduleDown(actionInstance);
			}
		}
	}
	
	/**
	  * The implementation of schedule indexing instances used internally by the scheduler
	  *
	  */
	abstract static class AbstractSchedulingInstance extends ActionInstance implements ISchedulingInstance {
		private static final long serialVersionUID = 1L;

		/** The repeat index */
		private transient RfField.RfIndexField rfIndexField;
	
		/** The value of the repeat index */
		private Expression.Value indexValue;
		
		/** The repeat iterator */
		private transient RfField.RfIteratorField rfIteratorField;
	
		/** The object on which repeat iterates */
		private Expression.Value iteratorValue;

		/**
		 * The constructor for the scheduling action instance
		 * 
		 * @param instanceName the instance name
		 * @param instanceIndex the instance index of the instance in case it's an array
		 * @param runtimeId the runtime id
		 * @param rfAction the instance type
		 * @param parentComponentInstance the parent component
		 * @param scenario the parent scenario
		 */
		protected AbstractSchedulingInstance(String instanceName, int instanceIndex, BigInteger runtimeId, RfStruct rfAction, ComponentInstance parentComponentInstance, Scenario scenario) {
			super(instanceName, instanceIndex, runtimeId, rfAction, parentComponentInstance, scenario);
		}
		
		@Override
		public void putRepeatIndexValue(RfField.RfIndexField rfIndexField, int indexValue) {
			// Each scheduling instance holds at most one repeat index; setting it twice fails the
			// assertion.
			Assert.isTrue(this.rfIndexField == null);
			this.rfIndexField = rfIndexField;
			// The index is kept as a 32-bit signed value; lookups for any other index field go up
			// to the parents.
			this.indexValue = Expression.Value.from(BigInteger.valueOf(indexValue), 32, true);
		}

		@Override
		public void putRepeatIteratorValue(RfField.RfIteratorField rfIteratorField, InstancesContainer iteratorValue) {
			Assert.isTrue(this.rfIteratorField == null);
			this.rfIteratorField = rfIteratorField;
			// Size -1 is passed with an instance container rather than a number.
			this.iteratorValue = Expression.Value.from(iteratorValue, -1, false);
		}
		
		@Override
		public Expression.Value getRepeatIndexValue(RfField.RfIndexField rfIndexField) {
			// The field is matched by identity; any other field is looked up in the parents.
			if(this.rfIndexField == rfIndexField) {
				return indexValue;
			}
			return super.getRepeatIndexValue(rfIndexField);
		}
		
		@Override
		public Expression.Value getRepeatIteratorValue(RfField.RfIteratorField rfIteratorField) {
			if(this.rfIteratorField == rfIteratorField) {
				return iteratorValue;
			}
			return super.getRepeatIteratorValue(rfIteratorField);
		}

		@Override
		public FieldInstance getFieldInstance(InstancesContainer instance) {
			// Blocks with no action type resolve fields through the parent; parentActionInstance
			// must then not be null.
			if(typeInstance == null) {
				return parentActionInstance.getFieldInstance(instance);
			}
			
			FieldInstance fieldInstance = typeInstance.getFieldInstance(instance);
			if(fieldInstance != null) {
				return fieldInstance;
			}
			
			return parentActionInstance.getFieldInstance(instance);
		}
		
		@Override
		public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance) {
		}
	
		@Override
		public FieldInstance createFieldInstance(Map<RfNamedElement, InstancesContainer> backPointersMap, String instanceName, RfField rfField, RfNamedElement rfFieldType, int arraySize, int arrayItemIndex, boolean isVariableInstance) {
			return null;
		}
		
		/**
		 * Specific serialization of scheduling action instance fields
		 * - mainly due to repeat index and iterator fields
		 * 
		 * @param out the output stream where the object is put
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			// The repeat fields are transient and written as keys, so the read order below must
			// match this write order.
			out.defaultWriteObject();
	
			// The repeat index and iterator fields for the scheduling action instance
			out.writeInt(ScenarioUtils.getKeyOfRf(rfIndexField));
			out.writeInt(ScenarioUtils.getKeyOfRf(rfIteratorField));
		}
	
		/**
		 * Specific deserialization of scheduling action instance fields
		 * - mainly due to repeat index field and iterator field
		 * 
		 * @param in the input stream where data is read from
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
	
			// The repeat index and iterator fields for the scheduling action instance
			rfIndexField = (RfField.RfIndexField) ScenarioUtils.getRfOfKey(in.readInt());
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(in.readInt());
		}
	}
		
	/**
	 * The public constructor for the action instance
	 * 
	 * @param instanceName the instance name
	 * @param instanceIndex the instance index of the instance in case it's an array element instance
	 * @param runtimeId the runtime id
	 * @param rfAction the action type structure instance
	 * @param parentComponentInstance the parent component
	 * @param scenario the parent scenario
	 */
	public ActionInstance(String instanceName, int instanceIndex, BigInteger runtimeId, RfStruct rfAction, ComponentInstance parentComponentInstance, Scenario scenario) {
		super(instanceName, -1, -1, runtimeId, rfAction, false, scenario);
		// With no explicit handle, a dummy field wraps the action type; with no type the handle
		// stays null.
		this.rfActionHandle = rfAction == null ? null : new RfDummyField(rfAction);
		this.instanceIndex = instanceIndex;
		this.parentComponentInstance = parentComponentInstance;
		// Sub-instances are built in the constructor, so subclasses must not depend on their own
		// field initializers in createSubInstances.
		createSubInstances(new IdentityHashMap<>(), false);
		this.traversalIndex = 0;
	}

	/**
	 * The public constructor for the action instance
	 * 
	 * @param instanceName the instance name
	 * @param instanceIndex the instance index of the instance in case it's an array element instance
	 * @param runtimeId the runtime id
	 * @param rfActionHandle the action handle field instance
	 * @param rfAction the action type structure instance
	 * @param parentComponentInstance the parent component
	 * @param scenario the parent scenario
	 */
	public ActionInstance(String instanceName, int instanceIndex, BigInteger runtimeId, RfField rfActionHandle, RfStruct rfAction, ComponentInstance parentComponentInstance, Scenario scenario) {
		// rfActionHandle must not be null here; its isRef flag is passed to the container.
		super(instanceName, -1, -1, runtimeId, rfAction, rfActionHandle.isRef(), scenario);
		this.rfActionHandle = rfActionHandle;
		this.instanceIndex = instanceIndex;
		this.parentComponentInstance = parentComponentInstance;
		createSubInstances(new IdentityHashMap<>(), false);
		this.traversalIndex = 0;
	}

	public boolean isTraversed() {
		// Index 0 means not traversed; clean() sets it back to 0.
		if(traversalIndex > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Set the position of the traversal index
	 * 
	 * @param traversalIndex the new traversal index
	 */
	public void setTraversalIndex(int traversalIndex) {
		this.traversalIndex = traversalIndex;
	}
	
	/**
	 * Return the position of the traversal index
	 * 
	 * @return the traversal index
	 */
	public int getTraversalIndex() {
		return traversalIndex;
	}

	/**
	 * Make a partial action-only collect down recursive visit
	 * @param beforeCandidates the result collection
	 */
	public void collectBeforeCandidatesDown(List<ActionInstance> beforeCandidates) {
		InstanceVisitor<ActionInstance> visitor = instance -> {
			if (instance instanceof ISchedulingInstance) {
				return true;
			}

			beforeCandidates.add(instance);
			return true;
		};
		accept(visitor);
	}

	/**
	 * Return the instance name of the action instance in the diagram
	 * 
	 * @return the diagram action instance name
	 */
	public String getDiagramInstanceName() {
		String actionInstanceName = getDiagramName();
		// A bracketed name such as "[a : b]" yields "a"; a bracketed name with no colon makes
		// substring throw.
		if(actionInstanceName.startsWith("[") && actionInstanceName.endsWith("]")) {
			int index = actionInstanceName.indexOf(':');
			return actionInstanceName.substring(1, index).trim();
		}
		return actionInstanceName;
	}
	
	/**
	 * Get the RF element corresponding to this action instance
	 * 
	 * @return the action handle instance structure
	 */
	@Override
	public RfField getRfField() {
		return rfActionHandle;
	}

	/**
	 * The action structure instance
	 * 
	 * @return the type instance of the action instance
	 */
	public RfStruct getRfAction() {
		return typeInstance == null ? null : (RfStruct) typeInstance.rfInstanceType;
	}

	@Override
	public void createSubInstances(Map<RfNamedElement, InstancesContainer> backPointersMap, boolean isVariableInstance) {
		// Check if instance is being called from the super's constructor of scheduling action instance
		if(this instanceof ISchedulingInstance) {
			return;
		}
		
		// Exit if the type is not initialized
		if(typeInstance == null) {
			return;
		}

		// Create the sub-instances of the container
		super.createSubInstances(backPointersMap, isVariableInstance);
		
		// Create the sub-instances of the action type
		typeInstance.createSubInstances(backPointersMap, isVariableInstance, true, runtimeId);
	}

	@Override
	public void clean() {
		super.clean();
		traversalIndex = 0;
		// clean() unlinks the action from its parent, so its hierarchical path then starts at the
		// component.
		parentActionInstance = null;
	}

	@Override
	public InstancePath getInstancePath() {
		return new InstancePath(getParentComponentInstance().getInstancePath(), false, this);
	}
	
	/**
	 * Get the hierarchical path of the action
	 * 
	 * @return the hierarchical path of the action
	 */
	@Override
	public InstancePath getHierarchicalPath() {
		ActionInstance parentActionInstance = getParentActionInstance();
		if(parentActionInstance != null) {
			return new InstancePath(parentActionInstance.getHierarchicalPath(), false, this);
		} else {
			return new InstancePath(parentComponentInstance.getHierarchicalPath(), false, this);
		}
	}
	
	/**
	 * Get the action instances corresponding to a given instance
	 * 
	 * @param instance the instance to be resolved
	 * @param keepClosestToMax <b>true</b> to keep only the matches having the highest traversal index
	 * @param maxTraversalIndex the maximum traversal index to be used for filtering
	 * @return the resolved action instances
	 */
	public List<ActionInstance> getActionInstances(InstancesContainer instance, boolean keepClosestToMax, int maxTraversalIndex) {
		List<ActionInstance> result = new ArrayList<>();
		collectActionInstances(result, instance, keepClosestToMax, maxTraversalIndex);
		return result;
	}
			
	@Override
	public FieldInstance getFieldInstance(InstancesContainer instance) {
		// typeInstance must not be null here, unlike the scheduling override, which handles a
		// missing type.
		FieldInstance fieldInstance = typeInstance.getFieldInstance(instance);
		if(fieldInstance != null) {
			return fieldInstance;
		}
		
		// Try at the parent component instance
		ComponentInstance parentComponentInstance = getParentComponentInstance();
		if(parentComponentInstance == null) {
			return null;
		}
		fieldInstance = parentComponentInstance.getFieldInstance(instance);
		return fieldInstance;
	}
	
	@Override
	public Expression.Value getRepeatIndexValue(RfField.RfIndexField rfIndexField) {
		// Get the index from parent
		if(parentActionInstance == null) {
			return null;
		}
		return parentActionInstance.getRepeatIndexValue(rfIndexField);
	}
	
	@Override
	public Expression.Value getRepeatIteratorValue(RfField.RfIteratorField rfIteratorField) {
		// Get the iterator value from parent
		if(parentActionInstance == null) {
			return null;
		}
		return parentActionInstance.getRepeatIteratorValue(rfIteratorField);
	}
	
	/**
	 * Collect the action instances corresponding to a given instance
	 * 
	 * @param result the action instance list to add the result to
	 * @param instance the instance to be resolved
	 * @param keepClosestToMax <b>true</b> to keep only the matches having the highest traversal index
	 * @param maxTraversalIndex the maximum traversal index to be used for filtering
	 */
	private void collectActionInstances(List<ActionInstance> result, InstancesContainer instance, boolean keepClosestToMax, int maxTraversalIndex) {
		String instanceName = instance.getDiagramName();
		
		// Check current action instance, this one has preference
		if(maxTraversalIndex < MAX_TRAVERSAL_INDEX) {
			collectActionInstances(result, Collections.singletonList(this), instance, maxTraversalIndex, instanceName, false);
		}
		// Check children action instances
		if(result.isEmpty()) {
			collectActionInstances(result, childrenActionInstances, instance, maxTraversalIndex, instanceName, true);
		}
		// Check parent instance children
		if(result.isEmpty() && parentActionInstance != null) {
			collectActionInstances(result, parentActionInstance.childrenActionInstances, instance, maxTraversalIndex, instanceName, true);
		}
		
		// Filter the children actions by the traversal index
		if(keepClosestToMax && result.size() > 1 && maxTraversalIndex < MAX_TRAVERSAL_INDEX) {
			
			// Get the value of the highest traversal index
			int highestTraversalIndex = 0;
			for(ActionInstance actionInstance : result) {
				if(actionInstance.traversalIndex > highestTraversalIndex) {
					highestTraversalIndex = actionInstance.traversalIndex;
				}
			}
			
			// All instances with a value < highestTraversalIndex will be removed
			Iterator<ActionInstance> iterator = result.iterator();
			while(iterator.hasNext()) {
				ActionInstance actionInstance = iterator.next();
				if(actionInstance.traversalIndex < highestTraversalIndex) {
					iterator.remove();
				}
			}
		}
	}
	
	private void collectActionInstances(List<ActionInstance> result, List<ActionInstance> actionInstanceCandidates, InstancesContainer instance, int maxTraversalIndex, String instanceName, boolean recursive) {
		if(actionInstanceCandidates == null || actionInstanceCandidates.isEmpty()) {
			return;
		}
		
		for(ActionInstance actionInstance : actionInstanceCandidates) {
			// When searching siblings this action is skipped, because it was already checked
			// first.
			if(recursive && actionInstance == this) {
				continue;
			}
			// Check scheduling instances
			if(actionInstance.isAnonymousSchedulingInstance()) {
				if(recursive) {
					collectActionInstances(result, actionInstance.childrenActionInstances, instance, maxTraversalIndex, instanceName, true);
				}
				continue;
			}
			
			boolean isSchedulingInstance = actionInstance instanceof ISchedulingInstance;
			
			// Skip untraversed actions and actions having larger traversal index than the requested one
			if(!isSchedulingInstance && maxTraversalIndex < MAX_TRAVERSAL_INDEX) {
				if(!actionInstance.isTraversed() || actionInstance.getTraversalIndex() > maxTraversalIndex) {
					continue;
				}
			}
			
			String actionInstanceName = actionInstance.getDiagramName();
			RfField rfField = actionInstance.getRfField();
			String actionHandleName = rfField == null ? null : ScenarioUtils.getDeduplicateName(rfField);

			// Match by the instance name or by the action handle name
			if(instanceName.equals(actionInstanceName) || instanceName.equals(actionHandleName)) {
				result.add(actionInstance);
			}
		}
	}
	
	/**
	 * Return if the action is anonymous scheduling action instance.
	 * 
	 * @return <b>true</b> if the action is an anonymous scheduling action
	 */
	protected boolean isAnonymousSchedulingInstance() {
		return false;
	}
	
	/**
	 * Return the root component instance of the scenario
	 * 
	 * @return the root component instance of the scenario
	 */
	public ComponentInstance getRootComponentInstance() {
		ComponentInstance result = parentComponentInstance;
		// parentComponentInstance must not be null; scheduling instances have null here.
		while(result.getParentComponentInstance() != null) {
			result = result.getParentComponentInstance();
		}
		return result;
	}
	
	/**
	 * Return the string representation of the action instance.
	 * 
	 * @return the string representation of the action instance
	 */
	@Override
	public String toString() {
		if(getRfAction() == null) {
			return getDiagramName();
		} else {
			return getInstancePath().toString();
		}
	}
	
	/**
	 * @return <b>true</b> if the instance is a root action or inferred action with an
	 * action having no parent defined
	 */
	public boolean isOrphan() {
		// An inferred action is an orphan only if its nearest named ancestor is; the null check
		// uses the raw link while the walk skips scheduling blocks.
		if(isInferred() && this.parentActionInstance != null) {
			ActionInstance parentActionInstance = getParentActionInstance();
			if(parentActionInstance == null) {
				return false;
			}
			return parentActionInstance.isOrphan();
		} else if (this.parentActionInstance == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mark the action instance as inferred
	 * 
	 * @param inferred <b>true</b> if the action instance is inferred
	 */
	public void setInferred(boolean inferred) {
		this.inferred = inferred;
	}
	
	/**
	 * @return <b>true</b> if the action instance is inferred
	 */
	public boolean isInferred() {
		// Check local
		if(inferred) {
			return true;
		}
		
		// Check recursively
		if(parentActionInstance == null) {
			return false;
		}
		return parentActionInstance.isInferred();
	}
	
	/**
	 * Check if the action or parent action instance can be scheduled before a candidate
	 *
	 * @param candidate the action instance candidate to be scheduled before
	 * @return <b>true</b> if the action instance can be scheduled before the candidate
	 */
	protected boolean canScheduleBefore(ActionInstance candidate) {
		// Nothing is scheduled before an initial state object.
		if(candidate.isInitialStateObject()) {
			return false;
		}
		if(this == candidate) {
			return false;
		}
		
		/** Get the first common parent (sequence or parallel) */
		SchedulingParent commonSchedulingParent = ActionInstance.getCommonSchedulingParent(this, candidate);
		
		/** Apply compoundBefore rule only on non-compound actions */
		boolean isCompoundParent = 
				(commonSchedulingParent != null)
			 && (this == commonSchedulingParent.child1)
			 && (commonSchedulingParent.child1 == commonSchedulingParent.child2);
			
		/** Cannot schedule before if the order is reversed inside a common parent */
		if(commonSchedulingParent != null 
				&& !isCompoundParent
				&& !commonSchedulingParent.canScheduleBefore()) {
			return false;
		}
				
		return scenario.canScheduleBefore(this, candidate);
	}
	
	/**
	 * Check if the action or parent action instance can be scheduled parallel with a candidate
	 *
	 * @param candidate the action instance candidate to be scheduled parallel with
	 * @return <b>true</b> if the action instance can be scheduled parallel with the candidate
	 */
	protected boolean canScheduleParallel(ActionInstance candidate) {
		if(candidate.isInitialStateObject()) {
			return false;
		}
		if(this == candidate) {
			return false;
		}
		
		/** Get the first common parent (sequence or parallel) */
		SchedulingParent commonSchedulingParent = ActionInstance.getCommonSchedulingParent(this, candidate);
		
		/** Cannot schedule parallel within a non-compound action instance */
		boolean isCompoundParent = 
				(commonSchedulingParent != null)
			 && (this == commonSchedulingParent.child1)
			 && (commonSchedulingParent.child1 == commonSchedulingParent.child2);
		// When this action contains the candidate through the same child of the common parent, the
		// two cannot also run in parallel.
		if(isCompoundParent) {
			return false;
		}			
		
		/** Check if the scheduling parent does not allow scheduling inside */
		if(commonSchedulingParent != null
				&& !commonSchedulingParent.canScheduleParallel()) {
			return false;
		}
		
		return scenario.canScheduleParallel(this, candidate);
	}
	
	/**
	 * Check if the action or parent action instance can be scheduled sequential to a candidate
	 *
	 * @param candidate the action instance candidate to be scheduled sequential to
	 * @return <b>true</b> if the action instance can be scheduled sequential to the candidate
	 */
	protected boolean canScheduleSequential(ActionInstance candidate) {
		if(this == candidate) {
			return false;
		}
		
		/** Get the first common parent (sequence or parallel) */
		SchedulingParent commonSchedulingParent = ActionInstance.getCommonSchedulingParent(this, candidate);
		
		/** Check if the scheduling parent does not allow scheduling inside */
		if(commonSchedulingParent != null
				&& !commonSchedulingParent.canScheduleSequential()) {
			return false;
		}
		
		return scenario.canScheduleSequential(this, candidate);
	}
	
	/**
	 * Schedule the action instance before a candidate
	 *
	 * @param candidate the action instance candidate to schedule before
	 */
	public void scheduleBefore(ActionInstance candidate) {
		if(this == candidate) {
			return;
		}
		visitBeforeDown(candidate);
	}
	
	/**
	 * Schedule the action instance parallel to a candidate
	 *
	 * @param candidate the action instance candidate to schedule parallel to
	 */
	public void scheduleParallel(ActionInstance candidate) {
		if(this == candidate) {
			return;
		}
		
		/** Schedule in the scenario scheduler graph */
		scenario.scheduleParallel(this, candidate);
	}
	
	/**
	 * Schedule the action instance sequential to a candidate
	 *
	 * @param candidate the action instance candidate to schedule sequential to
	 */
	public void scheduleSequential(ActionInstance candidate) {
		if(this == candidate) {
			return;
		}

		/** Schedule in the scenario scheduler graph */
		scenario.scheduleSequential(this, candidate);
	}

	/**
	 * Schedule the action instance to a candidate
	 *
	 * @param candidate the action instance candidate to schedule before
	 */
	public void scheduleSchedule(ActionInstance candidate) {
		if(this == candidate) {
			return;
		}

		/** Schedule in the scenario scheduler graph */
		scenario.scheduleSchedule(this, candidate);
	}

	/**
	 * Insert a child before an action instance.
	 *
	 * @param newAction the new action instance to be inserted
	 * @param anchorAction the anchor action instance to be relocated
	 * @param reverse <b>true</b> if the inserted action instance is in reverse order after the anchor action instance.
	 */
	public void insertBefore(ActionInstance newAction, ActionInstance anchorAction, boolean reverse) {
		ScenarioUtils.print("*** Error: Internal error ISB_3");
	}
	
	/**
	 * Insert a child before this action instance.
	 *
	 * @param candidate the action instance to be inserted before
	 * @param reverse <b>true</b> if the inserted action instance is in reverse order after the candidate action instance.
	 */
	public void insertBefore(ActionInstance candidate, boolean reverse) {
		internalCheckObsoleteScenario(candidate);
		
		/** The candidate must have a parent */
		if(candidate.parentActionInstance == null) {
			ScenarioUtils.print("*** Error: Internal error ISB_1");
			return;
		}
		
		/** This action must not have a parent yet */
		if(parentActionInstance != null) {
			ScenarioUtils.print("*** Error: Internal error ISB_2");
			return;
		}

		/** Schedule in scenario graph only if the two are not scheduling instances */
		if(!(this instanceof ISchedulingInstance)
				&& !(candidate instanceof ISchedulingInstance)) {
			// Reverse puts this action after the candidate, so the order in the graph is swapped.
			if(reverse) {
				candidate.scheduleBefore(this);
				scenario.scheduler.insertBefore(candidate, this);
			} else {
				scheduleBefore(candidate);
				scenario.scheduler.insertBefore(this, candidate);
			}
		}
		
		/** Insert in the named action hierarchy */
		candidate.parentActionInstance.insertBefore(this, candidate, reverse);
	}
	
	protected void collectBeforeCandidates(List<ActionInstance> beforeCandidates, ActionInstance candidate) {
		if(parentActionInstance == null) {
			return;
		}
		parentActionInstance.collectBeforeCandidates(beforeCandidates, this);
	}
	
	/**
	 * Insert a child as a parallel action to the action instance.
	 *
	 * @param candidate the action instance to be inserted parallel to
	 */
	public void insertParallel(ActionInstance candidate) {
		/** At least one of the two must have a parent */
		if(parentActionInstance == null && candidate.parentActionInstance == null) {
			ScenarioUtils.print("*** Error: Internal error ISP_1");
			return;
		}
		
		/** Create the parallel scheduling relation in the scheduler */
		scenario.scheduler.insertParallel(this, candidate);

		/** Insert in the named action hierarchy */
		if(parentActionInstance == null) {
			// If this action has no parent, the call is swapped so the candidate with a parent
			// does the insertion.
			candidate.insertParallel(this);
		} else {
			if(parentActionInstance instanceof ParallelActionInstance) {
				/** Parallel scheduling block can be inserted directly */
				((ParallelActionInstance) parentActionInstance).addChildAction(candidate);
			} else {
				/** Find the corresponding index of the child in the parent */
				int index = parentActionInstance.childrenActionInstances.indexOf(this);
				
				/** Create a new parallel scheduling instance */
				ParallelActionInstance parallel = new ParallelActionInstance(PARALLEL_ACTION_NAME, runtimeId, scenario);
				// A new parallel block takes this action's slot in a sequence or schedule parent,
				// then holds this action and the candidate.
				parentActionInstance.childrenActionInstances.set(index, parallel);
				parallel.parentActionInstance = parentActionInstance;
				parallel.addChildAction(this);
				parallel.addChildAction(candidate);
			}
		}
	}
	
	/**
	 * Add an action instance to the list of child actions, and apply the scheduling
	 * rules down and up the hierarchy according to the position of the new child action
	 * 
	 * @param actionInstance the action instance to be added as child;
	 */
	public void addChildAction(ActionInstance actionInstance) {
		internalCheckObsoleteScenario(actionInstance);

		/** Lazy list initialization */
		if(childrenActionInstances == null) {
			// The list is created lazily, so callers elsewhere must treat a null list as having no
			// children.
			childrenActionInstances = new ArrayList<ActionInstance>();
		}

		/** Seed hierarchical instances */
		hierarchicalSeeding(actionInstance, childrenActionInstances.size());
		
		/** Add the new child instance */
		childrenActionInstances.add(actionInstance);
		
		/** Link the child to this parent */
		actionInstance.parentActionInstance = this;
		
		/** Schedule visiting rules on the traversal tree */
		if(actionInstance instanceof ISchedulingInstance) {
			return;
		}

		// A child of a parallel block, or the first child of a sequence, starts together with its
		// parent, so it gets parallel rules up the tree and no before rules.
		boolean isCompoundParallel = (this instanceof ParallelActionInstance) || isFirstChild(actionInstance);
		// The new child is passed as its own previous parent, so the first upward step can check
		// whether it is the first child.
		visitBeforeUp(actionInstance, actionInstance, !isCompoundParallel);
		visitParallelUp(actionInstance, actionInstance, isCompoundParallel);
		visitScheduleDown(actionInstance);
	}
	
	public void visitBeforeUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundBefore) {
		/** 1. Compound rule */
		if(isCompoundBefore) {
			scheduleBefore(actionInstance);
		}
		
		/** 2. Invoke visit rule on up */
		if(parentActionInstance != null) {
			// Once the path passes a child that is not first, the compound before rule stops for
			// all higher levels.
			parentActionInstance.visitBeforeUp(actionInstance, this, isCompoundBefore && !isFirstChild(prevParentActionInstance));
		}
	}
	
	public void visitBeforeDown(ActionInstance actionInstance) {
		// An action is never ordered against itself.
		if(this == actionInstance) {
			return;
		}

		/* Pass only to the same phase */
		if(!Solver.inSameRuntime(this, actionInstance)) {
			return;
		}

		/** 1. Schedule before in the scenario scheduler graph */
		scenario.scheduleBefore(this, actionInstance);

		/** 2. Invoke visit rule on down */
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			return;
		}

		/** Propagate down */
		for(ActionInstance child : childrenActionInstances) {
			child.visitBeforeDown(actionInstance);
		}
	}

	public void visitParallelUp(ActionInstance actionInstance, ActionInstance prevParentActionInstance, boolean isCompoundParallel) {
		/* Pass only to the same phase */
		if(!Solver.inSameRuntime(this, actionInstance)) {
			return;
		}

		/** 1. Compound rule */
		if(isCompoundParallel) {
			scheduleParallel(actionInstance);
		}
		
		/** 2. Invoke visit rule on up */
		if(parentActionInstance != null) {
			parentActionInstance.visitParallelUp(actionInstance, this, isCompoundParallel);
		}
	}
	
	public void visitParallelDown(ActionInstance actionInstance) {
		/** 0. Pass only to the same phase */
		if(!Solver.inSameRuntime(this, actionInstance)) {
			return;
		}

		/** 1. Schedule parallel in the scenario scheduler graph */
		scheduleParallel(actionInstance);

		/** 2. Invoke visit rule on down */
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			return;
		}

		/** Propagate down */
		for(ActionInstance child : childrenActionInstances) {
			child.visitParallelDown(actionInstance);
		}
	}
	
	public void visitScheduleDown(ActionInstance actionInstance) {
		/** 0. Pass only to the same phase */
		if(this == actionInstance) {
			return;
		}
		if(!Solver.inSameRuntime(this, actionInstance)) {
			return;
		}

		/** 1. Check instances */
		if(!(actionInstance instanceof ISchedulingInstance)) {
			/** 1.1 Invoke schedule on scheduling rule of the graph */
			scenario.scheduleSchedule(this, actionInstance);
			return;
		}
		
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			return;
		}

		/** 2. Propagate down */
		for(ActionInstance child : childrenActionInstances) {
			child.visitScheduleDown(actionInstance);
		}
	}
	
	/**
	 * Check if the action instance is the first child in a sequence block
	 *
	 * @param actionInstance the action instance
	 * @return <b>true</b> if action instance is the first child in the sequence statement
	 */
	protected boolean isFirstChild(ActionInstance actionInstance) {
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			return false;
		}
		if(childrenActionInstances.get(0) == actionInstance) {
			return true;
		}
		return false;
	}

	public List<ActionInstance> getChildren() {
		return childrenActionInstances;
	}

	public boolean accept(InstanceVisitor<ActionInstance> visitor) {
		// Returning false from visit stops the whole walk at once, and postVisit is then not
		// called for any open ancestor.
		boolean continueVisit = visitor.visit(this);
		
		if(!continueVisit) {
			return false;
		}
		
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			visitor.postVisit(this);
			return true;
		}
		
		for(ActionInstance child : childrenActionInstances) {
			continueVisit = child.accept(visitor);
			if(!continueVisit) {
				return false;
			}
		}
		
		visitor.postVisit(this);
		return true;
	}
	
	/**
	 * @param actionInstance the child action instance
	 * @return <b>true</b> if the action instance is in the parent hierarchy of the child instance
	 */
	public boolean isParentInstanceOf(ActionInstance actionInstance) {
		ActionInstance parentInstance = actionInstance;
		// An action counts as its own parent here.
		do {
			if(parentInstance == this) {
				return true;
			}
		} while((parentInstance = parentInstance.parentActionInstance) != null);
		return false;
	}

	/**
	 * Return all hierarchical action instances.
	 * 
	 * @return a set of all hierarchical action instances.
	 */
	public Set<ActionInstance> getHierarchicalInstances() {
		Set<ActionInstance> result = Collections.newSetFromMap(new IdentityHashMap<>());
		
		/** Hierarchy on upper levels */
		ActionInstance parentActionInstance = this;
		while((parentActionInstance = parentActionInstance.parentActionInstance) != null) {
			// Scheduling blocks are left out above and below, so only named actions are returned,
			// this one included.
			if(parentActionInstance instanceof ISchedulingInstance) {
				continue;
			}
			result.add(parentActionInstance);
		}
		
		/** Hierarchy on down levels */
		InstanceVisitor<ActionInstance> visitor = instance -> {
			if(instance instanceof ISchedulingInstance) {
				return true;
			}

			result.add(instance);
			return true;
		};
		accept(visitor);

		return result;
	}
	
	@Override
	public ComponentInstance getParentComponentInstance() {
		// Scheduling blocks have no component of their own and take it from their nearest parent,
		// or null at the root.
		if(this instanceof ISchedulingInstance) {
			if(parentActionInstance == null) {
				return null;
			}
			return parentActionInstance.getParentComponentInstance();
		}
		return parentComponentInstance;
	}
	
	/**
	  * Temporary child object 
	  *
	  */
	static class Child {
		
		/** The child instance */
		private ActionInstance childInstance;
		
		/** <b>true</b> if the child was reached only through first children of sequence blocks */
		private boolean isParallelCandidate;
		
		public Child(ActionInstance childInstance, boolean isParallelCandidate) {
			this.childInstance = childInstance;
			this.isParallelCandidate = isParallelCandidate;
		}
	}
	
	/**
	  * The structure to return common parents of two action instances
	  *
	  */
	static class SchedulingParent {
		
		/** The scheduling parent instance */
		private ISchedulingInstance parent;
		
		/** The child that contains the first action instance */
		private ActionInstance child1;
		
		/** The child that contains the second action instance */
		private ActionInstance child2;

		/** <b>true</b> if parallel scheduling is allowed between the two children */
		private boolean parallelSchedulingAllowed;
		
		public SchedulingParent(ISchedulingInstance parent, ActionInstance child1, ActionInstance child2, boolean parallelSchedulingAllowed) {
			this.parent = parent;
			this.child1 = child1;
			this.child2 = child2;
			// A ScheduleActionInstance parent always allows parallel scheduling, whatever the flag
			// passed in says; the flag only matters for sequence parents, where it is true only
			// when both sides were reached through first children.
			this.parallelSchedulingAllowed = (parent instanceof ScheduleActionInstance) || parallelSchedulingAllowed;
		}
		
		public boolean canScheduleBefore() {
			/** Parallel block cannot schedule before */
			if(parent instanceof ParallelActionInstance) {
				return false;
			}
			
			/** Flat schedule blocks can always accept scheduling */
			if(parent instanceof ScheduleActionInstance) {
				return true;
			}
			
			/** Get the index ordering of the child actions */
			int indexOf1 = ((ActionInstance) parent).childrenActionInstances.indexOf(child1);
			int indexOf2 = ((ActionInstance) parent).childrenActionInstances.indexOf(child2);
			
			// An equal index means the same child, and that is reported as not schedulable before.
			if(indexOf1 < indexOf2) {
				return true;
			}
			
			return false;
		}
		
		public boolean canScheduleParallel() {
			/** Sequential block cannot schedule parallel */
			if(!(parent instanceof ParallelActionInstance) 
			&& !((parent instanceof ScheduleActionInstance) && parallelSchedulingAllowed)) {
				return false;
			}
				
			return true;
		}
		
		public boolean canScheduleSequential() {
			return !isParallelSchedulingParent();
		}
		
		public boolean isParallelSchedulingParent() {
			return (parent instanceof ParallelActionInstance);
		}
	}

	/**
	 * Build the result with the common parent action instance for two given action instances
	 * 
	 * @param first the first action instance
	 * @param second the second action instance
	 * @return the common parent action or <b>null</b> if no common parents were found 
	 */
	protected static SchedulingParent getCommonSchedulingParent(ActionInstance first, ActionInstance second) {
		/** Store the scheduling parent instances */
		Map<ActionInstance, Child> parentsMap = new IdentityHashMap<>();

		/** 1. Traverse hierarchy up and store parallelSchedulingAllowed flag along the way */
		boolean isParallelCandidate = true;
		ActionInstance child = first;
		ActionInstance parent = first;
		// Only scheduling instances are recorded, keyed by identity, each with the child through
		// which the first action was reached; plain actions on the path are stepped over.
		while((parent = parent.parentActionInstance) != null) {
			if(parent instanceof ISchedulingInstance) {
				if(parent instanceof SequenceActionInstance) {
					// Leaving a sequence through any child but the first clears the flag for every
					// higher level too, because it is never set back to true while walking up.
					if(parent.childrenActionInstances.get(0) != child) {
						isParallelCandidate = false;
					}
				}
				parentsMap.put(parent, new Child(child, isParallelCandidate));
			}
			child = parent;
		}
		
		/** 2. Traverse hierarchy up and return the first parent that is already on the list */
		isParallelCandidate = true;
		ActionInstance child2 = second;
		ActionInstance parent2 = second;
		while((parent2 = parent2.parentActionInstance) != null) {
			if(parent2 instanceof ISchedulingInstance) {
				if(parent2 instanceof SequenceActionInstance) {
					if(parent2.childrenActionInstances.get(0) != child2) {
						isParallelCandidate = false;
					}
				}
				// The first recorded parent met while walking up from the second action is the
				// lowest common scheduling parent; if both actions sit in the same subtree, child1
				// and child2 are the same instance.
				Child child1 = parentsMap.get(parent2);
				if(child1 != null) {
					// Parallel scheduling is allowed only when both paths kept the flag, so each
					// side was a first child of every sequence it passed through.
					return new SchedulingParent((ISchedulingInstance) parent2, child1.childInstance, child2, child1.isParallelCandidate && isParallelCandidate);
				}
			}
			child2 = parent2;
		}
		
		/** No common parent */
		return null;
	}
	
	/**
	 * Return the hierarchical scheduling parent of the given action instance
	 * 
	 * @param actionInstance the action instance to get the hierarchical parent scheduling instance from
	 * @return the parent scheduling instance
	 */
	public static ISchedulingInstance getSchedulingParentInstance(ActionInstance actionInstance) {
		if(actionInstance instanceof ISchedulingInstance) {
			return (ISchedulingInstance) actionInstance;
		}
		
		ActionInstance parent = actionInstance;
		do {
			if((parent = parent.parentActionInstance) == null) {
				break;
			}
			if(parent instanceof ISchedulingInstance) {
				return (ISchedulingInstance) parent;
			}
		} while(true);
		
		return null;
	}
	
	/**
	 * Specific serialization of action instance fields
	 * - mainly due to skipping fields of scheduling action instances
	 * 
	 * @param out the output stream where the object is put
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// The action handle must be saved only for non-scheduling actions
		if(this instanceof ISchedulingInstance) {
			return;
		}
		int key = ScenarioUtils.getKeyOfRf(rfActionHandle);
		out.writeInt(key);
	}
	
	/**
	 * Specific deserialization of action instance fields
	 * - mainly due to skipping fields of scheduling action instances
	 * 
	 * @param in the input stream where data is read from
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// The action handle is restored only for non-scheduling actions
		if(this instanceof ISchedulingInstance) {
			return;
		}
		int key = in.readInt();
		rfActionHandle = (RfField) ScenarioUtils.getRfOfKey(key);
	}
	
	@Override
	public ActionInstance getParentActionInstance() {
		ActionInstance parentActionInstance = this;
		do {
			if((parentActionInstance = parentActionInstance.parentActionInstance) == null) {
				return null;
			}
		} while(parentActionInstance instanceof ISchedulingInstance);
		return parentActionInstance;
	}
	
	/**
	 * @return the repeat index of the instance
	 */
	public int getRepeatIndex() {
		// The repeat index is kept in arraySize.
		return arraySize;
	}

	/**
	 * Check if the action instance is scheduled before another action instance.
	 * @param actionInstance the action instance to check
	 * 
	 * @return <b>true</b> if the action is scheduled before {@code actionInstance}
	 */
	public boolean isBefore(ActionInstance actionInstance) {
		return scenario.isBefore(this, actionInstance);
	}

	/**
	 * Check if the action instance is scheduled parallel with another action instance.
	 * @param actionInstance the action instance to check
	 * 
	 * @return <b>true</b> if the action is scheduled parallel with {@code actionInstance}
	 */
	public boolean isParallel(ActionInstance actionInstance) {
		return scenario.isParallel(this, actionInstance);
	}
	
	/**
	 * Return the expression path prefix to be used when the action handle is referenced
	 * in scheduling dependencies
	 * 
	 * @return the prefix list of action handles up to the root of the hierarchy
	 */
	public List<Expression.Id> getConstraintsVarPathPrefix() {
		List<Expression.Id> prefix = new LinkedList<>();

		ActionInstance parentActionInstance = this;
		do {
			/** Stop on non-scheduling actions */
			if(!(parentActionInstance instanceof ISchedulingInstance)) {
				return prefix;
			}
			
			if(parentActionInstance.isAnonymousSchedulingInstance()) {
				continue;
			}
			
			/** Add the action handle as prefix (just the name inside the expression) */
			RfField rfField = new RfField(parentActionInstance.getName(), null);
			// Each name is put at the front, so the list reads from the outermost block inward.
			prefix.add(0, new Expression.Id(rfField));
		} while((parentActionInstance = parentActionInstance.parentActionInstance) != null);
		return prefix;
	}

	/**
	 * Return <b>true</b> if the action has scheduling sub-actions.
	 * 
	 * @return <b>true</b> if the action has scheduling sub-actions.
	 */
	public boolean isCompound() {
		if(childrenActionInstances == null || childrenActionInstances.isEmpty()) {
			return false;
		}
		
		for(ActionInstance child : childrenActionInstances) {
			// Any real action in the subtree makes the action compound; scheduling blocks count
			// only through what they contain.
			if(!(child instanceof ISchedulingInstance)) {
				return true;
			}
			/** Yes if one of its children is compound */
			if(child.isCompound()) {
				return true;
			}
		}
		return false;
	}

	public boolean isCompoundAction() {
		RfStruct rfAction = getRfAction();
		if(rfAction == null) {
			return false;
		} else {
			return rfAction.isCompoundAction();
		}
	}
	
	/**
	 * Mark the action to skip compound rule application
	 */
	public void setSkipCompound() {
		this.isSkipCompound = true;
	}

	/**
	 * Return <b>true</b> if compound rule cannot be applied.
	 * 
	 * @return <b>true</b> if compound rule cannot be applied.
	 */
	public boolean isSkipCompound() {
		return isSkipCompound;
	}

	/**
	 * Make a target exec rule lookup and apply all target exec statements on the action instance.
	 * 
	 * @param execKind the target exec kind to lookup
	 */
	public final void targetCode(ExecBlockKind execKind) {
		if(this instanceof ISchedulingInstance) {
			return;
		}
		
		/** 1. Filter only body for compound actions */
		if(execKind == ExecBlockKind.BODY && isCompound()) {
			return;
		}
		
		List<ConstraintDescriptor.ExecStmtDescriptor> execStmtDescriptors = new ArrayList<>();
		Set<String> existingExecStmtKinds = new HashSet<>();

		/** 2. Find and apply only the exec instances of the regarded target exec kind */
		RfStruct rfAction = getRfAction();
		RfClassType rfParentAction = rfAction;
		// Exec blocks are gathered from this type up through its parents; the type's own blocks
		// come first and hide parent blocks of the same kind.
		do {
			List<ConstraintDescriptor.ExecStmtDescriptor> parentExecStmtDescriptors = scenario.execStmtDescriptors.get(rfParentAction);
			if(parentExecStmtDescriptors == null || parentExecStmtDescriptors.isEmpty()) {
				// continue in a do-while still evaluates the condition, so the walk moves to the
				// parent type.
				continue;
			}
			
			/** Filter the exec declarations depending on their kinds, first more specific ones are applied */
			for(ConstraintDescriptor.ExecStmtDescriptor execStmtDescriptor : parentExecStmtDescriptors) {
				String execKindName;
				if(execStmtDescriptor.getExecKind() != execKind
						|| !(execStmtDescriptor instanceof ConstraintDescriptor.TargetExecStmtDescriptor)) {
					continue;
				} else {
					/** Consider the file name in the exec kind */
					execKindName = execKind == ExecBlockKind.FILE 
							? ((ConstraintDescriptor.TargetExecStmtDescriptor) execStmtDescriptor).getText() 
							: execKind.toString();
				}
				
				/** Skip statements if the more specific exec kinds was already specified */
				if(rfAction != rfParentAction && existingExecStmtKinds.contains(execKindName)) {
					continue;
				}

				existingExecStmtKinds.add(execKindName);
				execStmtDescriptors.add(execStmtDescriptor);
			}
		} while((rfParentAction = (RfClassType) rfParentAction.getParent()) != null);
		
		if(execStmtDescriptors.isEmpty()) {
			return;
		}
		
		/** 3. Apply the exec statement on the action instance */
		for(ConstraintDescriptor.ExecStmtDescriptor execStmtDescriptor : execStmtDescriptors) {
			String targetCode = ((ConstraintDescriptor.TargetExecStmtDescriptor) execStmtDescriptor).getExecTargetCode(scenario, this, execKind);
			if(targetCode == null) {
				continue;
			}

			if(execKind == ExecBlockKind.FILE) {
				String fileName = ((ConstraintDescriptor.TargetExecStmtDescriptor) execStmtDescriptor).getText();
				if(fileName.startsWith("\"") 
						&& fileName.endsWith("\"")) {
					fileName = fileName.substring(1, fileName.length() - 1);
				}
				/** Add the target code to the solver processed blocks */
				scenario.getSolver().putTargetCode(fileName, targetCode);
			} else if(execKind == ExecBlockKind.HEADER) {
				scenario.getSolver().putTargetCode(execKind.toString(), targetCode);
			} else if(execKind == ExecBlockKind.DECLARATION) {
				scenario.getSolver().putTargetCode(execKind.toString(), targetCode);
			} else if(execKind == ExecBlockKind.BODY) {
				if(bodyTargetCode == null) {
					bodyTargetCode = new StringBuilder();
				}
				// Body code from several exec blocks is added in order, each surrounded by
				// newlines.
				bodyTargetCode
					.append("\n")
					.append(targetCode)
					.append("\n");
			}
		}
	}

	/**
	 * Return the properly formatted target code for the target language.
	 * 
	 * @param targetLanguage the target language to fetch the code for
	 * @param externTemplateDirLocation the location of the external directory which contains template files to override 
	 * @return the properly formatted target code
	 */
	public final String getTargetCode(String targetLanguage, IPath externTemplateDirLocation) {
		String templateFileName = new StringBuilder(targetLanguage.toLowerCase()).append(".target.body.ftl").toString();
		
		return Solver.getTargetCode(templateFileName, externTemplateDirLocation, this);
	}
	
	/**
	 * Apply the indentation on every new line of the body target code.
	 *
	 * @param indent the indentation
	 * @return the processed target code
	 */
	public final String getBodyTargetCode(String indent) {
		// Every newline with the whitespace that follows it is replaced by a newline and the given
		// indent.
		return bodyTargetCode == null ? "" 
				: DVTStringUtil.replaceAll(Utils.NEW_LINE_WS, 
						bodyTargetCode, 
						new StringBuilder("\n").append(indent).toString());
	}
	
	/**
	 * @return <b>true</b> if the action instance is a sequence scheduling instance
	 */
	public final boolean isSequenceActionInstance() {
		return (this instanceof SequenceActionInstance);
	}
	
	/**
	 * @return <b>true</b> if the action instance is a parallel scheduling instance
	 */
	public final boolean isParallelActionInstance() {
		return (this instanceof ParallelActionInstance);
	}

	@Override
	public ExecBlockKind solvedState() {
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if(isCompoundAction()) {
			return currentSolveState;
		} else {
			/* The solve-end is not called on atomic instances */
			return (currentSolveState == ExecBlockKind.SOLVE)
					? ExecBlockKind.PRE_SOLVE  
					: currentSolveState;
		}
	}
	
	@Override
	public void preSolve() {
		ExecBlockKind currentSolveState = getCurrentSolveState();
		// Each step runs only from the state before it: NONE, then PRE_SOLVE, then SOLVE or
		// SOLVE_COMPOUND, then POST_SOLVE, so repeat calls do nothing.
		if(currentSolveState != ExecBlockKind.NONE) {
			return;
		}
		
		setCurrentSolveState(ExecBlockKind.PRE_SOLVE);
		
		applyExecDescriptors(null, null, ExecBlockKind.PRE_SOLVE, getRfAction());
		
		preSolveFields();
	}
	
	@Override
	public boolean solve() {
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if(currentSolveState != ExecBlockKind.PRE_SOLVE) {
			return false;
		}
		
		/** Check if constraints could be solved */
		boolean hasSolution = scenario.solver.checkConnectConstraint(false, false, true, this);
		// The state moves on even if there is no solution, and the result tells the caller.
		setCurrentSolveState(ExecBlockKind.SOLVE);
		return hasSolution;
	}

	@Override
	public void postSolve() {
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if(currentSolveState != ExecBlockKind.SOLVE
				&& currentSolveState != ExecBlockKind.SOLVE_COMPOUND) {
			return;
		}
		
		setCurrentSolveState(ExecBlockKind.POST_SOLVE);
			
		// Executor assignment runs before the field post-solve and the post_solve exec blocks.
		assignExecutor();

		postSolveFields();
		
		applyExecDescriptors(null, null, ExecBlockKind.POST_SOLVE, getRfAction());
	}

	public void postActivity() {
		ExecBlockKind currentSolveState = getCurrentSolveState();
		if(currentSolveState != ExecBlockKind.POST_SOLVE) {
			return;
		}
		
		applyExecDescriptors(null, null, ExecBlockKind.POST_ACTIVITY, getRfAction());
	}

	/**
	 * Assign the executor after the action instance was solved
	 */
	protected final void assignExecutor() {
		InstancesContainer claimInstance = scenario.executorAssignments.get(this);
		if(claimInstance == null) {
			return;
		}

		/** Find an executor */
		List<ComponentInstance> allocatableExecutors = parentComponentInstance.getAllocatableExecutors(claimInstance, -1, null);
		// A claim with no allocatable executor, or none with a matching trait, is an evaluation
		// error and not silently skipped.
		if(allocatableExecutors.isEmpty()) {
			throw new Solver.EvaluationException(Utils.append("Executor claim '", claimInstance, "' cannot be assigned to an executor (executor unavailable)"), claimInstance.getRfField().getDeclaration());
		}
			
		List<ComponentInstance> executorMatches = new ArrayList<>();
		for(ComponentInstance executorInstance : allocatableExecutors) {
			FieldInstance claimTraitInstance = claimInstance.getFieldInstance("trait");
			FieldInstance executorTraitInstance = executorInstance.getFieldInstance("trait");
			if(claimTraitInstance.deepCompare(executorTraitInstance, false, true, -1, null)) {
				executorMatches.add(executorInstance);
			}
		}
		
		if(executorMatches.isEmpty()) {
			throw new Solver.EvaluationException(Utils.append("Executor claim '", claimInstance, "' cannot be assigned to an executor (trait mismatch)"), claimInstance.getRfField().getDeclaration());
		}
		
		ComponentInstance executorInstance = scenario.getSolver().pickCandidate(executorMatches);
		// The map first holds the claim and is then overwritten with the chosen executor for this
		// action.
		scenario.executorAssignments.put(this, executorInstance);
		
		// Final informational message
		ScenarioUtils.printNote(Utils.append("Executor claim '", claimInstance, "' assigned to '", executorInstance.getInstancePath(), "'"), false, claimInstance.getRfField().getDeclaration());
	}
	
	/**
	 * @return the list of port instances of the action instance
	 */
	@NotNull
	public final List<PortInstance> getPortInstances() {
		// Exit if there are no fields
		Map<String, FieldInstance> fieldInstances = getFieldInstances();
		if(fieldInstances == null || fieldInstances.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Collect the ports
		List<PortInstance> portInstances = new ArrayList<>();
		for(FieldInstance fieldInstance : fieldInstances.values()) {
			if(!fieldInstance.isPort()) {
				continue;
			}

			// Collect the port items of port arrays
			if(fieldInstance.isArrayType()) {
				// Port arrays give their port items, not the array field itself.
				Map<String, FieldInstance> fieldInstanceItems = fieldInstance.getFieldInstances();
				for(FieldInstance fieldInstanceItem : fieldInstanceItems.values()) {
					if(!fieldInstanceItem.isPort()) {
						continue;
					}
					portInstances.add((PortInstance) fieldInstanceItem);
				}
				continue;
			}
			
			portInstances.add((PortInstance) fieldInstance);
		}
		return portInstances;
	}

	public String getRuntimeBranchLabel(boolean breakOnParallel) {
		if(parentActionInstance == null) {
			return null;
		}
		
		return parentActionInstance.getRuntimeBranchLabel(breakOnParallel);
	}

	@Override
	protected Collection<? extends InstancesContainer> getMembers() {
		throw new UnsupportedOperationException();
	}

	public void collectConcurrentActions(List<ActionInstance> actionInstances, List<ActionInstance> parallelActions, ActionInstance childActionInstance) {
		/** Propagate upwards */
		if(parentActionInstance == null) {
			return;
		}
		// Ancestors gather the candidates first; then any already ordered in parallel with this
		// action are moved to the second list.
		parentActionInstance.collectConcurrentActions(actionInstances, parallelActions, this);
		
		// Move parallel executing actions into a separate list
		Iterator<ActionInstance> iterator = actionInstances.iterator();
		while(iterator.hasNext()) {
			ActionInstance candidate = iterator.next();
			if(!isParallel(candidate)) {
				continue;
			}
			parallelActions.add(candidate);
			iterator.remove();
		}
	}
	
	/**
	 * @return <b>true</b> if the action instance is a runtime scheduling action. meaning that 
	 * the scheduling rule is not known at compile time.
	 */
	public boolean isRuntimeSchedulingAction() {
		return false;
	}
	
	/**
	 * @return <b>true</b> if the action type name ends with the wrapper suffix
	 */
	public boolean isActionQualifiedFieldWrapper() {
		RfStruct rfAction = getRfAction();
		if(rfAction != null && ScenarioUtils.getDeduplicateName(rfAction).endsWith(WRAPPER_SUFFIX)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isValueCopyAssignment() {
		return false;
	}

	public void putRepeatIndexValue(RfField.RfIndexField rfIndexField, int indexValue) {
		throw new UnsupportedOperationException();
	}

	public void putRepeatIteratorValue(RfField.RfIteratorField rfIteratorField, InstancesContainer iteratorValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringVariableValue() {
		return getHierarchicalPath().toString();
	}
}
