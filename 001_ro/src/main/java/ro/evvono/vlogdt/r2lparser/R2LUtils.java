/*
 * Supplies the comparators that order code-completion results. Proposal comparators rank by
 * relevance, highest first, and by case-insensitive display string. Verilog element comparators
 * rank named elements first by a pattern comparator built from the typed text, then by a fixed
 * kind order. The proposal comparators are shared static instances, and byRelevanceThenName
 * composes them on each call. patternOrder replaces the static nameFilter on every call before
 * chaining it with elementKindOrder, and the comparator it returns keeps the pattern of its own
 * call.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LCompletionProposal;
import ro.evvono.dvt.r2lparser.DVTR2LUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

public class R2LUtils {

	// ---------------------------------------------------------------------------
	// Comparators used between general completion proposals 
	// ---------------------------------------------------------------------------
	
	private static Comparator<DVTR2LCompletionProposal> byRelevance = new Comparator() {
		// Orders by descending relevance: a proposal with relevance 5 against one with 3 returns
		// -1, so the 5 sorts first. Equal values give 0, so a following comparator can break the
		// tie. Using > and < instead of subtracting the two values means large relevances cannot
		// overflow into a wrong sign.
		public int compareProposals(DVTR2LCompletionProposal left, DVTR2LCompletionProposal right) {
			if (left.getRelevance() > right.getRelevance()) {
				return -1;
			} else if (left.getRelevance() < right.getRelevance()) {
				return 1;
			} else {
				return 0;
			}
		}
		// The anonymous class implements the raw Comparator, so this bridge casts both arguments,
		// and any object that is not a DVTR2LCompletionProposal throws ClassCastException.
		@Override
		public int compare(Object left, Object right) {
			return compareProposals((DVTR2LCompletionProposal)left, (DVTR2LCompletionProposal)right);
		}
	};

	private static Comparator<DVTR2LCompletionProposal> byName = new Comparator() {
		// Ignores case, so "Foo" and "foo" tie with 0 and "abc" sorts before "Bar".
		public int compareProposals(DVTR2LCompletionProposal left, DVTR2LCompletionProposal right) {
			return left.getDisplayString().compareToIgnoreCase(right.getDisplayString());
		}
		@Override
		public int compare(Object left, Object right) {
			return compareProposals((DVTR2LCompletionProposal)left, (DVTR2LCompletionProposal)right);
		}
	};
	
	/**
	 * Builds a new composed comparator on each call, in which relevance decides first and only
	 * proposals of equal relevance fall through to the display-string order. For relevances 7, 3,
	 * 3 with names "c", "b", "A", the result is c, A, b.
	 */
	public static Comparator<DVTR2LCompletionProposal> byRelevanceThenName() {
		return byRelevance.thenComparing(byName);
	}

	public static Comparator<DVTR2LCompletionProposal> getByName() {
		return byName;
	}

	public static Comparator<DVTR2LCompletionProposal> getByRelevance() {
		return byRelevance;
	}
	
	// ---------------------------------------------------------------------------
	// Comparators used between specific verilog proposals
	// ---------------------------------------------------------------------------
	private static Comparator<IRfNamedElement> nameFilter = DVTR2LUtils.createPatternComparator("", true, LanguageKind.VLOG);
	
	/**
	 * Delegates to DVTR2LUtils for a Verilog match comparator built from the pattern; each call
	 * makes a fresh instance and, unlike patternOrder, touches no static state.
	 */
	public static Comparator<IRfNamedElement> matchOrder(String pattern) {
		return DVTR2LUtils.createMatchComparator(pattern, true, LanguageKind.VLOG);
	}
	
	/**
	 * Overwrites the shared nameFilter with a comparator for the new pattern, then chains
	 * elementKindOrder, so elements the pattern comparator ranks equal are ordered by kind and
	 * name. thenComparing is invoked on the instance just created, so a comparator returned
	 * earlier keeps its own pattern after later calls replace the field. elementKindOrder is
	 * assigned during class initialization, so it is already set when this runs.
	 */
	public static Comparator<? super IRfNamedElement> patternOrder(String completionPattern) {
		nameFilter = DVTR2LUtils.createPatternComparator(completionPattern, true, LanguageKind.VLOG);
		return nameFilter.thenComparing(elementKindOrder);
	}
	
	/**
	 * Helps the UI to order elements in a decreasing order in terms of relevance
	 */
	private final static Comparator<IRfNamedElement> elementKindOrder = new Comparator() {
		// Walks a fixed series of kind categories in order, and the first category containing
		// either argument decides. If both are in it they are ordered by case-insensitive name; if
		// only one is, that one sorts first. Example: an enum element field RED against a function
		// get returns -1 from the first block, so RED precedes get whatever the names.
		public int compareElements(IRfNamedElement left, IRfNamedElement right) {
			// Ranking applies only when both arguments are RfNamedElement; any other pair is
			// reported as equal with 0.
			if (left instanceof RfNamedElement && right instanceof RfNamedElement) {

				// enum fields
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isEnumElement() && ((RfField)right).isEnumElement()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isEnumElement()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isEnumElement()) {
					return 1;
				}
				
				// events
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isEvent() && ((RfField)right).isEvent()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isEvent()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isEvent()) {
					return 1;
				}

				// function/task arguments
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isArgument() && ((RfField)right).isArgument()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isArgument()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isArgument()) {
					return 1;
				}

				// variables
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isVariable() && ((RfField)right).isVariable()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isVariable()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isVariable()) {
					return 1;
				}

				// coverpoints
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isCoverpoint() && ((RfField)right).isCoverpoint()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isCoverpoint()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isCoverpoint()) {
					return 1;
				}

				// parameters
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isParameter() && ((RfField)right).isParameter()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isParameter()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isParameter()) {
					return 1;
				}

				// type parameters
				if (left instanceof RfField && right instanceof RfField && ((RfField)left).isTypeParameter() && ((RfField)right).isTypeParameter()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && ((RfField)left).isTypeParameter()) {
					return -1;
				} else if (right instanceof RfField && ((RfField)right).isTypeParameter()) {
					return 1;
				}

				// other fields (neither instances nor ports)
				if (left instanceof RfField && right instanceof RfField && !(left instanceof RfInstance) && !(right instanceof RfInstance) && !(left instanceof RfPort) && !(right instanceof RfPort)) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && !(left instanceof RfInstance) && !(left instanceof RfPort)) {
					return -1;
				} else if (right instanceof RfField && !(right instanceof RfInstance) && !(right instanceof RfPort)) {
					return 1;
				}

				// ports
				if (left instanceof RfPort && right instanceof RfPort) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfPort) {
					return -1;
				} else if (right instanceof RfPort) {
					return 1;
				}

				// remaining fields
				if (left instanceof RfField && right instanceof RfField && !(left instanceof RfPort) && !(right instanceof RfPort)) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfField && !(left instanceof RfPort)) {
					return -1;
				} else if (right instanceof RfField && !(right instanceof RfPort)) {
					return 1;
				}

				// modports
				if (left instanceof RfModport && right instanceof RfModport) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfModport) {
					return -1;
				} else if (right instanceof RfModport) {
					return 1;
				}

				// constraints
				if (left instanceof RfConstraint && right instanceof RfConstraint) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfConstraint) {
					return -1;
				} else if (right instanceof RfConstraint) {
					return 1;
				}

				// functions
				if (left instanceof RfFunction && right instanceof RfFunction && ((RfFunction)left).isFunction() && ((RfFunction)right).isFunction()) {
					if (left instanceof RfPredefinedFunction && !(right instanceof RfPredefinedFunction)) {
						return 1;
					} else if (right instanceof RfPredefinedFunction && !(left instanceof RfPredefinedFunction)) {
						return -1;
					} else if (left.getName().startsWith("$") && right.getName().startsWith("$")) {
						return left.getName().compareToIgnoreCase(right.getName());
					} else if (left.getName().startsWith("$")) {
						return 1;
					} else if (right.getName().startsWith("$")) {
						return -1;
					}
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfFunction && ((RfFunction)left).isFunction()) {
					return -1;
				} else if (right instanceof RfFunction && ((RfFunction)right).isFunction()) {
					return 1;
				}

				// constructor 
				if (left instanceof RfFunction && right instanceof RfFunction && ((RfFunction)left).isConstructor() && ((RfFunction)right).isConstructor()) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfFunction && ((RfFunction)left).isConstructor()) {
					return -1;
				} else if (right instanceof RfFunction && ((RfFunction)right).isConstructor()) {
					return 1;
				}

				// tasks 
				if (left instanceof RfFunction && right instanceof RfFunction) {
					if (left instanceof RfPredefinedFunction && !(right instanceof RfPredefinedFunction)) {
						return 1;
					} else if (right instanceof RfPredefinedFunction && !(left instanceof RfPredefinedFunction)) {
						return -1;
					} else if (left.getName().startsWith("$") && right.getName().startsWith("$")) {
						return left.getName().compareToIgnoreCase(right.getName());
					} else if (left.getName().startsWith("$")) {
						return 1;
					} else if (right.getName().startsWith("$")) {
						return -1;
					}
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfFunction) {
					return -1;
				} else if (right instanceof RfFunction) {
					return 1;
				}

				// sequences & properties
				if (left instanceof RfPropertySequence && right instanceof RfPropertySequence) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfPropertySequence) {
					return -1;
				} else if (right instanceof RfPropertySequence) {
					return 1;
				}

				// type aliases 
				if (left instanceof RfTypeAlias && right instanceof RfTypeAlias) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfTypeAlias) {
					return -1;
				} else if (right instanceof RfTypeAlias) {
					return 1;
				}

				// classes 
				if (left instanceof RfClass && right instanceof RfClass) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfClass) {
					return -1;
				} else if (right instanceof RfClass) {
					return 1;
				}

				// sequences & properties
				if (left instanceof RfPropertySequence && right instanceof RfPropertySequence) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfPropertySequence) {
					return -1;
				} else if (right instanceof RfPropertySequence) {
					return 1;
				}

				// clocking blocks
				if (left instanceof RfClockingBlock && right instanceof RfClockingBlock) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfClockingBlock) {
					return -1;
				} else if (right instanceof RfClockingBlock) {
					return 1;
				}

				// interfaces
				if (left instanceof RfInterface && right instanceof RfInterface) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfInterface) {
					return -1;
				} else if (right instanceof RfInterface) {
					return 1;
				}

				// modules
				if (left instanceof RfModule && right instanceof RfModule) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfModule) {
					return -1;
				} else if (right instanceof RfModule) {
					return 1;
				}

				// programs
				if (left instanceof RfProgram && right instanceof RfProgram) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfProgram) {
					return -1;
				} else if (right instanceof RfProgram) {
					return 1;
				}

				// instances
				if (left instanceof RfInstance && right instanceof RfInstance) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfInstance) {
					return -1;
				} else if (right instanceof RfInstance) {
					return 1;
				}

				// packages
				if (left instanceof RfPackage && right instanceof RfPackage) {
					return left.getName().compareToIgnoreCase(right.getName());
				} else if (left instanceof RfPackage) {
					return -1;
				} else if (right instanceof RfPackage) {
					return 1;
				}
				
				// Elements of none of the listed kinds are ordered by name alone.
				return left.getName().compareToIgnoreCase(right.getName());
			} else {
				return 0;
			}
		}
		// Bridge for the raw Comparator; an argument that is not an IRfNamedElement throws
		// ClassCastException.
		@Override
		public int compare(Object left, Object right) {
			return compareElements((IRfNamedElement)left, (IRfNamedElement)right);
		}
	};
	

}
