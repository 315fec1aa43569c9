/*
 * Matches 'str' against a glob-style pattern in 're', where '*' stands for any run of characters
 * and '?' for exactly one. It returns zero on a match and a one-bit one otherwise. A first loop
 * checks the text up to the first star. A second loop remembers the latest star and, when the text
 * diverges, retries with the star taking one more character. A final loop lets trailing stars
 * match nothing.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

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

public class XUvmReMatch2 extends XVlogMethodValueHolder {

	final static char delimiter = '/';

	public XUvmReMatch2(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder, boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {

		IELParamValue reValue = getValueDirectly("re"); 

		// Empty arguments mismatch, while a pattern whose display string is empty matches any
		// text.
		if (ELUtils.isEmptyParamValue(reValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		IELParamValue strValue = getValueDirectly("str"); 

		if (ELUtils.isEmptyParamValue(strValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		String re = ELUtils.toDisplayString(reValue);
		String str = ELUtils.toDisplayString(strValue);

		// matchReStrStarIter is the pattern position just after the latest star, and starIndex is
		// the text position to resume from on the next retry. Both stay 0 until a star is seen.
		int starIndex = 0, matchReStrStarIter = 0, matchReStrIter = 0, strIter = 0;

		if (re.length() == 0) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
		}

		// A leading '^' is removed, together with a trailing '$' if present, so "^ab*$" becomes "ab*".
		if(safeCharAt(re,0) == '^') 
			re = re.substring(1, re.length() - (re.endsWith("$") ? 1 : 0));

		final int strLength = str.length();

		// Before any star, each character must match exactly or through '?'. Past the end of re,
		// safeCharAt returns 0, so a star-free pattern shorter than the text fails here.
		while (strIter != strLength && safeCharAt(re,matchReStrIter) != '*') {
			if (safeCharAt(re,matchReStrIter) != safeCharAt(str,strIter) && safeCharAt(re,matchReStrIter) != '?')
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);

			matchReStrIter++;
			strIter++;
		}

		while (strIter != strLength){
			if (safeCharAt(re,matchReStrIter) == '*') {
				matchReStrIter++;
				if (matchReStrIter == re.length())
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_32);
				matchReStrStarIter = matchReStrIter;
				// Text before strIter is given to the star for now. On each later divergence,
				// strIter goes back to starIndex and starIndex grows by one, so the star takes one
				// more character.
				starIndex = strIter + 1;
				continue;
			}
			else if (safeCharAt(re,matchReStrIter) == safeCharAt(str,strIter) || safeCharAt(re,matchReStrIter) == '?') {
				matchReStrIter++;
				strIter++;
			}
			else {
				// For example, with re "a*c" and str "abc": 'a' matches, and the star sets
				// matchReStrStarIter 2 and starIndex 2 at strIter 1. 'c' against 'b' differs, so
				// strIter becomes 2 and starIndex 3. 'c' then matches, the pattern is used up, and
				// the result is zero.
				matchReStrIter = matchReStrStarIter;
				strIter = starIndex++; // strIter is where does the * kick in + 1 
			}
		}
		while (matchReStrIter < re.length() && safeCharAt(re,matchReStrIter) == '*') { // trailing stars match the empty rest
			matchReStrIter++;
		}
		return ELParamValues.ParamValueNumber.ofNumber(matchReStrIter == re.length() ? VlogBitVector.ZERO_32 : VlogBitVector.ONE_BIT); 
	}
	
	/**
	 * Returns the NUL character for out-of-range positions, so the loops can look past the end of
	 * either string without an exception.
	 */
	private char safeCharAt (String a, int i){ 
		if(i<0 || i>=a.length()) return 0x0000;
		return a.charAt(i);
	}

}
