/*
 * Answers Language Server Protocol call-hierarchy requests by presenting a UVM sequence tree as
 * caller and callee items. prepareUVMSequenceTree wraps the selected element as the root item and
 * clears the cached state. incomingCalls and outgoingCalls then either rebuild the tree from the
 * item's location, when none is cached, or resolve the item's stored handle to a wrapper.
 * collectCalls turns that wrapper's children into call items. The enum singleton holds the shared
 * state: sequenceTree caches the last built tree, and elementWrappers holds every wrapper handed
 * out, with each wrapper's position serving as the item's handle.
 */
package ro.evvono.dvt.ls.callHierarchy;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.UVMSequenceTreeData;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeViewInputConfigurator;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.SequenceTreeCommentJob;
import ro.evvono.vlogdt.model.reflection.views.VlogSequenceTreeNode;
import ro.evvono.vlogdt.model.reflection.views.VlogUVMSequenceTreeViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogUVMSequenceTreeViewLabelProvider;

/**
 * Single shared instance, so the cached tree and handle list are shared by every request.
 */
public enum UVMSequenceTreeManager {
  INSTANCE;

  /**
   * Supplies both the display name of each item and the image whose LSImageKind gives its symbol
   * kind.
   */
  private VlogUVMSequenceTreeViewLabelProvider labelProvider = new VlogUVMSequenceTreeViewLabelProvider();
  /**
   * Top-level elements of the last built tree; while empty, the next incoming or outgoing request
   * rebuilds the tree from the request item's location.
   */
  private List<IDVTElementWrapper> sequenceTree = new ArrayList<>();
  /**
   * Wrappers in the order their items were created; an item's handle is its index here, and the
   * root always sits at index 0 because creating it clears the list first.
   */
  private List<RfTreeElementWrapper> elementWrappers = new ArrayList<>();

  /**
   * Return the enclosing sequence of an element. Otherwise, send a message to the client.
   *
   * @param element the selected element
   * @return The enclosing class
   */
  public IRfScopeElement getValidElementScope(IRfNamedElement element) {
    // Starts from the element itself so that a selected class is checked directly without walking
    // up.
    IRfScopeElement selectedElementScope = element;
    if (element == null) {
      LClient.INSTANCE.showPopupMessage(MessageType.Error, "The selected item should be in a sequence scope.");
      return null;
    }
    if (!(element instanceof RfClass)) {
      // Walks outward through enclosing scopes until an RfClass is found or the scopes run out.
      selectedElementScope = element.getEnclosingScope();
      while (selectedElementScope != null && !(selectedElementScope instanceof RfClass)) {
        selectedElementScope = selectedElementScope.getEnclosingScope();
      }
    }

    if (selectedElementScope != null) {
      RfClass rc = (RfClass) selectedElementScope;
      // A class that derives from neither uvm_sequence nor ovm_sequence is rejected with the same
      // popup as a missing class.
      if (!rc.isSubClass("uvm_sequence", true) && !rc.isSubClass("ovm_sequence", true)) {
        LClient.INSTANCE.showPopupMessage(MessageType.Error, "The selected item should be in a sequence scope.");
        return null;
      }

    } else {
      // No enclosing class was found at all.
      LClient.INSTANCE.showPopupMessage(MessageType.Error, "The selected item should be in a sequence scope.");
      return null;
    }
    return selectedElementScope;
  }

  /**
   * Passing true as isRootElement resets both caches and gives this wrapper handle 0; if uri or
   * range is null, the list holds a single null.
   */
  public List<CallHierarchyItem> prepareUVMSequenceTree(IRfNamedElement element, String uri, Range range) {
    return Collections.singletonList(createCallHierarchyItem(new RfTreeElementWrapper(element), uri, range, true));
  }

  private SymbolKind getSymbolKind(RfTreeElementWrapper elementWrapper) {
    Image image = labelProvider.getImage(elementWrapper);
    // Falls back to SymbolKind.Null when the label image is not an LSImageKind.
    SymbolKind result = SymbolKind.Null;
    if (image instanceof LSImageKind) {
      result = ((LSImageKind) image).getSymbolKind();
    }
    return result;
  }

  /**
   * Decides which side of the Either collectCalls fills.
   */
  private boolean isIncomingCallClass(Class clazz) {
    return CallHierarchyIncomingCall.class.equals(clazz);
  }

  public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier canceledRequest,
                                                       CallHierarchyIncomingCallsParams params) {
    // A request cancelled before any work returns null rather than an empty list.
    if (canceledRequest.getAsBoolean()) {
      return null;
    } else {
      DocumentManager documentManager = new DocumentManager();
      try {
        // The document manager must be active while documents are loaded; the finally block
        // deactivates it even when building or collecting throws.
        documentManager.activate();

        // With no cached tree (as right after prepareUVMSequenceTree), the tree is built and its
        // first element is the root; this assumes the contributor returns at least one element.
        if (sequenceTree.isEmpty()) {
          IDVTElementWrapper elementWrapper = buildSequenceTree(params.getItem(), documentManager).get(0);
          return collectCalls(canceledRequest, elementWrapper, CallHierarchyIncomingCall.class,documentManager).stream()
              .map(call -> call.getLeft()).collect(Collectors.toList());
        }
        // the item's "handle" is its index in elementWrappers
        int handle = ((JsonObject) params.getItem().getData()).get("handle").getAsInt();
        // Handle 0 resolves to the built tree's root rather than the wrapper stored at index 0 by
        // prepareUVMSequenceTree.
        IDVTElementWrapper elementWrapper = handle == 0 ? sequenceTree.get(0) : elementWrappers.get(handle);
        return collectCalls(canceledRequest, elementWrapper, CallHierarchyIncomingCall.class,documentManager).stream()
            .map(call -> call.getLeft()).collect(Collectors.toList());
      } finally {
        documentManager.deactivate();
      }
    }

  }

  /**
   * Maps the item's URI to a file path, loads that document, converts the range start to an
   * offset, finds the named element and scope there, and asks the Verilog contributor for the tree
   * input.
   */
  private List<IDVTElementWrapper> buildSequenceTree(CallHierarchyItem item, DocumentManager documentManager) {
    String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(item.getUri());
    IUVMSequenceTreeViewContributor contributor = new VlogUVMSequenceTreeViewContributor();
    IDocument iDocument = documentManager.getDocument(new ParserPath(filePath), LSManager.INSTANCE.getIProject());
    int offsetAtFileLocation = LSUtils.INSTANCE.convertPositionToOffset(iDocument, item.getRange().getStart());
    IRfNamedElementAndScope namedElementAndScope = LSUtils.INSTANCE
        .getNamedElementAndScopeAtOffset(iDocument, offsetAtFileLocation);
    List<IDVTElementWrapper> inutElement = contributor.getInput(
        new UVMSequenceTreeViewInputConfigurator(null, LSManager.INSTANCE.getIProject(), null, null,
                false,false,null), namedElementAndScope).getElements();
    // Caching the result makes later requests use the handle path instead of rebuilding.
    sequenceTree = inutElement;
    return inutElement;
  }

  public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier canceled,
                                                       CallHierarchyOutgoingCallsParams params) {
    // Mirrors incomingCalls, but keeps the right side of each Either.
    if (canceled.getAsBoolean()) {
      return null;
    } else {
      DocumentManager documentManager = new DocumentManager();
      try {
        documentManager.activate();

        if (sequenceTree.isEmpty()) {
          IDVTElementWrapper elementWrapper = buildSequenceTree(params.getItem(), documentManager).get(0);
          return collectCalls(canceled, elementWrapper, CallHierarchyOutgoingCall.class,documentManager).stream()
              .map(call -> call.getRight()).collect(Collectors.toList());
        }
        int handle = ((JsonObject) params.getItem().getData()).get("handle").getAsInt();
        IDVTElementWrapper elementWrapper = handle == 0 ? sequenceTree.get(0) : elementWrappers.get(handle);
        return collectCalls(canceled, elementWrapper, CallHierarchyOutgoingCall.class,documentManager).stream()
            .map(call -> call.getRight()).collect(Collectors.toList());
      } finally {
        documentManager.deactivate();
      }
    }

  }

  /**
   * Returns null when any argument is null; otherwise builds an item whose range and selection
   * range are both the given range.
   */
  private CallHierarchyItem createCallHierarchyItem(RfTreeElementWrapper elementWrapper, String uri, Range range,
                                                    boolean isRootElement) {
    if (elementWrapper == null || uri == null || range == null) {
      return null;
    } else {
      CallHierarchyItem item = new CallHierarchyItem();
      IRfNamedElement element = (IRfNamedElement) elementWrapper.getRfElement();
      // A root with its own comment shows it abbreviated to 100 characters; every other item takes
      // its detail from SequenceTreeCommentJob.
      if (isRootElement && !element.getComment().isEmpty()) {
        item.setDetail(ViewsUtilsCommon.abbreviateText(element.getComment(),
            100, true));
      }
      else {
        item.setDetail(SequenceTreeCommentJob.getInstance().getComment(elementWrapper));
      }
      item.setKind(getSymbolKind(elementWrapper));
      item.setUri(uri);
      item.setRange(range);
      item.setSelectionRange(range);
      item.setName(labelProvider.getText(elementWrapper));
      // Clearing here happens before the root is added, so the root lands at index 0 and the
      // emptied sequenceTree forces the next request to rebuild.
      if (isRootElement) {
        elementWrappers.clear();
        sequenceTree.clear();
      }
      // The index is taken before the add, so the handle equals the wrapper's position; for
      // example, with only the root stored (size 1), the first child gets handle 1.
      int index = elementWrappers.size();
      elementWrappers.add(elementWrapper);
      item.setData(new UVMSequenceTreeData(index, true));
      return item;
    }
  }

  /**
   * Returns null if cancellation is seen at the start or between children; an element with no
   * children, or one that is itself a dummy, yields an empty list.
   */
  private List<Either<CallHierarchyIncomingCall, CallHierarchyOutgoingCall>> collectCalls(BooleanSupplier supplier,
                                                                                          IDVTElementWrapper element, Class clazz,
                                                                                          DocumentManager documentManager) {
    if (supplier.getAsBoolean()) {
      return null;
    } else {
      List<Either<CallHierarchyIncomingCall, CallHierarchyOutgoingCall>> calls = new ArrayList<>();
      if (element.getChildren() == null) {
        return calls;
      }

      if(element.getRfElement() instanceof RfDummyElement) {
        return calls;
      }

      for (IDVTElementWrapper elementWrapper : element.getChildren()) {
        if (supplier.getAsBoolean()) {
          return null;
        }

        // Children of other wrapper kinds produce no item and take no handle.
        if (!(elementWrapper instanceof RfTreeElementWrapper)) {
          continue;
        }

        if (elementWrapper.getRfElement() instanceof RfDummyElement) {
          RfDummyElement dummy = (RfDummyElement) elementWrapper.getRfElement();
          CallHierarchyItem item = new CallHierarchyItem();
          item.setName(dummy.getName());
          item.setKind(getSymbolKind((RfTreeElementWrapper) elementWrapper));
          // dummy elements take their location from the parent's node
          VlogSequenceTreeNode virtualNode = (VlogSequenceTreeNode) ((RfTreeElementWrapper) elementWrapper.getParent()).getUserData();
          ParserPath path = virtualNode.getPath();
          int offset = virtualNode.getOffset();
          IDocument docuemnt = documentManager.getDocument(path, LSManager.INSTANCE.getIProject());
          Position p = LSUtils.INSTANCE.convertOffsetToPosition(docuemnt, offset);
          Range r = new Range(p, p);
          item.setRange(r);
          item.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(path.path));
          item.setSelectionRange(r);
          // The handle is the current size, and the wrapper is appended below, so it ends up at
          // exactly that index.
          item.setData(new UVMSequenceTreeData(elementWrappers.size(), true));
          if (isIncomingCallClass(clazz)) {
            calls.add(Either.forLeft(new CallHierarchyIncomingCall(item,
                Collections.singletonList(r))));
          } else {
            calls.add(Either
                .forRight(new CallHierarchyOutgoingCall(item, Collections.singletonList(r))));
          }
          elementWrappers.add((RfTreeElementWrapper) elementWrapper);

        } else {
          // A real node supplies its own file path and offset.
          VlogSequenceTreeNode node = (VlogSequenceTreeNode) ((RfTreeElementWrapper) elementWrapper).getUserData();
          ParserPath path = node.getPath();
          int offset = node.getOffset();
          IDocument docuemnt = documentManager.getDocument(path, LSManager.INSTANCE.getIProject());

          String uri = LSUtils.INSTANCE.convertFilePathToFileURI(path.path);
          Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(docuemnt, offset);
          // Start and end come from the same offset, so this is a zero-width range used only as a
          // fallback.
          Range selectionRange = new Range(startPosition,
              LSUtils.INSTANCE.convertOffsetToPosition(docuemnt, offset));
          Range range = null;
          try {
            // Uses the whole line containing the offset; any failure falls back to the zero-width
            // range.
            range = LSUtils.INSTANCE.convertOffsetToLineRange(docuemnt, offset);
          } catch (Exception e) {
            range = selectionRange;
          }
          // Passing false keeps the caches and appends this wrapper to elementWrappers inside
          // createCallHierarchyItem.
          CallHierarchyItem item = createCallHierarchyItem((RfTreeElementWrapper) elementWrapper, uri, range, false);
          if (item != null) {
            if (isIncomingCallClass(clazz)) {
              // The call's only from-range is the item's own range.
              calls.add(Either.forLeft(new CallHierarchyIncomingCall(item,
                  Collections.singletonList(item.getRange()))));
            } else {
              calls.add(Either
                  .forRight(new CallHierarchyOutgoingCall(item, Collections.singletonList(item.getRange()))));
            }
          }
        }
      }

      return calls;
    }
  }
}
