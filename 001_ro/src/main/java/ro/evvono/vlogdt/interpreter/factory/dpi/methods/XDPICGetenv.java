/*
 * Evaluates the getenv DPI call inside the interpreter. It takes the first call argument's value
 * as a variable name, looks it up in the project's merged environment variables, and returns the
 * text as a parameter value.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.methods;

import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * DPI method getenv
 */
public class XDPICGetenv extends XVlogMethodValueHolder {

	public XDPICGetenv(XVlogValueHolderFactory factory, XNamedElement name, IELParamValue value, XInstValueHolder parent,
			boolean virtual) {
		super(factory, name, value, parent, virtual);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator callingFrame,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> originalArgumentsMap) {

		// Only the first entry of the argument map is read, and an empty map makes next() throw
		// NoSuchElementException.
		String envName = ELUtils.toDisplayString(
				XUtils.getScopeValue(originalArgumentsMap.values().iterator().next().argValueScope));

		// The lookup uses the variables merged for the factory's project, not just the process
		// environment.
		String value = BuildConfigManager.getMergedEnvVars(getFactory().getProject()).get(envName);

		// A variable that is not set yields the same result as one set to an empty string, so
		// callers cannot tell the two apart.
		return value == null ? ELUtils.parseParamValue("") : ELUtils.parseParamValue(value);
	}
}
