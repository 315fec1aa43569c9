package ro.evvono.vlogdt.utils;

import java.util.Map;

import ro.evvono.dvt.utils.BuildFilePathLine;

/**
 * Pairs the top files content with its map of build file lines keyed by line number.
 */
public class IncludedTopFilesInformation{
	 private String path ;
	 private Map<Integer, BuildFilePathLine> lines;
	
	public IncludedTopFilesInformation(String path, Map<Integer, BuildFilePathLine> lines) {
		this.path = path;
		this.lines = lines;
	}
	
	
	public String getContents() {
		return path;
	}
	
	public Map<Integer, BuildFilePathLine> getBuildFileLines() {
		return lines;
	}

}
