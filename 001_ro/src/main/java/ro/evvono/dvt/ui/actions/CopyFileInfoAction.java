package ro.evvono.dvt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.utils.Utils;

/**
 * Editor action that copies information about the edited file (its kind is a CopyFileInfoKind) to the clipboard.
 */
public class CopyFileInfoAction extends TextEditorAction
{
	private final CopyFileInfoKind kind;

	public CopyFileInfoAction(ResourceBundle bundle, String prefix, ITextEditor editor, CopyFileInfoKind kind)
	{
		super(bundle, prefix, editor);
		this.kind = kind;
	}

	/**
	 * The full path (file system location) or only the name of the edited file; null when the editor has no file.
	 */
	public String getFileInfo()
	{
		ITextEditor editor = getTextEditor();
		if (editor == null || editor.getEditorInput() == null)
		{
			return null;
		}
		IResource file = editor.getEditorInput().getAdapter(IResource.class);
		if (file == null)
		{
			return null;
		}
		// Any other kind, including null, gives the path.
		if (kind == CopyFileInfoKind.COPY_FILE_NAME)
		{
			return file.getName();
		}
		IPath location = file.getLocation();
		// getLocation can be null when the resource has no local file system location. The
		// workspace path is then used instead, e.g. "/proj/src/a.sv".
		return location != null ? location.toOSString() : file.getFullPath().toOSString();
	}

	@Override
	public void run()
	{
		String info = getFileInfo();
		// With no file, the clipboard is left as it was.
		if (info != null)
		{
			Utils.copyToClipboard(info, DND.CLIPBOARD);
		}
	}
}
