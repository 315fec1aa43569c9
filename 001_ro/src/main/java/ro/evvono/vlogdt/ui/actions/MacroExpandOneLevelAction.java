/*
 * Macro-expansion action that expands a single level of macros and shows the result in a separate
 * file.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class for the macro expand-one-level-in-file actions 
 */

public class MacroExpandOneLevelAction extends MacroExpandAction {

	/**
	 * A depth of 1 with file output; everything else is inherited from MacroExpandAction.
	 */
	public MacroExpandOneLevelAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(1);
		this.setInline(false);
	}

}
