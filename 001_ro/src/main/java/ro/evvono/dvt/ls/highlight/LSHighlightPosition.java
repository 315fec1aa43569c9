/*
 * Extends DVTPosition with a label holding the token type passed at construction, read back
 * through getLabel.
 */
package ro.evvono.dvt.ls.highlight;

import ro.evvono.dvt.ui.editor.DVTPosition;

public class LSHighlightPosition extends DVTPosition {
	
	private String label;
	
	public LSHighlightPosition(int offset, int length, String tokenType) {
		super(offset, length); 
		
		this.label = tokenType;
	}
	
	public String getLabel() {
		return this.label;
	}
	
}
