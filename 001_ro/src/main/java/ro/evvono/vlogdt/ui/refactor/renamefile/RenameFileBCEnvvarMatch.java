/*
 * Builds the edit for a build configuration match where only the last path segment of the token
 * text is swapped for the new file name, and any leading directory part of the token stays as
 * written. getChange creates a replace edit over the match, adds it to the text file change, and
 * returns it in a group under the build configuration category.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class RenameFileBCEnvvarMatch extends RenameFileBCMatch {

	public RenameFileBCEnvvarMatch(IFile includingFile, IRegion region, BuildConfigProperty property,
			Invocation invocation) {
		super(includingFile, region, property, invocation);
	}

	public CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange, String projectRelativeNewName,
			String newName) {
		GroupCategorySet gcs = new GroupCategorySet(INSIDE_BUILD_CONFIG_MATCH);
		String editGroupName = String.format("%s [%s]", getElement().getName(), INSIDE_BUILD_CONFIG);
		// update the line by replacing the last segment with lastSegment
		String replacement = Path.fromOSString(getToken().getText()).removeLastSegments(1)
				.append(Path.fromOSString(projectRelativeNewName).lastSegment()).toOSString();
		ReplaceEdit replaceEdit = new ReplaceEdit(getOffset(), getLength(), replacement);
		textFileChange.addRegionEdit(replaceEdit, new Region(0, getLength()));
		return new CategorizedTextEditGroup(editGroupName, replaceEdit, gcs);
	}

}
