/*
 * Carries the settings of one pre-waiver: its name, description, targeted check names, paths,
 * element map, waiver file and the files it pre-waives. All values are set only by the
 * constructor, which stores the given references without copying or validating them.
 */
package ro.evvono.vlogdt.linter;

import java.util.List;
import java.util.Map;

public class PreWaiverInfo {

	private String name;
	private String description;
	private String applyOn;
	private List<String> checkNames;
	private List<String> paths;
	private String pathsApplyOn;
	private Map<String, String> elements;
	private String waiverFile;
	private List<FileInfo> prewaivedFiles;

	/**
	 * The parameter order differs from the field order: pathsApplyOn comes fourth, before
	 * checkNames and paths, so positional calls must follow this signature.
	 */
	public PreWaiverInfo(String name, String description, String applyOn, String pathsApplyOn,
			List<String> checkNames, List<String> paths, Map<String, String> elements, String waiverFile,
			List<FileInfo> prewaivedFiles) {
		super();
		this.name = name;
		this.description = description;
		this.applyOn = applyOn;
		this.pathsApplyOn = pathsApplyOn;
		this.checkNames = checkNames;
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

	public List<String> getCheckNames() {
		return checkNames;
	}

	public List<String> getPaths() {
		return paths;
	}

	public String getPathsApplyOn() {
		return pathsApplyOn;
	}

	public Map<String, String> getElements() {
		return elements;
	}

	public String getWaiverFile() {
		return waiverFile;
	}

	/**
	 * Returns the stored list itself, so any change a caller makes is seen by every holder of this
	 * object.
	 */
	public List<FileInfo> getPrewaivedFiles() {
		return prewaivedFiles;
	}

}
