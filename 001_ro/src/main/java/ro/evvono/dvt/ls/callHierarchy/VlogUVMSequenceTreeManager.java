/*
 * Answers LSP call hierarchy requests on UVM or OVM sequence classes by exposing a sequence tree
 * as incoming and outgoing calls. prepareUVMSequenceTree resolves the enclosing sequence class,
 * records its wrapper as preparedRoot and clears the loaded tree. The first incoming or outgoing
 * request after that loads the tree from the item's file and position. Later requests map their
 * item back to a wrapper through the shared UVMSequenceTreeManagerCommon and, if it is the
 * prepared root, use the loaded tree's first element instead. Both directions list the same
 * children and differ only in whether each is wrapped as an incoming or an outgoing call.
 */
package ro.evvono.dvt.ls.callHierarchy;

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
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.UVMSequenceTreeData;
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

public enum VlogUVMSequenceTreeManager implements IUVMSequenceTreeManager {
	INSTANCE;
	
	/**
	 * Top-level elements of the loaded sequence tree. Empty means it is not loaded yet, and every
	 * prepare clears it so that the next request reloads.
	 */
	private List<IDVTElementWrapper> sequenceTree;
	// the wrapper the root item was prepared with; once the tree is loaded, the root item stands for its root
	private IDVTElementWrapper preparedRoot;
	/**
	 * Shared helper, built once with the label provider, that fills items and maps wrappers to the
	 * ids stored in item data and back.
	 */
	private final UVMSequenceTreeManagerCommon sequenceTreeManager;
	
	private VlogUVMSequenceTreeManager() {
		sequenceTree = new ArrayList<>();
		sequenceTreeManager = new UVMSequenceTreeManagerCommon(new VlogUVMSequenceTreeViewLabelProvider());
	}
	
	/**
	 * Returns the element itself if it is a class, otherwise the nearest enclosing class, but only
	 * when that class is a subclass of uvm_sequence or ovm_sequence. A null element, a scope chain
	 * with no class, or any other class gives null.
	 */
	private IRfScopeElement findSequenceClass(IRfNamedElement element) {
		if (element == null) {
			return null;
		}
		
		IRfScopeElement c;
		
		if (element instanceof RfClass) {
			c = element;
		} else {
			c = element.getEnclosingScope();
			while (!(c instanceof RfClass)) {
				if (c == null) {
					return null;
				}
				c = c.getEnclosingScope();
			}
		}

		boolean isUVM = ((RfClass) c).isSubClass("uvm_sequence", true);
		boolean isOVM = ((RfClass) c).isSubClass("ovm_sequence", true);
		if (!isUVM && !isOVM) {
			return null;
		}
		
		return c;
	}

	@Override
	public List<CallHierarchyItem> prepareUVMSequenceTree(IRfNamedElement element, Position position, String uri) {
		// The cursor element is replaced by its sequence class, so the root names the class even
		// when the cursor is on a member inside it.
		element = (IRfNamedElement) findSequenceClass(element);
		
		Location location =  LSUtils.INSTANCE.getLocationFromNamedElement(element);
		
		RfTreeElementWrapper rootItem = new RfTreeElementWrapper(element);
		// Compared by identity in incomingCalls and outgoingCalls to recognise requests on the
		// root item.
		preparedRoot = rootItem;
		
		// Passing true clears sequenceTree, forcing the next incoming or outgoing request to
		// reload the tree.
		return Collections.singletonList(createUvmItem(rootItem, location.getUri(), location.getRange(), true));
	}
	
	/**
	 * collectEithers treats any type other than CallHierarchyIncomingCall as outgoing.
	 */
	private boolean isIncomingCallClass(Class type) {
		return CallHierarchyIncomingCall.class.equals(type);
	}
	
	@Override
	public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier cancelSupplier, CallHierarchyIncomingCallsParams params) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
			List<CallHierarchyIncomingCall> callHierarchy = new ArrayList<>();
			
			CallHierarchyItem incomingItem = params.getItem();
			
			// The item's URI and range start locate the element the tree is loaded for, and the
			// first loaded element becomes the node whose children are listed.
			if (sequenceTree.isEmpty()) {
				/* the tree is not loaded yet */
				List<IDVTElementWrapper> loaded = loadSequenceTree(incomingItem, documentManager);
				IDVTElementWrapper root = loaded.get(0);
				List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> calls = collectEithers(cancelSupplier, root, CallHierarchyIncomingCall.class, documentManager);
				if (calls == null) {
					return null;
				}
				// With the incoming type, collectEithers only builds Left values, so getLeft
				// always has a value here.
				callHierarchy = calls.stream().map((elem)->elem.getLeft()).collect(Collectors.toList());
			} else {
				IDVTElementWrapper root = sequenceTreeManager.getWrapper(incomingItem);
				// A match with the wrapper recorded at prepare is swapped for the loaded tree's
				// first element.
				if (root == preparedRoot) {
					root = sequenceTree.get(0);
				}
				List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> calls = collectEithers(cancelSupplier, root, CallHierarchyIncomingCall.class, documentManager);
				if (calls == null) {
					return null;
				}
				callHierarchy = calls.stream().map((elem)->elem.getLeft()).collect(Collectors.toList());
			}
			return callHierarchy;
		} finally {
			documentManager.deactivate();
		}
	}

	/**
	 * Finds the named element and scope at the start of the item's range in its file. It asks a
	 * new view contributor for the tree input, using a configurator that holds the current project
	 * and otherwise nulls and false flags. The resulting elements replace sequenceTree and are
	 * returned, and callers pass an activated DocumentManager.
	 */
	private List<IDVTElementWrapper> loadSequenceTree(CallHierarchyItem incomingItem, DocumentManager documentManager) {
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(incomingItem.getUri());
		IUVMSequenceTreeViewContributor viewContributor = new VlogUVMSequenceTreeViewContributor();
			
			IDocument document = documentManager.getDocument(new ParserPath(filePath), LSManager.INSTANCE.getIProject());
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, incomingItem.getRange().getStart());
			IRfNamedElementAndScope topElementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
									
			List<IDVTElementWrapper> loaded = viewContributor.getInput(new UVMSequenceTreeViewInputConfigurator(null, 
																													  LSManager.INSTANCE.getIProject(), 
																													  null, 
																													  null, 
																													  false,
																													  false,
																													  null), 
														 topElementAndScope).getElements();
			sequenceTree = loaded;
		return loaded;
	}

	@Override
	public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier cancelSupplier, CallHierarchyOutgoingCallsParams params) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();

			CallHierarchyItem item = params.getItem();
			List<CallHierarchyOutgoingCall> callHierarchy = new ArrayList<>();
	
			if (sequenceTree.isEmpty()) {
				/* the tree is not loaded yet */
				List<IDVTElementWrapper> loaded = loadSequenceTree(item, documentManager);
				IDVTElementWrapper root = loaded.get(0);
				List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> calls = collectEithers(cancelSupplier, root, CallHierarchyOutgoingCall.class, documentManager);
				if (calls == null) {
					return null;
				}
				// This mirrors incomingCalls: with the outgoing type every entry is a Right value.
				callHierarchy = calls.stream().map((elem)->elem.getRight()).collect(Collectors.toList());
			} else {
				IDVTElementWrapper root = sequenceTreeManager.getWrapper(item);
				if (root == preparedRoot) {
					root = sequenceTree.get(0);
				}
				List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> calls = collectEithers(cancelSupplier, root, CallHierarchyOutgoingCall.class, documentManager);
				if (calls == null) {
					return null;
				}
				callHierarchy = calls.stream().map((elem)->elem.getRight()).collect(Collectors.toList());
			}
			return callHierarchy;
		} finally {
			documentManager.deactivate();
		}
	}
	
	/**
	 * Builds an item for a tree wrapper. For the root (resetList true), a non-empty element
	 * comment passed through abbreviateText with limit 100 becomes the detail; every other item
	 * gets its detail from SequenceTreeCommentJob. The rest of the item is filled by the common
	 * manager.
	 */
	private CallHierarchyItem createUvmItem(RfTreeElementWrapper wrapper, String uri, Range range, boolean resetList) {
		if (wrapper == null || uri == null || range == null) {
			return null;
		}
		
		CallHierarchyItem newItem = new CallHierarchyItem();
		IRfNamedElement newElement = (IRfNamedElement) wrapper.getRfElement();
		
		if (resetList && !newElement.getComment().isEmpty()) {
			newItem.setDetail(ViewsUtilsCommon.abbreviateText(newElement.getComment(), 100, true));
		} else {
			String detail = SequenceTreeCommentJob.getInstance().getComment(wrapper);
			newItem.setDetail(detail);
		}
		
		if (resetList) {
			sequenceTree.clear();
		}
		
		return sequenceTreeManager.fillItem(newItem, wrapper, uri, range, resetList);
	}
	
	/**
	 * Turns the children of a tree node into calls, Left for incoming and Right for outgoing
	 * according to type. It returns null on cancellation and an empty list for a missing node, a
	 * node without children or a dummy node, and it skips children that are not
	 * RfTreeElementWrapper.
	 */
	private List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> collectEithers(BooleanSupplier cancelSupplier, IDVTElementWrapper rootElement, Class type, DocumentManager documentManager) {
		if (cancelSupplier.getAsBoolean()) {
			return null;
		}
		
		List<Either<CallHierarchyIncomingCall/*Left*/, CallHierarchyOutgoingCall/*Right*/>> callHierarchy = new ArrayList<>();
		
		// An item from before the last root resolves to no wrapper and has no calls.
		if (rootElement == null || rootElement.getChildren() == null) {
			return callHierarchy;
		}
		
		if (rootElement.getRfElement() instanceof RfDummyElement) {
			return callHierarchy;
		}
		
		for(IDVTElementWrapper childWrapper : rootElement.getChildren()) {
			if (cancelSupplier.getAsBoolean()) {
				return null;
			}
			
			if (!(childWrapper instanceof RfTreeElementWrapper)) {
				continue;
			}
			// A dummy child takes its file and offset from its parent's user data, gets a
			// zero-width range there and is registered directly with the common manager instead of
			// going through createUvmItem.
			if (childWrapper.getRfElement() instanceof RfDummyElement) {
				RfDummyElement dummyElem = (RfDummyElement) childWrapper.getRfElement();
				
				CallHierarchyItem newItem = new CallHierarchyItem();
				newItem.setName(dummyElem.getName());
				newItem.setKind(sequenceTreeManager.getSymbolKind(childWrapper));
				
				VlogSequenceTreeNode data = (VlogSequenceTreeNode) ((RfTreeElementWrapper)childWrapper.getParent()).getUserData();
				ParserPath parserPath = data.getPath();
				int offsetInFile = data.getOffset();
				IDocument doc = documentManager.getDocument(parserPath, LSManager.INSTANCE.getIProject());
				Position pos = LSUtils.INSTANCE.convertOffsetToPosition(doc, offsetInFile);
				Range range = new Range(pos, pos);
				newItem.setRange(range);				
				newItem.setUri(LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path));
				newItem.setSelectionRange(range);
				int uvmSequenceTreeDataType = sequenceTreeManager.addWrapper(childWrapper);
				newItem.setData(new UVMSequenceTreeData(uvmSequenceTreeDataType, true));
				
				if (isIncomingCallClass(type)) {
					callHierarchy.add(Either.forLeft(new CallHierarchyIncomingCall(newItem, Collections.singletonList(range))));
				} else {
					callHierarchy.add(Either.forRight(new CallHierarchyOutgoingCall(newItem, Collections.singletonList(range))));
				}
				
			} else {
				VlogSequenceTreeNode data = (VlogSequenceTreeNode) ((RfTreeElementWrapper)childWrapper).getUserData();
				ParserPath parserPath = data.getPath();
				int offsetInFile = data.getOffset();
				IDocument doc = documentManager.getDocument(parserPath, LSManager.INSTANCE.getIProject());
				String fileUriPath = LSUtils.INSTANCE.convertFilePathToFileURI(parserPath.path);
				Position pos = LSUtils.INSTANCE.convertOffsetToPosition(doc, offsetInFile);
				// Both ends come from the same offset, so this range is empty; it serves only as
				// the fallback when the line range cannot be computed.
				Range range = new Range(pos, LSUtils.INSTANCE.convertOffsetToPosition(doc, offsetInFile));
				Range subRange = null;
				// Any exception while computing the line range at the offset falls back to the
				// empty range.
				try {
					subRange = LSUtils.INSTANCE.convertOffsetToLineRange(doc, offsetInFile);
				} catch (Exception e) {
					subRange = range;	
				}
				CallHierarchyItem newItem = createUvmItem((RfTreeElementWrapper) childWrapper, fileUriPath, subRange, false);
				
				if (newItem == null) {
					continue;
				}

				if (isIncomingCallClass(type)) {
					// The fromRange is the range the filled item carries.
					callHierarchy.add(Either.forLeft(new CallHierarchyIncomingCall(newItem, Collections.singletonList(newItem.getRange()))));
				} else {
					callHierarchy.add(Either.forRight(new CallHierarchyOutgoingCall(newItem, Collections.singletonList(newItem.getRange()))));
				}
			}
		}

		return callHierarchy;
	}

	@Override
	public boolean isTriggerElementValid(IRfNamedElement element) {
		// A trigger is valid exactly when a UVM or OVM sequence class can be found for the
		// element.
		if (findSequenceClass(element) != null) {
			return true;
		}
		
		return false;
	}

}
