package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;

/**
 * A supply port of a UPF power switch.
 */
public class DVTUPFSupplyPortInfo extends DVTPFSupplyPortInfo {

	public DVTUPFSupplyPortInfo(String name, String instanceName, String direction, String file, int line) {
		super(name, instanceName, direction, file, line);
	}
}
