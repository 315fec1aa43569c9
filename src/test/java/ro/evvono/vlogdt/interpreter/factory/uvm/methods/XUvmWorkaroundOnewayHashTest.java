/*
 * Evaluates the uvm_oneway_hash workaround for the one-character string "a" with seed 5 and checks
 * the result as a long. A stub core factory sets up the Verilog factory. An anonymous subclass of
 * the method answers every member lookup with a fixed number. Because of this, the polynomial
 * constant and the global seed come from the override rather than from a compiled UVM package.
 * Both arguments are put directly on the method before invokeOn, which is called with null
 * arguments.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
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
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * uvm_oneway_hash: the CRC register of the string, inverted and byte-swapped in its low 32 bits,
 * plus the seed.
 */
class XUvmWorkaroundOnewayHashTest {

	/**
	 * Wraps a long in a [31:0] bit vector, given as a number parameter value.
	 */
	private static IELParamValue number(long value) {
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(value)));
	}

	@Test
	void hashIsTheInvertedByteSwappedRegisterPlusTheSeed() {
		// Unlike the regcomp test, this stub does not override getGuardian.
		XValueHolderFactory core = new XValueHolderFactory(null, null, false) {
			@Override protected IRfNamedElement createLogicElement() { return null; }
			@Override public IProject getProject() { return null; }
			@Override public XValueHolder getStaticHolder(XNamedElement xNamed, XInstValueHolder inst) { return null; }
		};
		XVlogValueHolderFactory factory = new XVlogValueHolderFactory();
		factory.initFrom(core);
		// The method's element is the predefined bit type.
		XUvmWorkaroundOnewayHash hash = new XUvmWorkaroundOnewayHash(factory, XNamedElement.create(RfBitVectorScalarType.BIT, null), null, null, false) {
			// Any member name other than UVM_STR_CRC_POLYNOMIAL resolves to 5, not only the global
			// seed.
			@Override
			public ELParamValueScope resolveMember(String name, IRfNamedElement child, boolean derivedContext, boolean skipNonVirtual,
					boolean forType, boolean derivedBehavior, IHidEvaluationGuardian guardian) {
				// uvm_global_random_seed is 5; UVM_STR_CRC_POLYNOMIAL is 32'h04c11db6
				return ELParamValueScope.create(number(name.equals("UVM_STR_CRC_POLYNOMIAL") ? 0x04c11db6L : 5L), null);
			}
		};
		// The input string "a" is passed as a bit vector built from the string.
		hash.putValueDirectly("string_in", ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofString("a")));
		// The seed argument uses the same [31:0] form as the stubbed members.
		hash.putValueDirectly("seed", number(5));

		// the register for "a" is 0x3d8212e8: inverted and byte-swapped 0x17ed7dc2, plus 5
		assertEquals(0x17ed7dc7L, hash.invokeOn(null, null, null).getBigValue().longValue());
	}
}
