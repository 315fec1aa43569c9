/*
 * Labels E files in workbench views: a file's module icon turns to the linked variant when a
 * folder above it is linked, and files and folders show their project-relative path.
 */
package ro.evvono.edt.base.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

/**
 * LabelProvider implementation for E files
 * 
 */
public class EFileLabelProvider extends WorkbenchLabelProvider{

	@Override
	protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
		if (element instanceof IFile) {
			IContainer parent = ((IFile) element).getParent();

			// The walk stops at the project, so only folders inside it are checked; a file
			// directly under the project gets the plain icon.
			while (parent != null && !(parent instanceof IProject)) {
				if (parent.isLinked()) {
					return DVTImages.DESC_E_MODULE_LINKED;
				}	
				
				parent = parent.getParent();
			}
			
			return DVTImages.DESC_E_MODULE;
		}
		return input;
	}
	
	@Override
	protected String decorateText(String input, Object element) {
		if (element instanceof IFile) {
			// The path uses the OS separator, e.g. "src/a.e" shows as "src\a.e" on Windows.
			return ((IFile)element).getProjectRelativePath().toOSString();
		} 
		else if (element instanceof IFolder) {
			return ((IFolder)element).getProjectRelativePath().toOSString();
		}
		
		// Other elements, such as projects, keep the default label.
		return input;
	}
}
