package ro.evvono.dvt.diagrams.tables;

import java.util.List;

/**
 * Interface to be used for being able to display data in a table.
 *
 */
public interface ITableWrapper {

    /**
     * Used to display the table headers.
     *
     * @return A list of column headers.
     */
    List<String> getHeaders();

    /**
     * The name of the table. Used when exporting tables.
     *
     * @return The table's name.
     */
    String getTableName();

    /**
     * Provide the objects holding each row information. Each row should be
     * represented by an object having the type which implements ITableRowData.
     *
     * @return The rows.
     */
    List<? extends ITableRowData> getRows();

    /**
     * Returns the contents of a cell.
     *
     * @param element Indicates the ITableRowData for which the cell must be returned.
     * @param index   The index of the cell in the table row (basically the cell position
     *                from left to right)
     *
     * @return The cell's contents
     */
    String getCell(ITableRowData element, int index);
}
