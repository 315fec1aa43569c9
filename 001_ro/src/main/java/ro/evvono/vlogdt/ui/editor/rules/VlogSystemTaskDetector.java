package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * 
 * Class used to detect system tasks (words starting with $)
 * 
 */
public class VlogSystemTaskDetector implements IWordDetector {

	public VlogSystemTaskDetector() {
	}

	@Override
	public boolean isWordStart(char c) {
		
		// Only '$' starts a system task such as $display.
		if( c == '$' ) { 
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isWordPart(char c) {
		// After the '$', Java identifier characters continue the name, so "$display" is one word.
		return( Character.isJavaIdentifierPart(c) );
	}
}
