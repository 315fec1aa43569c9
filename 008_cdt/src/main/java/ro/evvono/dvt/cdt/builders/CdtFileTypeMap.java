package ro.evvono.dvt.cdt.builders;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.CdtFileType;

/**
 * A map used to associate file contents types (C, C++, Obj-C, Obj-C++) to file
 * names or extensions. The map has no public getter:- the way to traverse the
 * map is on per file type basis, using the 'computeNames()' and
 * 'computeExtensions()' methods.
 * 
 * @see CdtFileType
 */
public class CdtFileTypeMap {
	/**
	 * Keys starting with '.' are extensions and all other keys are whole file names; the two
	 * compute methods rely on this convention.
	 */
	Map<String, CdtFileType> fMap = new LinkedHashMap<String, CdtFileType>();

	/**
	 * Add a mapping between the name or the extension in 'path' and 'type'.
	 * <p>
	 * 'path' is assumed to contain an absolute path, so only the last segment
	 * (the file name) is considered.
	 * </p>
	 * <p>
	 * If 'path' has an extension, it is considered to be extension part of the
	 * name. Otherwise, the name is the full name of the last path.
	 * </p>
	 * 
	 * @param path
	 * @param type
	 * @return The old CdtFileType associated with the 'path'.
	 */
	public CdtFileType putNameOrExtFromPath(String path, CdtFileType type) {
		// Null input is ignored and reported as "no previous mapping".
		if (path == null || type == null) {
			return null;
		}

		File f = new File(path);
		String name = f.getName();
		// A trailing dot counts as no extension, so "a." is stored as the name "a." while "x.cpp"
		// is stored as ".cpp".
		int position = name.lastIndexOf('.');
		String nameOrExtension = (position < 0 || position == (name.length() - 1)) ? name
				: name.substring(position);

		return fMap.put(nameOrExtension, type);
	}

	/**
	 * Add a mapping between 'nameOrExtension' and 'type'.
	 * 
	 * @param nameOrExtension
	 * @param type
	 * @return The old CdtFileType associated with the 'nameOrExtension'.
	 */
	public CdtFileType put(String nameOrExtension, CdtFileType type) {
		if (nameOrExtension == null || type == null) {
			return null;
		}

		return fMap.put(nameOrExtension, type);
	}

	/**
	 * Searches all names in the map which where previously associated with 'ft'.
	 * 
	 * @param ft
	 * @return A set of names.
	 */
	public Set<String> computeNames(CdtFileType ft) {
		final Set<String> result = new HashSet<String>();
		fMap.forEach((nameOrExt, cdtFileType) -> {
			if (cdtFileType == ft && nameOrExt != null && !nameOrExt.isEmpty()) {
				// Keys without a leading dot are file names; empty keys are skipped by both
				// compute methods.
				if (nameOrExt.charAt(0) != '.') {
					result.add(nameOrExt);
				}
			}
		});
		return result;
	}

	/**
	 * Searches all extensions in the map which where previously associated with
	 * 'ft'.
	 * 
	 * @param ft
	 * @return A set of file extensions (without the 'dot').
	 */
	public Set<String> computeExtensions(CdtFileType ft) {
		final Set<String> result = new HashSet<String>();
		fMap.forEach((nameOrExt, cdtFileType) -> {
			if (cdtFileType == ft && nameOrExt != null && !nameOrExt.isEmpty()) {
				if (nameOrExt.charAt(0) == '.') {
					// The leading dot is stripped, so ".cpp" is returned as "cpp".
					result.add(nameOrExt.substring(1));
				}
			}
		});
		return result;
	}

	public boolean isEmpty() {
		return fMap.isEmpty();
	}
}
