/*
 * Builds the initial page layout of the C/C++ perspective. createInitialLayout first registers
 * action sets, new-wizard shortcuts and show-view shortcuts, then arranges views in folders around
 * the editor area. Two action sets are added inside try blocks, so a failure there is logged and
 * the rest of the layout is still built. The ClearCase action set is added only when a system
 * property says "true". The folders depend on their order: the bottom-right folder is positioned
 * relative to the macros view, so that view must already be in the bottom folder.
 */
package ro.evvono.dvt.cdt.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

public class CPPPerspective implements IPerspectiveFactory {

	/**
	 * The ID of this {@link CPPPerspective}
	 */
	public static final String ID = "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"; //$NON-NLS-1$

	/**
	 * Creates the initial layout for a page.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	/**
	 * Defines action sets.
	 */
	private void defineActions(IPageLayout layout) {
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); 
		layout.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet");
		layout.addActionSet("org.eclipse.ui.WorkingSetActionSet");
		addBlockSelectionActionSet(layout);
		layout.addActionSet("org.eclipse.ui.NavigateActionSet"); 
		// Optional action set, switched by a JVM system property and not by user preference.
		addClearcaseActionSet(layout);
		
		// Add "new wizard" shortcuts.
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard"); 
		// These shortcuts appear in the perspective's File > New menu; the ids must match
		// registered wizards.
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch"); 
		layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources"); 
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard"); 
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard"); 
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

		// Add "show views" shortcuts.
		layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer"); 
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
		layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
		layout.addShowViewShortcut("org.eclipse.ui.views.BookmarkView");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView"); 
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView"); 
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView"); 
		layout.addShowViewShortcut("org.eclipse.cdt.ui.typeHierarchy");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.MacrosView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
		layout.addShowViewShortcut("org.eclipse.cdt.ui.callHierarchy");
		
	}

	private void addClearcaseActionSet(IPageLayout layout) {
		try {
			// The property is read each time a layout is created. Only a case-insensitive "true"
			// (for example "TRUE") enables the set; an absent or other value leaves it out.
			String s = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
			if (s != null && s.equalsIgnoreCase("true")) {
				layout.addActionSet("com.rational.clearcase.ActionSet"); 
			}
		} catch (Exception e) {
			// The exception is only logged, so the perspective still opens without this action
			// set.
			DVTLogger.INSTANCE.logError(e);
		}
	}


	private void addBlockSelectionActionSet(IPageLayout layout) {
		try {
			// Wrapped so that an exception here does not stop the action sets and shortcuts that
			// follow.
			layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Defines layout.
	 */
	private void defineLayout(IPageLayout layout) {
		// Editors are placed for free.
		String editorArea = layout.getEditorArea();

		// Top left: Project Explorer, type hierarchy and Bookmarks view placeholder
		IFolderLayout topLeft = layout.createFolder("nav", IPageLayout.LEFT,
				(float) 0.23, editorArea);
		// With ratio 0.23 on the LEFT, this folder takes about 23% of the space the editor area
		// held; the editor keeps the rest.
		topLeft.addView("org.eclipse.ui.navigator.ProjectExplorer");
		topLeft.addView("org.eclipse.cdt.ui.typeHierarchy");
		// A placeholder creates no view at startup, but the Bookmarks view opens in this folder
		// when the user shows it.
		topLeft.addPlaceholder("org.eclipse.ui.views.BookmarkView");

		// Bottom: problems, tasks, macros, call hierarchy and console views
		IFolderLayout bottom = layout.createFolder("bottom", //$NON-NLS-1$
				IPageLayout.BOTTOM, (float) 0.7, editorArea);
		// With ratio 0.7 on the BOTTOM, the editor keeps the top 70% and this folder gets the
		// lower 30%.
		bottom.addView("org.eclipse.ui.views.ProblemView");
		bottom.addView("org.eclipse.ui.views.TaskList");
		bottom.addView("ro.evvono.dvt.ui.views.MacrosView");
		bottom.addView("org.eclipse.cdt.ui.callHierarchy");
		bottom.addView("org.eclipse.ui.console.ConsoleView");
		// Search and Progress open here on demand instead of in a default location.
		bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		bottom.addPlaceholder("org.eclipse.ui.views.ProgressView");
		
		IFolderLayout bottom_right = layout.createFolder("bottom-right",//$NON-NLS-1$
			IPageLayout.RIGHT, (float)0.63, "ro.evvono.dvt.ui.views.MacrosView"); 
		bottom_right.addView("ro.evvono.dvt.ui.views.InspectView"); 

		IFolderLayout outline = layout.createFolder("outline", //$NON-NLS-1$
				IPageLayout.RIGHT, (float) 0.70, editorArea);
		outline.addView("org.eclipse.ui.views.ContentOutline");
		outline.addView("ro.evvono.dvt.ui.views.TypesView"); 
		outline.addView("ro.evvono.dvt.ui.views.CompileOrderView"); 
	}
}
