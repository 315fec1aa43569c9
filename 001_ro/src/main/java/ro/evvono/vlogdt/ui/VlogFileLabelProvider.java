/*
 * Label provider that changes how files and folders are shown. A file gets a module icon, or a
 * linked variant when any folder between it and its project is linked. Files and folders are
 * labelled by their project-relative path.
 */
package ro.evvono.vlogdt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

public class VlogFileLabelProvider extends WorkbenchLabelProvider {

  @Override
  protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
    if (element instanceof IFile) {
      IFile file = (IFile) element;

      if (file != null) {
        IContainer parent = file.getParent();
        // Walks up to the project; for p/src/gen/x.v with gen linked, the first step returns the
        // linked icon.
        while (parent != null && !(parent instanceof IProject)) {
          if (parent.isLinked()) {
            return DVTImages.DESC_VLOG_MODULE_LINKED;
          }
          parent = parent.getParent();
        }
        return DVTImages.DESC_VLOG_MODULE;
      }
    }

    // Non-file elements keep the workbench icon.
    return input;
  }

  @Override
  protected String decorateText(String input, Object element) {
    if (element instanceof IFile) {
      IFile file = (IFile) element;
      // toOSString uses the platform separator, so src/x.v appears as src\x.v on Windows.
      return file.getProjectRelativePath().toOSString();
    } else if (element instanceof IFolder) {
      IFolder folder = (IFolder) element;
      return folder.getProjectRelativePath().toOSString();
    }

    // Projects and other elements keep their default label.
    return input;
  }

}
