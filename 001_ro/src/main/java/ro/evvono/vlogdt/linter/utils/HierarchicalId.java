package ro.evvono.vlogdt.linter.utils;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * A class that defines an object's hierarchical id. This will be used to
 * uniquely identify an object (through its name and hierarchy)
 */
public class HierarchicalId {

	/** The name of the object (not the class name) */
	private final String name;
	/** The line where the object was declared */
	private final int startLine;
	/** the line where the declaration of the object ends */
	private final int endLine;
	/** The file where the object was declared */
	private final ParserPath file;

	/**
	 * The level of the hierarchy where this appears
	 */
	private final int hierarchyLevel;

	/**
	 * Reparse info
	 */
	private final ReparseInfo reparseInfo;

	public HierarchicalId(String fName, ParserPath fFile, int fStartLine,
			int fEndLine, int fHierarchyLevel, ReparseInfo fReparseInfo) {
		super();
		name = fName;
		file = fFile;
		startLine = fStartLine;
		endLine = fEndLine;
		hierarchyLevel = fHierarchyLevel;
		reparseInfo = fReparseInfo;
	}

	/**
	 * Uses the same six fields as equals, so equal IDs always hash equally.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + hierarchyLevel;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		result = prime * result
				+ ((reparseInfo == null) ? 0 : reparseInfo.hashCode());
		result = prime * result + startLine;
		result = prime * result + endLine;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HierarchicalId other = (HierarchicalId) obj;
		if (hierarchyLevel != other.hierarchyLevel)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		if (reparseInfo == null) {
			if (other.reparseInfo != null)
				return false;
		} else if (!reparseInfo.equals(other.reparseInfo))
			return false;
		if (startLine != other.startLine)
			return false;
		if (endLine != other.endLine)
			return false;
		return true;
	}

	/**
	 * Only the name, start line and file are shown. Two unequal IDs can print the same text.
	 */
	@Override
	public String toString() {
		return "HierarchicalId [fName=" + name + ", fStartLine=" + startLine
				+ ", fFile=" + file + "]";
	}

}
