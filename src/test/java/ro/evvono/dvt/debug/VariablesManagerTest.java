/*
 * Drives VariablesManager through scopes, variables and evaluate requests against a stack frame
 * put in ThreadsManager.framesById under id 1. The frame is built by reflection around two
 * proxies: an evaluator that answers createVariables with the given variables, and a hid evaluator
 * that answers debuggerGetVariables with an empty map. Both managers are singletons, so the frame
 * map and the variable references are cleared after each test.
 */
package ro.evvono.dvt.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.lsp4j.debug.EvaluateArguments;
import org.eclipse.lsp4j.debug.ScopesArguments;
import org.eclipse.lsp4j.debug.VariablesArguments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpEvaluator;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

class VariablesManagerTest {

	@AfterEach
	void reset() {
		ThreadsManager.INSTANCE.framesById.clear();
		VariablesManager.INSTANCE.resetVariables();
	}

	@Test
	void theScopeStillListsTheFrameVariablesAfterOneIsExpanded() throws Exception {
		// rec has one child, so its value reports hasVariables as true and listing rec may give it
		// a reference of its own.
		IVariable leaf = variable("bit0", null);
		IVariable record = variable("rec", new IVariable[] { leaf });
		IntrpStackFrame frame = frame(new IVariable[] { record });
		ThreadsManager.INSTANCE.framesById.put(1, frame);

		ScopesArguments scopesArgs = new ScopesArguments();
		scopesArgs.setFrameId(1);
		// The first scope's variablesReference is what a client passes to variables to list the
		// frame's variables.
		int scopeReference = VariablesManager.INSTANCE.scopes(() -> false, scopesArgs).getScopes()[0].getVariablesReference();
		VariablesArguments args = new VariablesArguments();
		args.setVariablesReference(scopeReference);
		assertEquals("rec", VariablesManager.INSTANCE.variables(() -> false, args).getVariables()[0].getName());

		// the frame's scope is listed again, after "rec" got a reference of its own
		assertEquals("rec", VariablesManager.INSTANCE.variables(() -> false, args).getVariables()[0].getName());
	}

	@Test
	void evaluatingWithoutAFrameGivesAnEmptyResponse() {
		EvaluateArguments args = new EvaluateArguments();
		args.setExpression("a");
		assertNull(VariablesManager.INSTANCE.evaluate(() -> false, args).getResult());
	}

	/**
	 * Each proxy answers only the methods it lists and null for everything else. The value string
	 * is always 0, and hasVariables is true exactly when children is not null.
	 */
	private static IVariable variable(String name, IVariable[] children) {
		IValue value = (IValue) Proxy.newProxyInstance(IValue.class.getClassLoader(), new Class<?>[] { IValue.class },
				(p, m, a) -> switch (m.getName()) {
				case "getValueString" -> "0";
				case "hasVariables" -> children != null;
				case "getVariables" -> children;
				default -> null;
				});
		return (IVariable) Proxy.newProxyInstance(IVariable.class.getClassLoader(), new Class<?>[] { IVariable.class },
				(p, m, a) -> switch (m.getName()) {
				case "getName" -> name;
				case "getReferenceTypeName" -> "int";
				case "getValue" -> value;
				default -> null;
				});
	}

	/**
	 * Among the declared constructors, the one with ten parameters is chosen, falling back to the
	 * first one. setAccessible allows it to be called whatever its visibility.
	 */
	private static IntrpStackFrame frame(IVariable[] variables) throws Exception {
		IHidEvaluator hid = (IHidEvaluator) Proxy.newProxyInstance(IHidEvaluator.class.getClassLoader(),
				new Class<?>[] { IHidEvaluator.class }, (p, m, a) -> m.getName().equals("debuggerGetVariables") ? Collections.emptyMap() : null);
		IIntrpEvaluator evaluator = (IIntrpEvaluator) Proxy.newProxyInstance(IIntrpEvaluator.class.getClassLoader(),
				new Class<?>[] { IIntrpEvaluator.class }, (p, m, a) -> m.getName().equals("createVariables") ? variables : null);
		Constructor<?> c = IntrpStackFrame.class.getDeclaredConstructors()[0];
		for (Constructor<?> k : IntrpStackFrame.class.getDeclaredConstructors()) {
			if (k.getParameterCount() == 10) {
				c = k;
			}
		}
		c.setAccessible(true);
		// Of the ten arguments, only the fourth (1), the hid proxy, the name frame, the evaluator
		// and the two false flags are given; the rest are null.
		return (IntrpStackFrame) c.newInstance(null, null, null, 1, null, hid, "frame", false, evaluator, false);
	}
}
