/*
 * Bundles an included library's text, its full path and the build-file line that brought it in;
 * the constructor sets each value once, and the getters read them back.
 */
package ro.evvono.vlogdt.utils;

import ro.evvono.dvt.utils.BuildFilePathLine;

public class IncludedLibrariesInformation {
	
	private String content;
	private String fullLibPath;
	private BuildFilePathLine inclLibrary;
	
	/**
	 * Arguments are stored as given, with no null checks.
	 */
	public IncludedLibrariesInformation(String content, String fullLibPath, BuildFilePathLine inclLibrary) {
		this.content = content;
		this.fullLibPath = fullLibPath;
		this.inclLibrary = inclLibrary;
	}

	public String getContents() {
		return content;
	}

	public BuildFilePathLine getBuildFilePathLine() {
		return inclLibrary;
	}

	public String getFilePath() {
		return fullLibPath;
	}
}
