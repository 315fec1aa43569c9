package ro.evvono.vhdldt.ui.editor.outline;

/* provide functionality by override this class */

public class CategorySortingAction {
	
	/**
	 * Does nothing here; subclasses supply the behavior.
	 */
	protected void applySorting(boolean _order) {
		
	}
	
	protected void applyCategories(boolean _isChecked) {
		
	}

}
