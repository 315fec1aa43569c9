/*
 * Bundles a called method, its call record, the parser path it was called from and an expression
 * flag into one package-private value holder.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;

class XVHMethodCallInfo {
	IRfMethodElement calledMethod;
	MethodCall methodCall;
	ParserPath calledFromParserPath;
	boolean fromExpression;
	
	/**
	 * Stores each argument by reference, without null checks.
	 */
	XVHMethodCallInfo(IRfMethodElement calledMethod, MethodCall methodCall, ParserPath calledFromParserPath, boolean fromExpression) {
		this.calledMethod = calledMethod;
		this.methodCall = methodCall;
		this.calledFromParserPath = calledFromParserPath;
		this.fromExpression = fromExpression;
	}

}
