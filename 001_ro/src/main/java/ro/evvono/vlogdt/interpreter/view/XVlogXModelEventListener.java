/*
 * Extends the shared event listener so that closing a project first refreshes the open lazy views
 * for registers, factory overrides and the config database, then drops the project's stored
 * history item and cleans the built model.
 */
package ro.evvono.vlogdt.interpreter.view;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class XVlogXModelEventListener extends XVlogXModelEventListenerCommon {

	/**
	 * Overrides the base version without calling super, so it repeats the history removal and deep
	 * clean itself, after the view refreshes.
	 */
	@Override
    public void clearProject(IProject project) {

		// Each view is refreshed only if it is open and is a lazy DVT view; closed views are skipped.
		IViewPart regView = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RegistersView", false);
		if((regView != null) && (regView instanceof IDVTLazyView)) {
			((IDVTLazyView)regView).refresh();
		}
		
		IViewPart factView = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.FactoryOverridesView", false);
		if((factView != null) && (factView instanceof IDVTLazyView)) {
			((IDVTLazyView)factView).refresh();
		}

		IViewPart configView = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ConfigDBView", false);
		if((configView != null) && (configView instanceof IDVTLazyView)) {
			((IDVTLazyView)configView).refresh();
		}
		
		historyItems.remove(project);
		
		XXVMBuilder.INSTANCE.deepClean();
    }

}
