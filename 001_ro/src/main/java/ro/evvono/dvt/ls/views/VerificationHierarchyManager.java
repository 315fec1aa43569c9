/*
 * Bridges language-server requests to the verification hierarchy view stored in ViewsManager under
 * a fixed ID. Each method that touches the view looks it up, takes its lazy tree and delegates to
 * it: loading top settings, resetting the top, or updating the view contributor. The top-loading
 * and contributor methods create the view inactive when it is missing, while the reset does
 * nothing if the view is not registered. analyzeBuildConfigForVHTop does not use the view and
 * returns the filtered build-config arguments only when the requested top matches the active build
 * config.
 */
package ro.evvono.dvt.ls.views;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.interpreter.DVTXUtils;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopResponse;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
import ro.evvono.dvt.ls.lazyTree.VerificationHierarchyLazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public enum VerificationHierarchyManager {
	INSTANCE;
	
	public List<LSPuvmRuntimeSettings> getVerificationHierarchyTops(BooleanSupplier shouldStop) {	
		if (shouldStop.getAsBoolean()) {
			return null;
		}
		
		// A missing view is created with isActive false, so it is registered without being marked
		// active.
		ViewPart viewPart = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");

		if (viewPart == null) {
			viewPart = ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.VerificationHierarchyView", false);
		}

		// instanceof is false for null, so a view that could not be created also ends here with
		// null.
		if (!(viewPart instanceof VerificationHierarchyView)) {
			return null;
		}

		VerificationHierarchyView view = (VerificationHierarchyView) viewPart;
		
		VerificationHierarchyLazyTree vhTree = (VerificationHierarchyLazyTree) view.getLazyTree();
		
		if (vhTree == null) {
			return null;
		}

		// shouldStop is passed on so the tree can stop loading partway.
		return vhTree.loadTopSettings(shouldStop);
	}
	
	/**
	 * Unlike the other view methods, this one never creates the view; if it is not registered, the
	 * reset is dropped.
	 */
	public void resetVerificationHierarchyTop(VerificationHierarchyResetTopParams params) {	
		ViewPart viewPart = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");

		if (!(viewPart instanceof VerificationHierarchyView)) {
			return;
		}

		VerificationHierarchyView view = (VerificationHierarchyView) viewPart;
		
		VerificationHierarchyLazyTree vhTree = (VerificationHierarchyLazyTree) view.getLazyTree();
		
		if (vhTree == null) {
			return;
		}
		
		// A supplier that always returns false, so the reset is never cancelled.
		vhTree.applyResetTop(() -> false, params);
	}



	public AnalyzeBuildConfigForVHTopResponse analyzeBuildConfigForVHTop(BooleanSupplier shouldStop, AnalyzeBuildConfigForVHTopParams params) {

		if (shouldStop.getAsBoolean()) {
			return null;
		}
		
		if (params == null) {
			return null;
		}
	    
		IProject project = LSManager.INSTANCE.getIProject();
		
		String selectedBuildConfigName = BuildConfigManager.getActiveBuildConfigName(project);
		
		if ((selectedBuildConfigName == null) || (selectedBuildConfigName.isEmpty())) {
			return null;
		}
		
		// The selected top name must equal the active build config name; for example, active
		// "default" and selected "other" give null.
		if (!selectedBuildConfigName.equals(params.getSelectedTopName())) {
			return null;
		}
		
		String argsFromCurrentBuildConfig = DVTXUtils.getFilteredArguments(project);
		
		return new AnalyzeBuildConfigForVHTopResponse(argsFromCurrentBuildConfig);
	}


	/**
	 * Creates the view inactive if missing, then checks the tree's type before delegating, so a
	 * view with another tree type is left unchanged.
	 */
	public void updateVerificationHierarchyContributor() {
        ViewPart viewPart = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");

        if (viewPart == null) {
            viewPart = ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.VerificationHierarchyView", false);
        }

        if (!(viewPart instanceof VerificationHierarchyView)) {
            return;
        }

        VerificationHierarchyView view = (VerificationHierarchyView) viewPart;

        LazyTree tree = view.getLazyTree();

        if (!(tree instanceof VerificationHierarchyLazyTree)) {
            return;
        }

        VerificationHierarchyLazyTree vHLazyTree = (VerificationHierarchyLazyTree) tree;

        vHLazyTree.updateViewContributor();
	}

}
