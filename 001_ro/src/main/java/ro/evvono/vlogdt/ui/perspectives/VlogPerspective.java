/*
 * Sets up the starting Eclipse workbench layout for this perspective. createInitialLayout first
 * registers action sets, new-wizard shortcuts and show-view shortcuts, then places views into four
 * folders around the editor area. An optional AI chat view comes from the shared contributor
 * manager; when a contributor is present, the view becomes a shortcut and a tab in the left
 * folder. Two action sets are added inside try blocks, so an exception while adding them is logged
 * and the rest of the layout still gets built. No state is kept between calls, and everything is
 * written into the page layout that is passed in.
 */
package ro.evvono.vlogdt.ui.perspectives;

import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.progress.IProgressConstants;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Perspective factory that defines the perspective layout.
 */
public class VlogPerspective implements IPerspectiveFactory {
  
  /**
   * Holds the perspective's fully qualified identifier, which is the same text as the class's own
   * qualified name.
   */
  public static final String ID = "ro.evvono.vlogdt.ui.perspectives.VlogPerspective";

  /**
   * Runs the two steps in sequence, and both steps only add entries to the supplied layout. All
   * menus and shortcuts are therefore in place before any folder is created.
   */
  public void createInitialLayout(IPageLayout pageLayout) {
    defineActions(pageLayout);
    defineLayout(pageLayout);
  }
  
  private void defineActions(IPageLayout pageLayout) {
    // action sets
    pageLayout.addActionSet("org.eclipse.debug.ui.launchActionSet");
    pageLayout.addActionSet("org.eclipse.ui.0.ro.amiq.dvt.ui.editor.DVTSerchActionSet");     
    pageLayout.addActionSet("org.eclipse.ui.WorkingSetActionSet");
    
    // Kept in a separate method so that a failure adding this one action set is logged without
    // skipping the action sets that follow.
    addBlockSelectionActionSet(pageLayout);
    pageLayout.addActionSet("org.eclipse.ui.ro.amiq.dvt.ui.editor.DVTExpandCollapseActionSet");
      
    pageLayout.addActionSet("ro.evvono.dvt.ui.03.toolbar.DVTLintActionSet");     
    pageLayout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
    
    pageLayout.addActionSet("ro.evvono.dvt.ui.06.toolbar.DVTDiagramsActionSet");
    pageLayout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
      
    pageLayout.addActionSet("org.eclipse.ui.NavigateActionSet");
    
    // The Clearcase action set is added only on request, through a system property.
    addClearcaseActionSet(pageLayout);

    // new wizard shortcuts
    pageLayout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
    pageLayout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
    pageLayout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
    pageLayout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
    pageLayout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
    
    pageLayout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
    pageLayout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
    pageLayout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

    // "show view" shortcuts
    pageLayout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
    pageLayout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
    pageLayout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
    pageLayout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
    pageLayout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
    pageLayout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);

    // The contributor is looked up again here instead of being cached. A null result means no AI
    // host is available, so no chat shortcut is added.
    IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
    if (aiHostContributor != null) {
       pageLayout.addShowViewShortcut(aiHostContributor.getChatViewId());
    }
    
    pageLayout.addShowViewShortcut(NewSearchUI.SEARCH_VIEW_ID);
    
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.RefactoringConnectView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.TraceConnectionsView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.MacrosView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.ChecksView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
    pageLayout.addShowViewShortcut("ro.evvono.dvt.ui.views.CallHierarchyView");
  }
  
  private void addClearcaseActionSet(IPageLayout pageLayout) {
    try {
      // Only a case-insensitive "true" turns the action set on. For example,
      // -Dro.evvono.dvt.showClearcaseActionSet=TRUE enables it, while "yes" or an unset property
      // leaves it off. Any exception, such as a SecurityException from reading the property, is
      // logged, and the perspective is built without this action set.
      String enabled = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
      if (enabled != null && enabled.equalsIgnoreCase("true")) {
        pageLayout.addActionSet("com.rational.clearcase.ActionSet");
      } 
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  private void addBlockSelectionActionSet(IPageLayout pageLayout) {
    // try to add block selection action set
    try {
      pageLayout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation"); //$NON-NLS-1$
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  private void defineLayout(IPageLayout pageLayout) {
    // The editor area's id is the reference part for the left, bottom and right folders.
    String editorId = pageLayout.getEditorArea();

    // left - navigator
    IFolderLayout left = pageLayout.createFolder("nav", IPageLayout.LEFT, 0.23f, editorId);
    // The left folder takes 23% of the width that the editor area had, because the ratio belongs
    // to the part placed on the left.
    left.addView(IPageLayout.ID_PROJECT_EXPLORER);

    IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
    if (aiHostContributor != null) {
      left.addView(aiHostContributor.getChatViewId());
    }
     
    left.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
    left.addView("ro.evvono.dvt.ui.views.TypeHierarchyView");
    left.addView("ro.evvono.dvt.ui.views.TraceConnectionsView");

    // A placeholder only reserves this folder as the position where the bookmarks view appears
    // once it is opened.
    left.addPlaceholder(IPageLayout.ID_BOOKMARKS);

    // bottom view
    IFolderLayout bottom = pageLayout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorId);
    // With BOTTOM and 0.7, the editor area keeps the top 70% of its height, and this folder gets
    // the remaining 30%.
    bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
    bottom.addView(IPageLayout.ID_TASK_LIST);   
    bottom.addView("ro.evvono.dvt.ui.views.MacrosView");
    bottom.addView("ro.evvono.dvt.ui.views.FactoryOverridesView");
    bottom.addView("ro.evvono.dvt.ui.views.ConfigDBView");
    bottom.addView("ro.evvono.dvt.ui.views.RegistersView");
    bottom.addView("ro.evvono.dvt.ui.views.PowerDomainView");
    bottom.addView("ro.evvono.dvt.ui.views.CoverageView");
    bottom.addView("ro.evvono.dvt.ui.views.ChecksView");
    bottom.addView("ro.evvono.dvt.ui.views.RefactoringConnectView");

    bottom.addView("ro.evvono.dvt.ui.views.LayersView");
    bottom.addView("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
    bottom.addView("ro.evvono.dvt.ui.views.CallHierarchyView");

    bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);

    // Search and progress start closed but open in the bottom folder when shown.
    bottom.addPlaceholder(NewSearchUI.SEARCH_VIEW_ID);
    bottom.addPlaceholder(IProgressConstants.PROGRESS_VIEW_ID);

    bottom.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");

    // bottom-right view
    IFolderLayout bottomRight =
        pageLayout.createFolder("bottom-right", IPageLayout.RIGHT, 0.63f, "ro.evvono.dvt.ui.views.MacrosView");
    // Splits the bottom folder, found through MacrosView, so MacrosView has to be added before
    // this point. The bottom folder keeps the left 63%, and the inspect folder gets the right 37%.
    bottomRight.addView("ro.evvono.dvt.ui.views.InspectView");
    
    // right view
    IFolderLayout right = pageLayout.createFolder("outline", IPageLayout.RIGHT, 0.7f, editorId);
    // Created after the bottom folder, so it divides only the space the editor area still has
    // above that folder. The editor keeps 70% of that width, and the outline folder takes 30%.
    right.addView(IPageLayout.ID_OUTLINE);
    right.addView("ro.evvono.dvt.ui.views.TypesView");
    right.addView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
    right.addView("ro.evvono.dvt.ui.views.CompileOrderView");
    right.addView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
    right.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView");

  }
}
