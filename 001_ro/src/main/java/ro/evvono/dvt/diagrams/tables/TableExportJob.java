/*
 * Exports a table in the background. It builds the text for the chosen format through
 * TableExportUtils and puts it on the system clipboard. It then queues a "copied" notification on
 * the workbench display thread. A failure is logged and returned as an error status that names the
 * table, and the monitor is closed on success and on failure.
 */
package ro.evvono.dvt.diagrams.tables;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.StoppableJob;

/**
 * The Job class to export the table.
 *
 */
public class TableExportJob extends StoppableJob {

    private static final String errorMessageFormat = "Error while generating {0} table.";

    private TableExportFormat format;
    private ITableWrapper wrapper;
    private List<? extends ITableRowData> rows;

    public TableExportJob(String name, TableExportFormat format, ITableWrapper wrapper,
            List<? extends ITableRowData> rows) {
        super(name);
        this.format = format;
        this.wrapper = wrapper;
        this.rows = rows;
    }

    @Override
    protected IStatus runTask(IProgressMonitor monitor) {
        try {
            monitor.beginTask("Generate " + format, IProgressMonitor.UNKNOWN);

            String exportedTable = TableExportUtils.INSTANCE.exportTableToFormat(format, wrapper, rows);

            StringSelection stringSelection = new StringSelection(exportedTable);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);

            // asyncExec only posts the notification to the display thread, so it may appear after
            // runTask has already returned OK_STATUS.
            PlatformUI.getWorkbench().getDisplay()
                    .asyncExec(() -> {
                        TableExportUtils.INSTANCE.displayStatusNotification(wrapper.getTableName());
                    });
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);

            // This is reached only when the export, the clipboard write or the posting threw; the
            // OK status below is returned only if all three finished.
            return new Status(IStatus.ERROR, "ro.evvono.dvt", MessageFormat.format(errorMessageFormat, wrapper.getTableName()), e);
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

}
