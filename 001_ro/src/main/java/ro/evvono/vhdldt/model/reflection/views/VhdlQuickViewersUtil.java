/*
 * Schedules a background reparse of a file open in an editor when its built or restored project
 * has no file definition for it and has not compiled it. It also finds the outline tree item for
 * an editor line and builds the UpdateViewEvent and history items used by the Layers, Design
 * Hierarchy and HidHolder views. Reparse requests are tracked in a static map keyed by IFile. The
 * scheduling code adds an entry, and the job removes it when it finishes, is refused scheduling or
 * is refused running, so a file already in the map is not scheduled again. Element classes become
 * integer kind codes through getType and matchTypeForDesignHierarchyViewer, and
 * createViewUpdateEvent puts getType's code into the event.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.semantic.HidHolderView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.VhdlModelManager;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScopeUtil;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Extends VhdlQuickViewersUtilCommon, so its static getNamedElementForDH can also be reached
 * through this class.
 */
public class VhdlQuickViewersUtil extends VhdlQuickViewersUtilCommon {

  /**
   * Created lazily by getInstance; volatile so a thread that reads it after assignment sees the
   * constructed object.
   */
  private static volatile VhdlQuickViewersUtil fInstance;
  /**
   * Lock object held while fInstance is assigned.
   */
  private static final Object fSyncInstance = new Object();

  /**
   * Gets the single instance for the utility
   */
  public static VhdlQuickViewersUtil getInstance() {

    // Once the field is set, the instance is returned without taking the lock.
    if (fInstance == null) {

      synchronized (fSyncInstance) {
        fInstance = new VhdlQuickViewersUtil();
      }
    }

    return fInstance;
  }

  /**
   * This method should simulate the compilation elaboration if the current file is not a top one
   * 
   * @param editor
   */
  public void scheduleReparseIfNonTop(ITextEditor editor) {

    // get the project of the editor
    IProject project = getProject(editor);
    if (project == null) {
      return;
    }

    // nothing to do if non-top file compilation is disabled
    if (BuildConfigManager.isNonTopFileCompilationDisabled(project)) {
      return;
    }

    // get the edited file and its parser path
    IFile resource = editor.getEditorInput().getAdapter(IFile.class);
    if (resource == null) {
      return;
    }
    ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
    if (parserPath == null) {
      return;
    }

    // get the RfProject
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      return;
    }

    // get also mixed project
    RfMixedLangProject rfMixedProject = rfProject.getMixedLangProjectParent();
    // The mixed-language parent is needed for the build-done check below; without one nothing is
    // scheduled.
    if (rfMixedProject == null) {
      return;
    }

    // a built project whose mixed build is not done yet is skipped
    if (RfProjectState.BUILT.equals(rfProject.getProjectState())
        && !rfMixedProject.isBuildDone()) {
      return;
    }

    // only built or restored projects are handled
    if ((RfProjectState.BUILT.equals(rfProject.getProjectState()) == false)
        && (RfProjectState.RESTORED.equals(rfProject.getProjectState()) == false)) {
      return;
    }

    // if the file is compiled already (i.e. it was seen as a top file in elaboration) do nothing
    boolean isCompiled = rfProject.isCompiled(parserPath);

    // A file that the project already reports as compiled needs no extra reparse.
    if (isCompiled == true) {
      return;
    }

    // A reparse is requested only when the project has no RfFileDef for the resource; a known but
    // uncompiled file is left as is.
    RfFileDef fileDef = rfProject.getFile(resource);

    // no file def yet: schedule a reparse of the file
    if (fileDef == null) {

      // only one waiting job per file

      if (isWaitEditorJobScheduled(resource) == false) {

        // The entry goes into the map before scheduling, so a second call for the same file finds
        // it and does nothing until the job removes it.
        WaitEditorActiveJob fWaitEditorJob = new WaitEditorActiveJob();
        fWaitEditorJob.setFile(resource);
        fWaitEditorJobs.put(resource, fWaitEditorJob);
        // A delay of 0 asks for immediate scheduling, but shouldSchedule can still refuse it when
        // auto-building is off, which also drops the map entry.
        fWaitEditorJob.schedule(0l);
      }
    }
  }

  /**
   * Checks if the {@link WaitEditorActiveJob} is scheduled for the given file
   * 
   * @param file
   */
  private boolean isWaitEditorJobScheduled (IFile file) {

    // Null counts as not scheduled; ConcurrentHashMap rejects null keys, so containsKey(null)
    // would throw.
    if (file == null) {
      return false;
    }

    return fWaitEditorJobs.containsKey(file);
  }

  /**
   * Removes the given job from waiting list for editor to be active
   * 
   * @param file
   */
  public void removeWaitEditorJob (IFile file) {

    // Guarded for the same reason: ConcurrentHashMap.remove(null) throws NullPointerException.
    if (file == null) {
      return;
    }

    fWaitEditorJobs.remove(file);
  }

  /**
   * This will wait for the current editor to be active
   */
  static class WaitEditorActiveJob extends Job {

    /**
     * File to reparse; setFile must be called before scheduling, because shouldSchedule, shouldRun
     * and run all use it as the map key.
     */
    private IFile fFile;

    public WaitEditorActiveJob() {

      super("Wait Editor");
      // DECORATE is the lowest job priority and system jobs are hidden from the progress UI, so
      // the reparse stays in the background.
      setPriority(Job.DECORATE);
      setSystem(true);
    }

    public void setFile(IFile file) {

      fFile = file;
    }

    public IFile getFile() {

      return fFile;
    }

    @Override
    public boolean belongsTo(Object family) {

      // Family membership is tested by identity with the FAMILY_MODULE_REPARSE object.
      if (family == FAMILY_MODULE_REPARSE) {
        return true;
      }
      return false;
    }

    @Override
    public boolean shouldSchedule() {

      // Scheduling is refused while workspace auto-building is off; the map entry is removed then
      // so a later call can schedule the file again.
      boolean shouldSchedule = super.shouldSchedule() && ResourcesPlugin.getWorkspace().isAutoBuilding();

      if (shouldSchedule == false) {
        fWaitEditorJobs.remove(fFile);
      }
      return shouldSchedule;
    }

    @Override
    public boolean shouldRun() {

      // Checked again at run time because auto-building may be turned off between scheduling and
      // running.
      boolean shouldRun = super.shouldRun() && ResourcesPlugin.getWorkspace().isAutoBuilding();

      if (shouldRun == false) {
        fWaitEditorJobs.remove(fFile);
      }
      return shouldRun;
    }

    @Override
    public IStatus run(final IProgressMonitor monitor) {

      try {
        // Looks up the VHDL module for the file and reparses it; any exception, including one from
        // a null module, is logged instead of failing the job.
        IVhdlModule VhdlFile = VhdlModelManager.getInstance().getModel().getVhdlModule(fFile);
        VhdlFile.reparseTimed(false, true, 0l, true);

      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      } finally {

        // Removal in finally lets the file be scheduled again even after a failed reparse.
        fWaitEditorJobs.remove(fFile);
      }

      // OK is returned even when the reparse threw, since the error was already logged.
      return Status.OK_STATUS;
    }
  }

  /**
   * Pending reparse jobs per file. The map is static, so every instance and the nested job share
   * it, and it is concurrent because both the scheduling caller and job worker threads change it.
   */
  private static Map<IFile, WaitEditorActiveJob> fWaitEditorJobs = new ConcurrentHashMap<IFile, WaitEditorActiveJob>();
  /**
   * Identity token for the job family checked in belongsTo.
   */
  private static final Object FAMILY_MODULE_REPARSE = new Object();

  /**
   * Gets the project of the active editor given as parameter
   * 
   * @param editor
   */
  public static IProject getProject(ITextEditor editor) {

    // Returns null at the first missing link: no editor, no editor input, or an input that does
    // not adapt to a workspace IFile.
    if (editor == null) {
      return null;
    }

    IEditorInput editorInput = editor.getEditorInput();

    if (editorInput == null) {
      return null;
    }

    IFile file = editorInput.getAdapter(IFile.class);

    if (file == null) {
      return null;
    }

    return file.getProject();
  }

  // ======================================================
  // Parsing - by Tree
  // ======================================================

  private TreeItem fBestMatch;

  /**
   * Returns the item whose element starts exactly at the line, or else the deepest item found so
   * far that starts before it; fBestMatch is cleared at the start of each call.
   */
  public TreeItem getSymbolAtLine(Tree tree, int line) {

    // Reset so that a best match from an earlier call cannot be returned for this line.
    fBestMatch = null;
    // The exact start-line search runs first; fBestMatch is used only when no item starts exactly
    // on the line.
    TreeItem item = getSymbolChildAtLine(tree, line);

    if (item == null) {
      item = fBestMatch;
    }

    return item;
  }

  /**
   * Depth-first walk. Each child is checked for an exact start-line match; otherwise fBestMatch is
   * updated and the walk recurses into the child before the next sibling. Items that are disposed
   * or have no data are skipped, and the walk returns null as soon as a wrapped element is not an
   * RfDefElement.
   */
  private TreeItem getSymbolChildAtLine(Object parent, int line) {

    TreeItem[] items = null;

    if (parent instanceof Tree) {
      items = ((Tree) parent).getItems();
    } else if (parent instanceof TreeItem) {
      items = ((TreeItem) parent).getItems();
    }

    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        TreeItem item = items[i];
        if (item.isDisposed()) {
          continue;
        }

        Object data = item.getData();
        if (data == null) {
          continue;
        }

        // Item data is cast to RfTreeElementWrapper, so any other data type raises
        // ClassCastException.
        Object element = ((RfTreeElementWrapper) data).getRfElement();
        RfDefElement defElement;
        if (element instanceof RfDefElement) {
          defElement = (RfDefElement) element;
        } else {
          return null;
        }

        if (line == defElement.getStartLine()) {
          return item;
        }

        if (defElement.getStartLine() < line) {
          if ((fBestMatch == null)
              || (fBestMatch.isDisposed())
              || (((RfDefElement) ((RfTreeElementWrapper) fBestMatch.getData()).getRfElement()).getStartLine() > line)
              || (((RfDefElement) ((RfTreeElementWrapper) fBestMatch.getData()).getRfElement()).getStartLine() < defElement
                  .getStartLine())) {
            fBestMatch = item;
          }
        }
        // The result of the recursion reuses item; a null result only moves the loop on to the
        // next sibling.
        item = getSymbolChildAtLine(item, line);

        if (item != null) {
          return item;
        }
      }
    }

    return null;
  }

  // ===============================================
  // Layers view
  // ===============================================

  /**
   * Updates the Layers View
   * 
   * @param currentscope
   * @param namedElement
   * @param project
   * @param kind
   * @param sourceId
   * @param updateHistory
   * @param forceVisible
   */
  public void updateLayersView(RfNamedElement currentscope, RfNamedElement namedElement, IProject project,
      DVTViewEvent.EventKind kind, String sourceId, boolean updateHistory, boolean forceVisible) {

    // The history flag is encoded as 1 or 0 for the event, and currentscope is passed as the event
    // scope.
    UpdateViewEvent updateEvent = createViewUpdateEvent(namedElement, project, currentscope, updateHistory ? 1 : 0);

    // update layers view
    DVTViewEvent viewEvent = new DVTViewEvent(kind, sourceId, new ViewDataContainer(project, updateEvent));

    // The event is addressed to the view by its ID string, and forceVisible is passed through to
    // ViewsUtils.
    ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.LayersView", viewEvent, forceVisible);
  }

  // ===============================================
  // Design Hierarchy
  // ===============================================

  public static int matchTypeForDesignHierarchyViewer(IRfNamedElement namedElement) {

    // Codes: entity 2, architecture 256, configuration 16384, instance 2048. Any non-null element
    // that is not this model's RfNamedElement gets 32768; null and other VHDL elements get 0. The
    // first branch that matches wins.
    if (namedElement instanceof RfEntity) {
      return 2;
    } else if (namedElement instanceof RfArchitecture) {
      return 256;
    } else if (namedElement instanceof RfConfiguration) {
      return 16384;
    } else if (namedElement instanceof RfInstance) {
      return 2048;
    } else if (namedElement != null && !(namedElement instanceof RfNamedElement)) {
      // element of another language
      return 32768;
    } else {
      return 0;
    }
  }

  public static int getType(RfNamedElement namedElement) {

    // Entity 2, architecture 256 and instance 2048 match the design hierarchy codes. An RfFunction
    // gives 8 when isFunction() is true and 16 otherwise, and null or an unlisted class gives 0.
    // Order matters, for example RfTypeBody is tested before RfBlock.
    if (namedElement instanceof RfEntity) {
      return 2;
    } else if (namedElement instanceof RfFunction && ((RfFunction) namedElement).isFunction()) {
      return 8;
    } else if (namedElement instanceof RfFunction) {
      return 16;
    } else if (namedElement instanceof RfArchitecture) {
      return 256;
    } else if (namedElement instanceof RfPackage) {
      return 512;
    } else if (namedElement instanceof RfPackageBody) {
      return 1024;
    } else if (namedElement instanceof RfInstance) {
      return 2048;
    } else if (namedElement instanceof RfLibrary) {
      return 4096;
    } else if (namedElement instanceof RfTypeBody) {
      return 262144;
    } else if (namedElement instanceof RfBlock) {
      return 8192;
    } else {
      return 0;
    }
  }

  public static UpdateViewEvent createViewUpdateEvent(RfNamedElement source, IProject project, IRfScope scope,
      int updateHistory) {

    // The event text is the source signature with newlines stripped, or empty for a null source;
    // getSignature must not return null for a non-null source.
    String info = "";
    if (source != null) {
      String sig = source.getSignature();
      info = sig.replaceAll("\n", "");
    }

    return createViewUpdateEvent(info, source, project, scope, updateHistory);
  }

  public static UpdateViewEvent createViewUpdateEvent(String text, RfNamedElement source, IProject project,
      IRfScope scope, int updateHistory) {

    String projectName = null;
    if (project != null) {
      projectName = project.getName();
    }

    // getType(null) is 0, so a null source gives an event of kind 0 with a null name, scope and
    // entity name.
    int elementType = getType(source);

    String elementName = null;
    List<? extends DVTRfNameTypeScopeHelper> elementScope = null;
    String entityName = null;
    if (source != null) {
      elementName = source.getName();
      elementScope = RfScopeUtil.getDefOfScopeElement(source);

      // architecture
      if (elementType == 256) {
        // The cast holds because getType returns 256 only on its RfArchitecture branch.
        RfEntity entity = ((RfArchitecture) source).getEntity();
        if (entity != null) {
          entityName = entity.getName();
        }
      }
    }

    return new UpdateViewEvent(text, projectName, elementType, elementName, elementScope, entityName,
        LanguageKind.VHDL, updateHistory);
  }

  /**
   * Variant for callers that already have the names, kind and helper list, so no model element is
   * needed.
   */
  public static UpdateViewEvent createViewUpdateEvent(String text, String projectName,
      List<RfNameTypeScopeHelper> elementScope, String elementName, String entityName, int elementType,
      int updateHistory) {

    return new UpdateViewEvent(text, projectName, elementType, elementName, elementScope, entityName,
        LanguageKind.VHDL, updateHistory);
  }

  /**
   * Resolves the named element at the exact cursor offset of the active DVTEditor. It returns null
   * when the editor is not a DVTEditor, has no workspace project, document or RfProject, or when
   * nothing resolves there; rfProject is used only as that check.
   */
  public IRfNamedElement getElementAtExactCursor() {

    IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();

    if (!(editor instanceof DVTEditor)) {
      return null;
    }

    IProject project = getProject((ITextEditor) editor);
    if (project == null) {
      return null;
    }

    IDocument document = ((DVTEditor) editor).getDocument();
    if (document == null) {
      return null;
    }

    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      return null;
    }

    int offset = ((DVTEditor) editor).getCursor();

    // get the RF Element at cursor position

    RfWNamedElementAndScope namedElementAndScope = RfUtils.getRfElement((ITextEditor) editor, document, offset);

    if (namedElementAndScope != null) {
      return namedElementAndScope.getIRfNamedElement();
    }

    return null;
  }

  /**
   * Looser lookup: takes the scope enclosing the cursor and returns its named element only when
   * that scope is an RfDefElement. Unlike the exact lookup, it does not check the project or
   * document first.
   */
  private static IRfNamedElement getElementAtVagueCursor() {

    IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();

    if (!(editor instanceof DVTEditor)) {
      return null;
    }

    IRfScopeElement scope = RfUtils.getRfScope((ITextEditor) editor, ((DVTEditor) editor).getDocument(), ((DVTEditor) editor).getCursor());

    if (!(scope instanceof RfDefElement)) {
      return null;
    }

    return ((RfDefElement) scope).getNamedElement();
  }

  public void openHidHolderForElementAtCursor() {

    // 1. get the element at the cursor

    ViewDataContainer data = new ViewDataContainer(null, null);

    // set default project
    IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();

    IRfNamedElement namedElement = getElementAtVagueCursor();

    // With an element that has an RfProject, its project replaces the last-selected one and a
    // history item for its element path is set. Otherwise only the last-selected project is
    // passed, with no item.
    if (namedElement instanceof RfNamedElement && ((RfNamedElement) namedElement).getRfProject() != null) {
      project = ((RfNamedElement) namedElement).getRfProject().getProject();
      data.setItem(new VhdlHHViewContributor.VhdlHHHistoryItem(RfElementPath.path(namedElement), project));
    }

    data.setProject(project);

    // 2. open HH view

    HidHolderView view = (HidHolderView) (Object) ViewsUtils.getViewById("ro.evvono.dvt.tests.ui.views.HidHolderView",
        true);

    // If the lookup returns no view, nothing is sent.
    if (view == null) {
      return;
    }

    // The container is set before onBuildEvent(null), so the view holds the new project and item
    // when that call runs.
    view.setDataContainer(data);
    view.onBuildEvent(null);
  }

  public HistoryItem createDHHistoryItem(DVTXmlSaveConfig config, IProject project, boolean isElab,
      HistoryItemType historyItemType) {

    List<? extends DVTRfNameTypeScopeHelper> inputElementScope = config.getHelpers();

    if (project == null || inputElementScope == null) {
      return null;
    }

    // An empty helper list makes get(size - 1) throw IndexOutOfBoundsException.
    int size = inputElementScope.size();

    DVTRfNameTypeScopeHelper lastElementScope = inputElementScope.get(size - 1);
    if (lastElementScope == null) {
      return null;
    }
    if (!(lastElementScope instanceof RfNameTypeScopeHelper)) {
      return null;
    }

    // The label is built from the project name in brackets, an optional "Instances of " prefix,
    // the readable element name and an optional tree path.
    String label = "[" + project.getName() + "] ";

    if (historyItemType == HistoryItemType.SHOW_INSTANCES_IN_DESIGN_HIERARCHY) {
      label = label + "Instances of ";
    }

    String fullName = lastElementScope.getElementName();
    String elementName = config.getTitle(); // used for revive the history

    // Get architecture

    String architectureName = ((RfNameTypeScopeHelper) lastElementScope).getElementArchitectureName();

    // 256: architecture, 2: entity
    if (lastElementScope.getElementKind() == 256 && size >= 2) {

      // For an architecture, the helper just before it names the entity: helpers [top, rtl] give
      // "rtl of top".
      DVTRfNameTypeScopeHelper entityElementScope = inputElementScope.get(size - 2);
      if (entityElementScope == null) {
        return null;
      }
      fullName += " of " + entityElementScope.getElementName();
    } else if (lastElementScope.getElementKind() == 2 && architectureName != null) {

      // For an entity with a known architecture, the label reads "rtl of top" for entity top and
      // architecture rtl, and "rtl" replaces the config title as the stored element name.
      fullName = architectureName + " of " + fullName;
      elementName = architectureName; // used for revive the history
    }

    // Reached only with a null name when no " of " text was added, since concatenation would
    // otherwise have produced a non-null string.
    if (fullName == null) {
      return null;
    }

    label += fullName;

    // Example of a full label: "[proj] Instances of rtl of top (path)".
    if (config.getTreePath() != null) {
      label += " (" + config.getTreePath().toString() + ")";
    }

    // The item stores the project name rather than the IProject, along with the full helper list.
    return new DHHistoryItem(label, project.getName(), elementName, inputElementScope, historyItemType);
  }
}
