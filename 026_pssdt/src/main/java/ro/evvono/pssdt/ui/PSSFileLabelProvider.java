/*
 * Supplies workbench labels for PSS resources. Files get the PSS module icon, or its linked
 * variant when any folder between the file and its project is linked. Files and folders are both
 * labeled by their project-relative path, using the platform's path separator.
 */
package ro.evvono.pssdt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

/**
 * A {@link WorkbenchLabelProvider} implementation that exposes {@link IFile}
 * elements found in a Project and uses label decorators to show the icons.
 */
public class PSSFileLabelProvider extends WorkbenchLabelProvider {

	@Override
	protected ImageDescriptor decorateImage(ImageDescriptor input,
			Object element) {
		if (element instanceof IFile) {
			IContainer parent = ((IFile)element).getParent();
				// The walk stops at the project, so only intermediate folders are checked. E.g.
				// for project/lnk/a.pss where lnk is linked, the result is the linked icon.
				while(parent != null && !(parent instanceof IProject)){
					if(parent.isLinked())
						return DVTImages.DESC_PSS_MODULE_LINKED ;
					parent = parent.getParent();
				}
			
			return DVTImages.DESC_PSS_MODULE;
		}

		return input;
	}

	@Override
	protected String decorateText(String input, Object element) {
		if (element instanceof IFile) {
			return ((IFile) element).getProjectRelativePath().toOSString();
		} else if (element instanceof IFolder) {
			return ((IFolder) element).getProjectRelativePath().toOSString();
		}
		return input;
	}

}
