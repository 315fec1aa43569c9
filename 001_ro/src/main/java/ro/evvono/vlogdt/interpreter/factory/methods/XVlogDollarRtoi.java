/*
 * Evaluates a call that converts a real argument to a 32-bit integer value. Arguments arrive
 * through updateValue, and invokeOn reads the one named real_val back. It picks one of three
 * outcomes: a zero vector when the value is undefined, a sized conversion when it holds a real
 * number, and the value itself otherwise.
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
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarRtoi extends XVlogMethodValueHolder {
	public XVlogDollarRtoi(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType, IELParamValue enclosing,
		XInstValueHolder instanceScope, boolean isStaticHolder) {
		super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement formalArgument, IHidObject argValueObject) {
		return null;
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue newResult, boolean asDeclaration) {
		// Stores the argument unchanged under its name so getValueDirectly can find it during
		// invokeOn.
		putValue(name, newResult);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String, ArgumentInfo> specifiedArgumentValues) {
		IELParamValue realVal=getValueDirectly("real_val");
		// A missing argument, or one with no known number, gives zero over bits 31 down to 0
		// rather than an error.
		if(ELUtils.isUndefined(realVal) || DVTNumber.isNullOrUndefined(realVal.getNumber())) {
			return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.ZERO));
		}
		// Only real numbers are converted; the sized result uses the same 32-bit width and leading
		// flag as the zero case, so both paths produce alike-shaped vectors.
		if (realVal.getNumber() instanceof VlogAbstractRealNumber) {
			return ParamValueNumber.ofNumber(((VlogAbstractRealNumber)realVal.getNumber()).toSizedBitVector(true, 32));
		}
		// was a value of type integral
		return realVal;
	}
}
