package ro.evvono.vhdldt.ui.refactor.rename;

import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;

/**
 * VHDL rename delegate.
 */
public class VhdlRenameDelegate extends VhdlRenameDelegateCommon {

	/**
	 * @param parent
	 *            parent refactor info
	 * @param useScopeInfo
	 *            use scope info
	 */
	public VhdlRenameDelegate(DVTRenameRefactorInfo parent, boolean useScopeInfo) {
		super(parent, useScopeInfo);
	}

	/**
	 * Connection edits are tracked through the given region, and only possible matches are given a
	 * category.
	 */
	public void addEdit(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String newConnection, String matchString, IRegion track) {
		ReplaceEdit replaceEdit = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), newConnection);

		textFileChange.addEditRegion(replaceEdit, track);

		GroupCategorySet gcs = fileMatch.isInScope() ? POTENTIAL_MATCH_SET : GroupCategorySet.NONE;
		TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange, new CategorizedTextEditGroup(matchString, replaceEdit, gcs));
		textFileChange.addTextEditChangeGroup(textEditChangeGroup);
	}

	/**
	 * Adds a replace edit to the textFileChange and registers it in a change
	 * group as a semantic change.
	 * 
	 * @param inComments
	 *            in comments
	 */
	@Override
	protected void addEdit(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String newConnection,
			String matchString, IRegion track, boolean inComments) {
		ReplaceEdit replaceEdit = new ReplaceEdit(fileMatch.getOffset(), fileMatch.getLength(), newConnection);
		// Unlike the other overload, the track region is ignored and the edit is added without
		// tracking.
		textFileChange.addEdit(replaceEdit);

		GroupCategorySet gcs;
		// Always a semantic change here; any separate handling for comments is left to
		// addEditGroup through inComments.
		gcs = SEMANTIC_CHANGES_SET;
		addEditGroup(textFileChange, fileMatch, matchString, inComments, replaceEdit, gcs);
	}

}
