package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.resources.IFile;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Takes the element at the cursor of an editor as Code Factory input: the file and offset of the
 * copy are those given to startSmartCopy; statuses go to the client as messages.
 */
public class SmartCopyEditorStartAction extends SmartCopyEditorStartActionCommon {

	private static final Object LOCK = new Object();
	/**
	 * Made on first call under LOCK; one action serves every editor.
	 */
	private static SmartCopyEditorStartAction INSTANCE;

	private IFile file;
	/**
	 * -1 while no copy is in progress; reset sets it back.
	 */
	private int offset = -1;

	public static SmartCopyEditorStartAction getInstance() {
		synchronized (LOCK) {
			if (INSTANCE == null) {
				INSTANCE = new SmartCopyEditorStartAction();
			}
		}
		return INSTANCE;
	}

	/**
	 * Copies the element found at the offset of the file shown in the editor.
	 */
	public void startSmartCopy(DVTEditor editor, IFile currentFile, IRfNamedElement element, int position) {
		// Stored before performCopy, so getFile and getOffset answer with this file and offset
		// during the copy.
		this.editorPart = editor;
		this.file = currentFile;
		this.offset = position;
		performCopy(editor, element);
	}

	/**
	 * Shows the Code Factory; the client shows its input on its own, so there is nothing to open
	 * here.
	 */
	public void open() {
	}

	@Override
	protected void prepareEditor(DVTEditor editor) {
		this.editorPart = editor;
	}

	@Override
	public void showStatus(String message, boolean noSound) {
		if (message == null) {
			return;
		}
		// Here noSound true gives an error popup, false an info popup.
		MessageType type = noSound ? MessageType.Error : MessageType.Info;
		LClient.INSTANCE.showPopupMessage(type, message);
	}

	@Override
	public void reset() {
		editorPart = null;
		file = null;
		offset = -1;
	}

	@Override
	public IFile getFile(DVTEditor editor) {
		return file;
	}

	@Override
	public int getOffset(DVTEditor editor) {
		return offset;
	}
}
