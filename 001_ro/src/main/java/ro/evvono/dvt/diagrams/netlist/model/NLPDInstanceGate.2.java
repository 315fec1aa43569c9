package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.DVTPFInfo;

/**
 * NetList Power Domain gate
 */
public class NLPDInstanceGate extends NLInstanceGate {

	
	
	protected NLPDInstanceGate(String name, NLInstanceGate parent) {
		super(name, parent);
	}
	
	
	@Override
	protected NLGate createGate(Object element) {
		return initPowerDomain(element);
	}
	

	@Override
	protected NLInstanceGate createInstanceGate(Object element) {
		return initPowerDomain(element);
	}
	

	/**
	 * Both gate factory overrides land here, so this instance initializes itself and returns
	 * itself instead of creating a new gate; it is tagged as a power domain.
	 */
	protected NLPDInstanceGate initPowerDomain(Object element) {
		setElement(element);
		setFactoryInfo(NLFactory.createDefault());
		setGateKind(NLGateKind.POWER_DOMAIN);
		return this;
	}


	/**
	 * Returns null when no power format info is attached to this gate.
	 */
	public RGB getColor() {
		DVTPFInfo powerInfo = getPowerInfo();
		return powerInfo != null ? powerInfo.getColor() : null;
	}


	@Override
	public Collection<GoToInfo> getGoToInfos() {
		// Null, not an empty collection, when no power info is attached; callers must check for
		// it.
		DVTPFInfo powerInfo = getPowerInfo();
		if (powerInfo == null) {
			return null;
		}
		// The two -1 arguments are passed unchanged; the location is taken from the power info's
		// file, line and column.
		return Collections.singleton(GoToInfo.of(powerInfo.getFile(), -1, -1, powerInfo.getLine(), powerInfo.getColumn(), powerInfo.getName(), LanguageKind.PF));		
	}
	
	
	public DVTPFInfo getPowerInfo() {
		return getInfo(DVTPFInfo.class);
	}
	

	/**
	 * Returns an empty string instead of null when no power info is attached.
	 */
	public String getInfoName() {
		DVTPFInfo info = getPowerInfo();
		if (info == null) {
			return "";
		}
		return info.getName();
	}
	
	
}
