package org.eclipse.cdt.internal.core.pdom.dom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexInclude;

/**
 * Stand-in for Eclipse CDT's PDOMFile (org.eclipse.cdt.core, not on Maven Central): a file of a
 * project's C index with its #include directives.
 */
public class PDOMFile implements IIndexFile {

	private final IIndexFileLocation fLocation;
	private final List<PDOMInclude> fIncludes = new ArrayList<>();
	private boolean fIncludesKnown;

	public PDOMFile(IIndexFileLocation location) {
		fLocation = location;
	}

	@Override
	public IIndexFileLocation getLocation() {
		return fLocation;
	}

	@Override
	public IIndexInclude[] getIncludes() {
		return fIncludes.toArray(new IIndexInclude[fIncludes.size()]);
	}

	/**
	 * @return true once the includes of one inclusion of the file were recorded
	 */
	public boolean hasIncludesRecorded() {
		return fIncludesKnown;
	}

	public void setIncludes(List<PDOMInclude> includes) {
		fIncludes.clear();
		fIncludes.addAll(includes);
		fIncludesKnown = true;
	}

	@Override
	public String toString() {
		return String.valueOf(fLocation);
	}
}
