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

public enum HidEvalCenter {
	INSTANCE;

	/**
	 * This constant denotes the parser path for event controlled assigns.
	 */
	public final static ParserPath EC_ASSIGN_PARSER_PATH = new ParserPath(
			"[event controlled assign]");

	private static final BitVectorContext defaultContext = BitVectorContext.forElement(null,
			false);

	/**
	 * Runtime form of a wait_order statement.
	 */
	public static class WaitOrderStatement extends HidOperator {

		private static final long serialVersionUID = 1L;

		protected IRfNamedElement namedElement;

		protected int virtualOffset;

		protected IHidObject ifProg;

		protected IHidObject elseProg;

		/**
		 * Position of the first changed event, written by xEventTriggered and read by the per-slot
		 * checks in evaluate.
		 */
		private int triggerIndex;

		private List<XEventControl> eventControls;

		/**
		 * Set once the else branch has run. Every later step then returns without waiting or
		 * evaluating.
		 */
		private boolean failed;

		/**
		 * The events expression becomes the left-hand value. Event controls are derived from it
		 * once, here, so they must be set after addLHValue.
		 */
		private WaitOrderStatement(IRfNamedElement namedElement, IHidObject events, IHidObject ifProg,
				IHidObject elseProg, int offset, int actualOffset, int line) {
			super(IHidOperatorConstants.OperatorType.WAIT_ORDER_STATEMENT.id, IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR,
					"wait_order_statement", offset, line, -1, -1, 0L);
			this.namedElement = namedElement;
			this.virtualOffset = actualOffset;
			addLHValue(events,false);
			this.ifProg = ifProg;
			this.elseProg = elseProg;
			eventControls=internalEventControls();
		}

		@Override
		public List<XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
			return eventControls;
		}
		
		/**
		 * Expects events as an operator whose left-hand value is an operator holding one event
		 * expression per right-hand value. Returns null when that shape is absent or holds no
		 * values. Each event is watched for any change of value.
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
			// Null or empty input gives null rather than an empty list.
			if (xEventControls == null || xEventControls.isEmpty()) {
				return null;
			}

			List<XEventControlValue> xEcList = new ArrayList<>(
					xEventControls.size());
			for (XEventControl xEventControl : xEventControls) {
				IHidObject toEvaluate = xEventControl.hidObject;

				ELParamValueScope scope = ELUtils.evaluateHidObject(toEvaluate, evaluator,
						context, guardian);
				// An empty scope is only logged. The value is still added, so the result keeps one
				// entry per control in the same order.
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
	
		@Override
		public boolean xEventTriggered(List<XEventControlValue> pre, List<XEventControlValue> post,
				IHidEvaluationGuardian guardian) {
			// Returns at the first index whose value differs and records it, so a later change in
			// the same step is ignored. post must have at least as many entries as pre.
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

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
				IHidEvaluationGuardian guardian)  {
			guardian.checkBuildCanceled();
			int n=eventControls.size();
			XThread currentThread=guardian.getActiveThread();
			// Each event gets two slots: its wait step at an even index, followed by the step that
			// checks which event fired. With n=3 the array holds 6 entries.
			IHidObject[] rhValues=new IHidObject[2*n];
			XSeqBlockEvalScope scope=new XSeqBlockEvalScope(this,evaluator,null,guardian,rhValues);
			int index=0;
			for(int i=0;i<n;i++){
				int _i=i;
				IHidObject ecOperator=XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
			              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]",
									HidOperatorOccurrence.DUMMY_OCCURRENCE,0L,
										(m,ev,ctx,g)-> {
											if (g.isLinterStaticAnalysisMode())
												return ELParamValueScope.ILLEGAL;
											if (failed)
												return ELParamValueScope.ILLEGAL;
											//execute_event_control
											XEvalScope eventScope=new XEventControlEvalScope(this,ev,null,g);
											g.startEvalScope(eventScope);
											eventScope.evaluate(currentThread);
											return ELParamValueScope.ILLEGAL;
							});
				rhValues[index++]=ecOperator;
				// j is the slot counted from the end. With n=3, i=0 gives j=2 and i=2 gives j=0.
				int j=n-_i-1;
				IHidObject triggeredStatements=XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "[statements]",
								HidOperatorOccurrence.DUMMY_OCCURRENCE,0L,
									(m,ev,ctx,g)-> {
										if (guardian.isLinterStaticAnalysisMode())
											return ELParamValueScope.ILLEGAL;
										if (failed)
											return ELParamValueScope.ILLEGAL;
										// The step rewinds the sequential scope by two entries per
										// pair of difference. With triggerIndex=2 and j=1, it
										// steps back 2 entries.
										if (triggerIndex>j){
											for(int k=0;k<((triggerIndex-j)*2);k++){
												scope.stepBack();
											}
											return ELParamValueScope.ILLEGAL;
										} 
										// The if branch runs only on the last slot (j==0), and
										// only when the recorded index matches it.
										if (triggerIndex==j && j==0 && ifProg!=null) {
											return ifProg.evaluate(evaluator, context, guardian);
										}
										if (triggerIndex!=j && elseProg!=null) {
											// failed is set before the else branch runs, so the
											// remaining slots do nothing.
											failed=true;
											return elseProg.evaluate(evaluator, context, guardian);
										}
							return ELParamValueScope.ILLEGAL;
				});
	            rhValues[index++]=triggeredStatements;							
			}
			guardian.startEvalScope(scope);
			scope.evaluate(currentThread);
			return ELParamValueScope.ILLEGAL;
		}

		@Override
		public HidOperatorOccurrence getOccurrence() {
			// With a named element, the occurrence carries that element's reparse info instead of
			// the inherited one.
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
	 	
		@Override
		public LanguageKind getLanguageKind() {
			return LanguageKind.VLOG;
		}

		public IRfNamedElement getNamedElement() {
			return namedElement;
		}

	}
	public static class MethodCallStatement extends HidOperator implements IHotSwapElement {
		public static class ArgumentInfo {

			public ArgumentInfo(String formalArgName, IRfFieldElement formalArg, IHidObject argHidObject,
					ELParamValueScope argValueScope) {
				super();
				this.formalArgName = formalArgName;
				this.formalArg = formalArg;
				this.argHidObject = argHidObject;
				this.argValueScope = argValueScope;
			}

			public IHidObject argHidObject;

			public ELParamValueScope argValueScope;

			public boolean isRefOrOutput;

			public String formalArgName;

			public IRfFieldElement formalArg;

			public boolean isRef;

			public boolean isOutputAndStatic;

			/**
			 * stores the context of the argument expression
			 */
			public BitVectorContext argContext;
		}

		private static final long serialVersionUID = 1L;
		private MethodCall methodCall;
		private IHidObject hidObject;
		private IHidEvaluator argumentsEvaluator;
		private boolean fromExpression;
		private ELParamValues onlyArgumentValues;
		private IHidEvaluator currentEvaluator;

		/**
		 * Evaluator passed to the method conversion during a hot swap.
		 */
		private IHidEvaluator methodValueHolder;
		private IRfMethodElement methodElement;
		private Map<String, ArgumentInfo> specifiedArgumentValues;
		private List<ArgumentInfo> outputArguments;

		private MethodCallStatement(MethodCall methodCall, IHidObject statements,
				IHidEvaluator argumentsEvaluator, boolean fromExpression) {
			super(IHidOperatorConstants.OperatorType.METHOD_CALL_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "method_call",
					methodCall.getOccurrence().getOffset(), methodCall.getOccurrence().getLine(), -1, -1,
					0L);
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
			// Only the interpreter or a method evaluator of ELParamValuesHidMethodEvaluator type
			// is accepted. Any other evaluator throws before any state is changed.
			boolean isInterpreter=currentEvaluator.isInterpreter();
			// if we don't use the interpreter, we use ELParamValuesHidMethodEvaluator
			if (!isInterpreter
					&& !(currentEvaluator instanceof ELParamValuesHidMethodEvaluator))
				throw new UnknownHidObjectEvaluationException(methodCall.methodHidObject);
			methodElement=(IRfMethodElement) methodCall.method;
			String methodName=methodCall.getMethodName();
			// A LinkedHashMap keeps bound arguments in binding order.
			specifiedArgumentValues=new LinkedHashMap<>();
			ELManager manager=resolveManager();
			if (methodCall.argumentValuesMapRaw!=null) {
				bindArguments(guardian,isInterpreter,methodName,manager);
			}
			
			// Arguments are bound before the skip check, and the method is converted only when it
			// is not skipped.
			if (guardian.shouldSkip(this)) {
				throw new SkippedHidObjectEvaluationException(this);
			}
			IHidOperator operator =HidEvalConverter.INSTANCE.convertMethod(methodElement, guardian.copy(),methodValueHolder);
			// A sequential block contributes its own statements. Any other operator is used as the
			// statement list itself, and a null operator gives an empty list.
			ListContainer<IHidObject> internalStatements=operator instanceof SeqBlockStatement?operator.getRHValues():operator!=null?operator:ListContainer.emptyContainer();
			int startIndex=0;
			// The caller's scope element is used when a context is given, otherwise the method
			// element.
			BitVectorContext executionContext=BitVectorContext.forElement(context!=null?context.getScopeElement():methodElement,	false);	
			// For constructors, leading statements run first. startIndex moves past them so that
			// they are not executed again.
			if (methodElement.isConstructor()) {
				startIndex=executeLeadingStatements(guardian,internalStatements,executionContext,startIndex);
			}
			if (internalStatements!=null){
				ArrayListContainer<IHidObject> executeStatements=computeExecuteStatements(isInterpreter,internalStatements,startIndex);
			    ((XMethodBlockEvalScope)scope).refreshValues(executeStatements);
			} 
		}

	}

}
