/*
 * Concrete MSDL editor that answers null for the word finder, the element and scope at any offset,
 * and the breadcrumb, overriding the inherited MSDLWordFinder lookup.
 */
package ro.evvono.msdldt.ui.editor;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

public class MSDLEditor extends MSDLEditorCommon {

	@Override
	public DVTWordFinder getWordFinder() {
		return null;
	}

	@Override
	public IRfNamedElementAndScope getElementAndScopeAt(int offset) {
		return null;
	}

	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean selection) {
		return null;
	}
}
