/*
 * Every workspace file gets one of two module icons, whatever its extension: the linked variant if
 * any folder between the file and its project is a linked resource, the plain one otherwise. Files
 * and folders are labelled with their project-relative path in operating-system form. Any other
 * element keeps the image and text the workbench gave it.
 */
package ro.evvono.msdldt.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Label provider for MSDL files and folders
 * 
 */
public class MSDLFileLabelProvider extends WorkbenchLabelProvider {

  @Override
  protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
    if (element instanceof IFile) {
      IFile file = (IFile) element;
      // find out if this is a linked file
      IContainer ic = file.getParent();
      boolean linked = false;
      // The walk climbs from the file's parent and stops at the project, so the project itself is
      // never tested. It ends at the first linked ancestor.
      while (ic != null) {
        if (ic instanceof IProject) {
          break;
        }
        if (ic.isLinked()) {
          linked = true;
          break;
        }
        ic = ic.getParent();
      }
      return linked ? DVTImages.DESC_SDL_MODULE_LINKED : DVTImages.DESC_SDL_MODULE;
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
