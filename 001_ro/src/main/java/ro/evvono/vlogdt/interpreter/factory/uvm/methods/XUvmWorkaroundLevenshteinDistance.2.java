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
 * Evaluates the UVM string edit distance between arguments "s" and "t" inside the interpreter and
 * returns it as a signed 32-bit number.
 */
public class XUvmWorkaroundLevenshteinDistance extends XVlogMethodValueHolder {

    public XUvmWorkaroundLevenshteinDistance(XVlogValueHolderFactory inFactory, XNamedElement inNamedObject,
            IELParamValue inNewValue, XInstValueHolder inParentInstValueHolder, boolean isIn) {
        super(inFactory, inNamedObject, inNewValue, inParentInstValueHolder, isIn);
    }

    @Override
    public IELParamValue evaluate(IHidOperator inContext, IHidEvaluator inPEvaluatorImpl,
            Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> inArgs) {
        IELParamValue pvS = getValueDirectly("s");
        if (ELUtils.isUndefined(pvS)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }
        IELParamValue pvT = getValueDirectly("t");
        if (ELUtils.isUndefined(pvT)) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.UNDEFINED);
        }
        String s = ELUtils.getString(pvS);
        String t = ELUtils.getString(pvT);
        int n = s.length() + 1;
        int m = t.length() + 1;
        // When either string is empty the result is -1 rather than the length of the other string.
        if (n == 1 || m == 1) {
            return ELParamValues.ParamValueNumber.create(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(-1)));
        }
        // The table is stored flat with i as the column and j as the row, so cell (i, j) sits at j
        // * n + i; for "ab" vs "b", n is 3 and m is 2.
        int[] d = new int[n * m];
        for (int i = 0; i < n; i++)
            d[i] = i;
        for (int j = 0; j < m; j++)
            d[j * n] = j;
        for (int i = 1; i < n; i++) {
            for (int j = 1; j < m; j++) {
                int c = s.charAt(i - 1) != t.charAt(j - 1) ? 1 : 0;
                // The three options are deletion, insertion and substitution, where a substitution
                // costs nothing if the characters match.
                d[j * n + i] = min3(d[(j - 1) * n + i] + 1, d[j * n + i - 1] + 1, d[(j - 1) * n + i - 1] + c);
            }
        }
        // The last cell holds the distance for the full strings; "kitten" vs "sitting" gives 3.
        int ld = d[n * m - 1];
        return ELParamValues.ParamValueNumber.create(VlogBitVector.create(true, 31, 0, BigInteger.valueOf(ld)));
    }

    private int min3(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

}
