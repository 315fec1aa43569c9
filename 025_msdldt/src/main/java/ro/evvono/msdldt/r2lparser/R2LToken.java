/*
 * Keeps token text in its own field through the overridden setText, and getText returns that
 * field.
 */
package ro.evvono.msdldt.r2lparser;

import antlr.Token;

class R2LToken extends Token {

	private String fText;

	public R2LToken(final int pType, final String pText) {
		super(pType, pText);
	}

	@Override
	public void setText(final String pText) {
		fText = pText;
	}

	@Override
	public String getText() {
		return fText;
	}

}
