/*
 * Implements $monitor as a watcher that the factory evaluates repeatedly. invokeOn wraps the
 * call's operator, evaluator and arguments in an anonymous HidOperator, registers it with
 * addMonitor and returns UNDEFINED. Each evaluation first checks factory2.isMonitorOn, which
 * $monitoroff clears through monitorOff. It then evaluates every argument again, stores the values
 * for formatting and compares them with per-argument snapshots. Text is formatted through the
 * inherited $display logic only when a non-time argument changed.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarMonitor extends XVlogDollarDisplay {

  public XVlogDollarMonitor(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef,
                            int defaultRadix, boolean argsAreConstant) {
    super(factory, namedElement, panel, thisObjRef, defaultRadix, argsAreConstant, true);
  }

  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    // Values go straight into the holder under their field name, where the $display formatting
    // reads them.
    putValueDirectly(field, value);
  }


  @Override
  public IELParamValue invokeOn(final IHidOperator hidOperator, final IHidEvaluator evaluator, final Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {

    // The operator has no source location (each position is -1). Only its evaluate override
    // matters once it is registered.
    final HidOperator op = new HidOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "$monitor",
            -1, -1, -1, -1, 0) {

      private static final long serialVersionUID = 1L;

      private IHidOperator operator;

      private IHidEvaluator argumentsEvaluator;

      private Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues;

      // Holds the last recorded value for each argument key and starts empty. The first evaluation
      // therefore treats every non-time argument as changed and prints.
      private Map<String, IELParamValue> prevValues;

      {
        // The instance initializer copies the enclosing method's final parameters into fields, so
        // each monitor keeps its own call's arguments.
        this.operator = hidOperator;
        argumentsEvaluator = evaluator;
        specifiedArgumentValues = argumentValues;
        prevValues = new HashMap<String, IELParamValue>();
      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext vectorContext, IHidEvaluationGuardian guardian) {
        // $monitor is activated when at least one of its non-constant arguments changes.
        // If two or more arguments change at the same simulation time,
        // $monitor displays a formatted single line.
        // If an argument is an expression, $monitor monitors the value of it.       
        
        if(!factory2.isMonitorOn()){
          // While reporting is off, no argument is evaluated or stored, so the snapshots keep
          // their older values. Example: if x goes from 0 to 5 while off, the first evaluation
          // after reporting resumes sees 5 against 0 and prints.
          return ELParamValueScope.ILLEGAL;
        }
        
        
        boolean changed = false;
        for (Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> entry : specifiedArgumentValues.entrySet()) {
          IHidObject argHidObject = entry.getValue().argHidObject;
          if (argHidObject == null) {
            // Arguments without an expression object are skipped entirely.
            continue;
          }
          IELParamValue prevValue = prevValues.get(entry.getKey());
          IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObject(argHidObject, argumentsEvaluator, null, guardian));
          // Storing happens before the time check, so time arguments print their current value
          // without triggering output.
          putValueDirectly(entry.getKey(), value);

          // time values are displayed but do not trigger the monitor
          if (HidUtils.isHid(argHidObject) && ("$time".equals(((Hid) argHidObject).getName()) ||  
              "$stime".equals(((Hid) argHidObject).getName()) || "$realtime".equals(((Hid) argHidObject).getName()))) {
            continue;
          } 
          // One differing argument is enough, but the loop continues so that every snapshot stays
          // current.
          changed |= !value.equals(prevValue);
          // A copy is stored, so mutating the live value later cannot make the comparison miss a
          // change.
          prevValues.put(entry.getKey(), value.copyValue());          
        }
        
        if (!changed) {
          return ELParamValueScope.ILLEGAL;
        } else {
          // Formatting uses the operator and evaluator captured at registration together with the
          // values just stored.
          return ELParamValueScope.of(formatDisplay(operator, argumentsEvaluator, specifiedArgumentValues));
        }
      }

      @Override
      public int getVirtualOffset() {
        return -1;
      }

      @Override
      public int getUsageIndex() {
        return -1;
      }

      @Override
      public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
      }

    };

    getFactory().addMonitor(op);

    return IELParamValue.UNDEFINED;
  }

  /**
   * invokeOn is overridden here, and calling it would register another monitor. This helper
   * reaches the parent's $display formatting through super.
   */
  protected IELParamValue formatDisplay(IHidOperator hidOperator,
                                                   IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {    
    return super.invokeOn(hidOperator, evaluator, argumentValues);
  }

 }
