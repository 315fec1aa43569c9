/*
 * Serves the server side of the verification hierarchy tree shown in a language-server client. It
 * keeps the chosen top in topItem, the root path a view contributor computes from it, and a model
 * and iterator pair that the base LazyTree renders one window at a time. Build and interpreter
 * events rebuild the model: XVHViewModel for the X contributor and LazyVHModel otherwise. They
 * then send LazyTreeNotification commands so the client redraws. Client requests arrive through
 * initWebView and handleOtherRequest, which dispatches on the command string. The Select Top list
 * built by loadTopSettings is cached in settingsList, VHInMemoryTopSaver holds the saved top
 * shared by every path that changes it, and wrapperMap ties ports-panel element ids to their
 * wrappers.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.debug.DebugClient;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.XContributors;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageKindDispatcher;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowLocationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbVHParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DVTVHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.LazyVHModel;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectVHTopMenuUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewMessages;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.XVHViewModel;
import ro.evvono.dvt.ui.views.registers.RegistersViewCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;
import ro.evvono.vlogdt.interpreter.view.XVlogXModelEventListener;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.views.VlogVHViewContributor;
import ro.evvono.vlogdt.model.reflection.views.XVlogVHViewContributor;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;

/**
 * LazyTree implementation that computes and displays the tree for the verification hierarchy view. It
 * offers Select Top, Copy Hierarchy Path, Show Ports, filters, selection following, etc., for the
 * Verilog, e and XVM verification hierarchy contributors.
 */
@SuppressWarnings("restriction")
public class VerificationHierarchyLazyTree extends LazyTree {

      public static final String DEFAULT_TREE_ID = "default-tree"; //$NON-NLS-1$

      /**
       * Cache of the top entries last sent to the client by loadTopSettings, in the same order.
       * filterTops searches it and applyResetTop reads the entry at the index the client sends. An
       * index is therefore only meaningful against the most recent full list, not against a
       * filtered one.
       */
      private List<LSUVMRuntimeSettings> settingsList = new ArrayList<>();

      /**
       * Maps the id of each ports-panel element built by showPorts to its wrapper, so gotoPort,
       * setPortSelection and copyHierarchyPath can turn a client selection back into a port. It is
       * cleared whenever the port list or the whole tree is rendered again.
       */
      private Map<Object, IDVTElementWrapper> wrapperMap = new HashMap<>();

      /**
       * Computes, filters and sorts the ports of the focused instance; setSelection moves its tree
       * path along with the focus.
       */
      private VerificationHierarchyPortsView portsView;

      /**
       * Top whose hierarchy is shown; null until one is chosen by the user, adopted from the build
       * configuration or read back from the saver. initWebView renders nothing and
       * createTreeElement builds nothing while it is null.
       */
      private HistoryItem topItem;

      /**
       * Label provider used for the Select Top list. Column 0 gives the name that filterTops
       * matches and that loadTopSettings compares with the build configuration; column 1 gives the
       * value column of X tops.
       */
      private DVTLabelProviderProxy<IVHViewContributor> labelProvider2 = new DVTLabelProviderProxy<IVHViewContributor>(IVHViewContributor.class, //
               "default-top-dialog");

      /**
       * Builds the first LazyVHModel from the default history item and the sort and
       * components-only preferences. It then hands the same model, label provider and text filter
       * to the view. The view must be a VerificationHierarchyView or the casts below throw
       * ClassCastException.
       */
      public VerificationHierarchyLazyTree(DVTLazyView view, HistoryItem defaultHistoryItem) {
            this.labelProvider = new DVTVHLabelProvider();
            this.model = new LazyVHModel(LSManager.INSTANCE.getIProject(), defaultHistoryItem, view, //
                     PrefConst.isVerificationHierarchySortAlphabetically(), false, PrefConst.isVerificationHierarchyShowComponentsOnly());
            this.iterator = new TreeIterator(view);
            this.view = view;

            // If the base tree has no text filter yet, a fresh one is created here so the view is
            // never handed a null filter.
            TextFilterObject textFilter = getTextFilter();
            if (textFilter == null) {
                  textFilter = new TextFilterObject(null, true);
            }

            ((VerificationHierarchyView) view).setTextFilter(textFilter);
            ((VerificationHierarchyView) view).setModel(model);
            ((VerificationHierarchyView) view).setLabelProvider(labelProvider);
            // Id carried by every notification sent to the client for this tree; the client routes
            // updates by it.
            viewId = "ro.evvono.dvt.ui.views.VerificationHierarchyView";
            // Text matching in the base tree is case sensitive for this view, while the Select Top
            // filter below uses its own case-insensitive setting.
            caseSensitive = true;

            // The ports view is built on the same view object, so the two share the contributor
            // and model the view holds.
            this.portsView = new VerificationHierarchyPortsView(((VerificationHierarchyView) view));
      }

      /**
       * On a full build the label provider stops using the contributor, and a default top is
       * adopted from the build configuration when none is chosen yet. A fresh model and iterator
       * then replace the old ones before the client is told the whole tree changed.
       */
      @Override
      public void notifyFullBuild(IProject project) {
            ((DVTVHLabelProvider) labelProvider).setUseContributor(false);

            // If the build configuration names a top and no top is selected yet, use the default top
            String bu_string = BuildConfigManager.getStringBu(LSManager.INSTANCE.getIProject());
            // A top is adopted only when the build configuration string is non-empty and no top is
            // chosen, so a top the user already picked survives later full builds.
            if ((bu_string != null) && (!bu_string.isEmpty()) && (topItem == null)) {
                  IVHViewContributor contributor = DVTViewContributors.getInstance()
                           .findContributorByLanguage(LanguageKind.VLOG, IVHViewContributor.class);
                  // The Verilog contributor supplies the default top; when it returns null,
                  // topItem stays null and the client keeps its Select Top button.
                  HistoryItem hi = contributor.getDefaultHistoryItem(LSManager.INSTANCE.getIProject());
                  if (hi != null) {
                        this.topItem = hi;
                        // Saving is needed because refreshTop overwrites topItem with the saved
                        // top; an unsaved default would be lost on the next initWebView.
                        VHInMemoryTopSaver.INSTANCE.saveTop(hi);

                        // Hide the Select Top button
                        LClient.INSTANCE.run(c -> c.notifyLazyTree(
                                 new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("HIDE_SELECT_TOP_BUTTON", null)))));
                  }
            }

            // Setup model
            IVHViewContributor contributor = ((VerificationHierarchyViewCommon) this.view).getContributor();
            IProject ip = LSManager.INSTANCE.getIProject();

            // Only an X contributor gets XVHViewModel; every other contributor gets LazyVHModel,
            // which also takes the components-only preference.
            if (contributor instanceof IXVHContributor) {
                  this.model = new XVHViewModel(ip, topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false);
            } else {
                  this.model = new LazyVHModel(ip, topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false,
                           PrefConst.isVerificationHierarchyShowComponentsOnly());
            }
            ((VerificationHierarchyView) view).setModel(this.model);

            // The iterator is rebuilt from the view after the new model was set on it, so it walks
            // the new model.
            this.iterator = new TreeIterator(view);

            // FULL_BUILD tells the client that the whole tree changed and must be fetched again.
            LClient.INSTANCE.run(c -> c.notifyLazyTree(
                     new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
      }

      /**
       * Refreshes the visible window instead of rebuilding the tree. The iterator is reset,
       * anchored on the first visible node, and the root path is recomputed from the top. The
       * window is then rendered again while iteratorListener is attached. The client hears
       * INCREMENTAL_REPLACE_ALL when no root path exists, otherwise INCREMENTAL_REPLACE_PARTIAL
       * before the refresh and INCREMENTAL_REPLACE_PARTIAL_DONE after it. None of the three
       * parameters is read, which lets showOnlyComponents call it with nulls.
       */
      @Override
      public void notifyIncrementalBuild(IProject iproject, Map<LanguageKind, Set<FileCompileInfo>> compileUnits, Set<String> deletedCompileUnits) {
            // The incremental build should be ignored when debugging is in progress.
            if (DebugClient.INSTANCE.isConnected()) {
                  // While a debug session is connected the tree is left as it is, so rebuilds
                  // during debugging don't disturb the shown hierarchy.
                  return;
            }

            // The base tree's element cache is emptied before the window is rebuilt, so elements
            // of the old window are not reused.
            this.elements.clear();

            // The window size is saved before the reset and restored below, so the refreshed
            // window holds as many rows as before.
            int windowSize = iterator.getWindowSize();
            // The first visible node becomes the anchor only when it exists and has a last
            // segment; otherwise null is passed and the reset has no anchor.
            iterator.reset(iterator.getLazyView(), null, //
                     ((iterator.peekFirstVisibleNode() == null) || iterator.peekFirstVisibleNode().getLastSegment() == null) ? null : iterator.peekFirstVisibleNode(), //
                     this.getTextFilter(), false, false, true, true, true, this.progressMonitor);

            // Re-interpret
            IVHViewContributor contributor = ((VerificationHierarchyView) view).getContributor();
            if (contributor != null) {
                  // The root path is recomputed from the same top so that changed sources show up;
                  // without a contributor the previous rootPath stays.
                  rootPath = contributor.createRootTreePath(topItem, TreePath.ROOT, false, this.progressMonitor);
            }

            // This tests the iterator's root path, not the field set just above; when it is null
            // no partial refresh is possible and the client replaces the whole tree instead.
            if (iterator.getRootPath() == null) {
                  // update the tree
                  LClient.INSTANCE.run(c -> c.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(),
                           Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_ALL")))));
                  return;
            }

            // notify client of replace partial
            LClient.INSTANCE.run(c -> c.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(),
                     Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL")))));

            // refresh the tree
            iteratorListener.configure(true, "INCREMENTAL");
            // The listener is attached only for this refresh and removed right after it, so later
            // window moves don't send INCREMENTAL updates.
            iterator.addStateListener(iteratorListener);

            // re-render the tree
            iterator.setWindowSize(windowSize, progressMonitor);
            // Renders the window again at the saved size; the attached listener sees the rows that
            // changed during this call.
            iterator.refreshWindow(true, false, progressMonitor);
            iterator.clearStateListeners();
            iteratorListener.configure(false, null);

            // If the focused path is no longer in the window, mark tree as not selected.
            if (isCurrentPathMissing()) {
                  iterator.setFocusPath(null);
            }

            // notify client of replace partial done
            LClient.INSTANCE.run(c -> c.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(),
                     Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL_DONE")))));
      }

      /**
       * Before the interpreter runs, the tree switches to an XVHViewModel and contributor-based
       * labels. It recreates the iterator for the new model and then clears the tree through the
       * base clean-build handling with a null project.
       */
      @Override
      public void onPreInterpreterMode() {
            this.model = new XVHViewModel(LSManager.INSTANCE.getIProject(), topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false);
            ((DVTVHLabelProvider) labelProvider).setUseContributor(true);
            ((VerificationHierarchyView) view).setModel(this.model);

            this.iterator = new TreeIterator(view);

            notifyCleanBuild(null);
      }

      /**
       * Once the interpreter is ready, the top is taken from the X model listener when it is the
       * Verilog one, else from the saved top. If a top exists, it is copied, its root path is
       * rebuilt with the X Verilog contributor and it is saved; then the client is told to redraw.
       */
      @Override
      public void onInterpreterMode() {
            IBuildEventManagerListener buildListener = XXVMBuilder.INSTANCE.getXModelEventListener();

            if (buildListener instanceof XVlogXModelEventListener) {
                  this.topItem = ((XVlogXModelEventListener) buildListener).getHistory(LSManager.INSTANCE.getIProject());
            } else {
                  this.topItem = VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
            }

            if (topItem != null) {
                  // From here on the tree works on the item returned by copy(false, true), and
                  // that item is what gets saved below.
                  topItem = topItem.copy(false, true);

                  // The cast requires the X contributor registered for Verilog under this view id
                  // to be an XVlogVHViewContributor; any other type throws ClassCastException.
                  IVHViewContributor contributor = (XVlogVHViewContributor) //
                           XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.VerificationHierarchyView");

                  rootPath = contributor.createRootTreePath(topItem, TreePath.ROOT, false, this.progressMonitor);
                  VHInMemoryTopSaver.INSTANCE.saveTop(topItem);
                  // refreshTop reads the just-saved top back and recomputes rootPath with the
                  // view's current contributor, which replaces the path computed just above.
                  refreshTop();
            }

            LClient.INSTANCE.run(c -> c.notifyLazyTree(
                     new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
            // Links each opened editor's document to the Verilog project model after the
            // interpreter switch.
            connectOpenedEditors();
      }

      /**
       * On interpreter failure the current model must be an XVHViewModel, as set by
       * onPreInterpreterMode, or the cast throws. It is marked XVM active and set on the view
       * again before the client redraws.
       */
      @Override
      public void onInterpreterFailed() {
            ((XVHViewModel) this.model).setXVMActive(true);
            ((VerificationHierarchyView) view).setModel(this.model);

            LClient.INSTANCE.run(c -> c.notifyLazyTree(
                     new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
      }

      /**
       * Handles the client's request to render the tree from scratch. It refreshes the top and
       * returns without rendering when there is none. Otherwise it picks the model that matches
       * the view's contributor and lets the base tree render from rootPath. The return value is
       * null in every case.
       */
      @Override
      protected Object initWebView(BooleanSupplier cancelled, LazyTreeRequest req) {
            // refreshTop may pick a top by itself: the saved one, or the single cached top setting
            // when nothing was saved.
            refreshTop();

            if (topItem == null) {
                  return null;
            }

            // Check if XVHview or UVMHview is selected and set the model accordingly
            IVHViewContributor contributor = ((VerificationHierarchyViewCommon) this.view).getContributor();
            IProject ip = LSManager.INSTANCE.getIProject();

            // Only the X Verilog contributor uses XVHViewModel and contributor-based labels; its
            // XVM flag follows whether that contributor reports the XVH as enabled.
            if (contributor instanceof XVlogVHViewContributor) {
                  ((DVTVHLabelProvider) labelProvider).setUseContributor(true);

                  boolean isXVMActive = false;
                  if (contributor != null) {
                        isXVMActive = ((XVlogVHViewContributor) contributor).isXVHEnabled();
                  }
                  this.model = new XVHViewModel(ip, topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false);
                  ((XVHViewModel) model).setXVMActive(isXVMActive);
            } else {
                  ((DVTVHLabelProvider) labelProvider).setUseContributor(false);

                  this.model = new LazyVHModel(ip, topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false,
                           PrefConst.isVerificationHierarchyShowComponentsOnly());
            }

            ((VerificationHierarchyView) view).setModel(this.model);

            // This map must be cleared as the tree will be rendered from scratch
            wrapperMap.clear();
            // rootPath was computed by refreshTop above with the view's contributor; the base
            // class renders the first window from it.
            super.initView(cancelled, req, rootPath);

            return null;
      }

      /**
       * Dispatches the commands this view adds beyond the base tree by the command string in the
       * payload. Each case returns its handler's result unchanged, and an unknown command yields
       * null.
       */
      @Override
      protected Object handleOtherRequest(BooleanSupplier cancelled, LazyTreeRequest req) {
            switch (req.payload.command) {
            case "TABLE_HEADER":
                  return getTableHeader();
            case "SHOW_PORTS":
                  return showPorts();
            case "GOTO_PORT":
                  return gotoPort(cancelled, req);
            case "SET_PORT_SELECTION":
                  return setPortSelection(cancelled, req);
            case "SHOW_ONLY_COMPONENTS":
                  return showOnlyComponents();
            case "CHECK_VH_POPULATED": {
                  // The tree counts as populated when a top was saved or the build configuration
                  // names one; a missing build configuration string counts as naming none.
                  String buString = BuildConfigManager.getStringBu(LSManager.INSTANCE.getIProject());
                  if ((VHInMemoryTopSaver.INSTANCE.getTopHistoryItem() == null) && ((buString == null) || buString.isEmpty())) {
                        return false;
                  }
                  return true;
            }
            case "VH_SHOW_DIAGRAM":
                  return showDiagram(cancelled, req);
            case "VH_COPY_HIERARCHY_PATH":
                  return copyHierarchyPath(cancelled, req);
            case "CONTEXT_MENU_OPERATIONS":
                  return contextMenuOperations(cancelled, req);
            case "VH_FILTER_TOPS":
                  return filterTops(req);
            case "VH_SHOW_FACTORY_OVERRIDES":
                  return locateInstanceDefinition(req);
            case "RESET_FOR_TOP_AT_CURSOR":
                  return update(cancelled, req);
            default:
                  return null;
            }
      }

      /**
       * Called when the user decides to display the override history for an element of the instance
       * panel.
       * 
       * @param req
       *            Tree request
       * @return the location of the last override, false if the component has no declaration, null
       *         otherwise
       */
      private Object locateInstanceDefinition(LazyTreeRequest req) {
            // The selection arrives as a decimal string; a non-numeric value makes parseInt throw.
            // indexOfElement turns the element id into a window index and pathAt resolves that to
            // a tree path.
            Integer pos = Integer.parseInt((String) req.payload.params.get("selection"));
            String panel = (String) req.payload.params.get("panel");

            if ((panel == null) || (!panel.equals("VH_INSTANCE_PANEL"))) {
                  // Show factory overrides is only allowed when executed from the instance panel.
                  return null;
            }

            TreePath path = this.pathAt(indexOfElement(pos));

            if (path == null) {
                  return null;
            }

            Object rfElement = path.getLastSegment();

            // Only XVM components carry the declaration and definition info needed to find factory
            // overrides; any other node yields null.
            if (!(rfElement instanceof IXXVMComponent)) {
                  return null;
            }

            IRfNamedElement declarationRfElement = ((IXXVMComponent) rfElement).getDeclaration();

            // false rather than null tells the client that the component exists but has no
            // declaration.
            if (declarationRfElement == null) {
                  return false;
            }

            GoToInfo goToInfo = ((IXXVMComponent) rfElement).getDefinitionInfo();

            if (goToInfo == null) {
                  return null;
            }

            // The factory overrides contributor looks up the path matching this definition in its
            // own view. The location of the last override along that path is what the client
            // receives.
            TreePath treePath = XViewsUtils.getFactoryOverridesContributor() //
                     .findGoToPathInViews(goToInfo, null, declarationRfElement);
            Location loc = goToLocation(FactoryOverridesViewUtils.getInstance().getLastOverrideLocation(treePath));
            if (loc == null) {
                  return null;
            }
            return loc;

      }

      /**
       * Filter Top Selection List
       *
       * @param req
       *            Tree request
       * @return lazy tree command containing the list of tops to be displayed after the filter has been
       *         applied
       */
      private List<LazyTreeCommand> filterTops(LazyTreeRequest req) {
            // With no cached tops the client still receives one VH_FILTER_TOPS command, carrying
            // an empty list.
            List<LazyTreeCommand> retVal = new ArrayList<>();
            List<LSUVMRuntimeSettings> result = new ArrayList<>();

            if ((settingsList == null) || settingsList.isEmpty()) {
                  retVal.add(new LazyTreeCommand("VH_FILTER_TOPS", result));
                  return retVal;
            } else {
                  String query = "";
                  // This local flag shadows the tree's caseSensitive field, so top filtering is
                  // case-insensitive whatever the tree uses.
                  boolean caseSensitive = false;
                  StringMatcher matcher;

                  query = req.payload.params.get("filterText").toString();
                  matcher = ViewsUtilsCommon.createMatcher(query, false, caseSensitive);

                  // Each cached top with a history item is kept when its column 0 label matches
                  // the query; tops without a history item are skipped.
                  for (LSUVMRuntimeSettings lsUVMRS : settingsList) {
                        HistoryItem top = lsUVMRS.getHistoryItem();
                        if (top == null) {
                              continue;
                        }

                        if (ViewsUtilsCommon.matches(matcher, labelProvider2.getColumnText(top, 0))) {
                              result.add(lsUVMRS);
                        }
                  }
                  // The matches are converted without caching, so settingsList still holds the
                  // full list and the indices applyResetTop uses keep referring to it.
                  retVal.add(new LazyTreeCommand("VH_FILTER_TOPS", toPuvmSettings(result, false)));

                  return retVal;
            }
      }

      /**
       * Selects as top the element found at the requested position of the given file, then
       * reinitializes the view.
       * 
       * @param req
       *            Tree request
       * @return void / empty
       */
      private Object update(BooleanSupplier cancelled, LazyTreeRequest req) {
            // The casts require line and column to arrive as Double values, as numbers from a JSON
            // request usually do; they are truncated to int.
            int line = ((Double) req.payload.params.get("line")).intValue();
            int column = ((Double) req.payload.params.get("column")).intValue();
            String filePath = (String) req.payload.params.get("filePath");

            try {
                  // Without an open editor for the file there is no document to read the element
                  // from, so nothing is rendered and null is returned.
                  final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
                  if (editor == null) {
                        return null;
                  }

                  IDocument document = editor.getDocument();
                  if (document == null) {
                        // An editor with no document just renders the view again with the current
                        // top.
                        return initWebView(cancelled, req);
                  }

                  // The contributor is chosen by the file's language; when no contributor matches,
                  // an error popup is shown and the current top is rendered again.
                  IVHViewContributor vhViewContributor = findContributorForFile(filePath);
                  if (vhViewContributor == null) {
                        LClient.INSTANCE.showPopupMessage(MessageType.Error, VHViewMessages.fVHPopUpDialogTextSV);
                        return initWebView(cancelled, req);
                  }

                  // The line and column become a document offset, and the named element and scope
                  // found at that offset are what the contributor turns into a top.
                  IRfNamedElementAndScope namedElementAndScope = //
                           LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, //
                                    LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column)));

                  HistoryItem topHistoryItem = vhViewContributor //
                           .computeHistoryItemFromNamedElement(LSManager.INSTANCE.getIProject(), namedElementAndScope);
                  VerificationHierarchyView vhv = (VerificationHierarchyView) view;
                  // The view's contributor is switched before the top is checked, so it stays set
                  // to the file's language even when no top results.
                  vhv.setContributor(vhViewContributor);

                  if (topHistoryItem != null) {
                        topItem = topHistoryItem;
                  } else {
                        return initWebView(cancelled, req);
                  }
                  // The top must be saved because initWebView calls refreshTop, which replaces
                  // topItem with the saved top; without this the new choice would be undone.
                  VHInMemoryTopSaver.INSTANCE.saveTop(topHistoryItem);
            } catch (Exception ex) {
                  // Any exception is logged and the request ends with null, skipping the
                  // re-render.
                  DVTLogger.INSTANCE.logError(ex);
                  return null;
            }
            return initWebView(cancelled, req);
      }

      /**
       * Based on filePath, select the appropriate VH Contributor
       * 
       * @param filePath
       * @return VH Contributor corresponding to filePath
       */
      private IVHViewContributor findContributorForFile(String filePath) {
            // Files of unknown language have no contributor; otherwise the first view contributor
            // with the same language kind is returned, and null when none matches.
            LanguageKind lang = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(new ParserPath(filePath));
            if ((lang == null) || lang.equals(LanguageKind.UNKNOWN)) {
                  return null;
            }
            List<IVHViewContributor> contributors = ((VerificationHierarchyViewCommon) this.view).getViewContributors();
            if (contributors == null) {
                  return null;
            }
            for (IVHViewContributor c : contributors) {
                  if (c.getLanguageKind().equals(lang)) {
                        return c;
                  }
            }
            return null;
      }

      /**
       * Gets the text to be placed in the view's table header; basically it is the tree's root label
       * text.
       * 
       * @return lazy tree command containing a string
       */
      private Object getTableHeader() {
            // Update root
            String headerText = (rootPath == null) ? "" : labelOf(rootPath); //$NON-NLS-1$

            // special case for xvm: the label is computed from the top
            if (((VerificationHierarchyView) this.view).getContributor() instanceof XVlogVHViewContributor) {
                  // The X contributor computes the header from the top itself, replacing the root
                  // label, which is empty when there is no root path.
                  headerText = ((VerificationHierarchyView) this.view).getContributor().getTreeLabelText(topItem);
            }

            return Collections.singletonList(new LazyTreeCommand("TABLE_HEADER", headerText));
      }

      /**
       * Collects the tops of all verification hierarchy contributors, together with their runtime
       * settings.
       */
      public List<LSPuvmRuntimeSettings> loadTopSettings(BooleanSupplier cancelled) {
            // Cancellation is checked before each phase and at each loop step; a cancelled run
            // returns null and leaves settingsList as it was, because the cache is only cleared at
            // the end.
            if (cancelled.getAsBoolean()) {
                  return null;
            }

            // An EnumMap iterates in LanguageKind declaration order, which fixes the order of
            // languages in the returned list whatever order contributors were found in.
            Map<LanguageKind, List<LSUVMRuntimeSettings>> topsByLanguage = new EnumMap<>(LanguageKind.class);

            if (!(this.view instanceof VerificationHierarchyViewCommon)) {
                  return null;
            }

            // Per language, the key list holds copies of the tops from X contributors and the
            // value list holds tops from the regular contributors.
            Map<LanguageKind, DVTPair<List<HistoryItem>, List<HistoryItem>>> xContributorsByLanguage = new LinkedHashMap<>();
            List<IXContributor> xContributors = //
                     XContributors.findContributorsByName("ro.evvono.dvt.ui.views.VerificationHierarchyView");

            IProject iProject = LSManager.INSTANCE.getIProject();

            for (IXContributor c : xContributors) {
                  if (cancelled.getAsBoolean()) {
                        return null;
                  }

                  // Contributors found by this view name that are not verification hierarchy
                  // contributors are logged and skipped.
                  if (!(c instanceof IVHViewContributor)) {
                        DVTLogger.INSTANCE.logError("Unknown view contributor received " + c);
                        continue;
                  }

                  List<HistoryItem> hiList = ((IVHViewContributor) c).getTops(iProject);
                  if (hiList == null || hiList.isEmpty()) {
                        continue;
                  }

                  List<HistoryItem> prevHiList = new ArrayList<>();
                  DVTPair<List<HistoryItem>, List<HistoryItem>> pair = new DVTPair<>(prevHiList, new ArrayList<>());
                  // copy list of history items in case list is changed
                  for (HistoryItem hi : hiList) {
                        HistoryItem hiCopy = hi.copy(false, true);
                        prevHiList.add(hiCopy);
                  }

                  // A later X contributor of the same language replaces the pair stored by an
                  // earlier one.
                  xContributorsByLanguage.put(c.getLanguageKind(), pair);
            }

            List<IVHViewContributor> contributors = DVTViewContributors.getInstance() //
                     .listContributors(IVHViewContributor.class);

            for (IVHViewContributor contributor : contributors) {
                  if (cancelled.getAsBoolean()) {
                        return null;
                  }

                  // Regular tops go into the value list of the language's pair; a new empty pair
                  // is made when no X contributor listed tops for that language.
                  DVTPair<List<HistoryItem>, List<HistoryItem>> pair = //
                           xContributorsByLanguage.get(contributor.getLanguageKind());
                  if (pair == null) {
                        pair = new DVTPair<>(new ArrayList<>(), new ArrayList<>());
                  }

                  // A contributor without tops adds nothing; a language with no tops from either
                  // kind of contributor never enters the map.
                  List<HistoryItem> hiList = contributor.getTops(iProject);
                  if (hiList == null || hiList.isEmpty()) {
                        continue;
                  }

                  pair.getValue().addAll(hiList);
                  xContributorsByLanguage.put(contributor.getLanguageKind(), pair);
            }

            for (Map.Entry<LanguageKind, DVTPair<List<HistoryItem>, List<HistoryItem>>> entry : xContributorsByLanguage
                     .entrySet()) {
                  if (cancelled.getAsBoolean()) {
                        return null;
                  }

                  LanguageKind lang = entry.getKey();
                  DVTPair<List<HistoryItem>, List<HistoryItem>> pair = entry.getValue();
                  List<HistoryItem> xStarterHis = pair.getKey();
                  List<HistoryItem> xContributorHis = pair.getValue();

                  // Both lists of the language are passed together so X tops already present among
                  // the regular tops can be marked before entries are built.
                  SelectVHTopMenuUtils.INSTANCE.markXVMAlreadyRegisteredItems(xStarterHis, xContributorHis);

                  XVlogUVMElaborationStarter xStarter = //
                           (XVlogUVMElaborationStarter) XUVMElaborationStarters.findStarter(lang);

                  IVHViewContributor xContributor = (IVHViewContributor) //
                           XContributors.findContributor(lang, "ro.evvono.dvt.ui.views.VerificationHierarchyView");

                  IVHViewContributor ec = //
                           DVTViewContributors.getInstance().findContributorByLanguage(lang, IVHViewContributor.class);

                  List<LSUVMRuntimeSettings> result = new ArrayList<>();
                  // X tops become entries only when both an elaboration starter and an X
                  // contributor exist for the language. Each entry carries the starter's runtime
                  // settings for the top's element name plus both label columns.
                  if ((xStarter != null) && (xContributor != null)) {
                        for (HistoryItem top : xStarterHis) {
                              if (cancelled.getAsBoolean()) {
                                    return null;
                              }

                              UVMRuntimeSettings runtimeSettings = //
                                       xStarter.getRuntimeSettings(iProject, top.getElementName());

                              String tableQuickItemColName = labelProvider2.getColumnText(top, 0);
                              String tableQuickItemColVal = labelProvider2.getColumnText(top, 1);
                              // Tops missing either label column are left out of the list.
                              if ((tableQuickItemColName == null) || (tableQuickItemColVal == null)) {
                                    continue;
                              }

                              String headerText = xContributor.getTreeLabelDefault(top);
                              LSUVMRuntimeSettings lsRuntimeSettings = //
                                       new LSUVMRuntimeSettings(tableQuickItemColName, //
                                                tableQuickItemColVal, //
                                                headerText, //
                                                false, //
                                                top, //
                                                runtimeSettings);

                              // When the constructor left the history item null, it is set to the
                              // top, because toPuvmSettings and applyResetTop read it.
                              if (lsRuntimeSettings.getHistoryItem() == null) {
                                    lsRuntimeSettings.setHistoryItem(top);
                              }
                              result.add(lsRuntimeSettings);
                        }
                  }

                  String bu_string = BuildConfigManager.getStringBu(iProject);

                  // Move the top named by the build configuration to the front of the list
                  if ((bu_string != null) && (!bu_string.isEmpty())) {
                        // Finds the first regular top whose element name equals the build
                        // configuration string and which has no UVM elaboration model. For
                        // example, tops [a, b, tb] with build string tb give pos 2, and the move
                        // yields [tb, a, b]; with no match pos is -1 and the order stays.
                        int pos = IntStream.range(0, xContributorHis.size())
                                 .filter(n -> xContributorHis.get(n).getElementName().equals(bu_string) && //
                                          !xContributorHis.get(n).hasUVMElabModel())
                                 .findFirst()
                                 .orElse(-1);
                        if (pos >= 0) {
                              xContributorHis.add(0, xContributorHis.remove(pos));
                        }
                  }

                  for (HistoryItem top : xContributorHis) {
                        if (cancelled.getAsBoolean()) {
                              return null;
                        }

                        if (top == null) {
                              continue;
                        }

                        String tableQuickItemColName = labelProvider2.getColumnText(top, 0);
                        // Regular tops need a non-empty name label to be listed.
                        if ((tableQuickItemColName == null) || tableQuickItemColName.isEmpty()) {
                              continue;
                        }

                        String headerText = ec.getTreeLabelDefault(top);
                        // Runtime settings start from the name alone; only the top whose column 0
                        // label equals the build configuration string gets its seed and verbosity
                        // from the build configuration. This match uses the label, while the
                        // reordering above used the element name.
                        UVMRuntimeSettings runtimeSettings = new UVMRuntimeSettings(tableQuickItemColName);

                        // the top named by the build configuration takes its settings from there
                        if (tableQuickItemColName.equals(bu_string)) {
                              runtimeSettings.setSeed(Integer.toString(BuildConfigManager.getIntBx(iProject)));
                              runtimeSettings.setVerbosity(BuildConfigManager.getUvmVerbosity(iProject).toString());
                        }

                        // Regular entries have an empty value column; the fourth argument is true
                        // only for the entry whose label equals the build configuration string.
                        LSUVMRuntimeSettings lsRuntimeSettings = new LSUVMRuntimeSettings(//
                                 tableQuickItemColName, //
                                 "", //
                                 headerText, //
                                 tableQuickItemColName.equals(bu_string), //
                                 top, //
                                 runtimeSettings);

                        if (lsRuntimeSettings.getHistoryItem() == null) {
                              lsRuntimeSettings.setHistoryItem(top);
                        }
                        result.add(lsRuntimeSettings);

                  }
                  // Within a language the X entries come first, followed by the regular ones in
                  // their reordered order.
                  topsByLanguage.put(lang, result);
            }
            // The cache is rebuilt from scratch so its indices line up with the list returned to
            // the client, which toPuvmSettings fills in the same pass.
            settingsList.clear();
            // Languages are flattened in EnumMap order. For example, two entries of the first
            // language constant and one of a later one give client indices 0 and 1 for the first
            // language and 2 for the other.
            return toPuvmSettings(topsByLanguage.values().stream().flatMap(List::stream).collect(Collectors.toList()), true);
      }

      /**
       * Converts entries for the client, tagging each with its top's language, so every entry
       * needs a non-null history item. With cacheRuntime set the entries are also appended to
       * settingsList; loadTopSettings, the only caller that sets it, clears the cache first.
       */
      private List<LSPuvmRuntimeSettings> toPuvmSettings(List<LSUVMRuntimeSettings> result, boolean cacheRuntime) {
            List<LSPuvmRuntimeSettings> finalRetVal = new ArrayList<>();
            for (LSUVMRuntimeSettings t : result) {
                  if (cacheRuntime) {
                        settingsList.add(t);
                  }
                  finalRetVal.add(new LSPuvmRuntimeSettings(t, t.getHistoryItem().getLanguage()));
            }
            return finalRetVal;
      }

      /**
       * Sets the top selected by the user, updates the view contributor and the root path, then
       * initialises the UVM-dependent views for an XVM top or removes them otherwise.
       * 
       * @param cancelled
       *            Checks for cancellations
       * @param param
       *            A request for reset top.
       */
      public void applyResetTop(BooleanSupplier cancelled, VerificationHierarchyResetTopParams param) {
            // Only a VerificationHierarchyViewCommon view can take a new contributor, so other
            // views leave the call without effect.
            if (!(view instanceof VerificationHierarchyViewCommon)) {
                  return;
            }
            boolean restartViewContribute = param.isRestart();
            // Records whether the previous top had a UVM elaboration model, unless this is a
            // restart. The flag later decides how the log viewer is updated and whether its
            // content is cleared.
            boolean oldTopIsUvm = false;
            if (!restartViewContribute && (topItem != null) && topItem.hasUVMElabModel()) {
                  oldTopIsUvm = true;
            }

            // Get the selected top and if null return
            int selectedIdx = param.getSelectedIndex();
            // The index refers to settingsList as filled by the last loadTopSettings; an index
            // outside it makes get throw.
            HistoryItem topHistoryItem = settingsList.get(selectedIdx).getHistoryItem();
            if (topHistoryItem == null) {
                  return;
            }

            // Once a top is selected the client's Select Top button is hidden.
            LClient.INSTANCE.run(c -> c.notifyLazyTree(
                     new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("HIDE_SELECT_TOP_BUTTON", null)))));

            topItem = topHistoryItem;

            // Update the view contributor
            IVHViewContributor contributor = VHViewUtils.contributorFor(topItem.getLanguage());

            // Tops carrying a timestamp are copied and shown with the X Verilog contributor. Other
            // tops keep their language's contributor, and first reload the Verilog starter's model
            // when its listener reports it dirty.
            if (topItem.getTimestamp() != null) {
                  topItem = topItem.copy(false, true);
                  contributor = (IVHViewContributor) //
                           XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.VerificationHierarchyView");

            } else {
                  IBuildEventManagerListener buildListener = XUVMElaborationStarters //
                           .findStarter(LanguageKind.VLOG) //
                           .getBuildListener();

                  boolean buildConfigIsDirty = (buildListener instanceof IDVTXModelManager) //
                           && ((IDVTXModelManager) buildListener).isDirty();
                  if (buildConfigIsDirty) {
                        ((IDVTXModelManager) buildListener).reload(topItem.getProject());
                  }
            }

            ((VerificationHierarchyViewCommon) this.view).setContributor(contributor);

            // A restart forces the X Verilog contributor, replacing whatever was chosen above.
            if (restartViewContribute) {
                  contributor = (IVHViewContributor) //
                           XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.VerificationHierarchyView");
                  ((VerificationHierarchyViewCommon) this.view).setContributor(contributor);
            }

            // The root path is built from topHistoryItem, the entry in settingsList, rather than
            // from the copy that topItem may now hold.
            rootPath = contributor.createRootTreePath(topHistoryItem, TreePath.ROOT, false, this.progressMonitor);

            // Saving topItem lets later refreshTop calls keep this choice.
            VHInMemoryTopSaver.INSTANCE.saveTop(topItem);
            connectOpenedEditors();

            if (topItem != null) {
                  // The log viewer is told to start clean only when neither the new top nor the
                  // previous one had a UVM elaboration model.
                  updateLogViewer(LSManager.INSTANCE.getIProject(), topItem.getElementName(), //
                           !topItem.hasUVMElabModel() && !oldTopIsUvm);
            }

            // The registers view is created when missing, since both branches below give it a
            // contributor.
            ViewPart rv = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.RegistersView");
            if (rv == null) {
                  rv = ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.RegistersView", false);
            }

            // An X contributor shows the UVM elaboration views and opens the factory overrides and
            // config DB views when absent. Any other contributor resets the registers view to the
            // regular Verilog contributor and runs it through a clean and a full build. It then
            // hides the UVM views and removes the factory overrides and config DB views.
            if (contributor instanceof XVlogVHViewContributor) {
                  LazyTreeUtils.showUVMElabViews();
                  if (rv instanceof RegistersViewCommon) {
                        ((RegistersViewCommon) rv) //
                                 .setContributor((IRegistersViewContributor) //
                                          XContributors.findContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.RegistersView"));
                  }

                  if (ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.FactoryOverridesView") == null) {
                        ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.FactoryOverridesView", false);
                  }
                  if (ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.ConfigDBView") == null) {
                        ViewsManager.INSTANCE.initializeView("ro.evvono.dvt.ui.views.ConfigDBView", false);
                  }

            } else {
                  if (rv instanceof RegistersViewCommon) {
                        ((RegistersViewCommon) rv).setContributor( //
                                 DVTViewContributors.getInstance().findContributorByLanguage( //
                                          LanguageKind.VLOG, //
                                          IRegistersViewContributor.class));
                  }
                  // Leaving a UVM top clears the log viewer content it left behind.
                  if (oldTopIsUvm) {
                        LogViewerContributorUtils.get().clear(LSManager.INSTANCE.getIProject());
                  }
                  ((RegistersViewCommon) rv).onBuildEvent(BuildEvents.CLEAN_BUILD);
                  ((RegistersViewCommon) rv).onBuildEvent(BuildEvents.FULL_BUILD);

                  // Remove UVM views
                  LazyTreeUtils.hideUVMElabViews();
                  ViewsManager.INSTANCE.removeView("ro.evvono.dvt.ui.views.FactoryOverridesView");
                  ViewsManager.INSTANCE.removeView("ro.evvono.dvt.ui.views.ConfigDBView");
            }
      }

      /**
       * 
       * @param project
       * @param elementName
       */
      private void updateLogViewer(IProject project, String elementName, boolean clean) {
            LogViewerContributorUtils.get().update(project, elementName, clean);
      }

      /**
       * Displays the list of ports for the currently selected item in the Instance Panel of
       * Verification Hierarchy view.
       * 
       * @return a lazy tree command containing the port tree elements
       */
      private Object showPorts() {
            // Ports are listed for the focused instance; without a focus there is nothing to list
            // and null is returned.
            TreePath commandTreePath = iterator.getFocusPath();
            // If path is null ignore the operation
            if (commandTreePath == null) {
                  return null;
            }

            String text = null;
            TextFilterObject textFilter = getTextFilter();
            if (textFilter != null) {
                  text = textFilter.getMemberName();
            }

            // The member name of the tree's text filter becomes a matcher shared by the ports view
            // and the match flag on each port element; with no filter text both get null.
            StringMatcher matcher = (text == null) ? null : ViewsUtilsCommon.createMatcher(text, true, false);
            portsView.setMatcher(matcher);
            portsView.clear();

            // A null input means the ports view has nothing for this path, and null is returned to
            // the client.
            MembersViewInput portsInput = portsView.getMembersInput(commandTreePath);
            if (portsInput == null) {
                  return null;
            }

            List<IDVTElementWrapper> portWrapperList = portsInput.getWrappers();
            if (portWrapperList == null) {
                  portWrapperList = Collections.emptyList();
            }

            // The map is emptied first so element ids of an earlier port list can no longer
            // resolve to stale wrappers.
            this.wrapperMap.clear();
            // Element ids are assigned below in the order of this sorted list.
            this.portsView.sortElements(portWrapperList);

            List<TreeElement> elementList = new ArrayList<>();
            for (IDVTElementWrapper wrapper : portWrapperList) {
                  TreeElement treeElement = createTreeElement(wrapper, matcher);
                  // createTreeElement returns null while no top is set; such ports are skipped and
                  // get no map entry.
                  if (treeElement == null) {
                        continue;
                  }
                  elementList.add(treeElement);
                  this.wrapperMap.put(treeElement.id, wrapper);
            }

            // The port elements are returned in one command whose name is empty.
            return Collections.singletonList(new LazyTreeCommand("", elementList));
      }

      /**
       * Opens the location of the ports panel item selected on the client side and updates the
       * breadcrumb.
       * 
       * @param cancelled
       *            Checks for cancellations
       * @param req
       *            A lazy tree request to be executed.
       * @return nothing
       */
      private Object gotoPort(BooleanSupplier cancelled, LazyTreeRequest req) {
            // The selection is the id of a port element built by showPorts, looked up in
            // wrapperMap.
            Integer pos = Integer.parseInt((String) req.payload.params.get("selection"));
            IDVTElementWrapper wrapper = wrapperMap.get(pos);
            Object rfElement = wrapper.getRfElement();

            TreePath commandTreePath = iterator.getFocusPath();
            if (!(this.view instanceof VerificationHierarchyViewCommon)) {
                  return null;
            }
            IVHViewContributor contributor = //
                     ((VerificationHierarchyViewCommon) this.view).getContributor();
            if (contributor == null) {
                  return null;
            }
            // The contributor's last go-to info for the port decides the location; the client
            // opens that document with the range selected and gives it focus.
            GoToInfo goToInfo = contributor.getLastGoToInfo(rfElement);
            if (goToInfo == null) {
                  return null;
            }

            Location loc = goToLocation(goToInfo);
            if (loc == null) {
                  return null;
            }

            ShowDocumentParams sdp = new ShowDocumentParams(loc.getUri());
            sdp.setSelection(loc.getRange());
            sdp.setTakeFocus(true);

            LClient.INSTANCE.run(c -> c.showDocument(sdp));

            // The breadcrumb starts at the opened location and carries the focused instance path;
            // its last argument is true here, while onLocationSelected passes false.
            TextDocumentPositionParams p = new TextDocumentPositionParams( //
                     new TextDocumentIdentifier(loc.getUri()), //
                     loc.getRange().getStart());

            UpdateBreadcrumbVHParams bp = new UpdateBreadcrumbVHParams( //
                     p, //
                     UpdateBreadcrumbContext.VERIFICATION_HIERARCHY_VIEW, //
                     0, //
                     commandTreePath, //
                     true);
            BreadcrumbManager.INSTANCE.updateBreadcrumb(bp);

            return null;
      }

      /**
       * When user selects a new port from the Ports Panel of Verification Hierarchy View, just notify
       * the view of the selection change.
       * 
       * @param cancelled
       *            Checks for cancellations
       * @param req
       *            A lazy tree request to be executed.
       * @return nothing
       */
      private Object setPortSelection(BooleanSupplier cancelled, LazyTreeRequest req) {
            Integer pos = Integer.parseInt((String) req.payload.params.get("selection"));
            IDVTElementWrapper wrapper = wrapperMap.get(pos);
            // The port's wrapper becomes the selection of a selection event marked synthetic, so
            // listeners of the view see the port chosen in the ports panel.
            view.fireSelectionChanged(new DVTSelectionChangedEvent(view, new StructuredSelection(wrapper), new DVTSyntheticEvent(true)));
            return null;
      }

      /**
       * Called when the only components checkbox is clicked
       * 
       * @return null if impossible for this top
       */
      private Object showOnlyComponents() {
            // Tops with a UVM elaboration model ignore the toggle, and the client receives null.
            if (topItem != null && topItem instanceof VHHistoryItem && ((VHHistoryItem) topItem).hasUVMElabModel()) {
                  return null;
            }
            // The preference is flipped before the model is rebuilt, so the new LazyVHModel skips
            // model items exactly when components-only is now on.
            PrefConst.setVerificationHierarchyShowComponentsOnly(!PrefConst.isVerificationHierarchyShowComponentsOnly());
            IProject ip = LSManager.INSTANCE.getIProject();
            boolean skipModelItems = PrefConst.isVerificationHierarchyShowComponentsOnly();
            this.model = new LazyVHModel(ip, topItem, view, PrefConst.isVerificationHierarchySortAlphabetically(), false, skipModelItems);
            ((VerificationHierarchyView) view).setModel(this.model);

            // Refresh the tree
            notifyIncrementalBuild(null, null, null);

            return Collections.singletonList(new LazyTreeCommand("SHOW_ONLY_COMPONENTS", null));
      }

      /**
       * It is called when user selects an instance tree element; also updates the ports panel.
       * 
       * @param cancelled
       *            Checks for cancellations
       * @param req
       *            A lazy tree request to be executed.
       * @return the result of the base selection handling
       */
      @Override
      protected Object setSelection(BooleanSupplier cancelled, LazyTreeRequest req) {
            // The base selection runs first so that the iterator's focus path is already the new
            // one when the ports panel is updated.
            Object retVal = super.setSelection(cancelled, req);

            // Update ports panel
            portsView.setTreePath(iterator.getFocusPath());

            return retVal;
      }

      /**
       * For a given instance treepath, returns its location, as computed by the view contributor.
       * 
       * @param path
       *            Tree path to get location for
       * @return location of the element pointed by path
       */
      @Override
      protected Location locationOf(TreePath path) {
            IVHViewContributor contributor = //
                     ((VerificationHierarchyView) view).getContributor();

            // The contributor's last go-to info for the path is converted to an LSP location; a
            // null at either step gives null.
            GoToInfo gti = contributor.getLastGoToInfo(path);
            if (gti == null) {
                  return null;
            }

            Location loc = goToLocation(gti);
            if (loc == null) {
                  return null;
            }

            return loc;
      }

      /**
       * For a given instance treepath, returns its locations. Basically forwards the result of
       * {@link IVHViewContributor#computeGoToInfoList(TreePath)}.
       * 
       * @param path
       *            The treepath to check
       * @return locations list for the node pointed by path
       */
      @Override
      protected List<Location> locationsOf(TreePath path) {
            IVHViewContributor contributor = //
                     ((VerificationHierarchyView) view).getContributor();

            // Each go-to info is converted to a location, those that fail to convert are dropped,
            // and an empty result is returned as null.
            List<GoToInfo> gtis = contributor.computeGoToInfoList(path);
            if ((gtis == null) || gtis.isEmpty()) {
                  return null;
            }

            List<Location> result = new ArrayList<>();
            for (GoToInfo gti : gtis) {
                  Location location = goToLocation(gti);
                  if (location != null) {
                        result.add(location);
                  }
            }

            return ((result == null) || result.isEmpty()) ? null : result;
      }

      /**
       * Updates the breadcrumb in the client for the newly selected entity. Calls
       * {@link BreadcrumbManager#updateBreadcrumb}
       * 
       * @param path
       *            The treepath of the node which was considered
       * @param location
       *            The location to create the breadcrumb for
       */
      @Override
      protected void onLocationSelected(TreePath path, Location location) {
            // The breadcrumb is placed at the start of the selected location's range and tagged
            // with the verification hierarchy context and path.
            TextDocumentPositionParams p = new TextDocumentPositionParams(new TextDocumentIdentifier(location.getUri()), location.getRange().getStart());
            UpdateBreadcrumbVHParams bp = new UpdateBreadcrumbVHParams(p, UpdateBreadcrumbContext.VERIFICATION_HIERARCHY_VIEW, 0, path, false);
            BreadcrumbManager.INSTANCE.updateBreadcrumb(bp);
      }

      /**
       * Creates a tree element of the ports panel, with its label and icon.
       * 
       * @param wrapper
       *            The entity to be used for creating the TreeElement
       * @param matcher
       *            used to mark the elements matching the filter
       * @return the TreeElement, or null if no top is set
       */
      private TreeElement createTreeElement(IDVTElementWrapper wrapper, StringMatcher matcher) {
            if (topItem == null) {
                  return null;
            }

            // The label provider comes from the view's current contributor, so port labels and
            // icons follow the language of the shown hierarchy.
            IMembersLabelProvider provider = ((VerificationHierarchyView) view).getContributor().getMembersViewLabelProvider();

            Image image = provider.getImage(wrapper);
            // The image name is also the icon's file name under imageFolder. The icon is only
            // transferred when the icon manager reports it was not yet transferred for this
            // provider and wrapper, and only when an image folder is set.
            String imageName = (image != null) ? image.getName() : "";
            if (!LazyTreeIconManager.INSTANCE.isIconTransfered(provider, wrapper)) {
                  if (imageFolder != null) {
                        Path imagePath = Paths.get(imageFolder, imageName);
                        if (imagePath != null) {
                              LazyTreeIconManager.INSTANCE.transferIconForObject(image, imagePath.toString());
                        }
                  }
            }

            String text = provider.getText(wrapper);
            // The eighth argument marks a filter match: it is true only when a matcher exists and
            // matches the port element's toString text.
            TreeElement element = new TreeElement( //
                     nextElementId(), //
                     imageName, //
                     0, //
                     false, //
                     false, //
                     text, //
                     false, //
                     ((matcher != null) && ViewsUtilsCommon.matches(matcher, wrapper.getRfElement().toString())), //
                     false, //
                     false, //
                     true, //
                     null);

            final Object first = wrapper.getRfElement();
            // For a virtual-interface port the existing comment's rule applies: go-to info is
            // ignored exactly when its create-call info is null.
            if (first instanceof RfXvmVifPort) {
                  RfXvmVifPort rx = (RfXvmVifPort) first;
                  // Ports without a create call have no location to go to
                  element.setIgnoreGoToInfo(rx.getCreateCallGoToInfo() == null);
            }
            return element;
      }

      /**
       * Updates the top with the one saved in InMemoryTopSaver; if none is saved and there is a single
       * top available, it is selected.
       */
      private void refreshTop() {
            // The saved top replaces topItem unconditionally, so a top set anywhere else must be
            // saved first or it is lost here.
            HistoryItem top = VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
            topItem = top;

            if (topItem != null) {
                  updateRootTreePath();
            }

            if (top != null) {
                  return;
            }
            // With no saved top and exactly one cached top setting, that top is chosen and saved.
            // For example, one entry in settingsList selects it at once, while zero or two entries
            // leave topItem null.
            if (settingsList != null && settingsList.size() == 1) {
                  topItem = settingsList.get(0).getHistoryItem();
                  VHInMemoryTopSaver.INSTANCE.saveTop(topItem);
            }
            // updateRootTreePath does nothing while topItem is null, so rootPath then keeps its
            // previous value.
            updateRootTreePath();
      }

      /**
       * If topItem is not null, sets the rootPath computed by the view contributor.
       */
      private void updateRootTreePath() {
            if ((topItem != null) && (view instanceof VerificationHierarchyViewCommon)) {
                  IVHViewContributor contributor = //
                           ((VerificationHierarchyViewCommon) view).getContributor();
                  // The view's current contributor computes the path, so the contributor must
                  // already match the new top when this runs.
                  rootPath = contributor.createRootTreePath(topItem, TreePath.ROOT, false, this.progressMonitor);
            }
      }

      /**
       * Shows the diagram of the element selected in the instance panel.
       *
       * @param req
       *            request to open the diagram
       * @return ShowDiagramParams that includes parts and IDs necessary for opening the diagram
       */
      private ShowDiagramParams showDiagram(BooleanSupplier cancelled, LazyTreeRequest req) {
            if (cancelled.getAsBoolean()) {
                  return null;
            }

            Integer pos = Integer.parseInt((String) req.payload.params.get("selection"));
            String panel = (String) req.payload.params.get("panel");
            if ((panel == null) || (!panel.equals("VH_INSTANCE_PANEL"))) {
                  // show diagram only when selection is in the main view panel
                  return null;
            }
            // The selection is resolved to a path as in locateInstanceDefinition; only nodes with
            // a location get a diagram.
            TreePath path = this.pathAt(indexOfElement(pos));

            if (path == null) {
                  return null;
            }
            Location loc = locationOf(path);
            if (loc == null) {
                  return null;
            }
            // The selected path is recorded in the diagrams manager before the client is given the
            // location and part id to open the diagram.
            DiagramsManager.INSTANCE.updateSelectedElementTreePath(path);

            return new ShowDiagramParams(loc, LSConstants.DiagramKinds.CH, LSConstants.PartsIDs.LAZY_VERIFICATION_HIERARCHY_VIEW, null);
      }

      /**
       * Computes the hierarchy path of the currently selected element, to be copied by the client.
       * 
       * @param supplier
       *            Checks for cancellations
       * @param req
       *            client request that contains whether this instance was copied from the instance or
       *            the ports panel
       * @return the hierarchy path of the selected element, or null if not supported
       */
      private String copyHierarchyPath(BooleanSupplier supplier, LazyTreeRequest req) {
            if (supplier.getAsBoolean()) {
                  return null;
            }

            String panel = (String) req.payload.params.get("panel");
            if (panel == null) {
                  return null;
            }

            IVHViewContributor contributor = ((VerificationHierarchyView) view).getContributor();
            // Check for the type of the panel
            if (panel.equals("VH_INSTANCE_PANEL")) {
                  if (contributor instanceof VlogVHViewContributor) {
                        return ((VlogVHViewContributor) contributor).getTreePathText( //
                                 iterator.getFocusPath(), null, //
                                 PrefConst.getCopyHierarchyPathSegmentSeparator());
                  } else if (contributor instanceof XVlogVHViewContributor) {
                        return ((XVlogVHViewContributor) contributor).buildPathText( //
                                 iterator.getFocusPath(), null, //
                                 PrefConst.getCopyHierarchyPathSegmentSeparator());
                  } else if (contributor instanceof EVHViewContributor) {
                        return ((EVHViewContributor) contributor).computeCopyHierarchyPath(iterator.getFocusPath(), null);
                  } else {
                        // Not supported for other contributors
                        return null;
                  }
            } else if (panel.equals("VH_PORTS_PANEL")) {
                  // For the ports panel the selected port's wrapper, looked up by its element id,
                  // is passed along with the focused instance path.
                  Integer pos = Integer.parseInt((String) req.payload.params.get("selection"));
                  IDVTElementWrapper wrapper = wrapperMap.get(pos);
                  if (contributor instanceof VlogVHViewContributor) {
                        return ((VlogVHViewContributor) contributor).getTreePathText( //
                                 iterator.getFocusPath(), wrapper, //
                                 PrefConst.getCopyHierarchyPathSegmentSeparator());
                  } else if (contributor instanceof XVlogVHViewContributor) {
                        return ((XVlogVHViewContributor) contributor).buildPathText( //
                                 iterator.getFocusPath(), wrapper, //
                                 PrefConst.getCopyHierarchyPathSegmentSeparator());
                  } else if (contributor instanceof EVHViewContributor) {
                        return ((EVHViewContributor) contributor).computeCopyHierarchyPath( //
                                 iterator.getFocusPath(), wrapper);
                  } else {
                        // Not supported for other contributors
                        return null;
                  }
            } else {
                  // Not supported
                  return null;
            }
      }

      /**
       * Verifies whether the focused path is missing from the current window; typically this is used
       * on incremental builds, when the tree changes.
       * 
       * @return true if the focused path is not in the window anymore, false otherwise
       */
      private boolean isCurrentPathMissing() {
            // Each window path is compared with the focus path; a null focus equals no path, so it
            // counts as missing.
            for (TreePath path : this.iterator.getWindow()) {
                  if (path.equals(iterator.getFocusPath())) {
                        return false;
                  }
            }
            return true;
      }

      /**
       * Message nodes cannot be selected.
       */
      @Override
      protected boolean isSelected(TreePath path) {
            // Every other path counts as selected here.
            if (isMessage(path)) {
                  return false;
            }
            return true;
      }

      /**
       * Iterates over opened editors and connects each of them to the Vlog project built model.
       */
      private void connectOpenedEditors() {

            // Without a Verilog project model there is nothing to connect editors to.
            IRfSingleLangProject iRfProject = //
                     LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);

            if (iRfProject == null) {
                  return;
            }

            Collection<DVTEditor> openedEditors = //
                     LSEditorsManager.INSTANCE.getOpenedEditors();

            if (openedEditors == null) {
                  return;
            }
            // Each opened editor's document is connected to the model under the editor's parser
            // path, with the last argument false.
            openedEditors.stream()
                     .forEach(e -> iRfProject.connectFileToDocument( //
                              e.getParserPath(), e, false));
      }

      /**
       * Compute the list of items to be displayed when right-clicking the Instance Panel of
       * Verification Hierarchy.
       *
       * @param supplier
       *            Checks for cancellations
       * @param req
       *            the client's request
       * @return list of menu item labels
       */
      private Object contextMenuOperations(BooleanSupplier supplier, LazyTreeRequest req) {
  		// An empty list is returned on cancellation or without a focused node, so the client shows
  		// no menu items.
  		List<Object> result = new ArrayList<Object>();
  		
  		if (supplier.getAsBoolean()) {
  			return result;
  		}

  		// Retrieve the focus path to be operated
  		// And if the TreePath is null, return and do nothing
  		TreePath path = this.iterator.getFocusPath();
  		if (path == null) {
  			return result;
  		}
  		
  		// Retrieve the right verification hierarchy view contributor  
  		IVHViewContributor contributor = ((VerificationHierarchyView) view).getContributor();
  		LanguageKind languageKind = (contributor == null) ? null : contributor.getLanguageKind();
  		
  		// Show Diagram is offered only when a contributor exists and its language is Verilog or e;
  		// the two copy items are offered for any focused node.
  		if (contributor != null && (languageKind.equals(LanguageKind.VLOG) || languageKind.equals(LanguageKind.E))) {
  			result.add("Show Diagram");
  		}
  		result.add("Copy Hierarchy Path");
  		result.add("Copy");
  		
  		// Top level components can also be shown in the factory overrides view
  		Object selectedItem = path.getLastSegment();
  		// Only a top-level XVM component gets the factory overrides item, matching what
  		// locateInstanceDefinition can resolve.
  		if (selectedItem instanceof IXXVMComponent) {
  			if(((IXXVMComponent)selectedItem).isTopLevel()) {
  				result.add("Show In Factory Overrides");
  			}
  		}

  		return result;
  	}

      /**
       * Updates view contributor
       */
      public void updateViewContributor() {
            // Picks the contributor by the top's language; with no top, or a view of another type,
            // nothing changes.
            if ((topItem != null) && (view instanceof VerificationHierarchyView)) {
                  VerificationHierarchyView ev = (VerificationHierarchyView) view;
                  ev.setContributor(VHViewUtils.contributorFor(topItem.getLanguage()));
            }
      }
      
      @Override
      protected ShowLocationsParams.QuickpickProperties getQuickpickProperties() {
    	  // Quick pick settings the base tree uses when it offers locations to open; only the
    	  // label text is given here.
    	  return new ShowLocationsParams.QuickpickProperties("Open Create Call");
      }

      @Override
      protected String resolveFileName(String path, int line) {
    	  final String baseFileName = new File(path).getName();
    	  return new StringBuilder(baseFileName).append(" @ line ").append(line).toString();
      }
      
      @Override
      protected String resolveLineText(String path, int lineNumber) {
    	  // The path is opened as a workspace file of the current project. Its line text is
    	  // trimmed, and whitespace matched by the utility's whitespace pattern is replaced with
    	  // single spaces so the line fits one row of the quick pick.
    	  org.eclipse.core.internal.resources.File f = new org.eclipse.core.internal.resources.File(path,
    	           LSManager.INSTANCE.getIProject());
    	  String originalTextLine = DVTFileUtils.getInstance().getLineText(f, lineNumber);
    	  String trimmedTextLine = originalTextLine.trim();

    	  return DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) trimmedTextLine, " ");
      }
}
