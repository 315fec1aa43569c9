/*
 * Serves as the shared base for Vlog text editors, tying each open file to the Vlog reflection
 * model that RfManager keeps per Eclipse project. When a file is connected, the editor marks its
 * model module active and may schedule a delayed rebuild from the live document. Element lookups
 * at the cursor or at an offset go through the project's RfProject and RfUtils. Breadcrumb helpers
 * are chosen by viewer class: three fixed singletons, with subclasses supplying any others through
 * createBreadcrumbUtils.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Common base of the Vlog editors.
 */
public abstract class VlogEditorCommon extends DVTEditor {
  
  public static final String EDITOR_ID = "ro.evvono.vlogdt.ui.editor.VlogEditor";
  
  protected VlogEditorCommon() {
    super();
  }
  
  protected VlogEditorCommon(IDocument document) {
    super(document);
  }
  
  /**
   * Builds the Vlog configuration and attaches a Vlog bracket matcher to it before installing it
   * on the editor.
   */
  protected void configureViewer(final VlogEditor vlogEditor) {
    DVTSourceViewerConfiguration ssvc = new VlogSourceViewerConfiguration(vlogEditor, false);
    ssvc.setCharacterPairMatcher(DVTPairMatcher.forLanguage(LanguageKind.VLOG,
                                                                  BRACKETS,
                                                                  new VlogPairMatcherAccessor()));
    
    setSourceViewerConfiguration(ssvc);
    
  }
  
  /**
   * Any failure during save is logged and swallowed, so callers never see an exception from
   * saving.
   */
  @Override
  public void doSave(final IProgressMonitor monitor) {
    try {
      super.doSave(monitor);
    } catch(Exception exc) {
      DVTLogger.INSTANCE.logError(exc);
    }
  }
  
  /**
   * Returns null when the editor input has no project; otherwise RfManager's model for that
   * project, which may itself be null.
   */
  public RfProject getRfProject() {
    IProject project = getProject();
    if (project==null) {
      return null;
    }
    return RfManager.getInstance().getVlogProject(project);
  }
  
  /**
   * Releases the document link for this file in the project model. Each lookup that yields null
   * ends the method quietly, and any exception, including a failed cast of the resource adapter to
   * IFile, is only logged.
   */
  protected void disconnectFromProject() {
    try {
      IProject project = getProject();
      if (project==null) {
        return;
      }
      IFile ifile = (IFile) getAdapter(IResource.class);
      if (ifile==null) {
        return;
      }
      
      ParserPath file = DVTFileUtils.getInstance().toParserPath(ifile);
      if (file==null) {
        return;
      }
      
      RfProject dhProject = RfManager.getInstance().getVlogProject(project);
      if (dhProject==null) {
        return;
      }
      dhProject.disconnectFileFromDocument(file);
    } catch(Exception exc) {
      DVTLogger.INSTANCE.logError(exc);
    }
    
  }
  
  /**
   * The module is marked active before any check, so excluded files and the early returns below
   * still leave it active. The checks then run in a fixed order: compile exclusion, then the
   * debug-mode case, then the read-only preference.
   */
  @Override
  public void connectFile(final IDocument document, final IFile ifile) {
    IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule(ifile);
    if (module==null) {
      return;
    }
    module.setActive(true);
    
    if (PreprocUtils.getInstance().isExcludedFromCompile(getProject(), getParserPath())) {
      return;
    }
    
    boolean isOpenedFromTreeNavigator = PreprocUtils.getInstance().isGFile(ifile);
    // In debug mode the flag is cleared and the method returns without a rebuild, so the next
    // connect of such a file goes on to the later checks.
    if (isOpenedFromTreeNavigator && PreprocUtils.getInstance().isDebugMode()) {
      PreprocUtils.getInstance().setDebugMode(false);
      return;
    }
    
    if (isOpenedFromTreeNavigator && PrefConst.getTreatGEditorAsReadonly()) {
      return;
    }
    
    // A rebuild is scheduled only when the line-count check returns true.
    boolean autoBuild_required = DVTFileUtils.getInstance().checkLineCount(document, null, getProject());
    
    if (autoBuild_required) {
      // The stored preference is multiplied by 1000 as a long, e.g. a value of 3 gives a delay of
      // 3000.
      long delay = DVTPlugin.getInstance().getLsPreferenceStore().getInt(
        "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE") * 1000L;
      module.scheduleRebuildWithDocument(false, false, delay, document, false);
    }
  }
  
  @Override
  public DVTWordFinder getWordFinder() {
    return VlogWordFinder.getInstance();
  }
  
  @Override
  protected boolean isEnabled() {
    return DVTPlugin.getInstance().getSplash().isFeatureEnabled(getProject(), "F7376");
  }
  
  @Override
  public IRfNamedElementAndScope getCurrentElement() {
    return getElementAndScopeAt(getCursor());
  }
  
  /**
   * Returns null if there is no project or no Vlog model for it; otherwise RfUtils resolves the
   * element and scope around the offset in this editor's document.
   */
  @Override
  public IRfNamedElementAndScope getElementAndScopeAt(int offset) {
    IProject project = getProject();
    if (project==null) {
      return null;
    }
    RfProject rfProject = RfManager.getInstance().getVlogProject(project);
    if (rfProject==null) {
      return null;
    }
    
    return RfUtils.findElementAndScope(rfProject, this, getDocument(), offset);
  }
  
  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }
  
  @Override
  public void setEditorInput(final IEditorInput input) {
    super.setEditorInput(input);
  }

  @Override
  public DVTSourceViewerConfiguration getSourceViewerConfiguration2() {
    return new VlogSourceViewerConfiguration(null, false);
  }

  @Override
  public String getModuleName() {
    return EDITOR_ID;
  }

  @Override
  public String getEditorKind() {
    return "__vlog_partitioning";
  }

  @Override
  public IDesignPathProvider getPathProvider() {
    return VlogDesignPathProvider.getInstance();
  }
  
  public abstract AbstractBreadcrumbUtils createBreadcrumbUtils(Class<?> viewerClass);
  
  /**
   * Matching uses exact class equality, so a subclass of one of these viewers falls through to
   * createBreadcrumbUtils.
   */
  @Override
  public AbstractBreadcrumbUtils getUtils(Class<?> viewerClass) {
    if(viewerClass == DHBreadcrumbViewer.class) {
      return VlogDHBreadcrumbUtils.getInstance();
    }
    if(viewerClass == VHBreadcrumbViewer.class) {
      return VlogVHBreadcrumbUtils.getInstance();
    }
    if(viewerClass == ScopeBreadcrumbViewer.class) {
      return VlogScopeBreadcrumbUtils.getInstance();
    }
    return createBreadcrumbUtils(viewerClass);
  }
  
}
