package ro.evvono.dvt.interpreter;

import java.util.Map;

import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Base for interpreter scopes that pull objects one at a time from nextObject() and evaluate them
 * until the source runs dry, the scope is ended, or a jump exception leaves it. Every exit path
 * calls guardian.endEvalScope, except suspension and rethrows the scope leaves to an outer
 * handler.
 */
public abstract class XEvalScope
{
    protected IRfNamedElement namedElement;
    protected IHidOperator operator;
    protected IHidEvaluator evaluator;
    protected IHidEvaluationGuardian guardian;
    protected BitVectorContext context;
    private IStackFrame stackFrame;

    private IHidObject resumeObject;

    private boolean rerunRequested;

    private IHidObject currentObject;

    protected boolean ended;

    protected boolean hotSwapped;

    protected int lineNumber = -1;

    /**
     * Maximum evaluation step count; Integer.MAX_VALUE means unbounded.
     */
    protected int limit = Integer.MAX_VALUE;

    protected XEvalScope(IRfNamedElement namedElement, IHidOperator operator, IHidEvaluator evaluator,
            BitVectorContext context, IHidEvaluationGuardian guardian)
    {
        this.namedElement = namedElement;
        this.operator = operator;
        this.evaluator = evaluator;

        this.guardian = guardian;

        this.context = context;

        // The operator is cast to IHidObject without a check, so every operator passed in must
        // also be an IHidObject.
        this.lineNumber = XUtils.getLineNumber((IHidObject) operator);
        if (guardian != null)
        {
            guardian.setLineNumber(lineNumber);
        }
        // Non-interpreter guardians take the manager's evaluation limit. Interpreter guardians
        // take the factory step limit only in UVM runtime elaboration mode, and are unbounded
        // otherwise.
        if ((guardian != null) && (!guardian.isInterpreter()))
        {
          this.limit = (evaluator.getManager() != null) ? evaluator.getManager().getEvaluationLimit() : Integer.MAX_VALUE;
        }
        else
        {
          if ((guardian != null) && (isUvmRuntimeMode(guardian))) {
            this.limit = (guardian.getFactory() != null) ? guardian.getFactory().settings.getStepLimit() : Integer.MAX_VALUE;
          } else {
            this.limit = Integer.MAX_VALUE;
          }
        }
    }

    protected boolean isUvmRuntimeMode(IHidEvaluationGuardian guardian)
    {
      return (guardian != null) && (guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB);
    }

    public int getLineNumber()
    {
        return this.lineNumber;
    }

    public IRfNamedElement getNamedElement()
    {
        return this.namedElement;
    }

    /**
     * Runs the scope to completion on the given thread; thread may be null for evaluation outside
     * a simulation thread. Returns EMPTY on normal end, INVALID when a non-interpreter evaluation
     * yields an invalid value, or null when a non-interpreter evaluation returns no scope.
     */
    public ELParamValueScope evaluate(XThread thread)
    {
        IHidObject obj = null;
        
        while (true)
        {
            // Stop and terminate are checked before each object so a long block can be interrupted
            // between statements.
            if ((thread != null) &&
                    (thread.isStopRequested() || thread.isTerminated()))
            {
                throw new XStopThreadException();
            }
            
            try
            {
                if (this.ended)
                {
                    this.guardian.endEvalScope(this);
                    return ELParamValueScope.EMPTY;
                }
                
                // A pending rerun ends every scope except the one flagged for rerun. That scope
                // clears both flags, and if a rerun target exists it jumps there via the hot-swap
                // rerun exception.
                if (thread != null && thread.isRerunPending())
                {
                  if(!isRerunRequested())
                    {
                      this.guardian.endEvalScope(this);
                      return ELParamValueScope.EMPTY;
                  }
                  thread.setRerunPending(false);
                    setRerunRequested(false);

                    if (thread.getRerunTarget() != null)
                    { 
                      throw HidEvalJumpStatementException.HidEvalHotSwapRerunException.INSTANCE;
                  }
                }
                
                if ((thread != null) &&
                    (thread.isKillRequested()))
                {
                    this.currentObject = null;
                    
                    this.guardian.endEvalScope(this);
                    
                    return ELParamValueScope.EMPTY;
                }
                
                // After a suspension, the object that was interrupted is evaluated again instead
                // of advancing nextObject().
                if (this.resumeObject == null)
                {
                    try
                    {
                        obj = nextObject();    
                    }
                    catch (Exception ex)
                    {  
                      // Concurrent assertion blocks are not ended when nextObject() fails, so
                      // their scope is still open when the exception propagates.
                      if(!(this instanceof XConcurrentAssertBlockEvalScope)) {
                          this.guardian.endEvalScope(this);
                      }
                        
                        throw ex;
                    }
                }
                else
                {
                    obj = this.resumeObject;
                    this.resumeObject = null;
                }
                
                // Set before the null check so getCurrentObject() reports null once the scope is
                // exhausted.
                this.currentObject = obj; 
                
                if (obj == null)
                {
                    this.guardian.endEvalScope(this);
                    
                    return ELParamValueScope.EMPTY;
                }
                
                ELParamValueScope scope = null;
                
                scope = evaluateObject(obj);
                
                if (thread != null && this instanceof XAlwaysBlockEvalScope)
                {
                  this.guardian.callbackYieldWaitThread();
                } 
                
                if (this.guardian.isLinterStaticAnalysisMode() && ELUtils.isUnknown(scope))
                {
                    this.guardian.report(new UnknownHidObjectEvaluationException(obj));
                }
                
                // The interpreter ignores statement results and just keeps stepping; only
                // non-interpreter evaluation inspects the value.
                if (this.evaluator.isInterpreter())
                    continue;
                
                if (scope == null)
                    return scope;
                                
                if (ELUtils.isInvalid(XUtils.getParamValue(scope)))
                {
                    return ELParamValueScope.INVALID;
                }
                
                continue;
            }
            catch (HidEvalJumpStatementException.HidEvalExitException ex)
            {
                // A loop consumes an exit or next jump when it is unlabeled, the loop is unnamed,
                // or the label names this loop; otherwise the jump propagates to an enclosing
                // scope.
                if ((isLoop()) &&
                    ((ex.getLoopLabelJump() == null) || (this.namedElement == null) || (ex.getLoopLabelJump() == this.namedElement)))
                {
                    break;
                }
                
                this.guardian.endEvalScope(this);
                
                throw ex;
            }
            catch (HidEvalJumpStatementException.HidEvalNextException ex)
            {
                if ((isLoop()) &&
                    ((ex.getLoopLabelJump() == null) || (this.namedElement == null) || (ex.getLoopLabelJump() == this.namedElement)))
                {
                    continue;
                }

                this.guardian.endEvalScope(this);
                
                throw ex;
            }
            catch (HidEvalJumpStatementException.HidEvalDisableException ex)
            {
                String disableLabel = ex.getDisableLabel();
                
                // A disable aimed at another action block is ignored and evaluation continues. A
                // matching labeled disable falls through to the final break and ends this scope.
                if (!ex.isActionBlockDisabled(operator))
                {
                    continue;
                }
                
                if ((disableLabel == null) || (!disableLabel.equals(getLabel())))
                {
                    throw ex;
                }          
            }
            catch (HidEvalJumpStatementException.HidEvalBreakException ex)
            {                
                // Inside a loop, break falls through to the final break, which ends the scope
                // normally.
                if (!isLoop())
                {
                    this.guardian.endEvalScope(this);
                    
                    throw ex;
                }
            }
            catch (HidEvalJumpStatementException.HidEvalContinueException ex)
            {                
                if (!isLoop())
                {
                    this.guardian.endEvalScope(this);
                    
                    throw ex;           
                }
                
                continue;
            }
            catch (HidEvalJumpStatementException.HidEvalReturnException ex)
            {                
                this.guardian.endEvalScope(this);

                throw ex;
            }
            catch (HidEvalJumpStatementException.HidEvalReturnResultException ex)
            {                 
                this.guardian.endEvalScope(this);
                
                throw ex;
            }
            catch (XThread.XReSuspendThreadException ex)
            {
                // The current object is kept so the next evaluate() call resumes it; the scope is
                // deliberately not ended here.
                this.resumeObject = obj;
                
                throw XThread.XSuspendThreadException.INSTANCE;
            }
            
            break;
        }
        
        this.guardian.endEvalScope(this);
        
        return ELParamValueScope.EMPTY;
    }

    /**
     * Wraps one statement evaluation in start/end statement callbacks, replaces the object for
     * sequential blocks, and skips evaluation while a hot swap is pending.
     */
    protected ELParamValueScope evaluateObject(IHidObject obj)
    {
        XThread activeThread = this.guardian.getActiveThread();
        try
        {
            this.guardian.checkBuildCanceled();
            
            this.guardian.callbackStartStatement(activeThread, obj);
          if ((this instanceof XSeqBlockEvalScope) && (!(this instanceof XConcurrentAssertBlockEvalScope)))
          {
            IHidObject newobj = ((XSeqBlockEvalScope)this).getReplacementObject();
            if ((newobj != null) && (obj != newobj))
            {
              this.guardian.setLineNumber(XUtils.getLineNumber(obj));
              obj = newobj;
            }
          }
            // The guardian's line number may have been updated by the replacement step above, so
            // it is re-read after that step.
            this.lineNumber = this.guardian.getLineNumber(); 
            
            if (this.guardian.isHotSwapPending())
            {
                return ELParamValueScope.EMPTY;
            }
          // Outside linter mode, foreach and forever loops skip this branch so their body runs
          // after the end-statement callback, not inside one open statement.
          if ((this.guardian.isLinterStaticAnalysisMode()) || ((!(obj instanceof HidEvalCenter.ForeachLoopStatement)) && (!(obj instanceof HidEvalCenter.ForeverLoopStatement))))
          {
            return ELUtils.evaluate(obj, this.evaluator, this.context, this.guardian.copy());
          }
        }
        finally {
          this.guardian.callbackEndStatement(activeThread, obj);
        }
        // foreach/forever loops are evaluated after the statement callback has ended
        return ELUtils.evaluate(obj, this.evaluator, this.context, this.guardian.copy());
      }

    public IHidEvaluator getEvaluator()
    {
        return this.evaluator;
    }

    protected abstract IHidObject nextObject();

    public IHidObject getCurrentObject()
    {
        return this.currentObject;
    }

    public void setCurrentObject(IHidObject currentObject)
    {
        this.currentObject = currentObject;
    }

    protected abstract boolean isLoop();

    protected boolean supportsRestart()
    {
        return false;
    }

    public void setStackFrame(IStackFrame stackFrame)
    {
        this.stackFrame = stackFrame;
    }

    public IStackFrame getStackFrame()
    {
        return this.stackFrame;
    }
    
    public boolean isEnded()
    {
        return this.ended;
    }
    
    public void end()
    {
        this.ended = true;
    }
    
    public boolean isHotSwapped()
    {
        return this.hotSwapped;
    }
    
    public void markHotSwapped()
    {
        this.hotSwapped = true;
    }
    
    public String getLabel()
    {
        return (this.operator == null) ? null : this.operator.getLabel();
    }

    public IHidOperator getOperator()
    {
        return this.operator;
    }

    /**
     * Hot-swaps the operator only if one of the elements flagged true has a declaration with the
     * same parser path. A frame block whose object list is a sequential block is swapped
     * unconditionally.
     */
    protected void hotSwapChanged(Map<IRfNamedElement, Boolean> changedNamedElements)
    {
        if ((changedNamedElements != null) && (changedNamedElements.containsValue(true)))
        {
            if (this.operator instanceof HidEvalCenter.IHotSwapElement)
            {
                ParserPath pp = ((HidEvalCenter.IHotSwapElement) this.operator).getParserPath();
                if (pp == null)
                {
                    return;
                }
                
                boolean found = false;
                for (Map.Entry<IRfNamedElement, Boolean> entry : changedNamedElements.entrySet())
                {
                    // Entries mapped to false are unchanged elements and are skipped.
                    if (!entry.getValue().booleanValue())
                    {
                        continue;
                    }
                    
                    IRfDefElement def = entry.getKey().getDeclaration();
                    
                    if ((def != null) &&
                        (pp.equals(def.getParserPath())))
                    {
                        found = true;
                        
                        break;
                    }
                }
                
                if (!found)
                {
                    return;
                }
                
                ((HidEvalCenter.IHotSwapElement) this.operator).hotSwap(this.guardian, this.evaluator, this, this.context);
            }
          else if (((this instanceof XFrameBlockEvalScope)) && ((((XFrameBlockEvalScope) this).getObjectList() instanceof HidEvalCenter.SeqBlockStatement)))
            {
                ((HidEvalCenter.IHotSwapElement) ((XFrameBlockEvalScope) this).getObjectList()).hotSwap(this.guardian, this.evaluator, this, this.context);
            }
        }
    }

    public boolean isRerunRequested()
    {
        return this.rerunRequested;
    }

    public void setRerunRequested(boolean rerunRequested)
    {
        this.rerunRequested = rerunRequested;
    }

    protected void collectObjects(ListContainer<IHidObject> objects)
    {
    }

    public ListContainer<IHidObject> getObjectList()
    {
        return (ListContainer)null;
    }

    public String describeLocation(int lineNumber, ParserPath parserPath)
    {
        return null;
    }

    public IHidEvaluationGuardian getGuardian()
    {
        return this.guardian;
    }

    public BitVectorContext getContext()
    {
        return this.context;
    }

    public String getScopeName()
    {
        return null;
    }
}
