package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

/**
 * A shell command of +dvt_pre_full_build_cmd and where it was given.
 */
public class PreFullBuildCommandValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final String path;
	private final int line;

	public PreFullBuildCommandValue(String command, String path, int line) {
		this.command = command;
		this.path = path;
		this.line = line;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * @return the build configuration file holding the directive
	 */
	public String getPath() {
		return path;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		// Only the command is printed; the path and the line are left out.
		return command;
	}
}
