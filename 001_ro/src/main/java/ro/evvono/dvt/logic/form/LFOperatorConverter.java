/*
 * Turns one hierarchical-id operator into a list of LFProgram values, each a fan-in (a target hid
 * with the hids that drive it) or a formula that implies other programs. convertOperator picks a
 * handler from the operator's occurrence qualifiers and the constructor options; dispatchOperator
 * applies the same ordered tests but routes to another set of handlers. Assignment-like handlers
 * flatten the left side twice, with and without IGNORE_OBJECTS_IN_SELECTS, and send the targets to
 * emitFanIns or addAssignmentFanIns. Those expand assignment patterns through LFAssignmentContext,
 * and ternary right sides recurse under selector and negated-selector implications. All state is
 * fixed at construction, and convert checks the progress monitor before and after a conversion.
 */
package ro.evvono.dvt.logic.form;

import static ro.evvono.dvt.LanguageKind.VLOG;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_ALIASES;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_ASSOCIATIONS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_COMBINATIONAL_EVENT_CONTROLS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_DECLARATIONS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_NON_BLOCKING_ASSIGNMENTS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS;
import static ro.evvono.dvt.logic.form.LFConverterOptions.IGNORE_SEQUENTIAL_EVENT_CONTROLS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.ALL_BLOCKING_ASSIGN_QUALIFIERS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.ALL_DECLARATION_QUALIFIERS;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.FORMAL_PART_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_ALIAS_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_ASSOCIATION_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER;
import static ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.GoToInfo.GoToInfoSupplier;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * A class helping to translate one HidOperator to a list of LFProgram.
 * Most important options and needed objects are given through constructor, then the converter will process
 * as many operators as needed.
 */
public class LFOperatorConverter {

	/**
	 * Gates which operator kinds are converted; read through contains in the dispatch tests, so it
	 * must be non-null for convertOperator and dispatchOperator.
	 */
	private Set<LFConverterOptions> options;
	/**
	 * Used whenever a target or right side is flattened to hids in the normal way.
	 */
	private Set<HidFlatteningOption> flatteningOptions;
	/**
	 * Derived once in the constructor from flatteningOptions; used for the second flattening of
	 * targets whose selects are translated.
	 */
	private Set<HidFlatteningOption> selectFlatteningOptions;
	/**
	 * Produces the navigation info attached to every formula and fan-in; every call here passes an
	 * empty selection hint.
	 */
	private GoToInfo.GoToInfoSupplier goToInfoSupplier;

	/**
	 * flatteningOptions must be non-null, because withIgnoreObjectsInSelects calls contains on it.
	 */
	public LFOperatorConverter(Set<LFConverterOptions> options,
	      Set<HidFlatteningOption> flatteningOptions, GoToInfo.GoToInfoSupplier goToInfoSupplier, IProgressMonitor monitor) {
		this.options = options;
		this.flatteningOptions = flatteningOptions;
		// same as the flattening options, with the ignore objects in selects option added
		this.selectFlatteningOptions = withIgnoreObjectsInSelects(flatteningOptions);
		this.goToInfoSupplier = goToInfoSupplier;
		// Replacing a null monitor with a NullProgressMonitor lets convert call isCanceled without
		// null checks.
		this.progressMonitor = (monitor != null) ? monitor : new NullProgressMonitor();
	}

	/**
	 * Entry point to operator conversion. Given an operator, this method should collect all information needed
	 * to start the conversion process.
	 * @param anOperator the operator to be converted
	 * @param ancestorElement special handling for structure initialization
	 * @return could be a list of {@link LFProgram}, even empty. 
	 * Null if {@link #progressMonitor} was canceled.
	 */
	public final List<LFProgram> convert(IHidOperator anOperator, IRfNamedElement ancestorElement) {
		// A monitor already canceled skips the conversion entirely.
		if (progressMonitor.isCanceled()) {
			return null;
		}
		List<LFProgram> result = convertOperator(anOperator, ancestorElement);
		// convertOperator never polls the monitor, so a cancellation that happens during the
		// conversion throws away the finished result here.
		if (progressMonitor.isCanceled()) {
			return null;
		}
		return result;
	}

	/**
	 * Returns the caller's own set when it already holds the option; otherwise returns a new
	 * EnumSet copy with it added, e.g. {} gives {IGNORE_OBJECTS_IN_SELECTS}.
	 */
	private static final Set<HidFlatteningOption> withIgnoreObjectsInSelects(
	      Set<HidFlatteningOption> flatteningOptions) {
		if (flatteningOptions.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
			return flatteningOptions;
		}

		// EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
		// EnumSet, so the empty case is built with noneOf.
		EnumSet<HidFlatteningOption> out = (flatteningOptions.isEmpty()) ? EnumSet
		      .<HidFlatteningOption> noneOf(HidFlatteningOption.class) : EnumSet.copyOf(flatteningOptions);
		out.add(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
		return out;
	}

	/**
	 * Tests qualifiers in a fixed order and the first match wins, so an operator that is both an
	 * event control and a declaration is treated as an event control. Alias and select cases go to
	 * convertAlias and convertSelectAssignment, which work through addFormulaPrograms and
	 * addAssignmentFanIns. A null operator or one that matches nothing gives an empty list.
	 */
	@NotNull
	private List<LFProgram> dispatchOperator(final IHidOperator hidOperator, IRfNamedElement context) {
		if (hidOperator == null)
			return Collections.emptyList();

		if (hidOperator.hasOccurrence(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER))
			return convertEventControl(hidOperator);

		if (hidOperator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS)
		      && !options.contains(LFConverterOptions.IGNORE_DECLARATIONS))
			return convertDeclaration(hidOperator, context);

		if (hidOperator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_ASSIGN_QUALIFIERS)
		      && !options.contains(LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS))
			return convertAssignment(hidOperator, context);

		// IGNORE_NON_BLOCKING_ASSIGNMENTS applies only to VLOG operators; non-blocking assignments
		// in any other language are always converted.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)
		      && (hidOperator.getLanguageKind() != LanguageKind.VLOG || !options
		            .contains(LFConverterOptions.IGNORE_NON_BLOCKING_ASSIGNMENTS)))
			return convertAssignment(hidOperator, context);

		// Argument values and pattern values are left out here; pattern value pairs are reached
		// only by expanding an assignment pattern.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_ASSOCIATION_QUALIFIER)
		      && !hidOperator.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)
		      && !options.contains(LFConverterOptions.IGNORE_ASSOCIATIONS)
		      && !hidOperator.hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER))
			return convertAssignment(hidOperator, context);

		if (hidOperator.hasOccurrence(HidQualifierCache.IS_ALIAS_QUALIFIER)
		      && !options.contains(LFConverterOptions.IGNORE_ALIASES))
			return convertAlias(hidOperator, context);

		if (hidOperator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS)
		      && !options.contains(LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS))
			return convertSelectAssignment(hidOperator, context);

		// Non-blocking select assignments are not gated by any option.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER))
			return convertSelectAssignment(hidOperator, context);

		return Collections.emptyList();
	}

	/**
	 * Ternary event controls give no programs. Clock events are gathered with the Verilog helper
	 * first, and with the VHDL helper only when that finds none. Any clock event makes the control
	 * sequential, and the one result is the atomic formula of the operator implying
	 * LFProgram.SEQUENTIAL or LFProgram.COMBINATIONAL.
	 */
	private List<LFProgram> convertEventControl(IHidOperator hidOperator) {
		if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
			return Collections.emptyList(); 
		}

		Set<IHid> clockEvents = new LinkedHashSet<IHid>();
		DesignUtils.collectVLOGClockEventHids(hidOperator, clockEvents, true);
		if (clockEvents.isEmpty()) {
			DesignUtils.collectVHDLClockEventHids(hidOperator, clockEvents, true);
		}

		final boolean isSequential = !clockEvents.isEmpty();

		// && binds tighter than ||, so this reads (combinational and combinational ignored) or
		// (sequential and sequential ignored).
		if (!isSequential && options.contains(LFConverterOptions.IGNORE_COMBINATIONAL_EVENT_CONTROLS)
		      || isSequential && options.contains(LFConverterOptions.IGNORE_SEQUENTIAL_EVENT_CONTROLS))
			return Collections.emptyList();

		return Collections.singletonList(LFFormula.atomic(hidOperator,
		      goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"")).implies(
		      isSequential ? LFProgram.SEQUENTIAL : LFProgram.COMBINATIONAL));

	}

	/**
	 * Flattens the declared left side to objects and keeps each hid. When there is an ancestor
	 * element, an implicit ID hid is looked up as a member of it, for structure initialization.
	 * The hids are then sent to emitFanIns as targets driven by the operator's right-hand values.
	 */
	private List<LFProgram> convertDeclaration(IHidOperator anOperator, 
			IRfNamedElement ancestorElement) {
		
		GoToInfo resultGoToInfo = goToInfoSupplier.get(anOperator.getOccurrence(), "");
		
		List<IHid> fanInHids = new ArrayList<IHid>(4);
		
		HidUtils.flattenToObjects(rhe -> {
			IHid hidFrom = HidUtils.getHidFrom(rhe);
			if (HidUtils.isHidImplicit(hidFrom) && ((IHidImplicit)hidFrom).isID()) {
				if (ancestorElement != null) {
					// Uses the declaration's parser path when the ancestor has a declaration; a
					// failed lookup keeps the original implicit hid.
					IRfNamedElement member = ancestorElement.semanticGetMember(hidFrom.getName(), hidFrom, 
							(ancestorElement != null && ancestorElement.getDeclaration() != null) ? 
									ancestorElement.getDeclaration().getParserPath() : null,
									ancestorElement, null, true, true, false);
					if (member != null) {
						// The substitute hid is built from the resolved member and carries
						// FORMAL_PART_QUALIFIER both in its occurrence and as its qualifier.
						hidFrom = HidUtils.DEFAULT_BUILDERS.buildHid(member.getName(), member, 
								new HidOccurrence(-1, -1, -1, FORMAL_PART_QUALIFIER, null), FORMAL_PART_QUALIFIER);
					}
				}
			}
			
			if (hidFrom != null) {
				fanInHids.add(hidFrom);
			}
			
			// Returns true for every entry, unlike the pattern branches in emitFanIns and
			// addAssignmentFanIns, which return false once they have consumed a pattern.
			return true;
		}, anOperator.getLHValue(), flatteningOptions);
		
		List<LFProgram> result = new ArrayList<>(fanInHids.size());
		
		// No ignored hids are passed, so declarations only get drivers from their right-hand
		// values.
		emitFanIns(fanInHids, OptimizedUtils.listContainerToList(anOperator.getRHValues(), false), Collections.emptyList(), ancestorElement, resultGoToInfo, result);
		
		return result;
	}

	/**
	 * ISContext handed to HidUtils.transformAssignmentPattern. It resolves positional and named
	 * pattern entries against the resolved type of one assignment target. The member list and the
	 * positional element are cached lazily per instance, and a new instance is made for each
	 * target and pattern.
	 */
	private static class LFAssignmentContext implements ISContext {

		private Hid hid;
		private IRfNamedElement element;

		private List<IRfNamedElement> members;
		private IRfNamedElement positionalElement;
		
		/**
		 * Returns null when the type or the hid is missing; callers skip such targets.
		 */
		private static LFAssignmentContext create(IRfNamedElement resolvedElement, Hid hid) {
			if (resolvedElement != null && hid != null) {
				return new LFAssignmentContext(resolvedElement, hid);
			} else {
				return null;
			}
		}
		
		private LFAssignmentContext(IRfNamedElement element, Hid hid) {
			this.element = element;
			this.hid = hid;
		}

		@Override
		public IRfNamedElement calculateCorrespondentByPosition(int no) {
			if (element instanceof IRfListType) {
				IRfListType listType = (IRfListType) element;
				if (listType.isAssociativeArray()) {
					return null;
				} else {
					//To force position field selection, create a dummy elements which will position on all member
					if (positionalElement == null) {
						boolean isVhdl = listType.getLanguageKind() == LanguageKind.VHDL;
						// Created once per context, with arguments that differ for VHDL, and typed
						// by the list's associated type.
						positionalElement = new DummyField("Pos0", isVhdl ? 8192 : 1, 1, 
								listType, listType.getAssociatedType());
					}
					return positionalElement;
				}
			} else if (element instanceof IRfListType) {
				if (positionalElement == null) {
					positionalElement = hid.getElement();
				}
				return positionalElement;
			} else if (element instanceof IRfCompositeTypeElement) {
				if (members == null) {
					Collection<? extends IRfNamedElement> memberIterator = element.getMembers(true, true);
					// A null member collection is not cached, so a later call tries getMembers
					// again.
					if (memberIterator == null) {
						return null;
					}
					members = new ArrayList<>(memberIterator);
				}

				if (no >= 0 && no < members.size()) {
					return members.get(no);
				}
				return null;
			} else {
				return null;
			}
		}

		@Override
		public IRfNamedElement calculateCorrespondentByName(String memberName, IHidObject hidObject,
				IRfNamedElement hidObjectElement) {
			if (element instanceof IRfListType) {
				return null;
			} else if (element instanceof IRfCompositeTypeElement) {
				return element.semanticGetLocalMember(memberName, null, null, null, 
						new HashSet<>(), null, false, true, false);
			} else {
				return null;
			}
		}

		@Override
		public Hid getAssignPatternLHSideHid() {
			return hid;
		}

		@Override
		public boolean isStruct() {
			if (element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement)element).isStruct()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Same algorithm as emitFanIns, used by the dispatchOperator handlers. Plain right-side
	 * entries become driver hids. Each pattern or aggregate is expanded against every left-side
	 * target, and its value pairs become precondition programs. One fan-in per target is then
	 * emitted, all with the same drivers. Nothing happens for a null or empty left side.
	 */
	private void addAssignmentFanIns(final Collection<IHid> leftHandSide, final Collection<IHidObject> rightHandSide,
	      final Collection<IHid> fanInsAlso, final IRfNamedElement context, final GoToInfo goToInfo,
	      final Collection<LFProgram> out) {
		if (leftHandSide == null || leftHandSide.isEmpty())
			return;

		final List<IHid> rightHandSideHids = new ArrayList<IHid>(4);
		final List<LFProgram> rightHandPreCond = new ArrayList<LFProgram>(2);
		final AtomicBoolean hasAggregateOrAssignPattern = new AtomicBoolean(false);
		HidUtils.flattenToObjects(entry -> {
			if (HidUtils.isOperator(entry)
			      && (((HidOperator) entry).isAssignmentPattern() || ((HidOperator) entry).isAggregate())) {
				hasAggregateOrAssignPattern.set(true);
				for (final IHid leftHandSideEntry : leftHandSide) {
					// The context is built from an upward copy of the target; targets that are not
					// Hid instances, or whose type does not resolve, are skipped.
					LFAssignmentContext ctx = createAssignmentContext(copyAsHid(leftHandSideEntry));
					if (ctx == null) {
						continue;
					}
					// fan ins and preconditions are resolved by transforming the
					// pattern in the
					// equivalent occurring pairs
					HidOperator rhs = HidUtils.transformAssignmentPattern((HidOperator) entry, ctx,
					      context, /*considerTransparentTernaries*/false, HidUtils.DEFAULT_BUILDERS);
					// A null result, or the same operator returned unchanged, means the pattern
					// could not be rewritten into pairs.
					if ((rhs == null) || rhs == entry) {
						/*
						 * pattern could not be transformed, skip it
						 */
						continue;
					}
					// Only nodes with IS_PATTERN_VALUE_QUALIFIER are pairs. Each pair's left side
					// is assigned from its right side through addFormulaPrograms, which can
					// recurse here for nested patterns.
					for (IHidObject pairNode : rhs.getRHValues()) {
						if (HidUtils.isOperator(pairNode)
						      && ((IHidOperator) pairNode).hasOccurrence(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER)) {
							IHidOperator pairHidOperator = (IHidOperator) pairNode;
							addFormulaPrograms(
							/*lhs*/
							pairHidOperator.getLHValue(),
							/*rhs*/
							OptimizedUtils.listContainerToList(pairHidOperator.getRHValues(), /*copy*/false),
							/*ignoreObjectsInSelect*/false, context, goToInfo, rightHandPreCond);
						}
					}
				}
				return false;
			}

			IHid elem = HidUtils.getHidFrom(entry);
			if (elem != null)
				rightHandSideHids.add(elem);
			return true;
		}, rightHandSide, flatteningOptions);

		// The collected preconditions become one sequence, added as an implication from the empty
		// formula once per target. For example, two targets give two identical precondition
		// programs before their two fan-ins.
		if (!rightHandPreCond.isEmpty()) {
			int startSize = leftHandSide.size();
			LFProgram precond = LFUtils.sequence(rightHandPreCond);
			for (int i = 0; i < startSize; i++) {
				/*
				 * add the precond for each entry of the left hand
				 * side
				 */
				addProgram(
				/*program*/
				LFUtils.implication(LFFormula.EMPTY_FORMULA, precond), out);
			}
		}

		// add the fan-ins received
		if (fanInsAlso != null && !fanInsAlso.isEmpty()) {
			for (IHid fanIn : fanInsAlso) {
				// Implicit hids among the extra fan-ins never become drivers.
				if (fanIn instanceof HidImplicit)
					continue;
				rightHandSideHids.add(fanIn);
			}
		}

		// With this option, a pattern that produced no driver hids gives no fan-ins, but
		// preconditions already added to out stay.
		if (hasAggregateOrAssignPattern.get() && options != null
		      && options.contains(LFConverterOptions.IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS)
		      && rightHandSideHids.isEmpty()) {
			/*
			 * a pattern was found but no fan ins, thus return
			 * immediately
			 */
			return;
		}

		// create a fan-in for each left hand side entry
		for (IHid leftHandSideEntry : leftHandSide) {
			// Targets for which LFFanIn.create returns null get no fan-in.
			LFFanIn lfFanIn = LFFanIn.create(leftHandSideEntry);
			if (lfFanIn == null)
				continue;
			lfFanIn.addHids(rightHandSideHids);
			lfFanIn.setGoToInfo(goToInfo);
			addProgram(/*program*/LFProgram.fromFanIn(lfFanIn), out);
		}

	}

	/**
	 * Returns null for anything that is not a Hid.
	 */
	private static Hid copyAsHid(IHid src) {
		return HidUtils.isHid(src) ? (((Hid) src).upwardsCopy(true)) : null;
	}

	/**
	 * Resolves the target's element, takes its resolved type if the element is typed, and unwraps
	 * a single level of type alias before building the context. Returns null when no type is
	 * found.
	 */
	private static LFAssignmentContext createAssignmentContext(IHid hid) {
	    IRfNamedElement resolvedElement = HidUtils.getResolvedElement(hid);
	    IRfNamedElement resolvedType = resolvedElement instanceof IRfAssociatedTypeElement ? 
	    		((IRfAssociatedTypeElement)resolvedElement).getResolvedType(true) : null;
	    	
	    if (resolvedType instanceof IRfTypeAliasElement) {
	    	resolvedType = ((IRfTypeAliasElement)resolvedType).getTranslatedType();
	    }
	    	
		LFAssignmentContext context = LFAssignmentContext.create(resolvedType, (Hid)hid);
	    return context;
    }

	/**
	 * Converts a select assignment; objects in selects are ignored when
	 * flattening the left hand side of the selected assignment.
	 */
	private List<LFProgram> convertSelectAssignment(IHidOperator hidOperator, IRfNamedElement context) {
		final GoToInfo goToInfo = goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"");
		final ArrayList<LFProgram> rhsLedPrograms = new ArrayList<LFProgram>();
		LFFormula atomic = LFFormula.atomic(hidOperator.getLHValue(), goToInfo);

		ListContainer<IHidObject> rhsObjects = hidOperator.getRHValues();
		boolean onlyOneScope = rhsObjects.size() == 1;
		if (onlyOneScope) {
			IHidObject firstRhsObj = rhsObjects.get(0);
			boolean badOperator = !HidUtils.isOperator(firstRhsObj);
			if (!badOperator) {
				IHidOperator rhsOperator = (IHidOperator) firstRhsObj;

				addFormulaPrograms(/*lhs*/rhsOperator.getLHValue(),
				      OptimizedUtils.listContainerToList(rhsOperator.getRHValues(), /*copy*/false),
				      /*ignoreObjectsInSelect*/true, context, goToInfo, rhsLedPrograms);
			}

			// selector => sequence of the collected programs
			LFProgram seqOfPreconditions = LFUtils.sequence(rhsLedPrograms);
			// When the sequence is null, the collected programs are returned without the selector.
			if (seqOfPreconditions != null) {
				return Collections.<LFProgram> singletonList(atomic.implies(seqOfPreconditions));
			}
		}
		return rhsLedPrograms;
	}

	/**
	 * Each value in turn is a target driven by all the other values, e.g. values a, b, c give a
	 * from {b, c}, b from {a, c} and c from {a, b}.
	 */
	private List<LFProgram> convertAlias(IHidOperator hidOperator, IRfNamedElement context) {
		final GoToInfo goToInfo = goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"");
		List<IHidObject> values = OptimizedUtils.listContainerToList(hidOperator.getRHValues(), /*copy*/false);
		final ArrayList<LFProgram> out = new ArrayList<LFProgram>();
		for (IHidObject value : values) {
			/* all the other values are fan-ins of this one */
			List<IHidObject> copyOfValues = new ArrayList<IHidObject>(values);
			// remove drops only the first equal element, so with duplicate values one copy of the
			// target stays among its own drivers.
			copyOfValues.remove(value);

			addFormulaPrograms(/*lhs*/value, /*fanIns*/copyOfValues, /*ignoreObjectsInSelect*/false, context, goToInfo,
			      out);
		}
		return out;
	}

	/**
	 * A right side whose first value is a conditional ternary is converted as a tree of selector
	 * implications from that value alone, and any further values are not read. Otherwise all
	 * values drive the flattened targets, with select translation on. An empty right side takes
	 * the plain path.
	 */
	private List<LFProgram> convertAssignment(IHidOperator operator, 
			IRfNamedElement ancestorElement) {
		
		GoToInfo assignGoToInfo = goToInfoSupplier.get(operator.getOccurrence(), "");
		
		List<LFProgram> result = new ArrayList<>();
		ListContainer rhsHids = operator.getRHValues();
		if (rhsHids.isEmpty() || !isConditionalTernary2((IHidObject) rhsHids.get(0))) {
			convertFlattenedTargets(operator.getLHValue(), OptimizedUtils.listContainerToList(rhsHids, false), true, ancestorElement, assignGoToInfo, result);
		} else {
			//convert the ternary assignment
			convertFlattenedTargetsToOperator(operator.getLHValue(), (IHidOperator)rhsHids.get(0), true, ancestorElement, assignGoToInfo, result);
		}
		return result;
	}

	/**
	 * Flattens the target twice. When select flattening gives a different count, the hids found
	 * only by the full flattening are cut out and used as extra drivers of every target. For
	 * example, 3 full hids against 2 select hids leave 1 extra driver. When ignoreObjectsInSelect
	 * is false both names hold the same collection, and the equal sizes keep removeAll from
	 * emptying it.
	 */
	private void addFormulaPrograms(IHidObject lhs, List<IHidObject> rhs, boolean ignoreObjectsInSelect,
	      IRfNamedElement context, GoToInfo goToInfo, List<LFProgram> out) {
		final Collection<IHid> leftHandSide = HidUtils.flattenToHids(lhs, flatteningOptions);
		final Collection<IHid> leftHandSideForPairs = ignoreObjectsInSelect ? HidUtils.flattenToHids(lhs,
		      selectFlatteningOptions) : leftHandSide;

		boolean pairContainsNonConstantPart = false;
		if (leftHandSide.size() != leftHandSideForPairs.size()) {
			pairContainsNonConstantPart = leftHandSide.removeAll(leftHandSideForPairs);
		}
		addAssignmentFanIns(leftHandSideForPairs, rhs,
		      pairContainsNonConstantPart ? leftHandSide : Collections.<IHid> emptyList(), context, goToInfo, out);
	}

	/**
	 * Same target split as addFormulaPrograms, but the right side is a ternary operator handed to
	 * addTernaryPrograms.
	 */
	private void addOperatorPrograms(IHidObject lhs, IHidOperator literal, boolean ignoreObjectsInSelect,
	      IRfNamedElement context, GoToInfo goToInfo, List<LFProgram> out) {
		final Collection<IHid> leftHandSide = HidUtils.flattenToHids(lhs, flatteningOptions);
		final Collection<IHid> leftHandSideForPairs = ignoreObjectsInSelect ? HidUtils.flattenToHids(lhs,
		      selectFlatteningOptions) : leftHandSide;

		boolean pairContainsNonConstantPart = false;
		if (leftHandSide.size() != leftHandSideForPairs.size()) {
			pairContainsNonConstantPart = leftHandSide.removeAll(leftHandSideForPairs);
		}

		addTernaryPrograms(leftHandSideForPairs, literal,
		      pairContainsNonConstantPart ? leftHandSide : Collections.<IHid> emptyList(), context, goToInfo, out);
	}
	
	/**
	 * The ternary's left side is the selector. Region 1 is the true branch and region 0 the false
	 * branch, and the true branch is emitted first. A plain region gives head-implies-program for
	 * each fan-in, while a nested ternary is converted recursively and its whole result sequenced
	 * under one head. For c ? (d ? x : y) : z this gives c implies seq(d implies x, not d implies
	 * y), then not c implies z. regions must hold at least two values.
	 */
	private List<LFProgram> addTernaryPrograms(final Collection<IHid> leftHandSide, final IHidOperator ternaryOperator,
	      final Collection<IHid> otherFanIns, final IRfNamedElement context, GoToInfo goToInfo,
	      final List<LFProgram> out) {
		GoToInfo selectGoToInfo = goToInfoSupplier.get(ternaryOperator.getOccurrence(), /*emptySelectionHint*/"");
		LFFormula selector = LFFormula.atomic(ternaryOperator.getLHValue(), selectGoToInfo);

		ListContainer<IHidObject> regions = ternaryOperator.getRHValues();
		for (int i = 1; i >= 0; i--) {
			final IHidObject rhsObject = regions.get(i);
			LFFormula implicationHead = (i == 1 /*true region*/) ? selector : selector.negate();
			if (!isTernary(rhsObject)) {
				List<LFProgram> regionProgs = new ArrayList<LFProgram>(2);
				addAssignmentFanIns(leftHandSide, Collections.singletonList(rhsObject), otherFanIns, context, goToInfo,
				      regionProgs);
				for (LFProgram branchProgram : regionProgs) {
					out.add(implicationHead.implies(branchProgram));
				}
			} else {
				List<LFProgram> nestedProgs = new ArrayList<LFProgram>(2);
				addTernaryPrograms(leftHandSide, (IHidOperator) rhsObject, otherFanIns, context, goToInfo, nestedProgs);
				out.add(implicationHead.implies(LFUtils.sequence(nestedProgs)));
			}
		}
		return out;
	}

	private boolean isTernary(IHidObject firstRhsObj) {
		if (firstRhsObj instanceof IHidOperator && ((IHidOperator) firstRhsObj).isConditionalTernary()) {
			return true;
		}
		return false;
	}

	/**
	 * Lets helpers that may return null add their result without a check.
	 */
	private void addProgram(LFProgram program, Collection<LFProgram> result) {
		if (program == null) {
			return;
		}
		result.add(program);
	}
	/**
	 * Never null after construction.
	 */
	private IProgressMonitor progressMonitor;

	/**
	 * Dispatch used by convert, with the same order of qualifier tests as dispatchOperator, so the
	 * first match wins. Aliases go to convertAliases, and both blocking and non-blocking select
	 * assignments go to convertBlockingSelectAssign.
	 */
	@NotNull
	private List<LFProgram> convertOperator(
			IHidOperator operator,
			IRfNamedElement ancestorElement) {
		
		if (operator == null) {
			return Collections.emptyList();
		}

		if (operator.hasOccurrence(IS_EVENT_CONTROL_QUALIFIER)) {
			return convertEventControl(operator);
		}
		
		if (operator.hasOccurrence(ALL_DECLARATION_QUALIFIERS) && 
				!options.contains(IGNORE_DECLARATIONS)) {
			return convertDeclaration(operator, ancestorElement);
		}
		
		if (operator.hasOccurrence(ALL_BLOCKING_ASSIGN_QUALIFIERS) && 
				!options.contains(IGNORE_BLOCKING_ASSIGNMENTS)) {
			return convertAssignment(operator, ancestorElement);
		}

		// Only VLOG non-blocking assignments can be skipped by IGNORE_NON_BLOCKING_ASSIGNMENTS.
		if (operator.hasOccurrence(IS_NONBLOCKING_ASSIGN_QUALIFIER) && 
				(operator.getLanguageKind() != VLOG || !options.contains(IGNORE_NON_BLOCKING_ASSIGNMENTS))) {
			return convertAssignment(operator, ancestorElement);
		}
		
		if (operator.hasOccurrence(IS_ASSOCIATION_QUALIFIER) && 
				!operator.hasOccurrence(IS_ARGUMENT_VALUE_QUALIFIER) && 
				!options.contains(IGNORE_ASSOCIATIONS) &&
				!operator.hasOccurrence(IS_PATTERN_VALUE_QUALIFIER)) {
			return convertAssignment(operator, ancestorElement);
		}

		if (operator.hasOccurrence(IS_ALIAS_QUALIFIER) && 
				!options.contains(IGNORE_ALIASES)) {
			return convertAliases(operator, ancestorElement);
		}

		if (operator.hasOccurrence(ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS) &&
				!options.contains(IGNORE_BLOCKING_ASSIGNMENTS)) {
			return convertBlockingSelectAssign(operator, ancestorElement);
		}
		
		if (operator.hasOccurrence(IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER)) {
			return convertBlockingSelectAssign(operator, ancestorElement);
		}

		return Collections.emptyList();
	}
	
	/**
	 * Flattens the right side to objects. Plain entries become driver hids, while each assignment
	 * pattern or aggregate is rewritten per target through an LFAssignmentContext. Each pattern
	 * value pair is converted through convertFlattenedTargets without select translation into
	 * patternPrograms. Pattern programs come first in result, then one fan-in per target, all with
	 * the same drivers and navigation info.
	 */
	private void emitFanIns(Collection<IHid> leftHids, Collection<IHidObject> rightHids, 
			Collection<IHid> ignoredHids, IRfNamedElement ancestorElement, GoToInfo resultGoToInfo, 
			Collection<LFProgram> result) {
		
		if (leftHids == null || leftHids.isEmpty()) {
			return;
		}
		
		List<IHid> rightHidsToEmit = new ArrayList<IHid>(4);
		List<LFProgram> patternPrograms = new ArrayList<>(2);
		AtomicBoolean hasAssignPattern = new AtomicBoolean(false); 

		HidUtils.flattenToObjects(rhe-> {
			if (HidUtils.isOperator(rhe) && (((HidOperator)rhe).isAssignmentPattern() || ((HidOperator)rhe).isAggregate())) {
				hasAssignPattern.set(true);
				for (IHid lhsHid : leftHids) {
					LFAssignmentContext context = createAssignmentContext(copyHidUpwards(lhsHid));
					if (context == null) {
						continue;
					}
					HidOperator assignPatternSubstituition = HidUtils.transformAssignmentPattern((HidOperator)rhe, context, ancestorElement, false, 
	            			HidUtils.DEFAULT_BUILDERS);
					
					if (assignPatternSubstituition == null || assignPatternSubstituition == rhe) {
						continue;
					}
					
					for (IHidObject rhsHidObj : assignPatternSubstituition.getRHValues()) {
						if (!HidUtils.isOperator(rhsHidObj)) {
							continue;
						}
						if (!((HidOperator)rhsHidObj).hasOccurrence(IS_PATTERN_VALUE_QUALIFIER)) {
							continue;
						}
						HidOperator patternValueOperator = (HidOperator)rhsHidObj;
						convertFlattenedTargets(patternValueOperator.getLHValue(), OptimizedUtils.listContainerToList(patternValueOperator.getRHValues(), false), false, 
								ancestorElement, resultGoToInfo, patternPrograms);
					}
				}
				
				// Returning false after the pattern has been expanded, where plain entries return
				// true.
				return false;
			}

			IHid hidFrom = HidUtils.getHidFrom(rhe);
			if (hidFrom != null) {
				rightHidsToEmit.add(hidFrom);
			}
			return true;
		}, rightHids, flatteningOptions);
		

		// The pattern programs become one sequence, added as an empty-formula implication once per
		// target, so two targets give two identical programs; a null implication is dropped by
		// addProgram.
		if (!patternPrograms.isEmpty()) {
			int size = leftHids.size();
			LFProgram patterns = LFUtils.sequenceAll(patternPrograms);
			for (int i = 0; i < size; i++) {
				addProgram(LFUtils.implication(LFFormula.EMPTY_FORMULA, patterns), result);
			}
		}
		

		if (ignoredHids != null && !ignoredHids.isEmpty()) {
			for (IHid ignored : ignoredHids) {
				// Implicit hids among the ignored targets never become drivers.
				if (ignored instanceof HidImplicit) {
					continue;
				}
				
				rightHidsToEmit.add(ignored);
			}
		}
		
		// With this option, a pattern that yielded no driver hids ends the call before any fan-in
		// is made; pattern programs already added stay.
		if (hasAssignPattern.get() && options != null && 
				options.contains(IGNORE_NULL_DRIVERS_ASSOCIATIONS_IN_ASSIGNMENT_PATTERNS) && 
				rightHidsToEmit.isEmpty()) {
			return;
		}
		
		for (IHid leftHid : leftHids) {
			LFFanIn fanIn = LFFanIn.create(leftHid);
			if (fanIn == null) {
				continue;
			}
			
			fanIn.addHids(rightHidsToEmit);
			fanIn.setGoToInfo(resultGoToInfo);
			
			addProgram(LFProgram.fromFanIn(fanIn), result);
		}
	}

	/**
	 * Returns null for anything that is not a Hid, so createAssignmentContext then finds no
	 * element.
	 */
	private static Hid copyHidUpwards(
                                      IHid lhsHid) {
	    return HidUtils.isHid(lhsHid) ? ((Hid)lhsHid).upwardsCopy(true) : null;
    }

	/**
	 * Handles both blocking and non-blocking select assignments. With exactly one right-hand value
	 * that is an operator, its left side is assigned from its right side with select translation,
	 * and the select's left side, as an atomic formula, implies the sequence of all those
	 * programs. With zero or several right-hand values the result is empty.
	 */
	private List<LFProgram> convertBlockingSelectAssign(IHidOperator operator, 
			IRfNamedElement ancestorElement) {
		GoToInfo resultGoToInfo = goToInfoSupplier.get(operator.getOccurrence(), "");
		
		List<LFProgram> result = new ArrayList<>();
		LFFormula resultFormula = LFFormula.atomic(operator.getLHValue(), resultGoToInfo);
		ListContainer rhValues = operator.getRHValues();
		if (rhValues.size() == 1) {
			IHidObject selectAssign = (IHidObject)rhValues.get(0);
			if (HidUtils.isOperator(selectAssign)) {
				IHidOperator operatorSelectAssign = (IHidOperator) selectAssign;
				convertFlattenedTargets(operatorSelectAssign.getLHValue(), 
						OptimizedUtils.listContainerToList(operatorSelectAssign.getRHValues(), false), true, 
						ancestorElement, resultGoToInfo, result);
			}
			
			LFProgram selectAssignProgram = LFUtils.sequenceAll(result);
			// When sequenceAll gives null, the unwrapped programs are returned.
			if (selectAssignProgram != null) {
				return Collections.singletonList(resultFormula.implies(selectAssignProgram));
			}
		}
		return result;
	}

	/**
	 * Each element in turn is a target driven by all the others, without select translation;
	 * remove drops only the first equal element.
	 */
	private List<LFProgram> convertAliases(IHidOperator operator, 
			IRfNamedElement ancestorElement) {
		GoToInfo aliasGoToInfo = goToInfoSupplier.get(operator.getOccurrence(), "");
		List<IHidObject> elements = OptimizedUtils.listContainerToList(operator.getRHValues(), false);
		
		List<LFProgram> result = new ArrayList<>();
		for (IHidObject aliasRoot : elements) {
			List<IHidObject> others = new ArrayList<>(elements);
			others.remove(aliasRoot);	
			convertFlattenedTargets(aliasRoot, others, false, ancestorElement, aliasGoToInfo, result);
		}
		return result;
	}

	/**
	 * Shared target split for the convertOperator handlers. When translateSelects is true and
	 * select flattening gives fewer or other hids, removeAll leaves in targetHids only the hids
	 * the select flattening dropped, and these drive every target. When translateSelects is false
	 * both names hold one collection, and the equal sizes keep it intact.
	 */
	private void convertFlattenedTargets(IHidObject targetHidObj, List<IHidObject> rightHidObjs,
			boolean translateSelects, IRfNamedElement ancestorElement, GoToInfo resultGoToInfo, List<LFProgram> result) {
		
		Collection<IHid> targetHids = HidUtils.flattenToHids(targetHidObj, flatteningOptions);
		Collection<IHid> selectTargetHids = translateSelects ? 
				HidUtils.flattenToHids(targetHidObj, selectFlatteningOptions) :
				targetHids;
		
		boolean hasIgnored = false;
		if (targetHids.size() != selectTargetHids.size()) {
			//we have selects else objects anyway
			//remove from selected all hids we had with flattening options WITHOUT ignore objects selects option
			//we will use this collection as ignored fan inns
			hasIgnored = targetHids.removeAll(selectTargetHids);
		}
		
		// The ignored list is passed only when removeAll actually removed something.
		emitFanIns(selectTargetHids, rightHidObjs, hasIgnored ? targetHids : Collections.emptyList(), 
				ancestorElement, resultGoToInfo, result);
	}
	
	/**
	 * Same target split as convertFlattenedTargets, but the right side is a ternary operator
	 * handed to convertConditionalPair.
	 */
	private void convertFlattenedTargetsToOperator(IHidObject targetHidObj, IHidOperator rightHidOperator,
			boolean translateSelects, IRfNamedElement ancestorElement, GoToInfo resultGoToInfo, List<LFProgram> result) {
		
		Collection<IHid> targetHids = HidUtils.flattenToHids(targetHidObj, flatteningOptions);
		Collection<IHid> selectTargetHids = translateSelects ? 
				HidUtils.flattenToHids(targetHidObj, selectFlatteningOptions) :
				targetHids;
		
		boolean hasIgnored = false;
		if (targetHids.size() != selectTargetHids.size()) {
			//we have selects else objects anyway
			//remove from selected all hids we had with flattening options WITHOUT ignore objects selects option
			//we will use this collection as ignored fan inns
			hasIgnored = targetHids.removeAll(selectTargetHids);
		}
		
		convertConditionalPair(selectTargetHids, rightHidOperator, hasIgnored ? targetHids : Collections.emptyList(), 
				ancestorElement, resultGoToInfo, result);
	}
	
	/**
	 * Mirrors addTernaryPrograms on emitFanIns. Region 1 is the true branch and gets the selector
	 * formula, and region 0 gets its negation. A plain region wraps each program emitFanIns makes,
	 * while a nested ternary recurses and its result is joined with sequenceAll under one head.
	 * For c ? x : y this gives c implies fan-in from x, then not c implies fan-in from y.
	 */
	private List<LFProgram> convertConditionalPair(Collection<IHid> targetHids,
			IHidOperator rightHidOperator, Collection<IHid> ignoredTargetHids,
			IRfNamedElement ancestorElement, GoToInfo resultGoToInfo, List<LFProgram> result) {

		GoToInfo pairGoToInfo = goToInfoSupplier.get(rightHidOperator.getOccurrence(), "");
		LFFormula resultFormula = LFFormula.atomic(rightHidOperator.getLHValue(), pairGoToInfo);

		for (int i = 1; i >= 0; i--) {
			IHidObject rhsObj = rightHidOperator.getRHValues().get(i);
			LFFormula resultFormula2 = i == 1 ? resultFormula : resultFormula.negate();

			if (!isConditionalTernary2(rhsObj)) {
				List<LFProgram> pairResult = new ArrayList<>(2);
				emitFanIns(targetHids, Collections.singletonList(rhsObj), ignoredTargetHids, 
						ancestorElement, resultGoToInfo, pairResult);

				for (LFProgram pairIthResult : pairResult) {
					result.add(resultFormula2.implies(pairIthResult));
				}
			} else {
				List<LFProgram> rightHidOperatorResult = new ArrayList<>(2);

				convertConditionalPair(targetHids, (IHidOperator)rhsObj, ignoredTargetHids, 
						ancestorElement, resultGoToInfo, rightHidOperatorResult);

				LFProgram ithResult = LFUtils.sequenceAll(rightHidOperatorResult);
				result.add(resultFormula2.implies(ithResult));
			}
		}

		return result;
	}

	/**
	 * True only for an IHidOperator that reports itself as a conditional ternary; the same test as
	 * isTernary.
	 */
	private boolean isConditionalTernary2(IHidObject rhsObj) {
		if (rhsObj instanceof IHidOperator) {
			if (((IHidOperator)rhsObj).isConditionalTernary()) {
				return true;
			}
		}
		return false;
	}
}
