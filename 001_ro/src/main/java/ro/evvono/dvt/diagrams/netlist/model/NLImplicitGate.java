/*
 * An instance gate of kind IMPLICIT that can point at another gate through target. It reports no
 * go-to info, and isImplicitName recognises two reserved labels.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class NLImplicitGate extends NLInstanceGate {

	private static final Set<String> IMPLICIT_NAMES = Set.of("default", "others");

	private NLGate target;

	protected NLImplicitGate(String name, NLInstanceGate gate) {
		super(name, gate);
		this.setParameters(NLFactory.createParameters());
		this.setKind(NLGateKind.IMPLICIT);
	}

	public NLGate getTarget() {
		return target;
	}

	public void setTarget(final NLGate target) {
		this.target = target;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return Collections.emptyList();
	}

	@Override
	public NLGate copyWithParent(NLInstanceGate parent) {
		// The copy carries the name, a copy of the parameters, the label, the kind and the user
		// data, replacing the parameters and kind set by the constructor; target is not carried
		// over.
		final NLGate result = new NLImplicitGate(getName(), parent);
		result.setParameters(getParameters().copy());
		result.setViewLabel(getViewLabel());
		result.setKind(getKind2());
		result.setUserData(getUserData());
		return result;
	}

	/**
	 * Also true when the gate has no ports or its ports have no connections.
	 */
	public boolean hasNoVisibleConnections() {
		for (final NLPort port : getPorts()) {
			for (final NLConnection connection : port.getConnections()) {
				if (connection.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isImplicitName(final String label) {
		// The null check comes first because a Set.of set throws NullPointerException from
		// contains(null); matching is exact and case-sensitive.
		if (label != null && IMPLICIT_NAMES.contains(label)) {
			return true;
		}
		return false;
	}

}
