package ro.evvono.pssdt.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The basic perspective view definition for the PSS Editor
 * 	
 */
public class PSSPerspective implements IPerspectiveFactory {

	/**
	 * Perspective layout & menu definition
	 * @param layout the Eclipse IPageLayout object 
	 * 
	 * 		  <p>NOTE: For more details on this object see the online Eclipse reference
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Action sets, wizard shortcuts and view shortcuts are registered before any folder is
		// built. Neither method reads what the other sets up, so the two calls may swap places.
		defineActions(layout);
		defineLayout(layout);
	}

	/**
	 * Define the actions menu (i.e. what menu options to show)
	 * @param layout the Eclipse IPageLayout object 
	 * 
	 *      <p>NOTE: For more details on this object see the online Eclipse reference 
	 */
	private void defineActions(IPageLayout layout) {
		// please check documentation of IPageLayout for a detailed explanation 
		// of the arguments and values passed below      

		// Add "new wizards". 
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
		layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

		// perspective actionSets
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		// The action set id is passed through as written. The platform matches it exactly against
		// the contributed id, so it must not be normalized.
		layout.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet");
		layout.addActionSet("org.eclipse.ui.WorkingSetActionSet");
		// This step sits in its own guarded method. If adding the text presentation action set
		// throws, the error is logged and the remaining action sets are still registered.
		addBlockSelectionActionSet(layout);
		layout.addActionSet("org.eclipse.ui.ro.amiq.dvt.ui.editor.DVTExpandCollapseActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.03.toolbar.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.toolbar.DVTDiagramsActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");
		// The Clearcase action set is added only when the system property equals "true", ignoring
		// case. If the property is absent or has any other value, nothing is added.
		addClearcaseActionSet(layout);

		// show view shortcuts
		layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("org.eclipse.ui.views.BookmarkView");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
	}

	/**
	 * Adds the "Clearcase" action set to the current view
	 * @param layout the current Eclipse PageLayout object
	 */
	private void addClearcaseActionSet(IPageLayout layout) {
		try {
			String property = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
			// A null property is checked first so that equalsIgnoreCase is never called on null.
			if (property != null && property.equalsIgnoreCase("true")) {
				layout.addActionSet("com.rational.clearcase.ActionSet");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Adds the text editor presentation action set to the current view
	 * @param layout the current Eclipse PageLayout object
	 */
	private void addBlockSelectionActionSet(IPageLayout layout) {
		try {
			layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Define the layout of the Editor perspective in its initial form.
	 * 
	 * @param layout the current Eclipse page layout object
	 * 
	 * 		<p> <b>NOTE:</b> For the full description for the IPageLayout.createFolder see javadoc
	 */
	private void defineLayout(IPageLayout layout) {
		// Every folder position below is relative to this editor area id, except for the
		// bottom-right folder.
		String editorArea = layout.getEditorArea();

		// nav (left side)
		{
			IFolderLayout folder = layout.createFolder("nav", //$NON-NLS-1$                   
					IPageLayout.LEFT, 0.23f, editorArea);
			folder.addView(IPageLayout.ID_PROJECT_EXPLORER);
			folder.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
			folder.addView("ro.evvono.dvt.ui.views.TypeHierarchyView");
			folder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
		}

		// Bottom (bottom side) 
		{
			IFolderLayout folder = layout.createFolder("bottom", //$NON-NLS-1$                   
					IPageLayout.BOTTOM, (float) 0.70, editorArea);
			folder.addView(IPageLayout.ID_PROBLEM_VIEW);
			folder.addView(IPageLayout.ID_TASK_LIST);
			folder.addView("ro.evvono.dvt.ui.views.LayersView");
			folder.addView("org.eclipse.ui.console.ConsoleView");
			folder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
			folder.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);
			folder.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");
		}

		// Bottom-Right (right of the macros view) 
		{
			IFolderLayout folder = layout.createFolder("bottom-right", //$NON-NLS-1$                   
					IPageLayout.RIGHT, (float) 0.63, "ro.evvono.dvt.ui.views.MacrosView");
			folder.addView("ro.evvono.dvt.ui.views.InspectView");
		}

		// outline (right side)
		{
			IFolderLayout folder = layout.createFolder("outline", //$NON-NLS-1$                   
					IPageLayout.RIGHT, 0.70f, editorArea);

			folder.addView(IPageLayout.ID_OUTLINE);
			folder.addView("ro.evvono.dvt.ui.views.TypesView");
			folder.addView("ro.evvono.dvt.ui.views.CompileOrderView");
			folder.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		}
	}
}
