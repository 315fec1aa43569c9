package ro.evvono.vhdldt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.ui.editor.actions.VhdlEditorActionsUtils;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base {@link TextEditorAction} used for actions that are RF specific. Gives useful methods like {@link #getRfNamedElementActionHyperlink()}.
 */
public abstract class BaseRfAction extends TextEditorAction {
	/**
	 * The bundle and prefix are handed to TextEditorAction, which reads this action's label and
	 * tooltip keys from the bundle under that prefix.
	 */
	public BaseRfAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Return the RfNamedElementActionHyperlink for the current position in the editor. This means that if there's a element at the current position
	 * this <b>will</b> return the associated hyperlink regardless of it being a variable hyperlink or a rf element hyperlink
	 * 
	 * @return the hyperlink, or null if the editor is not a DVTEditor
	 */
	protected RfNamedElementActionHyperlink getRfNamedElementActionHyperlink() {
		ITextEditor textEditor = getTextEditor();
		// Editors that are not DVTEditor cannot supply a hyperlink, so callers must handle a null
		// result.
		if (!(textEditor instanceof DVTEditor))
			return null;
		return VhdlEditorActionsUtils.getInstance().findHyperlink((DVTEditor) textEditor, ((DVTEditor) textEditor).getCursor());
	}
}
