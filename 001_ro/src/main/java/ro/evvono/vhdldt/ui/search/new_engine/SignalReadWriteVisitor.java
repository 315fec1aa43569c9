package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Visitor that processes RfHidOperator HIDs
 * Used in read/write text search
 *
 */
class SignalReadWriteVisitor implements IHidVisitor {
	// the flags that signify an HidOperator assignment
	private static final long assignQualifiers;
	/**
	 * Shared by every instance; the set is wrapped unmodifiable so no visitor can change the
	 * options used for the others.
	 */
	private static final Set<HidFlatteningOption> flatteningOptions;
	/**
	 * Owned by the caller; this visitor only marks reads and writes on existing entries and never
	 * adds or removes keys.
	 */
	private Map<Hid, HidMatch> matches;
	
	static {
		// Packs the four assignment qualifiers into one bit mask, so one hasOccurrence call tests
		// them all.
		assignQualifiers = HidUtils
				.toQualifiersSet(HidOperatorQualifier.IS_DECLARATION_EXPRESSION,
						HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
						HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
						HidOperatorQualifier.IS_BLOCKING_ASSIGN);
		
		// Constants and objects inside selects are left out when the operator's HIDs are
		// flattened, so they are never marked.
		Set<HidFlatteningOption> set =
				EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
		flatteningOptions = Collections.unmodifiableSet(set);		
	}
	
	/** Constructs a RW visitor with given map of matches
	 * @param matches to be processed by this visitor */
	public SignalReadWriteVisitor(Map<Hid, HidMatch> matches) {
		this.matches = matches;
	}

	/**
	 * Marks the reads and writes of the matched HIDs of the given operator, depending on its kind
	 * 
	 * @param operator the operator to process
	 * @return always true
	 */
	public boolean processOperator(RfHidOperator operator) {
		// Only one marking branch below runs, so the order of checks decides the kind when several
		// qualifiers are present at once.
		boolean isAssignment = operator.hasOccurrence(assignQualifiers);
		boolean isProcAssignment = operator.hasOccurrence(HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN);
		boolean incdec = operator.isIncrementOrDecrement();
		boolean isEventTrigger = operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER);
		boolean isPatternValue = operator.hasOccurrence(HidOperatorQualifier.IS_PATTERN_VALUE);
		boolean isPortArgument = (operator.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION) ||
				operator.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE));
		
		// Pattern values win over every other qualifier, and an event trigger or
		// increment/decrement wins over a plain assignment.
		if (isPatternValue) {
			markPatternWrites(operator);
		} else if (isEventTrigger || incdec) {
			markAssignmentAccess(operator, incdec);
		} else if (isAssignment || isProcAssignment) {
			markAssignmentWrites(operator);
		} else if (isPortArgument) {
			markPortConnectionAccess(operator);
		} 
		
		// Always true, so the traversal keeps going whatever this operator was.
		return true;
	}

	/**
	 * Marks the HIDs of a port connection or argument value according to the access kind of the port
	 * 
	 * @param operator the operator to process
	 */
	private void markPortConnectionAccess(RfHidOperator operator) {
		// The port or formal sits on the left side and the actual on the right; the last left HID
		// seen is taken as the port for the second loop.
		Set<? extends IHid> lhHids = operator.getLHHids(flatteningOptions);
		Hid portHid = null;
		
		for (IHid hid : lhHids) {
			// Set before the match check, so a port with no match still lets the right-hand
			// actuals be processed.
			portHid = (Hid) hid;
			// check to see if there is any match for this HID
			HidMatch match = matches.get(hid);
			if (match == null) {
				// if there is no match, then continue
				continue;
			}
			
			HidOccurrence occurrence = hid.getOccurrence();
			// The port's own declared direction decides how the port HID itself is marked; any
			// other kind leaves it unmarked.
			RWKind portKind = RfReferencesUtils.getPortElementWriteType(hid.getElement());
			if (portKind == RWKind.READ_WRITE) {
				// mark as write and access
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);
			} else if (portKind == RWKind.READ) {
				// mark as access
				match.setReadOccurrence(occurrence);
			} else if (portKind == RWKind.WRITE) {
				// mark as write
				match.setWriteOccurrence(occurrence);
			}
		}
		
		// if we found no port, then there is nothing more to do
		if (portHid == null) {
			// With no left-hand HID there is no port to resolve the actuals against.
			return;
		}
		
		// Each actual's access is derived from the port direction combined with the actual's own
		// element kind.
		for (IHid rhHid : operator.getRHHids(flatteningOptions)) {
			// check to see if there is any match for this HID
			HidMatch match = matches.get(rhHid);
			if (match == null) {
				// if there is no match, then continue
				continue;
			}
			
			HidOccurrence occurrence = rhHid.getOccurrence();
			IRfNamedElement element = portHid.getElement();
			IRfNamedElement txElement = rhHid.getElement();
			// figure out what is the access type for the argument
			RWKind portKind = RfSearchUtils.computePortArgumentConnectionWriteAccess(element, 
					txElement, true, RfReferencesUtils.getPortElementWriteType(txElement));
			if (portKind == RWKind.READ_WRITE) {
				// mark as write and access
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);
			} else if (portKind == RWKind.READ) {
				// mark as access
				match.setReadOccurrence(occurrence);
			} else if (portKind == RWKind.WRITE) {
				// mark as write
				match.setWriteOccurrence(occurrence);
			}
		}
	}

	/**
	 * Will mark the LHHIds as material write if they are before the operator start
	 * 
	 * @param operator the operator to process
	 */
	private void markAssignmentWrites(RfHidOperator operator) {
		// for each left hand hid
		for (IHid hid : operator.getLHHids(flatteningOptions)) {
			// check to see if there is any match for this HID
			HidMatch match = matches.get(hid);
			if (match == null) {
				// if there is no match, then continue
				continue;
			}
			
			// Only left-hand HIDs placed before the operator count as writes; the rest are left
			// unmarked.
			HidOccurrence occurrence = hid.getOccurrence();
			// if the HID is before the operator occurrence
			if (isBeforeOperator(occurrence, operator)) {
				// mark as mandatory write
				match.setWriteOccurrence(occurrence);
			}
		}
	}

	/** Marks the left hand HIDs of this operator. For an increment or decrement they are marked
	 *  as both accesses and writes, otherwise the ones inside the operator are marked as writes
	 * @param operator the operator to process
	 * @param isAssignment whether or not this is an increment or decrement
	 */
	private void markAssignmentAccess(RfHidOperator operator, boolean isAssignment) {
		for (IHid hid : operator.getLHHids(flatteningOptions)) {
			// check to see if there is any match for this HID
			HidMatch match = matches.get(hid);
			if (match == null) {
				// if there is no match, then continue
				continue;
			}
			
			// Increment/decrement both reads and writes its operand; an event trigger only writes
			// HIDs that lie between its boundaries.
			HidOccurrence occurrence = hid.getOccurrence();
			// check to see if it's assignment
			if (isAssignment) {
				// mark as write and access
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);
			} else {
				// check to see if the HID occurrence is inside the operator
				if (isInsideOperator(occurrence, operator)) {
					// if it's inside, mark as write
					match.setWriteOccurrence(occurrence);
				} 				
			}				
		}		
	}

	/**
	 * Marks the left hand HIDs of a pattern value as writes
	 * 
	 * @param operator the operator to process
	 */
	private void markPatternWrites(RfHidOperator operator) {
		for (IHid hid : operator.getLHHids(flatteningOptions)) {
			// check to see if there is any match for this HID
			HidMatch match = matches.get(hid);
			if (match == null) {
				// if there is no match, then continue
				continue;
			}
			
			// mark as mandatory write, this is the simplest case ever
			match.setWriteOccurrence(hid.getOccurrence());				
		}		
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
	 */
	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	/** Computes if the occurrence is before HidOperator
	 * 
	 * @param occurrence to be checked
	 * @param operator to be checked against
	 * @return true if the occurrence is before the operator
	 */
	private static boolean isBeforeOperator(HidOccurrence occurrence,
			RfHidOperator operator) {
		// The text test is a window: at or after the open boundary and strictly before the
		// operator offset.
		int offset = operator.getOccurrence().getOffset();
		int startOffset = operator.getOpenBoundary();
		int occurrenceOffset = occurrence.getOffset();

		// the offsets of the parent operator
		int byteMapOffset = operator.getOccurrence().getVirtualOffset();
		// the offset of this occurrence
		int byteMapOccOffset = occurrence.getVirtualOffset();

		// if we have complete byteMaps for both parent and this occurrence
		if (byteMapOccOffset != -1 && byteMapOffset != -1) {
			// then compare only the bytemap offsets
			if (byteMapOccOffset < byteMapOffset) {
				return true;
			} else {
				return false;
			}
		}

		// by default, we are in text offset mode
		if (occurrenceOffset < offset && occurrenceOffset >= startOffset) {
			return true;
		}

		return false;
	}
	
	/**
	 * Computes if the given occurrence is inside the HidOperator object
	 * @param occurrence to be checked
	 * @param operator to be checked
	 * @return true if the occurrence is inside the operator, else false
	 */
	private boolean isInsideOperator(HidOccurrence occurrence, HidOperator operator) {
		// Both bounds are strict, so an occurrence exactly on either boundary counts as outside.
		if (occurrence.getOffset() > operator.getOpenBoundary() && 
				occurrence.getOffset() < operator.getCloseBoundary())
		{
			return true;
		}
		
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean visit(IHidObject obj) {
		// The cast holds because getType limits visits to RfHidOperator objects.
		return processOperator((RfHidOperator) obj);
	}	
}
