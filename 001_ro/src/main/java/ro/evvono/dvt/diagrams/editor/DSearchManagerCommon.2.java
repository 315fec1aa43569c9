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
     * Orders matches in reading order: 150 px row bands top to bottom, then 150 px column bands
     * left to right, then exact y and x. Objects at y=140 and y=160 fall in bands 0 and 1, so the
     * lower one sorts later even if it lies further left.
     */
    protected static final Comparator<DSearchable> positionComparator =
            new Comparator() {
                private static final int CELL_SIZE = 150;

                /**
                 * Compare two searchable objects. First by line based on y position, then by column based on x position.
                 * We considered a line a 150px horizontal strip, a column a 150px vertical strip.
                 */
                public int compareSearchables(DSearchable s1, DSearchable s2) {
                    // Every searchable compared here must also be a DObject, or the cast throws
                    // ClassCastException.
                    Rectangle b1 = ((DObject) s1).getBounds();
                    Rectangle b2 = ((DObject) s2).getBounds();

                    // Compare by bands (lines)
                    int cmp = Integer.compare(b1.y / CELL_SIZE, b2.y / CELL_SIZE);
                    if (cmp != 0) {
                        return cmp;
                    }

                    // Compare by bands (columns)
                    cmp = Integer.compare(b1.x / CELL_SIZE, b2.x / CELL_SIZE);
                    if (cmp != 0) {
                        return cmp;
                    }

                    // Compare by exact positions
                    cmp = Integer.compare(b1.y, b2.y);
                    if (cmp != 0) {
                        return cmp;
                    }

                    // Equal bounds origins compare as 0, so List.sort keeps their collection
                    // order.
                    return Integer.compare(b1.x, b2.x);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    // The comparator is a raw type, so elements arrive as Object and are cast back
                    // to DSearchable.
                    return compareSearchables((DSearchable) o1, (DSearchable) o2);
                }
            };

    /** The editor associated with this manager */
    protected DDiagramEditor editor;

    /**
     * Sorted by positionComparator after each refresh; currentIndex points into this list, or is
     * -1 when nothing is current.
     */
    protected List<DSearchable> matches;
    protected int currentIndex;
    protected String searchText;

    /**
     * @return the editor associated with this manager
     */
    public DDiagramEditor getEditor() {
        return editor;
    }

    /**
     * Collect the matching elements of this {@code parent} object and of its children.
     *
     * @param parent the parent of the children to search in, not {@code null}.
     * @param pattern the search pattern, not {@code null}.
     * @param result the list to put the matching elements in, not {@code null}.
     */
    protected void collectMatches(DObject parent, String pattern, List<DSearchable> result) {
        if (parent instanceof DSearchable) {
            String searchText = ((DSearchable) parent).getSearchText();
            // The pattern is rebuilt for every visited object, and the text is trimmed before
            // matching. Objects with a null search text never match.
            if (null != searchText && ViewsUtils.matches(ViewsUtils.createPattern(pattern, true, false), searchText.trim())) {
                result.add((DSearchable) parent);
            }
        }
        // An object can be both searchable and a group, so it is tested first and its children are
        // then searched depth first.
        if (parent instanceof DGroup) {
            List<DObject> children = ((DGroup) parent).getChildren();
            // Collect children
            if (null != children) {
                for (DObject d : children) {
                    collectMatches(d, pattern, result);
                }
            }
        }
    }

    /**
     * Focus on the previous match relative to the current match. Cyclic.
     */
    protected void selectPrevious() {
        if (matches.isEmpty()) {
            return;
        }

        // Wraps from the first match, or from no current match (-1), to the last one.
        int index = (currentIndex <= 0) ? (matches.size() - 1) : (currentIndex - 1);
        selectIndex(index);
    }

    /**
     * Focus on the next match relative to the current match. Cyclic.
     */
    protected void selectNext() {
        if (matches.isEmpty()) {
            return;
        }

        // Wraps from the last match to the first; with currentIndex -1 this selects index 0.
        int index = (currentIndex >= matches.size() - 1) ? 0 : (currentIndex + 1);
        selectIndex(index);
    }

    /**
     * Set a new search text then proceed to refresh matches.
     *
     * @param searchText the new search text
     */
    protected void setSearchText(String searchText) {
        // An unchanged text skips the refresh, so highlights and the current match stay as they
        // are. A null argument throws NullPointerException.
        if (searchText.equals(this.searchText)) {
            return;
        }
        this.searchText = searchText;
        refreshMatches();
    }

    private void selectIndex(int newIndex) {
        // Only the previous current match is set back to MATCH, so the other highlights are left
        // unchanged. The view is refreshed even when the index does not change.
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
            // An interruption here returns before matches is cleared, leaving some objects still
            // highlighted and onSearchFinished not called.
            if (isInterrupted()) {
                return;
            }
            searchable.setHighlight(DSearchable.Highlight.NONE);
        }

        matches.clear();
        // Must be reset before collecting, because selectIndex would otherwise index into the new
        // list with an old position.
        currentIndex = -1;

        // An empty text clears all matches and still reports the search as finished.
        if (!searchText.isEmpty()) {
            // Process root object
            DObject root = editor.getCanvas().getRoot();
            if (null != root) {
                collectMatches(root, searchText, matches);
                matches.sort(positionComparator);

                // Process highlights
                for (DSearchable searchable : matches) {
                    // Interrupting here keeps the collected matches but leaves only some of them
                    // highlighted, and skips onSearchFinished.
                    if (isInterrupted()) {
                        return;
                    }
                    searchable.setHighlight(DSearchable.Highlight.MATCH);
                }
            }
        }

        onSearchFinished();

        // Focus on first match, if needed
        if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("diagram.search_jump_to_first_match")) {
            selectNext();
        }
    }
}
