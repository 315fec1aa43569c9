package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * This class the same as {@link HidOperatorWrapper} but with a nonnull {@link #scope}.
 * 
 * @see HidOperatorWrapper
 *
 */
public class HidOperatorScopeWrapper extends HidOperatorWrapper {
	
	/**
	 * Public and final, so it can be read directly; the constructor itself does not check that it
	 * is non-null.
	 */
	final public IRfNamedElement scope;

	protected HidOperatorScopeWrapper(HidOperator object, @NotNull IRfNamedElement scope, ParserPath parserPath) {
		super(object, parserPath);
		this.scope = scope;
	}

	/**
	 * Factory method. The only constructor is protected, so outside code creates wrappers through
	 * this method.
	 */
	public static HidOperatorScopeWrapper of(HidOperator object, @NotNull IRfNamedElement scope, ParserPath parserPath) {
		return new HidOperatorScopeWrapper(object, scope, parserPath);
	}
	

}
