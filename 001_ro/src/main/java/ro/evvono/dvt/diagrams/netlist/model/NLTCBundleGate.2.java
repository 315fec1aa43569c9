package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

/**
 * Represents a trace connections bundle gate
 */
public class NLTCBundleGate extends NLTCInstanceGate {
	
	private DMemoryAccessor memoryAccessor;
	

	protected NLTCBundleGate(String name, NLInstanceGate parent, DMemoryAccessor memoryAccessor) {
		super(name, parent, memoryAccessor);
		this.memoryAccessor = memoryAccessor;
	}
	
	
	@Override
	protected NLTCInstanceGate createTraceInstance(Object element) {
		return initBundle(element);
	}
	
	
	@Override
	protected NLGate createGate(Object element) {
		return initBundle(element);
	}
	

	@Override
	protected NLInstanceGate createInstanceGate(Object element) {
		return initBundle(element);
	}
	
	
	/**
	 * Initializes this gate from a trace connections node of an interface instance; returns null for any other
	 * element.
	 */
	protected NLTCBundleGate initBundle(Object element) {
		if (isInitialized()) {
			return this;
		}
		if (!(element instanceof TCNode)) {
			return null;
		}
		boolean isInstance = DesignUtils.isInterfaceInstance(((TCNode) element).element);
		if (!isInstance) {
			return null;
		}
		setGateKind(NLGateKind.BUNDLE);
		setElement(element);
		return initFromNode((TCNode) element);
	}

	
	protected NLTCBundleGate initFromNode(TCNode node) {
		super.attachNode(node);
		setKind(NLConnectionKind.BUNDLE_SIGNAL);
		return this;
	}
	
	
	/**
	 * The design is looked up from the instance info on first call and then cached in the design
	 * field.
	 */
	@Override
	public IRfDesignElement getDesign() {
		if (design != null) {
			return design;
		}
		IRfInstanceElement instanceElement = getInfo(IRfInstanceElement.class);
		design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(instanceElement));	
		return design;
	}
	
	
	/**
	 * The default port is removed before storing, so a bundle gate shows only its bundle ports.
	 */
	@Override
	protected void setPorts(Collection<NLPort> ports) {
		List<NLPort> bundlePorts = new ArrayList<NLPort>(ports);
		bundlePorts.remove(getDefaultPort());
		super.setPorts(bundlePorts);
	}


	/**
	 * The copy gets the same memory accessor, while the TC node is not attached again.
	 */
	@Override
	public NLGate copyForInstance(NLInstanceGate instance) {
		NLGate gate = new NLTCBundleGate(getName(), instance, memoryAccessor);
		gate.setParameters(getParameters().copy());
		gate.setDisplayName(getDisplayName());
		gate.setGateKind(getGateKind());
		gate.setElement(getSourceElement());
		return gate;
	}
	
	
	/**
	 * This override sets the kind to BUNDLE_SIGNAL in addition to attaching the node through the
	 * superclass.
	 */
	@Override
	protected NLTCInstanceGate attachNode(TCNode node) {
		return initFromNode(node);
	}

	
}
