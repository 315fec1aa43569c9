/*
 * Holds the pending smart copy order and the custom template path shared between the copy and
 * paste sides. giveOrder checks that the scope is a supported design unit at a valid file offset,
 * then replaces any earlier order, leaving exactly the new one. isOrdered first drops orders whose
 * scope has no name, and flushOrders removes the orders of one project. The list is copy-on-write,
 * so loops see a snapshot while it changes.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

// Singleton that holds the pending smart copy orders
public enum SmartCopyPrincipal {

	/**
	 * As an enum constant, the single instance is created once when the enum is first used.
	 */
	INSTANCE;

// PRIVATE FIELDS
// -----------------------------------------------------------------------------------------

	private CopyOnWriteArrayList<SmartCopyOrder> orders = new CopyOnWriteArrayList<>();
	private String customTemplatePath;

// PUBLIC METHODS
// -----------------------------------------------------------------------------------------

	public boolean giveOrder(LanguageKind initialOrderLanguage, IRfScopeElement scope, IFile file, int offset) {
		
		// Nothing is changed when the order is refused, so an earlier order survives a failed
		// copy.
		if(!isOrderable(scope, file, offset)) {
			return false;
		}

		// A new copy replaces the old one instead of queuing behind it.
		if(!orders.isEmpty()) {
			orders.clear();
		}
		orders.add(new SmartCopyOrder(new SmartCopyPlaceHolder(file, offset), scope, initialOrderLanguage));
		return true;
	}

	public boolean isOrdered() {
		removeUnnamedOrders();
		return !orders.isEmpty();
	}

	public CopyOnWriteArrayList<SmartCopyOrder> reportOrders() {
		return orders;
	}

	public SmartCopyOrder getLastOrder(){
		// Throws IndexOutOfBoundsException on an empty list, so callers need isOrdered to return
		// true first.
		return orders.get(orders.size()-1);
	}

	public void flushOrders(IProject project) {
		if(orders.isEmpty()) {
			return;
		}

		//not affect orders of the other projects
		List<SmartCopyOrder> ordersToRemove = new ArrayList<>();
		for (SmartCopyOrder smartCopyOrder : orders) {
			// Projects are compared by reference; an order whose project can't be found yields
			// null and matches only a null argument.
			if(getProjectOfOrder(smartCopyOrder) == project){
				ordersToRemove.add(smartCopyOrder);
			}
		}

		orders.removeAll(ordersToRemove);
	}

	public IProject getProjectOfOrder(SmartCopyOrder order){
		// Returns null for a null order or scope, a scope that is not a def element, or a missing
		// file adapter.
		if(order == null || order.scope == null){
			return null;
		}

		if(!(order.scope instanceof IRfDefElement)){
			return null;
		}

		IResource fileAdapter = ((IRfDefElement)order.scope).getFileAdapter();

		if(fileAdapter == null){
			return null;
		}

		return fileAdapter.getProject();
	}

// PRIVATE METHODS
// -----------------------------------------------------------------------------------------

	private void removeUnnamedOrders(){
		if(orders.isEmpty()){
			return;
		}
		List<SmartCopyOrder> ordersToRemove = new ArrayList<>();
		for (SmartCopyOrder smartCopyOrder : orders) {
			// Scopes are never null here, because giveOrder refuses a null scope.
			if(smartCopyOrder.scope.getName() == null){
				ordersToRemove.add(smartCopyOrder);
			}
		}
		orders.removeAll(ordersToRemove);
	}

	private boolean isOrderable(IRfScopeElement scope, IFile file, int offset) {

		if( file == null || offset < 0 ) return false;

		IRfScopeElement realScopeElement = scope;

		// A def element is judged by its named element, so a definition of a module counts as that
		// module.
		if( scope instanceof IRfDefElement ){
			realScopeElement = ((IRfDefElement)scope).getNamedElement();
		}

		if( !(realScopeElement instanceof IRfDesignElement) ){
			return false;
		}

		// Only entities, modules, programs, interfaces and checkers can be copied; an architecture
		// or any other kind returns false.
		switch (((IRfDesignElement)realScopeElement).getKind()) {
			case VHDL_ENTITY:
			case VLOG_MODULE:
			case VLOG_PROGRAM:
			case VLOG_INTERFACE:
			case VLOG_CHECKER:
				return true;
			case VHDL_ARCHITECTURE:
			default:
				return false;
		}
	}

	public void setCustomTemplatePath(String path) {
		this.customTemplatePath = path;
	}

	public String getCustomTemplatePath() {
		return this.customTemplatePath;
	}
}
