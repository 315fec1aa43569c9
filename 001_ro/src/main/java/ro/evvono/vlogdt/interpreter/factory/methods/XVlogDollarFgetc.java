/*
 * Reads one character from an open file. The first argument's stored value is the file id; it is
 * checked for emptiness and for a defined number, then converted with intValue2 for
 * factory2.readChar. The long result becomes a numeric value, and an unusable id returns EMPTY
 * without touching the factory. Argument values come in through updateValue, which stores them by
 * name.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFgetc extends XVlogMethodValueHolder {

	public XVlogDollarFgetc(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
	}

	@Override
	public void updateValue(String typeName, IRfNamedElement objectElement, IELParamValue value, boolean fillParamValue) {
		putValueDirectly(typeName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfos) {

		// XUtils.firstEntry picks the first argument, but only its key is used, because the value
		// is read from this holder's store.
		String fileIdName = XUtils.firstEntry(argumentInfos).getKey();
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(fileId)) {
			return IELParamValue.EMPTY;
		}

		long c = factory2.readChar(fileId.intValue2());
		// The character code is wrapped by createWithValue with true, 8 and 0, unlike the true, 31
		// and 0 used for the $feof and $ferror statuses.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 8, 0, BigInteger.valueOf(c)));
	}
}
