/*
 * Computes hierarchy breadcrumbs, either the design hierarchy or the verification hierarchy, for
 * text editors and diagram editors, caches them, and pushes each result to the language client
 * through LClient. Editor events enter through updateBreadcrumb and updateBreadcrumbFromDH. They
 * are filtered against the previous request and then routed to refreshBreadcrumbAtOffset, which
 * builds an input with computeBreadcrumbPath, stores it with setCachedBreadcrumb and sends a path
 * result or a "no element" result. Two fields are shared by every method: breadcrumbType picks
 * DesignBreadcrumbManager or VerificationBreadcrumbManager in each dispatch helper, and
 * previousUpdateRequest records the last request so that the cursor events following a navigation
 * can be absorbed. A quick pick session starts with getBreadcrumbQuickpickInfo and a null
 * direction, which copies the cached input. Later calls move that input up or down, and a
 * FORCE_PATH update commits it.
 */
package ro.evvono.dvt.ls.breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BCQuickpickDirection;
import ro.evvono.dvt.ls.extendedDataTypes.BCQuickpickWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickItem;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickResult;
import ro.evvono.dvt.ls.extendedDataTypes.FilePathParams;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbDHParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbResult;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbVHParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateSOIBreadcrumbParams;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.ls.hyperlink.ILSHyperlinkManager;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePath;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * Single shared instance. All breadcrumb state below is shared across every file and diagram the
 * server handles, and its fields are plain unsynchronized fields.
 */
public enum BreadcrumbManager {
  INSTANCE;

  /**
   * Selects the helper family: DESIGN routes to DesignBreadcrumbManager and the DH viewer classes,
   * VERIFICATION routes to VerificationBreadcrumbManager and the VH viewer classes.
   */
  public static enum BreadcrumbType {
    VERIFICATION, DESIGN;
  }

  /**
   * Holds the last computed input for each text file path. Diagram editors keep their input inside
   * the editor itself (see setCachedBreadcrumb). Entries are dropped by removeBreadcrumbForFile,
   * and the client breadcrumb is cleared once the map becomes empty.
   */
  private Map<String, BreadcrumbInput> breadcrumbsPerFile = new HashMap<>();
  /**
   * Holds the last request that was either acted on or deliberately deferred. The suppression
   * rules in updateBreadcrumb, isHyperlinkCursorMove and getNavigationInput all read it, so any
   * change to when it is assigned changes which follow-up events are absorbed.
   */
  private UpdateBreadcrumbParams previousUpdateRequest = null;
  /**
   * Holds the last result sent to the client, or null after a clear.
   * updateBreadcrumbAfterBuildEvents resends it when no fresh result can be computed.
   */
  private UpdateBreadcrumbResult testPreviousUpdateResult = null;
  /**
   * Reassigned by many entry points and read by every dispatch helper. It must be set before
   * getChildrenOf, hasMultipleInstances and similar helpers are called. It becomes null when
   * detectBreadcrumbType finds no usable kind.
   */
  private BreadcrumbType breadcrumbType = BreadcrumbType.DESIGN;

  /**
   * Working input of the current quick pick session. It is created at session start, moved by
   * navigateQuickPickInput, and written to the cache by sendQuickPickBreadcrumb on FORCE_PATH.
   */
  private BreadcrumbInput quickPickBreadcrumbInput;
  /**
   * The last full quick pick answer, returned unchanged when the client sends the recurrence
   * marker.
   */
  private BreadcrumbQuickPickResult previousResult = null;

  /**
   * Joins segments in convertInputToPath and splits incoming path strings in updateSOIBreadcrumb,
   * so both directions rely on this exact three-character separator.
   */
  public static final String DELIMITER = " > ";
  private static final Pattern DELIMITER_PATTERN = Pattern.compile(DELIMITER);
  public static final DVTDHLabelProvider LABEL_PROVIDER = new DVTDHLabelProvider();

  /**
   * Compared with equals against the wrapper's additional info, so the trailing space is part of
   * the match.
   */
  private static final String RECURRENCE_MARKER = "[...recurrence detected] ";

  /**
   * Word region and document of the last cursor request that was processed. isCursorUnchanged
   * compares new requests against them.
   */
  private IRegion cachedRegion = null;
  private IDocument cachedDocument = null;

  /**
   * Definition targets found for the last HYPERLINK_DEF request. isHyperlinkCursorMove matches the
   * next FILE_FOCUS or CURSOR_MOVE against these targets.
   */
  private List<Location> cachedHyperlinkLocations = null;
  /**
   * Breadcrumb at the source of an include or comment hyperlink, with any leading $ROOT segment
   * removed. It is read through getCachedHyperlinkOrigin and cleared by
   * resetCachedHyperlinkOrigin.
   */
  private BreadcrumbInput cachedHyperlinkOrigin = null;


  /**
   * Main entry for editor events. The order of steps matters: feature gate, editor resolution, the
   * diagram branch, cursor de-duplication, deferred contexts that only record the request, type
   * detection, hyperlink follow-up, absorption of follow-up events, quick pick commit, and finally
   * a full refresh at the cursor.
   */
  public void updateBreadcrumb(UpdateBreadcrumbParams updateRequest) {
    // When the feature is off, the method returns without notifying the client, so the client
    // keeps whatever it showed before.
    if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(LSManager.INSTANCE.getIProject(), "F636F7265")) {
      return;
    }

    if (updateRequest == null) {
      return;
    }

    TextDocumentPositionParams textDocumentPositionParams = updateRequest.getTextDocumentPositionParams();
    if (textDocumentPositionParams == null) {
      return;
    }

    TextDocumentIdentifier textDocument = textDocumentPositionParams.getTextDocument();
    // This converted path is the key used in breadcrumbsPerFile and the argument of every editor
    // lookup below.
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
    DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(filePath);

    UpdateBreadcrumbContext context = updateRequest.getContext();
    // Diagrams have no text editor, so the closed-file fallback on the next lines is tried only
    // for non-diagram contexts.
    boolean isDiagram = UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR.equals(context) || UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR.equals(context);

    // Opens an editor for a file that is not open yet, so a breadcrumb can still be computed for
    // it.
    if (dvtEditor == null && !isDiagram) {
      dvtEditor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);
    }

    // Reached for diagram contexts, or when a text editor could not be obtained. Only
    // VERIFICATION_DIAGRAM_EDITOR selects VERIFICATION; every other context, including a text file
    // whose editor failed to open, is treated as DESIGN.
    if (dvtEditor == null) { // the editor is closed or it's a diagram
      breadcrumbType = UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR.equals(context) ? BreadcrumbType.VERIFICATION : BreadcrumbType.DESIGN;
      Class viewerClass = BreadcrumbType.VERIFICATION.equals(breadcrumbType) ? VHBreadcrumbViewer.class : DHBreadcrumbViewer.class;

      // An unknown diagram id clears the client breadcrumb instead of leaving a stale one.
      DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(updateRequest.getDiagramID());
      if (diagramEditor == null) {
        LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
        return;
      }
      // The diagram is marked active before its input is read, so later calls such as
      // updateSOIBreadcrumb find it through getActiveDiagramEditor.
      DiagramsManager.INSTANCE.updateActiveDiagramEditor(diagramEditor);

      BreadcrumbInput input = diagramEditor.getInput(viewerClass);
      if (input == null) {
        LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
        return;
      }

      // Depth-1 children only decide the "has children" flag of the last segment, which tells the
      // client whether it can expand further.
      List<IRfBreadcrumbElement> children = getChildrenOf(input.getLast(), 1, true);
      String path = input.getElementPath().toString();
      BreadcrumbInstance instance = new BreadcrumbInstance(convertInputToPath(input), hasMultipleInstances(input), children != null && !children.isEmpty(), isDesignPathEnabled(path));
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(new UpdateBreadcrumbResult(filePath, instance, context, breadcrumbType)));
      return;
    }

    final DVTEditor editor = dvtEditor;
    IDocument dvtEditorDoc = editor.getDocument();
    // Only LSDocument-backed editors continue. Other documents get no reply at all.
    if (!(dvtEditorDoc instanceof LSDocument)) {
      return;
    }

    Position position = textDocumentPositionParams.getPosition();
    // A missing position clears both the remembered result and the client breadcrumb.
    if (position == null) {
      testPreviousUpdateResult = null;
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return;
    }

    // The word region at the cursor serves as the identity of the cursor location for
    // de-duplication.
    int offset = LSUtils.INSTANCE.convertPositionToOffset(dvtEditorDoc, position);
    IRegion region = editor.getWordFinder().findRegion(dvtEditorDoc, offset);
    // Example: a CURSOR_MOVE from column 5 to column 7 inside the same identifier yields an equal
    // region in the same document and is skipped. Any request that is not skipped overwrites the
    // cache, whatever its context.
    if (isCursorUnchanged(updateRequest, dvtEditorDoc, region)) {
      return;
    } else {
      cachedRegion = region;
      cachedDocument = dvtEditorDoc;
    }

    // Open-breadcrumb and diagram go-to actions send their own result elsewhere. Here the request
    // is only remembered so that the rules further down can absorb the cursor and focus events
    // these actions cause.
    if (UpdateBreadcrumbContext.OPEN_BREADCRUMB_ACTION.equals(context)) { // do not update but save parameters for later
      previousUpdateRequest = updateRequest;
      return;
    } else if (UpdateBreadcrumbContext.DIAGRAM_GO_TO_ACTION.equals(context)) {
      previousUpdateRequest = updateRequest;
      return;
    } else if (isHyperlinkContext(context)) { // do not update now
      if (UpdateBreadcrumbContext.HYPERLINK_DEF.equals(context)) {
        IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(editor.getLanguageKind());
        ILSHyperlinkManager hyperlinkManager = HyperlinkManager.INSTANCE.getHyperlinkManager(editor);
        // The cancel supplier always answers false, so this definition lookup runs to completion.
        List<Location> locations = HyperlinkManager.INSTANCE.getHyperlinkLocations(() -> false, hyperlinkManager, rfProject, dvtEditorDoc, offset, true);
        if (locations == null) {
          locations = new ArrayList<>();
        }

        // When no definition is found, include and comment hyperlinks at the word region are tried
        // instead. Each one is converted to a Location; links that fail conversion are skipped.
        if (locations.isEmpty() && hyperlinkManager != null) {
          List<IHyperlink> includeHyperlinks = new ArrayList<>();
          hyperlinkManager.getIncludeAndCommentHyperlink(dvtEditorDoc, region, LSManager.INSTANCE.getIProject().getFile(filePath), includeHyperlinks);
          if (!includeHyperlinks.isEmpty()) {
            for (IHyperlink hlink : includeHyperlinks) {
              LocationLink locLink = HyperlinkManager.INSTANCE.convertIHyperlinkToLocation(hlink, filePath);
              if (locLink == null) {
                continue;
              }
              locations.add(new Location(locLink.getTargetUri(), locLink.getTargetRange()));
            }
            // The context is rewritten before the request is stored. The next step then treats it
            // as an included-file hyperlink: isHyperlinkCursorMove accepts any FILE_FOCUS or
            // CURSOR_MOVE, and getNavigationInput activates the region tree.
            updateRequest.setContext(UpdateBreadcrumbContext.HYPERLINK_INCLUDED_FILE_DEF);

            // Captures the breadcrumb at the source of the include. It uses the breadcrumbType
            // from an earlier request, because this request's type is detected only after the
            // deferred contexts are handled.
            AbstractBreadcrumbUtils utils = getBreadcrumbUtils(editor);
            if (utils != null) {
              BreadcrumbInput rawInput = utils.createInput(editor, breadcrumbType == BreadcrumbType.DESIGN ? new DHBreadcrumbConfiguration(false, offset) : null, true);
              List<BreadcrumbSegment> segments = rawInput.getSegments2();
              // Removes a leading $ROOT segment, for example [$ROOT, top, u_core] becomes [top,
              // u_core].
              if (segments != null && !segments.isEmpty() && ElementPath.$ROOT_NAME_PATH.equals(segments.get(0).getElement())) {
                segments.remove(0);
              }
              cachedHyperlinkOrigin = new BreadcrumbInput(rawInput.getProject(), segments, rawInput.getSerializer());
            }
          }
        }
        // The locations are stored even when the list is empty, in which case
        // isHyperlinkCursorMove answers false for the follow-up event.
        cachedHyperlinkLocations = locations;
      }
      previousUpdateRequest = updateRequest;
      return;
    }

    // Detected only after the deferred contexts, so those contexts keep the type set by an earlier
    // request. A null result stops without any reply.
    breadcrumbType = detectBreadcrumbType(editor);
    if (breadcrumbType == null) {
      return;
    }

    // The event is the landing of a hyperlink jump. The input derived from the navigation is
    // preferred, and an ordinary refresh at the cursor is used when none can be computed.
    if (isHyperlinkCursorMove(filePath, context, position)) {
      BreadcrumbInput navigationInput = getNavigationInput(filePath, previousUpdateRequest);
      if (navigationInput != null) {
        sendBreadcrumbForInput(updateRequest, filePath, context, navigationInput);
      } else {
        refreshBreadcrumbAtOffset(updateRequest, filePath, context, offset, editor);
      }
      return;
    }

    // The jump to source after a selection in the DH or VH view would overwrite the breadcrumb
    // chosen in the tree. Because the current request replaces the stored one, only the first such
    // event is absorbed, and this rule does not check the file.
    if (previousUpdateRequest != null &&
        (UpdateBreadcrumbContext.DESIGN_HIERARCHY_VIEW.equals(previousUpdateRequest.getContext())
            || UpdateBreadcrumbContext.VERIFICATION_HIERARCHY_VIEW.equals(previousUpdateRequest.getContext()))
        && (UpdateBreadcrumbContext.CURSOR_MOVE.equals(context) || UpdateBreadcrumbContext.FILE_FOCUS.equals(context))) {
      previousUpdateRequest = updateRequest;
      return;
    }

    // Same absorption after an open-breadcrumb action, limited to events in the file of that
    // action. The request is replaced, so only one event is absorbed.
    if (previousUpdateRequest != null
        && isCurrentFile(filePath)
        && UpdateBreadcrumbContext.OPEN_BREADCRUMB_ACTION.equals(previousUpdateRequest.getContext())
        && (UpdateBreadcrumbContext.CURSOR_MOVE.equals(context) || UpdateBreadcrumbContext.FILE_FOCUS.equals(context))) {
      previousUpdateRequest = updateRequest;
      return;
    }

    // After a diagram go-to, focus events in the same file are ignored without replacing the
    // stored request. The go-to therefore stays pending until the cursor move handled by the next
    // rule.
    if (previousUpdateRequest != null
        && isCurrentFile(filePath)
        && UpdateBreadcrumbContext.DIAGRAM_GO_TO_ACTION.equals(previousUpdateRequest.getContext())
        && UpdateBreadcrumbContext.FILE_FOCUS.equals(context)) {
      return;
    }

    // The first cursor move after a diagram go-to is absorbed and replaces the stored request,
    // which ends the suppression.
    if (previousUpdateRequest != null
        && isCurrentFile(filePath)
        && UpdateBreadcrumbContext.DIAGRAM_GO_TO_ACTION.equals(previousUpdateRequest.getContext())
        && UpdateBreadcrumbContext.CURSOR_MOVE.equals(context)) {
      previousUpdateRequest = updateRequest;
      return;
    }

    // FORCE_PATH commits the quick pick selection. For DESIGN, the editor code is then highlighted
    // for the new path.
    if (UpdateBreadcrumbContext.FORCE_PATH.equals(context)) { // it's a Quick Pick
      sendQuickPickBreadcrumb(updateRequest, filePath, context);
      if (breadcrumbType == BreadcrumbType.DESIGN) {
        ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(editor, true);
      }
      return;
    }

    if (!(dvtEditorDoc instanceof LSDocument)) {
      testPreviousUpdateResult = null;
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return;
    }

    // Default case: recompute at the cursor and send the result.
    refreshBreadcrumbAtOffset(updateRequest, filePath, context, offset, editor);
  }

  /**
   * Entry point for selections in the hierarchy view. The caller supplies the document used to
   * convert the position. Cursor de-duplication and the absorption rules are skipped, and the path
   * comes from the request's tree path in computeBreadcrumbPath rather than from the offset.
   */
  public void updateBreadcrumbFromDH(UpdateBreadcrumbDHParams updateRequest, IDocument dvtEditorDoc) {
    if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(LSManager.INSTANCE.getIProject(), "F636F7265")) {
      return;
    }

    if (updateRequest == null) {
      return;
    }

    TextDocumentPositionParams textDocPosParams = updateRequest.getTextDocumentPositionParams();
    if (textDocPosParams == null) {
      return;
    }

    TextDocumentIdentifier textDocument = textDocPosParams.getTextDocument();
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocument.getUri());
    // May be null when the file cannot be opened. computeBreadcrumbPath then resolves a host
    // through getBreadcrumbHost.
    DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);

    Position position = textDocPosParams.getPosition();
    if (position == null) {
      testPreviousUpdateResult = null;
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return;
    }

    int offset = LSUtils.INSTANCE.convertPositionToOffset(dvtEditorDoc, position);

    refreshBreadcrumbAtOffset(updateRequest, filePath, updateRequest.getContext(), offset, editor);
  }

  /**
   * Forces the type for hierarchy-view contexts, builds and caches the input, reads it back from
   * the cache, and sends either a "no element" result or the full path. The cache read must come
   * after computeBreadcrumbPath, because that call is what stores the input.
   */
  private void refreshBreadcrumbAtOffset(UpdateBreadcrumbParams updateRequest, String filePath, UpdateBreadcrumbContext context, int offset, DVTEditor dvtEditor) {
    if (UpdateBreadcrumbContext.DESIGN_HIERARCHY_VIEW.equals(context)) { // happens when we're coming from the dh view to refresh the breadcrumb
      breadcrumbType = BreadcrumbType.DESIGN;
    }
    if (UpdateBreadcrumbContext.VERIFICATION_HIERARCHY_VIEW.equals(context)) { // happens when we're coming from the vh view to refresh the breadcrumb
      breadcrumbType = BreadcrumbType.VERIFICATION;
    }

    String path = computeBreadcrumbPath(filePath, offset, updateRequest, dvtEditor);

    // For diagram contexts this reads the diagram editor's input; otherwise it reads the per-file
    // map.
    BreadcrumbInput input = getCachedBreadcrumb(context, filePath, updateRequest.getDiagramID());
    if (input == null) {
      testPreviousUpdateResult = null;
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return;
    }

    // The marker inputs become NO_ELEM results instead of path results.
    if (sendNoElemResult(filePath, updateRequest, input)) {
      return;
    }
    sendBreadcrumbResult(updateRequest, filePath, context, path, input);
  }

  /**
   * Sends the input derived from a hyperlink navigation. When the input or its child list is null,
   * only the request is recorded and nothing is sent. The result is always reported with the
   * FILE_FOCUS context, whatever event triggered it.
   */
  private void sendBreadcrumbForInput(UpdateBreadcrumbParams updateRequest, String filePath, UpdateBreadcrumbContext context, BreadcrumbInput input) {
    if (input == null) {
      previousUpdateRequest = updateRequest;
      return;
    }
    List<IRfBreadcrumbElement> children = getChildrenOf(input.getLast(), 1, true);
    if (children == null) {
      previousUpdateRequest = updateRequest;
      return;
    }
    // The context here is always a cursor or focus event, so the input goes into the per-file map;
    // the diagram id 0 is not used on that route.
    setCachedBreadcrumb(context, filePath, 0, input);

    String path = convertInputToPath(input);
    // Returns without replacing previousUpdateRequest, so the hyperlink request stays current for
    // the next event.
    if (path == null) {
      return;
    }
    BreadcrumbInstance instance = new BreadcrumbInstance(path, hasMultipleInstances(input), !children.isEmpty(), isDesignPathEnabled(path));
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
        instance, UpdateBreadcrumbContext.FILE_FOCUS, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));

    previousUpdateRequest = updateRequest;
  }

  /**
   * The includeFileParent flag reaches only the design manager; the verification manager gets the
   * element and the depth alone.
   */
  private List<IRfBreadcrumbElement> getChildrenOf(IRfBreadcrumbElement element, int depth, boolean includeFileParent) {
    return breadcrumbType == BreadcrumbType.DESIGN ? DesignBreadcrumbManager.INSTANCE.getChildrenOf(element, depth, includeFileParent) : VerificationBreadcrumbManager.INSTANCE.getChildrenOf(element, depth);
  }

  /**
   * Returns <code>true</code> if the previous request was a hyperlink navigation and the current FILE_FOCUS/CURSOR_MOVE
   * update must not replace the breadcrumb computed for that navigation.
   */
  private boolean isHyperlinkCursorMove(String filePath, UpdateBreadcrumbContext context, Position textDocumentPosition) {
    if (previousUpdateRequest == null) {
      return false;
    }
    UpdateBreadcrumbContext previousContext = previousUpdateRequest.getContext();
    boolean canRefresh = !isHyperlinkContext(previousContext);

    if (canRefresh) {
      return false;
    }

    // For declaration, type definition, JTA and included-file hyperlinks, any focus or cursor
    // event counts, whatever its file or position.
    if (!UpdateBreadcrumbContext.HYPERLINK_DEF.equals(previousContext) &&
        (UpdateBreadcrumbContext.FILE_FOCUS.equals(context)
            || UpdateBreadcrumbContext.CURSOR_MOVE.equals(context))) {
      return true;
    }

    // For a definition hyperlink, the event must land in a file that is one of the cached targets.
    // Only the first target in that file is considered.
    if (UpdateBreadcrumbContext.HYPERLINK_DEF.equals(previousContext)) {
      if (cachedHyperlinkLocations == null || cachedHyperlinkLocations.isEmpty()) {
        return false;
      }
      String uri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
      Location targetLocation = null;
      for (Location loc : cachedHyperlinkLocations) {
        if (uri.equals(loc.getUri())) {
          targetLocation = loc;
          break;
        }
      }
      if (targetLocation == null) {
        return false;
      }
      // Focus on the target file is enough on its own.
      if (UpdateBreadcrumbContext.FILE_FOCUS.equals(context)) {
        return true;
      } else if (UpdateBreadcrumbContext.CURSOR_MOVE.equals(context)) {
        Position startPosition = targetLocation.getRange().getStart();
        if (startPosition == null || textDocumentPosition == null) {
          return false;
        }
        return startPosition.getLine() == textDocumentPosition.getLine() && startPosition.getCharacter() == textDocumentPosition.getCharacter();
      }
    }

    return false;
  }

  /**
   * Only CURSOR_MOVE requests can be skipped. A zero-length region, such as whitespace between
   * words, never counts as unchanged, so such moves are always reprocessed.
   */
  private boolean isCursorUnchanged(UpdateBreadcrumbParams params, IDocument document, IRegion region) {
    return UpdateBreadcrumbContext.CURSOR_MOVE.equals(params.getContext()) && region.getLength() != 0 && region.equals(cachedRegion) && document.equals(cachedDocument);
  }

  /**
   * Exactly five contexts count as hyperlink navigation. Each of them is deferred in
   * updateBreadcrumb until the cursor lands.
   */
  public boolean isHyperlinkContext(UpdateBreadcrumbContext context) {
    return UpdateBreadcrumbContext.HYPERLINK_DEF.equals(context) || UpdateBreadcrumbContext.HYPERLINK_DECL.equals(context)
        || UpdateBreadcrumbContext.HYPERLINK_TYPE_DEF.equals(context) || UpdateBreadcrumbContext.HYPERLINK_JTA.equals(context)
        || UpdateBreadcrumbContext.HYPERLINK_INCLUDED_FILE_DEF.equals(context);
  }

  /**
   * The updateRequest here is the stored hyperlink request, so its position is the source of the
   * jump while filePath is the landing file. JTA reuses the landing editor's cached input as it
   * is. Otherwise a wrapper is computed from the source, with the cached input as fallback.
   */
  private BreadcrumbInput getNavigationInput(String filePath, UpdateBreadcrumbParams updateRequest) {
    DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (dvtEditor == null) {
      return null;
    }
    if (UpdateBreadcrumbContext.HYPERLINK_JTA.equals(updateRequest.getContext())) {
      return getCachedBreadcrumb(dvtEditor);
    }
    BreadcrumbHyperlinkWrapper wrapper = computeHyperlinkWrapper(updateRequest);
    if (wrapper == null) {
      return getCachedBreadcrumb(dvtEditor);
    }
    if (updateRequest.getContext().equals(UpdateBreadcrumbContext.HYPERLINK_INCLUDED_FILE_DEF)) {
      // For included files, the region tree is activated and the design path is set to the
      // wrapper's target before the design input is computed from it.
      DesignPathManager.getInstance().setRegionTreeActive(dvtEditor, true);
      DesignPathManager.getInstance().updatePath(dvtEditor, wrapper.getTargetPath());
    }

    // DESIGN recomputes the input through DesignBreadcrumbManager; VERIFICATION uses the wrapper's
    // own input directly.
    return breadcrumbType == BreadcrumbType.DESIGN ?
        DesignBreadcrumbManager.INSTANCE.computeBreadcrumbInputFromHyperlink(dvtEditor, wrapper) : wrapper.getBreadcrumbInput();
  }

  /**
   * Resolves the hyperlink source from the request: its file, its open editor, the named element
   * and word region at the offset, and the source editor's cached breadcrumb. A null at any step
   * returns null.
   */
  private BreadcrumbHyperlinkWrapper computeHyperlinkWrapper(UpdateBreadcrumbParams updateRequest) {
    if (updateRequest == null) {
      return null;
    }
    TextDocumentPositionParams docPos = updateRequest.getTextDocumentPositionParams();
    if (docPos == null) {
      return null;
    }
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(docPos.getTextDocument().getUri());
    if (filePath == null) {
      return null;
    }
    DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (dvtEditor == null) {
      return null;
    }
    IDocument document = dvtEditor.getDocument();
    if (document == null) {
      return null;
    }
    int offset = LSUtils.INSTANCE.convertPositionToOffset(document, docPos.getPosition());
    IRfNamedElementAndScope namedElementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
    if (namedElementAndScope == null) {
      return null;
    }
    IRegion opposite = dvtEditor.getWordFinder().findRegion(document, offset);
    if (opposite == null) {
      return null;
    }
    BreadcrumbInput input = getCachedBreadcrumb(dvtEditor);
    if (input == null) {
      return null;
    }
    // The design variant needs the offset and file path, while the verification variant needs the
    // word region at the source.
    return breadcrumbType == BreadcrumbType.DESIGN ?
        DesignBreadcrumbManager.INSTANCE.computeHyperlinkBreadcrumb(input, dvtEditor, namedElementAndScope, updateRequest.getContext(), offset, filePath) :
        VerificationBreadcrumbManager.INSTANCE.computeHyperlinkBreadcrumb(input, dvtEditor, namedElementAndScope, updateRequest.getContext(), opposite);
  }

  /**
   * A null child list ends the method without sending anything and without recording the request
   * or the result.
   */
  private void sendBreadcrumbResult(UpdateBreadcrumbParams updateRequest, String filePath, UpdateBreadcrumbContext context, String path, BreadcrumbInput input) {
    List<IRfBreadcrumbElement> children = getChildrenOf(input.getLast(), 1, true);
    if (children == null) {
      return;
    }
    BreadcrumbInstance instance = new BreadcrumbInstance(path, hasMultipleInstances(input), !children.isEmpty(), isDesignPathEnabled(path));
    String uri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(uri, instance, context, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));
    testPreviousUpdateResult = breadcrumbResult;
    previousUpdateRequest = updateRequest;
  }

  /**
   * Requires the file's editor to be open, and requires quickPickBreadcrumbInput to have been set
   * earlier in the session by getBreadcrumbQuickpickInfo. The quick pick input becomes the cached
   * breadcrumb and, for DESIGN, the design path.
   */
  private void sendQuickPickBreadcrumb(UpdateBreadcrumbParams updateRequest, String filePath, UpdateBreadcrumbContext context) {
    DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (editor == null) {
      return;
    }
    String path = convertInputToPath(quickPickBreadcrumbInput);
    setCachedBreadcrumb(context, filePath, updateRequest.getDiagramID(), quickPickBreadcrumbInput);
    if (breadcrumbType == BreadcrumbType.DESIGN) {
      DesignPathManager.getInstance().updatePath(editor, quickPickBreadcrumbInput.getElementPath());
    }

    List<IRfBreadcrumbElement> children = getChildrenOf(quickPickBreadcrumbInput.getLast(), 1, true);
    BreadcrumbInstance instance = new BreadcrumbInstance(path, hasMultipleInstances(quickPickBreadcrumbInput), !children.isEmpty(), isDesignPathEnabled(path));
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
        instance, context, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));
    testPreviousUpdateResult = breadcrumbResult;
    previousUpdateRequest = updateRequest;
  }

  /**
   * Compares by identity with the shared marker instances. When the input is a marker, it sends
   * the matching NO_ELEM result, records it, and returns true so the caller stops.
   */
  private boolean sendNoElemResult(String filePath, UpdateBreadcrumbParams updateRequest, BreadcrumbInput input) {
    UpdateBreadcrumbResult.NoElemResult noElem = null;
    if (input == BreadcrumbInput.noElabAtCursor) {
      noElem = UpdateBreadcrumbResult.NoElemResult.NO_ELEM_AT_CURSOR;
    } else if (input == BreadcrumbInput.noElabInFile) {
      noElem = UpdateBreadcrumbResult.NoElemResult.NO_ELEM_IN_FILE;
    }
    UpdateBreadcrumbResult result = null;
    if (noElem != null) {
      result = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath), noElem);
    }
    if (result == null) {
      return false;
    }
    final UpdateBreadcrumbResult finalResult = result;
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(finalResult));
    testPreviousUpdateResult = result;
    previousUpdateRequest = updateRequest;
    return true;
  }

  /**
   * Compares against the file of previousUpdateRequest. Every caller checks that this field is
   * non-null first.
   */
  private boolean isCurrentFile(String filePath) {
    if (filePath == null) {
      return false;
    }
    TextDocumentPositionParams docPosParams = previousUpdateRequest.getTextDocumentPositionParams();
    if (docPosParams == null) {
      return false;
    }
    String name = LSUtils.INSTANCE.convertFileURIToFilePath(docPosParams.getTextDocument().getUri());
    return filePath.equals(name);
  }

  private boolean hasMultipleInstances(BreadcrumbInput input) {
    return breadcrumbType == BreadcrumbType.DESIGN ? DesignBreadcrumbManager.INSTANCE.hasMultipleInstances(input) : VerificationBreadcrumbManager.INSTANCE.hasMultipleInstances(input);
  }

  /**
   * Three routes. DH tree params build segments from the tree path, store them straight into the
   * per-file map and update the design path. VH tree params need VHBreadcrumbUtils and return null
   * for an empty segment list. All other requests call createInput at the offset and cache the
   * result through setCachedBreadcrumb.
   */
  private String computeBreadcrumbPath(String filePath, int offset, UpdateBreadcrumbParams updateRequest, IDVTBreadcrumbHost breadcrumbHost) {
    if (updateRequest instanceof UpdateBreadcrumbDHParams) {
      TreePath treePath = ((UpdateBreadcrumbDHParams) updateRequest).getTreePath();
      if (breadcrumbHost == null) {
        breadcrumbHost = getBreadcrumbHost(updateRequest.getContext(), filePath, updateRequest.getDiagramID());
      }
      List<BreadcrumbSegment> segments = DHBreadcrumbUtilsCommon.buildSegmentsFromTree(treePath, ((UpdateBreadcrumbDHParams) updateRequest).getFlag());
      IBreadcrumbSerializer serializer = breadcrumbHost.getUtils(DHBreadcrumbViewer.class).getSerializer();
      BreadcrumbInput input = new BreadcrumbInput(LSManager.INSTANCE.getIProject(), segments, serializer);
      breadcrumbsPerFile.put(filePath, input);
      DesignPathManager.getInstance().updatePath((IDVTBreadcrumbTextHost) breadcrumbHost, input.getElementPath());
      return convertInputToPath(input);
    } else if (updateRequest instanceof UpdateBreadcrumbVHParams) {
      TreePath treePath = ((UpdateBreadcrumbVHParams) updateRequest).getTreePath();
      boolean flag = ((UpdateBreadcrumbVHParams) updateRequest).getFlag();
      if (breadcrumbHost == null) {
        breadcrumbHost = getBreadcrumbHost(updateRequest.getContext(), filePath, updateRequest.getDiagramID());
      }
      AbstractBreadcrumbUtils breadcrumbUtils = breadcrumbHost.getUtils(VHBreadcrumbViewer.class);
      if (!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
        return null;
      }
      List<BreadcrumbSegment> segments = ((VHBreadcrumbUtils) breadcrumbUtils).getTreeSegments(treePath, flag);
      if (segments == null || segments.isEmpty()) {
        return null;
      }
      IBreadcrumbSerializer serializer = breadcrumbHost.getUtils(VHBreadcrumbViewer.class).getSerializer();
      BreadcrumbInput input = new BreadcrumbInput(LSManager.INSTANCE.getIProject(), segments, serializer);
      breadcrumbsPerFile.put(filePath, input);
      return convertInputToPath(input);
    }

    // A null request, as sent by updateBreadcrumbAfterBuildEvents, defaults to the BUILD context
    // with diagram id 0, which caches the input in the per-file map.
    UpdateBreadcrumbContext context = UpdateBreadcrumbContext.BUILD;
    int diagramId = 0;
    if (updateRequest != null) {
      diagramId = updateRequest.getDiagramID();
      context = updateRequest.getContext();
    }
    boolean isDiagram = UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR.equals(context) || UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR.equals(context);

    // Diagram contexts always resolve the diagram editor by id, replacing any text editor that was
    // passed in.
    if (breadcrumbHost == null || isDiagram) {
      breadcrumbHost = getBreadcrumbHost(context, filePath, diagramId);
    }

    AbstractBreadcrumbUtils utils = getBreadcrumbUtils(breadcrumbHost);
    if (utils == null) {
      return null;
    }

    // For DESIGN, the configuration carries the offset so the input reflects the instance at the
    // cursor. VERIFICATION passes no configuration.
    BreadcrumbInput input = utils.createInput(breadcrumbHost, breadcrumbType == BreadcrumbType.DESIGN ? new DHBreadcrumbConfiguration(false, offset) : null, true);
    setCachedBreadcrumb(context, filePath, diagramId, input);
    return convertInputToPath(input);
  }

  /**
   * Diagram contexts look up the diagram editor by id; any other context gets the open text editor
   * for the path, or null when none is open.
   */
  private IDVTBreadcrumbHost getBreadcrumbHost(UpdateBreadcrumbContext context, String filePath, int diagramID) {
    return (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR || context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) ?
        DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(diagramID) : LSEditorsManager.INSTANCE.getEditor(filePath);
  }

  /**
   * Markers are returned by their toString so callers can compare against
   * noElabAtCursor/noElabInFile; other inputs are printed in elaboration form joined
   * by " > ", e.g. "top > u_core > u_alu".
   */
  public String convertInputToPath(BreadcrumbInput input) {
    if (input == null) {
      return null;
    }
    if (input == BreadcrumbInput.noElabAtCursor || input == BreadcrumbInput.noElabInFile) {
      return input.toString();
    }
    ElementPath elemPath = input.getElementPath();
    if (elemPath == null) {
      return null;
    }
    return elemPath.toElaborationForm().toString(DELIMITER);
  }

  /**
   * Handles one step of a quick pick session, checking in this order: the recurrence marker
   * returns the previous answer; "$root" lists the top instances; a DESIGN move DOWN to a top
   * instance name jumps into it; otherwise a null direction starts a session from the cache and
   * any other direction navigates. Parent, current and child items are then built from the session
   * input.
   */
  public BreadcrumbQuickPickResult getBreadcrumbQuickpickInfo(BooleanSupplier cancelChecker, BCQuickpickWrapper wrapper) {
    if (wrapper == null) {
      return null;
    }

    if (RECURRENCE_MARKER.equals(wrapper.getAdditionalInfo())) {
      return previousResult;
    }

    if ("$root".equals(wrapper.getAdditionalInfo())) {
      return buildRootQuickPickResult(wrapper);
    }

    // This check uses the type left by the previous call, because diagram contexts update
    // breadcrumbType only afterwards.
    if (BCQuickpickDirection.DOWN.equals(wrapper.getDirection()) && breadcrumbType == BreadcrumbType.DESIGN) {
      IRfInstanceElement instance = findInstanceByName(wrapper);
      if (instance != null) {
        return buildDownQuickPickResult(wrapper, instance);
      }
    }

    UpdateBreadcrumbContext context = wrapper.getContext();
    if (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR) {
      breadcrumbType = BreadcrumbType.DESIGN;
    }
    if (context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) {
      breadcrumbType = BreadcrumbType.VERIFICATION;
    }

    // At session start, the cached breadcrumb of the file or diagram seeds the session.
    if (wrapper.getDirection() == null) { // start of the session
      BreadcrumbInput input = getCachedBreadcrumb(wrapper.getContext(), LSUtils.INSTANCE.convertFileURIToFilePath(wrapper.getFilePath()), wrapper.getDiagramID());
      if (input == null) {
        return null;
      }

      // The session works on its own BreadcrumbInput object, built from the cached input's
      // project, segments and serializer.
      quickPickBreadcrumbInput = new BreadcrumbInput(input.getProject(), input.getSegments2(), input.getSerializer());
    } else {
      navigateQuickPickInput(wrapper);
    }

    // Returns null when nothing is left, for example after moving UP past the first segment.
    if (quickPickBreadcrumbInput == null || quickPickBreadcrumbInput.isEmpty()) {
      return null;
    }

    ElementPath currentPath = quickPickBreadcrumbInput.getElementPath();
    IRfBreadcrumbElement breadcrumbElement = quickPickBreadcrumbInput.getLast();

    BreadcrumbQuickPickItem previous = computeParentQuickPickItem(currentPath, breadcrumbElement);
    BreadcrumbQuickPickItem current = computeCurrentQuickPickItem(currentPath, breadcrumbElement);

    List<BreadcrumbQuickPickItem> items = buildQuickPickItems(currentPath, breadcrumbElement);

    // Kept so that a recurrence-marker request can be answered without recomputing.
    previousResult = new BreadcrumbQuickPickResult(previous, current, items);

    return previousResult;
  }

  private List<BreadcrumbQuickPickItem> buildQuickPickItems(ElementPath currentPath, IRfBreadcrumbElement breadcrumbElement) {
    List<BreadcrumbQuickPickItem> items = new ArrayList<>();
    // Descendants at every depth are collected, not only direct children.
    List<IRfBreadcrumbElement> children = getChildrenOf(breadcrumbElement, Integer.MAX_VALUE, true);
    collectQuickPickChildren(currentPath, items, children);
    return items;
  }

  private BreadcrumbQuickPickItem computeParentQuickPickItem(ElementPath currentPath, IRfBreadcrumbElement breadcrumbElement) {
    return breadcrumbType == BreadcrumbType.DESIGN ? DesignBreadcrumbManager.INSTANCE.computeParenQPElement(currentPath, breadcrumbElement) : VerificationBreadcrumbManager.INSTANCE.computeParentQPElement(breadcrumbElement);
  }

  private BreadcrumbQuickPickItem computeCurrentQuickPickItem(ElementPath currentPath, IRfBreadcrumbElement breadcrumbElement) {
    return breadcrumbType == BreadcrumbType.DESIGN ? DesignBreadcrumbManager.INSTANCE.computeCurrentQPElement(currentPath, breadcrumbElement) : VerificationBreadcrumbManager.INSTANCE.computeCurrentQPElement(breadcrumbElement);
  }

  /**
   * Answers a DOWN move into a top instance: the path holds only that instance's name, the parent
   * item is "$ROOT", and descendants at all depths are listed. The ElementPath itself is passed as
   * the element whose children are listed, with includeFileParent false.
   */
  private BreadcrumbQuickPickResult buildDownQuickPickResult(BCQuickpickWrapper wrapper, IRfInstanceElement instance) {
    ElementPath instancePath = ElementPath.create(Collections.singletonList(instance.getName()));

    IRfNamedElement instanceElement = DHBreadcrumbUtilsCommon.findInstanceElement(LSManager.INSTANCE.getIProject(), instancePath, true);
    Location location = LSUtils.INSTANCE.getLocationFromNamedElement(instanceElement);
    BreadcrumbQuickPickItem current = new BreadcrumbQuickPickItem(instancePath.toString(), null, location);

    List<IRfBreadcrumbElement> children = getChildrenOf(instancePath, Integer.MAX_VALUE, false);
    List<BreadcrumbQuickPickItem> items = new ArrayList<>();
    collectQuickPickChildren(instancePath, items, children);

    // The session input is still moved, so later UP or DOWN steps start from the chosen instance.
    navigateQuickPickInput(wrapper);
    return new BreadcrumbQuickPickResult(new BreadcrumbQuickPickItem("$ROOT", null, null), current, items);
  }

  /**
   * Returns the element of the first local instance path whose last name equals the wrapper's
   * additional info. It returns null when the elaboration manager, the name, the matching path or
   * the elaborated instance is missing.
   */
  private IRfInstanceElement findInstanceByName(BCQuickpickWrapper wrapper) {
    ELManager manager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());
    if (manager == null) {
      return null;
    }
    String name = wrapper.getAdditionalInfo();
    if (name == null || name.isEmpty()) {
      return null;
    }
    List<ElementPath> instancePaths = DHBreadcrumbUtils.listLocalInstancePaths(manager);
    ElementPath path = null;
    for (ElementPath p : instancePaths) {
      if (p == null || p.isEmpty()) {
        continue;
      }
      if (name.equals(p.getName())) {
        path = p;
        break;
      }
    }
    if (path == null) {
      return null;
    }
    ELInstance instance = manager.getMemory().getInstance(path);
    if (instance == null) {
      return null;
    }
    return instance.getElement();
  }

  /**
   * Lists the name of each local instance path as a flat item. The answer has no parent item and
   * "$root" as the current item.
   */
  private BreadcrumbQuickPickResult buildRootQuickPickResult(BCQuickpickWrapper wrapper) {
    ELManager manager = RfMixedLangManager.getInstance().getELManager(LSManager.INSTANCE.getIProject());
    if (manager == null) {
      return null;
    }
    List<ElementPath> paths = DHBreadcrumbUtils.listLocalInstancePaths(manager);
    List<BreadcrumbQuickPickItem> items = new ArrayList<>();
    for (ElementPath path : paths) {
      items.add(new BreadcrumbQuickPickItem(path.getName(), null, null));
    }
    navigateQuickPickInput(wrapper);
    BreadcrumbQuickPickItem previous = null;
    BreadcrumbQuickPickItem current = new BreadcrumbQuickPickItem("$root", null, null);
    return new BreadcrumbQuickPickResult(previous, current, items);
  }

  private void collectQuickPickChildren(ElementPath currentPath, List<BreadcrumbQuickPickItem> items, List<IRfBreadcrumbElement> children) {
    if (breadcrumbType == BreadcrumbType.DESIGN) {
      DesignBreadcrumbManager.INSTANCE.computeQuickPickChildren(currentPath, items, children);
    } else if (breadcrumbType == BreadcrumbType.VERIFICATION) {
      VerificationBreadcrumbManager.INSTANCE.computeQuickPickChildren(items, children);
    }
  }

  /**
   * Moving UP drops the last segment. Moving DOWN compares the trimmed target with each child's
   * label, "name type", or just the name when the type is empty. For example, child u_alu of type
   * alu matches "u_alu alu". The first match is appended.
   */
  private void navigateQuickPickInput(BCQuickpickWrapper wrapper) {
    if (wrapper == null) {
      return;
    }
    BCQuickpickDirection direction = wrapper.getDirection();
    if (direction == null) {
      return;
    }
    if (direction == BCQuickpickDirection.UP) {
      quickPickBreadcrumbInput.removeLast();
      return;
    }
    String targetName = wrapper.getAdditionalInfo();
    if (targetName == null) {
      return;
    }
    targetName = targetName.trim();
    List<IRfBreadcrumbElement> children = getChildrenOf(quickPickBreadcrumbInput.getLast(), Integer.MAX_VALUE, true);
    for (IRfBreadcrumbElement child : children) {
      String name = null;
      String type = null;
      if (breadcrumbType == BreadcrumbType.DESIGN) {
        type = DesignBreadcrumbManager.INSTANCE.getType(child);
      } else if (breadcrumbType == BreadcrumbType.VERIFICATION) {
        type = VerificationBreadcrumbManager.INSTANCE.getType(child);
      }

      name = child.getName();
      if (type != null && !type.isEmpty()) {
        name += " " + type;
      }

      // A named child is replaced by its declaration before appending, while the label compared
      // above is still built from the child itself.
      if (child instanceof IRfNamedElement) {
        child = (IRfVHBreadcrumbElement) ((IRfNamedElement) child).getDeclaration();
      }
      if (child == null) {
        continue;
      }
      if (!targetName.equals(name)) {
        continue;
      }
      quickPickBreadcrumbInput.append(child);
      break;
    }
  }


// --------------
// | DH/VH part |
// --------------

  public void removeBreadcrumbForFile(String filePath) {
    breadcrumbsPerFile.remove(filePath);
    if (breadcrumbsPerFile.isEmpty()) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
    }
  }

  /**
   * Diagram contexts store the input in the diagram editor under the viewer class of the current
   * type; an unknown diagram id drops the input without any notice. Every other context stores it
   * in the per-file map.
   */
  public void setCachedBreadcrumb(UpdateBreadcrumbContext context, String filePath, int diagramID, BreadcrumbInput input) {
    if (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR || context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) {
      DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(diagramID);
      if (diagramEditor == null) {
        return;
      }
      diagramEditor.setInput(input, breadcrumbType == BreadcrumbType.VERIFICATION ? VHBreadcrumbViewer.class : DHBreadcrumbViewer.class);
    } else {
      breadcrumbsPerFile.put(filePath, input);
    }
  }

  /**
   * Text editors are looked up by their file path, and diagram editors by the viewer class of the
   * current type. Any other host gives null.
   */
  public BreadcrumbInput getCachedBreadcrumb(IDVTBreadcrumbHost host) {
    if (host instanceof DVTEditor) {
      return breadcrumbsPerFile.get(((DVTEditor) host).getFilePath());
    } else if (host instanceof DDiagramEditor) {
      return ((DDiagramEditor) host).getInput(breadcrumbType == BreadcrumbType.VERIFICATION ? VHBreadcrumbViewer.class : DHBreadcrumbViewer.class);
    }
    return null;
  }

  /**
   * Same lookup as above, keyed by context, file path and diagram id instead of by host.
   */
  public BreadcrumbInput getCachedBreadcrumb(UpdateBreadcrumbContext context, String filePath, int diagramID) {
    if (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR || context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) {
      DDiagramEditor diagramEditor = DiagramsManagerUtils.INSTANCE.getDiagramEditorByID(diagramID);
      if (diagramEditor == null) {
        return null;
      }
      return diagramEditor.getInput(breadcrumbType == BreadcrumbType.VERIFICATION ? VHBreadcrumbViewer.class : DHBreadcrumbViewer.class);
    } else {
      return breadcrumbsPerFile.get(filePath);
    }
  }

  /**
   * Opens the instance named by the last segment and moves the breadcrumb up one level. For
   * example, "top > u_core > u_alu" opens u_alu's location, and the client then shows "top >
   * u_core". Nothing is returned when the last segment is at the first level.
   */
  public Location openInstance(BooleanSupplier cancelChecker, FilePathParams filePathCaretLoc) {
    UpdateBreadcrumbContext context = filePathCaretLoc.getContext();
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(filePathCaretLoc.getFilePath());
    int diagramID = filePathCaretLoc.getDiagramID();

    BreadcrumbInput currentBreadcrumbInput = getCachedBreadcrumb(context, filePath, diagramID);

    if (currentBreadcrumbInput == null || currentBreadcrumbInput.isEmpty()) {
      return null;
    }
    boolean atFirstLevel = currentBreadcrumbInput.isAtLevel(currentBreadcrumbInput.getLast(), false);
    if (atFirstLevel) {
      return null;
    }

    // The new input is edited here, and the cache is replaced only at the end through
    // setCachedBreadcrumb.
    BreadcrumbInput newInput = new BreadcrumbInput(currentBreadcrumbInput.getProject(), currentBreadcrumbInput, currentBreadcrumbInput.getSerializer());
    IRfNamedElement instance = DHBreadcrumbUtilsCommon.findInstanceElement(LSManager.INSTANCE.getIProject(), newInput.getLast(), false);
    Location openLocation = LSUtils.INSTANCE.getLocationFromNamedElement(instance);
    if (openLocation == null) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return null;
    }
    if (instance instanceof DummyInstance) {
      // LSP clients clamp an oversized character to the line length, so the range for a dummy
      // instance runs to the end of its end line.
      openLocation.getRange().getEnd().setCharacter(Integer.MAX_VALUE);
    }

    newInput.removeLast();
    List<IRfBreadcrumbElement> children = getChildrenOf(newInput.getLast(), 1, true);

    String path = convertInputToPath(newInput);
    BreadcrumbInstance breadcrumbInstance = new BreadcrumbInstance(path, hasMultipleInstances(newInput), !children.isEmpty(), isDesignPathEnabled(path));
    String targetFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(openLocation.getUri());
    // The result is addressed to the target file's URI and tagged OPEN_BREADCRUMB_ACTION.
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(openLocation.getUri(), breadcrumbInstance, UpdateBreadcrumbContext.OPEN_BREADCRUMB_ACTION, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));

    IDVTBreadcrumbHost host = getBreadcrumbHost(context, targetFilePath, diagramID);
    if (host == null) { // editor is not open
      // Opens the target file's editor when it is not open, so the path and the cache can be set
      // for it.
      host = LSEditorsManager.INSTANCE.getOrInitializeEditor(targetFilePath);
    }
    // Hosts that are not IDVTBreadcrumbTextHost get only the location; the design path and the
    // cache stay unchanged.
    if (!(host instanceof IDVTBreadcrumbTextHost)) {
      return openLocation;
    }
    DesignPathManager.getInstance().updatePath((IDVTBreadcrumbTextHost) host, newInput.getElementPath());
    setCachedBreadcrumb(context, targetFilePath, diagramID, newInput);
    return openLocation;
  }

  /**
   * Same flow as openLocation, with the location given by getGoToLocation of the last segment.
   */
  public Location openCreateCall(BooleanSupplier cancelChecker, FilePathParams filePathCaretLoc) {
    return openLocation(filePathCaretLoc, VlogVHBreadcrumbUtils.getInstance()::getGoToLocation);
  }

  /**
   * Same flow as openLocation, with the location given by getDefinitionLocation of the last
   * segment.
   */
  public Location openFieldDeclaration(BooleanSupplier cancelChecker, FilePathParams filePathCaretLoc) {
    return openLocation(filePathCaretLoc, VlogVHBreadcrumbUtils.getInstance()::getDefinitionLocation);
  }

  /**
   * Mirrors openInstance, but the provider computes the location from the last segment cast to
   * IRfVHBreadcrumbElement, and the design path is not updated.
   */
  private Location openLocation(FilePathParams filePathCaretLoc, Function<IRfVHBreadcrumbElement, Location> locationProvider) {
    if (filePathCaretLoc == null) {
      return null;
    }
    UpdateBreadcrumbContext context = filePathCaretLoc.getContext();
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(filePathCaretLoc.getFilePath());
    int diagramID = filePathCaretLoc.getDiagramID();

    BreadcrumbInput currentBreadcrumbInput = getCachedBreadcrumb(context, filePath, diagramID);

    if (currentBreadcrumbInput == null || currentBreadcrumbInput.isEmpty()) {
      return null;
    }
    boolean atFirstLevel = currentBreadcrumbInput.isAtLevel(currentBreadcrumbInput.getLast(), false);
    if (atFirstLevel) {
      return null;
    }

    BreadcrumbInput newInput = new BreadcrumbInput(currentBreadcrumbInput.getProject(), currentBreadcrumbInput, currentBreadcrumbInput.getSerializer());
    Location openLocation = locationProvider.apply((IRfVHBreadcrumbElement) newInput.getLast());
    if (openLocation == null) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
      return null;
    }

    newInput.removeLast();
    List<IRfBreadcrumbElement> children = getChildrenOf(newInput.getLast(), 1, true);

    String path = convertInputToPath(newInput);
    BreadcrumbInstance breadcrumbInstance = new BreadcrumbInstance(path, hasMultipleInstances(newInput), !children.isEmpty(), isDesignPathEnabled(path));
    String targetFilePath = LSUtils.INSTANCE.convertFileURIToFilePath(openLocation.getUri());
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(openLocation.getUri(), breadcrumbInstance, UpdateBreadcrumbContext.OPEN_BREADCRUMB_ACTION, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));

    IDVTBreadcrumbHost host = getBreadcrumbHost(context, targetFilePath, diagramID);
    if (host == null) { // editor is not open
      host = LSEditorsManager.INSTANCE.getOrInitializeEditor(targetFilePath);
    }
    if (!(host instanceof IDVTBreadcrumbTextHost)) {
      return openLocation;
    }
    setCachedBreadcrumb(context, targetFilePath, diagramID, newInput);
    return openLocation;
  }

  /**
   * Lists the other instances of the current breadcrumb for the client to choose from. Design
   * entries are requested in LABELS mode, verification entries with the flag false, and only
   * OtherInstanceWrapper entries are returned.
   */
  public List<OtherInstanceWrapper> selectOtherInstance(BooleanSupplier cancelChecker, FilePathParams filePathCaretLoc) {
    BreadcrumbInput input = getCachedBreadcrumb(filePathCaretLoc.getContext(), LSUtils.INSTANCE.convertFileURIToFilePath(filePathCaretLoc.getFilePath()), filePathCaretLoc.getDiagramID());
    if (input == null || input.isEmpty()) {
      return Collections.emptyList();
    }
    List otherInstances = breadcrumbType == BreadcrumbType.DESIGN ?
        DesignBreadcrumbManager.INSTANCE.getOtherInstances(DesignBreadcrumbManager.INSTANCE.getDesign(input.getElementPath()), OtherBCInstanceMode.LABELS, Integer.MAX_VALUE) :
        VerificationBreadcrumbManager.INSTANCE.getOtherInstances(input, Integer.MAX_VALUE, false);

    List<OtherInstanceWrapper> instances = new ArrayList<>();
    for (Object obj : otherInstances) {
      if (obj instanceof OtherInstanceWrapper) {
        instances.add((OtherInstanceWrapper) obj);
      }
    }

    return instances;
  }

  /**
   * Switches the breadcrumb to the other instance the user picked. The path string is split on the
   * delimiter, for example "top > u_core > u_alu" becomes [top, u_core, u_alu]. Candidates come in
   * ELEMENTS mode, and the first candidate that matches supplies the new segments. The display
   * text sent back is the path string exactly as received.
   */
  public void updateSOIBreadcrumb(UpdateSOIBreadcrumbParams soiBreadcrumbParams) {
    if (soiBreadcrumbParams == null) {
      return;
    }
    String pathString = soiBreadcrumbParams.getPathString();
    if (pathString == null || pathString.isEmpty()) {
      return;
    }
    String[] elements = DVTStringUtil.splitLiteral(DELIMITER, pathString);
    if (elements == null || elements.length == 0) {
      return;
    }

    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(soiBreadcrumbParams.getFileURI());
    UpdateBreadcrumbContext context = soiBreadcrumbParams.getContext();
    int diagramID = soiBreadcrumbParams.getDiagramID();
    BreadcrumbInput currentBreadcrumbInput = getCachedBreadcrumb(context, filePath, diagramID);
    if (currentBreadcrumbInput == null || currentBreadcrumbInput.isEmpty()) {
      return;
    }

    List<BreadcrumbSegment> segments = null;
    IRfBreadcrumbElement lastElement = currentBreadcrumbInput.getLast();
    List otherInstances = breadcrumbType == BreadcrumbType.DESIGN ?
        DesignBreadcrumbManager.INSTANCE.getOtherInstances(DesignBreadcrumbManager.INSTANCE.getDesign(currentBreadcrumbInput.getElementPath()), OtherBCInstanceMode.ELEMENTS, Integer.MAX_VALUE) :
        VerificationBreadcrumbManager.INSTANCE.getOtherInstances(currentBreadcrumbInput, Integer.MAX_VALUE, true);

    for (Object obj : otherInstances) {
      if (!matchesSelectedInstance(obj, elements, soiBreadcrumbParams.getInstanceName())) {
        continue;
      }

      // A candidate of the wrong class for the current type leaves the segments null, and the
      // method then stops.
      if (breadcrumbType == BreadcrumbType.DESIGN) {
        segments = obj instanceof ElementPath ? DHBreadcrumbUtils.buildSegments((ElementPath) obj, true) : null;
      } else if (breadcrumbType == BreadcrumbType.VERIFICATION) {
        segments = obj instanceof VHBreadcrumbInstancePath ? VHBreadcrumbUtilsCommon.buildSegmentsFromInstance((VHBreadcrumbInstancePath) obj) : null;
      }
      break;
    }

    if (segments == null) {
      return;
    }

    final BreadcrumbInput newInput = new BreadcrumbInput(LSManager.INSTANCE.getIProject(), segments, currentBreadcrumbInput.getSerializer());
    if (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR || context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) {
      // In a diagram, the diagram is rebuilt for the new instance and its content is pushed to the
      // client. In a text editor, only DESIGN updates the design path and the highlighting.
      DDiagram diagram = breadcrumbType == BreadcrumbType.DESIGN ?
          DesignBreadcrumbManager.INSTANCE.updateSOIDiagram(segments, newInput, diagramID) :
          VerificationBreadcrumbManager.INSTANCE.updateSOIDiagram(segments, newInput, diagramID);
      LClient.INSTANCE.run(ext -> {
        LSConstants.DiagramKinds diagramKind = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(diagram);
        DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
        ext.updateDiagram(DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(diagramKind, diagramEditor));
      });
    } else {
      DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
      if (breadcrumbType == BreadcrumbType.DESIGN) {
        DesignPathManager.getInstance().updatePath(editor, newInput.getElementPath());
        ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(editor, false);
      }
    }

    setCachedBreadcrumb(context, filePath, diagramID, newInput);

    List<IRfBreadcrumbElement> children;
    // The children are taken from the last element of the breadcrumb before the switch, at depth 2
    // and without the file parent.
    children = getChildrenOf(lastElement, 2, false);
    // The multiple-instances flag is always true here, since the user has just chosen among
    // several instances.
    BreadcrumbInstance breadcrumbInstance = new BreadcrumbInstance(pathString, true, !children.isEmpty(), isDesignPathEnabled(pathString));
    UpdateBreadcrumbResult breadcrumbResult = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
        breadcrumbInstance, UpdateBreadcrumbContext.FORCE_PATH, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(breadcrumbResult));
    testPreviousUpdateResult = breadcrumbResult;
    // Rewriting the stored request to FORCE_PATH clears any pending hyperlink, go-to or view
    // absorption, so the next cursor move refreshes normally.
    if (previousUpdateRequest != null) {
      previousUpdateRequest = new UpdateBreadcrumbParams(previousUpdateRequest.getTextDocumentPositionParams(), UpdateBreadcrumbContext.FORCE_PATH);
    }
  }

  /**
   * The instance name reaches only the design check; verification matching uses the path elements
   * alone.
   */
  private boolean matchesSelectedInstance(Object otherInstance, String[] elements, String instanceName) {
    if (elements == null || elements.length == 0) {
      return false;
    }

    return breadcrumbType == BreadcrumbType.DESIGN ?
        DesignBreadcrumbManager.INSTANCE.isSelectedInstance(otherInstance, elements, instanceName) :
        VerificationBreadcrumbManager.INSTANCE.isSelectedInstance(otherInstance, elements);
  }

  /**
   * True only for DESIGN when the project has several local instances. The path itself is checked
   * only for null.
   */
  private boolean isDesignPathEnabled(String path) {
    if (path == null) {
      return false;
    }
    if (breadcrumbType == BreadcrumbType.DESIGN) {
      return DHBreadcrumbUtilsCommon.hasMultipleLocalInstances(LSManager.INSTANCE.getIProject());
    }
    return false;
  }

// --------------------
// | DH/VH part - end |
// --------------------


  public void updateBreadcrumbAfterBuildEvents(DVTEditor editor) {
    if (editor == null) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(testPreviousUpdateResult));
      return;
    }
    DesignPathManager.getInstance().clearProjectState(LSManager.INSTANCE.getIProject());

    breadcrumbType = detectBreadcrumbType(editor);
    if (breadcrumbType == null) {
      return;
    }
    IDocument document = editor.getDocument();
    if (!(document instanceof LSDocument)) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(testPreviousUpdateResult));
      return;
    }

    String filePath = editor.getFilePath();
    int offset = editor.getCursor();

    String path = computeBreadcrumbPath(filePath, offset, null, editor);
    // Markers come back from computeBreadcrumbPath as their toString values, so they are
    // recognized by string comparison.
    if (BreadcrumbInput.noElabAtCursor.toString().equals(path)) {
      UpdateBreadcrumbResult result = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
          UpdateBreadcrumbResult.NoElemResult.NO_ELEM_AT_CURSOR);
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(result));
      testPreviousUpdateResult = result;
      return;
    }
    if (BreadcrumbInput.noElabInFile.toString().equals(path)) {
      UpdateBreadcrumbResult result = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
          UpdateBreadcrumbResult.NoElemResult.NO_ELEM_IN_FILE);
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(result));
      testPreviousUpdateResult = result;
      return;
    }

    // The input is read back from the map because computeBreadcrumbPath with a null request stores
    // it there.
    BreadcrumbInput input = breadcrumbsPerFile.get(filePath);
    if (input == null) {
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(testPreviousUpdateResult));
      return;
    }
    List<BreadcrumbSegment> segments = input.getSegments2();
    boolean multipleInstances = hasMultipleInstances(input);

    if (segments == null) {
      testPreviousUpdateResult = null;
      LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(null));
    }

    List<IRfBreadcrumbElement> children = getChildrenOf(input.getLast(), 1, true);
    BreadcrumbInstance instance = new BreadcrumbInstance(path, multipleInstances, !children.isEmpty(), isDesignPathEnabled(path));
    UpdateBreadcrumbResult result = new UpdateBreadcrumbResult(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
        instance, UpdateBreadcrumbContext.BUILD, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(result));
    testPreviousUpdateResult = result;
  }

  /**
   * Pushes a given input to the client at the URI of the element's location, without caching it.
   * Diagram contexts first set the type, and no message is sent when the element has no location.
   */
  public void sendUpdateNotification(BreadcrumbInput input, IRfNamedElement namedElement, UpdateBreadcrumbContext context) {
    if (input == null || namedElement == null) {
      return;
    }
    if (context == UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR) {
      breadcrumbType = BreadcrumbType.DESIGN;
    } else if (context == UpdateBreadcrumbContext.VERIFICATION_DIAGRAM_EDITOR) {
      breadcrumbType = BreadcrumbType.VERIFICATION;
    }

    List<IRfBreadcrumbElement> children = getChildrenOf(input.getLast(), 1, true);
    String path = convertInputToPath(input);
    BreadcrumbInstance instance = new BreadcrumbInstance(path, hasMultipleInstances(input), !children.isEmpty(), isDesignPathEnabled(path));

    Location location = LSUtils.INSTANCE.getLocationFromNamedElement(namedElement);
    if (location == null) {
      return;
    }

    UpdateBreadcrumbResult result = new UpdateBreadcrumbResult(location.getUri(), instance, context, breadcrumbType);
    LClient.INSTANCE.run(ext -> ext.updateBreadcrumb(result));
  }

  public BreadcrumbInput getQPBCInput() {
    return quickPickBreadcrumbInput;
  }

  /**
   * A verification editor always wins. Otherwise DESIGN is chosen only when the design path
   * manager reports the editor ready, and null is returned in any other case, which makes callers
   * stop.
   */
  private BreadcrumbType detectBreadcrumbType(DVTEditor editor) {
    AbstractBreadcrumbUtils utils = editor.getUtils(VHBreadcrumbViewer.class);
    boolean isVerificationEditor = false;
    if (utils instanceof VHBreadcrumbUtils) {
      isVerificationEditor = ((VHBreadcrumbUtils) utils).isVerificationEditor(editor);
    }

    if (isVerificationEditor) {
      return BreadcrumbType.VERIFICATION;
    } else if (DesignPathManager.getInstance().isEditorReady(editor)) {
      return BreadcrumbType.DESIGN;
    }
    return null;
  }

  /**
   * Returns null when breadcrumbType is null, which happens after detectBreadcrumbType has
   * returned null.
   */
  private AbstractBreadcrumbUtils getBreadcrumbUtils(IDVTBreadcrumbHost breadcrumbHost) {
    return breadcrumbType == BreadcrumbType.VERIFICATION ? breadcrumbHost.getUtils(VHBreadcrumbViewer.class) : breadcrumbType == BreadcrumbType.DESIGN ?
        breadcrumbHost.getUtils(DHBreadcrumbViewer.class) : null;
  }

  /**
   * Builds a dotted name from the scope breadcrumb at the cursor, dropping the first segment. For
   * example, segments [a, b, c] give "b.c".
   */
  public String copyQualifiedName(BooleanSupplier cancelChecker, TextDocumentPositionParams textDocumentPosition) {
    if (textDocumentPosition == null) {
      return null;
    }
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocumentPosition.getTextDocument().getUri());
    if (filePath == null) {
      return null;
    }
    DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (dvtEditor == null) {
      return null;
    }
    IDocument document = dvtEditor.getDocument();
    if (document == null) {
      return null;
    }
    int offset = LSUtils.INSTANCE.convertPositionToOffset(document, textDocumentPosition.getPosition());
    BreadcrumbInput input = getScopeBreadcrumb(dvtEditor, offset);
    if (input == null) {
      return null;
    }
    List<BreadcrumbSegment> segments = input.getSegments2();
    if (segments == null || segments.isEmpty()) {
      return null;
    }
    List<BreadcrumbSegment> subList = segments.subList(1, segments.size());
    Stream<String> stream = subList.stream().map(seg -> seg.getElement().getName());
    return DVTStringUtil.joinStream(stream, ".");
  }

  /**
   * Creates a scope input for the element at the offset, using the editor's file. Any Throwable is
   * logged and null is returned.
   */
  private BreadcrumbInput getScopeBreadcrumb(DVTEditor dvtEditor, int offset) {
    try {
      AbstractBreadcrumbUtils utils = dvtEditor.getUtils(ScopeBreadcrumbViewer.class);
      if (!(utils instanceof ScopeBreadcrumbUtils)) {
        return null;
      }
      IRfBreadcrumbElement selectedElement = ((ScopeBreadcrumbUtils) utils).findElementAt(dvtEditor, offset, true);
      ScopeBreadcrumbConfiguration config = new ScopeBreadcrumbConfiguration(selectedElement, offset, (IFile) dvtEditor.getAdapter(IResource.class), true);
      return utils.createInput(dvtEditor, config, true);
    } catch (Throwable t) {
      DVTLogger.INSTANCE.logError(t);
    }

    return null;
  }

  /**
   * Checks for cancellation before and after each costly step: offset conversion, then running
   * CopyHierarchyPathAction, which produces the path.
   */
  public String copyHierarchyPath(BooleanSupplier cancelChecker, TextDocumentPositionParams textDocumentPosition) {
    if (cancelChecker.getAsBoolean()) {
      return null;
    }
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocumentPosition.getTextDocument().getUri());
    if (filePath == null) {
      return null;
    }
    DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(filePath);
    if (dvtEditor == null) {
      return null;
    }
    IDocument document = dvtEditor.getDocument();
    if (document == null) {
      return null;
    }
    int offset = LSUtils.INSTANCE.convertPositionToOffset(document, textDocumentPosition.getPosition());
    if (cancelChecker.getAsBoolean()) {
      return null;
    }
    CopyHierarchyPathAction dvtAction = new CopyHierarchyPathAction(dvtEditor, offset);
    dvtAction.run();
    if (cancelChecker.getAsBoolean()) {
      return null;
    }
    return dvtAction.getPath();
  }

  /**
   * Set when a definition hyperlink falls back to include hyperlinks in updateBreadcrumb.
   */
  public BreadcrumbInput getCachedHyperlinkOrigin() {
    return cachedHyperlinkOrigin;
  }

  public void resetCachedHyperlinkOrigin() {
    cachedHyperlinkOrigin = null;
  }
}
