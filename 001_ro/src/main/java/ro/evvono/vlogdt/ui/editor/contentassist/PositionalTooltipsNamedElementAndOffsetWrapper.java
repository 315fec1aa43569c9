/*
 * Holds a model element with a document offset, an optional highlight flag and an Hid value,
 * exposed through getters only. The two-argument constructor leaves highlighted false and hid
 * null. The four-argument one delegates to it and then sets both.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class PositionalTooltipsNamedElementAndOffsetWrapper {

	private RfNamedElement element;
	private int offset;
	private boolean highlighted = false;
	private Hid hid;


	public PositionalTooltipsNamedElementAndOffsetWrapper(RfNamedElement element, Hid hid, int offset, boolean highlighted) {
		this(element, offset);
		this.highlighted = highlighted;
		this.hid = hid;
	}


	public PositionalTooltipsNamedElementAndOffsetWrapper(RfNamedElement element, int offset) {
		this.element = element;
		this.offset = offset;
	}


	public RfNamedElement getElement() {
		return element;
	}


	public int getOffset() {
		return offset;
	}


	public boolean isHighlighted() {
		return highlighted;
	}


	public Hid getHid() {
		return hid;
	}
}
