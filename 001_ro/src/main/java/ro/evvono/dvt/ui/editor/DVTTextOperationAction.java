package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Text operation action (a target operation of the editor viewer) of the DVT editors: runs the
 * operation on the editor's text operation target when the target can do it.
 */
public class DVTTextOperationAction extends TextEditorAction
{
	private final int fOperationCode;

	public DVTTextOperationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int operationCode)
	{
		super(bundle, prefix, editor);
		fOperationCode = operationCode;
	}

	@Override
	public void run()
	{
		ITextEditor editor = getTextEditor();
		if (editor == null)
		{
			return;
		}
		// An editor that gives no text operation target makes the action do nothing.
		ITextOperationTarget target = editor.getAdapter(ITextOperationTarget.class);
		// canDoOperation is checked first, so an operation the target cannot do now is skipped
		// without any message.
		if (target != null && target.canDoOperation(fOperationCode))
		{
			target.doOperation(fOperationCode);
		}
	}
}
