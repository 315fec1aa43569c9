package ro.evvono.dvt.ui.refactor.rename;

/**
 * The page of the rename across the design hierarchy (a port or signal renamed in the instances
 * connected to it); it is opened from the hierarchy, not from an editor.
 */
public class DVTRenameAcrossDesignHierarchyPreferencesPage extends DVTRenamePreferencesPage {

	public DVTRenameAcrossDesignHierarchyPreferencesPage(String name, DVTRenameRefactorInfo refactorInfo) {
		// There is no editor, so getEditor returns null for this page.
		super(name, refactorInfo, null);
	}
}
