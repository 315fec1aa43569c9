/*
 * Picks the icon for each call hierarchy row, drawing every image from DVTImages.imageCache. Only
 * column 0 (the tree) and column 2 (the parent) get images. Column 0 first looks at the wrapper
 * kind, then at the type of the wrapped element: predefined function, function or field. When
 * neither gives an image, column 0 falls through to the same parent-file icon that column 2 uses.
 * That icon shows whether the row has an occurrence or file, whether its element's file resolves
 * to a workspace file, and whether any folder above that file is linked.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Vlog specific label provider for the call hierarchy.
 * 
 * 
 */
public class VlogCallHierarchyLabelProvider extends VlogCallHierarchyLabelProviderCommon {

  public VlogCallHierarchyLabelProvider() {
    super();
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    Image tmpImage = null;

    if (columnIndex != 0 && columnIndex != 2) {
      return null;
    }

    if (!(element instanceof RfTreeElementWrapper)) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    CallHierarchyTreeElementWrapper wrapper = (CallHierarchyTreeElementWrapper) element;
    Object tmpObj = wrapper.getRfElement();

    // Placeholder rows shown while the hierarchy is updating get no image in either column.
    if (wrapper.getKind() == CallHierarchyTreeElementWrapper.WrapperKind.UPDATING) {
      return null;
    }

    switch (columnIndex) {
      // tree column
      case 0:
        switch (wrapper.getKind()) {
          case RECURRENCE:
            return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
          case POTENTIAL:
            return DVTImages.imageCache
                    .getImage(new DecorationOverlayIcon(DVTImages.imageCache.getImage(DVTImages.OUTLINE_PMETHOD),
                            DVTImages.OVR_ERROR, IDecoration.BOTTOM_LEFT));
          // Conditional, case and case-item blocks get the conditional icon, simple fork-join
          // blocks the fork-join icon, and any other named block the always icon.
          case ACTION_BLOCK:
            RfActionBlock actionBlock = (RfActionBlock) wrapper.getRfElement();

            if (actionBlock.isConditional() || actionBlock.isCase() || actionBlock.isCaseItem()) {
              return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITIONAL);
            }
            else
              if (actionBlock.isSimpleForkJoin()) {
                return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN);
              }
              else {
                if (!actionBlock.isAnonymous()) {
                  return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ALWAYS);
                }
              }
            // anonymous action blocks continue with the override handling
          case OVERRIDE:
            // Only function elements get an image here, decorated by the default label decorator:
            // the task icon when isFunction is false, otherwise the function icon. Any other
            // element leaves the switch and falls to the type-based lookup below.
            if (tmpObj instanceof RfFunction) {

              RfFunction function = (RfFunction) tmpObj;
              if (!function.isFunction()) {
                return getDefaultLabelDecorator()
                        .decorateImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK), element);
              }
              else {
                return getDefaultLabelDecorator()
                        .decorateImage(DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION), element);
              }
            }
            break;
          case MACRO:
            return DVTImages.imageCache.getImage(DVTImages.MACROS);
          default:
            break;
        }

        // Predefined functions use the predefined icon variants: constructor first, then task when
        // isFunction is false, otherwise method.
        if (tmpObj instanceof RfPredefinedFunction) {
          if (((RfPredefinedFunction) tmpObj).isConstructor()) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PCONSTRUCTOR);
          }
          else {
            if (!((RfPredefinedFunction) tmpObj).isFunction()) {
              return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PTASK);
            }
            else {
              return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PMETHOD);
            }
          }
        }
        else
          if (tmpObj instanceof RfFunction) {

            RfFunction function = (RfFunction) tmpObj;
            // The icon starts as the function icon and is replaced by the first match among let,
            // constructor and task. For example, a constructor whose isFunction is false still
            // gets the constructor icon, because the else-if chain stops at the first match.
            tmpImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);

            if (function.isLet()) {
              tmpImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LET);
            }
            else
              if (function.isConstructor()) {
                tmpImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
              }
              else
                if (!function.isFunction()) {
                  tmpImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
                }

            // Rows with the selection flag get a static overlay at the top right, except let
            // functions.
            if (wrapper.isSelectionFlag() && !function.isLet()) {
              tmpImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(tmpImage,
                      DVTImages.OVR_STATIC,
                      IDecoration.TOP_RIGHT));
            }

            return tmpImage;
          }
          else
            if (tmpObj instanceof RfField) {
              return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
            }

        // A column 0 row that matched nothing above continues to the parent-file icon below.
        break;
      // parent column
      case 2:
        break;
      default:
        return null;
    }

    // The parent icon depends on the column 2 text; null or empty text means no image.
    String parentName = getColumnText(element, 2);
    if (parentName != null && !parentName.isEmpty()) {
      IFile tmpFile = null;

      // A row that carries its own occurrence or file gets the plain module icon without its
      // element's file being resolved.
      if (((CallHierarchyTreeElementWrapper) element).getOccurrence() != null ||
              (((CallHierarchyTreeElementWrapper) element).getFile() != null)) {
        return DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE);
      }
      else {

        // The element is cast to RfNamedElement to reach its file definition.
        RfFileDef rfFileDef = ((RfNamedElement) tmpObj).getFile();

        if (rfFileDef != null) {
          tmpFile = (IFile) rfFileDef.getFileAdapter();
        }

        // An element whose file cannot be resolved to a workspace file gets the gray module icon.
        if (tmpFile == null) {
          return DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_GRAY); // fs.exist false
        }
        else {
          tmpImage = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE);
          IContainer tmpFolder = tmpFile.getParent();
          // Walks up the parent folders until it reaches the project or runs out of parents. The
          // first linked folder found gives the linked icon; for example, a file under src/lib,
          // where lib is linked, shows as linked.
          while (tmpFolder != null && !(tmpFolder instanceof IProject)) {
            if (tmpFolder.isLinked()) {
              return DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_LINKED); // fs.isLinked
                                                                                         // true
            }
            tmpFolder = tmpFolder.getParent();
          }
          return tmpImage; // fs.isLinked false
        }
      }
    }

    return null;
  }
}
