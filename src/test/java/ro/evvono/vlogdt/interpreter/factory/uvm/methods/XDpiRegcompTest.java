/*
 * Runs the uvm_dpi_regcomp interpreter method twice on the same regex text and checks that the
 * Verilog value-holder factory can map both returned values back to a compiled pattern. The
 * factory takes its state from a stub core factory. The method's element is a predefined scalar
 * type whose member lookup answers with the chandle type for every name. The regex argument is put
 * on the method directly before invokeOn, which is called with null arguments.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

/**
 * uvm_dpi_regcomp gives a handle to the compiled regex, also when the same regex text is compiled
 * again.
 */
class XDpiRegcompTest {

	@Test
	void compilingTheSameRegexTwiceGivesTwoHandles() {
		// Stub core: every overridden hook returns null except getGuardian, which returns the
		// dummy evaluation guardian.
		XValueHolderFactory core = new XValueHolderFactory(null, null, false) {
			@Override protected IRfNamedElement createLogicElement() { return null; }
			@Override public IProject getProject() { return null; }
			@Override public XValueHolder getStaticHolder(XNamedElement xNamed, XInstValueHolder inst) { return null; }
			@Override public IHidEvaluationGuardian getGuardian(boolean throwOnEvalError) { return IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN; }
		};
		XVlogValueHolderFactory factory = new XVlogValueHolderFactory();
		// The Verilog factory is set up from the stub core before it is handed to the method.
		factory.initFrom(core);
		// the import's scope, in which the chandle type is found
		IRfNamedElement scope = new RfPredefinedScalarType("uvm_dpi_regcomp", "") {
			@Override
			public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement accessScope,
					boolean includeMethods, boolean a, boolean b, boolean c, boolean d) {
				// Ignores the name and all flags and always returns the chandle type.
				return RfPredefinedScalarType.CHANDLE;
			}
		};
		XDpiRegcomp regcomp = new XDpiRegcomp(factory, XNamedElement.create(scope, null), null, null, false);
		// The regex is passed as a number-valued parameter built from the string "a.c".
		regcomp.putValueDirectly("regex", ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofString("a.c")));

		IELParamValue first = regcomp.invokeOn(null, null, null);
		// A second call with the regex text unchanged.
		IELParamValue second = regcomp.invokeOn(null, null, null);

		// getPattern resolves each returned handle; both results must be non-null.
		assertNotNull(factory.getPattern(first));
		assertNotNull(factory.getPattern(second));
	}
}
