/*
 * Tests a string against a Java regular expression for the interpreter. invokeOn reads the 're'
 * and 'str' arguments as display strings and passes them to isRegexMismatch. That method strips an
 * optional pair of surrounding slashes, gets the compiled pattern from the factory's cache
 * (compiling and storing it on a miss) and requires a whole-string match.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Matches 'str' against the regular expression 're'; returns 0 on a match and 1 otherwise.
 */
public class XUvmReMatch extends XVlogMethodValueHolder {

	/**
	 * When a regex of two or more characters both starts and ends with this character, the pair is
	 * stripped as a wrapper.
	 */
	final static char delimiter = '/';

	public XUvmReMatch(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder, boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {

		IELParamValue reValue = getValueDirectly("re"); 

		// An empty 're' or 'str' argument counts as a mismatch.
		if (ELUtils.isEmptyParamValue(reValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		IELParamValue strValue = getValueDirectly("str"); 

		if (ELUtils.isEmptyParamValue(strValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		String re = ELUtils.toDisplayString(reValue);
		String str = ELUtils.toDisplayString(strValue);

		if (isRegexMismatch(factory2, str, re)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32); //false -> there's no mismatch
	}

	/**
	 * Returns true for a mismatch. A null input mismatches, an empty regex matches any str, and
	 * any other regex must match all of str. For example, "ab" matches "a.*" but not "b".
	 */
	public static boolean isRegexMismatch(XVlogValueHolderFactory factory, String str, String regex) {
		if (str == null || regex == null) {
			return true;
		}

		if (regex.isEmpty()) {
			return false;
		}

		String unheaderedRegex = regex;

		int regexLength = regex.length();
		// For example, "/a.c/" becomes "a.c". A lone "/" is kept because its length is 1, and
		// "/abc" is kept whole because it has no closing slash.
		if (regexLength > 1) {
			if (regex.charAt(0) == delimiter && regex.charAt(regexLength - 1) == delimiter) {
				unheaderedRegex = unheaderedRegex.substring(1, regexLength - 1);
			}
		}

		

		// Patterns are cached on the factory under the stripped text, so the same regex is
		// compiled once. An invalid regex makes Pattern.compile throw PatternSyntaxException.
		Pattern pattern = factory.getCachedPattern(unheaderedRegex);
		if (pattern == null) {
			pattern = Pattern.compile(unheaderedRegex);
			factory.cachePattern(unheaderedRegex, pattern);
		}

		Matcher matcher = pattern.matcher(str);

		// matches() requires the whole input to match, unlike find().
		if (matcher.matches()) {
			return false;
		}
		else {
			return true;
		}
	}

}
