/*
 * Fixed set of labelled location kinds; the package-private constructor keeps any new kind inside
 * this package.
 */
package org.eclipse.core.filebuffers;

public final class LocationKind {
	public static final LocationKind NORMALIZE = new LocationKind("normalize");
	public static final LocationKind IFILE = new LocationKind("IFile");

	private final String label;

	LocationKind(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
