/*
 * Sets the elaboration design-hierarchy top of a project to the element whose display name equals
 * the requested top. For the project selected in the UI, it opens the Design Hierarchy view and
 * runs the matching entry of that view's select-top menu on the display thread. For any other
 * project, it looks the element up among the select-top dialog items and writes a history item
 * straight to the build configuration. Both routes match names through getElementName, report the
 * available names on a miss, and return every outcome as a message string.
 */
package ro.evvono.dvt.ai.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BCXmlTopSaver;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopDialogElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

public class SetDesignTopAITool extends AbstractSetDesignTopAITool {

	/**
	 * Reasons embedded into the failure messages below.
	 */
	private final static String VIEW_NOT_FOUND = "Design Hierarchy View not found!";
	private final static String UNAVAILABLE_SELECT_TOP_ACTION = "Select top action is unavailable!";
	private final static String CANNOT_SAVE_TOP = "Cannot save design hierarchy top!";

	@Override
	protected String invokeInternal(String design_top, IProject project) {
		final IProject activeProject = AIUtils.getInstance().getSelectedProject();

		// Only the selected project has a live view whose menu can apply the top, so other
		// projects go through the build-config route.
		return activeProject.equals(project) ? setTopOnSelectedProject(design_top)
				: setTopOnUnselectedProject(design_top, project);
	}

	// set top on the currently selected project
	private String setTopOnSelectedProject(String designTop) {

		final LazyDesignHierarchyView view = getDHView();
		if (view == null) {
			return String.format("Set RTL design top failed! Reason: %s", VIEW_NOT_FOUND);
		}

		final LazyDesignHierarchyViewSelectTopAction selectTopAction = view.getSelectTopAction();
		if (selectTopAction == null) {
			return String.format("Set RTL design top failed! Reason: %s", UNAVAILABLE_SELECT_TOP_ACTION);
		}

		// Menu items grouped by language kind; each item whose action is a SelectTopItemAction
		// carries the dialog element used for name matching.
		Map<LanguageKind, Collection<ActionContributionItem>> groupedTopContributionItems = selectTopAction
				.getTopMenuCreator().getTopItems(false);
		ActionContributionItem contributionItem = getSetTopContributionItem(designTop, groupedTopContributionItems);
		if (contributionItem == null) {
			return topNotFound(designTop, getAvailableTopsFromCI(groupedTopContributionItems));
		}

		// The action runs on the display thread and syncExec blocks until it finishes, so success
		// is reported only after it has run; its own outcome is not inspected.
		Display.getDefault().syncExec(() -> contributionItem.getAction().run());

		return "Successfully set RTL design top!";
	}

	// set top on a project that is not currently selected
	private String setTopOnUnselectedProject(String designTop, IProject project) {

		Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topModules;
		try {
			// A CoreException here becomes a failure message carrying its text instead of
			// propagating.
			topModules = LazyDesignHierarchyViewSelectTopUtils.getItemsForSelectTopDialog(project, false);
		} catch (CoreException e) {
			return String.format("Set RTL design top failed! Reason: %s", e.getMessage());
		}

		IRfDesignElement elementToSet = getSetTopDesignElement(designTop, topModules);
		if (elementToSet == null) {
			// On a miss, the reason given is the list of available top names.
			return String.format("Set RTL design top failed! Reason: %s", getAvailableTopsFromDE(topModules));
		}

		// The save config is built from the scope definitions of the chosen element and named
		// after it before the VHDL substitution below, so an architecture or configuration keeps
		// its own name in the config.
		final List<? extends DVTRfNameTypeScopeHelper> elementScope = RfMixedLangManager.getInstance()
				.getDefOfScopeElement(elementToSet);
		DVTXmlSaveConfig config = new DVTXmlSaveConfig((List) elementScope);
		config.setTopElementName(elementToSet.getName());

		// For VHDL architectures and configurations, the tree path is computed from the owning
		// entity rather than from the complement element itself.
		if (elementToSet.getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
				|| elementToSet.getKind() == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			elementToSet = ((IRfEntityComplement) elementToSet).getEntity();
		}
		TreePath topPath = TreePathUtils.getElabTopTrimmedTreePath(elementToSet.getRfProject().getProject(),
				elementToSet);
		config.setTreePath(topPath);

		final HistoryItemType historyItemType = HistoryItemType.DESIGN_HIERARCHY_ELABORATION;
		// The history item is persisted through its string form and language; a false return from
		// setDesignHierarchyTop is reported as CANNOT_SAVE_TOP.
		final HistoryItem historyItem = BCXmlTopSaver.INSTANCE.createHistoryItem(config, project, historyItemType);
		final boolean failed = !BuildConfigManager.setDesignHierarchyTop(project, historyItem.toString(), true,
				historyItem.getLanguage());

		return failed ? String.format("Set RTL design top failed! Reason: %s", CANNOT_SAVE_TOP)
				: "Successfully set RTL design top!";
	}

	/**
	 * Collects the names of all menu items backed by SelectTopItemAction, across every language
	 * group; other contribution items are ignored, and a name can be null when the dialog element
	 * or its element is missing.
	 */
	private List<String> getAvailableTopsFromCI(
			Map<LanguageKind, Collection<ActionContributionItem>> topItems) {

		List<String> result = new ArrayList<>();
		topItems.values().forEach(languageContribution ->
				languageContribution.stream().forEach(actionCI -> {
					IAction action = actionCI.getAction();
					if (action != null && action instanceof LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction) {
						result.add(getElementName(((LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction) action)
								.getTopModuleDialogElement()));
					}
				})
		);

		return result;
	}

	/**
	 * Same listing built from dialog elements, without any type filter, so every element
	 * contributes a name, possibly null.
	 */
	private List<String> getAvailableTopsFromDE(
			Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topDialogElements) {
		List<String> result = new ArrayList<>();
		topDialogElements.values().forEach(e ->
				e.stream().forEach(topDialogElement -> {
					result.add(getElementName(topDialogElement));
				})
		);

		return result;
	}

	/**
	 * Scans language groups in map iteration order and returns the first item whose element name
	 * equals designTop exactly, or null when no group has a match. Because designTop is the
	 * receiver of equals, items with a null name never match.
	 */
	private ActionContributionItem getSetTopContributionItem(String designTop,
			Map<LanguageKind, Collection<ActionContributionItem>> topItems) {

		ActionContributionItem searchedItem = null;
	
		for (Collection<ActionContributionItem> e: topItems.values()) {
			searchedItem = e.stream()
					.filter(actionCI -> actionCI.getAction() instanceof LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction)
					.filter(actionCI -> designTop.equals(getElementName(((LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction) actionCI.getAction()).getTopModuleDialogElement())))
					.findFirst().orElse(null);
			if (searchedItem != null) {
				break;
			}
		}

		return searchedItem;
	}

	/**
	 * Works like getSetTopContributionItem, but a name match counts only if its element is an
	 * IRfDesignElement; a same-named element of another kind is skipped and the search continues.
	 */
	private IRfDesignElement getSetTopDesignElement(String designTop,
			Map<LanguageKind, Collection<LazyDesignHierarchyViewSelectTopDialogElement>> topItems) {

		IRfDesignElement searchedElement = null;

		for (Collection<LazyDesignHierarchyViewSelectTopDialogElement> e : topItems.values()) {
			searchedElement = e.stream()
					.filter(topDialogElement -> designTop.equals(getElementName(topDialogElement)))
					.map(topDialogElement -> topDialogElement.getElement())
					.filter(element -> element instanceof IRfDesignElement)
					.map(element -> (IRfDesignElement) element)
					.findFirst().orElse(null);
			if (searchedElement != null) {
				break;
			}
		}

		return searchedElement;
	}

	/**
	 * Name under which a top is offered and matched. VHDL architectures report their entity name,
	 * so an architecture 'rtl' of entity 'alu' is found as 'alu', while other elements use their
	 * own name. A null dialog element or element gives null.
	 */
	private String getElementName(LazyDesignHierarchyViewSelectTopDialogElement dialogElement) {

		if (dialogElement == null) {
			return null;
		}

		IRfNamedElement element = dialogElement.getElement();
		if (element == null) {
			return null;
		}

		if (element.getLanguageKind() == LanguageKind.VHDL && element instanceof RfArchitecture) {
			RfArchitecture arch = (RfArchitecture) element;
			return arch.getEntityName();
		}

		return element.getName();

	}

	/**
	 * Shows the view on the display thread, silently giving up on a missing window or page or on
	 * any exception, then looks the view up by id; the caller treats a null result as
	 * VIEW_NOT_FOUND.
	 */
	private LazyDesignHierarchyView getDHView() {

		Display.getDefault().syncExec(() -> {

			try {
				final IWorkbenchWindow workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workbench == null) {
					return;
				}

				final IWorkbenchPage workbenchPage = workbench.getActivePage();
				if (workbenchPage == null) {
					return;
				}

				workbenchPage.showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
			} catch (Exception e) {
				return;
			}

		});

		final String viewId = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";
		return (LazyDesignHierarchyView) ViewsUtils.getViewById(viewId, true);

	}

}
