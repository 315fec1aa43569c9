/*
 * Builds the initial VHDL workbench perspective. createInitialLayout registers action sets,
 * new-wizard shortcuts and show-view shortcuts first, then places views in folders around the
 * editor area. Two action sets go through helpers that catch and log any exception, so a failure
 * there does not stop the rest of the layout. The chat view appears, both as a shortcut and in the
 * left folder, only when the AI host contributor manager returns a non-null contributor; both
 * places query the manager on their own.
 */
package ro.evvono.vhdldt.ui.perspectives;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.startup.core.DVTLogger;

public class VhdlPerspective implements IPerspectiveFactory {

	/**
	 * The workbench calls this when the perspective is first opened or reset.
	 */
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	private void defineActions(IPageLayout layout) {
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet");
		layout.addActionSet("org.eclipse.ui.WorkingSetActionSet");

		// The helper logs any exception instead of throwing, so the action sets after it are still
		// added.
		addBlockSelectionActionSet(layout);

		layout.addActionSet("org.eclipse.ui.ro.amiq.dvt.ui.editor.DVTExpandCollapseActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.03.toolbar.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.toolbar.DVTDiagramsActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");
		
		addClearcaseActionSet(layout);

		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
		layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

		layout.addShowViewShortcut(ProjectExplorer.VIEW_ID);
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
		// A null contributor means no chat view is offered. defineLayout repeats this lookup
		// rather than sharing the result.
		final IAIHostContributor hostCont = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (hostCont != null)
			layout.addShowViewShortcut(hostCont.getChatViewId());
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		layout.addShowViewShortcut(NewSearchUI.SEARCH_VIEW_ID);
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.RefactoringConnectView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
	}

	/**
	 * The action set is added only when the property equals "true" in any letter case: "TRUE" adds
	 * it, while "yes", an empty value or no property leaves it out. Exceptions, such as a
	 * SecurityException from getProperty, are logged and the layout continues.
	 */
	private void addClearcaseActionSet(IPageLayout layout) {
		try {
			String addCCActions = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
			if (addCCActions != null && addCCActions.equalsIgnoreCase("true")) {
				layout.addActionSet("com.rational.clearcase.ActionSet");
			}
		} catch (final Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Any exception from adding this action set is logged and swallowed, so the caller's remaining
	 * steps still run.
	 */
	private void addBlockSelectionActionSet(IPageLayout layout) {

		try {
			layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		} catch (final Exception e) {
			// log failure and continue
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void defineLayout(IPageLayout layout) {
		final String editorArea = layout.getEditorArea();

		// With LEFT and 0.23, the navigation folder takes 23% of the editor area's width. The
		// editor keeps the other 77%.
		final IFolderLayout topLeft = layout.createFolder("nav", IPageLayout.LEFT, 0.23f, editorArea);
		topLeft.addView(ProjectExplorer.VIEW_ID);
		final IAIHostContributor hostCont = AIHostContributorManager.INSTANCE.getAiHostContributor();
		if (hostCont != null)
			topLeft.addView(hostCont.getChatViewId());
		topLeft.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		topLeft.addView("ro.evvono.dvt.ui.views.TraceConnectionsView");
		// A placeholder opens nothing now. It only fixes where the bookmarks view lands when the
		// user shows it.
		topLeft.addPlaceholder(IPageLayout.ID_BOOKMARKS);

		// With BOTTOM and 0.70, the editor keeps the top 70% of its height and this folder gets
		// the lower 30%.
		final IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.70f, editorArea);
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(IPageLayout.ID_TASK_LIST);
		bottom.addView("ro.evvono.dvt.ui.views.LayersView");
		bottom.addView("ro.evvono.dvt.ui.views.PowerDomainView");
		bottom.addView("ro.evvono.dvt.ui.views.RefactoringConnectView");
		bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addPlaceholder(NewSearchUI.SEARCH_VIEW_ID);
		bottom.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);
		bottom.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");

		final IFolderLayout bottomRight = layout.createFolder("bottom-right", IPageLayout.RIGHT, 0.63f,
				"ro.evvono.dvt.ui.views.MacrosView");
		bottomRight.addView("ro.evvono.dvt.ui.views.InspectView");

		// The bottom folder has already been split off, so this folder sits beside the editor
		// only, above the bottom folder. With 0.70 the editor keeps 70% of that width and the
		// outline folder gets 30%.
		final IFolderLayout outline = layout.createFolder("outline", IPageLayout.RIGHT, 0.70f, editorArea);
		outline.addView(IPageLayout.ID_OUTLINE);
		outline.addView("ro.evvono.dvt.ui.views.TypesView");
		outline.addView("ro.evvono.dvt.ui.views.CompileOrderView");
		outline.addView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");

	}

}
