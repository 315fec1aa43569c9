package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;

/**
 * NetList Power Domain Switch gate 
 */
public class NLPDSwitchGate extends NLInstanceGate {

			
	
	protected NLPDSwitchGate(String name, NLInstanceGate parent) {
		super(name, parent);
	}


	@Override
	protected NLGate createGate(Object element) {
		return createInstanceGate(element);
	}
	

	/**
	 * This instance initializes itself and returns itself rather than building a new gate; it is
	 * tagged as a power switch.
	 */
	@Override
	protected NLInstanceGate createInstanceGate(Object element) {
		setElement(element);
		setFactoryInfo(NLFactory.createDefault());
		setGateKind(NLGateKind.POWER_SWITCH);
		return this;
	}


	/**
	 * Null, not an empty collection, when no power switch info is attached.
	 */
	@Override
	public Collection<GoToInfo> getGoToInfos() {
		DVTUPFPowerSwitchInfo ps = getPowerSwitchInfo();
		if (ps == null) {
			return null;
		}
		return Collections.singleton(GoToInfo.of(ps.getFile(), -1, -1, ps.getLine(), ps.getColumn(), ps.getName(), LanguageKind.PF));
	}
	
	
	public DVTUPFPowerSwitchInfo getPowerSwitchInfo() {
		return getInfo(DVTUPFPowerSwitchInfo.class);
	}
	
	
	/**
	 * Returns an empty string instead of null when no switch info is attached.
	 */
	public String getSwitchName() {
		DVTUPFPowerSwitchInfo info = getPowerSwitchInfo();
		if (info == null) {
			return "";
		}
		return info.getName();
	}
	

}
