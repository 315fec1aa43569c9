package ro.evvono.dvt.power.format.utils;

/**
 * Name and help text of a command predefined by the UPF or CPF standard.
 */
public class DVTPFPredefinedCommandInfo {

	private String name;
	private String description;

	public DVTPFPredefinedCommandInfo(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
