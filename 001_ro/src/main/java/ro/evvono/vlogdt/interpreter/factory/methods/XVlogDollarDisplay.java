/*
 * Evaluates $display-style calls. invokeOn joins the call arguments into one string using the
 * format code fixed at construction, optionally adds a newline, and hands the text to the factory
 * guardian's dollar_display. The call yields VOID.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarDisplay extends XVlogMethodValueHolder {
	
	/** Whether a newline is appended to the output for $display. */
	private boolean appendNewline;
	
    /**
     * Format code passed unchanged to joinArguments on every call.
     */
    private int displayFormat;

	public XVlogDollarDisplay(XVlogValueHolderFactory factory, XNamedElement obj, IELParamValue thisValue,
                              XInstValueHolder thisValueHolder, int displayFormat, boolean isInterface, boolean appendNewline) {
		super(factory, obj, thisValue, thisValueHolder, isInterface);
		this.appendNewline=appendNewline;
        this.displayFormat = displayFormat;
	}

	/**
	 * Stores each argument value under its local name and ignores element and assign.
	 */
	@Override
	public void updateValue(String localName, IRfNamedElement element,
			IELParamValue value, boolean assign) {
		putValueDirectly(localName, value);
	}
	
	/**
	 * Takes each parameter from the method call and concatenates them according to the display format
	 * given at construction, then displays the result.
	 */
	@Override
	public IELParamValue invokeOn(IHidOperator occ, IHidEvaluator eval,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {

        String str = joinArguments(args, 0, displayFormat, eval);

        // The newline is added after joining, so it ends the whole output rather than any single
        // argument.
        if (appendNewline) {
            str = str + "\n";
        }

        getFactory().getGuardian(false).dollar_display(str, false);
        return IELParamValue.VOID;
    }

	@Override
	public boolean resolveThisValue() {
		return true;
	}

}
