/*
 * Declares the sequence tree form of a call-hierarchy provider, implemented by
 * EUVMSequenceTreeManager. Prepare returns root items, and the incoming and outgoing methods
 * expand an item that prepare returned earlier.
 */
package ro.evvono.dvt.ls.callHierarchy;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.Position;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IUVMSequenceTreeManager {
	
	public abstract boolean isTriggerElementValid(IRfNamedElement e);

	/**
	 * Unlike prepareCallHierarchy, this receives an element that has already been resolved, along
	 * with the position and URI.
	 */
	public abstract List<CallHierarchyItem> prepareUVMSequenceTree(IRfNamedElement e, Position position, String objectUri);

	public abstract List<CallHierarchyIncomingCall> incomingCalls(BooleanSupplier isCanceled, CallHierarchyIncomingCallsParams params);

	public abstract List<CallHierarchyOutgoingCall> outgoingCalls(BooleanSupplier isCanceled, CallHierarchyOutgoingCallsParams params);

}
