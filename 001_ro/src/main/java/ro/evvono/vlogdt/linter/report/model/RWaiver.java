/*
 * A mutable report record for one waiver: it holds the waiver's descriptive fields, its matching
 * criteria (check names, paths, line ranges and message patterns, each with its type string), the
 * file it came from and the hits it covered. All state is set through the fifteen-argument
 * constructor and read or replaced through accessors, with no validation or derived values.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.HashMap;
import java.util.List;

import ro.evvono.vlogdt.linter.waivers.LineRange;

public class RWaiver {
	private String name;
	private String description;
	private String status;
	private String applyOn;
	private String pathsApplyOn;
	private List<String> checkNames;
	private String pathsRegexType;
	private List<String> paths;
	/**
	 * Unlike the other fields, this map has no setter, so after construction it changes only by
	 * mutating the map that getElements returns.
	 */
	private HashMap<String, String> elements;
	private List<LineRange> lineRanges;
	private String messageRegexType;
	private List<String> messagePatterns;
	private String waiverFile;
	private List<RHit> waivedFailures;
	/**
	 * A primitive int, so it can never be null, unlike every other field.
	 */
	private int lineNoInXMLFile;

	/**
	 * Arguments are stored in declaration order without null checks or copying, so any may be
	 * null. Because the lists and the map are kept by reference, later changes the caller makes to
	 * them show through this object's getters.
	 */
	public RWaiver(String name, String description, String status,
			String applyOn, String pathsApplyOn, List<String> checkNames,
			String pathsRegexType, List<String> paths,
			HashMap<String, String> elements, List<LineRange> lineRanges,
			String messageRegexType, List<String> messagePatterns,
			String waiverFile, List<RHit> waivedFailures, int lineNoInXMLFile) {
		this.name = name;
		this.description = description;
		this.status = status;
		this.applyOn = applyOn;
		this.pathsApplyOn = pathsApplyOn;
		this.checkNames = checkNames;
		this.pathsRegexType = pathsRegexType;
		this.paths = paths;
		this.elements = elements;
		this.lineRanges = lineRanges;
		this.messageRegexType = messageRegexType;
		this.messagePatterns = messagePatterns;
		this.waiverFile = waiverFile;
		this.waivedFailures = waivedFailures;
		this.lineNoInXMLFile = lineNoInXMLFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApplyOn() {
		return applyOn;
	}

	public void setApplyOn(String applyOn) {
		this.applyOn = applyOn;
	}

	public String getPathsApplyOn() {
		return pathsApplyOn;
	}

	public void setPathsApplyOn(String pathsApplyOn) {
		this.pathsApplyOn = pathsApplyOn;
	}

	public List<String> getCheckNames() {
		return checkNames;
	}

	public void setCheckNames(List<String> checkNames) {
		this.checkNames = checkNames;
	}

	public String getPathsRegexType() {
		return pathsRegexType;
	}

	public void setPathsRegexType(String pathsRegexType) {
		this.pathsRegexType = pathsRegexType;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	/**
	 * Returns the stored map itself rather than a copy, so edits by the caller change this
	 * waiver's elements.
	 */
	public HashMap<String, String> getElements() {
		return elements;
	}

	public List<LineRange> getLineRanges() {
		return lineRanges;
	}

	public void setLineRanges(List<LineRange> lineRanges) {
		this.lineRanges = lineRanges;
	}

	public int getLineNoInXMLFile() {
		return lineNoInXMLFile;
	}

	public void setLineNoInXMLFile(int lineNoInXMLFile) {
		this.lineNoInXMLFile = lineNoInXMLFile;
	}

	public String getMessageRegexType() {
		return messageRegexType;
	}

	public void setMessageRegexType(String messageRegexType) {
		this.messageRegexType = messageRegexType;
	}

	public List<String> getMessagePatterns() {
		return messagePatterns;
	}

	public void setMessagePatterns(List<String> messagePatterns) {
		this.messagePatterns = messagePatterns;
	}

	public String getWaiverFile() {
		return waiverFile;
	}

	public void setWaiverFile(String waiverFile) {
		this.waiverFile = waiverFile;
	}

	/**
	 * Returns the stored list itself, so a caller appending hits updates this waiver's recorded
	 * failures directly. Null comes back if null was supplied.
	 */
	public List<RHit> getWaivedFailures() {
		return waivedFailures;
	}

	public void setWaivedFailures(List<RHit> waivedFailures) {
		this.waivedFailures = waivedFailures;
	}

}
