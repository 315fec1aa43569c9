package ro.evvono.dvt.power.format.upf;

/**
 * A UPF power switch: its name, where it is declared and its switched supply port.
 */
public class DVTUPFPowerSwitchInfo {

	private String name;
	private String file;
	private int line;
	private int column;
	private DVTUPFSupplyPortInfo supplyPort;

	public DVTUPFPowerSwitchInfo(String name, String file, int line, int column) {
		this.name = name;
		this.file = file;
		this.line = line;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public DVTUPFSupplyPortInfo getSupplyPort() {
		return supplyPort;
	}

	public void setSupplyPort(DVTUPFSupplyPortInfo supplyPort) {
		this.supplyPort = supplyPort;
	}
}
