/*
 * Turns an interface instance wrapper into a gate that is drawn as a full instance when the memory
 * accessor holds elaborated instances at its path, and as a bundle otherwise. resolveGate, copyFor
 * and expandInstance all end in bindWrapper. bindWrapper adds the instance's outer ports and,
 * unless the gate is shown as a block, joins the port named like the gate to a bundle signal. That
 * same-named port is then kept out of the regular port connections.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * A gate for an interface instance, shown either as an instance or as a bundle.
 * @see NLInstanceGate
 */
public class NLELBundleGate extends NLELInstanceGate {
	protected NLELBundleGate(String name, NLInstanceGate parent, DMemoryAccessor memoryAccessor) {
		super(name, parent, memoryAccessor);
	}

	@Override
	protected NLInstanceGate resolveGate(Object source) {
		// A gate that already has ports has been bound, so it is returned as is and bindWrapper
		// does not add its ports a second time.
		if (hasPorts()) {
			return this;
		}
		if (!(source instanceof DiagramInstanceWrapper)) {
			return super.resolveGate(source);
		}
		DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper) source;

		// A wrapper that is not an interface instance yields no gate, and the caller receives
		// null.
		if (!DesignUtils.isInterfaceInstance(source)) {
			return null;
		}
		// The kind is set before binding.
		setKind(hasInstanceAtPath(wrapper) ? NLGateKind.INSTANCE : NLGateKind.BUNDLE);
		setUserData(source);
		return bindWrapper(source);
	}

	private boolean hasInstanceAtPath(DiagramInstanceWrapper wrapper) {
		ElementPath path = wrapper.getElementPath();
		if (path == null) {
			return false;
		}
		DMemoryAccessor memoryAccessor = getOuterMemoryAccessor();
		if (memoryAccessor == null) {
			return false;
		}
		// Any elaborated instance at the wrapper's path makes the gate an instance rather than a
		// bundle.
		List<ELInstance> instances = memoryAccessor.getInstancesAt(path, 1);
		if (instances.isEmpty()) {
			return false;
		}
		return true;
	}

	protected NLELBundleGate bindWrapper(Object source) {
		if (!(source instanceof DiagramInstanceWrapper)) {
			return this;
		}
		// Calls the superclass version directly, since this class's expandInstance leads back into
		// bindWrapper and would recurse without end.
		super.expandInstance(source);
		if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
			return this;
		}
		connectSameNamedSignal(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
		return this;
	}

	@Override
	protected void addPortConnections(Collection<NLPort> ports) {
		List<NLPort> portsToIgnore = new ArrayList<>(ports);
		// Only the first equal occurrence is removed; when there is no same-named port the list is
		// unchanged.
		portsToIgnore.remove(getSameNamedPort());
		super.addPortConnections(portsToIgnore);
	}

	@Override
	public NLGate copyWithParent(NLInstanceGate parent) {
		// The copy gets parameters, label, kind and user data and shares the memory accessor;
		// ports are not copied.
		NLGate instance = new NLELBundleGate(getName(), parent, getOuterMemoryAccessor());
		instance.setParameters(getParameters().copy());
		instance.setViewLabel(getViewLabel());
		instance.setKind(getKind2());
		instance.setUserData(getUserData());
		return instance;
	}

	@Override
	protected NLInstanceGate expandInstance(Object source) {
		return bindWrapper(source);
	}

	@Override
	protected NLGate copyFor(Object source) {
		return resolveGate(source);
	}
}
