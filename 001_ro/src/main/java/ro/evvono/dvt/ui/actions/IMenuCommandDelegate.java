/*
 * Yes/no queries that tell whether each menu command applies to a wrapped element; some also take
 * the id of a view or of a command. Here AMenuCommandDelegateCommon answers the element-based
 * ones, such as creating a child, showing details or properties, opening in a view and showing the
 * hierarchy, from the named element behind the wrapper, and AMenuCommandDelegate answers false to
 * a fixed group, such as edit, preview, fold and step.
 */
package ro.evvono.dvt.ui.actions;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface IMenuCommandDelegate
{
    
    public boolean canExpand(IDVTElementWrapper obj);
    
    public boolean canCollapse(IDVTElementWrapper obj);
    
    public boolean canRename(IDVTElementWrapper obj);
    
    public boolean canDelete(IDVTElementWrapper obj);
    
    public boolean canShowInDesignView(IDVTElementWrapper obj, String viewId);
    
    public boolean canNavigateToDefinition(IDVTElementWrapper obj);
    
    /**
     * AMenuCommandDelegate refuses this for any wrapper.
     */
    public boolean canAddToWatch(IDVTElementWrapper obj);
    
    public boolean canRemoveFromWatch(IDVTElementWrapper obj);
    
    public boolean canCloseView(IDVTElementWrapper obj, String viewId);
    
    public boolean canCopyPath(IDVTElementWrapper obj);
    
    public boolean canPasteValue(IDVTElementWrapper obj);
    
    public boolean canShowSource(IDVTElementWrapper obj);
    
    public boolean canShowLog(IDVTElementWrapper obj);
    
    public boolean canFilter(IDVTElementWrapper obj);
    
    public boolean canActivateView(IDVTElementWrapper obj, String viewId);
    
    public boolean canSelectAll(IDVTElementWrapper obj);
    
    public boolean canRefresh(IDVTElementWrapper obj);
    
    public boolean canExport(IDVTElementWrapper obj);
    
    public boolean canImport(IDVTElementWrapper obj);
    
    public boolean canSort(IDVTElementWrapper obj);
    
    public boolean canToggleGrouping(IDVTElementWrapper obj);
    
    public boolean canTrace(IDVTElementWrapper obj);
    
    public boolean canBreak(IDVTElementWrapper obj);
    
    public boolean canRunWithArgs(IDVTElementWrapper obj, String cmdId);
    
    public boolean canHighlight(IDVTElementWrapper obj, String cmdId);
    
    public boolean canReveal(IDVTElementWrapper obj);
    
    public boolean canMoveUp(IDVTElementWrapper obj);
    
    public boolean canMoveDown(IDVTElementWrapper obj);
    
    public boolean canDuplicate(IDVTElementWrapper obj);
    
    public boolean canRevert(IDVTElementWrapper obj);
    
    
    
    public boolean canCreateChild(IDVTElementWrapper wrapper);
    
    public boolean canEdit(IDVTElementWrapper wrapper);
    
    /**
     * AMenuCommandDelegateCommon always refuses register blocks and wrappers without a project.
     */
    public boolean canShowDetails(IDVTElementWrapper wrapper);
    
    public boolean canPreview(IDVTElementWrapper wrapper);
    
    /**
     * AMenuCommandDelegateCommon ties this to canRemoveElement.
     */
    public boolean canShowProperties(IDVTElementWrapper wrapper);
    
    public boolean canGoToParent(IDVTElementWrapper wrapper);
    
    public boolean canLink(IDVTElementWrapper wrapper);
    
    /**
     * AMenuCommandDelegate refuses this for any view id.
     */
    public boolean canOpenIn(IDVTElementWrapper wrapper, String viewId);
    
    /**
     * AMenuCommandDelegateCommon accepts only the lazy design hierarchy view id here.
     */
    public boolean canOpenInView(IDVTElementWrapper wrapper, String viewId);
    
    public boolean canSelectInTree(IDVTElementWrapper wrapper);
    
    public boolean canCopyName(IDVTElementWrapper wrapper);
    
    public boolean canBookmark(IDVTElementWrapper wrapper);
    
    /**
     * AMenuCommandDelegate refuses this whatever the new name.
     */
    public boolean canRenameTo(IDVTElementWrapper wrapper, String newName);
    
    /**
     * AMenuCommandDelegateCommon answers through isSupportedElement, false by default.
     */
    public boolean canShowHierarchy(IDVTElementWrapper wrapper);
    
    public boolean canExpandAll(IDVTElementWrapper wrapper);
    
    public boolean canFold(IDVTElementWrapper wrapper);
    
    public boolean canUnfold(IDVTElementWrapper wrapper);
    
    public boolean canStep(IDVTElementWrapper wrapper);
    
    public boolean canSkip(IDVTElementWrapper wrapper);
    
    public boolean canIgnore(IDVTElementWrapper wrapper);
    
    public boolean canSetBreakpoint(IDVTElementWrapper treeViewerWrapper);
    
    public boolean canWatch(final IDVTElementWrapper obj);
    
    public boolean canPlot(final IDVTElementWrapper obj);
    
    public boolean canSave(final IDVTElementWrapper obj);
    
    public boolean canLoad(final IDVTElementWrapper obj);
    
    public boolean canValidate (final IDVTElementWrapper obj);
    
    
    
}
