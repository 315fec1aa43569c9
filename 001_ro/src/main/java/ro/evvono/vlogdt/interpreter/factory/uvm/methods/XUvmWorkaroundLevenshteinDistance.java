/*
 * Computes the edit distance between the 's' and 't' arguments with a dynamic-programming table.
 * The table is stored flat in one int array, with positions in s as columns and positions in t as
 * rows, and the result is returned as a 32-bit value.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.math.BigInteger;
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

/**
 * Reimplements the UVM levenshtein_distance() function between the strings 's' and 't'.
 */
public class XUvmWorkaroundLevenshteinDistance extends XVlogMethodValueHolder {

	public XUvmWorkaroundLevenshteinDistance(XVlogValueHolderFactory factory, XNamedElement declaringNamedElement, IELParamValue paramValueToOwn, XInstValueHolder instanceValueHolder,
			boolean createDefaultChildren) {
		super(factory, declaringNamedElement, paramValueToOwn, instanceValueHolder, createDefaultChildren);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator leftSideObject, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInformation) {
		IELParamValue sValue = getValueDirectly("s"); 

		// An empty argument yields a zero bit rather than a distance.
		if (ELUtils.isEmptyParamValue(sValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}

		IELParamValue tValue = getValueDirectly("t"); 

		if (ELUtils.isEmptyParamValue(tValue)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}

		String sValueString = ELUtils.toDisplayString(sValue);
		String tValueString = ELUtils.toDisplayString(tValue);
		// Each length is one more than its string to leave room for the row and column of the
		// empty prefix.
		int sValueStringLength = sValueString.length()+1;
		int tValueStringLength = tValueString.length()+1;

		// A string whose display text is empty gives -1, not the length of the other string.
		if (sValueStringLength == 1 || tValueStringLength == 1)
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(-1L)));
		// Cell (i, j) sits at j*sValueStringLength+i and holds the distance between the first i
		// characters of s and the first j characters of t.
		int[] cost = new int[sValueStringLength * tValueStringLength];

		// The first row and column hold the cost of turning a prefix into the empty string, which
		// is its length.
		for(int i = 0; i < sValueStringLength; i++)
			cost[i] = i;
		for(int j = 0; j < tValueStringLength; j++)
			cost[j*sValueStringLength] = j;

		for(int i = 1; i < sValueStringLength; i++)
			for(int j = 1; j < tValueStringLength; j++){
				// Each cell takes the cheapest of a deletion, an insertion, or a substitution that
				// is free when the characters are equal. For "ab" and "ac", the last cell is
				// min(2, 2, 0+1) = 1.
				int a = sValueString.charAt(i-1) != tValueString.charAt(j-1) ? 1 : 0;
				cost[j*sValueStringLength+i] = minOfThree(cost[(j-1)*sValueStringLength+i]+1,
						cost[j*sValueStringLength+i-1]+1,
						cost[(j-1)*sValueStringLength+i-1]+a);
			}
		// The bottom-right cell holds the distance between the two full strings.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(cost[sValueStringLength*tValueStringLength-1])));
	}

	private int minOfThree(int a, int b, int c) {
		return Math.min(a, Math.min(b, c));
	}	
}
