package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base for actions that work through the editor's named-element hyperlink.
 */
public abstract class BaseRfAction extends TextEditorAction {

	/**
	 * Create a new BaseRfAction
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public BaseRfAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * @return the RfNamedElementActionHyperlink of the editor, or null if the
	 *         editor is not a DVTEditor
	 */
	protected RfNamedElementActionHyperlink getRfNamedElementActionHyperlink() {
		// Any editor other than a DVTEditor, null included, gives null.
		final ITextEditor textEditor = getTextEditor();
		if (!(textEditor instanceof DVTEditor)) {
			return null;
		}

		return VlogEditorActionsUtils.getInstance().findHyperlink((DVTEditor) textEditor, ((DVTEditor) textEditor).getCursor());
	}

}
