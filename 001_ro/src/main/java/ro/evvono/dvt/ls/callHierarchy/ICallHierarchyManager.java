/*
 * Declares the contract for a call-hierarchy provider. prepareCallHierarchy finds root items at a
 * document position, and the incoming and outgoing methods expand an item and take an isCanceled
 * check they can poll to stop early.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface ICallHierarchyManager {	

	public boolean isTriggerElementValid(IRfNamedElement e);
	
	/**
	 * Takes the document itself rather than an element that has already been resolved.
	 */
	public List<CallHierarchyItem> prepareCallHierarchy(IDocument document, Position position, String objectUri);

	public List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier isCanceled,
			CallHierarchyOutgoingCallsParams params);

	public List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier isCanceled,
			CallHierarchyIncomingCallsParams params);
}
