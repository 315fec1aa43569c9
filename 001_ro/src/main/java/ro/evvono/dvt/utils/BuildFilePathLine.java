/*
 * Pairs a build file path with a line number; neither can be changed after construction.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;

/**
 * Wraps together a build file path and a line.
 *
 */
public class BuildFilePathLine implements Serializable {

	/**
	 * A fixed value, so serialized instances stay readable across recompiles of this class.
	 */
	private static final long serialVersionUID = 17117L;

	private String buildFilePath;
	private int buildFileLine;

	public BuildFilePathLine(String buildFilePath, int buildFileLine) {
		super();
		this.buildFilePath = buildFilePath;
		this.buildFileLine = buildFileLine;
	}

	public String getPath() {
		return buildFilePath;
	}

	public int getBuildFileLine() {
		return buildFileLine;
	}

}
