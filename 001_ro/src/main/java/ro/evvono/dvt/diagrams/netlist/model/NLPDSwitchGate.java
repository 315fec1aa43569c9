/*
 * Netlist gate that stands for a power switch. resolveGate, also reached through copyFor, stores
 * the given object as user data, gives the gate fresh parameters and marks it POWER_SWITCH. The
 * other methods read that user data back as a DVTUPFPowerSwitchInfo to get a name or a source
 * location.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;

/**
 * Netlist gate for a power switch; the switch info is kept as user data and read back through
 * getPowerSwitchInfo().
 * <p>
 * NetList Power Domain Switch gate
 */
public class NLPDSwitchGate extends NLInstanceGate {


	protected NLPDSwitchGate(String viewLabel, NLInstanceGate parent) {
		super(viewLabel, parent);
	}
	
	@Override
	protected NLInstanceGate resolveGate(final Object user) {
		// Reconfigures this same instance rather than building a new one, so copyFor returns the
		// receiver itself.
		setUserData(user);
		setParameters(NLFactory.createParameters());
		setKind(NLGateKind.POWER_SWITCH);
		return this;
	}
	// ================================
	
	@Override
	public Collection<GoToInfo> getGoToInfos() {
		
		final DVTUPFPowerSwitchInfo powerInfo = getPowerSwitchInfo();
		if(powerInfo == null){
			// Returns null, not an empty collection, when no switch info can be read from the user
			// data.
			return null;
		}
		
		return Collections.singleton(GoToInfo.of(powerInfo.getFile(), -1, -1, powerInfo.getLine(), powerInfo.getColumn(), powerInfo.getName(), LanguageKind.PF));
	}
	
	//+++++++++++
	
	public DVTUPFPowerSwitchInfo getPowerSwitchInfo(){
		return getUserDataAs(DVTUPFPowerSwitchInfo.class);
	}
	
	//+++++++++++++
	
	public String getPowerSwitchName(){
		DVTUPFPowerSwitchInfo powerInfo = getPowerSwitchInfo();
		if(powerInfo == null){
			// Returns an empty string, never null, when no switch info is present.
			return "";
		}
		return powerInfo.getName();
	}
	
	// ==========================================

	@Override
	protected NLGate copyFor(final Object user) {
		return resolveGate(user);
	}

	public String getSwitchName() {
		DVTUPFPowerSwitchInfo info = getPowerSwitchInfo();
		if (info == null) {
			// Same result as getPowerSwitchName: an empty string when no switch info is present,
			// otherwise the switch info's name.
			return "";
		}
		return info.getName();
	}
	

}
