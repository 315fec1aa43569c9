/*
 * Rename delegate that always passes false as wholeWorkspaceAction to the parent constructor.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;

public class VlogRenameAcrossDesignHierarchyDelegate extends VlogRenameDelegate
{
	public VlogRenameAcrossDesignHierarchyDelegate(DVTRenameRefactorInfo info)
	{
		super(info, false);
	}

}
