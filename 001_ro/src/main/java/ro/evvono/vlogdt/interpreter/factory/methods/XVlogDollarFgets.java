/*
 * Implements $fgets(str, fd). The first argument is the string variable for the line and the
 * second is the file id, and both are read by name from the values updateValue stored. Only the
 * file id is checked: an empty or undefined id returns EMPTY. Otherwise the string parameter and
 * the int id go to factory2.readLine. The count that readLine returns is wrapped by
 * VlogIntegerNumberFactory rather than by a hand-built VlogBitVector.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFgets extends XVlogMethodValueHolder {

	public XVlogDollarFgets(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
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
		// The keys are copied into a list for positional access. With fewer than two arguments,
		// keys.get(1) throws IndexOutOfBoundsException.
		List<String> keys = new ArrayList<>(argumentInfos.keySet());		
		// This value is read before the id check and is not tested for emptiness here; readLine
		// receives it as is.
		IELParamValue vstring = getValueDirectly(keys.get(0));
		
		String fileIdName = keys.get(1);
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(fileId)) {
			return IELParamValue.EMPTY;
		}

		long num = factory2.readLine(fileId.intValue2(), vstring);
		return ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(num)));
	}
}
