package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Stores extra info about a signal name and its location for the UI.
 */
public class WSignalElementPath {
	private String name;
	private String suffix;
	private ElementPath elementPath;

	/**
	 * Creates a new instance with the given {@code name}, {@code suffix} and the path to the root of the hierarchy.
	 */
	public WSignalElementPath(String name, String suffix, ElementPath elementPath) {
		this.name = name;
		this.suffix = suffix;
		this.elementPath = elementPath;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The full name is the name plus the suffix. If the suffix is null, the text "null" is
	 * appended.
	 */
	public String getFullName() {
		return name + suffix;
	}

	/**
	 * Gets the path of the element.
	 *
	 * @return the path
	 */
	public ElementPath getElementPath() {
		return elementPath;
	}

	@Override
	public String toString() {
		return formatPath(".");
	}

	/**
	 * Uses the same separator between the path segments and before the signal. formatPathSeparated
	 * allows a different one for the last join.
	 */
	public String formatPath(String pathSeparator) {
		return elementPath.toString(pathSeparator) + pathSeparator + getFullName();
	}

	public String formatPathSeparated(String pathSeparator, String signalSeparator) {
		return elementPath.toString(pathSeparator) + signalSeparator + getFullName();
	}

	/**
	 * Leaves out the suffix, unlike formatPath.
	 */
	public String formatPathFromName(String pathSeparator) {
		return elementPath.toString(pathSeparator) + pathSeparator + getName();
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * The suffix is part of identity. Calling setSuffix on an element stored in a hash set or map
	 * will make it unfindable.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(suffix, name, elementPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WSignalElementPath other = (WSignalElementPath) obj;
		return Objects.equals(suffix, other.suffix) && Objects.equals(name, other.name)
				&& Objects.equals(elementPath, other.elementPath);
	}

}
