/*
 * Lets the E compiled-files contributor act as a view contributor that reports E as its language
 * but adapts to no object and matches no selection. It also offers no label provider, comment or
 * navigation. The compiled file list comes from the common base class.
 */
package ro.evvono.edt.utils;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * @see ICompiledFilesContributor
 */
public class ECompiledFilesContributor extends ECompiledFilesContributorCommon implements IDVTViewContributor {
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.E;
    }

    @Override
    public boolean adaptsTo(Object obj) {
        return false;
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object obj) {
        return null;
    }

    @Override
    public String getComment(Object obj) {
        return null;
    }

    @Override
    public void gotoElement(IProject project, Object obj) {
    }

    @Override
    public boolean isSelectable(Object obj, Object parent, StringMatcher m) {
        return false;
    }

}
