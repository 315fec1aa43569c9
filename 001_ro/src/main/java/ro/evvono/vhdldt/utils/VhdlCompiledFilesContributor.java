/*
 * Adds the VHDL compiled-file listing from its base class to a view contributor that shows nothing
 * in the view: no element adapts or is selectable, and no label provider or comment is given.
 */
package ro.evvono.vhdldt.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

public class VhdlCompiledFilesContributor extends VhdlCompiledFilesContributorCommon
		implements IDVTViewContributor {

	@Override
	public boolean adaptsTo(Object element) {
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public boolean isSelectable(Object e, Object parent, StringMatcher filter) {
		return false;
	}

	/**
	 * Navigation does nothing, in keeping with no element ever being selectable.
	 */
	@Override
	public void gotoElement(IProject project, Object e) {

	}

}
