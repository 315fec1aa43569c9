/*
 * A file match for a constraint hit; the scopeName constructor argument is not kept, so only the
 * FileMatch fields are stored.
 */
package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.edt.base.ui.search.text.FileMatch;

public class ConstraintFileMatch extends FileMatch {

	public ConstraintFileMatch(IFile file, int offset, int length, boolean isWriteAccess, LineElement lineElement, String scopeName) {
		super(file, offset, length, isWriteAccess, lineElement);
	}

}
