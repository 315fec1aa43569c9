/*
 * Measures the size of incremental files under a project and notifies the client when an
 * incremental thread dump has been collected, filling in the two hooks of its parent class.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.stream.Stream;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.ReportIssueNotificationParams;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTIncrementalThreadDumpCollectorDelegate extends DVTIncrementalThreadDumpCollectorDelegateCommon {

	protected DVTIncrementalThreadDumpCollectorDelegate(LocalDateTime deployDate, String projectName) {
		super(deployDate, projectName);
	}

	@Override
	protected float calculateSize(String projectPath) {
		long totalSizeBytes = 0;
		Path pathSource = Paths.get(projectPath);

		try (Stream<Path> walk = Files.walk(pathSource)) {
			totalSizeBytes = walk
					.filter(p -> Optional.ofNullable(p)
							.map(Path::toFile)
							.filter(File::isFile)
							.map(File::getName)
							.filter(fname -> fname.contains("incremental"))
							.isPresent()
						)
					.mapToLong(p -> p.toFile().length())
					.sum();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return (float) totalSizeBytes / 1024 / 1024;
	}

	@Override
	protected void onDumpCollected() {
		// Sends a report-issue notification with reason INCREMENTAL_PROFILING.
		LClient.INSTANCE.run(extension -> {
			extension.sendReportIssueNotification(new ReportIssueNotificationParams(
					ReportIssueNotificationParams.ReportIssueNotificationReason.INCREMENTAL_PROFILING));
		});
	}
}
