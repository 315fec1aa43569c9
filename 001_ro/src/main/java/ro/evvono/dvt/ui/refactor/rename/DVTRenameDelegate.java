/*
 * Abstract rename delegate that only passes the refactor info and the hierarchy flag on to its
 * common base.
 */
package ro.evvono.dvt.ui.refactor.rename;

public abstract class DVTRenameDelegate extends DVTRenameDelegateCommon{


    protected DVTRenameDelegate(DVTRenameRefactorInfo refactorInfo, boolean hasHierarchy) {
        super(refactorInfo, hasHierarchy);
    }
    
   
}
