/*
 * Finds diagram objects whose search text matches a query and steps through them in reading order.
 * Setting a query walks the canvas tree from the editor's root object, collects the matching
 * DSearchable objects, sorts them by position and marks each as a match. The next and previous
 * steps then move a single current highlight through that sorted list, wrapping at either end.
 * Subclasses supply the editor, the matches list and the callbacks that report new results, a
 * changed current index, and whether a pass should stop early. Two parallel flows exist: query
 * with refresh, and searchText with refreshMatches, each with its own callbacks.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.Comparator;
import java.util.List;
import org.eclipse.swt.graphics.Rectangle;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.ui.views.ViewsUtils;

/**
 * Common methods and logic for the diagram search functionality.
 */
public abstract class DSearchManagerCommon {


    /**
     * Orders matches top to bottom, then left to right, on a grid of 150-pixel cells, so objects
     * on roughly the same row read left to right. For example, an object at x=900, y=140 is in row
     * 0 and sorts before one at x=10, y=160 in row 1. Two objects in the same cell fall back to
     * exact y, then exact x, and equal positions compare as 0.
     */
    protected static final Comparator<DSearchable> positionComparator = new Comparator() {
        private static final int cellSize = 150;

        public int compareByPosition(DSearchable x, DSearchable y) {
            Rectangle xBounds = ((DObject) x).getBounds();
            Rectangle yBounds = ((DObject) y).getBounds();

            int xRow = xBounds.y / cellSize;
            int yRow = yBounds.y / cellSize;

            int cmp = Integer.compare(xRow, yRow);
            if(cmp != 0) {
                return cmp;
            }

            int xCol = (xBounds.x / cellSize);
            int yCol = yBounds.x / cellSize;

            cmp = Integer.compare(xCol, yCol);
            if(cmp != 0) {
                return cmp;
            }

            cmp = Integer.compare(xBounds.y, yBounds.y);
            if(cmp != 0) {
                return cmp;
            }

            cmp = Integer.compare(xBounds.x, yBounds.x);
            if(cmp != 0) {
                return cmp;
            }

            return cmp;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareByPosition((DSearchable) arg0, (DSearchable) arg1);
        }
    };

    protected DDiagramEditor editor;

    /**
     * Sorted matches of the last search; it is dereferenced without a null check, so the subclass
     * must assign it before any search method runs.
     */
    protected List<DSearchable> matches;

    /**
     * Position of the current match in matches, or -1 when no match is current.
     */
    protected int currentIndex;

    protected String query;

    public DDiagramEditor getEditor() {
        return editor;
    }

    /**
     * Depth-first walk: an object is tested first and, if it is a group, each child is visited
     * after it, so a searchable group and its matching children are all added. Null search text is
     * skipped, and the text is trimmed before matching.
     */
    protected void collectMatches(DObject object, String query, List<DSearchable> matches) {
        if(object instanceof DSearchable) {
            String text = ((DSearchable) object).getSearchText();
            if((text != null) && ViewsUtils.matches(ViewsUtils.createMatcher(query, true, false), text.trim())) {
                matches.add((DSearchable) object);
            }
        }

        if(object instanceof DGroup) {
            List<DObject> children = ((DGroup) object).getChildren();
            if(children != null) {
                for(DObject d : children) {
                    collectMatches(d, query, matches);
                }
            }
        }
    }

    protected void selectPrevious() {
        if(matches.isEmpty()) {
            return;
        }
        // Wraps backwards: with no current match (-1), or at index 0, it goes to the last match.
        int prevIdx = currentIndex <= 0 ? matches.size() - 1 : currentIndex - 1;
        highlightIndex(prevIdx);
    }

    protected void selectNext() {
        if(matches.isEmpty()) {
            return;
        }

        // Wraps forwards: from the last match it goes to 0, and from -1 it also lands on 0, which
        // is how a fresh search reaches its first match.
        int nextIdx = currentIndex >= matches.size() - 1 ? 0 : currentIndex + 1;
        highlightIndex(nextIdx);
    }

    protected void setQuery(String query) {
        // An unchanged query does nothing; the argument must not be null, while the stored query
        // may still be null before the first call.
        if(query.equals(this.query)) {
            return;
        }
        this.query = query;
        refresh();
    }

    /**
     * Demotes the old current match back to a plain match before promoting the new one, so only
     * the new index carries the current highlight; onIndexChanged runs even when the index is
     * unchanged.
     */
    private void highlightIndex(int idx) {
        if(idx != currentIndex) {
            if(currentIndex != -1) {
                matches.get(currentIndex).setHighlight(DSearchable.Highlight.MATCH);
            }
            if(idx != -1) {
                matches.get(idx).setHighlight(DSearchable.Highlight.CURRENT_MACH);
            }
            currentIndex = idx;
        }
        onIndexChanged();
    }

    protected void refresh() {

        // If cancelled while clearing, the method returns before matches and currentIndex are
        // reset and without calling onResultsChanged.
        for(DSearchable s : matches) {
            if(isCancelled()) {
                return;
            }
            s.setHighlight(DSearchable.Highlight.NONE);
        }

        matches.clear();
        // Resetting to -1 lets the optional jump below select index 0 through selectNext.
        currentIndex = -1;

        if(!query.isEmpty()) {
            DObject canvas = editor.getCanvas().getRootObject();

            if(canvas != null) {
                collectMatches(canvas, query, matches);
                matches.sort(positionComparator);

                for(DSearchable s : matches) {
                    if(isCancelled()) {
                        return;
                    }
                    s.setHighlight(DSearchable.Highlight.MATCH);
                }
            }
        }

        onResultsChanged();

        // This flow reads the jump preference from the LS preference store, whereas refreshMatches
        // reads it from the plugin's main preference store.
        if(DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("diagram.search_jump_to_first_match")) {
            selectNext();
        }
    }

    /**
     * Called when index changes
     */
    protected abstract void onIndexChanged();

    /**
     * Called when result set changes
     */
    protected abstract void onResultsChanged();

    /**
     * Called on each loop, to allow cancelation of highlight process
     */
    protected abstract boolean isCancelled();
    protected String searchText;

    /**
     * Set a new search text then proceed to refresh matches.
     *
     * @param searchText the new search text
     */
    protected void setSearchText(String searchText) {
        if (searchText.equals(this.searchText)) {
            return;
        }
        this.searchText = searchText;
        refreshMatches();
    }

    /**
     * Same demote-then-promote step as highlightIndex, but it reports through refreshView instead
     * of onIndexChanged.
     */
    private void selectIndex(int newIndex) {
        if (newIndex != currentIndex) {
            if (currentIndex != -1) {
                matches.get(currentIndex).setHighlight(DSearchable.Highlight.MATCH);
            }

            if (newIndex != -1) {
                matches.get(newIndex).setHighlight(DSearchable.Highlight.CURRENT_MACH);
            }

            currentIndex = newIndex;
        }

        refreshView();
    }

    /**
     * @return {@code true} if the search was interrupted.
     */
    protected abstract boolean isInterrupted();

    /**
     * Refresh the search UI. To be called after new matches are found.
     */
    protected abstract void refreshView();

    /**
     * Should be invoked after a search was finished.
     */
    protected abstract void onSearchFinished();

    /**
     * Calculate the matches based on the current pattern. Proceed to select the first match.
     */
    protected void refreshMatches() {
        // Cleanup previous highlights
        for (DSearchable searchable : matches) {
            if (isInterrupted()) {
                return;
            }
            searchable.setHighlight(DSearchable.Highlight.NONE);
        }

        matches.clear();
        currentIndex = -1;

        if (!searchText.isEmpty()) {
            // Process root object
            DObject root = editor.getCanvas().getRootObject();
            if (null != root) {
                collectMatches(root, searchText, matches);
                matches.sort(positionComparator);

                // Process highlights
                for (DSearchable searchable : matches) {
                    if (isInterrupted()) {
                        return;
                    }
                    searchable.setHighlight(DSearchable.Highlight.MATCH);
                }
            }
        }

        onSearchFinished();

        // Focus on first match, if needed
        if (DVTPlugin.getInstance().getPreferenceStore().getBoolean("diagram.search_jump_to_first_match")) {
            selectNext();
        }
    }
}
