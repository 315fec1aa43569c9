package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the search result tree: files by name (or path), lines by number and text. The
 * headless program draws no images, so the line match images stay unset; subclasses pick among
 * them per element kind.
 */
public class BaseFileLabelProvider extends LabelProvider {

	/**
	 * Values of fOrder. Any value other than SHOW_LABEL and SHOW_PATH_LABEL gives name then path,
	 * e.g. "a.v - /p/a.v".
	 */
	public static final int SHOW_LABEL = 1;
	public static final int SHOW_LABEL_PATH = 2;
	public static final int SHOW_PATH_LABEL = 3;

	protected final AbstractTextSearchViewPage fPage;
	protected final ILabelDecorator fDecorator;
	protected int fOrder;

	protected Image fLineMatchImage;
	protected Image fLineMatchReadImage;
	protected Image fLineMatchWriteImage;
	protected Image fLineMatchReadWriteImage;

	public BaseFileLabelProvider(AbstractTextSearchViewPage page, int orderFlag, ILabelDecorator decorator) {
		fPage = page;
		fOrder = orderFlag;
		fDecorator = decorator;
	}

	public int getOrder() {
		return fOrder;
	}

	public void setOrder(int orderFlag) {
		fOrder = orderFlag;
	}

	public AbstractTextSearchViewPage getPage() {
		return fPage;
	}

	@Override
	public String getText(Object element) {
		String text;
		if (element instanceof LineElement) {
			LineElement line = (LineElement) element;
			String label = line.getLabel();
			text = line.getLineNumber() + ": " + (label != null ? label : line.getContents().trim());
		} else if (element instanceof IResource) {
			IResource resource = (IResource) element;
			String name = resource.getName();
			String path = resource.getFullPath() == null ? null : resource.getFullPath().toString();
			// A resource without a full path shows its name alone, whatever the order.
			if (fOrder == SHOW_LABEL || path == null) {
				text = name;
			} else if (fOrder == SHOW_PATH_LABEL) {
				text = path + " - " + name;
			} else {
				text = name + " - " + path;
			}
		} else {
			text = element == null ? "" : element.toString();
		}
		// A decorator returning null leaves the undecorated text.
		if (fDecorator != null) {
			String decorated = fDecorator.decorateText(text, element);
			if (decorated != null) {
				return decorated;
			}
		}
		return text;
	}

	@Override
	public Image getImage(Object element) {
		return getLabelProviderImage(element);
	}

	protected Image getLabelProviderImage(Object element) {
		if (element instanceof LineElement) {
			LineElement line = (LineElement) element;
			// The order of checks decides the image: a line flagged both write and read gets the
			// write image, and read-write is reached only when no write, setter, read or getter
			// flag is set.
			if (line.isWrite() || line.isSetter()) {
				return fLineMatchWriteImage;
			}
			if (line.isRead() || line.isGetter()) {
				return fLineMatchReadImage;
			}
			if (line.isReadWrite()) {
				return fLineMatchReadWriteImage;
			}
			return fLineMatchImage;
		}
		// Files and other elements get no image.
		return null;
	}

}
