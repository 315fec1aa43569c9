/*
 * Implements $ferror(fd, str). The first argument is the file id and the second is a string
 * variable, and both are looked up by name in the values that updateValue stored. Each must be
 * non-empty and hold a defined number before factory2.getError runs; otherwise the call returns
 * EMPTY. The string argument is handed to the factory as the parameter value itself, and the
 * factory's long status becomes the numeric result.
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
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarFerror extends XVlogMethodValueHolder {

	public XVlogDollarFerror(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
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
		// The keys are copied into a list for positional access, and the map's iteration order
		// decides which key is the id and which is the string. At least two arguments are needed,
		// because keys.get(0) or keys.get(1) throws IndexOutOfBoundsException when fewer are
		// present.
		List<String> keys = new ArrayList<>(argumentInfos.keySet());		

		String fileIdName = keys.get(0);
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(fileId)) {
			return IELParamValue.EMPTY;
		}
		
		String stringFileName = keys.get(1);
		IELParamValue stringFileNameObject = getValueDirectly(stringFileName);
		if (ELUtils.isEmptyParamValue(stringFileNameObject)) {
			return IELParamValue.EMPTY;
		}
		// This only checks that the string variable holds a defined number; the number itself is
		// not used further.
		DVTNumber stringNumberRef =  stringFileNameObject.getNumber();
		if (DVTNumber.isNullOrUndefined(stringNumberRef)){
			//stringFileNameObject hasn't been initialized yet
			return IELParamValue.EMPTY;
		}

		// The id goes to the factory as an int from intValue2, but the string goes as the whole
		// parameter value.
		long status = factory2.getError(fileId.intValue2(), stringFileNameObject);
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(status)));
	}
}
