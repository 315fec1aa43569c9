/*
 * Factory contract that takes integer and string options and has an init step, and then exposes
 * its server, packs array values into an int, reports whether a unique name is loaded, finds
 * methods by path, and evaluates method call statements together with their map of argument info.
 * No order of calls is set by the interface itself.
 */
package ro.evvono.dvt.interpreter.dpi;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

public interface IXSystemCFactory {

    int packArray(XArrayValueHolder valueHolder);

    void setIntOption(String key, int value);

    void setStringOption(String key, String value);

    void setIntValue(String key, int value);

    void init();

    IXCServer getServer();

    boolean isLoaded(String uniqueName);

    IELParamValue evaluateCall(HidEvalCenter.MethodCallStatement methodCallExpression, IHidEvaluator evaluator,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> hidParams);

    IRfMethodElement findMethod(String methodPath);
}
