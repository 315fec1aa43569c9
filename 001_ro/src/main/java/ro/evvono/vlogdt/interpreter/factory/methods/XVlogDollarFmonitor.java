/*
 * Implements $fmonitor by registering a watcher with the factory instead of printing at once.
 * invokeOn builds an anonymous HidOperator that captures the call's operator, evaluator and
 * argument map, and keeps the last seen value of each argument; addMonitor hands it to the
 * factory. On each evaluation every argument is evaluated again and stored with putValueDirectly,
 * so the inherited $fdisplay formatting, reached through formatDisplay, prints current values.
 * Output is produced only when a non-time argument differs from its last recorded value.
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

public class XVlogDollarFmonitor extends XVlogDollarFdisplay {

  public XVlogDollarFmonitor(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef,
                            int defaultRadix, boolean argsAreConstant) {
    super(factory, namedElement, panel, thisObjRef, defaultRadix, argsAreConstant, true, "$fmonitor");
  }

  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    // Values are stored unconverted under their field name, so formatting reads exactly what
    // evaluate put there.
    putValueDirectly(field, value);
  }


  @Override
  public IELParamValue invokeOn(final IHidOperator hidOperator, final IHidEvaluator evaluator, final Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {

    // This is a synthetic variadic statement with no source position (each position argument is
    // -1). Its only job is the evaluate override below, run after addMonitor registers it.
    final HidOperator op = new HidOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "$monitor",
            -1, -1, -1, -1, 0) {

      private static final long serialVersionUID = 1L;

      private IHidOperator operator;

      private IHidEvaluator argumentsEvaluator;

      private Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues;

      // Holds the last seen value for each argument key and starts empty. On the first evaluation
      // each non-time argument compares with null and counts as changed, so the first evaluation
      // prints.
      private Map<String, IELParamValue> prevValues;

      {
        // The instance initializer copies the enclosing method's final parameters into fields, so
        // each registered monitor keeps the arguments of its own call.
        this.operator = hidOperator;
        argumentsEvaluator = evaluator;
        specifiedArgumentValues = argumentValues;
        prevValues = new HashMap<String, IELParamValue>();
      }

      @Override
      public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext vectorContext, IHidEvaluationGuardian guardian) {
        boolean changed = false;
        for (Map.Entry<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> entry : specifiedArgumentValues.entrySet()) {
          IHidObject argHidObject = entry.getValue().argHidObject;
          // An argument with no expression object is neither evaluated again nor compared.
          if (argHidObject == null) {
            continue;
          }
          IELParamValue prevValue = prevValues.get(entry.getKey());
          IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObject(argHidObject, argumentsEvaluator, null, guardian));
          // The fresh value is stored before the time check, so $time, $stime and $realtime still
          // print their current values even though they never trigger output.
          putValueDirectly(entry.getKey(), value);

          // time values are displayed but do not trigger the monitor
          if (HidUtils.isHid(argHidObject) && ("$time".equals(((Hid) argHidObject).getName()) ||  
              "$stime".equals(((Hid) argHidObject).getName()) || "$realtime".equals(((Hid) argHidObject).getName()))) {
            continue;
          } 
          // Because of |=, one changed argument is enough to print, yet the loop still refreshes
          // every value and snapshot. Example: if a stays 1 and b goes from 3 to 4, changed
          // becomes true and both snapshots are updated.
          changed |= !value.equals(prevValue);
          // A copy is kept, so a later in-place change to the live value cannot alter the snapshot
          // and hide a change.
          prevValues.put(entry.getKey(), value.copyValue());          
        }
        
        if (!changed) {
          // When nothing changed, the result is ILLEGAL and no formatting is done.
          return ELParamValueScope.ILLEGAL;
        } else {
          // Formatting uses the operator and evaluator captured at registration, not those passed
          // to evaluate, and reads the values just stored.
          return ELParamValueScope.of(formatDisplay(operator, argumentsEvaluator, specifiedArgumentValues));
        }
      }

      @Override
      public int getVirtualOffset() {
        // This synthetic operator has no source offset or usage index, so both getters report -1.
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

    // Registering the operator is the call's only immediate effect; text appears on later
    // evaluations of the operator.
    getFactory().addMonitor(op);

    return IELParamValue.UNDEFINED;
  }

  /**
   * formatDisplay is needed because invokeOn is overridden here. Calling invokeOn would register
   * another monitor, while super.invokeOn reaches the $fdisplay formatting.
   */
  protected IELParamValue formatDisplay(IHidOperator hidOperator,
                                                   IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {    
    return super.invokeOn(hidOperator, evaluator, argumentValues);
  }

 }
