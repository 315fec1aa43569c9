package ro.evvono.vlogdt.utils;

import java.util.Map;

import ro.evvono.dvt.utils.BuildFilePathLine;

/**
 * Pairs a path with its map of line entries keyed by integer.
 */
public class IncludedTopFilesInformation{
	 private String path ;
	 private Map<Integer, BuildFilePathLine> lines;
	
	public IncludedTopFilesInformation(String path, Map<Integer, BuildFilePathLine> lines) {
		this.path = path;
		this.lines = lines;
	}
	
	
	public String getPath() {
		return path;
	}
	
	public Map<Integer, BuildFilePathLine> getLines() {
		return lines;
	}

}
