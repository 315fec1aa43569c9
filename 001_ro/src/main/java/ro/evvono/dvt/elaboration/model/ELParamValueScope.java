/*
 * Pairs an IELParamValue with the IHidEvaluator it was obtained from, so evaluation can both read
 * the value and write updates back through its holder. Factories map null to null and the EMPTY
 * and UNDEFINED sentinels to the shared EMPTY and ILLEGAL scopes. For any other value they build
 * either a plain scope or a private subclass that also carries a name and an IHidObject. apply
 * performs an operator update on the value, wakes waiting simulation threads, pushes the change
 * out through enclosing value holders and reports the access to the guardian. The remaining
 * methods let constraint code check whether an array's size or sum can be computed by a given
 * XCModel.
 */
package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;

public class ELParamValueScope
{
  /**
   * Shared singletons; create returns EMPTY and ILLEGAL for the matching sentinel values instead
   * of allocating a new scope.
   */
  public static final ELParamValueScope EMPTY = new ELParamValueScope(IELParamValue.EMPTY, null);
  public static final ELParamValueScope ILLEGAL = new ELParamValueScope(IELParamValue.UNDEFINED, null);
  public static final ELParamValueScope DEFAULT = new ELParamValueScope(IELParamValue.BBOX, null);
  /**
   * The result of a step that produces no value (a trigger, a delay, an assignment step).
   */
  public static final ELParamValueScope NOT_SET = new ELParamValueScope(IELParamValue.VOID, null);

  /**
   * Public and mutable: apply may replace evaluator with an enclosing holder while propagating an
   * update.
   */
  public IELParamValue value;
  public IHidEvaluator evaluator;

  /**
   * Adds a label that getName returns; create builds this kind when no IHidObject is given.
   */
  private static class ELParamValueScope_Element extends ELParamValueScope
  {
    public String name;
    private ELParamValueScope_Element(IELParamValue value, IHidEvaluator evaluator, String name)
    {
      super(value, evaluator);
      this.name = name;
    }

    @Override
    public String getName()
    {
      return name;
    }
  }

  /**
   * Also carries the IHidObject passed to create and exposes it through getObject.
   */
  private static class ELParamValueScope_HidObject extends ELParamValueScope_Element
  {
    public IHidObject hidObject;
    private ELParamValueScope_HidObject(IELParamValue value, IHidEvaluator evaluator, String name, IHidObject hidObject)
    {
      super(value, evaluator, name);
      this.hidObject = hidObject;
    }

    @Override
    public IHidObject getObject()
    {
      return hidObject;
    }
  }

  private ELParamValueScope(IELParamValue value, IHidEvaluator evaluator)
  {
    // A null value is rejected here, whereas the factories return null for a null target before
    // this constructor is reached.
    if(value == null)
    {
      throw new UnsupportedOperationException("Null value in ELParamValueScope");
    }

    this.value = value;
    this.evaluator = evaluator;
  }

  public DVTNumber getNumber()
  {
    return value.getNumber();
  }

  public IHidObject getObject()
  {
    return null;
  }

  public String getName()
  {
    return null;
  }

  public ELParamValueScope apply(IHidOperator operator, IELParamValue other,
                                  int optionalOperatorCount, IHidEvaluator evaluator, IHidObject hidObject, IHidEvaluationGuardian guardian)
  {
    // rev stays -1 unless the evaluator is an XValueHolder other than the instance, method,
    // clocking and modport holders checked first; its stamp is read before the update so waiting
    // threads can be scheduled against it afterwards.
    int rev = -1;
    if(evaluator.isInterpreter())
    {
      if (this.evaluator instanceof XInstValueHolder || this.evaluator instanceof XMethodValueHolder)
      {

      }
      else if (this.evaluator instanceof XInstValueHolder.XClockingValueHolder)
      {

      }
      else if (this.evaluator instanceof XInstValueHolder.XModportValueHolder)
      {

      }
      else if (this.evaluator instanceof XValueHolder)
      {
        XValueHolder vh = (XValueHolder) this.evaluator;
        rev = vh.getStamp();
      }
    }

    AtomicBoolean updated = new AtomicBoolean(false);
    // updateHidValue sets the flag when the value changed; otherwise nothing is scheduled or
    // propagated.
    value.updateHidValue(operator, other, optionalOperatorCount, updated, -1, evaluator, hidObject, guardian);
    if(updated.get())
    {
      // Threads waiting on the holder are scheduled in the Active region, and only when a stamp
      // was captured above.
      if(rev >= 0)
      {
        guardian.scheduleWaitingThreads(rev, XSimRegion.XRegionKind.Active);
      }
    }

    if(updated.get())
    {
      if(this.evaluator instanceof XValueHolder && ((XValueHolder) this.evaluator).getOuterValue() != null)
      {
        // Propagation runs only for nets and variables whose holder has an outer value.
        if(XUtils.isNetOrVariable(this.evaluator.getNamedElement()))
        {
          // propagate the update to the enclosing value holders
          XValueHolder vh = (XValueHolder) this.evaluator;
          // Each pass updates the current holder with itself as operand and then moves evaluator
          // one level out; the loop stops when evaluator is no longer an XValueHolder with an
          // outer value, leaving that last holder in evaluator.
          do
          {
            vh.updateHidValue(operator, vh, optionalOperatorCount, updated, -1, evaluator, hidObject, guardian);
            this.evaluator = vh.getOuterValue();
            if(this.evaluator instanceof XValueHolder && ((XValueHolder) this.evaluator).getOuterValue() != null)
            {
              vh = (XValueHolder) this.evaluator;
            }
          } while(this.evaluator instanceof XValueHolder && ((XValueHolder) this.evaluator).getOuterValue() != null);
        }
      }
    }

    // report the access to the guardian
    if(guardian.isInterpreter() && !guardian.isRunMode())
    {
      // The accessed element comes from the IHid when one is given, otherwise from the value, and
      // the evaluator reported is the one left after propagation.
      if(hidObject instanceof IHid)
      {
        IHid hid = (IHid) hidObject;
        if(hid == hidObject)
        {
          guardian.callbackValueAccessed(hid.getElement(), true, this.evaluator);
        }
      }
      else
      {
        guardian.callbackValueAccessed(this.value.getElement(), true, this.evaluator);
      }
    }

    // Returns this same scope, now reflecting the update, so callers can chain on it.
    return this;
  }

  public boolean isNull()
  {
    return value.isNull();
  }

  public boolean isUnknown()
  {
    return value.isUnknown();
  }

  public int getSize()
  {
    return value.getWidth();
  }

  public boolean isSigned()
  {
    return value.isSigned();
  }

  public BigInteger getBigInteger()
  {
    return value.getBigValue();
  }

  public IRfNamedElement getElement()
  {
    return value.getElement();
  }

  /**
   * Same as create with no evaluator.
   */
  public static ELParamValueScope of(IELParamValue target)
  {
    return create(target, null);
  }

  public static ELParamValueScope create(IELParamValue target, IHidEvaluator evaluator, String label, IHidObject hidObject)
  {
    if(target == null)
    {
      return null;
    }
    if(target == IELParamValue.EMPTY)
    {
      return EMPTY;
    }
    if(target == IELParamValue.UNDEFINED)
    {
      return ILLEGAL;
    }

    // Without an IHidObject the scope carries only the label.
    if(hidObject == null)
    {
      return new ELParamValueScope_Element(target, evaluator, label);
    }
    return new ELParamValueScope_HidObject(target, evaluator, label, hidObject);
  }

  public static ELParamValueScope create(IELParamValue target, IHidEvaluator evaluator)
  {
    if(target == null)
    {
      return null;
    }
    if(target == IELParamValue.EMPTY)
    {
      return EMPTY;
    }
    if(target == IELParamValue.UNDEFINED)
    {
      return ILLEGAL;
    }

    return new ELParamValueScope(target, evaluator);
  }

  public boolean canComputeSize(XCModel model, String methodName)
  {
    // A size call counts when it is made on a method holder whose outer value is an array holder,
    // or directly on an array holder; in both cases the array must be known to the model.
    if(this.evaluator instanceof XMethodValueHolder)
    {
      XMethodValueHolder mv = (XMethodValueHolder) this.evaluator;
      if(mv.getOuterValue() instanceof XArrayValueHolder)
      {
        if("size".equals(methodName))
        {
          return checkInModel(model, mv.getOuterValue());
        }
      }
    }
    if(this.evaluator instanceof XArrayValueHolder)
    {
      if("size".equals(methodName))
      {
        return checkInModel(model, (XArrayValueHolder) this.evaluator);
      }
    }
    return false;
  }

  public boolean canComputeSum(XCModel model, String methodName)
  {
    // Accepts the same two shapes as canComputeSize, but for the sum method.
    if(this.evaluator instanceof XMethodValueHolder)
    {
      XMethodValueHolder mv = (XMethodValueHolder) this.evaluator;
      if(mv.getOuterValue() instanceof XArrayValueHolder)
      {
        if("sum".equals(methodName))
        {
          return checkInModel(model, mv.getOuterValue());
        }
      }
    }
    if(this.evaluator instanceof XArrayValueHolder)
    {
      if("sum".equals(methodName))
      {
        return checkInModel(model, (XArrayValueHolder) this.evaluator);
      }
    }
    return false;
  }

  private boolean checkInModel(XCModel model, IELParamValue value)
  {
    // follow the select proxies until a value known to the model is found
    IELParamValue rootValue = value;
    // Example: if the value is not registered but its select proxy resolves to a registered value,
    // the second pass returns true; a missing proxy or a null resolved value ends the search with
    // false.
    do
    {
      if(model.isRegistered(rootValue))
      {
        return true;
      }
      XSelectProxy sp = rootValue.getSelectProxy();
      if(sp != null)
      {
        rootValue = sp.getResolvedValue();
        if(rootValue != null)
        {
          continue;
        }
      }
      break;
    } while(true);
    return false;
  }

  public XArrayValueHolder getArrayHolder(String methodName)
  {
    // Returns the same array holder that canComputeSize and canComputeSum check, without
    // consulting any model; other method names give null.
    if(this.evaluator instanceof XMethodValueHolder &&
        ((XMethodValueHolder) evaluator).getOuterValue() instanceof XArrayValueHolder &&
        ("sum".equals(methodName) || "size".equals(methodName)))
    {
      return (XArrayValueHolder) ((XMethodValueHolder) evaluator).getOuterValue();
    }

    if(this.evaluator instanceof XArrayValueHolder &&
        ("sum".equals(methodName) || "size".equals(methodName)))
    {
      return (XArrayValueHolder) evaluator;
    }

    return null;
  }
}
