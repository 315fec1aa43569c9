package ro.evvono.vhdldt.ui.editor.contentassist;

import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Wrapper for displaying position tooltips. Acts like a bean providing
 * a vhdl named element an offset value.
 */
public class PositionalTooltipsNamedElementAndOffsetWrapper {
	
	private RfNamedElement element;
	
	private int offset;

	/**
	 * Pairs a named element with a document offset; neither value changes after construction.
	 */
	public PositionalTooltipsNamedElementAndOffsetWrapper(RfNamedElement element, int offset) {
		super();
		this.element = element;
		this.offset = offset;
	}

	/**
	 * @return the element
	 */
	public RfNamedElement getElement() {
		return element;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}
}
