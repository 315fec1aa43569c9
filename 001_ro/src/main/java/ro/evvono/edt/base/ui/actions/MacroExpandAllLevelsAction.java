package ro.evvono.edt.base.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.edt.base.model.reflection.AbstractRfManager;

/**
 * UI action for expand Macro Recursive
 * 
 *
 */

public class MacroExpandAllLevelsAction extends MacroExpandAction {
	
	/**
	 * Construct a macro expand action for the given {@link ITextEditor}.
	 * 
	 * @param bundle
	 *            the resource bundle used to get action strings
	 * @param text
	 *            the name of this action
	 * @param editor
	 *            the text editor
	 * @param rfManager
	 */
	public MacroExpandAllLevelsAction(ResourceBundle bundle, String text,ITextEditor editor, AbstractRfManager rfManager) {
		// Expands to an unbounded depth and inserts the result separately instead of replacing the
		// call.
		super(bundle, text, editor, rfManager);
		setMaxLevel(Integer.MAX_VALUE);
		setInline(false);
	}
	
}
