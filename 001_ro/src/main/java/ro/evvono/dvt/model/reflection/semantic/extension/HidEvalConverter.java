/*
 * Turns the reflection model of a design (methods, action blocks, constraints, covergroups and
 * assertions) into trees of HidEval operators built through HidEvalCenter. Each public entry point
 * checks its arguments and hands the work to a new HidEvalElementConverter. That converter walks
 * an element and its members recursively. For each element it gathers the element's own operators
 * through a filter visitor, converts the child members, sorts the collected operators, and wraps
 * them in a statement chosen by an ActionBlockHeader. Header stacks shared between sibling
 * conversions link if/elsif/else and case/case-item blocks into single statements. Constraint
 * conversion instead rewrites operators in place, records each replacement in an identity map, and
 * then binds the rewritten block statements to their scope.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.IResultImplicitVariable;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFunctionCallElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfWaitElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.CoverpointStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Converts reflection elements and HID objects into HidEval operators.
 */
public enum HidEvalConverter {
	/**
	 * Single shared instance with no fields; every public conversion creates its own
	 * HidEvalElementConverter, so separate calls share no conversion state.
	 */
	INSTANCE;
	
	/**
	 * Describes how one action block must be wrapped. The qualifier picks the statement kind and
	 * condition holds its guard or selector. The initial and step fields are used only by for
	 * loops. ifOperator carries the latest if-else node so that a following elsif or else can
	 * attach to it, and caseQualifier is passed from a case header to its items.
	 */
	private static class ActionBlockHeader {
		public final BlockQualifier qualifier;
		public final IHidObject condition;
		public final boolean isVlog;
		/**
		 * Set by createBlockStatement for IF and ELSIF headers, then copied into the next
		 * sibling's header by createBlockHeader, which is how else branches find the if they
		 * belong to.
		 */
		public IHidOperator ifOperator; 
		
		/**
		 * For FOR headers, element 0 of the block's condition list; the filter visitor may later
		 * replace it, or one slot of it when it is a SeqBlockStatement, with the converted
		 * operator.
		 */
		public IHidObject initial;
		public IHidObject step;
		/**
		 * Taken from the case header and copied into each case item header, so that CASE_STATEMENT
		 * is built with the right case, casex, casez or randcase kind.
		 */
		public BlockQualifier caseQualifier;

		public ActionBlockHeader(BlockQualifier qualifier,
				IHidObject condition, boolean isVlog) {
			super();
			this.qualifier = qualifier;
			this.condition = condition;
			this.isVlog = isVlog;
		}
		
		/**
		 * True only for the three fork-join qualifiers; convertNamedElement uses this to decide
		 * whether a block with fork-join must be converted in a second, fork-only pass.
		 */
		public boolean isForkJoin(){
			return qualifier == BlockQualifier.FORK_JOIN_NONE
					|| qualifier == BlockQualifier.FORK_JOIN_ANY
					|| qualifier == BlockQualifier.FORK_JOIN;
		}
		
		@Override
		public String toString() {
			return qualifier + " " + condition + " (" + ifOperator + ") " + initial + " " + step;
		}
	}
	
	/**
	 * Walks the HID objects of one holder and appends evaluable operators to results. In
	 * interpreter mode it adds placeholders for bare method-call statements, it expands
	 * declarations into one declaration per field, and it keeps the statement operators that
	 * transformOperator accepts. Operators that already belong to the block header (condition,
	 * step, initial) are kept out of results.
	 */
	private static class HidEvalHidObjectFilterVisitor implements IHidVisitor<IHidObject>{

		private List<IHidObject> results;
		private ActionBlockHeader header;
		private IHidEvaluationGuardian guardian;
		/**
		 * Copied from the guardian once at construction; when it is false, HIDs are ignored and
		 * many statement kinds in transformOperator are dropped.
		 */
		private boolean interpreter;
		/**
		 * Scope of the holder being visited, set by setHolder; expandDeclaration needs it to
		 * resolve declared names to fields.
		 */
		private IRfNamedElement scope;
		private boolean vhdl;
		
		private ParserPath parserPath;
		/**
		 * Set only in interpreter mode, for a method scope that has more than one declaration, to
		 * the first declaration defined outside its class; when set, only declarations inside it
		 * are expanded.
		 */
		private IRfDefElement outOfClassDeclaration;

		public HidEvalHidObjectFilterVisitor(List<IHidObject> results, ActionBlockHeader header, boolean vhdl, IHidEvaluationGuardian guardian){
			super();
			this.results = results;
			this.header = header;
			this.guardian = guardian;
			this.vhdl = vhdl;
			if(guardian != null) {
				this.interpreter = guardian.isInterpreter();
			}
		}
		
		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}
		
		boolean isInDeclarationScope(HidOccurrence occurrence, int index) {
			IRfDefElement declaration = outOfClassDeclaration;
			if(declaration != null && scope != null) {
				// The project is used only to compare file indexes of the visited parser path and
				// the declaration's parser path.
				IRfSingleLangProject project = scope.getRfProject();
				ParserPath parserPath = declaration.getParserPath();
				if(parserPath == null) {
					return false;
				}
				int scopeDecIdx = scope.getDeclarationIndex();
				if (scopeDecIdx < 0) {
					return false;
				}
				
				if (index > scopeDecIdx) {
					return false;
				}
				
				if (index != scopeDecIdx) {
					return false;
				}
				
				if (project.getFileIndex(this.parserPath) != project.getFileIndex(parserPath)) {
					return false;
				}
				
				int laterStartLine = declaration.getStartLine();
				int laterLine = declaration.getEndLine();
				int laterOffset = declaration.getEndOffset();
				int laterStartOffset = declaration.getStartOffset();
				
				int currentLine = occurrence.getLine();
				// An occurrence with a positive virtual offset gets -1 here, which skips the
				// offset range check, so for it only the line range decides.
				int offset = occurrence.getVirtualOffset() > 0 ? -1 : occurrence.getOffset();
				
				if(currentLine <= laterLine && currentLine >= laterStartLine) {
					if(offset == -1 || offset <= laterOffset && offset >= laterStartOffset) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

		/**
		 * Checks for cancellation on every object. Every branch returns true, so the walk always
		 * goes on into children and later siblings.
		 */
		@Override
		public boolean visit(IHidObject hidObject) {
			guardian.checkBuildCanceled();
			switch (hidObject.getHidKind()) {
				case HID: {
					if (!interpreter) {
						return true;
					}
					Hid hid = ((Hid) hidObject);
					// A bare HID used as a statement with no accesses is a call with no argument
					// list; HidEvalCenter builds a placeholder at the HID's own position, and a
					// null placeholder is skipped.
					if (hid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && !hid.hasAccesses()) {
						HidOperator placeholder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(
								hid, hid.getOffset(), hid.getVirtualOffset(), hid.getLine());
						if(placeholder != null) {
							results.add(placeholder);
						}
					}
					return true;
				}
				case ACCESS: {
					// Unlike the constraint visitor, accesses are also turned into placeholders
					// for VHDL scopes outside interpreter mode.
					if (!(interpreter || vhdl)) {
						return true;
					}
					HidAccess hidAccess = ((HidAccess) hidObject);
					Hid parent = hidAccess.getParentHid();
					// Only accesses that carry arguments, on a HID used as a statement, become
					// placeholders; the parent's position is used so the placeholder sorts where
					// the statement starts.
					if (parent.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && hidObject instanceof IHidAccessArgs) {
						HidOperator placeholder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(
								hidObject, parent.getOffset(), parent.getVirtualOffset(), parent.getLine());
						if(placeholder != null) {
							results.add(placeholder);
						}
					}
					return true;
				}
				
				case OPERATOR:
					addOperator((HidOperator) hidObject);
					return true;
	
				default:
					return true;
			}
		}
		
		/**
		 * The order is: expand declarations, else transform the operator, then keep out whatever
		 * the header owns, and finally mark the rest evaluated and append it. A null transform
		 * adds nothing.
		 */
		private void addOperator(HidOperator hidOperator) {
			if (hidOperator == null) {
				return;
			}
			
			// When the declaration is part of a for loop's initial clause, the first expansion
			// replaces it there, so the loop statement holds the converted declaration and the
			// body does not repeat it. indexIn returns -1 when there is no header, so header is
			// only read when it is non-null.
			if(hidOperator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS)){
				List<IHidOperator> declarations = expandDeclaration(hidOperator);
				if(declarations != null && !declarations.isEmpty()) {
					int index = indexIn(header == null ? null : header.initial, hidOperator);
					if(index >= 0) {
						if(header.initial instanceof SeqBlockStatement) {
							ArrayListContainer rh =(ArrayListContainer) ((SeqBlockStatement) header.initial).getRHValues();
							rh.set(index, declarations.get(0));
						} else {
							header.initial = declarations.get(0);
						}
					} else {
						results.addAll(declarations);
					}
				}
				return;
			}
			
			IHidOperator transformed = transformOperator(hidOperator);
			if (transformed == null) {
				return;
			}
			
			if(header != null) {
				// The header condition is emitted as the statement's guard by
				// createBlockStatement, so adding it to the body as well would place it twice.
				if(header.condition == hidOperator) {
					return;
				}
				// A for loop's step is passed to the FOR_LOOP_STATEMENT separately, so it is kept
				// out of the body.
				if(indexIn(header.step, hidOperator) >= 0) {
					return;
				}
				int index = indexIn(header.initial, hidOperator);
				if(index >= 0) {
					// When the initial clause holds several parts, only the matching slot of the
					// sequence is replaced. Example: with initial [i=0, j=0], the converted j=0
					// goes into slot 1.
					if(header.initial instanceof SeqBlockStatement) {
						ArrayListContainer rh =(ArrayListContainer) ((SeqBlockStatement) header.initial).getRHValues();
						rh.set(index, transformed);
					} else {
						header.initial = transformed;
					}
					return;
				}
			}
			
			// Only operators that reach the body are marked evaluated here; header parts that were
			// swapped or dropped are not.
			guardian.markEvaluated(transformed);
			results.add(transformed);
		}
		
		/**
		 * Returns 0 when object is the operator itself, its position when object is a
		 * SeqBlockStatement holding it, and -1 otherwise, including for null. Both a direct match
		 * and slot 0 give 0, so callers check for SeqBlockStatement before using the index.
		 */
		private int indexIn(IHidObject object, HidOperator hidOperator){
			if(object == null) {
				return -1;
			} else if(object == hidOperator) {
				return 0;
			} else if(object instanceof SeqBlockStatement) {
				ListContainer rhValues =((SeqBlockStatement) object).getRHValues();
				if(rhValues == null || rhValues.isEmpty()) {
					return -1;
				}
				for (int i = 0; i < rhValues.size(); i++) {
					IHidObject array_object = (IHidObject)rhValues.get(i);
					if(array_object == hidOperator) {
						return i;
					}
				}
				return -1;
			}
			return -1;
		}
		
		/**
		 * Expands a declaration operator into one declaration per declared field of the scope.
		 */
		private List<IHidOperator> expandDeclaration(HidOperator hidOperator) {
			// For a method with an out-of-class definition, a declaration outside that definition
			// gives null, and addOperator then adds nothing for it.
			if(outOfClassDeclaration != null) {
				if(!isInDeclarationScope(hidOperator.getOccurrence(),hidOperator.getUsageIndex())){
					return null;
				}
			}
			
			// With no scope there are no fields to resolve, so the operator is returned as it is
			// and is not marked evaluated.
			if(scope == null) {
				return Collections.singletonList(hidOperator);
			}
			
			guardian.markEvaluated(hidOperator);
			IHidObject lhValue = hidOperator.getLHValue();
			
			List<? extends IHidObject> lhValues = null;
			// A declaration list gives one entry per declared name, and a single HID gives one
			// entry; any other left value falls back to the original operator.
			if(HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isDeclarationList()) {
				lhValues = OptimizedUtils.listContainerToList(((IHidOperator) lhValue).getRHValues(), false);
			} else if(lhValue instanceof IHid){
				lhValues = Collections.singletonList(lhValue);
			}
			
			if(lhValues == null || lhValues.isEmpty()) {
				return Collections.singletonList(hidOperator);
			}
			
			IHidObject rhExpr = hidOperator.getFirstRHValue();
			
			List<IHidOperator> results = new ArrayList<>(lhValues.size());
			// Each name is looked up by its printed form among the scope's local members, and
			// names that do not resolve to a field are skipped, so the list can come back empty.
			// Example: left values [a, b] with first right value 5 give two declarations, for
			// fields a and b, each initialised with 5.
			for (IHidObject lhvalue : lhValues) {
				IRfNamedElement member = scope.getLocalMember(null, HidUtils.toNiceString(lhvalue), null);
				if(!(member instanceof IRfFieldElement)) {
					continue;
				}
				
				results.add(HidEvalCenter.INSTANCE.createDeclarationWithInitialValue((IRfFieldElement) member,
						rhExpr, hidOperator.getOccurrence()));
			}
			
			return results;
		}

		/**
		 * Decides what a visited operator becomes in the body. It returns the operator itself for
		 * statement kinds kept as they are, a newly built operator for rewritten forms, and null
		 * for everything else, such as bare expressions. Many kinds are kept only in interpreter
		 * mode.
		 */
		private IHidOperator transformOperator(IHidOperator hidOperator) {
			// Operators with a with-control qualifier are dropped in interpreter mode.
			if (interpreter && hidOperator.hasOccurrence(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER)) {
				return null;
			}

			if(hidOperator.isAssignment()) {
				IHidObject rhExpr = hidOperator.getFirstRHValue();
				if(rhExpr instanceof HidOperator && ((HidOperator) rhExpr).isConditionalTernary()) {
					IHidObject lhValue = hidOperator.getLHValue();
					ListContainer rhConds = ((HidOperator) rhExpr).getRHValues();
					IHidObject condition = ((HidOperator) rhExpr).getLHValue();
					HidOperatorOccurrence ternaryOccurrence = hidOperator.getOccurrence();
					
					HidOperator result = hidOperator.shallowCopy();
					// The false side is stored first: an assignment like a = c ? b : a keeps a only on
					// the false side, so it becomes if (c) a = b; result takes the other branch as its
					// right values.
					if(rhConds != null && rhConds.size() == 2 && lhValue.checkEquals(rhConds.get(0))) {
						result.setRHValues((ListContainer) rhConds.get(1));
						
						XUtils.logDebug("changed ternary operator to imply operator");
						
						return HidEvalCenter.INSTANCE.createStatement(
								null, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
								null,ternaryOccurrence.offset, ternaryOccurrence.virtualOffset, 
								ternaryOccurrence.line, null, true, condition, result, null);
					} else if(rhConds != null && rhConds.size() == 2 && lhValue.checkEquals(rhConds.get(1))) {
						HidOperator not = rhExpr.getHidBuilders().buildNotOperator(condition, ternaryOccurrence);
						
						result.setRHValues((ListContainer) rhConds.get(0));
						
						XUtils.logDebug("changed ternary operator to imply operator");
						
						return HidEvalCenter.INSTANCE.createStatement(
								null,IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
								null,ternaryOccurrence.offset, ternaryOccurrence.virtualOffset, 
								ternaryOccurrence.line, null, true, not, result, null);

					}
				}
			}

			// Assignments of each kind are returned unchanged, including ternary assignments whose
			// two sides both differ from the assigned value.
			if (hidOperator.hasOccurrence(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER)) {
				return hidOperator;
			}
			if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)) {
				return hidOperator;
			}
			if (hidOperator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER)) {
				return hidOperator;
			}

			if (hidOperator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS)) {
				return hidOperator;
			}
			if (hidOperator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER)) {
				return hidOperator;
			}

			if (hidOperator.isReturnStatement()) {
				return hidOperator;
			}
			
			if (hidOperator.isBreakStatement()) {
				return hidOperator;
			}
			
			if(hidOperator.isExit()) {
				return hidOperator;
			}
			
			if (hidOperator.isContinueStatement()) {
				return hidOperator;
			}
			
			if(hidOperator.isNext()) {
				return hidOperator;
			}
			
			// An increment or decrement is lifted only when it is complete and used as a
			// statement, so one nested in an expression does not become a separate body entry.
			if(hidOperator.isIncrementOrDecrement() && hidOperator.isComplete() && hidOperator.hasOccurrence(HidOperatorQualifier.IS_STATEMENT)) {
				return hidOperator;
			}

			if(hidOperator.isLetBody()) {
				return hidOperator;
			}
			
			if (hidOperator.isReport()) {
				return hidOperator;
			}
			
			if(interpreter && hidOperator.isVoidCast()) {
				return hidOperator;
			}
			
			if (interpreter && hidOperator.isWaitStatement()) {
				return hidOperator;
			}
			
			
			// A unary delay control is kept as it is, a binary one becomes a delayed trigger
			// event, and any other operator kind becomes a delayed assignment, each built at the
			// operator's own occurrence.
			if (interpreter && hidOperator.isVlogDelayControlStatement()) {
				if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					return hidOperator;
				}
				if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
					return HidEvalCenter.INSTANCE.createDelayedTriggerEvent((HidOperator)hidOperator, hidOperator.getOccurrence());
				}
				return HidEvalCenter.INSTANCE.createDelayedAssignment((HidOperator)hidOperator, hidOperator.getOccurrence());
			}
			
			if (interpreter && hidOperator.isVlogDisableForkStatement()) {
				return hidOperator;
			}
			
			if (hidOperator.isDisableStatement()) {
				return hidOperator;
			}
			
			// Event control follows the same three-way split as delay control, with true passed to
			// each HidEvalCenter builder.
			if(interpreter && hidOperator.isVlogEventControl()) {
				if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
					return hidOperator;
				}
				if (hidOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
					return HidEvalCenter.INSTANCE.createEventControlledTriggerEvent((HidOperator)hidOperator, hidOperator.getOccurrence(), true);
				}
				return HidEvalCenter.INSTANCE.createEventControlledAssignment((HidOperator)hidOperator, hidOperator.getOccurrence(), true);
			}

			if(interpreter && hidOperator.isVhdlEventControl()) {
				return hidOperator;
			}
			
			if (interpreter && hidOperator.isVlogEventTrigger()) {
				return hidOperator;
			}
			
			if (interpreter && hidOperator.isForce()) {
				return hidOperator;
			}
			
			if (interpreter && hidOperator.isIfElseStatement()) {
				return hidOperator;
			}
			
			if(interpreter && hidOperator.getOperatorType() == IHidOperatorConstants.OperatorType.PROPERTY_SPEC.id){
				return hidOperator;
			}

			if (interpreter && hidOperator.isCycleDelay()) {
				return hidOperator;
			}
			
			// Any operator not matched above, such as a plain expression, a select or a condition,
			// produces no statement.
			return null;
		}

		/**
		 * Sets the scope used by expandDeclaration. In interpreter mode, for a method scope with
		 * more than one declaration, it also picks the first out-of-class definition. Both fields
		 * must be set before operators are visited, or every declaration is returned unexpanded.
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			if(holder instanceof HidHolder) {
				scope = ((HidHolder)holder).getScope();
				if (interpreter && (scope instanceof IRfMethodElement)) {
					Collection<? extends IRfDefElement> declarations = scope.getDeclarations();
					if (declarations.size() > 1) {
						for (IRfDefElement declaration : declarations) {
							if (declaration.isOutOfClassDefinition()) {
								outOfClassDeclaration = declaration;
								break;
							}
						}
					}
				}
			}
		}

		@Override
		public void setParserPath(ParserPath parsepath) {
			this.parserPath = parsepath;
		}
		
		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
		
	/**
	 * Runs after constraint operators have been rewritten. It visits the original operators of the
	 * scope and, for each if, foreach or constraint sequence block, looks up its replacement in
	 * the identity map and binds any BlockStatement replacement to the scope.
	 */
	private static class HidEvalConstraintMappingVisitor implements IHidVisitor{
		private IRfNamedElement scope;
		private Map<IHidOperator, IHidOperator> map;

		public HidEvalConstraintMappingVisitor(Map<IHidOperator, IHidOperator> map){
			super();
			this.map = map;
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			if(holder instanceof HidHolder) {
				scope = ((HidHolder)holder).getScope();
			}
		}
		
		/**
		 * Without a scope from setHolder nothing can be bound, so the visitor only continues the
		 * walk.
		 */
		public boolean visitOperator(HidOperator constraint) {
			if(scope == null) {
				return true;
			}

			// here we try to bind the operators that are used internally in the constraint block
			if(constraint.isIfElseStatement() || constraint.isForeachStatement() || constraint.isConstraintSeqBlock()) {
				IHidOperator hidEvalConstraint = map.get(constraint);
				if(hidEvalConstraint instanceof BlockStatement){
					((BlockStatement) hidEvalConstraint).setNamedElement(scope);
				}
			}
			
			return true;
		}

		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}

		@Override
		public Class<HidOperator> getType() {
			return HidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			// The cast assumes only HidOperator objects are passed in, matching the type returned
			// by getType.
			return visitOperator((HidOperator) hidObject);
		}
	}
	
	/**
	 * Collects constraint operators from a holder into results. In interpreter mode it adds
	 * method-call placeholders as the filter visitor does. Every other operator goes through
	 * convertOperator, which rewrites if, foreach and sequence blocks and records each rewrite in
	 * the shared map.
	 */
	private static class HidEvalHidObjectConstraintVisitor implements IHidVisitor<IHidObject>{

		private List<IHidObject> results;
		private Map<IHidOperator, IHidOperator> map;
		private IHidEvaluationGuardian guardian;
		
		private ParserPath parserPath;
		private boolean interpreter;
		
		public HidEvalHidObjectConstraintVisitor(List<IHidObject> results, Map<IHidOperator, IHidOperator> map, IHidEvaluationGuardian guardian){
			super();
			this.results = results;
			this.map = map;
			this.guardian = guardian;
			if(guardian != null) {
				interpreter = guardian.isInterpreter();
			}
		}
		
		@Override
		public boolean visit(IHidObject hidObject) {
			guardian.checkBuildCanceled();
			
			switch (hidObject.getHidKind()) {
				case HID: {
					if (!interpreter) {
						return true;
					}
					Hid hid = ((Hid) hidObject);
					if (hid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && !hid.hasAccesses()) {
						HidOperator placeholder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(
								hid, hid.getOffset(), hid.getVirtualOffset(), hid.getLine());
						if(placeholder != null) {
							results.add(placeholder);
						}
					}
					return true;
				}
				case ACCESS: {
					// Unlike the filter visitor, accesses become placeholders only in interpreter
					// mode, never for VHDL alone.
					if (!interpreter) {
						return true;
					}
					HidAccess hidAccess = ((HidAccess) hidObject);
					Hid parent = hidAccess.getParentHid();
					if (parent.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && hidObject instanceof IHidAccessArgs) {
						HidOperator placeholder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(
								hidObject, parent.getOffset(), parent.getVirtualOffset(), parent.getLine());
						if(placeholder != null) {
							results.add(placeholder);
						}
					}
					return true;
				}

				case OPERATOR: {
					IHidOperator hidOperator = (IHidOperator) hidObject;
					
					// If and foreach conditions and bit or range selects are parts of larger
					// constructs, not constraints of their own, so they are not added.
					if(hidOperator.isIfCondition() || hidOperator.isForeachCondition() ||
							hidOperator.isRangeOrPartSelect() || hidOperator.isExprOrBitSelect()) {
						return true;
					}
					
					IHidOperator transformed = convertOperator(hidOperator, map, parserPath);
					if (transformed != null) {
						results.add(transformed);
					}
					return true;
				}

				default:
					return true;
			}
		}

		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}

		@Override
		public void setParserPath(ParserPath parsepath) {
			this.parserPath = parsepath;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	/**
	 * Converts with empty header stacks, no enclosing event control, no assertion collector and
	 * isVlog false, so the method's blocks pick their headers through createBlockHeader.
	 */
	public IHidOperator convertMethod(final IRfMethodElement method, 
			IHidEvaluationGuardian guardian,
			IHidEvaluator evaluator) {
		if(method == null) {
			throw new NullPointerException("Must specify method");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		HidEvalElementConverter converter = new HidEvalElementConverter(guardian, evaluator);
		return converter.convertNamedElement(method, 
				new ArrayDeque<>(), null, null,  new ArrayDeque<>(),  false);
	}

	/**
	 * Same as convertMethod, but concurrent assertions found under a Verilog event-control block
	 * are also appended to asserts, which the caller must supply as a mutable list.
	 */
	public IHidOperator convertElement(final IRfNamedElement element, 
			IHidEvaluationGuardian guardian,
			IHidEvaluator evaluator,
			List<ConcurrentAssertStatement> asserts) {
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		HidEvalElementConverter converter = new HidEvalElementConverter(guardian, evaluator);
		return converter.convertNamedElement(element, 
				new ArrayDeque<>(), null, asserts, new ArrayDeque<>(), false);

	}

	/**
	 * Delegates to buildConstraint, which returns null unless the element is a constraint with a
	 * declaration.
	 */
	public IHidOperator convertConstraint(final IRfNamedElement element,
			IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		HidEvalElementConverter converter = new HidEvalElementConverter(guardian, evaluator);
		return converter.buildConstraint(element);
	}

	/**
	 * Throws NullPointerException when XUtils does not report the scope as a concurrent assert;
	 * the result is null when it cannot be converted.
	 */
	public IHidOperator convertConcurrentAssertion(IRfAssertExpectElement scope, IHidEvaluationGuardian guardian,
			IHidEvaluator evaluator) {
		if(!XUtils.isConcurrentAssert(scope)) {
			throw new NullPointerException("Must specify concurrent assert");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		
		HidEvalElementConverter converter = new HidEvalElementConverter(guardian, evaluator);
		return converter.convertConcurrentAssert(scope);
	}

	/**
	 * Rewrites the constraint held as the left value of a with clause, using the element's
	 * declaration file as the parser path, or null without one. Any if, foreach and sequence
	 * blocks are recorded in the map, then bound to the element. A result that is not an operator
	 * gives null.
	 */
	public IHidOperator convertConstraintWithClause(IHidOperator withClause,
			IRfNamedElement element) {
		if(withClause == null || !withClause.isWithClauseConstraint()){
			throw new NullPointerException("Must with clause operator");
		}
		ParserPath parserPath = null;
		
		if(element != null) {
			IRfDefElement declaration = element.getDeclaration(); 
			if(declaration != null) {
				parserPath = declaration.getParserPath();
			}
		}

		Map<IHidOperator, IHidOperator> map = new IdentityHashMap<>();
		IHidObject constraint = convertHidObject(withClause.getLHValue(), map, parserPath);
		if(element != null) {
			element.visitHidObject(null, new HidEvalConstraintMappingVisitor(map));
		}
		
		return (constraint instanceof IHidOperator) ? (IHidOperator) constraint : null;
	}
	
	/**
	 * Incomplete operators give null; a result that is not an operator also gives null.
	 */
	private static IHidOperator convertOperator(IHidOperator hidOperator, Map<IHidOperator, IHidOperator> map, ParserPath parserPath) {
		if(!hidOperator.isComplete()) {
			return null;
		}

		IHidObject result = convertHidObject(hidOperator, map, parserPath);
		return result instanceof IHidOperator ? (IHidOperator) result : null;
	}
	
	/**
	 * Rewrites constraint operators recursively. Non-operators are returned unchanged, association
	 * and with-clause operators are dropped as null, and if-else, foreach and constraint sequence
	 * blocks are rebuilt as HidEval statements and recorded in map against the original. Any other
	 * operator is returned as it is.
	 */
	private static IHidObject convertHidObject(IHidObject hidObject, Map<IHidOperator, IHidOperator> map, ParserPath parserPath) {
		if (!HidUtils.isOperator(hidObject)) {
			return hidObject;
		}
		if (((HidOperator) hidObject).hasQualifier(HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
			return null;
		}

		if (((HidOperator) hidObject).isWithClause()) {
			return null;
		}

		HidOperator hidOperator = (HidOperator) hidObject;
		if(hidOperator.isIfElseStatement()) {
			IHidObject condition = convertHidObject(hidOperator.getLHValue(), map, parserPath);
			ListContainer rhValues = hidOperator.getRHValues(); 
			IHidObject thenBranch = convertHidObject((IHidObject) rhValues.get(0), map, parserPath);
			// The else branch is optional; it is converted only when a second right value exists,
			// otherwise null is converted, which gives null.
			IHidObject thenFalse = convertHidObject(rhValues.size() > 1 ? (IHidObject) rhValues.get(1) : null, map, parserPath);
			HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
			
			HidOperator result = HidEvalCenter.INSTANCE.createStatement(null,
					IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
					parserPath, occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(), occurrence.getLine(), 
					null, true,  condition, thenBranch);
			
			// An else branch that converts to null is not added, so the statement keeps only its
			// then branch.
			if(result != null && thenFalse != null) {
				result.addRHValue(thenFalse, false);
			}
			
			if(map != null) {
				map.put(hidOperator, result);
			}
			return result;
		}
		
		if(hidOperator.isForeachStatement()){
			IHidObject variable = convertHidObject(hidOperator.getLHValue(), map, parserPath);
			IHidObject constraint = convertHidObject(hidOperator.getRHValues().get(0), map, parserPath);
			HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
			
			HidOperator result = HidEvalCenter.INSTANCE.createStatement(null,
					IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id, parserPath,
					occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(), occurrence.getLine(),
					null, true, variable, constraint);
			
			if(map != null) {
				map.put(hidOperator, result);
			}
			
			return result;
		}
		
		if(hidOperator.isConstraintSeqBlock()){
			ListContainer rhValues = hidOperator.getRHValues();
			ArrayListContainer list = new ArrayListContainer<>(rhValues.size());
			// Children are converted from last to first and null results are dropped, so the list
			// holds them in reverse order. Example: [A, B, C] where C gives null yields [B, A].
			for (int i = rhValues.size() - 1; i >= 0; i--) {
				IHidObject object = convertHidObject((IHidObject) rhValues.get(i), map, parserPath);
				if(object != null) {
					list.add(object);
				}
			}
			HidOperatorOccurrence occurrence = hidOperator.getOccurrence();
			
			// A single surviving child is returned directly instead of being wrapped in a sequence
			// block, and the map then points the original block at that child.
			IHidOperator result = list.size() == 1 ? (IHidOperator) list.get(0) : 
				HidEvalCenter.INSTANCE.createStatement(null,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, 
						occurrence.getOpenBoundary(), occurrence.getOpenVirtualBoundary(), occurrence.getLine(), true, list);
			
			if(map != null) {
				map.put(hidOperator, result);
			}
			return result;
		}
		
		return hidOperator;
	}
	
	/**
	 * Delegates to buildCovergroup, which returns null unless the element is a covergroup.
	 */
	public IHidOperator convertCovergroup(IRfNamedElement element, IHidEvaluationGuardian guardian,
			IHidEvaluator evaluator) {
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		HidEvalElementConverter converter = new HidEvalElementConverter(guardian, evaluator);
		return converter.buildCovergroup(element);

	}
	
	/**
	 * Holds the guardian and evaluator for one conversion; the conversion itself is a recursion
	 * through convertNamedElement and convertMembers, with headers passed by argument.
	 */
	private static class HidEvalElementConverter {

		/**
		 * Covers the case, casex and casez qualifiers; convertMembers uses it to find Verilog case
		 * blocks whose others item must be converted last.
		 */
		private static final long CASE_MASK = BlockQualifier.CASE.value() + BlockQualifier.CASEX.value() + BlockQualifier.CASEZ.value();
		/**
		 * Every loop qualifier; createBlockHeader handles forever before testing this mask, so in
		 * practice it routes the loops that need a condition list.
		 */
		private static final long LOOP_MASK = BlockQualifier.FOR.value() | BlockQualifier.FOREACH.value() | BlockQualifier.FOREVER.value()
				| BlockQualifier.WHILE.value() | BlockQualifier.REPEAT.value() | BlockQualifier.DO.value();
		
		private IHidEvaluationGuardian guardian;
		private IHidEvaluator evaluator;

		protected HidEvalElementConverter(IHidEvaluationGuardian guardian,IHidEvaluator evaluator) {
			this.guardian = guardian;
			this.evaluator = evaluator;
		}
		
		/**
		 * Only the interpreter supports this; otherwise an error is logged. Immediate assertions
		 * give null here, since only a ConcurrentAssertStatement is returned.
		 */
		public IHidOperator convertConcurrentAssert(IRfAssertExpectElement scope) {
			if(scope == null) {
				return null;
			}
			
			if(!evaluator.isInterpreter()) {
				guardian.logError("Fail to evaluate concurrent assert (not supported yet)");
				return null;
			}
			
			IHidOperator object = convertAssertStatement(scope, null);
			if(!(object instanceof ConcurrentAssertStatement)) {
				return null;
			}
			
			return object;
		}

		/**
		 * Builds the statement for one element. blockStack is shared by siblings so if, elsif and
		 * else chain together, and switchStack carries the enclosing case header. condition
		 * supplies an enclosing event control for assertions. isVlog true means only a fork-join
		 * header is looked for, which is used to convert a block a second time for its fork part.
		 */
		public IHidOperator convertNamedElement(IRfNamedElement namedElement, ArrayDeque<ActionBlockHeader> blockStack, 
				Supplier<HidOperator> condition, List<ConcurrentAssertStatement> asserts, ArrayDeque<ActionBlockHeader> switchStack,
				boolean isVlog) {
			guardian.checkBuildCanceled();
			
			// isConvertible is false for null, so null elements already return here.
			if (!isConvertible(namedElement)) {
				return null;
			}
			
			if (!evaluator.isInterpreter()) {
				if (namedElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) namedElement).hasForkJoin()) {
					guardian.logError("Fail to evaluate fork block (not supported yet)");
					return null;
				}
			}
			
			if(namedElement == null) {
				return null;
			}
			IRfDefElement declaration = namedElement.xGetDeclaration();
			if (declaration == null) {
				return null;
			}
			
			ParserPath parserPath = declaration.getParserPath();
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			// Puts the interpreter factory at the element's file and start line before any
			// conversion.
			XValueHolderFactory interpreterFactory = guardian.getFactory();
			if (guardian.isInterpreter() && interpreterFactory != null) {
				interpreterFactory.setParserPath(parserPath);
				interpreterFactory.setLine(startLine);
			}
			
			ArrayListContainer list = new ArrayListContainer<>(16);
			
			IRfActionBlockElement block = (namedElement instanceof IRfActionBlockElement) ? 
					(IRfActionBlockElement) namedElement : null;
			// In the fork-only pass the header is a fork-join header or nothing; otherwise
			// createBlockHeader also pushes onto the stacks as a side effect.
			ActionBlockHeader createBlockHeader = isVlog ? 
					 createForkJoinHeader(block) 
					: createBlockHeader(block, blockStack, switchStack);
			
			// A block whose header is not fork-join but which also has fork-join is converted
			// again in fork-only mode, with fresh stacks so the outer if or case headers are not
			// used up. The result is wrapped in a one-entry sequence block and then in the outer
			// statement. Example: a for block with fork-join becomes FOR(init, cond, step,
			// SEQ[FORK_JOIN(body)]).
			if(!isVlog && createBlockHeader != null && !createBlockHeader.isForkJoin() && block != null && block.hasForkJoin()) {
				IHidOperator child = convertNamedElement(block, new ArrayDeque<>(), 
						condition, asserts, new ArrayDeque<>(), true);
				if(child == null) {
					return null;
				}
				list.add(child);
				
				HidOperator body = HidEvalCenter.INSTANCE.createStatement(namedElement, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, 
						startOffset, startVirtualOffset, startLine, true, list);
				
				return createBlockStatement(createBlockHeader, body, namedElement, parserPath, startOffset, startVirtualOffset, startLine);
			}
			

			// Own operators come first, then converted members; filterCaseHeaders gives the
			// members a fresh stack holding only this block's case header, if it has one.
			collectHidObjects(namedElement, createBlockHeader, list);
			convertMembersInto(namedElement, list, condition, asserts, filterCaseHeaders(switchStack));
			guardian.checkBuildCanceled();
			
			// A block with no header is treated as Verilog when the body is built.
			boolean actualIsVlog = createBlockHeader == null ||  createBlockHeader.isVlog;
			final int size = list.size();
			
			if(size > 1) {
				// Order should be kept in case statements.
				if (createBlockHeader == null || (createBlockHeader.qualifier != BlockQualifier.CASE &&
						createBlockHeader.qualifier != BlockQualifier.CASEZ &&
						createBlockHeader.qualifier != BlockQualifier.CASEX)) {
					// RANDCASE and every other header are sorted; only the three case qualifiers
					// keep source order.
					Collections.sort(list, (o1, o2) -> HidOperator.OPERATOR_COMPARATOR.compare((HidOperator)o1, (HidOperator)o2));
				}
				
				// In interpreter mode, each entry after the first that is not a statement but has
				// event-control sensitivity is replaced by the factory's transform, with the next
				// entry passed as a companion (null for the last). The companion also stays in the
				// list.
				if(guardian.isInterpreter() && interpreterFactory != null) {
					for(int i = 0; i < size; i++) {
						HidOperator operator = (HidOperator) list.get(i);
						
						if(i != 0 && !operator.hasOccurrence(HidQualifierCache.IS_STATEMENT_QUALIFIER) &&
								XUtils.hasEventControlSensitivity((IHidObject) operator)) {
							list.set(i, interpreterFactory.transformOperator(operator, 
										i + 1 < size ? (IHidObject) list.get(i + 1) : null, null, guardian));
						}
					}
				}
				
				// In fork blocks, leading delay/event controls are grouped with the statement
				// that follows them into a sequential block.
				if(createBlockHeader != null && 
						(createBlockHeader.qualifier == BlockQualifier.FORK_JOIN_NONE || 
						createBlockHeader.qualifier == BlockQualifier.FORK_JOIN_ANY 
						|| createBlockHeader.qualifier == BlockQualifier.FORK_JOIN)){
					// Runs of delay, event, wait or ## controls are merged with the statement that
					// follows them. Example: [#5, @e, A, B] becomes [SEQ(#5, @e, A), B]. The last
					// entry is never folded into a run, so a trailing control stays on its own.
					ArrayListContainer children = new ArrayListContainer<IHidOperator>(size);
					for(int i = 0; i < size; i++) {
						ArrayListContainer toMerge = new ArrayListContainer<IHidOperator>(2);
						for(; i < (size - 1); i++) {
							HidOperator operator = (HidOperator) list.get(i);
							if(operator.hasQualifier(HidQualifierCache.IS_STATEMENT_QUALIFIER) ||
									(!operator.hasQualifier(HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER) && 
									!operator.hasQualifier(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER) &&
									!operator.isWaitEventControl() &&
									!operator.isPoundPound())) {
								break;
							}
							
							toMerge.add(operator);
						}
						
						IHidOperator operator = (IHidOperator) list.get(i);
						if(!toMerge.isEmpty()) {
							toMerge.add(operator);
							IHidOperator merged = toMerge.size() == 1 ? 
									(IHidOperator) toMerge.get(0) : HidEvalCenter.INSTANCE.createStatement(
											null, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, operator.getOffset(), 
											operator.getVirtualOffset(), operator.getLine(), actualIsVlog, toMerge);
											
							children.add(merged);
						} else {
							children.add(operator);
						}
					}
					
					// The merged list replaces the original only when merging actually combined
					// entries.
					if (children.size() < size) {
						list = children;
						list.size();
					}
				}
			}
			
			guardian.checkBuildCanceled();
			HidOperator body = HidEvalCenter.INSTANCE.createStatement(namedElement, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, 
					startOffset, startVirtualOffset, startLine, actualIsVlog, list);
			return createBlockStatement(createBlockHeader, body, namedElement, parserPath, startOffset, startVirtualOffset, startLine);
		}
		
		/**
		 * Maps the header qualifier to a statement kind, with no header giving the plain body.
		 * ELSE appends the body as the else branch of the recorded if and returns null. ELSIF
		 * builds a nested if, appends it the same way and moves ifOperator to it. Example: if (a)
		 * X elsif (b) Y else Z returns only IF(a, X, IF(b, Y, Z)).
		 */
		private IHidOperator createBlockStatement(ActionBlockHeader createBlockHeader, HidOperator body, IRfNamedElement scope, ParserPath parserPath,
				int startOffset, int startVirtualOffset, int startLine) {
			if(createBlockHeader == null) {
				return body;
			}
			
			switch (createBlockHeader.qualifier) {
				case FORK_JOIN:
					return HidEvalCenter.INSTANCE.createStatement(scope, IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, body);
				case FORK_JOIN_ANY:
					return HidEvalCenter.INSTANCE.createStatement(scope, IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine,  null,createBlockHeader.isVlog, body);
				case FORK_JOIN_NONE:
					return HidEvalCenter.INSTANCE.createStatement(scope, IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine,  null, createBlockHeader.isVlog, body);
				case IF: {
					HidOperator object = HidEvalCenter.INSTANCE.createStatement(scope, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
					createBlockHeader.ifOperator = object;
					return object;
				}
				case ELSE: {
					// An else or elsif whose preceding if was not built has nothing to attach to,
					// so the block is dropped.
					if(createBlockHeader.ifOperator == null) {
						return null;
					}
					createBlockHeader.ifOperator.addRHValue(body, false);
					return null;
				}
				case ELSIF: {
					if(createBlockHeader.ifOperator == null) {
						return null;
					}
					HidOperator object = HidEvalCenter.INSTANCE.createStatement(scope, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
					
					createBlockHeader.ifOperator.addRHValue(object, false);
					createBlockHeader.ifOperator = object;
					return null;
				}
				// For loops take the header's initial, condition and step, any of which may have
				// been replaced by the filter visitor while the body was collected.
				case FOR:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.initial, 
							createBlockHeader.condition, createBlockHeader.step, body);
				case FOREACH:
					return HidEvalCenter.INSTANCE.createStatement( 
							scope, IHidOperatorConstants.OperatorType.FOREACH_LOOP_STATEMENT.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
				case FOREVER:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
				case REPEAT:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
				case WHILE:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
				case DO:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id,  
							parserPath, startOffset, startVirtualOffset, startLine, null, createBlockHeader.isVlog, createBlockHeader.condition, body);
				// All three case kinds build CASE_STATEMENT; the kind travels in caseQualifier.
				case CASE:
				case CASEX:
				case CASEZ:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.CASE_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, 
							createBlockHeader.caseQualifier, createBlockHeader.isVlog, 
							createBlockHeader.condition, body);
				case CASE_ITEM:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, null, 
							createBlockHeader.isVlog, createBlockHeader.condition, body);
				case RANDCASE:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, null, 
							createBlockHeader.isVlog, body);
				case RANDCASE_ITEM:
					return HidEvalCenter.INSTANCE.createStatement(
							scope, IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id, 
							parserPath, startOffset, startVirtualOffset, startLine, null, 
							createBlockHeader.isVlog, createBlockHeader.condition, body);
			default:
				return null;
			}
		}

		/**
		 * Converts each member of scope and passes each non-null result to consumer together with
		 * its member. The fresh stack is shared by all siblings so if/elsif/else chains link.
		 * Members are tried, in order, as assertions, unsupported blocks, wait orders, named
		 * elements, declarations and VHDL aliases.
		 */
		private void convertMembers(IRfNamedElement scope, 
				BiConsumer<IRfNamedElement, IHidObject> consumer,
				Supplier<HidOperator> condition, List<ConcurrentAssertStatement> asserts, ArrayDeque<ActionBlockHeader> switchStack) {
			guardian.checkBuildCanceled();
			Collection<? extends IRfNamedElement> localMembers = 
					scope.getMembers(true, true);
			
			if(localMembers == null || localMembers.isEmpty()) {
				return;
			}

			// Only Verilog case blocks defer their others item.
			boolean checkOthers = scope instanceof IRfActionBlockElement && scope.getLanguageKind() == LanguageKind.VLOG &&
					((IRfActionBlockElement) scope).hasBlockQualifier(CASE_MASK);
			
			IRfNamedElement othersItem = null;
			ArrayDeque<ActionBlockHeader> stack = new ArrayDeque<>();
			for (IRfNamedElement member : localMembers) {
				guardian.checkBuildCanceled();
				
				// The first item whose condition is the implicit others value is kept aside and
				// converted after every other item; since case bodies are not sorted, it ends up
				// last.
				if (checkOthers && othersItem == null && member instanceof IRfActionBlockElement) {
					List<IHidObject> operator = ((IRfActionBlockElement) member)
							.computeConditionOperator(evaluator, guardian, true);
					if(operator != null && !operator.isEmpty()){
						IHidObject op = operator.get(0);
						if(HidUtils.isHidImplicit(op) && ((IHidImplicit) op).isOthers()){
							othersItem = member;
							continue;
						}
					}
				}
				
				if (member instanceof IRfAssertExpectElement) {
					IRfAssertExpectElement concurrentAssert = (IRfAssertExpectElement) member;
					// Concurrent results are collected into asserts only when the enclosing
					// condition is a Verilog event control. A conversion that fails, or an
					// assertion of any other kind, is skipped in interpreter mode and otherwise
					// raises UnknownScopeEvaluationException.
					if(concurrentAssert.isImmediateAssert() || concurrentAssert.isImmediateAssume() ||
							concurrentAssert.isConcurrentAssertionStatement()){
						IHidOperator object = convertAssertStatement((IRfAssertExpectElement) member, condition);
						if (object != null) {
							if(asserts != null && object instanceof ConcurrentAssertStatement
									&& condition != null && condition.get() != null
									&& condition.get().isVlogEventControl()) {
								asserts.add((ConcurrentAssertStatement) object);
							}
							
							consumer.accept(member, object);
							continue;
						}
					} else if(concurrentAssert.isImmediateCover()){
						// unsupported yet
						guardian.setLineNumber(concurrentAssert.getLine());
						guardian.logError("Fail to evaluate immediate cover (not supported yet)");
					}
					
					if(guardian.isInterpreter()) {
						continue;
					}
					throw new UnknownScopeEvaluationException("assert/assume/cover/expect/restrict", 
							member.getOffset(), 
							member.getLine());
				}
				
				if (member instanceof IRfActionBlockElement) {
					// Randsequence is rejected in both modes: it is skipped in interpreter mode
					// and otherwise raises an exception. Randcase is rejected only outside
					// interpreter mode.
					if (((IRfActionBlockElement) member).hasBlockQualifier(BlockQualifier.RANDSEQUENCE)) {
						// unsupported yet
						guardian.setLineNumber(member.getLine());
						guardian.logError("Fail to evaluate randsequence (not supported yet)");
						if(guardian.isInterpreter()) {
							continue;
						}
						throw new UnknownScopeEvaluationException("randsequence", member.getOffset(), member.getLine());
					}
					
					if (!guardian.isInterpreter() && ((IRfActionBlockElement) member).hasBlockQualifier(BlockQualifier.RANDCASE)) {
						// unsupported yet
						guardian.setLineNumber(member.getLine());
						guardian.logError("Fail to evaluate randcase (not supported yet)");
						throw new UnknownScopeEvaluationException("randcase", member.getOffset(), member.getLine());
					}
				}
				
				// isConvertible excludes wait-order elements, so they must be handled here; a null
				// result falls through to the later converters.
				if (evaluator.isInterpreter() && (member instanceof IRfWaitElement) && 
						((IRfWaitElement) member).isWaitOrder()) {
					IHidOperator object = convertWaitOrder((IRfWaitElement) member);
					if(object != null) {
						consumer.accept(member, object);
						continue;
					}
				}
				
				// Fallbacks, in order: a convertible element, a field declared without an initial
				// value, then a VHDL alias. Kinds none of them accept get a warning in interpreter
				// mode unless they are calls, fields, blocks, aliases or composite types.
				IHidOperator object = convertNamedElement(member, stack, condition, asserts, switchStack, false);
				if (object != null) {
					consumer.accept(member, object);
					continue;
				}
				
				object = convertDeclaration(member);
				if (object != null) {
					consumer.accept(member, object);
					continue;
				}
				
				object = convertTypeAlias(member);
				if (object != null) {
					consumer.accept(member, object);
					continue;
				}
				
				if(guardian.isInterpreter() && !(member instanceof IRfFunctionCallElement) && !(member instanceof IRfFieldElement) && 
					!(member instanceof IRfActionBlockElement) && !(member instanceof IRfTypeAliasElement) &&
					!(member instanceof IRfCompositeTypeElement)) {
					guardian.logWarning("Unsupported scope '" + member + "'", member.getDeclaration());
				}
			}
			
			// The deferred others item uses the same sibling stack and case stack as the other
			// items.
			if(othersItem != null) {
				IHidOperator object = convertNamedElement(othersItem, stack, condition, asserts, switchStack, false);
				if(object != null) {
					consumer.accept(othersItem, object);
				}
			} 
		}
		
		private void convertMembersInto(IRfNamedElement scope, List<IHidObject> results, 
				Supplier<HidOperator> condition, List<ConcurrentAssertStatement> asserts, ArrayDeque<ActionBlockHeader> switchStack) {
			// In order to register the event control supports for the statements in an always/always_ff/always_comb block
			// we need to inject such events to all children statements.
			if (scope instanceof IRfActionBlockElement && ((IRfActionBlockElement) scope).isAlways() && !results.isEmpty()) {
				for (IHidObject member : results) {
					if (member instanceof HidOperator && ((HidOperator) member).isVlogEventControl()) {
						condition = () -> (HidOperator) member;
						break;
					}
				}
			}
			
			// Results are appended in member order; convertNamedElement sorts them later.
			convertMembers(scope, (scope2, result) -> results.add(result), condition, asserts, switchStack);
		}

		/**
		 * Returns a new deque holding only the innermost header when it is a case, casex, casez or
		 * randcase header, and an empty deque otherwise, so a case item's body does not see an
		 * enclosing case.
		 */
		private ArrayDeque<ActionBlockHeader> filterCaseHeaders(ArrayDeque<ActionBlockHeader> switchStack) {
			ArrayDeque<ActionBlockHeader> result = new ArrayDeque<>();
			if(switchStack == null || switchStack.isEmpty()) {
				return result;
			}
			
			ActionBlockHeader header = switchStack.getLast();
			if(header.qualifier == BlockQualifier.CASE ||
					header.qualifier == BlockQualifier.CASEX ||
					header.qualifier == BlockQualifier.CASEZ ||
					header.qualifier == BlockQualifier.RANDCASE) {
				result.add(header);
			}
			return result;
		}

		/**
		 * Immediate assert or assume give an assert statement; concurrent ones need the guardian's
		 * permission and are built then transformed against the enclosing event control. A block
		 * marked ASSERT_ELSE becomes the alternative, and any other member result becomes the
		 * action, with the last one kept. Failures are logged with the expression and give null.
		 */
		private IHidOperator convertAssertStatement(IRfAssertExpectElement scope, Supplier<HidOperator> condition) {
			
			final boolean immediate = scope.isImmediateAssert() || scope.isImmediateAssume();
			if(!immediate && !guardian.isConcurrentAssertionEnabled()) {
				return null;
			}
			
			IRfDefElement declaration = scope.getDeclaration();
			if(declaration == null) {
				return null;
			}
			
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			// One-slot arrays let the lambda below store results, since captured locals must be
			// effectively final.
			final IHidObject[] action = new IHidObject[1];
			final IHidObject[] alternative = new IHidObject[1];
			convertMembers(scope, (element, result) -> {
				if (element instanceof IRfActionBlockElement &&
						((IRfActionBlockElement) element).hasBlockQualifier(BlockQualifier.ASSERT_ELSE)) {
					alternative[0] = result;
				} else {
					action[0] = result;
				}
			}, null, null, new ArrayDeque<>());

			// An immediate assertion with no action block falls back to the first operator
			// collected from the assertion's own HIDs.
			if(action[0] == null && immediate) {
				List<IHidObject> toCheck = new ArrayList<>();
				collectHidObjects(scope, null, toCheck);
				if(!toCheck.isEmpty()) {
					action[0] = toCheck.get(0);
				}
			}
			
			if(immediate) {
				return HidEvalCenter.INSTANCE.createAssertStatement(scope, scope.getExpression(), action[0], alternative[0], 
						startOffset, startVirtualOffset, startLine);
			}
			
			HidOperator controlCondition = condition != null ?
					condition.get() : null;
			HidEvalCenter hidEval = HidEvalCenter.INSTANCE;
			ConcurrentAssertStatement object = (ConcurrentAssertStatement) hidEval.createConcurrentAssertStatement(scope, scope.getExpression(), 
					action[0], alternative[0], startOffset, startVirtualOffset, startLine);
			
			IHidObject expression = object.getLHValue();
			if(!HidUtils.isOperator(expression)){
				guardian.logError("Fail to create concurrent assertion statement '" + HidUtils.toNiceString(expression) + "'.");
				return null;
			}
			
			AssertTM transformed = object.transformConcurrentAssert(object, evaluator, scope, controlCondition, guardian);
			if(transformed == null) {
				guardian.logError("Fail to create concurrent assertion statement '" + HidUtils.toNiceString(expression) + "'.");
				return null;
			}
			
			return object;
		}
		
		/**
		 * Splits members into action and ASSERT_ELSE alternative like convertAssertStatement, but
		 * always falls back to the element's first collected operator when there is no action.
		 */
		private IHidOperator convertWaitOrder(IRfWaitElement scope) {
			IRfDefElement declaration = scope.getDeclaration();
			if(declaration == null) {
				return null;
			}
			
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			final IHidObject[] action = new IHidObject[1];
			final IHidObject[] alternative = new IHidObject[1];
			convertMembers(scope, (element, result) -> {
				if (element instanceof IRfActionBlockElement &&
						((IRfActionBlockElement) element).hasBlockQualifier(BlockQualifier.ASSERT_ELSE)) {
					alternative[0] = result;
				} else {
					action[0] = result;
				}
			}, null, null, new ArrayDeque<>());
			
			if(action[0] == null) {
				List<IHidObject> toCheck = new ArrayList<>();
				collectHidObjects(scope, null, toCheck);
				if(!toCheck.isEmpty()) {
					action[0] = toCheck.get(0);
				}
			}
			
			return HidEvalCenter.INSTANCE.createWaitOrderStatement(scope, scope.getExpression(), action[0], alternative[0], 
					startOffset, startVirtualOffset, startLine);
		}

		/**
		 * Only VHDL aliases whose translated type is a field become declarations, initialised from
		 * the left value of the first alias-declaration operator.
		 */
		private IHidOperator convertTypeAlias(IRfNamedElement scope) {
			if(scope.getLanguageKind() != LanguageKind.VHDL) {
				return null;
			}
			
			if(!(scope instanceof IRfTypeAliasElement)) {
				return null;
			}
			
			if(!(((IRfTypeAliasElement)scope).getTranslatedType() instanceof IRfFieldElement)) {
				return null;
			}
			
			List<IHidOperator> operators = scope.getHidOperators(
					new HidOperatorQualifier[] { HidOperatorQualifier.IS_ALIAS_DECLARATION }, true, true);
			if(operators == null || operators.isEmpty()) {
				return null;
			}
			
			IHidOperator operator = operators.get(0);
			return HidEvalCenter.INSTANCE.createDeclarationWithInitialValue(
					(IRfFieldElement) scope, operator.getLHValue(), operator.getOccurrence());
		}

		/**
		 * Only fields without an initial value get a plain declaration here; aliases, implicit
		 * result variables, one field kind and fields of a foreach block are excluded.
		 */
		private IHidOperator convertDeclaration(IRfNamedElement scope) {
			if(!(scope instanceof IRfFieldElement) || ((IRfFieldElement) scope).getInitialValue(false) != null) {
				return null;
			}
			
			if (scope instanceof IRfTypeAliasElement) {
				return null;
			}
			
			if(scope instanceof IResultImplicitVariable) {
				return null;
			}

			if(((IRfFieldElement) scope).getFieldKind() == 524288) {
				return null;
			}
			
			IRfScopeElement enclosingScope = scope.getEnclosingScope();
			if(enclosingScope instanceof IRfActionBlockElement && 
					((IRfActionBlockElement) enclosingScope).hasBlockQualifier(BlockQualifier.FOREACH)) {
				return null;
			}

			return HidEvalCenter.INSTANCE.createDeclaration((IRfFieldElement) scope);
		}

		/**
		 * One visitor, list and map are shared across the constraint's own holder and each local
		 * member's holder, so all results go into a single sequence block.
		 */
		public IHidOperator buildConstraint(IRfNamedElement scope) {
			guardian.checkBuildCanceled();
			
			if (!(scope instanceof IRfConstraintElement)) {
				return null;
			}
			
			IRfDefElement declaration = scope.xGetDeclaration();
			if(declaration == null) {
				return null;
			}
			
			ArrayListContainer constraint = new ArrayListContainer<>(16);
			Map<IHidOperator, IHidOperator> map = new IdentityHashMap<>();
			HidEvalHidObjectConstraintVisitor constraintVisitor = new HidEvalHidObjectConstraintVisitor(constraint, map, guardian);
			
			IHidHolder hidHolder = scope.getHidHolder();
			if(hidHolder != null) {
				hidHolder.visitHidObject(null, constraintVisitor);
			}
			
			Collection<? extends IRfNamedElement> localMembers = scope.xGetLocalMembers();
			if(localMembers != null ) {
				for (IRfNamedElement member : localMembers) {
					IHidHolder memberHolder = member.getHidHolder();
					if(memberHolder != null) {
						memberHolder.visitHidObject(null, constraintVisitor);
					}
				}
			}
			
			// Binding reads the map, so it must run after every holder has been converted.
			scope.visitHidObject(null, new HidEvalConstraintMappingVisitor(map));
			
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			HidOperator result = HidEvalCenter.INSTANCE.createStatement(
					scope, IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, 
					startOffset, startVirtualOffset, startLine, true, constraint);

			return result;
		}

		public IHidOperator buildCovergroup(IRfNamedElement scope) {
			guardian.checkBuildCanceled();
			
			if (!(scope instanceof IRfCovergroup)) {
				return null;
			}
			
			Map<String, IHidOperator> coverageOptions = new HashMap<>();
			List<IHidOperator> initialBlock = new ArrayList<>();
			
			IHidHolder hidHolder = scope.getHidHolder();
			if(hidHolder != null) {
				// First pass: event controls go into initialBlock, and coverage option assignments
				// are keyed by the printed name of their left value, with a later duplicate
				// replacing an earlier one.
				hidHolder.visitHidObject(null, new IHidVisitor() {
					
					@Override
					public boolean visit(IHidObject hidObject) {
						return visitOperator((HidOperator)hidObject);
					}
					
					@Override
					public Class<HidOperator> getType() {
						return HidOperator.class;
					}
					
					@Override
					public boolean enterEncryptedHolder() {
						return true;
					}

					public boolean visitOperator(HidOperator operator) {
						guardian.checkBuildCanceled();
						
						if(operator.isVlogEventControl()) {
							initialBlock.add(operator);
							return true;
						}
						if(operator.isCoverageOptionAssignment()) {
							if(operator.lhValue instanceof IHid) {
								coverageOptions.put(HidUtils.toNiceString(operator.lhValue), operator);
							}
							return true;
						}
						
						return true;
					}
				});
			}
			
			final List<CoverpointStatement> coverpoints = new ArrayList<>();
			Collection<? extends IRfNamedElement> localMembers = scope.getMembers(true, true);
			if(localMembers != null && !localMembers.isEmpty()) {
				for (IRfNamedElement member : localMembers) {
					if(member instanceof IRfCoverpoint) {
						CoverpointStatement coverpoint = convertCoverpoint(member);
						if(coverpoint != null) {
							coverpoints.add(coverpoint);
						}
						continue;
					} else if (member instanceof IRfMethodElement && !member.isPredefined() && initialBlock.isEmpty()) {
						IHidOperator method = convertNamedElement(member, new ArrayDeque<>(), null, null, new ArrayDeque<>(), false);
						if (method!= null) {
							initialBlock.add(method);
						}
						continue;
					}
				}
			}
			
			IRfDefElement declaration = scope.xGetDeclaration();
			// Without a declaration the covergroup is still built, with -1 for offset, virtual
			// offset and line.
			if(declaration == null) {
				return HidEvalCenter.INSTANCE.createCovergroup((IRfCovergroup) scope, -1, -1, -1, 
						coverpoints, coverageOptions, initialBlock);
			}
			
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			

			return HidEvalCenter.INSTANCE.createCovergroup((IRfCovergroup) scope, 
					startOffset, startVirtualOffset, startLine, 
					 
					coverpoints, coverageOptions, initialBlock);
		}
		
		/**
		 * Collects bins, options and the sampled expression from the coverpoint's HIDs. A bin
		 * whose value is the implicit others becomes the default bin, with the last one kept, and
		 * the expression is the left value of the last coverpoint-expression operator.
		 */
		private CoverpointStatement convertCoverpoint(final IRfNamedElement scope) {
			guardian.checkBuildCanceled();
			
			if(!(scope instanceof IRfCoverpoint)) {
				return null;
			}
			
			IRfDefElement declaration = scope.xGetDeclaration();
			if(declaration == null) {
				return null;
			}
			
			final List<BinAssignmentStatement> bins = new ArrayList<>();
			final Map<String, IHidOperator> options = new HashMap<>();
			final BinAssignmentStatement[] defaultBin = new BinAssignmentStatement[1];
			final IHidObject[] expression = new IHidObject[1];
			
			IHidHolder hidHolder = scope.getHidHolder();
			if(hidHolder != null) {
				hidHolder.visitHidObject(null, new IHidVisitor() {
					
					@Override
					public boolean visit(IHidObject hidObject) {
						return visitOperator((HidOperator)hidObject);
					}
					
					@Override
					public Class<HidOperator> getType() {
						return HidOperator.class;
					}
					
					@Override
					public boolean enterEncryptedHolder() {
						return true;
					}
					
					public boolean visitOperator(HidOperator operator) {
						guardian.checkBuildCanceled();
						
						if(operator.isBinAssignment()) {
							if(operator.rhValues instanceof IHidImplicit && 
									((IHidImplicit) operator.rhValues).isOthers()) {
								defaultBin[0] = HidEvalCenter.INSTANCE.createBinAssignment(operator, (IRfCoverpoint) scope);
							} else {
								bins.add(HidEvalCenter.INSTANCE.createBinAssignment(operator, (IRfCoverpoint) scope));
							}
							return true;
						}
						
						if(operator.isCoverageOptionAssignment()) {
							if(operator.lhValue instanceof IHid) {
								options.put(HidUtils.toNiceString(operator.lhValue), operator);
							}
							return true;
						}
						
						if(operator.isCoverpointExpression()){
							expression[0] = operator.lhValue;
							return true;
						}
						

						return true;
					}
				});
			}
			
			
			
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();

			return HidEvalCenter.INSTANCE.createCoverpoint((IRfCoverpoint) scope, 
					startOffset, startVirtualOffset, startLine, 
					expression[0], bins, defaultBin[0], options);
		}
		
		/**
		 * The filter visitor gets the header so header-owned operators stay out of results; the
		 * VHDL flag comes from ELUtils.
		 */
		private void collectHidObjects(IRfNamedElement scope, ActionBlockHeader createBlockHeader, List<IHidObject> results) {
			guardian.checkBuildCanceled();
			
			IHidHolder hidHolder = scope.getHidHolder();
			if(hidHolder == null) {
				return;
			}
			
			hidHolder.visitHidObject(null, new HidEvalHidObjectFilterVisitor(results, createBlockHeader, 
					ELUtils.isVhdlElement((IRfScopeElement)scope), guardian));
		}

		/**
		 * Checks the three kinds in a fixed order (none, any, join), and each header is marked
		 * Verilog and has no condition.
		 */
		private ActionBlockHeader createForkJoinHeader(IRfActionBlockElement block) {
			if(block == null) {
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.FORK_JOIN_NONE)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN_NONE, 
							null, true);
			}
			if(block.hasBlockQualifier(BlockQualifier.FORK_JOIN_ANY)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN_ANY, 
							null, true);
			}
			if(block.hasBlockQualifier(BlockQualifier.FORK_JOIN)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN, 
							null, true);
			}
			
			return null;
		}
		
		/**
		 * Builds the header and updates the stacks. IF pushes itself, ELSIF pops the previous
		 * header and pushes itself, and ELSE pops without pushing, which ends the chain. Case
		 * kinds push onto switchStack, and each item pops the previous entry and pushes itself.
		 * Conditions come from computeConditionOperator.
		 */
		private ActionBlockHeader createBlockHeader(IRfActionBlockElement block, ArrayDeque<ActionBlockHeader> stack, ArrayDeque<ActionBlockHeader> switchStack) {
			if(block == null) {
				return null;
			}
			
			final boolean isVlog = LanguageKind.VLOG == block.getLanguageKind();
			
			if(block.hasBlockQualifier(BlockQualifier.IF)) {
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition != null && !condition.isEmpty()) {
					IHidObject operator = condition.get(0);
					ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.IF, 
							operator, isVlog);
					
					stack.addLast(header);
					return header;
				}
				// An if with no condition gives no header and pushes nothing, so a following else
				// pops whatever entry came before.
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.ELSIF)) {
				ActionBlockHeader other = stack.pollLast();
				if(other == null) {
					return null;
				}
				
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition != null && !condition.isEmpty()) {
					IHidObject operator = condition.get(0);
					ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.ELSIF, 
							operator, isVlog);
					header.ifOperator = other.ifOperator;
					
					stack.addLast(header);
					return header;
				}
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.ELSE)) {
				ActionBlockHeader other = stack.pollLast();
				if(other == null) {
					return null;
				}

				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.ELSE, 
						null, isVlog);
				
				header.ifOperator = other.ifOperator;
				return header;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.CASE)) {
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition != null && !condition.isEmpty()) {
					IHidObject operator = condition.get(0);
					ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.CASE, 
							operator, isVlog);
					
					header.caseQualifier = BlockQualifier.CASE;
					switchStack.addLast(header);
					return header;
				}
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.CASEZ)) {
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition != null && !condition.isEmpty()) {
					IHidObject operator = condition.get(0);
					ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.CASEZ, 
							operator, isVlog);

					header.caseQualifier = BlockQualifier.CASEZ;
					switchStack.addLast(header);
					return header;
				}
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.CASEX)) {
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition != null && !condition.isEmpty()) {
					IHidObject operator = condition.get(0);
					ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.CASEX, 
							operator, isVlog);
					
					header.caseQualifier = BlockQualifier.CASEX;
					switchStack.addLast(header);
					return header;
				}
				return null;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.RANDCASE)) {
				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.RANDCASE, 
						null, isVlog);

				header.caseQualifier = BlockQualifier.RANDCASE;
				switchStack.addLast(header);
				return header;
			}
			
			// Each item inherits caseQualifier from the entry it pops, the case header or the
			// previous item, and pushes itself so the next item can do the same; an others item
			// does not push.
			if(block.hasBlockQualifier(BlockQualifier.CASE_ITEM)) {
				ActionBlockHeader other = switchStack.pollLast();
				if(other == null) {
					return null;
				}
				
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition == null) {
					return null;
				}
				
				IHidObject operator = condition.get(0);
				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.CASE_ITEM, 
						operator, isVlog);
				
				header.caseQualifier = other.caseQualifier;
				header.ifOperator = other.ifOperator;
				if(!(HidUtils.isHidImplicit(operator) && ((IHidImplicit) operator).isOthers())){
					switchStack.addLast(header);
				}
				return header;
			}
			
			if(block.hasBlockQualifier(BlockQualifier.RANDCASE_ITEM)) {
				ActionBlockHeader other = switchStack.pollLast();
				if(other == null) {
					return null;
				}
				
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition == null) {
					return null;
				}
				
				IHidObject operator = condition.get(0);
				if(operator == null) { 
					return null;
				}
				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.RANDCASE_ITEM, 
						operator, isVlog);
				
				header.caseQualifier = other.caseQualifier;
				header.ifOperator = other.ifOperator;
				switchStack.addLast(header);
				return header;
			}
			
			// Forever needs no condition, so it is handled before the loop mask, which requires a
			// condition list.
			if (block.hasBlockQualifier(BlockQualifier.FOREVER)) {
				return new ActionBlockHeader(BlockQualifier.FOREVER, 
						null, isVlog);
			}
			
			if(block.hasBlockQualifier(LOOP_MASK)) {
				List<IHidObject> condition = block.computeConditionOperator(evaluator, guardian, true);
				if(condition == null || condition.isEmpty()) {
					return null;
				}
				
				// For these loop kinds only element 1 of the condition list is used as the guard.
				if (block.hasBlockQualifier(BlockQualifier.REPEAT)) {
					return new ActionBlockHeader(BlockQualifier.REPEAT, 
							condition.get(1), isVlog);
				}
				
				if (block.hasBlockQualifier(BlockQualifier.WHILE)) {
					return new ActionBlockHeader(BlockQualifier.WHILE, 
							condition.get(1), isVlog);
				}
				
				if (block.hasBlockQualifier(BlockQualifier.DO)) {
					return new ActionBlockHeader(BlockQualifier.DO, 
							condition.get(1), isVlog);
				}
				
				if (block.hasBlockQualifier(BlockQualifier.FOREACH)) {
					return new ActionBlockHeader(BlockQualifier.FOREACH, 
							condition.get(1), isVlog);
				}
				
				// Any other loop is a for loop; the list is read as initial at 0, condition at 1
				// and step at 2.
				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.FOR, 
						condition.get(1), isVlog);
				
				header.initial = condition.get(0);
				header.step = condition.get(2);
				return header;
			} 
			
			// Blocks with no other qualifier may still be fork-join blocks; anything else gives
			// null, and the caller then builds only a plain sequence block.
			ActionBlockHeader header = createForkJoinHeader(block);
			if(header != null) {
				return header;
			}
			
			return null;
		}

		/**
		 * Lists the kinds convertNamedElement builds itself; fields, aliases and wait orders are
		 * left to the fallback converters in convertMembers.
		 */
		private static boolean isConvertible(IRfNamedElement namedElement) {
			if(namedElement instanceof IRfActionBlockElement) {
				return true;
			}
			
			if(namedElement instanceof IRfMethodElement) {
				return true;
			}
			
			if ((namedElement instanceof IRfWaitElement) && !((IRfWaitElement) namedElement).isWaitOrder()) {
				return true;
			}
			
			if ((namedElement instanceof IRfAssertExpectElement) && ((IRfAssertExpectElement) namedElement).isImmediateAssert()) { 
				return true;
			}
			
			if ((namedElement instanceof IRfAssertExpectElement) && ((IRfAssertExpectElement) namedElement).isImmediateAssume()) { 
				return true;
			}
			
			if ((namedElement instanceof IRfAssertExpectElement) && ((IRfAssertExpectElement) namedElement).isConcurrentAssertionStatement()) { 
				return true;
			}
			
			if (namedElement instanceof IRfPropertySequence) {
				return true;
			}
			
			return false;
		}
	}
}
