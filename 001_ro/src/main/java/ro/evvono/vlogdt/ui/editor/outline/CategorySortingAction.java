package ro.evvono.vlogdt.ui.editor.outline;

/**
 * Sorting hooks that deliberately do nothing.
 */
public class CategorySortingAction {

	protected void applySorting(boolean sort) {}

	public void setSorting(boolean sort) {}
}
