/*
 * Looks up the value stored under the first argument's name and checks that it holds a defined
 * number. Only then is the id passed as an int to factory2.closeFile. The factory's answer is
 * returned unchanged, so the caller sees whatever status closeFile reports.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Closes the file whose id is the first argument and returns the status from the Verilog factory.
 */
public class XVlogDollarFclose extends XVlogMethodValueHolder{

	public XVlogDollarFclose(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
	}
	
	
	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentInfos) {
		
		// XUtils.firstEntry supplies only the argument's name; the value itself is read from this
		// holder's own store, not from the ArgumentInfo.
		String fileIdName = XUtils.firstEntry(argumentInfos).getKey();
		IELParamValue vfileIdParam = getValueDirectly(fileIdName);
		// An empty or undefined id closes nothing and yields EMPTY.
		if (ELUtils.isEmptyParamValue(vfileIdParam)) {
			return IELParamValue.EMPTY;
		}
		DVTNumber vfileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(vfileId)) {
			return IELParamValue.EMPTY;
		}
		// intValue2 converts the id into the int that the factory call takes.
		return factory2.closeFile(vfileId.intValue2());
	}
}
