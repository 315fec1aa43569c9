/*
 * Answers language-server call-hierarchy requests with a sequence tree for the E language, through
 * a single enum instance. prepareUVMSequenceTree turns the cursor position into a tree wrapper
 * through the view contributor and returns one root item. incomingCalls and outgoingCalls later
 * find that wrapper again by the handle stored in the item and turn its children into calls. Every
 * item is built by createItem, which registers its wrapper in the list held by
 * sequenceTreeManager, so handles only mean something for the life of this instance. Each source
 * lookup activates a DocumentManager and deactivates it in a finally block.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.ESequenceTreeNode;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.model.reflection.views.EUVMSequenceTreeViewContributor;
import ro.evvono.edt.model.reflection.views.EUVMSequenceTreeViewLabelProvider;

public enum EUVMSequenceTreeManager implements IUVMSequenceTreeManager{
	
	INSTANCE;
	/**
	 * Builds the history event for the element at the cursor and converts that event into a tree
	 * wrapper.
	 */
	private final EUVMSequenceTreeViewContributor viewContributor = new EUVMSequenceTreeViewContributor();
	/**
	 * Owns the handle-to-wrapper list. It is created once with the sequence tree label provider,
	 * which supplies item names and symbol kinds.
	 */
	private final UVMSequenceTreeManagerCommon sequenceTreeManager = 
			new UVMSequenceTreeManagerCommon(new EUVMSequenceTreeViewLabelProvider());
	
	private EUVMSequenceTreeManager() {
	}
	
	@Override
	public List<CallHierarchyItem> prepareUVMSequenceTree(IRfNamedElement e, Position position, String objectUri) {
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(objectUri);
		// The LSP line and column are converted to an offset in the editor's document before the
		// contributor is asked for the element there. editor is used without a null check, so
		// objectUri must name an editor that LSEditorsManager knows.
		UpdateViewEvent viewEvent = 
				(UpdateViewEvent) viewContributor.createHistoryItemForElementAtCursor(editor, LSUtils.INSTANCE.convertPositionToOffset(editor.getDocument(), position));
		
		if(viewEvent == null) {
			return null;
		}
		
		// The wrapper is built against the E-language project, and it is the object whose handle
		// the root item will carry.
		RfTreeElementWrapper rfTreeElementWrapper = (RfTreeElementWrapper) viewContributor.toWrappers((RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.E), viewEvent);
		
		if(rfTreeElementWrapper == null) {
			return null;
		}
		
		Object data;
		// Only a wrapper holding an ESequenceTreeNode yields an item; any other element, or null,
		// falls through to the final null.
		if((data = rfTreeElementWrapper.getRfElement()) instanceof ESequenceTreeNode) {
			ESequenceTreeNode eComponentNode;
			if( (eComponentNode = (ESequenceTreeNode) data) == data) {
				int targetLine = eComponentNode.getLine();
				DocumentManager documentManager = new DocumentManager();
				
				Location targetSymbolLocation = null;
				try {
					documentManager.activate();
					IDocument document = documentManager.getDocument(((ESequenceTreeNode)data).getParserPath(), LSManager.INSTANCE.getIProject());
					if(document == null)
						return null;
					
					IRegion lineInfoRegion = document.getLineInformation((targetLine < 1)? 0 : targetLine - 1);
					Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, lineInfoRegion.getOffset());
					// The range runs from the line's start offset to start plus length, so the
					// item covers the whole line.
					Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, lineInfoRegion.getOffset() + lineInfoRegion.getLength());
					Range targetRange = new Range(start ,end);
					
					// The URI comes from the node's parser path and not from objectUri, so the
					// root item can point into a different file than the one the request named.
					targetSymbolLocation = new Location(((ESequenceTreeNode)data).getParserPath().path, targetRange);
					
				} catch (BadLocationException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}finally{
					// This also runs on the early null return above, so the manager is deactivated
					// on every path.
					documentManager.deactivate();
				}
				
				if(targetSymbolLocation == null)
					return null;
				
				// The root item passes true so the handles in the shared wrapper list are
				// invalidated and this item gets the next one.
				return Collections.singletonList(
						createItem(rfTreeElementWrapper, targetSymbolLocation.getUri(), targetSymbolLocation.getRange(), true));
			}
		}
		
		return null;
	}
		
	@Override
	public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier isCanceled, CallHierarchyIncomingCallsParams params) {
		if(isCanceled.getAsBoolean())
			return null;
		
		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) sequenceTreeManager.getWrapper(params.getItem());
		if(wrapper == null)
			return null;
		
		return buildIncomingCalls(isCanceled, wrapper.getChildren());
	}

	@Override
	public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier isCanceled, CallHierarchyOutgoingCallsParams params) {
		if(isCanceled.getAsBoolean())
			return null;
		
		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) sequenceTreeManager.getWrapper(params.getItem());
		if(wrapper == null)
			return null;
		
		return buildOutgoingCalls(isCanceled, wrapper.getChildren());
	}

	@Override
	public boolean isTriggerElementValid(IRfNamedElement e) {
		return true;
	}
	
	/**
	 * Builds one call of the requested type for a child wrapper, and the child's node line becomes
	 * both the item range and the only fromRanges entry. Returns null when the wrapper is not an
	 * RfTreeElementWrapper, its element is not an ESequenceTreeNode, its document cannot be
	 * loaded, item creation fails, or type is neither call class. The caller owns documentManager
	 * and must already have activated it.
	 */
	private <T> T toCallItem(Class<T> type, AbstractRfTreeElementWrapper w, DocumentManager documentManager) throws BadLocationException {
		
		Object data;
			if((data = w) instanceof RfTreeElementWrapper){
				RfTreeElementWrapper wrapper;
				if(((wrapper = (RfTreeElementWrapper)w)) == data) {
					
					Object childElement;
					if((childElement = wrapper.getRfElement()) instanceof ESequenceTreeNode){
						ESequenceTreeNode childNode;
						if( (childNode = (ESequenceTreeNode) childElement) == childElement) {
							IDocument document = documentManager.getDocument(childNode.getParserPath(), LSManager.INSTANCE.getIProject());
							if(document == null) return null;
							
							int line = childNode.getLine();
							IRegion lineInfoRegion = document.getLineInformation((line < 1)? 0 : line - 1);
							Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, lineInfoRegion.getOffset());
							Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, lineInfoRegion.getOffset() + lineInfoRegion.getLength());
							Range range = new Range(start ,end);
							
							Location location = new Location(childNode.getParserPath().path, range);
							// false keeps earlier handles, including the parent's, valid and
							// appends this child to the list.
							CallHierarchyItem item = createItem(wrapper, location.getUri(), location.getRange(), false);
							
							if(item == null)
								return null;
							
							// type selects which call class is built, and the result is cast back
							// to T.
							if(type.equals(CallHierarchyIncomingCall.class)) {
								CallHierarchyIncomingCall incomingCall = new CallHierarchyIncomingCall();
								incomingCall.setFrom(item);
								incomingCall.setFromRanges(Collections.singletonList(range));
								return (T) incomingCall;
								
							}else if(type.equals(CallHierarchyOutgoingCall.class)) {
								CallHierarchyOutgoingCall outgoingCall = new CallHierarchyOutgoingCall();
								outgoingCall.setTo(item);
								outgoingCall.setFromRanges(Collections.singletonList(range));
								return (T) outgoingCall;
							}
							
							return null;
						}
					}
				}
			}
			
			return null;
	}
	/**
	 * Cancellation is checked before starting and before each child. A cancel in the middle of the
	 * loop returns null and drops the calls already built.
	 */
	private List<CallHierarchyIncomingCall> buildIncomingCalls(BooleanSupplier isCanceled, List<AbstractRfTreeElementWrapper> children) {
		if(isCanceled.getAsBoolean())
			return null;
		
		List<CallHierarchyIncomingCall> calls = new ArrayList<>();
		// No children gives an empty list, whereas children that produce no calls give null at the
		// end.
		if(children == null || children.isEmpty())
			return calls;
		  
		// One manager is activated for the whole loop and shared by every toCallItem call.
		DocumentManager documentManager = new DocumentManager();

		try {
			documentManager.activate();
				
			for(AbstractRfTreeElementWrapper w: children) {
				if(isCanceled.getAsBoolean())
					return null;
				
				// A null result from toCallItem is skipped, so the list holds no null
				// entries.
				CallHierarchyIncomingCall incomingCall = toCallItem(CallHierarchyIncomingCall.class, w, documentManager);
				if(incomingCall != null)
					calls.add(incomingCall);
			}
			
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}finally{
			documentManager.deactivate();
		}

		return calls.isEmpty()? null : calls;

	}
	
	/**
	 * Follows the same steps as buildIncomingCalls, except that the manager is activated before
	 * the empty-children check. An empty list is therefore returned only after activation, and the
	 * finally block still deactivates the manager.
	 */
	private List<CallHierarchyOutgoingCall> buildOutgoingCalls(BooleanSupplier isCanceled, List<AbstractRfTreeElementWrapper> children) {
		if(isCanceled.getAsBoolean())
			return null;
		
		DocumentManager documentManager = new DocumentManager();
		List<CallHierarchyOutgoingCall> calls = new ArrayList<>();

		try {
			documentManager.activate();
			if(children == null || children.isEmpty())
				return calls;
				
			for(AbstractRfTreeElementWrapper w: children) {
				if(isCanceled.getAsBoolean())
					return null;
				
				CallHierarchyOutgoingCall call = toCallItem(CallHierarchyOutgoingCall.class, w, documentManager);
				if(call != null)
					calls.add(call);
			}
			
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}finally{
			documentManager.deactivate();
		}

		return calls.isEmpty()? null : calls;
	}
	
	/**
	 * Returns null on any null argument or when the wrapper does not hold an ESequenceTreeNode.
	 * resetHandle is passed on to fillItem and decides whether earlier handles stay valid.
	 */
	private CallHierarchyItem createItem(RfTreeElementWrapper elementWrapper, String objectUri, Range targetRange, boolean resetHandle) {
		if(elementWrapper == null || objectUri == null || targetRange == null)
			return null;
		
		CallHierarchyItem item = new CallHierarchyItem();
		Object data = elementWrapper.getRfElement();
		
		if(data instanceof ESequenceTreeNode) {
			ESequenceTreeNode node;
			if((node = (ESequenceTreeNode) data) == data) {

				IRfNamedElement sequence = node.getSequence();
				// The detail is the sequence's comment passed through abbreviateText with a limit
				// of 100. Without a non-empty comment, the detail is left unset.
				if(sequence != null && sequence.getComment() != null && !sequence.getComment().isEmpty()) {
					item.setDetail(ViewsUtilsCommon.abbreviateText(sequence.getComment(), 100, true));
				}
				
				return sequenceTreeManager.fillItem(item, elementWrapper, objectUri, targetRange, resetHandle);
			}
		}
		return null;
	}
}
