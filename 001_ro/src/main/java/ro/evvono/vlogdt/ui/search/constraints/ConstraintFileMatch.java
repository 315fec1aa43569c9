/*
 * Search match for a range in a file, carrying its line element; the constructor forwards file,
 * offset, length, possible-match flag and line element to the superclass.
 */
package ro.evvono.vlogdt.ui.search.constraints;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

public class ConstraintFileMatch extends FileMatch {

	public ConstraintFileMatch(IFile element, int offset, int length, boolean possibleMatch, LineElement lineEntry, String filterType) {
		super(element, offset, length, possibleMatch, lineEntry);
	}
	
}
