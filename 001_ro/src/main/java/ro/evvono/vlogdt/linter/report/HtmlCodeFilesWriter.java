/*
 * Lambda-compatible callback taking a folder array, the report model, a string consumer and a
 * progress monitor, returning a boolean.
 */
package ro.evvono.vlogdt.linter.report;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.vlogdt.linter.report.model.RReport;

@FunctionalInterface
public interface HtmlCodeFilesWriter {

	public boolean writeCodeFiles(File[] reportCodeFolder, RReport report,
			                      Consumer<String> htmlLogger, IProgressMonitor progressMonitor );

}
