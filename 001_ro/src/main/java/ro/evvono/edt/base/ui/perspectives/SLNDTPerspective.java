/*
 * Builds the starting page for this perspective when the workbench calls createInitialLayout: it
 * first registers action sets and the New wizard and Show View shortcuts, then arranges folders of
 * views around the editor area. The steps match EDTPerspective except that there is no AI chat
 * view and no UVM sequence or component views; the outline folder still holds the verification
 * hierarchy view and the Show View menu still offers the lazy design hierarchy view. A system
 * property gates one extra action set, and each helper logs its own exceptions so layout creation
 * continues.
 */
package ro.evvono.edt.base.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

public class SLNDTPerspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	private void defineActions(IPageLayout layout) {
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$

		layout
				.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet"); //$NON-NLS-1$

		layout.addActionSet("org.eclipse.ui.WorkingSetActionSet"); //$NON-NLS-1$

		// Called through a helper whose try block logs any failure, so the following action sets
		// are still registered.
		addBlockSelectionActionSet(layout);

		layout
				.addActionSet("org.eclipse.ui.ro.amiq.dvt.ui.editor.DVTExpandCollapseActionSet"); //$NON-NLS-1$
		layout.addActionSet("ro.evvono.dvt.ui.03.toolbar.DVTLintActionSet"); //$NON-NLS-1$
		layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet"); //$NON-NLS-1$

		layout.addActionSet("ro.evvono.dvt.ui.06.toolbar.DVTDiagramsActionSet"); //$NON-NLS-1$
		layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet"); //$NON-NLS-1$

		layout.addActionSet("org.eclipse.ui.NavigateActionSet"); //$NON-NLS-1$

		addClearcaseActionSet(layout);


		
		//new wizard menu items
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");

		layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");

		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");
		
		//add show view menu items
		layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("org.eclipse.ui.views.BookmarkView");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
		
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.ChecksView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
		// Listed only as a menu shortcut; no folder in defineLayout opens this view at start.
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");

		

	}
    /**
     * Adds the extra action set only for a system property value of "true" in any case, so "TRUE"
     * adds it and "false" or no property leaves it out; the null test runs first because an unset
     * property reads as null.
     */
    private void addClearcaseActionSet(IPageLayout layout) {
        try
        {
            /* add the ClearCase popup menu */
            String DVTtestModeVariable = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
            if (DVTtestModeVariable!=null && DVTtestModeVariable.equalsIgnoreCase("true")){
            	layout.addActionSet("com.rational.clearcase.ActionSet"); 
            }
        }
        catch (Exception e)
        {
           
        	DVTLogger.INSTANCE.logError(e);
        }

    }
    
	/**
	 * One action set added inside a try block; an exception is logged and swallowed so
	 * defineActions goes on.
	 */
	private void addBlockSelectionActionSet(IPageLayout layout) {
		try {
			layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		} catch (Exception e) {

			DVTLogger.INSTANCE.logError(e);
		}
	}

	
	/**
	 * Every folder is split off an existing part, each ratio being the share kept by the left or
	 * top side, so the order below fixes the final shape.
	 */
	private void defineLayout(IPageLayout layout) {
		// Editors are placed for free.
		String editorArea = layout.getEditorArea();

		// Place navigation view and bookmarks on the top left.
		IFolderLayout navFolder = layout.createFolder("nav", //$NON-NLS-1$
				IPageLayout.LEFT, 0.23f, editorArea);
		// The nav folder was given the left 23% of the width, e.g. 230 of 1000 pixels, with 77%
		// left for the editor side.
		navFolder.addView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		navFolder.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		navFolder.addView("ro.evvono.dvt.ui.views.TypeHierarchyView"); 
		// Reserved spot only: bookmarks opens here if the user shows it, but is not open at start.
		navFolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);

		// Place message views in the bottom folder.
		IFolderLayout bottomFolder = layout.createFolder("bottom", //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.7f, editorArea);
		// BOTTOM with 0.7 leaves editors the upper 70% of the editor side and puts these views in
		// the lower 30%.
		bottomFolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottomFolder.addView(IPageLayout.ID_TASK_LIST);
		bottomFolder.addView("ro.evvono.dvt.ui.views.MacrosView"); //$NON-NLS-1$
		bottomFolder.addView("ro.evvono.dvt.ui.views.CoverageView");
		bottomFolder.addView("ro.evvono.dvt.ui.views.ChecksView");
		bottomFolder.addView("ro.evvono.dvt.ui.views.LayersView"); //$NON-NLS-1$
		
		bottomFolder.addView("org.eclipse.ui.console.ConsoleView");
		
	    // Placeholders for views that are closed at start but open in this folder when first
	    // shown.
	    bottomFolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
	    bottomFolder.addPlaceholder("org.eclipse.ui.views.ProgressView");
		bottomFolder.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");

		// MacrosView must already be placed before it can serve as the reference; the bottom
		// folder keeps 63% of its width and this folder gets 37%.
		IFolderLayout bottomRightFolder = layout.createFolder(
				"bottom-right", IPageLayout.RIGHT, 0.63f,
				"ro.evvono.dvt.ui.views.MacrosView");

		bottomRightFolder.addView("ro.evvono.dvt.ui.views.InspectView");

		// Place outline view in the top right.
		IFolderLayout outlineFolder = layout.createFolder("outline", //$NON-NLS-1$
				IPageLayout.RIGHT, 0.7f, editorArea);
		// Split after the bottom folder, so outline views take 30% of only the upper editor
		// region's width, above the bottom folder.
		outlineFolder.addView(IPageLayout.ID_OUTLINE);
		outlineFolder.addView("ro.evvono.dvt.ui.views.TypesView");
		outlineFolder.addView("ro.evvono.dvt.ui.views.CompileOrderView");
		outlineFolder.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView"); //$NON-NLS-1$
		
	}
}
