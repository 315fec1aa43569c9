/*
 * Macro-expansion action that expands all nesting levels and shows the result in a separate file.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class for the macro expand-all-levels-in-file actions 
 */
public class MacroExpandAllLevelsAction extends MacroExpandAction {

	/**
	 * Unlimited depth with file output; everything else is inherited unchanged from
	 * MacroExpandAction.
	 */
	public MacroExpandAllLevelsAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.setMaxLevels(Integer.MAX_VALUE);
		this.setInline(false);
	}

}
