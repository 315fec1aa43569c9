/*
 * Runs a string against a pattern the factory holds for the "preg" handle and reports the outcome
 * as a one-bit number, regexec style: 0 for a match, 1 for none. A lookup that fails along the way
 * (empty handle, empty string, or a handle with no stored pattern) also returns 1, so a missing
 * input reads the same as no match.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import com.google.re2j.Pattern;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XDpiRegexec extends XVlogMethodValueHolder {

	public XDpiRegexec(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder instanceHolder, boolean autoLearnParamType) {
		super(factory, namedElement, value, instanceHolder, autoLearnParamType);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

		// The handle is checked before the string, so an empty handle returns 1 without reading
		// "str".
		IELParamValue parsedPreg = getValueDirectly("preg");
		if (ELUtils.isEmptyParamValue(parsedPreg)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		IELParamValue parsedStr = getValueDirectly("str");
		if (ELUtils.isEmptyParamValue(parsedStr)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		// Only handles registered through the factory's cachePattern resolve to a pattern here.
		Pattern pattern = factory2.getPattern(parsedPreg);
		if (pattern == null) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		// An empty string returns 1 before the pattern is tried, even for a pattern that would
		// match the empty string.
		String str = ELUtils.toDisplayString(parsedStr);
		if (str == null || str.isEmpty()) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		// find() searches for a match anywhere in the string, as regexec does; against pattern
		// "a.c", both "abc" and "xabcx" give 0.
		if (pattern.matcher(str).find()) {
			// Zero signals a match here, the inverse of a boolean true.
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		} else {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

	}

}
