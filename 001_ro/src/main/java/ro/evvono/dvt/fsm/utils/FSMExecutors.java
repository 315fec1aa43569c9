package ro.evvono.dvt.fsm.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.fsm.IFSMExecutor;
import ro.evvono.dvt.fsm.IFSMVisitor;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Class for grouping FSM operations which can be encapsulated into engines.
 * <p>
 * An engine is configured with one or more visitors and is used for traversing
 * a given model, using an implementation of a traverse algorithm.
 * <p>
 * Utility class which provides ready made engines for traversing an FSM model. Can be used in
 * conjunction with specialized {@link IFSMVisitor}s to perform various actions on the model.<br>
 * Please see {@link #bfsExecutor()} and {@link #dfsExecutor()}.
 * <br>To create your own executor, just implement {@link IFSMExecutor}.
 */
public final class FSMExecutors {


	private FSMExecutors() {
		// not meant to be instantiated
	}
	
	public static final IFSMExecutor newBfsExecutor() {
		return new BFSExecutor();
	}
	
	public static final IFSMExecutor newDfsExecutor() {
		return new DFSExecutor();
	}
	
	/* ================================================================================ */
	/* Hidden Classes */
	/* ================================================================================ */

	private static final class BFSExecutor implements IFSMExecutor {
		
		private IFSMModel model;
		private IProgressMonitor monitor;
		private List<IFSMVisitor> visitors;
		private boolean expandAll;

		public BFSExecutor() {
			this.visitors = new ArrayList<>(4);
		}

		@Override
		public IFSMExecutor init(IFSMModel model, boolean expandAll, IProgressMonitor monitor) {
			this.model = model;
			this.monitor = monitor;
			this.expandAll = expandAll;
			return this;
		}

		@Override
		public IFSMExecutor addVisitor(IFSMVisitor visitor) {
			this.visitors.add(visitor);
			return this;
		}

		@Override
		public boolean cancel() {
			monitor.setCanceled(true);
			// Always returns false, even though the cancel request is passed to the monitor.
			return false;
		}

		@Override
		public boolean execute() {
			// An empty initial-state collection passes this check, so every state is then reached
			// by the fallback loop below.
			if (!checkModel(model, visitors))
				return false;
			
			visitorLoop:
			for (IFSMVisitor visitor : visitors) {
				if (monitor.isCanceled())
					return false;
				
				// Each visitor gets fresh copies, so a later visitor sees all states again and is
				// not affected by what earlier visitors marked.
				Set<IFSMState> states = new LinkedHashSet<>(model.getStates());
				Set<IFSMState> statesVisited = new LinkedHashSet<>(states.size());
				
				// traversing from all initial states
				for (IFSMState state : model.getInitialStates())
					traverse(FSMFactory.createTransition(state), statesVisited, visitor, expandAll,
							monitor);
				
				while (!monitor.isCanceled()) {
					// Removing the visited states leaves only unreached ones; once it is empty,
					// the next visitor starts.
					states.removeAll(statesVisited);
					if (states.isEmpty())
						continue visitorLoop;
					// continue with any state not reached yet
					traverse(FSMFactory.createTransition(states.iterator().next()),
							statesVisited, visitor, expandAll, monitor);
				}
				// Reached only when the monitor is cancelled partway through, so cancellation
				// makes execute return false.
				return false;
			}
			return true;
		}
		
		/**
		 * Visits the states reachable from the specified transition and
		 * marks them as visited.
		 * <p>
		 * Uses the Breadth-First-Search (BFS) algorithm, which is not recursive.
		 * 
		 * @param rootTransaction the transaction currently iterated upon
		 * @param statesVisited the states already visited
		 * @param visitor the visitor which will be notified while traversing
		 * @param expandAll passed on when collecting the outgoing transitions of a state
		 * @param monitor the monitor which will listen cancel requests
		 */
		private static void traverse(IFSMTransition rootTransaction, Set<IFSMState> statesVisited,
				IFSMVisitor visitor, boolean expandAll, IProgressMonitor monitor) {
			Queue<IFSMState> fifo = new ArrayDeque<>();
			// The root transition is synthetic, so its input and transition are visited once
			// before its target state is dequeued.
			fifo.add(rootTransaction.getTarget());
			
			visitor.visitInput(rootTransaction.getInput());
			visitor.visitTransition(rootTransaction);
			
			while (!fifo.isEmpty()) {
				if (monitor.isCanceled())
					return;
				
				IFSMState currentState = fifo.poll();
				// A state can be queued several times through different transitions; the check
				// here ensures it is visited only once.
				if (statesVisited.contains(currentState))
					continue;
				
				statesVisited.add(currentState);
				visitor.visitState(currentState);

				// Every outgoing transition is reported, including those leading to states already
				// visited, so visitors see all edges while each state is still visited once.
				for (IFSMTransition transaction : currentState.getTransitions(expandAll)) {
					visitor.visitInput(transaction.getInput());
					visitor.visitTransition(transaction);
					fifo.add(transaction.getTarget());
				}
			}
		}
	}

	private static final class DFSExecutor implements IFSMExecutor {
		
		private IFSMModel model;
		private IProgressMonitor monitor;
		private List<IFSMVisitor> visitors;
		private boolean expandAll;

		public DFSExecutor() {
			this.visitors = new ArrayList<>(4);
		}

		@Override
		public IFSMExecutor init(IFSMModel model, boolean expandAll, IProgressMonitor monitor) {
			this.model = model;
			this.monitor = monitor;
			this.expandAll = expandAll;
			return this;
		}

		@Override
		public IFSMExecutor addVisitor(IFSMVisitor visitor) {
			this.visitors.add(visitor);
			return this;
		}

		@Override
		public boolean cancel() {
			monitor.setCanceled(true);
			return false;
		}
		
		@Override
		public boolean execute() {
			if (!checkModel(model, visitors))
				return false;
			
			visitorLoop:
			for (IFSMVisitor visitor : visitors) {
				if (monitor.isCanceled())
					return false;
				
				Set<IFSMState> states = new LinkedHashSet<>(model.getStates());
				Set<IFSMState> statesVisited = new LinkedHashSet<>(states.size());
				
				// traversing from all initial states
				for (IFSMState rootTransaction : model.getInitialStates())
					traverse(FSMFactory.createTransition(rootTransaction), statesVisited, visitor, expandAll, monitor);
				
				while (!monitor.isCanceled()) {
					states.removeAll(statesVisited);
					if (states.isEmpty())
						continue visitorLoop;
					
					// continue with any state not reached yet
					traverse(FSMFactory.createTransition(states.iterator().next()), statesVisited, visitor, expandAll, monitor);
				}
				return false;
			}
			return true;
		}
		
		/*
		 * Uses the Depth-First-Search (DFS) algorithm, which is recursive.
		 */
		private static void traverse(IFSMTransition parentTransaction,
				Set<IFSMState> statesVisited, IFSMVisitor visitor, boolean expandAll,
				IProgressMonitor monitor) {
			final IFSMState rootState = parentTransaction.getTarget();
			visitor.visitInput(parentTransaction.getInput());
			visitor.visitTransition(parentTransaction);
			// Unlike the BFS variant, visitState is called before the visited check, so a state
			// reached through several transitions is reported once per incoming transition.
			visitor.visitState(rootState);
			
			if (statesVisited.contains(rootState)) {
				return; // found one state already visited
			}
			statesVisited.add(rootState);

			// searching in depth further towards the leaves
			for (IFSMTransition transaction : rootState.getTransitions(expandAll)) {
				if (monitor.isCanceled())
					return;
				
				// Recursion depth grows with the length of the longest path of new states, so very
				// long chains can exhaust the stack.
				traverse(transaction, statesVisited, visitor, expandAll, monitor);
			}
		}
		
	}

	/**
	 * Checks correctness of a model.
	 * @param model the model to verify
	 * @param visitors the visitors tied to it
	 * @return whether the engine can run on the model
	 */
	private static final boolean checkModel(IFSMModel model, List<IFSMVisitor> visitors) {
		if (model == null) {
			FSMDebugUtils.log("No model was passed to the engine!");
			return false;
		}
		
		Collection<? extends IFSMState> states = model.getStates();
		if (states == null || states.isEmpty()) {
			FSMDebugUtils.log("The model passed to the engine has no states!");
			return false;
		}
		if (visitors.isEmpty()) {
			FSMDebugUtils.log("No visitors have been added to the engine!");
			return false;
		}
		// No initial states is logged but still accepted; execute then starts from states picked
		// in iteration order.
		if (model.getInitialStates().isEmpty()) {
			FSMDebugUtils.log("The model passed to the engine has no initial transaction!");
			return true;
		}
		return true;
	}

    /**
     * Returns an executor which performs breadth first search when traversing the model
     */
    public static final IFSMExecutor bfsExecutor() {
        // Each call returns a new executor, so visitors and state added to one never leak into
        // another.
        return new BFSExecutor();
    }

    /**
     * Returns an executor which performs depth first search when traversing the model
     */
    public static final IFSMExecutor dfsExecutor() {
        return new DFSExecutor();
    }


    /**
     * Returns false for a null model, a model with no states or no visitors. A model without
     * initial transitions only logs and still counts as valid, since run then starts from
     * arbitrary undiscovered states.
     */
    private static final boolean isValidModel(IFSMModel model, List<IFSMVisitor> visitors) {
        if (model == null) {
            FSMDebugUtils.log("No model was passed to the engine!");
            return false;
        }
        Collection<? extends IFSMState> states = model.getStates();
        if (states == null || states.isEmpty()) {
            FSMDebugUtils.log("The model passed to the engine has no states!");
            return false;
        }
        if (visitors.isEmpty()) {
            FSMDebugUtils.log("No visitors have been added to the engine!");
            return false;
        }
        if (model.getInitialStates().isEmpty()) {
            FSMDebugUtils.log("The model passed to the engine has no initial transaction!");
            return true;
        }
        return true;
    }
}
