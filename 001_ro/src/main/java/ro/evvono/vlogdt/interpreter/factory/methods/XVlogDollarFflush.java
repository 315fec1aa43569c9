/*
 * Flushes file output through factory2.flush and always yields EMPTY. When the first argument's
 * stored value is a defined number, that parameter value itself is passed to flush. When the value
 * is empty or undefined, flush receives null instead, so an unusable id still leads to a flush
 * call rather than being skipped.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFflush extends XVlogMethodValueHolder {

	public XVlogDollarFflush(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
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

		String fileIdName = XUtils.firstEntry(argumentInfos).getKey();
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			// The cast gives null the static type IELParamValue, so this call resolves to the same
			// flush signature as the defined-id case below.
			factory2.flush((IELParamValue)null);
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		
		if (DVTNumber.isNullOrUndefined(fileId)) {
			factory2.flush((IELParamValue)null);
		} else {
			// The whole parameter value is passed here, not an int from intValue2 as in the other
			// file tasks.
			factory2.flush(vfileIdParam);
		}
		return IELParamValue.EMPTY;
	}
}
