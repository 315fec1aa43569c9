package ro.evvono.msdldt.ui.editor;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * MSDL Editor.
 * 
 *
 */
public class MSDLEditor extends MSDLEditorCommon {

	/**
	 * Breadcrumbs, element resolution and word finding yield null in this editor.
	 */
	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean flag) {
		return null;
	}

	@Override
	public IRfNamedElementAndScope resolveElement(int offset) {
		return null;
	}

	/**
	 * Overrides the common editor's word finder with null.
	 */
	@Override
	public DVTWordFinder getWordFinder() {
		return null;
	}

}
