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
 * Keeps a context and state of the currently evaluated context. It is a stack
 * of statements (HIDs) which is evaluated sequentially using evalStatement
 * method.
 * <p>
 * Base for interpreter scopes that pull objects one at a time from nextObject() and evaluate them
 * until the source runs dry, the scope is ended, or a jump exception leaves it. Every exit path
 * calls guardian.endEvalScope, except suspension and rethrows the scope leaves to an outer
 * handler.
 */
public abstract class XEvalScope {


	/**
	 * The element to be evaluated. It may be NULL, e.g. for event control
	 * scopes
	 */
	protected IRfNamedElement element;

	/** The enclosing HID operator for the current scope */
	protected IHidOperator operator;

	/** The evaluator used for the statements of the current scope */
	protected IHidEvaluator evaluator;

	/** Reference to the evaluation guardian */
	protected IHidEvaluationGuardian guardian;

	/** Context data passed when the current scope is initialized */
	protected BitVectorContext context;

	private IStackFrame stackFrame;
	private IHidObject pendingObject;

	private boolean rerunPending;
	private IHidObject currentObject;

	/*
	 * state of the current scope
	 */

	/** Marks that the scope must end at its next run */
	protected boolean ended;

	/** Marks that the scope was stopped */
	protected boolean stopped;

	/** The line number of the statement currently evaluated */
	protected int lineNumber;

	/**
	 * Limit taken from the manager or, in UVM runtime elaboration mode, from the
	 * simulator
	 */
	protected int limit;

	/**
	 * Creates a new evaluation scope.
	 * 
	 * @param element
	 *            the element evaluated, may be NULL
	 * @param operator
	 *            the enclosing operator in which the statements are evaluated
	 * @param evaluator
	 *            the evaluator for the given element
	 * @param context
	 *            the context data needed by the evaluator
	 * @param guardian
	 *            the evaluation guardian
	 */
	protected XEvalScope(IRfNamedElement element, IHidOperator operator,
			IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian) {
		this.element = element;
		this.operator = operator;
		this.evaluator = evaluator;
		this.guardian = guardian;
		this.context = context;

		// The operator is cast to IHidObject to read its source line, so every operator passed
		// here must also implement IHidObject.
		this.lineNumber = XUtils.getObjectLine((IHidObject) operator);
		if (guardian != null) {
			// set the first initial line number
			guardian.setLineNumber(this.lineNumber);
		}

		// Without a guardian, or in interpreter mode, the manager limit is ignored; only UVM
		// runtime elaboration takes the limit from the simulator exit code.
		if (guardian == null || guardian.isInterpreter()) {
			if (guardian != null && isUvmRuntimeElab(guardian)) {
				this.limit = guardian.getFactory() != null ?
						guardian.getFactory().simulator.getExitCode() : Integer.MAX_VALUE;
			} else {
				this.limit = Integer.MAX_VALUE;
			}
		} else {
			// Outside interpreter mode the limit comes from the evaluator's manager, falling back
			// to Integer.MAX_VALUE when there is none.
			this.limit = evaluator.getManager() != null ?
					evaluator.getManager().getLimit() : Integer.MAX_VALUE;
		}
	}

	protected boolean isUvmRuntimeElab(IHidEvaluationGuardian guardian2) {
		return (guardian2 != null && guardian2
				.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) ? true : false;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * Repeatedly requests the next element to be evaluated and evaluates it,
	 * until the scope ends.
	 * 
	 * @param prevThread
	 *            the thread running the scope, may be NULL
	 * @return the result of the current scope
	 */
	public ELParamValueScope runScope(XThread prevThread) {

		// Declared outside the loop so a re-suspend caught below can park the same statement in
		// pendingObject and replay it on resume.
		IHidObject subStatement = null;
		for (;;) {
			/*
			 * stop if the thread was requested to stop
			 */
			if (prevThread != null
					&& (prevThread.isSchedulerStopped() || prevThread.isTerminated()))
				throw new XStopThreadException();

			/*
			 * check simulation and special thread conditions
			 */
			if (ended)
				break;

			/* handle a pending hot-swap of the thread */
			if (prevThread != null) {
				// A hot-swap request with no rerun pending leaves the scope at once; with a rerun
				// pending both flags are cleared first, so the rerun is handled only once.
				if (prevThread.needsRefresh()) {
					if (!isRerunPending()) {
						break;
					} else {
						prevThread.setNeedsRefresh(false);
						setRerunPending(false);
						if (prevThread.getImpl() != null)
							throw HidEvalJumpStatementException.HidEvalHotSwapRerunException.INSTANCE;
					}
				}
				// An aborted thread clears the current object so nothing reports a statement of
				// the abandoned scope.
				if (prevThread.isSuspended()) {
					currentObject = null;
					break;
				}
			}

			/* a statement is fetched from stack */
			try {
				// A statement parked by a re-suspend is replayed before any new one is fetched, so
				// no statement is skipped across a suspension.
				if (pendingObject == null) {
					try {
						subStatement = nextObject();
					} catch (Exception x) {
						/* end the scope unless it is a concurrent assertion block */
						if (!(this instanceof XConcurrentAssertBlockEvalScope)) {
							// Concurrent assertion blocks are left registered even when fetching
							// fails; every other scope is ended before the exception propagates.
							guardian.endEvalScope(this);
						}
						throw x;
					}
				} else {
					subStatement = pendingObject;
					pendingObject = null;
				}

				currentObject = subStatement;
				if (subStatement == null) { // no more statements left
					break;
				}

				/* the statement is evaluated */
				ELParamValueScope result = evalStatement(subStatement);

				// Always blocks let a waiting thread yield after each statement they run.
				if (prevThread != null && this instanceof XAlwaysBlockEvalScope) {
					guardian.callbackYieldWaitThread();
				}

				if (guardian.isLinterStaticAnalysisMode()
						&& ELUtils.isEmptyScope(result))
					guardian.report(
							new UnknownHidObjectEvaluationException(subStatement));

				/* outside interpreter mode, the result is returned directly */
				if (!evaluator.isInterpreter()) {
					// Outside interpreter mode the first null or empty result ends the run, and
					// the scope is not ended through the guardian on these paths.
					if (result == null) {
						return result;
					}
					if (ELUtils.isEmptyParamValue(XUtils.getScopeValue(result)))
						return ELParamValueScope.EMPTY;
				}
				continue;

			} catch (HidEvalJumpStatementException.HidEvalContinueException x) {
				/*
				 * repeating scopes handle it themselves
				 */
				if (isRepeating()) {
					// A continue is consumed by repeating scopes; other scopes end and pass it to
					// the enclosing scope.
					continue;
				}
				guardian.endEvalScope(this);
				throw x;
			} catch (HidEvalJumpStatementException.HidEvalBreakException x) {
				/*
				 * repeating scopes handle it themselves
				 */
				if (!isRepeating()) {
					guardian.endEvalScope(this);
					throw x;
				}
			} catch (HidEvalJumpStatementException.HidEvalDisableException x) {
				String disableLabel = x.getDisableLabel();
				// When this operator's action block is disabled, only a scope whose own label
				// equals the disable label stops here; a null label always propagates.
				if (x.isActionBlockDisabled(operator)) {
					/*
					 * the scope ends only if its label matches the disable
					 * label, otherwise the exception is propagated
					 */
					if (disableLabel == null
							|| !disableLabel.equals(this.getLabel())) {
						throw x;
					}
				} else {
					/* continue executing statements from the current scope */
					continue;
				}
			} catch (HidEvalJumpStatementException.HidEvalNextException x) {
				/*
				 * repeating scopes handle it themselves
				 */
				if (isRepeating()) {
					IRfNamedElement loopLabelJump = x.getLoopLabelJump();
					// The jump applies here when it carries no label, this scope has no element,
					// or the label names this element; otherwise it goes outward.
					if (loopLabelJump == null || element == null
							|| loopLabelJump == element) {
						continue;
					}
				}
				guardian.endEvalScope(this);
				throw x;
			} catch (HidEvalJumpStatementException.HidEvalExitException x) {
				/*
				 * repeating scopes handle it themselves
				 */
				if (isRepeating()) {
					IRfNamedElement loopLabelJump = x.getLoopLabelJump();
					if (loopLabelJump == null || element == null
							|| loopLabelJump == element) {
						break;
					}
				}
				guardian.endEvalScope(this);
				throw x;
			} catch (HidEvalJumpStatementException.HidEvalReturnException
					| HidEvalJumpStatementException.HidEvalReturnResultException x) {
				guardian.endEvalScope(this);
				throw x;
			} catch (XThread.XReSuspendThreadException x) {
				// The interrupted statement is kept so the next runScope call evaluates it again
				// instead of fetching a new one.
				pendingObject = subStatement;
				throw XThread.XSuspendThreadException.INSTANCE;
			}
			// Reached after a break caught in a repeating scope or a matching disable label; both
			// end the scope.
			break;
		}
		guardian.endEvalScope(this);

		// ILLEGAL is returned for every normal exit of the loop, including when no statements were
		// left.
		return ELParamValueScope.ILLEGAL;
	}

	/**
	 * Evaluates a single statement, expression or any other HID object.
	 * 
	 * @param hidObject
	 *            is the expression or HID statement to be evaluated
	 * @return the scope generated by this particular HID statement
	 */
	protected ELParamValueScope evalStatement(IHidObject hidObject) {
		XThread activeThread = guardian.getActiveThread();
		try {
			guardian.checkBuildCanceled();
			guardian.callbackStartStatement(activeThread, hidObject);

			/* set the final per-statement line number */
			if (this instanceof XSeqBlockEvalScope
					&& !(this instanceof XConcurrentAssertBlockEvalScope)) {
				XSeqBlockEvalScope xScope = (XSeqBlockEvalScope) this;
				// For sequential blocks the block's own current statement replaces the argument;
				// the line is first taken from the argument.
				IHidObject _xSubstatement = xScope.getCurrentValue();
				if (_xSubstatement != null) {
					if (hidObject != _xSubstatement) {
						guardian.setLineNumber(XUtils.getObjectLine(hidObject));
						hidObject = _xSubstatement;
					}
					// else do nothing and keep 'hidObject' reference
				}
			}
			/* set here the current line number */
			this.lineNumber = guardian.getLineNumber();

			// A pending hot-swap skips evaluation but the end-statement callback still runs from
			// the finally block.
			if (guardian.isHotSwapPending())
				return ELParamValueScope.ILLEGAL;

			// foreach and forever loops are not evaluated inside the try, so the end-statement
			// callback fires before their body runs, except in linter mode.
			if (guardian.isLinterStaticAnalysisMode()
					|| (!(hidObject instanceof HidEvalCenter.ForeachLoopStatement)
							&& !(hidObject instanceof HidEvalCenter.ForeverLoopStatement)))
				return ELUtils.evaluateHidObject(hidObject, evaluator, context,
						guardian.copy());
		} finally {
			guardian.callbackEndStatement(activeThread, hidObject);
		}

		/*
		 * foreach and forever loops are evaluated after the end-statement
		 * callback
		 */
		return ELUtils.evaluateHidObject(hidObject, evaluator, context,
				guardian.copy());
	}

	public IHidEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * Fetches the next object from the stack
	 */
	protected abstract IHidObject nextObject();

	public IHidObject getCurrentObject() {
		return currentObject;
	}

	public void setCurrentObject(IHidObject currentObject) {
		this.currentObject = currentObject;
	}

	/**
	 * Check if the current stack-scope is repeated
	 */
	protected abstract boolean isRepeating();

	/**
	 * Check if the current stack-scope is skipped.
	 */
	protected boolean isSkipped() {
		return false;
	}

	public void setStackFrame(IStackFrame xFrame) {
		this.stackFrame = xFrame;
	}

	public IStackFrame getStackFrame() {
		return stackFrame;
	}

	/**
	 * Tells if the current scope is marked as ended
	 * 
	 * @return TRUE if the scope is ended
	 */
	public boolean isEnded() {
		return ended;
	}

	/**
	 * Marks the current scope as it must be ended on a next run
	 */
	public void end() {
		this.ended = true;
	}

	/**
	 * Tells if the current scope is marked as stopped
	 * 
	 * @return TRUE if the scope is stopped
	 */
	public boolean isStopped() {
		return this.stopped;
	}

	public void stop() {
		this.stopped = true;
	}

	/**
	 * An optional display name which can be returns in order to describe the
	 * location of the corresponding scope
	 */
	public String getDisplayName() {
		return null;
	}

	/**
	 * Describes the location in DVT, which can also be used for navigation
	 * 
	 * @param line
	 *            optional parameter when the line number is explicitly
	 *            specified
	 * @param tokenPath
	 *            the optional parser path which specifies the line number
	 * @return the user friendly description of the current context's evaluation
	 */
	public String describeLocation(int line, ParserPath tokenPath) {
		return null;
	}

	/**
	 * Binds a container of statements to the scope; does nothing by default
	 * 
	 * @param list
	 */
	protected void bindContainer(ListContainer<IHidObject> list) {
	}

	/**
	 * Gets the container of statements to be elaborated for the current scope
	 */
	public ListContainer<IHidObject> getContainer() {
		return null;
	}

	/**
	 * Gets the enclosing operator of the current scope
	 */
	public IHidOperator getOperator() {
		return operator;
	}

	/**
	 * @return the label of the block in case it is a SeqBlock or other scopes
	 *         encapsulated with label
	 */
	public String getLabel() {
		return operator == null ? null : operator.getLabel();
	}

	/* *************** ACTIVATION CONTEXT / HOT-SWAP *********************** */

	/**
	 * Hot-swaps the current scope if the declaration of its operator is among
	 * the changed elements.
	 * 
	 * @param resolvedContexts
	 *            the resolved elements, mapped to TRUE if they were updated
	 */
	protected void hotSwapIfChanged(
			Map<IRfNamedElement, Boolean> resolvedContexts) {
		// Nothing is done unless at least one resolved element was updated.
		if (resolvedContexts == null || !resolvedContexts.containsValue(true))
			return;

		IHidOperator hidOperator = operator;

		/*
		 * operators which are not hot-swap elements are only handled for
		 * sequential blocks of frame block scopes
		 */
		if (!(hidOperator instanceof HidEvalCenter.IHotSwapElement)) {
			// The frame block is cast to IHotSwapElement, so every SeqBlockStatement must
			// implement it.
			if (this instanceof XFrameBlockEvalScope
					&& ((XFrameBlockEvalScope) this).getObjectList() instanceof HidEvalCenter.SeqBlockStatement) {
				((HidEvalCenter.IHotSwapElement) ((XFrameBlockEvalScope) this).getObjectList()).hotSwap(guardian,
						evaluator, this, context);
			}
			return;
		}

		/*
		 * check if the operator has the ParserPath property set and in this
		 * case, check if this is updated in the current buffer
		 */
		IRfDefElement match;
		ParserPath path = ((HidEvalCenter.IHotSwapElement) hidOperator).getParserPath();
		// A hot-swap element without a parser path cannot be matched to changed declarations and
		// is never swapped.
		if (path == null) {
			return;
		}

		boolean needRebuild = false;
		for (Map.Entry<IRfNamedElement, Boolean> entry : resolvedContexts.entrySet()) {
			/* not updated elements are not processed */
			if (!entry.getValue())
				continue;

			match = entry.getKey().getDeclaration();
			if (match == null)
				continue;

			// A rebuild is needed when an updated element's declaration has the same parser path
			// as this operator.
			if (path.equals(match.getParserPath())) {
				needRebuild = true;
				break;
			}
		}

		/* check if any of these context where statically changed */
		if (!needRebuild) {
			return;
		}

		/*
		 * force the hot-swap on the scope
		 */
		((HidEvalCenter.IHotSwapElement) hidOperator).hotSwap(guardian, evaluator, this, context);
	}

	/**
	 * Methods for setting and getting flag for re-run-pending
	 */
	public boolean isRerunPending() {
		return rerunPending;
	}

	public void setRerunPending(boolean rerun) {
		rerunPending = rerun;
	}

	/***************************** Guardian getters **************************************/

	/**
	 * @return the guardian attached to the current scope
	 */
	public IHidEvaluationGuardian getGuardian() {
		return guardian;
	}

	/**
	 * @return the context attached to the current scope
	 */
	public BitVectorContext getContext() {
		return context;
	}

    protected IRfNamedElement namedElement;

    private IHidObject resumeObject;

    private boolean rerunRequested;

    protected boolean hotSwapped;

    protected boolean isUvmRuntimeMode(IHidEvaluationGuardian guardian)
    {
      return (guardian != null) && (guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB);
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
                    (thread.isSchedulerStopped() || thread.isTerminated()))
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
                if (thread != null && thread.needsRefresh())
                {
                  if(!isRerunRequested())
                    {
                      this.guardian.endEvalScope(this);
                      return ELParamValueScope.EMPTY;
                  }
                  thread.setNeedsRefresh(false);
                    setRerunRequested(false);

                    if (thread.getImpl() != null)
                    { 
                      throw HidEvalJumpStatementException.HidEvalHotSwapRerunException.INSTANCE;
                  }
                }
                
                if ((thread != null) &&
                    (thread.isSuspended()))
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
                    
                    return ELParamValueScope.ILLEGAL;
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
                                
                // As in runScope, a statement without a value (an empty one) ends the run; a
                // completed block or loop answers ILLEGAL and the run goes on.
                if (ELUtils.isEmptyParamValue(XUtils.getScopeValue(scope)))
                {
                    return ELParamValueScope.EMPTY;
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
        
        return ELParamValueScope.ILLEGAL;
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
            IHidObject newobj = ((XSeqBlockEvalScope)this).getCurrentValue();
            if ((newobj != null) && (obj != newobj))
            {
              this.guardian.setLineNumber(XUtils.getObjectLine(obj));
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
            return ELUtils.evaluateHidObject(obj, this.evaluator, this.context, this.guardian.copy());
          }
        }
        finally {
          this.guardian.callbackEndStatement(activeThread, obj);
        }
        // foreach/forever loops are evaluated after the statement callback has ended
        return ELUtils.evaluateHidObject(obj, this.evaluator, this.context, this.guardian.copy());
      }

    protected abstract boolean isLoop();

    protected boolean supportsRestart()
    {
        return false;
    }
    
    public boolean isHotSwapped()
    {
        return this.hotSwapped;
    }
    
    public void markHotSwapped()
    {
        this.hotSwapped = true;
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

    public String getScopeName()
    {
        return null;
    }
}
