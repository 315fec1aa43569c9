/*
 * A parentless element holding a name, an int kind returned by sortLayers, and a text. Its
 * signature is always null, and R2LUtils ranks it right after struct layer wrappers.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class R2LSubtypeElement extends RfNamedElement {

	private int kind;
	private String text;

	public R2LSubtypeElement(String name, int kind, String text) {
		super(null, name);
		this.kind = kind;
		this.text = text;
	}

	public int sortLayers() {
		return kind;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getSignature() {
		return null;
	}
}
