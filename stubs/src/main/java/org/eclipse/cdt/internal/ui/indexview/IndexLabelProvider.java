package org.eclipse.cdt.internal.ui.indexview;

import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.internal.core.dom.parser.FunctionType;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMFunction;
import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for Eclipse CDT's IndexLabelProvider (org.eclipse.cdt.ui, not on Maven Central): the
 * labels of the C index view. A linkage shows its language, a function its name and parameter
 * types, any other binding its name (an anonymous type "{file:line:column}").
 */
public class IndexLabelProvider {

	public static String getText(IPDOMNode node) {
		if (node instanceof ILinkage) {
			return ((ILinkage) node).getLinkageName();
		}
		if (node instanceof PDOMFunction && ((PDOMFunction) node).getType() instanceof FunctionType) {
			return ((PDOMFunction) node).getName() + ((FunctionType) ((PDOMFunction) node).getType()).parametersString();
		}
		if (node instanceof IBinding) {
			return ((IBinding) node).getName();
		}
		return String.valueOf(node);
	}

	/**
	 * @return no image: the stand-in has no icons
	 */
	public static Image getImage(IPDOMNode node) {
		return null;
	}
}
