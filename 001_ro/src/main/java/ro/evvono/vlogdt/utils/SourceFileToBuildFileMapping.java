/*
 * Records, per file id, the build-file lines that brought in top files (keyed by line number) and
 * libraries (keyed by a line string). Both maps are HashMaps in a Serializable class, so the whole
 * mapping can be stored as one object.
 */
package ro.evvono.vlogdt.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.utils.BuildFilePathLine;

public class SourceFileToBuildFileMapping implements Serializable {
	private static final long serialVersionUID = 17117L;
	private Map<Integer, Map<Integer, BuildFilePathLine>> includedTopFiles = new HashMap<>();

	private Map<Integer, Map<String, BuildFilePathLine>> includedLibraries = new HashMap<>();

	/**
	 * Returns the live map, so changes the caller makes show up here.
	 */
	public Map<Integer, Map<Integer, BuildFilePathLine>> getIncludedTopFilesMap() {
		return includedTopFiles;
	}

	/**
	 * Replaces any earlier map for the same file id rather than merging into it.
	 */
	public void addIncludedTopFiles(Integer fileId, Map<Integer, BuildFilePathLine> lines) {
		includedTopFiles.put(fileId, lines);
	}

	public void addAllIncludedTopFiles(Map<Integer, Map<Integer, BuildFilePathLine>> includedTopFiles) {
		this.includedTopFiles.putAll(includedTopFiles);
	}

	public Map<Integer, Map<String, BuildFilePathLine>> getIncludedLibrariesMap() {
		return includedLibraries;
	}

	/**
	 * Creates the inner map on first use for a file id, then adds or overwrites the entry for this
	 * line.
	 */
	public void addIncludedLibrary(Integer fileId, String line, BuildFilePathLine lineInfo) {
		if (includedLibraries.get(fileId) == null) {
			includedLibraries.put(fileId, new HashMap<String, BuildFilePathLine>());
		}
		includedLibraries.get(fileId).put(line, lineInfo);
	}

	/**
	 * Unlike the other overload, this replaces the whole inner map for the file id.
	 */
	public void addIncludedLibrary(Integer fileId, Map<String, BuildFilePathLine> linesInfo) {
		includedLibraries.put(fileId, linesInfo);
	}

	public void addAllIncludedLibraries(Map<Integer, Map<String, BuildFilePathLine>> includedLibraries) {
		this.includedLibraries.putAll(includedLibraries);
	}

	/**
	 * Must be the last call on this object: both maps become null, so later getters return null
	 * and any add method throws NullPointerException.
	 */
	public void deepClean() {
		includedTopFiles.clear();
		includedTopFiles = null;

		includedLibraries.clear();
		includedLibraries = null;
	}
}
