/*
 * Builds the initial page of the M-SDL perspective. createInitialLayout first registers action
 * sets and the New and Show View shortcuts, then arranges folders of views around the editor area.
 * Two action sets are added through helpers that catch and log any exception, so a failure there
 * does not stop the rest of the layout.
 */
package ro.evvono.msdldt.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Defines the initial placement of parts (views and editors) in the user
 * interface.
 */
public class MSDLPerspective implements IPerspectiveFactory {

  @Override
  public void createInitialLayout(IPageLayout layout) {

    defineActions(layout);
    defineLayout(layout);
  }

  /**
   * Add action sets, "new wizard" shortcuts and "show view" shortcuts to the perspective.
   */
  private void defineActions(IPageLayout layout) {
    layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
    layout.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet");
    layout.addActionSet("org.eclipse.ui.WorkingSetActionSet");
    addBlockSelectionActionSet(layout);
    layout.addActionSet("org.eclipse.ui.ro.amiq.dvt.ui.editor.DVTExpandCollapseActionSet");
    layout.addActionSet("org.eclipse.ui.NavigateActionSet");
    addClearcaseActionSet(layout);
    
    // Add "new wizards".
    layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
    layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
    layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
    layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
    layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
    layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
    layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
    layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

    // Add "show view" shortcuts.
    layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
    layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
    layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
    layout.addShowViewShortcut("org.eclipse.ui.views.TaskList");
    layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
    layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
    layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
    layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
  }

  private void addClearcaseActionSet(IPageLayout layout) {
    try {
      // The ClearCase action set is opt-in. It is added only when the JVM has this property set to
      // "true" in any letter case, for example -Dro.evvono.dvt.showClearcaseActionSet=TRUE; an
      // absent property or any other value leaves it out.
      String prop = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
      if (prop != null && prop.equalsIgnoreCase("true")) {
        layout.addActionSet("com.rational.clearcase.ActionSet");
      }
    } catch (Exception e) {
      // The exception is logged and swallowed, so the perspective still opens without this action
      // set.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  private void addBlockSelectionActionSet(IPageLayout layout) {
    try {
    	// Wrapped like the ClearCase set so that an exception while adding the text presentation
    	// action set is logged rather than thrown out of createInitialLayout.
    	layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  private void defineLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();

    // The ratio is the share of the reference part kept by the left or top part: here the
    // navigator folder takes 23% of the editor area's width and the editor keeps 77%.
    IFolderLayout nav = layout.createFolder("nav", IPageLayout.LEFT, 0.23f, editorArea);
    nav.addView(IPageLayout.ID_PROJECT_EXPLORER);
    nav.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
    nav.addView("ro.evvono.dvt.ui.views.TypeHierarchyView");
    
    // A placeholder reserves the slot without opening the view; Bookmarks shows up in this folder
    // only once the user opens it.
    nav.addPlaceholder(IPageLayout.ID_BOOKMARKS);
    
    // For a bottom split the top part keeps the ratio, so the editor keeps 70% of its height and
    // this folder takes the lower 30%.
    IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.70f, editorArea);
    bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
    bottom.addView("org.eclipse.ui.views.TaskList");
    bottom.addView("ro.evvono.dvt.ui.views.LayersView");
    bottom.addView("org.eclipse.ui.console.ConsoleView");
    bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");
    bottom.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);
    bottom.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");
    
    // Unlike the other folders, this one is placed relative to the part with the MacrosView id
    // rather than the editor area, and takes the right 37% of that part's width.
    IFolderLayout bottomRight = layout.createFolder("bottom-right", IPageLayout.RIGHT, 0.63f, "ro.evvono.dvt.ui.views.MacrosView");
    bottomRight.addView("ro.evvono.dvt.ui.views.InspectView");
    
    // Created after the bottom folder, so it splits only the space the editor area still holds:
    // the editor keeps 70% of that width and the outline folder takes the right 30%.
    IFolderLayout layoutOutline = layout.createFolder("outline", IPageLayout.RIGHT, 0.70f, editorArea);
    layoutOutline.addView(IPageLayout.ID_OUTLINE);
    layoutOutline.addView("ro.evvono.dvt.ui.views.TypesView");
    layoutOutline.addView("ro.evvono.dvt.ui.views.CompileOrderView");
    
    
  }
}
