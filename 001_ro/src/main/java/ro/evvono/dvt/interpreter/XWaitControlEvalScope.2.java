package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Evaluation scope for a wait statement: it either finishes at once when the condition already
 * holds, or registers the active thread with the value holder factory and blocks it.
 */
public class XWaitControlEvalScope extends XEvalScope {
  
  private IHidOperator.XEventControl       eventControl;
  private boolean                          finished         = false;
  private boolean watchesValueHolder;

    
  /**
   * Wait variant that follows one named value path inside the value holder of the event expression
   * rather than a boolean condition.
   */
  public static class XWaitCbControlEvalScope extends XWaitControlEvalScope {
    private IELParamValue                             valueHolder;
    private String                           valuePath;
    
    public XWaitCbControlEvalScope(HidOperator wait, Hid eventHid, IHidEvaluator evaluator, BitVectorContext parentBvContext, IHidEvaluationGuardian guardian) {
      super(wait, evaluator, parentBvContext, guardian);
      // The event expression is evaluated once, at construction, with a copy of the guardian;
      // later waits reuse this holder.
      valueHolder = (IELParamValue) XUtils.getValueHolder(ELUtils.evaluate((IHidObject) eventHid, evaluator, (BitVectorContext) null, guardian.copy()));
      valuePath=XUtils.getValuePath(eventHid.getElement());
    }
    
    @Override
    protected ELParamValueScope evaluateObject(IHidObject object) {
      XThread thread = guardian.getActiveThread();
      if (evaluateWait(thread)) {
        return ELParamValueScope.NONE;
      }
      
      thread.block(false);

      return ELParamValueScope.NONE;
    }
    
    @Override
    public final boolean evaluateWait(XThread thread) {
      if (this.ended) return true;
      // Marked ended before registering, so a second call returns true and the thread is not
      // registered twice.
      this.ended = true;
      IELParamValue valuePath=valueHolder.getValueDirectly(this.valuePath);
      if (valuePath == null) {
        // A plain XValueHolder with no value at the path is reported as an unconnected virtual
        // interface; other holders just fail quietly.
        if(valueHolder instanceof XValueHolder && !(valueHolder instanceof XInstValueHolder)){
          guardian.logError("Virtual interface not connected to interface instance");
        }
        return false;
      }

      XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(thread, true);
      
      XValueHolderFactory factory = guardian.getFactory();
      factory.addWaitingThread(valuePath, wt);
      return false;
    }
    
  }
  
  public XWaitControlEvalScope(final HidOperator skip, final IHidEvaluator evaluator, final BitVectorContext parentBvContext, 
      final IHidEvaluationGuardian guardian) {
    super(null, skip, evaluator, parentBvContext, guardian);
    // The wait expression is treated as a CHANGE event on the operator's left-hand value.
    eventControl=new IHidOperator.XEventControl(skip.getLHValue(), IHidOperator.XEventControlKind.CHANGE,null,null);
  }

  @Override
  protected ELParamValueScope evaluateObject(IHidObject object) {
    XThread thread = guardian.getActiveThread();
    
    if (evaluateWait(thread)) {
      return ELParamValueScope.NONE;
    }
    
    // The flag passed to block is true only for condition waits, not for waits on an event value
    // holder.
    thread.block(!this.watchesValueHolder);

    return ELParamValueScope.NONE;
  }
  
  
  public boolean evaluateWait(XThread thread) {
    if(this.ended) return true;
    if(finished) return true;
    ELParamValueScope dataHolder=ELUtils.evaluate(eventControl.hidObject, evaluator, context, guardian.copy());
    if (ELUtils.hasFailed(dataHolder)) {
      this.finished=true;
      guardian.logError("Fail to evaluate wait expression");
      return true;
    }
    
    watchesValueHolder = dataHolder.value instanceof XValueHolder.XEventValueHolder;
    
    
    if(!watchesValueHolder){
      DVTNumber dataHolderValue = dataHolder.getNumber();
      if (DVTNumber.isInvalid(dataHolderValue)) {
        this.finished=true;
        guardian.logError("Fail to evaluate wait expression");
        return true;
      }
      
      // the wait condition already holds
      if (!dataHolderValue.isUnknown() && !DVTNumber.isEqual(dataHolderValue, VlogBitVector.ZERO)) {
        this.finished=true;
        return true;
      }
    }
    
    XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(thread, true);
    XValueHolderFactory factory = guardian.getFactory();
    
    if (!watchesValueHolder) {
      // Null checks are off while evaluating the operands, since some operands may not be
      // resolvable yet; finally turns them back on even if an evaluation throws.
      guardian.setDisableNullChecks(true);
      try {
        for (Hid skipHid : eventControl.hids) {
          // Placeholder hids do not stand for a real operand and take no waiting registration.
          if (skipHid == Hid.EVALUATE_SKIP_HID) continue;
          if (skipHid.getElement() instanceof IRfMethodElement) {
            // For a method call the thread waits on the call's data holder, or on the value of the
            // object it is called on if there is one.
            if(skipHid.getParentAccess()==null){
              dataHolder = ELUtils.evaluate(skipHid, evaluator, context, guardian.copy());
              factory.addWaitingThread((IELParamValue) dataHolder.data, wt);
            }else{
              dataHolder = ELUtils.evaluate(skipHid.getParentAccess(), evaluator, context, guardian.copy());
              factory.addWaitingThread(dataHolder.value, wt); 
            }
          } else {
            dataHolder = ELUtils.evaluate(skipHid, evaluator, context, guardian.copy()); 
            factory.addWaitingThread(XUtils.resolveValueHolder(dataHolder.value, true), wt);
          }
        }
      } finally {
        guardian.setDisableNullChecks(false);
      }
    } else {
      // An event wait registers once and finishes; a later nextObject call then returns null.
      this.finished=true; 
      factory.addWaitingThread(XUtils.resolveValueHolder(dataHolder.value, true), wt);
      return false;
    }
    return false;
  }
  
  

  @Override
  protected IHidObject nextObject() {
    if(this.ended) return null;
    
    if (this.finished) {
      return null;
    }
    
    return operator;
  }

  @Override
  protected boolean isLoop() {
    // Runs at most once and is never repeated as a loop.
    return false;
  }
  
}
