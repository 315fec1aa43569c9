package org.eclipse.cdt.internal.core.pdom.dom;

import org.eclipse.cdt.core.index.IIndexInclude;

/**
 * Stand-in for Eclipse CDT's PDOMInclude (org.eclipse.cdt.core, not on Maven Central): an #include
 * directive, the name written in it and where that name stands.
 */
public class PDOMInclude implements IIndexInclude {

	private final String fFullName;
	private final int fNameOffset;
	private final int fNameLength;
	private final PDOMFile fIncluded;

	public PDOMInclude(String fullName, int nameOffset, int nameLength, PDOMFile included) {
		fFullName = fullName;
		fNameOffset = nameOffset;
		fNameLength = nameLength;
		fIncluded = included;
	}

	@Override
	public String getFullName() {
		return fFullName;
	}

	@Override
	public int getNameOffset() {
		return fNameOffset;
	}

	@Override
	public int getNameLength() {
		return fNameLength;
	}

	/**
	 * @return the file the directive brings in
	 */
	public PDOMFile getIncludedFile() {
		return fIncluded;
	}

	@Override
	public String toString() {
		return "#include " + fFullName;
	}
}
