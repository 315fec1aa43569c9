/*
 * Records, on the HidMatch values of a caller-supplied map, whether each matched hid is read,
 * written or both at each visited operator, and which elements sit on the other side of that
 * operator. The visit method casts each object to RfHidOperator and passes it to processOperator,
 * which picks exactly one recording method. The first that applies is chosen: loop expression,
 * compound assignment, event trigger or increment/decrement, then assignment or procedural
 * force/continuous assign. Position checks against the operator's offsets and boundaries decide
 * whether a left-side hid counts. The parser path stored by setParserPath is attached to every
 * connected-element info built afterwards.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHitConnectedElementInfo;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;

@SuppressWarnings("restriction")
public class SignalReadWriteVisitor implements IHidVisitor {

	/**
	 * Qualifier bit set covering the six assignment kinds; processOperator passes it to
	 * hasOccurrence to decide whether the operator counts as an assignment.
	 */
	private static final long assignQualifiers = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_DECLARATION_ASSIGN,
			HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
			HidOperatorQualifier.IS_ALIAS,
			HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
			HidOperatorQualifier.IS_BLOCKING_ASSIGN,
			HidOperatorQualifier.IS_DEFPARAM_ASSIGN);

	/**
	 * Passed as the flag to setWriteOccurrence, so a write can be marked as coming from a defparam
	 * assignment.
	 */
	private static final long defparamQualifiers = HidUtils.toQualifiersSet(HidOperatorQualifier.IS_DEFPARAM_ASSIGN);

	/**
	 * Every flattenToUniqueHids call here uses these options to ignore constants and objects
	 * inside selects; the set is unmodifiable because all instances share it.
	 */
	private static final Set<HidFlatteningOption> flatteningOptions = Collections.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS,
     																				HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));

	/** The matches to process. */
	private Map<Hid, HidMatch> matches;
	/**
	 * Null until setParserPath is called; it is copied into every SearchHitConnectedElementInfo
	 * built by toConnectedInfos.
	 */
	private ParserPath parserPath;

	/**
	 * The map is kept by reference, and results are written into its HidMatch values, so the
	 * caller reads them from its own map.
	 */
	public SignalReadWriteVisitor( Map<Hid, HidMatch> matches) {
		this.matches = matches;
	}
	

	@Override
	public void setHolder(IHidHolder holder) {
		IRfNamedElement scope = ((RfHidHolder) holder).getScope();
		// Climbs out through enclosing action blocks until it reaches an always block or a scope
		// that is not an action block.
		while ((scope instanceof RfActionBlock) && (!((RfActionBlock) scope).isAlways())) {
			scope = (IRfNamedElement) scope.getEnclosingScope();
			}
	}
	

	/**
	 * Always returns true, whichever branch runs or if none does.
	 */
	public boolean processOperator(RfHidOperator currentOperator) {

		// For operators that are IF conditions, use the operator from within the IF condition
		RfHidOperator operator = currentOperator;
		// Unwraps the condition one level, so every qualifier test below is made on the inner
		// operator.
		if (operator.isIfCondition() && (operator.getLHValue() instanceof RfHidOperator)) {
			operator = (RfHidOperator) operator.getLHValue();
		}

		// 1. Assignments are WRITE occurrences.
		boolean hasAsignQualifiers = operator.hasOccurrence(assignQualifiers);

		// 2. Increments / decrements and signal increments are READ+WRITE.
		boolean isIncrementOrDecrement = operator.isIncrementOrDecrement();
		// A compound assignment is read and written, and it is handled by recordContinuousAssign.
		boolean isSignalIncremented = operator.isCompoundAssignment();

		boolean hasEventTriggerQualifiers = operator.hasOccurrence(HidOperatorQualifier.IS_EVENT_TRIGGER);

		// Procedural force and procedural continuous assigns are recorded like ordinary
		// assignments.
		boolean matchCallsArgumentUsage = operator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
		matchCallsArgumentUsage |= operator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER);

		// The branches are exclusive. For example, an operator that is both a loop expression and
		// an assignment is recorded only as a loop expression.
		if (operator.hasOccurrence(HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {
			recordLoopExpression(operator);
		} else if (isSignalIncremented) {
			recordContinuousAssign(operator);
		} else if(hasEventTriggerQualifiers || isIncrementOrDecrement) {
			recordIncrementOrDecrement(operator, isIncrementOrDecrement);
		} else if (hasAsignQualifiers || matchCallsArgumentUsage) {
			recordAssignment(operator);
		}
		return true;
	}

	/**
	 * Left hids become writes and right hids become reads, and each side is linked to the other as
	 * connected elements.
	 */
	private void recordAssignment(RfHidOperator operator) {
		Set<IHid> lhHids = HidUtils.flattenToUniqueHids(operator.getLHValue(), flatteningOptions);
		Set<IHid> rhHids = HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions);

		for (IHid lhHid : lhHids) {
			HidOccurrence occurrence = lhHid.getOccurrence();

			// A null occurrence is skipped. Release and deassign operators record the write
			// whatever the position; otherwise the hid must come before the operator token.
			if ((occurrence != null) && (isBeforeOperatorEnd(occurrence, operator)
					|| operator.isRelease() || operator.isDeassign())) {
				// Through findMatch, a write to a member of a struct-typed matched parent is
				// recorded on the parent's match.
				HidMatch writeMatch = findMatch(lhHid);
				if (writeMatch == null) {
					continue;
				}
				writeMatch.setWriteOccurrence(occurrence, operator.hasOccurrence(defparamQualifiers));

				// We know the RH values here
				writeMatch.addConnectedElements(toConnectedInfos(rhHids));
			}
		}

		// Process the RH values : Reads / aliases
		for (IHid rhHid : rhHids) {
			// If it is part of the initial objects
			HidMatch readMatch = findMatch(rhHid);
			if (readMatch == null) {
				continue;
			}

			HidOccurrence occurrence = rhHid.getOccurrence();

			// A read occurrence is stored only when the match's RWKind is WRITE; matches of other
			// kinds still get the left-side elements connected.
			if (readMatch.getRWKind() == RWKind.WRITE) {
				readMatch.setReadOccurrence(occurrence);
			}

			// We know the LH values here ...
			readMatch.addConnectedElements(toConnectedInfos(lhHids));
		}

		////////////////////////////////////////////////////////////////////////////////////////
		// Aliases ...
		if (operator.hasOccurrence(HidQualifierCache.IS_ALIAS_QUALIFIER)) {

			// Alias operators use only direct map lookups, not the parent search. For example, if
			// b is matched and every right hid of the alias passes canBeReadOrWritten, b becomes
			// read and write at that occurrence.
			for (IHid rhHid : rhHids) {
				HidMatch readMatch = matches.get(rhHid);
				if (readMatch == null) {
					continue;
				}

				HidOccurrence occurrence = rhHid.getOccurrence();

				// If the matched RH value can be read or written and so can all the other RH values, it is a READ + WRITE place
				if (VlogRfReferencesUtils.canBeReadOrWritten(rhHid.getElement())) {
					// Stays true only while every other right hid passes canBeReadOrWritten. With
					// a single right hid there is nothing to compare, so it stays true.
					boolean otherIsConstants = true;
					for (IHid other : rhHids) {
						if (other == rhHid) {
							continue;
						}
						if (!VlogRfReferencesUtils.canBeReadOrWritten(other.getElement())) {
							otherIsConstants = false;
							break;
						}
					}
					if (otherIsConstants) {
						readMatch.setReadOccurrence(occurrence);
						readMatch.setWriteOccurrence(occurrence);
					}
				}
			}
		}
	}

	/**
	 * Transforms a set of Hids into a set of SearchHitConnectedElementInfo, skipping Hids without an element.
	 */
	private Set<SearchHitConnectedElementInfo> toConnectedInfos(Set<IHid> hids) {

		// The LinkedHashSet keeps the hids' order and drops equal infos; a hid's offset is stored
		// as the column.
		Set<SearchHitConnectedElementInfo> connectedElementInfos = new LinkedHashSet<SearchHitConnectedElementInfo>();
		for (IHid hid : hids) {
			IRfNamedElement element = hid.getElement();
			int line = hid.getLine();
			int colunm = hid.getOffset();
			// Hids with no element are dropped, so the result can be smaller than the input, and
			// an empty input gives an empty set.
			if (element != null) {
				connectedElementInfos.add(new SearchHitConnectedElementInfo(element, line, colunm, this.parserPath));
			}
		}
		return connectedElementInfos;
	}
	
	/**
	 * Lookup a HidMatch for this Hid. If not found, look for a matched parent that qualifies and use its match.
	 * @param hid The hid to look for a match
	 * @return the match or null
	 */
	private HidMatch findMatch(IHid hid) {

		// An exact match always wins over any parent match.
		HidMatch match = matches.get(hid);
		if (match != null) {
			return match;
		}

		// Walks up the parents and returns the first one that is both matched and struct-typed;
		// matched parents that are not struct-typed are passed over. For example, for s.f.g with
		// only s matched and struct-typed, the match of s is returned.
		IHid parentHid = hid.getParentHid();
		while (parentHid != null) {
			if (matches.get(parentHid) != null) {
				if (VlogRfReferencesUtils.isStructTyped(parentHid)) {
					return matches.get(parentHid);
				}
			}
			parentHid = parentHid.getParentHid();
		}

		return null;
	}

	/**
	 * Uses direct lookups only. Increments and decrements become read and write wherever they
	 * appear, while event triggers become writes only inside the operator's boundaries.
	 */
	private void recordIncrementOrDecrement(RfHidOperator operator, boolean isIncrementOrDecrement) {

		// Increments / decrements are read and written, event triggers only written

		for (IHid lhHid : HidUtils.flattenToUniqueHids(operator.getLHValue(), flatteningOptions)) {
			HidMatch match = matches.get(lhHid);
			if (match == null) {
				continue;
			}

			HidOccurrence occurrence = lhHid.getOccurrence();

			if (isIncrementOrDecrement) {
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);

				// We know the RH values here ...
				match.addConnectedElements(toConnectedInfos(HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions)));
			} else if (isWithinOperatorBoundaries(occurrence, operator)) {

				match.setWriteOccurrence(occurrence);

				// We know the RH values here ...
				match.addConnectedElements(toConnectedInfos(HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions)));
			}
		}
	}

	/**
	 * Handles compound assignments: each matched left hid before the operator token becomes both
	 * read and written and is connected to the right hids. Each matched right hid is connected to
	 * all left hids.
	 */
	private void recordContinuousAssign(RfHidOperator operator) {

		Set<IHid> lhHids = HidUtils.flattenToUniqueHids(operator.getLHValue(), flatteningOptions);
		for (IHid lhHid : lhHids) {

			HidMatch match = findMatch(lhHid);
			if (match == null) {
				continue;
			}

			HidOccurrence occurrence = lhHid.getOccurrence();

			// Matches AND OCCURS BEFORE THE OPERATOR
			if (isBeforeOperatorEnd(occurrence, operator)) {
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);

				// record ALL connected elements
				match.addConnectedElements(toConnectedInfos(HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions)));
			}
		}

		// Connect the matched RH values to the LH values
		Set<IRfNamedElement> rhElements = new LinkedHashSet<>();
		Set<IHid> rhHids = HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(operator.getRHValues(), false), flatteningOptions);
		for (IHid rhHid : rhHids) {
			HidMatch match = findMatch(rhHid);
			if (match == null) {
				continue;
			}

			for (IHid lhHid : lhHids) {
				IRfNamedElement lhElement = lhHid.getElement();
				if (lhElement != null) {
					rhElements.add(lhElement);
				}
			}
			match.addConnectedElements(toConnectedInfos(lhHids));
		}
	}

	/**
	 * Acts only when the left value is an access with selects. Matched select hids, and matched
	 * right values of operators among the selects, become both read and written; the left values
	 * of those operators are not examined.
	 */
	private void recordLoopExpression(RfHidOperator operator) {

		if (!(operator.getLHValue() instanceof RfHidAccess)) {
			return;
		}

		RfHidAccess hidAccess = (RfHidAccess) operator.getLHValue();

		List<IHidObject> selects = hidAccess.getSelects();
		if (selects == null || selects.isEmpty()) {
			return;
		}

		for (IHidObject object : selects) {

			if (HidUtils.isHid(object)) {
				Hid hid = (Hid) object;
				HidMatch match = matches.get(hid);
				if (match == null) {
					continue;
				}

				HidOccurrence occurrence = hid.getOccurrence();
				match.setReadOccurrence(occurrence);
				match.setWriteOccurrence(occurrence);
			} else if (HidUtils.isOperator(object)) {

				// Operators among the selects: mark their RH values
				Set<IHid> rhValues = HidUtils.flattenToUniqueHids(OptimizedUtils.listContainerToList(((HidOperator) object).getRHValues(), false),
						flatteningOptions);
				if (rhValues != null && !rhValues.isEmpty()) {
					for (IHid rhValue : rhValues) {
						HidMatch match = matches.get(rhValue);
						if (match == null) {
							continue;
						}

						HidOccurrence occurrence = rhValue.getOccurrence();
						match.setReadOccurrence(occurrence);
						match.setWriteOccurrence(occurrence);
					}
				}
			}
		}
	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	/**
	 * Checks that the occurrence comes before the operator token (by virtual offsets when both are known,
	 * otherwise by offsets, not before the operator's open boundary).
	 */
	private static boolean isBeforeOperatorEnd(HidOccurrence occurrence, RfHidOperator operator) {
		// An offset of -1 means the virtual offset is unknown, and virtual offsets are compared
		// only when both are known. Otherwise the offset must lie in the range from the open
		// boundary up to, but not including, the token. For example, with open boundary 10 and
		// token at 15, offset 12 passes, while 15 and 8 fail.
		int tokenStart = operator.getOccurrence().getOffset();
		int start = operator.getOpenBoundary();
		int occurrenceStart = occurrence.getOffset();
		int vStart = operator.getOccurrence().getVirtualOffset();
		int occurrenceVStart = occurrence.getVirtualOffset();

		if (occurrenceVStart != -1 && vStart != -1) {
			if (occurrenceVStart < vStart) {
				return true;
			} else {
				return false;
			}
		} else {
			if (occurrenceStart < tokenStart && occurrenceStart >= start) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Checks that the occurrence lies strictly between the operator's open and close boundaries.
	 */
	private boolean isWithinOperatorBoundaries(HidOccurrence occurrence, HidOperator operator) {
		// Both ends are excluded. For example, with boundaries 10 and 20, offsets 11 to 19 pass,
		// while 10 and 20 fail.
		if (occurrence.getOffset() > operator.getOpenBoundary() && occurrence.getOffset() < operator.getCloseBoundary()) {
			return true;

		}
		return false;
	}
	
	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
		
	}
	
	@Override
	public boolean visit(IHidObject holder) {
		// The cast assumes the object is an RfHidOperator, the type getType reports; any other
		// type throws ClassCastException.
		return processOperator((RfHidOperator)holder);
	}

}
