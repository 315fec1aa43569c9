package ro.evvono.vlogdt.interpreter.factory.systemc;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;

/**
 * Base for a method handled over a pipe channel; subclasses supply the C-side name and perform the
 * call.
 */
public abstract class XAbstractCStandardMethod extends XVlogMethodValueHolder {

	protected final XSystemCFactory factory;

	protected final int position;

	protected XAbstractCStandardMethod(XVlogValueHolderFactory _factory,
			XNamedElement element,
			IELParamValue value,
			XInstValueHolder holder, int position) {
		// The flag passed as true marks this holder the same way for every subclass.
		super(_factory, element, value, holder, true);
		this.factory = _factory.getSystemCFactory();
		this.position = position;
	}

	public abstract String getCName();

	public abstract IELParamValue invoke(XValueHolder valueHolder,
			HidEvalCenter.MethodCallStatement call) throws Exception;

	protected XCPipeProtocol getPipe() {
		// The pipe is looked up per call from the method element, so the cast holds only if the
		// manager stores XCPipeProtocol under that key.
		return (XCPipeProtocol) factory.getPipeManager().getPipe(
				XDPICSVCustomMethodsUtils.getPipeKey(methodElement));
	}

}
