/*
 * Keeps the language server's registry of DVT views keyed by view ID, creates views on demand and
 * routes client messages to them. initializeView maps each known ID to a new view, stores it, sets
 * its active flag and registers it with DVTViewManager; removeView disposes of a view and drops
 * it. A visibility change updates the active flag or creates the view, then refreshes it only if
 * shouldUpdateView allows. Lazy-tree requests and eager-view messages are dispatched by view ID to
 * the stored view when it implements the matching interface.
 */
package ro.evvono.dvt.ls.views;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.diagrams.wave.WaveViewerLeftSignalsPanelView;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeDVTViewVisibilityParams;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.UnregisterDVTViewParams;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.IEagerView;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.registers.RegistersView;

public enum ViewsManager {
	INSTANCE;
	
	/**
	 * One view instance per ID; an ID missing from the map means the view was never created or has
	 * been removed.
	 */
	private Map<String, ViewPart> viewsByIDs;
	
	private ViewsManager() {
		viewsByIDs = new HashMap<String, ViewPart>();
	}

	public void unregisterView(UnregisterDVTViewParams params) {
		if (params == null) {
			return;
		}
		
		String viewID = params.getViewID();
		
		if (viewID == null) {
			return;
		}
		
		removeView(viewID);
	}
	
	public void removeView(String viewID) {
		if (viewID == null) {
			return;
		}
		
		ViewPart viewPart = viewsByIDs.get(viewID);
		
		if (viewPart == null) {
			return;
		}
		
		// The view is disposed before it leaves the map; an ID with no stored view is ignored.
		viewPart.dispose();
		
		viewsByIDs.remove(viewID);
	}
	
	/**
	 * Refreshes only views that pass shouldUpdateView, passing the requested active state and null
	 * as the second argument.
	 */
	public void updateView(ChangeDVTViewVisibilityParams changeDVTViewVisibilityParams) {
		

		if (!INSTANCE.shouldUpdateView(changeDVTViewVisibilityParams.getViewID())) {
			return;
		}
		
		ViewPart viewPart = viewsByIDs.get(changeDVTViewVisibilityParams.getViewID());
		
		if (viewPart == null) {
			return;
		}
		
		ViewsUtilsCommon.refreshView((IDVTView) viewPart, null, changeDVTViewVisibilityParams.isActive());
	}
	
	/**
	 * An existing view just gets the new active flag. A missing one is created through the
	 * one-argument initializeView, which marks it active whatever isActive says, and then
	 * updateView applies the usual refresh test.
	 */
	public void changeViewVisibility(ChangeDVTViewVisibilityParams changeDVTViewVisibilityParams){
		String viewID = changeDVTViewVisibilityParams.getViewID();
		boolean isActive = changeDVTViewVisibilityParams.isActive();
		
		ViewPart viewPart = viewsByIDs.get(viewID);
		
		if (viewPart != null) {
			((IDVTView)viewPart).setActive(isActive);
		} else {
			initializeView(viewID);
		}
		
		updateView(changeDVTViewVisibilityParams);
	}
	
	/**
	 * True only for a stored view that is active and filtered and is not an eager view, except
	 * that InspectView passes despite the eager-view rule.
	 */
	public boolean shouldUpdateView(String viewID) {
		ViewPart viewPart = viewsByIDs.get(viewID);
		
		if (viewPart == null) {
			return false;
		}
		
		if ((viewPart instanceof IEagerView) && !(viewPart instanceof InspectView)) {
			return false;
		}
		
		if (!((IDVTView)viewPart).isActive() || !((IDVTView)viewPart).isFiltered()) {
			return false;
		}
		
		return true;
	}
	
	public ViewPart initializeView(String viewID) {
		return initializeView(viewID, true);
	}
	
	/**
	 * Unknown IDs return null and store nothing. For the verification hierarchy ID, a second call
	 * returns null rather than the stored view; a repeat call for any other ID stores a new
	 * instance in place of the old one.
	 */
	public ViewPart initializeView(String viewID, boolean isActive) {
		if (viewID == null) {
			return null;
		}
		
		ViewPart viewPart = null;
		
		switch (viewID) {
		case "ro.evvono.dvt.ui.views.LayersView":
			viewPart = new LayersView();
			break;
		case "ro.evvono.dvt.ui.views.RegistersView":
			viewPart = new RegistersView();
			break;
		case "ro.evvono.dvt.ui.views.FactoryOverridesView":
			viewPart = new FactoryOverridesView();
			break;
		case "ro.evvono.dvt.ui.views.ConfigDBView":
			viewPart = new ConfigDBView();
			break;
		case "ro.evvono.dvt.ui.views.CompileOrderView":
			viewPart = new CompileOrderView();
			break;
		case "ro.evvono.dvt.ui.views.WaveViewerLeftSignalsPanelView":
			viewPart = new WaveViewerLeftSignalsPanelView();
			break;
		case "ro.evvono.dvt.ui.views.WaveViewerSignalTableView":
			viewPart = new WaveViewerSignalTableView();
			break;
		case "ro.evvono.dvt.ui.views.InspectView":
			// InspectView alone gets an extra register call right after construction.
			viewPart = new InspectView();
			((InspectView)viewPart).register();
			break;
		case "ro.evvono.dvt.ui.views.LazyDesignHierarchyView":
			viewPart = new LazyDesignHierarchyView();
			break;
		case "ro.evvono.dvt.ui.views.VerificationHierarchyView":
			if (!viewsByIDs.containsKey("ro.evvono.dvt.ui.views.VerificationHierarchyView")) {
				viewPart = new VerificationHierarchyView();
			}
		}

		// Only a created view is stored, flagged active or inactive and registered with
		// DVTViewManager, in that order.
		if (viewPart != null) {
			viewsByIDs.put(viewID, viewPart);
			((IDVTView)viewPart).setActive(isActive);
			DVTViewManager.getInstance().registerView((IDVTView)viewPart);
		}
		
		return viewPart;
	}
	
	/**
	 * The stored view must itself implement ILazyTree; unknown IDs or other view types give null.
	 */
	public Object handleRequest(BooleanSupplier shouldStop, LazyTreeRequest lazyTreeRequest) {
		if ((lazyTreeRequest == null) || (lazyTreeRequest.viewID == null)) {
			return null;
		}
		
		ViewPart viewPart = viewsByIDs.get(lazyTreeRequest.viewID);
		
		if (!(viewPart instanceof ILazyTree)) {
			return null;
		}
		
		ILazyTree lazyTree = (ILazyTree)viewPart;
		
		return lazyTree.handleRequest(shouldStop, lazyTreeRequest);
	}
	
	/**
	 * Notifications reach only views implementing IEagerView; others and unknown IDs are ignored
	 * without a reply.
	 */
	public void handleEagerViewNotification(EagerViewMessage eagerViewMessage) {
		if (eagerViewMessage == null) {
			return;
		}
		
		ViewPart viewPart = viewsByIDs.get(eagerViewMessage.getViewID());
		
		if (!(viewPart instanceof IEagerView)) {
			return;
		}
		
		((IEagerView)viewPart).handleEagerMessage(eagerViewMessage);
	}
	
	/**
	 * Unlike handleEagerViewNotification, this returns the view's result, or null when the view is
	 * missing or not eager.
	 */
	public Object handleEagerViewRequest(BooleanSupplier shouldStop, EagerViewMessage eagerViewMessage) {
		if (eagerViewMessage == null) {
			return null;
		}
		
		ViewPart viewPart = viewsByIDs.get(eagerViewMessage.getViewID());
		
		if (!(viewPart instanceof IEagerView)) {
			return null;
		}
		
		return ((IEagerView)viewPart).processEagerMessage(shouldStop, eagerViewMessage);
	}
	
	/**
	 * Looks up the map only and never creates a view, unlike initializeView.
	 */
	public ViewPart getViewByID(String viewID) {
		if (viewID == null) {
			return null;
		}
		
		return viewsByIDs.get(viewID);
	}
}
