package ro.evvono.dvt.power.format.upf;

/**
 * A UPF supply set: a named group of supply nets (power, ground ...).
 */
public class DVTUPFSupplySet {

	private String name;

	public DVTUPFSupplySet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
