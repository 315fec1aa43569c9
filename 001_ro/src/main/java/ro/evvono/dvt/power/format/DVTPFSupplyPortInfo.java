package ro.evvono.dvt.power.format;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A supply port: its name, the instance it stands on (null for a port of the top design), its
 * direction ("in" or "out"), the net connected to it and where it is declared.
 */
public class DVTPFSupplyPortInfo {

	private String name;
	private String instanceName;
	private String direction;
	private String netName;
	private String connectedPortName;
	private String file;
	private int line;

	public DVTPFSupplyPortInfo(String name, String instanceName, String direction, String file, int line) {
		this.name = name;
		this.instanceName = instanceName;
		this.direction = direction;
		this.file = file;
		this.line = line;
	}

	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getDirection() {
		return direction;
	}

	/**
	 * Ports of an instance are labelled "instance/port", top ports by their own name.
	 */
	public String getLabel() {
		return instanceName == null ? name : instanceName + "/" + name;
	}

	public String getNetName() {
		return netName;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	/**
	 * Name of the top supply port this port is tied to; its own name when none was given.
	 */
	public String getConnectedPortName() {
		return connectedPortName != null ? connectedPortName : name;
	}

	public void setConnectedPortName(String connectedPortName) {
		this.connectedPortName = connectedPortName;
	}

	public Collection<GoToInfo> getGoToInfos() {
		// Without a file there is no place to go to, so no target is offered.
		if (file == null) {
			return Collections.emptyList();
		}
		return Collections.singleton(GoToInfo.of(file, -1, -1, line, name, LanguageKind.PF));
	}
}
