/*
 * Implements $bitstoshortreal: it reads the bit pattern of the bit_val argument as an IEEE 754
 * single-precision float and returns it as a shortreal. It falls back to 0.0 when the argument is
 * undefined or holds X or Z bits.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * $bitstoshortreal SV function.
 */
public class XVlogDollarBitstoshortreal extends XVlogMethodValueHolder {

	public XVlogDollarBitstoshortreal(XVlogValueHolderFactory  xVlogValueHolderFactory , XNamedElement rfNamedElement,
			IELParamValue returnedValueParam, XInstValueHolder parentScope, boolean isUvmScope) {
		super(xVlogValueHolderFactory , rfNamedElement, returnedValueParam, parentScope, isUvmScope);
	}

	/**
	 * No bit-vector context is supplied for fields of this method.
	 */
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement memberElement, IHidObject memberHiddenObject) {
		return null;
	}

	@Override
	public void updateValue(String containingFileName, IRfNamedElement details, IELParamValue newValue,
			boolean forceUpdate) {
		// Stores the value under the name passed as containingFileName; details and forceUpdate
		// are not used.
		putValueDirectly(containingFileName, newValue);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argValueScopesMap) {

		IELParamValue valueDirectly = this.getValueDirectly("bit_val");

		// An undefined argument, or one with any X or Z bit, yields 0.0 instead of a conversion.
		if (!ELUtils.isUndefined(valueDirectly) && !valueDirectly.hasXZ()) {

			// intValue keeps only the low 32 bits of the BigInteger, and those bits are read as a
			// float; for example, 0x3F800000 gives 1.0.
			float floatValue = Float.intBitsToFloat(valueDirectly.getNumber().bigIntegerValue().intValue());

			VlogShortrealNumber number = new VlogShortrealNumber(floatValue);
			return ELParamValues.ParamValueNumber.ofNumber(number);
		}

		return ELParamValues.ParamValueNumber.ofNumber(new VlogShortrealNumber(0.0F));
	}

}
