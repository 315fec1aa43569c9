package ro.evvono.dvt.ui.views;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.diagrams.CHDiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceMetadataParams;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.ls.highlight.InactiveCodeManager;
import ro.evvono.dvt.ls.highlight.PVlogCodeManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.views.VerificationHierarchyManager;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * This iterates all the registered views looking for views that
 * should be updated and calls a suitable function which updates 
 * the data and the input for the view. Views are updated on build events
 * and when a GUI filter setting changes.
 *
 */
public class DVTViewManager extends DVTViewManagerCommon {
	
	/**
	 * Created on first use by getInstance and kept for the life of the class; there is no reset of
	 * this field.
	 */
	private static DVTViewManager instance = null;
	
	/**
	 * Backed by a ConcurrentHashMap, so views can register or unregister while handleBuildEvent
	 * iterates without a ConcurrentModificationException; a view appears at most once.
	 */
	private final Set<IDVTView> views = Collections.newSetFromMap(new ConcurrentHashMap<IDVTView, Boolean>());
	
	public static final String POST_FULL_BUILD_MESSAGE = "Performing post full build event ";
	
	
	/**
	 * Gets my instance.
	 *
	 * @return my instance
	 */
	public static DVTViewManager getInstance() {
		// The check and the assignment are not synchronized, so two threads calling this at the
		// same time could each build an instance, and each would register itself as a build
		// listener.
		if (instance == null) {
			instance = new DVTViewManager();
		}
		return instance;
	}
	
	/** 
	 * Register myself in BuildEventManager.
	 */
	private DVTViewManager() {
		// Registering in the constructor means every instance becomes a build listener as soon as
		// it exists.
		BuildEventManager.getInstance().addListener(this);
	}
	
	/**
	 * UI implementation of getInstance, returned as the DVTViewManagerCommon implementation.
	 * 
	 * @return -
	 */
	public static DVTViewManagerCommon getCommonInstance() {
		// Lets code that only knows DVTViewManagerCommon reach the UI singleton; it creates the
		// instance if needed.
		return DVTViewManager.getInstance();
	}
	
	/**
	 * After a build the lazy views that show the interpreter results are refreshed.
	 */
	@Override
	protected void refreshAfterBuild(BuildEvents event) {
		ViewsUtils.refreshViewsAfterBuild(event);
	}

	public void reset() {
	}
	
	@Override
	public void handleBuildEvent(BuildEvents event, IProject project, Set<?> viewTypes, Set<String> viewIds) {
		
		// A full build first reapplies GUI filters and refreshes diagnostics, then pushes
		// workspace metadata and the editor highlights; each timed step logs its duration in
		// milliseconds.
		if(event == BuildEvents.FULL_BUILD) {
			
			loadFilters(project, DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("guiFilters"));
			
			refreshForBuildEvent(event);
			
			long startWM = System.currentTimeMillis();
			// Metadata is computed before the client call so the lambda captures a finished value.
			WorkspaceMetadataParams wmParams = WorkspaceMetadataManager.INSTANCE.updateWorkspaceMetadata();
			
			LClient.INSTANCE.run(lClientExtension -> lClientExtension.workspaceMetadata(wmParams));
			
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(WM) [" + (System.currentTimeMillis() - startWM) + " ms]");
			
			long startEH = System.currentTimeMillis();
			ElaborationHighlightManager.INSTANCE.updateElaborationHighlightInAllOpenedFiles();
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(EH) [" + (System.currentTimeMillis() - startEH) + " ms]");
			
			long startIH = System.currentTimeMillis();
			InactiveCodeManager.INSTANCE.updateInactiveCodeForOpenEditors();
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(IH) [" + (System.currentTimeMillis() - startIH) + " ms]");
			
			long startPVH = System.currentTimeMillis();
			PVlogCodeManager.INSTANCE.updatePVlogCodeForOpenEditors();
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(PVH) [" + (System.currentTimeMillis() - startPVH) + " ms]");
			
			LSExecutor.INSTANCE.addLastDelayedSemanticTokensTaskToQueue();
			
			// The incremental tracker is emptied only after a full build, so incremental events
			// keep accumulating changed files until the next full build.
			FIncrementalNotificationTracker.INSTANCE.clearFiles();
			FIncrementalNotificationTracker.INSTANCE.clearFilesChangedSinceLastBuild();
			
			long startRO = System.currentTimeMillis();
			LSDocumentManager.INSTANCE.refreshReadonlyFiles();
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(RO) [" + (System.currentTimeMillis() - startRO) + " ms]");
			
			long startBL = System.currentTimeMillis();
			BuildUtils.INSTANCE.sendBuildLogFileLocation();
			LSLogger.INSTANCE.logInfo(POST_FULL_BUILD_MESSAGE + "(BL) [" + (System.currentTimeMillis() - startBL) + " ms]");

			VerificationHierarchyManager.INSTANCE.updateVerificationHierarchyContributor();
			
		} else if (event == BuildEvents.GUI_FILTERS_PROJECT){
			
			loadFilters(project, DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("guiFilters"));
			refreshForBuildEvent(event);

		} else if (event == BuildEvents.GUI_FILTERS_WORKSPACE){
			
			// The workspace filter preference decides between applying the filters and clearing
			// them; both branches refresh afterwards.
			boolean guiFiltersWs = DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("guiFilters");
			
			if(guiFiltersWs) {
				loadFilters(project, guiFiltersWs);
				refreshForBuildEvent(event);	
			} else {
				removeNonPreferenceFilters();
				refreshForBuildEvent(event);
			}
		
		} else if(event == BuildEvents.INCREMENTAL_BUILD) {
			refreshForBuildEvent(event);
			ElaborationHighlightManager.INSTANCE.updateElaborationHighlightInAllOpenedFiles();
			
			LSExecutor.INSTANCE.addLastDelayedSemanticTokensTaskToQueue();	
		}
		
		// Views are visited after the event-specific work, so they see diagnostics and filters
		// already updated.
		for (IDVTView view : views) {
			if (view == null) {
				continue;
			}
			
			// detects views that are not handled in ViewsUtils
			if(!ViewsUtils.allViewClassNames.contains(view.getViewId())) {
				DVTLogger.INSTANCE.logError(new RuntimeException("Unsupported view update: " + view.getViewId()));
			}
			
			// A null viewIds means every view; otherwise only the listed ids are updated.
			if (viewIds != null && !viewIds.contains(view.getViewId())) {
				continue;
			}
			
			// An unaffected view is skipped unless it has a linked view and viewIds is non-null
			// and leaves out that linked view's id.
			if(!acceptsEvent(event, view.getViewKinds())) {
				IDVTView linkedView = view.getLinkedView();
				
				if(linkedView == null){
					continue;
				}
				
				if(viewIds == null || viewIds.contains(linkedView.getViewId())) {
					continue;
				}
			}
			
			// A null viewTypes means no class filter; otherwise the view's exact runtime class
			// must be in the set.
			if (viewTypes != null && !viewTypes.contains(view.getClass())) {
				continue;
			}
			
			ViewDataContainer vdc = view.getDataContainer();
			// A view whose container holds another project is skipped; the remaining views, the
			// diagram refresh and initPaginatedTools still run for this event.
			if(vdc != null && project != vdc.getProject()) {
				continue;
			}

			if (event == BuildEvents.CLEAN_BUILD) {
				view.onCleanBuild();
			} else {
				ViewsUtils.refreshView(view, event, false);
			}
		}
		
		// refresh diagrams unless this is a clean build
		if(event != BuildEvents.CLEAN_BUILD) {
			LClient.INSTANCE.run(serverExtension -> serverExtension.refreshDiagrams());
		}
		
		AIToolsRegistryCommon.initPaginatedTools();
	}

	protected void refreshForBuildEvent(BuildEvents buildEvent) {
		
		// Diagnostics are refreshed incrementally only for INCREMENTAL_BUILD; every other event
		// refreshes them in full.
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(buildEvent == BuildEvents.INCREMENTAL_BUILD);
		
		// Filter events stop after diagnostics, because the breadcrumb only follows build changes.
		if (buildEvent == BuildEvents.GUI_FILTERS_PROJECT || buildEvent == BuildEvents.GUI_FILTERS_WORKSPACE) {
			return;
		}
			
		DVTEditor editor = LSEditorsManager.INSTANCE.getActiveEditor();
		// With no active editor there is no breadcrumb to refresh.
		if(editor == null) {
			return;
		}
		
		BreadcrumbManager.INSTANCE.updateBreadcrumbAfterBuildEvents(editor);
		CHDiagramsManager.getInstance().refreshBreadcrumbInputs();
	}
	
	/**
	 * Adds the view to inner views list.
	 *
	 * @param view the view
	 */
	public void registerView(IDVTView view) {
		// Adding a view twice has no effect because the set ignores duplicates.
		views.add(view);
		
		// detects views that are not handled in ViewsUtils
		if(!ViewsUtils.allViewClassNames.contains(view.getViewId())) {
			DVTLogger.INSTANCE.logError(new RuntimeException("Incomplete view register for: " + view.getViewId()));
		}
		
		//views showing project, file or dynamic element information get a ViewDataContainer
		if(view.getViewKinds().contains(ViewKind.PROJECT_INFORMATION) 
				|| view.getViewKinds().contains(ViewKind.FILE_INFORMATION)
				|| view.getViewKinds().contains(ViewKind.DYNAMIC_ELEMENT_INFORMATION)) {
			// The container starts with the current language server project and a null second
			// argument.
			view.setDataContainer(new ViewDataContainer(LSManager.INSTANCE.getIProject(), null));
		}
		
		// refresh the view once on registration
		ViewsUtils.refreshView(view, null, false);
	}
	
	/**
	 * Removes view from inner views list.
	 *
	 * @param view the view
	 */
	public void unregisterView(IDVTView view) {
		// Removing a view that was never registered does nothing.
		views.remove(view);
	}

}
