package ro.evvono.dvt.ui.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Content assist action of the DVT editors: opens the content assist proposals of the editor
 * viewer.
 */
public class DVTContentAssistAction extends DVTTextOperationAction
{
	public DVTContentAssistAction(ResourceBundle bundle, String prefix, ITextEditor editor)
	{
		// Runs the viewer's content assist proposals operation through the editor's text operation
		// target.
		super(bundle, prefix, editor, ISourceViewer.CONTENTASSIST_PROPOSALS);
	}
}
