/*
 * Evaluates the sampled-value functions $stable, $changed, $rose and $fell, choosing among them by
 * the name of the bound method element. invokeOn takes the "expression" argument and finds its
 * previous value. After time zero that value comes from a stored slot on the nearest enclosing
 * instance holder; at time zero it is the expression's default sampled value. It then samples the
 * current value and passes both numbers and their X/Z bit sets to HidOperator.checkEdge. The
 * boolean outcome is wrapped as a vector with bounds 31 and 0 holding 1 or 0, and a missing
 * previous or current value yields UNDEFINED.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSampleValueUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Computes the sampled {@code $rose/$fell/$stable/$changed}.
 *
 */
public class XVlogDollarRoseFellStableChange extends XVlogMethodValueHolder {

	public XVlogDollarRoseFellStableChange(XVlogValueHolderFactory factory, XNamedElement fieldDecl, IELParamValue value,
			XInstValueHolder instance, boolean staticInit) {
		super(factory, fieldDecl, value, instance, staticInit);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement fieldInstance, IHidObject parent) {
		// There is no context for methods.
		return null;
	}

	@Override
	public void updateValue(String fieldName, IRfNamedElement fieldDecl, IELParamValue value, boolean staticInit) {
		// Argument updates are stored unchanged under their field name.
		putValueDirectly(fieldName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator op, IHidEvaluator lhsObject,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
		// Precondition: argMap holds an "expression" entry, since firstParam is dereferenced below
		// without a null check.
		HidEvalCenter.MethodCallStatement.ArgumentInfo firstParam = argMap.get("expression");

		IHidEvaluationGuardian guardian = getFactory().getGuardian(false);

		String name = getNamedElement().getName();
		// At most one of these flags is true because the name is compared with four distinct
		// strings; when none matches, control falls through to UNDEFINED at the end.
		boolean isStable = "$stable".equals(name);
		boolean isChanged = "$changed".equals(name);
		boolean isRose = "$rose".equals(name);
		boolean isFell = "$fell".equals(name);

		// Get previous value.
		IELParamValue sampledValue = null;
		// With history available (time above zero) the previous value is read from storage; at
		// time zero or below, the expression's default sampled value serves as the previous value.
		if (getFactory().getSimTime().signum() > 0) {
			if (lhsObject instanceof XValueHolder) {
				XValueHolder parentTmpEx = (XValueHolder) lhsObject;
				// Walks outward through getOuterValue until an XInstValueHolder is found; the loop
				// ends with parentTmpEx null as soon as an outer value is not an XValueHolder,
				// which includes null.
				while (parentTmpEx!=null) {
					if (parentTmpEx instanceof XInstValueHolder) {
						// The previous value is keyed by the name XUtils.makePrevName builds for
						// the expression with index 0.
						sampledValue = ((XInstValueHolder) parentTmpEx).getValueDirectly(XUtils.makePrevName(firstParam.argHidObject, 0));
						break;
					}
					IELParamValue parent = parentTmpEx.getOuterValue();
					if (parent instanceof XValueHolder) {
						parentTmpEx = (XValueHolder)parent;
						continue;
					}
					parentTmpEx = null;
				} 
				// parentTmpEx is null here only when no enclosing instance holder exists, so there
				// is nowhere to read the previous value from.
				if (parentTmpEx == null) {
					return IELParamValue.UNDEFINED;
				}
			} else {
				return IELParamValue.UNDEFINED;
			}
		} else {
			sampledValue = XSampleValueUtils.sampleDefaultValue(firstParam.argHidObject, lhsObject, guardian);
		}
		// An empty previous value, as judged by ELUtils.isEmptyParamValue, leaves nothing to
		// compare against, so the result is UNDEFINED rather than 0.
		if (ELUtils.isEmptyParamValue(sampledValue)) {
			return IELParamValue.UNDEFINED;
		}
		IELParamValue currentValue = XSampleValueUtils.sampleValue(firstParam.argHidObject, lhsObject, guardian);
		if (ELUtils.isEmptyParamValue(currentValue)) {
			return IELParamValue.UNDEFINED;
		}
		// Both sides are compared as plain BigIntegers; X/Z information travels separately in the
		// two bit sets built next.
		BigInteger endValue = currentValue.getNumber().bigIntegerValue();
		BigInteger prevValue = sampledValue.getNumber().bigIntegerValue();

		// The flag passed to getXzBits is true only for $stable and $changed.
		BitSet maybeXZEnd = XUtils.getXzBits(currentValue, isStable ||
				isChanged);
		BitSet maybeXZPrev = XUtils.getXzBits(sampledValue, isStable ||
				isChanged);

    	if (isStable) {
			// $stable is the negation of a CHANGE edge: previous 5 and current 5 report no change,
			// so the result is 1.
			boolean value = !HidOperator.checkEdge(IHidOperator.XEventControlKind.CHANGE, endValue, prevValue, maybeXZEnd, maybeXZPrev);
    		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, value ? BigInteger.ONE : BigInteger.ZERO));
    	} else if (isChanged) {
			boolean value = HidOperator.checkEdge(IHidOperator.XEventControlKind.CHANGE, endValue, prevValue, maybeXZEnd, maybeXZPrev);
    		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, value ? BigInteger.ONE : BigInteger.ZERO));
    	} else if (isRose) {
			// Besides a POSEDGE, bit 0 of the current value must be 1: a current value of 2 yields
			// 0 even when checkEdge reports a rising edge.
			boolean value = HidOperator.checkEdge(IHidOperator.XEventControlKind.POSEDGE, endValue, prevValue, maybeXZEnd, maybeXZPrev) && endValue.testBit(0);
    		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, value ? BigInteger.ONE : BigInteger.ZERO));
    	} else if (isFell) {
			// Besides a NEGEDGE, bit 0 of the current value must be 0, mirroring the $rose rule.
			boolean value = HidOperator.checkEdge(IHidOperator.XEventControlKind.NEGEDGE, endValue, prevValue, maybeXZEnd, maybeXZPrev) && !endValue.testBit(0);
    		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, value ? BigInteger.ONE : BigInteger.ZERO));
    	}
    	// Reached only when the method name is none of the four handled names.
    	return ELParamValues.ParamValueNumber.UNDEFINED;
	}
}
