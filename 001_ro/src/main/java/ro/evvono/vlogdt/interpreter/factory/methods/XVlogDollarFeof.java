/*
 * Reports end-of-file for an open file. The first argument's stored value is taken as the file id
 * and passed to factory2.endOfFile. Argument values arrive through updateValue, which files them
 * by name, so invokeOn reads the id from what updateValue stored. The long status from the factory
 * is returned as a numeric value.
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

public class XVlogDollarFeof extends XVlogMethodValueHolder {

	public XVlogDollarFeof(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
	}

	@Override
	public void updateValue(String typeName, IRfNamedElement objectElement, IELParamValue value, boolean fillParamValue) {
		// Only the name and the value are kept; objectElement and fillParamValue are ignored.
		putValueDirectly(typeName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfos) {

		String fileIdName = XUtils.firstEntry(argumentInfos).getKey();
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		// An empty or undefined id yields EMPTY rather than a numeric status.
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(fileId)) {
			return IELParamValue.EMPTY;
		}

		long status = factory2.endOfFile(fileId.intValue2());
		// The status is boxed as a ParamValueNumber over a VlogBitVector made by createWithValue
		// with true, 31 and 0; $ferror builds its status the same way.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(status)));
	}
}
