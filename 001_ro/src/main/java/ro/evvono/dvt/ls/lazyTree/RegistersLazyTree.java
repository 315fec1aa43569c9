/*
 * Backs the Registers view's lazy tree for a language-server client by tying a RegistersViewModel,
 * the registers label provider and a TreeIterator to a RegistersView. Build and interpreter events
 * reset or refresh the shared iterator and then send the client a "viewport" LazyTreeNotification
 * carrying one LazyTreeCommand, so the client knows how to redraw. Rows come from toElement, which
 * asks the label provider for up to five columns of image and text. Custom request commands go
 * through handleOtherRequest to handlers for diagrams, usages, cursor reveal and the table header.
 * The radix, sort and display-kind handlers all end in refreshWithSearch.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.DebugClient;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.lazyTable.TableCell;
import ro.evvono.dvt.ls.lazyTable.TableCellPartImage;
import ro.evvono.dvt.ls.lazyTable.TableCellPartLabel;
import ro.evvono.dvt.ls.lazyTable.TableRow;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.ui.views.registers.DVTXRegistersLabelProvider;
import ro.evvono.dvt.ui.views.registers.RegistersDisplayKind;
import ro.evvono.dvt.ui.views.registers.RegistersSortKind;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.ui.views.registers.RegistersViewModel;
import ro.evvono.dvt.ui.views.registers.XRegistersViewUtils;
import ro.evvono.vlogdt.model.reflection.views.XVlogRegistersViewContributor;

/**
 * Registers-view specialization of LazyTree; every handler reads and mutates the same inherited
 * state (model, view, iterator, elements, labelProvider, progressMonitor, iteratorListener), so a
 * reset in one handler affects what the next one sees.
 */
public class RegistersLazyTree extends LazyTree {

    private static final int DEFAULT_DEPTH = 3;
    private static final int DEFAULT_LEVEL = 1;

    /**
     * The passed view must be a RegistersView and its label provider a DVTXRegistersLabelProvider,
     * otherwise the casts below throw ClassCastException. Full names start off, matching tree
     * display; displayAsList turns them on for list mode.
     */
    public RegistersLazyTree(DVTLazyView view) {
        labelProvider = view.getLabelProvider();
        ((DVTXRegistersLabelProvider) labelProvider).setFullNames(false);
        model = new RegistersViewModel(LSManager.INSTANCE.getIProject(), (DVTBaseLabelProvider) labelProvider, (RegistersView) view, false);
        iterator = new TreeIterator(view);
        this.view = view;
        final TextFilterObject textFilter = getTextFilter();
        // When no text filter exists yet, a fresh TextFilterObject(null, true) is installed, so
        // the view always receives a non-null filter.
        TextFilterObject input = textFilter == null ? new TextFilterObject(null, true) : textFilter;
        ((RegistersView) this.view).setTextFilter(input);
        ((RegistersView) this.view).setModel(model);
        // viewId is sent in every notification so the client can route it to this view.
        viewId = "ro.evvono.dvt.ui.views.RegistersView";
        rootPath = TreePath.ROOT;
    }

    @Override
    protected Object initWebView(BooleanSupplier isCancelled, LazyTreeRequest request) {
        ((LazyTreeProgressMonitor) this.progressMonitor).setCancelSupplier(() -> false);

        // A new model is built on each initialization and attached to the view before
        // super.initWebView fills the tree, so the initial rows come from current project data.
        model = new RegistersViewModel(LSManager.INSTANCE.getIProject(), (DVTBaseLabelProvider) labelProvider, (RegistersView) view, false);

        ((RegistersView) view).setModel(model);
        // The mode picks the command sent before the initial rows: SHOW_STATIC_REGISTERS in simple
        // mode, SHOW_RUNTIME_REGISTERS otherwise.
        if (((RegistersView) view).getContributor().isSimpleMode()) {
            LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("SHOW_STATIC_REGISTERS", null)))));
        } else {
            LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("SHOW_RUNTIME_REGISTERS", null)))));
        }
        return super.initWebView(isCancelled, request);
    }

    @Override
    public void notifyFullBuild(IProject project) {
        ((RegistersView) view).setContributor(XRegistersViewUtils.createContributor(IInterpreterViewsCommon.isVlogModelReady()));
        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
    }

    @Override
    public void notifyIncrementalBuild(IProject crtProject, Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles, Set<String> inactiveFiles) {
        // Incremental builds are ignored while a debug session is connected.
        if (DebugClient.INSTANCE.isConnected()) {
            return;
        }

        // Cached elements are dropped and the current window size is saved before the reset, so
        // the same number of rows can be refilled afterwards.
        elements.clear();
        final int lastSelectedIndex = iterator.getWindowSize();

        // The reset keeps the first visible node as an anchor only when both it and its element
        // are non-null; otherwise null is passed and no anchor is kept.
        iterator.reset(iterator.getLazyView(), null, iterator.peekFirstVisibleNode() != null && iterator.peekFirstVisibleNode().getElement() != null ? iterator.peekFirstVisibleNode() : null, getTextFilter(), false, true, true, true, true, this.progressMonitor);

        // A missing root path after the reset means nothing can be refilled in place, so the
        // client is told to replace everything and no rows are streamed.
        if (iterator.getRootPath() == null) {
            LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_ALL")))));
            return;
        }

        // Partial replacement is bracketed by INCREMENTAL_REPLACE_PARTIAL and
        // INCREMENTAL_REPLACE_PARTIAL_DONE. The listener must be configured and added before
        // refreshWindow so the rows it produces are tagged INCREMENTAL, and it is removed and
        // unconfigured afterwards so later refreshes are not tagged.
        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL")))));

        iteratorListener.configure(true, "INCREMENTAL");
        iterator.addStateListener(iteratorListener);

        iterator.setWindowSize(lastSelectedIndex, this.progressMonitor);
        iterator.refreshWindow(true, false, this.progressMonitor);
        iterator.clearStateListeners();
        iteratorListener.configure(false, null);

        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL_DONE")))));
    }

    @Override
    public void onInterpreterMode() {
        // Only notifies the client; no iterator work is done here.
        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
    }

    @Override
    public void onPreInterpreterMode() {
        // A Verilog contributor is refreshed before the model is reattached and cached elements
        // cleared, so the client rebuilds from fresh data after PRE_INTERP.
        IRegistersViewContributor contr = (((RegistersView) view).getContributor());
        if (contr instanceof XVlogRegistersViewContributor) {
            ((XVlogRegistersViewContributor) contr).refresh();
        }

        ((RegistersView) view).setModel(model);
        elements.clear();
        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("PRE_INTERP", null)))));
    }

    @Override
    public void onInterpreterFailed() {
        // Skips everything when the model is not a RegistersViewModel. Otherwise it marks the
        // model as refreshing and reattaches it before asking the client for a full rebuild.
        if (!(model instanceof RegistersViewModel)) return;
        ((RegistersViewModel) model).setRefreshing(true);
        ((RegistersView) view).setModel(model);
        LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
    }

    @Override
    protected Object handleOtherRequest(BooleanSupplier isCancelled, LazyTreeRequest request) {
        // A null command makes the String switch throw NullPointerException; unknown commands fall
        // through and return null.
        switch (request.payload.command) {
            case "REG_SHOW_DIAGRAM":
                return showRegDiagram(isCancelled, request);
            case "REG_SHOW_USAGES":
                return showUsages(isCancelled, request);
            case "ADDRESS_RADIX_CHANGED":
                return addressRadixChanged(isCancelled, request);
            case "SORT_BY_ADDRESS":
                return sortByAddress(isCancelled, request);
            case "DISPLAY_REGISTERS_AS_LIST":
                return displayAsList(isCancelled, request);
            case "RESET_FOR_TOP_AT_CURSOR":
                return resetForTopAtCursor(isCancelled, request);
            case "TABLE_HEADER":
                return tableHeader();
        }
        return null;
    }

    private Object resetForTopAtCursor(BooleanSupplier isCancelled, LazyTreeRequest request) {
        // JSON numbers arrive as Double and are truncated with intValue; a missing "line" or
        // "column" throws NullPointerException, which the catch below does not cover.
        final int line = ((Double) request.payload.params.get("line")).intValue();
        final int column = ((Double) request.payload.params.get("column")).intValue();
        final String filePath = (String) request.payload.params.get("filePath");

        try {
            DVTEditor lckEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
            // With no editor for the path nothing changes and null is returned. With no document,
            // no element at the offset, or an element that is not a field, the view is
            // reinitialized instead.
            if (lckEditor == null) return null;

            final IDocument document = lckEditor.getDocument();
            if (document == null) {
                return initWebView(isCancelled, request);
            }

            final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, new Position(line, column));
            IRfNamedElement hoveredElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);

            if (hoveredElement == null) return initWebView(isCancelled, request);
            if (!(hoveredElement instanceof IRfFieldElement)) return initWebView(isCancelled, request);

            final GoToInfo elemInfo = GoToInfo.sourceOf(hoveredElement);
            // The contributor maps the declaration source and the element to a position in the
            // registers tree; null means the register is not present in the tree.
            final TreePath path = ((RegistersView) view).getContributor().findTreePath(elemInfo, hoveredElement);

            if (path == null) {
                LClient.INSTANCE.showPopupMessage(MessageType.Error, "The selected register was not found in Registers View!");
                return initWebView(isCancelled, request);
            }

            // When the contributor answers with ROOT itself, nothing is expanded; the register
            // name is put into the client's search bar instead.
            if (path == TreePath.ROOT) {
                LClient.INSTANCE.run((client) -> client.notifyLazyTree(new LazyTreeNotification("viewport", viewId, getViewRoot(), Collections.singletonList(new LazyTreeCommand("SET_SEARCHBAR_INPUT", hoveredElement.getName())))));
                return null;
            }
            return expandPath(request, path);
        } catch (Exception ignored) {
            DVTLogger.INSTANCE.logError(ignored);
        }

        return null;
    }

    private Object tableHeader() {
        // Returns the view title as a single TABLE_HEADER command.
        return Collections.singletonList(new LazyTreeCommand("TABLE_HEADER", ((RegistersView) view).getViewTitle()));
    }

    private Object addressRadixChanged(BooleanSupplier isCancelled, LazyTreeRequest request) {
        if (isCancelled.getAsBoolean()) return null;
        if (request == null) return null;
        if (!(view instanceof RegistersView)) return null;
        ((RegistersView) view).applyAddressRadix();
        refreshWithSearch(request.requestId);

        return null;
    }

    private ShowDiagramParams showRegDiagram(BooleanSupplier isCancelled, LazyTreeRequest request) {
        if (isCancelled.getAsBoolean()) return null;
        // "selection" is a string index; a non-numeric value throws NumberFormatException. Only
        // requests from REG_INSTANCE_PANEL are served.
        Integer elemIndex = Integer.parseInt((String) request.payload.params.get("selection"));
        String viewPanel = (String) request.payload.params.get("panel");
        if (!(viewPanel != null && viewPanel.equals("REG_INSTANCE_PANEL"))) return null;
        TreePath currentPath = pathAt(indexOfElement(elemIndex));
        if (currentPath == null) return null;
        // blockLocation may be null, and the diagram parameters are still built with that null
        // location.
        Location loc = blockLocation(currentPath);

        return new ShowDiagramParams(loc, LSConstants.DiagramKinds.BITFIELD, LSConstants.PartsIDs.REGISTERS_VIEW, null);
    }

    private Location blockLocation(TreePath path) {
        if (path == null) return null;
        Object value = path.getElement();

        // Only registers produce a location (a bitfield diagram); blocks and every other tree
        // value give null.
        if (!(value instanceof IXXVMRegBlock)) return null;

        IXXVMRegBlock block = (IXXVMRegBlock) value;
        // Register blocks are excluded, so only single registers get a location.
        if (block.isBlock()) return null;
        IRfNamedElement elem = block.getNamedElement();

        IResource fileResource = elem.getFileAdapter();
        // Each missing link (file adapter, file location) ends the lookup with null.
        if (fileResource == null) return null; // No source code to go on
        IPath resourcePath = fileResource.getLocation();
        if (resourcePath == null) return null;
        String blockPath = resourcePath.toOSString();

        final IDocument document = LSDocumentManager.INSTANCE.getDocument(blockPath);
        // The declaration offset becomes an LSP position, and the range starts and ends there,
        // giving a zero-width range at the declaration.
        Position elemPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, elem.getOffset());

        return new Location(blockPath, new Range(elemPosition, elemPosition));
    }

    private Location showUsages(BooleanSupplier isCancelled, LazyTreeRequest request) {
        if (isCancelled.getAsBoolean()) return null;
        Integer elemIndex = Integer.parseInt((String) request.payload.params.get("selection"));
        String viewPanel = (String) request.payload.params.get("panel");
        if (!(viewPanel != null && viewPanel.equals("REG_INSTANCE_PANEL"))) return null;
        TreePath currentPath = pathAt(indexOfElement(elemIndex));
        if (currentPath == null) return null;

        // Wraps the selected tree value and returns the location of its declaration, or null when
        // the value has none.
        return elementLocation(wrapperOf(currentPath));
    }

    @Override
    protected Element toElement(TreePath path) {
        // Placeholder rows whose label is "..." or empty produce no element.
        if (path == null || labelOf(path) != null && (labelOf(path).equals("...") || labelOf(path).length() == 0)) {
            return null;
        }

        if (!(labelProvider instanceof DVTXRegistersLabelProvider)) {
            LSLogger.INSTANCE.logError("Label provider for Registers view is not of 'DVTXRegistersLabelProvider' type");
            return null;
        }

        DVTXRegistersLabelProvider xRegLabelProvider = (DVTXRegistersLabelProvider) labelProvider;
        List<TableCell> cells = new ArrayList<>();

        // Columns 0 to 4 are asked for; in simple mode columns 1 and 3 are skipped, so a row has
        // three cells instead of five.
        for (int column = 0; column < 5; column++) {
            TableCell cell = new TableCell();
            // columns 1 and 3 are not shown in simple mode
            if (((RegistersView) view).getContributor().isSimpleMode() && (column == 1 || column == 3)) {
                continue;
            }
            Image image = xRegLabelProvider.getColumnImage(path.getElement(), column);
            // A missing image yields an empty name. Any image other than DVTImages.NONE becomes an
            // image part.
            String imageName = image != null ? image.getName() : "";
            // Add image
            if (!DVTImages.NONE.getName().equals(imageName)) {
                // An icon is copied into imageFolder only while it is not yet transferred and a
                // folder is set. Paths.get never returns null, so that check always passes.
                if (!LazyTreeIconManager.INSTANCE.isIconTransfered(image) && imageFolder != null) {
                    Path flowPath = Paths.get(imageFolder, imageName);
                    if (flowPath != null) {
                        LazyTreeIconManager.INSTANCE.transferIconForObject(image, flowPath.toString());
                    }
                }
                cell.addPart(new TableCellPartImage(imageName));
            }

            // Add text
            String columnText = xRegLabelProvider.getColumnText(path.getElement(), column);
            if (columnText != null) {
                cell.addPart(new TableCellPartLabel(columnText));
            }
            // Add cell
            cells.add(cell);
        }

        // Depth is counted relative to rootPath: a path with 4 segments under a rootPath of 2
        // segments gives 4 - 1 - (2 - 1) = 2. With no root segments the depth is the segment count
        // minus 1.
        return new TableRow(nextElementId(),
                path.getSegments().length - 1 - (rootPath != null && rootPath.getSegments() != null ? (rootPath.getSegments().length - 1) : 0),
                canExpand(path),
                iterator.hasChildren(path),
                path.equals(iterator.getFocusPath()),
                iterator.isMatched(path),
                isMessage(path),
                isSelected(path),
                cells,
                path);
    }

    private IDVTElementWrapper wrapperOf(TreePath path) {
        Object o = path.getElement();
        IDVTElementWrapper wrapper;
        // An element that is already a wrapper is reused as is. Otherwise a new wrapper is created
        // for the current project, and it gets a parent wrapper only when the direct parent is
        // ROOT. The tree path is attached either way.
        if (o instanceof IDVTElementWrapper) {
            wrapper = (IDVTElementWrapper) o;
        } else {
            wrapper = new DVTTreeElementWrapper(o);
            wrapper.setProject(LSManager.INSTANCE.getIProject());

            TreePath parent = path.getParent();
            if (parent != null && parent.equals(TreePath.ROOT)) {
                wrapper.setParent(new DVTTreeElementWrapper(parent));
            }
        }
        wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, path);

        return wrapper;
    }

    /**
     * Returns the location of the declaration of the element wrapped by the
     * given wrapper.
     *
     * @param elem the wrapper representing the element to display
     * @return a {@link Location} containing the range
     */
    private Location elementLocation(IDVTElementWrapper elem) {
        final IRfNamedElement declarationElement;
        Object instanceObject = elem.getRfElement();

        // The first matching type wins, and HierarchicalElement is tested before IRfNamedElement,
        // so hierarchical values resolve to their first segment. Config-db call info resolves to
        // its method element.
        if (instanceObject instanceof HierarchicalElement) {
            declarationElement = ((HierarchicalElement) instanceObject).getFirstSegment();
        } else if (instanceObject instanceof IRfNamedElement) {
            declarationElement = (IRfNamedElement) instanceObject;
        } else if (instanceObject instanceof IRfDefElement) {
            declarationElement = ((IRfDefElement) instanceObject).getNamedElement();
        } else if (instanceObject instanceof IXXVMComponent) {
            declarationElement = ((IXXVMComponent) instanceObject).getNamedElement();
        } else if (instanceObject instanceof IXXVMRegBlock) {
            declarationElement = ((IXXVMRegBlock) instanceObject).getNamedElement();
        } else if (instanceObject instanceof IXXVMConfigDBSetGetCallInfo) {
            declarationElement = ((IXXVMConfigDBSetGetCallInfo) instanceObject).getMethodElement();
        } else {
            declarationElement = null;
        }

        if (declarationElement == null) {
            return null;
        }
        IResource fileResource = declarationElement.getFileAdapter();
        if (fileResource == null) {
            return null;
        }

        IPath resourcePath = fileResource.getLocation();
        if (resourcePath == null) {
            return null;
        }
        String path = resourcePath.toOSString();

        final IDocument document = LSDocumentManager.INSTANCE.getDocument(path);
        // As in blockLocation, the range is zero-width at the declaration offset.
        Position elemPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, declarationElement.getOffset());

        return new Location(path, new Range(elemPosition, elemPosition));
    }


    private Object sortByAddress(BooleanSupplier isCancelled, LazyTreeRequest request) {
        if (isCancelled.getAsBoolean()) return null;
        if (request.payload == null) return null;
        if (request.payload.params == null) return null;

        // Unboxing throws NullPointerException when "sortByAddress" is absent; true sorts by
        // ADDRESS, false by NAME.
        boolean sortByAddress = (Boolean) request.payload.params.get("sortByAddress");
        if (!(view instanceof RegistersView)) return null;
        ((RegistersView) view).setSortKind(sortByAddress ? RegistersSortKind.ADDRESS : RegistersSortKind.NAME);
        refreshWithSearch(request.requestId);

        return null;
    }

    /**
     * The argument is the request id, not search text: the listener tags the refreshed rows with
     * it so they answer that request.
     */
    private void refreshWithSearch(String searchText) {
        elements.clear();
        final int windowSize = iterator.getWindowSize();
        iteratorListener.setRequestId(searchText);
        iterator.addStateListener(iteratorListener);

        // The reset starts from the top with everything expanded and no anchor node, and the saved
        // window size is reapplied so the client receives the same number of rows.
        iterator.reset(iterator.getLazyView(), ExpandCollapseState.EXPANDED, null, getTextFilter(), true, true, false, false, true, this.progressMonitor);
        iterator.setWindowSize(windowSize, this.progressMonitor);
        iterator.refreshWindow(true, false, this.progressMonitor);
        iterator.clearStateListeners();
    }

    protected Object displayAsList(BooleanSupplier isCancelled, LazyTreeRequest request) {
        if (isCancelled.getAsBoolean()) return null;
        if (request.payload == null) return null;
        if (request.payload.params == null) return null;

        // Unboxing throws NullPointerException when the flag is absent. List mode also turns on
        // full names; tree mode turns them off.
        boolean displayAsList = (Boolean) request.payload.params.get("shouldDisplayRegistersAsList");
        if (!(view instanceof RegistersView)) return null;
        ((RegistersView) view).setDisplayKind(displayAsList ? RegistersDisplayKind.List : RegistersDisplayKind.Tree);
        ((DVTXRegistersLabelProvider) labelProvider).setFullNames(displayAsList);
        refreshWithSearch(request.requestId);

        return null;
    }

    @Override
    protected boolean isSelected(TreePath path) {
        // Every row is reported as selected.
        return true;
    }

    @Override
    protected Location locationOf(TreePath path) {
        if (!(view instanceof RegistersView)) {
            return null;
        }
        // The contributor supplies go-to info for the path; null at either step gives no location.
        final GoToInfo info = ((RegistersView) view).getContributor().getGoToInfo(path);
        if (info == null) {
            return null;
        }
        final Location loc = goToLocation(info);
        if (loc == null) {
            return null;
        }
        return loc;
    }
}
