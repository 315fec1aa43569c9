/*
 * Builds and runs the statement nodes of a hardware description language interpreter. The INSTANCE
 * factory methods turn parsed pieces (conditions, bodies, method calls, delays, event controls,
 * coverage and assertion parts) into HidOperator subclasses. Each subclass's evaluate either
 * computes a value directly or creates an XEvalScope, registers it with guardian.startEvalScope
 * and runs it on the guardian's active thread. Delays and event controls go to guardian callbacks,
 * to simulation regions or to new threads, while MethodCallStatement binds arguments, runs the
 * method body in a method block scope and writes outputs back, with a result cache for constant
 * functions. Statements implementing IHotSwapElement can reconvert their source element and
 * replace their body while a scope runs, and several keep per-instance state that carries from one
 * evaluate into the next.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEventControlEvalScope;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import java.util.Collections;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XMailboxValueHolder;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTNumber;
import java.math.BigDecimal;
import java.util.Set;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.utils.XGlobalCache;
import java.math.BigInteger;
import java.math.RoundingMode;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.interpreter.XIfElseEvalScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.MaskType;
import java.util.Comparator;
import java.util.LinkedHashSet;
import ro.evvono.dvt.interpreter.XForEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XForeachEvalScope;
import ro.evvono.dvt.interpreter.XForeverEvalScope;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.dvt.utils.OptimizedUtils;
import java.util.Random;
import ro.evvono.dvt.interpreter.XCaseEvalScope;
import ro.evvono.dvt.interpreter.XDoWhileEvalScope;
import ro.evvono.dvt.interpreter.XRepeatEvalScope;
import ro.evvono.dvt.interpreter.XWhileEvalScope;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;

public enum HidEvalCenter {
	/**
	 * Sole instance of the factory. The create methods are called through it, including from
	 * inside nested statements such as ForeverLoopStatement, RepeatLoopStatement,
	 * ForkJoinStatement and CaseStatement, which build extra sequential blocks or case items while
	 * they run.
	 */
	INSTANCE;

	/**
	 * This constant denotes the parser path for event controlled assigns.
	 */
	public final static ParserPath EC_ASSIGN_PARSER_PATH = new ParserPath(
			"[event controlled assign]");

	/**
	 * Context with no scope element. MethodCallStatement uses it when a method holder resolves its
	 * this value, as the fallback when an argument has no context of its own, and when evaluating
	 * the object an enum method is called on.
	 */
	private static final BitVectorContext defaultContext = BitVectorContext.forElement(null,
			false);

	/**
	 * Runtime form of a wait_order statement.
	 */
	public static class WaitOrderStatement extends HidOperator {

		private static final long serialVersionUID = 1L;

		/**
		 * Element that supplies the reparse info for getOccurrence and the declaration index for
		 * getUsageIndex; when it is null both fall back to the inherited HidOperator behaviour.
		 */
		protected IRfNamedElement namedElement;

		/**
		 * Offset returned by getVirtualOffset. The constructor fills it from its actualOffset
		 * parameter, while the offset parameter goes to the superclass.
		 */
		protected int virtualOffset;

		/**
		 * Program run when the final expected event arrives in order, that is the check step that
		 * expects index 0 sees that event. May be null, in which case an in-order finish runs
		 * nothing.
		 */
		protected IHidObject ifProg;

		/**
		 * Program run on the first event that arrives with a lower index than the step expects;
		 * running it sets failed. May be null, in which case such an event is ignored and the
		 * sequence moves on to its next step.
		 */
		protected IHidObject elseProg;

		/**
		 * Index in eventControls of the first event whose value changed. It is written by
		 * xEventTriggered and read by every check step that evaluate builds, so it always refers
		 * to the most recent wake-up.
		 */
		private int triggerIndex;

		/**
		 * Computed once in the constructor: one CHANGE control per event operand, or null when the
		 * events operand does not have the nested operator shape that internalEventControls
		 * expects.
		 */
		private List<XEventControl> eventControls;

		/**
		 * Set when the else program runs. Once set, every wait step and check step of this
		 * instance returns ILLEGAL immediately, so the remaining sequence does nothing.
		 */
		private boolean failed;

		private WaitOrderStatement(IRfNamedElement namedElement, IHidObject events, IHidObject ifProg,
				IHidObject elseProg, int offset, int actualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.WAIT_ORDER_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR,
					"wait_order_statement", offset, line, -1, -1, 0L);
			this.namedElement = namedElement;
			this.virtualOffset = actualOffset;
			// The events operand must be stored before the last constructor step, because
			// internalEventControls reads it back through getLHValue.
			addLHValue(events,false);
			this.ifProg = ifProg;
			this.elseProg = elseProg;
			eventControls=internalEventControls();
		}

		/**
		 * Ignores the guardian and returns the list computed in the constructor, so every
		 * evaluation of this statement waits on the same controls.
		 */
		@Override
		public List<XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
			return eventControls;
		}
		
		/**
		 * Expects the shape operator, then operator, then list: the events operand must be an
		 * operator whose left value is an operator whose right values are the individual events.
		 * Any other shape, or an empty list, yields null. Each event becomes a CHANGE control with
		 * no extra expressions.
		 */
		public List<XEventControl> internalEventControls() {
			IHidObject internalEvent=getLHValue();
			if (internalEvent instanceof HidOperator==false)
				return null; 
			IHidObject hidObject=((HidOperator)internalEvent).getLHValue();
			if (hidObject instanceof HidOperator==false)
				return null;
			ListContainer<IHidObject> rhValues=((HidOperator)hidObject).getRHValues();
			if (rhValues==null || rhValues.isEmpty())
				return null;
			List<XEventControl> result=new ArrayList<>(rhValues.size());
			for (IHidObject hid:rhValues) {
				result.add(new XEventControl(hid, XEventControlKind.CHANGE,null,null));
			}
			return result;
		}
		
		@Override
		public List<XEventControlValue> xEventControlValues(List<XEventControl> xEventControls,
				IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian) {
			// Null or empty input yields null. Otherwise every control's expression is evaluated
			// now and paired with its scope; a failed evaluation is logged but still added, so the
			// result has one entry per control in the same order.
			if (xEventControls == null || xEventControls.isEmpty()) {
				return null;
			}

			List<XEventControlValue> xEcList = new ArrayList<>(
					xEventControls.size());
			for (XEventControl xEventControl : xEventControls) {
				IHidObject toEvaluate = xEventControl.hidObject;

				ELParamValueScope scope = ELUtils.evaluateHidObject(toEvaluate, evaluator,
						context, guardian);
				if (ELUtils.isEmptyScope(scope)) {
					guardian.logError("Fail to evaluate event control expression (id: 0040)");
				}

				// always disable initialize phase
				XEventControlValue xEcValue = new XEventControlValue(
						toEvaluate, scope, false, XEventControlKind.CHANGE);

				xEcList.add(xEcValue);
			}
			return xEcList;
		}
	
		/**
		 * Compares the values index by index and stops at the first change, recording that index
		 * in triggerIndex. pre and post must have the same length, as both come from the same
		 * control list. Example: with three events where only the second changed, triggerIndex
		 * becomes 1 and true is returned; with no change false is returned and triggerIndex keeps
		 * its previous value.
		 */
		@Override
		public boolean xEventTriggered(List<XEventControlValue> pre, List<XEventControlValue> post,
				IHidEvaluationGuardian guardian) {
			for(int i=0;i<pre.size();i++) {
				XEventControlValue preElement=pre.get(i);
				XEventControlValue postElement=post.get(i);
				if (!postElement.value.equals(preElement.value)) {
					triggerIndex=i; 
					return true;
				}
			}
			return false;
		}

		/**
		 * Builds a sequential scope of 2n steps: at each position i a wait step blocks on the
		 * event controls, then a check step expects event j = n-i-1. With n = 3 the checks expect
		 * indices 2, 1 and 0 in that order. The statement itself waits on nothing; it starts the
		 * scope on the current thread and returns ILLEGAL.
		 */
		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian)  {
			// Stops here if the build was canceled, before any scope is created or any callback is
			// registered.
			guardian.checkBuildCanceled();
			int n=eventControls.size();
			// Captured once so every wait step starts its nested scope on the thread that entered
			// the statement, not on whatever thread is active when the step runs.
			XThread currentThread=guardian.getActiveThread();
			// Even slots hold wait steps and odd slots hold check steps. The array is handed to
			// the scope before it is filled, but it is complete before the scope runs.
			IHidObject[] rhValues=new IHidObject[2*n];
			XSeqBlockEvalScope scope=new XSeqBlockEvalScope(this,evaluator,null,guardian,rhValues);
			int index=0;
			for(int i=0;i<n;i++){
				int _i=i;
				IHidObject ecOperator=XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
			              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]",
									HidOperatorOccurrence.DUMMY_OCCURRENCE,0L,
										(m,ev,ctx,g)-> {
											// In linter static analysis no event is awaited and
											// the step does nothing.
											if (g.isLinterStaticAnalysisMode())
												return ELParamValueScope.ILLEGAL;
											if (failed)
												return ELParamValueScope.ILLEGAL;
											//execute_event_control
											XEvalScope eventScope=new XEventControlEvalScope(this,ev,null,g);
											// The nested event control scope belongs to this
											// statement, so it waits on all of eventControls at
											// once; which event actually changed is only known
											// afterwards through triggerIndex.
											g.startEvalScope(eventScope);
											eventScope.evaluate(currentThread);
											return ELParamValueScope.ILLEGAL;
							});
				rhValues[index++]=ecOperator;
				// Event index this check step expects. Because j counts down from n-1, the
				// sequence expects the highest index first and index 0 last.
				int j=n-_i-1;
				IHidObject triggeredStatements=XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]",
								HidOperatorOccurrence.DUMMY_OCCURRENCE,0L,
									(m,ev,ctx,g)-> {
										if (guardian.isLinterStaticAnalysisMode())
											return ELParamValueScope.ILLEGAL;
										if (failed)
											return ELParamValueScope.ILLEGAL;
										// The event that fired belongs to an earlier step (its
										// index is higher than j). The scope is moved back two
										// positions per step of difference, one wait and one
										// check, so waiting resumes earlier in the sequence.
										// Example: triggerIndex 2 at j = 0 moves back 4 positions.
										if (triggerIndex>j){
											for(int k=0;k<((triggerIndex-j)*2);k++){
												scope.stepBack();
											}
											return ELParamValueScope.ILLEGAL;
										} 
										// Only the final step (j == 0) runs ifProg, and only when
										// the event that fired is the one it expects.
										if (triggerIndex==j && j==0 && ifProg!=null) {
											return ifProg.evaluate(evaluator, context, guardian);
										}
										// A lower index fired than this step expects. With an else
										// program the statement fails permanently and runs it;
										// without one this branch is skipped.
										if (triggerIndex!=j && elseProg!=null) {
											failed=true;
											return elseProg.evaluate(evaluator, context, guardian);
										}
							// Reached for an in-order event at a non-final step, for the final
							// step without ifProg, and for a mismatch with no else program; the
							// sequence proceeds to its next step.
							return ELParamValueScope.ILLEGAL;
				});
	            rhValues[index++]=triggeredStatements;							
			}
			guardian.startEvalScope(scope);
			scope.evaluate(currentThread);
			// The scope does the waiting; the statement itself yields no value.
			return ELParamValueScope.ILLEGAL;
		}

		/**
		 * With an element, the occurrence carries the element's reparse info together with the
		 * stored virtual offset; otherwise the inherited occurrence is used.
		 */
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement!=null) {
				return new HidOperatorOccurrence(offset, virtualOffset, line, 0L, namedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}

	 	@Override
	 	public int getVirtualOffset() {
	 		return virtualOffset;
	 	}
	 	
	 	@Override
	 	public int getUsageIndex() {
	 		if (namedElement!=null) {
	 			return namedElement.getDeclarationIndex();
	 		}
	 		return super.getUsageIndex();
	 	}
	 	
		/**
		 * Reported as VLOG regardless of the element.
		 */
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		public IRfNamedElement getNamedElement() {
			return namedElement;
		}

	}
	/**
	 * Runtime node for one call site. evaluate picks invokeInterpreted or invokeMethod; both store
	 * state on this instance (the invoked evaluator, the method value holder, the method element
	 * and the bound arguments) that hotSwap and xPostMethodExecute read later, so those must run
	 * after an invocation on the same instance.
	 */
	public static class MethodCallStatement extends HidOperator implements IHotSwapElement {
		/**
		 * Per-argument record built by bindArguments and stored by formal name in
		 * specifiedArgumentValues. Output and inout entries are also listed in outputArguments so
		 * xPostMethodExecute can write their values back to the caller.
		 */
		public static class ArgumentInfo {

			public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject,
					ELParamValueScope argValueScope) {
				super();
				this.formalArgName = formalArgName;
				this.formalArg = formalArg;
				this.argHidObject = argHidObject;
				this.argValueScope = argValueScope;
			}

			/**
			 * Actual argument expression as written at the call site. It is null only for system
			 * task methods, since bindArguments skips other null arguments entirely.
			 */
			public IHidObject argHidObject;

			/**
			 * Value of the actual argument: the evaluated scope, EMPTY for the iterator argument
			 * of predefined array methods, or ILLEGAL for event-control arguments of sampled-value
			 * functions. For output arguments xPostMethodExecute replaces it with the argument
			 * evaluated as a left value.
			 */
			public ELParamValueScope argValueScope;

			/**
			 * True for output and inout formals, and also set for ref formals and for arguments
			 * evaluated without a context of their own.
			 */
			public boolean isRefOrOutput;

			/**
			 * Key in specifiedArgumentValues and onlyArgumentValues, and the variable name under
			 * which the value is put into the method's value holder.
			 */
			public String formalArgName;

			public IRfFieldElement formalArg;

			/**
			 * Ref arguments are put into the holder with putValueDirectly rather than through
			 * updateValue.
			 */
			public boolean isRef;

			/**
			 * Static output formals are not written into the holder by bindArguments.
			 */
			public boolean isOutputAndStatic;

			/**
			 * stores the context of the argument expression
			 */
			public BitVectorContext argContext;
		}

		private static final long serialVersionUID = 1L;
		/**
		 * Call description: the resolved method, the raw arguments and a cached value holder. Its
		 * methodValueHolder field is written back by the invoke methods so later evaluations of
		 * the same call reuse the holder.
		 */
		private MethodCall methodCall;
		/**
		 * Expression naming the called method, usually a HidAccess. It supplies the call target,
		 * the range object stored as __rov__, the occurrence and the with clause.
		 */
		private IHidObject hidObject;
		/**
		 * Evaluator of the caller. Argument expressions and output write-backs are evaluated with
		 * it, and it is the second source of the ELManager in resolveManager.
		 */
		private IHidEvaluator argumentsEvaluator;
		/**
		 * Passed to the guardian's method-call tracking as the fromExpression flag.
		 */
		private boolean fromExpression;
		/**
		 * Argument values keyed by formal name, used as the key of the constant-function result
		 * cache. It is set to null after a cache hit so xPostMethodExecute does not store the same
		 * result again.
		 */
		private ELParamValues onlyArgumentValues;
		/**
		 * Evaluator the method is invoked on, set at the start of each invocation.
		 * resolveConstructorTarget may replace it with the outer value of a constructor holder,
		 * and executeLeadingStatements initialises variables on it.
		 */
		private IHidEvaluator currentEvaluator;

		/**
		 * Evaluator passed to the method conversion during a hot swap.
		 */
		private IHidEvaluator methodValueHolder;
		/**
		 * Resolved from methodCall.method on each invocation; for constructors run on a value
		 * holder, resolveConstructorTarget may take it from the holder's element instead.
		 */
		private IRfMethodElement methodElement;
		/**
		 * Bound arguments in call order (a LinkedHashMap). When the call has no raw arguments this
		 * is an immutable empty map, so nothing may be put into it then.
		 */
		private Map<String, ArgumentInfo> specifiedArgumentValues;
		/**
		 * Created lazily on the first output or inout argument. While it is non-null the
		 * constant-function result cache is neither read nor written, and xPostMethodExecute
		 * copies each listed argument back to the caller.
		 */
		private List<ArgumentInfo> outputArguments;

		private MethodCallStatement(MethodCall methodCall, IHidObject statements,
				IHidEvaluator argumentsEvaluator, boolean fromExpression) {
			super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call",
					methodCall.getOccurrence().getOffset(), methodCall.getOccurrence().getLine(), -1, -1,
					0L);
			// The left value is a fixed marker; the actual call target lives in hidObject and
			// methodCall.
			addLHValue(METHOD_CALL_IMPLICIT,false);
			this.methodCall=methodCall;
			this.hidObject=statements;
			this.argumentsEvaluator=argumentsEvaluator;
			this.fromExpression=fromExpression;
		}

		public IHidObject getHidObject() {
			return hidObject;
		}

		public IHidEvaluator getCurrentEvaluator() {
			return currentEvaluator;
		}

		@Override
		public IRfNamedElement getNamedElement() {
			return methodElement;
		}

		@Override
		public int getVirtualOffset() {
			return methodCall!=null && methodCall.occurrence!=null?methodCall.occurrence.virtualOffset:-1;
		}
		
		@Override
		public int getUsageIndex() {
			// The usage index comes from the HID or access that names the method; without a call
			// it is -1.
			if (methodCall==null)
				return -1;
			IHidObject mHid=methodCall.methodHidObject;
			if (mHid instanceof HidAccess)
				return ((HidAccess)mHid).getUsageIndex();
			else
			if (mHid instanceof Hid)
				return ((Hid)mHid).getUsageIndex();
			else
				return super.getUsageIndex();
		}


		/**
		 * Prefers the manager of the invoked evaluator and falls back to the caller's. If neither
		 * has one the call fails as an unknown evaluation of the method HID, which is why the
		 * result is never null.
		 */
		@NotNull
		private ELManager resolveManager() {
			ELManager manager = null;
			IHidEvaluator eval = currentEvaluator;
			if (eval != null) {
				manager = eval.getManager();
			}
			if (manager == null) {
				eval = this.argumentsEvaluator;
				if (eval != null) {
					manager = eval.getManager();
				}
			}
			if (manager == null) {
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			}
			return manager;
		}

		/**
		 * Converts the called method and loads its statements into the given
		 * method block scope.
		 */
		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			// Reloads the method body into an already running method block scope. It relies on
			// currentEvaluator, methodValueHolder and methodCall from the last invocation on this
			// instance, rebinds the arguments, reconverts the method and refreshes the scope with
			// the new statements. The scope must be an XMethodBlockEvalScope, as it is cast
			// without a check.
			boolean isInterpreter=currentEvaluator.isInterpreter();
			// if we don't use the interpreter, we use ELParamValuesHidMethodEvaluator
			if (!isInterpreter
					&& !(currentEvaluator instanceof ELParamValuesHidMethodEvaluator))
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			methodElement=(IRfMethodElement) methodCall.method;
			String methodName=methodCall.getMethodName();
			// A fresh map that bindArguments fills in call order.
			specifiedArgumentValues=new LinkedHashMap<>();
			ELManager manager=resolveManager();
			if (methodCall.argumentValuesMapRaw!=null) {
				bindArguments(guardian,isInterpreter,methodName,manager);
			}
			
			// A statement the guardian skips aborts the swap with an exception before any
			// conversion happens.
			if (guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}
			// The conversion runs on a copy of the guardian and is given the value holder from the
			// last invocation.
			IHidOperator operator =HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(),methodValueHolder);
			// A sequential block contributes its statements; any other operator acts as a
			// container by itself; no operator gives an empty container.
			ListContainer<IHidObject> internalStatements=operator instanceof SeqBlockStatement?operator.getRHValues():operator!=null?operator:ListContainer.emptyContainer();
			int startIndex=0;
			// Context scoped to the caller's scope element when one is given, otherwise to the
			// method element.
			BitVectorContext executionContext=BitVectorContext.forElement(context!=null?context.getScopeElement():methodElement,	false);	
			// Constructors first run their declarations and super call directly, and the refreshed
			// scope starts after them.
			if (methodElement.isConstructor()) {
				startIndex=executeLeadingStatements(guardian,internalStatements,executionContext,startIndex);
			}
			if (internalStatements!=null){
				// Same flattening and reordering as a normal call, with static members skipped
				// only under the interpreter.
				ArrayListContainer<IHidObject> executeStatements=computeExecuteStatements(isInterpreter,internalStatements,startIndex);
			    ((XMethodBlockEvalScope)scope).refreshValues(executeStatements);
			} 
		}


        /**
         * Evaluates the method call, either in the interpreter or as a constant function during elaboration.
         */
        private ELParamValueScope invokeMethod(IHidEvaluator currentEvaluator, BitVectorContext bitVectorContext,
            IHidEvaluationGuardian guardian)
        {
            guardian.checkBuildCanceled();

            String methodCallName = methodCall.getMethodName();

            // The resolved target must be a method; anything else cannot be invoked and is
            // reported as an unknown evaluation of the method HID.
            if(!(methodCall.method instanceof IRfMethodElement))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            // Stored on the instance because bindArguments, resolveManager, evaluateArrayMethod
            // and xPostMethodExecute read the field rather than a parameter.
            this.currentEvaluator = currentEvaluator;

            boolean isInterpreter = this.currentEvaluator.isInterpreter();

            // Besides the interpreter, only the method evaluator used for constant functions can
            // run a call.
            if(!(isInterpreter ||
                (this.currentEvaluator instanceof ELParamValuesHidMethodEvaluator)))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            // Queue and array methods run natively on the array holder. evaluateArrayMethod
            // returns null for names it does not handle, so those calls continue down the normal
            // path.
            if(isInterpreter)
                if((currentEvaluator instanceof XArrayValueHolder) &&
                    !guardian.isLinterStaticAnalysisMode())
            {
                // for the interpreter, arrays are built-in

                ELParamValueScope scope = evaluateArrayMethod(guardian, methodCallName);

                if(scope != null)
                {
                    return scope;
                }
            }

            // Outside the interpreter the evaluator itself holds the method's variables.
            methodValueHolder = this.currentEvaluator;

            IHidObject argForSetTarget = null;
            if (isInterpreter) {
                // In the interpreter the holder is cached on the MethodCall. If none is cached and
                // the target is not a null value, it is computed once by evaluating the call
                // expression against the target and stored back for later calls.
                methodValueHolder = methodCall.methodValueHolder;

                // The select part of an access target is kept for the __rov__ value stored further
                // down.
                if (this.hidObject instanceof HidAccess)
                    argForSetTarget = ((HidAccess) this.hidObject).xGetRangeObject();

                if (methodValueHolder == null && !((IELParamValue) currentEvaluator).isNull()) {
                    methodValueHolder = XUtils.evaluateHidValue(
                            XUtils.asHid(this.hidObject), this.currentEvaluator,
                            guardian);

                    methodCall.methodValueHolder = methodValueHolder;
                }
            }

            methodElement = (IRfMethodElement) methodCall.method;

            boolean isVlog = ELUtils.isVlogElement((IRfScopeElement) methodElement);

            // For Verilog-family methods run on a value holder, a constructor call switches
            // methodElement and currentEvaluator before anything else reads them.
            if(isInterpreter && isVlog && methodValueHolder instanceof XValueHolder)
            {
                resolveConstructorTarget();
            }

            ELManager manager = resolveManager();

            // Lets the guardian treat the call expression and its operator arguments as evaluated
            // when HID resolution is disabled.
            markArgumentsEvaluated(guardian, manager);

            IRfScopeElement enclosingScope = methodElement.getEnclosingScope();

            // Class constructors cannot run in a constant function; the exception names the
            // enclosing class.
            if(!guardian.isInterpreter() && methodElement.isConstructor() &&
                enclosingScope instanceof IRfClassElement)
            {
                throw new ConstructorCallInConstantFunctionException(
                    methodCall.methodHidObject, (IRfNamedElement) methodElement.getEnclosingScope());
            }

            boolean pushedScope = true;
            // Timing (debug mode only) stops in the outer finally block. pushedScope is always true on this path.
            XUtils.startTiming(methodElement);

            // The factory may be null; the test-mode checks below require it.
            XValueHolderFactory valueHolderFactory = guardian.getFactory();

            // A run_test call during UVM runtime elaboration switches the factory to test mode
            // when it comes from the uvm_pkg package or the uvm_root class, or from their ovm_pkg
            // and ovm_root counterparts. A run_test from any other scope leaves the mode alone.
            if(valueHolderFactory != null &&
                guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "run_test".equals(methodCallName))
            {
                if ((enclosingScope instanceof IRfPackageElement &&
                    "uvm_pkg".equals(enclosingScope.getName())) ||
                        (enclosingScope instanceof IRfClassElement &&
                        ("uvm_root".equals(enclosingScope.getName()))))
                {
                    valueHolderFactory.enableTestMode();
                }
                else if ((enclosingScope instanceof IRfPackageElement &&
                    "ovm_pkg".equals(enclosingScope.getName())) ||
                        (enclosingScope instanceof IRfClassElement &&
                        ("ovm_root".equals(enclosingScope.getName()))))
                {
                    valueHolderFactory.enableTestMode();
                }

            }
            else if(valueHolderFactory != null &&
                guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "uvm_ml_run_test".equals(methodCallName)
                && enclosingScope instanceof IRfPackageElement
                && "uvm_ml".equals(enclosingScope.getName()))
            {
                // uvm_ml_run_test enables test mode only when it is declared directly in the
                // uvm_ml package.
                valueHolderFactory.enableTestMode();
            }

            // From here on every exit must pop this scope: the early returns below pop it
            // themselves, and the try block further down relies on its finally.
            this.currentEvaluator.pushScope(getNamedElement());

            // Bound values are rebuilt on every call; onlyArgumentValues starts empty and is
            // filled alongside specifiedArgumentValues.
            if(methodCall.argumentValuesMapRaw != null)
            {
                specifiedArgumentValues = new LinkedHashMap<String, ArgumentInfo>();
                onlyArgumentValues = ELParamValues.createEmpty(isVlog);

                bindArguments(guardian, isInterpreter, methodCallName, manager);

            }
            else
            {
                // Calls without raw arguments use immutable empty maps for both.
                specifiedArgumentValues = Collections.<String, ArgumentInfo> emptyMap();
                onlyArgumentValues = ELParamValues.wrap(Collections.emptyMap(), true);
            }


            // In the interpreter during UVM runtime elaboration, get_severity_count on a class
            // that reports uvm_report_server as a parent, asked with the identifier UVM_ERROR as
            // severity, returns a 32-bit zero without running the method. The scope is popped and
            // timing stopped here, since the try block has not started.
            if(isInterpreter && guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB &&
                methodElement != null && "get_severity_count".equals(methodCallName) &&
                (enclosingScope instanceof IRfClassElement) && ((IRfClassElement)enclosingScope).xHasParent("uvm_report_server")) {

                ArgumentInfo severityArg = specifiedArgumentValues.get("severity");
                if (severityArg != null && severityArg.argHidObject instanceof IHid &&
                        "UVM_ERROR".equals(XUtils.getHidName((IHid)severityArg.argHidObject))) {

                    this.currentEvaluator.popScope();
                    XUtils.stopTiming(pushedScope, methodElement);
                    return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32));
                }
            }

            // the range object of the access is handed to the value holder
            if (isInterpreter && argForSetTarget != null &&
                methodValueHolder instanceof XValueHolder)
            {
                // The range object is evaluated with the caller's evaluator, no context and a
                // guardian copy, and stored in the holder under the reserved name __rov__.
                IELParamValue setRoValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(argForSetTarget, argumentsEvaluator,
                    (BitVectorContext) null, guardian.copy()));
                ((XValueHolder) methodValueHolder).putValueDirectly("__rov__", setRoValue);
            }

            // Static analysis does not run the body; the guardian produces the result. The scope
            // is popped first, because this return happens before the try block.
            if(guardian.isLinterStaticAnalysisMode())
            {
                this.currentEvaluator.popScope();
                return ELParamValueScope.of(guardian.executeMethodCall(hidObject,
                    methodElement, currentEvaluator, methodValueHolder,
                    argumentsEvaluator, specifiedArgumentValues));
            }

            // A write on a uvm_resource specialization is reported to the guardian as a config-db
            // set before the call runs.
            if(isInterpreter && "write".equals(methodCallName) && this.currentEvaluator.getNamedElement() instanceof IRfSpecializedTypeElement
                    && "uvm_resource".equals(enclosingScope.getName()))
            {
                guardian.xInternalProcessXVMConfigDBSet(this);
            }


            // The guardian element and the assertion flag cleared just below are both restored in
            // the finally block.
            IRfNamedElement previousLevel = guardian.getElement();

            boolean beforeAssertSet = guardian.setEvalAssert(false);

            try
            {

                // Runs once normally. A HidEvalHotSwapRerunException caught below resets the
                // holder and the scope and loops to run the whole call again with the same bound
                // arguments.
                while(true)
                {
                    XMethodBlockEvalScope innerScope = null;

                    try
                    {
                        // Tracking is started on each pass of the loop and ended once, in the
                        // outer finally.
                        if(guardian.xvhIsMethodCallTrackingEnabled())
                        {
                            guardian.xvhStartMethodCall(methodValueHolder,
                                methodElement, methodCall, fromExpression);
                        }

                        IELParamValue methodResult = null;

                        // A method value holder may answer the call itself; a non-null result
                        // skips the body.
                        if(methodResult == null && methodValueHolder instanceof XMethodValueHolder)
                        {
                            methodResult = ((XMethodValueHolder) methodValueHolder).invokeOn(this,
                                    argumentsEvaluator, specifiedArgumentValues);
                        }

                        boolean isPredefined = methodElement.isPredefined();

                        // Predefined methods, and sample on a covergroup or coverpoint holder, are
                        // executed by the guardian in the interpreter. Outside it only enum
                        // methods on the constant-function evaluator are handled, through
                        // evaluateEnumArgument. A null result lets the normal path continue.
                        if(methodResult == null &&
                            (isPredefined ||
                                ((currentEvaluator instanceof XCGroupValueHolder) || (currentEvaluator instanceof XCPointValueHolder)) &&
                                    "sample".equals(methodCallName)))
                        {
                            if(isInterpreter)
                            {
                                methodResult = guardian.executeMethodCall(hidObject, methodElement,
                                    currentEvaluator, methodValueHolder, argumentsEvaluator, specifiedArgumentValues);
                            }
                            else
                            {
                                if(currentEvaluator instanceof ELParamValuesHidMethodEvaluator)
                                {
                                    methodResult = evaluateEnumArgument(hidObject,
                                        (ELParamValuesHidMethodEvaluator) currentEvaluator, specifiedArgumentValues, guardian);
                                }

                            }
                        }

                        // try cache
                        if(methodResult == null && !isInterpreter && !methodElement.isTask() && outputArguments == null &&
                            (methodResult = (manager.getCachedMethodResult(methodElement, onlyArgumentValues))) != null)
                        {
                            // Clearing the key marks the value as coming from the cache, so
                            // xPostMethodExecute does not store it again.
                            onlyArgumentValues = null;
                        }

                        // check for method result
                        if(methodResult != null)
                        {
                            return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                        }

                        // Converted body of the method for this holder. It may be null, which is
                        // treated as an empty body below.
                        IHidOperator methodScope = manager.getMethodOperator(methodElement, guardian, methodValueHolder);

                        // For Verilog-family constant functions a variable named after the method
                        // is created, holding the number from its return type's context; the
                        // function's result is written there and xPostMethodExecute reads it back.
                        if(!isInterpreter && isVlog)
                        {
                            BitVectorContext callMethodContext = methodElement.getDataTypeBitVectorContext(this.currentEvaluator, false, null, manager);

                            if(callMethodContext == null)
                            {
                                // A function whose data type gives no context cannot be evaluated
                                // as a constant.
                                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                            }

                            this.currentEvaluator.updateValue(methodCallName,
                                null, ELParamValues.ParamValueNumber.ofNumber(callMethodContext.getNumber()), true);

                        }

                        // With no holder there is nothing to run the body on.
                        if(methodValueHolder == null)
                        {
                            return ELParamValueScope.EMPTY;
                        }

                        ListContainer<IHidObject> executeStatements = null;
                        if(methodScope instanceof SeqBlockStatement)
                        {
                            executeStatements = methodScope.getRHValues();
                        }
                        else
                        {
                            executeStatements = methodScope == null ? ListContainer.emptyContainer() : methodScope;
                        }

                        // In UVM runtime elaboration a class constructor with an empty body is
                        // replaced by an inferred dummy constructor when the method is
                        // auto-defined, has no implementation, or the class reports a missing
                        // constructor. A warning names the class.
                        if(valueHolderFactory != null &&
                            valueHolderFactory.getSimMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB && methodElement.isConstructor() && executeStatements.isEmpty() &&
                            enclosingScope instanceof IRfClassElement &&
                            (methodElement.isAutoDefined() || methodElement.xMissingConstructorImpl() ||
                                ((IRfClassElement)enclosingScope).xRuntimeElabMissingConstructor(valueHolderFactory)))
                        {
                            executeStatements = ((IRfNamedElement) enclosingScope).xGetRuntimeElabDummyConstructor(
                                valueHolderFactory, methodCall.getOccurrence());

                            guardian.logWarning("Inferred dummy constructor for '" + enclosingScope.getName() + "' class.");
                        }

                        // Method context scoped to the caller's scope element when known, else to
                        // the method element.
                        BitVectorContext methodContext = BitVectorContext.forElement(bitVectorContext != null ?
                            bitVectorContext.getScopeElement() : methodElement, false);

                        // The scope gets the holder, both contexts and a guardian copy bound to
                        // the method element; it is started before the body is bound.
                        innerScope = new XMethodBlockEvalScope(this, methodValueHolder, methodContext, bitVectorContext,
                            guardian.copy(methodElement), null);

                        guardian.startEvalScope(innerScope);

                        // once the statements are bound, the scope is no longer ended here
                        boolean bound = false;

                        ELParamValueScope methodScopeResult;

                        try
                        {
                            int leadingStmntIdx = 0;

                            // Constructors run their declarations and the super.new call first;
                            // leadingStmntIdx is where the remaining body starts.
                            if(methodElement.isConstructor())
                            {
                                leadingStmntIdx = executeLeadingStatements(guardian, executeStatements, methodContext, leadingStmntIdx);
                            }

                            if(executeStatements == null)
                            {
                                return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                            }

                            try
                            {
                                ArrayListContainer<IHidObject> computedStatemets =
                                    computeExecuteStatements(isInterpreter, executeStatements, leadingStmntIdx);

                                // Nothing left to run; xPostMethodExecute reads the result from
                                // the holder.
                                if(computedStatemets.isEmpty())
                                {
                                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                                }

                                bound = true;
                                innerScope.bindContainer(computedStatemets);
                                // Runs the bound body on the active thread and returns the scope's
                                // result as the call's value.
                                methodScopeResult = innerScope.runScope(guardian.getActiveThread());

                                // An is_tracing call made while a uvm_config_db get is the nearest
                                // parser scope on the thread is reported to the guardian as a
                                // config-db get; a defined result sets the flag passed along with
                                // it.
                                if(isInterpreter && "is_tracing".equals(methodCallName) && isUvmConfigDbGet(guardian.getActiveThread()))
                                {
                                    IELParamValue methodResult2 = XUtils.getScopeValue(methodScopeResult);

                                    boolean getCall = !ELUtils.isUndefined(methodResult2);
                                    guardian.xInternalProcessXVMConfigDBGet(this, getCall);
                                }
                            }
                            catch(HidEvalJumpStatementException.HidEvalReturnException e)
                            {
                                // A return statement that escapes the body ends the call with
                                // ILLEGAL.
                                return ELParamValueScope.ILLEGAL;
                            }
                        }
                        finally
                        {
                            if(!bound)
                            {
                                guardian.endEvalScope(innerScope);
                            }
                        }

                        return methodScopeResult;
                    }
                    catch(HidEvalJumpStatementException.HidEvalHotSwapRerunException e)
                    {
                        // Hot swap rerun: the current scope is ended, the guardian and holder are
                        // prepared, and the method scope is popped and pushed again before the
                        // loop runs the call anew.
                        guardian.endEvalScope(innerScope);
                        guardian.callbackStartHotSwap();

                        methodValueHolder.prepareHotSwap();
                        this.currentEvaluator.popScope();
                        this.currentEvaluator.pushScope(getNamedElement());

                        // Argument values are restored from the already evaluated scopes; the
                        // argument expressions are not evaluated again. The holder must be an
                        // XMethodValueHolder here.
                        for(Map.Entry<String, ArgumentInfo> defaultValue : specifiedArgumentValues.entrySet())
                        {
                            ((XMethodValueHolder) methodValueHolder).putValueDirectly(defaultValue.getKey(),
                                XUtils.getScopeValue(defaultValue.getValue().argValueScope));
                        }
                    }

                }

            }
            finally
            {
                // Runs on every exit from the try block, including returns and exceptions:
                // restores the assertion flag, pops the scope pushed before the try, ends
                // tracking, restores the guardian element and stops timing.
                guardian.setEvalAssert(beforeAssertSet);
                this.currentEvaluator.popScope();

                if(guardian.xvhIsMethodCallTrackingEnabled())
                {
                    guardian.xvhEndMethodCall();
                }

                guardian.updateElement(previousLevel);

                XUtils.stopTiming(pushedScope, methodElement);
            }
        }

        private IELParamValue evaluateEnumArgument(IHidObject scope, ELParamValuesHidMethodEvaluator enumType,
            final Map<String, ArgumentInfo> specifiedArguments, final IHidEvaluationGuardian guardian)
        {
            // Finds the HID that names the method, whether the call is written as an access or as
            // a bare HID.
            Hid parent = null;

            if(scope instanceof HidAccess)
            {
                parent = ((HidAccess) scope).getParentHid();
            }
            else if(scope instanceof Hid)
            {
                parent = (Hid) scope;
            }

            // The value the method is called on is the parent access of that HID, evaluated with
            // the caller's evaluator in the shared empty context. An undefined or null value
            // returns null so the caller goes on.
            ELParamValueScope argumentScope0 = ELUtils.evaluateHidObject(parent == null ? null : parent.getParentAccess(),
                argumentsEvaluator, defaultContext, guardian);

            if(ELUtils.isUndefined(argumentScope0))
            {
                return null;
            }

            IELParamValue firstArgument = XUtils.getScopeValue(argumentScope0);

            if(firstArgument == null)
            {
                return null;
            }

            // Here the evaluator's method element is the enum type. Only a numeric value on an
            // enum type is handled, through that enum's wrapper, by evaluating the attribute whose
            // name equals the called method's name with the bound arguments.
            IRfNamedElement method = enumType.getMethodElement();

            if(method instanceof IRfEnumElement && firstArgument instanceof ELParamValues.ParamValueNumber)
            {
                IRfEnumElement enumElem = (IRfEnumElement) method;
                ELEnumTypeWrapper enumWrapper = ELEnumTypeWrapper.getOrCreate(enumElem, enumType);

                if(enumWrapper == null)
                {
                    return null;
                }

                return enumWrapper.evaluateAttribute(firstArgument, methodElement.getName(), specifiedArguments);
            }

            return null;
        }

        /**
         * Evaluates the method call in the interpreter.
         *
         * @return the result of invocation, or {@link ELParamValueScope#EMPTY} if no value holder is found for the method.
         */
        private final ELParamValueScope invokeInterpreted(IHidEvaluator currentEvaluator, BitVectorContext bitVectorContext,
            IHidEvaluationGuardian guardian)
        {
            // Simulator run-mode path. Compared with invokeMethod it pushes no scope on the
            // evaluator, does not retry on hot swap, uses no result cache, and always binds
            // arguments as a simulator call.
            guardian.checkBuildCanceled();
            // Resolved before currentEvaluator is updated below, so it uses the evaluator from the
            // previous invocation of this instance or falls back to the caller's evaluator.
            ELManager manager = resolveManager();

            String methodCallName = methodCall.getMethodName();

            if(!(methodCall.method instanceof IRfMethodElement))
            {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }

            methodElement = (IRfMethodElement) methodCall.method;

            this.currentEvaluator = currentEvaluator;

            // Array built-ins short-circuit here too.
            if((currentEvaluator instanceof XArrayValueHolder) && !guardian.isLinterStaticAnalysisMode())
            {
                // for the interpreter, arrays are built-in

                ELParamValueScope scope = evaluateArrayMethod(guardian, methodCallName);

                if(scope != null)
                {
                    return scope;
                }
            }

            methodValueHolder = methodCall.methodValueHolder;

            if(methodValueHolder == null && !((IELParamValue) currentEvaluator).isNull())
            {
                methodValueHolder = XUtils.evaluateHidValue(
                    XUtils.asHid(hidObject), this.currentEvaluator, guardian);

                methodCall.methodValueHolder = methodValueHolder;
            }

            if(methodValueHolder instanceof XValueHolder)
            {
                resolveConstructorTarget();
            }

            if(methodCall.argumentValuesMapRaw != null)
            {
                boolean isVlog = ELUtils.isVlogElement((IRfScopeElement) methodElement);

                specifiedArgumentValues = new LinkedHashMap<>();
                onlyArgumentValues = ELParamValues.createEmpty(isVlog);

                bindArguments(guardian, true, methodCallName, manager);

            }
            else
            {
                specifiedArgumentValues = Collections.<String,
                    ArgumentInfo> emptyMap();
                onlyArgumentValues = ELParamValues.wrap(Collections.emptyMap(), true);

            }

            // the range object of the access is handed to the value holder
            if(methodValueHolder instanceof XValueHolder &&
                this.currentEvaluator instanceof XArrayValueHolder)
            {
                // Unlike invokeMethod, the range object is passed only when the current evaluator
                // is an array holder.
                IHidObject argForSetTarget = null;

                if (hidObject instanceof HidAccess)
                    argForSetTarget = ((HidAccess)hidObject).xGetRangeObject();

                if(argForSetTarget != null)
                {
                    IELParamValue setRoValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(
                        argForSetTarget, argumentsEvaluator, (BitVectorContext) null, guardian.copy()));
                    ((XValueHolder) methodValueHolder).putValueDirectly("__rov__", setRoValue);
                }
            }


            // A method value holder may produce the result itself; a non-null result skips the
            // body.
            if(methodValueHolder instanceof XMethodValueHolder)
            {
                IELParamValue methodResult = ((XMethodValueHolder) methodValueHolder).invokeOn(this,
                    argumentsEvaluator, specifiedArgumentValues);

                if(methodResult != null)
                {
                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                }
            }


            // Here any method on a covergroup or coverpoint holder goes to the guardian, not only
            // sample, as do predefined methods.
            if(methodElement.isPredefined() || ((currentEvaluator instanceof XCGroupValueHolder) ||
                (currentEvaluator instanceof XCPointValueHolder)))
            {
                IELParamValue methodResult = guardian.executeMethodCall(hidObject, methodElement,
                        currentEvaluator, methodValueHolder, argumentsEvaluator, specifiedArgumentValues);

                if(methodResult != null)
                {
                    return xPostMethodExecute(methodResult, bitVectorContext, guardian);
                }
            }

            // No holder: an error is logged and EMPTY returned rather than throwing.
            if(methodValueHolder == null)
            {
                guardian.logError("Fail to evaluate '" + this + "' function call");
                return ELParamValueScope.EMPTY;
            }

            IHidOperator methodScope = manager.getMethodOperator(methodElement, guardian, methodValueHolder);

            BitVectorContext methodContext = BitVectorContext.forElement(bitVectorContext !=
                null ? bitVectorContext.getScopeElement() : methodElement, false);

            ELParamValueScope methodScopeResult = null;

            // The scope is started before the body is known, so the finally below ends it when no
            // statements are bound.
            XMethodBlockEvalScope innerScope = new XMethodBlockEvalScope(this, methodValueHolder, methodContext,
                bitVectorContext, guardian.copy(methodElement), null);

            guardian.startEvalScope(innerScope);

            // once the statements are bound, the scope is no longer ended here
            boolean bound = false;

            // Assertion evaluation is off while the body runs and restored in the finally.
            boolean beforeAssertSet = guardian.setEvalAssert(false);

            try
            {
                int leadingStmntIdx = 0;

                ListContainer<IHidObject> executeStatements = null;
                if(methodScope instanceof SeqBlockStatement)
                {
                    executeStatements = methodScope.getRHValues();
                }
                else
                {
                    executeStatements = methodScope == null ? ListContainer.emptyContainer() : methodScope;
                }

                if(methodElement.isConstructor())
                {
                    leadingStmntIdx = executeLeadingStatements(guardian, executeStatements, methodContext, leadingStmntIdx);
                }

                ArrayListContainer<IHidObject> computedStatements;

                // A null body, or nothing left after the constructor preamble, hands a null result
                // to xPostMethodExecute, which reads it from the holder.
                if(executeStatements == null ||
                    (computedStatements = computeExecuteStatements(true, executeStatements, leadingStmntIdx)).isEmpty())
                {
                    return xPostMethodExecute(null, bitVectorContext, guardian);
                }

                bound = true;
                innerScope.bindContainer(computedStatements);

                methodScopeResult = innerScope.runScope(guardian.getActiveThread());
            }
            finally
            {
                guardian.setEvalAssert(beforeAssertSet);

                if(!bound)
                {
                    guardian.endEvalScope(innerScope);
                }
            }

            return methodScopeResult;
        }

        private void resolveConstructorTarget() {
            // When the holder belongs to a method element, that element replaces methodElement.
            // For a constructor the invoked evaluator then becomes the holder's outer value, when
            // there is one. The holder must be an XMethodValueHolder in the constructor case, as
            // it is cast without a check.
            IRfNamedElement methodHolder = methodValueHolder.getNamedElement();

            if (methodHolder instanceof IRfMethodElement)
                methodElement = (IRfMethodElement) methodHolder;

            if (methodElement.isConstructor()) {
                IELParamValue methodValue = ((XMethodValueHolder) methodValueHolder).getOuterValue();

                if (methodValue != null)
                    currentEvaluator = methodValue;
            }
        }


		/**
		 * Evaluates the predefined array and queue methods on the current
		 * evaluator.
		 */
		private ELParamValueScope evaluateArrayMethod(IHidEvaluationGuardian evaluationGuardian, final String methodName) {
			// currentEvaluator must already be the array holder; the callers check its type before
			// calling.
			XArrayValueHolder arrayValueHolder = (XArrayValueHolder) currentEvaluator;

			// exists takes its key from the first raw argument.
			if ("exists".equals(methodName)) {
				Map.Entry<IRfFieldElement, IHidObject> argEntry = methodCall.argumentValuesMapRaw.entrySet().iterator()
						.next();

				boolean isEmpty = arrayValueHolder.isEmpty();
				boolean isHidKey = argEntry.getValue() instanceof IHid;

				// An empty array with an identifier key answers 0 without evaluating the key.
				// Other key expressions are evaluated in the array's index context first, and an
				// empty array then also answers 0; otherwise existsIndex decides.
				if (isEmpty && isHidKey) {
					return ELParamValueScope
							.create(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT), currentEvaluator);
				}

				ELParamValueScope keyValue = ELUtils.evaluateHidObject(argEntry.getValue(), argumentsEvaluator,
						arrayValueHolder.getIndexContext(), evaluationGuardian);

				if (arrayValueHolder.isEmpty()) {
					return ELParamValueScope
							.create(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT), currentEvaluator);
				}

				return ELParamValueScope.create(arrayValueHolder.existsIndex(keyValue.value), currentEvaluator);
			}

			// A push whose item argument is a null literal is not handled here; the method falls
			// through to return null and the normal call path runs.
			boolean push_back = "push_back".equals(methodName)
					&& !XUtils.isNullLiteralArg("item", methodCall.argumentValuesMapRaw);

			boolean push_front = "push_front".equals(methodName)
					&& !XUtils.isNullLiteralArg("item", methodCall.argumentValuesMapRaw);

			if (push_back || push_front) {

				Map.Entry<IRfFieldElement, IHidObject> argEntry = methodCall.argumentValuesMapRaw.entrySet().iterator()
						.next();

				/*
				 * in context of the queue
				 */
				BitVectorContext argContext = arrayValueHolder.getElementContext();
				IHidObject argHidObject = argEntry.getValue();

				// Assignment patterns, aggregates, and empty-queue literals pushed into a dynamic
				// array or queue get a context built from the item value and item field, and the
				// holder evaluates with it. The same happens whenever the array has no element
				// context.
				if (argContext != null) {
					// evaluate the argument using queue item info

					if (argHidObject instanceof HidOperator
							&& (((HidOperator) argHidObject).isAssignmentPattern()
									|| ((HidOperator) argHidObject).isAggregate())
							|| argHidObject instanceof IHidImplicit
									&& ((IHidImplicit) argHidObject).isEmptyQueue()
									&& (arrayValueHolder.isDynamicArray() || arrayValueHolder.isQueue())) {

						// in case of assignment pattern argument, we could
						// know
						// it's actual type reference, not just queue item
						// type
						argContext = XValueHolderFactory.createContext(
								arrayValueHolder.getItemValue(), argHidObject, arrayValueHolder
										.getItemField(null));
						arrayValueHolder.evaluateWith(argContext);
					}
				} else {
					argContext = XValueHolderFactory.createContext(
							arrayValueHolder.getItemValue(), argHidObject, arrayValueHolder
									.getItemField(null));
					arrayValueHolder.evaluateWith(argContext);
				}

				ELParamValueScope itemValue = ELUtils.evaluateHidObject(argEntry.getValue(), argumentsEvaluator,
						argContext, evaluationGuardian);

				// we need to make a clone of the item value
				IELParamValue itemToAdd = itemValue.value;
				// Items passed by value are stored as copies: numbers through copyValue, value
				// holders through a scope copy filled with applyValue. Ref formals store the
				// evaluated value itself.
				if (!argEntry.getKey().isRef()) { // if not pass by ref

					// in the case we add a element to a queue/array we need to
					// make a clone of the variable
					if (itemValue.value instanceof ELParamValues.ParamValueNumber) {
						itemToAdd = ((ELParamValues.ParamValueNumber) itemValue.value).copyValue();
					} else if (itemValue.value instanceof XValueHolder) {

						itemToAdd = ((XValueHolder) itemValue.value).copyForScope();
						((XValueHolder) itemToAdd).applyValue(itemValue.value,
								evaluationGuardian);
					}
				}

				if (push_back) {
					arrayValueHolder.pushBack(itemToAdd);
				} else {
					arrayValueHolder.pushFront(itemToAdd);
				}

				// The holder is notified of the change with this statement and the evaluator; a
				// push returns ILLEGAL as it yields no value.
				arrayValueHolder.notifyMethodCallChanged(this, currentEvaluator);

				return ELParamValueScope.ILLEGAL;
			}

			// The popped element is returned as the call's value, owned by the current evaluator.
			if ("pop_back".equals(methodName)) {
				IELParamValue result = arrayValueHolder.popBack();

				arrayValueHolder.notifyMethodCallChanged(this, currentEvaluator);
				return ELParamValueScope.create(result, currentEvaluator);
			}

			if ("pop_front".equals(methodName)) {
				IELParamValue result = arrayValueHolder.popFront();

				arrayValueHolder.notifyMethodCallChanged(this, currentEvaluator);
				return ELParamValueScope.create(result, currentEvaluator);
			}

			// Any other method name is left to the normal call path.
			return null;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator currentEvaluator, BitVectorContext dataTypeContext,
				IHidEvaluationGuardian evaluationGuardian) {
			// linter static analysis mode doesn't take the interpreted path
			boolean isLinterStaticAnalysisMode = evaluationGuardian.isLinterStaticAnalysisMode();

			boolean isPureInterpreter = currentEvaluator.isInterpreter();

			if (isPureInterpreter && !isLinterStaticAnalysisMode) {
				boolean isSimulator = (evaluationGuardian.simulatorMode() == IXSim.XSimMode.SIMULATOR);

				if (isSimulator && evaluationGuardian.isRunMode()) {
					// keeping going on the interpreter way only in the
					// simulator run mode
					return invokeInterpreted(currentEvaluator, dataTypeContext, evaluationGuardian);
				}

			}

			// Linter analysis, non-interpreter evaluation and interpreter runs outside simulator
			// run mode all take this path.
			return invokeMethod(currentEvaluator, dataTypeContext, evaluationGuardian);
		}

		/**
		 * Unfolds and re-organizes the statements: the declaration statements
		 * of the output arguments are moved at the end, and the static members
		 * are skipped if {@code skipStaticMembers} is set.
		 */
		protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean skipStaticMembers,
				ListContainer<IHidObject> xStatements, int startIndex) {

			// Example: body [decl a (input, bound), decl o (output), s1, begin s2; s3 end] gives
			// [s1, s2, s3, decl o]. The bound input's declaration is dropped, the output's is
			// moved to the end, and the block without local members is flattened. An inout
			// declaration stays in place and a copy from createOutputCopy is appended as well.
			ArrayListContainer<IHidObject> result = new ArrayListContainer<IHidObject>(xStatements.size() - startIndex);
			List<IInitialValueDeclarationStatement> unfoldedOutputArgumentStatments = new ArrayList<IInitialValueDeclarationStatement>();

			for (int i = startIndex; i < xStatements.size(); i++) {
				IHidObject statement = xStatements.get(i);

				// Null entries are dropped.
				if (statement == null) {
					continue;
				}

				// collecting declaration statement for arguments.
				if (statement instanceof IInitialValueDeclarationStatement) {
					IInitialValueDeclarationStatement decl = (IInitialValueDeclarationStatement) statement;

					IRfFieldElement field = decl.getField();

					// we need to skip the declaration of fields that are
					// arguments for a specific method
					boolean isMethodArgument = MethodCallUtils.isValidMethodArgument(field);

					// Only arguments present in specifiedArgumentValues lose their declaration;
					// unbound arguments keep it. Static members that are not arguments are dropped
					// only when skipStaticMembers is set.
					if (isMethodArgument
							&& specifiedArgumentValues.containsKey(decl.getFieldName())
							|| // skipping static member, if needed
							skipStaticMembers && field.xIsStaticMember() && !isMethodArgument) {
						continue;
					} else if (isMethodArgument && field.isOutput()) {
						// if the argument is output, we'll need to copy back
						// the result into the original variable
						unfoldedOutputArgumentStatments.add(decl);
						continue;
					} else if (isMethodArgument && field.isInout()) { // copy the
																		// result
																		// after
																		// evaluation
						unfoldedOutputArgumentStatments.add(decl.createOutputCopy());
					}
				}

				// Blocks with local members stay whole so their own evaluate creates their value
				// holder; the others are flattened into the result.
				if (statement instanceof SeqBlockStatement
						&& !((SeqBlockStatement) statement).hasLocalMembers()) {
					SeqBlockStatement seqBlockStmt = (SeqBlockStatement) statement;

					// statements must be unfolded
					seqBlockStmt.unfoldStatements(skipStaticMembers, result);

				} else {
					result.add(statement);
				}
			}

			// moving out statements
			if (!unfoldedOutputArgumentStatments.isEmpty()) {
				result.addAll(unfoldedOutputArgumentStatments);
			}
			return result;
		}

		@Override
		public Map<String, ArgumentInfo> getSpecifiedArgumentValues() {
			return specifiedArgumentValues;
		}

		public MethodCall getMethodCall() {
			return methodCall;
		}

		/**
		 * Evaluates each raw argument of the call and records it in specifiedArgumentValues,
		 * onlyArgumentValues and outputArguments, then copies the values into methodValueHolder.
		 * With treatAsPureSimulatorCall false, as for constant functions, any argument that is not
		 * a defined number aborts the call with UnknownHidObjectEvaluationException.
		 */
		private void bindArguments(IHidEvaluationGuardian evaluationGuardian,
				boolean treatAsPureSimulatorCall, final String methodName, ELManager manager) {
			// pure interpreter path
			for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw
					.entrySet()) {
				IRfFieldElement argRfElement = entry.getKey();
				IHidObject argHidObject = entry.getValue();

				// skip null arguments
				if (argHidObject == null && !XUtils.isSystemTaskMethod((IRfScopeElement) methodElement)) {
					continue;
				}

				String argName = argRfElement.getName();
				ArgumentInfo argInfo = new ArgumentInfo(argName, argRfElement, argHidObject, null);

				// Recorded before evaluation, so an argument that skips evaluation below still
				// appears in the map.
				specifiedArgumentValues.put(argName, argInfo);

				// the iterator argument of the predefined methods is not
				// evaluated
				if (XArrayValueHolder.isPredefinedArrayMethod(methodElement) && "iterator".equals(argName)) {
					argInfo.argValueScope = ELParamValueScope.EMPTY;
					continue;
				}

				BitVectorContext argContext = null;

				// Context choice: a method holder that resolves its this value uses the shared
				// empty context, VHDL methods use the formal's data type context, and others ask
				// the holder for the field context of the formal given the actual. Without a
				// method holder, and for constant functions, the formal's data type context is
				// used.
				if (treatAsPureSimulatorCall) {
					// setting interpreted argument (the method context needs to
					// be available)
					if (methodValueHolder instanceof XMethodValueHolder) {
						// this value holder will keep all the method info,
						// definitions, refs to formal parameters and the
						// variable values

						XMethodValueHolder methodHolder = (XMethodValueHolder) methodValueHolder;

						if (methodHolder.resolveThisValue()) {
							argContext = defaultContext; // we don't have an
																// actual
																// context
						} else {
							// VHDL methods use the data type context of the
							// formal argument
							if (methodHolder.getNamedElement().getLanguageKind() == LanguageKind.VHDL)
								argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false,
										null, manager);
							else {
								argContext = methodHolder.getFieldContext(argRfElement, argHidObject);
							}
						}
					} else {
						// fallback path
						argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false, null,
								manager);
					}
				} else {
					argContext = argInfo.formalArg.getDataTypeBitVectorContext(currentEvaluator, false, null, manager);
				}

				boolean isVlogEventControl = false;

				// Only operator arguments that are event controls, passed to a function named in
				// SVA_SAMPLED_FUNCTIONS, take this path.
				if (argHidObject instanceof IHidOperator) {

					IHidOperator op = (IHidOperator) argHidObject;
					if (op.isVlogEventControl()) {
						if (IXSampledValueFactory.SVA_SAMPLED_FUNCTIONS.contains(methodName)) {
							isVlogEventControl = true;
							// OK, the argument will not be evaluated, we
							// already know that it cannot be evaluated outside
							// from within the sampled function
						}
					}
				}

				argInfo.argContext = argContext;

				if (isVlogEventControl) {
					argInfo.argValueScope = ELParamValueScope.ILLEGAL;
				} else {
					ELParamValueScope argResultInContext = null;
					// Each argument is evaluated with the caller's evaluator and a guardian copy,
					// in its own context or the shared empty one when none was found.
					argResultInContext = ELUtils.evaluateHidObject(argHidObject, argumentsEvaluator,
							argContext != null ? argContext : defaultContext, evaluationGuardian.copy());
					argInfo.argValueScope = argResultInContext;
				}

				IELParamValue scopeValue = XUtils.getScopeValue(argInfo.argValueScope);

				// Checks apply only when there is an expression or a value. An empty value is
				// always an error; holders, null handles and types are accepted; anything else
				// must carry a defined number, unless it is an event control.
				if (argHidObject != null || scopeValue != null) {
					if (ELUtils.isEmptyParamValue(scopeValue)) {
						evaluationGuardian.logError(
								"Fail to evaluate '" + argHidObject + "' as '" + methodName + "." + argName + "' method argument.");
					}
					else if (scopeValue instanceof XValueHolder) {
						// nothing to do, every thing as it should
					}

					else if (scopeValue instanceof IELParamValue.NullXValue) {

					}
					else if (scopeValue instanceof ELParamValues.ParamValueType) {

					} else {
						// the argument value must be a defined number
						if (!isVlogEventControl && DVTNumber.isNullOrUndefined(scopeValue.getNumber())) {
							evaluationGuardian.logError(
									"Fail to evaluate '" + argHidObject + "' as '" + methodName + "." + argName + "' method argument.");
						}
					}
				}

				// Constant-function evaluation needs every argument as a defined number and throws
				// otherwise, naming the argument expression.
				if (!treatAsPureSimulatorCall) {
					if (ELUtils.isEmptyParamValue(scopeValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					} else if (scopeValue != null && DVTNumber.isNullOrUndefined(scopeValue.getNumber())) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					} else if (!ELUtils.isParamValueNumber(scopeValue)) {
						throw new UnknownHidObjectEvaluationException(argHidObject);
					}
				}

				boolean isOutput = argInfo.formalArg.isOutput();
				boolean isInOutput = argInfo.formalArg.isInout();

				// relevant only for the pure interpreter path
				if (isOutput || isInOutput) {
					// outputArguments drives the write-back in xPostMethodExecute and turns off
					// the result cache.
					argInfo.isRefOrOutput = true;
					if (outputArguments == null) {
						outputArguments = new ArrayList<ArgumentInfo>();
					}

					outputArguments.add(argInfo);
				}

				argInfo.isRef = argInfo.formalArg.isRef();
				argInfo.isOutputAndStatic = isOutput && argInfo.formalArg.xIsStaticMember();
				argInfo.isRefOrOutput |= (argInfo.isRef || argContext == null);

				// Stored under the formal name; this map is the result cache key for constant
				// functions.
				onlyArgumentValues.put2(argInfo.formalArgName, scopeValue);
			} // !ALL ARGUMENTS

			// END PURE INTERPRETED: copy of the values into the call context
			if (methodValueHolder == null) {
				// Without a holder the values stay only in the two maps.
				return;
			}

			// it worked over the interpreted code
			for (ArgumentInfo argInfo : specifiedArgumentValues.values()) {
				String argName = argInfo.formalArgName;
				IELParamValue scopeValue = XUtils.getScopeValue(argInfo.argValueScope);

				if (scopeValue instanceof ELParamValues.ParamValueType) {
					// no need to update the access side, because it is a fixed
					// value

					methodValueHolder.putValueDirectly(argName, scopeValue);

					continue;
				}

				if (argInfo.isRef) {
					// we make a direct pass
					methodValueHolder.putValueDirectly(argName, scopeValue);
					continue;
				}

				// Calls on a mailbox holder that finds a struct holder also get the value passed
				// directly.
				if (currentEvaluator instanceof XMailboxValueHolder
						&& ((XMailboxValueHolder) currentEvaluator).findStructHolder()) {
					methodValueHolder.putValueDirectly(argName, scopeValue);
					continue;
				}

				if (argInfo.formalArg.isOutput() && scopeValue != null) {
					// output arguments are passed by reference to the invoker
					// side
					if (!argInfo.formalArg.xIsStaticMember()) {
						// Non-static outputs are written with the resolved value. Static outputs
						// fall through to the check below, where isOutputAndStatic keeps them out
						// of the holder.
						methodValueHolder.updateValue(argName, argInfo.formalArg,
								scopeValue.resolve(), true);
						continue;
					}

				}

				// All other arguments, including inputs and inouts, are copied into the holder
				// through updateValue.
				if (!argInfo.isOutputAndStatic) {
					methodValueHolder.updateValue(argName, argInfo.formalArg, scopeValue,
							true);
				}

			}
		}

		/**
		 * Executes the leading declaration statements and the super call.
		 *
		 * @return the position of the first statement that was not executed
		 */
		private int executeLeadingStatements(IHidEvaluationGuardian evaluationGuardian,
				ListContainer<IHidObject> statements, BitVectorContext methodContext, int startPosition) {
			// Example: [decl x, y = 1, super.new(), s1] runs the first three and returns 3, so the
			// body starts at s1; [decl x, s1] runs decl x, returns 1 and evaluates the class's
			// implicit super.new call instead. The scan stops at the first statement that is not a
			// declaration, consuming it only when it is an explicit super call.
			boolean callSuperBuilder = false;

			// variables are initialized before the other statements
			for (int i = 0; i < statements.size(); i++) {
				IHidObject object = statements.get(i);

				if (object == null) {
					continue;
				}

				if (object instanceof DeclarationStatement) {
					startPosition = i + 1;
					executeStatement(evaluationGuardian, methodContext, object);
					continue;
				}

				// the 1st non-DeclarationStatement ...
				if (object instanceof IInitialValueDeclarationStatement) {
					startPosition = i + 1;
					IInitialValueDeclarationStatement declaration = (IInitialValueDeclarationStatement) object;

					if (specifiedArgumentValues.containsKey(declaration.getFieldName())
							&& MethodCallUtils
							.isValidMethodArgument(declaration
									.getField())) {
						// are already initialized at this point
						continue;
					}

					executeStatement(evaluationGuardian, methodContext, object);
					continue;
				}

				// 1st executable statement
				if (object instanceof MethodCallPlaceholder) {
					if (((MethodCallPlaceholder) object).isSuperCall()) {
						startPosition = i + 1;
						callSuperBuilder = true;

						executeStatement(evaluationGuardian, methodContext, object);
					}
				}

				break;
			}

			// Without an explicit super.new the enclosing class may supply an implicit one, which
			// is evaluated on the method's holder after the declarations.
			if (!callSuperBuilder) {
				HidAccess implicitSuperHid = ((IRfNamedElement) methodElement.getEnclosingScope())
						.xGetImplicitSuperNewCall(getOccurrence(), evaluationGuardian);
				if (implicitSuperHid != null) {
					ELUtils.evaluateHidObject(implicitSuperHid, methodValueHolder, methodContext, evaluationGuardian);
				}
			}

			// Runs last, after the declarations and the super call.
			if (currentEvaluator instanceof XValueHolder) {
				((XValueHolder) currentEvaluator).initVariables(false);
			}

			return startPosition;
		}

		/**
		 * Executes a statement, notifying the guardian about its start and end
		 * on the active thread when not in run mode.
		 */
		private void executeStatement(IHidEvaluationGuardian evaluationGuardian,
				BitVectorContext methodContext, IHidObject object) {

			// The end callback is in a finally, so it fires even when evaluation throws. Each
			// statement is evaluated on the method's holder with a guardian copy bound to the
			// method element.
			if (evaluationGuardian.isRunMode()) {
				ELUtils.evaluateHidObject(object, methodValueHolder, methodContext,
						evaluationGuardian.copy(methodElement));
			} else {
				XThread xThread = evaluationGuardian.getActiveThread();

				try {
					evaluationGuardian.callbackStartStatement(xThread, object);

					ELUtils.evaluateHidObject(object, methodValueHolder, methodContext,
							evaluationGuardian.copy(methodElement));

				} finally {
					evaluationGuardian.callbackEndStatement(xThread, object);
				}
			}
		}

		private void markArgumentsEvaluated(IHidEvaluationGuardian evaluationGuardian, ELManager manager) {
			// Acts only when HID resolution is disabled: it marks the parent HID of an access
			// target and each operator argument as evaluated; identifiers and literals among the
			// arguments are left unmarked.
			if (!manager.isHidResolutionDisabled()) {
				return;
			}

			if (hidObject instanceof HidAccess) {
				evaluationGuardian.markEvaluated(((HidAccess) hidObject).getParentHid());
			}

			if (!(hidObject instanceof IHidAccessArgs)) {
				return;
			}

			List<? extends IHidObject> arguments = ((IHidAccessArgs) hidObject).getArgumentValues();

			if (arguments == null || arguments.isEmpty()) {
				return;
			}

			for (IHidObject argument : arguments) {
				if (argument instanceof HidOperator) {
					evaluationGuardian.markEvaluated((HidOperator) argument);
				}
			}
		}

		private boolean isUvmConfigDbGet(XThread xthread) {

			// Looks only at the nearest parser scope on the thread: true when its operator is a
			// call to a method named get whose enclosing scope is named uvm_config_db.
			XEvalScopeWithParserPath find = xthread.findFirstParserScope();

			if (find == null) {
				return false;
			}

			IHidOperator op = find.getOperator();

			if (!(op instanceof MethodCallStatement)) {
				return false;
			}

			IRfNamedElement element = ((MethodCallStatement) op).getNamedElement();

			if (element == null) {
				return false;
			}

			if ("get".equals(element.getName()) && element.getEnclosingScope() != null
					&& "uvm_config_db".equals(element.getEnclosingScope().getName())) {
				return true;
			}

			return false;
		}


        /**
         * Turns the raw result of a call into its scope: fills in a missing value from the holder,
         * checks task and function results for constant functions, writes output and inout
         * arguments back to the caller, runs the holder's onEvaluate hook and may cache the
         * result.
         */
        @Override
        public ELParamValueScope xPostMethodExecute(IELParamValue value, BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {
            boolean isInterpreter=currentEvaluator.isInterpreter();
            // User-defined system functions yield no value.
            if (methodElement.isUserDefinedSystemFunction())
                return ELParamValueScope.ILLEGAL;
            if (value == null) {
                // With no value given, an interpreted call named by a plain HID reads the holder's
                // result value, logging an error and using UNDEFINED when the holder is not a
                // value holder. Otherwise tasks yield VOID and functions read the variable named
                // after the method.
                if (methodCall.methodHidObject instanceof IHid && isInterpreter) {
                    if (methodValueHolder instanceof XValueHolder) {
                        value = methodValueHolder.getResultValue();
                    } else {
                        guardian.logError("Undefined result for '" + methodCall.toString() + "' function call.");
                        value = IELParamValue.UNDEFINED;
                    }
                } else {
                    String methodName = methodCall.getMethodName();//name of the signature
                    value = methodElement.isTask() ? ELParamValues.ParamValueNumber.VOID :
                        methodValueHolder.getValueDirectly(methodName);
                }
            }
            // An empty result is never accepted. For constant functions a task must yield VOID and
            // a function must not.
            if (ELUtils.isEmptyParamValue(value)) {
                throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
            }
            else if(!isInterpreter) {
                if (methodElement.isTask() && value != ELParamValues.ParamValueNumber.VOID) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }else if (!methodElement.isTask() && value == ELParamValues.ParamValueNumber.VOID) {
                    throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
                }
            }

            boolean isVhdlElement = ELUtils.isVhdlElement((IRfScopeElement) methodCall.method);
            // Write-back happens in the interpreter and for VHDL methods; DummyPort formals are
            // skipped.
            if ((isInterpreter || isVhdlElement) && outputArguments != null && !outputArguments.isEmpty() ) {
                //iterate through output and set inout arguments after evaluation
                for (ArgumentInfo entry : outputArguments) {
                    if (entry.formalArg instanceof DummyPort == false){
                        //evaluate the actual argument as LHS and restore the LHS flag afterwards
                        boolean originalLHS = guardian.setLHS(true);
                        try {
                            //create a new context for the scope element of the argument context
                            BitVectorContext newContext = BitVectorContext.forElement(entry.argContext == null ? null : entry.argContext.getScopeElement(), false);
                            // The actual argument is evaluated again as a left value so the
                            // resulting scope can be assigned to.
                            entry.argValueScope = ELUtils.evaluateHidObject(entry.argHidObject, this.argumentsEvaluator, newContext, guardian.copy());
                        }finally {
                            guardian.setLHS(originalLHS);
                        }
                        //value of the formal argument after the call
                        IELParamValue argUnwrappedValue = methodValueHolder.getValueDirectly(entry.formalArgName);
                        // In the interpreter with a method holder, the formal's value is wrapped
                        // in a new value holder built from the actual's current value and set to
                        // watch the formal's value; that wrapper is what gets applied.
                        if(isInterpreter && methodValueHolder instanceof XMethodValueHolder) {
                            IELParamValue originalArgUnwrappedValue = XUtils.getScopeValue(entry.argValueScope);
                            argUnwrappedValue = XValueHolderFactory.createValueHolder(originalArgUnwrappedValue,
                                    entry.argHidObject.getHidBuilders().buildHid(entry.formalArgName, entry.formalArg, HidOccurrence.DUMMY_OCCURRENCE, 0L),
                                    originalArgUnwrappedValue.getElement(), guardian.getFactory()).setWatcher(argUnwrappedValue);
                        }

                        //write the formal argument value back into the actual argument
                        entry.argValueScope.apply(this, argUnwrappedValue, 1, argumentsEvaluator, entry.argHidObject, guardian);
                    }
                }
            }
	        // The holder's onEvaluate hook runs with the caller's evaluator on every path that
	        // reaches here.
	        if (methodValueHolder instanceof XMethodValueHolder) {
                XMethodValueHolder xMethodValueHolder = (XMethodValueHolder) methodValueHolder;
                xMethodValueHolder.onEvaluate(argumentsEvaluator);
	        }
	        
	        // Caching applies only to constant functions whose key was not cleared by a cache hit,
	        // that are declared in a package or run on a holder reporting no parameter references,
	        // and that are not tasks and have no output arguments.
	        if (!isInterpreter && onlyArgumentValues != null &&
	        		(methodElement.getEnclosingScope() instanceof IRfPackageElement 
	        		|| methodValueHolder.hasParamReferences() != null && !methodValueHolder.hasParamReferences().get())
	        		) {
	        	
	    		if (methodElement.isTask() == false && outputArguments == null) {
	        		resolveManager().cacheMethodResult(methodElement, onlyArgumentValues, value);
				}
			}
	        // The method holder is attached to the result as its owner.
	        return ELParamValueScope.create(value, methodValueHolder);
        }


        @Override
        public String toString() {
            return methodCall.toString();
        }


        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }


        @Override
        public HidOperatorOccurrence getOccurrence() {
            // Uses the call expression's occurrence so positions point at the call; falls back to
            // the inherited occurrence when it has none.
            if (hidObject instanceof HidAccess){
                HidAccess hidAccess=((HidAccess) hidObject);
                HidOccurrence occurrence=hidAccess.getOccurrence();
                if (occurrence==null){
                    return super.getOccurrence();
                }
                else{
                   return new HidOperatorOccurrence(occurrence.offset , occurrence.getVirtualOffset(), occurrence.line , occurrence.qualifierSet , occurrence.getReparseInfo());
                }
            }
            else
                return super.getOccurrence();
        }

        @Override
        public HidOperatorWrapper xGetWithClause() {
            // Forwards the with clause of the call expression, if any.
            if (hidObject != null) {
                HidOperatorWrapper _with = hidObject.xGetWithClause();
                if (_with != null)
                    return _with;
            }
            return null;
        }

        @Override
        public String getOperatorText() {
            // Readable text of the HID behind the call expression.
            return HidUtils.toNiceString(HidUtils.getHidFrom(hidObject));
        }

	}


	/**
	 * A declaration statement with an initial value, which can create a copy
	 * of itself used for output arguments.
	 */
	public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
		/**
		 * Used for inout arguments: computeExecuteStatements appends this copy after the body
		 * while the original declaration stays in place.
		 */
		public abstract IInitialValueDeclarationStatement createOutputCopy();
	}


    /**
     * Statement form of a call written on its own. evaluate runs the call expression with a marker
     * qualifier; constructors inspect it through isSuperCall when looking for an explicit
     * super.new().
     */
    public static class MethodCallPlaceholder extends HidOperator {

        /**
         * Call expression; its HID, read through getParentHid, is the method name.
         */
        private final IHidObject hidOrAccess;
        private static final long serialVersionUID = 1L;
        /**
         * The virtual offset as calculated by the tree
         */
        private int virtualOffset;


        private MethodCallPlaceholder(IHidObject hidOrAccess, int offset, int virtualOffset, int line) {
            super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call", offset, line, -1, -1, 0L);
            addLHValue(METHOD_CALL_IMPLICIT, false);
            this.hidOrAccess = hidOrAccess;
            this.virtualOffset = virtualOffset;
        }

        public IHidObject getHidOrAccess() {
            return hidOrAccess;
        }

        public Hid getParentHid() {
            return XUtils.asHid(hidOrAccess);
        }


		/**
		 * Return true if this placeholder is for a super.new() method call
		 */
		public boolean isSuperCall() {
			// check if the parent is new()
			Hid parentHid = getParentHid();
			return isSuperNewCall(parentHid);
		}

		/**
		 * Matches the shape super.new: a HID named new whose parent access has kind 0 and whose
		 * parent HID is named super.
		 */
		private boolean isSuperNewCall(Hid parentHid) {
			if (parentHid == null)
				return false;

			if ("new".equals(XUtils.getHidName((IHid) parentHid))) {
				// check if parent has a parent of type super
				HidAccess ha = parentHid.getParentAccess();
				if (ha != null && ha.getAccessKind() == 0) {
					// check if the second parent is super
					Hid ha2 = ha.getParentHid();
					if (ha2 != null && "super".equals(XUtils.getHidName((IHid) ha2))) {
						return true;
					}
				}
			}
			return false;
		}

        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
            // The call expression must have a HID; its name and element decide how the call is
            // run.
            Hid parentHid = getParentHid();
            String functionName = XUtils.getHidName((IHid) parentHid);
	        IRfNamedElement element = parentHid.getElement();
	        // User-defined system functions are not run.
	        if (element instanceof IRfMethodElement && ((IRfMethodElement)element).isUserDefinedSystemFunction())
                return ELParamValueScope.ILLEGAL;
	        // Exact names only: the startsWith test is a quick filter, and the list covers $strobe
	        // and $fstrobe with and without the b, o and h suffixes.
	        boolean isStrobe = (functionName.startsWith("$strobe") || functionName.startsWith("$fstrobe")) && ("$strobe".equals(functionName) ||
                    "$strobeb".equals(functionName) || "$strobeo".equals(functionName) ||
                    "$strobeh".equals(functionName) ||
                    "$fstrobe".equals(functionName) || "$fstrobeb".equals(functionName) ||
                     "$fstrobeo".equals(functionName) || "$fstrobeh".equals(functionName));
	        // The evaluator, context and guardian are captured now and the whole call is evaluated
	        // later; this statement returns at once.
	        if (isStrobe) {
                // strobe calls are evaluated in the postponed region
                guardian.getFactory().schedule(XSimRegion.XRegionKind.Postponed, () -> ELUtils.evaluateHidObject(hidOrAccess, evaluator, context, guardian));
                return ELParamValueScope.ILLEGAL;
            }

            // The METHOD_CALL_PLACEHOLDER qualifier is present on the name HID only during this
            // evaluation; the finally removes it even when evaluation throws.
            try {
                parentHid.addQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
                return ELUtils.evaluateHidObject(hidOrAccess, evaluator, context, guardian);
            } finally {
                parentHid.removeQualifier(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
            }

        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }

        @Override
        public String toString() {
            return "method_call "+(hidOrAccess!=null?hidOrAccess.toString():"");
        }

        @Override
        public HidOperatorOccurrence getOccurrence() {
            // Occurrence comes from the name HID, not from the stored offsets.
            HidOccurrence occurrence = getParentHid().getOccurrence ();
            return new HidOperatorOccurrence(occurrence.offset, occurrence.getVirtualOffset(), occurrence.line, occurrence.qualifierSet, occurrence.getReparseInfo());
        }


        @Override
        public int getVirtualOffset() {
            return virtualOffset;
        }

        @Override
        public int getUsageIndex(){
            if (hidOrAccess instanceof HidAccess){
                return ((HidAccess)hidOrAccess).getUsageIndex();
            }
            else{
                if (hidOrAccess instanceof Hid){
                    return ((Hid)hidOrAccess).getUsageIndex();
                }
            }
            return super.getUsageIndex();
        }

        /**
         * True only for a resolved method that is not a task.
         */
        public boolean isFunctionCall() {
            IRfNamedElement element = getParentHid().getElement();

            if (element instanceof IRfMethodElement) {
                IRfMethodElement mE=(IRfMethodElement) element;
                if (mE!=null && mE.isTask()==false) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Closing statement of a fork block: when evaluated on the forking thread it makes that thread
     * wait on the forked threads according to its operator type.
     */
    private static class ForkJoinEndStatement extends HidOperator {
        private static final long serialVersionUID = 1L;
        private IRfNamedElement blockNamedElement;
        private int virtualOffset;
        /**
         * Threads started by the matching ForkJoinStatement. The instance built in that
         * statement's constructor holds null here and is replaced, with the started set, before it
         * is evaluated.
         */
        protected Set<XThread> forkedThreads;

        /**
         * New instance of a fork-join end operator
         *
         * @param blockNamedElement   - the named element, if exists, associated with the fork-join statement.
         * @param forkedThreads       - the threads that were forked.
         * @param operatorType        - the integer that represents the operator id(any, all, none)
         * @param operatorText        - the text of the operator.
         * @param offset              - offset of the statement
         * @param virtualOffset       -  The virtualOffset as calculated by the HID tree.
         * @param line                - line.
         */
        protected ForkJoinEndStatement(IRfNamedElement blockNamedElement, Set<XThread> forkedThreads, int operatorType, String operatorText, int offset, int virtualOffset, int line) {
            super(operatorType, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, operatorText, offset, line, -1, -1, 0L);
            this.blockNamedElement = blockNamedElement;
            this.forkedThreads = forkedThreads;
            this.virtualOffset=virtualOffset;

        }



        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
            guardian.checkBuildCanceled();
	        // Nothing forked means nothing to wait for.
	        if (forkedThreads.isEmpty()) {
		        return ELParamValueScope.ILLEGAL;
            }
            if (IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id == operatorType) {
                //no wait
                return ELParamValueScope.ILLEGAL;
            }

            if (IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id == operatorType) {
                //wait for any thread
                guardian.callbackWaitJoin(forkedThreads, false);
                return ELParamValueScope.ILLEGAL;
            } else if (IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id == operatorType) {
                //wait for all threads
                guardian.callbackWaitJoin(forkedThreads, true);
                return ELParamValueScope.ILLEGAL;
            }
            return ELParamValueScope.ILLEGAL;
        }

        @Override
        public int getVirtualOffset(){
            return virtualOffset;
        }

        @Override
        public HidOperatorOccurrence getOccurrence() {
            if (blockNamedElement != null) {
                return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L, blockNamedElement.xGetReparseInfo());
            }
            return super.getOccurrence();
        }

        @Override
        public int getUsageIndex() {
            if (blockNamedElement != null) {
                blockNamedElement.getDeclarationIndex();
            }
            return super.getUsageIndex();
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }

    }



    /**
     * Delayed event trigger: the event operand is evaluated when the statement runs, and the
     * trigger is scheduled after the rising delay without blocking the thread.
     */
    public static class DelayedTriggerEvent extends DelayedAssign {
        private static final long serialVersionUID = 2L;

        private DelayedTriggerEvent(HidOperator lhValue, HidOperatorOccurrence occurrence) {
            super(IHidOperatorConstants.OperatorType.DELAYED_TRIGGER_EVENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
                    "delayed_trigger_event", occurrence);
            addLHValue(lhValue, false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                          IHidEvaluationGuardian guardian) {
            guardian.checkBuildCanceled();
            // The operator must have exactly one operand, the event; any other shape throws.
            final HidOperator lhValue = (HidOperator) getLHValue();
            ListContainer<IHidObject> rhValues = lhValue.getRHValues();
            if ((rhValues != null) && (rhValues.size() == 1)) {
                IHidObject object = rhValues.get(0);
                // Evaluated now, so the event value is fixed at statement time; an empty result
                // returns EMPTY and schedules nothing.
                ELParamValueScope rhScope = evaluateOperand(object, evaluator, null, guardian);
                if (ELUtils.isEmptyScope(rhScope)) {
                    return ELParamValueScope.EMPTY;
                }
                // The delay is the operator's left operand, through getRisingDelay; the other
                // delay kinds are not used here.
                BigDecimal risingDelay = getRisingDelay(lhValue, evaluator, guardian);
                final XValueHolderFactory factory = guardian.getFactory();
                // The factory's parser path is captured so the callback can restore it, along with
                // this statement's line, when it runs later.
                final ParserPath path = factory.getParserPath();
                // trigger the event after the delay, in the active region
                guardian.callbackDelayedAssign(risingDelay, XSimRegion.XRegionKind.Active, () -> {
                    factory.setParserPath(path);
                    factory.setLine(line);
                    ((XValueHolder.XEventValueHolder)rhScope.value).resolveNamedElement();

                    Hid hid = XUtils.asHid(object);

                    int change = -1;
                    // For a plain HID the value evaluated at statement time is used; otherwise the
                    // HID is evaluated again when the callback runs.
                    if (HidUtils.isHid(object)) {
                        change = factory.getIndex(XUtils.unwrapValue(rhScope.value, true), false);
                    } else {
                        ELParamValueScope scope = ELUtils.evaluateHidObject((IHidObject) hid, evaluator, (BitVectorContext)null, guardian);
                        change = factory.getIndex(XUtils.unwrapValue(scope.value, true), false);
                    }
                    // Reported as a change from 0 to 1, then scheduleResume is called for that
                    // value index in the Active region.
                    guardian.callbackValueChanged(change, this,
                                                        XUtils.pickEvaluator(hid, evaluator),
                                                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32),
                                                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32));
                    factory.scheduleResume(change, XSimRegion.XRegionKind.Active);
                });

                return ELParamValueScope.ILLEGAL;
            }
            throw new UnknownHidObjectEvaluationException(lhValue);
        }

        @Override
        public int getVirtualOffset() {
            return ((HidOperator) getLHValue()).getVirtualOffset();
        }

        @Override
        public int getUsageIndex() {
            return ((HidOperator) getLHValue()).getUsageIndex();
        }

        @Override
        public LanguageKind getLanguageKind() {
            return LanguageKind.VLOG;
        }
    }


	private static BitVectorContext bitVectorContext;

	/**
	 * Procedural assignment with a delay control.
	 */
	public static class DelayedProceduralAssignment extends DelayedAssign
	{
		private static final long serialVersionUID = 2L;

		private DelayedProceduralAssignment(final HidOperator assignOperator, final HidOperatorOccurrence occurrence)
		{
			super(IHidOperatorConstants.OperatorType.DELAYED_ASSIGNMENT_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "delayed_assign", occurrence); //$NON-NLS-1$
			addLHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(final IHidEvaluator evaluator, final BitVectorContext context,
				final IHidEvaluationGuardian guardian)
		{
			guardian.checkBuildCanceled();

			// The wrapped assignment's operands are [target, expression]; any other count throws.
			final HidOperator assignOperator = (HidOperator) getLHValue();
			final ListContainer rh = assignOperator.getRHValues();
			if (rh == null || rh.size() != 2)
			{
				throw new UnknownHidObjectEvaluationException(assignOperator);
			}

			final IHidObject lh = (IHidObject) rh.get(0);
			final IHidObject expr = (IHidObject) rh.get(1);
			// Without a context one is built for a null element.
			final IRfNamedElement actNamedElement = context != null ? context.getContextType() : null;
			final BitVectorContext ctx = context != null ? context : BitVectorContext.forElement(actNamedElement, false);
			// The target is evaluated as a left value with the LHS flag set; the finally restores
			// the flag even on failure.
			final boolean lhs = guardian.setLHS(true);

			ELParamValueScope scope;
			try
			{
				if (ELUtils.isEmptyScope(scope = evaluateAsLHValue(lh, evaluator, ctx, guardian)))
				{
					return ELParamValueScope.EMPTY;
				}
			}
			finally
			{
				guardian.setLHS(lhs);
			}

			// The right side is evaluated now, in a context made from the target's value, so the
			// assigned value is fixed before the delay. An empty value returns EMPTY.
			IELParamValue exprHolder = XUtils.getSelectProxy(evaluateOperand(expr, evaluator, 
					XValueHolderFactory.createContext(XUtils.getScopeValue(scope), expr, actNamedElement), guardian));
			if (ELUtils.isEmptyParamValue(exprHolder))
			{
				return ELParamValueScope.EMPTY;
			}

			/**
			 * evaluate the control delay...
			 */
			final XUtils.TransitionKind delationKind = XUtils.isDelayControlComma(assignOperator) ? XUtils.getTransitionKind(exprHolder) : XUtils.TransitionKind.NONE;
			// A delay written as a comma list picks rising, falling, turn-off or minimum delay by
			// the transition kind of the new value. A single delay always uses getRisingDelay on
			// the assignment operator.
			final BigDecimal controlDelay;
			switch(delationKind)
			{
				case MINIMUM: controlDelay = getMinimumDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				case FALLING: controlDelay = getFallingDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				case RISING: controlDelay = getRisingDelay(assignOperator.lhValue, evaluator, guardian); break;
				case TURN_OFF: controlDelay = getTurnoffDelay((HidOperator) assignOperator.lhValue, evaluator, guardian); break;
				default: controlDelay = getRisingDelay(assignOperator, evaluator, guardian);
			}
			
			/**
			 * schedule the assign operation ...
			 */
			if(isNBAssignment())
			{
				// Non-blocking: the apply is scheduled in the NBA region after the delay, with the
				// parser path restored and a guardian copy, and the thread continues at once.
				final XValueHolderFactory factory = guardian.getFactory();
				final ParserPath p = factory.getParserPath();
				
				guardian.callbackDelayedAssign(controlDelay, XSimRegion.XRegionKind.NBA, ()->
				{
					/**
					 * push the path ...
					 */
					factory.setParserPath(p);
					factory.setLine(line);
					
					scope.apply(this, exprHolder, 1, evaluator, lh, guardian.copy());
				});
				return ELParamValueScope.ILLEGAL;
			}
			
			// Blocking: a two-step sequence first yields the thread for the delay and then applies
			// the captured value.
			final ArrayListContainer<IHidObject> s_list = new ArrayListContainer<>(2);
			/**
			 * add the delay ...
			 */
			s_list.add(XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "[#delay]", occurrence, 0, new XUtils.IXEvaluateBody() //$NON-NLS-1$
			{
				@Override
				public int getVirtualOffset2()
				{
					// Both steps report the assignment's usage index as their position.
					return assignOperator.getUsageIndex();
				}
				
				@Override
				public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
						IHidEvaluationGuardian guardian)
				{
					// Yields the running thread for controlDelay before the assign step runs.
					guardian.callbackYieldThread(controlDelay);
					return ELParamValueScope.ILLEGAL;
				}
			}));
			/**
			 * add the assign ...
			 */
			s_list.add(XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[assign]", occurrence, 0, new XUtils.IXEvaluateBody() //$NON-NLS-1$
			{
				@Override
				public int getVirtualOffset2()
				{
					return assignOperator.getUsageIndex();
				}
				
				@Override
				public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
						IHidEvaluationGuardian guardian)
				{
					/**
					 * evaluate the assignment itself ...
					 */
					scope.apply(operator,  exprHolder, 1, evaluator, lh, guardian);
					return ELParamValueScope.ILLEGAL;
				}
			}));
			

			// The sequence runs as a nested scope on the active thread, and its result is
			// returned.
			final XEvalScope eval_scope = new XSeqBlockEvalScope(this, evaluator, null, guardian, s_list);
			guardian.startEvalScope(eval_scope);
			return eval_scope.evaluate(guardian.getActiveThread());
		}

		@Override
		public boolean isNBAssignment()
		{
			// Non-blocking when the wrapped assignment carries the controlled non-blocking
			// qualifier.
			return ((HidOperator) getLHValue()).hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
		}

		@Override
		public IHidObject xGetAssignmentLHS()
		{
			final ListContainer list = ((HidOperator) getLHValue()).getRHValues();
			// Target operand, or null when the assignment does not have exactly two operands.
			return list != null && list.size() == 2 ? (IHidObject) list.get(0) : null;
		}
		
		@Override
		public int getUsageIndex()
		{
			final HidOperator op = (HidOperator) getLHValue();
			return op != null ? op.getUsageIndex() : super.getUsageIndex();
		}
		
	}

	/**
	 * Continuous assignment with a delay control.
	 */
	public static class DelayedContinuousAssign extends DelayedAssign
	{
		private static final long serialVersionUID = 2L;

		private DelayedContinuousAssign(final HidOperator controlDelayOperator, final HidOperator assignOperator,
				final HidOperatorOccurrence occurrence)
		{
			super(IHidOperatorConstants.OperatorType.DELAYED_CONTINUOUS_ASSIGN.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "delayed_continuous_assign", //$NON-NLS-1$
					occurrence);
			// Left value holds the delay control, first right value the assignment.
			addLHValue(controlDelayOperator, false);
			addRHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(final IHidEvaluator evaluator, final BitVectorContext context,
				final IHidEvaluationGuardian guardian)
		{
			guardian.checkBuildCanceled();

			final HidOperator controlDelay = (HidOperator) getLHValue();
			final HidOperator assignOperator = (HidOperator) getFirstRHValue();

			// Unlike the procedural form, the assignment here is an operator whose left value is
			// the target and whose first right value is the expression.
			final IHidObject lh = assignOperator.getLHValue();
			final IHidObject expr = assignOperator.getFirstRHValue();
			final IRfNamedElement actNamedElement = context != null ? context.getContextType() : null;
			final BitVectorContext ctx = context != null ? context : BitVectorContext.forElement(actNamedElement, false);
			final boolean lhs = guardian.setLHS(true);

			ELParamValueScope scope;
			try
			{
				if (ELUtils.isEmptyScope(scope = evaluateAsLHValue(lh, evaluator, ctx, guardian)))
				{
					return ELParamValueScope.EMPTY;
				}
			}
			finally
			{
				guardian.setLHS(lhs);
			}

			IELParamValue exprHolder = XUtils.getSelectProxy(evaluateOperand(expr, evaluator,
					XValueHolderFactory.createContext(XUtils.getScopeValue(scope), expr, actNamedElement), guardian));
			if (ELUtils.isEmptyParamValue(exprHolder))
			{
				return ELParamValueScope.EMPTY;
			}

			/**
			 * evaluate the control delay...
			 */
			final XUtils.TransitionKind delationKind = XUtils.isDelayControlComma(controlDelay) ? XUtils.getTransitionKind(exprHolder) : XUtils.TransitionKind.NONE;
			final BigDecimal controlDelay2;
			switch(delationKind)
			{
				case MINIMUM: controlDelay2 = getMinimumDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				case FALLING: controlDelay2 = getFallingDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				case RISING: controlDelay2 = getRisingDelay(controlDelay.lhValue, evaluator, guardian); break;
				case TURN_OFF: controlDelay2 = getTurnoffDelay((HidOperator) controlDelay.lhValue, evaluator, guardian); break;
				default: controlDelay2 = getRisingDelay(controlDelay, evaluator, guardian);
			}
			
			// At or before time zero a zero delay is replaced by XUtils.minusOne; any other delay
			// is used as computed. Example: delay 0 at time 0 gives minusOne, while delay 0 at
			// time 10 stays 0.
			final BigDecimal delay = guardian.getFactory().getSimTimeOrZero().signum() <= 0 && controlDelay2.signum() == 0 ? XUtils.minusOne : controlDelay2;
			
			/**
			 * schedule the assign operation ...
			 */
			final XValueHolderFactory factory = guardian.getFactory();
			final ParserPath p = factory.getParserPath();
			
			// Always scheduled in the Active region and never blocks; the apply runs with the
			// parser path restored and a guardian copy.
			guardian.callbackDelayedAssign(delay, XSimRegion.XRegionKind.Active, ()->
			{
				/**
				 * push the path ...
				 */
				factory.setParserPath(p);
				factory.setLine(line);
				
				scope.apply(this, exprHolder, 1, evaluator, lh, guardian.copy());
			});
			return ELParamValueScope.ILLEGAL;
		}

		public HidOperator getAssignOperator()
		{
			return (HidOperator) getFirstRHValue();
		}

		@Override
		public int getUsageIndex()
		{
			final HidOperator op = getAssignOperator();
			return op != null ? op.getUsageIndex() : super.getUsageIndex();
		}
		
		@Override
		public IHidObject xGetAssignmentLHS()
		{
			final HidOperator op = getAssignOperator();
			return op != null ? op.getLHValue() : null;
		}
	}

	/**
	 * Shared base for delayed statements: stores the occurrence used for positions and caches
	 * evaluated delays per kind.
	 */
	abstract static class DelayedAssign extends HidOperator
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Cached per instance. A delay that is an implicit literal is evaluated once and reused;
		 * any other delay expression is evaluated again on every call.
		 */
		protected BigDecimal delayRising;
		protected BigDecimal delayFalling;
		protected BigDecimal delayTurnoff;

		/**
		 * Supplies the occurrence and virtual offset reported by this statement.
		 */
		protected HidOperatorOccurrence occurrence;
		
		protected DelayedAssign(final int id, final IHidOperatorConstants.OperatorKind operatorKind, final String label,
				final HidOperatorOccurrence occurrence)
		{
			super(id, operatorKind, label, occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
					occurrence.getCloseBoundary(), occurrence.getQualifiers());
			this.occurrence = occurrence;
		}

		protected BigDecimal getRisingDelay(final IHidObject node, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			// For an operator the delay is its left operand; any other object is used as is.
			final IHidObject control = HidUtils.isOperator(node) ? ((HidOperator) node).lhValue : node;
			if (delayRising == null || !HidUtils.isHidImplicit(control))
			{
				delayRising = evaluateDelayExpression(control, evaluator, null, guardian);
			}
			return delayRising;
		}

		protected BigDecimal getFallingDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			// With two operands the falling delay is the second one, otherwise the only one.
			final IHidObject control = controlDelay.rhValues.size() == 2 ? controlDelay.rhValues.get(1)
					: controlDelay.rhValues.get(0);
			if (delayFalling == null || !HidUtils.isHidImplicit(control))
			{
				delayFalling = evaluateDelayExpression(control, evaluator, null, guardian);
			}
			return delayFalling;
		}

		protected BigDecimal getTurnoffDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			// With two operands turn-off uses the first one; otherwise it is the minimum delay,
			// stored in delayTurnoff on each call.
			if (controlDelay.rhValues.size() == 2)
			{
				final IHidObject control = controlDelay.rhValues.get(0);
				if (delayTurnoff == null || !HidUtils.isHidImplicit(control))
				{
					delayTurnoff = evaluateDelayExpression(control, evaluator, null, guardian);
				}
				return delayTurnoff;
			}
			return delayTurnoff = getMinimumDelay(controlDelay, evaluator, guardian);
		}

		/**
		 * Example: rising 5, falling 3 and turn-off 4 give 3. Turn-off takes part only when there
		 * are two operands, so with one operand the minimum is that of rising and falling.
		 */
		protected BigDecimal getMinimumDelay(final HidOperator controlDelay, final IHidEvaluator evaluator,
				final IHidEvaluationGuardian guardian)
		{
			final BigDecimal risingDelay = getRisingDelay(controlDelay, evaluator, guardian);
			final BigDecimal fallingDelay = getFallingDelay(controlDelay, evaluator, guardian);
			final BigDecimal turnoff = controlDelay.rhValues.size() == 2 ? getTurnoffDelay(controlDelay, evaluator, guardian)
					: null;
			BigDecimal minDelay = fallingDelay;
			if (risingDelay.compareTo(fallingDelay) < 0)
			{
				minDelay = risingDelay;
			}
			if (turnoff != null && turnoff.compareTo(minDelay) < 0)
			{
				minDelay = turnoff;
			}
			return minDelay;
		}


		private BigDecimal evaluateDelayExpression(IHidObject controlExpression, final IHidEvaluator evaluator,
				final BitVectorContext ctx, final IHidEvaluationGuardian guardian)
		{
			// A min:typ:max expression is first reduced to the value selected by the manager's
			// setting.
			if(HidUtils.isOperator(controlExpression) && ((HidOperator)controlExpression).isMinTypMax())
			{
				controlExpression = XUtils.selectMinTypMax(controlExpression, guardian.getManager().getMinTypMax());
			}
			
			final ELParamValueScope scope = ELUtils.evaluateHidObject(controlExpression, evaluator, ctx, guardian.copy());
			// Failures are logged and give a zero delay rather than an exception.
			if (ELUtils.isEmptyScope(scope))
			{
				guardian.logError("Fail to evaluate timing delay expression '" + controlExpression + "'");
				return BigDecimal.ZERO;
			}
			final DVTNumber nr = scope.getNumber();
			if (DVTNumber.isNullOrUndefined(nr))
			{
				guardian.logError("Fail to evaluate timing delay expression '" + controlExpression + "'");
				return BigDecimal.ZERO;
			}
			// The number is scaled for the evaluator's time settings; the evaluator must be a
			// value holder.
			return XUtils.scaleDelay(nr.doubleValue2(), (XValueHolder) evaluator, guardian);
		}

		@Override
		public HidOperatorOccurrence getOccurrence()
		{
			return occurrence;
		}
		
		@Override
		public int getVirtualOffset()
		{
			return occurrence.getVirtualOffset();
		}
		
		@Override
		public LanguageKind getLanguageKind()
		{
			return LanguageKind.VLOG;
		}
	}

	/**
	 * Proxy coverpoint statement.
	 */
	public static class CoverpointStatement extends HidOperator
	{
		private static final long serialVersionUID = 1L;

		private IRfCoverpoint namedElement;
		/**
		 * Enable expression of the coverpoint; null when the given expression is not an operator.
		 */
		private IHidObject enableExpression;
		private IHidObject expression;
		private List<BinAssignmentStatement> bins;
		private Map<String, IHidOperator> options;
		private BinAssignmentStatement defaultBin;
		private int virtualOffset;

		private CoverpointStatement(IRfCoverpoint namedElement,
				final int offset, final int virtualOffset, 
				final int line, IHidObject expression, List<BinAssignmentStatement> bins,
				BinAssignmentStatement defaultBin, 
				final Map<String, IHidOperator> options)
		{
			super(IHidOperatorConstants.OperatorType.COVERPOINT_STATEMENT.id, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "coverpoint_statement", offset, line, offset,
					-1, 0);
			this.namedElement = namedElement;
			this.bins = bins;
			this.options = options;
			this.defaultBin = defaultBin;
			// For any operator expression, the left operand becomes the sampled expression and the
			// first right operand the enable expression.
			if (expression instanceof HidOperator)
			{
				this.expression = ((HidOperator) expression).lhValue;
				this.enableExpression = ((HidOperator) expression).rhValues.get(0);
			} else
			{
				this.expression = expression;
			}
			this.virtualOffset = virtualOffset;
		}

		@Override
		public HidOperatorOccurrence getOccurrence()
		{
			if (namedElement != null)
			{
				return new HidOperatorOccurrence(offset, virtualOffset, line,
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0L,
						namedElement.xGetReparseInfo());
			}
			return super.getOccurrence();
		}

		@Override
		public int getVirtualOffset()
		{
			return virtualOffset;
		}

		@Override
		public int getUsageIndex()
		{
			if (namedElement != null)
			{
				return namedElement.getDeclarationIndex();
			}
			return super.getUsageIndex();
		}


		@Override
		public String getLabel()
		{
			return XUtils.getElementName(namedElement);
		}

		public void setNamedElement(final IRfNamedElement ne)
		{
			if (ne instanceof IRfCoverpoint)
			{
				namedElement = (IRfCoverpoint) ne;
			}
		}

		public IRfCoverpoint getNamedElement()
		{
			return namedElement;
		}

		@Override
		public LanguageKind getLanguageKind()
		{
			return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
		}

		/**
		 * Named coverpoints always count as having members. For anonymous ones the answer is
		 * memoised in XGlobalCache, where a negative value means not yet computed.
		 */
		public boolean hasLocalMembers()
		{
			if (namedElement == null)
			{
				return false;
			}
			if (!namedElement.isAnonymous())
			{
				return true;
			}

			int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
			if (hasMembers >= 0)
			{
				if(hasMembers > 0)
					return true;
				else
					return false;
			}
			
			final boolean hasAnonymous = XUtils.hasAnonymousMember(namedElement);
			XGlobalCache.INSTANCE.hasMambers(namedElement, hasAnonymous);
			return hasAnonymous;
		}

		public boolean isCross()
		{
			return namedElement.isCross();
		}

		/**
		 * Options from the covergroup fill only keys the coverpoint does not set itself; null or
		 * empty input is ignored.
		 */
		public void addCovergroupOptions(final Map<String, IHidOperator> options)
		{
			if (options == null || options.isEmpty())
			{
				return;
			}
			for (final Map.Entry<String, IHidOperator> entry : options.entrySet())
			{
				this.options.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}

		public List<BinAssignmentStatement> getBins()
		{
			return bins;
		}

		public IHidObject getExpression()
		{
			return expression;
		}

		public IHidObject getEnableExpression()
		{
			return enableExpression;
		}

		/**
		 * Equal when the other object's hashCode matches this statement's identity hash code.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null)
			{
				return false;
			}
			if(obj.hashCode() == hashCode())
			{
				return true;
			}
			return false;
		}

		/**
		 * Identity hash, independent of every field.
		 */
		@Override
		public int hashCode()
		{
			return System.identityHashCode(this);
		}

		public BinAssignmentStatement getDefaultBin()
		{
			return defaultBin;
		}

		public Map<String, IHidOperator> getOptions()
		{
			return options;
		}
	}

	
	
	/**
	 * Covergroup node: holds coverpoints, options and sampling events; the interpreter may attach
	 * a value holder that evaluate samples.
	 */
	public static class CovergroupStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;
		
		private IRfCovergroup namedElement;
		
		private List<CoverpointStatement> coverpoints;
		private Map<String, IHidOperator> options;
		/**
		 * Sampling events, passed in as attributes by createCovergroup.
		 */
		private List<IHidOperator> events;
		
		private int virtualOffset;
		
		
		// for interpreter
		private XCGroupValueHolder valueHolder;

		
		private CovergroupStatement(IRfCovergroup namedElement, 
				int offset, int virtualOffset, int line, 
				List<CoverpointStatement> coverpoints, 
				Map<String, IHidOperator> options, 
				List<IHidOperator> events) {
			
			super(IHidOperatorConstants.OperatorType.COVERGROUP_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, 
					"covergroup_statement", 
					offset, line, offset, -1, 0L);
			this.namedElement = namedElement;
			this.coverpoints = coverpoints;
			this.options = options;
			this.events = events;
			this.virtualOffset = virtualOffset;
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement != null) {
				return new HidOperatorOccurrence(
						offset, 
						virtualOffset, 
						line, 
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 
						0L, 
						namedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public int getUsageIndex() {
			if (namedElement != null) {
				return namedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public String getLabel() {
			return XUtils.getElementName(namedElement);
		}

		public void setNamedElement(IRfNamedElement namedElement) {
			if (namedElement instanceof IRfCovergroup) {
				this.namedElement = (IRfCovergroup) namedElement;
			}
		}
		
		public IRfCovergroup getNamedElement() {
			return namedElement;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return namedElement != null ? 
					namedElement.getLanguageKind() 
					: LanguageKind.VLOG;
		}
		
		public boolean hasLocalMembers() {
			
			if (namedElement == null) {
				return false;
			}
			
			if (! namedElement.isAnonymous()) {
				return true;
			}
			
			int t = XGlobalCache.INSTANCE.hasMambers(namedElement);
			if (t >= 0) {
				return t > 0 ? true : false;
			}
			
			boolean hasAnonymousMember = XUtils.hasAnonymousMember(namedElement);
			XGlobalCache.INSTANCE.hasMambers(namedElement, hasAnonymousMember);
			return hasAnonymousMember;
		}
		
		public List<CoverpointStatement> getCoverpoints() {
			return coverpoints;
		}
		
		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext scopeContext, IHidEvaluationGuardian guardian) {
			
			// Evaluation samples the attached holder with no arguments; without a holder it does
			// nothing. The result is always EMPTY.
			if (valueHolder != null) {
				valueHolder.sample((Map) null, guardian);
			}

			return ELParamValueScope.EMPTY;
		}
		
		public XCGroupValueHolder getValueHolder() {
			return valueHolder;
		}
		
		public void setValueHolder(XCGroupValueHolder valueHolder) {
			this.valueHolder = valueHolder;
		}

		public List<IHidOperator> getEvents() {
			return events;
		}

		public Map<String, IHidOperator> getOptions() {
			return options;
		}
	}
	
	
	/**
	 * Base of block-like statements: the named element gives the label, occurrence, declaration
	 * index and language kind, and isCaseSensitive is kept for subclasses that rebuild blocks from
	 * it.
	 */
	public abstract static class BlockStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;

		protected IRfNamedElement blockNamedElement;
		protected boolean isCaseSensitive;
		
		private int virtualOffset;
		

		protected BlockStatement(IRfNamedElement blockNamedElement,
				int type, IHidOperatorConstants.OperatorKind kind, String label, 
				int offset, int virtualOffset, int line, boolean isCaseSensitive) {
			super(type, kind, label, offset, line, offset, -1, 0L);
			
			this.blockNamedElement = blockNamedElement;
			this.virtualOffset = virtualOffset;
			this.isCaseSensitive = isCaseSensitive;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (blockNamedElement != null) {
				return new HidOperatorOccurrence(
						offset, 
						virtualOffset, 
						line, 
						new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 
						0L, 
						blockNamedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}

		@Override
		public int getUsageIndex() {
			if (blockNamedElement != null) {
				return blockNamedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public String getLabel() {
			return XUtils.getElementName(blockNamedElement);
		}
		
		public void setNamedElement(IRfNamedElement blockNamedElement) {
			this.blockNamedElement = blockNamedElement;
		}
		
		public IRfNamedElement getNamedElement() {
			return blockNamedElement;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return blockNamedElement != null ? 
					blockNamedElement.getLanguageKind() 
					: LanguageKind.VLOG;
		}
		
		/**
		 * Named blocks always count as having local members; anonymous ones are checked once and
		 * memoised in XGlobalCache, where a negative value means not computed yet.
		 */
		public boolean hasLocalMembers() {
			
			if (blockNamedElement == null) {
				return false;
			}
			
			if (! blockNamedElement.isAnonymous()) {
				return true;
			}
			
			int t = XGlobalCache.INSTANCE.hasMambers(blockNamedElement);
			if (t >= 0) {
				return t > 0 ? true : false;
			}
			
			boolean hasAnonymousMember = XUtils.hasAnonymousMember(blockNamedElement);
			XGlobalCache.INSTANCE.hasMambers(blockNamedElement, hasAnonymousMember);
			return hasAnonymousMember;
		}
		
	}

	
	public static class BinAssignmentStatement extends HidOperator {
		
		private static final long serialVersionUID = 1L;

		/**
		 * Kind of bin declaration, read from the bins operator's flags; UNKNOWN when none is set.
		 */
		public enum BinQualifier {
			
			BINS,
			BINS_ILLEGAL,
			BINS_IGNORE,
			UNKNOWN;
			
			public static BinQualifier fromString(IHidOperator val) {
				
				// A missing operator gives UNKNOWN.
				if (val == null) {
					return UNKNOWN;
				}
				
				if (val.isBins()) {
					return BINS;
				}
				
				if (val.isIllegalBins()) {
					return BINS_ILLEGAL;
				}
				
				if (val.isIgnoreBins()) {
					return BINS_IGNORE;
				}
				
				return UNKNOWN;
			}
		}
		
		private IHidOperator binAssignment;
		
		private IRfCoverbin namedElement;
		
		/**
		 * Set when the implicit on the left of the bins operator is the wildcard literal.
		 */
		private boolean hasWildcard;
		
		private CoverpointStatement cpStatement;
		
		private BinQualifier binQualifier;
		
		
		private IHidObject withExpression;
		private IHidObject enableExpression;
		
		/**
		 * Expression found in the bin's left part: the first right operand of the operator found
		 * there.
		 */
		private IHidObject covergroupExpression;
		/**
		 * Range list or transition list left on the right side after the iff and with parts are
		 * removed.
		 */
		private IHidOperator covergroupRangeList;

		
		private boolean isArray;
		
		
		private BinAssignmentStatement(
				IHidOperator binAssignment, 
				IRfCoverbin namedElement) {
			
			super(IHidOperatorConstants.OperatorType.BIN_ASSIGNMENT_STATEMENT.id, 
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, 
					"bin_assignment_statement", 
					binAssignment.getOccurrence().getOffset(), 
					binAssignment.getOccurrence().getLine(),
					-1,
					-1,
					0L);
			
			// namedElement must be non-null, as isArray is read from it right away.
			this.namedElement = namedElement;
			this.isArray = namedElement.isArray();
			
			
			// Left side shape: a bins operator whose left operand is either an implicit, possibly
			// the wildcard, with an optional operator on its right, or an operator holding the
			// covergroup expression.
			if (binAssignment.getLHValue() instanceof IHidOperator) {
				
				IHidOperator lhBinAssignment = (IHidOperator) binAssignment.getLHValue();
				IHidObject lhObj = lhBinAssignment.getLHValue();
				
				binQualifier = BinQualifier.fromString(lhBinAssignment);
				
				if (lhObj instanceof IHidImplicit) {
					hasWildcard = ((IHidImplicit) lhObj).isLiteralWildcard();
					IHidObject firstRHObj = lhBinAssignment.getFirstRHValue();
					if (firstRHObj instanceof IHidOperator) {
						// covergroup expression
						covergroupExpression = ((IHidOperator) firstRHObj).getFirstRHValue();
					}
				} else if (lhObj instanceof IHidOperator) {
					// covergroup expression
					covergroupExpression = ((IHidOperator) lhObj).getFirstRHValue();
				}
			}
			
			// The right side is peeled from the outside in: an iff wrapper yields the enable
			// expression, then a with wrapper yields the with expression, and what remains is kept
			// if it is a range or transition list. Example: for R with (W) iff (E) the fields
			// become E, W and R.
			if (binAssignment.getFirstRHValue() instanceof IHidOperator) {
				
				IHidOperator rhBinAssignment = (IHidOperator) binAssignment.getFirstRHValue();
				IHidObject expr = rhBinAssignment;
				
				if (expr instanceof IHidOperator) {
					
					if (((IHidOperator) expr).isIffExpression()) {
						enableExpression = ((IHidOperator) expr).getFirstRHValue();
						expr = ((IHidOperator) expr).getLHValue();
					}
					
					if (expr instanceof IHidOperator) {
						
						if (((IHidOperator) expr).isWithCoverpointBinsExpression()) {
							withExpression = ((IHidOperator) expr).getFirstRHValue();
							expr = ((IHidOperator) expr).getLHValue();
						}
						
						if (expr instanceof IHidOperator) {
							if (((IHidOperator) expr).isCovergroupRangeList() || 
									((IHidOperator) expr).isTransList()) {
								// trans list or range list
								covergroupRangeList = (IHidOperator) expr;
							}
						}
					}
				}
			}
			
			this.binAssignment = binAssignment;
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
		
		@Override
		public int getVirtualOffset() {
			return binAssignment != null && binAssignment.getOccurrence() != null ? binAssignment.getOccurrence().virtualOffset : -1;
		}
		
		@Override
		public int getUsageIndex() {
			return binAssignment == null ? -1 : binAssignment.getUsageIndex();
		}
		
		@Override
		public boolean isBins() {
			return binQualifier == BinQualifier.BINS ? true : false;
		}
		
		@Override
		public boolean isIllegalBins() {
			return binQualifier == BinQualifier.BINS_ILLEGAL ? true : false;
		}
		
		@Override
		public boolean isIgnoreBins() {
			return binQualifier == BinQualifier.BINS_IGNORE ? true : false;
		}
		
		public IHidOperator getCovergroupRangeList() {
			return covergroupRangeList;
		}
		
		public List<IHidObject> getBinsExpressions() {
			return namedElement.getBinExpressions();
		}
		
		public IRfCoverbin getNamedElement() {
			return namedElement;
		}
		
		/**
		 * The label when there is one, else the coverbin's own name.
		 */
		public String getName() {
			String name = getLabel();
			if (name != null) {
				return name;
			}
			return namedElement.getName();
		}
		
		@Override
		public String getLabel() {
			// the label is the Implicit on the left side of the bin assignment's left operator, if any
			if (!(binAssignment.getLHValue() instanceof IHidOperator)) {
				return null;
			}
			
			IHidObject lhEl = ((IHidOperator) binAssignment.getLHValue()).getLHValue();
			if (!(lhEl instanceof IHidImplicit)) {
				return null;
			}
			
			return ((IHidImplicit) lhEl).getName();
		}
		
		/**
		 * Same hash-based equality as CoverpointStatement.
		 */
		@Override
		public boolean equals(Object obj) {
			
			if (obj == null) {
				return false;
			}
			
			if (obj.hashCode() == hashCode()) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}
		
		public boolean isArray() {
			return isArray;
		}

		public IHidOperator getBinAssignment() {
			return binAssignment;
		}
	}
	
	
	/**
	 * Immediate or deferred assertion: the left value is the condition, with optional pass and
	 * fail programs.
	 */
	public static class AssertStatement extends HidOperator {

		private static final long serialVersionUID = 1L;
		
		protected IRfNamedElement namedElement;
		protected int virtualOffset;
		protected IHidObject ifProg;
		protected IHidObject elseProg;
		

		private AssertStatement(IRfNamedElement namedElement, IHidObject condition, IHidObject ifProg, IHidObject elseProg, int offset, int virtualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.ASSERT_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "assert_statement", offset, line, -1, -1, 0L);
			
			this.namedElement = namedElement;
			this.virtualOffset = virtualOffset;
			addLHValue(condition, false);
			this.ifProg = ifProg;
			this.elseProg = elseProg;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator context, BitVectorContext scopeContext, IHidEvaluationGuardian guardian) {
			
			guardian.checkBuildCanceled();
			
			// Without a condition nothing is checked.
			IHidObject condition = getLHValue();
			if (condition == null) {
				return ELParamValueScope.EMPTY;
			}
			
			// The condition and the chosen program get a fresh context that keeps only the
			// caller's scope element.
			BitVectorContext conditionScopeContext = BitVectorContext.forElement(
					scopeContext != null ? scopeContext.getScopeElement() : null,  
					false);
			
			
			IHidObject progToRun;
			
			// testCondition throws if the value is unknown, and notifies the guardian of the
			// statement's start and end.
			if (HidEvalCenter.testCondition(condition, context, conditionScopeContext, guardian.copy())) {
				
				// Passing with no action returns at once.
				if (ifProg == null) {
					return ELParamValueScope.ILLEGAL;
				} else {
					progToRun = ifProg;
				}
			} else {
				
				if (elseProg == null) {
					
					// A failing assertion without else logs an error. In the interpreter with a
					// value holder the message holds the instance path and, for named assertions,
					// the time in the scope's time unit rounded half up: time 2500 with a unit of
					// 1000 prints 3. Otherwise a shorter message without path is logged.
					if (guardian.isInterpreter()) {
						
						if (context instanceof XValueHolder vh) {
								
							BigDecimal simTime = guardian.getFactory().getSimTimeOrZero();
							XGlobalCache.TimeScale timeUnit = XUtils.getTimeScale(vh);
							BigInteger roundedSimTime = simTime != null ? simTime.divide(timeUnit.unit).setScale(0, RoundingMode.HALF_UP).toBigInteger() : BigInteger.ZERO;
							String timeUnitChar = XUtils.getTimeUnitName(timeUnit.getExponentDifference(), false);
							
							String instPath = vh.getElementPath().toString();
							String errorMsg = namedElement.isAnonymous() ? 
									"Assertion error in scope " + instPath + "." :
										"Assertion '" + instPath + "." + namedElement.getName() + "' error."
										+ " Time " + roundedSimTime + " " + timeUnitChar;
							
							guardian.logError(errorMsg);
							
							return ELParamValueScope.ILLEGAL;
						}
					}
					
					String errorMsg = namedElement.isAnonymous() ? 
					        "Assertion error." :
					        	"Assertion '" + namedElement.getName() + "' error.";
					
				    guardian.logError(errorMsg);
				    
					return ELParamValueScope.ILLEGAL;
				} else {
					progToRun = elseProg;
				}
			}
			
			
			XValueHolderFactory factory = guardian.getFactory();
			IRfAssertExpectElement.AssertKind assertKind = ((IRfAssertExpectElement) namedElement).getAssertKind();
			
			// deferred assertions are reported from a scheduled deferred thread
			if (assertKind == IRfAssertExpectElement.AssertKind.DEFFERED_FINAL || 
					assertKind == IRfAssertExpectElement.AssertKind.DEFFERED_POUND_0) {
				
				// Deferred assertions need the simulator's scheduler and an active thread. The
				// program runs later in a DEFERRED thread created for the instance holder; if any
				// piece is missing an error is logged instead.
				IXThreadScheduler scheduler = factory != null ? factory.simulator.getThreadScheduler() : null;
				XThread currentThread = factory != null ? factory.getActiveThread() : null;
				if (scheduler != null && currentThread != null) {
					if (factory != null) {
						
						if (context instanceof XValueHolder vh) {
								
							XInstValueHolder ivh = vh.getInstanceHolder();
							IRfDefElement declaration = namedElement.getDeclaration();
							ParserPath declParserPath = declaration != null ? declaration.getParserPath() : null;
							
							XThreadDefinition thDef = factory.simulator.createThread(progToRun, context, declParserPath, 
									"deferred_assertion", XThreadDefinition.ThreadKind.DEFERRED);
							scheduler.createAssertThread(namedElement.getName(), thDef, ivh, assertKind);
							return ELParamValueScope.ILLEGAL;
						}
					}
				}
				
				guardian.logError("Fail to schedule deferred assertion reporting '" + namedElement + "' in context '" + context + "'");
				
			} else {
				// Other assertions run the chosen program now with a guardian copy.
				ELUtils.evaluateHidObject(progToRun, context, conditionScopeContext, guardian.copy());
			}
			
			return ELParamValueScope.ILLEGAL;
		}
		
		@Override
		public HidOperatorOccurrence getOccurrence() {
			if (namedElement != null) {
				return new HidOperatorOccurrence(offset, virtualOffset, line, 0L, namedElement.xGetReparseInfo());
			} else {
				return super.getOccurrence();
			}
		}
		
		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}
		
		@Override
		public int getUsageIndex() {
			if (namedElement != null) {
				return namedElement.getDeclarationIndex();
			} else {
				return super.getUsageIndex();
			}
		}
		
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}
		
		public IRfNamedElement getNamedElement() {
			return namedElement;
		}
		
		public boolean hasElseBranch() {
			return elseProg != null ? true: false;
		}
	}

	
	/**
	 * Only sequential blocks can be built here; any other type throws.
	 */
	public HidOperator createStatement(IRfNamedElement namedElement, int type, int offset, int line, int virtualOffset, boolean isCaseSensitive, ListContainer<IHidObject> objects) {
		
		if (type == IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id) {
			return new SeqBlockStatement(namedElement, offset, line, virtualOffset, objects, isCaseSensitive);
		}
		
		throw new IllegalArgumentException("Cannot create statement operator of type " + type);
	}

	/**
	 * A single statement becomes the then branch directly; several are wrapped in an anonymous
	 * sequential block. The result has no else branch and no element.
	 */
	public HidOperator createIfStatement(IHidObject condition, ListContainer<IHidObject> progList) {
		
		IHidObject ifProg;
		
		if (progList.size() == 1) {
			ifProg = progList.get(0);
		} else {
			ifProg = new SeqBlockStatement(null, -1, -1, -1, progList, true);
		}
		
		return new IfElseStatement(null, -1, -1, -1, condition, ifProg, null, true);
	}


	/** Shared bit vector context. */
	private static final BitVectorContext BIT_VECTOR_CONTEXT = BitVectorContext.forElement(null, false);

	/**
	 * Creates a statement operator based on the specified data (type ID, parser path, line number, column number,
	 * offset, etc).
	 * 
	 * @param element
	 *        The named element that the new statement operator will belong to.
	 * @param typeId
	 *        This is one of the operator type IDs defined in {@link IHidOperatorConstants.OperatorType}.
	 * 
	 * @param parserPath
	 *        This is the parser path where the statement is located.
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param qualifier
	 *        The qualifier for this block statement (used for case statements).
	 * @param creatingMode
	 *        The creating flag passed on to the new statement.
	 * @param params
	 *        These are the parameters to be added to this new statement operator. Not all parameters are required.
	 * @return The new statement operator (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the type ID is not a statement type.
	 */
	public @NotNull
	HidOperator createStatement(IRfNamedElement element, int typeId, ParserPath parserPath, int line, int column,
		int offset, IRfActionBlockElement.BlockQualifier qualifier, boolean creatingMode, IHidObject... params) {

		// Each type maps to its statement class. params are read by position, so callers must pass
		// them in the order the chosen constructor expects, for example condition then body;
		// FOREVER takes its body from params[1].
		if (typeId == IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id) {
			return new IfElseStatement(element, line, column, offset, params[0], params[1],
				params.length > 2 ? params[2] : null, creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id) {
			return new WhileLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id) {
			return new DoWhileLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id) {
			return new RepeatLoopStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_STATEMENT.id) {
			return new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, params[0], params[1],
				creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {
			// A constraint foreach over several indexes is split into nested loops, one index
			// each.
			ListContainer origContainer = ((HidAccess) params[0]).getSelectsContainer();
			ListContainer selectsContainer = (ListContainer) XUtils.lastContainerElement(origContainer);
			// A last select made of a single variadic operator is replaced by its right-hand
			// operands in source order (they are kept reversed), so each counts as its own select below.
			if (selectsContainer.size() == 1 && HidUtils.isOperator((IHidObject) selectsContainer.get(0))
				&& ((HidOperator) selectsContainer.get(0)).getOperatorKind()
					== IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				selectsContainer = XUtils.reversedCopy(((HidOperator) selectsContainer.get(0)).getRHValues());
			}

			// A single identifier select needs no nesting.
			if (selectsContainer.size() == 1 && HidUtils.isHid((IHidObject) selectsContainer.get(0))) {
				return new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, params[0], params[1],
					creatingMode);
			}

			// one nested foreach statement per select, each one dropping one more trailing select
			IHidObject body = params[1];
			// Example: selects [i, j] give an inner loop over a[i][j] around the body, then an
			// outer loop over a[i] around that; the loop built last, with the fewest selects, is
			// returned as the outermost.
			for (int i = 0; i < selectsContainer.size(); ++i) {
				// Each loop gets its own copy of the access, keeping every select before the last
				// and the first size-i entries of the last one, each as its own select.
				HidAccess access = ((HidAccess) params[0]).upwardsCopy(true);
				ArrayListContainer<IHidObject> selectsList = new ArrayListContainer<>(origContainer.size() - 1
					+ selectsContainer.size());
				for (int j = 0; j < origContainer.size() - 1; j++) {
					selectsList.add((IHidObject) origContainer.get(j));
				}
				for (int j = 0; j < selectsContainer.size() - i; j++) {
					selectsList.add((IHidObject) selectsContainer.get(j));
				}
				access.setSelectsContainer(selectsList);
				body = new ForeachLoopStatement(element, typeId, parserPath, line, column, offset, access, body,
					creatingMode);
			}
			return (HidOperator) body;
		} else if (typeId == IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id) {
			return new ForLoopStatement(element, line, column, offset, params[0], params[1], params[2], params[3],
				creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id) {
			return new ForeverLoopStatement(element, line, column, offset, params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id,
				"fork join_none", element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id,
				"fork join_any", element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id) {
			return new ForkJoinStatement(IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id, "fork join",
				element, parserPath, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id) {
			return new RandcaseStatement(element, line, column, offset, params[0], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id) {
			return new RandcaseItemStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.CASE_STATEMENT.id) {
			return new CaseStatement(element, line, column, offset, qualifier, params[0], params[1], creatingMode);
		} else if (typeId == IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id) {
			return new CaseItemStatement(element, line, column, offset, params[0], params[1], creatingMode);
		} else {
			throw new IllegalArgumentException("Cannot create statement operator of type " + typeId);
		}
	}

	/**
	 * Creates a covergroup statement based on the specified data.
	 * 
	 * @param covergroupDecl
	 *        the declaration of the covergroup (not null).
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param coverpoints
	 *        The list of coverpoints part of this covergroup.
	 * @param options
	 *        The covergroup options map.
	 * @param attributes
	 *        The list of attributes.
	 * @return The new covergroup statement.
	 * 
	 * @throws IllegalArgumentException
	 *         When the covergroup is not specified.
	 */
	public @NotNull
	HidOperator createCovergroup(IRfCovergroup covergroupDecl, int line, int column, int offset,
		List<CoverpointStatement> coverpoints, Map<String,IHidOperator> options, List<IHidOperator> attributes) {
		// Rejects a missing declaration; the other arguments are passed through unchecked.
		if (covergroupDecl == null)
			throw new IllegalArgumentException("Must specify the covergroup");

		return new CovergroupStatement(covergroupDecl, line, column, offset, coverpoints, options, attributes);
	}

	/**
	 * Creates a coverpoint statement based on the specified data.
	 * 
	 * @param coverpointDecl
	 *        the declaration of the coverpoint (not null).
	 * @param line
	 *        This is the line number where the operator usage was encountered.
	 * @param column
	 *        This is the column number where the operator usage is located in its line.
	 * @param offset
	 *        This is the absolute offset where the operator usage is located.
	 * @param target
	 *        The object whose value is being included in the coverage.
	 * @param bins
	 *        The list of bin assignments part of this coverpoint.
	 * @param defaultBin
	 *        The default bin assignment.
	 * @param options
	 *        The options for this coverpoint.
	 * @return The new coverpoint statement.
	 * 
	 * @throws IllegalArgumentException
	 *         When the coverpoint is not specified.
	 */
	@NotNull CoverpointStatement createCoverpoint(IRfCoverpoint coverpointDecl, int line, int column, int offset,
		IHidObject target, List<BinAssignmentStatement> bins, BinAssignmentStatement defaultBin,
		Map<String,IHidOperator> options) {

		// Rejects a missing declaration; the other arguments are passed through unchecked.
		if (coverpointDecl == null)
			throw new IllegalArgumentException("Must specify the coverpoint");

		return new CoverpointStatement(coverpointDecl, line, column, offset, target, bins, defaultBin, options);
	}

	/**
	 * Creates a bin assignment statement that is used for coverpoints.
	 * 
	 * @param spec
	 *        This is the statement for bin assignment.
	 * @param coverpoint
	 *        The coverpoint that this bin assignment is part of.
	 * @return The bin assignment statement, or null when the bin cannot be resolved.
	 * 
	 * @throws IllegalArgumentException
	 *         When the bin assignment is not specified.
	 */
	@NotNull BinAssignmentStatement createBinAssignment(IHidOperator spec, IRfCoverpoint coverpoint) {
		if (spec == null)
			throw new IllegalArgumentException("Must specify the bin assignment");

		// The bin name is the first implicit found by walking left operands down from the spec's
		// left operator. No implicit, or a name that is not a coverbin of the coverpoint, gives
		// null.
		IHidObject ioper = spec.getLHValue();
		if (!(ioper instanceof IHidOperator)) {
			return null;
		}

		IHidObject iele = ((IHidOperator) ioper).getLHValue();
		while (iele instanceof IHidOperator && !(iele instanceof IHidImplicit)) {
			iele = ((IHidOperator) iele).getLHValue();
		}

		if (!(iele instanceof IHidImplicit)) {
			return null;
		}

		String coverbinName = ((IHidImplicit) iele).getName();
		IRfNamedElement rele = coverpoint.xGetMember(coverbinName);
		if (!(rele instanceof IRfCoverbin)) {
			return null;
		}

		return new BinAssignmentStatement(spec, (IRfCoverbin) rele);
	}

	/**
	 * Creates a method call operator based on the specified method call and parameters.
	 * 
	 * @param methodCallArg
	 *        This object contains data about the method call.
	 * @param object
	 *        This is the target object for the method call.
	 * @param creatingMode
	 *        The creating flag passed on to the new statement.
	 * @return The new method call statement operator (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the method call is not specified.
	 */
	public @NotNull
	HidOperator createMethodCall(MethodCall methodCallArg, IHidObject object, IHidEvaluator tRfModule,
		boolean creatingMode) {
		if (methodCallArg == null)
			throw new IllegalArgumentException("Must specify the method");

		// tRfModule becomes the statement's arguments evaluator and creatingMode its
		// fromExpression flag.
		return new MethodCallStatement(methodCallArg, object, tRfModule, creatingMode);
	}

	/**
	 * Creates a variable declaration based on the specified declaration field element.
	 * 
	 * @param decl
	 *        This is not null and will be used to create the declaration statement.
	 * @return The new operator that contains the field element declaration.
	 * 
	 * @throws IllegalArgumentException
	 *         When the field element or its declaration is not specified.
	 */
	public @NotNull
	HidOperator createDeclaration(IRfFieldElement decl) {
		// A field without a declaration is rejected, since the statement takes its offset from it.
		if (decl == null || decl.getDeclaration() == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DeclarationStatement(decl);
	}

	/**
	 * Creates and returns a declaration statement that contains the specified variable declaration and initializes it
	 * with the given init value.
	 * 
	 * @param decl
	 *        The declaration of the variable.
	 * @param initValue
	 *        The initialization value.
	 * @param type
	 *        The operator occurrence.
	 * @return The declaration operator made by the field element.
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDeclarationWithInitialValue(IRfFieldElement decl, IHidObject initValue, HidOperatorOccurrence type) {
		if (decl == null || decl.getDeclaration() == null || initValue == null)
			throw new IllegalArgumentException("Must specify the argument");

		// The field builds the operator itself.
		return decl.xMakeInitDeclarationOperator(initValue, type);
	}

	/**
	 * Creates a delayed assignment HID instance based on the assignment body and timing information.
	 * 
	 * @param operator
	 *        This is the assignment that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed assignment.
	 * @return The new delayed assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedAssignment(HidOperator operator, HidOperatorOccurrence type) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedProceduralAssignment(operator, type);
	}

	/**
	 * Creates a delayed continuous assign HID instance based on the assignment body, delay body and timing information.
	 * 
	 * @param delayExpr
	 *        This is the timing control expression.
	 * @param operator
	 *        This is the assignment that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed assignment.
	 * @return The new delayed assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedContinuousAssign(HidOperator delayExpr, HidOperator operator, HidOperatorOccurrence type) {
		if (delayExpr == null || operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedContinuousAssign(delayExpr, operator, type);
	}

	/**
	 * Creates a delayed trigger event HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the trigger that will be evaluated delayed.
	 * @param type
	 *        This is the occurrence of the delayed trigger.
	 * @return The new delayed trigger event HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createDelayedTriggerEvent(HidOperator operator, HidOperatorOccurrence type) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new DelayedTriggerEvent(operator, type);
	}

	/**
	 * Creates an event controlled assignment HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the assignment that will be evaluated on the event.
	 * @param type
	 *        This is the occurrence of the event control.
	 * @param expectEndOfOperator
	 *        if true, the end of operator marker is expected
	 * @return The new event controlled assignment HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createEventControlledAssignment(HidOperator operator, HidOperatorOccurrence type,
		boolean expectEndOfOperator) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new EventControlledAssignment(operator, type, expectEndOfOperator);
	}

	/**
	 * Creates an event controlled trigger event HID instance based on the body and timing information.
	 * 
	 * @param operator
	 *        This is the trigger that will be evaluated on the event.
	 * @param type
	 *        This is the occurrence of the event control.
	 * @param expectEndOfOperator
	 *        if true, the end of operator marker is expected
	 * @return The new event controlled trigger event HID instance (never null).
	 * 
	 * @throws IllegalArgumentException
	 *         When the arguments are not specified.
	 */
	public @NotNull
	HidOperator createEventControlledTriggerEvent(HidOperator operator, HidOperatorOccurrence type,
		boolean expectEndOfOperator) {
		if (operator == null || type == null)
			throw new IllegalArgumentException("Must specify the argument");

		return new EventControlledTriggerEvent(operator, type, expectEndOfOperator);
	}

	/**
	 * Creates a continuous assignment HID instance based on the body and drive strength information.
	 * 
	 * @param dsSpecHid
	 *        This is the drive strength spec.
	 * @param operator
	 *        This is the continuous assignment.
	 * @param type
	 *        This is the operator occurrence.
	 * @return A copy of the assignment carrying the drive strengths, or the assignment itself when a drive strength is
	 *         not recognized.
	 * 
	 * @throws IllegalArgumentException
	 *         If any param is null or the drive strength spec is malformed.
	 */
	public @NotNull
	HidOperator createDriveStrengthContinuousAssign(HidOperator dsSpecHid, HidOperator operator, HidOperatorOccurrence type) {
		if (dsSpecHid == null || operator == null || type == null) {
			throw new IllegalArgumentException("Must specify the argument");
		}

		// Both strengths must be implicit names; an unknown name returns the assignment unchanged.
		IHidObject lhs = dsSpecHid.getLHValue();
		IHidObject rhs = dsSpecHid.getFirstRHValue();
		if (!HidUtils.isHidImplicit(lhs) || !HidUtils.isHidImplicit(rhs)) {
			throw new IllegalArgumentException("Wrong drive strength spec");
		}

		String ds1 = ((HidImplicit) lhs).getName();
		String ds2 = ((HidImplicit) rhs).getName();
		MaskType ds1t = MaskType.getDriveStrength(ds1);
		if (ds1t == null)
			return operator;
		MaskType ds2t = MaskType.getDriveStrength(ds2);
		if (ds2t == null)
			return operator;

		// the zero drive strength goes first
		MaskType[] dsSpec = new MaskType[2];
		// The zero strength goes first: (s1, s0) where only s0 is a zero strength is stored as
		// [s0, s1], while a first name that is a zero strength keeps the order.
		if (MaskType.ZeroDriveStrengths.contains(ds1t)) {
			dsSpec[0] = ds1t;
			dsSpec[1] = ds2t;
		} else {
			dsSpec[1] = ds1t;
			dsSpec[0] = ds2t;
		}

		// The pair is attached to a shallow copy of the assignment.
		return operator.shallowCopy(dsSpec);
	}

	/**
	 * Creates a method call placeholder statement.
	 * 
	 * @param identifierArg
	 *        This is the method call name identifier.
	 * @param line
	 *        This is the line number where the method call is located.
	 * @param column
	 *        This is the column number where the method call identifier start.
	 * @param offset
	 *        This is the offset of the method call identifier start.
	 * 
	 * @return The new method call placeholder statement operator (never null).
	 */
	public @NotNull
	HidOperator createMethodCallPlaceholder(IHidObject identifierArg, int line, int column, int offset) {
		if (identifierArg == null)
			throw new IllegalArgumentException("Must specify the method identifier");

		return new MethodCallPlaceholder(identifierArg, line, column, offset);
	}

	public static boolean testCondition(IHidObject condition, IHidEvaluator evaluator,
		BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {
		// Shorthand that notifies the guardian of the statement start.
		return testCondition(condition, evaluator, bitVectorContext, guardian, true);
	}

	/**
	 * Evaluates the given condition and tells whether it holds.
	 * 
	 * @param notifyStart
	 *        if true, the guardian is notified of the statement start.
	 * @throws UnknownHidObjectEvaluationException
	 *         When the condition value is unknown.
	 */
	public static boolean testCondition(IHidObject condition, IHidEvaluator evaluator,
		BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian, boolean notifyStart) {
		IELParamValue value = null;
		// Evaluation is skipped when the active thread's scheduler has stopped. Start and end
		// callbacks wrap the condition, with the end callback in a finally.
		XThread activeThread = guardian.getActiveThread();
		IHidObject statement = XUtils.wrapCondition(condition);
		try {
			if (notifyStart) {
				guardian.callbackStartStatement(activeThread, statement);
			}
			if (activeThread == null || !activeThread.isSchedulerStopped()) {
				value = XUtils.getScopeValue(ELUtils.evaluateHidObject(condition, evaluator, bitVectorContext, guardian));
			}
		} finally {
			guardian.callbackEndStatement(activeThread, statement);
		}

		// Outcome: a stopped scheduler counts as true unless a resolved value says false; a known,
		// resolved value gives its truth; a known but unresolved value is true unless it is false;
		// an unknown value on a running thread throws. Example: no active thread and an unknown
		// value throws UnknownHidObjectEvaluationException.
		if (activeThread != null && activeThread.isSchedulerStopped() || (value != null && !value.isUnknown())) {
			if (value != null && !value.isUnresolved()) {
				return !value.isFalse();
			}
			if (activeThread != null && activeThread.isSchedulerStopped() || value == null || !value.isFalse()) {
				return true;
			}
			return false;
		}
		throw new UnknownHidObjectEvaluationException(condition);
	}

	/**
	 * Creates a concurrent assert statement.
	 * 
	 * @param declaredIn
	 *        This is the reflection element that holds this declaration.
	 * @param propertyExpr
	 *        This is the HID that represents the property expression. May be operators, accesses, literals, etc.
	 * @param actionBlock
	 *        The action block of the assertion.
	 * @param disableExpr
	 *        The disable expression of the assertion.
	 * @param line
	 *        This is the line number for this element in the source file.
	 * @param column
	 *        This is the column number in the line of the first character in the element.
	 * @param offset
	 *        This is the offset inside the source file where the element starts.
	 * @return The new assertion statement.
	 */
	public IHidOperator createConcurrentAssertStatement(IRfNamedElement declaredIn, IHidObject propertyExpr,
		IHidObject actionBlock, IHidObject disableExpr, int line, int column, int offset) {
		ConcurrentAssertStatement assertStatement = new ConcurrentAssertStatement(declaredIn, propertyExpr,
			actionBlock, disableExpr, line, column, offset);

		return assertStatement;
	}

	/**
	 * The HID representation of an if-else statement.
	 * 
	 */
	public static class IfElseStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		/** The bit vector context computed from the enclosing scope of the named element. */
		private BitVectorContext bvContext;

		/**
		 * Creates a new if-else statement HID.
		 * 
		 * @param declaredIn
		 *        The program element to which this if-else belongs.
		 * @param line
		 *        The statement line.
		 * @param column
		 *        The statement column
		 * @param offset
		 *        The statement offset.
		 * @param condition
		 *        The condition for the true value vs the false value.
		 * @param objectIfTrue
		 *        The object that is associated with this statement when the condition is true.
		 * @param objectIfFalse
		 *        The object that is associated with this statement when the condition is false. May be null.
		 * @param creating
		 *        The creating flag passed on to the block statement.
		 */
		private IfElseStatement(IRfNamedElement declaredIn, int line, int column, int offset, IHidObject condition,
			IHidObject objectIfTrue, IHidObject objectIfFalse, boolean creating) {
			super(declaredIn, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id,
				IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR, "if_else_statement", line, column, offset,
				creating);

			// Layout: the left value is the condition; the right values are the then branch and
			// the optional else branch.
			addLHValue(condition, false);
			addRHValue(objectIfTrue, false);
			if (objectIfFalse != null)
				addRHValue(objectIfFalse, false);

			// The context is scoped to the element's enclosing scope and recomputed whenever the
			// element changes.
			bvContext = BitVectorContext.forElement(declaredIn != null ? (IRfNamedElement) declaredIn.getEnclosingScope() : null, false);
		}

		@Override
		public void setNamedElement(IRfNamedElement element) {
			super.setNamedElement(element);

			bvContext = BitVectorContext.forElement(element != null ? (IRfNamedElement) element.getEnclosingScope() : null, false);
		}

		@Override
		public int getUsageIndex() {
			// Without an element, the then branch gives the usage index.
			if (blockNamedElement != null) {
				return blockNamedElement.getDeclarationIndex();
			}

			IHidObject firstRHValue = getFirstRHValue();
			if (firstRHValue != null) {
				return firstRHValue.getUsageIndex();
			}
			return super.getUsageIndex();
		}

		private IHidObject getCondition3() {
			return getLHValue();
		}

		private IHidObject getThenValue() {
			ListContainer values = getRHValues();
			return values != null && !values.isEmpty() ? (IHidObject) values.get(0) : null;
		}

		private IHidObject getElseValue() {
			ListContainer values = getRHValues();
			return values != null && values.size() > 1 ? (IHidObject) values.get(1) : null;
		}

		@Override
		public XCValue collectConstraints(XCModel model, XCModel.VariableName nameAsc, IHidEvaluator evaluator,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian guardian) {

			// With a condition that is not a placeholder, the condition is evaluated and only the
			// chosen branch's constraints are returned; a false condition with no else gives null.
			try {
				XCValue condition = lhValue.collectConstraints(model, nameAsc, evaluator, bitVectorContext,
					guardian.copy());
				if (condition == null)
					return null;

				ListContainer values = getRHValues();
				IHidObject thenObject = (IHidObject) values.get(0);
				IHidObject elseObject = values.size() > 1 ? (IHidObject) values.get(1) : null;

				// check if the condition is explicit
				if (!condition.isPlaceholder()) {
					ELParamValueScope elVal = ELUtils.evaluateHidObject(lhValue, evaluator, (BitVectorContext) null,
						guardian.copy());
					if (ELUtils.isEmptyScope(elVal)) {
						guardian.logError("Fail to evaluate constraint condition");
						return null;
					}

					if (!elVal.value.isFalse()) {
						// return the "true" value explicit constraint
						return thenObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
							guardian.copy());
					}
					if (elseObject == null)
						return null;
					// return the "false" value explicit constraint
					return elseObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
						guardian.copy());
				}

				// Otherwise an implication is built: without else (not c) or t, with else ((not c)
				// or t) and (c or e), where non-boolean parts are reified as value != 0.
				XCValue thenVal = thenObject.collectConstraints(model, nameAsc, evaluator, (BitVectorContext) null,
					guardian.copy());
				if (thenVal == null)
					return null;

				// Shared 32-bit zero constant used for every reification here.
				IntVariable zero = model.getCachedConstant(true, 32, BigInteger.ZERO);
				IntVariable condVar = condition.getVariable();
				IntVariable neCond = condVar instanceof BoolVariable ? condVar.not() : condVar.eq(zero).reify();
				IntVariable thenVar = thenVal.getVariable();
				IntVariable neThen = thenVar instanceof BoolVariable ? thenVar : thenVar.ne(zero).reify();

				boolean placeholder = condition.isPlaceholder() || thenVal.isPlaceholder();
				IntVariable elseCheck = null;
				if (elseObject == null) {
					elseCheck = neCond.or(neThen);
				} else {
					XCValue elseVal = elseObject.collectConstraints(model, nameAsc, evaluator,
						(BitVectorContext) null, guardian.copy());
					if (elseVal == null)
						return null;

					IntVariable neElse = elseVal.getVariable();
					neElse = neElse instanceof BoolVariable ? neElse : neElse.ne(zero).reify();

					IntVariable thenNotOk = condVar instanceof BoolVariable ? condVar : condVar.ne(zero).reify();
					elseCheck = neCond.or(neThen).and(thenNotOk.or(neElse));
					placeholder = placeholder || elseVal.isPlaceholder();
				}

				return model.wrapVariable(elseCheck, placeholder, this);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return null;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian collector, IHidEvaluator tRfParent, XEvalScope scope,
			BitVectorContext bitVectorContext) {
			collector.checkBuildCanceled();

			// After reconversion the running if-else scope is pointed at the new condition and
			// branches.
			hotSwapHids(blockNamedElement, this, collector, tRfParent, scope);

			if (scope instanceof XIfElseEvalScope) {
				XIfElseEvalScope ifElseScope = (XIfElseEvalScope) scope;

				ifElseScope.setBranches(getCondition3(), getThenValue(), getElseValue());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator tRfParent, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian collector) {
			collector.checkBuildCanceled();

			// The scope uses the enclosing-scope context, not the one passed in.
			XEvalScope protoScope = new XIfElseEvalScope(blockNamedElement, this, tRfParent, bvContext, collector,
				getCondition3(), getThenValue(), getElseValue());
			collector.startEvalScope(protoScope);

			return protoScope.evaluate(collector.getActiveThread());
		}
	}

	public static class CaseItemStatement extends BlockStatement {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new case item statement HID.
		 * 
		 * @param declaredIn
		 *        The program element to which this case statement belongs.
		 * @param line
		 *        The statement line.
		 * @param column
		 *        The statement column
		 * @param offset
		 *        The statement offset.
		 * @param condition
		 *        The condition for the case item statement.
		 * @param caseItemStatement
		 *        The case item statement.
		 * @param creating
		 *        The creating flag passed on to the block statement.
		 */
		private CaseItemStatement(IRfNamedElement declaredIn, int line, int column, int offset, IHidObject condition,
			IHidObject caseItemStatement, boolean creating) {
			super(declaredIn, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id,
				IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", line, column, offset, creating);

			addLHValue(condition, false);
			addRHValue(caseItemStatement, false);
		}

		public IHidObject getCondition() {
			return getLHValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator tRfParent, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian collector) {
			// Runs the item's body with the caller's evaluator and context; the condition is not
			// looked at here.
			return ELUtils.evaluateHidObject(getFirstRHValue(), tRfParent, bitVectorContext, collector);
		}
	}


   /**
    * Concurrent assertion: the property is turned into an AssertTM, sampled values are registered,
    * and each evaluation starts an assertion thread on this statement.
    */
   public static class ConcurrentAssertStatement extends AssertStatement
   {

      private static final long serialVersionUID = 1L;

      /**
       * Set by transformConcurrentAssert; getLeadingClockEvent and addSampledValueFunctions need
       * it to be set first.
       */
      private AssertTM assertTM;

      private ConcurrentAssertStatement(IRfNamedElement namedElement, IHidObject lhValue, IHidObject ifProg, IHidObject elseProg, int line, int column, int endPosition)
      {
         super(namedElement, lhValue, ifProg, elseProg, line, column, endPosition);
      }

      @Override
      public AssertTM transformConcurrentAssert(
              ConcurrentAssertStatement convertedStatement,
              IHidEvaluator evaluator,
              IRfAssertExpectElement assertExpect,
              HidOperator hidOperator,
              IHidEvaluationGuardian evaluationGuardian
      ) {

         // Only the interpreter with a sampled-value factory transforms the property; otherwise
         // null is returned.
         if (!evaluationGuardian.isInterpreter())
            return null;

         IHidObject property = this.getLHValue();
         if (!HidUtils.isOperator(property)) return null;

         XValueHolderFactory factory = evaluationGuardian.getFactory();
         IXSampledValueFactory sampledValueFactory = factory != null && factory.getContributor() != null ? factory.getContributor().getSampledValueFactory() : null;
         if (factory != null && sampledValueFactory != null) {
            // The property operator builds the AssertTM; a null result stops here.
            assertTM = (
                    (IHidOperator)property
            ).transformConcurrentAssert(this, evaluator, assertExpect, hidOperator, evaluationGuardian);
            if (assertTM == null) return null;

            // Every preponed HID of the property is registered with the sampled-value factory
            // against the evaluator.
            for (IHid preponed : assertTM.getPreponedHids()) {
               sampledValueFactory.registerPreponedValue(preponed, (XValueHolder)evaluator);
            }

            // Must follow the assignment of assertTM, which it adds to.
            this.addSampledValueFunctions();

            Set sampleValueFunctions = assertTM.getSampleValueFunctions();
            if (TestHelper.isTestMode()) {
               // under tests, order the functions by their offsets
               List list = new ArrayList<>(sampleValueFunctions);
               // Ordered by offset, then virtual offset, and kept in that order by a
               // LinkedHashSet.
               list.sort((Comparator<IHidAccessArgs>) (args1, args2) -> {
                  HidAccess access1 = (HidAccess) args1;
                  HidAccess access2 = (HidAccess) args2;
                  int offsetDiff = HidUtils.getOffset(access1) - HidUtils.getOffset(access2);
                  if (offsetDiff == 0) {
                     return HidUtils.getVirtualOffset(access1) - HidUtils.getVirtualOffset(access2);
                  }
                  return offsetDiff;
               });
               sampleValueFunctions = new LinkedHashSet<>(list);
            }

            for (IHidAccessArgs accessArgs : (Set<IHidAccessArgs>) sampleValueFunctions) {
               HidAccess access = (HidAccess) accessArgs;
               List argumentValues = accessArgs.getArgumentValues();
               // Calls with arguments are registered with the leading clocking event. A single
               // argument with extra debug info enabled also logs that the clock is inherited,
               // except for $sampled.
               if (argumentValues != null && !argumentValues.isEmpty()) {
                  IHidOperator leadingClockingEvent = assertTM.getLeadingClockingEvent();
                  if (argumentValues.size() == 1 && evaluationGuardian.isAddExtraDebugInfo()
                        && !"$sampled".equals(access.parentHid.getName())) {
                     evaluationGuardian.logWarning("Inherited clocking event '" + HidUtils.toNiceString(leadingClockingEvent)
                           + "' from enclosing assert scope '" + assertExpect.getEnclosingScope()
                           + "' when evaluating '" + HidUtils.toNiceString(access) + "'");
                  }
                  sampledValueFactory.registerAssertAccess(accessArgs, assertExpect, evaluator, leadingClockingEvent);
                  continue;
               }
               // Calls without arguments are reported and not registered.
               evaluationGuardian.logError("Missing arguments for '" + HidUtils.toNiceString(access)
                     + "' sampled value function in scope '" + assertExpect + "'. Function call will be ignored");
            }

            return assertTM;

         } else {
            return null;
         }
      }

      /**
       * Collects sampled-value calls written in the pass and fail blocks into assertTM by visiting
       * every HID and keeping those whose name is in SVA_SAMPLED_FUNCTIONS and whose first access
       * has arguments. Blocks without an element are not visited.
       */
      private void addSampledValueFunctions()
      {
         List<IRfNamedElement> elemList = new ArrayList<>(2);
         IRfNamedElement ifElem;
         if (this.ifProg instanceof BlockStatement) {
            ifElem = ((BlockStatement)this.ifProg).getNamedElement();
            if (ifElem != null) {
               elemList.add(ifElem);
            }
         }

         if (this.elseProg instanceof BlockStatement) {
            ifElem = ((BlockStatement)this.elseProg).getNamedElement();
            if (ifElem != null) {
               elemList.add(ifElem);
            }
         }

         for (IRfNamedElement elem : elemList) {
            elem.visitHidObject(null, new HidVisitor(null) {
               @Override
               public boolean visit(Hid hid) {
                  String name = hid.getName();
                  if (name == null) {
                     return true;
                  } else if (!IXSampledValueFactory.SVA_SAMPLED_FUNCTIONS.contains(name)) {
                     return true;
                  } else {
                     HidAccess access = hid.getFirstAccess();
                     if (access instanceof IHidAccessArgs) {
                        ConcurrentAssertStatement.this.assertTM.addSampledValueFunction((IHidAccessArgs)access);
                     }
                     return true;
                  }
               }
            });
         }

      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian)
      {
         // Needs a declaration and a factory; otherwise an error is logged and EMPTY returned.
         IRfDefElement elem = this.namedElement.getDeclaration();
         XValueHolderFactory factory = evaluationGuardian.getFactory();
         if (elem != null && factory != null) {
            // A concurrent cover may be refused by the factory, in which case nothing starts.
            if (((IRfAssertExpectElement)this.namedElement).isConcurrentCover() && !factory.canStartCover(evaluator, this.assertTM)) {
               return ELParamValueScope.ILLEGAL;
            }

            String niceName = this.namedElement.getName();
            // Starts an ASSERTION thread on this statement, named after the assertion; this call
            // returns ILLEGAL.
            evaluationGuardian.callbackStartThread(
                    this,
                    niceName,
                    this,
                    evaluator,
                    elem.getParserPath(),
                    "assertion",
                    XThreadDefinition.ThreadKind.ASSERTION
            );
            return ELParamValueScope.ILLEGAL;
         } else {
            evaluationGuardian.logError("Fail to evaluate assertion '" + this.namedElement.getName() + "'");
            return ELParamValueScope.EMPTY;
         }
      }

      public void evaluateBranch(
              IHidEvaluator evaluator,
              BitVectorContext context,
              IHidEvaluationGuardian evaluationGuardian,
              boolean valid
      ) {
         // Assertion evaluation is disabled while the action block runs and restored in the
         // finally.
         boolean oldEvalExpect = evaluationGuardian.setEvalAssert(false);

         try {
            if (!(evaluator instanceof XValueHolder)) {
               return;
            }

            // The result is reported for the instance path before the matching program runs:
            // FINISH with ifProg, FAILED with elseProg. Evaluators that are not value holders do
            // nothing.
            evaluationGuardian.getFactory().reportAssertResult(((XValueHolder) evaluator).getInstanceHolder().getElementPath(),
                  (IRfAssertExpectElement) this.namedElement, valid ? AssertTM.AssertResult.FINISH : AssertTM.AssertResult.FAILED);
            ELUtils.evaluateHidObject(valid ? this.ifProg : this.elseProg, evaluator, context, evaluationGuardian);
         } finally {
            evaluationGuardian.setEvalAssert(oldEvalExpect);
         }

      }

      public IHidOperator getLeadingClockEvent() {
         return assertTM.getLeadingClockingEvent();
      }

      public AssertTM getAssertTM() {
         return assertTM;
      }

      public IHidObject getLeadingOperator() {

         // An embedded assertion is led by its leading trigger event; otherwise the statement
         // itself.
         IHidObject leadingOperator = this;

         if (assertTM instanceof AssertTM.AssertTMEmbedded){
            leadingOperator = ((AssertTM.AssertTMEmbedded)assertTM).getLeadingTriggerEvent();
         }

         return leadingOperator;

      }
   }

   public IHidOperator createAssertStatement(IRfNamedElement namedElement, IHidObject lhValue, IHidObject ifProg,	IHidObject elseProg, int line, int column, int endPosition)
   {
      return new AssertStatement(namedElement, lhValue, ifProg, elseProg, line, column, endPosition);
   }

   public IHidOperator createWaitOrderStatement(IRfNamedElement namedElement, IHidObject lhValue, IHidObject ifProg, IHidObject elseProg, int line, int column, int endPosition)
   {
      return new WaitOrderStatement(namedElement, lhValue, ifProg, elseProg, line, column, endPosition);
   }

   /**
    * Sequential begin-end block: flattens its statements once, runs them in a sequential scope,
    * and can reload them on hot swap.
    */
   public static class SeqBlockStatement extends BlockStatement implements IHotSwapElement
   {
      private static final long serialVersionUID = 1L;
      /**
       * Context scoped to the block element, updated by setNamedElement.
       */
      private BitVectorContext bvContext;
      /**
       * Index of the fork process this block runs as, set by ForkJoinStatement; -1 when the block
       * is not a fork branch.
       */
      private int forkProcessNumber = -1;
      /**
       * Flattened statements, built on the first evaluate and reused until hotSwap clears them.
       */
      private ArrayListContainer<IHidObject> cachedExecuteStatements;

      private SeqBlockStatement(IRfNamedElement element, int line, int col, int endPos, ListContainer<IHidObject> rhValues, boolean _isFunCallExec)
      {
         super(
               element,
               IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
               IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
               "begin_end_statement",
               line, col, endPos,
               _isFunCallExec
         );

         // The left value is a fixed block marker; the statements are the right values.
         addLHValue(SEQ_BLOCK_IMPLICIT, false);

         if (rhValues == null)
         {
            throw new NullPointerException("Sequential block must contain statements");
         }

         this.rhValues = rhValues;

         this.bvContext = BitVectorContext.forElement(element, false);
      }
      @Override
      public void setNamedElement(IRfNamedElement element)
      {
         super.setNamedElement(element);
         this.bvContext = BitVectorContext.forElement(element, false);
      }


      public int getForkProcessNumber() {
         return forkProcessNumber;
      }

      public void setForkProcessNumber(int forkProcessNumber) {
         this.forkProcessNumber = forkProcessNumber;
      }

      @Override
      public void hotSwap(IHidEvaluationGuardian evaluationGuardian, IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context)
      {
         // Cleared first so the next evaluate rebuilds from the swapped statements.
         cachedExecuteStatements=null;
         ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, evaluationGuardian, evaluator, scope);
         if (executeStatements == null) {
            return;
         }



         // A single converted statement in a running sequential scope gets special handling below.
         if (scope instanceof XSeqBlockEvalScope && executeStatements.size()==1) {


            ////
            // For an if/else statement below a single sequential block, skip that extra sequential level.
            if (executeStatements.get(0) instanceof IfElseStatement && rhValues!=null && rhValues.size()==1 && rhValues.get(0) instanceof  SeqBlockStatement)
               executeStatements = ((SeqBlockStatement)rhValues.get(0)).rhValues;


            if (executeStatements.get(0) instanceof ForkJoinStatement ){
               ListContainer<IHidObject> hidObjects = getRHValues();

               // we reduce the number of threads to only process the running fork process
               if (hidObjects.size()==1 && hidObjects.get(0) instanceof  SeqBlockStatement
                     && forkProcessNumber!=-1 && forkProcessNumber<((SeqBlockStatement)hidObjects.get(0)).rhValues.size()){

                  // The nested block's statements are overwritten with this single process, and
                  // only that process is refreshed into the scope.
                  IHidObject forkProcess = ((SeqBlockStatement)hidObjects.get(0)).rhValues.get(forkProcessNumber);

                  ((SeqBlockStatement)hidObjects.get(0)).rhValues = forkProcess;

                  ArrayListContainer<IHidObject> newExecuteStatements = new ArrayListContainer<IHidObject>(1);
                  newExecuteStatements.add(forkProcess);
                  executeStatements = newExecuteStatements;
               }

            }



            ////
            // this is the for_loop/foreach_loop transformed inside a begin_end block. Get rid of that block
            if (blockNamedElement instanceof IRfActionBlockElement && ((IRfActionBlockElement)blockNamedElement).isForOrForeach() &&
                  (executeStatements.get(0) instanceof ForLoopStatement || executeStatements.get(0) instanceof ForeachLoopStatement ) ){

               // get the sequential block inside for/foreach
               ListContainer rhValues=null;
               // Each sequential block in the loop body replaces the list with its statements; one
               // holding a single inner block is unwrapped once more and ends the search.
               IHidObject body = ( executeStatements.get(0) instanceof ForLoopStatement ) ?
                                 ((ForLoopStatement)executeStatements.get(0)).getBody():
                                 ( (ForeachLoopStatement)executeStatements.get(0) ).getFirstRHValue();
               if (body instanceof  SeqBlockStatement){
                  rhValues = ((SeqBlockStatement)body).getRHValues();
               }

               if (rhValues!=null && !rhValues.isEmpty()) {
                  for (Object object : rhValues) {
                     if (object instanceof SeqBlockStatement) {
                        executeStatements = ((SeqBlockStatement)object).rhValues;
                        if (executeStatements!=null && executeStatements.size()==1 && executeStatements.get(0) instanceof  SeqBlockStatement) {
                           executeStatements = ((SeqBlockStatement)executeStatements.get(0)).rhValues;
                           break;
                        }
                     }
                  }
               }
            }
         }

         // Frame scopes are not refreshed here; ForkJoinStatement.hotSwap handles them.
         if (scope instanceof XFrameBlockEvalScope)
         {
            return;
         }

         if (scope instanceof XSeqBlockEvalScope) {
            ((XSeqBlockEvalScope) scope).refreshValues(executeStatements);
         }
      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian)
      {
         // Empty blocks do nothing.
         if (rhValues == null || rhValues.isEmpty())
         {
            return ELParamValueScope.ILLEGAL;
         }

         IHidEvaluator evalContext = evaluator;
         // Pushed on the caller's evaluator and popped in the outer finally, with a pop and push
         // in between on each rerun.
         evalContext.pushScope(this.getNamedElement());
         XEvalScope blockEvalScope = null;
         // Blocks with local members run in an enclosed value holder, created anew on every
         // attempt.
         boolean createNewValueHolder = hasLocalMembers();
         try
         {
            boolean requiredHotSwap = false;
            while (true) {
               try
               {
                  ArrayListContainer<IHidObject> executeStatements = computeExecuteStatements(evaluator.isInterpreter());

                  evalContext = evaluator;
                  if (evalContext.isInterpreter() && createNewValueHolder) {
                     evalContext = evalContext.createEnclosedValueHolder(this.blockNamedElement);
                  }


                  blockEvalScope = new XSeqBlockEvalScope(this, evalContext, this.bvContext, evaluationGuardian, executeStatements);
                  evaluationGuardian.startEvalScope(blockEvalScope);

                  // On a rerun the new scope is filled by hotSwap before it runs.
                  if (requiredHotSwap) {
                     boolean hotSwapped = false;
                     try
                     {
                        evalContext = evaluator;
                        if (evalContext.isInterpreter() && createNewValueHolder) {
                           evalContext = evalContext.createEnclosedValueHolder(this.blockNamedElement);
                        }
                        hotSwap(evaluationGuardian, evalContext, blockEvalScope, context);
                        hotSwapped = true;
                        return blockEvalScope.evaluate(evaluationGuardian.getActiveThread());
                     }
                     finally
                     {
                        // the scope is closed here only when the hot swap did not complete
                        if (!hotSwapped) {
                           evaluationGuardian.endEvalScope(blockEvalScope);
                        }
                     }
                  }
                  return blockEvalScope.evaluate(evaluationGuardian.getActiveThread());
               }
               catch (HidEvalJumpStatementException.HidEvalHotSwapRerunException e)
               {
                  // Rerun: the holder is prepared, the failed scope ended and the block scope
                  // re-pushed, then the loop builds a fresh scope.
                  requiredHotSwap = true;
                  evaluationGuardian.callbackStartHotSwap();
                  evalContext.prepareHotSwap();
                  evaluationGuardian.endEvalScope(blockEvalScope);
                  evaluator.popScope();
                  evaluator.pushScope(this.getNamedElement());
               }
            }
         }
         finally
         {
            evaluator.popScope();
         }
      }

      protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean _isInterpreter)
      {
         // The first result is reused whatever flag later calls pass.
         if (this.cachedExecuteStatements != null) {
            return this.cachedExecuteStatements;
         }

         int size = rhValues == null ? 0 : rhValues.size();

         ArrayListContainer<IHidObject> executeStatements = new ArrayListContainer<IHidObject>(size);
         unfoldStatements(_isInterpreter, executeStatements);

         this.cachedExecuteStatements = executeStatements;
         return executeStatements;
      }

      @Override
      public XCValue collectConstraints(XCModel model, XCModel.VariableName variableName, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian)
      {
         try
         {
            ListContainer<IHidObject> rhValues = getRHValues();
            if (rhValues == null || rhValues.isEmpty())
            {
               return null;
            }

            XCValue firstConstraint = null;
            IntVariable reifiedVariable = null;
            boolean hasPlaceholder = false;
            IntVariable zero = model.getCachedConstant(true, 32, BigInteger.ZERO);

            // Conjunction of all non-null statement constraints, each reified to a boolean (value
            // != 0) and tagged with its statement. Example: x > 1; y gives (x > 1) and (y != 0).
            // No constraint at all gives null.
            for (IHidObject rhObject : rhValues)
            {
               XCValue nextConstraint = rhObject.collectConstraints(model, variableName, evaluator, context, evaluationGuardian.copy());
               if (nextConstraint == null)
               {
                  continue;
               }

               hasPlaceholder |= nextConstraint.isPlaceholder();
               reifiedVariable = nextConstraint.getVariable();
               if (!(reifiedVariable instanceof BoolVariable))
               {
                  reifiedVariable = reifiedVariable.ne(zero).reify();
                  nextConstraint.setVariable(reifiedVariable);
               }
               nextConstraint.setOperator((IHidOperator) rhObject);

               if (firstConstraint == null)
               {
                  firstConstraint = nextConstraint;
               }
               else
               {
                  firstConstraint = model.wrapVariable(firstConstraint.getVariable().and(reifiedVariable), hasPlaceholder, this);
               }
            }

            return firstConstraint;
         }
         catch (Exception e)
         {
            DVTLogger.INSTANCE.logError(e);
         }
         return null;
      }

      /**
       * Appends statements depth-first into the given list, flattening nested blocks without local
       * members; under the interpreter, initialised static declarations are left out.
       */
      public void unfoldStatements(boolean _isInterpreter, List<IHidObject> statements)
      {
         if (rhValues == null || rhValues.isEmpty())
         {
            return;
         }

         for (IHidObject rhValue : rhValues)
         {
            // static declarations are skipped when interpreting
            if (_isInterpreter)
            {
               if (rhValue instanceof IInitialValueDeclarationStatement)
               {
                  if (((IInitialValueDeclarationStatement) rhValue).getField().xIsStaticMember())
                  {
                     continue;
                  }
               }
            }

            if (rhValue instanceof SeqBlockStatement && !((SeqBlockStatement)rhValue).hasLocalMembers()){
               ((SeqBlockStatement)rhValue).unfoldStatements(_isInterpreter, statements);
            } else {
               statements.add(rhValue);
            }
         }
      }

   }

   public static class ForLoopStatement extends BlockStatement implements IHotSwapElement
   {

      private static final long serialVersionUID = 1L;

      private final BitVectorContext bvContext;

      /**
       * Step and condition are kept outside the operand lists; hotSwapHids copies them over.
       */
      private IHidObject stepHidObject;
      private IHidObject condition;

      private ForLoopStatement(IRfNamedElement element, int line, int col, int endPos, IHidObject initTreeRoot, IHidObject condition, IHidObject stepTreeRoot, IHidObject stmnt, boolean _isFunCallExec)
      {
         super(
               element,
               IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT.id,
               IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
               "for_loop_statement",
               line, col, endPos,
               _isFunCallExec
         );

         // The left value is the init statement, the right value the body.
         addLHValue(initTreeRoot, false);
         addRHValue(stmnt, false);
         this.stepHidObject = stepTreeRoot;
         this.condition = condition;

         this.bvContext = BitVectorContext.forElement(element, false);
      }

      private IHidObject getInitStatement()
      {

         // The init part is accepted only as an operator whose left operand is an identifier, like
         // i = 0; anything else gives null.
         IHidObject lhValue = getLHValue();
         if (lhValue == null) return null;
         if (!HidUtils.isOperator(lhValue))
         {
            return null;
         }

         HidOperator lhOperator = (HidOperator) lhValue;
         IHidObject lvalue = lhOperator.getLHValue();
         if (HidUtils.isHidImplicit(lvalue) || HidUtils.isHid(lvalue))
         {
            return lhValue;
         }
         return null;

      }

      public IHidObject getCondition()
      {
         return condition;
      }

      public IHidObject getStep()
      {
         // A step that is not an operator is ignored.
         if (!HidUtils.isOperator(stepHidObject))
         {
            return null;
         }
         return this.stepHidObject;
      }

      private IHidObject getBody()
      {
         return getFirstRHValue();
      }

      @Override
      public void hotSwap(IHidEvaluationGuardian evaluationGuardian, IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context)
      {
         evaluationGuardian.checkBuildCanceled();
         hotSwapHids(blockNamedElement, this, evaluationGuardian, evaluator, scope);

         // The running loop scope is given the new body, init, step and condition.
         if (scope instanceof XForEvalScope) {
            ((XForEvalScope) scope).setLoopParts(getBody(), getInitStatement(), getStep(), getCondition());
         }
      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian)
      {
         evaluationGuardian.checkBuildCanceled();

         IHidEvaluator evalContext = evaluator;
         // With local members an enclosed holder is created, and the scope is pushed and popped on
         // that holder rather than on the caller's evaluator.
         if (evalContext.isInterpreter() && hasLocalMembers())
         {
            evalContext = evalContext.createEnclosedValueHolder(blockNamedElement);
         }

         evalContext.pushScope(getNamedElement());
         try
         {
            XEvalScope scope = new XForEvalScope(blockNamedElement, this, evalContext, this.bvContext, evaluationGuardian.copy(),
                  getBody(), getInitStatement(), getStep(), getCondition());
            evaluationGuardian.startEvalScope(scope);

            return scope.evaluate(evaluationGuardian.getActiveThread());
         }
         finally
         {
            evalContext.popScope();
         }
      }
   }


	/** foreach(a[i]) stmt; foreach (a.b.c[i][j]) stmt; foreach (a[i]) continue statement
	 *	foreach (a.b[i]) break statement lhvalue=a.b[i], rhvalue= statement;
	 */
	public static class ForeachLoopStatement extends BlockStatement implements IHotSwapElement {

		 private static final long serialVersionUID = 1L;

		 /**
		  * Context scoped to the block element, recomputed by setNamedElement.
		  */
		 private BitVectorContext bvContext;
		 /**
		  * Parser path from createStatement, returned by getParserPath instead of the
		  * declaration's.
		  */
		 private ParserPath parserPath;

		 private ForeachLoopStatement(IRfNamedElement blockNamedElement, int operatorType,
				 ParserPath parserPath, int offset, int virtualOffset, int line,
					 IHidObject lhValue, IHidObject rhValue, boolean isCaseSensitive) {
			 super(blockNamedElement, operatorType, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			    	 "foreach_loop_statement", offset, virtualOffset, line, isCaseSensitive);
			 addLHValue(lhValue, false);
			 addRHValue(rhValue, false);
			 bvContext = BitVectorContext.forElement(blockNamedElement, false);
			 this.parserPath = parserPath;
		 }

		 @Override
		 public void setNamedElement(IRfNamedElement rfNamedElement) {
			 super.setNamedElement(rfNamedElement);

			 /** Correct the block named element in the body since the constructor pattern does not provide it */
			 bvContext = BitVectorContext.forElement(rfNamedElement, false);
			 // The right value container may itself be a nested loop, as built by the constraint
			 // expansion in createStatement. The element is passed down only for constraint loops
			 // and only to a nested loop that has none yet.
			 ListContainer<IHidObject> rhvalues = getRHValues();
			 if (rhvalues instanceof ForeachLoopStatement) {
				 ForeachLoopStatement stmt = ((ForeachLoopStatement)rhvalues);
				 if (stmt.getNamedElement() != null) {
					 return;
				 }
				 if (getOperatorType() != IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {
					 return;
				 }
				 stmt.setNamedElement(rfNamedElement);
			 }
		 }

		 public IHidObject getFirstRHValue() {
			 ListContainer<IHidObject> rhValues = getRHValues();
			 if (rhValues==null || rhValues.isEmpty()) {
				 return null;
			 }
			 return rhValues.get(0);
		 }

		 /**
		  * Index variables of the foreach: the last select of the access, split into its operands
		  * in source order when it is a variadic operator; any other operator gives null.
		  */
		 private List<IHidObject> getSelectIndexList() {
			 IHidObject lhsObj = getLHValue();
			 if (!(lhsObj instanceof HidAccess)) {
				 return null;
			 }
			 HidAccess ha = (HidAccess)lhsObj;
			 ListContainer<IHidObject> lco = ha.getSelectsContainer();
			 if (lco == null) {
				 return null;
			 }
			 if (lco.isEmpty()) {
				 return null;
			 }
			 IHidObject last = lco.get(lco.size()-1);
			 if (last instanceof HidOperator) {
				 if (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR != ((HidOperator)last).getOperatorKind()) {
					 return null;
				 }
				 @SuppressWarnings("unchecked")
				List<IHidObject> select = OptimizedUtils.listContainerToList(((HidOperator)last).getRHValues(), true);
				 /** the select indexes are kept in reverse order */
				 Collections.reverse(select);
				 return select;
			 }
			 return OptimizedUtils.listContainerToList(last, true);
		 }

		 /**
		  * Evaluates the array being iterated, the access without its selects, with a context
		  * holding the caller's scope element. An access without selects gives null and an empty
		  * value throws.
		  */
		 private IELParamValue evaluateLHAccess(IHidEvaluator evaluator, BitVectorContext context,
				 IHidEvaluationGuardian guardian) {
			 IHidObject lhsObj = getLHValue();
			 if (!(lhsObj instanceof HidAccess)) {
				 return null;
			 }
			 HidAccess ha = (HidAccess)lhsObj;
			 ListContainer<IHidObject> lco = ha.getSelectsContainer();
			 if (lco == null) {
				 return null;
			 }
			 if (lco.isEmpty()) {
				 return null;
			 }
			 IHidObject selectsOwner = ha.getAccessedHidObject();
			 IELParamValue lValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(selectsOwner, evaluator,
					 BitVectorContext.forElement(context!=null ? context.getScopeElement() : null, true), guardian.copy()));
			 lValue = XUtils.getSelectProxy(lValue);
			 if (ELUtils.isEmptyParamValue(lValue)) {
				 throw new UnknownHidObjectEvaluationException(selectsOwner);
			 }
			 return lValue;
		 }

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);

			if (scope instanceof XForeachEvalScope) {
				((XForeachEvalScope)scope).setBody(getFirstRHValue());
			}
		}

		 @Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			 ListContainer<IHidObject> rhValues = getRHValues();
			 if (rhValues == null || rhValues.isEmpty()) {
				 return ELParamValueScope.ILLEGAL;
			 }

			IELParamValue lValue = null;
			guardian.checkBuildCanceled();
			// Without an array access nothing runs and EMPTY is returned.
			lValue = evaluateLHAccess(evaluator, context, guardian);
			if (lValue == null) {
				return ELParamValueScope.EMPTY;
			}
			/**	Local members need an enclosed value holder **/
			IHidEvaluator childEvaluator = evaluator;
			if (childEvaluator.isInterpreter() && hasLocalMembers()) {
				 childEvaluator = childEvaluator.createEnclosedValueHolder(blockNamedElement);
			}

			List<IHidObject> indexList = getSelectIndexList();

			// The scope receives the body, the array value and the index list.
			XEvalScope lastScope = new XForeachEvalScope(blockNamedElement, this, childEvaluator, bvContext,
					guardian, getFirstRHValue(),	lValue, indexList);
			guardian.startEvalScope(lastScope);

			return lastScope.evaluate(guardian.getActiveThread());
		}

		@Override
		public XCValue collectConstraints(XCModel targetModel, XCModel.VariableName expectedName,
				IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			try {
				ListContainer<IHidObject> rhValues = getRHValues();
				if (rhValues == null || rhValues.isEmpty()) {
					return null;
				}

				IELParamValue lValue = null;
				lValue = evaluateLHAccess(evaluator, context, guardian);
				if (lValue == null) {
					return null;
				}
				List<IHidObject> indexList = getSelectIndexList();
				if (indexList == null) {
					return null;
				}
				// Only the first index name is bound by the constraint expansion.
				String lValueName = ((Hid)indexList.get(0)).getName();
				if (lValue instanceof XArrayValueHolder) {
					XArrayValueHolder array = (XArrayValueHolder)lValue;
					final int arraySize = array.getSize();
					boolean isLValueRegistered = targetModel.isRegistered(array);
					// An empty array the model does not know yields no constraint; a registered
					// empty array takes the expander path below.
					if (arraySize == 0 && !isLValueRegistered) {
						return null;
					}
					// Known size: element constraints are built now, under the array's registered
					// name or a fresh one, and reduced to a boolean (result != 0).
					if (arraySize > 0) {
						XCModel.VariableName arrayName;
						if (isLValueRegistered) {
							arrayName = targetModel.lookupName(array, false, guardian.getFactory());
						} else {
							arrayName = new XCModel.VariableName();
						}
						XCValue cvalue = collectArrayElementConstraints(targetModel, arrayName, lValueName, array, rhValues, context, evaluator, guardian);
						if (cvalue != null) {
							cvalue.setVariable(cvalue.getVariable().ne(targetModel.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
						}
						return cvalue;
					} else {
						/** Dynamic array: the element constraints are expanded
						 *  once the array size is known, and tied to a controlling variable.
						 */
						final XCValue sizeCValue = targetModel.getArraySize(array, guardian);
						// rootVar stands for the expanded constraints and is returned at once with
						// the placeholder flag set.
						final IntVariable rootVar = targetModel.boolVar(null);
						targetModel.addForeachExpander(new Model.IForeachExpander() {
							@Override
							public void expand() {
								try {
									// When the expander runs, the instantiated values are
									// evaluated, the size read, and the element constraints posted
									// equal to rootVar together with their source text.
									targetModel.evaluateInstantiated(guardian);
									int evaluatedArraySize = getVariable().value().intValueExact();
									if (guardian.getFactory().isExtraOptionEnabled()) {
										guardian.logWarning("Computed array size "+getVariable().getName()+" is "+evaluatedArraySize+" (id:0015)");
									}

									XCModel.VariableName arrayName = targetModel.lookupName(array, true, guardian.getFactory());
									if (arrayName == null) {
										guardian.logError("Fail to determine the variable name (id: 0052)");
										return;
									}
									XCValue elementsCValue = collectArrayElementConstraints(targetModel, arrayName, lValueName, array, rhValues, context, evaluator, guardian);
									if (elementsCValue == null) {
										return;
									}
									AbstractConstraint posted = elementsCValue.getVariable().eq(rootVar).post();
									XCModel.Text text = new XCModel.Text(LazyString.create(() -> HidUtils.toConstraintString(ForeachLoopStatement.this)),
											ForeachLoopStatement.this.getLine(), ForeachLoopStatement.this.getParserPath());
									targetModel.addConstraintText(posted, text);
								} catch (Exception e) {
									DVTLogger.INSTANCE.logError(e);
								}
							}

							// The size is a constant when no size variable exists or the size was
							// already positive; otherwise it is the model's size variable.
							public Variable getVariable() {
								if (sizeCValue == null) {
									return targetModel.getCachedConstant(true, 32, BigInteger.valueOf(arraySize));
								}
								if (arraySize > 0) {
									return targetModel.getCachedConstant(true, 32, BigInteger.valueOf(arraySize));
								}
								return sizeCValue.getVariable();
							}

						});
						return targetModel.wrapVariable(rootVar, true, this);
					}
				}
				final int bitLength = ((VlogBitVector)lValue.getNumber()).computeRangeLength();
				XCValue cvalue = collectIndexedConstraints(targetModel, expectedName, lValue, lValueName, bitLength, rhValues, context, evaluator, guardian);
				if (cvalue != null) {
					cvalue.setVariable(cvalue.getVariable().ne(targetModel.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
				}
				return cvalue;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return null;
		}

		private XCValue collectArrayElementConstraints(final XCModel targetModel, XCModel.VariableName arrayName,
				String lValueName, final XArrayValueHolder array, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, final IHidEvaluationGuardian guardian) {
			// One-slot array so the lambda can update the running conjunction.
			final XCValue[] cvalueRef = new XCValue[1];
			array.forEachItem((key, value) -> {
			        // Element names are the parent name plus the decimal key in brackets: key 3
			        // gives child [3].
			        String index = DVTStringUtil.concat("[", key.getBigValue().toString(10), "]");
			        XCModel.VariableName varName = arrayName.child(index);
			        value.setElement(array.getItemField(index));
			        /** Bind each array element to its constraint variables */
			        targetModel.bindName(value, varName, guardian.getFactory());
			        cvalueRef[0] = collectStatementConstraints(targetModel, arrayName, cvalueRef[0],
			        		lValueName, key, rhValues, context, evaluator, guardian);
			        return true;
			    });
			return cvalueRef[0];
		}

		private XCValue collectIndexedConstraints(final XCModel targetModel, XCModel.VariableName arrayName,
				IELParamValue arrayValue,
				String lValueName, final int bitLength, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, final IHidEvaluationGuardian guardian) {
			XCValue cvalue = null;
			// Plain vectors iterate bit positions 0 to bitLength-1, binding each selected bit to
			// the name [i]; an 8-bit value gives [0] through [7].
			for (int i=0; i<bitLength; i++) {
				IELParamValue bitIndexValue = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i));
				XCModel.VariableName varName = arrayName.child(DVTStringUtil.concat("[", i, "]"));

				/** Bind each selected bit of the value to its indexed name */
				IELParamValue variables = XValueHolderFactory.applySelect(arrayValue,
						new XSelectProxy(arrayValue, new XComputedSelect(null, bitIndexValue), context, guardian),
						false, true, LanguageKind.VLOG);

				targetModel.bindName(variables, varName, guardian.getFactory());

				cvalue = collectStatementConstraints(targetModel, arrayName, cvalue,
						lValueName, bitIndexValue, rhValues, context, evaluator, guardian);
			}
			return cvalue;
		}

		private XCValue collectStatementConstraints(
				XCModel targetModel, XCModel.VariableName arrayName, XCValue cvalue,
				String lValueName,
				IELParamValue key, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			boolean isPlaceholder = false;
			IntVariable zero = targetModel.getCachedConstant(true, 32, BigInteger.ZERO);

			/** Bind the loop index name to the current key */
			IHidEvaluator proxyHolder = new XValueHolder.XForIndexHolder((XValueHolder)evaluator, lValueName, key);

			// Each statement is collected with the index bound through the proxy holder.
			// Non-boolean results are reified as != 0 and ANDed onto cvalue, which may already
			// hold the constraints of earlier keys.
			for (IHidObject statement : rhValues) {
				XCValue result = statement.collectConstraints(targetModel, arrayName, proxyHolder, context, guardian.copy());

				if (result == null) {
					continue;
				}
				isPlaceholder |= result.isPlaceholder();
				IntVariable rValue = result.getVariable();
				/** A non-boolean result holds when it differs from 0 */
				if (!(rValue instanceof BoolVariable)) {
					BoolVariable b = rValue.ne(zero).reify();
					result.setVariable(b);
					rValue = b;
				}
				/** In the resulting constraint, the original statement is relevant */
				result.setOperator((IHidOperator)statement);
				/** Take the conjunction with previous assertions */
				cvalue = (cvalue==null) ? result : targetModel.wrapVariable(cvalue.getVariable().and(rValue), isPlaceholder, this);
			}
			return cvalue;
		}


		@Override
		public ParserPath getParserPath() {
			return parserPath;
		}

		@Override
		public String toConstraintString() {
			return lhValue!=null && rhValues!=null ?
					DVTStringUtil.concat("foreach (", lhValue, ") ", rhValues):toString();
		}

	}

	/** forever statement  */
	public static class ForeverLoopStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private final BitVectorContext bvContext;

		private ForeverLoopStatement(IRfNamedElement blockNamedElement,
				int offset, int virtualOffset, int line,
				IHidObject rhValue,	boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
					"forever_loop_statement", offset, virtualOffset, line, isCaseSensitive);
			addRHValue(rhValue, false);
			bvContext = BitVectorContext.forElement(blockNamedElement, false);
		}

		private IHidObject getBodyStatement() {
			ListContainer<IHidObject> rhvalues = getRHValues();
			// Exactly one body statement is expected; otherwise null.
			if (rhvalues==null || (rhvalues.size()!=1)) {
				return null;
			}
			return rhvalues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);

			if (scope instanceof XForeverEvalScope) {
				((XForeverEvalScope)scope).setBody(getBodyStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			IHidEvaluator holderToUse = evaluator;
			IHidObject body = getBodyStatement();
			// Local members need a holder, so the body is wrapped in a sequential block with this
			// loop's element, whose evaluate creates one.
			if (holderToUse.isInterpreter() && hasLocalMembers()) {
				body = HidEvalCenter.INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
						offset, getVirtualOffset(), line, isCaseSensitive, body);
			}
			holderToUse.pushScope(getNamedElement());
			try {
				XEvalScope lastScope = new XForeverEvalScope(blockNamedElement, this,
						holderToUse, bvContext, guardian, body);
				guardian.startEvalScope(lastScope);
				return lastScope.evaluate(guardian.getActiveThread());
			} finally {
				holderToUse.popScope();
			}
		}
	}

	public static class ForkJoinStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private ParserPath parserPath;

		/** Statement closing the block: join, join_any or join_none. */
	    private IHidObject endStatement;

	    private ForkJoinStatement(int operatorType, String instruction, IRfNamedElement blockNamedElement,
				ParserPath parserPath, int offset, int virtualOffset, int line,
				IHidObject rhValue, boolean isCaseSensitive) {
			super(blockNamedElement, operatorType,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
					instruction, offset, virtualOffset, line, isCaseSensitive);

			addRHValue(rhValue, false);
			this.parserPath = parserPath;

			// blockNamedElement must be non-null and declared. The end statement's offset is the
			// declaration's end offset minus the keyword length, so an end offset of 120 gives 112
			// for join_any.
			IRfDefElement declBlock = blockNamedElement.getDeclaration();
			if (operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id,
						"join_none",
						declBlock.getEndOffset()-"join_none".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
			else if (operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id) {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id,
						"join_any",
						declBlock.getEndOffset()-"join_any".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
			else {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id,
						"join",
						declBlock.getEndOffset()-"join".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			// Only frame scopes whose container is a block with a process number are refreshed;
			// they get the branch at that index of the new fork's single block. Any other shape
			// returns without change.
			if (!(scope instanceof XFrameBlockEvalScope)) {
				return;
			}
			ListContainer<IHidObject> newStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (newStatements == null) {
				return;
			}
			if (!(newStatements.get(0) instanceof ForkJoinStatement)) {
				return;
			}

			/** Point the frame scope at the forked statement with the same process number */
			if (!(((XFrameBlockEvalScope)scope).getContainer() instanceof SeqBlockStatement)) {
				return;
			}
			SeqBlockStatement record = (SeqBlockStatement)((XFrameBlockEvalScope)scope).getContainer();

			int index = record.getForkProcessNumber();

			if (index==-1) {
				return;
			}
			ListContainer<IHidObject> rhValues1 = getRHValues();
			if (rhValues1.size()!=1 || !(rhValues1.get(0) instanceof ForkJoinStatement)) {
				return;
			}
			ForkJoinStatement fjs = (ForkJoinStatement)rhValues1.get(0);
			ListContainer<IHidObject> forks = fjs.getRHValues();
			if (forks.size()!=1 || !(forks.get(0) instanceof SeqBlockStatement)) {
				return;
			}
			SeqBlockStatement fork = (SeqBlockStatement)forks.get(0);
			if (index>=fork.rhValues.size()) {
				return;
			}
			((XFrameBlockEvalScope)scope).refreshValues(fork.rhValues.get(index));
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			ListContainer<IHidObject> rhValues1 = getRHValues();
			// The fork body must be a single operand.
			if (rhValues1 == null || (rhValues1.size()!=1)) {
				return ELParamValueScope.EMPTY;
			}
			// Linter analysis starts no threads.
			if (guardian.isLinterStaticAnalysisMode()) {
				return ELParamValueScope.EMPTY;
			}
			IHidObject seqBlock = rhValues1.get(0);
			Set<XThread> forkSet = new IdentityHSet<>(16);

			// Remembered so the join scope runs on the thread that forked.
			XThread forkedFrom = guardian.getActiveThread();

			IHidEvaluator parent = evaluator;

			/** Create the threads for the forked block */
			if (seqBlock instanceof SeqBlockStatement) {
				ListContainer<IHidObject> statements = ((SeqBlockStatement)seqBlock).getRHValues();
				if (statements!=null) {
					// Locals of the fork block live in one enclosed holder shared by all branches.
					if (parent.isInterpreter() && hasLocalMembers()) {
						parent = parent.createEnclosedValueHolder(blockNamedElement);
					}

					String threadName = XUtils.getElementName(blockNamedElement);
					boolean isCaseSensitive = blockNamedElement!=null && LanguageKind.VLOG == blockNamedElement.getLanguageKind();

					// Statements are visited from last to first; each one that is not a
					// declaration becomes a thread whose block carries its index as process
					// number, so index i always names statements.get(i).
					for (int i=statements.size()-1; i>=0; i--) {
						IHidObject hidObj = statements.get(i);
						/** Initial values are evaluated into the process holder */
						if (hidObj instanceof IInitialValueDeclarationStatement) {
							IInitialValueDeclarationStatement stmt = (IInitialValueDeclarationStatement)hidObj;
							ELUtils.evaluateHidObject(stmt, parent, context, guardian);
							continue;
						}
						// Plain declarations start no thread.
						if (hidObj instanceof DeclarationStatement) {
							continue;
						}
						SeqBlockStatement seq1;
						if (hidObj instanceof SeqBlockStatement) {
							seq1 = (SeqBlockStatement)hidObj;
						}
						else {
							// A single statement is wrapped in a block so every branch runs as a
							// SeqBlockStatement with a process number.
							seq1 = (SeqBlockStatement)INSTANCE.createStatement(blockNamedElement,
									IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
									offset, getVirtualOffset(), line,
									isCaseSensitive, hidObj);
						}
						seq1.setForkProcessNumber(i);
						XThread started = guardian.callbackStartThread(this, threadName, seq1, parent, parserPath,
								"forked", XThreadDefinition.ThreadKind.FORKED);
						forkSet.add(started);
					}
				}
			}

			ForkJoinEndStatement fek = (ForkJoinEndStatement)endStatement;
			/** The end statement carries the set of started threads */
			endStatement = new ForkJoinEndStatement(fek.blockNamedElement, forkSet,
					fek.operatorType, fek.operatorText, fek.offset, fek.virtualOffset, fek.line);

			// The join scope runs only the end statement, with assertion evaluation enabled, on
			// the forking thread.
			XSeqBlockEvalScope lastScope = new XSeqBlockEvalScope(this, parent, context, guardian, endStatement);
			lastScope.setEvalAssert(true);
			guardian.startEvalScope(lastScope);

			return lastScope.evaluate(forkedFrom);
		}
	}


	// WHILE_LOOP_STATEMENT class
	public static class WhileLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private BitVectorContext bvContext;

		private WhileLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition4,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "while_loop_statement", offset, vOffset, line,
					caseSensitive);
			addLHValue(condition4, false);
			addRHValue(loopBody, false);
			// Condition context scoped to the enclosing scope of the loop's element.
			bvContext = BitVectorContext
					.forElement(parent != null ? (IRfNamedElement) parent.getEnclosingScope() : null, false);
		}

		private IHidObject getCondition4() {
			return getLHValue();
		}

		private IHidObject getBody() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (scope instanceof XWhileEvalScope) {
				((XWhileEvalScope) scope).setLoopParts(getBody(), null, null, getCondition4());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			// Body and condition are read now; hotSwap can replace them in the running scope
			// later.
			XEvalScope scope = new XWhileEvalScope(blockNamedElement, this, evaluator, bvContext, guardian.copy(),
					getBody(), getCondition4());
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}

	// DO_WHILE_LOOP_STATEMENT class
	public static class DoWhileLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private final BitVectorContext bvContext;

		private DoWhileLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition2,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "do_while_loop_statement", offset, vOffset,
					line, caseSensitive);
			addLHValue(condition2, false);
			addRHValue(loopBody, false);
			bvContext = BitVectorContext
					.forElement(parent != null ? (IRfNamedElement) parent.getEnclosingScope() : null, false);
		}

		private IHidObject getCondition2() {
			return getLHValue();
		}

		private IHidObject getBody() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (scope instanceof XDoWhileEvalScope) {
				((XDoWhileEvalScope) scope).setBodyAndCondition(getBody(), getCondition2());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			// Same pattern as the while loop; the scope receives body and condition.
			XEvalScope scope = new XDoWhileEvalScope(blockNamedElement, this, evaluator, bvContext, guardian.copy(),
					getBody(), getCondition2());
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}

	// REPEAT_CONDITION class
	public static class RepeatLoopStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		private final BitVectorContext bvContext;

		private RepeatLoopStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject condition,
				IHidObject loopBody, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.REPEAT_CONDITION.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "repeat_loop_statement", offset, vOffset, line,
					caseSensitive);
			addLHValue(condition, false);
			addRHValue(loopBody, false);
			bvContext = BitVectorContext.forElement(parent, false);
		}

		private IHidObject getBody() {
			ListContainer<IHidObject> rhValues = getRHValues();
			return (rhValues == null || rhValues.isEmpty()) ? null : rhValues.get(0);
		}

		private DVTNumber evaluateCount(IHidEvaluator evaluator, BitVectorContext bvc, IHidEvaluationGuardian guardian) {
			IHidObject count = getLHValue();
			if (count == null) {
				return null;
			}
			// The count context keeps only the scope element of the caller's context.
			bvc = BitVectorContext.forElement(bvc != null ? bvc.getScopeElement() : null, false);
			IELParamValue value = null;
			XThread activeThread = guardian.getActiveThread();
			IHidObject wrappedCondition = XUtils.wrapCondition(count);
			try {
				// Start and end callbacks wrap the count, as for conditions.
				guardian.callbackStartStatement(activeThread, wrappedCondition);
				ELParamValueScope scope = ELUtils.evaluateHidObject(count, evaluator, bvc, guardian);
				value = XUtils.getScopeValue(scope);
			} finally {
				guardian.callbackEndStatement(activeThread, wrappedCondition);
			}
			// The count must be a defined number; anything else throws.
			if (ELUtils.isEmptyParamValue(value)) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			if (!ELUtils.isParamValueNumber(value)) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			DVTNumber dvtNum = value.getNumber();
			if (DVTNumber.isNullOrUndefined(dvtNum) || dvtNum.isNaN()) {
				throw new UnknownHidObjectEvaluationException(count);
			}
			// A count of zero or less gives null and the body never runs: repeat(0) and repeat(-1)
			// both make evaluate return EMPTY, while repeat(3) runs three times.
			int repeatCount = dvtNum.intValue2();
			if (repeatCount <= 0) {
				return null;
			}
			return dvtNum;
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (scope instanceof XRepeatEvalScope) {
				((XRepeatEvalScope) scope).setBody(getBody());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			final DVTNumber repeatCount = evaluateCount(evaluator, bvc, guardian);
			if (null == repeatCount) {
				return ELParamValueScope.EMPTY;
			}
			IHidEvaluator thisEvaluator = evaluator;
			IHidObject untoucheObject = getBody();
			// Local members: the body is wrapped in a sequential block with this loop's element so
			// it gets its own holder.
			if (thisEvaluator.isInterpreter() && hasLocalMembers()) {
				untoucheObject = INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id, offset, getVirtualOffset(),
						line, isCaseSensitive, untoucheObject);
			}
			thisEvaluator.pushScope(getNamedElement());
			try {
				XEvalScope scope = new XRepeatEvalScope(blockNamedElement, this, thisEvaluator, bvContext,
						guardian.copy(), untoucheObject, repeatCount.intValue2(), line);
				guardian.startEvalScope(scope);
				return scope.evaluate(guardian.getActiveThread());
			} finally {
				thisEvaluator.popScope();
			}
		}
	}

	private static class RandcaseStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;

		private RandcaseStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject firstRHValue,
				boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.RANDCASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "randcase_statement", offset, vOffset, line,
					caseSensitive);
			addLHValue(RANDCASE_BLOCK_IMPLICIT, false);
			// Items arrive either as one variadic operator, whose operands become the items, or as
			// a single item.
			if (HidUtils.isOperator(firstRHValue)
					&& ((HidOperator) firstRHValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				ListContainer<IHidObject> nestedValues = ((HidOperator) firstRHValue).getRHValues();
				if (nestedValues != null) {
					for (IHidObject value : nestedValues) {
						addRHValue(value, false);
					}
				}
			} else if (firstRHValue != null) {
				addRHValue(firstRHValue, false);
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			if (rhValues == null || rhValues.isEmpty()) {
				return ELParamValueScope.ILLEGAL;
			}
			BigInteger[] weights = new BigInteger[rhValues.size()];
			BigInteger sum = BigInteger.ONE; // starts at one, so the total weight is sum minus one
			int idx = 0;
			for (; idx < rhValues.size(); ++idx) {
				RandcaseItemStatement stmt = (RandcaseItemStatement) rhValues.get(idx);
				// Every item's weight is evaluated before drawing, in list order.
				BigInteger weight = stmt.getWeight(evaluator, bvc, guardian);
				weights[idx] = weight;
				sum = sum.add(weight);
			}
			// A total of zero only warns; with every weight zero no item matches and ILLEGAL is
			// returned.
			if (BigInteger.ONE.equals(sum)) {
				guardian.logWarning("No randcase branch executed because sum of weigths is 0");
			}
			Random r = guardian.getFactory().getRandom();
			// Draws at least six more bits than the sum needs, so the remainder below is close to
			// uniform over 0..total-1.
			BigInteger temp = new BigInteger(sum.bitLength() + 6, r);
			// randv lies in 0..total-1. For weights 2 and 3, the total is 5 and randv is 0..4:
			// the first item is taken for 0..1 and the second for 2..4.
			BigInteger randv = temp.mod(sum.subtract(BigInteger.ONE).max(BigInteger.ONE));
			BigInteger iterSum = BigInteger.ZERO;
			for (idx = 0; idx < rhValues.size(); ++idx) {
				// Zero weights never match, as they do not raise the running total.
				if (weights[idx].signum() == 0) {
					continue;
				}
				RandcaseItemStatement stmt = (RandcaseItemStatement) rhValues.get(idx);
				iterSum = iterSum.add(weights[idx]);
				// Cumulative comparison: the first item whose running weight total exceeds randv
				// runs, and only that item is evaluated.
				if (randv.compareTo(iterSum) < 0) {
					return ELUtils.evaluateHidObject(stmt, evaluator, bvc, guardian);
				}
			}
			return ELParamValueScope.ILLEGAL;
		}
	}

	// use by RandcaseStatement
	private static class RandcaseItemStatement extends BlockStatement {

		private static final long serialVersionUID = 1L;

		private RandcaseItemStatement(IRfNamedElement parent, int offset, int vOffset, int line, IHidObject weight,
				IHidObject body, boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.RANDCASE_ITEM_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", offset, vOffset, line, caseSensitive);
			addLHValue(weight, false);
			addRHValue(body, false);
		}

		/**
		 * A weight that fails to evaluate is logged and counts as zero.
		 */
		public BigInteger getWeight(IHidEvaluator evaluator, BitVectorContext bvc, IHidEvaluationGuardian guardian) {
			ELParamValueScope scope = ELUtils.evaluateHidObject(lhValue, evaluator, bvc, guardian);
			if (ELUtils.isEmptyScope(scope)) {
				guardian.logError("Fail to evaluate randcase item weight.");
				return BigInteger.ZERO;
			}
			IELParamValue value = XUtils.getScopeValue(scope);
			DVTNumber dvtn = value.getNumber();
			return dvtn.bigIntegerValue();
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			return ELUtils.evaluateHidObject(rhValues.get(0), evaluator, bvc, guardian);
		}
	}

	// CASE_STATEMENT class
	public static class CaseStatement extends BlockStatement implements IHotSwapElement {
		private static final long serialVersionUID = 1L;

		/**
		 * Qualifier given at creation, passed on to the case scope.
		 */
		private final IRfActionBlockElement.BlockQualifier caseBlockQualifier;
		/**
		 * True when the parent element is VLOG; passed on to the case scope.
		 */
		private final boolean isVLOG;

		private CaseStatement(IRfNamedElement parent, int offset, int vOffset, int line,
				IRfActionBlockElement.BlockQualifier attr, IHidObject condition, IHidObject firstCaseItem,
				boolean caseSensitive) {
			super(parent, IHidOperatorConstants.OperatorType.CASE_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "case_statement", offset, vOffset, line,
					caseSensitive);
			this.caseBlockQualifier = attr;
			addLHValue(condition, false);
			// Items arrive as one variadic operator, split into items, or as a single item; an
			// empty variadic list throws.
			if (HidUtils.isOperator(firstCaseItem)
					&& ((HidOperator) firstCaseItem).getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
				ListContainer<IHidObject> nestedValues = ((HidOperator) firstCaseItem).getRHValues();
				if (nestedValues == null || nestedValues.isEmpty()) {
					throw new IllegalArgumentException("Case statement with no items");
				}
				for (IHidObject itemStmt : nestedValues) {
					addCaseItem(itemStmt);
				}
			} else if (firstCaseItem != null) {
				addCaseItem(firstCaseItem);
			}
			isVLOG = parent != null && parent.getLanguageKind() == LanguageKind.VLOG;
		}

		private void addCaseItem(IHidObject itemStmt) {
			if (!(itemStmt instanceof CaseItemStatement)) {
				throw new IllegalArgumentException("Invalid case item statement");
			}
			CaseItemStatement cs = (CaseItemStatement) itemStmt;
			IHidObject caseValue = cs.getLHValue();
			// an item with comma-separated values is split into one item per value
			if (HidUtils.isOperator(caseValue) && ((IHidOperator) caseValue).isComma()) {
				IHidObject operation = cs.getFirstRHValue();
				HidOperatorOccurrence occ = cs.getOccurrence();
				ListContainer<IHidObject> rhValues = ((HidOperator) caseValue).getRHValues();
				// Values are visited from the last index to the first; each new item shares the
				// original body and occurrence.
				for (int idx = rhValues.size() - 1; idx >= 0; --idx) {
					IHidObject item = rhValues.get(idx);
					IHidObject tmp = INSTANCE.createStatement(cs.blockNamedElement,
							IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT.id, null, occ.getOffset(),
							occ.getVirtualOffset(), occ.getLine(), null, true, item, operation);
					if (!(tmp instanceof CaseItemStatement)) {
						throw new IllegalArgumentException("Invalid case item statement");
					}
					addRHValue(tmp, false);
				}
			} else {
				addRHValue(cs, false);
			}
		}

		private IHidObject getCaseExpression() {
			return getLHValue();
		}

		private List<IHidObject> getCaseItems() {
			final boolean objectHidOnly = false;
			return OptimizedUtils.listContainerToList(getRHValues(), objectHidOnly);
		}

		/**
		 * VLOG cases feed the case expression and every item value except others into one range
		 * context through convertValue. The expression must be a bit vector and items a bit vector
		 * or real; otherwise the enclosing scope's context is used. Non-VLOG cases always use it.
		 * A non-item operand gives null.
		 */
		private BitVectorContext evaluateCaseContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			IHidObject caseExpression = getLHValue();
			if (caseExpression == null) {
				return null;
			}
			ListContainer<IHidObject> items = getRHValues();
			if (items == null || items.isEmpty()) {
				return null;
			}
			boolean isVlog = blockNamedElement != null && blockNamedElement.getLanguageKind() == LanguageKind.VLOG;
			if (isVlog) {
				ELParamValueScope scope = ELUtils.evaluateHidObject(caseExpression, evaluator, BitVectorContext.forElement(blockNamedElement, false),
						guardian);
				IELParamValue value = XUtils.getScopeValue(scope);
				if (ELUtils.isEmptyParamValue(value) || !(value.getNumber() instanceof VlogBitVector)) {
					return BitVectorContext.forElement(
							(IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
				}
				BitVectorContext bvContext = BitVectorContext.forRange(0, false, null);
				bvContext.convertValue(value);
				for (IHidObject item : items) {
					if (!(item instanceof CaseItemStatement)) {
						return null;
					}
					IHidObject condition = ((CaseItemStatement) item).getCondition();
					if (HidUtils.isHidImplicit(condition) && ((IHidImplicit) condition).isOthers()) {
						continue;
					}
					scope = ELUtils.evaluateHidObject(condition, evaluator, BitVectorContext.forElement(blockNamedElement, false), guardian);
					value = XUtils.getScopeValue(scope);
					if (ELUtils.isEmptyParamValue(value) || !((value.getNumber() instanceof VlogBitVector)
							|| (value.getNumber() instanceof VlogAbstractRealNumber))) {
						return BitVectorContext.forElement(
								(IRfNamedElement) blockNamedElement.getEnclosingScope(), false);
					}
					bvContext.convertValue(value);
				}
				return bvContext;
			} else {
				return BitVectorContext.forElement(
						blockNamedElement != null ? (IRfNamedElement) blockNamedElement.getEnclosingScope() : null,
						false);
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope scope,
				BitVectorContext bvc) {
			guardian.checkBuildCanceled();
			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			// The running case scope is rebound to the new expression and items.
			if (scope instanceof XCaseEvalScope) {
				((XCaseEvalScope) scope).rebind(getCaseExpression(), getCaseItems(), caseBlockQualifier, isVLOG);
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext bvc,
				IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();
			BitVectorContext caseBvContext = evaluateCaseContext(evaluator, guardian);
			if (caseBvContext == null) {
				return ELParamValueScope.EMPTY;
			}
			XEvalScope scope = new XCaseEvalScope(blockNamedElement, this, evaluator, caseBvContext, guardian,
					getCaseExpression(), getCaseItems(), caseBlockQualifier, isVLOG);
			guardian.startEvalScope(scope);
			return scope.evaluate(guardian.getActiveThread());
		}
	}


	/**
	 * Statement declaring a field.
	 *
	 */
	public static class DeclarationStatement extends HidOperator implements IDeclarationStatement {

		private static final long serialVersionUID = 2L;
		private IRfFieldElement field;
		private int virtualOffset;

		private DeclarationStatement(IRfFieldElement field) {
			super(IHidOperatorConstants.OperatorType.DECLARATION_STATEMENT.id,//
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"declaration", //
					field.getDeclaration().getStartOffset(), //
					-1, -1, -1, //
					0L);
			this.field = field;
			// The left value is a HID built from the field, so the statement names its variable.
			addLHValue(HidUtils.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0L), false);
			IRfDefElement declaration = field.getDeclaration();
			virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : -1;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext emptyContext,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			String fieldName = field.getName();
			// Interpreter: only fields declared in action blocks are handled, and the evaluator
			// chain is searched outward for a holder whose element declares the field according to
			// the factory.
			if (interceptor.isInterpreter()) {
				if (!(field.getEnclosingScope() instanceof IRfActionBlockElement)) {
					return ELParamValueScope.ILLEGAL;
				}
				XValueHolderFactory factory = interceptor.getFactory();
				IHidEvaluator current = hidEvaluator;
				while (current instanceof XValueHolder) {
					if (factory.hasMember(current.getNamedElement(), fieldName)) {
						// go outside the action block where this field is declared --> remove existing field
						if (null != hidEvaluator.getValueDirectly(fieldName)) {
							((XValueHolder) hidEvaluator).getValues().getValueMap().remove(fieldName);
						}
						return ELParamValueScope.ILLEGAL;
					}
					current = ((XValueHolder) current).getOuterValue();
				}
				return ELParamValueScope.ILLEGAL;
			}
			// Constant functions: the field is added once to the innermost value container with
			// the unsigned number of its data type; it stays UNDEFINED when there is no type
			// context and is not added when the number is undefined.
			if (!(hidEvaluator instanceof ELParamValuesHidEvaluator)) {
				return ELParamValueScope.ILLEGAL;
			}
			ELParamValues container = hidEvaluator.getLastValueContainer();
			if (container.containsKey(fieldName)) {
				return ELParamValueScope.ILLEGAL;
			}
			BitVectorContext bvc = field.getDataTypeBitVectorContext(hidEvaluator, false, null, hidEvaluator.getManager());
			IELParamValue value = ELParamValues.ParamValueNumber.UNDEFINED;
			if (bvc != null) {
				DVTNumber number = bvc.getNumber();
				if (DVTNumber.isNullOrUndefined(number)) {
					return ELParamValueScope.ILLEGAL;
				}
				value = ELParamValues.ParamValueNumber.ofNumber(number.asSigned(false));
			}
			container.put2(fieldName, value);
			return ELParamValueScope.ILLEGAL;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		@Override
		public IRfFieldElement getField() {
			return field;
		}

		@Override
		public String getFieldName() {
			return field.getName();
		}

		@Override
		public int getVirtualOffset() {
			return virtualOffset;
		}

		@Override
		public int getUsageIndex() {
			return field.getDeclarationIndex();
		}

	}

	public static class EventControlledAssignment extends HidOperator {

		private static final long serialVersionUID = 2L;
		protected HidOperatorOccurrence occurrence;
		private final boolean isCaseSensitive;
		/**
		 * Event control computed for an always-sensitive event on the first evaluation; later
		 * evaluations reuse it instead of the original.
		 */
		private IHidObject cachedEventControl;

		/**
		 *
		 * @param lhValue
		 *            event selector with possible repeat
		 */
		private EventControlledAssignment(HidOperator lhValue, HidOperatorOccurrence occurence, boolean isCaseSensitive) {
			super(//
					IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_ASSIGNMENT_STATEMENT.id, //
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"event_cntrl_assign", //
					occurence.getOffset(), //
					occurence.getLine(), //
					occurence.getOpenBoundary(),//
					occurence.getCloseBoundary(), //
					occurence.getQualifiers());
			addLHValue(lhValue, false);
			this.isCaseSensitive = isCaseSensitive;
			this.occurrence = occurence;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			HidOperator assignExpr = (HidOperator) getLHValue();
			IHidObject eventControl = cachedEventControl == null ? assignExpr.getLHValue() : cachedEventControl;
			if (eventControl == null) {
				throw new UnknownHidObjectEvaluationException(assignExpr);
			}
			ListContainer<IHidObject> rightValues = assignExpr.getRHValues();
			// The assignment operator holds the event as left value and [target, expression] as
			// right values; other shapes throw.
			if (rightValues != null && rightValues.size() == 2) {
				ArrayListContainer<IHidObject> assignStmts = new ArrayListContainer<IHidObject>(2);// collect the list of statements
				assignStmts.add(null);// reserve a slot for the event statement
				IHidObject lhs = rightValues.get(0);
				IHidObject rhs = rightValues.get(1);
				IRfNamedElement context0 = context == null ? null : context.getContextType();
				context = context == null ? BitVectorContext.forElement(context0, false) : context;
				// ---evaluate the structure field to reuse later for setting the value of the field
				boolean lhs_isOldValue = interceptor.setLHS(true);
				ELParamValueScope lhs_structField;
				try {
					lhs_structField = evaluateAsLHValue(lhs, evaluator, context, interceptor);
					if (ELUtils.isEmptyScope(lhs_structField)) {
						return ELParamValueScope.EMPTY;
					}
				} finally {
					interceptor.setLHS(lhs_isOldValue);
				}
				// --------------------------------------------------------
				XValueHolderFactory factory = interceptor.getFactory();
				// The expression is evaluated now, in the target's context, so the value assigned
				// after the event is the one from statement time.
				IELParamValue rhs_value = XUtils.getScopeValue(evaluateOperand(rhs, evaluator,
						XValueHolderFactory.createContext(//
								XUtils.getScopeValue(lhs_structField), //
								rhs, //
								context0), //
						interceptor));
				if (ELUtils.isEmptyParamValue(rhs_value)) {
					return ELParamValueScope.EMPTY;
				}
				// dummy operator that performs the actual assign
				HidOperator assignStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[assign]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public IHidObject getLHValue2() {
								return lhs;
							}

							@Override
							public ListContainer<IHidObject> getRHValues2() {
								return (ListContainer<IHidObject>) rhs;
							}

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
									IHidEvaluationGuardian interceptor2) {
								lhs_structField.apply(operator, rhs_value, 1, evaluator2, lhs, interceptor2);
								return ELParamValueScope.ILLEGAL;
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				// Marked as a blocking assignment.
				assignStmt.addQualifier(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
				assignStmts.add(assignStmt);
				// --------------------------------------------------------
				// check if event is always
				if (XUtils.isAlwaysSensitive(eventControl)) {
					// The transform result replaces the event control and is cached for later
					// evaluations.
					cachedEventControl = factory.transformOperator(assignExpr, assignStmt, evaluator, interceptor).getLHValue();
					eventControl = cachedEventControl;
				}
				// --------------------------------------------------------
				// find possible repeat
				IHidObject repeatExpr = null;
				// A repeat operator contributes its count (left operand) and its event (first
				// right operand).
				if (HidUtils.isOperator(eventControl) && ((HidOperator) eventControl).isRepeat()) {
					repeatExpr = ((HidOperator) eventControl).getLHValue();
					eventControl = ((HidOperator) eventControl).getRHValues().get(0);
				}
				// --------------------------------------------------------
				// build stmt to evaluate and register the event
				final HidOperator eventStmt = assignExpr.shallowCopy();
				final IHidObject eventControlValue = eventControl;
				eventStmt.setLHValue(eventControlValue);
				eventStmt.setRHValues(null);
				// --------------------------------------------------------
				HidOperator rootStmt = eventStmt;
				// With a repeat, the event step runs inside a repeat loop of that count.
				if (repeatExpr != null) {
					// build new root stmt as a repeat statement
					rootStmt = new RepeatLoopStatement(null, //
							occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), //
							repeatExpr, eventStmt, isCaseSensitive);
				}
				// --------------------------------------------------------
				assignStmts.set(0, rootStmt);
				// Non-blocking in the interpreter: the event and assign steps run in a new thread
				// under EC_ASSIGN_PARSER_PATH, and the caller continues.
				if (evaluator.isInterpreter() && isNBAssignment()) {
					// run the statements in a new thread
					interceptor.callbackNewThread(//
							XUtils.createOperator(//
									IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
									IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
									"[statements]", //
									occurrence, 0L, //
									new XUtils.IXEvaluateBody() {

										@Override
										public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
												IHidEvaluationGuardian interceptor2) {
											XEvalScope nbHotSwapScope = new XSeqBlockEvalScope(operator, evaluator2, context2, interceptor2, assignStmts);
											interceptor2.startEvalScope(nbHotSwapScope);
											// evaluate the seq block
											return nbHotSwapScope.evaluate(interceptor2.getActiveThread());
										}

										@Override
										public int getVirtualOffset2() {
											return assignExpr.getUsageIndex();
										}
									}), evaluator, HidEvalCenter.EC_ASSIGN_PARSER_PATH);
					return ELParamValueScope.ILLEGAL;
				}
				// --------------------------------------------------------
				// return the evaluation scope
				XEvalScope scope = new XSeqBlockEvalScope(this, evaluator, null, interceptor, assignStmts);
				interceptor.startEvalScope(scope);
				// evaluate the seq block
				return scope.evaluate(interceptor.getActiveThread());
			}
			throw new UnknownHidObjectEvaluationException(assignExpr);
		}

		/**
		 *
		 * @return true if the event is non blocking assignment.
		 */
		@Override
		public boolean isNBAssignment() {
			HidOperator expr = (HidOperator) getLHValue();
			return expr.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
		}

		@Override
		public IHidObject xGetAssignmentLHS() {
			HidOperator expr = (HidOperator) getLHValue();
			ListContainer<IHidObject> rightValues = expr.getRHValues();
			if (rightValues != null && rightValues.size() == 2) {
				return rightValues.get(0);
			}
			return null;
		}

		@Override
		public int getVirtualOffset() {
			return occurrence.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignExpr = (HidOperator) getLHValue();
			return assignExpr.getUsageIndex();
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

	}

	public static class EventControlledTriggerEvent extends HidOperator {

		private static final long serialVersionUID = 2L;
		protected HidOperatorOccurrence occurrence;

		private EventControlledTriggerEvent(HidOperator lhValue, HidOperatorOccurrence occurence, boolean isCaseSensitive) {
			super(//
					IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_TRIGGER_EVENT.id, //
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, //
					"event_cntrl_trigger_event", //
					occurence.getOffset(), //
					occurence.getLine(), //
					occurence.getOpenBoundary(),//
					occurence.getCloseBoundary(), //
					occurence.getQualifiers());
			addLHValue(lhValue, false);
			this.occurrence = occurence;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			interceptor.checkBuildCanceled();
			HidOperator assignExpr = (HidOperator) getLHValue();
			IHidObject eventControl = assignExpr.getLHValue();
			if (eventControl == null) {
				throw new UnknownHidObjectEvaluationException(assignExpr);
			}
			ListContainer<IHidObject> rightValues = assignExpr.getRHValues();
			// The right values must be the single event to trigger; it is evaluated now, and an
			// empty result returns EMPTY.
			if (rightValues != null && rightValues.size() == 1) {
				IHidObject rhs = rightValues.get(0);
				ELParamValueScope rhs_value = evaluateOperand(rhs, evaluator, null, interceptor);
				if (ELUtils.isEmptyScope(rhs_value)) {
					return ELParamValueScope.EMPTY;
				}
				ArrayListContainer<IHidObject> assignStmts = new ArrayListContainer<IHidObject>(2);// collect the list of statements
				// Event step: a shallow copy of the operator holding only the event control.
				final HidOperator eventStmt = assignExpr.shallowCopy();
				eventStmt.lhValue = eventControl;
				eventStmt.rhValues = null;
				final ELParamValueScope rhsScope = rhs_value;
				assignStmts.add(eventStmt);
				// register the value of the rhs, report its change and schedule it in the active region
				HidOperator valueChangeStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[statements]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluatorOnTrigger, BitVectorContext contextOnTrigger,
									IHidEvaluationGuardian interceptorOnTrigger) {
								((XValueHolder.XEventValueHolder) rhsScope.value).resolveNamedElement();
								// On trigger, the event is reported as changed from 0 to 1 and
								// resumed in the Active region; a plain HID uses the value
								// captured at statement time, other expressions are evaluated
								// again.
								Hid rhsHid = XUtils.asHid(rhs);
								XValueHolderFactory factory = interceptorOnTrigger.getFactory();
								int valueId = -1;
								if (HidUtils.isHid(rhs)) {
									valueId = factory.getIndex(XUtils.unwrapValue(rhsScope.value, true), //
											false);
								} else {
									valueId = factory.getIndex(XUtils.unwrapValue(ELUtils.evaluateHidObject((IHidObject) rhsHid, evaluatorOnTrigger, //
											(BitVectorContext) null, interceptorOnTrigger).value, true), //
											false);
								}
								interceptorOnTrigger.callbackValueChanged(valueId, EventControlledTriggerEvent.this, XUtils.pickEvaluator(rhsHid, evaluatorOnTrigger),
										ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32), //
										ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32));
								factory.scheduleResume(//
										valueId, //
										XSimRegion.XRegionKind.Active);
								return ELParamValueScope.ILLEGAL;
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				assignStmts.add(valueChangeStmt);
				HidOperator postEventStmt = XUtils.createOperator(//
						IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, //
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, //
						"[statements]", //
						occurrence, 0L, //
						new XUtils.IXEvaluateBody() {

							@Override
							public ELParamValueScope evaluateBody(HidOperator operator, IHidEvaluator evaluator2, BitVectorContext context2,
									IHidEvaluationGuardian interceptor2) {
								XEvalScope scope = new XSeqBlockEvalScope(operator, evaluator2, context2, interceptor2, assignStmts);
								interceptor2.startEvalScope(scope);
								return scope.evaluate(interceptor2.getActiveThread());
							}

							@Override
							public int getVirtualOffset2() {
								return assignExpr.getUsageIndex();
							}
						});
				// Both steps always run in a new thread, so this statement never blocks its
				// caller.
				interceptor.callbackNewThread(postEventStmt, evaluator, HidEvalCenter.EC_ASSIGN_PARSER_PATH);
				return ELParamValueScope.ILLEGAL;
			}
			throw new UnknownHidObjectEvaluationException(assignExpr);
		}

		@Override
		public int getVirtualOffset() {
			return occurrence.getVirtualOffset();
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignExpr = (HidOperator) getLHValue();
			return assignExpr.getUsageIndex();
		}

		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

	}

	/**
	 * Wraps a non blocking assignment to schedule it in a special region.
	 *
	 */
	public static class RegionNonBlockingAssign extends HidOperator {

		private static final long serialVersionUID = 1L;
		/**
		 * Region the update is scheduled in.
		 */
		private XSimRegion.XRegionKind regionKind;

		protected RegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
			// Copies the wrapped assignment's type, kind, text, position and qualifiers.
			super(assignOperator.getOperatorType(), //
					assignOperator.getOperatorKind(), //
					assignOperator.getOperatorText(), //
					assignOperator.getOffset(), //
					assignOperator.getLine(), //
					-1, //
					-1, //
					assignOperator.getQualifiers());
			this.regionKind = regionKind;
			addLHValue(assignOperator, false);
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator hidEvaluator, BitVectorContext context,
				IHidEvaluationGuardian interceptor) {
			// Interpreter: the assignment is wrapped with its owner holder and the current parser
			// path and scheduled as an update event in the region, so nothing is assigned now.
			// Otherwise it is evaluated directly.
			if (hidEvaluator.isInterpreter()) {
				XValueHolderFactory factory = interceptor.getFactory();
				ParserPath parserPath = factory.getParserPath();
				IHidOperator assignOperator = getAssignOperator();
				XValueHolder ownerHolder = (XValueHolder) hidEvaluator;
				XInstValueHolder.XEvalOverrideHidOperator overrideNBHid = new XInstValueHolder.XEvalOverrideHidOperator(ownerHolder, (HidOperator) assignOperator, parserPath);
				XSimUpdateEvent updateEvent = new XSimUpdateEvent(overrideNBHid, interceptor);
				// schedule event for the right region
				factory.schedule(regionKind, updateEvent);
				return ELParamValueScope.ILLEGAL;
			}
			return getLHValue().evaluate(hidEvaluator, context, interceptor);
		}

		/**
		 * 
		 * @return the actual assign statement from the operator
		 */
		public HidOperator getAssignOperator() {
			IHidObject assignOperator = getLHValue();
			return (HidOperator) assignOperator;
		}

		@Override
		public int getUsageIndex() {
			HidOperator assignOperator = getAssignOperator();
			return assignOperator != null ? assignOperator.getUsageIndex() : super.getUsageIndex();
		}

		@Override
		public IHidObject xGetAssignmentLHS() {
			HidOperator assignOperator = getAssignOperator();
			return assignOperator != null ? assignOperator.getLHValue() : null;
		}

		@Override
		public LanguageKind getLanguageKind() {
			return getAssignOperator().getLanguageKind();
		}

		@Override
		public String toString() {
			// Reads as # and the region name, followed by the assignment.
			return DVTStringUtil.concat(new Object[] { "#", regionKind.name(), " ", getAssignOperator().toString() });
		}

	}

	public HidOperator createRegionNonBlockingAssign(final XSimRegion.XRegionKind regionKind, final HidOperator assignOperator) {
		return new RegionNonBlockingAssign(regionKind, assignOperator);
	}

	/**
	 * Interface to allow certain types of hid operators to be hot swapped.
	 * <br/>
	 * A hot swap replaces the body only.
	 *
	 */
	public interface IHotSwapElement {

		/**
		 * Hot swap the body of the given hid operator with the statements converted from the given element.
		 * 
		 * @param rfElement
		 *            the element to convert into the new body
		 * @param currentHidOperator
		 *            the operator whose body is replaced
		 * @param interceptor
		 *            the interceptor copied for the conversion
		 * @param currentEvaluator
		 *            the evaluator used for the conversion
		 * @param currentScope
		 *            the current evaluation scope
		 * @return the new body statements, or <code>null</code> if there are none
		 */
		default ListContainer<IHidObject> hotSwapHids(IRfNamedElement rfElement, HidOperator currentHidOperator, IHidEvaluationGuardian interceptor,
				IHidEvaluator currentEvaluator, XEvalScope currentScope) {
			// Reconverts the element with a guardian copy; a null conversion gives null.
			IHidOperator newHid = HidEvalConverter.INSTANCE.convertElement(rfElement, interceptor.copy(), currentEvaluator, null);
			if (newHid == null) {
				return null;
			}
			// A sequential block contributes its statements, any other operator itself.
			List<IHidObject> swapElements = newHid instanceof SeqBlockStatement//
					? OptimizedUtils.listContainerToList(newHid.getRHValues(), false)//
					: Collections.singletonList(newHid);
			if (swapElements == null || swapElements.isEmpty()) {
				return null;
			}
			ListContainer<IHidObject> result = new ArrayListContainer<>(swapElements.size());
			// Null entries and, under the interpreter, initialised static declarations are
			// dropped.
			for (int bvi = 0; bvi < swapElements.size(); bvi++) {
				IHidObject bvo = swapElements.get(bvi);
				// skip null
				if (bvo == null) {
					continue;
				}
				// skip declarations of static members when interpreting
				if (bvo instanceof IInitialValueDeclarationStatement //
						&& currentEvaluator.isInterpreter() //
						&& ((IInitialValueDeclarationStatement) bvo).getField().xIsStaticMember()) {
					continue;
				}
				((ArrayListContainer<IHidObject>) result).add(bvo);
			}
			// in a frame block scope or an always block the new statements go into an implicit seq block
			if (currentScope instanceof XFrameBlockEvalScope //
					|| (rfElement instanceof IRfActionBlockElement //
							&& ((IRfActionBlockElement) rfElement).isAlways())//
			) {
				// The operator becomes an implicit block holding the new statements.
				currentHidOperator.lhValue = HidOperator.SEQ_BLOCK_IMPLICIT;
				currentHidOperator.rhValues = null;
				currentHidOperator.rhValues = result;
				return result;
			}
			// The left value is left unchanged on this path.
			if (rfElement instanceof IRfActionBlockElement) {
				IRfScopeElement scopeElement = rfElement.getEnclosingScope();
				if (scopeElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) scopeElement).isForEach()) {
					// inside a foreach block the new statements replace the body directly
					currentHidOperator.rhValues = null;
					currentHidOperator.rhValues = result;
					return result;
				}
			}
			// Otherwise each new operator's left value and operands are copied into the current
			// one in turn, so with several statements the last operator's parts remain; for loops
			// also take the step and condition.
			for (IHidObject bvo : result) {
				if (!(bvo instanceof HidOperator)) {
					continue;
				}
				HidOperator newOperator = (HidOperator) bvo;
				IHidObject newLhs = null;
				ListContainer<IHidObject> newOperands = newOperator.rhValues;
				IHidObject newLVal = newOperator.lhValue;
				newLhs = newLVal;
				currentHidOperator.rhValues = null;
				if (newOperands != null) {
					for (IHidObject oo : newOperands) {
						currentHidOperator.addRHValue(oo, false);
					}
				}
				currentHidOperator.lhValue = null;
				if (newLhs != null) {
					currentHidOperator.addLHValue(newLhs, false);
				}
				if (bvo instanceof ForLoopStatement && currentHidOperator instanceof ForLoopStatement) {
					((ForLoopStatement) currentHidOperator).stepHidObject = ((ForLoopStatement) bvo).stepHidObject;
					((ForLoopStatement) currentHidOperator).condition = ((ForLoopStatement) bvo).condition;
				}
			}
			return result;
		}

		/**
		 * 
		 * @param interceptor
		 *            The interceptor to forward to the hid operator when evaluating
		 * @param currentEvaluator
		 *            evaluator to pass to the hid operator to evaluate with
		 * @param currentScope
		 *            the current evaluation scope
		 * @param context
		 *            the bitvector context
		 */
		public void hotSwap(IHidEvaluationGuardian interceptor, IHidEvaluator currentEvaluator, XEvalScope currentScope, BitVectorContext context);

		/**
		 * @return the parser path of the declaration of the named element, or <code>null</code> if there is none
		 */
		default ParserPath getParserPath() {
			IRfNamedElement rfElement = getNamedElement();
			return rfElement != null && rfElement.getDeclaration() != null ? rfElement.getDeclaration().getParserPath() : null;
		}

		/**
		 *
		 * @return the rf element this operator was created from
		 */
		public IRfNamedElement getNamedElement();

	}

	public interface IDeclarationStatement extends IHidOperator {

		/**
		 *
		 * @return the name of the field declared
		 */
		public String getFieldName();

		/**
		 *
		 * @return the rf field element
		 */
		public IRfFieldElement getField();

	}

}
