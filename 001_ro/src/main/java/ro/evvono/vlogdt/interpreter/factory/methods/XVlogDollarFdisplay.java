/*
 * Writes formatted arguments to an open file. The first argument names the file id; the remaining
 * arguments are joined into text, optionally given a trailing newline, and passed with fileName to
 * factory2.writeToFile. updateValue stores each incoming argument by name, and invokeOn reads the
 * id back from that store. An empty or undefined id returns EMPTY before any text is built, so
 * nothing is written.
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

public class XVlogDollarFdisplay extends XVlogMethodValueHolder {
	private boolean appendNewline;
	private int argIndex;
	/**
	 * This is passed to writeToFile on every write and is not read anywhere else in this class.
	 */
	private String fileName;

	public XVlogDollarFdisplay(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, int argIndex, boolean isForArrayElementProxy, boolean appendNewline, String fileName) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
		this.appendNewline = appendNewline;
		this.argIndex = argIndex;
		this.fileName = fileName;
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
			return IELParamValue.EMPTY;
		}
		DVTNumber fileId = vfileIdParam.getNumber();
		if (DVTNumber.isNullOrUndefined(fileId)) {
			return IELParamValue.EMPTY;
		}
		// Joining starts at index 1, where the stdout variant starts at 0, so the file-id argument
		// is not part of the written text.
		String messageStr = joinArguments(argumentInfos, 1, argIndex, context);
		if (appendNewline){
			messageStr += "\n";
		}
		// The factory's status value is returned as is.
		IELParamValue status = factory2.writeToFile(fileId.intValue2(), messageStr, fileName);
		return status;
	}

}
