/*
 * Answers the simulator tool-version query with the version string reported by the plugin
 * singleton, converted into an interpreter value by ELUtils.parseParamValue. Call arguments and
 * holder state are ignored. The result therefore depends only on DVTPlugin.getInstance() at the
 * moment of the call.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Returns the version of the simulation tool in use. A single-line string that may
 * contain spaces. Suggested format: "Version, OS Platform, release date"
 */
public class XUvmDpiGetToolVersionC extends XVlogMethodValueHolder {
  /**
   * Passes all five construction arguments unchanged to XVlogMethodValueHolder.
   */
  public XUvmDpiGetToolVersionC(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType,
                                IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
    super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
  }

  /**
   * None of the three parameters are read.
   */
  @Override
  public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String,
      HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {

    // The version is fetched on every call rather than stored, so each call reflects the plugin
    // instance current at that time.
    return ELUtils.parseParamValue(DVTPlugin.getInstance().getVersion());
  }
}
