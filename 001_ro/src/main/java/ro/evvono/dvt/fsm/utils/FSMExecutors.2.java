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
 * Utility class which provides ready made engines for traversing an FSM model. Can be used in
 * conjunction with specialized {@link IFSMVisitor}s to perform various actions on the model.<br>
 * Please see {@link #bfsExecutor()} and {@link #dfsExecutor()}.
 * <br>To create your own executor, just implement {@link IFSMExecutor}.
 */
public final class FSMExecutors {

    private FSMExecutors() {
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
     * Runs every visitor in turn over the whole model, each with a fresh discovered set, so one
     * visitor's traversal never hides states from the next.
     */
    private static final class BFSExecutor implements IFSMExecutor {

        private IFSMModel model;
        private IProgressMonitor monitor;
        private List<IFSMVisitor> visitors = new ArrayList<>(4);
        private boolean reverse;

        @Override
        public IFSMExecutor init(IFSMModel model, boolean reverse, IProgressMonitor monitor) {
            this.model = model;
            this.monitor = monitor;
            this.reverse = reverse;
            return this;
        }

        @Override
        public IFSMExecutor addVisitor(IFSMVisitor visitor) {
            this.visitors.add(visitor);
            return this;
        }

        @Override
        public boolean run() {
            // bail out if there is nothing to do...
            if (!isValidModel(model, visitors)) {
                return false;
            }
            for (IFSMVisitor visitor : visitors) {
                if (monitor.isCanceled()) {
                    return false;
                }
                // States unreachable from the initial ones are picked up later from this set in
                // model order, so every state gets visited at least once per visitor.
                final Set<IFSMState> unkwown = new LinkedHashSet<>(model.getStates());
                final Set<IFSMState> discovered = new LinkedHashSet<IFSMState>(unkwown.size());
                // first we traverse from the initial states
                for (IFSMState initial : model.getInitialTransitions()) {
                    // Each initial state is wrapped in a synthetic transition so visitors see an
                    // entry edge into it; discovered is shared, so later roots skip states already
                    // reached.
                    traverseBreadthFirst(FSMFactory.createTransition(initial), discovered, visitor, reverse, monitor);
                }
                // now check if we traversed everything
                while (true) {
                    if (monitor.isCanceled()) {
                        return false;
                    }
                    // pick any node that is not yet in the set
                    unkwown.removeAll(discovered);
                    // Each pass removes everything reached so far, so the loop ends once every
                    // state has been discovered; with a cancelled monitor it returns false
                    // instead.
                    if (!unkwown.isEmpty()) {
                        // and do a BFS from there...
                        traverseBreadthFirst(FSMFactory.createTransition(unkwown.iterator().next()), discovered, visitor, reverse, monitor);
                    } else {
                        // else: we did stuff for this visitor
                        break;
                    }
                }
            }
            // if we arrived here, we have travelled the entire model
            return true;
        }

        /**
         * Visits each state once, but visits an input and transition for every outgoing edge, so a
         * transition into an already discovered state is still reported.
         */
        private static void traverseBreadthFirst(final IFSMTransition bootstrap, final Set<IFSMState> discovered,
                final IFSMVisitor visitor, boolean reverse, final IProgressMonitor monitor) {
            Queue<IFSMState> queue = new ArrayDeque<>();
            queue.add(bootstrap.getTarget());
            // add the state to the result, but don't visit it yet
            visitor.visitInput(bootstrap.getInput());
            visitor.visitTransition(bootstrap);
            while (!queue.isEmpty()) {
                if (monitor.isCanceled()) {
                    return;
                }
                IFSMState u = queue.poll();
                // don't visit a node twice
                if (discovered.contains(u)) {
                    continue;
                } else {
                    discovered.add(u);
                    // ok, now visit this node
                    visitor.visitState(u);
                    // and add all its successors to the queue
                    for (IFSMTransition t : u.getTransitions(reverse)) {
                        visitor.visitInput(t.getInput());
                        visitor.visitTransition(t);
                        queue.add(t.getTarget());
                    }
                }
            }
        }

        @Override
        public boolean cancel() {
            // Cancellation only flags the shared monitor; run and the traversal notice it at their
            // next check and stop early.
            this.monitor.setCanceled(true);
            return false;
        }
    }

    private static final class DFSExecutor implements IFSMExecutor {
        private IFSMModel model;
        private IProgressMonitor monitor;
        private List<IFSMVisitor> visitors = new ArrayList<>(4);
        private boolean reverse;

        @Override
        public IFSMExecutor init(IFSMModel model, boolean reverse, IProgressMonitor monitor) {
            this.model = model;
            this.monitor = monitor;
            this.reverse = reverse;
            return this;
        }

        @Override
        public IFSMExecutor addVisitor(IFSMVisitor visitor) {
            this.visitors.add(visitor);
            return this;
        }

        @Override
        public boolean run() {
            // bail out if there is nothing to do...
            if (!isValidModel(model, visitors)) {
                return false;
            }
            for (IFSMVisitor visitor : visitors) {
                if (monitor.isCanceled()) {
                    return false;
                }
                final Set<IFSMState> unkwown = new LinkedHashSet<>(model.getStates());
                final Set<IFSMState> discovered = new LinkedHashSet<IFSMState>(unkwown.size());
                // first we traverse from the initial states
                for (IFSMState initial : model.getInitialTransitions()) {
                    // As in the breadth-first executor, initial states are roots first and the
                    // remaining undiscovered states are used as roots afterwards.
                    traverseDepthFirst(FSMFactory.createTransition(initial), discovered, visitor, reverse, monitor);
                }
                // now check if we traversed everything
                while (true) {
                    if (monitor.isCanceled()) {
                        return false;
                    }
                    // pick any node that is not yet in the set
                    unkwown.removeAll(discovered);
                    if (!unkwown.isEmpty()) {
                        // and do a DFS from there...
                        traverseDepthFirst(FSMFactory.createTransition(unkwown.iterator().next()), discovered, visitor, reverse, monitor);
                    } else {
                        // else: we did stuff for this visitor
                        break;
                    }
                }
            }
            // if we arrived here, we have travelled the entire model
            return true;
        }

        /**
         * Unlike the breadth-first version, visitState runs before the discovered check, so a
         * state reached by several edges is visited once per incoming edge. Recursion depth grows
         * with path length.
         */
        private static void traverseDepthFirst(final IFSMTransition bootstrap, final Set<IFSMState> discovered,
                final IFSMVisitor visitor, boolean reverse, final IProgressMonitor monitor) {
            IFSMState state = bootstrap.getTarget();
            visitor.visitInput(bootstrap.getInput());
            visitor.visitTransition(bootstrap);
            visitor.visitState(state);
            // Stops at a state seen before, which ends recursion on cycles and self loops.
            if (discovered.contains(state)) {
                return;
            }
            discovered.add(state);
            for (IFSMTransition t : state.getTransitions(reverse)) {
                if (monitor.isCanceled()) {
                    return;
                }
                traverseDepthFirst(t, discovered, visitor, reverse, monitor);
            }
        }

        @Override
        public boolean cancel() {
            this.monitor.setCanceled(true);
            return false;
        }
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
        Collection<IFSMState> states = model.getStates();
        if (states == null || states.isEmpty()) {
            FSMDebugUtils.log("The model passed to the engine has no states!");
            return false;
        }
        if (visitors.isEmpty()) {
            FSMDebugUtils.log("No visitors have been added to the engine!");
            return false;
        }
        if (model.getInitialTransitions().isEmpty()) {
            FSMDebugUtils.log("The model passed to the engine has no initial transaction!");
            return true;
        }
        return true;
    }
}
