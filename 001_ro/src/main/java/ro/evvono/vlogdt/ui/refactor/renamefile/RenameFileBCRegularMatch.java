/*
 * Builds the edit for a plain build configuration match: the matched text is replaced outright
 * with the path from computeBCNewName. Absolute entries stay absolute, and relative entries are
 * made relative to the first matching root. The replace edit is added to the text file change and
 * grouped under the build configuration category.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class RenameFileBCRegularMatch extends RenameFileBCMatch {

	public RenameFileBCRegularMatch(IFile includingFile, IRegion region, BuildConfigProperty property,
			Invocation invocation) {
		super(includingFile, region, property, invocation);
	}

	public CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange, String projectRelativeNewName,
			String newName) {
		GroupCategorySet gcs = new GroupCategorySet(INSIDE_BUILD_CONFIG_MATCH);
		String editGroupName = String.format("%s [%s]", getElement().getName(), INSIDE_BUILD_CONFIG);
		// update the line with replacement
		String replacement = computeBCNewName(projectRelativeNewName);
		// No edit or group is produced when the new name has no last segment.
		if (replacement == null) {
			return null;
		}
		ReplaceEdit replaceEdit = new ReplaceEdit(getOffset(), getLength(), replacement);
		textFileChange.addRegionEdit(replaceEdit, new Region(0, getLength()));
		return new CategorizedTextEditGroup(editGroupName, replaceEdit, gcs);
	}
}
