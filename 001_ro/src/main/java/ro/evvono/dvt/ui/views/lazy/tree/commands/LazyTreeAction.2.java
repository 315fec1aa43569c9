package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.Arrays;
import java.util.List;

/**
 * List of supported actions which use the command pattern
 *
 */
public enum LazyTreeAction {

	/**
	 * UPDATE_VIEW and REVEAL_IN_VIEW list RESIZE as the action to cancel, while SHOW_ALL_TOPS,
	 * RESET_FOR_TOP and QUICK_SEARCH_GO_TO_ELEMENT list every constant, themselves included.
	 */
	UPDATE_LABELS, UPDATE_VIEW {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(RESIZE);
		}
	},
	CLEAN, CLEAN_SOFT, CLEAR_CACHE, COLLAPSE_ALL, COLLAPSE, EXPAND_ALL, EXPAND, 
	SEARCH, RESIZE, 
	MOUSE_WHEEL, SLIDER_DRAG,
	ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, SET_SELECTION, SET_MULTIPLE_SELECTION,
	GO_TO_START_OF_TREE, GO_TO_END_OF_TREE,
	SET_VIEW_SIZE, 
	REVEAL_IN_VIEW {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(RESIZE);
		}
	},
	PREPEND_LIBRARY, PREPEND_PACKAGE, HIDE_GENERATES, SHOW_ONLY_FILES_WITH_ERRORS, SHOW_BUILD_CONFIG_ARG_FILES,
	SHOW_ALL_TOPS {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
		
	},
	RESET_FOR_TOP {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
		
	},
	
	QUICK_SEARCH_GO_TO_ELEMENT {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
	}; 
	
	/**
	 * The action descriptors from which to cancel this action
	 */
	List<LazyTreeAction> actionsToCancel;
	
	/**
	 * Constants that do not override this keep actionsToCancel null, so getActionsToCancel returns
	 * null for them and calls this hook again on every request.
	 */
	protected void populateActionToCancel() {}
	
	protected void setActionToCancel(LazyTreeAction ... actions) {
		// Null or empty input leaves the current list untouched instead of storing an empty list.
		if (actions == null || actions.length == 0) return;
		actionsToCancel = Arrays.asList(actions);
	}

	/**
	 * The list is filled on the first call rather than in a constructor, because values() cannot
	 * be used while the enum constants are still being built.
	 */
	public List<LazyTreeAction> getActionsToCancel() {
		if (actionsToCancel == null) {
			populateActionToCancel();
		}
		return actionsToCancel;
	}

	
}
