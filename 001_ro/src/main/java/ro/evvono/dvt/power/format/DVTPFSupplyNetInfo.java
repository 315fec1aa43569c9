package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A supply net and the supply ports connected to it.
 */
public class DVTPFSupplyNetInfo {

	/**
	 * Fixed at construction; the go-to target and the name given to ports both come from it.
	 */
	private String name;
	private String file;
	private int line;
	/**
	 * The live list is returned by getPorts; a port added there directly is not given this net's
	 * name.
	 */
	private List<DVTPFSupplyPortInfo> ports = new ArrayList<DVTPFSupplyPortInfo>();

	public DVTPFSupplyNetInfo(String name, String file, int line) {
		this.name = name;
		this.file = file;
		this.line = line;
	}

	public String getName() {
		return name;
	}

	/**
	 * Connects the port to this net; the port then names this net.
	 */
	public void addPort(DVTPFSupplyPortInfo port) {
		ports.add(port);
		port.setNetName(name);
	}

	public List<DVTPFSupplyPortInfo> getPorts() {
		return ports;
	}

	public Collection<GoToInfo> getGoToInfos() {
		// Without a file there is no place to go to, so no target is offered.
		if (file == null) {
			return Collections.emptyList();
		}
		return Collections.singleton(GoToInfo.of(file, -1, -1, line, name, LanguageKind.PF));
	}
}
