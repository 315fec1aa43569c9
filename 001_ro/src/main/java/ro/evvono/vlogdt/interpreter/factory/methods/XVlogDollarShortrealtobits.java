/*
 * Evaluates a call that turns a real argument into its 32-bit single-precision IEEE 754 bit
 * pattern. Each argument is stored by updateValue, then invokeOn reads shortreal_val back. It
 * takes the number as a float and returns its raw bits in a vector spanning bits 31 down to 0.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarShortrealtobits extends XVlogMethodValueHolder {
	public XVlogDollarShortrealtobits(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType,
		IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
		super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement formalArgument, IHidObject argValueObject) {
		return null;
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue newResult, boolean asDeclaration) {
		putValue(name, newResult);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String, ArgumentInfo> specifiedArgumentValues) {
		IELParamValue realVal=getValueDirectly("shortreal_val");
		// An undefined holder or number produces a zero result of the same 32-bit width.
		if(ELUtils.isUndefined(realVal) || DVTNumber.isNullOrUndefined(realVal.getNumber())) {
			return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.ZERO));
		}
		// Only float precision is kept here, so the bits describe the float value the number
		// yields rather than any wider value.
		float testVal= realVal.getNumber().floatValue();
		// floatToIntBits gives the raw layout, e.g. 1.0f becomes 0x3F800000. Negative inputs set
		// the sign bit, making the int and the BigInteger negative, and NaN comes back in
		// canonical form.
		int ieee754doubleFormat=Float.floatToIntBits(testVal);
		return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(ieee754doubleFormat)));
	}
}
