package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Scope for an event control such as @(...). It re-evaluates the watched values each step and ends
 * once they change in a triggering way.
 */
public class XEventControlEvalScope extends XEvalScope
{
  protected boolean triggered = false;
    private List<IHidOperator.XEventControl> eventControls;
    private List<IHidOperator.XEventControlValue> eventControlValues;
    

  public XEventControlEvalScope(HidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian)
    {
      super(null, operator, evaluator, context, guardian);

    this.eventControls = operator.xEventControls(this.guardian);
    }

    @Override
  protected ELParamValueScope evaluateObject(IHidObject obj)
    {
        XThread activeThread = this.guardian.getActiveThread();
        if (waitForEvents(activeThread))
        {
            activeThread.stopWaiting();

            return ELParamValueScope.EMPTY;
        }
        else
        {
            activeThread.setWaiting(true);
            
            return ELParamValueScope.EMPTY;
        }
    }

    /**
     * Returns true once the event fired or the scope ended. Otherwise it stores the current values
     * as the baseline and registers the thread to wake on them, then returns false.
     */
    public boolean waitForEvents(XThread thread)
  {
    if (ended) {
      return true;
    }

    if (this.eventControls == null) {
      return false;
    }

    try
    {
      List evCtrlValueNewer = this.operator.xEventControlValues(this.eventControls, this.evaluator, this.context, this.guardian);
      // The first sample only sets the baseline; an event can only trigger by comparison against
      // an earlier sample.
      if (this.eventControlValues == null)
      {
        this.triggered = false;
      }
      else
      {
              this.triggered = this.operator.xEventTriggered(this.eventControlValues, evCtrlValueNewer, this.guardian);
        if (this.triggered) {
          return true;
        }
      }
          // The baseline is refreshed only when no trigger fired, so eventControlValues stays
          // index-aligned with eventControls for the registration below.
          this.eventControlValues = evCtrlValueNewer;
      }
        catch (IELParamValue.BBoxEvaluationException e)
        {
            // If a value cannot be evaluated, the scope keeps waiting and the thread is not
            // registered.
            return false;
        }

        
        // register the thread as waiting on every value the event controls depend on
        XValueHolderFactory factory = this.guardian.getFactory();
        XValueHolderFactory.WaitingThread wt = new XValueHolderFactory.WaitingThread(thread, false);
      for (int j = 0; j < this.eventControls.size(); j++)
      {
      IHidOperator.XEventControl evCtrl = (IHidOperator.XEventControl)this.eventControls.get(j);
    
      for(Hid loopHid : evCtrl.hids)
      {
        if(loopHid == Hid.EVALUATE_SKIP_HID)
          continue;
        
        // The control's own object registers on its sampled original value. For
        // access-with-arguments controls, a part with a parent registers on the parent container
        // value; a part without one registers on its own result value.
        if (loopHid == evCtrl.hidObject)
        {
          factory.registerWaitingThread(((IHidOperator.XEventControlValue)this.eventControlValues.get(j)).original, wt);
        }
        else if (HidUtils.isHidAccessArgs(evCtrl.hidObject))
        {
          HidAccess hasParent = ((Hid)loopHid).getParentAccess();
          if (hasParent == null)
          {
            IELParamValue arrayValue = (IELParamValue) ELUtils.evaluate((IHidObject) loopHid, this.evaluator, (BitVectorContext) null, this.guardian).resultValue;
            factory.registerWaitingThread(arrayValue, wt);
          }
          else
          {
            IELParamValue arrayValue = ELUtils.evaluate((IHidObject) hasParent, this.evaluator, (BitVectorContext) null, this.guardian).value;
            
            factory.registerWaitingThread(arrayValue, wt);
          }
        }
        else
        {
          IELParamValue arrayValue = ELUtils.evaluate((IHidObject) loopHid, this.evaluator, (BitVectorContext) null, this.guardian).value;
          arrayValue = XUtils.resolveValue(arrayValue, true);
          
          factory.registerWaitingThread(arrayValue, wt);
        }
      }
      }

      return false;
    }

    @Override
    protected IHidObject nextObject()
    {
        if (ended)
        {
            return null;
        }
    else if (this.triggered)
        {
            return null;
        }
        
        return this.operator;
    }

    @Override
    protected boolean isLoop()
    {
        return false;
    }
}
