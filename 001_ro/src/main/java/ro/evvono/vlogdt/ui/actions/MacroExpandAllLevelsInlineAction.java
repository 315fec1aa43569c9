/*
 * Macro-expansion action that expands all nesting levels and replaces the selection inline.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class for the macro expand-all-levels-inline-in-file actions 
 */
public class MacroExpandAllLevelsInlineAction extends MacroExpandAction {
	
	/**
	 * Unlimited depth with inline output; everything else is inherited unchanged from
	 * MacroExpandAction.
	 */
	public MacroExpandAllLevelsInlineAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(Integer.MAX_VALUE);
		this.setInline(true);
	}

}
