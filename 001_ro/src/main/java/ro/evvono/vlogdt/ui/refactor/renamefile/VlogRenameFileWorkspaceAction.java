package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceAction;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Action for renaming File resources.
 * @see VlogRenameFileInfo
 * @see VlogRenameFileWizard
 */
public class VlogRenameFileWorkspaceAction extends WorkspaceAction {

	private static final String ERROR_POPUP_TITLE = "Unsupported Operation";
	private static final String ERROR_MULTIPLE_ELEMENTS = "Can only rename one file.";

	/**
	 * Creates a new action.
	 *
	 * @param shell a shell to use for any dialogs
	 */
	protected VlogRenameFileWorkspaceAction(IShellProvider shell) {
		super(shell,IDEWorkbenchMessages.RenameResourceAction_text);
	}

	/**
	 * Return the message to be shown in the progress dialog if the
	 * action happens to take a while
	 *
	 * @return return the operation message
	 */
	@Override
	protected String getOperationMessage() {
		return IDEWorkbenchMessages.RenameResourceAction_progress;
	}

	/**
	 * Return the message to be shown if there is a problem running
	 * the action
	 *
	 * @return return the problems message
	 */
	@Override
	protected String getProblemsMessage() {
		return IDEWorkbenchMessages.RenameResourceAction_problemMessage;
	}

	/**
	 * Return the title to be shown if there is a problem running
	 * the action
	 *
	 * @return return the problems title
	 */
	@Override
	protected String getProblemsTitle() {
		return IDEWorkbenchMessages.RenameResourceAction_problemTitle;
	}

	@Override
	public void run() {
		List<? extends IResource> sel = getSelectedResources();

		// Anything other than exactly one selected resource is refused; a single non-file resource
		// is ignored without a message.
		if (sel.size() != 1) {
			popError(ERROR_MULTIPLE_ELEMENTS);
			return;
		}

		IResource obj = sel.get(0);
		if (!(obj instanceof IFile))
			return;

		IFile file = (IFile)obj;

		VlogRenameFileWizard.open(file);
	}

	/**
	 * syncExec runs the dialog on the UI thread and blocks the caller until it closes, so this can
	 * be called from non-UI threads.
	 */
	public static void popError(String message) {
		PlatformUI.getWorkbench().getDisplay().syncExec(
				() -> new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						ERROR_POPUP_TITLE, null, message, MessageDialog.ERROR, new String[] { "OK" },
						0).open()
				);
	}
}
