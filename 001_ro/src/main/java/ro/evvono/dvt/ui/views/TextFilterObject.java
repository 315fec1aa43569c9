/*
 * Creates a text filter whose pattern and member-expansion flag are handed to the inherited
 * initFilter when constructed.
 */
package ro.evvono.dvt.ui.views;

/**
 * Object class for patterns definitions
 */
public class TextFilterObject extends TextFilterObjectCommon{

	public void setPattern(String pattern) {
	}

	public Object getPattern() {
		return null;
	}
	
	public TextFilterObject(String pattern, boolean expandMembers){
		this.initFilter(pattern, expandMembers);
	}
	
}
