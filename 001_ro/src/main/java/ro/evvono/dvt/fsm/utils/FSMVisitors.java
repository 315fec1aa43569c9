/*
 * Base classes for IFSMVisitor implementations, each redeclaring one or two visit callbacks from
 * the interface as abstract so that a concrete subclass must supply exactly those.
 */
package ro.evvono.dvt.fsm.utils;

import ro.evvono.dvt.fsm.IFSMVisitor;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Utility class for working with FSM visitors.
 */
public final class FSMVisitors {

    /**
     * The private constructor blocks instantiation, so only the nested types are used.
     */
    private FSMVisitors() {
    }

    // base types
    public static abstract class StateVisitor implements IFSMVisitor {
        /**
         * Redeclaring the callback abstract makes every concrete subclass implement it.
         */
        @Override
        public abstract void visitState(IFSMState state);
    }

    public static abstract class TransitionVisitor implements IFSMVisitor {
        @Override
        public abstract void visitTransition(IFSMTransition transition);
    }

    public static abstract class InputVisitor implements IFSMVisitor {
        @Override
        public abstract void visitInput(IFSMInput input);
    }

    /**
     * Requires both the state and transition callbacks, for visitors that handle both kinds.
     */
    public static abstract class StateTransitionVisitor implements IFSMVisitor {
        @Override
        public abstract void visitState(IFSMState state);

        @Override
        public abstract void visitTransition(IFSMTransition transition);
    }
}
