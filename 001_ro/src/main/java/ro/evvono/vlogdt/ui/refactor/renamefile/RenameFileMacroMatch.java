/*
 * Handles a reference to the renamed file that sits inside a macro call, where the path is not
 * rewritten. getChange instead inserts a comment at the match offset naming the old and new last
 * segments. It returns that insert edit in a group under the inside-macro category, so the user
 * can fix the call by hand.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class RenameFileMacroMatch extends RenameFileMatch {

	private static final String COMMENT_FORMAT = " FIXME: Rename '%s' to '%s' inside the macro call below";
	private String oldNameLastSegment;

	public RenameFileMacroMatch(IFile includingFile, IRegion region, String oldNameLastSegment) {
		super(includingFile, region);
		this.oldNameLastSegment = oldNameLastSegment;
	}

	public CategorizedTextEditGroup getChange(final VlogTextFileChange textFileChange, String projectRelativeNewName,
			String newName) {
		GroupCategorySet gcs = new GroupCategorySet(RfGUIReferencesUtils.INSIDE_MACRO_CALL_MATCH);
		// Only the last segment is reported, e.g. new name dir/new.v puts new.v in the comment
		// text.
		String lastSegment = Path.fromOSString(projectRelativeNewName).lastSegment();
		String comment = String.format(COMMENT_FORMAT, oldNameLastSegment, lastSegment);
		String editGroupName = String.format("%s [%s]", getElement().getName(), "Inside Macro");
		InsertEdit insertEdit = RfReferencesUtils.createComment(getElement(), getOffset(), comment, null);
		textFileChange.addEdit(insertEdit);
		return new CategorizedTextEditGroup(editGroupName, insertEdit, gcs);
	}
}
