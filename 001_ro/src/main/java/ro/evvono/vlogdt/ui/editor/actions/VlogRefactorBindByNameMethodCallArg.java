package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Bind arguments of a method call to a method by name.
 */
public class VlogRefactorBindByNameMethodCallArg extends VlogBaseRefactorMethodCallAction {

	/**
	 * Refactor Bind Method call Argument By Name action class constructor.
	 * 
	 * @param bundle the resource bundle {@link ResourceBundle}
	 * @param prefix the constructor prefix {@link String}
	 * @param editor the editor {@link ITextEditor}
	 * @param proposalDisplayText the value of the proposal display text {@link String}
	 */
	public VlogRefactorBindByNameMethodCallArg(ResourceBundle bundle, String prefix, ITextEditor editor,
			String proposalDisplayText) {
		super(bundle, prefix, editor);
		// The proposal text is kept so this action can stand for the matching quick assist
		// proposal.
		this.proposalDisplayText = proposalDisplayText;
		// Only the dialog title differs from the by-position variant; the binding logic lives in
		// the base class.
		dialogTitle = "Bind Method Call Arguments by Name";
	}

}
