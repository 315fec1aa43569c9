package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XForEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Single instance that groups the statement classes and the factory methods creating assert and
 * wait-order statements.
 */
public enum HidEvalCenter
{

   INSTANCE;

   private static final BitVectorContext defaultContext;

   public interface IInitialValueDeclarationStatement extends IDeclarationStatement {
      IInitialValueDeclarationStatement createOutputCopy();
   }

   public static class ConcurrentAssertStatement extends AssertStatement
   {

      private static final long serialVersionUID = 1L;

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

         // Returns null outside the interpreter, for a non-operator property, when the factory or
         // its sampled value factory is missing, and when the operator's own transform fails.
         if (!evaluationGuardian.isInterpreter())
            return null;

         IHidObject property = this.getLHValue();
         if (!HidUtils.isOperator(property)) return null;

         XValueHolderFactory factory = evaluationGuardian.getFactory();
         IXSampledValueFactory sampledValueFactory = factory != null ? factory.getInterpreter().getSampledValueFactory() : null;
         if (factory != null && sampledValueFactory != null) {
            // The field is assigned before the null check, so a failed transform leaves assertTM
            // null. getLeadingClockEvent and getAssertTM rely on a prior successful transform.
            assertTM = (
                    (IHidOperator)property
            ).transformConcurrentAssert(this, evaluator, assertExpect, hidOperator, evaluationGuardian);
            if (assertTM == null) return null;

            for (IHid preponed : assertTM.getPreponedHids()) {
               // The evaluator must be an XValueHolder here; any other evaluator type fails the
               // cast.
               sampledValueFactory.registerPreponedValue(preponed, (XValueHolder)evaluator);
            }

            // Must run after assertTM is set, because it adds the sampled functions found in the
            // action blocks into assertTM.
            this.addSampledValueFunctions();

            Set sampleValueFunctions = assertTM.getSampleValueFunctions();
            // Test runs sort by offset, then by virtual offset, so registration order is
            // deterministic; LinkedHashSet keeps that sorted order.
            if (TestHelper.isTestMode()) {
               // under tests, order the functions by their offsets
               List list = new ArrayList<>(sampleValueFunctions);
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
               // Only calls with at least one argument are registered, bound to the assertion's
               // leading clocking event. Calls without arguments are reported and skipped.
               if (argumentValues != null && !argumentValues.isEmpty()) {
                  IHidOperator leadingClockingEvent = assertTM.getLeadingClockingEvent();
                  // With one argument the call has no explicit clock and uses the leading one.
                  // This is reported only with extra debug info, and never for $sampled.
                  if (argumentValues.size() == 1 && evaluationGuardian.isAddExtraDebugInfo()
                        && !"$sampled".equals(access.parentHid.getName())) {
                     evaluationGuardian.logWarning("Inherited clocking event '" + HidUtils.toNiceString(leadingClockingEvent)
                           + "' from enclosing assert scope '" + assertExpect.getEnclosingScope()
                           + "' when evaluating '" + HidUtils.toNiceString(access) + "'");
                  }
                  sampledValueFactory.registerSampledValueFunction(accessArgs, assertExpect, evaluator, leadingClockingEvent);
                  continue;
               }
               evaluationGuardian.logError("Missing arguments for '" + HidUtils.toNiceString(access)
                     + "' sampled value function in scope '" + assertExpect + "'. Function call will be ignored");
            }

            return assertTM;

         } else {
            return null;
         }
      }

      private void addSampledValueFunctions()
      {
         List<IRfNamedElement> elemList = new ArrayList<>(2);
         IRfNamedElement ifElem;
         // Only action blocks that are BlockStatements with a named element are searched, so at
         // most two elements are visited.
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
                  // The visitor always returns true so the whole tree is walked. A hid is recorded
                  // only when its name is a known sampled value function and its first access
                  // carries arguments.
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
         IRfDefElement elem = this.namedElement.getDeclaration();
         XValueHolderFactory factory = evaluationGuardian.getFactory();
         if (elem != null && factory != null) {
            // A concurrent cover that the factory refuses to start yields ILLEGAL without starting
            // a thread.
            if (((IRfAssertExpectElement)this.namedElement).isConcurrentCover() && !factory.canStartCover(evaluator, this.assertTM)) {
               return ELParamValueScope.ILLEGAL;
            }

            // The assertion runs on its own thread, so this call yields no value and returns
            // ILLEGAL. A missing declaration or factory is logged and yields EMPTY instead.
            String niceName = this.namedElement.getName();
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
         // Assert evaluation is switched off while the branch runs and restored in finally,
         // including on the early return and on exceptions.
         boolean oldEvalExpect = evaluationGuardian.setEvalAssert(false);

         try {
            // Only value-holder evaluators report a result and run a branch; others do nothing.
            if (!(evaluator instanceof XValueHolder)) {
               return;
            }

            // The result is reported before the branch runs: FINISH then the if branch when valid,
            // FAILED then the else branch otherwise.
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

         IHidObject leadingOperator = this;

         // Embedded assertions are led by their trigger event; any other assertion is led by this
         // statement itself.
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

   public static class SeqBlockStatement extends BlockStatement implements IHotSwapElement
   {
      private static final long serialVersionUID = 1L;
      private BitVectorContext bvContext;
      /**
       * -1 means no fork process is selected, and hotSwap then keeps all processes.
       */
      private int forkProcessNumber = -1;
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

         // The implicit left value is added before the null check, so a rejected block has already
         // been partly set up.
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
         // Keeps the bit vector context matched to the current named element.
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
         // Drops the cached execute statements so the next computeExecuteStatements call unfolds
         // the swapped children again.
         cachedExecuteStatements=null;
         ListContainer<IHidObject> executeStatements = hotSwapHids(blockNamedElement, this, evaluationGuardian, evaluator, scope);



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
               IHidObject body = ( executeStatements.get(0) instanceof ForLoopStatement ) ?
                                 ((ForLoopStatement)executeStatements.get(0)).getBody():
                                 ( (ForeachLoopStatement)executeStatements.get(0) ).getFirstRHValue2();
               if (body instanceof  SeqBlockStatement){
                  rhValues = ((SeqBlockStatement)body).getRHValues();
               }

               // Takes the statements of a sequential block found in the loop body. If that block
               // wraps exactly one further sequential block, the inner one's statements win and
               // the search stops; otherwise the last such block visited is used.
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

         // Frame block scopes keep their current statements; only sequential block scopes are
         // refreshed.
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
         // An empty block evaluates to ILLEGAL without pushing any scope.
         if (rhValues == null || rhValues.isEmpty())
         {
            return ELParamValueScope.ILLEGAL;
         }

         IHidEvaluator evalContext = evaluator;
         evalContext.pushScope(this.getNamedElement());
         XEvalScope blockEvalScope = null;
         boolean createNewValueHolder = hasLocalMembers();
         try
         {
            boolean requiredHotSwap = false;
            // Each pass rebuilds the execute statements and the eval scope. A hot swap rerun
            // exception ends the current scope, pops and re-pushes the block scope, and retries
            // with hot swap enabled. A further rerun during that pass loops again.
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
                  requiredHotSwap = true;
                  evaluationGuardian.callbackStartHotSwap();
                  evalContext.prepareHotSwap();
                  evaluationGuardian.endEvalScope(blockEvalScope);
                  evalContext.popScope();
                  evalContext.pushScope(this.getNamedElement());
               }
            }
         }
         finally
         {
            // Balances the single push done at entry or re-done in the catch block, whichever
            // happened last.
            evalContext.popScope();
         }
      }

      protected ArrayListContainer<IHidObject> computeExecuteStatements(boolean _isInterpreter)
      {
         // The cached list is built on the first call and reused until hotSwap clears it, so the
         // _isInterpreter flag of that first call decides whether static declarations were dropped
         // for every later call.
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

            for (IHidObject rhObject : rhValues)
            {
               // Each child gets its own copy of the guardian, so state changes made while
               // collecting one child do not carry over to the next.
               XCValue nextConstraint = rhObject.collectConstraints(model, variableName, evaluator, context, evaluationGuardian.copy());
               if (nextConstraint == null)
               {
                  continue;
               }

               hasPlaceholder |= nextConstraint.isPlaceholder();
               reifiedVariable = nextConstraint.getVariable();
               // A non-boolean child result is reified as "value != 0" against a 32-bit zero, so
               // it can be conjoined. For example, children a (int) and b (bool) yield (a != 0) &&
               // b.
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
                  // The running result is the AND of all non-null child constraints. The
                  // placeholder flag stays set once any child was a placeholder.
                  firstConstraint = model.wrapVariable(firstConstraint.getVariable().and(reifiedVariable), hasPlaceholder, this);
               }
            }

            // Null when no child produced a constraint or when any exception was thrown and
            // logged.
            return firstConstraint;
         }
         catch (Exception e)
         {
            DVTLogger.INSTANCE.logError(e);
         }
         return null;
      }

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

            // Nested blocks without local members are flattened into the same list; blocks that
            // declare locals stay whole because evaluating them creates their own enclosed value
            // holder.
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

         addLHValue(initTreeRoot, false);
         addRHValue(stmnt, false);
         this.stepHidObject = stepTreeRoot;
         this.condition = condition;

         this.bvContext = BitVectorContext.forElement(element, false);
      }

      /**
       * Returns the init part only when it is an operator whose left side is a hid or an implicit
       * hid; otherwise the loop runs without an init statement.
       */
      private IHidObject getInitStatement()
      {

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
         // A step that is not an operator is treated as absent.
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
         // Checked first so a canceled build stops before any loop part is swapped.
         evaluationGuardian.checkBuildCanceled();
         hotSwapHids(blockNamedElement, this, evaluationGuardian, evaluator, scope);

         if (scope instanceof XForEvalScope) {
            ((XForEvalScope) scope).setLoopParts(getBody(), getInitStatement(), getStep(), getCondition());
         }
      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian evaluationGuardian)
      {
         evaluationGuardian.checkBuildCanceled();

         IHidEvaluator evalContext = evaluator;
         // The enclosed value holder is created before the scope is pushed, so the loop scope and
         // its locals live on that holder.
         if (evalContext.isInterpreter() && hasLocalMembers())
         {
            evalContext = evalContext.createEnclosedValueHolder(blockNamedElement);
         }

         evalContext.pushScope(getNamedElement());
         try
         {
            // The loop scope gets its own copy of the guardian.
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
}
