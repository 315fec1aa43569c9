/*
 * Base for menu command delegates that turns off a fixed group of commands: each override here
 * returns false for any wrapper, so subclasses get these commands as unavailable and must override
 * again to enable one, while the element-based checks come from AMenuCommandDelegateCommon.
 */
package ro.evvono.dvt.ui.actions;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Still abstract: the per-element checks declared in AMenuCommandDelegateCommon are left to
 * subclasses.
 */
public abstract class AMenuCommandDelegate extends AMenuCommandDelegateCommon 
{
    
    @Override
    public boolean canAddToWatch(IDVTElementWrapper obj)
    {
        return false;
    }
    
    @Override
    public boolean canEdit(IDVTElementWrapper obj)
    {
        return false;
    }
    
    @Override
    public boolean canPreview(IDVTElementWrapper obj)
    {
        return false;
    }

    @Override
    public boolean canGoToParent(IDVTElementWrapper wrapper)
    {
        return false;
    }

    @Override
    public boolean canLink(IDVTElementWrapper wrapper)
    {
        return false;
    }

    @Override
    public boolean canOpenIn(IDVTElementWrapper wrapper, String viewId)
    {
        return false;
    }
    
    @Override
    public boolean canCopyName(IDVTElementWrapper wrapper)
    {
        return false;
    }

    @Override
    public boolean canBookmark(IDVTElementWrapper wrapper)
    {
        return false;
    }
    
    /**
     * newName is ignored; renaming is refused whatever the name.
     */
    @Override
    public boolean canRenameTo (IDVTElementWrapper wrapper, String newName) 
    {
        return false;
    }

    @Override
    public boolean canExpandAll(IDVTElementWrapper wrapper)
    {
        return false;
    }
    
    @Override
    public boolean canFold(IDVTElementWrapper wrapper)
    {
        return false;
    }
    
    @Override
    public boolean canUnfold(IDVTElementWrapper wrapper)
    {
        return false;
    }

    /**
     * Stepping, skipping and ignoring are likewise refused for any wrapper.
     */
    @Override
    public boolean canStep(IDVTElementWrapper wrapper)
    {
        return false;
    }
    
    @Override
    public boolean canSkip(IDVTElementWrapper wrapper)
    {
        return false;
    }
    
    @Override
    public boolean canIgnore(IDVTElementWrapper wrapper)
    {
        return false;
    }

}
