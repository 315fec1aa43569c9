/*
 * Implements $itor: it converts the integer in the int_val argument to a real number. It returns
 * 0.0 when the argument is undefined or holds X or Z bits.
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
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * $itor SV function.
 */
public class XVlogDollarItor extends XVlogMethodValueHolder {

	public XVlogDollarItor(XVlogValueHolderFactory  xVlogValueHolderFactory , XNamedElement rfNamedElement,
			IELParamValue returnedValueParam, XInstValueHolder parentScope, boolean isUvmScope) {
		super(xVlogValueHolderFactory , rfNamedElement, returnedValueParam, parentScope, isUvmScope);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement memberElement, IHidObject memberHiddenObject) {
		// No bit-vector context is supplied for fields of this method.
		return null;
	}

	@Override
	public void updateValue(String containingFileName, IRfNamedElement details, IELParamValue newValue,
			boolean forceUpdate) {
		// Stores the value under the name passed as containingFileName; details and forceUpdate
		// are not used.
		putValueDirectly(containingFileName, newValue);
	}

	/**
	 * Reports the call as pure; invokeOn computes its result from int_val alone.
	 */
	public boolean isPureFunction() {
		return true;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argValueScopesMap) {

		IELParamValue valueDirectly = this.getValueDirectly("int_val");

		if (!ELUtils.isUndefined(valueDirectly) && !valueDirectly.hasXZ()) {

			// The number's doubleValue2 is wrapped as a real, so an int_val of 5 gives 5.0.
			return ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.of(valueDirectly.getNumber().doubleValue2()));
		}

		return ELParamValues.ParamValueNumber.ofNumber(new VlogRealNumber(0.0));
	}
}
