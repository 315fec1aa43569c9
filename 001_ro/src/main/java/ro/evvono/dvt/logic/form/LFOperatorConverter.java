package ro.evvono.dvt.logic.form;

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

public class LFOperatorConverter {
	private Set<LFConverterOptions> options;
	private Set<HidFlatteningOption> flatteningOptions;
	private Set<HidFlatteningOption> selectFlatteningOptions;
	private GoToInfo.GoToInfoSupplier goToInfoSupplier;
	private IProgressMonitor monitor;

	public LFOperatorConverter(Set<LFConverterOptions> options,
	      Set<HidFlatteningOption> flatteningOptions, GoToInfo.GoToInfoSupplier goToInfoSupplier, IProgressMonitor monitor) {
		this.options = options;
		this.flatteningOptions = flatteningOptions;
		// same as the flattening options, with the ignore objects in selects option added
		this.selectFlatteningOptions = withIgnoreObjectsInSelects(flatteningOptions);
		this.goToInfoSupplier = goToInfoSupplier;
		// A null monitor is replaced so later isCanceled calls need no null check.
		this.monitor = (monitor != null) ? monitor : new NullProgressMonitor();
	}

	public final List<LFProgram> convert(IHidOperator hidOperator, IRfNamedElement context) {
		// Cancellation is checked before and after conversion; a cancelled run returns null
		// instead of a partial result.
		if (monitor.isCanceled())
			return null;
		List<LFProgram> out = dispatchOperator(hidOperator, context);
		if (monitor.isCanceled())
			return null;
		return out;
	}

	private static final Set<HidFlatteningOption> withIgnoreObjectsInSelects(
	      Set<HidFlatteningOption> flatteningOptions) {
		// The input set is returned as is when it already has the option, so the two option sets
		// may be the same instance.
		if (flatteningOptions.contains(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS)) {
			return flatteningOptions;
		}

		// EnumSet.copyOf throws on an empty non-EnumSet collection, so the empty case is built
		// with noneOf.
		EnumSet<HidFlatteningOption> out = (flatteningOptions.isEmpty()) ? EnumSet
		      .<HidFlatteningOption> noneOf(HidFlatteningOption.class) : EnumSet.copyOf(flatteningOptions);
		out.add(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
		return out;
	}

	@NotNull
	private List<LFProgram> dispatchOperator(final IHidOperator hidOperator, IRfNamedElement context) {
		if (hidOperator == null)
			return Collections.emptyList();

		// The checks run in this order and the first match wins, so an operator with several
		// qualifiers is converted only once, as the earliest matching kind.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER))
			return convertEventControl(hidOperator);

		if (hidOperator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS)
		      && !options.contains(LFConverterOptions.IGNORE_DECLARATIONS))
			return convertDeclaration(hidOperator, context);

		if (hidOperator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_ASSIGN_QUALIFIERS)
		      && !options.contains(LFConverterOptions.IGNORE_BLOCKING_ASSIGNMENTS))
			return convertAssignment(hidOperator, context);

		// The ignore option for non-blocking assignments only applies to Verilog; for other
		// languages they are always converted.
		if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)
		      && (hidOperator.getLanguageKind() != LanguageKind.VLOG || !options
		            .contains(LFConverterOptions.IGNORE_NON_BLOCKING_ASSIGNMENTS)))
			return convertAssignment(hidOperator, context);

		// Associations that are argument values or pattern values are not converted as
		// assignments.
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

		if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER))
			return convertSelectAssignment(hidOperator, context);

		// Operators with no handled qualifier, or whose kind is ignored by the options, yield an
		// empty list, never null.
		return Collections.emptyList();
	}

	private List<LFProgram> convertEventControl(IHidOperator hidOperator) {
		// Ternary event controls produce no programs.
		if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR) {
			return Collections.emptyList(); 
		}

		Set<IHid> clockEvents = new LinkedHashSet<IHid>();
		DesignUtils.collectVLOGClockEventHids(hidOperator, clockEvents, true);
		if (clockEvents.isEmpty()) {
			DesignUtils.collectVHDLClockEventHids(hidOperator, clockEvents, true);
		}

		final boolean isSequential = !clockEvents.isEmpty();

		if (!isSequential && options.contains(LFConverterOptions.IGNORE_COMBINATIONAL_EVENT_CONTROLS)
		      || isSequential && options.contains(LFConverterOptions.IGNORE_SEQUENTIAL_EVENT_CONTROLS))
			return Collections.emptyList();

		return Collections.singletonList(LFFormula.atomic(hidOperator,
		      goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"")).implies(
		      isSequential ? LFProgram.SEQUENTIAL : LFProgram.COMBINATIONAL));

	}

	private List<LFProgram> convertDeclaration(final IHidOperator hidOperator, final IRfNamedElement context) {
		final GoToInfo goToInfo = goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"");

		// flatten to Hids in order to create the FanIns
		final List<IHid> leftHandSide = new ArrayList<IHid>(4);
		HidUtils.flattenToObjects(entry -> {
			IHid elem = HidUtils.getHidFrom(entry);

			// resolve implicit IDs on the left hand side to the matching member of the context
			if (HidUtils.isHidImplicit(elem) && ((IHidImplicit) elem).isID() && context != null) {
				IRfNamedElement firstMbr = context.semanticGetMember(elem.getName(), elem,
				      context != null && context.getDeclaration() != null ? context.getDeclaration().getParserPath()
				            : null, context, /*boundObject*/null, true, /*includeInheritance*/true,
				      /*includeAggrOnly*/false);
				if (firstMbr != null) {
					elem = HidUtils.DEFAULT_BUILDERS.buildHid(firstMbr.getName(), firstMbr, new HidOccurrence(-1, -1,
					      -1, HidQualifierCache.FORMAL_PART_QUALIFIER, null), HidQualifierCache.FORMAL_PART_QUALIFIER);
				}
			}

			if (elem != null)
				leftHandSide.add(elem);
			return true;
		}, hidOperator.getLHValue(), flatteningOptions);

		// Declarations pass no extra fan-ins; every right hand side value drives every flattened
		// left hand side hid.
		List<LFProgram> out = new ArrayList<LFProgram>(leftHandSide.size());
		addAssignmentFanIns(leftHandSide, OptimizedUtils.listContainerToList(hidOperator.getRHValues(), /*copy*/false),
		      Collections.<IHid> emptyList(), context, goToInfo, out);
		return out;
	}

	private static class LFAssignmentContext implements ISContext {
		private IRfNamedElement element;
		private Hid hid;
		private List<IRfNamedElement> members;
		// element returned for positional matches in list types
		private IRfNamedElement dummyField;

		private static LFAssignmentContext create(IRfNamedElement element, Hid hid) {
			if (element == null || hid == null) {
				return null;
			}
			return new LFAssignmentContext(element, hid);
		}

		private LFAssignmentContext(IRfNamedElement element, Hid hid) {
			this.element = element;
			this.hid = hid;
		}

		@Override
		public IRfNamedElement calculateCorrespondentByPosition(int position) {
			// Position lookups depend on the resolved type: list types map every position to one
			// shared dummy element, associative arrays to nothing, and composite types to the
			// member at that index.
			if (element instanceof IRfListType) {
				IRfListType listType = (IRfListType) element;
				if (listType == element) {
					if (listType.isAssociativeArray()) {
						return null;
					} else {
						// The dummy field is created lazily and reused for all positions of this
						// context.
						if (dummyField == null) {
							dummyField = new DummyField("Pos0", listType.getLanguageKind() == LanguageKind.VHDL ? 8192
							      : 1, /*modifiers*/1, listType, listType.getAssociatedType());
						}
						return dummyField;
					}
				}
			} else if (element instanceof IRfListType) {
				if (dummyField == null) {
					dummyField = hid.getElement();
				}
				return dummyField;
			} else if (element instanceof IRfCompositeTypeElement) {
				// Members are copied into a list once and cached, so later positional lookups
				// index into the same order.
				if (members == null) {
					Collection<IRfNamedElement> fields = element.getMembers(true, true);
					if (fields == null) {
						return null;
					}
					members = new ArrayList<IRfNamedElement>(fields);
				}
				// Out of range positions, including negative ones, give null rather than an
				// exception.
				return ((position >= 0) && (position < members.size())) ? members.get(position) : null;
			}
			return null;
		}

		@Override
		public IRfNamedElement calculateCorrespondentByName(String name, IHidObject hidObject,
		      IRfNamedElement multipleResultsAmbigousRes) {
			// Name lookups only work for composite types; list types and anything else give null.
			if (element instanceof IRfListType) {
				return null;
			} else if (element instanceof IRfCompositeTypeElement) {
				return (element).semanticGetLocalMember(name, null, null, null, new HashSet<>(), null, false, true,
				      false);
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
			if (element instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) element).isStruct()) {
				return true;
			} else {
				return false;
			}
		}
	}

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
					// The context is built from an upwards copy of the entry, and is null when the
					// entry is not a Hid or its type does not resolve; such entries get no pattern
					// pairs.
					LFAssignmentContext ctx = createAssignmentContext(copyAsHid(leftHandSideEntry));
					if (ctx == null) {
						continue;
					}
					// fan ins and preconditions are resolved by transforming the
					// pattern in the
					// equivalent occurring pairs
					HidOperator rhs = HidUtils.transformAssignmentPattern((HidOperator) entry, ctx,
					      context, /*considerTransparentTernaries*/false, HidUtils.DEFAULT_BUILDERS);
					// A null or unchanged result means the pattern could not be resolved against
					// this left hand side entry.
					if ((rhs == null) || rhs == entry) {
						/*
						 * pattern could not be transformed, skip it
						 */
						continue;
					}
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
				// Returning false stops flattening below an aggregate or assignment pattern, so
				// its elements are not also added as plain right hand side fan-ins; they are
				// handled through the transformed pairs above.
				return false;
			}

			IHid elem = HidUtils.getHidFrom(entry);
			if (elem != null)
				rightHandSideHids.add(elem);
			return true;
		}, rightHandSide, flatteningOptions);

		if (!rightHandPreCond.isEmpty()) {
			int startSize = leftHandSide.size();
			LFProgram precond = LFUtils.sequence(rightHandPreCond);
			// The same precondition program is added once per left hand side entry, so with 3
			// entries and a non-empty precondition, 3 identical implications from the empty
			// formula are appended.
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
				// Implicit hids are not taken as extra fan-ins.
				if (fanIn instanceof HidImplicit)
					continue;
				rightHandSideHids.add(fanIn);
			}
		}

		// With this option, a pattern that gave no plain fan-ins produces no fan-in programs at
		// all, only the preconditions already added above.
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
			LFFanIn lfFanIn = LFFanIn.create(leftHandSideEntry);
			if (lfFanIn == null)
				continue;
			lfFanIn.addHids(rightHandSideHids);
			lfFanIn.setGoToInfo(goToInfo);
			addProgram(/*program*/LFProgram.fromFanIn(lfFanIn), out);
		}

	}

	private static Hid copyAsHid(IHid src) {
		return HidUtils.isHid(src) ? (((Hid) src).upwardsCopy(true)) : null;
	}

	/**
	 * Goes from the hid's element to its resolved type and on through a type alias to the
	 * translated type. Elements without an associated type give a null context.
	 */
	private static LFAssignmentContext createAssignmentContext(IHid hid) {
		IRfNamedElement type = HidUtils.getResolvedElement(hid);
		if (type instanceof IRfAssociatedTypeElement) {
			type = ((IRfAssociatedTypeElement) type).getResolvedType(true /*resolveIfNeeded*/);
		} else {
			type = null;
		}

		if (type instanceof IRfTypeAliasElement) {
			type = ((IRfTypeAliasElement) type).getTranslatedType();
		}

		return LFAssignmentContext.create(type, (Hid) hid);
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
		// The selector implication is only built when there is exactly one right hand side scope;
		// otherwise the collected list is returned, which stays empty because nothing is added to
		// it.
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
			// If the single scope is not an operator or produced no programs, the sequence may be
			// null and the plain list is returned.
			if (seqOfPreconditions != null) {
				return Collections.<LFProgram> singletonList(atomic.implies(seqOfPreconditions));
			}
		}
		return rhsLedPrograms;
	}

	private List<LFProgram> convertAlias(IHidOperator hidOperator, IRfNamedElement context) {
		final GoToInfo goToInfo = goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"");
		List<IHidObject> values = OptimizedUtils.listContainerToList(hidOperator.getRHValues(), /*copy*/false);
		final ArrayList<LFProgram> out = new ArrayList<LFProgram>();
		// Each alias value is taken in turn as the driven side, with all other values as its
		// fan-ins, so n values give n groups of programs.
		for (IHidObject value : values) {
			/* all the other values are fan-ins of this one */
			List<IHidObject> copyOfValues = new ArrayList<IHidObject>(values);
			// remove drops only the first equal element, so a value appearing twice still counts
			// as its own fan-in once.
			copyOfValues.remove(value);

			addFormulaPrograms(/*lhs*/value, /*fanIns*/copyOfValues, /*ignoreObjectsInSelect*/false, context, goToInfo,
			      out);
		}
		return out;
	}

	private List<LFProgram> convertAssignment(final IHidOperator hidOperator, final IRfNamedElement context) {
		final GoToInfo goToInfo = goToInfoSupplier.get(hidOperator.getOccurrence(), /*emptySelectionHint*/"");

		final List<LFProgram> out = new ArrayList<LFProgram>();
		ListContainer<IHidObject> rhsObjects = hidOperator.getRHValues();
		// Only a ternary as the first right hand side value is split into guarded branches; any
		// other shape is treated as plain fan-ins.
		if (!rhsObjects.isEmpty() && isTernary(rhsObjects.get(0))) {
			addOperatorPrograms(hidOperator.getLHValue(), (IHidOperator) rhsObjects.get(0), true, context, goToInfo, out);
		} else {
			addFormulaPrograms(hidOperator.getLHValue(), OptimizedUtils.listContainerToList(rhsObjects, /*copy*/false),
			      true, context, goToInfo, out);
		}

		return out;
	}

	private void addFormulaPrograms(IHidObject lhs, List<IHidObject> rhs, boolean ignoreObjectsInSelect,
	      IRfNamedElement context, GoToInfo goToInfo, List<LFProgram> out) {
		final Collection<IHid> leftHandSide = HidUtils.flattenToHids(lhs, flatteningOptions);
		final Collection<IHid> leftHandSideForPairs = ignoreObjectsInSelect ? HidUtils.flattenToHids(lhs,
		      selectFlatteningOptions) : leftHandSide;

		boolean pairContainsNonConstantPart = false;
		// Flattening with IGNORE_OBJECTS_IN_SELECTS can only drop entries, so a size difference
		// means some left hand side objects sit inside selects; those are removed here and kept as
		// extra fan-ins of the remaining pairs.
		if (leftHandSide.size() != leftHandSideForPairs.size()) {
			// removeAll changes leftHandSide in place; it is only passed on as fan-ins when
			// something was actually removed.
			pairContainsNonConstantPart = leftHandSide.removeAll(leftHandSideForPairs);
		}
		addAssignmentFanIns(leftHandSideForPairs, rhs,
		      pairContainsNonConstantPart ? leftHandSide : Collections.<IHid> emptyList(), context, goToInfo, out);
	}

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
	
	private List<LFProgram> addTernaryPrograms(final Collection<IHid> leftHandSide, final IHidOperator ternaryOperator,
	      final Collection<IHid> otherFanIns, final IRfNamedElement context, GoToInfo goToInfo,
	      final List<LFProgram> out) {
		GoToInfo selectGoToInfo = goToInfoSupplier.get(ternaryOperator.getOccurrence(), /*emptySelectionHint*/"");
		LFFormula selector = LFFormula.atomic(ternaryOperator.getLHValue(), selectGoToInfo);

		ListContainer<IHidObject> regions = ternaryOperator.getRHValues();
		// Regions are walked from index 1 down to 0, so the true branch (guarded by the selector)
		// is emitted before the false branch (guarded by its negation); callers see that order in
		// out.
		for (int i = 1; i >= 0; i--) {
			// Assumes the ternary has at least two right hand side regions: index 1 for the true
			// branch and index 0 for the false branch.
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
				// A nested ternary becomes one implication whose body is the sequence of all
				// nested branch programs, so conditions chain: outer selector implies inner
				// selector implies fan-in.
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

	private void addProgram(LFProgram program, Collection<LFProgram> out) {
		if (program == null)
			return;
		out.add(program);
	}

}
