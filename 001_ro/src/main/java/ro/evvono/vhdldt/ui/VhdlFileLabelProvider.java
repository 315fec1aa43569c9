/*
 * Gives VHDL files a module icon, or a linked variant when any folder between the file and its
 * project is linked, and labels files and folders by their project-relative path in OS form; other
 * elements keep the default image and text.
 */
package ro.evvono.vhdldt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Label provider for VHDL files and folders.
 */
public class VhdlFileLabelProvider extends WorkbenchLabelProvider {

	@Override
	protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {

		if(element instanceof IFile) {
			// Traverse parents and return a modified image if the file is inside a linked folder 
			IContainer parent = ((IFile)element).getParent();
			// The walk stops at the project, so only folders below it are checked; a null parent
			// also ends it.
			while((parent != null) && !(parent instanceof IProject)) {
				if(parent.isLinked()) {
					return DVTImages.DESC_VHDL_MODULE_LINKED;
				}
				parent = parent.getParent();
			}
				
			return DVTImages.DESC_VHDL_MODULE;
		}
		return input;
	}

	@Override
	protected String decorateText(String input, Object element) {
		// For example, src/top.vhd is shown as src\top.vhd on Windows.
		if(element instanceof IFile) {
			return ((IFile)element).getProjectRelativePath().toOSString();
		}
		else
			if(element instanceof IFolder) {
				return ((IFolder)element).getProjectRelativePath().toOSString();
			}
		return input;
	}
}
