/*
 * Serves the outline tree both as content provider and as label provider. Tree content comes
 * straight from the children list of each IDVTElementWrapper, and no parent is ever reported.
 * Labels unwrap either an IDVTElementWrapper or a TreePath to its element. An EAST node or a
 * nested wrapper switches to AST rendering: node text, optional signature and token name, with a
 * folder or file icon. Other elements are shown as reflection items: definitions get the icon of
 * their named element, or the extend icon for struct and enum extensions.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.List;
import java.util.regex.Pattern;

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
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.parser.EAST;

/**
 * Content provider for the outline view.
 */
public class OutlineTreeViewProvider extends PSSLabelProvider implements ITreeContentProvider, IOutlineTreeViewProvider {

	/*******************************************************************************
	 * CONTENT PROVIDER METHODS
	 *******************************************************************************/

	@Override
	public Object[] getElements(Object inputElement) {
		// A null input or a non-wrapper input yields an empty array rather than null.
		if (inputElement == null)
			return new Object[0];

		if (inputElement instanceof IDVTElementWrapper) {
			List<IDVTElementWrapper> children = ((IDVTElementWrapper) inputElement).getChildren();
			if (children != null) {
				return children.toArray();
			}
		}
		return new Object[0];
	}

	/**
	 * No state is cached from the input, so nothing needs to change here.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Returns null rather than an empty array for leaves and unknown objects; hasChildren is
		// what decides whether a node can be expanded.
		if (parentElement == null) {
			return null;
		}

		if (parentElement instanceof IDVTElementWrapper) {
			List<RfTreeElementWrapper> children = ((IDVTElementWrapper) parentElement).getChildren();
			if (children != null) {
				return children.toArray();
			}

		}
		return null;
	}

	/**
	 * Always null, so no ancestor lookup is offered to the viewer.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Any non-null children list counts, even an empty one, so a node with an empty list still
		// shows as expandable.
		if (element == null) {
			return false;
		}
		if (((IDVTElementWrapper) element).getChildren() != null) {
			return true;
		}

		return false;
	}

	@Override
	public Image getImage(Object object) {

		// Objects that are neither wrappers nor tree paths leave this null and fall through to the
		// final null return.
		Object we = null;
		if (object instanceof IDVTElementWrapper) {
			we = ((IDVTElementWrapper) object).getRfElement();
		} else if (object instanceof TreePath) {
			we = ((TreePath) object).getElement();
		}

		Image img = null;
		// AST rendering receives the original object, not the unwrapped element, because it needs
		// the wrapper's children list.
		if (we instanceof IDVTElementWrapper || we instanceof EAST) {
			return getASTImage(object);
		} else if (we instanceof RfNamedElement) {
			// The order of these checks matters: an element matching an earlier branch never
			// reaches the definition branch that picks a real icon.
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (we instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (we instanceof IRfDefElement) {
			IRfNamedElement def = ((IRfDefElement) we).getNamedElement();
			if (def != null) {

				// extensions of structs and enums use the extend image
				if (we instanceof RfDefElement && !((RfDefElement) we).isIs()) {
					if (def instanceof RfStruct) {
						img = ((RfStruct) def).getExtendImage();
					} else if (def instanceof RfEnumType) {
						img = ((RfEnumType) def).getExtendImage();
					} else
						img = def.getImage();
				} else {
					img = def.getImage();
				}
			} else {
				// A definition with no named element falls back to the generic field icon.
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
			}

			// A tree wrapper whose overlay status is off skips decoration; objects that are not
			// RfTreeElementWrapper are always decorated.
			if (object instanceof RfTreeElementWrapper && !((RfTreeElementWrapper) object).getOverlayStatus()) {
				return img;
			}

			// Without a decorator the placeholder image is returned, not the undecorated icon.
			if (fDecorator != null) {
				img = fDecorator.decorateImage(img, object);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}

			return img;
		}

		return null;
	}

	@Override
	public String getText(Object object) {

		String text = internalGetText(object);
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * Returns the text associated with the specified object.
	 */
	private String internalGetText(Object object) {

		Object we = null;
		if (object instanceof IDVTElementWrapper) {
			we = ((IDVTElementWrapper) object).getRfElement();
		} else if (object instanceof TreePath) {
			we = ((TreePath) object).getElement();
		}

		if (we instanceof IDVTElementWrapper || we instanceof EAST) {
			return getASTText(object);
		} else if (we instanceof IRfNamedElement) {
			return ((IRfNamedElement) we).getName();
		} else if (we instanceof String) {
			return (String) we;
		} else if (we instanceof IRfDefElement) {
			IRfNamedElement def = ((IRfDefElement) we).getNamedElement();
			String text = def != null ? def.getName() : null;
			return text;
		}
		return null;
	}

	/**
	 * Returns an Image object for the specified field name.
	 */
	public Image getImageByFieldName(String fieldName) {
		// Looks up a static field of DVTImages by name through reflection; any failure, such as a
		// missing field or a value that is not an ImageDescriptor, yields null.
		try {
			ImageDescriptor desc = (ImageDescriptor) DVTImages.class.getDeclaredField(fieldName).get(null);
			return DVTImages.imageCache.getImage(desc);
		} catch (Exception e) {
			return null;
		}
	}

	/*******************************************************************************
	 * AST Tree tree logic
	 *******************************************************************************/

	private static final Pattern p = Pattern.compile("\\R");

	private String getASTText(Object o) {

		/* Get the wrapper of the AST node */
		IDVTElementWrapper astToPanel = null;

		if (o instanceof IDVTElementWrapper) {
			astToPanel = (IDVTElementWrapper) o;
		} else if (o instanceof TreePath) {
			astToPanel = (IDVTElementWrapper) ((TreePath) o).getElement();
		}
		if (astToPanel == null) {
			return null;
		}

		/* Set the text for the EAST object */
		EAST east = (EAST) astToPanel.getRfElement();
		// Line breaks, matched by \R including CRLF, are flattened to spaces. For example, text
		// "x" with signature "a\nb" gives "x : a b <T>", where T is the token name at the node's
		// type index.
		if (east != null && east.getText() != null) {
			StringBuilder result = new StringBuilder(east.getText());

			if (east.transientResult instanceof IRfNamedElement) {
				String signature = ((RfNamedElement) east.transientResult).getSignature();
				if (signature != null) {
					result.append(" : ").append(DVTStringUtil.replaceAll(p, signature, " "));
				}
			}

			// Before the token names exist, the whole label is replaced by a placeholder and the
			// text built so far is dropped.
			String[] names = EAST.getTokenNames();
			if (names == null) {
				return "[not initialized]";
			}
			result.append(" <").append(names[east.getType()]).append(">");

			return result.toString();
		} else {
			// A missing node or node text shows the literal word null.
			return "null";
		}
	}

	/**
	 * Returns the image for the specified AST node.
	 */
	private Image getASTImage(Object o) {

		/* Get the wrapper of the AST node */
		IDVTElementWrapper astToPanel = null;

		if (o instanceof IDVTElementWrapper) {
			astToPanel = (IDVTElementWrapper) o;
		} else if (o instanceof TreePath) {
			astToPanel = (IDVTElementWrapper) ((TreePath) o).getElement();
		}
		if (astToPanel == null) {
			return null;
		}

		// Uses workbench shared images, so the workbench must be running; a non-null children list
		// picks the folder icon.
		if (astToPanel.getChildren() != null) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		} else {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		}
	}
}
