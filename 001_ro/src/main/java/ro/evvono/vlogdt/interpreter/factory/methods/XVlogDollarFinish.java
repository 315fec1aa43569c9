/*
 * Implements the $finish system task. When the guardian has extra debug info enabled, invokeOn
 * first prints and clears the collected statistics. It then logs a "$finish call." warning unless
 * quiet mode is set, and asks the guardian to finish. The call always yields UNDEFINED.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFinish extends XVlogMethodValueHolder {

  public XVlogDollarFinish(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue panel, XInstValueHolder thisObjRef, boolean underConstructor) {
    super(factory, namedElement, panel, thisObjRef, underConstructor);
  }

  @Override
  public IELParamValue invokeOn(IHidOperator hidOperator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
    // The statistics are dumped before finishing, so they cover everything gathered up to this
    // call.
    if (getFactory().getGuardian(false).isAddExtraDebugInfo()) {
      XUtils.printStatsAndClear();
    }

    IXRunBuildPhaseHandler phaseHandler = getFactory().simulator.getRunBuildPhaseHandler();
    // The checks short-circuit in order. A missing handler or a missing setup counts as not quiet,
    // so the warning is logged; only an existing setup that reports quiet suppresses it.
    if (phaseHandler == null || phaseHandler.getElaborationSetup() == null || !phaseHandler.getElaborationSetup().isQuiet()) {
      getFactory().getGuardian(false).logWarning("$finish call.", true);
    }
    getFactory().getGuardian(false).dollar_finish(false);
    return IELParamValue.UNDEFINED;
  }

}
