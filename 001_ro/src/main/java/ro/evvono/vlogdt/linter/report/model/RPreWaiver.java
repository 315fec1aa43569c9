/*
 * Carries one pre-waiver's settings for a linter report as values set by the constructor and read
 * through getters; pathsApplyOn is the only value that can be changed afterwards, through its
 * setter.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RPreWaiver {
	private String name;
	private String description;
	private String applyOn;
	private String type;
	private List<String> checkNames;
	
	private String pathRegexType;
	private List<String> paths;
	private String pathsApplyOn;
	private HashMap<String,String> elements;
	private String waiverFile;
	
	private Set<String> prewaivedFiles;
	
	/**
	 * The argument order differs from the field order: pathsApplyOn comes right after applyOn and
	 * before type, so callers must pass the eleven values in this sequence.
	 */
	public RPreWaiver(String name, String description, String applyOn, String pathsApplyOn,
			String type, List<String> checkNames,
			String pathRegexType, List<String> paths,
			HashMap<String, String> elements, String waiverFile, Set<String> prewaivedFiles) {
		this.name = name;
		this.description = description;
		this.applyOn = applyOn;
		this.pathsApplyOn= pathsApplyOn;
		this.type = type;
		this.checkNames = checkNames;
		this.pathRegexType = pathRegexType;
		this.paths = paths;
		this.elements = elements;
		this.waiverFile = waiverFile;
		this.prewaivedFiles = prewaivedFiles;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getApplyOn() {
		return applyOn;
	}
	public String getType() {
		return type;
	}
	/**
	 * The list, map and set getters return the stored references, so a caller's changes to them
	 * show up in this object.
	 */
	public List<String> getCheckNames() {
		return checkNames;
	}
	public String getPathRegexType() {
		return pathRegexType;
	}
	public List<String> getPaths() {
		return paths;
	}
	public HashMap<String, String> getElements() {
		return elements;
	}
	public String getWaiverFile() {
		return waiverFile;
	}
	public Set<String> getPrewaivedFiles() {
		return prewaivedFiles;
	}
	
	public String getPathsApplyOn() {
		return pathsApplyOn;
	}
	/**
	 * A null argument is stored as is.
	 */
	public void setPathsApplyOn(String pathsApplyOn) {
		this.pathsApplyOn = pathsApplyOn;
	}
	
	
}
