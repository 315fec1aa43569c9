/*
 * Supplies both the tree structure and the labels and icons of an outline viewer over
 * IDVTElementWrapper nodes, with decoration through the inherited fDecorator. Structure is read
 * straight from each wrapper's getChildren list, with no parent navigation and nothing done on
 * input changes. Labels and images depend on the type of the wrapped object (from getRfElement, or
 * from a TreePath's element): parser AST nodes get a debug-style text and a folder or file icon,
 * definition elements are shown through their named element, and strings are shown as they are.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.parser.EAST;

public class OutlineTreeViewProvider extends MSDLLabelProvider implements ITreeContentProvider, IOutlineTreeViewProvider {

  /**
   * Root elements are the input wrapper's children as an array; a null input, a non-wrapper input
   * or a null child list all give an empty array.
   */
  @Override
  public Object[] getElements(Object parent) {
    if (parent == null) {
      return new Object[0];
    } else if (parent instanceof IDVTElementWrapper) {
      List<IDVTElementWrapper> elements = ((IDVTElementWrapper) parent).getChildren();

      if (elements != null) {
        return elements.toArray();
      }
    }

    return new Object[0];
  }

	/**
	 * Same lookup as getElements, but answers null instead of an empty array when there is nothing
	 * to return.
	 */
	@Override
	public Object[] getChildren(Object parent) {
		if (parent == null) {
			return null;

		} else if (parent instanceof IDVTElementWrapper) {
			List<RfTreeElementWrapper> elements = ((IDVTElementWrapper) parent).getChildren();

			if (elements != null) {
				return elements.toArray();
			}
		}

		return null;
	}

	/**
	 * Always null, so the viewer can't reach a node's parent through this provider.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * A non-null child list counts even when empty; RfTreeElementWrapper.hasChildren, by contrast,
	 * also requires the list to be non-empty.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element == null) {
			return false;
		}

		if (((IDVTElementWrapper) element).getChildren() != null) {
			return true;
		}

		return false;
	}

	/**
	 * Picks the base icon by the wrapped object's type; AST nodes, named elements and strings
	 * return at once without decoration, and unmatched objects return null.
	 */
	@Override
	public Image getImage(Object wrapper) {
		Object element = null;
        if (wrapper instanceof IDVTElementWrapper) {
            element = ((IDVTElementWrapper) wrapper).getRfElement();
        } else if (wrapper instanceof TreePath) {
            element = ((TreePath) wrapper).getElement();
        }

		Image result = null;
		if (element instanceof EAST) {
			return getASTImage(wrapper);

        } else if (element instanceof RfNamedElement) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);

        } else if (element instanceof String) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);

        } else if (element instanceof IRfDefElement) {

			// A definition's icon comes from its named element, except that a non-exported
			// definition of a struct or enum type shows that type's extend image; a definition
			// with no named element uses the outline field icon.
			IRfNamedElement namedElement = ((IRfDefElement) element).getNamedElement();
			if (namedElement != null) {

				if (element instanceof RfDefElement && !((RfDefElement) element).isExported()) {
					if (namedElement instanceof RfStruct) {
						result = ((RfStruct) namedElement).getExtendImage();
					} else if (namedElement instanceof RfEnumType) {
						result = ((RfEnumType) namedElement).getExtendImage();

					} else {
						result = namedElement.getImage();
					}

				} else {
					result = namedElement.getImage();
				}

			} else {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
			}

		} else {
		    return null;
		}



		// Non-tree wrappers, and tree wrappers whose overlay status is on, get the image run
		// through fDecorator; a tree wrapper with overlay off gets the plain image.
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			if (fDecorator != null) {
				return fDecorator.decorateImage(result, wrapper);
			}

		} else {
			if (((RfTreeElementWrapper) wrapper).getOverlayStatus()) {
				if (fDecorator != null) {
					return fDecorator.decorateImage(result, wrapper);
				}

			} else {
				return result;
			}
		}

		// Reached only when decoration was wanted but fDecorator is null.
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getText(Object object) {
		String result = internalGetText(object);
		if (result == null) {
			return "";
		}

		return result;
	}

	/**
	 * AST nodes are labelled via getASTText, named elements by name and strings as they are; any
	 * other object gives null.
	 */
	private String internalGetText(Object wrapper) {
        Object element = null;
        if (wrapper instanceof IDVTElementWrapper) {
            element = ((IDVTElementWrapper) wrapper).getRfElement();
        } else if (wrapper instanceof TreePath) {
            element = ((TreePath) wrapper).getElement();
        }

		if (element instanceof EAST) {
			return getASTText(wrapper);

		} else if (element instanceof IRfNamedElement) {
			return ((IRfNamedElement) element).getName();

		} else if (element instanceof String) {
			return (String) element;

		} else if (element instanceof IRfDefElement) {
			IRfNamedElement namedElement = ((IRfDefElement) element).getNamedElement();
			// A struct definition with a non-empty determinant shows it in parentheses, as "S("
			// plus the determinant's text plus ")"; scenario and modifier structs without one are
			// qualified by their enclosing scope, as "Scope.S".
			if (namedElement instanceof RfStruct) {

				Determinant determinant = ((RfDefElement) element).getDeterminant();
				if (determinant != null && !determinant.isEmpty()) {
					return namedElement.getName() + "(" + determinant + ")";
				}

				if (((RfStruct) namedElement).getStructKind() == StructKind.SCENARIO) {
					return namedElement.getEnclosingScope().getName() + "." + namedElement.getName();
				}

				if (((RfStruct) namedElement).getStructKind() == StructKind.MODIFIER) {
					return namedElement.getEnclosingScope().getName() + "." + namedElement.getName();
				}

				return namedElement.getName();
			}

			String result = namedElement.getName();
			return result;
		}

		return null;
	}

	/**
	 * Looks up a static field of DVTImages by name through reflection and returns its cached
	 * image; any failure, such as no such field or a field that isn't an ImageDescriptor, gives
	 * null.
	 */
	public Image getImageByFieldName(String fieldName) {
	    Image result = null;

		try {
			ImageDescriptor descriptor = (ImageDescriptor) DVTImages.class.getDeclaredField(fieldName).get(null);

			result = DVTImages.imageCache.getImage(descriptor);
		} catch (Exception ex) {
			// unknown field name: no image
		}

		return result;
	}

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }

  /**
   * Label is the node's text, then " : " and the signature when the transient result is a named
   * element with one (line breaks turned into spaces), then the token name of the node's type in
   * angle brackets.
   */
  private String getASTText(Object wrapper) {
		IDVTElementWrapper elwrap = (IDVTElementWrapper) wrapper;
    EAST east = (EAST) elwrap.getRfElement();
		if (east == null) {
			return "null";
		}

		String result = east.getText();

		if (east.transientResult instanceof IRfNamedElement) {
		    String signature = ((RfNamedElement) east.transientResult).getSignature();
		    if (signature != null) {
            result += " : " + signature.replaceAll("\\R", " ");
		    }
		}

		String[] tokenNames = EAST.getTokenNames();

		// Without the token-name table the whole label becomes "[not initialized]", dropping the
		// text built so far.
		if (tokenNames == null) {
			return "[not initialized]";
		}

		result += " <" + tokenNames[east.getType()] + ">";

		return result;
	}

	/**
	 * Folder icon when the wrapper has a child list, even an empty one, file icon otherwise.
	 */
	private Image getASTImage(Object wrapper) {
		IDVTElementWrapper elwrap = (IDVTElementWrapper) wrapper;
		if (elwrap.getChildren() != null) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);

		} else {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		}
	}

}
