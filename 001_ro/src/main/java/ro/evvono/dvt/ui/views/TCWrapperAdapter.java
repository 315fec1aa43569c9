package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;

/**
 * Wrapper around a trace-connection node. It mirrors parent, child, instance and connection
 * changes into the underlying TCNode so the node tree follows the wrapper tree.
 */
public class TCWrapperAdapter extends BasicElementWrapper{

	
	/**
	 * properties of the connecting element
	 */
	private IRfNamedElement connectComponent;
	private BindingRuleWrapper connectBind;
	private IRfNamedElement connectDesign;
	
	
	public TCWrapperAdapter(TCNode node) {
		super(node);
		
		// set Expanded flag
		setExpanded(1);
	}

	
	/**
	 * return currently associated TCNode. Equivalent to getRfElement(TCNode.class);
	 */
	public TCNode getNode(){
		return this.getRfElement(TCNode.class);
	}
	
	@Override
	/**
	 * in addition to regular adapter, we should also be able to search
	 * the underlying IRfNamedElement of the node
	 */
	public <T> T getRfElement(Class<T> adapter){
		
		// first try through the TCNode adapter
		if(IRfNamedElement.class.isAssignableFrom(adapter)){
			// A request for a named element is answered with the node's named element instead of
			// the wrapper's own element.
			TCNode node = (TCNode)this.getAdapter(TCNode.class);
			if(node != null){
				return (T)node.element;
			}
		}
		
		// otherwise try with regular implementation
		return super.getRfElement(adapter);
	}
	
	
	@Override
	/**
	 * set parent is propagated down to nodes
	 */
	public void setParent(IDVTElementWrapper parent){
		super.setParent(parent);
		
		TCNode node = this.getNode();
		if(node != null){
			TCNode parentNode = null;
			if (parent instanceof TCWrapperAdapter) {
				parentNode = ((TCWrapperAdapter) parent).getRfElement(TCNode.class);
			}
			// A parent that is not a trace wrapper detaches the node, because its parent is set to
			// null.
			node.setParent(parentNode);
		}
	}
	
	@Override
	/**
	 * adding child is marked also in nodes
	 */
	public void addChild(IDVTElementWrapper child){
		super.addChild(child);
		
		TCNode childNode = null;
		
		if(child instanceof TCWrapperAdapter){
			childNode = ((TCWrapperAdapter)child).getNode();
		}
		
		TCNode node = this.getNode();
		// Child nodes are linked only when both sides are trace wrappers; other children change
		// the wrapper tree alone.
		if(node != null && childNode != null){
			node.addChild(childNode);
		}
	}

	
	@Override
	/**
	 * stores the connection elements and passes the component to the node
	 */
	public void setAssociatedElements(IRfNamedElement connComponent,
			BindingRuleWrapper c,
			IRfNamedElement cd) {
		super.setAssociatedElements(connComponent, c, cd);
		connectComponent = connComponent;
		connectBind = c;
		connectDesign = cd;
		
		// set also in nodes
		TCNode node = this.getNode();
		if(node != null){
			node.setSecondaryElement(connectComponent);
		}
	}
	
	@Override
	public IRfNamedElement getConnectComponent(){
		return connectComponent;
	}
	
	@Override
	public BindingRuleWrapper getConnectBind(){
		return connectBind;
	}
	
	@Override
	public IRfNamedElement getConnectDesign(){
		return connectDesign;
	}
	
	
	@Override
	/**
	 * Set instance type is also made to nodes
	 */
	public void setInstanceType(IRfDesignElement inst) {
		super.setInstanceType(inst);
		
		TCNode node = this.getNode();
		if(node != null){
			node.setContextElement(inst);
		}
		
	}
	
	@Override
	/**
	 * removing child is marked also in nodes
	 */
	public void removeChild(IDVTElementWrapper child){
		super.removeChild(child);
		
		TCNode childNode = null;
		
		if(child instanceof TCWrapperAdapter){
			childNode = ((TCWrapperAdapter)child).getNode();
		}
		
		TCNode node = this.getNode();
		if(node != null && childNode != null){
			node.removeChild(childNode);
		}
	}
	
	@Override
	public Object getAdapter(Class adapter){
		// first call superclass implementation
		Object obj = super.getAdapter(adapter);
		if(obj != null){
			return obj;
		}
		
		if(adapter == TCNode.class){
			// we have TCNode
			Object element = this.element;
			// A signal pair stands for its node when a TCNode is asked for.
			if(element instanceof TCNodeSignalPair){
				element = ((TCNodeSignalPair)element).node;
			}
			
			// is this the adapter we're looking for?
			if(element.getClass() == adapter){
				return element;
			}
		} else if(adapter == TCNodeSignalPair.class){
			if(this.element.getClass() == adapter){
				return this.element;
			}
		}
		
		return null;
	}
	
}
