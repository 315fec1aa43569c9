package ro.evvono.dvt.ls.lazyTree;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * <p>Singleton that keeps the saved top history item in memory
 * </p>
 *
 */
public enum VHInMemoryTopSaver {

    /**
     * One saved top history item for the whole process; saving again replaces it.
     */
    INSTANCE;

    HistoryItem topHistoryItem;

    public void saveTop(HistoryItem item) {
        this.topHistoryItem = item;
    }

    public HistoryItem getTopHistoryItem() {
        return this.topHistoryItem;
    }
}
