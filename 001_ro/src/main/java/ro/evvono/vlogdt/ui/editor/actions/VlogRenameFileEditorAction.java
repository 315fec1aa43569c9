package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileWizard;

/**
 * Action for starting a rename file refactoring from the DVT editor.
 */
public class VlogRenameFileEditorAction extends TextEditorAction {
	
	/** Action label */
	private static final String ACTION_LABEL = "Rename File";
	/** Title of the pop-up window for errors */
	private static final String UNSUPPORTED_ELEMENT_TITLE = "Limited Operation";
	/** Rename error message */
	private static final String UNSUPPORTED_ELEMENT_MESSAGE = "The operation is unavailable on the current selection. ";
	
	/** Reference to the DVTEditor */
	private DVTEditor editor;
	
	/** Reference to the current document */
	private IDocument document;
	
	/** Reference to the current project */
	private IProject project;
	
	/** Reference to the current file */
	private IFile includingFile;
	
	/** Cursor location in the document */
	private int offset;
	
	/**
	 * Constructor
	 * @param bundle  the resource bundle
	 * @param prefix  the prefix for getting messages from the bundle
	 * @param editor  the DVTEditor
	 */
	public VlogRenameFileEditorAction(final ResourceBundle bundle, final String prefix,
			final DVTEditor editor) {
		super(bundle, prefix, editor);
		setText(ACTION_LABEL);
		this.editor = editor;
	}

	@Override
	public void run() {
		
		// Any missing editor, file, project, document or negative cursor offset ends the action
		// with the unsupported-operation message.
		if (!acquirePrerequisites()) {
			popUnsupportedOperation();
			return;
		}

		IFile file = null;
		// A non-null path means the cursor is on an include directive, and the included file is
		// renamed instead of the current one.
		String filePath = DVTDocumentUtils.getIncludePath(document, offset);
		if (filePath != null) {
			// The included file is looked up in the project and its include directories. If it is
			// not found, the action stops rather than falling back to the current file.
			file = DVTFileUtils.getInstance().findFileInProjectOrIncdirs(filePath, project);
			
			if (file == null) {
				// The included file was not found.
				popUnsupportedOperation();
				return;
			}
		}
		else {
			// If the cursor is not in an include compiler directive, the current file is renamed.
			file = includingFile;
		}
		
		// Open the rename file wizard.
		VlogRenameFileWizard.open(file);
	}
	
	/**
	 * Populates a number of fields that are necessary for the rename. 
	 * @return true if pre-requisites were successfully acquired
	 */
	private boolean acquirePrerequisites() {

		final ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return false;
		}
		
		// Get file from DVT Editor.
		includingFile = editor.getFile();
		if (includingFile == null) {
			return false;
		}
		
		project = includingFile.getProject();
		if (project == null) {
			return false;
		}
		
		final IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) {
			return false;
		}
		document = documentProvider.getDocument(editor.getEditorInput());
		if (document == null) {
			return false;
		}
		
		offset = editor.getCursor();
		if (offset < 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Pops up an unsupported operation message
	 */
	private void popUnsupportedOperation() {
		if (TestHelper.isTestMode()) {
			return;
		}

		// The dialog is queued on the UI thread with asyncExec, so run() returns before the
		// message appears.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog msgDialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						UNSUPPORTED_ELEMENT_TITLE, null, UNSUPPORTED_ELEMENT_MESSAGE
								, MessageDialog.INFORMATION, new String[] { "OK" },
						0);
				msgDialog.open();
			}
		});
	}
}
