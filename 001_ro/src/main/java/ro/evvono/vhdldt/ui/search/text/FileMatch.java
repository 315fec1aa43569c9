/*
 * Builds search matches over a file region by passing every argument to BaseFileMatch; the shorter
 * constructors fill in the last two flags as false for visible and true for inScope.
 */
package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;

public class FileMatch extends BaseFileMatch {

	public FileMatch(IFile file, int offset, int length, boolean isPositiveHit, boolean visible, boolean inScope) {
		super(file, offset, length, isPositiveHit, visible, inScope);
	}

	public FileMatch(IFile file, int offset, int length,
			boolean isPositiveHit, LineElement lineElement, boolean visible, boolean inScope) {
		super(file, offset, length, isPositiveHit, lineElement, visible, inScope);
	}
	
	/**
	 * Passes isAccess on as the positive-hit flag of the first constructor.
	 */
	public FileMatch(IFile file, int offset, int length, boolean isAccess) {
		this(file, offset, length, isAccess, false, true);
	}

	public FileMatch(IFile file, int offset, int length, boolean isPositive,
			LineElement lineElement) {
		super(file, offset, length, isPositive, lineElement, false, true);
	}
}
