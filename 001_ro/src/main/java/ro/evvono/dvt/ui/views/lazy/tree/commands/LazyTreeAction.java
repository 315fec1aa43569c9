package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.Arrays;
import java.util.List;

/**
 * Enum describing the actions that can be performed on a lazy tree.
 * <p>
 * An action can list which actions it must cancel.
 *
 * @see LazyTreeCommand
 */
public enum LazyTreeAction {
    /**
     * Update the labels of the tree items with a cached image and text
     */
    UPDATE_LABELS,
    /**
     * For each visible tree item in the tree, set its data with the
     * corresponding node path.
     */
    UPDATE_VIEW {

	// A pending resize is cancelled because refreshing the visible items replaces its work.
	@Override
	protected void populateActionToCancel() {
	    setActionToCancel(RESIZE);
	}
    },
    /**
     * Hard clean. That means delete it's elements and dispose all of their
     * resources
     */
    CLEAN,
    /**
     * Soft clean. The element are only destroyed, the resources remain linked
     */
    CLEAN_SOFT,
    /**
     * Clears the cache which contain objects used for optimization
     */
    CLEAR_CACHE,
    /**
     * Collapse all the elements of the tree.
     */
    COLLAPSE_ALL,
    /**
     * Collapse selected element to which the path denotes.
     */
    COLLAPSE,
    /**
     * Expand all the elements of the tree.
     */
    EXPAND_ALL,
    /**
     * Expand selected element to which the path denotes.
     */
    EXPAND,
    SEARCH,
    /**
     * Action triggered when the tree composite has been resized.
     */
    RESIZE,
    /**
     * Fine scroll, triggered by mouse wheel events
     */
    MOUSE_WHEEL,
    /**
     * Coarse page scroll, triggered by dragging the vertical slider
     */
    SLIDER_DRAG,
    /**
     * Moves one line up, toward element's parent
     */
    ARROW_UP,
    /**
     * Moves one line down, toward element's first child
     */
    ARROW_DOWN,
    /**
     * Moves the entire view towards element's parent
     */
    PAGE_UP,
    /**
     * Moves the entire view towards element's first child
     */
    PAGE_DOWN,
    /**
     * Sets the selected elements using paths.
     */
    SET_SELECTION,
    /**
     * Sets the selected elements using paths for multiple instances.
     */
    SET_MULTIPLE_SELECTION,
    /**
     * Displays the first rows of the tree
     */
    GO_TO_START_OF_TREE,
    /**
     * Displays the last rows of the tree
     */
    GO_TO_END_OF_TREE,
    /**
     * Adjust the areas that are not used by the tree and set to occupy only
     * these areas
     */
    SET_VIEW_SIZE,
    /**
     * Automatically expands all elements to which a path denotes, on down each
     * level.
     */
    REVEAL_IN_VIEW {

	// Revealing a path moves the view, so a queued resize is cancelled like in UPDATE_VIEW.
	@Override
	protected void populateActionToCancel() {
	    setActionToCancel(RESIZE);
	}
    },
    /**
     * Prepend a library path to library tree path
     */
    PREPEND_LIBRARY,
    /**
     * Prepend a library path to package tree path
     */
    PREPEND_PACKAGE,
    /**
     * Hide generates from instance hierarchy
     */
    HIDE_GENERATES,
    /**
     * Show only files with errors in File Hierarchy
     */
    SHOW_ONLY_FILES_WITH_ERRORS,
    /**
     * Show only top files used in Show Build Configuration Dialog
     */
    SHOW_BUILD_CONFIG_ARG_FILES,
    /**
     * Show all top of a certain type from verification hierarchy
     */
    SHOW_ALL_TOPS {

	@Override
	protected void populateActionToCancel() {
	    // values() returns a fresh array each call, so the list is not shared with other
	    // constants.
	    setActionToCancel(LazyTreeAction.values());
	}
    },
    /**
     * Reset for top of a certain type
     */
    RESET_FOR_TOP {

	@Override
	protected void populateActionToCancel() {
	    setActionToCancel(LazyTreeAction.values());
	}
    },
    /**
     * Quick search goes to element
     */
    QUICK_SEARCH_GO_TO_ELEMENT {

	@Override
	protected void populateActionToCancel() {
	    setActionToCancel(LazyTreeAction.values());
	}
    };

    /**
     * Filled lazily on the first call to getActionsToCancel; stays null for constants that do not
     * override populateActionToCancel, so callers must accept a null list.
     */
    List<LazyTreeAction> actionsToCancel;

    protected void populateActionToCancel() {
	// The actions that will be overridden are the exception and do not have
	// to fill the list
    }

    /**
     * An empty or null argument leaves the field null, so populateActionToCancel runs again on the
     * next getActionsToCancel call.
     */
    protected void setActionToCancel(LazyTreeAction... actionsToCancel) {
	if (actionsToCancel == null || actionsToCancel.length == 0)
	    return;
	// Arrays.asList gives a fixed-size list backed by the argument array; adding to or removing
	// from it throws.
	this.actionsToCancel = Arrays.asList(actionsToCancel);
    }

    /**
     * Returns null when the action cancels nothing. For SHOW_ALL_TOPS, RESET_FOR_TOP and
     * QUICK_SEARCH_GO_TO_ELEMENT the list holds every constant, including the action itself.
     */
    public List<LazyTreeAction> getActionsToCancel() {
	if (actionsToCancel == null) {
	    populateActionToCancel();
	}
	return actionsToCancel;
    }
}
