/*
 * Ties compiled-files view support to the VLOG language kind while taking part in nothing else: it
 * adapts to no element, gives no label provider or comment, marks nothing selectable and does
 * nothing on gotoElement.
 */
package ro.evvono.vlogdt.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

public class VlogCompiledFilesContributor extends VlogCompiledFilesContributorCommon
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
		// The only method here that gives a real value.
		return LanguageKind.VLOG;
	}

	@Override
	public String getComment(Object element) {
        return null;
	}

	@Override
	public boolean isSelectable(Object e, Object parent, StringMatcher filter) {
        return false;
	}

	@Override
	public void gotoElement(IProject project, Object e) {

	}

}
