/*
 * Holds, without setters, the package name, library name and element path attached to a problem.
 */
package ro.evvono.dvt.model.problems;

import ro.evvono.dvt.model.reflection.RfElementPath;

/**
 * Package, library and element path a problem belongs to.
 *  
 */
public class LibraryPackageScope {
	private String packageName;
	private String libraryName;
	private RfElementPath elementPath;

	public LibraryPackageScope(String pkgName, String lbName, RfElementPath path) {
		this.packageName = pkgName;
		this.libraryName = lbName;
		// A null path becomes RfElementPath.UNKNOWN_ELEMENT_PATH, so getElementPath never returns
		// null; both names are kept as given, null included.
		this.elementPath = (path == null) ? RfElementPath.UNKNOWN_ELEMENT_PATH : path;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public RfElementPath getElementPath() {
		return elementPath;
	}

}
