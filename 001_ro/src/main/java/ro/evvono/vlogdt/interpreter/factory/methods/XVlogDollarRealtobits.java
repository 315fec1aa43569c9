/*
 * Evaluates a call that turns a real argument into its 64-bit IEEE 754 bit pattern. The
 * interpreter hands each argument to updateValue, and invokeOn later reads the one named real_val
 * back from this same holder. Arguments therefore have to be stored before invokeOn runs.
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

public class XVlogDollarRealtobits extends XVlogMethodValueHolder {
	public XVlogDollarRealtobits(XVlogValueHolderFactory factoryContributor, XNamedElement xAssociatedType,
		IELParamValue enclosing, XInstValueHolder instanceScope, boolean isStaticHolder) {
		super(factoryContributor, xAssociatedType, enclosing, instanceScope, isStaticHolder);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement formalArgument, IHidObject argValueObject) {
		return null;
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue newResult, boolean asDeclaration) {
		// Keeps every argument under its formal name without conversion; element and asDeclaration
		// are not consulted.
		putValue(name, newResult);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator hidObject, IHidEvaluator argumentsEvaluator, Map<String, ArgumentInfo> specifiedArgumentValues) {
		IELParamValue realVal=getValueDirectly("real_val");
		// Both the holder and its number are checked, so an undefined argument or value yields a
		// zero vector over bits 63 down to 0 instead of failing.
		if(ELUtils.isUndefined(realVal) || DVTNumber.isNullOrUndefined(realVal.getNumber())) {
			return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 63, 0, BigInteger.ZERO));
		}
		double testVal= realVal.getNumber().doubleValue2();
		// doubleToLongBits packs sign, exponent and fraction into one long, e.g. 1.0 gives
		// 0x3FF0000000000000. A negative real sets the sign bit, so the long and the BigInteger
		// built from it are negative, and every NaN collapses to one canonical pattern.
		long ieee754doubleFormat=Double.doubleToLongBits(testVal);
		return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 63, 0, BigInteger.valueOf(ieee754doubleFormat)));
	}
}
