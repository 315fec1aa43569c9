package ro.evvono.dvt.diagrams.tables;

/**
 * The possible formats for exporting a table.
 *
 */
public enum TableExportFormat {
    /**
     * Each constant selects one branch of TableExportUtils.exportTableToFormat; a new constant
     * falls to its default and exports an empty string.
     */
    CSV, MarkDown, AsciiDoc, rST;
}
