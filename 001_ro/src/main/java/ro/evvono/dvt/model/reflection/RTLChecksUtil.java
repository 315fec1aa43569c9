/*
 * Collects the clock, reset and sequential sampled and driven signals used by RTL checks, and
 * offers a static helper that pulls clock signals out of an event-control operator. Instance state
 * lives in two hash sets and two identity maps that are filled through the add methods and emptied
 * together by clear. The helper unwraps a repeat operator, then either takes a single edge event
 * whole or flattens a compound event into operators. From those operators it gathers the
 * edge-event signals and flags when edge and plain events are mixed.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;

public class RTLChecksUtil {

	/**
	 * Wrapped as unmodifiable so no caller can change this shared option set.
	 */
	public static final Set<HidFlatteningOption> FLATTENING_OPTIONS =
			Collections.unmodifiableSet(
					EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
										HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));

	/**
	 * Same options as above plus ignoring method-call arguments; used when flattening edge-event
	 * operands into clock signals.
	 */
	public static final Set<HidFlatteningOption> PROCESS_HID_FLATTENING =
			Collections.unmodifiableSet(
					EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
										HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
										HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));

	private Set<IHid> clockSignals = new HashSet<IHid>();
	private Set<IHid> resetSignals = new HashSet<IHid>();

	/**
	 * Identity maps compare keys by reference, so two equal but distinct IHid instances get
	 * separate entries, unlike the clock and reset sets, which use equals.
	 */
	private Map<IHid, Set<IHid>> sequentialSampled = new IdentityHashMap<IHid, Set<IHid>>();
	private Map<IHid, Set<IHid>> sequentialDriven = new IdentityHashMap<IHid, Set<IHid>>();

	public void clear() {
		clockSignals.clear();
		resetSignals.clear();
		sequentialSampled.clear();
		sequentialDriven.clear();
	}

	public void addClockSignal(IHid hid) {
		if (hid == null)
			return;
		this.clockSignals.add(hid);
	}

	public void addResetSignal(IHid hid) {
		if (hid == null)
			return;
		this.resetSignals.add(hid);
	}

	/**
	 * On the first call for a hid the caller's set itself is stored, so later calls for that hid
	 * add into that same set, which must therefore be mutable.
	 */
	public void addSequentialSampled(IHid hid, Set<IHid> sampled) {
		if (hid == null)
			return;

		Set<IHid> existingSampled = sequentialSampled.get(hid);
		if (existingSampled == null)
			sequentialSampled.put(hid, sampled);
		else
			existingSampled.addAll(sampled);
	}

	/**
	 * Returns true only when the stored set changed; with {a,b} stored, driven {b} returns false,
	 * while driven {b,c} adds c and returns true.
	 */
	public boolean addSequentialDriven(IHid hid, Set<IHid> driven) {
		if (hid == null)
			return false;

		Set<IHid> existingDriven = sequentialDriven.get(hid);
		if (existingDriven == null) {
			sequentialDriven.put(hid, driven);
			return true;
		}

		if (existingDriven.containsAll(driven)) {
			return false;
		}

		existingDriven.addAll(driven);
		return true;
	}

	/**
	 * The return value, clocks and eventHidOperators are outputs; eventHidOperators and mixed are
	 * used without null checks, and mixed is set only on the compound-event path.
	 */
	public static final boolean collectVLOGClockEventHids(IHidOperator eventControl,
			Set<IHid> clocks, List<IHidOperator> eventHidOperators, AtomicBoolean mixed) {

		if (eventControl == null || clocks == null) {
			return false;
		}

		// Only operators flagged as event controls are considered; anything else yields false
		// without touching the outputs.
		if (!eventControl.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
			return false;
		}

		boolean result = false;

		IHidObject op = eventControl.getLHValue();
		// For a repeat operator the actual event expression is its first right-hand value.
		if (HidUtils.isOperator(op) && ((IHidOperator) op).isRepeat()) {
			op = ((IHidOperator) op).getFirstRHValue();
		}

		if (!HidUtils.isOperator(op)) {
			return false;
		}

		IHidOperator evt = (IHidOperator) op;

		// A single edge event adds all its flattened signals with no element check and returns
		// true even if flattening produced none.
		if (evt.isAnyEdgeEvent()) {
			eventHidOperators.add(evt);
			clocks.addAll(HidUtils.flattenToHids(evt.getLHValue(), PROCESS_HID_FLATTENING));
			return true;
		}

		boolean hasEdgeEvent = false;
		boolean hasPlainEvent = false;

		// A compound event is flattened, and each operator is either an edge event or possibly a
		// plain one.
		Set<IHidOperator> ops = HidUtils.flattenToOperators(evt);
		for (IHidOperator o : ops) {
			if (o.isAnyEdgeEvent()) {
				hasEdgeEvent = true;

				eventHidOperators.add(o);

				for (IHid hid : HidUtils.flattenToHids(o.getLHValue(), PROCESS_HID_FLATTENING)) {
					// Signals with no element are skipped, so result stays false when none of them
					// resolve.
					if (hid.getElement() == null)
						continue;

					clocks.add(hid);
					result = true;
				}
			} else if (o.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				for (IHidObject ob : o.getRHValues()) {
					if (HidUtils.isHid(ob)) {
						hasPlainEvent = true;
						break;
					}
				}
			}
		}

		// Mixed is true only when both an edge event and a plain event were seen.
		mixed.set(hasEdgeEvent & hasPlainEvent);

		return result;
	}
}
