/*
 * Bundles a method call with its parser path, enclosing context object and two implicit-reference
 * values into one mutable record with public fields.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

class CustomMethodCall {
    public RfHidImplicit fieldName;
    public RfHidImplicit instName;
    public IHidObject context;
    public MethodCall methodCall;
    public ParserPath path;

    /**
     * Stores each argument as given without null checks; instanceName comes before fieldName here,
     * the reverse of the field order.
     */
    public CustomMethodCall(ParserPath parserPath, MethodCall methodCall, IHidObject curentContext, RfHidImplicit instanceName, RfHidImplicit fieldName) {
        this.path = parserPath;
        this.methodCall = methodCall;
        this.context = curentContext;
        this.instName = instanceName;
        this.fieldName = fieldName;
    }
    
}
