/*
 * Implements severity message tasks on top of $display formatting. The constructor fixes the
 * default radix at 10 and remembers the severity. invokeOn joins the arguments into a format
 * string, builds the message with that severity and sends it through the guardian's
 * dollar_display. The call yields UNDEFINED.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarMessage extends XVlogDollarDisplay {
  
  private XVlogMethodValueHolder.SeverityTask severityTask;
  
  public XVlogDollarMessage(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef,
      boolean underConstructor, SeverityTask severityTask) {
    super(factory, namedElement, panel, thisObjRef, 10, underConstructor, true);
    this.severityTask = severityTask;
  }
  
  @Override
  public void updateValue(String field, IRfNamedElement hid, IELParamValue value, boolean isClone) {
    // Argument values are kept as given under their field name for the later join.
    putValueDirectly(field, value);
  }
  
  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    // All arguments, starting at index 0, are joined into the single text that buildMessage
    // receives.
    String format = joinArguments(argumentValues, 0, 10, evaluator);
    // When isOpt2Enabled is true, INFO replaces the stored severity for this call only; the
    // severityTask field itself is never changed.
    boolean reportInfoMsg = getFactory().isOpt2Enabled();
    IHidEvaluationGuardian guardian = getFactory().getGuardian(false);
    guardian.dollar_display(buildMessage(hidOperator, evaluator, guardian, format,
        reportInfoMsg ? SeverityTask.INFO : severityTask).toString(), false);
    return IELParamValue.UNDEFINED;
  }
}
