/*
 * Checks and rewrites VHDL aggregate and association choices. AssociationsAggregateTransformer
 * gathers partial associations per formal (such as r.a => 1 and r.b => 2) and rebuilds each formal
 * as one nested association operator. It flags formals associated twice or in non-adjacent
 * choices. The outer class checks record aggregate choices written with a bar or with others:
 * every element must name a record member, none may be claimed twice, and all must be type
 * compatible. It returns the base type shared by the claimed elements.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrenceBounds;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfRecordType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;

public class SAggregateOperation extends SOperation {
	/**
	 * Use: call addAssociation once per association, in source order, then getAssociations once to
	 * build and evaluate the merged operators.
	 */
	public static class AssociationsAggregateTransformer {
		private boolean reportErrors;
		/**
		 * Starts at -1 so the first formal seen gets choice index 0; it advances only when the
		 * formal changes from lastFormal.
		 */
		private int choiceIndex;
		private BaseConfigInfo config;
		private IRfNamedElement lastFormal;
		/**
		 * One transformer per formal. Later associations of the same formal are merged into the
		 * existing entry.
		 */
		private Map<IRfNamedElement, SingleInstanceTransformer> transformers;
		private RfProject project;
		public AssociationsAggregateTransformer(boolean reportErrors, RfProject project, BaseConfigInfo config) {
			this.reportErrors = reportErrors;
			this.config = config;
			choiceIndex = -1;
			transformers = new OptimizedLinkedHashMap<>();
			this.project = project;
		}

		/**
		 * The chain head must be a HidOperator with at least one right-hand value, since both are
		 * read without checks when the chain has one element.
		 */
		public static boolean needsTransformation(Deque<IHidObject> associationChain) {
			if (associationChain.isEmpty()) {
				return false;
			}
			// A chain with more than one element means a member or sub-element path such as r.a.b,
			// which must always be regrouped.
			if (associationChain.size() > 1) {
				return true;
			}
			/* a single association still needs transformation when its formal is an array select
			   or its actual is an aggregate */
			IHidObject lhValue = GenericValueUtils.getFormalPartRaw(associationChain.peek(), HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
			IHidObject rhValue = ((HidOperator)associationChain.peek()).getRHValues().get(0);
			if ((HidUtils.isHidAccess(lhValue) &&
				SOperation.getOperation(lhValue, null) == SOperation.ARRAY_SELECT) ||
				(HidUtils.isOperator(rhValue) &&
				 ((HidOperator) rhValue).isAggregate())) {
				return true;
			}
			return false;
		}

		private static class SingleInstanceTransformer {
			/**
			 * A maker first accumulates chains through addElements, then produces one merged
			 * operator through buildOperator.
			 */
			private interface AssociationMaker {
				void addElements(Deque<IHidObject> state) throws DuplicateAssociationException;
				RfHidOperator buildOperator(HidOperatorOccurrence occurrence);
			}

			/**
			 * Used when a formal such as f(0) => x is associated by index. The calls f(0) => x and
			 * f(1) => y build f => (0 => x, 1 => y), taking the parent hid of the first access
			 * seen as the left side.
			 */
			private static class ArrayAssociationMaker implements AssociationMaker {
				IHidObject parentHid;
				List<IHidObject> operators;

				public ArrayAssociationMaker(HidAccess lhValue) {
					parentHid = lhValue.getParentHid();
					operators = new ArrayList<IHidObject>(2);
				}

				@Override
				public void addElements(Deque<IHidObject> state) throws DuplicateAssociationException {
					// The chain is not popped, and heads that are not operators or have no selects
					// add nothing.
					IHidObject assocChainHid = state.peek();
					if (!HidUtils.isOperator(assocChainHid)) {
						return;
					}
					HidOperator aggOp = (HidOperator) assocChainHid;
					HidAccess lhs = (HidAccess) aggOp.getLHValue();
					List<IHidObject> selects = lhs.getSelects();
					if (selects == null || selects.isEmpty()) {
						return;
					}
					// Only the first select is kept as the choice, so a multi-index access
					// contributes just its first index.
					RfHidOperator op = STransformer.makeStandInOperator(
							selects.get(0),
							Collections.singletonList(aggOp.getRHValues().get(0)),
							aggOp.getOperatorType(),
							IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
							"=>",
							aggOp.getOccurrence(),
							HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
					operators.add(op);
				}
				@Override
				public RfHidOperator buildOperator(HidOperatorOccurrence occurrence) {
					// The inner variadic operator is the parenthesised aggregate of all collected
					// index choices, which is then associated with the parent hid.
					RfHidOperator op = STransformer.makeStandInOperator(
							STransformer.makeStandInImplicit("(", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
							operators,
							198,
							IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
							",",
							occurrence,
							HidQualifierCache.IS_AGGREGATE_QUALIFIER);
					return STransformer.makeStandInOperator(
							parentHid,
							Collections.singletonList(op),
							IHidOperatorConstants.OperatorType.ASSOCIATION.id,
							IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
							"=>",
							occurrence,
							HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
				}
			}

			/**
			 * A tree of makers, one per path level, keyed by the text of each member name. The
			 * chains [r, a => 1] and [r, b => 2] give a root for r with children "a" and "b",
			 * which build r => (a => 1, b => 2).
			 */
			private static class StructAssociationMaker implements AssociationMaker {
				private boolean generic;
				private IHidObject value;
				private Map<String, AssociationMaker> makers;
				private StructAssociationMaker(IHidObject value, boolean generic) {
					this.value = value;
					this.generic = generic;
				}
				@Override
				public void addElements(Deque<IHidObject> state) throws DuplicateAssociationException {
					// Removes this maker's own level, so the next head is a child level. An empty
					// deque means this level was the end of the path.
					state.pop();
					if (state.isEmpty()) {
						return;
					}
					// This level was itself a complete association (an operator), so any deeper
					// path under it associates the same member twice.
					if (value instanceof HidOperator) {
						throw new DuplicateAssociationException(((HidOperator)value).getLHValue());
					}
					IHidObject next = state.peek();
					// Children are matched by the text of their member name, not by object
					// identity, so repeated chains for the same member reach the same child.
					String describedNext = describe(next);
					if (makers == null) {
						makers = new OptimizedLinkedHashMap<String, AssociationMaker>();
						StructAssociationMaker top = new StructAssociationMaker(next, false);
						top.addElements(state);
						makers.put(describedNext, top);
					} else if (!makers.containsKey(describedNext)) {
						StructAssociationMaker top = new StructAssociationMaker(next, false);
						top.addElements(state);
						makers.put(describedNext, top);
					} else {
						StructAssociationMaker top = (StructAssociationMaker) makers.get(describedNext);
						// The member already has a child maker, and this chain ends here with a
						// full association, so the member would be associated twice. Example: [r,
						// a => 1] followed by [r, a => 3] throws for a.
						if (next instanceof HidOperator) {
							throw new DuplicateAssociationException(((HidOperator)next).getLHValue());
						}
						top.addElements(state);
					}
				}
				@Override
				public RfHidOperator buildOperator(HidOperatorOccurrence occurrence) {
					RfHidOperator op;
					// A maker with children builds value => (child1, child2, ...). A leaf has none
					// and copies its own operator.
					if (makers != null) {
						List<IHidObject> values = new ArrayList<IHidObject>();
						for (AssociationMaker maker : makers.values()) {
							values.add(maker.buildOperator(occurrence));
						}
						op = STransformer.makeStandInOperator(
								STransformer.makeStandInImplicit("(", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
								values,
								198,
								IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
								",",
								occurrence,
								HidQualifierCache.IS_AGGREGATE_QUALIFIER);
						return STransformer.makeStandInOperator(
								this.value,
								Collections.singletonList(op),
								IHidOperatorConstants.OperatorType.ASSOCIATION.id,
								IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
								"=>",
								occurrence,
								generic ? HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER : HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
					} else {
						// A leaf's value is always the association operator that ended its chain.
						// It is rebuilt with a pattern-value occurrence, keeping the original
						// position data.
						RfHidOperator oldOp = (RfHidOperator)value;
						HidOperatorOccurrence opOccurrence = new HidOperatorOccurrence(
								oldOp.getOccurrence().getOffset(),
								oldOp.getOccurrence().getVirtualOffset(),
								oldOp.getOccurrence().getLine(),
								oldOp.getOccurrence().getBounds(),
								HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER,
								oldOp.getOccurrence().getReparseInfo());
						op = STransformer.makeStandInOperator(
								oldOp.getLHValue(),
								OptimizedUtils.listContainerToList(oldOp.getRHValues(), true),
								oldOp.getOperatorType(),
								oldOp.getOperatorKind(),
								oldOp.getOperatorText(),
								opOccurrence,
								generic ? HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER : HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
					}
					return op;
				}
			}

			/**
			 * For an operator, the text of its left side is used, so "a => 1" and "a => 3" both
			 * describe as the member name and collide as keys.
			 */
			private static String describe(IHidObject parent) {
				if (parent instanceof HidOperator) {
					parent = ((HidOperator)parent).getLHValue();
				}
				StringBuilder description = HidUtils.toStringBuilder(parent, false, true, true, true, true, false, LanguageKind.VHDL);
				return description.toString();
			}

			public static class DuplicateAssociationException extends Exception {
				private static final long serialVersionUID = 1L;
				private String path;
				DuplicateAssociationException(IHidObject parent) {
					// The path is the hierarchical name plus the described text; when the object
					// is not a Hid, it starts with a bare ".".
					path = (parent instanceof Hid ? ((Hid) parent).getHierarchicalName().toString() : "") + "." + describe(parent);
				}
				public String getPath() {
					return path;
				}
			}

			private static class OccurrenceWithPath {
				public int offset;
				public int line;
				public int openBoundary;
				public int closeBoundary;
				public ParserPath path;
				public OccurrenceWithPath() {
					offset = -1;
					line = -1;
					openBoundary = -1;
					closeBoundary = -1;
					path = null;
				}
			}

			private int index; // choice index of the formal when it was first associated
			private OccurrenceWithPath occurrence;

			private boolean duplicate;
			private boolean discontinuous;
			private AssociationMaker maker;
			/**
			 * The close boundary stays -1 until the first addWrapper call sets it.
			 */
			public SingleInstanceTransformer(int index, int offset, int line, int openBoundary, ParserPath path) {
				this.index = index;
				this.occurrence = new OccurrenceWithPath();
				occurrence.offset = offset;
				occurrence.line = line;
				occurrence.openBoundary = openBoundary;
				occurrence.closeBoundary = -1;
				occurrence.path = path;
			}
			public void addWrapper(HidOperatorWrapper wrapper, Deque<IHidObject> state) throws DuplicateAssociationException {
				// Each added association moves the close boundary to its own, so the reported span
				// runs from the first association to the latest.
				this.occurrence.closeBoundary = wrapper.hidObject.getCloseBoundary();
				// The maker kind is fixed by the first association. An array maker is chosen only
				// for an indexed formal whose chain has one element; any other first association
				// picks a struct maker, which is marked generic at the top level.
				if (maker == null) {
					boolean isArrayAssociation = HidUtils.isHidAccess(wrapper.hidObject.getLHValue()) && (SOperation.getOperation(wrapper.hidObject.getLHValue(), null) == SOperation.ARRAY_SELECT);
					if (isArrayAssociation && state.size() == 1) {
						maker = new ArrayAssociationMaker((HidAccess)wrapper.hidObject.getLHValue());
					} else {
						maker = new StructAssociationMaker(state.peek(), true);
					}
				}
				maker.addElements(state);
			}
			public RfHidOperator buildOperator() {
				// The merged operator gets a synthetic occurrence with no virtual offsets and no
				// qualifier bits, spanning the recorded boundaries.
				return maker.buildOperator(new HidOperatorOccurrence(
						this.occurrence.offset,
						-1,
						this.occurrence.line,
						new HidOccurrenceBounds(this.occurrence.openBoundary, -1, this.occurrence.closeBoundary, -1),
						0L,
						null));
			}

			public int getIndex() {
				return this.index;
			}
			public ParserPath getPath() {
				return this.occurrence.path;
			}
			public int getOpenBoundary() {
				return this.occurrence.openBoundary;
			}
			public int getCloseBoundary() {
				return this.occurrence.closeBoundary;
			}
			public int getLine() {
				return this.occurrence.line;
			}
			public boolean isArrayAssociation() {
				return (maker instanceof ArrayAssociationMaker);
			}
			public boolean isDiscontinuous() {
				return discontinuous;
			}
			/**
			 * Flagged formals are still built and returned, but getAssociations skips their
			 * evaluation.
			 */
			public boolean hasError() {
				return duplicate || discontinuous;
			}
			public void markDiscontinuous() {
				this.discontinuous = true;
			}
			public void markDuplicate() {
				this.duplicate = true;
			}
		}

		/**
		 * Example: associations for formals a, a, b, a give choice indices 0, 0, 1, 2. a's
		 * transformer keeps index 0, so the fourth call (index 2) marks a as discontinuous unless
		 * a is an array association.
		 */
		public void addAssociation(IRfNamedElement element, IRfNamedElement formal, IRfNamedElement memberElement, HidOperatorWrapper wrapper, Deque<IHidObject> associationChain) {
			choiceIndex += formal.equals(lastFormal) ? 0 : 1;
			lastFormal = formal;
			SingleInstanceTransformer transformer = transformers.get(formal);
			if (transformer == null) {
				HidOperatorOccurrence operatorOccurrence = wrapper.hidObject.getOccurrence();
				int openBoundary;
				// When the chain starts with a hid, its offset opens the span so errors point at
				// the formal name; otherwise the operator's open boundary is used.
				if (associationChain.peek() instanceof RfHid) {
					RfHid lhsAccess = (RfHid) associationChain.peek();
					openBoundary = lhsAccess.getOccurrence().getOffset();
				}
				else {
					openBoundary = operatorOccurrence.getOpenBoundary();
				}
				transformers.put(formal, transformer = new SingleInstanceTransformer(choiceIndex, operatorOccurrence.getOffset(), operatorOccurrence.getLine(), openBoundary, wrapper.path));
			}
			/* array associations and formals already flagged as discontinuous skip the continuity check */
			if (transformer.getIndex() == choiceIndex ||
				transformer.isArrayAssociation() ||
				transformer.isDiscontinuous()) {
				// A duplicate leaves the transformer in place, keeping whatever it had merged
				// before the exception.
				try {
					transformer.addWrapper(wrapper, associationChain);
				} catch (SingleInstanceTransformer.DuplicateAssociationException e) {
					transformer.markDuplicate();
					if (reportErrors) {
						project.addSemanticError(1,
								"DUPLICATE_RECORD_ASSOCIATION: Formal ''{0}'' is associated more than once",
								element.getLibPkgScope(),
								transformer.getOpenBoundary(),
								transformer.getCloseBoundary(),
								null,
								transformer.getLine(),
								wrapper.path,
								e.getPath()
								);
					}
				}
			} else {
				// Once marked discontinuous, later associations of this formal pass the check and
				// are merged, so the error is reported only once per formal.
				transformer.markDiscontinuous();
				if (reportErrors) {
					project.addSemanticError(1,
							"DISCONTINUOUS_ASSOCIATION: Formal ''{0}'' member associations must be consecutive",
							element.getLibPkgScope(),
							transformer.getOpenBoundary(),
							transformer.getCloseBoundary(),
							null,
							transformer.getLine(),
							wrapper.path,
							formal.getName(),
							memberElement.getName());
				}
			}
		}
		/**
		 * The map is keyed by the formal's lower-case name and holds each merged operator with the
		 * parser path of its first association.
		 */
		public Map<String, HidOperatorWrapper> getAssociations(IRfNamedElement contextElement) {
			IHidHolder hidHolder = contextElement.getHidHolder();
			Map<String, HidOperatorWrapper> members = new LinkedHashMap<String, HidOperatorWrapper>();
			for (Map.Entry<IRfNamedElement, SingleInstanceTransformer> entry : transformers.entrySet()) {
				IRfNamedElement formal = entry.getKey();
				SingleInstanceTransformer element = entry.getValue();
				RfHidOperator operator = element.buildOperator();
				if (operator == null) {
					continue;
				}
				ParserPath path = element.getPath();
				// The resolved type is reset before evaluation, so flagged formals keep an
				// undefined type instead of a stale one.
				operator.setOperatorResolvedType(SDataAbstracts.UNDEFINED);
				if (!element.hasError()) {
					SEvaluator.INSTANCE.calculateAssociation(new ConfigInfo(config), reportErrors, operator, formal, path, hidHolder);
				}
				members.put(formal.getLowerCaseName(), HidOperatorWrapper.of(operator, path));
			}

			return members;
		}
	}

	public boolean isMultipleElementChoice(IHidObject elem) {
		if ((elem instanceof RfHidOperator) && ((RfHidOperator)elem).isBar()) {
			return true;
		}
		return false;
	}
	public boolean isOthersChoice(IHidObject elem) {
		if (HidUtils.isHidImplicit(elem) && ((HidImplicit)elem).isOthers()) {
			return true;
		}
		return false;
	}

	/**
	 * Choices are read from last to first, and the first one read fixes the base type, so for a |
	 * b the result is the base type of b. Any failure reports one error and returns null. Members
	 * claimed before the failure stay in memberElements.
	 */
	public IRfNamedElement checkMultipleElementChoice(boolean rightSide, IHidObject next, Set<RfVariable> memberElements, RfRecordType recordOpsType, SEvaluator.VhdlSemanticOperatorVisitor visitor) {
		RfHidOperator operator = (RfHidOperator) next;
		ListContainer<IHidObject> rhs = operator.getRHValues();
		IRfNamedElement baseType = null;
		for (int index = rhs.size() - 1; index >= 0; index--) {
			IHidObject rhsMember = rhs.get(index);
			/* each choice must be a simple name */
			if (!checkSimpleFormalPart(rightSide, rhsMember)) {
				visitor.reportError(rhsMember,
						"INVALID_AGGREGATE: Record aggregate choice ''{0}'' is not a simple name",
						HidUtils.toNiceStringVHDL(rhsMember));
				return null;
			}
			String rhsName = ((Hid)rhsMember).getName();
			// Choices are resolved only among the record type's own variable members, by exact
			// name.
			RfVariable formal = recordOpsType.getLocalMember(RfVariable.class, rhsName);
			if (formal == null) {
				visitor.reportError(rhsMember,
						"INVALID_AGGREGATE: Record aggregate choice ''{0}'' is not an element of record type ''{1}''"
						, rhsName, recordOpsType.getName());
				return null;
			}
			if (memberElements.contains(formal)) {
				visitor.reportError(rhsMember,
						"DUPLICATE_RECORD_ASSOCIATION: Formal ''{0}'' is associated more than once",
						formal.getName());
				return null;
			}
			// The member is claimed before the type check, so a type mismatch still leaves it
			// marked as associated.
			memberElements.add(formal);
			if (baseType != null) {
				if (!baseType.checkTypeCompatibility(formal)) {
					visitor.reportError(operator,
							"INVALID_AGGREGATE: Record elements of different types were used in multiple choice ''{0}''",
							HidUtils.toNiceStringVHDL(operator));
					return null;
				}
			} else {
				baseType = STransformer.INSTANCE.getBaseType(formal, false);
			}
		}
		return baseType;
	}
	/**
	 * Claims every member not yet associated and checks each against the base type of the first
	 * one claimed. It returns null both after a type error and when no member was left for others
	 * to cover.
	 */
	public IRfNamedElement checkOthersChoice(IHidObject next, Set<RfVariable> memberElements, List<RfVariable> members, SEvaluator.VhdlSemanticOperatorVisitor visitor) {
		IRfNamedElement baseType = null;
		/* we have an others choice, make sure all members not yet
		 * associated are type compatible; the base type of the first
		 * such member is used as the reference type
		 */
		for (RfVariable formal : members) {
			if (memberElements.contains(formal)) {
				continue;
			}
			memberElements.add(formal);
			if (baseType != null) {
				if (!baseType.checkTypeCompatibility(formal)) {
					visitor.reportError(next,
							"INVALID_AGGREGATE: Record elements of different types were used in multiple choice ''{0}''",
							HidUtils.toNiceStringVHDL(next));
					return null;
				}
			} else {
				baseType = STransformer.INSTANCE.getBaseType(formal, false);
			}
		}
		return baseType;
	}

	/**
	 * The right side is always accepted; the left side must be a plain Hid.
	 */
	public boolean checkSimpleFormalPart(boolean isLeftSide, IHidObject formal) {
		return !isLeftSide || (isLeftSide & (HidUtils.isHid(formal)));
	}
}
