/*
 * Bundles a matcher, the text it runs over, a named element and an offset into one value. The
 * fields are set once in the constructor and have no setters.
 */
package ro.evvono.vlogdt.ui.search;

import java.util.regex.Matcher;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class MacroCallSearchStatus {

	private Matcher matcher;
	private String text;
	private IRfNamedElement element;
	private int offset;
	
	
	public MacroCallSearchStatus(Matcher matcher, String text, IRfNamedElement element, int offset) {
		this.matcher= matcher;
		this.text= text;
		this.element= element;
		this.offset= offset;
	}
	
	public Matcher getMatcher() {
		return matcher;
	}
	
	public String getText() {
		return text;
	}
	
	public IRfNamedElement getElement() {
		return element;
	}
	
	public int getOffset() {
		return offset;
	}
}
