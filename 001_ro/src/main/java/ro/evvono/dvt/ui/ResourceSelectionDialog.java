package ro.evvono.dvt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to pick a workspace file or folder (resource type IResource.FILE or IResource.FOLDER)
 * under a container, optionally only files with a given extension. There is no window here:
 * open() returns at once as cancelled and the result stays null, as after a cancel.
 */
public class ResourceSelectionDialog {

	/** What open() returns when the dialog was cancelled. */
	public static final int CANCEL = 1;

	private final IContainer fRoot;
	private final String fMessage;
	private final int fResourceType;
	private String fFileExtension;
	private boolean fShowAllFiles;
	/**
	 * Stays null: nothing in this class ever assigns a selection.
	 */
	private IStructuredSelection fResult;

	public ResourceSelectionDialog(Shell parentShell, IContainer root, String message, int resourceType) {
		fRoot = root;
		fMessage = message;
		fResourceType = resourceType;
	}

	/**
	 * Only files ending in the extension are offered (all files too when showAll is true).
	 */
	public void setFileFilter(String extension, boolean showAll) {
		fFileExtension = extension;
		fShowAllFiles = showAll;
	}

	public int open() {
		// Cleared on every open, so getResult is null after any open.
		fResult = null;
		return CANCEL;
	}

	/**
	 * @return the chosen resource, or null when the dialog was cancelled
	 */
	public IStructuredSelection getResult() {
		return fResult;
	}
}
