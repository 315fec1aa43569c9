/*
 * Rename delegate whose edits replace each match's offset and length with the new name; the old
 * name and the reference flag are not used.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;

/**
 * 
 * This delegate performs rename refactor by replacing each match with the new name.
 * 
 */
public class VlogRenameDelegate extends VlogRenameDelegateCommon
{
	public VlogRenameDelegate(DVTRenameRefactorInfo info, boolean wholeWorkspaceAction)
	{
		super(info, wholeWorkspaceAction);
	}

	@Override
	public void applyMatch(DVTTextFileChange change, BaseFileMatch match, String newFinalName, String oldFinalName, IRegion noDesignUnit,
			boolean isReference)
	{
		change.addRegionEdit(new ReplaceEdit(match.getOffset(), match.getLength(), newFinalName), noDesignUnit);
	}
	/**
	 * Highlights go through applyMatch with isReference false, so a highlight produces the same
	 * replace edit as an applied match.
	 */
	@Override
	public void addHighlight(DVTTextFileChange change, BaseFileMatch match, String newFinalName, String oldFinalName, IRegion noDesignUnit)
	{
		applyMatch(change, match, newFinalName, oldFinalName, noDesignUnit, false);
	}
	
	/**
	 * Returns null rather than a RefactoringStatus, so callers receive no status object from this
	 * delegate.
	 */
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) 
	{
		return null;
	}
}
