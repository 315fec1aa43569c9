/*
 * Static helpers that connect the views to the language client, the view registry and the active
 * editor. Status messages become popup messages sent through LClient, and views are looked up by
 * id through ViewsManager. After a build, each of four known views that is currently open gets the
 * build events. History items for the element under the editor cursor are built by reading the
 * editor and cursor, finding the contributor for the editor's language and dispatching on the
 * contributor's interface.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.callhierarchy.ICallHierarchyViewContributor;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.inspect.IInspectViewContributor;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class ViewsUtils extends ViewsUtilsCommon {
	/**
	 * Whether the job was cancelled; headless, nothing cancels a view job.
	 */
	public static boolean isCanceled(IDVTJob job) {
		return false;
	}
	
	/**
	 * @return true when no GUI filter of the project applies to the compile order view, so the
	 *         view shows the whole compile order
	 */
	public static boolean isFullScope(IProject project) {
		return !DVTViewManagerCommon.hasFilterForView(project, ViewSet.ViewName.COMPILE_ORDER);
	}

	public static boolean isViewUsable(IDVTView view) {
		// A view counts as usable exactly when it reports itself active.
		return view.isActive();
		
	}
	
	public static void showStatusMessage(int severity, String readableMessage, String details) {
		// Severity 1 maps to Error and 4 to Warning; any other value, such as 2, stays Info. The
		// popup text is the details string.
		MessageType mt = MessageType.Info;
		switch (severity) {
		case 1:
			mt = MessageType.Error;
			break;
		case 4:
			mt = MessageType.Warning;
			break;
		}
		LClient.INSTANCE.showPopupMessage(mt, details);
	}
	
	/**
	 * Selects the first of the elements, depth first, whose label (by the contributor's label
	 * provider) the matcher matches.
	 *
	 * @return whether an element was selected; false for a null matcher
	 */
	public static boolean selectFirstElement(IDVTViewContributor contributor, StringMatcher matcher,
			List<? extends IDVTElementWrapper> elements) {
		// A null element list also yields false, which ends the recursion at leaves without
		// children.
		if (matcher == null || elements == null) {
			return false;
		}
		for (IDVTElementWrapper element : elements) {
			// Depth-first pre-order: an element's own label is tested before its children, so a
			// matching parent is selected ahead of a matching child.
			if (matches(matcher, contributor.getLabelProvider(element).getText(element))) {
				element.setSelectedElement(element.getRfElement());
				return true;
			}
			// A hit anywhere below returns true up through every level of the recursion, so the
			// search stops at the first match.
			if (selectFirstElement(contributor, matcher, element.getChildren())) {
				return true;
			}
		}
		return false;
	}

	public static IViewPart getViewById(String id, boolean visible) {
		return ViewsManager.INSTANCE.getViewByID(id);
	}	
	
	public static void sendViewEvent(String viewId, DVTViewEvent event, boolean createViewIfNotOpen) {
		// Intentionally does nothing.
	}
	
	
	public static void refreshViewsAfterBuild(BuildEvents events) {
		// Each lookup returns null for a view that is not open, and only the views found are
		// notified. Each cast relies on the id resolving to the class named in its branch.
		IViewPart view = getViewById("ro.evvono.dvt.ui.views.ConfigDBView", false); 
		IViewPart view2 = getViewById("ro.evvono.dvt.ui.views.RegistersView", false);
		IViewPart view3 = getViewById("ro.evvono.dvt.ui.views.FactoryOverridesView", false);
		IViewPart view4 = getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", false);
		if (view  != null) {
			 ((ConfigDBView )view).onBuildEvent(events);
		}
		if (view2 != null) {
			((RegistersView )view2).onBuildEvent(events);
		}
		// This view takes the events through handleBuildEvents rather than onBuildEvent.
		if (view3 != null) {
			((FactoryOverridesView )view3).handleBuildEvents(events);
		}
		if (view4 != null) {
			((VerificationHierarchyView )view4).onBuildEvent(events);
		}
	}
	
	public static <T extends IDVTViewContributor> HistoryItem createHistoryItemAtCursor(Class<T> contributorClass, boolean checkOnly) {
		try {
		
			// One-element arrays let the lambda store its results, since captured locals must be
			// effectively final. They are read after runNow returns, which relies on the block
			// having run by then.
			IEditorPart editor[] = new IEditorPart[1];
			int cursorOffset[] = new int[1];
			Utils.runNow(() -> {
				editor[0] = DVTFileUtils.getInstance().getActiveEditor2();
				if (editor[0] instanceof DVTEditor) {
					cursorOffset[0] = ((DVTEditor) editor[0]).getCursor();
				} else {
					// -1 marks that there is no cursor, but that case returns null just below, so
					// no contributor receives it.
					cursorOffset[0] = -1;
				}
			});
			
			if (!(editor[0] instanceof DVTEditor)) {
				return null;
			}
			
			// The contributor is chosen by both the editor's language and the requested
			// contributor class.
			IDVTViewContributor contributor = DVTViewContributors.getInstance().findContributor(((DVTEditor) editor[0]).getLanguage(), contributorClass);
			HistoryItem historyItem = null;
			// The interfaces are tested in this order, and the first match builds the item. A
			// contributor implementing none of them, or a null one, leaves the result null.
			if (contributor instanceof ILayersViewContributor) {
				historyItem = ((ILayersViewContributor) contributor).createHistoryItemForElementAtCursor((DVTEditor) editor[0], cursorOffset[0]);
			} else if (contributor instanceof IUVMSequenceTreeViewContributor) {
				historyItem = ((IUVMSequenceTreeViewContributor) contributor).createHistoryItemForElementAtCursor((DVTEditor) editor[0], cursorOffset[0]);
			} else if (contributor instanceof ICallHierarchyViewContributor) {
				historyItem = ((ICallHierarchyViewContributor) contributor).createHistoryItemForElementAtCursor((DVTEditor) editor[0], cursorOffset[0]);
			} else if (contributor instanceof IInspectViewContributor) {
				historyItem = ((IInspectViewContributor) contributor).createHistoryItemForElementAtCursor((DVTEditor) editor[0], cursorOffset[0]);
			}
			if (historyItem != null) {
				return historyItem;
			}
		} catch (Exception e) {
			// Any failure is logged and the method falls through to return null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	
	/**
	 * Maps an element path to the name shown for it.
	 */
	public static interface ITreePathAccessor <T> {
		String getNameForPath(T elementPath);
	}
}
