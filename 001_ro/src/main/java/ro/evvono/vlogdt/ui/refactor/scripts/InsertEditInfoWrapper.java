package ro.evvono.vlogdt.ui.refactor.scripts;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.InsertEdit;

/**
 * One annotation insert of a script refactoring: the edit, the file it goes into, the text that
 * names the match in the preview and whether the match is only a potential one.
 */
public class InsertEditInfoWrapper {

	private final InsertEdit fInsertEdit;
	private final IFile fFile;
	private final String fMatchString;
	private final boolean fPotentialMatch;

	/**
	 * No argument is checked. Null values are stored as given and returned by the getters.
	 */
	public InsertEditInfoWrapper(InsertEdit insertEdit, IFile file, String matchString, boolean potentialMatch) {
		fInsertEdit = insertEdit;
		fFile = file;
		fMatchString = matchString;
		fPotentialMatch = potentialMatch;
	}

	public InsertEdit getInsertEdit() {
		return fInsertEdit;
	}

	public IFile getFile() {
		return fFile;
	}

	public String getMatchString() {
		return fMatchString;
	}

	public boolean isPotentialMatch() {
		return fPotentialMatch;
	}
}
