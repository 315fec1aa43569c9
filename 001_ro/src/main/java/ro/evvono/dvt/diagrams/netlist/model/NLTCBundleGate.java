/*
 * Trace-connection gate for an interface instance, drawn as a bundle. Configuration accepts only a
 * TCNode whose element is an interface instance. It marks the gate BUNDLE, stores the node as user
 * data, attaches the node through the parent class and then connects the same-named signal as a
 * bundle signal. A gate that already has a kind is returned unchanged. The resolve, copy and
 * connect hooks all route into this path, and port connections always leave out the same-named
 * port.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

/**
 * Trace connection gate shown as a Bundle node for interface instances
 * <p>
 * Represents a trace connections bundle gate
 */
public class NLTCBundleGate extends NLTCInstanceGate {


	private DMemoryAccessor memoryAccessor;

	// ================

	protected NLTCBundleGate(final String viewLabel, final NLInstanceGate parent, final DMemoryAccessor memoryAccessor) {
		super(viewLabel, parent, memoryAccessor);
		// Kept here as well so that copies can pass the same accessor to their constructor.
		this.memoryAccessor = memoryAccessor;
	}

	// ================

	protected NLTCBundleGate configureBundle(final Object user) {
		if(hasKind()) return this;  // already configured

		// Anything that is not such a node yields null, and the gate stays unconfigured.
		if(!((user instanceof TCNode) ? DesignUtils.isInterfaceInstance(((TCNode) user).element) : false)) return null;	// InterfaceInstance

		setKind(NLGateKind.BUNDLE);
		setUserData(user);

		return findGenerateInstances((TCNode) user);
	}

	// ================

	@Override
	public IRfDesignElement getDesign() {
		// The design is cached after the first non-null result; a null result is looked up again
		// on the next call.
		if (design != null) {
			return design;
		}

		DesignRequest request = DesignRequest.of(getUserDataAs(IRfInstanceElement.class));
		design = DesignUtils.getDesign(request);
		return design;
	}

	@Override
	protected void addPortConnections(final Collection<NLPort> ports) {
		// Copied into a new list so the caller's collection is not changed; remove drops the first
		// element equal to the same-named port.
		final List<NLPort> portList = new ArrayList<>(ports);
		portList.remove(getSameNamedPort());

		super.addPortConnections(portList);
	}

	// ================

	@Override
	public NLGate copyWithParent(final NLInstanceGate parent) {
		// The copy gets kind and user data directly, so a later configureBundle on it returns at
		// once without attaching or connecting again.
		final NLGate copy = new NLTCBundleGate(getName(), parent, memoryAccessor);
		copy.setParameters(getParameters().copy());
		copy.setViewLabel(getViewLabel());
		copy.setKind(getKind2());
		copy.setUserData(getUserData());
		return copy;
	}

	@Override
	protected NLGate copyFor(final Object user) {
		return configureBundle(user);
	}

	@Override
	protected NLTCInstanceGate attachOuterNode(TCNode node) {
		// The override reroutes to findGenerateInstances, which calls the super version directly
		// so it does not loop back here.
		return findGenerateInstances(node);
	}

	@Override
	protected NLTCInstanceGate connectNode(Object user) {
		return configureBundle(user);
	}

	@Override
	protected NLInstanceGate resolveGate(Object user) {
		return configureBundle(user);
	}

	protected NLTCBundleGate findGenerateInstances(TCNode node) {
		super.attachOuterNode(node);

		connectSameNamedSignal(NLConnectionKind.BUNDLE_SIGNAL);

		return this;
	}
	
	
	protected NLTCInstanceGate createTraceInstance(Object element) {
		return initBundle(element);
	}
	
	
	protected NLGate createGate(Object element) {
		return initBundle(element);
	}
	

	protected NLInstanceGate createInstanceGate(Object element) {
		return initBundle(element);
	}
	
	
	/**
	 * Initializes this gate from a trace connections node of an interface instance; returns null for any other
	 * element.
	 */
	protected NLTCBundleGate initBundle(Object element) {
		// Same checks and steps as configureBundle.
		if (hasKind()) {
			return this;
		}
		if (!(element instanceof TCNode)) {
			return null;
		}
		boolean isInstance = DesignUtils.isInterfaceInstance(((TCNode) element).element);
		if (!isInstance) {
			return null;
		}
		setKind(NLGateKind.BUNDLE);
		setUserData(element);
		return initFromNode((TCNode) element);
	}

	
	protected NLTCBundleGate initFromNode(TCNode node) {
		// Calls the parent's attachOuterNode explicitly so that the override above, which leads
		// back into these helpers, is not re-entered.
		super.attachOuterNode(node);
		connectSameNamedSignal(NLConnectionKind.BUNDLE_SIGNAL);
		return this;
	}
	
	
	protected void setPorts(Collection<NLPort> ports) {
		List<NLPort> bundlePorts = new ArrayList<NLPort>(ports);
		bundlePorts.remove(getSameNamedPort());
		super.addPortConnections(bundlePorts);
	}


	public NLGate copyForInstance(NLInstanceGate instance) {
		NLGate gate = new NLTCBundleGate(getName(), instance, memoryAccessor);
		gate.setParameters(getParameters().copy());
		gate.setViewLabel(getViewLabel());
		gate.setKind(getKind2());
		gate.setUserData(getUserData());
		return gate;
	}
	
	
	protected NLTCInstanceGate attachNode(TCNode node) {
		return initFromNode(node);
	}

	
}
