/*
 * Macro-expansion action that expands a single level of macros and replaces the selection inline.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class for the macro expand-one-level-inline-in-file actions 
 */

public class MacroExpandOneLevelInlineAction extends MacroExpandAction {

	/**
	 * A depth of 1 with inline output; everything else is inherited from MacroExpandAction.
	 */
	public MacroExpandOneLevelInlineAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(1);
		this.setInline(true);
	}
}
