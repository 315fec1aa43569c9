/*
 * Turns a table's headers and visible rows into CSV, Markdown, AsciiDoc or reStructuredText text.
 * It can also schedule a TableExportJob that does this later and copies the result to the
 * clipboard. exportTableToFormat sends each format to its own private builder. The Markdown and
 * AsciiDoc builders first get padded widths from computeColumnWidths so their columns line up.
 * Every builder calls getCell for each header index 0 to headers.size()-1 of each row it writes.
 */
package ro.evvono.dvt.diagrams.tables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StoppableJob;

/**
 * The class responsible with table export actions.
 *
 */
public enum TableExportUtils {
    INSTANCE;

    public static final String EXPORT_TABLE_JOB_NAME = "Copying Table";

    private static final String copiedMessageFormat = "{0} copied to Clipboard!";

    /**
     * Matches a literal '|', the cell delimiter in Markdown and AsciiDoc tables.
     */
    private static final Pattern pipePattern = Pattern.compile("\\|");

    /**
     * Copies the data in the specified table to the clipboard, in the desired
     * <code>format</code>. Also displays a status notification.
     *
     * @param format  What format will the table data have.
     * @param wrapper The table.
     */
    public void copyToClipboard(TableExportFormat format, ITableWrapper wrapper) {
        copyToClipboard(format, wrapper, wrapper.getRows());
    }

    /**
     * Copies the data from the <code>rows</code> from the given <code>wrapper</code>
     * to the clipboard, using the specified <code>format</code>. Also displays a
     * status notification.
     *
     * @param format  What format will the table data have.
     * @param wrapper The table.
     * @param rows    The rows that will be exported.
     */
    public void copyToClipboard(TableExportFormat format, ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        // Nothing is exported here. The export, the clipboard write and the notification all
        // happen later, in TableExportJob.runTask.
        StoppableJob copyToClipboardJob = new TableExportJob(EXPORT_TABLE_JOB_NAME, format, wrapper, rows);
        copyToClipboardJob.setPriority(50);
        copyToClipboardJob.setUser(true);
        copyToClipboardJob.schedule();

    }

    public String exportTableToFormat(TableExportFormat format, ITableWrapper wrapper) {
        return exportTableToFormat(format, wrapper, wrapper.getRows());
    }

    public String exportTableToFormat(TableExportFormat format, ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        // A null format makes this enum switch throw NullPointerException. The default branch is
        // reached only by a constant not listed here.
        switch (format) {
        case CSV:
            return toCsv(wrapper, rows);
        case MarkDown:
            return toMarkdown(wrapper, rows);
        case AsciiDoc:
            return toAsciiDoc(wrapper, rows);
        case rST:
            return toRst(wrapper, rows);
        default:
            return "";
        }
    }

    private String toCsv(ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();

        List<String> headers = wrapper.getHeaders();
        sb.append(headers.stream().collect(Collectors.joining(", "))).append(System.lineSeparator());
        // Hidden rows are skipped, and each remaining row gets exactly headers.size() cells joined
        // by ", ", written as returned and without quoting.
        rows.stream()
                .filter(element -> !element.isHidden())
                .forEach(element -> sb.append(IntStream.range(0, headers.size())
                        .mapToObj(index -> wrapper.getCell(element, index))
                        .collect(Collectors.joining(", ")))
                        .append("\n"));

        return sb.toString();
    }

    private String toMarkdown(ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();

        sb.append("| ");

        List<String> headers = wrapper.getHeaders();

        // Each header is padded to its column width and followed by "| ". For example, header
        // "Name" with width 10 becomes "Name      | " with six spaces of padding.
        List<Integer> columnWidths = computeColumnWidths(wrapper, rows);

        // Write table head
        IntStream.range(0, headers.size())
                .forEach(headerIndex -> sb.append(headers.get(headerIndex))
                        .append(StringUtils.repeat(" ", columnWidths.get(headerIndex) - headers.get(headerIndex).length()))
                        .append("| "));

        sb.append(System.lineSeparator());

        // Add header - body separator
        IntStream.range(0, headers.size())
                .forEach(columnIndex -> sb.append("|:")
                        .append(StringUtils.repeat("-", columnWidths.get(columnIndex) - 1))
                        .append(":"));
        // Before this line, each column's separator was written as "|:" plus width-1 dashes plus
        // ":", the centred-alignment form. For width 10 that is "|:---------:". This pipe closes
        // the row.
        sb.append("|")
                .append(System.lineSeparator());

        // Write table body
        for (ITableRowData rowElem : rows) {
            if (rowElem.isHidden()) {
                continue;
            }
            sb.append("| ");
            for (int cellIndex = 0; cellIndex < headers.size(); cellIndex++) {
                String cellValue = wrapper.getCell(rowElem, cellIndex);
                // Every '|' in the cell text is replaced with its escaped form, so a pipe in the
                // data is not read as a cell boundary.
                cellValue = DVTStringUtil.replaceAll2(pipePattern, (CharSequence) cellValue, "\\\\|");

                sb.append(cellValue);
                // StringUtils.repeat returns an empty string for a count of zero or less. A cell
                // at least as long as its computed width therefore gets no padding instead of
                // failing.
                sb.append(StringUtils.repeat(" ", columnWidths.get(cellIndex) - cellValue.length()));
                sb.append("| ");
            }

            sb.append(System.lineSeparator());
        }

        return sb.toString();
    }

    private String toAsciiDoc(ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();

        List<String> headers = wrapper.getHeaders();

        List<Integer> columnWidths = computeColumnWidths(wrapper, rows);

        // Every column gets the same relative width in the cols attribute. With three headers it
        // reads cols="10, 10, 10".
        Integer preferredColumnWidth = 10;

        // Append table header row tags.
        sb.append("[%header,cols=\"")
                .append(preferredColumnWidth)
                .append(StringUtils.repeat(", " + preferredColumnWidth, headers.size() - 1))
                .append("\"]")
                .append(System.lineSeparator())
                .append("|===")
                .append(System.lineSeparator());

        // All header cells are written on one line, each as "| " followed by the padded header
        // text.
        IntStream.range(0, headers.size())
                .forEach(headerIndex -> sb.append("| ")
                        .append(headers.get(headerIndex))
                        .append(StringUtils.repeat(" ", columnWidths.get(headerIndex) - headers.get(headerIndex).length())));

        sb.append(System.lineSeparator());

        // Hidden rows are skipped. Each visible row is written on one line, with "| cell" per
        // column padded as in the header.
        for (ITableRowData rowElem : rows) {
            if (rowElem.isHidden()) {
                continue;
            }
            for (int cellIndex = 0; cellIndex < headers.size(); cellIndex++) {
                String cellValue = wrapper.getCell(rowElem, cellIndex);
                cellValue = DVTStringUtil.replaceAll2(pipePattern, (CharSequence) cellValue, "\\\\|");

                sb.append("| ")
                        .append(cellValue);
                sb.append(StringUtils.repeat(" ", columnWidths.get(cellIndex) - cellValue.length()));
            }

            sb.append(System.lineSeparator());
        }

        // Closes the block opened by the "|===" after the attribute line. No line separator
        // follows it.
        sb.append("|===");

        return sb.toString();
    }

    private String toRst(ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();

        // Builds an rST list-table directive titled with the table name, with its options indented
        // three spaces.
        sb.append(".. list-table:: ");
        sb.append(wrapper.getTableName())
                .append(System.lineSeparator());

        List<String> headers = wrapper.getHeaders();

        // Writes one width of 10 per header, each followed by a space. Three headers give
        // ":widths: 10 10 10 ".
        sb.append("   :widths: ");
        headers.stream()
                .forEach(header -> sb.append(10)
                        .append(" "));

        sb.append(System.lineSeparator());
        sb.append("   :header-rows: 1")
                .append(System.lineSeparator())
                .append(System.lineSeparator());

        // Write table head
        sb.append("   * - ");
        // Each row is a "* - " item, and each further cell is a "- " item on its own line,
        // indented to line up under the first. The header row uses this same layout, and
        // ":header-rows: 1" marks it as the header.
        sb.append(headers.stream().collect(Collectors.joining(System.lineSeparator() + "     - ")));

        sb.append(System.lineSeparator());

        rows.stream()
                .filter(element -> !element.isHidden())
                .forEach(element -> {
                    sb.append("   * - ");
                    sb.append(IntStream.range(0, headers.size())
                            .mapToObj(index -> wrapper.getCell(element, index))
                            .collect(Collectors.joining(System.lineSeparator() + "     - ")));

                    sb.append(System.lineSeparator());
                });

        return sb.toString();
    }

    /**
     * Returns one width per header: the longer of the longest non-null, non-empty cell and the
     * header text, plus 4. For header "Name" with cells "ab" and "abcdef" that is max(6, 4) + 4 =
     * 10. Every passed row is measured, hidden ones included, and the raw cell text is measured
     * before any pipe escaping.
     */
    private List<Integer> computeColumnWidths(ITableWrapper wrapper, List<? extends ITableRowData> rows) {
        Integer columnSeparatorWidth = 4;

        List<String> headers = wrapper.getHeaders();

        List<Integer> columnWidths = new ArrayList<>(headers.size());

        // For each column: find the maximum width of a cell and add
        // columnSeparatorWidth to it.
        ListIterator<String> headerIterator = headers.listIterator();
        // nextIndex() is read inside the row loop and next() only afterwards. Every cell lookup
        // for a column therefore uses that column's index before the iterator advances.
        while (headerIterator.hasNext()) {
            int maxCellWidth = 0;
            for (ITableRowData rowElem : rows) {
                String cellValue = wrapper.getCell(rowElem, headerIterator.nextIndex());
                if ((cellValue != null) && !cellValue.isEmpty()) {
                    maxCellWidth = Math.max(cellValue.length(), maxCellWidth);
                }
            }

            columnWidths.add(Math.max(maxCellWidth, headerIterator.next().length()) + columnSeparatorWidth);
        }

        return columnWidths;
    }

    /**
     * Reports "<tableName> copied to Clipboard!" through SmartCopyUtils. TableExportJob calls this
     * on the display thread.
     */
    public void displayStatusNotification(String tableName) {
        SmartCopyUtils.logMessage(MessageFormat.format(copiedMessageFormat, tableName));
    }
}
