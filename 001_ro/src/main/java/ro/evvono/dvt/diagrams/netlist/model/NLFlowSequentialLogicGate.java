/*
 * A logic gate that reports from getGoToInfos the go to infos fed to it through addGoToInfos, in
 * the order added.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A logic gate that collects the go to infos added to it.
 * @see NLInstanceGate
 */
public class NLFlowSequentialLogicGate extends NLLogicGate {

	/**
	 * Stays null, read as empty, until the first addGoToInfos.
	 */
	private List<GoToInfo> gateGoToInfos;

	protected NLFlowSequentialLogicGate(String name, NLInstanceGate parent) {
		super(name, parent);
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return (gateGoToInfos != null ? gateGoToInfos : Collections.emptyList());
	}

	public void addGoToInfos(Collection<GoToInfo> goToInfos) {
		if (gateGoToInfos == null) {
			gateGoToInfos = new ArrayList<>();
		}
		// Appends without removing duplicates, so adding the same collection twice lists its
		// entries twice.
		gateGoToInfos.addAll(goToInfos);
	}

	@Override
	public NLGate copyWithParent(NLInstanceGate parent) {
		// The copy starts with no go to infos of its own.
		NLGate instance = new NLFlowSequentialLogicGate(getName(), parent);
		instance.setParameters(getParameters().copy());
		instance.setViewLabel(getViewLabel());
		instance.setKind(getKind2());
		instance.setUserData(getUserData());
		return instance;
	}
}
