package ro.evvono.dvt.diagrams.tables;

/**
 * Interface to be implemented by the classes describing a row in a table.
 *
 */
public interface ITableRowData {

    /**
     * Used for determining whether this row is visible.
     *
     * @return if true, this row must not be displayed in the table.
     */
    boolean isHidden();

}
