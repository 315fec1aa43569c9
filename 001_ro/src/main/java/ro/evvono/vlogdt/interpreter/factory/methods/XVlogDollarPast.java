/*
 * Evaluates $past(expression, number_of_ticks) by reading stored earlier samples of the expression
 * from the enclosing instance value holder. invokeOn first handles a simulation time of zero or
 * less. It then walks outer values up to the instance and reads an occurrence counter stored under
 * an "occurence@" name. It subtracts the tick count and fetches the sample named by
 * XUtils.makePrevName at the resulting index. Missing data is logged through the factory's
 * guardian and yields UNDEFINED, while an index before the first sample falls back to the default
 * sampled value.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Interpreter value holder for the $past system function.
 * Past values are looked up in the enclosing instance value holder.
 */
public class XVlogDollarPast extends XVlogMethodValueHolder {

	
	public XVlogDollarPast(XVlogValueHolderFactory factory, XNamedElement parent, IELParamValue paramValue, XInstValueHolder ownerInst, boolean isStatic) {
		super(factory, parent, paramValue, ownerInst, isStatic);
	}

	

	/**
	 * Returns null for every field, so callers get no bit-vector context from this holder.
	 */
	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject onFactoryHid) {
		return null;
	}
	
	/**
	 * Argument values are stored directly under their name, with no field-specific handling.
	 */
	@Override
	public void updateValue(String name, IRfNamedElement field,
			IELParamValue fieldValue, boolean isStatic) {
		putValueDirectly(name, fieldValue);
	}
	
	
	@Override
	public IELParamValue invokeOn(IHidOperator eval, IHidEvaluator hidParent, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		
		HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo = args.get("expression");
		
		IHidEvaluationGuardian guardian = getFactory().getGuardian(false);

		if (getFactory().getSimTime().signum() <= 0) {
			// No simulation time has elapsed yet, so the default sampled value is used
			return XSampleValueUtils.sampleDefaultValue(argInfo.argHidObject, hidParent, guardian);
		}

		// Only value-holder evaluators have outer values that can be walked, so any other
		// evaluator yields UNDEFINED.
		if (!(hidParent instanceof XValueHolder)) {
			return IELParamValue.UNDEFINED;
		}
		final XValueHolder evalXParent = (XValueHolder)hidParent;

		// Walk up the parents until the enclosing instance holder is found
		XValueHolder tmpXParent = evalXParent;
		// The loop stops at the first XInstValueHolder. If an outer value is not itself a value
		// holder, the chain breaks and the result is UNDEFINED.
		while (!(tmpXParent instanceof XInstValueHolder)) {
			
			IELParamValue parParamVal = tmpXParent.getOuterValue();
			if (!(parParamVal instanceof XValueHolder))
				return IELParamValue.UNDEFINED;
			
			tmpXParent = (XValueHolder)parParamVal;
		}
		final XInstValueHolder xInst = (XInstValueHolder)tmpXParent;
		
		// The counter key is the previous-value name at index 0, prefixed with "occurence@". Its
		// number becomes the starting index into the stored samples.
		String nenoutElName = "occurence@" + XUtils.makePrevName(argInfo.argHidObject, 0);
		IELParamValue nrOccurencesParam = xInst.getValueDirectly(nenoutElName);
		
		if (ELUtils.isEmptyParamValue(nrOccurencesParam)) {
			guardian.logError("Fail to determine number of clocking events when evaluation $past in scope '" + xInst + "'");
			return IELParamValue.UNDEFINED;
		}
		
		int pastValueIndex = nrOccurencesParam.getNumber().intValue2();
		
		HidEvalCenter.MethodCallStatement.ArgumentInfo nroTicksArgInfo = args.get("number_of_ticks") ;
		int nrTicks;
		// A missing argument, a null argument object or an empty implicit argument all default to
		// one tick.
		if (nroTicksArgInfo == null || nroTicksArgInfo.argHidObject == null) {
			nrTicks = 1;
		} else if (nroTicksArgInfo.argHidObject instanceof RfHidImplicit && ((RfHidImplicit)nroTicksArgInfo.argHidObject).isEmpty()) {
			nrTicks = 1;
		} else {
			ELParamValueScope ticksScope = ELUtils.evaluateHidObject(nroTicksArgInfo.argHidObject, hidParent, (BitVectorContext)null, guardian);
			
			if (ELUtils.isEmptyScope(ticksScope)) {
				guardian.logError("Fail to determine number_of_ticks when evaluation $past in context '" + xInst + "'");
				return IELParamValue.UNDEFINED;
			}
			
			// The tick count is the numeric value of the evaluated argument.
			nrTicks = ticksScope.getNumber().intValue2();
		}

		// Example: a counter of 5 with 1 tick gives index 5 - 1 + 1 = 5, and with 3 ticks gives 3.
		// With 7 ticks it gives -1, which takes the default-value fallback below.
		pastValueIndex = pastValueIndex - nrTicks + 1;

		if (pastValueIndex < 0) {
			if (guardian.isAddExtraDebugInfo()) {
				guardian.logWarning("Previous value of expression '" + argInfo.argHidObject + "' could not be determined. Fallback to default sampled value");				
			}
			return XSampleValueUtils.sampleDefaultValue(argInfo.argHidObject, hidParent, guardian);
		}
		
		// The sample is read from the instance holder using the same name scheme as the counter,
		// now with the computed index.
		IELParamValue pastValue = xInst.getValueDirectly(XUtils.makePrevName(argInfo.argHidObject, pastValueIndex));
		if (ELUtils.isEmptyParamValue(pastValue)) {
			guardian.logError("Fail to determine past value of expression '" + argInfo.argHidObject + "' " + nrTicks + "' ago in context '" + xInst + "'.");
			return IELParamValue.UNDEFINED;
		}
		
		return pastValue;
	}
}
