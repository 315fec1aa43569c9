/*
 * Label provider for SLN file listings. Files get the SLN module icon, or its linked variant when
 * a folder between the file and its project is linked. Files and folders are labeled with their
 * project-relative path.
 */
package ro.evvono.slndt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

public class SLNFileLabelProvider extends WorkbenchLabelProvider {
    @Override
    protected ImageDescriptor decorateImage(ImageDescriptor input, java.lang.Object element) {
        ImageDescriptor preferredImage = input;

        if (element instanceof IFile) {
            IFile theFile = (IFile) element;

            if (theFile != null) {
                // Each file starts with the plain icon; the loop walks up from the parent, stops
                // at the project, and the first linked folder picks the linked icon.
                preferredImage = DVTImages.DESC_SLN_MODULE;

                IContainer parent = theFile.getParent();

                while (parent != null && !(parent instanceof IProject)) {
                    if (parent.isLinked()) {
                        preferredImage = DVTImages.DESC_SLN_MODULE_LINKED;
                        break;
                    }

                    parent = parent.getParent();
                }
            }
        }
        return (preferredImage);
    }

    @Override
    protected String decorateText(String input, Object element) {
        if (element instanceof IFile) {
            IFile file = (IFile) element;

            // Shows the path with the OS separator, for example src/a.sln rather than a.sln; other
            // elements keep the text they were given.
            return (file.getProjectRelativePath().toOSString());
        } else if (element instanceof IFolder) {
            IFolder folder = (IFolder) element;

            return (folder.getProjectRelativePath().toOSString());
        } else {
            return (input);
        }
    }
}
