/*
 * Implements pushing a character back onto a file descriptor. Arguments arrive through updateValue
 * and are read back as "c" and "fd". The character's string form and the descriptor's integer go
 * to factory2.ungetc, and its integer result is returned as a bit vector.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarUngetc extends XVlogMethodValueHolder {
	
	public XVlogDollarUngetc(XVlogValueHolderFactory p_factory, XNamedElement p_namedElem, IELParamValue p_paramValue, XInstValueHolder p_member, boolean p_isMapPattern) {
		super(p_factory, p_namedElem, p_paramValue, p_member, p_isMapPattern);
	}
	
	@Override
	public void updateValue(String p_memberName, IRfNamedElement p_namedElem, IELParamValue p_val, boolean p_isMapPattern) {
		putValueDirectly(p_memberName, p_val);
	}
	
	@Override
	public IELParamValue invokeOn(IHidOperator p_operator, IHidEvaluator p_evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_namedArgs) {
		
		IELParamValue val1 = getValueDirectly("c");
		IELParamValue val2 = getValueDirectly("fd");
		
		// If either argument is missing, empty or has an undefined number, the whole call is
		// undefined, so factory2 is never reached with partial input.
		if(ELUtils.isEmptyParamValue(val2) ||
				DVTNumber.isNullOrUndefined(val2.getNumber()) ||
				ELUtils.isEmptyParamValue(val1) ||
				DVTNumber.isNullOrUndefined(val1.getNumber())) {
			return IELParamValue.UNDEFINED;
		}
		
		DVTNumber n = ELUtils.toNumber(val1);
		// The cast requires c to convert to a VlogBitVector. The result is placed in bits 8 down
		// to 0.
		val1 = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 8, 0,
				BigInteger.valueOf(factory2.ungetc(val2.getNumber().intValue2(), ((VlogBitVector)n).toStringValue(true)))));
		
		return val1;
	}	
}
