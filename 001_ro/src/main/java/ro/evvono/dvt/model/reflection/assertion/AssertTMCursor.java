/*
 * A cursor walks one assertion state machine for one interpreter thread, using runtime info that
 * it either creates or receives from the thread that spawned it. create starts a head cursor at
 * the machine's head with fresh runtime info and clocking scopes. Given outer runtime info, it
 * instead picks the start state from the last state pushed on that info, according to that state's
 * kind and transition. forward follows the transition table, pushes each visited state onto the
 * runtime info and skips ignored states. The evaluator stack also lives in the runtime info, so
 * cursors given the same SVAInfo share it.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

public class AssertTMCursor {

	private final AssertTM tm;
	public final XThread xThread;
	public final SVAInfo runtimeInfo;

	/**
	 * The state the cursor is on; each change is also pushed onto the runtime info's state
	 * history.
	 */
	private IAssertTMState currentState;
	/**
	 * Bit set managed through AssertTM.AssertTMCursorOptions; only flag 2 is used in this class.
	 */
	private int flags;
	/**
	 * Filled only for head cursors in create, with one value scope per leading clocking hid.
	 */
	private List<ELParamValueScope> clockingValueScopes;

	public static AssertTMCursor create(AssertTM tm, XThread xThread, SVAInfo outerRuntimeInfo) {
		// Null outer info marks a head cursor; the result is kept in a variable because
		// outerRuntimeInfo is reassigned just below.
		boolean createRuntimeInfo = outerRuntimeInfo == null;
		if (outerRuntimeInfo == null) {
			Deque<IHidEvaluator> deque = new ArrayDeque<>();
			// The initial evaluator is the enclosing scope's evaluator for an assertion scoped in
			// an always block, and the statement evaluator otherwise.
			deque.push(tm.isAlwaysBlockScoped() ? xThread.peekScope().getEvaluator() : tm.getStatementEvaluator());
			// No start time is recorded when the assertion is directly enclosed by an action
			// block; otherwise the scheduler's current time is used.
			outerRuntimeInfo = new SVAInfo(tm,
					tm.assertElement.getEnclosingScope() instanceof IRfActionBlockElement ? null : xThread.getScheduler().getCurrentTime(),
					deque);
		}
		AssertTMCursor cursor = new AssertTMCursor(tm, xThread, outerRuntimeInfo);
		if (createRuntimeInfo) {
			// create clocking value scope
			Set<IHid> leadingClockingHids = tm.getLeadingClockingHids();
			// Each leading clocking hid is evaluated once, with the new cursor's evaluator, and
			// stored as a value scope named after the hid.
			for (IHid hidObject : leadingClockingHids) {
				ELParamValueScope clockPParamValue = ELUtils.evaluateHidObject((IHidObject) hidObject, cursor.getEvaluator(), (BitVectorContext) null, xThread.getGuardian());
				cursor.clockingValueScopes.add(ELParamValueScope.create(XUtils.getScopeValue(clockPParamValue), XUtils.getScopeEvaluator(clockPParamValue),
						hidObject.getName(), hidObject));
			}

			// create head cursor
			cursor.currentState = tm.getHead();
			// A head cursor gets no flag 2, so its first forward moves past the head.
			cursor.runtimeInfo.pushState(cursor.currentState);
			return cursor;
		}

		// For a spawned cursor, the state that spawned it is the last one pushed on the outer
		// info.
		IAssertTMState lastState = outerRuntimeInfo.getLastState();
		AssertStateKind stateKind = lastState.getKind();
		switch (stateKind) {
			case SUCCESS: {
				// The qualifier check must only hold for an AssertTMLHImplicationStateSuccess, or
				// the cast throws. A not-enclosed one also notifies the runtime info with this
				// thread's number.
				if (lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.FINAL_QUALIFIER
						| AssertTMStateQualifier.AssertQualifierCache.IMPL_LH)
						&& ((AssertTMLHImplicationStateUtils.AssertTMLHImplicationStateSuccess) lastState).isNotEnclosed()) {
					cursor.runtimeInfo.notifyNotContextForNewCursor(cursor.xThread.getThreadNumber());
				}
				AssertTMTransition t = tm.transitionTable.get(lastState);
				cursor.currentState = t.getNextState();
				break;
			}
			case DELAY_RANGE: {
				AssertTMTransition transition = tm.transitionTable.get(lastState);
				//noinspection SuspiciousMethodCalls
				if (transition instanceof AssertTMDelayRangeTransition) {
					cursor.currentState = ((AssertTMDelayRangeTransition) transition).getNextState();
					break;
				}
				throw new IllegalStateException("Last state has not proper transition. Expected delay range transition, found " + transition);
			}
			case NOT: {
				AssertTMTransition transition = tm.transitionTable.get(lastState);
				//noinspection SuspiciousMethodCalls
				if (transition instanceof AssertTMOppositeTransition) {
					cursor.currentState = ((AssertTMOppositeTransition) transition).getBranchState();
					break;
				}
				throw new IllegalStateException("Last state has not proper transition. Expected not transition, found " + transition);
			}
			case OR:
			case AND:
			case INTERSECT: {
				// The BINARY tag set by AssertTMBinaryState picks the branch: LEFT takes the left
				// start state, and any other tag takes the right.
				SVAInfo.SVABinaryInfo binaryInfo = (SVAInfo.SVABinaryInfo) outerRuntimeInfo.getInfo(SVAInfo.SVAInfoKind.BINARY);
				if (binaryInfo == null) {
					throw new IllegalStateException("Binary runtime information not found in enclosing cursor");
				}
				AssertTMTransition transition = tm.transitionTable.get(lastState);
				//noinspection SuspiciousMethodCalls
				if (transition instanceof AssertTMBinaryTransition) {
					cursor.currentState = binaryInfo == SVAInfo.SVABinaryInfo.LEFT ?
							((AssertTMBinaryTransition) transition).getLeftState() :
							((AssertTMBinaryTransition) transition).getRightState();
					break;
				}
				throw new IllegalStateException("Last state has not proper transition. Expected binary transition, found " + transition);
			}
			case ABBREV_RANGE: {
				// A start abbreviation cannot spawn a cursor. When both END and PREV qualifiers
				// are set, PREV wins because it is assigned last; with neither, the null check
				// below throws.
				if (lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START)) {
					throw new IllegalStateException("Cannot spawn new cursor from start abbreviation state");
				}
				if (lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)) {
					cursor.currentState = tm.transitionTable.get(lastState).getNextState();
				}
				if (lastState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_PREV)) {
					// ABBREV_FIRST is removed from the outer info, so it is used only once. When
					// it is TRUE, the next state follows the tuple's end state instead of this
					// state.
					boolean first = Boolean.TRUE.equals(outerRuntimeInfo.removeInfo(SVAInfo.SVAInfoKind.ABBREV_FIRST));
					cursor.currentState = tm.transitionTable.get(first ? ((AssertTMStateAbbrevRangeDelay) lastState).abbrevTuple.endState : lastState)
							.getNextState();
				}
				break;
			}
			default:
				AssertTMTransition transition = tm.transitionTable.get(lastState);
				cursor.currentState = transition.getNextState();
				break;
		}
		if (cursor.currentState == null) {
			throw new IllegalStateException("Cannot set starting state for '" + tm.getAssertElement() + "'");
		}
		cursor.runtimeInfo.pushState(cursor.currentState);
		// Flag 2 makes the first forward stay on the chosen start state instead of advancing past
		// it.
		cursor.setFlag(2);
		return cursor;
	}

	private AssertTMCursor(AssertTM tm, XThread xThread, SVAInfo outerRuntimeInfo) {
		super();
		this.tm = tm;
		this.xThread = xThread;
		this.runtimeInfo = outerRuntimeInfo;
		this.clockingValueScopes = new ArrayList<>();
	}

	public IAssertTMState getCurrentState() {
		return currentState;
	}

	public AssertTMCursor forward() {
		// flag 2 keeps the cursor on its current state for one forward
		if (hasFlag(2)) {
			removeFlag(2);
			return this;
		}
		// At least one advance always happens. Ignored states are skipped but still pushed onto
		// the history, because advance pushes each state it visits.
		do {
			advance();
			//skip boolean expression are marked to ignore
		} while (currentState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.IGNORE_QUALIFER));
		return this;
	}

	@SuppressWarnings({"SuspiciousMethodCalls"})
	private AssertTMCursor advance() {
		AssertTMTransition transition;
		//go to next state
		transition = tm.transitionTable.get(currentState);
		if (transition == null) {
			throw new IllegalStateException("No next boolean expression for '" + currentState + "'");
		}
		// Abbreviation loop: while ABBREV_COUNT is below the range's left bound, the cursor
		// returns to the tuple's start state; otherwise it takes the end's next state. For
		// example, with left 3, a count of 1 goes back to start, while a count of 3 or no count
		// moves on.
		if (currentState != null && currentState.getKind() == AssertStateKind.ABBREV &&
				currentState.hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)) {
			Integer abbrevCount = (Integer) runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
			currentState = abbrevCount != null && abbrevCount < ((AssertTMStateAbbrevDelay) currentState).abbrevDetails.left ?
					((AssertTMStateAbbrevDelay) currentState).abbrevTuple.startState :
					tm.transitionTable.get(currentState).getNextState();
			runtimeInfo.pushState(currentState);
			return this;
		}
		currentState = transition.getNextState();
		runtimeInfo.pushState(currentState);
		return this;
	}

	public void setFlag(int flag) {
		flags = AssertTM.AssertTMCursorOptions.set(flags, flag);
	}

	public void removeFlag(int flag) {
		flags = AssertTM.AssertTMCursorOptions.remove(flags, flag);
	}

	public boolean hasFlag(int flag) {
		return AssertTM.AssertTMCursorOptions.contains(flags, flag);
	}

	/**
	 * A null or empty waiting list is a no-op. Otherwise each waiting thread is marked KILLED and
	 * its cursor removed by thread number; the list itself is not cleared.
	 */
	public void removeChildren() {
		LinkedList<XThread> children = xThread.getWaitingThreads();
		if (children == null || children.isEmpty()) {
			return;
		}
		for (XThread child : children) {
			child.setState(XThread.XThreadState.KILLED);
			tm.removeCursorByThreadId(child.getThreadNumber());
		}
	}

	@Override
	public String toString() {
		return "C(" + xThread.getThreadNumber() + ")->" + (currentState != null ? currentState.toString() : "<NO_STATE>");
	}

	public List<ELParamValueScope> getClockingValueScope_HidObjects() {
		return clockingValueScopes;
	}

	/**
	 * Replaces the list; the getter returns this same list object, not a copy.
	 */
	public void setClockingValueScope_HidObject(List<ELParamValueScope> clockingValueScope) {
		this.clockingValueScopes = clockingValueScope;
	}

	public IHidEvaluator getEvaluator() {
		// Peeks at the top of the runtime info's evaluator stack without removing it.
		return runtimeInfo.peekEvaluator();
	}

	public IHidEvaluator popEvaluator() {
		return runtimeInfo.popEvaluator();
	}

	public void pushEvaluator(IHidEvaluator evaluator) {
		runtimeInfo.pushEvaluator(evaluator);
	}

	public IHidEvaluator getInitialEvaluator() {
		return runtimeInfo.getInitialEvaluator();
	}

}
