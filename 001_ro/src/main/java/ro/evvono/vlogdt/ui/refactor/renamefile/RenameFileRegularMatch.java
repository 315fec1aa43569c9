/*
 * Handles an ordinary reference to the renamed file: getChange replaces the whole matched text
 * with newName, adds the replace edit to the text file change, and returns it in an uncategorized
 * group named after the including file.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class RenameFileRegularMatch extends RenameFileMatch {

	public RenameFileRegularMatch(IFile includingFile, IRegion region) {
		super(includingFile, region);
	}

	public CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange, String projectRelativeNewName,
			String newName) {
		GroupCategorySet gcs = GroupCategorySet.NONE;
		// Replace the whole path in the string with newName
		ReplaceEdit replaceEdit = new ReplaceEdit(getOffset(), getLength(), newName);
		textFileChange.addRegionEdit(replaceEdit, new Region(0, getLength()));
		return new CategorizedTextEditGroup(getElement().getName(), replaceEdit, gcs);
	}
}
