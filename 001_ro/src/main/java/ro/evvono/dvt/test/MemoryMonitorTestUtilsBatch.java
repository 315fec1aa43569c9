/*
 * Reads memory-monitor test settings from a mem_monitor_test.temp file. When the file names the
 * monitoring type the caller asked for, it runs the memory test with the parsed state, threshold
 * and minimum count. The file lives in the reflected project's location, or in the language server
 * root when DVT_VSCODE_TEST_MODE is set.
 */
package ro.evvono.dvt.test;

import java.io.File;
import java.nio.file.Paths;
import java.util.Scanner;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;

@ProductSafe
public class MemoryMonitorTestUtilsBatch extends MemoryMonitorTestUtils {

	private static final String BUILD_TAG = "BUILD";
	private static final String LINT_TAG = "LINT";
	private static final String GEN_DOC_BATCH_TAG = "GEN_DOC_BATCH";
	private static final String RUNTIME_ELAB_TAG = "RUNTIME_ELAB";
	private static final String WARNING_TAG = "WARNING";
	private static final int DEFAULT_THRESHOLD = 100;
	private static final int DEFAULT_MIN_COUNT = 1;

	public static void checkMonitorResult(MemoryMonitoringType destinationMonitoringType) {
		if (!TestHelper.isPluginPathSet()) {
			return;
		}
		File file = null;
		if (System.getenv("DVT_VSCODE_TEST_MODE") == null) {
			file = new File(Paths.get(RfMixedLangManager.getInstance().getProject().getLocation().toOSString(),
					"mem_monitor_test.temp").toString());
		} else {
			file = new File(
					Paths.get(LSManager.INSTANCE.getRootPath(), "mem_monitor_test.temp").toString());
		}

		String status = "";
		String monitoringType = "";
		String threshold = "";
		String minCount = "";
		// Line one is the status and line two the monitoring type. Threshold and minimum count are
		// optional further lines. A missing or too-short file is logged and leaves the remaining
		// strings empty.
		try (Scanner sc = new Scanner(file)) {
			status = sc.nextLine();
			monitoringType = sc.nextLine();
			if (sc.hasNext()) {
				threshold = sc.nextLine();
			}
			if (sc.hasNext()) {
				minCount = sc.nextLine();

			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		MemoryMonitoringType type = null;
		// Tags are matched as substrings in this order, so a line containing both BUILD and LINT
		// counts as BUILD. No match leaves the type null, which never equals the requested type,
		// so no test runs.
		if (monitoringType.contains(BUILD_TAG)) {
			type = MemoryMonitoringType.BUILD;
		} else if (monitoringType.contains(LINT_TAG)) {
			type = MemoryMonitoringType.LINT;
		} else if (monitoringType.contains(GEN_DOC_BATCH_TAG)) {
			type = MemoryMonitoringType.GEN_DOC_BATCH;
		} else if (monitoringType.contains(RUNTIME_ELAB_TAG)) {
			type = MemoryMonitoringType.RUNTIME_ELAB;
		}
		MemoryMonitorState state;
		// Any status without WARNING, including an empty one, is treated as ERROR.
		if (status.contains(WARNING_TAG)) {
			state = MemoryMonitorState.WARNING;
		} else {
			state = MemoryMonitorState.ERROR;
		}

		int th;
		try {
			// An empty or non-numeric threshold falls back to 100. A bad minimum count likewise
			// falls back to 1.
			th = Integer.parseInt(threshold);
		} catch (Exception ex) {
			th = DEFAULT_THRESHOLD;
		}

		int min;
		try {
			min = Integer.parseInt(minCount);
		} catch (Exception ex) {
			min = DEFAULT_MIN_COUNT;
		}

		if (destinationMonitoringType.equals(type)) {
			runMemoryTest(state, type, th, min);
		}
	}

}
