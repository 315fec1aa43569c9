/*
 * Wraps a macro argument name in a parentless element whose signature reads, for argument x, Macro
 * argument '<x>'.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class R2LMacroArgument extends RfNamedElement {

	private String argument;

	public R2LMacroArgument(String argument) {
		super(null, argument);
		this.argument = argument;
	}

	@Override
	public String getSignature() {
		return "Macro argument '<" + argument + ">'";
	}
}
