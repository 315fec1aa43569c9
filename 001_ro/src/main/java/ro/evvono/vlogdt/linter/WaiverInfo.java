/*
 * Holds one waiver's settings as plain data: its name, description, status and scope strings, the
 * check names, paths, elements map, line ranges and message patterns it matches on, the file it
 * came from, and the failures it has waived. Values are set through the constructor and can later
 * be replaced through protected setters, so only this package or subclasses can change them;
 * everyone else reads them through the public getters.
 */
package ro.evvono.vlogdt.linter;

import java.util.List;
import java.util.Map;

import ro.evvono.vlogdt.linter.waivers.LineRange;

public class WaiverInfo {

	private String name, description, status, applyOn, pathsApplyOn;
	private List<String> checkNames;
	private List<String> paths;
	/**
	 * There is no setter for this map, so it can only be set through the constructor.
	 */
	private Map<String, String> elements;
	private List<LineRange> lineRanges;
	private List<String> messagePatterns;
	private String waiverFile;
	private List<HitInfo> waivedFailures;

	/**
	 * Each argument is stored as given, with no copying or null checks, so the lists and map stay
	 * shared with the caller and later changes to them show through the getters.
	 */
	public WaiverInfo(String name, String description, String status, String applyOn, String pathsApplyOn,
			List<String> checkNames, List<String> paths, Map<String, String> elements, List<LineRange> lineRanges,
			List<String> messagePatterns, String waiverFile, List<HitInfo> waivedFailures) {
		this.name = name;
		this.description = description;
		this.status = status;
		this.applyOn = applyOn;
		this.pathsApplyOn = pathsApplyOn;
		this.checkNames = checkNames;
		this.paths = paths;
		this.elements = elements;
		this.lineRanges = lineRanges;
		this.messagePatterns = messagePatterns;
		this.waiverFile = waiverFile;
		this.waivedFailures = waivedFailures;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	protected void setApplyOn(String applyOn) {
		this.applyOn = applyOn;
	}

	protected void setPathsApplyOn(String pathsApplyOn) {
		this.pathsApplyOn = pathsApplyOn;
	}

	protected void setCheckNames(List<String> checkNames) {
		this.checkNames = checkNames;
	}

	protected void setPaths(List<String> paths) {
		this.paths = paths;
	}

	protected void setLineRanges(List<LineRange> lineRanges) {
		this.lineRanges = lineRanges;
	}

	protected void setMessagePatterns(List<String> messagePatterns) {
		this.messagePatterns = messagePatterns;
	}

	protected void setWaiverFile(String waiverFile) {
		this.waiverFile = waiverFile;
	}

	/**
	 * Replaces the list reference; callers that already hold the old list keep seeing that one.
	 */
	protected void setWaivedFailures(List<HitInfo> waivedFailures) {
		this.waivedFailures = waivedFailures;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public String getApplyOn() {
		return applyOn;
	}

	public String getPathsApplyOn() {
		return pathsApplyOn;
	}

	public List<String> getCheckNames() {
		return checkNames;
	}

	public List<String> getPaths() {
		return paths;
	}

	public Map<String, String> getElements() {
		return elements;
	}

	public List<LineRange> getLineRanges() {
		return lineRanges;
	}

	public List<String> getMessagePatterns() {
		return messagePatterns;
	}

	public String getWaiverFile() {
		return waiverFile;
	}

	/**
	 * Returns the stored list itself, so a caller adding to it changes this waiver's record of
	 * waived failures.
	 */
	public List<HitInfo> getWaivedFailures() {
		return waivedFailures;
	}
}
