/*
 * Carries out a code action requested by the AI host, choosing by the action type string: replace
 * the active text editor's selection (optionally followed by a compare editor against the pre-edit
 * text), open a new-file wizard prefilled with the content, or copy the content to the clipboard.
 * Editor, wizard and clipboard work runs on the SWT display thread through asyncExec or syncExec.
 * The new file's starting folder comes from the active editor's folder, or from the project root
 * when the editor path has no folder.
 */
package ro.evvono.dvt.ai;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.newfile.AIOperationType;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.dvt.wizards.newfile.NewFileWithCustomContentWizard;

public enum CodeActionExecutor {
	INSTANCE;

	/**
	 * Action types not listed in the switch do nothing. actionType must be non-null, because a
	 * switch on a null String throws NullPointerException.
	 */
	void executeCodeAction(ExecuteCodeActionHostParams params) {
		var type = params.actionType;

		switch (type) {
		case "insert-at-cursor-and-compare":
			replaceSelection(params, true);
			break;
		case "insert-at-cursor":
			replaceSelection(params);
			break;
		case "insert-in-new-file":
			insertInNewFile(params.content);
			break;
		case "copy-to-clipboard":
			// syncExec blocks the calling thread until the content is placed on both the system
			// clipboard and the primary selection.
			Display.getDefault().syncExec(() -> {
				Utils.copyToClipboard(params.content, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
			});
			break;
		}
	}

	void replaceSelection(ExecuteCodeActionHostParams params) {
		replaceSelection(params, false);
	}

	/**
	 * The document text is captured before the async replace, so the compare editor's right side
	 * holds the pre-edit content. The selection is read inside the runnable, so it is whatever is
	 * selected when the runnable runs, not when this method is called. For example, offset 10 and
	 * length 5 replace those five characters with the content, and length 0 inserts the content at
	 * the cursor.
	 */
	void replaceSelection(ExecuteCodeActionHostParams params, boolean showDiff) {
		var activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		// With no text editor active, the error goes to the AI console once the AI manager future
		// completes, and any failure of that future is logged.
		if (!(activeEditor instanceof ITextEditor activeTextEditor)) {
			AIManager.getInstance()
					.thenAccept(aiManager -> aiManager.getHost().log(new LogParams(LogTarget.AI_CONSOLE,
							"Active editor could not be found!", LogSeverity.ERROR, "Active editor could not be found!")))
					.exceptionally(ex -> {
						DVTLogger.INSTANCE.logError(ex);
						return null;
					});
			return;
		}

		var activeEditorDocument = DVTFileUtils.getInstance().getDocument2(activeTextEditor);
		if (activeEditorDocument == null) {
			return;
		}

		var initialContent = activeEditorDocument.get();
		var selectionProvider = activeTextEditor.getSelectionProvider();
		if (selectionProvider == null) {
			return;
		}

		Display.getDefault().asyncExec(() -> {
			try {
				var selection = selectionProvider.getSelection();
				if (!(selection instanceof ITextSelection textSelection)) {
					return;
				}

				activeEditorDocument.replace(textSelection.getOffset(), textSelection.getLength(), params.content);

				if (!showDiff) {
					return;
				}

				// The left side is built from the editor's file and the right side from the saved
				// initial text, using the left side's type for both.
				var left = new FileCompareInputPart(DVTFileUtils.getInstance().getEditorFile(activeEditor));

				var right = new TextCompareInputPart(left.getType(), initialContent);

				var input = new CompareInput(left, right);
				CompareUI.openCompareEditor(input);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	private void insertInNewFile(String content) {
		// Computed on the calling thread, before the runnable is queued.
		var cwd = getCWD();
		var workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			// With no active workbench window there is no shell to parent the dialog, so nothing
			// opens.
			if (window == null) {
				return;
			}

			var wizard = new NewFileWithCustomContentWizard(content, cwd, FormatNewFileContentPatternType.NO_PATTERN,
					AIOperationType.COPY_CODE_TO_NEW_FILE, "new_file");

			wizard.init(workbench, null);
			var dialog = new WizardDialog(window.getShell(), wizard);
			dialog.open();
		});
	}

	/**
	 * Builds a workspace-relative folder path from the active editor's project-relative path. For
	 * project "demo" and editor path "src/pkg/A.java", everything before the last slash gives
	 * "demo/src/pkg". A null path or one without a slash falls back to the project's full path.
	 */
	private IPath getCWD() {
		var project = AIUtils.getInstance().getActiveProject();

		IPath cwd;
		var editorPath = AIUtils.getInstance().getActiveEditorRelativePath();
		if (editorPath != null && editorPath.contains("/")) {
			cwd = new Path(project.getName() + "/" + editorPath.substring(0, editorPath.lastIndexOf("/")));
		} else {
			cwd = project.getFullPath();
		}

		return cwd;
	}
}
