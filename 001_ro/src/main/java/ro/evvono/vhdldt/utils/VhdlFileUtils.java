package ro.evvono.vhdldt.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.vhdldt.ui.VhdlFileLabelProvider;

public class VhdlFileUtils extends VhdlFileUtilsCommon {

    /**
     * Protected so that instances are made through getInstance(), which keeps one shared object.
     */
    protected VhdlFileUtils() {
	super();
    }

    /**
     * This method helps selecting a file from a list of files.
     * 
     * @param candidateFileList
     * @return The file, as IFile, or null if none was selected.
     */
    public IFile selectFile(final IFile[] candidateFileList) {

	// Null and empty input both yield null without showing any dialog.
	if (candidateFileList == null || candidateFileList.length == 0) {
	    return null;
	} else if (candidateFileList.length == 1) {
	    // A single candidate is returned directly, so no prompt appears.
	    return candidateFileList[0];
	} else {
	    // more files of the same name
	    final IFile[] result = new IFile[1];
	    // The dialog must run on the UI thread; syncExec blocks this caller until the user closes
	    // it, so result[0] is set before it is read below.
	    Display display = PlatformUI.getWorkbench().getDisplay();
	    display.syncExec(new Runnable() {
		public void run() {
		    ElementListSelectionDialog dialog1 = new ElementListSelectionDialog(PlatformUI.getWorkbench()
			    .getActiveWorkbenchWindow().getShell(), new VhdlFileLabelProvider2());
		    dialog1.setElements(candidateFileList);
		    dialog1.setTitle("Select Workspace File");

		    dialog1.setMessage("The selected file is referenced by multiple linked resources in the workspace."
			    + "\nSelect a workspace resource to open the file.");

		    if (dialog1.open() == Dialog.OK) {
			result[0] = (IFile) dialog1.getFirstResult();
		    }
		};

	    });

	    // Stays null when the user cancels the dialog.
	    return result[0];
	}

    }

    /**
     * Prompts the user to select a project from list of projects using a selection dialog.
     * 
     * @param projects
     *            - list of projects to choose from.
     * @param title
     *            - dialog message
     * @param defaultProject
     *            - the project initially selected
     * @return the selected project or null if user cancels.
     */
    @SuppressWarnings("restriction")
    public IProject selectProject(IProject[] projects, String title, IProject defaultProject) {
	return ro.evvono.dvt.ui.Utils.selectProject(projects, title, new VhdlFileLabelProvider2(), defaultProject);
    }

    static class VhdlFileLabelProvider2 extends VhdlFileLabelProvider {
	protected String decorateText(String text, Object element) {
	    if (element instanceof IFile) {
		// Files show their full workspace path, so entries with the same name can be told apart;
		// folders show a project-relative path.
		return ((IFile) element).getFullPath().toOSString();
	    } else if (element instanceof IFolder) {
		return ((IFolder) element).getProjectRelativePath().toOSString();
	    }
	    return text;
	}
    }
}
