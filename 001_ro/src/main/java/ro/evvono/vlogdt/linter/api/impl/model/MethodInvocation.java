/*
 * Concrete call-site wrapper that also resolves the called method and lists the texts of the
 * actual arguments. Both getMethod and getArguments work only when the called element is an
 * RfFunction; otherwise they return null and an empty list.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IMethod;
import ro.evvono.vlogdt.linter.api.model.IMethodCall;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Wrapper for {@link MethodCall}
 *
 */
public class MethodInvocation extends MethodCallWrapper implements IMethodCall {

	public MethodInvocation(APIFactory factory, MethodCall call, ParserPath path, IRfNamedElement enclosing) {
		super(factory, call, path, enclosing);
	}

	public IMethod getMethod() {
		if (getMethodElement() instanceof RfFunction) {
			return getFactory().getMethodFactory().create((RfFunction) getMethodElement());
		} else return null;
	}
	
	public String toString() {
		// Prints the nice string of the whole method identifier, which can differ from getName.
		return new StringBuilder("method call: ").append(HidUtils.toNiceString(getCall().methodHidObject)).toString();
	}

	@Override
	public List<String> getArguments() {
		if (!(getMethodElement() instanceof RfFunction)) {
			return new ArrayList<String>();
		}
		// Actual values are keyed by the formal argument elements of the called function.
		Map<?, ?> argsMap = getCall().argumentValuesMapRaw;
		if (argsMap == null) {
			return new ArrayList<String>();
		}
		List<? extends IRfFieldElement> formalArgs = ((RfFunction) getMethodElement()).getArguments();
		List<String> actualArgs = new ArrayList<String>();
		// Walking the formals keeps declaration order. A formal missing from the map is skipped,
		// and one mapped to null adds an empty string: formals a, b, c with the map {a: x, c:
		// null} give [x, ""].
		for (IRfFieldElement arg : formalArgs) {
			if (argsMap.containsKey(arg)) {
				if (argsMap.get(arg) != null) {
					String v = HidUtils.toNiceString((IHidObject) argsMap.get(arg));
					actualArgs.add(v);
				} else {
					actualArgs.add("");
				}
			} 
		}

		return actualArgs;
	}
}
