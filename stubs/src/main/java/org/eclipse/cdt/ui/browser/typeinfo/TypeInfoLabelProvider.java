package org.eclipse.cdt.ui.browser.typeinfo;

import org.eclipse.cdt.core.browser.IndexTypeInfo;
import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for Eclipse CDT's TypeInfoLabelProvider (org.eclipse.cdt.ui, not on Maven Central): the
 * labels of the type browser, a type's or macro's name.
 */
public class TypeInfoLabelProvider {

	/**
	 * @param flags
	 *            what to show besides the name; the stand-in shows the name only
	 */
	public TypeInfoLabelProvider(int flags) {
	}

	public String getText(Object element) {
		if (element instanceof IndexTypeInfo) {
			return ((IndexTypeInfo) element).getName();
		}
		return element == null ? "" : element.toString();
	}

	/**
	 * @return no image: the stand-in has no icons
	 */
	public Image getImage(Object element) {
		return null;
	}
}
